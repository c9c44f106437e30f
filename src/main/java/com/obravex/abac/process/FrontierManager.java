package com.obravex.abac.process;

import com.obravex.abac.credential.RtmlEntity;
import com.obravex.abac.credential.RtmlFrontier;

import edu.stanford.peer.rbtm.credential.Entity;
import edu.stanford.peer.rbtm.credential.EntityExpression;
import edu.stanford.peer.rbtm.credential.Role;
import edu.stanford.peer.rbtm.credential.RoleName;
import edu.stanford.peer.rbtm.credential.StaticCredential;
import edu.stanford.peer.rbtm.engine.GraphEngine;
import edu.stanford.peer.rbtm.engine.Oppo;
import edu.stanford.peer.rbtm.engine.SearchResult;
import edu.stanford.peer.rbtm.engine.Sens;
import edu.stanford.peer.rbtm.engine.Simp;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * What one party knows for its negotiations: its policies, the traces of the role names, and the
 * graph engines over the verifier's policy credentials (oppoLocal, oppoFrontier) and over its own
 * credentials (sensFrontier, simpFrontier). Frontiers are registered by entity.
 */
public class FrontierManager {

    /**
     * One registry for the whole JVM, keyed by entity. Registering the same entity again replaces
     * its frontier.
     */
    protected static HashMap frontiers = new HashMap();

    protected Entity self;
    protected AckPolicy ackPolicy;
    protected ACPolicy acPolicy;
    /**
     * Empty sets are the default for subclasses that use the no-argument constructor.
     */
    protected Collection issuerTracesAll = new HashSet();
    protected Collection issuerTracesDef = new HashSet();
    protected Collection subjectTraces = new HashSet();
    protected GraphEngine oppoLocal;
    protected GraphEngine sensFrontier;
    protected GraphEngine oppoFrontier;
    protected GraphEngine simpFrontier;

    public FrontierManager() {
    }

    /**
     * A frontier for a text configuration, as TestEngine.loadConfiguration parses it.
     */
    public FrontierManager(HashMap config) {
        self = (Entity) config.get("EntityID");
        ackPolicy = (AckPolicy) config.get("AckPolicy");
        acPolicy = (ACPolicy) config.get("AccessControl");
        issuerTracesAll = (Collection) config.get("IssuerTracesAll");
        issuerTracesDef = (Collection) config.get("IssuerTracesDef");
        subjectTraces = (Collection) config.get("SubjectTraceable");
        Collection policy = (Collection) config.get("PolicyReachable");
        Collection own = (Collection) config.get("SelfReachable");
        // The opponent predicate starts from the roles whose definitions the issuer traces, then
        // adds those for which the issuer traces all credentials as subjects.
        Oppo oppo = new Oppo(new Vector(issuerTracesDef));
        oppo.addSubjects(new Vector(issuerTracesAll));
        // Without a predicate, so local verifier search sees every policy credential.
        oppoLocal = new GraphEngine(policy, null);
        // Sens treats the ackPolicy's sensitive roles specially when searching this party's own
        // credentials.
        sensFrontier = new GraphEngine(own, new Sens(ackPolicy.getSensitiveRoles()));
        oppoFrontier = new GraphEngine(policy, oppo);
        // Simp is used both to find credentials by role name and to prove roles for a subject.
        simpFrontier = new GraphEngine(own, new Simp());
    }

    /**
     * Builds the frontier of a configuration, an RTML one when it has an RTML section, and
     * registers it under its entity.
     */
    public static void addFrontier(HashMap config) {
        // The mere presence of the "RTML" key selects the RTML frontier, whatever its value.
        FrontierManager frontier = config.containsKey("RTML") ? new RtmlFrontier(config) : new FrontierManager(config);
        // Keyed by getSelf, which is the value NegotiationContext looks up later.
        frontiers.put(frontier.getSelf(), frontier);
    }

    public static FrontierManager getFrontier(Entity e) {
        return (FrontierManager) frontiers.get(e);
    }

    /**
     * The names the registered entities go by: their names, and the hashes of RTML entities.
     */
    public static Collection getFrontiers() {
        // A set, so a name shared by two entities is listed once.
        HashSet names = new HashSet();
        for (Iterator i = frontiers.keySet().iterator(); i.hasNext(); ) {
            Entity e = (Entity) i.next();
            names.add(e.getName());
            if (e instanceof RtmlEntity) {
                // An RTML entity is also listed under its hash.
                names.add(((RtmlEntity) e).getHash());
            }
        }
        return names;
    }

    public Entity getSelf() {
        return self;
    }

    public ACPolicy getACPolicy() {
        return acPolicy;
    }

    public AckPolicy getAckPolicy() {
        return ackPolicy;
    }

    public boolean isIssuerTracesAll(RoleName r) {
        return issuerTracesAll.contains(r);
    }

    public boolean isIssuerTracesDef(RoleName r) {
        return issuerTracesDef.contains(r);
    }

    public boolean isSubjectTraceable(RoleName r) {
        return subjectTraces.contains(r);
    }

    public boolean subjectTracesAll(RoleName r) {
        return subjectTraces.contains(r);
    }

    public SearchResult getOppoLocal(Role r) {
        return oppoLocal.backwardSearch(r);
    }

    public SearchResult getOppoFrontier(Role r) {
        return oppoFrontier.backwardSearch(r);
    }

    /**
     * The policy credentials that define the role, which verifier processing follows.
     */
    public Iterator getPolicyCredentials(Role r) {
        return oppoLocal.findCredentialsDefiningRole(r);
    }

    /**
     * This party's own credentials that define a role of the given name.
     */
    public Iterator getCredentialsDefiningRole(RoleName r) {
        Vector found = new Vector();
        for (Iterator i = simpFrontier.getCredentials().iterator(); i.hasNext(); ) {
            StaticCredential c = (StaticCredential) i.next();
            // Only the role name is compared, so credentials of any issuer match.
            if (c.getDefinedRole().getName().equals(r)) {
                found.add(c);
            }
        }
        return found.iterator();
    }

    /**
     * This party's own credentials that define the role and whose body the subject is in.
     */
    public Vector getCredentialsProving(Role r, EntityExpression subject) {
        // Everything the subject reaches through this party's own credentials.
        Collection reached = simpFrontier.forwardSearch(subject).resultSet();
        Vector found = new Vector();
        for (Iterator i = simpFrontier.findCredentialsDefiningRole(r); i.hasNext(); ) {
            StaticCredential c = (StaticCredential) i.next();
            // A credential proves the role only when its body is among what the subject reaches.
            if (simpFrontier.reaches(reached, c.getSubject())) {
                found.add(c);
            }
        }
        return found;
    }
}
