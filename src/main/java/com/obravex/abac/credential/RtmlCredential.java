package com.obravex.abac.credential;

import edu.stanford.peer.rbtm.credential.StaticCredential;
import edu.stanford.rt.credential.CredentialDomain;
import edu.stanford.rt.credential.RoleDefinition;

/**
 * An RT0 credential read from a role definition of an RTML credential domain. The domain stays
 * with this party: it is not sent with the credential.
 */
public class RtmlCredential extends StaticCredential {

    /**
     * Transient: after deserialization on the other side this field is null.
     */
    protected transient CredentialDomain domain;

    public RtmlCredential(CredentialDomain domain, RoleDefinition definition) {
        // Head and body names are resolved in the context of the defining domain.
        super(RtmlExpression.convert(definition.getHead(), domain), RtmlExpression.convert(definition.getBody(), domain));
        this.domain = domain;
    }
}
