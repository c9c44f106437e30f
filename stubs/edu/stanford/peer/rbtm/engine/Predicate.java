/* Stand-in for the outside rbtm library (edu.stanford.peer.rbtm), which no registry serves; written from the project's callers. */
package edu.stanford.peer.rbtm.engine;

import edu.stanford.peer.rbtm.credential.Role;

/**
 * Bounds a graph search: a role the predicate does not follow is reached but not expanded.
 */
public interface Predicate {

    public boolean follows(Role role);
}
