/* Stand-in for the outside rbtm library (edu.stanford.peer.rbtm), which no registry serves; written from the project's callers. */
package edu.stanford.peer.rbtm.credential;

public class SimpleRoleName implements RoleName {

    protected String name;

    public SimpleRoleName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return (o instanceof RoleName) && name.equals(((RoleName) o).getName());
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
