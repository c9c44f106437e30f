package com.obravex.abac.process;

import edu.stanford.peer.rbtm.credential.Credential;
import edu.stanford.peer.rbtm.credential.EntityExpression;
import edu.stanford.peer.rbtm.credential.Role;
import edu.stanford.peer.rbtm.credential.SimpleEntity;
import edu.stanford.peer.rbtm.credential.StaticCredential;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Access-control policy: the role the other party must prove before a credential is disclosed.
 */
public class ACPolicy {

    /**
     * Requirement of a credential that may be disclosed to anyone.
     */
    public static final Role TRUE = new Role(new SimpleEntity("ACPolicy"), "TRUE");

    /**
     * Maps each protected credential to the role it requires.
     */
    protected Hashtable facts = new Hashtable();
    /**
     * Insertion order, each credential once.
     */
    protected Vector protectedCredentials = new Vector();

    public ACPolicy() {
    }

    public void addACFact(StaticCredential key, Role value) {
        // Adding a fact again replaces the role but keeps the credential's first position.
        if (!facts.containsKey(key)) {
            protectedCredentials.add(key);
        }
        facts.put(key, value);
    }

    public Vector getProtectedCredentials() {
        return protectedCredentials;
    }

    /**
     * The role required before the credential is disclosed, or null when none is.
     */
    public EntityExpression requires(Credential cred) {
        Object value = facts.get(cred);
        // TRUE is matched by identity, so only this constant means "no requirement"; a credential
        // without a fact also requires nothing.
        return (value == null || value == TRUE) ? null : (EntityExpression) value;
    }

    public Collection getRequiredRoles() {
        // A copy, so removing TRUE does not touch the policy.
        Vector roles = new Vector(facts.values());
        roles.remove(TRUE);
        return roles;
    }

    public String toString() {
        return facts.toString();
    }
}
