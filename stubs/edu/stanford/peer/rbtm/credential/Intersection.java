/* Stand-in for the outside rbtm library (edu.stanford.peer.rbtm), which no registry serves; written from the project's callers. */
package edu.stanford.peer.rbtm.credential;

import java.util.Iterator;
import java.util.Vector;

/**
 * An intersection "A.r ^ B.s" of expressions, kept in the order they were added.
 */
public class Intersection implements EntityExpression {

    protected Vector parts = new Vector();

    public Intersection() {
    }

    public Intersection and(EntityExpression part) {
        parts.add(part);
        return this;
    }

    public Iterator getParts() {
        return parts.iterator();
    }

    public int getPartsCount() {
        return parts.size();
    }

    public boolean equals(Object o) {
        return (o instanceof Intersection) && parts.equals(((Intersection) o).parts);
    }

    public int hashCode() {
        return parts.hashCode();
    }

    public String toString() {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < parts.size(); i++) {
            buff.append((i == 0) ? "" : "^").append(parts.elementAt(i));
        }
        return buff.toString();
    }
}
