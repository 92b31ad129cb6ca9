package com.mathworks.toolbox.distcomp.ui.widget;

import static com.mathworks.toolbox.distcomp.ui.widget.DimensionConstants.INTEGERVECTORVIEW_UI_WIDTH;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.distcomp.ui.ClickAwayFocusListener;
import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Property;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * A specific instantiation of a property widget that encapsulates the creation and event processing necessary to handle a vector of Double Integers.
 */
public class IntegerVectorView extends ConfigurablePropertyView
{
        private final MJTextField fIntegerVectorTextField;
        
        //TODO: Move inf constant into a resource bundle so we can localize this.
        private static final String INF = "inf";
        /**
         * This is the sentinel for "no value". convertToDoubleArray returns it for blank input,
         * and commitEdit unsets the property when it sees it.
         */
        private static final String EMPTY_VALUE = "";
        
        public IntegerVectorView(Property p, String fieldName) { 
            super(p);
            
            this.fIntegerVectorTextField = createIntegerVectorTextField(fieldName);
            
            // setText does not fire the action listener, so displaying the initial value commits
            // nothing.
            this.updateUI(this.getProperty().getValue());
            // Automatically create the JTextField with the use default overlay
            addLine(this.addUseDefaultOverlayDecorator(this.fIntegerVectorTextField, fieldName), 8);
            
            // Only make a defaultValueDecorator if there is an actual default value to display!
            if (this.getProperty().getPropertyInfo().hasDefaultString()) {
                addLine(this.createDefaultValueDecorator());   
            }
        }
        
        private MJTextField createIntegerVectorTextField(String name) {
            final MJTextField msTextField = new MJTextField();
            
            //Set our UI element's dimension
            msTextField.setMinimumSize(new Dimension(INTEGERVECTORVIEW_UI_WIDTH, (int) msTextField.getPreferredSize().getHeight()));
            msTextField.setMaximumSize(new Dimension(INTEGERVECTORVIEW_UI_WIDTH, (int) msTextField.getPreferredSize().getHeight()));
            msTextField.setSize(new Dimension(INTEGERVECTORVIEW_UI_WIDTH, (int) msTextField.getPreferredSize().getHeight())); 
            msTextField.setPreferredSize(new Dimension(INTEGERVECTORVIEW_UI_WIDTH, (int) msTextField.getPreferredSize().getHeight()));
            
            // Install listeners that will tell the property to evaluate the String when the user has finished typing it.
            msTextField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    commitEdit();
                    // Move the focus away from the text field once the value is committed.
                    msTextField.getParent().requestFocus();
                 }
            });
            msTextField.addFocusListener(new ClickAwayFocusListener(msTextField, new Runnable(){
                  public void run() {
                     commitEdit();
                  }
            }));
            
            msTextField.addContextMenu(new GlassPaneTextContextMenu());
            
            msTextField.setName(name);
            return msTextField;
        }
        
        /**
         * DefaultValue shows as empty text. A Double shows as one number. A Double[] shows in
         * brackets, e.g. {1.0, 4.0, +inf} becomes "[1 4 inf]".
         */
        public void updateUI(Object value) {
            String display;
            
            // This is where we have to do something tricky about the inputType
            // Input types can be double or Double[] so we have to do some casting
            if(value instanceof DefaultValue) {
                display = EMPTY_VALUE;
            } else if(value instanceof Double) {
                display = createIntegerText((Double) value);
            } else if(value instanceof Double[]) {
                Double[] vec = (Double[]) value;
                StringBuilder sb = new StringBuilder();
                
                for(Double d : vec) {
                    sb.append(createIntegerText(d));
                    sb.append(" ");
                }
                sb.substring(0, sb.length() - 1);
                
                // For display we use [], but this is trimmed for parsing in convertToDoubleArray()
                display = "[" + sb.substring(0, sb.length() - 1) + "]";
            } else {
                display = EMPTY_VALUE;
                assert false : "Unsupported type " + value.getClass().getSimpleName();
            }
            
            fIntegerVectorTextField.setText(display);
        }
        
        /**
         * Convenience method to create an Integer number from a double value.
         */
        private static String createIntegerText( final Double value ) {
            // Positive infinity maps to "inf", which createDouble reads back as infinity.
            String retStr;
            
            if( value.equals(Double.POSITIVE_INFINITY) ) {
                retStr = INF;
            } else {
                NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
                // This setting affects parsing only, so fractions still print, e.g. 2.5 becomes
                // "2.5". Grouping is off, so 12345.0 becomes "12345", not "12,345".
                nf.setParseIntegerOnly(true);
                nf.setGroupingUsed(false);
                retStr = nf.format(value);
            }
            
            return retStr;
        }
    
        /**
         * This is where the text widget transitions from strings to property value types.
         */
        public void commitEdit() {
            // If we were to lose focus then we want to start loading this value into the property
            // Easiest way to do this is translate some text into an array of Doubles
            Property p = this.getProperty();
            // The result is the EMPTY_VALUE sentinel, a single Double, or a Double[].
            Object value = convertToDoubleArray(fIntegerVectorTextField.getText());
            
            // A Double or Double[] never equals the empty String, so only the sentinel unsets the
            // property.
            if(EMPTY_VALUE.equals(value)) {
                p.unsetValue();
            } else {
                p.setValue(value);
            }
        }
        
        /**
         * Worked examples: "[1, 2 3]" gives {1.0, 2.0, 3.0}, "5" gives 5.0, and blank text or "[]"
         * gives EMPTY_VALUE.
         */
        private static Object convertToDoubleArray(String string) {
            Object doubleValue = EMPTY_VALUE;
            
            // Trim() everything we throw at it to handle with the tokenizer
            if(string == null) {
                return EMPTY_VALUE;
            } else {
                string = string.trim();
                
                if(string.length() == 0) {
                    return EMPTY_VALUE; 
                }
            }
            
            // Token delimiters will be [], and  space
            StringTokenizer st = new StringTokenizer(string, "[], ");
            
            // Step through the tokenizer holding the text tokens.
            // Appropriately use a container
            List<Double> doubles = new ArrayList<Double>();
            String tempString;
            while(st.hasMoreTokens()) {
                tempString = st.nextToken();
                
                // Spaces are delimiters, so the token holds no surrounding whitespace.
                doubles.add(createDouble(tempString));
            }
            
            // If the resulting size of our token container is larger than 1 then
            // we should save this as a vector of doubles.
            // If it is less, this is the only time I will allow for the unsetting of value
            // Size = 1 then we had a singular double
            // Size > 1 then we had a vector of doubles
            if(doubles.size() > 1) {
                // A single token becomes a scalar Double rather than a one-element array, so "[7]"
                // is stored as 7.0.
                doubleValue = doubles.toArray(new Double[doubles.size()]);
            } else if(doubles.size() == 1) {
                doubleValue = doubles.get(0);
            }
            
            return doubleValue;
        }
        
        /**
         * Take a string and translate that into a double. If we get a NumberFormat exception instead
         * we assume that the number is infinity and return Double.POSITIVE_INFINITY.
         */ 
        private static Double createDouble(String number) {
            Double d;
            
            try {
                d = Double.valueOf(number);
            } catch(NumberFormatException nfe) {
                // Any token Double.valueOf rejects, "inf" as well as "abc", becomes positive
                // infinity.
                d = Double.POSITIVE_INFINITY;
            }
            
            return d;
        }
}
