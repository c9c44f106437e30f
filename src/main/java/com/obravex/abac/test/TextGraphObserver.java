/*
 * Writes a log of negotiation events as XML to a file named after the constructor argument plus
 * ".xml". It observes a TTG graph, and when the graph reports a new TTGNode it subscribes itself
 * to that node, once per goal string. Later notifications from the graph and the nodes are written
 * as numbered Observation elements. The constructor writes the opening root element and close()
 * writes the event total and the closing tag, so close must come last and be called only once.
 */
package com.obravex.abac.test;

import com.obravex.abac.process.TTG;
import com.obravex.abac.trust.SatisfactionState;
import com.obravex.abac.trust.TTGNode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class TextGraphObserver implements Observer {

    /**
     * Keyed by the goal's toString, so two nodes whose goals print alike are registered only once.
     */
    HashMap nodeMap = new HashMap(10);
    PrintStream out;
    /**
     * Numbers each Observation element as it is written; close reports its final value.
     */
    int count = 0;

    public TextGraphObserver(String name) {
        try {
            out = new PrintStream(new FileOutputStream(name + ".xml"));
        } catch (Exception ex) {
            ex.printStackTrace();
            // Without its file the observer writes nowhere, and the negotiation goes on.
            out = new PrintStream(OutputStream.nullOutputStream());
        }
        out.println("<?xml version=\"1.0\"?>\n<Negotiation>");
    }

    public void update(TTGNode node) {
        // The membership check keeps the observer from being added to the same node twice, which
        // would log each of its events twice.
        if (!nodeMap.containsKey(node.getGoal().toString())) {
            nodeMap.put(node.getGoal().toString(), node);
            node.addObserver(this);
        }
    }

    public void update(Observable o, Object arg) {
        if (o instanceof TTG) {
            // new nodes from the graph are registered and only noted in the output
            if (arg instanceof TTGNode) {
                update((TTGNode) arg);
                out.println("<!--updating from TTG-->");
                return;
            } else {
                out.print("<Observation count=\"");
                out.print(++count);
                out.println("\">");
            }
        } else { // active nodes send an XMLizable object containing their state
            // From a node, only SatisfactionState notifications are logged and all others are
            // dropped; any other observable is always logged along with its own text.
            if (!(o instanceof TTGNode) || arg instanceof SatisfactionState) {
                // halting node state is already include in the satisfaction state
                out.print("<Observation count=\"");
                out.print(++count);
                out.println("\">");
                if (o instanceof XMLizable) {
                    out.print(((XMLizable) o).toXML());
                } else {
                    out.print(o);
                }
            } else {
                return;
            }
        }
        // Non-XMLizable arguments are written with print, which uses toString and writes "null"
        // for a null argument.
        if (arg instanceof XMLizable) {
            out.print(((XMLizable) arg).toXML());
        } else {
            out.print(arg);
        }
        out.println("</Observation>\n");
        out.flush();
    }

    public void close() {
        out.print("\n<!--");
        out.print(count);
        out.println(" total observable events-->");
        out.println("</Negotiation>");
        out.flush();
        out.close();
    }
}
