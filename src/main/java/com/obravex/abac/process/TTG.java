package com.obravex.abac.process;

import com.obravex.abac.trust.Goal;
import com.obravex.abac.trust.IntersectionTTNode;
import com.obravex.abac.trust.LinkTTNode;
import com.obravex.abac.trust.LinkingGoal;
import com.obravex.abac.trust.LinkingGoalNode;
import com.obravex.abac.trust.ProcessingState;
import com.obravex.abac.trust.SatisfactionState;
import com.obravex.abac.trust.StandardTTNode;
import com.obravex.abac.trust.TTGNode;
import com.obravex.abac.trust.TargetNode;
import com.obravex.abac.trust.TrivialTTNode;
import com.obravex.abac.trust.TrustTarget;

import edu.stanford.peer.rbtm.credential.Credential;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Vector;

/**
 * One party's trust target graph. Nodes are kept by the hash code of their goal. What this party
 * adds (nodes through their edges, edges, processing changes) is kept as operations for the
 * other party, which applies them to its own graph; observers see every operation, local or
 * remote.
 */
public class TTG extends Observable {

    protected NegotiationContext context;
    /**
     * Keyed by the goal's hash code. LinkedHashMap keeps creation order, which getNodes and
     * checkFailures follow.
     */
    protected LinkedHashMap nodes = new LinkedHashMap();
    protected Vector operations = new Vector();
    /**
     * True only while merge applies a received state, so the change it triggers is not sent back.
     */
    protected boolean remote = false;

    public TTG(NegotiationContext context) {
        this.context = context;
    }

    public Collection getNodes() {
        // A copy, so callers may add nodes while they iterate over it.
        return new Vector(nodes.values());
    }

    public TTGNode getNodeByHash(Goal goal) {
        return (TTGNode) nodes.get(Integer.valueOf(goal.hashCode()));
    }

    /**
     * The node of the goal, made and put on the strategy's worklist when the graph lacks it.
     */
    protected TTGNode getNode(Goal goal) {
        TTGNode node = getNodeByHash(goal);
        if (node != null) {
            return node;
        }
        // The node kind follows the goal class and then the target type string; any other type
        // becomes a standard node.
        if (goal instanceof LinkingGoal) {
            node = new LinkingGoalNode((LinkingGoal) goal);
        } else {
            TrustTarget target = (TrustTarget) goal;
            String type = target.getType();
            if (type.equals("LinkedRoleTarget")) {
                node = new LinkTTNode(target);
            } else if (type.equals("IntersectionTarget")) {
                node = new IntersectionTTNode(target);
            } else if (type.equals("TrivialTarget")) {
                node = new TrivialTTNode(target);
            } else {
                node = new StandardTTNode(target);
            }
        }
        // The node is attached before it is registered or queued, so the strategy never sees an
        // unattached node.
        node.attach(context);
        nodes.put(Integer.valueOf(goal.hashCode()), node);
        context.getStrategy().addToWorklist(node);
        setChanged();
        // Observers see a new node before any edge to it.
        notifyObservers(node);
        return node;
    }

    public void setRoot(TrustTarget root) {
        TTGNode node = getNode(root);
        // The root operation is always queued for the other party.
        operation(new NodeOperation(node.getGoal(), node.getProcessingState(), true), true);
    }

    public void addImplicationEdge(Goal parent, TrustTarget child, Credential evidence) {
        // A null set marks an implication without a credential.
        HashSet set = null;
        if (evidence != null) {
            set = new HashSet();
            set.add(evidence);
        }
        addEdge(EdgeOperation.IMPLICATION, parent, child, set, true);
    }

    public void addIntersectionEdge(TrustTarget parent, TrustTarget child) {
        addEdge(EdgeOperation.INTERSECTION, parent, child, null, true);
    }

    public void addLinkingMonitorEdge(TrustTarget parent, LinkingGoal monitor) {
        addEdge(EdgeOperation.LINKING_MONITOR, parent, monitor, null, true);
    }

    public void addLinkingSolutionEdge(LinkingGoal goal, TrustTarget solution) {
        addEdge(EdgeOperation.LINKING_SOLUTION, goal, solution, null, true);
    }

    public void addLinkingImplicationEdge(TrustTarget parent, TrustTarget child) {
        addEdge(EdgeOperation.LINKING_IMPLICATION, parent, child, null, true);
    }

    /**
     * The parent's processing waits on the child, a target the other party must show.
     */
    public void addControlEdge(TrustTarget parent, TrustTarget child) {
        addEdge(EdgeOperation.CONTROL, parent, child, null, true);
    }

    /**
     * Adds an edge once. A child that is already satisfied or failed tells its new parent at once:
     * a satisfied control child puts its parent back on the worklist.
     */
    protected void addEdge(String type, Goal parentGoal, Goal childGoal, HashSet evidence, boolean local) {
        TTGNode parent = getNode(parentGoal);
        TTGNode child = getNode(childGoal);
        // The edge already exists, so nothing is queued or notified. This makes re-applying a
        // received edge a no-op.
        if (!parent.addChild(type, child)) {
            return;
        }
        // The child's current state goes with the edge so the other party can merge it.
        operation(new EdgeOperation(type, parent.getGoal(), child.getGoal(), child.getProcessingState(), evidence), local);
        if (child instanceof TargetNode) {
            int state = ((TargetNode) child).getSatisfactionValue();
            // A control child only re-queues its parent once satisfied; the parent is not told the
            // state.
            if (type.equals(EdgeOperation.CONTROL)) {
                if (state == SatisfactionState.SATISFIED) {
                    context.getStrategy().addToWorklist(parent);
                }
            } else if (state != SatisfactionState.UNKNOWN) {
                ((SatisfactionListener) parent).receive((TrustTarget) child.getGoal(), new SatisfactionState(state));
            }
        }
    }

    public void setVerifierProcessed(Goal goal) {
        ProcessingState state = getNodeByHash(goal).getProcessingState();
        // A flag is set only once. The state change itself is reported through processingChanged.
        if (!state.isVerifierProcessed()) {
            state.verifierProcess();
        }
    }

    public void setOpponentProcessed(Goal goal) {
        ProcessingState state = getNodeByHash(goal).getProcessingState();
        if (!state.isOpponentProcessed()) {
            state.opponentProcess();
        }
    }

    /**
     * Called by a node whose processing state changed.
     */
    public void processingChanged(TTGNode node) {
        // A change caused by the other party's operation is shown to observers but not queued
        // back.
        operation(new NodeOperation(node.getGoal(), node.getProcessingState(), false), !remote);
    }

    protected void operation(Object op, boolean local) {
        // With local false an operation reaches observers only.
        if (local) {
            operations.add(op);
        }
        setChanged();
        notifyObservers(op);
    }

    /**
     * The operations this party added since the last call.
     */
    public Vector takeOperations() {
        // The caller owns the returned vector; later operations collect in a new one.
        Vector taken = operations;
        operations = new Vector();
        return taken;
    }

    /**
     * Applies the other party's operations to this graph.
     */
    public void apply(Vector ops) {
        setChanged();
        // Observers learn that the following operations come from the other party.
        notifyObservers("location = remote");
        for (Iterator i = ops.iterator(); i.hasNext(); ) {
            Object op = i.next();
            if (op instanceof EdgeOperation) {
                EdgeOperation edge = (EdgeOperation) op;
                // A received edge is never queued back; afterwards the child's state is merged.
                addEdge(edge.getType(), edge.getParent(), edge.getChild(), edge.getEvidence(), false);
                merge(edge.getChild(), edge.getProcessingState());
            } else {
                NodeOperation node = (NodeOperation) op;
                // This makes the node if the graph lacks it.
                getNode(node.getGoal());
                if (node.isRoot()) {
                    // A received root is shown to observers but not sent back.
                    operation(node, false);
                }
                merge(node.getGoal(), node.getProcessingState());
            }
        }
        // Failures are checked once, after all operations are applied.
        checkFailures();
    }

    private void merge(Goal goal, ProcessingState received) {
        ProcessingState state = getNodeByHash(goal).getProcessingState();
        // A merge only sets flags the received state has and this one lacks; it never clears a
        // flag.
        if ((received.isVerifierProcessed() && !state.isVerifierProcessed())
                || (received.isOpponentProcessed() && !state.isOpponentProcessed())) {
            // Set around update so that processingChanged keeps this change local.
            remote = true;
            state.update(received);
            remote = false;
        }
    }

    /**
     * Fails every target that is fully processed and none of whose children can still be
     * satisfied, until no more fail.
     */
    public void checkFailures() {
        // One failure can leave a parent with no child that can still be satisfied, so passes
        // repeat until one fails nothing.
        boolean failed = true;
        while (failed) {
            failed = false;
            for (Iterator i = getNodes().iterator(); i.hasNext(); ) {
                Object node = i.next();
                if (node instanceof TargetNode) {
                    failed |= ((TargetNode) node).checkFailure();
                }
            }
        }
    }
}
