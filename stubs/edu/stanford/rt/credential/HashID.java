// Stand-in for the outside RTML library (edu.stanford.rt), which no registry serves.
// Written from the calls the project makes; not the original source.
package edu.stanford.rt.credential;

/**
 * Identifies an application domain or a credential domain.
 */
public class HashID {

    public static final int APPLICATION_DOMAIN = 1;
    public static final int CREDENTIAL_DOMAIN = 2;

    private int type;
    private String name;

    public HashID(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HashID)) {
            return false;
        }
        HashID other = (HashID) o;
        if (type != other.type) {
            return false;
        }
        return name == null ? other.name == null : name.equals(other.name);
    }

    public int hashCode() {
        return 31 * type + (name == null ? 0 : name.hashCode());
    }

    /** Returns type and name, e.g. "1:Medical". */
    public String toString() {
        return type + ":" + name;
    }
}
