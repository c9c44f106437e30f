package com.obravex.abac.credential;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.KeyStore;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class of the command-line signing tools: parses the command line, loads an optional key
 * store and reads and writes the XML document. Subclasses set {@link #name} and sign.
 */
public class Application {
    
    static {
        // Santuario must be initialised before the first signature.
        org.apache.xml.security.Init.init();
    }
    
    private String[] argv;
    protected String name;
    /**
     * When set, parseParameters prints a summary of the files and key store; the password is never
     * printed.
     */
    protected boolean DEBUG = false;
    protected PrintStream out = System.out;
    
    /** The key store file, null when none was given. */
    protected String keys = null;
    protected KeyStore keyStore = null;
    protected String alias = null;
    protected String password = null;
    
    protected File inXML;
    protected File outXML;
    protected Document doc;
    protected Element docElement;
    
    protected boolean includeTransform = false;
    protected boolean includeCert = false;
    protected boolean noComments = false;
    
    public Application(String[] argv) {
        this.argv = argv;
    }
    
    /**
     * Reads the flags, the optional key store and the input and output files from the command
     * line; prints the usage and exits with status 1 when an argument is missing.
     */
    protected void parseParameters() {
        boolean bad = false;
        String in = null;
        String outName = null;
        // Parsing stops at the first bad argument; the usage message follows.
        for (int i = 0; i < argv.length && !bad; i++) {
            String arg = argv[i];
            if ( arg.equals("-d") ) {
                DEBUG = true;
            } else if ( arg.equals("-t") ) {
                includeTransform = true;
            } else if ( arg.equals("-c") ) {
                includeCert = true;
            } else if ( arg.equals("-n") ) {
                noComments = true;
            } else if ( arg.equals("-keystore") || arg.equals("-alias")
                    || arg.equals("-password") ) {
                // An option that takes a value must not be last. Its value is taken with ++i, so
                // it is never read as a file name.
                if ( i + 1 >= argv.length ) {
                    bad = true;
                } else if ( arg.equals("-keystore") ) {
                    keys = argv[++i];
                } else if ( arg.equals("-alias") ) {
                    alias = argv[++i];
                } else {
                    password = argv[++i];
                }
            } else if ( arg.startsWith("-") ) {
                // Any other argument that starts with a dash is an unknown option.
                bad = true;
            } else if ( in == null ) {
                in = arg;
            } else if ( outName == null ) {
                outName = arg;
            } else {
                // A third positional argument is an error.
                bad = true;
            }
        }
        // A key store needs both an alias and a password. An alias or password without -keystore
        // is accepted and has no effect, since getKeys does nothing when keys is null.
        if ( bad || in == null || outName == null
                || (keys != null && (alias == null || password == null)) ) {
            // The subclass must set name before this runs, or the usage line reads "null".
            System.err.println("Usage: " + name + " [-d] [-t] [-c] [-n]"
                    + " [-keystore <file> -alias <alias> -password <password>]"
                    + " <inXML> <outXML>");
            System.exit(1);
        }
        inXML = new File(in);
        outXML = new File(outName);
        if ( DEBUG ) {
            out.println(name + ": " + inXML + " -> " + outXML
                    + (keys != null ? " (key store " + keys + ", alias " + alias + ")" : ""));
        }
    }
    
    /** Loads the key store, when one was given, into {@link #keyStore}. */
    protected void getKeys() {
        if ( keys == null ) {
            return;
        }
        InputStream is = null;
        try {
            // The default type comes from the JVM's keystore.type setting.
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            is = new FileInputStream(keys);
            // password is non-null here only because parseParameters rejects a key store without
            // one, so parseParameters must run first.
            keyStore.load(is, password.toCharArray());
        } catch (Exception e) {
            // On failure the tool goes on as if no key store had been given; it does not exit.
            keyStore = null;
            e.printStackTrace();
        } finally {
            if ( is != null ) {
                try { is.close(); } catch (Exception e) { }
            }
        }
    }
    
    /** Parses {@link #inXML} into {@link #doc}; exits with status 1 when it cannot be read. */
    protected void readDoc() {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // XML Signature processing needs namespace-aware DOM nodes.
            dbf.setNamespaceAware(true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(inXML);
            docElement = doc.getDocumentElement();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }
    
    /** Writes {@link #doc} unchanged (no indentation) to {@link #outXML}. */
    protected void writeDoc() {
        OutputStream os = null;
        try {
            // An identity transformer copies the tree as it is.
            Transformer t = TransformerFactory.newInstance().newTransformer();
            os = new FileOutputStream(outXML);
            t.transform(new DOMSource(doc), new StreamResult(os));
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        } finally {
            if ( os != null ) {
                try { os.close(); } catch (Exception e) { }
            }
        }
    }
}
