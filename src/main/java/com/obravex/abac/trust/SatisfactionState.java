/*
 * A node's observable three-valued result, stored as ints: UNKNOWN 0, SATISFIED 1 and FAILED 2,
 * with UNKNOWN as the default. setState ignores values outside that range but still notifies
 * observers, and toXML and toString render the value for the log.
 */
package com.obravex.abac.trust;

import com.obravex.abac.test.XMLizable;

import java.util.Observable;

public class SatisfactionState extends Observable implements XMLizable {
	private int state; 
	static public final int UNKNOWN = 0;
	static public final int SATISFIED = 1;
	static public final int FAILED = 2;
	
    public SatisfactionState() {
		state = UNKNOWN;
	}
	
    /**
     * Takes any int without a check; a value outside 0 to 2 prints as unknown.
     */
    public SatisfactionState(int i) {
		state = i;
	}
	
	public int getState() {
		return state;
	}
	
    public void setState(int i) {
		// Example: setState(5) keeps the old value, yet observers are still notified below.
		if ((i > -1) && (i < 3)) {
	    	state = i;
		}
        setChanged();
        notifyObservers();
	}

    public String toXML() {
    	StringBuffer buff = new StringBuffer("<SatisfactionState>");
    	switch (state) {
	        case SATISFIED:
        		buff.append("satisfied");
        		break;
	        case FAILED:
        		buff.append("failed");
        		break;
	        default:
        		buff.append("unknown");
    	}
    	buff.append("</SatisfactionState>");
    	return buff.append("\n").toString();
    }
	
    public String toString() {
    	StringBuffer buff = new StringBuffer("[");
    	switch (state) {
	        case SATISFIED:
	        	buff.append("satisfied");
	        	break;
	        case FAILED:
	        	buff.append("failed");
	        	break;
	        default:
	            buff.append("unknown");
    	}
    	return buff.append("]").toString();
    }
}
