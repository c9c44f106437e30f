package com.obravex.abac.process;

import com.obravex.abac.trust.SatisfactionState;
import com.obravex.abac.trust.TargetNode;
import com.obravex.abac.trust.TrustTarget;

import edu.stanford.peer.rbtm.credential.Entity;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

/**
 * A party's negotiator. The verifier sets its peer and root and calls negotiate; the peer, local or
 * a stub of a remote negotiator, answers each exchange with its own operations.
 */
public class RMINegotiator extends UnicastRemoteObject implements Negotiator {

    protected NegotiationContext context;
    protected Negotiator peer;
    protected TrustTarget root;

    /**
     * The UnicastRemoteObject constructor exports this object, which is why negotiate unexports
     * it.
     */
    public RMINegotiator(NegotiationContext context) throws RemoteException {
        this.context = context;
    }

    public Entity getSelf() {
        return context.getSelf();
    }

    public void setPeer(Negotiator peer) {
        this.peer = peer;
    }

    public void setRoot(TrustTarget root) {
        this.root = root;
        // The root node and its root operation go into the graph, so the first exchange sends
        // them.
        context.getGraph().setRoot(root);
    }

    public Vector exchange(Vector operations) {
        context.getGraph().apply(operations);
        context.getStrategy().process();
        return context.getGraph().takeOperations();
    }

    /**
     * Exchanges operations with the peer until the root is satisfied (true) or fails, or a round
     * adds nothing on either side (false). The local negotiators are unexported afterwards, so
     * they keep no RMI thread alive.
     */
    public boolean negotiate() {
        try {
            // The first call passes no operations; it processes the root and collects this side's
            // operations.
            Vector mine = exchange(new Vector());
            while (true) {
                // setRoot must have been called, or the root has no node here.
                int state = ((TargetNode) context.getGraph().getNodeByHash(root)).getSatisfactionValue();
                if (state != SatisfactionState.UNKNOWN) {
                    return state == SatisfactionState.SATISFIED;
                }
                Vector theirs = peer.exchange(mine);
                // Neither side added anything, so no later round could change the root.
                if (mine.isEmpty() && theirs.isEmpty()) {
                    return false;
                }
                mine = exchange(theirs);
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // Unexporting with force=true also ends calls still in progress.
            unexport(this);
            if (peer instanceof RMINegotiator) {
                unexport((RMINegotiator) peer);
            }
        }
    }

    private static void unexport(RMINegotiator negotiator) {
        try {
            unexportObject(negotiator, true);
        } catch (NoSuchObjectException ex) {
            // not exported, nothing to release
        }
    }
}
