/*
 * Abstract base for a negotiation goal, holding the verifier entity and the subject expression
 * that subclasses fill in. Subclasses supply the initial processing state for a context, an XML
 * form and a type name.
 */
package com.obravex.abac.trust;

import com.obravex.abac.process.NegotiationContext;

import edu.stanford.peer.rbtm.credential.Entity;
import edu.stanford.peer.rbtm.credential.EntityExpression;

import java.io.Serializable;

public abstract class Goal implements Serializable {

    protected Entity verifier;
    protected EntityExpression subject;

    public EntityExpression getSubject() {
        return subject;
    }

    public Entity getVerifier() {
        return verifier;
    }

    public abstract ProcessingState getInitialProcessingState(NegotiationContext ctx);

    public abstract String toXML();

    public abstract String getType();
}
