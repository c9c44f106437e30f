/*
 * A graph node for a LinkingGoal. It collects candidate roles that carry the goal's role name and
 * adds a linking-solution edge to a TrustTarget for each, then tracks the answers those targets
 * send back. Each SATISFIED answer adds linking implication edges for the parent LinkTTNodes. Once
 * there are as many definite answers as children, the CompletionState turns complete and every
 * parent is told. Changes to that CompletionState are re-published to this node's observers
 * through update.
 */
package com.obravex.abac.trust;

import com.obravex.abac.process.FrontierManager;
import com.obravex.abac.process.NegotiationContext;
import com.obravex.abac.process.SatisfactionListener;
import com.obravex.abac.process.TTG;

import edu.stanford.peer.rbtm.credential.CredentialParsingException;
import edu.stanford.peer.rbtm.credential.Entity;
import edu.stanford.peer.rbtm.credential.EntityExpression;
import edu.stanford.peer.rbtm.credential.Role;
import edu.stanford.peer.rbtm.credential.RoleName;
import edu.stanford.peer.rbtm.credential.StaticCredential;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Observable;

public class LinkingGoalNode extends TTGNode implements SatisfactionListener {

    public static final String OPAQUE = "opaque";

    /**
     * Starts incomplete and is observed by this node from construction.
     */
    private CompletionState state = new CompletionState();

    public LinkingGoalNode(String s) throws TrustTargetParsingException, CredentialParsingException {
        this(new LinkingGoal(s));
    }

    public LinkingGoalNode(Entity v, RoleName r2, Entity a) throws TrustTargetParsingException, CredentialParsingException {
        this(new LinkingGoal(v, r2, a));
    }

    public LinkingGoalNode(LinkingGoal id) {
        super(id);
        subName = "LinkingGoal";
        state.addObserver(this);
    }

    public void update(Observable obs, Object obj) {
        // An identity check, so only the node's own CompletionState is forwarded, with the state
        // object as the argument; everything else goes to TTGNode's handling.
        if (obs == state) {
            setChanged();
            notifyObservers(state);
        }
        else {
            super.update(obs,obj);
        }
    }
    //--Class Visitable

    public void verifierProcess(NegotiationContext context) {
    }

    /**
     * Candidates come from two places: sensitive roles in the ack policy whose name matches, and
     * roles defined by known credentials with that name. The HashSet merges a role found in both.
     * Each candidate becomes TrustTarget(v, role, a), and a failure is logged and skipped. The
     * node is marked opponent-processed even when no candidate is found.
     */
    public void opponentProcess(NegotiationContext context) {
        TTG graph = context.getGraph();
        LinkingGoal id = (LinkingGoal) getGoal();
        FrontierManager f = context.getFrontier();
        Entity v = id.getVerifier();
        EntityExpression a = id.getSubject();
        HashSet solutions = new HashSet();

        debug("linking-goal","Opponent processing " + id);
        // get R2's in B's sens_policy
        Iterator sensitiveRoles = f.getAckPolicy().getSensitiveRoles().iterator();
        while (sensitiveRoles.hasNext()) {
            Role sensitive = (Role) sensitiveRoles.next();
            if (sensitive.getName().equals(getTargetRoleName())) {
                solutions.add(sensitive);
                debug("linking-goal","found sensitive role = " + sensitive);
            }
        }

        // get R2's in known credentials
        Iterator i = f.getCredentialsDefiningRole(this.getTargetRoleName());
        if (!i.hasNext()) {
        	debug("linking-goal","no credentials foudn defining role: " + this.getTargetRoleName());
        }
        
        while (i.hasNext()) {
            StaticCredential credential = (StaticCredential) i.next();
            Role solution = credential.getDefinedRole();
            solutions.add(solution);
            debug("linking-goal","found matching r2 = " + solution);
        }

        i = solutions.iterator();
        while (i.hasNext()) {
            try {
                Role solution = (Role) i.next();
                TrustTarget t = new TrustTarget(v, solution, a);
                graph.addLinkingSolutionEdge(id, t);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        graph.setOpponentProcessed(id);
    }

    /**
     * The target's role must be a plain Role, because its base b is taken, and every parent must
     * be a LinkTTNode. For a parent with first role A.r1 it adds an edge to the target V: A.r1 <<-
     * b, under the same traceability rule as LinkTTNode.receive. A parent that fails is logged and
     * the others are still handled.
     */
    public void addLinkingImplicationEdges(TrustTarget target) {
        NegotiationContext context = getContext();
        FrontierManager fm = context.getFrontier();
        Entity v = getVerifier();
        Entity b = ((Role) target.getTargetRole()).getBase();
        TTG graph = getContext().getGraph();
        Iterator i = parents.values().iterator();
        while (i.hasNext()) {
            try {
                LinkTTNode parent = (LinkTTNode) i.next();
         /*-- because we are at a TTGNode we know next step of R1.
         but because we dont know next step as Entity we cant verify fwd fronter at this time.
         find_backquery_solutions():
         ---if subject_traceable(B, p):
         -----led to r1.subgoal
         -----set_processed(r1)
         ---else:
         -----if r1.a is traceable:
         -----add forward bquery edge
         */ 
                RoleName r1 = parent.getFirstRole().getName();
                boolean subjectTraceable = fm.isSubjectTraceable(r1);
                if (context.getSelf().equals(getVerifier())) {	//== I am the verifier node
                    if (!subjectTraceable) {
                        TrustTarget parentTarget = (TrustTarget) parent.getGoal();
                        TrustTarget t = new TrustTarget(v, parent.getFirstRole(), b);
                        // should be Backward Linking Implication Edge
                        graph.addLinkingImplicationEdge(parentTarget, t);	
                    }
                } else {
                    if (subjectTraceable) {
                        TrustTarget parentTarget = (TrustTarget) parent.getGoal();
                        TrustTarget t = new TrustTarget(v, parent.getFirstRole(), b);
                        // should be Forward Linking Implication Edge
                        graph.addLinkingImplicationEdge(parentTarget, t);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }    // end while parents
    }	//end function

    /**
     * Counts definite answers, SATISFIED or FAILED, including repeats from the same child.
     */
    private int completionCount = 0;

    public TTGNodeSet receive(TrustTarget source, SatisfactionState state) {
        if (state.getState() == SatisfactionState.SATISFIED) {
            debug("linking-goal","received SATISFIED from " + source);
            addLinkingImplicationEdges(source);
        }
        if (state.getState() != SatisfactionState.UNKNOWN) {
            completionCount++;
            // Complete once every solution child has sent a definite result.
            if (completionCount >= children.size()) {
                this.state.setComplete(true);
            }
        }
        // Runs on every receive after completion, so parents are told again on each later answer.
        // Observers already learned of the completion through setComplete and update.
        if (isComplete()) {
            Iterator i = parents.values().iterator();
            notifyObservers(this.state);
            while (i.hasNext()) {
                LinkTTNode parent = (LinkTTNode) i.next();
                // Each parent gets a new CompletionState(true), and LinkTTNode.receive also checks
                // that the goal equals its own monitor.
                parent.receive((LinkingGoal) getGoal(), new CompletionState(true));
            }
        }
        return new TTGNodeSet();
    }

    public boolean isComplete() {
        return state.isComplete();
    }

    public RoleName getTargetRoleName() {
        return ((LinkingGoal) getGoal()).getTargetRoleName();
    }

    public String toXML() {
        StringBuffer state = new StringBuffer("state=\"");
        state.append(this.state);
        return toXML(state.toString(), "");
    }
}
