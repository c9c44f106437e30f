package com.obravex.abac.process;

import edu.stanford.peer.rbtm.credential.EntityExpression;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Acknowledgement policy: membership of a sensitive role is acknowledged only to a party that
 * proves the requirement.
 */
public class AckPolicy {

    protected Vector facts = new Vector();
    protected Vector sensitiveRoles = new Vector();

    public AckPolicy() {
    }

    /**
     * There is no duplicate check: adding a role twice keeps both facts, and requires returns the
     * first.
     */
    public void addAckFact(EntityExpression key, EntityExpression value) {
        facts.add(new AckFact(key, value));
        sensitiveRoles.add(key);
    }

    public Vector getSensitiveRoles() {
        return sensitiveRoles;
    }

    /**
     * The requirement for acknowledging the sensitive role, or null when it is not sensitive.
     */
    public EntityExpression requires(EntityExpression sensitive) {
        // A linear scan by equals, where the first match wins.
        for (Iterator i = facts.iterator(); i.hasNext(); ) {
            AckFact fact = (AckFact) i.next();
            if (fact.getSensitive().equals(sensitive)) {
                return fact.getRequirement();
            }
        }
        return null;
    }

    public Collection getRequiredRoles() {
        // These are the AckFact objects, each holding a sensitive role and its requirement.
        return facts;
    }

    public String toString() {
        return facts.toString();
    }
}
