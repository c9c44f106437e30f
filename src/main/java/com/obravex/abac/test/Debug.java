/*
 * Static debug output shared by the test programs. debug prints a message only when its level key
 * is in the allowed set, and callers can add or remove keys. open sends that output to a file.
 * rbtmStart and rbtmStop swap System.out and System.err between rbtm.log and the console streams
 * captured at class load. sendFailure reports a flag read once from a system property.
 */
package com.obravex.abac.test;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashSet;

/**
 * This is a utility class to simplify and unify the display of debug
 * messages to the end user.
 * 
 *
 */
public class Debug {

    static PrintStream out = System.out;
    static PrintStream rbtm = System.out;
    static PrintStream sysOut = System.out;
    /**
     * Captured at class initialisation, so it is the console stream and never a file from open.
     */
    static PrintStream oldOut = out;
    static PrintStream sysErr  = System.err;
    static boolean failurePropagation;

    static int redirect = 0;

    static HashSet allowed = new HashSet();

    static {

	allowed.add("strategy");
	allowed.add("negotiate");
	allowed.add("root");
	allowed.add("message");
	allowed.add("linked");
	allowed.add("linking-goal");
	allowed.add("perform");
	allowed.add("newop");
	allowed.add("process");
	allowed.add("satisfaction");
	allowed.add("evidence");

	try {
	// With the property absent the flag is true. Any value other than "true", ignoring case, makes
	// it false.
	failurePropagation = 
	    System.getProperty("com.obravex.abac.Failure", "true").
	    equalsIgnoreCase("true");

	// The log is created in the working directory and truncated at each class load. If creation
	// fails, rbtm stays on System.out.
	rbtm=
	    new PrintStream(new FileOutputStream("rbtm.log"));
	} catch (Exception ex) {
	    ex.printStackTrace();
	}

    }

    public static boolean sendFailure() {
	return failurePropagation;
    }

    public static void addKey(String key) {
	allowed.add(key);
    }

    public static void removeKey(String key) {
	allowed.remove(key);
    }

    public static void open(String name) {
	try {
	    PrintStream old = out;
	    out = new PrintStream(new FileOutputStream(name));
	    // The previous file is closed, but the console stream never is.
	    if (old != sysOut) old.close();
	} catch (Exception ex) {
	    ex.printStackTrace(out);
	}
    }

    public static void close() {
	// If open was never called, this closes System.out.
	out.close();
    }

    public static void rbtmStart() {
        System.setOut(rbtm);
	System.setErr(rbtm);
    }

    public static void rbtmStop() {
        // Restores the streams that were current when the class loaded.
        System.setOut(sysOut);
 	System.setErr(sysErr);
    }


    public static void debug(String level, String message) {
	if (allowed.contains(level)) 
	    out.println(message);
    }
}
