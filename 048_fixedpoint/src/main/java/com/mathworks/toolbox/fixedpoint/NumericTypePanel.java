/*
 * Builds the inputs for a numerictype constructor call: a data type mode choice, a signedness
 * choice and text fields for word length, fraction length, slope and bias. The selected data type
 * mode decides which fields updateComponents shows, and getParameterMap reads only the visible
 * ones, so visibility also decides what is emitted. Output is either one positional argument
 * string or parameter/value pairs; pairs are used in PAIR mode, when visible signedness is Auto,
 * or when a non-simple panel has a scaled-double mode selected. Enum values display localized text
 * but emit English text into the generated code.
 */
package com.mathworks.toolbox.fixedpoint;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;

/**
 * A panel for creating a numerictype object.
 */
public class NumericTypePanel extends FixedPointFunctionAbstractPanel {

    /**
     * An enumeration choosing between parameter/value pairs and the condensed syntax.
     */
    public static enum ParamValueMode {
        PAIR,      // always generate parameter/value pairs
        CONDENSED, // generate positional arguments where possible
    }
    
    /**
     * An enumeration for DataTypeMode property of numerictype
     */
    public static enum DataTypeMode implements SyntaxEnum {
        /**
         * Literal modes hide signedness and lengths, and in condensed output the quoted mode name
         * alone becomes the argument.
         */
        BOOLEAN("DTModeBooleanStr", false, true), //$NON-NLS-1$
        SINGLE("DTModeSingleStr", false, true), //$NON-NLS-1$
        DOUBLE("DTModeDoubleStr", false, true), //$NON-NLS-1$
        /**
         * One-key constructor: these modes neither force pairs nor count as literal values.
         */
        FIXED_UNSPECIFIED("DTModeFixPtUnspecSclStr"), //$NON-NLS-1$
        FIXED_BINARY("DTModeFixPtBinarySclStr"), //$NON-NLS-1$
        FIXED_SLOPE_AND_BIAS("DTModeFixPtSlopeBiasStr"), //$NON-NLS-1$
        /**
         * These modes set forceParamValue, so a non-simple panel emits them as parameter/value
         * pairs even in CONDENSED mode.
         */
        SCALED_UNSPECIFIED("DTModeScDblUnspecSclStr", true), //$NON-NLS-1$
        SCALED_BINARY("DTModeScDblBinarySclStr", true), //$NON-NLS-1$
        SCALED_SLOPE_AND_BIAS("DTModeScDblSlopeBiasStr", true); //$NON-NLS-1$

        /**
         * The list offered in simple mode: fixed-point modes only, none of which force pairs or
         * are literal; a new array is returned on each call.
         */
        public static DataTypeMode[] getSimpleValues() {
            return new DataTypeMode[] {FIXED_UNSPECIFIED, FIXED_BINARY,
                    FIXED_SLOPE_AND_BIAS };
        }

        @Override
        public String toString() {
            // Localized label shown in the combo box.
            return LOCAL_BUNDLE.getString(fKey);
        }

        public String toSyntaxString() {
            // Text from the base English properties file, so generated code does not depend on the
            // user's locale.
            return ENGLISH_BUNDLE.getProperty(fKey);
        }
        
        public boolean isForceParamValue() {
            return fForceParamValue;
        }
        
        public boolean isLiteralValue() {
            return fIsLiteralValue;
        }

        private final String fKey;
        private final boolean fForceParamValue;
        private final boolean fIsLiteralValue;
        
        DataTypeMode(String key) {
            this(key, false);
        }

        /**
         * Sets forceParamValue as given and leaves isLiteralValue false.
         */
        DataTypeMode(String key, boolean forceParamValue) {
            this(key, forceParamValue, false);
        }
        
        DataTypeMode(String key, boolean forceParamValue, boolean isLiteralValue) {
            fKey = key;
            fIsLiteralValue = isLiteralValue;
            fForceParamValue = forceParamValue;
        }

    }

    /**
     * An enumeration for Signedness property of numerictype
     */
    public static enum SignedMode implements SyntaxEnum {
        /**
         * SIGNED yields 1 and UNSIGNED 0 in condensed output; AUTO, when its combo is visible,
         * forces parameter/value output.
         */
        SIGNED("SignedStr"), //$NON-NLS-1$
        UNSIGNED("UnsignedStr"), //$NON-NLS-1$
        AUTO("AutoStr"); //$NON-NLS-1$

        @Override
        public String toString() {
            return LOCAL_BUNDLE.getString(fKey);
        }

        public String toDisplayString() { return toString(); }

        public String toSyntaxString() {
            return ENGLISH_BUNDLE.getProperty(fKey);
        }

        private final String fKey;

        SignedMode(String key) {
            fKey = key;
        }

    }

    /**
     * Names given to the components with setName so they can be located by name.
     */
    public static final String DATA_TYPE_COMBOBOX_NAME = "dataTypeModeComboBox"; //$NON-NLS-1$
    public static final String SIGNED_MODE_COMBOBOX_NAME = "signedModeComboBox"; //$NON-NLS-1$
    public static final String WORD_LENGTH_FIELD_NAME = "wordLengthField"; //$NON-NLS-1$
    public static final String FRACTION_LENGTH_FIELD_NAME = "fractionLengthField"; //$NON-NLS-1$
    public static final String SLOPE_FIELD_NAME = "slopeLengthField"; //$NON-NLS-1$
    public static final String BIAS_FIELD_NAME = "biasField"; //$NON-NLS-1$

    /**
     * The defaults describe a 16-bit word with 15 fraction bits; the slope default 2^-15 is that
     * same scaling written as a slope, and bias 0 adds no offset.
     */
    public static final String WORD_LENGTH_DEFAULT = "16"; //$NON-NLS-1$
    public static final String FRACTION_LENGTH_DEFAULT = "15"; //$NON-NLS-1$
    public static final String SLOPE_DEFAULT = "2^-15"; //$NON-NLS-1$
    public static final String BIAS_DEFAULT = "0"; //$NON-NLS-1$
    
    public static final String BUNDLE_STR = "com.mathworks.toolbox.fixedpoint.resources.RES_fixedpoint"; //$NON-NLS-1$
    
    /**
     * LOCAL_BUNDLE gives locale-specific labels; ENGLISH_BUNDLE is read straight from the base
     * .properties file through Utilities.
     */
    public static final ResourceBundle LOCAL_BUNDLE = java.util.ResourceBundle.getBundle(BUNDLE_STR);
    public static final Properties ENGLISH_BUNDLE = Utilities.getEnglishResourceBundle(BUNDLE_STR);

    /* UI Components */
    private ParamValueMode fParamValueMode = ParamValueMode.PAIR;
    /**
     * When true, only the fixed-point modes are offered and the default selection becomes
     * FIXED_UNSPECIFIED.
     */
    private final boolean fSimpleMode;

    private MJComboBox fDataTypeModeComboBox;
    private MJCheckBox fSignedCheckBox;
    private MJComboBox fSignedModeComboBox;
    private TextWidget fBiasTextField;
    private TextWidget fFractionLengthTextField;
    private TextWidget fSlopeTextField;
    private TextWidget fWordLengthTextField;
    private MJLabel fBiasLabel;
    private MJLabel fSignedModeLabel;
    private MJLabel fFractionLengthLabel;
    private MJLabel fSlopeLabel;
    private MJLabel fWordLengthLabel;

    /**
     * All components are built here, so the panel is usable as soon as construction returns.
     */
    public NumericTypePanel(ParamValueMode paramValueMode, boolean simpleMode) {
        fParamValueMode = paramValueMode;
        fSimpleMode = simpleMode;
        initComponents();
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.fixedpoint.FixedPointFunctionAbstractPanel#getFunctionName()
     */
    @Override
    public String getFunctionName() {
        return "numerictype"; //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.fixedpoint.FixedPointFunctionAbstractPanel#getParameterMap()
     */
    @Override
    public Map<String, String> getParameterMap() {
        // LinkedHashMap keeps insertion order, so pairs come out as DataTypeMode, Signedness,
        // WordLength, FractionLength, Slope, Bias.
        Map<String, String> paramMap = new LinkedHashMap<String, String>();
        
        NumericTypePanel.ParamValueMode mode = fParamValueMode;
        boolean forceParamValueMode = false; 
        // Auto only counts when the combo is shown; for Boolean, single and double it is hidden
        // and its selection is ignored.
        if ( fSignedModeComboBox.isVisible() && 
             fSignedModeComboBox.getSelectedItem() ==
                NumericTypePanel.SignedMode.AUTO) {
            forceParamValueMode = true;
        }
        // Skipped in simple mode; the simple list holds no mode that forces pairs anyway.
        if ( !fSimpleMode && 
             ((DataTypeMode) fDataTypeModeComboBox.getSelectedItem()).isForceParamValue()) {
            forceParamValueMode = true;
        }
        // Condensed path: everything is joined into one string stored under an empty key.
        if (mode != ParamValueMode.PAIR && !forceParamValueMode) {
            // NOTE: any DataTypeMode that supports literal value
            if (((DataTypeMode) fDataTypeModeComboBox.getSelectedItem()).isLiteralValue()) {
                // For example, DOUBLE yields its English name from the bundle wrapped in single
                // quotes.
                paramMap.put("", Utilities.quoteSelection(fDataTypeModeComboBox)); //$NON-NLS-1$
            } else {
                // fixpoint or scaledDouble
                StringBuilder sb =  new StringBuilder(""); //$NON-NLS-1$
                // Only SIGNED or UNSIGNED can reach here, since visible Auto forces pairs.
                // Example: SIGNED, FIXED_BINARY, 16, 15 gives "1, 16, 15"; UNSIGNED,
                // FIXED_SLOPE_AND_BIAS, 16, 2^-15, 0 gives "0, 16, 2^-15, 0".
                sb.append(fSignedModeComboBox.getSelectedItem() ==
                          NumericTypePanel.SignedMode.SIGNED ? "1" : "0"); //$NON-NLS-1$ //$NON-NLS-2$
                if (fWordLengthTextField.isVisible()) {
                    sb.append(", ").append(fWordLengthTextField.getText()); //$NON-NLS-1$
                }
                if (fFractionLengthTextField.isVisible()) {
                    sb.append(", ").append(fFractionLengthTextField.getText()); //$NON-NLS-1$
                }
                if (fSlopeTextField.isVisible()) {
                    sb.append(", ").append(fSlopeTextField.getText()); //$NON-NLS-1$
                }
                if (fBiasTextField.isVisible()) {
                    sb.append(", ").append(fBiasTextField.getText());  //$NON-NLS-1$
                }
                paramMap.put("", sb.toString()); //$NON-NLS-1$
            }
        } else {
            // Pair path. Example: Auto with FIXED_BINARY gives quoted DataTypeMode and Signedness,
            // then WordLength 16 and FractionLength 15. Text field values go in unquoted, and
            // blank fields arrive as [].
            paramMap.put("DataTypeMode", Utilities.quoteSelection(fDataTypeModeComboBox)); //$NON-NLS-1$
            if (fSignedModeComboBox.isVisible()) {
                paramMap.put("Signedness", Utilities.quoteSelection(fSignedModeComboBox)); //$NON-NLS-1$
            }
            if (fWordLengthTextField.isVisible()) {
                paramMap.put("WordLength", fWordLengthTextField.getText()); //$NON-NLS-1$
            }
            if (fFractionLengthTextField.isVisible()) {
                paramMap.put("FractionLength", fFractionLengthTextField.getText()); //$NON-NLS-1$
            }
            if (fSlopeTextField.isVisible()) {
                paramMap.put("Slope", fSlopeTextField.getText()); //$NON-NLS-1$
            }
            if (fBiasTextField.isVisible()) {
                paramMap.put("Bias", fBiasTextField.getText()); //$NON-NLS-1$
            }
        }

        return paramMap;
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.fixedpoint.FixedPointFunctionAbstractPanel#getHelpFunction()
     */
    @Override
    public String getHelpFunction() {
        return "ref/" + "numerictype.html"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.fixedpoint.FixedPointFunctionAbstractPanel#updateComponents()
     */
    @Override
    protected void updateComponents() {
        // Sets each label and field visible only when the selected mode uses it; getParameterMap
        // relies on this visibility.
        DataTypeMode dataTypeMode = (DataTypeMode)fDataTypeModeComboBox.getSelectedItem();

        // Field visibility depends on the selected data type mode.
        boolean hasSignedness = (dataTypeMode != DataTypeMode.BOOLEAN) && 
                                (dataTypeMode != DataTypeMode.SINGLE)  &&
                                (dataTypeMode != DataTypeMode.DOUBLE);
        // Word length is shown exactly when signedness is, which is for every fixed-point and
        // scaled-double mode.
        boolean hasWordLength = hasSignedness;
        // Example: FIXED_UNSPECIFIED shows only signedness and word length; FIXED_BINARY adds
        // fraction length; slope-and-bias modes add slope and bias but no fraction length.
        boolean hasFractionLength = (dataTypeMode == DataTypeMode.FIXED_BINARY) ||
                                    (dataTypeMode == DataTypeMode.SCALED_BINARY);
        boolean hasSlopeAndBias = (dataTypeMode == DataTypeMode.FIXED_SLOPE_AND_BIAS) ||
                                  (dataTypeMode == DataTypeMode.SCALED_SLOPE_AND_BIAS); 
        
        fSignedCheckBox.setVisible(hasSignedness);

        fSignedModeLabel.setVisible(hasSignedness);
        fSignedModeComboBox.setVisible(hasSignedness);

        fWordLengthLabel.setVisible(hasWordLength);
        fWordLengthTextField.setVisible(hasWordLength);

        fFractionLengthLabel.setVisible(hasFractionLength);
        fFractionLengthTextField.setVisible(hasFractionLength);

        fSlopeLabel.setVisible(hasSlopeAndBias);
        fSlopeTextField.setVisible(hasSlopeAndBias);

        fBiasLabel.setVisible(hasSlopeAndBias);
        fBiasTextField.setVisible(hasSlopeAndBias);
    }

    /*
     * Component initialization
     */
    private void initComponents() {
        MJLabel dataTypeModeLabel = new MJLabel(FixedPointMenuAction.BUNDLE.getString("DataTypeModePromptStr")); //$NON-NLS-1$
        // The model holds either the three simple modes or all nine.
        fDataTypeModeComboBox = new MJComboBox
            (new DefaultComboBoxModel<NumericTypePanel.DataTypeMode>(fSimpleMode ? 
                                           DataTypeMode.getSimpleValues() :
                                           DataTypeMode.values()));
        fDataTypeModeComboBox.setName(DATA_TYPE_COMBOBOX_NAME);
        // The default has to be in the model: FIXED_UNSPECIFIED for the simple list, FIXED_BINARY
        // otherwise.
        fDataTypeModeComboBox.setSelectedItem(fSimpleMode ?
                                              DataTypeMode.FIXED_UNSPECIFIED :
                                              DataTypeMode.FIXED_BINARY);


        fSignedModeLabel = new MJLabel(FixedPointMenuAction.BUNDLE.getString("SignednessPromptStr")); //$NON-NLS-1$

        // Lists SIGNED, UNSIGNED and AUTO; a new DefaultComboBoxModel selects its first item, so
        // SIGNED is the default.
        fSignedModeComboBox = new MJComboBox
            (new DefaultComboBoxModel<NumericTypePanel.SignedMode>(NumericTypePanel.SignedMode.values()));
        fSignedModeComboBox.setName(SIGNED_MODE_COMBOBOX_NAME);

        fWordLengthLabel = new MJLabel(FixedPointMenuAction.BUNDLE.getString("WordLengthPromptStr")); //$NON-NLS-1$

        fSignedCheckBox = new MJCheckBox(FixedPointMenuAction.BUNDLE.getString("SignedStr"), true); //$NON-NLS-1$
        fFractionLengthLabel = new MJLabel(FixedPointMenuAction.BUNDLE.getString("FractionLengthPromptStr")); //$NON-NLS-1$
        fSlopeLabel = new MJLabel(FixedPointMenuAction.BUNDLE.getString("SlopePromptStr")); //$NON-NLS-1$
        fBiasLabel = new MJLabel(FixedPointMenuAction.BUNDLE.getString("BiasPromptStr")); //$NON-NLS-1$
        
        // Each field starts at its default and, being validatable, warns rather than rejects when
        // left blank.
        fWordLengthTextField = new TextWidget(WORD_LENGTH_DEFAULT, WORD_LENGTH_FIELD_NAME);
        fFractionLengthTextField = new TextWidget(FRACTION_LENGTH_DEFAULT, FRACTION_LENGTH_FIELD_NAME);
        fSlopeTextField = new TextWidget(SLOPE_DEFAULT, SLOPE_FIELD_NAME);
        fBiasTextField = new TextWidget(BIAS_DEFAULT, BIAS_FIELD_NAME);
        
        // Rows appear in this order: data type mode, signedness, word length, fraction length,
        // slope, bias.
        addComponentPair(dataTypeModeLabel, fDataTypeModeComboBox);
        addComponentPair(fSignedModeLabel, fSignedModeComboBox);
        addComponentPair(fWordLengthLabel, fWordLengthTextField.getComponent());
        addComponentPair(fFractionLengthLabel, fFractionLengthTextField.getComponent());
        addComponentPair(fSlopeLabel, fSlopeTextField.getComponent());
        addComponentPair(fBiasLabel, fBiasTextField.getComponent());

        // Changing the data type mode calls updatePanel so the panel can follow the new selection.
        fDataTypeModeComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                updatePanel();  
            }
        });
    }
}
