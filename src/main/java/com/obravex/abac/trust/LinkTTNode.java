/*
 * A node for a linked-role target, first role then second role name. Each pass lazily builds one
 * LinkingGoal (verifier, second role name, subject), caches it in monitorId and links this target
 * to it with a linking-monitor edge. The processed flags follow the monitor node: they are set
 * here if it is already complete, or later through receive(LinkingGoal, CompletionState).
 * Depending on the frontier's traceability of the first role name, verifier processing may instead
 * add implication edges straight from known members.
 */
package com.obravex.abac.trust;

import com.obravex.abac.process.FrontierManager;
import com.obravex.abac.process.NegotiationContext;
import com.obravex.abac.process.TTG;

import edu.stanford.peer.rbtm.credential.Entity;
import edu.stanford.peer.rbtm.credential.EntityExpression;
import edu.stanford.peer.rbtm.credential.LinkedRole;
import edu.stanford.peer.rbtm.credential.Role;
import edu.stanford.peer.rbtm.credential.RoleName;

import java.util.Iterator;

public class LinkTTNode extends StandardTTNode {

    /**
     * Null until a LinkingGoal is first built; if building throws, the calling method returns
     * without doing anything else and a later call tries again.
     */
    private LinkingGoal monitorId = null;

    public LinkTTNode(TrustTarget goal) {
        super(goal);
        // Replaces the processor with one where both flags are false.
        this.processor = new ProcessingState(false, false);
        subName = "LinkedTarget";
    }

    public Role getFirstRole() {
        // The target expression must be a LinkedRole or the cast fails.
        LinkedRole role = (LinkedRole) getTargetExpression();
        return role.getFirstRole();
    }

    public RoleName getSecondRoleName() {
        LinkedRole role = (LinkedRole) getTargetExpression();
        return role.getSecondRoleName();
    }

    //--Class TargetNode
    protected void _process(NegotiationContext context) {
        TTG graph = context.getGraph();
        if (monitorId == null) {
            try {
                Entity v = this.getVerifier();
                EntityExpression a = getSubject();
                monitorId = new LinkingGoal(v, getSecondRoleName(), a);
            } catch (Exception ex) {
                return;
            }
        }
        // Children are keyed by goal, so the check keeps the monitor edge from being added twice.
        if (!children.containsKey(monitorId)) {
            graph.addLinkingMonitorEdge((TrustTarget) this.getGoal(), monitorId);
        }
    }

    public void opponentProcess(NegotiationContext context) {
        TTG graph = context.getGraph();
        Entity v = this.getVerifier();
        EntityExpression a = getSubject();

        if (monitorId == null) {
            try {
                monitorId = new LinkingGoal(v, getSecondRoleName(), a);
            } catch (Exception ex) {
                return;
            }
        }
        if (!children.containsKey(monitorId)) {   //== install edge
            graph.addLinkingMonitorEdge((TrustTarget) this.getGoal(), monitorId);
        }
        // Looks the monitor node up by the cached goal and casts it to LinkingGoalNode.
        LinkingGoalNode childNode = (LinkingGoalNode) graph.getNodeByHash(monitorId);
        _process(context);
        // Opponent-processed only when the monitor is both opponent-processed and complete;
        // otherwise this waits for receive to hear completion.
        if (childNode.getProcessingState().isOpponentProcessed() && childNode.isComplete()) {
            graph.setOpponentProcessed(this.getGoal());
        }
    }

    public void verifierProcess(NegotiationContext context) {
        FrontierManager fm = context.getFrontier();
        TTG graph = context.getGraph();
        RoleName r1 = getFirstRole().getName();
        // When the issuer traces the definition, the verifier side uses the same monitor and
        // completion test as the opponent side.
        if (fm.isIssuerTracesDef(r1)) {
            if (monitorId == null) {
                try {
                    Entity v = this.getVerifier();
                    EntityExpression a = getSubject();
                    monitorId = new LinkingGoal(v, getSecondRoleName(), a);
                } catch (Exception ex) {
                    return;
                }
            }
            if (!children.containsKey(monitorId)) {    //== install edge
                graph.addLinkingMonitorEdge((TrustTarget) this.getGoal(), monitorId);
            }
            LinkingGoalNode childNode = (LinkingGoalNode) graph.getNodeByHash(monitorId);
            if (childNode.getProcessingState().isVerifierProcessed() && childNode.isComplete()) {
                graph.setVerifierProcessed(this.getGoal());
            }
        }
        // Checked separately from the test above, so both can run. For each entity b in the
        // opponent's local result for the first role, it builds b.r2 and adds an implication edge
        // to a target for each expression in b.r2's opponent frontier. Example: if the local
        // result is {B, C.s}, only B is used and B.r2 is queried; C.s is skipped because it is not
        // an Entity.
        if (fm.isIssuerTracesAll(r1)) {
            Iterator i = fm.getOppoLocal(getFirstRole()).resultSet().iterator();
            while (i.hasNext()) {
                EntityExpression expr = (EntityExpression) i.next();
                try {
                    if (expr instanceof Entity) {
                        Entity b = (Entity) expr;
                        Role bDotR2 = new Role(b, getSecondRoleName());
                        Iterator oppoSet = fm.getOppoFrontier(bDotR2).resultSet().iterator();
                        while (oppoSet.hasNext()) {
                            EntityExpression e = (EntityExpression) oppoSet.next();
                            TrustTarget t1 = new TrustTarget(getVerifier(), e, getSubject());
                            graph.addImplicationEdge(this.getGoal(), t1, null);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Set after the loop, whether or not any edge was added.
            graph.setVerifierProcessed(this.getGoal());
        }
    }
    //-- Class StandardTTNode

    protected boolean isLinkingSolution(Role r) {
        // Compares names only, so a role matches whatever its base.
        RoleName r2 = getSecondRoleName();
        return r2.equals(r.getName());
    }

    /**
     * Acts only on a complete state from the cached monitor goal. The verifier's side marks
     * verifier-processed only when the first role name is not subject-traceable, and the other
     * side marks opponent-processed only when it is; the remaining combinations leave the flags
     * alone.
     */
    public void receive(LinkingGoal source, CompletionState state) {
        TTG graph = getContext().getGraph();
        FrontierManager fm = getContext().getFrontier();
        Entity self = fm.getSelf();
        RoleName r1 = getFirstRole().getName();
        boolean subjectTraceable = fm.isSubjectTraceable(r1);
        if (state.isComplete() && source.equals(monitorId)) {
            if (self.equals(getVerifier())) {
                if (!subjectTraceable) {
                    graph.setVerifierProcessed(getGoal());
                }
            } else {
                if (subjectTraceable) {
                    graph.setOpponentProcessed(getGoal());
                }
            }
        }
    }
}
