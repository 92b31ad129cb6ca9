package com.mathworks.toolbox.sl3d.preferences;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSpinner;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.util.ResourceBundle;

import javax.swing.SpinnerModel;
import javax.swing.SwingUtilities;

/**
 * Describes a single parameter spinner with a label.
 *
 */
public class SpinnerPrefsDescriptor extends PrefsDescriptor {
    private MJSpinner fSpinner;       
    /**
     * -1 is the baseline until configPrefsWidget loads the current preference. It is compared
     * against the spinner value to detect a change.
     */
    private Integer fInitialValue = -1;

    /**
     * This placeholder in the setPrefs template is replaced by the spinner value.
     */
    private static final String SPIN_TAG = "%<spin>";
    private SpinnerModel fSpinnerModel;
    private LayoutManager fLayout;
    
    /* Allocate the layout stuff once to save time - leave some left
       margin to offset the checkbox items */
    private static GridBagLayout gbLayout = new GridBagLayout();
    /**
     * These constraints are shared by every instance. Each component added with them is stacked in
     * column 0 under the previous one, stretched horizontally, with 6 pixels left and 3 pixels
     * right margin.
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
     * Create a spinner preference descriptor which uses a label and a spinner.
     *
     * @param name     Parameter name for building the resource strings
     * @param model    Spinner Model
     * @param layout   Layout manager for grouping the label and spinner
     */
    public SpinnerPrefsDescriptor(String name, SpinnerModel model, LayoutManager layout) {
        super(name);
        fSpinnerModel = model;
        fLayout = layout;
    }

    /**
     * Create a spinner preference descriptor which uses a label and a spinner.
     * The layout manager is set to a single row with two columns for the label and parameter.
     *
     * @param name     Parameter name for building the resource strings
     * @param model    Spinner Model
     */
    public SpinnerPrefsDescriptor(String name, SpinnerModel model) {
        super(name);
        fSpinnerModel = model;
        // By default there is one row: the label on the left and the spinner on the right.
        fLayout = new GridLayout(1,2);
    }

    /* Create Swing Components for the descriptor */
    public void  addPrefsWidget(MJPanel panel, ResourceBundle res) {
        /* let the parent read the resource strings */
        super.addPrefsWidget(panel,res);

        /* create another panel to hold the label/spinner combo */
        MJPanel descriptorPanel = new MJPanel(fLayout);

        /* create the panel that holds the label */
        MJPanel labelPanel = new MJPanel();
        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,6,2));

        /* create a panel that holds the input field. The default layout
           manager fills the panel with the input widget  */
        MJPanel inputFieldPanel = new MJPanel();
        inputFieldPanel.setLayout(gbLayout);

        /* add the preferences descriptor's label */
        String prompt = getPrompt();
        // Without a prompt no label panel is added, so the spinner takes the first cell of the
        // descriptor layout.
        if (prompt != null) {
            MJLabel promptLabel = new MJLabel(prompt, MJLabel.LEFT);
            labelPanel.add(promptLabel);
            descriptorPanel.add(labelPanel);
        }

        /* Configure the spinner and give it a name */
        fSpinner = new MJSpinner(fSpinnerModel);
        // The component name is derived from the parameter; name "Foo" gives "Foo_Spinner".
        fSpinner.setName(fParamName + "_Spinner");
        inputFieldPanel.add(fSpinner,gbc);
                     
        /* add the completed spinner to the descriptor panel */  
        descriptorPanel.add(inputFieldPanel);

        /* add the subtree to the main panel */
        panel.add(descriptorPanel);
    }

    /* Set the value of the spinner box */
    public void configPrefsWidget(Object value) {                      
        // The value must be a String holding a decimal integer, or this throws. The baseline is
        // stored at once, while the spinner update is deferred to the Swing thread.
        fInitialValue = Integer.valueOf((String)value);
        SwingUtilities.invokeLater(new Runnable() {                    
            public void run() {                             
                fSpinner.setValue(fInitialValue);     
            }   
        });
    }

    public String getSetPrefsString() {
        // Requires addPrefsWidget to have created the spinner, and the model must yield Integer
        // values.
        Integer currentValue = (Integer)fSpinner.getValue();

        /* build the replacement string */
        TaggedString tagSetString = new TaggedString(super.getSetPrefsString());

        /* check that we got a setPrefs string */
        if (tagSetString.toString() == null)
            return null;
        
        String setPrefsString = null;
        /*
         * Set the preference string if any preference has changed since
         * this was the last call to getPrefsString
         */
        if (currentValue.compareTo(fInitialValue) != 0) {
            // For example, template "x = %<spin>" with value 5 gives "x = 5".
            setPrefsString = tagSetString.replaceTag(SPIN_TAG,currentValue.toString());
            fInitialValue = currentValue;
        }
        return setPrefsString;
    }
}
