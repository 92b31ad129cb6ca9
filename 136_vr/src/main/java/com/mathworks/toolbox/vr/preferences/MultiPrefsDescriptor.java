/*
 * Descriptor made of child descriptors: it nests their get expressions in one brace pair, chains
 * their set commands and hands each child its own element of a returned array.
 */
package com.mathworks.toolbox.vr.preferences;

public class MultiPrefsDescriptor extends PrefsDescriptor {
  protected PrefsDescriptor[] fMultiDesc;
  
  protected MultiPrefsDescriptor(String promptString, 
                                 PrefsDescriptor[] subDescList) {
    super(promptString);
    fMultiDesc = subDescList;
  }
  
  /**
   * Children with empty get strings are skipped; "a" and "b" give "{ a, b }", with the trailing ",
   * " cut off.
   */
  public String getGetPrefsString() {
    String s = "";
    String innerSep = ", ";
    
    for (int i = 0; i < fMultiDesc.length; ++i) {
      String t = fMultiDesc[i].getGetPrefsString();
      if (t != null && t.compareTo("") != 0)
        s += t + innerSep;
    }
    return "{ " + s.substring(0, s.length()-innerSep.length()) + " }";
  }

  public String getSetPrefsString() {
    String s = "";
    String interCmdSep = "; ";
    for (int i = 0; i < fMultiDesc.length; ++i) {
      String t = fMultiDesc[i].getSetPrefsString();
      if (t != null && t.compareTo("") != 0)
        s += t + interCmdSep;
    }
    return s;
  }
  
  /**
   * Expects an Object[] whose order follows fMultiDesc.
   */
  public void configPrefsWidget(Object initialValue) {
    Object[] a = (Object[])initialValue;
    for (int i = 0; i < fMultiDesc.length; ++i)
      fMultiDesc[i].configPrefsWidget(a[i]);
  }
  
}
