// Stand-in for the outside RTML library (edu.stanford.rt), which no registry serves.
// Written from the calls the project makes; not the original source.
package edu.stanford.rt.credential;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An intersection of role terms.
 */
public class RoleIntersection implements PrincipalExpression {

    private List parts;

    /** parts is a list of RoleTerm; it is copied. */
    public RoleIntersection(List parts) {
        this.parts = new ArrayList(parts);
    }

    public Collection getParts() {
        return Collections.unmodifiableList(parts);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (Iterator i = parts.iterator(); i.hasNext(); ) {
            sb.append(i.next());
            if (i.hasNext()) {
                sb.append(" & ");
            }
        }
        return sb.toString();
    }
}
