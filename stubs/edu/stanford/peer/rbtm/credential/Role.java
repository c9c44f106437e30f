/* Stand-in for the outside rbtm library (edu.stanford.peer.rbtm), which no registry serves; written from the project's callers. */
package edu.stanford.peer.rbtm.credential;

/**
 * A role "A.r": the role name r defined by the entity A.
 */
public class Role implements EntityExpression {

    protected Entity base;
    protected RoleName name;

    public Role(Entity base, RoleName name) {
        this.base = base;
        this.name = name;
    }

    public Role(Entity base, String name) {
        this.base = base;
        this.name = new SimpleRoleName(name);
    }

    public Entity getBase() {
        return base;
    }

    public RoleName getName() {
        return name;
    }

    public boolean equals(Object o) {
        return (o instanceof Role) && base.equals(((Role) o).base) && name.equals(((Role) o).name);
    }

    public int hashCode() {
        return base.hashCode() * 31 + name.hashCode();
    }

    public String toString() {
        return base + "." + name;
    }
}
