package com.mathworks.toolbox.optim;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ButtonGroup;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A LabeledText CooperativeWidget widget has a label, a textfield, a specify
 * radio button, and it takes a String defaultValue, and a String identifier.
 * Each CooperativeWidget is responsible for determining whether to show use the
 * defaultValue or to use the value the user entered in the textfield.
 */
public class LabeledText extends CooperativeWidget {
    /**
     * Named LabeledTextTF so that a drop into the field also notifies listeners.
     */
    LabeledTextTF textField;
    MJPanel panel;
    MJLabel label;
    private MJRadioButton defaultRB = new MJRadioButton();
    private MJRadioButton specifyRB = new MJRadioButton(" "+
                    OptimGUI.getString("label.specify"));
   
    // Button/TextField listeners to listen to defaultRB and specifyRB
    private ButtonListener fButtonListener = new ButtonListener();
    private TextFieldListener textFieldListener = new TextFieldListener();

    /**
     * Holds the default text and never changes afterwards; setValue compares against it to decide
     * whether to show the default.
     */
    private String value;
    private String widgetIdentifier;



public LabeledText(String identifier, String labelText, String defaultValue){
    label = new MJLabel(labelText);
    value = defaultValue;
    widgetIdentifier=identifier;
    defaultRB.setText(OptimGUI.getString("label.useDefaultColon")
                      +" "+value);
    // textField uses LabeledTextTF to get the dragging listener
    // so that manual textfield updates change value
    textField = new LabeledTextTF();
    // set the component name to be used with guitestif
    textField.setName(identifier+"TF");
    defaultRB.setName(identifier+"DefaultRB");
    specifyRB.setName(identifier+"SpecifyRB");
    // set preferred sizes so that width not based on size of rb text fields
    Dimension dim = textField.getPreferredSize();
    // A small preferred width keeps the field from sizing itself to its text; addToPanel stretches
    // it with HORIZONTAL fill.
    dim.width=20;
    textField.setPreferredSize(dim);
    dim = defaultRB.getPreferredSize();
    dim.height=OptimGUI.getOptimGUI().getCoopWidgetHeight();
    defaultRB.setPreferredSize(dim);
    dim = specifyRB.getPreferredSize();
    dim.height=OptimGUI.getOptimGUI().getCoopWidgetHeight();
    specifyRB.setPreferredSize(dim);


    // Put RBs in buttongroup
    ButtonGroup defaultRBGroup = new ButtonGroup();
    defaultRBGroup.add(defaultRB);
    defaultRBGroup.add(specifyRB);
    // By default, defaultRB selected
    defaultRB.setSelected(true);
    // Document listener on text field, since it needs to react
    // on non-entered text changes
    textField.getDocument().addDocumentListener(textFieldListener);
    // Register listeners for keeping defaultRB and specifyRB updated
    specifyRB.addActionListener(fButtonListener);
    defaultRB.addActionListener(fButtonListener);
    textField.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent event){
            // Enter and focus loss only notify listeners; the text is read later through getValue.
            doAction();
        }
    });
    textField.addFocusListener(new FocusAdapter(){
        public void focusLost(FocusEvent e){
            doAction();
        }
    });
}


/**
 * cleanup() to attempt to remove circular references for GC
 */
public void cleanup(){
    // Only focus listeners are removed; action and document listeners stay registered.
    FocusListener fcsList[] = textField.getFocusListeners();
    // Remove all listeners
    for (FocusListener fl:fcsList){
        textField.removeFocusListener(fl);
    }
}


/**
 * Name of widget
 * @return
 */
public String getWidgetIdentifier(){
    return widgetIdentifier;
}

/**
 * setEnabled enables/disables a widget
 * @param b
 */
public void setEnabled(boolean b){
    // set defaultRB and specifyRB (in an RB group) to the same setting
    label.setEnabled(b);
    textField.setEnabled(b);
    specifyRB.setEnabled(b);
    defaultRB.setEnabled(b);
}



/**
 * setDefault() resets the widget
 */
public void setDefault(){ 
    // setText fires the document listener, which selects specifyRB, so defaultRB must be selected
    // afterwards.
    textField.setText("");
    defaultRB.setSelected(true);
}

/**
 * Single path for Enter, focus loss, drop and radio clicks to notify cooperating widgets.
 */
private void doAction(){
    notifyListeners();
}

/**
 * Return value of widget.
 * @return
 */
public String getValue(){
    // "[]" stands for the default in the options structure; otherwise the raw text is returned
    // unparsed.
    if (defaultRB.isSelected()){
        return "[]";
    } else {
        return textField.getText();
    }
}

/**
 * Change value of widget based on string from options structure.
 * @param optionStructValue
 */
public void setValue(String optionStructValue){ 
    // A value equal to the default is shown as the default, so getValue then returns "[]" instead
    // of that value. A null argument throws NullPointerException.
    if (optionStructValue.equals(value)||optionStructValue.equals("[]")) {
        textField.setText("");
        defaultRB.setSelected(true);
    } else {
        // Selecting specifyRB first is harmless because setText selects it again through the
        // document listener.
        specifyRB.setSelected(true);
        textField.setText(optionStructValue);
    }
}

/**
 * Set the text in the defaultRB based on the widget's default value.
 * @param defaultText
 */
public void setTextForDefaultRadio(String defaultText){
    if (defaultText.equals("")){
        defaultRB.setText(OptimGUI.getString("label.useDefault"));
    } else {
        defaultRB.setText(OptimGUI.getString("label.useDefaultColon")
                          +" "+defaultText);
    }
}

/**
 * Add widget to panel.
 * @param panel
 * @param c
 * @param row
 * @return
 */
public int addToPanel(MJPanel panel,GridBagConstraints c,int row){
    // Row `row` holds the label and defaultRB; the next row holds specifyRB and the text field.
    // Returns row+2, the next free row.
    Insets labelInsetsInner = new Insets(0, 10, 5, 0);
    Insets labelInsets = new Insets(0, 2, 5, 0);
    Insets textFieldInsets = new Insets(0, 5, 5, 10);

    c.gridx=0;
    c.gridy=row;
    c.insets = labelInsetsInner;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.LINE_START;
    c.weightx = 0.0;
    c.gridwidth=1;
    panel.add(label,c);  
    c.gridx=1;
    c.gridy=row;
    c.insets = labelInsets;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.LINE_START;
    c.weightx=0.0;
    c.gridwidth=3;
    panel.add(defaultRB,c);
    c.gridx=1;
    row++;
    c.gridy=row;
    c.insets = labelInsets;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.LINE_START;
    c.weightx=0.0;
    c.gridwidth=1;
    panel.add(specifyRB,c);
    c.gridx=2;
    c.gridy=row;
    c.insets = textFieldInsets;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.LINE_END;
    c.weightx=1.0;
    c.gridwidth=2;
    panel.add(textField,c);  
    row++;
    return row;
}



/**
 * Remove widget from panel.
 * @param panel
 */
public void removeFromPanel(MJPanel panel){
    panel.remove(label);
    panel.remove(textField);
    panel.remove(specifyRB);
    panel.remove(defaultRB);
}


    private class LabeledTextTF extends MJTextField {

        public LabeledTextTF(){
            super();
        }
        // Get textField to update value when it receives a drop
        public void drop(DropTargetDropEvent e) {
            // A drop notifies listeners, as Enter and focus loss do.
            doAction();
        }
    }

    /**
     * Button listeners that notify all CooperativeWidget listeners whenever
     * a button is clicked for this widget so the others may be updated.
     *
     */
    private class ButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e){
             doAction();
        }
    }

    /**
     * This class listens to the textfield and selects specifyRB whenever
     * its contents have been changed.
     */
    private class TextFieldListener implements DocumentListener {
        /**
         * Fires for programmatic setText too, which is why defaultRB is always selected after
         * setText.
         */
        public void insertUpdate(DocumentEvent e) {
            // Select specifyRB whenver textfield is contents change
            specifyRB.setSelected(true);
        }
        public void removeUpdate(DocumentEvent e) {
            // Select specifyRB whenver textfield is contents change
            specifyRB.setSelected(true);
        }
        public void changedUpdate(DocumentEvent e) {}
    }

}
