/*
 * The client-side RMI stub for NegotiatorFactory. Its static block resolves the interface's
 * getNegotiator and kill methods once, by name and exact parameter types. Each call is then
 * forwarded through RemoteRef.invoke with its method hash. Runtime and remote exceptions pass
 * through unchanged, and any other checked exception is wrapped in UnexpectedException.
 */
package com.obravex.abac.test;

import com.obravex.abac.process.Negotiator;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * RMI stub for the NegotiatorFactory service.
 * 
 *
 */
public final class ClientAuthenticationService_Stub
    extends RemoteStub
    implements NegotiatorFactory, Remote
{

    /**
     * A fixed value keeps serialized stubs of this class compatible between builds.
     */
    private static final long serialVersionUID = 2;

    // Method descriptor for #getNegotiator
    static Class stringClass;
    static Class negotiatorClass;
    /**
     * These class caches start null and are filled on first use in the static block.
     */
    static Class negotiatorFactoryClass;

    private static Method $method_getNegotiator;
    private static Method $method_kill;


    public ClientAuthenticationService_Stub(RemoteRef ref) {
	super(ref);
    }

    static {
	try {
	    // The name and parameter types must match NegotiatorFactory exactly. A mismatch raises
	    // NoSuchMethodError during class initialisation, which leaves the stub unusable.
	    $method_getNegotiator = (negotiatorFactoryClass != null ? negotiatorFactoryClass : 
		(negotiatorFactoryClass = classForName("com.obravex.abac.test.NegotiatorFactory") ) ).
		getMethod("getNegotiator", 
		    new Class[] {
			(stringClass != null ? stringClass : 
			    (stringClass = classForName("java.lang.String") )  ),
			(negotiatorClass != null ? negotiatorClass : 
			    (negotiatorClass = classForName("com.obravex.abac.process.Negotiator") ))
			}
		);

	    $method_kill = (negotiatorFactoryClass != null ? negotiatorFactoryClass : 
		(negotiatorFactoryClass = classForName("com.obravex.abac.test.NegotiatorFactory") ) ).
		getMethod("kill", new Class[] {});

    	} catch(NoSuchMethodException ex) {
    	    throw new NoSuchMethodError("stub class initialization failed");
    	}
    }

    /**
     * Turns the checked ClassNotFoundException into an Error so it can be used inside the static
     * initializer's expressions.
     */
    static Class classForName(String st) {
	try  { 
	    return Class.forName(st); 
	} catch(ClassNotFoundException ex) { 
	    throw new NoClassDefFoundError(ex.getMessage());
	} 
    }
    
    public Remote getNegotiator(String entity, Negotiator peer) throws RemoteException {
	try {
	    // The long argument is the method hash the server uses to choose the method. It must agree
	    // with the server's view of this method's signature.
	    Object result = ref.invoke(this, $method_getNegotiator, new Object[] {entity, peer}, 5993116606265655243L);
	    // A null result from the server, such as for an unknown entity, is returned as null.
	    return (Remote)result;
	} catch(RuntimeException ex) {
	    throw ex;
	} catch(RemoteException ex) {
	    throw ex;
	} catch(Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }

    public void kill() throws RemoteException  {
	try {
	    // kill takes no parameters, so no argument array is sent.
	    ref.invoke(this, $method_kill, null, -556565808393701815L);
	} catch(RuntimeException ex) {
	    throw ex;
	} catch(RemoteException ex) {
	    throw ex;
	} catch(Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
}
