/*
 * An observable complete or incomplete flag, stored as one of two strings and starting incomplete.
 * Only setComplete notifies observers; the constructors do not.
 */
package com.obravex.abac.trust;

import java.util.Observable;

public class CompletionState extends Observable {

    public static final String COMPLETE = "complete";
    public static final String INCOMPLETE = "incomplete";
    private String state = INCOMPLETE;

    public CompletionState() {
    }

    public CompletionState(boolean complete) {
        state = complete ? COMPLETE : INCOMPLETE;
    }

    public boolean isComplete() {
        return (state.equals(COMPLETE));
    }

    public void setComplete(boolean complete) {
        state = complete ? COMPLETE : INCOMPLETE;
        setChanged();
        notifyObservers();
    }
}
