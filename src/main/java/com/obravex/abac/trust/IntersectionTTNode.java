/*
 * A trust-target node for an intersection role that forwards satisfaction only after k parts, the
 * intersection's part count, have reported SATISFIED, while a single FAILED is forwarded at once.
 * Opponent and verifier processing each build one TrustTarget per part and ask the graph for an
 * intersection edge to it, and each pass runs at most once under its processing flag. Forwarding
 * sets this node's state, passes the result to implication parents and queues control parents on
 * the strategy's worklist.
 */
package com.obravex.abac.trust;

import com.obravex.abac.process.NegotiationContext;
import com.obravex.abac.process.SatisfactionListener;
import com.obravex.abac.process.Strategy;

import edu.stanford.peer.rbtm.credential.Entity;
import edu.stanford.peer.rbtm.credential.EntityExpression;
import edu.stanford.peer.rbtm.credential.Intersection;

import java.util.Iterator;

public class IntersectionTTNode extends TargetNode {

    TTGNodeSet intersectionChildren = new TTGNodeSet();
    /**
     * Fixed at construction from the intersection's part count; the goal's target role must be an
     * Intersection or the cast fails.
     */
    int k = 0;

    public IntersectionTTNode(TrustTarget goal) {
        super(goal);
        k = ((Intersection) goal.getTargetRole()).getPartsCount();
        subName = "Intersection";
    }

    public void addIntersectionChild(TargetNode intersectionChild) {
        intersectionChildren.add(intersectionChild);
    }
    /**
     * Counts every SATISFIED report and is never reset, so once it reaches k each further
     * SATISFIED report forwards again.
     */
    int satisfactionCount = 0;

    /**
     * The state is set first so observers see it, then each implication parent receives this
     * node's goal rather than the source. A parent that throws is logged and skipped so the rest
     * still get the result. Control parents are only queued for later processing, not called.
     */
    protected TTGNodeSet send(TrustTarget id, SatisfactionState satisfactionState) {
        TTGNodeSet results = new TTGNodeSet();
        setState(satisfactionState);
        Iterator i = implicationParents.values().iterator();
        while (i.hasNext()) {
            try {
                SatisfactionListener node = (SatisfactionListener) i.next();
                TTGNodeSet result = node.receive((TrustTarget) getGoal(), satisfactionState);
                if (result != null && result.size() > 0) {
                    results.addAll(result);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        i = controlParents.values().iterator();
        Strategy strategy = context.getStrategy();
        while (i.hasNext()) {
            strategy.addToWorklist((TTGNode) i.next());
        }
        return results;
    }

    public TTGNodeSet receive(TrustTarget source, SatisfactionState satisfactionState) {
        debug("satisfaction", getGoal() + " received " + satisfactionState + " from " + source + " with count = " + satisfactionCount);
        switch (satisfactionState.getState()) {
            case SatisfactionState.SATISFIED:
                ++satisfactionCount;
                // Example: with k = 2, the first SATISFIED makes the count 1 and returns an empty
                // set; the second makes it 2 and falls through to send.
                if (satisfactionCount < k) {
                    debug("statisfaction", "Intersection received partial satisfaction = " + satisfactionCount + "/" + k);
                    return new TTGNodeSet();
                }
                // all parts satisfied: propagate like a failure would
            case SatisfactionState.FAILED:
                debug("satisfaction","Intersection is propagating received " + satisfactionState + " with " + satisfactionCount + "/" + k);
                return send(source, satisfactionState);
            // UNKNOWN and any other value are ignored and nothing is propagated.
            default:
                debug("satisfaction", "Intersection default received " + satisfactionState + " with " + satisfactionCount + "/" + k);
                return new TTGNodeSet();
        }

    }

    /**
     * Each part becomes TrustTarget(verifier, part, subject); if building one or adding its edge
     * throws, it is logged and the remaining parts are still added.
     */
    private void intersectionProcess(NegotiationContext context) {
        debug("satisfaction","target expression = " + getTargetExpression());
        Intersection i = (Intersection) (getTargetExpression());
        EntityExpression a = getSubject();
        Entity v = getVerifier();
        Iterator parts = i.getParts();
        while (parts.hasNext()) {
            EntityExpression e = (EntityExpression) parts.next();
            try {
                TrustTarget t = new TrustTarget(v, e, a);
                context.getGraph().addIntersectionEdge(
                        (TrustTarget) getGoal(), t);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    //-- Class TargetNode

    public void opponentProcess(NegotiationContext context) {
        // The guard makes repeat calls no-ops; processor.opponentProcess() then sets the flag and
        // notifies the processing state's observers.
        if (processor.isOpponentProcessed()) {
            return;
        }
        intersectionProcess(context);
        processor.opponentProcess();
    }

    /**
     * The verifier pass adds the same part edges under its own flag.
     */
    public void verifierProcess(NegotiationContext context) {
        if (processor.isVerifierProcessed()) {
            return;
        }
        intersectionProcess(context);
        processor.verifierProcess();
    }
}
