/*
 * Lets an object render itself as an XML fragment for the negotiation log.
 */
package com.obravex.abac.test;

public interface XMLizable {

	public String toXML();
}
