// Stand-in for the outside RTML library (edu.stanford.rt), which no registry serves.
// Written from the calls the project makes; not the original source.
package edu.stanford.rt.credential;

import java.io.Serializable;

/**
 * A reference to a declared role name.
 */
public class RoleTerm implements Serializable {

    private RoleDeclaration declaration;

    public RoleTerm(RoleDeclaration d) {
        this.declaration = d;
    }

    public RoleDeclaration getRoleDeclaration() {
        return declaration;
    }

    public String toString() {
        return declaration == null ? "null" : declaration.getName();
    }
}
