/*
 * Preference shown as a labelled text field. Loaded values are pushed into the field on the Swing
 * event thread, and a commit turns edited text into a set command by filling the "%<string>" tag.
 */
package com.mathworks.toolbox.vr.preferences;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public class StringPrefsDescriptor extends PrefsDescriptor {
  
  protected MJTextField fText;
  protected String      fInitialText;
  
  /**
   * The tag matches case-insensitively, because TaggedString's one-argument constructor turns that
   * mode on.
   */
  protected static final String STRING_TAG = "%<string>";
  
  private MGridLayout fLayout;
  
  boolean validatePrefsText(String s) {return true;}
  
  public StringPrefsDescriptor(String paramName) {
    super(paramName);
    fLayout = new MGridLayout(1, 2);
  }
  
  public StringPrefsDescriptor(String paramName, MGridLayout layout) {
    super(paramName);
    fLayout = layout;
  }
  
  
  public void addPrefsWidget(MJPanel p, ResourceBundle res) {
    super.addPrefsWidget(p, res);
    MJPanel panel = new MJPanel(fLayout);
    panel.add(new MJLabel(getPrompt(), MJLabel.LEFT));
    fText = new MJTextField();

    panel.add(fText);
    p.add(panel);
  }
  
  private class SafeSetText implements Runnable{
    public void run() {
      fText.setText(fInitialText);
      fText.setCaretPosition(0);
    }
  }
  
  /**
   * The value must be a String or null; invokeLater defers the field update to the event thread,
   * whichever thread delivers the value.
   */
  public void configPrefsWidget(Object initialValue) {
    fInitialText = (String)initialValue;
    SwingUtilities.invokeLater(new SafeSetText());
  }
  
  /**
   * A null setPrefs template also yields null. With template "x('%<string>')", editing "8080" to
   * "9000" gives "x('9000')", while leaving "8080" gives null.
   */
  public String getSetPrefsString() {
    // this ordering allows for validatePrefsText(..) to return false
    //    and thereby update the GUI
    String newText = fText.getText();
    if (!validatePrefsText(newText))
      return null;
    
    TaggedString cmd = new TaggedString(super.getSetPrefsString());
    if (cmd.toString() == null)
      return null;
    
    String returnCommand = null;
    // Unchanged text yields null. Updating fInitialText means a repeated commit sends nothing.
    if (!newText.equals(fInitialText)) {
      returnCommand = cmd.replaceTag(STRING_TAG, newText);
      fInitialText = newText;
    }
    return returnCommand;
  }
  
}
