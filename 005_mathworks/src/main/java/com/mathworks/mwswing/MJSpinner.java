package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.text.JTextComponent;

/**
 * A JSpinner that supports GUI threading checks and, except on Macintosh,
 * registers the shared appearance focus listener on its text editor.
 */
public class MJSpinner extends JSpinner  {
    /**
     * Create a new MJSpinner with the default model.
     */
    public MJSpinner() {
	super();
	initialize();
    }
    
    public MJSpinner(SpinnerModel model) {
        super(model);
        initialize();
    }
    
    private void initialize() {
        addSafetyListeners();
        // On Macintosh no appearance focus listener is registered on the editor.
        if ( ! PlatformInfo.isMacintosh() ) {
            addAppearanceFocusListener();       
        }  
    }

    public void updateUI() {
        // The superclass UI update runs between exempt() and reinstate().
        BareSwingDetector.exempt();
        super.updateUI();
        BareSwingDetector.reinstate();
    }

    private void addSafetyListeners() {
	if (MJUtilities.threadingChecksEnabled()) {
            // Listens to value changes on the spinner itself.
            this.addChangeListener(new ChangeSafetyListener(this));
	    this.addPropertyChangeListener(new PropertySafetyListener(this));
	}
    }
    
    /*
      Register the shared appearance focus listener on the editor's text
      component, if there is one.
    */
    protected void addAppearanceFocusListener () {
        JTextComponent editorComponent = getTextComponent();

        if (editorComponent != null) {
            editorComponent.addFocusListener(
                                   MJTextField.sAppearanceFocusDispatcher);
        }
    }
    
    /*
      Remove the shared appearance focus listener from the editor's text
      component, if there is one.
     */    
    protected void removeAppearanceFocusListener(){
        JTextComponent editorComponent = getTextComponent();
        
        if (editorComponent != null){
            editorComponent.removeFocusListener(
                                     MJTextField.sAppearanceFocusDispatcher);                    
        }        
    }
    
    /**
     * Uses the text field of a DefaultEditor, or the editor itself when it is a JTextComponent.
     * Any other editor gives null, and no listener is added or removed.
     */
    private JTextComponent getTextComponent() {
        JTextComponent editorComponent = null;
        JComponent editor = getEditor();
        
        if (editor instanceof JSpinner.DefaultEditor){
            editorComponent = ((JSpinner.DefaultEditor) editor).getTextField();
        } else if (editor instanceof JTextComponent){            
            editorComponent = (JTextComponent) editor;        
        }

        return editorComponent;
    }
    
       /**
     * Changes the editor used to display the value, moving the appearance
     * focus listener to the new editor on non-Macintosh platforms.
     */
    public void setEditor(final JComponent editor) {
	// Removing before the editor is replaced keeps the shared listener from staying on the old
	// editor. It is then added to the new one.
	if ( ! PlatformInfo.isMacintosh() ) {
            removeAppearanceFocusListener();        
        }
        super.setEditor(editor);     

	if ( ! PlatformInfo.isMacintosh() ) {
            addAppearanceFocusListener();        
        }
    } 

  /**
   * Gives the spinner and the text field of its default editor the accessible name.
   */
  public void setDefaultEditorAccessibleName(String name)
  {
    if(getEditor() instanceof DefaultEditor) {
      ((DefaultEditor)getEditor()).getTextField().getAccessibleContext().setAccessibleName(name);
      getAccessibleContext().setAccessibleName(name);
    } else {
      throw new IllegalStateException("Editor must be a DefaultEditor");
    }
  }
}
