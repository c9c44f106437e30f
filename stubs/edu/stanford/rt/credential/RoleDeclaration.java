// Stand-in for the outside RTML library (edu.stanford.rt), which no registry serves.
// Written from the calls the project makes; not the original source.
package edu.stanford.rt.credential;

import java.io.Serializable;

/**
 * A role name declared in an application domain, with its trace types
 * (see edu.stanford.rt.util.Constants).
 */
public class RoleDeclaration implements Serializable {

    private String name;
    private int issuerTracesType;
    private int subjectTracesType;

    public RoleDeclaration(String name, int issuerTracesType, int subjectTracesType) {
        this.name = name;
        this.issuerTracesType = issuerTracesType;
        this.subjectTracesType = subjectTracesType;
    }

    public String getName() {
        return name;
    }

    public int getIssuerTracesType() {
        return issuerTracesType;
    }

    public int getSubjectTracesType() {
        return subjectTracesType;
    }

    public String toString() {
        return name + "(issuer=" + issuerTracesType + ", subject=" + subjectTracesType + ")";
    }
}
