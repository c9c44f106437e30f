package com.obravex.abac.test;

import com.obravex.abac.process.Negotiator;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Interface for preparing remote negotiator stubs for use by a client.
 */
public interface NegotiatorFactory extends Remote {
    // The entity is a logical representant of a negotiator instance realized
    // by this server.

    // @param entity - local id
    // @param peer - negotiator for peer,id unknown.
    // @returns negotiator stub that reports to client.
    public Remote getNegotiator(String entity, Negotiator peer) 
        throws RemoteException;

    // kill the server
    public void kill()  throws RemoteException;
}
