/*
 * String preference that accepts only an integer within inclusive bounds and reports a rejected
 * entry in an error alert.
 */
package com.mathworks.toolbox.vr.preferences;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwt.dialog.MWAlert;

public class BoundIntPrefsDescriptor extends StringPrefsDescriptor {
  
  private int fLowerBound, fUpperBound;
  
  /**
   * A non-number or an out-of-range value, e.g. "70000" against 1025..65535, raises an alert
   * naming the prompt minus its last character, resets the field to the last loaded text and
   * returns false, so no set command is produced.
   */
  boolean validatePrefsText (String text) {
    Integer i;
    try {
      i = Integer.valueOf(text);
    } catch (NumberFormatException e) {
      i = null;
    }    
    if (i == null || i.intValue() < fLowerBound || i.intValue() > fUpperBound) {
      String prompt = getPrompt();
      MWAlert.errorAlert(null,
        "Invalid preference value", 
        "Value of \"" + 
        prompt.substring(0, prompt.length()-1) + 
        "\" must be an integer between " + fLowerBound + " and " + fUpperBound + ".", 
        1);
      configPrefsWidget(fInitialText);
      return false;
    } else {
      return true;
    }
  }
  
  public BoundIntPrefsDescriptor(String paramName, int lBound, int uBound) {    
    super(paramName);
    fLowerBound = lBound;
    fUpperBound = uBound;
  }
  
  public BoundIntPrefsDescriptor(String paramName, int lBound, int uBound, MGridLayout layout) {
    super(paramName, layout);
    fLowerBound = lBound;
    fUpperBound = uBound;
  }
  
}
