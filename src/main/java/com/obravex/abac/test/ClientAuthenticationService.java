/*
 * An RMI server that hands out negotiators for several local entities at once. main loads each
 * configuration file given as an argument, registers it with FrontierManager, stores it in configs
 * under its EntityID, and binds the service by name. A remote caller's getNegotiator checks that
 * the entity is known, builds a NegotiationContext from that entity's configuration with the
 * caller's identity added as "Peer", attaches a text observer to its graph, and returns the stub
 * of a new RMINegotiator. The static block runs when the class loads, so the registry exists
 * before main's rebind.
 */
package com.obravex.abac.test;

import com.obravex.abac.process.FrontierManager;
import com.obravex.abac.process.NegotiationContext;
import com.obravex.abac.process.Negotiator;
import com.obravex.abac.process.RMINegotiator;

import edu.stanford.peer.rbtm.credential.Entity;
import edu.stanford.peer.rbtm.credential.SimpleEntity;

import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;

/**
 * Test Version of the Callback service can serve multiple entities at one time
 * 
 *
 */
public class ClientAuthenticationService extends UnicastRemoteObject 
    implements NegotiatorFactory {

    // Client->Host, Config mapping
    static HashMap configs = new HashMap();    
    /**
     * Passed on to the int constructor, whose body does not use it.
     */
    public final static int PORT = 6666;
    FrontierManager frontiers;
    boolean isDone = false;


    static {
	// Create the default RMI registry on port 1099.
	try {

	    // If a registry already exists on 1099, the exception is printed and the service still
	    // starts.
	    LocateRegistry.createRegistry(1099);

	} catch (Exception ex) {
            ex.printStackTrace();
        }	
    }

    public ClientAuthenticationService(int port) 
	throws RemoteException {
    }

    public ClientAuthenticationService() 
	throws RemoteException {
	this(PORT);
    }


    public Remote getNegotiator(String entity, Negotiator peer) 
	throws RemoteException {
	if (!FrontierManager.getFrontiers().contains(entity))
	    return null; // no association

	Entity self = new SimpleEntity(entity);
	Entity oppo = peer.getSelf();
	// main keyed configs by the Entity from each file, so this finds a config only if the new
	// SimpleEntity equals that key. A null config makes the next line throw.
	HashMap config = (HashMap)configs.get(self);
        // The stored map is changed in place, so each request replaces the "Peer" left by the one
        // before.
        config.put("Peer", oppo);
	NegotiationContext context = new NegotiationContext(config); 
	TextGraphObserver observer = new TextGraphObserver(entity);

	RMINegotiator agent = null;
	Remote stub = null;

	System.out.println("Received request for " + entity + " from "  + oppo.toString());

	try {
            agent = new RMINegotiator(context);
	    context.getGraph().addObserver(observer);
	    stub = (agent == null ? null : toStub(agent) );
	} catch (Exception ex) {
	    ex.printStackTrace();
	    // Any setup failure reaches the remote caller as a RemoteException carrying the cause.
	    throw new RemoteException("No negotiator for " + entity, ex);
	}

	System.out.println("agent = " + agent);
	System.out.println("stub = " + stub);
	return stub;
    }

    public void kill() throws RemoteException {
	isDone = true;
    }


    public static void main(String[] arg) {
	System.out.print("Loading from ");
	for (int i = 0; i < arg.length; i ++) {
	    System.out.print(arg[i]);
            HashMap config = TestEngine.loadConfiguration(arg[i]);
            Entity id = (Entity)config.get("EntityID");
	    System.out.println("Loading configuration for " + id);
	    FrontierManager.addFrontier(config);
            configs.put(id, config);
	}
	System.out.println(".");
        try {
	    ClientAuthenticationService service = 
		new ClientAuthenticationService();
	    // rebind replaces any earlier object bound under this name.
	    Naming.rebind("ClientAuthenticationService", service);
        } catch (Exception ex) {
	    ex.printStackTrace();
	}
    }
}
