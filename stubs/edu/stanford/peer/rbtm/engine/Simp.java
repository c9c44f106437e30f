/* Stand-in for the outside rbtm library (edu.stanford.peer.rbtm), which no registry serves; written from the project's callers. */
package edu.stanford.peer.rbtm.engine;

import edu.stanford.peer.rbtm.credential.Role;

/**
 * Puts no bound on a search.
 */
public class Simp implements Predicate {

    public Simp() {
    }

    public boolean follows(Role role) {
        return true;
    }
}
