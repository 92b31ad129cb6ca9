package com.mathworks.toolbox.optim;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJSlider;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * value is kept on the slider's integer scale 0..1000000, not in the caller's units; doubleToInt
 * and intToDouble map between it and lowerBound..upperBound.
 */
public class LabeledSlider extends CooperativeWidget implements ActionListener, ChangeListener  {
        protected int value;
        double defaultValue;
        protected MJSlider slider;
        protected LabeledSliderTextField textField;
        private String widgetIdentifier;

        double lowerBound;
        double upperBound;


        MJLabel label;
        private MJRadioButton defaultRB = new MJRadioButton ();
        private MJRadioButton specifyRB = new MJRadioButton (" "+
            OptimGUI.getString("label.specify"));

        // Button/TextField listeners to listen to defaultRB and specifyRB
        private ButtonListener fButtonListener = new ButtonListener();
        private TextFieldListener textFieldListener = new TextFieldListener();

        /**
         * @param identifier is the identifying key of the widget
         * @param defValue takes a double between lowBound and upBound
         *
         */
        public LabeledSlider(String identifier, String labelString, double defValue, double lowBound, double upBound) {
            lowerBound = lowBound;
            upperBound = upBound;
            // Example: defValue 2.5 with bounds 0..10 stores 250000.
            value=doubleToInt(defValue);
            defaultValue=defValue;
            widgetIdentifier=identifier;
            label = new MJLabel(labelString);
            textField = new LabeledSliderTextField();
            defaultRB.setText(OptimGUI.getString("label.useDefaultColon")
                              +" "+valueToText(value));
            // This text is set before the document listener is registered, so it does not select
            // specifyRB.
            textField.setText(valueToText(value));
            // set the component name to be used with guitestif
            textField.setName(identifier+"TF");
            defaultRB.setName(identifier+"DefaultRB");
            specifyRB.setName(identifier+"SpecifyRB");
            // set preferred sizes so that width not based on size of rb text fields
            Dimension dim = textField.getPreferredSize();
            dim.width=50;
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
            // Register listeners for keeping defaultRB and specifyRB updated
            specifyRB.addActionListener(fButtonListener);
            defaultRB.addActionListener(fButtonListener);
            // Register listener to listen to textfield, doesn't use ActionListener
            // because we need to listen for non-ENTER textfield changes
            textField.getDocument().addDocumentListener(textFieldListener);
            
            // The 0..1000000 range must match the constant used in doubleToInt and intToDouble.
            slider = new MJSlider(0,1000000,value);
            slider.setName(identifier+"Slider");
            dim = slider.getPreferredSize();
            dim.width=50;
            slider.setPreferredSize(dim);
            
            textField.addActionListener(this);
            // Listen for focus lost so pressing tab or switching panels will change values
            textField.addFocusListener(new FocusAdapter(){
                public void focusLost(FocusEvent e) {
                    // The event argument is never read, so null is passed.
                    actionPerformed(null);
                }
            });
            // Registered after the slider gets its initial value, so construction does not fire
            // stateChanged.
            slider.addChangeListener(this); // ChangeListener void stateChanged (ChangeEvent e)

            // Make sure text box and slider conform to their bounds
            actionPerformed(null);
            
        }


        /**
         * cleanup() to attempt to remove circular references for GC
         */
        public void cleanup(){
            // Only focus listeners are removed; action, change and document listeners stay
            // registered.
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


        public void setDefault(){
            // slider.setValue fires stateChanged and setText fires the document listener, and both
            // select specifyRB, so defaultRB must be selected last.
            slider.setValue(doubleToInt(defaultValue));
            textField.setText(valueToText(doubleToInt(defaultValue)));
            defaultRB.setSelected(true);
        }


        public void setEnabled(boolean b){
            label.setEnabled(b);
            slider.setEnabled(b);
            textField.setEnabled(b);
            specifyRB.setEnabled(b);
            defaultRB.setEnabled(b);
        }

        /**
         * set the text in the defaultRB based on the widget's default value.
         * @param defaultText
         */
        public void setTextForDefaultRadio(String defaultText){
            // An empty default shows the label without a colon or value. A null argument throws
            // NullPointerException.
            if (defaultText.equals("")){
                defaultRB.setText(OptimGUI.getString("label.useDefault"));
            } else {
                defaultRB.setText(OptimGUI.getString("label.useDefaultColon")
                                  +" "+defaultText);
            }
        }

        /**
         * Row i holds the label and defaultRB; row i+1 holds specifyRB, text field and slider.
         * Returns i+2, the next free row.
         */
        public int addToPanel(MJPanel panel,GridBagConstraints c,int i){
            Insets labelInsetsInner = new Insets(0, 10, 5, 0);
            Insets labelInsets = new Insets(0, 2, 5, 0);
            Insets textFieldInsets = new Insets(0, 5, 5, 10);

            c.gridx=0;
            c.gridy=i;
            c.insets = labelInsetsInner;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_START;
            c.weightx = 0.0;
            c.gridwidth=1;
            panel.add(label,c);  
            c.gridx=1;
            c.insets = labelInsets;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_START;
            c.weightx=0.0;
            c.gridwidth=3;
            panel.add(defaultRB,c);
            c.gridx=1;
            i++;
            c.gridy=i;
            c.insets = labelInsets;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_START;
            c.weightx=0.0;
            c.gridwidth=1;
            panel.add(specifyRB,c);

            c.gridx=2;
            c.insets = labelInsets;
            c.fill=GridBagConstraints.HORIZONTAL;
            c.weightx=1.0;
            c.gridwidth=1;
            panel.add(textField,c); 
            c.gridx=3;
            c.insets = textFieldInsets;
            c.gridwidth=1;
            panel.add(slider,c);
            i++;

            return i;
        }


        public void removeFromPanel(MJPanel panel){
            panel.remove(label);
            panel.remove(textField);
            panel.remove(slider);
            panel.remove(specifyRB);
            panel.remove(defaultRB);
        } 



        /**
         * Fires on any slider change, including slider.setValue from setInternalValue, so
         * programmatic changes also select specifyRB.
         */
        public void stateChanged(ChangeEvent e) {
            // Change Radio Button
            specifyRB.setSelected(true);
            // Change Value
            setInternalValue(slider.getValue());
        }

        /**
         * Called with null on focus loss, drop and construction. Unparseable text or a value
         * outside the bounds restores the text from the last accepted value.
         */
        public void actionPerformed(ActionEvent e){
            try{
                setInternalValue(textToValue(textField.getText()));
            }catch(Exception e1){
                // If the user entered an illegal value, reset the value
                textField.setText(valueToText(value));
            }
        }

       
        protected void setInternalValue(int newInternalValue)
            throws IllegalArgumentException{

            // Checked on the slider scale, so a number outside lowerBound..upperBound maps outside
            // 0..1000000 and is rejected.
            if(newInternalValue<slider.getMinimum() || newInternalValue>slider.getMaximum())
                throw new IllegalArgumentException();
            else if (newInternalValue != value) {
                // value is updated before the text and slider, so the stateChanged that
                // slider.setValue triggers sees no change and does not notify a second time.
                value=newInternalValue;
                String tempString = valueToText(value);
                textField.setText(tempString);
                slider.setValue(value);
                notifyListeners();
            }

        }

        /** Takes a string from the optionStruct and sets the internal value
         * and display string
         * @param optionString
         */
        public void setValue(String optionString){
            // Set Value
            if (optionString.equals("[]")){
                // The slider, value and text are reset to the default. defaultRB is selected last
                // because slider.setValue and setText select specifyRB.
                slider.setValue(doubleToInt(defaultValue));
                textField.setText(valueToText(doubleToInt(defaultValue)));
                defaultRB.setSelected(true);
            } else {
                // NumberFormatException or IllegalArgumentException reaches the caller, and
                // specifyRB is then left unselected.
                setInternalValue(textToValue(optionString));
                specifyRB.setSelected(true);
            }
        }

        public String getValue() {
            if (defaultRB.isSelected()){
                // "[]" stands for the default in the options structure.
                return "[]";
            } else {
                return valueToText(value);
            }
        }

        protected int textToValue(String text){
            // Double.valueOf throws NumberFormatException for non-numeric text.
            return doubleToInt((Double.valueOf(text)));
        }

        protected String valueToText(int value) {
            return Double.toString(intToDouble(value));
        }

        /****************** Private Methods *******************/

        /**
         * For conversion between our range (min,max) and the JSlider's increment.
         * 0 is the JSlider's min, 1000000 is it's max
         */
        private int doubleToInt(double doubleValue){
            // Example: bounds 0..10 and 2.5 give 250000. Rounds to the nearest step. Equal
            // bounds divide by zero.
            double tempDouble = 1000000*(doubleValue-lowerBound)/((upperBound-lowerBound));
            return (int) Math.rint(tempDouble);
        }

        private double intToDouble (int intValue) {
            // upperBound is a double, so the product is computed in double and cannot overflow
            // int. Example: 250000 with bounds 0..10 gives 2.5.
            double tempDouble = lowerBound + intValue*(upperBound-lowerBound)/1000000;
            return tempDouble;
        }

        /**
         * Button listeners that notify all CooperativeWidget listeners whenever
         * a button is clicked for this widget so the others may be updated.
         *
         */
        private class ButtonListener implements ActionListener {
            public void actionPerformed(ActionEvent e){
                notifyListeners();
            }
        }

        /**
         * This class listens to the textfield and selects specifyRB whenever
         * its contents have been changed.
         */
        private class TextFieldListener implements DocumentListener {
            /**
             * Fires for programmatic setText too, not only for typing.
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

        private class LabeledSliderTextField extends MJTextField {

            public LabeledSliderTextField() {
                super();
            }

            /**
             * A drop re-parses the text, as Enter and focus loss do.
             */
            public void drop(DropTargetDropEvent e) {
                // Update the value from the dropped text
                actionPerformed(null);
            }
        }



    }
