/*
 * Runs an RTML-based variant of the negotiation test. loadConfiguration reads a configuration file
 * into a map of sections, then replaces each raw section with a parsed object under the same key,
 * using RtmlExpression for entities and roles and the RT parser for credential stores. These
 * static parse methods hide the TestEngine ones of the same name, while the policy-reachable,
 * self-reachable and strategy sections go through the inherited methods. main loads an opponent
 * and a verifier configuration and maps a resource id to a target role through the verifier's
 * resource policy. It attaches a PropertiesObserver to each side and has the verifier negotiate
 * with the opponent.
 */
package com.obravex.abac.test;

import com.obravex.abac.credential.RtmlEntity;
import com.obravex.abac.credential.RtmlExpression;
import com.obravex.abac.process.ACPolicy;
import com.obravex.abac.process.AckPolicy;
import com.obravex.abac.process.FrontierManager;
import com.obravex.abac.process.NegotiationContext;
import com.obravex.abac.process.RMINegotiator;
import com.obravex.abac.process.ResourcePolicy;
import com.obravex.abac.trust.TrustTarget;

import edu.stanford.peer.rbtm.credential.Entity;
import edu.stanford.peer.rbtm.credential.EntityExpression;
import edu.stanford.peer.rbtm.credential.Role;
import edu.stanford.peer.rbtm.credential.StaticCredential;
import edu.stanford.rt.credential.CredentialStore;
import edu.stanford.rt.credential.RTContext;
import edu.stanford.rt.parser.RTParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringBufferInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import org.xml.sax.SAXParseException;

public class RtmlTest extends TestEngine {
   
   /**
    * Each entry is <entity>=<value>; the value is stored under the entity's string form. A missing
    * section or one bad entry aborts the whole section, and since conf.put is inside the try, the
    * raw HashSet then stays in place.
    */
   public static void parsePrepInfo(HashMap conf) {
      final String section = "PrepInfo";
      HashSet propSet = (HashSet) conf.get(section);
      Properties props = new Properties();
      try {
         for (Iterator i = propSet.iterator(); i.hasNext(); ) {
            StringTokenizer st = new StringTokenizer((String)i.next(), "=");
            // The cast requires the left side to parse to an Entity; anything else throws
            // ClassCastException, caught below.
            Entity key = (Entity)RtmlExpression.getEntityExpression(st.nextToken());
            props.setProperty(key.toString(), st.nextToken()); 
         }
         props.list(System.out);
         conf.put(section, props);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public static void parseEntityId(HashMap map) {
      final String section = "EntityID";
      RtmlEntity eid = null;
      HashSet propSet = (HashSet) map.get(section);
      Properties props = new Properties();
      try {
         for (Iterator i = propSet.iterator(); i.hasNext(); ) {
           // Each entry is loaded as properties text into one Properties object, so ShortName and
           // HashCode may sit in separate entries; for a repeated key, HashSet order decides which
           // one wins.
           props.load(new StringBufferInputStream((String)i.next()));
         }
         eid = new RtmlEntity(props.getProperty("ShortName"), props.getProperty("HashCode"));
      } catch (Exception ex) {
         ex.printStackTrace();
      }
      // The put is outside the try, so any failure stores null under EntityID instead of the raw
      // set.
      map.put(section,eid);
   }
   
   public static void parseResourcePolicy(HashMap conf) {
      final ResourcePolicy policy = new ResourcePolicy();
      final String section = "ResourcePolicy";
      HashSet policySet = (HashSet) conf.get(section);
      if ( policySet == null ) {
         policySet = new HashSet();
      }
      // Each entry has its own try, so a bad entry is skipped while the rest load, and a missing
      // section yields an empty policy.
      for (Iterator i = policySet.iterator(); i.hasNext(); ) {
         try {
            // Only the first two tokens are used: for a=b=c the role text is b.
            StringTokenizer st = new StringTokenizer((String)i.next(), "=");
            String key = st.nextToken();
            // The cast rejects, for that entry alone, a value that does not parse to a Role.
            Role value = (Role)RtmlExpression.getEntityExpression(st.nextToken());
            policy.addResourceFact(key, value);
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }
      conf.put(section,policy);
      System.out.println("ResourcePolicy = "+policy);
   }

   public static void parseAckPolicy(HashMap conf) {
      final AckPolicy policy = new AckPolicy();
      final String section = "AckPolicy";
      HashSet policySet = (HashSet) conf.get(section);
      if ( policySet == null ) {
         policySet = new HashSet();
      }
      for (Iterator i = policySet.iterator(); i.hasNext(); ) {
         try {
            StringTokenizer st = new StringTokenizer((String)i.next(), "=");
            // Both sides are parsed through RtmlExpression, whereas TestEngine.parseAckPolicy
            // parses them through StaticCredential.
            EntityExpression key = RtmlExpression.getEntityExpression(st.nextToken());
            EntityExpression value = RtmlExpression.getEntityExpression(st.nextToken());
            policy.addAckFact(key, value);
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }
      conf.put(section,policy);
      System.out.println("AckPolicy = "+policy);
   }
   
   /**
    * Parses the section as TestEngine does, then converts every entity through RtmlExpression so
    * that the protected credentials and the required roles match those read from the RTML stores.
    */
   public static void parseACPolicy(HashMap conf) {
      TestEngine.parseACPolicy(conf);
      ACPolicy parsed = (ACPolicy) conf.get("AccessControl");
      ACPolicy policy = new ACPolicy();
      // Each fact is rebuilt from the converted defined role and subject; a null requirement
      // becomes ACPolicy.TRUE, and a failing fact is skipped without stopping the rest.
      for (Iterator i = parsed.getProtectedCredentials().iterator(); i.hasNext(); ) {
         try {
            StaticCredential key = (StaticCredential) i.next();
            Role value = (Role) parsed.requires(key);
            policy.addACFact(new StaticCredential(RtmlExpression.convert(key.getDefinedRole()),
                  RtmlExpression.convert(key.getSubject())), (value == null) ? ACPolicy.TRUE : RtmlExpression.convert(value));
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }
      conf.put("AccessControl", policy);
   }

   public static void parseRtmlProperties(HashMap map) {
      final String section = "RTML";
      HashSet propSet = (HashSet)map.get(section);
      Properties props = new Properties();
      try {
         for (Iterator i = propSet.iterator(); i.hasNext(); ) {
           props.load(new StringBufferInputStream((String)i.next()));
         }
         // The system property is set before loadConfiguration reaches parseCredentialStore and
         // parseDiscoveryStore, which create the RT parsers.
         if (props.containsKey("SystemDomain")) {
            System.setProperty("edu.stanford.rt.SystemDomain",props.getProperty("SystemDomain"));
         }
         // Stored only on success; otherwise RTML keeps its raw HashSet, the store parsers fail
         // their Properties cast, and they store nulls.
         map.put(section,props);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }
   
   public static void parseCredentialStore(HashMap map) {
      String section = "CredentialStore";
      RTParser parser = null;
      RTContext context = null;
      CredentialStore store = null;
      try {
         // The file name is the CredentialStore property of the RTML section, so
         // parseRtmlProperties must have run first.
         String fileName = ((Properties)map.get("RTML")).getProperty(section);
         parser = new RTParser();
         context = new RTContext(parser);
         store = new CredentialStore(parser);
         // try-with-resources closes the file even when parsing throws.
         try (FileInputStream in = new FileInputStream(new File(fileName))) {
            parser.parseCredentialStore(in,context,store);
         }
      } catch (SAXParseException spex ) {
         System.out.print("SAX Parser error in element " + spex.getPublicId());
         System.out.print(": line = " + spex.getLineNumber());
         System.out.println(", col = " + spex.getColumnNumber());
      }
      catch (Exception ex) {
         System.out.println(ex.getMessage());
         ex.printStackTrace();
      }
      // Stored even after a failure: all nulls if setup failed, or the created parser, context and
      // store if only parsing failed.
      map.put("Parser",parser);
      map.put("RTContext",context);
      map.put(section,store);
   }

   public static void parseDiscoveryStore(HashMap map) {
      String section = "DDEStore";
      RTParser parser = null;
      RTContext context = null;
      CredentialStore store = null;
      try {
         // Same steps as parseCredentialStore, but it reads the DDEStore file with its own parser
         // and context, stored under DDE keys so the two stores stay separate.
         String fileName = ((Properties)map.get("RTML")).getProperty(section);
         parser = new RTParser();
         context = new RTContext(parser);
         store = new CredentialStore(parser);
         try (FileInputStream in = new FileInputStream(new File(fileName))) {
            parser.parseCredentialStore(in,context,store);
         }
      } catch (SAXParseException spex ) {
         System.out.print("SAX Parser error in element " + spex.getPublicId());
         System.out.print(": line = " + spex.getLineNumber());
         System.out.println(", col = " + spex.getColumnNumber());
      }
      catch (Exception ex) {
         System.out.println(ex.getMessage());
         ex.printStackTrace();
      }
      map.put("DDEParser",parser);
      map.put("DDEContext",context);
      map.put(section,store);
   }

   public static HashMap loadConfiguration(String name) {
      HashMap map = edu.stanford.peer.rbtm.test.TestEngine.loadConfiguration(name);
      System.out.println("Loaded configuration from "+name);
      System.out.println("map = "+map);
      // Order matters: RTML before both stores, and the inherited parsers handle the reachable and
      // strategy sections as TestEngine does.
      parseEntityId(map);
      parseAckPolicy(map);
      parseACPolicy(map);
      parseResourcePolicy(map);
      parseRtmlProperties(map);
      parseCredentialStore(map);
      parsePolicyReachable(map);
      parseSelfReachable(map);
      parseStrategyHints(map);
      parsePrepInfo(map);
      parseDiscoveryStore(map);
      return map;
   }
   
   public static void main(String [] arg) {
   
      // Defaults are alice.txt for the opponent, medsup.txt for the verifier and resource id
      // default.
      HashMap oConf = loadConfiguration((arg.length>0)?arg[0]:"alice.txt");
      HashMap vConf = loadConfiguration((arg.length>1)?arg[1]:"medsup.txt");
      String resourceID = (arg.length>2)?arg[2]:"default";
      ResourcePolicy resourcePolicy = (ResourcePolicy)vConf.get("ResourcePolicy");
      TrustTarget primaryTT = null;
      
      // Frontiers are registered before contexts and observers are built, since each observer
      // looks up its entity's frontier to print its policies.
      FrontierManager.addFrontier(vConf);
      FrontierManager.addFrontier(oConf);
      
      Entity o = (Entity)oConf.get("EntityID");
      Entity v = (Entity)vConf.get("EntityID");
      
      System.out.println("vConf = " + vConf.toString() );
      System.out.println("oConf = " + oConf.toString() );
      
      NegotiationContext oContext = new NegotiationContext(oConf);
      NegotiationContext vContext = new NegotiationContext(vConf);
      
      PropertiesObserver oObs = new PropertiesObserver(oContext.getSelf());
      PropertiesObserver vObs = new PropertiesObserver(vContext.getSelf());
      
      RMINegotiator oAgent = null;
      RMINegotiator vAgent = null;
      
      try {
         
         oAgent = new RMINegotiator(oContext);
         vAgent = new RMINegotiator(vContext);
         System.out.println("opponent = "+o + "," + o.hashCode());
         System.out.println("verifier = "+v + "," + v.hashCode());

         // The target is derived, not given: the resource id selects a role in the verifier's
         // ResourcePolicy, and the target joins verifier, that role and opponent.
         Role targetRole = resourcePolicy.requires(resourceID);
         System.out.println("target role = "+targetRole + "," + targetRole.hashCode());
         primaryTT = new TrustTarget(v,targetRole,o);
         
         // Observers are attached after both agents exist and before negotiation starts, so the
         // negotiation's graph and strategy notifications are logged.
         oContext.getGraph().addObserver(oObs);
         oContext.getStrategy().addObserver(oObs);
         
         vContext.getGraph().addObserver(vObs);
         vContext.getStrategy().addObserver(vObs);
         
      } catch (Exception ex) {
         ex.printStackTrace(System.err);
         System.exit(1);
      }
      
      // Only the verifier's agent is driven: it gets the opponent as peer and the primary target
      // as root, and negotiate returns the overall result.
      vAgent.setPeer(oAgent);
      System.out.println("Primary trust target = "+primaryTT);
      vAgent.setRoot(primaryTT);
      boolean success = vAgent.negotiate();
      System.out.println("The negotiation has "+((success)?"succeeded":"failed"));

      // Closing both observers before System.exit completes both .prop files.
      oObs.close();
      vObs.close();
      System.exit(0);
   }
}
