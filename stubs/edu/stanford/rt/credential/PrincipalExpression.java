// Stand-in for the outside RTML library (edu.stanford.rt), which no registry serves.
// Written from the calls the project makes; not the original source.
package edu.stanford.rt.credential;

import java.io.Serializable;

/**
 * Marker for anything that can be the body of a role definition.
 */
public interface PrincipalExpression extends Serializable {
}
