/*
 * Maps each resource name to the one role that must be proved to be granted it; a later fact for
 * the same resource replaces the earlier one.
 */
package com.obravex.abac.process;

import edu.stanford.peer.rbtm.credential.Role;

import java.util.Collection;
import java.util.Hashtable;

/**
 * The role a party must prove to be granted a resource.
 */
public class ResourcePolicy {

    protected Hashtable facts = new Hashtable();

    public ResourcePolicy() {
    }

    public void addResourceFact(String resource, Role role) {
        facts.put(resource, role);
    }

    /**
     * Null for a resource that has no fact; a null name throws from the Hashtable.
     */
    public Role requires(String resource) {
        return (Role) facts.get(resource);
    }

    public Collection getRequiredRoles() {
        return facts.values();
    }

    public String toString() {
        return facts.toString();
    }
}
