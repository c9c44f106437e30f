package com.obravex.abac.process;

import com.obravex.abac.trust.SatisfactionState;
import com.obravex.abac.trust.TTGNodeSet;
import com.obravex.abac.trust.TrustTarget;

/**
 * A node that is told when a child target is satisfied or fails.
 */
public interface SatisfactionListener {

    /**
     * TTG calls this when an edge is added to a child whose satisfaction is already decided.
     */
    public TTGNodeSet receive(TrustTarget source, SatisfactionState state);
}
