/*
 * Static helpers that build a preferences panel from descriptors, read every value from MATLAB in
 * a single eval and write changed values back as one command string.
 */
package com.mathworks.toolbox.vr.preferences;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJPanel;

import java.util.ResourceBundle;

public class PrefsPanel extends MJPanel {

  private static Matlab sMatlab  = new Matlab();
  private static boolean fDispMatlabTalk = false;
  public static void setDispMatlabTalk(boolean state) {
    fDispMatlabTalk = state;
  }
  /**
   * Only the exact lowercase "on" turns the trace output on.
   */
  public static void setDispMatlabTalk(String s) {
    fDispMatlabTalk = (s.compareTo("on") == 0);
  }
  
  public static MJPanel createPrefsPanel(MJPanel panel, 
                                         ResourceBundle res,
                                         PrefsDescriptor[] desc) {

    for (int i = 0; i < desc.length; ++i)
      desc[i].addPrefsWidget(panel, res);
    
    return panel;
  
  }
  
  /**
   * For GeneralConfig the expression holds the editor's get string and then a nested "{ ... }" of
   * the three communication ones, so the second returned element is an array that the group
   * descriptor splits among its children.
   */
  public static void initPrefsPanel(ResourceBundle res,
                                    PrefsDescriptor[] desc) {
    String s = "";
    String innerSep = ", ";
    
    for (int i = 0; i < desc.length; ++i) {
      String t = desc[i].getGetPrefsString();
      if (t != null)
        s += t + innerSep;
    }
    
    // Build a cell array expression so that one eval returns all values
    String cmd = "{ " + s.substring(0, s.length() - innerSep.length()) + " }";
    if (fDispMatlabTalk)
      System.out.println("initPrefs: " + cmd);
                       
    Object[] in  = {cmd};
 
    sMatlab.feval("eval", in, 1, new PrefsGetObserver(desc));
  }
  
  /**
   * Set commands joined by "; " are run with no output; descriptors that return null, such as
   * unchanged or invalid fields, are left out.
   */
  public static void commitPrefsChanges(ResourceBundle res,
                                        PrefsDescriptor[] desc) {
    String innerSep = "; ";
    String s = "";
    
    for (int i = 0; i < desc.length; ++i) {
      String t = desc[i].getSetPrefsString();
      if (t != null && t.compareTo("") != 0)
        s += t + innerSep;
    }
    
    if (fDispMatlabTalk)
      System.out.println("commitPrefs: " + s);
    
    sMatlab.evalNoOutput(s);
  }

}
