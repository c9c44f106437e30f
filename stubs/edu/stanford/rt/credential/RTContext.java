// Stand-in for the outside RTML library (edu.stanford.rt), which no registry serves.
// Written from the calls the project makes; not the original source.
package edu.stanford.rt.credential;

import java.util.LinkedHashMap;
import java.util.Map;

import edu.stanford.rt.parser.RTParser;

/**
 * Holds the application domains known so far.
 */
public class RTContext {

    private RTParser parser;
    private Map domains = new LinkedHashMap();

    public RTContext(RTParser parser) {
        this.parser = parser;
    }

    /** Stores d under new HashID(HashID.APPLICATION_DOMAIN, d.getName()). */
    public void addApplicationDomain(ApplicationDomain d) {
        domains.put(new HashID(HashID.APPLICATION_DOMAIN, d.getName()), d);
    }

    /** Returns the domain for id, or null if unknown. */
    public ApplicationDomain getApplicationDomain(HashID id) {
        return (ApplicationDomain) domains.get(id);
    }
}
