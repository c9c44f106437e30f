/*
 * Signs an XML domain document with an enveloped DSA signature. The constructor runs parameter
 * parsing, key loading, reading, signing and writing in that order. Unlike credential signing, it
 * always adds both transforms, always attaches the public key, and keeps the reference digest in
 * Base64. Any signing error exits the process.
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
import org.apache.xml.security.utils.Base64;

public class SignDomain extends Application {
    
    protected static String SIG_TYPE = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
    protected static String DIGEST_TYPE = "http://www.w3.org/2000/09/xmldsig#sha1";
    protected static String KEY_PAIR_TYPE = "DSA";
    
    protected PrivateKey privateKey = null;
    protected PublicKey publicKey = null;
    protected X509Certificate cert = null;
    
    /**
     * Set by signDoc from the first reference's digest and printed by printDigest.
     */
    protected String base64Digest;
    /**
     * Always the empty string after signing.
     */
    protected String hexDigest;
    
    public SignDomain(String[] argv) {
        super(argv);
        this.name = "SignDomain";
        parseParameters();
        getKeys();
        readDoc();
        signDoc();
        writeDoc();
    }
    
    protected void getKeys() {
        super.getKeys();
        // With no keys loaded a new DSA pair is generated; a key store failure is only printed,
        // leaving the keys as they were.
        if ( keys == null ) {
            generateKeyPair();
        } else {
            try {
                cert = (X509Certificate)keyStore.getCertificate(alias);
                publicKey = cert.getPublicKey();
                privateKey = (PrivateKey)keyStore.getKey(alias, password.toCharArray());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private void signDoc() {
        try {
            String baseURI = outXML.toURL().toString();
            XMLSignature sig =
                    new XMLSignature(doc, baseURI, SIG_TYPE);
            
            docElement.appendChild(sig.getElement());
            
            Transforms transforms = new Transforms(doc);
            transforms.addTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
            transforms.addTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments");
            // Under XML Signature, a "" reference drops comments from the digested document while
            // "#xpointer(/)" keeps them, so noComments chooses the first.
            String referenceURI = noComments
            ? "" : "#xpointer(/)";
            sig.addDocument(referenceURI, transforms, DIGEST_TYPE);
            
            // Only the public key goes into key info, never a certificate, even when one was
            // loaded.
            sig.addKeyInfo(publicKey);
            
            sig.sign(privateKey);
            
            // Reads the digest of the first reference, the only one added, and keeps it in Base64
            // for printDigest.
            byte[] elemDig = sig.getSignedInfo().item(0).getDigestValue();
            base64Digest = Base64.encode(elemDig);
            hexDigest = "";
        }
        catch (XMLSecurityException sec) {
            sec.printStackTrace();
            System.exit(1);
        } catch (MalformedURLException murle) {
            murle.printStackTrace();
            System.exit(1);
        } catch (Exception e) {
            // Any other exception also ends the process with status 1, so writeDoc never runs
            // after a failed signing.
            e.printStackTrace();
            System.exit(1);
        }

    }
    
    private void printDigest() {
        
        System.out.println(base64Digest);
        System.out.println(hexDigest);
    }
    
    private void generateKeyPair() {
        
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(KEY_PAIR_TYPE);
            kpg.initialize(512);
            KeyPair newKeyPair = kpg.generateKeyPair();
            this.privateKey = newKeyPair.getPrivate();
            this.publicKey = newKeyPair.getPublic();
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
        }
    }
    
    public static void main(String argv[]) {
        new SignDomain(argv);
    }
}
