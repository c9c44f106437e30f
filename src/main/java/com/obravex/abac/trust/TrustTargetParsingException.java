/*
 * Signals a trust-target spec that could not be parsed, keeping the offending input string.
 */
package com.obravex.abac.trust;

public class TrustTargetParsingException extends Exception
{
  private String data;

  public TrustTargetParsingException(String error, String offender) 
  {
    super(error);
    data=offender;
  }

  public String getData()
  {
    return data;
  }
}
