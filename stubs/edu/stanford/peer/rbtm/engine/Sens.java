/* Stand-in for the outside rbtm library (edu.stanford.peer.rbtm), which no registry serves; written from the project's callers. */
package edu.stanford.peer.rbtm.engine;

import edu.stanford.peer.rbtm.credential.Role;

import java.util.Vector;

/**
 * Stops a search at the sensitive roles.
 */
public class Sens implements Predicate {

    protected Vector sensitiveRoles;

    public Sens(Vector sensitiveRoles) {
        this.sensitiveRoles = sensitiveRoles;
    }

    public boolean follows(Role role) {
        return !sensitiveRoles.contains(role);
    }
}
