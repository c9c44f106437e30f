/* Stand-in for the outside rbtm library (edu.stanford.peer.rbtm), which no registry serves; written from the project's callers. */
package edu.stanford.peer.rbtm.credential;

/**
 * A linked role "A.r1.r2": every member of B.r2 for each member B of A.r1.
 */
public class LinkedRole implements EntityExpression {

    protected Role firstRole;
    protected RoleName secondRoleName;

    public LinkedRole(Role firstRole, RoleName secondRoleName) {
        this.firstRole = firstRole;
        this.secondRoleName = secondRoleName;
    }

    public LinkedRole(Entity base, String firstRoleName, String secondRoleName) {
        this(new Role(base, firstRoleName), new SimpleRoleName(secondRoleName));
    }

    public Role getFirstRole() {
        return firstRole;
    }

    public RoleName getSecondRoleName() {
        return secondRoleName;
    }

    public boolean equals(Object o) {
        return (o instanceof LinkedRole) && firstRole.equals(((LinkedRole) o).firstRole)
                && secondRoleName.equals(((LinkedRole) o).secondRoleName);
    }

    public int hashCode() {
        return firstRole.hashCode() * 31 + secondRoleName.hashCode();
    }

    public String toString() {
        return firstRole + "." + secondRoleName;
    }
}
