/* Stand-in for the outside rbtm library (edu.stanford.peer.rbtm), which no registry serves; written from the project's callers. */
package edu.stanford.peer.rbtm.engine;

import edu.stanford.peer.rbtm.credential.Entity;
import edu.stanford.peer.rbtm.credential.EntityExpression;
import edu.stanford.peer.rbtm.credential.Intersection;
import edu.stanford.peer.rbtm.credential.LinkedRole;
import edu.stanford.peer.rbtm.credential.Role;
import edu.stanford.peer.rbtm.credential.StaticCredential;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;

/**
 * Searches the credential graph of a set of RT0 credentials. Backward search from a role finds
 * what is in it; forward search from an expression finds the roles it is in. The predicate bounds
 * both: a role it does not follow is reached but not expanded.
 */
public class GraphEngine {

    protected LinkedHashSet credentials = new LinkedHashSet();
    protected Predicate predicate;

    public GraphEngine(Collection credentials, Predicate predicate) {
        if (credentials != null) {
            this.credentials.addAll(credentials);
        }
        this.predicate = predicate;
    }

    public void addCredential(StaticCredential credential) {
        credentials.add(credential);
    }

    public Collection getCredentials() {
        return credentials;
    }

    protected boolean follows(EntityExpression e) {
        return !(e instanceof Role) || predicate == null || predicate.follows((Role) e);
    }

    public Iterator findCredentialsDefiningRole(Role role) {
        Vector found = new Vector();
        for (Iterator i = credentials.iterator(); i.hasNext(); ) {
            StaticCredential c = (StaticCredential) i.next();
            if (c.getDefinedRole().equals(role)) {
                found.add(c);
            }
        }
        return found.iterator();
    }

    public Iterator findCredentialsBySubject(EntityExpression subject) {
        Vector found = new Vector();
        for (Iterator i = credentials.iterator(); i.hasNext(); ) {
            StaticCredential c = (StaticCredential) i.next();
            if (c.getSubject().equals(subject)) {
                found.add(c);
            }
        }
        return found.iterator();
    }

    public SearchResult backwardSearch(EntityExpression root) {
        return new SearchResult(backward(root, new HashSet()));
    }

    /**
     * A linked role A.r1.r2 is expanded into B.r2 for every entity B that A.r1 reaches; active
     * holds the linked roles being expanded, so a cycle through them ends.
     */
    private Set backward(EntityExpression root, Set active) {
        LinkedHashSet found = new LinkedHashSet();
        LinkedList todo = new LinkedList();
        todo.add(root);
        while (!todo.isEmpty()) {
            EntityExpression e = (EntityExpression) todo.removeFirst();
            if (!found.add(e)) {
                continue;
            }
            if (e instanceof Role && follows(e)) {
                for (Iterator i = findCredentialsDefiningRole((Role) e); i.hasNext(); ) {
                    todo.add(((StaticCredential) i.next()).getSubject());
                }
            } else if (e instanceof LinkedRole && active.add(e)) {
                LinkedRole link = (LinkedRole) e;
                for (Iterator i = backward(link.getFirstRole(), active).iterator(); i.hasNext(); ) {
                    Object b = i.next();
                    if (b instanceof Entity) {
                        todo.add(new Role((Entity) b, link.getSecondRoleName()));
                    }
                }
            }
        }
        return found;
    }

    public SearchResult forwardSearch(EntityExpression start) {
        LinkedHashSet found = new LinkedHashSet();
        found.add(start);
        boolean grown = true;
        while (grown) {
            grown = false;
            for (Iterator i = credentials.iterator(); i.hasNext(); ) {
                StaticCredential c = (StaticCredential) i.next();
                if (!found.contains(c.getDefinedRole()) && reaches(found, c.getSubject())) {
                    found.add(c.getDefinedRole());
                    grown = true;
                }
            }
        }
        return new SearchResult(found);
    }

    /**
     * Whether what a forward search found is in the body of a credential.
     */
    public boolean reaches(Collection found, EntityExpression body) {
        if (body instanceof Intersection) {
            for (Iterator i = ((Intersection) body).getParts(); i.hasNext(); ) {
                if (!reaches(found, (EntityExpression) i.next())) {
                    return false;
                }
            }
            return true;
        }
        if (body instanceof LinkedRole) {
            LinkedRole link = (LinkedRole) body;
            for (Iterator i = backward(link.getFirstRole(), new HashSet()).iterator(); i.hasNext(); ) {
                Object b = i.next();
                if (b instanceof Entity && reaches(found, new Role((Entity) b, link.getSecondRoleName()))) {
                    return true;
                }
            }
            return false;
        }
        return found.contains(body) && follows(body);
    }
}
