/*
 * Wraps a string template and replaces every occurrence of a tag with a value, matching
 * case-insensitively unless built with false as the second argument.
 */
package com.mathworks.toolbox.vr.preferences;

class TaggedString {
  private String fString;
  private boolean fCaseInsensitive;
  
  public TaggedString(String s) {
    super();
    fString = (s == null ? null : new String(s));
    fCaseInsensitive = true;
  }
  
  public TaggedString(String s, boolean caseSens) {
    super();
    fString = (s == null ? null : new String(s));
    fCaseInsensitive = caseSens;
  }
  
  public String toString() {return fString;}
  
  /**
   * A null template returns null. Only the part before each match stays in the search copy, so
   * inserted values are never rescanned; "a%<string>b%<string>" with "1" becomes "a1b1".
   */
  public String replaceTag(String tag, String newValue) {
    String returnString;
    String concat;
    String upperReturnString, upperTag;
    
    if (fString == null)
      return null;
    
    returnString = new String(fString);
    if (fCaseInsensitive) {
      upperReturnString = returnString.toLowerCase();
      upperTag          = tag.toLowerCase();
    } else {
      upperReturnString = returnString;
      upperTag          = tag;
    }
    
    // replace from the end so that earlier indices stay valid
    int i;
    while ( (i = upperReturnString.lastIndexOf(upperTag)) != -1) {
      concat = returnString.substring(0, i);
      concat += newValue;
      concat += returnString.substring(i + upperTag.length(), returnString.length());
      returnString = concat;
      upperReturnString = upperReturnString.substring(0, i);
    }
    
    return returnString;
  }
  
  public String replaceTag(String tag, int newValue) {
    return replaceTag(tag, Integer.toString(newValue));
  }
  
  /**
   * Uses Double.toString, so 2 becomes "2.0".
   */
  public String replaceTag(String tag, double newValue) {
    return replaceTag(tag, Double.toString(newValue));
  }
  
}
