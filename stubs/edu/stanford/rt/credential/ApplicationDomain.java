// Stand-in for the outside RTML library (edu.stanford.rt), which no registry serves.
// Written from the calls the project makes; not the original source.
package edu.stanford.rt.credential;

/**
 * A named set of role declarations.
 */
public class ApplicationDomain {

    private String name;
    private OrderedMap declarations = new OrderedMap();

    public ApplicationDomain(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addRoleDeclaration(RoleDeclaration d) {
        declarations.put(d.getName(), d);
    }

    /** Role name -> RoleDeclaration, in the order declared. */
    public OrderedMap getRoleDeclarations() {
        return declarations;
    }

    /** Returns the declaration for name, or null if not declared. */
    public RoleDeclaration lookupRoleDeclaration(String name) {
        return (RoleDeclaration) declarations.get(name);
    }

    public String toString() {
        return name;
    }
}
