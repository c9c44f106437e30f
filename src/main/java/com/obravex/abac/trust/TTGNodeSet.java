package com.obravex.abac.trust;

import java.util.HashSet;

/**
 * A set of trust target graph nodes.
 */
public class TTGNodeSet extends HashSet {

    /**
     * An untyped set, so elements must be cast back to nodes when read.
     */
    public TTGNodeSet() {
    }
}
