/*
 * Records one edge that a party added to its trust target graph, so the other party can replay it
 * with TTG.apply. The type is one of the six constants below, and parent and child are goals. The
 * processing state is the child's, as TTG.addEdge passes it. After construction nothing changes,
 * since the class has only getters.
 */
package com.obravex.abac.process;

import com.obravex.abac.trust.Goal;
import com.obravex.abac.trust.ProcessingState;

import java.io.Serializable;
import java.util.HashSet;

/**
 * An edge added to a trust target graph, as sent to the other party.
 */
public class EdgeOperation implements Serializable {

    /**
     * TTG.addEdge tests the type against CONTROL: a satisfied control child puts its parent back
     * on the worklist instead of telling it.
     */
    public static final String IMPLICATION = "implication";
    public static final String INTERSECTION = "intersection";
    public static final String LINKING_MONITOR = "linkingMonitor";
    public static final String LINKING_SOLUTION = "linkingSolution";
    public static final String LINKING_IMPLICATION = "linkingImplication";
    public static final String CONTROL = "control";

    protected String type;
    protected Goal parent;
    protected Goal child;
    protected ProcessingState processingState;
    /**
     * Null when the edge carries no evidence; addImplicationEdge puts its single credential here.
     */
    protected HashSet evidence;

    /**
     * The processing state is copied, so the operation shares no state with either graph.
     */
    public EdgeOperation(String type, Goal parent, Goal child, ProcessingState state, HashSet evidence) {
        this.type = type;
        this.parent = parent;
        this.child = child;
        // Only the two flags cross over, and the receiver merges them into its node through
        // TTG.merge.
        this.processingState = new ProcessingState(state.isVerifierProcessed(), state.isOpponentProcessed());
        this.evidence = evidence;
    }

    public String getType() {
        return type;
    }

    public Goal getParent() {
        return parent;
    }

    public Goal getChild() {
        return child;
    }

    public ProcessingState getProcessingState() {
        return processingState;
    }

    public HashSet getEvidence() {
        return evidence;
    }

    /**
     * With no evidence this prints only the type and the goals, as in "control edge A -> B".
     */
    public String toString() {
        return type + " edge " + parent + " -> " + child + ((evidence == null) ? "" : " evidence " + evidence);
    }
}
