// Stand-in for the outside RTML library (edu.stanford.rt), which no registry serves.
// Written from the calls the project makes; not the original source.
package edu.stanford.rt.credential;

/**
 * A linked role made of two role terms.
 */
public class LinkedRole implements PrincipalExpression {

    private RoleTerm first;
    private RoleTerm second;

    public LinkedRole(RoleTerm first, RoleTerm second) {
        this.first = first;
        this.second = second;
    }

    /** Returns the first term for 0 and the second for 1. */
    public RoleTerm getRoleTermAt(int i) {
        if (i == 0) {
            return first;
        }
        if (i == 1) {
            return second;
        }
        throw new IndexOutOfBoundsException("LinkedRole has two terms, no index " + i);
    }

    public String toString() {
        return first + "." + second;
    }
}
