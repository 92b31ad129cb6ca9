/*
 * Base for one preference. Resources loaded when its widget is added supply a prompt, a MATLAB
 * expression that reads the value and a command that writes it, and subclasses build and fill the
 * widget.
 */
package com.mathworks.toolbox.vr.preferences;

import com.mathworks.mwswing.MJPanel;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class PrefsDescriptor {
  
  private String fParamName, fPrompt, fGetPrefsString, fSetPrefsString;
  
  protected PrefsDescriptor(String paramName) {
    super();
    fParamName = paramName;
  }
  
  /**
   * The keys are "parameter.<name>.prompt", ".getPrefs" and ".setPrefs". A missing get defaults to
   * "''" so the value array keeps a slot, and a missing set stays null, so nothing is written.
   */
  protected void loadResources(ResourceBundle res) {
    if (fParamName != null) {
      try {
        fPrompt = res.getString("parameter." + fParamName + ".prompt");
      } catch (MissingResourceException e) {
        fPrompt = null;
      }
      
      try {
        fGetPrefsString = res.getString("parameter." + fParamName + ".getPrefs");
      } catch (MissingResourceException e) {
         fGetPrefsString = "''";
      }
      
      try {
        fSetPrefsString = res.getString("parameter." + fParamName + ".setPrefs");
      } catch (MissingResourceException e) {
        fSetPrefsString = null;
      }
    }
  }
  
  public String getPrompt()          {return fPrompt;}
  public String getGetPrefsString() {return fGetPrefsString;}
  public String getSetPrefsString()  {return fSetPrefsString;}
  
  public void addPrefsWidget(MJPanel p, ResourceBundle res) {
    loadResources(res);
  }
  
  public abstract void configPrefsWidget(Object o);
  
}
