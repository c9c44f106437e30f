// Stand-in for the outside RTML library (edu.stanford.rt), which no registry serves.
// Written from the calls the project makes; not the original source.
package edu.stanford.rt.credential;

/**
 * A credential: head <- body.
 */
public class RoleDefinition {

    private Role head;
    private PrincipalExpression body;

    public RoleDefinition(Role head, PrincipalExpression body) {
        this.head = head;
        this.body = body;
    }

    public Role getHead() {
        return head;
    }

    public PrincipalExpression getBody() {
        return body;
    }

    public String toString() {
        return head + " <- " + body;
    }
}
