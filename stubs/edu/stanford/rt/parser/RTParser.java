// Stand-in for the outside RTML library (edu.stanford.rt), which no registry serves.
// Written from the calls the project makes; not the original source.
package edu.stanford.rt.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import edu.stanford.rt.credential.ApplicationDomain;
import edu.stanford.rt.credential.CredentialDomain;
import edu.stanford.rt.credential.CredentialStore;
import edu.stanford.rt.credential.HashID;
import edu.stanford.rt.credential.LinkedRole;
import edu.stanford.rt.credential.Principal;
import edu.stanford.rt.credential.PrincipalExpression;
import edu.stanford.rt.credential.RTContext;
import edu.stanford.rt.credential.Role;
import edu.stanford.rt.credential.RoleDeclaration;
import edu.stanford.rt.credential.RoleDefinition;
import edu.stanford.rt.credential.RoleIntersection;
import edu.stanford.rt.credential.RoleTerm;
import edu.stanford.rt.util.Constants;

/**
 * Reads a credential store file (ApplicationDomain and CredentialDomain elements under
 * any root element) with the JDK's DOM parser. Application domains go into the context,
 * credential domains into the store, as they are read.
 */
public class RTParser {

    public RTParser() {
    }

    /**
     * Parses in. Malformed XML raises the SAXParseException of the JDK parser; content
     * errors raise a SAXException naming the problem.
     */
    public void parseCredentialStore(InputStream in, RTContext context, CredentialStore store)
            throws SAXException, IOException {
        Document doc = readDocument(in);
        Element root = doc.getDocumentElement();
        for (Iterator i = childElements(root).iterator(); i.hasNext(); ) {
            Element e = (Element) i.next();
            String tag = e.getTagName();
            if (tag.equals("ApplicationDomain")) {
                context.addApplicationDomain(readApplicationDomain(e));
            } else if (tag.equals("CredentialDomain")) {
                CredentialDomain d = readCredentialDomain(e, context);
                store.addCredentialDomain(d.getHashID(), d);
            } else {
                throw new SAXException("Unknown element <" + tag + "> in <" + root.getTagName() + ">");
            }
        }
    }

    private Document readDocument(InputStream in) throws SAXException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setValidating(false);
        factory.setIgnoringComments(true);
        DocumentBuilder builder;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException ex) {
            throw new SAXException("Cannot create XML parser: " + ex.getMessage(), ex);
        }
        // Throw instead of printing to stderr first.
        builder.setErrorHandler(new ErrorHandler() {
            public void warning(SAXParseException ex) {
            }

            public void error(SAXParseException ex) throws SAXException {
                throw ex;
            }

            public void fatalError(SAXParseException ex) throws SAXException {
                throw ex;
            }
        });
        return builder.parse(in);
    }

    private ApplicationDomain readApplicationDomain(Element e) throws SAXException {
        ApplicationDomain domain = new ApplicationDomain(required(e, "name"));
        for (Iterator i = childElements(e).iterator(); i.hasNext(); ) {
            Element c = (Element) i.next();
            if (!c.getTagName().equals("RoleDeclaration")) {
                throw new SAXException("Unknown element <" + c.getTagName()
                        + "> in application domain " + domain.getName());
            }
            String name = required(c, "name");
            if (domain.lookupRoleDeclaration(name) != null) {
                throw new SAXException("Role " + name + " declared twice in application domain "
                        + domain.getName());
            }
            int issuer = issuerTraces(c.getAttribute("issuerTraces"), name);
            int subject = subjectTraces(c.getAttribute("subjectTraces"), name);
            domain.addRoleDeclaration(new RoleDeclaration(name, issuer, subject));
        }
        return domain;
    }

    private int issuerTraces(String value, String role) throws SAXException {
        if (value.length() == 0 || value.equals("none")) {
            return Constants.ISSUER_TRACES_NONE;
        }
        if (value.equals("all")) {
            return Constants.ISSUER_TRACES_ALL;
        }
        if (value.equals("def")) {
            return Constants.ISSUER_TRACES_DEF;
        }
        throw new SAXException("Bad issuerTraces value \"" + value + "\" for role " + role
                + " (expected all, def or none)");
    }

    private int subjectTraces(String value, String role) throws SAXException {
        if (value.length() == 0 || value.equals("none")) {
            return Constants.SUBJECT_TRACES_NONE;
        }
        if (value.equals("all")) {
            return Constants.SUBJECT_TRACES_ALL;
        }
        throw new SAXException("Bad subjectTraces value \"" + value + "\" for role " + role
                + " (expected all or none)");
    }

    private CredentialDomain readCredentialDomain(Element e, RTContext context)
            throws SAXException {
        String id = required(e, "id");
        String appName = required(e, "domain");
        String issuerHash = required(e, "issuer");
        ApplicationDomain app = context.getApplicationDomain(
                new HashID(HashID.APPLICATION_DOMAIN, appName));
        if (app == null) {
            throw new SAXException("Credential domain " + id
                    + " uses unknown application domain " + appName);
        }
        Principal issuer = new Principal(issuerHash);
        CredentialDomain domain = new CredentialDomain(
                new HashID(HashID.CREDENTIAL_DOMAIN, id), issuer);

        // Principal table first, so definitions may come before or after it.
        List children = childElements(e);
        for (Iterator i = children.iterator(); i.hasNext(); ) {
            Element c = (Element) i.next();
            String tag = c.getTagName();
            if (tag.equals("Principal")) {
                domain.addPrincipal(new Principal(required(c, "hash")), required(c, "name"));
            } else if (!tag.equals("RoleDefinition")) {
                throw new SAXException("Unknown element <" + tag + "> in credential domain " + id);
            }
        }
        if (domain.getPrincipal(issuer) == null) {
            throw new SAXException("Issuer " + issuerHash + " of credential domain " + id
                    + " is not a declared principal");
        }

        for (Iterator i = children.iterator(); i.hasNext(); ) {
            Element c = (Element) i.next();
            if (c.getTagName().equals("RoleDefinition")) {
                domain.addRoleDefinition(readRoleDefinition(c, issuer, app, id));
            }
        }
        return domain;
    }

    private RoleDefinition readRoleDefinition(Element e, Principal issuer, ApplicationDomain app,
            String id) throws SAXException {
        String head = required(e, "head");
        declaration(app, head, id);
        List body = childElements(e);
        if (body.size() != 1) {
            throw new SAXException("Role definition " + head + " in credential domain " + id
                    + " must have exactly one body element, found " + body.size());
        }
        return new RoleDefinition(new Role(issuer, head),
                readBody((Element) body.get(0), app, id));
    }

    private PrincipalExpression readBody(Element e, ApplicationDomain app, String id)
            throws SAXException {
        String tag = e.getTagName();
        if (tag.equals("Principal")) {
            return new Principal(required(e, "hash"));
        }
        if (tag.equals("Role")) {
            String principal = required(e, "principal");
            String name = required(e, "name");
            declaration(app, name, id);
            return new Role(new Principal(principal), name);
        }
        if (tag.equals("LinkedRole")) {
            List terms = readRoleTerms(e, app, id);
            if (terms.size() != 2) {
                throw new SAXException("<LinkedRole> in credential domain " + id
                        + " needs exactly two <RoleTerm> elements, found " + terms.size());
            }
            return new LinkedRole((RoleTerm) terms.get(0), (RoleTerm) terms.get(1));
        }
        if (tag.equals("RoleIntersection")) {
            List terms = readRoleTerms(e, app, id);
            if (terms.size() < 2) {
                throw new SAXException("<RoleIntersection> in credential domain " + id
                        + " needs two or more <RoleTerm> elements, found " + terms.size());
            }
            return new RoleIntersection(terms);
        }
        throw new SAXException("Unknown element <" + tag + "> in role definition body"
                + " in credential domain " + id);
    }

    private List readRoleTerms(Element e, ApplicationDomain app, String id)
            throws SAXException {
        List terms = new ArrayList();
        for (Iterator i = childElements(e).iterator(); i.hasNext(); ) {
            Element c = (Element) i.next();
            if (!c.getTagName().equals("RoleTerm")) {
                throw new SAXException("Unknown element <" + c.getTagName() + "> in <"
                        + e.getTagName() + "> in credential domain " + id);
            }
            terms.add(new RoleTerm(declaration(app, required(c, "name"), id)));
        }
        return terms;
    }

    private RoleDeclaration declaration(ApplicationDomain app, String name, String id)
            throws SAXException {
        RoleDeclaration d = app.lookupRoleDeclaration(name);
        if (d == null) {
            throw new SAXException("Role " + name + " used in credential domain " + id
                    + " is not declared in application domain " + app.getName());
        }
        return d;
    }

    private static String required(Element e, String attr) throws SAXException {
        String value = e.getAttribute(attr);
        if (value.length() == 0) {
            throw new SAXException("<" + e.getTagName() + "> is missing required attribute "
                    + attr);
        }
        return value;
    }

    /** The element children of e, in document order. */
    private static List childElements(Element e) {
        List list = new ArrayList();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                list.add(n);
            }
        }
        return list;
    }
}
