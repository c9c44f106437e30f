/* Stand-in for the outside rbtm library (edu.stanford.peer.rbtm), which no registry serves; written from the project's callers. */
package edu.stanford.peer.rbtm.credential;

import java.io.Serializable;

/**
 * An RT0 expression: an entity, a role, a linked role or an intersection.
 */
public interface EntityExpression extends Serializable {
}
