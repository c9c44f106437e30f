/*
 * Signs a small XML credential with the SignCredential and SignDomain tools, each run through its
 * constructor with command-line style arguments. It then checks that every output holds a
 * ds:Signature whose value verifies against the public key in that signature's own KeyInfo. All
 * files live in a temporary folder made for each test.
 */
package com.obravex.abac.credential;

import java.io.File;
import java.io.FileWriter;
import java.security.PublicKey;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.utils.Constants;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Signs a tiny credential with each tool and validates the written signature with Santuario.
 */
public class SignToolsTest {
    
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    
    @Test
    public void signCredential() throws Exception {
        File in = credential();
        File out = new File(tmp.getRoot(), "signed-credential.xml");
        // SignCredential runs twice on the same input, once with "-t" and once without, and both
        // outputs must validate.
        new SignCredential(new String[]{"-t", in.getPath(), out.getPath()});
        assertValid(out);
        File plain = new File(tmp.getRoot(), "signed-credential-without-t.xml");
        new SignCredential(new String[]{in.getPath(), plain.getPath()});
        assertValid(plain);
    }
    
    @Test
    public void signDomain() throws Exception {
        File in = credential();
        File out = new File(tmp.getRoot(), "signed-domain.xml");
        new SignDomain(new String[]{in.getPath(), out.getPath()});
        assertValid(out);
    }
    
    private File credential() throws Exception {
        File in = tmp.newFile("credential.xml");
        FileWriter w = new FileWriter(in);
        // The fixture holds an XML comment beside an element, so the signed input is not made of
        // elements alone.
        w.write("<Credential><!-- c --><Role>x</Role></Credential>");
        w.close();
        return in;
    }
    
    /** Parses the file, finds ds:Signature and checks it with the public key from KeyInfo. */
    private void assertValid(File f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getElementsByTagNameNS would match nothing and the null
        // check below would fail.
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(f);
        Element e = (Element)doc.getElementsByTagNameNS(Constants.SignatureSpecNS, "Signature").item(0);
        Assert.assertNotNull("no ds:Signature in " + f, e);
        // Secure validation off: the tools use dsa-sha1 and a generated 512-bit key.
        XMLSignature sig = new XMLSignature(e, f.toURI().toURL().toString(), false);
        // The key is read from the signature's own KeyInfo, so the check shows the document
        // matches the embedded key, not that any particular party signed it.
        PublicKey key = sig.getKeyInfo().getPublicKey();
        Assert.assertNotNull(key);
        Assert.assertTrue(sig.checkSignatureValue(key));
    }
}
