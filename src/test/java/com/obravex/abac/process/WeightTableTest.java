/*
 * Loads a weight table from lines of the form expression=weight, covering a plain role, a linked
 * role and an intersection. It applies one failure and one success, then checks that saving and
 * reloading keeps both the updated and the untouched entries.
 */
package com.obravex.abac.process;

import static org.junit.Assert.assertEquals;

import edu.stanford.peer.rbtm.credential.StaticCredential;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WeightTableTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loadUpdateAndSaveRoundTrip() throws Exception {
        File file = folder.newFile("weights.txt");
        FileWriter w = new FileWriter(file);
        // Each weight is a power of two or a sum of two, so it is exact in binary floating point
        // and the zero-tolerance asserts below can compare exactly.
        w.write("Alice.student=0.5\nMedSup.partner.member=0.25\nA.r^B.s=0.75\n");
        w.close();
        WeightTable table = new WeightTable(file.getPath());
        assertEquals(0.25f, table.getWeight(StaticCredential.getEntityExpression("MedSup.partner.member")), 0f);
        assertEquals(0.75f, table.getWeight(StaticCredential.getEntityExpression("A.r^B.s")), 0f);
        // An expression that is absent from the file gets table.DEFAULT.
        assertEquals(table.DEFAULT, table.getWeight(StaticCredential.getEntityExpression("Bob.x")), 0f);

        table.addFailed(StaticCredential.getEntityExpression("Alice.student"));
        // One failure lowers Alice.student from 0.5 to 0.25.
        assertEquals(0.25f, table.getWeight(StaticCredential.getEntityExpression("Alice.student")), 0f);
        table.addSatisfied(StaticCredential.getEntityExpression("MedSup.partner.member"));
        // One success raises MedSup.partner.member from 0.25 to 1.
        assertEquals(1f, table.getWeight(StaticCredential.getEntityExpression("MedSup.partner.member")), 0f);

        File saved = new File(folder.getRoot(), "saved.txt");
        table.save(saved.getPath());
        WeightTable loaded = new WeightTable(saved.getPath());
        assertEquals(0.25f, loaded.getWeight(StaticCredential.getEntityExpression("Alice.student")), 0f);
        assertEquals(1f, loaded.getWeight(StaticCredential.getEntityExpression("MedSup.partner.member")), 0f);
        assertEquals(0.75f, loaded.getWeight(StaticCredential.getEntityExpression("A.r^B.s")), 0f);
    }
}
