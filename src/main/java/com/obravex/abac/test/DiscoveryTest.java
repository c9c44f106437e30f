/*
 * Runs one negotiation inside a single process between two entities whose configurations are given
 * as arguments, with ussh.txt and sadmir.txt as the defaults. Loading extends
 * RtmlTest.loadConfiguration by turning the "PrepInfo" set of strings into one Properties object.
 * main registers both frontiers, builds a context, an RMINegotiator and a PropertiesObserver for
 * each side, and links the verifier's agent to the opponent's. It then negotiates a trust target
 * on the verifier's getsSLocs role, prints the outcome, closes the observers and exits.
 */
package com.obravex.abac.test;

import com.obravex.abac.process.FrontierManager;
import com.obravex.abac.process.NegotiationContext;
import com.obravex.abac.process.RMINegotiator;
import com.obravex.abac.trust.TrustTarget;

import edu.stanford.peer.rbtm.credential.Entity;
import edu.stanford.peer.rbtm.credential.Role;
import edu.stanford.peer.rbtm.credential.SimpleRoleName;

import java.io.StringBufferInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

public class DiscoveryTest extends RtmlTest {

    public static void parsePrepInfo(HashMap conf) {
        String section = "PrepInfo";
        if (conf.get(section) instanceof Properties) {
            // Because of this check a second call on the same map changes nothing.
            return; // RtmlTest.loadConfiguration has parsed it already
        }

        // If the section is absent, propSet is null and iterator() throws. The catch below then
        // leaves the map unchanged.
        HashSet propSet = (HashSet)conf.get(section);
        Properties props = new Properties();
        try {
            Iterator i = propSet.iterator();
            while(i.hasNext()) {
                // Each string is parsed as properties text, and a key repeated in a later string
                // overwrites the earlier value. StringBufferInputStream keeps only the low eight
                // bits of each char.
                props.load(new StringBufferInputStream((String)i.next()));
            }
            props.list(System.out);
            // The set is replaced only when every string parsed. Any exception leaves the original
            // HashSet in place.
            conf.put(section, props);
        } catch (Exception ex) {
        }
    }


    public static HashMap loadConfiguration(String name) {
        HashMap map = RtmlTest.loadConfiguration(name);
        parsePrepInfo(map);
        return map;
    }


    public static void main(String[] arg) {	    
	HashMap oConf = loadConfiguration(arg.length > 0 ? arg[0]:"ussh.txt");
	HashMap vConf = loadConfiguration(arg.length > 1 ? arg[1]:"sadmir.txt");     

	TrustTarget primaryTT = null;
	
        // Prepare a frontier
        FrontierManager.addFrontier(vConf);
        // Both entities' frontiers are registered before either context is built.
        FrontierManager.addFrontier(oConf);

	// Create negotiators

        Entity o = (Entity)oConf.get("EntityID");
	Entity v = (Entity)vConf.get("EntityID");

	System.out.println("vConf = " + vConf.toString());
	System.out.println("oConf = " + oConf.toString());

	NegotiationContext oContext = new NegotiationContext(oConf);
	NegotiationContext vContext = new NegotiationContext(vConf);

        // Each observer is named after its own context's entity.
        PropertiesObserver oObs = new PropertiesObserver(oContext.getSelf());
        PropertiesObserver vObs = new PropertiesObserver(vContext.getSelf());

	RMINegotiator oAgent = null;
	RMINegotiator vAgent = null;


	try {

	    oAgent = new RMINegotiator(oContext);
	    vAgent = new RMINegotiator(vContext);

	    System.out.println("opponent = " + o + "," +  o.hashCode());
	    System.out.println("verifier = " + v + "," +  v.hashCode());
	    Role targetRole = new Role(v, new SimpleRoleName("getsSLocs"));
	    System.out.println("target role = " + targetRole + "," + targetRole.hashCode());


	    // Built from the verifier, the role it owns, and the opponent. The verifier's negotiation
	    // starts from this target.
	    primaryTT = new TrustTarget(v, targetRole, o);

            // Hook up the two observers
            oContext.getGraph().addObserver(oObs);
	    oContext.getStrategy().addObserver(oObs);
            vContext.getGraph().addObserver(vObs);
	    vContext.getStrategy().addObserver(vObs);

	} catch (Exception ex) {

	    ex.printStackTrace(System.err);
	    // Any setup failure ends the run with status 1, so the lines below never see null agents.
	    System.exit(1);
	}

	// Only the verifier's agent is given a peer, namely the opponent's agent.
	vAgent.setPeer(oAgent);


	// run the primary tt
	System.out.println("Primary trust target = " + primaryTT);
	vAgent.setRoot(primaryTT);
	// The call runs the whole negotiation and returns its overall result.
	boolean success = vAgent.negotiate();
	System.out.println("The negotiation has " + (success ? "succeeded":"failed") );
        oObs.close();
        vObs.close();

        // Exits with status 0 whether the negotiation succeeded or failed.
        System.exit(0);
    }
}
