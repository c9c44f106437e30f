/*
 * Writes a properties-style log of one entity's side of a trust negotiation. The constructor keeps
 * any earlier <name>.prop as <name>.log, opens a new <name>.prop, and writes the subject and that
 * entity's AC and Ack policies as numbered policy.N lines. Afterwards, update receives
 * notifications from the graph and strategy it is attached to. It also subscribes itself to each
 * new node they report and writes edges, node operations and nodes as update.major.minor.label =
 * value lines. A location message opens a new major step, and while an async location is in force
 * objects are queued until the next step. close ends the file.
 */
package com.obravex.abac.test;

import com.obravex.abac.process.ACPolicy;
import com.obravex.abac.process.AckPolicy;
import com.obravex.abac.process.EdgeOperation;
import com.obravex.abac.process.FrontierManager;
import com.obravex.abac.process.NodeOperation;
import com.obravex.abac.process.Strategy;
import com.obravex.abac.process.TTG;
import com.obravex.abac.trust.Goal;
import com.obravex.abac.trust.LinkingGoalNode;
import com.obravex.abac.trust.SatisfactionState;
import com.obravex.abac.trust.TTGNode;
import com.obravex.abac.trust.TargetNode;

import edu.stanford.peer.rbtm.credential.Credential;
import edu.stanford.peer.rbtm.credential.Entity;
import edu.stanford.peer.rbtm.credential.EntityExpression;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class PropertiesObserver implements Observer {

   /*
    *   Immediate subordinate edge
    *   linking-goal AND/OR node configuration
    *   target edge
    *   target node -- evaluation
    *   Strategy response
    */
   PrintStream out;
   /**
    * Step counter for update.<major> lines; printLocation pre-increments it, so the first step
    * written is update.1.
    */
   int major = 0;
   /**
    * Position of the next object within the current step; printLocation resets it to 1 and
    * printObject adds one after each object it prints.
    */
   int minor = 0;
   /**
    * Shared by AC and Ack entries: with two AC entries the first Ack entry is policy.3.
    */
   int policy = 1;
   /**
    * Nodes already subscribed to, keyed by goal string, so a goal reported twice is subscribed
    * once.
    */
   HashMap nodeMap = new HashMap(10);
   Entity me;
   /**
    * Set after a local root node is printed; printLocation then drops the next location message
    * once and clears it.
    */
   boolean myLocal = false;
   /**
    * True after a location ending in async, false after one ending in plain sync; while true
    * printObject queues instead of printing.
    */
   boolean mySync = false;
   /**
    * Objects queued while mySync is set, printed in arrival order at the next major step.
    */
   Vector aSync = new Vector();
   
   public PropertiesObserver(Entity eid) {

      String name = eid.toString();  
      FrontierManager mgr = FrontierManager.getFrontier(eid);
      me = eid;
      
      try {

         File propFile = new File(name+".prop");
         File logFile = new File(name+".log");
         if (propFile.exists()) {
            propFile.renameTo(logFile);
         }
         out = new PrintStream(new FileOutputStream(name+".prop"));
         
      } catch( Exception ex ) {
         ex.printStackTrace();
         // Without its file the observer writes nowhere, and the negotiation goes on.
         out = new PrintStream(OutputStream.nullOutputStream());
      }
      
      out.println("subject = " + name);
      // Policies come from the frontier looked up for this entity; both main methods add the
      // frontiers before building observers.
      printACPolicy(mgr.getACPolicy());
      printAckPolicy(mgr.getAckPolicy());
      out.println();
      
   }
   
   private void printACPolicy(ACPolicy policy) {
      final String AC = "AC";
      if ( policy == null ) return;
      Vector keys = policy.getProtectedCredentials();
      if ( keys == null ) return;
      for (int i = 0; i < keys.size(); i++) {
         Credential cred = (Credential)keys.elementAt(i);
         EntityExpression expr = policy.requires(cred);
         // A credential with no required expression prints as policy.N = AC[<credential>] = true.
         printPolicy(AC,cred.toString(),(expr==null)?"true":expr.toString());
      }
   }
   
   private void printAckPolicy(AckPolicy policy) {
      final String ACK = "Ack";
      if ( policy == null ) return;
      Vector keys = policy.getSensitiveRoles();
      if ( keys == null ) return;
      for (int i = 0; i < keys.size(); i++) {
         EntityExpression sensitive = (EntityExpression)keys.elementAt(i);
         printPolicy(ACK,sensitive.toString(),policy.requires(sensitive).toString());
      }
   }
   
   protected void printPolicy(String type, String key, String value) {
      StringBuffer buff = new StringBuffer("policy.");
      buff.append(policy++).append(" = ");
      buff.append(type).append("[");
      buff.append(key).append("] = ").append(value);
      out.println(buff.toString());
   }
   
   private void printLocation(String msg) {
      
      // This test runs before the sync test, so a sync message arriving while myLocal is set is
      // also dropped, and mySync is left unchanged.
      if ( msg.endsWith("init") || myLocal ) {
         myLocal = false;
         return;
      }
      
      // Sync messages only switch buffering: location = async turns it on, location = sync turns
      // it off, and neither opens a step.
      if ( msg.endsWith("sync") ) {
         mySync = msg.endsWith("async");
         return;
      }
      
      StringBuffer buff = new StringBuffer("update.");
      buff.append(++major).append(".");
      buff.append(msg);
      out.println(buff.toString());
      out.println("");
      
      // Queued objects are numbered from 1 in the new step; mySync is cleared before each so
      // printObject prints it instead of queuing it again.
      minor=1;
      int max = aSync.size();
      for (int offset = 0; offset < max; offset++) {
         mySync = false;
         printObject(aSync.elementAt(offset));
      }
      aSync.clear();
   }
   
   private void printMessage(String msg) {
      StringBuffer buff = new StringBuffer("update.");
      // Example: with major 2 and minor 3, printValue("type","edge") writes update.2.3.type =
      // edge.
      buff.append(major).append(".");
      buff.append(minor).append(".");
      buff.append(msg);
      out.println(buff.toString());
   }
   
   private void printValue(String label, String value) {
      StringBuffer buff = new StringBuffer(label);
      buff.append(" = ").append(value);
      printMessage(buff.toString());
   }
   
   protected void printEdge(EdgeOperation edge) {
      _printEdge(edge);
   }
   
   protected void _printEdge(EdgeOperation edge) {

      printValue("type","edge");
      printValue("edgeType",edge.getType());
      printValue("parentName",edge.getParent().toString());
      printValue("childName",edge.getChild().toString());
      printValue("childType",edge.getChild().getType());
      printValue("childProcessing",edge.getProcessingState()+"");
      
      HashSet evidence = edge.getEvidence();
      if ( evidence != null ) {
         Iterator i = evidence.iterator();
         final String EVIDENCE = "evidence.";
         // Evidence is numbered from 1 in HashSet iteration order, so the numbers follow no fixed
         // order of the evidence.
         for (int n = 1; i.hasNext(); n++) {
            StringBuffer key = new StringBuffer(EVIDENCE);
            key.append(n);
            printValue(key.toString(),i.next().toString());
         }
      }
      out.println();
   }
   
   protected void printNode(NodeOperation op) {
      Goal g = op.getGoal();
      if ( op.isRoot() ) {
         // A root goal verified by this entity first opens a location = local step and then sets
         // myLocal to suppress the next location message.
         if ( g.getVerifier().equals(me)) {
            printLocation("location = local");
            myLocal = true;
         }
         printValue("type","node");
         printValue("name",g.toString());
         printValue("nodeType",g.getType());
         printValue("isRoot","True");
      }
      else {
         // Non-root operations report their processing state instead of node type and root flag.
         printValue("type","node");
         printValue("name",g.toString());
         printValue("processing",op.getProcessingState().toString());
      }
      out.println();
   }
   
   protected void printNode(TTGNode node) {
      printValue("type","node");
      printValue("nodeType",node.getGoal().getType());
      printValue("name",node.getGoal().toString());
      printValue("processing",node.getProcessingState().toString());
      // Target nodes and linking-goal nodes both report under the label satisfied, as a
      // satisfaction value or as completeness.
      if ( node instanceof TargetNode ) {
         TargetNode tn = (TargetNode)node;
         int value = tn.getSatisfactionValue();
         // Only satisfied and failed have labels; every other value prints as Unknown.
         switch ( value ) {
         case SatisfactionState.SATISFIED:
            printValue("satisfied","Satisfied");
            break;
         case SatisfactionState.FAILED:
            printValue("satisfied","Failed");
            break;
         default:
            printValue("satisfied","Unknown");
            break;
         }
      }
      if ( node instanceof LinkingGoalNode ) {
         LinkingGoalNode lgn = (LinkingGoalNode)node;
         if ( lgn.isComplete() ) printValue("satisfied","Complete");
         else printValue("satisfied","Incomplete");
      }
      out.println();
   }
   
   protected void printObject(Object obj) {
      if ( mySync ) {
         aSync.add(obj);
         return;
      }
      if ( obj instanceof EdgeOperation ) printEdge((EdgeOperation)obj); 
      else if ( obj instanceof NodeOperation ) printNode((NodeOperation)obj);
      else if ( obj instanceof TTGNode ) printNode((TTGNode)obj);
      else minor--;
      // Objects of other types, such as a message String, print nothing, and the decrement above
      // cancels this increment.
      minor++;
   }
   
   public void update(TTGNode node) {
      if ( !nodeMap.containsKey(node.getGoal().toString()) ) {
         nodeMap.put(node.getGoal().toString(),node);
         // After subscribing, this node's own notifications reach update(Observable,Object) with
         // the node as o.
         node.addObserver(this);
      }
   }
   
   public void update(Observable o, Object arg) {
      
      // Only graph and strategy notifications carry registrations and messages; a subscribed node
      // skips this block and is printed via printObject(o).
      if ( o instanceof TTG || o instanceof Strategy ) {
         if ( arg instanceof TTGNode ) this.update((TTGNode)arg);
         if ( arg instanceof String ) {
            String property = (String)arg;
            // A location string ends handling here, so neither the string nor the observable is
            // passed to printObject.
            if ( property.startsWith("location") ) {
               printLocation(property);
               return;
            }
            // Written with the current minor number; printObject then ignores the string, so minor
            // does not advance.
            printMessage(property);
         }
         printObject(arg);
      }
      // For a subscribed node this prints its new state; a graph or strategy observable prints
      // nothing here.
      printObject(o);
   }
   
   public void close() {
      out.flush();
      out.close();
   }

}
