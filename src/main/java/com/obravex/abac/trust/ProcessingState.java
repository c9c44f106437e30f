package com.obravex.abac.trust;

import com.obravex.abac.test.XMLizable;

import java.io.Serializable;
import java.util.Observable;

/**
 * ProcessingStates represent the state of processing at a node in the trust
 * target graph. This state holds the status of verifier and opponent processing
 * for each node. By default states are created as unprocessed.
 */
public class ProcessingState extends Observable implements Serializable, XMLizable {

    private boolean verifierProcessed = false;
    private boolean opponentProcessed = false;

    public ProcessingState() {}
    
    /**
     * backward sets the verifier flag and forward sets the opponent flag.
     */
    public ProcessingState(boolean backward, boolean forward) {
        verifierProcessed = backward;
        opponentProcessed = forward;
    }

    /**
     * These setters do not notify observers. verifierProcess() and opponentProcess() do.
     */
    public void setVerifierProcessed() {
    	verifierProcessed = true;
    }

    public void setOpponentProcessed() {
    	opponentProcessed = true;
    }

    public void setFullyProcessed() {
        setVerifierProcessed();
        setOpponentProcessed();
    }

    /**
     * Clears both flags without notifying observers.
     */
    public void setUnprocessed() {
    	verifierProcessed = false;
    	opponentProcessed = false;
    }
    
    /**
     * externally force the state for a processing state.
     * 
     * @param state one of {Unprocessed, Verifier Processed, Opponent Processed, Fully Processed}
     */
    public void setProcessingState(String state) {
        // Accepts the same labels toXML writes. Other strings are ignored, and a null string
        // throws. The processed labels only set flags, so "Verifier Processed" leaves the opponent
        // flag as it was.
        if (state.equals("Fully Processed")) {
            setFullyProcessed();
        } else if (state.equals("Verifier Processed")){
            setVerifierProcessed();
        } else if (state.equals("Opponent Processed")) {
            setOpponentProcessed();
        } else if (state.equals("Unprocessed")) {
        	setUnprocessed();
        }
    }
    
    /**
     * Marks the state as verifier processed and notifies the observers of
     * this state that the processing state has changed.
     */
    public void verifierProcess() {
        verifierProcessed = true;
        setChanged();
        notifyObservers();
    }

    /**
     * Marks the state as opponent processed and notifies the observers of
     * this state that the processing state has changed.
     */
    public void opponentProcess() {
        opponentProcessed = true;
        setChanged();
        notifyObservers();
    }

    public boolean isVerifierProcessed() {
    	return verifierProcessed;
    }
    
    public boolean isOpponentProcessed() {
		return opponentProcessed;    	
    }
    
    public boolean isFullyProcessed() {
    	return (verifierProcessed && opponentProcessed);
    }
    
    /**
     * Merges the given processing state into this one and notifies the
     * observers of this state.
     * 
     * @param state the processing state whose processed flags are added
     */
    public void update(ProcessingState state) {
        // Merging is an OR and never clears a flag. Verifier-only merged with opponent-only gives
        // fully processed. Observers are notified even if nothing changed.
        verifierProcessed |= state.isVerifierProcessed();
        opponentProcessed |= state.isOpponentProcessed();
        setChanged();
        notifyObservers();
    }

    public String toXML() {
        StringBuffer buff = new StringBuffer("<ProcessingState>");
        String value;
        // Fully processed is checked first, so a node with both flags never reports one side only.
        if (isFullyProcessed())
        	value = "Fully Processed";
        else if (isVerifierProcessed())
        	value = "Verifier Processed";
        else if (isOpponentProcessed())
        	value = "Opponent Processed";
        else
        	value = "Unprocessed";
        buff.append(value).append("</ProcessingState>");
    	return buff.append("\n").toString();
    }
    
    public String toString() {
    	if (isFullyProcessed())
    		return "fully";
    	else if (isVerifierProcessed())
    		return "verifier";
    	else if (isOpponentProcessed())
    		return "opponent";
    	else
    		return "unprocessed";
    }
}
