package com.mathworks.toolbox.sl3d.preferences;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * Describes a single parameter edit box with a label.
 *
 */
public class StringPrefsDescriptor extends PrefsDescriptor {
    protected MJTextField fText;
    /**
     * Holds the text last loaded by configPrefsWidget or last emitted by getSetPrefsString. Edits
     * are detected against it.
     */
    protected String fInitialText;

    /**
     * This placeholder in the setPrefs template is replaced by the field text.
     */
    private static final String STRING_TAG = "%<string>";
    private LayoutManager fLayout;
    
    /* Allocate all the layout stuff once to save time */
    private static GridBagLayout gbLayout = new GridBagLayout();
    /**
     * Shared by every instance. Each field is stacked in column 0, stretched horizontally, with 6
     * pixels left and 3 pixels right margin.
     */
    private static GridBagConstraints gbc = new GridBagConstraints();        
    static {
       gbc.weightx = 1.0;
       gbc.gridx = 0;
       gbc.gridy = GridBagConstraints.RELATIVE;
       gbc.fill = GridBagConstraints.HORIZONTAL;
       gbc.insets.left = 6;   
       gbc.insets.right = 3; 
    }

    /**
     * Create textfield preference descriptor which uses a label and a text field.
     *
     * @param name     Parameter name for building the resource strings
     * @param layout   Layout manager for grouping the label and text field
     */
    public StringPrefsDescriptor(String name, LayoutManager layout) {
        super(name);
        fLayout = layout;
    }

    /**
     * Create textfield preference descriptor which uses a label and a text field.
     * The layout manager is set to a single row with two columns for the label and parameter.
     *
     * @param name Parameter name for building the resource strings
     */
    public StringPrefsDescriptor(String name) {
        super(name);
        // By default there is one row: the label on the left and the text field on the right.
        fLayout = new GridLayout(1,2);
    }

    /* Create Swing Components for the descriptor */
    public void  addPrefsWidget(MJPanel panel, ResourceBundle res) {
        /* let the parent read the resource strings */
        super.addPrefsWidget(panel,res);

        /* create another panel to hold the label/textfield combo */
        MJPanel descriptorPanel = new MJPanel(fLayout);

        /* create the panel that holds the label */
        MJPanel labelPanel = new MJPanel();
        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,6,2));

        /* create a panel that holds the input field. The default layout
           manager fills the panel with the input widget  */
        MJPanel inputFieldPanel = new MJPanel();
        inputFieldPanel.setLayout(gbLayout);

        /* add the preferences descriptor's label */
        MJLabel promptLabel = new MJLabel(getPrompt(), MJLabel.LEFT);
        // Unlike the spinner, the label is added even when no prompt was found, which keeps the
        // text field in the second cell.
        labelPanel.add(promptLabel);
        descriptorPanel.add(labelPanel);

        /* Configure the text field, give it a name and attach a tooltip */
        fText = new MJTextField();
        fText.setName(fParamName + "_TextField");
        
        // The tooltip is optional. A missing key leaves the field without one.
        try {
            String toolTipString = "parameter." + fParamName + ".tooltip";
            String tip = res.getString(toolTipString);
            fText.setToolTipText(tip);
        } catch (MissingResourceException mre ) {
        }

        inputFieldPanel.add(fText,gbc);
                 
        /* add the completed textfield sub-tree to the descriptor panel */  
        descriptorPanel.add(inputFieldPanel);

        /* add the subtree to the main panel */
        panel.add(descriptorPanel);
    }

    /* Set the value of the text fields */
    public void configPrefsWidget(Object value) {                      
        // The value must be a String. The baseline is stored now, and the field update runs on the
        // Swing thread. The caret is reset to 0 so the start of long text is visible.
        fInitialText = (String) value;
        SwingUtilities.invokeLater(new Runnable() {                    
            public void run() {                             
                fText.setText(fInitialText);  
                fText.setCaretPosition(0);
            }   
        });
    }

    /* Method to validate text input in the field. Override it in classes
       derived from StringPrefsDescriptor as necessary. */
    boolean validatePrefsText(String text) {
        // The default accepts all text. Returning false makes getSetPrefsString return null, which
        // skips this parameter at commit and leaves the baseline unchanged.
        return true;
    }

    /**
     * Subclasses can override this to supply a different template.
     */
    public TaggedString getTaggedString() {
        /* build the replacement string */
        return new TaggedString(super.getSetPrefsString());
    }

    public String getSetPrefsString() {
        /* get the current text of the field */
        String textString = fText.getText();

        /* perform some verification on the string */
        if (!validatePrefsText(textString))
            return null;

        /* get the setPrefs replacement string */
        TaggedString tagSetString = getTaggedString();
                       
        /* check that we got a setPrefs string */
        if (tagSetString.toString() == null)
            return null;
        
        String setPrefsString = null;
        /*
         * Set the preference string if any preference has changed since
         * this was the last call to getPrefsString
         */
        if (!textString.equals(fInitialText)) {
            // For example, template "x = '%<string>'" with text abc gives "x = 'abc'". The text is
            // inserted as typed.
            setPrefsString = tagSetString.replaceTag(STRING_TAG, textString);
            fInitialText = textString;
        }
        return setPrefsString;
    }

    public String getText() {
        return fText.getText();
    }

    /**
     * This does not touch the baseline, so text set here is committed if it differs.
     */
    public void setText(String newText) {
        fText.setText(newText);
    }
}
