/* Stand-in for the outside rbtm library (edu.stanford.peer.rbtm), which no registry serves; written from the project's callers. */
package edu.stanford.peer.rbtm.credential;

public class SimpleEntity implements Entity {

    protected String name;

    public SimpleEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int compareTo(Object o) {
        return name.compareTo(o.toString());
    }

    public boolean equals(Object o) {
        return (o instanceof SimpleEntity) && name.equals(((SimpleEntity) o).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
