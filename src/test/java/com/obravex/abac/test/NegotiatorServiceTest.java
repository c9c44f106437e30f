/*
 * Starts each client service's main so that it binds a NegotiatorFactory in the RMI registry, then
 * looks the factory up by the service's name and asks it for a negotiator by entity name or hash.
 * A local verifier built from the MedSup example configuration then negotiates against that remote
 * negotiator and must succeed.
 */
package com.obravex.abac.test;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obravex.abac.credential.RtmlEntity;
import com.obravex.abac.process.FrontierManager;
import com.obravex.abac.process.NegotiationContext;
import com.obravex.abac.process.Negotiator;
import com.obravex.abac.process.RMINegotiator;
import com.obravex.abac.process.ResourcePolicy;
import com.obravex.abac.trust.TrustTarget;

import edu.stanford.peer.rbtm.credential.Entity;

import java.awt.HeadlessException;
import java.rmi.Naming;
import java.util.HashMap;

import org.junit.Test;

/**
 * The RMI services as a remote verifier uses them: look the factory up in the registry, get a
 * negotiator for an entity and negotiate through it. The tests run headless.
 */
public class NegotiatorServiceTest {

    static RMINegotiator verifier(HashMap conf) throws Exception {
        // The configuration's frontier is registered before the context is built from the same
        // map, the same order RtmlTestTest follows.
        FrontierManager.addFrontier(conf);
        return new RMINegotiator(new NegotiationContext(conf));
    }

    @Test
    public void clientAuthenticationServiceNegotiatesForItsEntity() throws Exception {
        ClientAuthenticationService.main(new String[] {Examples.path("text", "alice.txt")});
        NegotiatorFactory factory = (NegotiatorFactory) Naming.lookup("ClientAuthenticationService");
        RMINegotiator me = verifier(TestEngine.loadConfiguration(Examples.path("text", "medsup.txt")));

        // The factory was started from alice.txt, and asking it for Bob yields null.
        assertNull(factory.getNegotiator("Bob", me));
        me.setPeer((Negotiator) factory.getNegotiator("Alice", me));
        me.setRoot(new TrustTarget("MedSup: MedSup.discount <<-?- Alice"));
        // This passes only if the remote Alice negotiator proves to MedSup that Alice is in
        // MedSup.discount.
        assertTrue(me.negotiate());
    }

    @Test
    public void clientRTMLServiceNegotiatesForItsEntity() throws Exception {
        try {
            ClientRTMLService.main(new String[] {Examples.withStores("rtml", "alice.txt")});
        } catch (HeadlessException noWindow) {
            // the service is bound before the window is made
        }
        NegotiatorFactory factory = (NegotiatorFactory) Naming.lookup("ClientRTMLService");
        HashMap conf = RtmlTest.loadConfiguration(Examples.withStores("rtml", "medsup.txt"));
        RMINegotiator me = verifier(conf);

        // The RTML factory is asked for its negotiator by the string "a1ce", the same one the
        // RtmlEntity below carries as its second argument, not by the name.
        me.setPeer((Negotiator) factory.getNegotiator("a1ce", me));
        Entity alice = new RtmlEntity("Alice", "a1ce");
        me.setRoot(new TrustTarget((Entity) conf.get("EntityID"), ((ResourcePolicy) conf.get("ResourcePolicy")).requires("default"), alice));
        assertTrue(me.negotiate());
    }
}
