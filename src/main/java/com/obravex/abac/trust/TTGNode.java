package com.obravex.abac.trust;

import com.obravex.abac.process.EdgeOperation;
import com.obravex.abac.process.NegotiationContext;
import com.obravex.abac.test.Debug;
import com.obravex.abac.test.XMLizable;

import edu.stanford.peer.rbtm.credential.Entity;
import edu.stanford.peer.rbtm.credential.EntityExpression;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * A node of a trust target graph: a goal, its processing state and its edges. Parents and children
 * are kept by goal. The node observes its processing state and reports each change to its own
 * observers and to its graph.
 */
public abstract class TTGNode extends Observable implements Observer, XMLizable {

    protected Goal goal;
    protected ProcessingState processor = new ProcessingState();
    protected NegotiationContext context;
    protected String subName = "Node";
    protected Map parents = new HashMap();
    protected Map children = new HashMap();

    public TTGNode(Goal goal) {
        this.goal = goal;
    }

    /**
     * Joins the node to a party's graph: the goal's initial processing state is merged in.
     */
    public void attach(NegotiationContext context) {
        // The context must be set first, because update() reaches the graph through it.
        this.context = context;
        processor.update(goal.getInitialProcessingState(context));
        // The observer is added after the initial merge, so the merge notifies neither this node's
        // observers nor the graph.
        processor.addObserver(this);
    }

    public Goal getGoal() {
        return goal;
    }

    public ProcessingState getProcessingState() {
        return processor;
    }

    public NegotiationContext getContext() {
        return context;
    }

    public Entity getVerifier() {
        return goal.getVerifier();
    }

    public EntityExpression getSubject() {
        return goal.getSubject();
    }

    public void debug(String key, String message) {
        Debug.debug(key, message);
    }

    public abstract void verifierProcess(NegotiationContext context);

    public abstract void opponentProcess(NegotiationContext context);

    /**
     * Links the child under this node by an edge of the given type; false if they are linked
     * already. A control child only keeps this node as a control parent.
     */
    public boolean addChild(String type, TTGNode child) {
        // Control links go into neither children nor parents, so they never count toward
        // childrenFailed or isFailed.
        if (type.equals(EdgeOperation.CONTROL)) {
            // put returns the previous entry, so a repeated control link returns false and
            // replaces the old one.
            return ((TargetNode) child).controlParents.put(goal, this) == null;
        }
        // Children are keyed by goal, so a second node with an equal goal is not linked.
        if (children.containsKey(child.getGoal())) {
            return false;
        }
        children.put(child.getGoal(), child);
        child.parents.put(goal, this);
        if (child instanceof TargetNode) {
            ((TargetNode) child).implicationParents.put(goal, this);
        }
        return true;
    }

    /**
     * A node that is not a target has failed when it is fully processed and all its children
     * have failed.
     */
    public boolean isFailed() {
        // A fully processed node with no children counts as failed, because childrenFailed is true
        // on an empty map.
        return processor.isFullyProcessed() && childrenFailed();
    }

    protected boolean childrenFailed() {
        for (Iterator i = children.values().iterator(); i.hasNext(); ) {
            if (!((TTGNode) i.next()).isFailed()) {
                return false;
            }
        }
        return true;
    }

    public void update(Observable o, Object arg) {
        // Only changes to this node's own processing state are forwarded. Other observables are
        // ignored.
        if (o == processor) {
            setChanged();
            notifyObservers(processor);
            // context is set only by attach, so this needs the node to have been attached.
            context.getGraph().processingChanged(this);
        }
    }

    public String toXML() {
        return toXML("", "");
    }

    public String toXML(String attributes, String body) {
        StringBuffer buff = new StringBuffer("<").append(subName);
        buff.append(" goal=\"").append(goal.toXML()).append("\" ").append(attributes).append(">\n");
        buff.append(body).append(processor.toXML());
        return buff.append("</").append(subName).append(">\n").toString();
    }
}
