package com.obravex.abac.process;

import com.obravex.abac.trust.ProcessingState;
import com.obravex.abac.trust.TTGNode;

import edu.stanford.peer.rbtm.credential.Entity;

import java.util.Iterator;
import java.util.Observable;
import java.util.Vector;

/**
 * Decides which nodes this party processes: as the verifier of a node's goal it does verifier
 * processing while the node's verifier flag is unset, otherwise opponent processing while the
 * opponent flag is unset.
 */
public class Strategy extends Observable {

    protected NegotiationContext context;
    protected Vector worklist = new Vector();

    public Strategy(NegotiationContext context) {
        this.context = context;
    }

    public void addToWorklist(TTGNode node) {
        if (!worklist.contains(node)) {
            worklist.add(node);
        }
    }

    /**
     * Processes every node that waits on this party, and the nodes that this adds, until none is
     * left and no failure is still to be found.
     */
    public void process() {
        // Observers learn that the operations that follow are made locally.
        setChanged();
        notifyObservers("location = local");
        TTG graph = context.getGraph();
        // Every node is queued on each call; the processing flags skip nodes already handled.
        for (Iterator i = graph.getNodes().iterator(); i.hasNext(); ) {
            addToWorklist((TTGNode) i.next());
        }
        Entity self = context.getSelf();
        while (!worklist.isEmpty()) {
            // Drains the worklist in FIFO order. The outer loop runs again when checkFailures puts
            // nodes back.
            while (!worklist.isEmpty()) {
                TTGNode node = (TTGNode) worklist.remove(0);
                ProcessingState state = node.getProcessingState();
                // Each party does only its own kind of processing on a node, once.
                if (self.equals(node.getVerifier())) {
                    if (!state.isVerifierProcessed()) {
                        node.verifierProcess(context);
                    }
                } else if (!state.isOpponentProcessed()) {
                    node.opponentProcess(context);
                }
            }
            graph.checkFailures();
        }
    }
}
