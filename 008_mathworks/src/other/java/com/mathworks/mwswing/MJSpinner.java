package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.text.JTextComponent;

/**
 *  Subclass of <code>JSpinner</code> that adds checking if a routine is being
 *  executed in the EDT if threading checks are enabled.
 *  <p>
 * This subclass also supports the APPEARANCE_FOCUS mechanism on non-Mac platforms.
 */
public class MJSpinner extends JSpinner
{

  public MJSpinner()
  {
    initialize();
  }


  public MJSpinner(SpinnerModel model)
  {
    super(model);
    initialize();
  }


  private void initialize()
  {
    addSafetyListeners();

    // Appearance focus handling is not added on Macintosh, and setEditor skips it there as well.
    if (!PlatformInfo.isMacintosh()) {
      addAppearanceFocusListener();
    }
  }


  /**
   * The UI update is bracketed by BareSwingDetector.exempt and reinstate.
   */
  public void updateUI()
  {
    BareSwingDetector.exempt();
    super.updateUI();
    BareSwingDetector.reinstate();
  }


  private void addSafetyListeners()
  {
    if (MJUtilities.threadingChecksEnabled()) {
      addChangeListener(new ChangeSafetyListener(this));
      addPropertyChangeListener(new PropertySafetyListener(this));
    }
  }


  protected void addAppearanceFocusListener()
  {
    JTextComponent textComponent = getTextComponent();

    if (textComponent != null)
      textComponent.addFocusListener(MJTextField.APPEARANCE_FOCUS_DISPATCHER);
  }


  protected void removeAppearanceFocusListener()
  {
    JTextComponent textComponent = getTextComponent();

    if (textComponent != null)
      textComponent.removeFocusListener(MJTextField.APPEARANCE_FOCUS_DISPATCHER);
  }


  /**
   * Returns null for editors that are neither a DefaultEditor nor a text component. The focus
   * listener is then skipped.
   */
  private JTextComponent getTextComponent()
  {
    JTextComponent textComponent = null;
    JComponent editor = this.getEditor();

    if (editor instanceof JSpinner.DefaultEditor)
      textComponent = ((DefaultEditor)editor).getTextField();
    else if (editor instanceof JTextComponent)
      textComponent = (JTextComponent)editor;

    return textComponent;
  }


  /**
   * The listener is removed before super.setEditor and added after it, because getTextComponent
   * reads the current editor. This moves it from the old text field to the new one.
   */
  public void setEditor(JComponent editor)
  {
    if (!PlatformInfo.isMacintosh())
      removeAppearanceFocusListener();

    super.setEditor(editor);

    if (!PlatformInfo.isMacintosh())
      addAppearanceFocusListener();
  }


  /**
   * Convenience method to set the accessible name for the contained text field, if editor is a DefaultEditor
   * Calling instead of {@code setAccessibleName} will allow screen readers to correctly identify the component
   * (screen readers infer the name from the Accessible name)
   *
   * @param name the name to set
   */
  public void setDefaultEditorAccessibleName(String name)
  {
    // Sets the name on both the text field and the spinner. Any other editor type throws
    // IllegalStateException.
    if(getEditor() instanceof DefaultEditor) {
      ((DefaultEditor)getEditor()).getTextField().getAccessibleContext().setAccessibleName(name);
      getAccessibleContext().setAccessibleName(name);
    } else {
      throw new IllegalStateException("Editor must be a DefaultEditor");
    }
  }
}
