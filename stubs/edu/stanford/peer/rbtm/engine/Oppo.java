/* Stand-in for the outside rbtm library (edu.stanford.peer.rbtm), which no registry serves; written from the project's callers. */
package edu.stanford.peer.rbtm.engine;

import edu.stanford.peer.rbtm.credential.Role;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Follows only roles whose names are issuer-traceable. Role names may be given as Strings or as
 * RoleNames; they are compared by name.
 */
public class Oppo implements Predicate {

    protected HashSet names = new HashSet();

    public Oppo(Vector roles) {
        addSubjects(roles);
    }

    public void addSubjects(Vector roles) {
        for (Iterator i = roles.iterator(); i.hasNext(); ) {
            names.add(i.next().toString());
        }
    }

    public boolean follows(Role role) {
        return names.contains(role.getName().getName());
    }
}
