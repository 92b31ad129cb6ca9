/*
 * Builds a form for fimath settings (rounding method, overflow action, product and sum precision
 * modes with optional word and fraction lengths, and a cast-before-sum flag) and turns the choices
 * into name/value pairs for a fimath call. initComponents creates every control with its default
 * and adds the rows through the base class. Each mode combo box's listener calls updatePanel,
 * which runs updateComponents to show or hide the length rows and the checkbox, then tells the
 * parent. getParameterMap applies the same visibility rules, so hidden settings are left out of
 * the generated code.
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

public class FimathPanel extends FixedPointFunctionAbstractPanel {

	public static final String PRODUCT_MODE_COMBOBOX_NAME = "productModeComboBox";

	public static final String PRODUCT_WORD_LENGTH_FIELD = "productWordLengthField";
	public static final String PRODUCT_FRACTION_LENGTH_FIELD = "productFractionLengthField";
	public static final String SUM_MODE_COMBOBOX_NAME = "sumModeComboBox";
	public static final String SUM_WORD_LENGTH_FIELD = "sumWordLengthField";
	public static final String SUM_FRACTION_LENGTH_FIELD = "sumFractionLengthField";
	public static final String CAST_BEFORE_SUM_CHECKBOX = "castBeforeSumCheckBox";

    /**
     * Each constant holds a resource key. toString returns the localized label, which the combo
     * box displays. toSyntaxString looks up the same key in the English properties, so the
     * generated code does not depend on the user's locale.
     */
    public static enum RoundingMethod implements SyntaxEnum {
		CEIL("CeilingStr"),
		CONVERGENT("ConvergentStr"),
		FLOOR("FloorStr"),
		NEAREST("NearestStr"),
		ROUND("RoundStr"),
		ZERO("ZeroStr");
		
		@Override
        public String toString() {
			return LOCAL_BUNDLE.getString(fKey);
		}

        @Override
        public String toSyntaxString() {
            return ENGLISH_BUNDLE.getProperty(fKey);
        }
		
		private String fKey;
		RoundingMethod(String key) {
			fKey = key;
		}
	}; 
	
	/**
	 * Same key scheme as RoundingMethod: a localized label for display and English text for the
	 * generated syntax.
	 */
	public static enum OverflowAction implements SyntaxEnum {
		SATURATE("SaturateStr"),
		WRAP("WrapStr");

		@Override
        public String toString() {
			return LOCAL_BUNDLE.getString(fKey);
		}
		
        @Override
        public String toSyntaxString() {
            return ENGLISH_BUNDLE.getProperty(fKey);
        }
		
		private String fKey;
		OverflowAction(String key) {
			fKey = key;
		}
	}; 

	/**
	 * FULL_PRECISION needs no lengths, KEEP_LSB and KEEP_MSB need a word length, and
	 * SPECIFY_PRECISION needs both a word length and a fraction length; the visibility code and
	 * getParameterMap both follow these rules.
	 */
	public static enum PrecisionMode implements SyntaxEnum {
		FULL_PRECISION("FullPrecisionStr"),
		KEEP_LSB("KeepLSBStr"),
		KEEP_MSB("KeepMSBStr"),
		SPECIFY_PRECISION("SpecifyPrecisionStr");

		@Override
        public String toString() {
			return LOCAL_BUNDLE.getString(fKey);
		}
		
        @Override
        public String toSyntaxString() {
            return ENGLISH_BUNDLE.getProperty(fKey);
        }
		
		private String fKey;
		PrecisionMode(String key) {
			fKey = key;
		}
	}; 

	/**
	 * initComponents preselects these constants in the combo boxes, so the form starts with the
	 * fimath defaults.
	 */
	public static final RoundingMethod ROUNDING_ENUM_DEFAULT = RoundingMethod.NEAREST;
	public static final OverflowAction OVERFLOW_ENUM_DEFAULT = OverflowAction.SATURATE;
	public static final PrecisionMode PRECISION_ENUM_DEFAULT = PrecisionMode.FULL_PRECISION;

	/**
	 * Kept as strings because they go straight into the text fields and are copied verbatim into
	 * the parameter map.
	 */
	public static final String WORD_LENGTH_DEFAULT = "32";
	public static final String FRACTION_LENGTH_DEFAULT = "30";
	public static final boolean CAST_BEFORE_SUM_DEFAULT = true;

	public static final String BUNDLE_STR = "com.mathworks.toolbox.fixedpoint.resources.RES_fixedpoint";
	/**
	 * Both bundles are loaded during class initialization, so a missing bundle fails when the
	 * class is first used rather than when a label is drawn.
	 */
	public final static ResourceBundle LOCAL_BUNDLE = ResourceBundle.getBundle(BUNDLE_STR);
	public final static Properties ENGLISH_BUNDLE = Utilities.getEnglishResourceBundle(BUNDLE_STR);

	
	private MJComboBox fOverflowActionComboBox;
	private MJComboBox fProductModeComboBox;
	private MJComboBox fRoundingMethodComboBox;
	private MJComboBox fSumModeComboBox;
	private MJCheckBox fCastBeforeSumCheckBox;
	private TextWidget fProductFractionLengthTextField;
	private TextWidget fProductWordLengthTextField;
	private TextWidget fSumFractionLengthTextField;
	private TextWidget fSumWordLengthTextField;

	private MJLabel fProductFractionLengthLabel;
	private MJLabel fProductWordLengthLabel;
	private MJLabel fSumFractionLengthLabel;
	private MJLabel fSumWordLengthLabel;

	/**
	 * Constructor. Leaves the dialog initialized but unrealized
	 */
	public FimathPanel() {
		initComponents();
	}
	
	public String getFunctionName() {
		return "fimath";
	}

	/**
	 * Get the parameters set by this dialog.
	 */
	public Map<String, String> getParameterMap() {
		// A LinkedHashMap keeps insertion order, which getParameters follows when it writes the
		// pairs. With both modes left at FULL_PRECISION, only four pairs come out: RoundingMethod,
		// OverflowAction, ProductMode and SumMode.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("RoundingMethod", Utilities.quoteSelection(fRoundingMethodComboBox));
		parameters.put("OverflowAction", Utilities.quoteSelection(fOverflowActionComboBox));
		parameters.put("ProductMode", Utilities.quoteSelection(fProductModeComboBox));
		// The combo box holds PrecisionMode constants, so equals compares enum values directly.
		// KEEP_LSB, KEEP_MSB and SPECIFY_PRECISION add ProductWordLength, and only
		// SPECIFY_PRECISION also adds ProductFractionLength.
		if (!fProductModeComboBox.getSelectedItem().equals(PrecisionMode.FULL_PRECISION)) {
			parameters.put("ProductWordLength", fProductWordLengthTextField.getText());
			if (fProductModeComboBox.getSelectedItem().equals(PrecisionMode.SPECIFY_PRECISION)) {
				parameters.put("ProductFractionLength", fProductFractionLengthTextField.getText());
			}
		}
		parameters.put("SumMode",Utilities.quoteSelection(fSumModeComboBox));
		if (!fSumModeComboBox.getSelectedItem().equals(PrecisionMode.FULL_PRECISION)) {
			parameters.put("SumWordLength", fSumWordLengthTextField.getText());
			if (fSumModeComboBox.getSelectedItem().equals(PrecisionMode.SPECIFY_PRECISION)) {
				parameters.put("SumFractionLength", fSumFractionLengthTextField.getText());
			}
			// CastBeforeSum is emitted only when the sum mode is not FULL_PRECISION, matching
			// updateCastBeforeSum. For example, SumMode KEEP_MSB with untouched fields adds
			// SumWordLength 32 and CastBeforeSum true.
			parameters.put("CastBeforeSum", fCastBeforeSumCheckBox.isSelected() ? "true" : "false");
		}
		return parameters;
	}
	
	public String getHelpFunction() {
		return "ref/fimath.html";
	}

	/**
	 * Called from the base class updatePanel, both on a mode change and before getCode builds the
	 * code string. Each step reads the current combo selection, so the visible rows always match
	 * what getParameterMap will emit.
	 */
	protected void updateComponents() {
		updateProductMode();
		updateSumMode();
		updateCastBeforeSum();
	}

	private void updateProductMode() {
		updatePrecisionComponents(	fProductModeComboBox, 
				fProductWordLengthLabel,
				fProductWordLengthTextField,
				fProductFractionLengthLabel,
				fProductFractionLengthTextField);
	}
	
	private void updateSumMode() {
		updatePrecisionComponents(	fSumModeComboBox, 
				fSumWordLengthLabel,
				fSumWordLengthTextField,
				fSumFractionLengthLabel,
				fSumFractionLengthTextField);
	}
	
	private void updateCastBeforeSum() {
		// Uses the same test as getParameterMap, so the checkbox is visible exactly when its value
		// is emitted.
		boolean visible = !fSumModeComboBox.getSelectedItem().equals(PrecisionMode.FULL_PRECISION);
		fCastBeforeSumCheckBox.setVisible(visible);
	}

	/**
	 * Shared by the product and sum rows. The cast relies on the combo model holding only
	 * PrecisionMode values. For example, KEEP_LSB shows the word length row but hides the fraction
	 * length row, and FULL_PRECISION hides both.
	 */
	private static void updatePrecisionComponents(
			MJComboBox modeCombo, 
			MJLabel wordLengthLabel, 
			TextWidget wordLengthField,
			MJLabel fractionLengthLabel, 
			TextWidget fractionLengthField) {
		PrecisionMode pm = (PrecisionMode) modeCombo.getSelectedItem();
		boolean visible = pm != PrecisionMode.FULL_PRECISION;
		wordLengthLabel.setVisible(visible);
		wordLengthField.setVisible(visible);
		visible = pm == PrecisionMode.SPECIFY_PRECISION;
		fractionLengthLabel.setVisible(visible);
		fractionLengthField.setVisible(visible);
	}


	/**
	 * Initializes the visible components of the panel. 
	 */
	private void initComponents() {
		
		// Add a label to the rounding method control
		MJLabel roundingLabel = new MJLabel(FixedPointMenuAction.BUNDLE.getString("RoundingMethodPromptStr"));
		// The model is built from values(), so the items are the enum constants themselves, and
		// setSelectedItem and the equals checks work on constants, not on text.
		fRoundingMethodComboBox = new MJComboBox(new DefaultComboBoxModel(RoundingMethod.values()));
		fRoundingMethodComboBox.setSelectedItem(ROUNDING_ENUM_DEFAULT);
		
		// Add a label to the overflow action control
		MJLabel overflowLabel = new MJLabel(FixedPointMenuAction.BUNDLE.getString("OverflowActionPromptStr"));
		fOverflowActionComboBox = new MJComboBox(new DefaultComboBoxModel(OverflowAction.values()));
		fOverflowActionComboBox.setSelectedItem(OVERFLOW_ENUM_DEFAULT);
		
		// Add labels to the product mode controls
		MJLabel productModeLabel = new MJLabel(FixedPointMenuAction.BUNDLE.getString("ProductModePromptStr"));
		fProductModeComboBox = new MJComboBox(new DefaultComboBoxModel(PrecisionMode.values()));
		fProductModeComboBox.setSelectedItem(PRECISION_ENUM_DEFAULT);
		// Component names come from the public constants so that the controls can be looked up by
		// name.
		fProductModeComboBox.setName(PRODUCT_MODE_COMBOBOX_NAME);
		
		fProductWordLengthLabel = new MJLabel(FixedPointMenuAction.BUNDLE.getString("ProductWordLengthPromptStr"));
		fProductWordLengthTextField = new TextWidget(WORD_LENGTH_DEFAULT, PRODUCT_WORD_LENGTH_FIELD);
		
		fProductFractionLengthLabel = new MJLabel(FixedPointMenuAction.BUNDLE.getString("ProductFractionLengthPromptStr"));
		fProductFractionLengthTextField = new TextWidget(FRACTION_LENGTH_DEFAULT, PRODUCT_FRACTION_LENGTH_FIELD);
		
		// Add labels to the sum mode controls
		MJLabel sumModeLabel = new MJLabel(FixedPointMenuAction.BUNDLE.getString("SumModePromptStr"));	
		fSumModeComboBox = new MJComboBox(new DefaultComboBoxModel(PrecisionMode.values()));
		fSumModeComboBox.setName(SUM_MODE_COMBOBOX_NAME);
		fSumModeComboBox.setSelectedItem(PRECISION_ENUM_DEFAULT);
		
		fSumWordLengthLabel = new MJLabel(FixedPointMenuAction.BUNDLE.getString("SumWordLengthPromptStr"));
		fSumWordLengthTextField = new TextWidget(WORD_LENGTH_DEFAULT, SUM_WORD_LENGTH_FIELD);
		
		fSumFractionLengthLabel = new MJLabel(FixedPointMenuAction.BUNDLE.getString("SumFractionLengthPromptStr"));
		fSumFractionLengthTextField = new TextWidget(FRACTION_LENGTH_DEFAULT, SUM_FRACTION_LENGTH_FIELD);
		
		fCastBeforeSumCheckBox = new MJCheckBox(FixedPointMenuAction.BUNDLE.getString("CastBeforeSumPromptStr"));
		fCastBeforeSumCheckBox.setName(CAST_BEFORE_SUM_CHECKBOX);
		fCastBeforeSumCheckBox.setSelected(CAST_BEFORE_SUM_DEFAULT);
		
		// Add handlers for the UI change events
		fProductModeComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updatePanel();
			}
		});
		fSumModeComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updatePanel();
			}
		});

		
		// Add the components
		addComponentPair(roundingLabel, fRoundingMethodComboBox);
		addComponentPair(overflowLabel, fOverflowActionComboBox);
		
		addComponentPair(productModeLabel, fProductModeComboBox);
		addComponentPair(fProductWordLengthLabel, fProductWordLengthTextField
				.getComponent());
		addComponentPair(fProductFractionLengthLabel,
				fProductFractionLengthTextField.getComponent());

		addComponentPair(sumModeLabel, fSumModeComboBox);
		addComponentPair(fSumWordLengthLabel, fSumWordLengthTextField
				.getComponent());
		addComponentPair(fSumFractionLengthLabel,
				fSumFractionLengthTextField.getComponent());
		addComponent(fCastBeforeSumCheckBox);
	}

}
