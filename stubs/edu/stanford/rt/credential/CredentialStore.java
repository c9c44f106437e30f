// Stand-in for the outside RTML library (edu.stanford.rt), which no registry serves.
// Written from the calls the project makes; not the original source.
package edu.stanford.rt.credential;

import java.util.LinkedHashMap;
import java.util.Map;

import edu.stanford.rt.parser.RTParser;

/**
 * Holds credential domains by their HashID.
 */
public class CredentialStore {

    private RTParser parser;
    private Map domains = new LinkedHashMap();

    public CredentialStore(RTParser parser) {
        this.parser = parser;
    }

    public void addCredentialDomain(HashID id, CredentialDomain d) {
        domains.put(id, d);
    }

    /** HashID -> CredentialDomain, in insertion order. */
    public Map getCredentialDomains() {
        return domains;
    }
}
