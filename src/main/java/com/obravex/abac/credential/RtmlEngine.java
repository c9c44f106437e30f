/*
 * Builds a graph engine whose credentials all come from RTML credential domains: each role
 * definition of each domain becomes an RtmlCredential that keeps its domain. The domains come
 * either from a credential store when the engine is made or from a discovery engine through
 * importDomains, and both routes go through addDomains.
 */
package com.obravex.abac.credential;

import edu.stanford.peer.rbtm.engine.GraphEngine;
import edu.stanford.peer.rbtm.engine.Predicate;
import edu.stanford.rt.credential.CredentialDomain;
import edu.stanford.rt.credential.CredentialStore;
import edu.stanford.rt.credential.RoleDefinition;

import java.util.Collection;
import java.util.Iterator;

/**
 * A graph engine over the credentials of RTML credential domains: those of a credential store
 * and those that discovery imports.
 */
public class RtmlEngine extends GraphEngine {

    /**
     * A null store gives an engine with no credentials and no predicate, which is how
     * DDEngine.search builds one before importing its domains.
     */
    public RtmlEngine(CredentialStore store) {
        this(store, null);
    }

    public RtmlEngine(CredentialStore store, Predicate predicate) {
        // No credentials go to the superclass; they are all added afterwards, one per role
        // definition.
        super(null, predicate);
        if (store != null) {
            addDomains(store.getCredentialDomains().values());
        }
    }

    public void importDomains(DDEngine discovery) {
        addDomains(discovery.getCredentialDomains());
    }

    protected void addDomains(Collection domains) {
        for (Iterator i = domains.iterator(); i.hasNext(); ) {
            CredentialDomain domain = (CredentialDomain) i.next();
            for (Iterator j = domain.roleDefinitionIterator(); j.hasNext(); ) {
                addCredential(new RtmlCredential(domain, (RoleDefinition) j.next()));
            }
        }
    }
}
