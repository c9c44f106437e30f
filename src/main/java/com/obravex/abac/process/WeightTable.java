/*
 * Keeps a weight per entity expression, read from a text file of "expression=weight" lines and
 * written back in the same form. Unknown expressions read as DEFAULT (1). A satisfied result
 * resets a weight to 1, and each failure multiplies it by (1 - p), moving it towards 0.
 */
package com.obravex.abac.process;

import edu.stanford.peer.rbtm.credential.EntityExpression;
import edu.stanford.peer.rbtm.credential.StaticCredential;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

public class WeightTable {

    private int serialNo = 0;
    protected Hashtable table = new Hashtable(20);
    protected float p = 0.5f;
    protected final float SAT = 1f;
    protected final float FAIL = 0f;
    public float DEFAULT = SAT;



    public WeightTable(String weightTable, float p) {
	this(weightTable);
	// p is assigned after load() runs, which is fine because loading never reads p.
	this.p = p;
    }

    public WeightTable(String weightTable) {
	load(weightTable);
    }


    public void load(String weightTable) {
	try (BufferedReader in = new BufferedReader(new FileReader(weightTable))) {
	    // reading stops at the first exception, including end of file
	    while (true) {
		// At end of file readLine returns null and the StringTokenizer constructor throws, which
		// ends the loop. A missing file leaves the table empty.
		String line = in.readLine();
                StringTokenizer st = new StringTokenizer(line, "=");
                EntityExpression expr =
                    StaticCredential.getEntityExpression(st.nextToken() );
		// A line without "=" makes this nextToken throw, so reading stops there and entries
		// already read are kept.
		Float weight = new Float(st.nextToken());
		table.put(expr, weight);
	    }
	} catch (Exception ex) {	}
    }

    public void save(String weightTable) {
	try (PrintStream out = new PrintStream(new FileOutputStream(weightTable))) {
	    Iterator i = table.keySet().iterator();
	    while (i.hasNext() )  {
		EntityExpression key = (EntityExpression)i.next();
		out.println(key + "=" + getWeight(key));
	    }
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }


    public float getWeight(EntityExpression r) {
	Float val = (Float)table.get(r);
	if (val == null) {
	    val = new Float(DEFAULT);
	    // The default is stored, so the next save writes this expression too.
	    table.put(r, val);
	}
	return val.floatValue();
    }


    public void addSatisfied(EntityExpression r) {
	Float val = (Float)table.get(r);
	if (val == null) {
	    val = new Float(DEFAULT);
	}
	val = new Float(update(val.floatValue(), SAT));
	table.put(r, val);
    }


    public void addFailed(EntityExpression r) {
	Float val = (Float)table.get(r);
	if (val == null) {
	    val = new Float(DEFAULT);
	}
	val = new Float(update(val.floatValue(), FAIL));
	table.put(r, val);
    }


    protected float update(float val, float u) {
	// With p = 0.5, failures take a weight 1 to 0.5 and then to 0.25, and one success sets it
	// straight back to 1.
	if (u == SAT) return 1.0f;
	return val*(1.0f-p) + u*p;
    }
}
