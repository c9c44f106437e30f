/* Stand-in for the outside rbtm library (edu.stanford.peer.rbtm), which no registry serves; written from the project's callers. */
package edu.stanford.peer.rbtm.credential;

import java.io.Serializable;

/**
 * A credential that can be shown to the other party as evidence.
 */
public interface Credential extends Serializable {
}
