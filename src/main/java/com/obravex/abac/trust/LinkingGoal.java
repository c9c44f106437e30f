/*
 * A goal asking which roles with the given name, on any base, the subject belongs to, as judged by
 * the verifier. It is built from its parts or parsed from text. Its hash combines verifier, role
 * name and subject, and toString renders the "V: ?X.name <<-?- A" form.
 */
package com.obravex.abac.trust;

import com.obravex.abac.process.NegotiationContext;

import edu.stanford.peer.rbtm.credential.CredentialParsingException;
import edu.stanford.peer.rbtm.credential.Entity;
import edu.stanford.peer.rbtm.credential.EntityExpression;
import edu.stanford.peer.rbtm.credential.RoleName;
import edu.stanford.peer.rbtm.credential.SimpleEntity;
import edu.stanford.peer.rbtm.credential.SimpleRoleName;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class LinkingGoal extends Goal {

    private RoleName targetRoleName;	//? in V.p:? <<-?- A
    /**
     * Printed by toString; only the parsing constructor replaces it.
     */
    private Entity x = new SimpleEntity("X");

    public LinkingGoal(Entity v, RoleName p, EntityExpression A)
            throws TrustTargetParsingException, CredentialParsingException {
        verifier = v;
        targetRoleName = p;
        subject = A;
    }

    public LinkingGoal(String s) throws TrustTargetParsingException, CredentialParsingException {
        // Splits on any of ':', '<', '-', '?' or space, so "V: ?X.r <<-?- A" yields V, X.r and A;
        // the middle token is then split at '.' into base and role name. Extra tokens are ignored,
        // and a missing one becomes a TrustTargetParsingException.
        StringTokenizer st = new StringTokenizer(s, ":<-? ");
        try {
            verifier = new SimpleEntity(st.nextToken());
            StringTokenizer rt = new StringTokenizer(st.nextToken(), ".");
            x = new SimpleEntity(rt.nextToken());
            targetRoleName = new SimpleRoleName(rt.nextToken());
            subject = new SimpleEntity(st.nextToken());
        } catch (NoSuchElementException nonesuch) {
            throw new TrustTargetParsingException("Bad linking goal: ", s);
        }
    }

    public int hashCode() {
        // Weights the fields 4, 2 and 1; x is not included.
        return verifier.hashCode() * 4 + targetRoleName.hashCode() * 2 + subject.hashCode();
    }

    public ProcessingState getInitialProcessingState(NegotiationContext ctx) {
        // Starts verifier-processed and not opponent-processed, so only the opponent pass does
        // work.
        return new ProcessingState(true, false);
    }

    public RoleName getTargetRoleName() {
        return targetRoleName;
    }

    public String getType() {
        return "LinkingGoal";
    }

    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append(getVerifier().toString()).append(": ");
        buff.append("?").append(x).append(".").append(targetRoleName);
        buff.append(" <<-?- ");
        buff.append(getSubject().toString());
        return buff.toString();
    }

    public String toXML() {
        // Escapes '<' so the arrow can sit inside XML text.
        return toString().replaceAll("<", "&lt;");
    }
}
