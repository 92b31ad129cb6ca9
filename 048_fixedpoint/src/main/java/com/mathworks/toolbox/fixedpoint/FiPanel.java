package com.mathworks.toolbox.fixedpoint;

import com.mathworks.mwswing.MJLabel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;

/**
 * Dialog for the fi constructor
 */
public class FiPanel extends FixedPointFunctionAbstractPanel {

	public static final String VALUE_FIELD_NAME = "valueTextField";

	/**
	 * The numerictype panel that provides the inputs for the dialog.
	 */
	private NumericTypePanel fNumerictypePanel;

	 private TextWidget fDataTextField;

	public FiPanel() {
		initComponents();
	}

	/**
	 * Return the function name.
	 */
	@Override
	public String getFunctionName() {
		return "fi";
	}

	/**
	 * Form the parameters map.
	 * 
	 * @return Map of parameter keywords and values
	 */
	@Override
	public Map<String, String> getParameterMap() {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		// The empty key marks a positional argument: getParameters writes it with no quoted name,
		// so the data text becomes the first argument of fi. An empty field is written as [].
		parameters.put("", fDataTextField.getText());
		Map<String, String> nt = fNumerictypePanel.getParameterMap();
		// A positional value from the numerictype panel is appended after ", " so it shares the
		// same positional slot. It is then removed so that putAll cannot overwrite the data value
		// stored under the empty key.
		if (nt.keySet().contains("")) {
			parameters.put("", parameters
					.get("")
					+ ", " + nt.get(""));
			nt.remove("");
		}
		parameters.putAll(nt);
		return parameters;
	}
	
	public String getHelpFunction() {
		return "ref/fi.html";
	}

	@Override
	protected void updateComponents() {
		fNumerictypePanel.updateComponents();
	}

	@Override
	public void initializePanel(FixedPointFunctionInterface parent) {
		// The child panel gets the parent first. The updatePanel run by super.initializePanel then
		// reaches a numerictype panel that already knows its parent.
		fNumerictypePanel.initializePanel(parent);
		super.initializePanel(parent);
	}

	/**
	 * Initializes the visible components for this panel. The constructor
	 * calls this method.
	 */
	private void initComponents() {
		fNumerictypePanel = new NumericTypePanel(NumericTypePanel.ParamValueMode.CONDENSED, true);

		fDataTextField = new TextWidget("", VALUE_FIELD_NAME,
				false);
		
		fNumerictypePanel.getComponent().setBorder(
				BorderFactory.createTitledBorder("numerictype"));

		MJLabel valueHintLabel = new MJLabel(FixedPointMenuAction.BUNDLE.getString("valueHint"));
		// The hint is shown 2 points smaller than the label font.
		valueHintLabel.setFont(valueHintLabel.getFont().deriveFont(valueHintLabel.getFont().getSize()-2.0f));
		addComponentPair(new MJLabel(FixedPointMenuAction.BUNDLE.getString("valuePrompt")), fDataTextField.getComponent());
		addComponentPair(new MJLabel(""), valueHintLabel);
		addComponent(fNumerictypePanel.getComponent());
	}

}
