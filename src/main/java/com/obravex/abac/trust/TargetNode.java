package com.obravex.abac.trust;

import com.obravex.abac.process.SatisfactionListener;

import edu.stanford.peer.rbtm.credential.EntityExpression;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A node whose goal is a trust target. It is satisfied when a child that implies it is, and fails
 * when it is fully processed and none of its children can still be satisfied. Either state goes
 * to the implication parents; the control parents go back on the worklist.
 */
public abstract class TargetNode extends TTGNode implements SatisfactionListener {

    protected SatisfactionState state = new SatisfactionState();
    protected Map implicationParents = new HashMap();
    protected Map controlParents = new HashMap();

    public TargetNode(TrustTarget goal) {
        super(goal);
        subName = "Target";
    }

    public EntityExpression getTargetExpression() {
        return ((TrustTarget) goal).getTargetRole();
    }

    public void setState(SatisfactionState s) {
        // Only the int value is copied, so later changes to s do not reach this node.
        state.setState(s.getState());
        setChanged();
        notifyObservers(state);
    }

    public int getSatisfactionValue() {
        return state.getState();
    }

    public boolean isFailed() {
        return state.getState() == SatisfactionState.FAILED;
    }

    protected TTGNodeSet send(TrustTarget id, SatisfactionState satisfactionState) {
        TTGNodeSet results = new TTGNodeSet();
        // The state is set before the parents are told, so a parent reading this node's value sees
        // the new one.
        setState(satisfactionState);
        for (Iterator i = implicationParents.values().iterator(); i.hasNext(); ) {
            results.addAll(((SatisfactionListener) i.next()).receive(id, satisfactionState));
        }
        // Control parents are not sent the value. They are queued to run again and read it through
        // getSatisfactionValue.
        for (Iterator i = controlParents.values().iterator(); i.hasNext(); ) {
            context.getStrategy().addToWorklist((TTGNode) i.next());
        }
        return results;
    }

    public TTGNodeSet receive(TrustTarget source, SatisfactionState satisfactionState) {
        // Only the first SATISFIED moves an UNKNOWN target. FAILED from a child is ignored here,
        // because failure is decided by checkFailure.
        if (satisfactionState.getState() == SatisfactionState.SATISFIED && state.getState() == SatisfactionState.UNKNOWN) {
            return send((TrustTarget) goal, satisfactionState);
        }
        return new TTGNodeSet();
    }

    /**
     * Fails the target if it is fully processed and all its children have failed.
     */
    public boolean checkFailure() {
        // Failure needs all three: still UNKNOWN, fully processed, and every implication child
        // failed. A target with no children fails once processed.
        if (state.getState() != SatisfactionState.UNKNOWN || !processor.isFullyProcessed() || !childrenFailed()) {
            return false;
        }
        send((TrustTarget) goal, new SatisfactionState(SatisfactionState.FAILED));
        return true;
    }

    public String toXML() {
        return toXML("", state.toXML());
    }
}
