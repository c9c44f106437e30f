package com.obravex.abac.process;

import edu.stanford.peer.rbtm.credential.Entity;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * One party of a negotiation, as the other party sees it.
 */
public interface Negotiator extends Remote {

    /**
     * Remote callers get the entity through this method rather than holding a local copy.
     */
    public Entity getSelf() throws RemoteException;

    /**
     * Applies the other party's operations, processes and answers with this party's operations.
     */
    public Vector exchange(Vector operations) throws RemoteException;
}
