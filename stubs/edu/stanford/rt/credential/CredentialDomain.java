// Stand-in for the outside RTML library (edu.stanford.rt), which no registry serves.
// Written from the calls the project makes; not the original source.
package edu.stanford.rt.credential;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A set of role definitions by one issuer, with a table of principal short names.
 */
public class CredentialDomain {

    private HashID id;
    private Principal issuer;
    private Map principals = new LinkedHashMap();
    private List definitions = new ArrayList();

    public CredentialDomain(HashID id, Principal issuer) {
        this.id = id;
        this.issuer = issuer;
    }

    public void addPrincipal(Principal p, String shortName) {
        principals.put(p, shortName);
    }

    /** Returns the short name declared for p, or null if none. */
    public String getPrincipal(Principal p) {
        return (String) principals.get(p);
    }

    public Principal getIssuer() {
        return issuer;
    }

    public void addRoleDefinition(RoleDefinition d) {
        definitions.add(d);
    }

    /** Iterates the role definitions in the order added. */
    public Iterator roleDefinitionIterator() {
        return Collections.unmodifiableList(definitions).iterator();
    }

    public HashID getHashID() {
        return id;
    }

    public String toString() {
        return id.toString();
    }
}
