/*
 * Signs an XML document with an enveloped XML signature from the command line. The constructor
 * runs the whole job in a fixed order on state inherited from Application: parse parameters,
 * obtain keys, read the document, sign it and write it out. Keys come from the key store when the
 * base class loaded one, otherwise from a freshly generated DSA pair.
 */
package com.obravex.abac.credential;

import java.net.MalformedURLException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.transforms.Transforms;

public class SignCredential extends Application {
    
    /**
     * The DSA-SHA1 signature identifier must match the DSA keys loaded or generated.
     */
    protected static String SIG_TYPE = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
    protected static String DIGEST_TYPE = "http://www.w3.org/2000/09/xmldsig#sha1";
    protected static String KEY_PAIR_TYPE = "DSA";
    
    protected PrivateKey privateKey = null;
    protected PublicKey publicKey = null;
    protected X509Certificate cert = null;
    
    public SignCredential(String[] argv) {
        super(argv);
        this.name = "SignCredential";
        parseParameters();
        getKeys();
        readDoc();
        signDoc();
        writeDoc();
    }
    
    private void generateKeyPair() {
        
        if(DEBUG){
            out.println("Generating random keypair for use in signature");
            out.println("(useful for demo purposes only)");
        }
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(KEY_PAIR_TYPE);
            // Uses 512-bit DSA keys; if DSA is unavailable both keys stay null.
            kpg.initialize(512);
            KeyPair newKeyPair = kpg.generateKeyPair();
            this.privateKey = newKeyPair.getPrivate();
            this.publicKey = newKeyPair.getPublic();
        } catch (NoSuchAlgorithmException nsae) {
            if (DEBUG) { nsae.printStackTrace(); }
        }
    }
    
    protected void getKeys() {
        super.getKeys();
        // A null keys after the base call selects a generated pair instead of the key store.
        if ( keys == null ) {
            generateKeyPair();
        } else {
            try {
                cert = (X509Certificate)keyStore.getCertificate(alias);
                publicKey = cert.getPublicKey();
                privateKey = (PrivateKey)keyStore.getKey(alias,
                        password.toCharArray());
            }catch (Exception e) {
                cert = null;
                publicKey = null;
                e.printStackTrace();
            }
        }
    }
    
    protected void signDoc() {
        try {
            // The output file's URL serves as the base URI for resolving the signature's
            // references.
            String baseURI = outXML.toURL().toString();
            XMLSignature sig =
                    new XMLSignature(doc, baseURI, SIG_TYPE);
            
            // The signature element goes inside the root element, and the enveloped-signature
            // transform then removes it from the digested content.
            docElement.appendChild(sig.getElement());
            
            Transforms transforms = new Transforms(doc);
            transforms.addTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
            // The whole document is always referenced; this flag adds the with-comments
            // canonicalization to the reference's transforms.
            if ( includeTransform ) {
                transforms.addTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments");
            }
            sig.addDocument("", transforms, DIGEST_TYPE);
            // Key info carries the certificate when requested and loaded, otherwise the public
            // key, otherwise nothing.
            if ( includeCert && cert != null ) {
                sig.addKeyInfo(cert);
            } else if ( publicKey != null ) {
                sig.addKeyInfo(publicKey);
            }
            
            sig.sign(privateKey);
            
        } catch (XMLSecurityException xmlse) {
            xmlse.printStackTrace();
            // Any XML security or URL error ends the process with status 1 before writeDoc runs.
            System.exit(1);
        } catch (MalformedURLException murle) {
            murle.printStackTrace();
            System.exit(1);
        }
    }
    
    public static void main(String argv[]) {
        new SignCredential(argv);
    }
}
