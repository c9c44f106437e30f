/* Stand-in for the outside rbtm library (edu.stanford.peer.rbtm), which no registry serves; written from the project's callers. */
package edu.stanford.peer.rbtm.engine;

import java.util.Collection;

/**
 * What a search reached, in the order it was reached.
 */
public class SearchResult {

    protected Collection resultSet;

    public SearchResult(Collection resultSet) {
        this.resultSet = resultSet;
    }

    public Collection resultSet() {
        return resultSet;
    }
}
