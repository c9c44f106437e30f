package com.obravex.abac.trust;

import com.obravex.abac.process.NegotiationContext;

/**
 * A target "V: B <<-?- A" on an entity: satisfied when B is A, failed otherwise.
 */
public class TrivialTTNode extends TargetNode {

    public TrivialTTNode(TrustTarget goal) {
        super(goal);
        subName = "TrivialTarget";
        boolean same = goal.getTargetRole().equals(goal.getSubject());
        // The value is fixed here by equals on target and subject, and the process methods never
        // change it.
        state.setState(same ? SatisfactionState.SATISFIED : SatisfactionState.FAILED);
    }

    public void verifierProcess(NegotiationContext context) {
    }

    public void opponentProcess(NegotiationContext context) {
    }
}
