/*
 * Tests configuration loading and two-party trust negotiation over the example configurations. The
 * negotiate helper builds one context per configuration and pairs an agent for each. It points the
 * verifier's agent at the opponent's and gives it the root target, then returns the verifier's
 * result. Both contexts stay in fields, so satisfaction can read either side's graph after the
 * run. Most tests change a single configuration entry and check that the outcome flips. The
 * linking-goal test drives a graph directly, with no negotiation.
 */
package com.obravex.abac.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obravex.abac.process.ACPolicy;
import com.obravex.abac.process.AckPolicy;
import com.obravex.abac.process.FrontierManager;
import com.obravex.abac.process.NegotiationContext;
import com.obravex.abac.process.RMINegotiator;
import com.obravex.abac.process.TTG;
import com.obravex.abac.trust.LinkTTNode;
import com.obravex.abac.trust.LinkingGoal;
import com.obravex.abac.trust.LinkingGoalNode;
import com.obravex.abac.trust.SatisfactionState;
import com.obravex.abac.trust.TTGNode;
import com.obravex.abac.trust.TargetNode;
import com.obravex.abac.trust.TrustTarget;

import edu.stanford.peer.rbtm.credential.SimpleEntity;
import edu.stanford.peer.rbtm.credential.SimpleRoleName;
import edu.stanford.peer.rbtm.credential.StaticCredential;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TestEngine's configuration and its negotiation on examples/text, as TestEngine.main joins them.
 */
public class TestEngineTest {

    /**
     * Falls back to the working directory when the basedir property is unset, so the examples
     * resolve from the project root.
     */
    static final String EXAMPLES = System.getProperty("basedir", ".") + "/examples/text/";

    /**
     * JUnit makes a fresh directory before each test and deletes it afterwards, so the written
     * bob.txt never outlives its test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each negotiate call overwrites both fields, so a test that negotiates twice can inspect only
     * the second run.
     */
    NegotiationContext opponent;
    NegotiationContext verifier;

    /**
     * Takes the raw configuration maps, so a test can edit an entry before the run. The verifier
     * alone receives the peer and the root target, so the returned result is the verifier's.
     */
    boolean negotiate(HashMap oConf, HashMap vConf, String target) throws Exception {
        FrontierManager.addFrontier(oConf);
        FrontierManager.addFrontier(vConf);
        opponent = new NegotiationContext(oConf);
        verifier = new NegotiationContext(vConf);
        RMINegotiator oAgent = new RMINegotiator(opponent);
        RMINegotiator vAgent = new RMINegotiator(verifier);
        vAgent.setPeer(oAgent);
        vAgent.setRoot(new TrustTarget(target));
        return vAgent.negotiate();
    }

    /**
     * Loads alice.txt as the opponent and medsup.txt as the verifier afresh on every call, so one
     * test's edits never reach another.
     */
    boolean negotiate(String target) throws Exception {
        return negotiate(TestEngine.loadConfiguration(EXAMPLES + "alice.txt"),
                TestEngine.loadConfiguration(EXAMPLES + "medsup.txt"), target);
    }

    /**
     * Returns -1 when the context's graph has no node for the target, which tells "never reached"
     * apart from a satisfaction state. A node found this way is cast to TargetNode.
     */
    int satisfaction(NegotiationContext context, String target) throws Exception {
        TTGNode node = context.getGraph().getNodeByHash(new TrustTarget(target));
        return (node == null) ? -1 : ((TargetNode) node).getSatisfactionValue();
    }

    @Test
    public void loadConfigurationParsesEverySection() throws Exception {
        File file = folder.newFile("bob.txt");
        FileWriter w = new FileWriter(file);
        // The file exercises every section plus two odd cases. The line without "<-" is expected
        // to be dropped, since only 2 protected credentials are asserted. IssuerTracesAll is
        // absent from the file yet asserted to be an empty set.
        w.write("# a comment\n[EntityID]\nBob\n\n[AckPolicy]\nClinic.patient=Board.licensed\n"
                + "[AccessControl]\nUni.student<-Bob=true\nBank.client<-Bob=Gov.accredited\nno credential here=true\n"
                + "[IssuerTracesDef]\ndiscount\n[SubjectTraceable]\nstudent\npatient\n"
                + "[PolicyReachable]\nShop.discount<-Uni.student\n[SelfReachable]\nUni.student<-Bob\n");
        w.close();
        HashMap conf = TestEngine.loadConfiguration(file.getPath());

        assertEquals(new SimpleEntity("Bob"), conf.get("EntityID"));
        AckPolicy ack = (AckPolicy) conf.get("AckPolicy");
        // The requirement is looked up by the parsed role expression and compared through its
        // text.
        assertEquals("Board.licensed", ack.requires(StaticCredential.getEntityExpression("Clinic.patient")).toString());
        ACPolicy ac = (ACPolicy) conf.get("AccessControl");
        assertEquals(2, ac.getProtectedCredentials().size());
        // A right-hand side of "true" is expected to give no requirement (null), while a role
        // there becomes the requirement.
        assertNull(ac.requires(new StaticCredential("Uni.student<-Bob")));
        assertEquals("Gov.accredited", ac.requires(new StaticCredential("Bank.client<-Bob")).toString());
        assertTrue(((HashSet) conf.get("IssuerTracesDef")).contains(new SimpleRoleName("discount")));
        assertEquals(2, ((HashSet) conf.get("SubjectTraceable")).size());
        assertTrue(((HashSet) conf.get("IssuerTracesAll")).isEmpty());
        assertTrue(((HashSet) conf.get("PolicyReachable")).contains(new StaticCredential("Shop.discount<-Uni.student")));
        assertTrue(((HashSet) conf.get("SelfReachable")).contains(new StaticCredential("Uni.student<-Bob")));
    }

    @Test
    public void defaultTargetSucceedsThroughLinkedRoleAndControlEdge() throws Exception {
        assertTrue(negotiate("MedSup: MedSup.discount <<-?- Alice"));
        // Sets the flag if any node in the verifier's graph is a LinkTTNode, showing the target
        // was reached through a linked role.
        boolean linked = false;
        for (Iterator i = verifier.getGraph().getNodes().iterator(); i.hasNext(); ) {
            linked |= i.next() instanceof LinkTTNode;
        }
        assertTrue(linked);
        assertEquals(SatisfactionState.SATISFIED, satisfaction(opponent, "Alice: Gov.accredited <<-?- MedSup"));
        assertEquals(SatisfactionState.SATISFIED, satisfaction(verifier, "MedSup: MedSup.partner <<-?- HospitalA"));
    }

    @Test
    public void accessControlWithholdsCredentialUntilRequirementIsShown() throws Exception {
        HashMap vConf = TestEngine.loadConfiguration(EXAMPLES + "medsup.txt");
        // Emptying the verifier's SelfReachable leaves it nothing to show for the opponent's
        // requirement.
        vConf.put("SelfReachable", new HashSet());
        assertFalse(negotiate(TestEngine.loadConfiguration(EXAMPLES + "alice.txt"), vConf, "MedSup: HospitalA.member <<-?- Alice"));
        assertEquals(SatisfactionState.FAILED, satisfaction(opponent, "Alice: Gov.accredited <<-?- MedSup"));
        // The -1 shows this target never entered the verifier's graph.
        assertEquals(-1, satisfaction(verifier, "MedSup: Alice <<-?- Alice"));
    }

    @Test
    public void sensitiveRoleIsAcknowledgedOnlyAfterItsRequirement() throws Exception {
        assertFalse(negotiate("MedSup: Psych.patient <<-?- Alice"));
        assertEquals(SatisfactionState.FAILED, satisfaction(opponent, "Alice: StateBoard.licensed <<-?- MedSup"));

        // Adding the credential the opponent requires to the verifier's SelfReachable turns the
        // failed run into a success.
        HashMap vConf = TestEngine.loadConfiguration(EXAMPLES + "medsup.txt");
        ((HashSet) vConf.get("SelfReachable")).add(new StaticCredential("StateBoard.licensed<-MedSup"));
        assertTrue(negotiate(TestEngine.loadConfiguration(EXAMPLES + "alice.txt"), vConf, "MedSup: Psych.patient <<-?- Alice"));
    }

    @Test
    public void intersectionNeedsEveryPart() throws Exception {
        assertTrue(negotiate("MedSup: StateU.student^AAA.senior <<-?- Alice"));

        HashMap oConf = TestEngine.loadConfiguration(EXAMPLES + "alice.txt");
        ((HashSet) oConf.get("SelfReachable")).remove(new StaticCredential("AAA.senior<-Alice"));
        assertFalse(negotiate(oConf, TestEngine.loadConfiguration(EXAMPLES + "medsup.txt"), "MedSup: StateU.student^AAA.senior <<-?- Alice"));
        assertEquals(SatisfactionState.SATISFIED, satisfaction(verifier, "MedSup: StateU.student <<-?- Alice"));
    }

    @Test
    public void linkingGoalIsCompleteOnlyWhenEverySolutionHasAResult() throws Exception {
        HashMap conf = TestEngine.loadConfiguration(EXAMPLES + "medsup.txt");
        // Adds the frontier before building the context, in the same order that negotiate uses.
        FrontierManager.addFrontier(conf);
        TTG graph = new NegotiationContext(conf).getGraph();
        LinkingGoal goal = new LinkingGoal("MedSup: ?X.member <<-?- Alice");
        TrustTarget[] solutions = {new TrustTarget("MedSup: HospitalA.member <<-?- Alice"),
                new TrustTarget("MedSup: HospitalB.member <<-?- Alice")};
        for (int i = 0; i < solutions.length; i++) {
            graph.addLinkingSolutionEdge(goal, solutions[i]);
        }
        LinkingGoalNode monitor = (LinkingGoalNode) graph.getNodeByHash(goal);
        // The goal must stay incomplete until both sides have processed every solution. With two
        // solutions, it becomes complete only after the second one.
        for (int i = 0; i < solutions.length; i++) {
            assertFalse(monitor.isComplete());
            graph.setVerifierProcessed(solutions[i]);
            graph.setOpponentProcessed(solutions[i]);
            // Processing a solution on both sides with no credentials is expected to mark it
            // failed.
            assertTrue(((TargetNode) graph.getNodeByHash(solutions[i])).checkFailure());
        }
        assertTrue(monitor.isComplete());
    }

    @Test
    public void roleTheOpponentDoesNotHoldFails() throws Exception {
        assertFalse(negotiate("MedSup: Club.gold <<-?- Alice"));
        // A role the opponent lacks is expected to be recorded as FAILED in the verifier's graph,
        // not left without a node.
        assertEquals(SatisfactionState.FAILED, satisfaction(verifier, "MedSup: Club.gold <<-?- Alice"));
    }
}
