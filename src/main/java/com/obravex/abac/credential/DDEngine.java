package com.obravex.abac.credential;

import edu.stanford.peer.rbtm.credential.EntityExpression;
import edu.stanford.peer.rbtm.credential.Intersection;
import edu.stanford.peer.rbtm.credential.LinkedRole;
import edu.stanford.peer.rbtm.credential.Role;
import edu.stanford.rt.credential.CredentialStore;
import edu.stanford.rt.credential.RTContext;
import edu.stanford.rt.parser.RTParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Properties;

/**
 * Credential discovery. The credentials stored with an entity are in the RTML store file that
 * PrepInfo names for it; a search reads the stores of the entities it meets, and searches again
 * with what they hold, until it meets no new store. The credential domains found are kept.
 */
public class DDEngine {

    protected RTParser parser;
    protected Properties prepInfo;
    protected RTContext context;
    /**
     * Names are recorded even when PrepInfo has no file for them, so each entity is looked up only
     * once per engine.
     */
    protected HashSet visited = new HashSet();
    /**
     * Keeps discovery order and holds each domain once.
     */
    protected LinkedHashSet domains = new LinkedHashSet();

    public DDEngine(HashMap config) {
        parser = (RTParser) config.get("DDEParser");
        prepInfo = (Properties) config.get("PrepInfo");
        context = (RTContext) config.get("DDEContext");
    }

    public Collection getCredentialDomains() {
        return domains;
    }

    /**
     * Finds the credentials through which members reach the expression.
     */
    public void backwardSearch(EntityExpression e) {
        search(e, false);
    }

    /**
     * Finds the credentials through which the expression reaches roles.
     */
    public void forwardSearch(EntityExpression e) {
        search(e, true);
    }

    private void search(EntityExpression e, boolean forward) {
        boolean grown = true;
        // Each round builds a new engine over every domain found so far. It repeats only when a
        // visit added a domain, and each name is visited once, so the loop ends.
        while (grown) {
            RtmlEngine engine = new RtmlEngine(null);
            engine.importDomains(this);
            Collection reached = (forward ? engine.forwardSearch(e) : engine.backwardSearch(e)).resultSet();
            grown = false;
            for (Iterator i = reached.iterator(); i.hasNext(); ) {
                grown |= visit((EntityExpression) i.next());
            }
        }
    }

    /**
     * Reads the stores of the entities an expression names; true if that found a new store.
     */
    private boolean visit(EntityExpression e) {
        if (e instanceof Intersection) {
            boolean grown = false;
            for (Iterator i = ((Intersection) e).getParts(); i.hasNext(); ) {
                grown |= visit((EntityExpression) i.next());
            }
            return grown;
        }
        // For A.r1.r2 the store read is that of A: a linked role reduces to its first role, and a
        // role to its base entity.
        if (e instanceof LinkedRole) {
            e = ((LinkedRole) e).getFirstRole();
        }
        if (e instanceof Role) {
            e = ((Role) e).getBase();
        }
        String name = e.toString();
        String fileName = (prepInfo == null) ? null : prepInfo.getProperty(name);
        // add runs first, so the name is marked visited even when it has no store file.
        if (!visited.add(name) || fileName == null) {
            return false;
        }
        try {
            CredentialStore store = new CredentialStore(parser);
            InputStream in = new FileInputStream(fileName);
            try {
                parser.parseCredentialStore(in, context, store);
            } finally {
                in.close();
            }
            System.out.println("Discovered the credentials of " + name + " in " + fileName);
            // True only when the store held a domain not already found.
            return domains.addAll(store.getCredentialDomains().values());
        } catch (Exception ex) {
            System.out.println("Discovery could not read " + fileName + ": " + ex);
            return false;
        }
    }
}
