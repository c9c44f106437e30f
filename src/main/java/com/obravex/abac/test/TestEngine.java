/*
 * Reads negotiation test configurations and runs one negotiation between two entities. The
 * inherited loadConfiguration returns a map from section name to a HashSet of entry strings. Each
 * parse method here replaces its section with a parsed object under the same key: a SimpleEntity,
 * an AckPolicy, an ACPolicy, sets of credentials or role names, or strategy Properties. main loads
 * an opponent and a verifier configuration and registers both with FrontierManager. It attaches a
 * PropertiesObserver to each side's graph and strategy and has the verifier's agent negotiate a
 * trust target given as text.
 */
package com.obravex.abac.test;

import com.obravex.abac.process.ACPolicy;
import com.obravex.abac.process.AckPolicy;
import com.obravex.abac.process.FrontierManager;
import com.obravex.abac.process.NegotiationContext;
import com.obravex.abac.process.RMINegotiator;
import com.obravex.abac.trust.TrustTarget;

import edu.stanford.peer.rbtm.credential.Entity;
import edu.stanford.peer.rbtm.credential.EntityExpression;
import edu.stanford.peer.rbtm.credential.Role;
import edu.stanford.peer.rbtm.credential.SimpleEntity;
import edu.stanford.peer.rbtm.credential.SimpleRoleName;
import edu.stanford.peer.rbtm.credential.StaticCredential;

import java.io.StringBufferInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

public class TestEngine extends edu.stanford.peer.rbtm.test.TestEngine {
   
  /*
   ***********
   * parseStrategy
   *    Strategy hints are read as properties from the "Strategy" section.
   */
  public static void parseStrategyHints( HashMap conf ) {
    final String section = "Strategy";
    HashSet propSet = (HashSet)conf.get(section);
    Properties props = new Properties();
    try {
       // All entries load into one Properties object, so for a repeated key HashSet order decides
       // which value wins.
       for (Iterator i = propSet.iterator(); i.hasNext(); ) {
          props.load(new StringBufferInputStream((String)i.next()));
       }
       props.list(System.out);
       conf.put(section,props);
    } catch (Exception ex) {
      // A missing Strategy section leaves the key holding its earlier value.
      // ignore -- hints are optional

    }
  }

   /*
    * parseEntityID
    *   The first entry of the EntityID section is taken as the entity's name.
    */
   public static void parseEntityId(HashMap conf) {
      final String section = "EntityID";
      HashSet nameSet = (HashSet)conf.get(section);
      String name = null;
      try {
         // When several entries exist, HashSet order decides which is taken; an empty or missing
         // section throws here, the exception is ignored, and EntityID keeps its raw value.
         name = (String)nameSet.iterator().next();
         conf.put(section,new SimpleEntity(name));
      } catch ( Exception ex ) {}
   }
   
   public static void parseAckPolicy(HashMap conf) {
      final AckPolicy policy = new AckPolicy();
      final String section = "AckPolicy";
      HashSet policySet = (HashSet) conf.get(section);
      if ( policySet == null ) {
         policySet = new HashSet();
      }
      // Each entry is <expression>=<expression>; a malformed entry prints a stack trace and is
      // skipped, and a missing section gives an empty policy.
      for (Iterator i = policySet.iterator(); i.hasNext(); ) {
         try {
            StringTokenizer st = new StringTokenizer((String)i.next(), "=");
            EntityExpression key = StaticCredential.getEntityExpression(st.nextToken());
            EntityExpression value = StaticCredential.getEntityExpression( st.nextToken());
            policy.addAckFact(key, value);
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }
      conf.put(section,policy);
      System.out.println("AckPolicy = "+policy);
   }
   
  /*
   ***********
   * parseACPolicy
   *    Each entry is <credential>=<role>, or <credential>=true.
   */
   public static void parseACPolicy(HashMap conf) {
     ACPolicy policy = new ACPolicy();
     final String section = "AccessControl";
     HashSet policySet = (HashSet) conf.get(section);
     if ( policySet == null ) {
        policySet = new HashSet();
     }
     for (Iterator i = policySet.iterator(); i.hasNext(); ) {
        try {
           StringTokenizer st = new StringTokenizer((String)i.next(), "=");
           StaticCredential key = new StaticCredential(st.nextToken());
           // Only the value is trimmed, so "A.r<-B = True" maps to ACPolicy.TRUE in any letter
           // case, while the credential text is parsed as written.
           String valueString = st.nextToken().trim();
           // Any other value must parse to a Role, or the cast fails and only this entry is
           // skipped.
           Role value = ((valueString.equalsIgnoreCase("true"))?ACPolicy.TRUE:(Role)StaticCredential.getRole(valueString));
           policy.addACFact(key, value);
        } catch (Exception ex) {
           ex.printStackTrace();
        }
     }
     conf.put(section,policy);
     System.out.println("ACPolicy = "+policy);
   }
   
   /*
    * Parse a list of Credentials, returns a HashSet of these
    * credentials - meant for policyReachable and selfReachable
    */
   protected static HashSet parseCredentials(String section, HashMap conf) {
      final HashSet creds = new HashSet();
      try {
         // One try covers the whole loop: a bad entry stops the remaining ones but keeps those
         // already added, and a missing section prints a stack trace and yields an empty set.
         for (Iterator i = ((HashSet)conf.get(section)).iterator(); i.hasNext(); ) {
            creds.add(new StaticCredential((String)i.next()));
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
      System.out.println(section+": "+creds);
      return creds;
   }
   
   protected static HashSet parseRoleNames(String section, HashMap conf) {
      // Always returns a set, so callers store an empty set, never null, for an absent section.
      final HashSet names = new HashSet();
      try {
         for (Iterator i = ((HashSet)conf.get(section)).iterator(); i.hasNext(); ) {
            names.add(new SimpleRoleName((String)i.next()));
         }
      } catch ( NullPointerException npe ) {
         System.out.println("warning: "+section+" is null");
      } catch (Exception ex) {
         ex.printStackTrace();
      }
      System.out.println(section+": "+names);
      return names;
   }
   
  /*
   ***********
   * parseIssuerTraceAll
   *   stores a hashset of SimpleRoleName objects for the section.
   */
   public static void parseIssuerTracesAll(HashMap conf) {
     final String section = "IssuerTracesAll";
     HashSet traces = parseRoleNames(section,conf);
     conf.put(section,traces);
   }
   
  /*
   ***********
   * parseIssuerTraceDef
   *   stores a hashset of SimpleRoleName objects for the section.
   */
  public static void parseIssuerTracesDef(HashMap conf) {
    final String section = "IssuerTracesDef";
    HashSet traces = parseRoleNames(section,conf);
    conf.put(section,traces);
  }

  public static void parseIssuerTraceable(HashMap conf) {
    final String section = "IssuerTraceable";
    HashSet traces = parseRoleNames(section,conf);
    conf.put(section,traces);
  }
  
  public static void parseSubjectTraceable(HashMap conf) {
    final String section = "SubjectTraceable";
    HashSet traces = parseRoleNames(section,conf);
    conf.put(section,traces);
  }

   public static void parsePolicyReachable(HashMap conf) {
      final String section = "PolicyReachable";
      // parseCredentials always returns a set, so this key never ends up null.
      HashSet reached = parseCredentials(section,conf);
      conf.put(section,reached);
   }
   
   public static void parseSelfReachable(HashMap conf) {
      final String section = "SelfReachable";
      HashSet reached = parseCredentials(section,conf);
      conf.put(section,reached);
   }

   public static HashMap loadConfiguration(String name) {
      HashMap map = edu.stanford.peer.rbtm.test.TestEngine.loadConfiguration(name);
      System.out.println("Loaded configuration from "+name);
      System.out.println("map = "+map);
      // Each call replaces the raw section under its own key; sections with no parser here keep
      // their HashSet of strings.
      parseEntityId(map);
      parseAckPolicy(map);
      parseACPolicy(map);
      parseIssuerTracesAll(map);
      parseIssuerTracesDef(map);
      parseSubjectTraceable(map);
      parsePolicyReachable(map);
      parseSelfReachable(map);
      parseStrategyHints(map);
      return map;
   }

   public static void main(String [] arg) {
   
      // Defaults are alice.txt for the opponent and medsup.txt for the verifier.
      HashMap oConf = loadConfiguration((arg.length>0)?arg[0]:"alice.txt");
      HashMap vConf = loadConfiguration((arg.length>1)?arg[1]:"medsup.txt");
      TrustTarget primaryTT = null;
      
      // Frontiers must be registered before the observers are built, since each observer looks up
      // its entity's frontier to print its policies.
      FrontierManager.addFrontier(oConf);
      FrontierManager.addFrontier(vConf);
      
      Entity o = (Entity)oConf.get("EntityID");
      Entity v = (Entity)vConf.get("EntityID");
      
      System.out.println("opponent = "+o);
      System.out.println("verifier = "+v);
      
      NegotiationContext oContext = new NegotiationContext(oConf);
      NegotiationContext vContext = new NegotiationContext(vConf);
      
      PropertiesObserver oObs = new PropertiesObserver(oContext.getSelf());
      PropertiesObserver vObs = new PropertiesObserver(vContext.getSelf());
      
      RMINegotiator oAgent = null;
      RMINegotiator vAgent = null;
      
      try {
         
         oAgent = new RMINegotiator(oContext);
         vAgent = new RMINegotiator(vContext);
         // The primary target is parsed from the third argument, or from the MedSup and Alice
         // default text.
         primaryTT = new TrustTarget((arg.length>2)?arg[2]:"MedSup: MedSup.discount <<-?- Alice");
         
         // Observers are attached before negotiation starts, so every graph and strategy
         // notification is logged.
         oContext.getGraph().addObserver(oObs);
         oContext.getStrategy().addObserver(oObs);
         
         vContext.getGraph().addObserver(vObs);
         vContext.getStrategy().addObserver(vObs);
         
      } catch (Exception ex) {
         ex.printStackTrace(System.err);
         System.exit(1);
      }
      
      // Only the verifier's agent is driven; it gets the opponent as peer and the primary target
      // as root.
      vAgent.setPeer(oAgent);
      System.out.println("Primary trust target = "+primaryTT);
      vAgent.setRoot(primaryTT);
      boolean success = vAgent.negotiate();
      System.out.println("The negotiation has "+((success)?"succeeded":"failed"));

      // Closing flushes both .prop files. After a successful setup this method does not call
      // System.exit.
      oObs.close();
      vObs.close();
   }
}
