package com.obravex.abac.process;

import com.obravex.abac.trust.Goal;
import com.obravex.abac.trust.ProcessingState;

import java.io.Serializable;

/**
 * The root of a negotiation, or a change of a node's processing state, as sent to the other party.
 */
public class NodeOperation implements Serializable {

    protected Goal goal;
    protected ProcessingState processingState;
    protected boolean root;

    /**
     * The processing state is copied, so the operation shares no state with either graph.
     */
    public NodeOperation(Goal goal, ProcessingState state, boolean root) {
        this.goal = goal;
        // A copy, so later changes in the sending graph do not alter the operation.
        this.processingState = new ProcessingState(state.isVerifierProcessed(), state.isOpponentProcessed());
        // A root operation starts the other party's graph; others only carry processing state.
        this.root = root;
    }

    public Goal getGoal() {
        return goal;
    }

    public boolean isRoot() {
        return root;
    }

    public ProcessingState getProcessingState() {
        return processingState;
    }

    public String toString() {
        return (root ? "root " : "node ") + goal + " processing " + processingState;
    }
}
