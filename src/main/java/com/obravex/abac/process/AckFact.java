package com.obravex.abac.process;

import edu.stanford.peer.rbtm.credential.EntityExpression;

/**
 * A sensitive role and what the other party must prove before membership of it is acknowledged.
 */
public class AckFact {

    protected EntityExpression sensitive;
    protected EntityExpression requirement;

    public AckFact(EntityExpression sensitive, EntityExpression requirement) {
        // Both are kept as given; toString prints them as "sensitive=requirement".
        this.sensitive = sensitive;
        this.requirement = requirement;
    }

    public EntityExpression getSensitive() {
        return sensitive;
    }

    public EntityExpression getRequirement() {
        return requirement;
    }

    public String toString() {
        return sensitive + "=" + requirement;
    }
}
