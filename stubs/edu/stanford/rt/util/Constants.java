// Stand-in for the outside RTML library (edu.stanford.rt), which no registry serves.
// Written from the calls the project makes; not the original source.
package edu.stanford.rt.util;

/**
 * Trace type codes used by role declarations.
 */
public interface Constants {

    int ISSUER_TRACES_ALL = 0;
    int ISSUER_TRACES_DEF = 1;
    int ISSUER_TRACES_NONE = 2;

    int SUBJECT_TRACES_ALL = 4;
    int SUBJECT_TRACES_NONE = 5;
}
