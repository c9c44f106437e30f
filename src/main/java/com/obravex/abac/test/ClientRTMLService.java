/*
 * An RMI server for RTML entities, with a small Swing window to manage it. main loads each
 * configuration through RtmlTest, registers its frontier, and stores the same map in configs under
 * both the entity's hash and its name. It then binds the service and opens a window listing the
 * entity names. Rediscover re-initialises the frontier of the selected entity from its stored
 * configuration, and Exit ends the process. getNegotiator serves remote callers: it checks the
 * entity string against FrontierManager, adds the caller's identity to the shared config as
 * "Peer", builds a context and a text observer, and returns the stub of a new RMINegotiator.
 */
package com.obravex.abac.test;

import com.obravex.abac.credential.RtmlEntity;
import com.obravex.abac.credential.RtmlFrontier;
import com.obravex.abac.process.FrontierManager;
import com.obravex.abac.process.NegotiationContext;
import com.obravex.abac.process.Negotiator;
import com.obravex.abac.process.RMINegotiator;

import edu.stanford.peer.rbtm.credential.Entity;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * Test Version of the Callback service can serve multiple entities at one time
 * 
 *
 */
public class ClientRTMLService extends UnicastRemoteObject 
    implements NegotiatorFactory {

    // Client->Host, Config mapping
    static HashMap configs = new HashMap();    
    /**
     * Only reaches the int constructor, whose body ignores it.
     */
    public final static int PORT = 6666;
    FrontierManager frontiers;
    boolean isDone = false;


    static {
	// Create the default RMI registry on port 1099.
	try {

	    LocateRegistry.createRegistry(1099);
	    // This message prints only after createRegistry succeeds. An existing registry on 1099
	    // instead leads to the stack trace below.
	    System.out.println("Creating default registry on port 1099...");

	} catch (Exception ex) {
            ex.printStackTrace();
        }	
    }

    
    public ClientRTMLService(int port) 
	throws RemoteException {
    }

    public ClientRTMLService() 
	throws RemoteException {
	this(PORT);
    }


    public Remote getNegotiator(String entity, Negotiator peer) 
	throws RemoteException {


	System.out.println("Looking up negotiator for " + entity);
	if (!FrontierManager.getFrontiers().contains(entity))
	    return null; // no association

	Entity oppo = peer.getSelf();
	// The string may be either the hash or the name, since main stored the config under both. An
	// unknown key gives null, and the next line then throws.
	HashMap config = (HashMap)configs.get(entity);
        // The map is shared by both keys and by earlier requests, so this overwrites any previous
        // "Peer" for this entity.
        config.put("Peer", oppo);
	NegotiationContext context = new NegotiationContext(config); 
	TextGraphObserver observer = new TextGraphObserver(entity);

	RMINegotiator agent = null;
	Remote stub = null;

	System.out.println("Received request for " + entity + " from "  + oppo.toString());

	try {
            agent = new RMINegotiator(context);
	    context.getGraph().addObserver(observer);
	    stub = (agent == null ? null : toStub(agent) );
	} catch (Exception ex) {
	    ex.printStackTrace();
	    // Construction or observer failures reach the caller as a RemoteException.
	    throw new RemoteException("No negotiator for " + entity, ex);
	}

	System.out.println("agent = " + agent);
	System.out.println("stub = " + stub);
	return stub;
    }

    public void kill() throws RemoteException {
	isDone = true;
    }

    public static void main(String[] arg) {

	// Collects names in argument order, and the list shows them in that order.
	Vector entities = new Vector(arg.length);

	for (int i = 0; i < arg.length; i ++) {
	    System.out.print("Loading from ");
	    System.out.println(arg[i]);
            HashMap config = RtmlTest.loadConfiguration(arg[i]);
            RtmlEntity id = (RtmlEntity)config.get("EntityID");
	    FrontierManager.addFrontier(config);
            configs.put(id.getHash(), config);
            // Both keys refer to one map, so a change made through either key is seen through the
            // other.
            configs.put(id.getName(), config);
	    entities.add(id.getName());
	    System.out.println("\nLoaded configuration for " + id);
	}
	System.out.println(".");


        try {
	    ClientRTMLService service = 
		new ClientRTMLService();
	    // If binding fails, the trace is printed and the window is still shown.
	    Naming.rebind("ClientRTMLService", service);

	    // Create the GUI

	    UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());

        } catch (Exception ex) {
	    ex.printStackTrace();
	}


	JFrame frame = new JFrame("TTG Callback Admin");
	JButton discoverButton = new JButton("Rediscover");
	JButton exitButton = new JButton("Exit");
	JPanel buttonBar = new JPanel();

	// Declared final so the Rediscover listener can read the selection.
	final JList list = new JList(entities);
	JLabel title = new JLabel("Negotiators Running:");
	JPanel contents = new JPanel();

	JScrollPane listScroller = new JScrollPane(list);

	// dimensions
	title.setAlignmentX(JPanel.CENTER_ALIGNMENT);
	// With no arguments the list is empty, nothing is selected, and the Rediscover lookup gets a
	// null name.
	list.setSelectedIndex(0);
	listScroller.setPreferredSize(new Dimension(250, 80));
	listScroller.setMinimumSize(new Dimension(250, 80));
	listScroller.setAlignmentX(JList.CENTER_ALIGNMENT);


	// action listeners
	exitButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // Ends the whole JVM, including the exported RMI service.
		    System.exit(0);
		}
	    });

	discoverButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // Get the selected item and rediscover it
		    String name = (String)list.getSelectedValue();
		    System.out.println("Rediscovering for " + name);
		    // The list holds names, so this lookup uses the name key stored by main.
		    HashMap config = 
			(HashMap)configs.get(name);
		    RtmlEntity id =
			(RtmlEntity)config.get("EntityID");
		    RtmlFrontier frontier = 
			(RtmlFrontier)RtmlFrontier.getFrontier(id);
		    // Re-runs frontier setup for this entity with the same map, which may contain a "Peer"
		    // from an earlier request.
		    frontier.init(config);
		}
	    });



	// layout the container	
	contents.setLayout(new BoxLayout(contents, BoxLayout.Y_AXIS));
	buttonBar.add(discoverButton);
	buttonBar.add(exitButton);
	buttonBar.setAlignmentX(buttonBar.CENTER_ALIGNMENT);
	frame.getContentPane().add(contents);
	contents.add(Box.createRigidArea(new Dimension(0, 5)));
	contents.add(title);		
	contents.add(Box.createRigidArea(new Dimension(0, 5)));
	contents.add(listScroller);
	contents.add(buttonBar);


	// pack sizes the window from preferred sizes, including the 250x80 list area.
	frame.pack();
	frame.setLocation(new Point(100,100));
	// main returns after this, while the Swing and RMI threads keep the process running.
	frame.setVisible(true);
    }
}
