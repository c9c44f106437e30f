package com.obravex.abac.trust;

import com.obravex.abac.process.FrontierManager;
import com.obravex.abac.process.NegotiationContext;
import com.obravex.abac.process.TTG;

import edu.stanford.peer.rbtm.credential.EntityExpression;
import edu.stanford.peer.rbtm.credential.Role;
import edu.stanford.peer.rbtm.credential.StaticCredential;

import java.util.Iterator;

/**
 * A target "V: A.r <<-?- S" on a role.
 */
public class StandardTTNode extends TargetNode {

    public StandardTTNode(TrustTarget goal) {
        super(goal);
    }

    /**
     * Follows, one step back, the verifier's policy credentials that define the role.
     */
    public void verifierProcess(NegotiationContext context) {
        TTG graph = context.getGraph();
        Iterator i = context.getFrontier().getPolicyCredentials((Role) getTargetExpression());
        try {
            while (i.hasNext()) {
                StaticCredential c = (StaticCredential) i.next();
                graph.addImplicationEdge(goal, new TrustTarget(getVerifier(), c.getSubject(), getSubject()), c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The goal is marked verifier-processed even when reading the credentials throws. The
        // exception is only printed, so the edges added before it stay and nothing is retried.
        graph.setVerifierProcessed(goal);
    }

    /**
     * Follows this party's own credentials that define the role and whose body the subject is in.
     * Membership of a sensitive role is acknowledged, and a credential that the access-control
     * policy protects is disclosed, only once the verifier has shown the requirement; until the
     * control target is decided the node stays unprocessed.
     */
    public void opponentProcess(NegotiationContext context) {
        TTG graph = context.getGraph();
        FrontierManager fm = context.getFrontier();
        Role role = (Role) getTargetExpression();
        boolean waiting = false;
        try {
            EntityExpression ack = fm.getAckPolicy().requires(role);
            // With no acknowledgement requirement, membership counts as acknowledged. Otherwise
            // the control target's current value decides.
            int acknowledged = (ack == null) ? SatisfactionState.SATISFIED : control(ack);
            // Only UNKNOWN keeps the node waiting. A FAILED acknowledgement ends processing
            // without adding any edge.
            waiting = acknowledged == SatisfactionState.UNKNOWN;
            Iterator i = fm.getCredentialsProving(role, getSubject()).iterator();
            // Credentials are only looked at once the acknowledgement is satisfied, so nothing is
            // disclosed for an unacknowledged role.
            while (acknowledged == SatisfactionState.SATISFIED && i.hasNext()) {
                StaticCredential c = (StaticCredential) i.next();
                EntityExpression required = fm.getACPolicy().requires(c);
                int disclosed = (required == null) ? SatisfactionState.SATISFIED : control(required);
                if (disclosed == SatisfactionState.SATISFIED) {
                    graph.addImplicationEdge(goal, new TrustTarget(getVerifier(), c.getSubject(), getSubject()), c);
                }
                // One undecided credential keeps the whole node unprocessed so it is handled again
                // later. A credential whose control target failed is simply skipped.
                waiting |= disclosed == SatisfactionState.UNKNOWN;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!waiting) {
            graph.setOpponentProcessed(goal);
        }
    }

    /**
     * Adds a control edge to "self: requirement <<-?- V" and answers how far it is satisfied.
     */
    private int control(EntityExpression requirement) throws Exception {
        // Self is the verifier and this node's verifier is the subject, so the question is whether
        // V fulfils the requirement.
        TrustTarget t = new TrustTarget(context.getSelf(), requirement, getVerifier());
        context.getGraph().addControlEdge((TrustTarget) goal, t);
        // The node for t is read from the graph after the control edge is added.
        return ((TargetNode) context.getGraph().getNodeByHash(t)).getSatisfactionValue();
    }
}
