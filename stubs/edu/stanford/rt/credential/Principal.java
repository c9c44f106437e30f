// Stand-in for the outside RTML library (edu.stanford.rt), which no registry serves.
// Written from the calls the project makes; not the original source.
package edu.stanford.rt.credential;

/**
 * A principal, known by its hash.
 */
public class Principal implements PrincipalExpression {

    private String hash;

    public Principal(String hash) {
        this.hash = hash;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Principal)) {
            return false;
        }
        String other = ((Principal) o).hash;
        return hash == null ? other == null : hash.equals(other);
    }

    public int hashCode() {
        return hash == null ? 0 : hash.hashCode();
    }

    /** Returns the hash. */
    public String toString() {
        return hash;
    }
}
