/*
 * Runs two-party negotiations on the RTML and discovery examples, and probes RtmlFrontier and
 * RtmlEntity directly. Each negotiation loads fresh configurations and registers both frontiers.
 * It gives the verifier agent the opponent as its peer and negotiates a root target made of
 * verifier, role and opponent. The frontier tests read credential lookups and trace flags from the
 * MedSup RTML store, including a copy with extra domains inserted.
 */
package com.obravex.abac.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obravex.abac.credential.RtmlEntity;
import com.obravex.abac.credential.RtmlExpression;
import com.obravex.abac.credential.RtmlFrontier;
import com.obravex.abac.process.FrontierManager;
import com.obravex.abac.process.NegotiationContext;
import com.obravex.abac.process.RMINegotiator;
import com.obravex.abac.process.ResourcePolicy;
import com.obravex.abac.trust.TrustTarget;

import edu.stanford.peer.rbtm.credential.Entity;
import edu.stanford.peer.rbtm.credential.Role;
import edu.stanford.peer.rbtm.credential.SimpleRoleName;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;

import org.junit.Test;

/**
 * RtmlTest's and DiscoveryTest's negotiations on examples/rtml and examples/discovery, and the
 * rules of RtmlFrontier, as the programs join them.
 */
public class RtmlTestTest {

    static boolean negotiate(HashMap oConf, HashMap vConf, Role target) throws Exception {
        // Both frontiers are registered before either context is built; only the verifier gets a
        // peer, and it drives the run through negotiate.
        FrontierManager.addFrontier(vConf);
        FrontierManager.addFrontier(oConf);
        RMINegotiator oAgent = new RMINegotiator(new NegotiationContext(oConf));
        RMINegotiator vAgent = new RMINegotiator(new NegotiationContext(vConf));
        vAgent.setPeer(oAgent);
        vAgent.setRoot(new TrustTarget((Entity) vConf.get("EntityID"), target, (Entity) oConf.get("EntityID")));
        return vAgent.negotiate();
    }

    static boolean negotiateResource(String resource) throws Exception {
        // Both configurations are reloaded on every call, so no negotiation starts from another's
        // maps.
        HashMap vConf = RtmlTest.loadConfiguration(Examples.withStores("rtml", "medsup.txt"));
        HashMap oConf = RtmlTest.loadConfiguration(Examples.withStores("rtml", "alice.txt"));
        return negotiate(oConf, vConf, ((ResourcePolicy) vConf.get("ResourcePolicy")).requires(resource));
    }

    @Test
    public void rtmlNegotiationGrantsOnlyTheResourceAliceCanProve() throws Exception {
        assertTrue(negotiateResource("default"));
        // The same pair of parties gives true for "default" and false for "vip", so the result
        // depends on the role each resource requires.
        assertFalse(negotiateResource("vip"));
    }

    @Test
    public void discoveryNegotiationSucceedsOnlyThroughDiscoveredCredentials() throws Exception {
        HashMap oConf = DiscoveryTest.loadConfiguration(Examples.withStores("discovery", "ussh.txt"));
        HashMap vConf = DiscoveryTest.loadConfiguration(Examples.withStores("discovery", "sadmir.txt"));
        Role target = new Role((Entity) vConf.get("EntityID"), new SimpleRoleName("getsSLocs"));
        assertTrue(negotiate(oConf, vConf, target));

        // Fresh maps are loaded before PrepInfo is cleared, so the first run's state does not
        // carry into the second.
        oConf = DiscoveryTest.loadConfiguration(Examples.withStores("discovery", "ussh.txt"));
        vConf = DiscoveryTest.loadConfiguration(Examples.withStores("discovery", "sadmir.txt"));
        ((Properties) oConf.get("PrepInfo")).clear();
        // With the opponent's PrepInfo emptied, the same target fails, so the success above
        // depends on it.
        assertFalse(negotiate(oConf, vConf, target));
    }

    @Test
    public void frontierSortsDomainsByIssuerTracesOfTheirRoles() throws Exception {
        HashMap conf = RtmlTest.loadConfiguration(Examples.withStores("rtml", "medsup.txt"));
        RtmlFrontier frontier = new RtmlFrontier(conf);
        Role discount = (Role) RtmlExpression.getEntityExpression("3ed5!MedSup.discount");
        Role accredited = (Role) RtmlExpression.getEntityExpression("9a0f!Gov.accredited");

        // MedSup.discount is found among policy credentials but not among role-defining ones, and
        // Gov.accredited the other way round.
        assertTrue(frontier.getPolicyCredentials(discount).hasNext());
        assertFalse(frontier.getCredentialsDefiningRole(discount.getName()).hasNext());
        assertFalse(frontier.getPolicyCredentials(accredited).hasNext());
        assertTrue(frontier.getCredentialsDefiningRole(accredited.getName()).hasNext());

        // a domain with no role definitions and one of another application domain come first
        String store = new String(Files.readAllBytes(new File(Examples.path("rtml", "medsup_store.xml")).toPath()));
        File copy = File.createTempFile("medsup_store", ".xml");
        copy.deleteOnExit();
        // Role x is declared under application domain Other and defined only in a domain of that
        // application, so it can be found only if such domains are read.
        Files.write(copy.toPath(), store.replace("<CredentialDomain id=\"medsup-policy\"",
                "<ApplicationDomain name=\"Other\"><RoleDeclaration name=\"x\"/></ApplicationDomain>"
                + "<CredentialDomain id=\"empty\" domain=\"Medical\" issuer=\"9a0f\"><Principal hash=\"9a0f\" name=\"Gov\"/></CredentialDomain>"
                + "<CredentialDomain id=\"other\" domain=\"Other\" issuer=\"9a0f\"><Principal hash=\"9a0f\" name=\"Gov\"/>"
                + "<RoleDefinition head=\"x\"><Principal hash=\"9a0f\"/></RoleDefinition></CredentialDomain>"
                + "<CredentialDomain id=\"medsup-policy\"").getBytes());
        conf = RtmlTest.loadConfiguration(Examples.withStores("rtml", "medsup.txt"));
        ((Properties) conf.get("RTML")).setProperty("CredentialStore", copy.getPath());
        RtmlTest.parseCredentialStore(conf);
        frontier = new RtmlFrontier(conf);
        // The earlier lookups still hold with the new domains placed ahead of them.
        assertTrue(frontier.getPolicyCredentials(discount).hasNext());
        assertTrue(frontier.getCredentialsDefiningRole(accredited.getName()).hasNext());
        // x comes only from the domain of application Other.
        assertTrue(frontier.getCredentialsDefiningRole(new SimpleRoleName("x")).hasNext());
    }

    @Test
    public void rtmlEntitiesAreEqualByHashElseByNameAndPrintByIt() throws Exception {
        RtmlEntity alice = new RtmlEntity("Alice", "a1ce");
        RtmlEntity unhashed = new RtmlEntity("Alice");
        // An entity with a hash never equals one without a hash, in either direction.
        assertFalse(alice.equals(unhashed));
        assertFalse(unhashed.equals(alice));
        assertFalse(alice.equals(null));
        assertFalse(new RtmlEntity("x", "Aa").equals(new RtmlEntity("y", "BB"))); // equal String hash codes
        // The "hash!name" form parses to an entity carrying both, and a bare name parses to one
        // without a hash.
        assertEquals(alice, RtmlExpression.getEntityExpression("a1ce!Alice"));
        assertEquals(unhashed, RtmlExpression.getEntityExpression("Alice"));
        // A role prints with its entity's name when no hash is set, and with the hash when one is.
        assertEquals("Alice.member", RtmlExpression.toString(new Role(unhashed, "member")));
        assertEquals("a1ce.member", RtmlExpression.toString(new Role(alice, "member")));
    }

    @Test
    public void frontierReadsTracesFromRoleDeclarations() throws Exception {
        HashMap conf = RtmlTest.loadConfiguration(Examples.withStores("rtml", "medsup.txt"));
        RtmlFrontier frontier = new RtmlFrontier(conf);

        // partner traces issuers for definitions but not for all credentials; discount is
        // issuer-traceable and member is not; member traces all subjects, while discount is not
        // subject-traceable.
        assertTrue(frontier.isIssuerTracesDef(new SimpleRoleName("partner")));
        assertFalse(frontier.isIssuerTracesAll(new SimpleRoleName("partner")));
        assertTrue(frontier.isIssuerTraceable(new SimpleRoleName("discount")));
        assertFalse(frontier.isIssuerTraceable(new SimpleRoleName("member")));
        assertTrue(frontier.subjectTracesAll(new SimpleRoleName("member")));
        assertFalse(frontier.isSubjectTraceable(new SimpleRoleName("discount")));
        // Once the frontier is built, the configuration map holds the trace sets: two roles in
        // IssuerTracesDef, and member among the subject-traceable ones.
        assertEquals(2, ((Collection) conf.get("IssuerTracesDef")).size());
        assertTrue(((Collection) conf.get("SubjectTraceable")).contains("member"));
    }
}
