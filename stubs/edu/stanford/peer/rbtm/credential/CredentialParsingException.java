/* Stand-in for the outside rbtm library (edu.stanford.peer.rbtm), which no registry serves; written from the project's callers. */
package edu.stanford.peer.rbtm.credential;

public class CredentialParsingException extends Exception {

    public CredentialParsingException(String message) {
        super(message);
    }
}
