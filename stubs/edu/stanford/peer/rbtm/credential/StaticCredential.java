/* Stand-in for the outside rbtm library (edu.stanford.peer.rbtm), which no registry serves; written from the project's callers. */
package edu.stanford.peer.rbtm.credential;

/**
 * An RT0 credential "A.r<-expression", and the parser of the RT0 text syntax: "A" is an entity,
 * "A.r" a role, "A.r1.r2" a linked role and "A.r^B.s" an intersection.
 */
public class StaticCredential implements Credential {

    /** Characters that separate names in credentials, policies and trust targets. */
    private static final String RESERVED = "=:<-?^.";

    protected Role definedRole;
    protected EntityExpression subject;

    public StaticCredential(String spec) throws CredentialParsingException {
        int arrow = spec.indexOf("<-");
        if (arrow < 0) {
            throw new CredentialParsingException("not a credential: " + spec);
        }
        definedRole = getRole(spec.substring(0, arrow));
        subject = getEntityExpression(spec.substring(arrow + 2));
    }

    public StaticCredential(Role definedRole, EntityExpression subject) {
        this.definedRole = definedRole;
        this.subject = subject;
    }

    public Role getDefinedRole() {
        return definedRole;
    }

    /**
     * The body of the credential: its members are members of the defined role.
     */
    public EntityExpression getSubject() {
        return subject;
    }

    public static EntityExpression getEntityExpression(String s) throws CredentialParsingException {
        s = s.trim();
        String[] parts = s.split("\\^", -1);
        if (parts.length > 1) {
            Intersection intersection = new Intersection();
            for (int i = 0; i < parts.length; i++) {
                intersection.and(getEntityExpression(parts[i]));
            }
            return intersection;
        }
        String[] names = s.split("\\.", -1);
        for (int i = 0; i < names.length; i++) {
            checkName(names[i], s);
        }
        Entity base = new SimpleEntity(names[0]);
        switch (names.length) {
        case 1:
            return base;
        case 2:
            return new Role(base, names[1]);
        case 3:
            return new LinkedRole(base, names[1], names[2]);
        default:
            throw new CredentialParsingException("too many names: " + s);
        }
    }

    public static Role getRole(String s) throws CredentialParsingException {
        EntityExpression e = getEntityExpression(s);
        if (!(e instanceof Role)) {
            throw new CredentialParsingException("not a role: " + s);
        }
        return (Role) e;
    }

    private static void checkName(String name, String s) throws CredentialParsingException {
        boolean bad = name.length() == 0;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            bad |= Character.isWhitespace(c) || RESERVED.indexOf(c) >= 0;
        }
        if (bad) {
            throw new CredentialParsingException("bad name '" + name + "' in " + s);
        }
    }

    public boolean equals(Object o) {
        return (o instanceof StaticCredential) && definedRole.equals(((StaticCredential) o).definedRole)
                && subject.equals(((StaticCredential) o).subject);
    }

    public int hashCode() {
        return definedRole.hashCode() * 31 + subject.hashCode();
    }

    public String toString() {
        return definedRole + "<-" + subject;
    }
}
