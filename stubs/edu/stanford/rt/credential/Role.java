// Stand-in for the outside RTML library (edu.stanford.rt), which no registry serves.
// Written from the calls the project makes; not the original source.
package edu.stanford.rt.credential;

/**
 * A role name qualified by the principal that owns it.
 */
public class Role implements PrincipalExpression {

    private Principal principal;
    private String name;

    public Role(Principal principal, String name) {
        this.principal = principal;
        this.name = name;
    }

    public Principal getPrincipal() {
        return principal;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return principal + "." + name;
    }
}
