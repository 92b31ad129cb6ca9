/*
 * Offers two radio choices for one model field: the first stands for the default value, and the
 * second for a value typed into the adjacent text field. Construction selects the default button
 * when the model value equals the default or is absent; otherwise it selects the specify button
 * and shows the stored text. Button actions, Enter in the field, and focus loss after a change all
 * call gads.updateModels with either the default or the field's text. Typing into the field
 * selects the specify button automatically.
 */
package com.mathworks.toolbox.gads;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.utils.VertFlowLayout;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SelectRadio extends MJPanel implements ActionListener {
	Hashtable model;
	private MJRadioButton radioButton1;
	/**
	 * The constructor replaces this button with one carrying the resource-bundle label, and only
	 * that one is grouped and shown.
	 */
	private MJRadioButton radioButton2 = new MJRadioButton("Specify: ");
	MJTextField specifyTF;
	private String radio1Text;
	private GADS gads;
	private String fieldName;
	private String defaultValue;
	/**
	 * Last field text sent to the model, shared by the Enter handling and the focus listener so
	 * the same text is not sent twice.
	 */
	String oldValue;

	static ResourceBundle fRes = ResourceBundle
			.getBundle("com.mathworks.toolbox.gads.resources.RES_GA");

	public SelectRadio(GADS GAInterface, String label1, Hashtable model,
			String field, String defaultValue) {
		this.gads = GAInterface;
		this.model = model;
		this.fieldName = field;
		this.defaultValue = defaultValue;
		// The default value text itself is the first button's label.
		radioButton1 = new MJRadioButton(this.defaultValue);
		radioButton2 = new MJRadioButton(getString("label.specify"));
		Dimension radioButton2Dimension = radioButton2.getPreferredSize();
		radioButton2Dimension.width = 72;
		radioButton2.setPreferredSize(radioButton2Dimension);
		this.setLayout(new VertFlowLayout(0, 0, -5));
		setBorder(new EmptyBorder(new Insets(0, 5, 0, 0)));
		ButtonGroup bg = new ButtonGroup();
		bg.add(radioButton1);
		bg.add(radioButton2);
		specifyTF = new MJTextField(); // this text field to allow user to type
										// in new setting.
		// set the text field to an appropriate size
		Dimension tfDimension = specifyTF.getPreferredSize();
		tfDimension.width = 84;
		specifyTF.setPreferredSize(tfDimension);
		specifyTF.getDocument().addDocumentListener(new TFListener());

		radioButton1.setSelected(true);

		// setup p1
		MJLabel explanation1 = new MJLabel(label1);
		Dimension explanation1Dimension = explanation1.getPreferredSize();
		explanation1Dimension.width = 150;
		explanation1.setPreferredSize(explanation1Dimension);
		MJLabel nullLabel = new MJLabel("    ");
		Dimension labelDimension = nullLabel.getPreferredSize();
		labelDimension.width = 150;
		nullLabel.setPreferredSize(labelDimension);
		FlowLayout titleLayout = new FlowLayout(FlowLayout.LEFT);
		MJPanel p1 = new MJPanel(titleLayout);
		p1.setBorder(new EmptyBorder(new Insets(0, -5, 0, 0)));
		p1.add(explanation1);
		p1.add(radioButton1);
		// add the panel to this
		this.add(p1);
		MJPanel p2 = new MJPanel(titleLayout);
		p2.setBorder(new EmptyBorder(new Insets(0, -5, 0, 0)));
		p2.add(nullLabel);
		p2.add(radioButton2);
		p2.add(specifyTF);
		this.add(p2);

		// getProperty returns the default when the field is absent, so an absent field selects the
		// default button.
		String Nprop = getProperty(this.defaultValue);
		if (Nprop.equals(this.defaultValue)) {
			radioButton1.setSelected(true);
			specifyTF.setText("");
			oldValue = "";
		} else {
			radioButton2.setSelected(true);
			// Setting the text fires TFListener, which also selects the specify button; action
			// listeners are attached only afterwards, so initialisation sends nothing to the
			// model.
			specifyTF.setText(Nprop);
			oldValue = Nprop;
		}

		radioButton1.addActionListener(this);
		radioButton2.addActionListener(this);
		specifyTF.addActionListener(this);
		specifyTF.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent fEvent) {
				if (oldValue.equals(specifyTF.getText()))
					return;
				oldValue = specifyTF.getText();
				actionPerformed(null);
			}
		});
	}

	public void actionPerformed(ActionEvent e) {
		// Choosing the specify button moves focus to the field for typing.
		if (e != null && e.getSource() == radioButton2) {
			specifyTF.requestFocus();
		}
		// Enter with unchanged text returns early. Otherwise oldValue is updated, so a following
		// focus loss does not send the same text again.
		if (e != null && e.getSource() == specifyTF) {
			if (oldValue.equals(specifyTF.getText()))
				return;
			oldValue = specifyTF.getText();
		}
		if (radioButton1.isSelected()) {
			gads.updateModels(fieldName, defaultValue);
		} else {
			gads.updateModels(fieldName, specifyTF.getText());
		}
	}

	/**
	 * Non-String values are converted with String.valueOf, and a missing entry yields the given
	 * default.
	 */
	public String getProperty(String defaultValue) {
		String property;
		Object prop = model.get(fieldName);
		if (prop != null) {
			if (prop instanceof String) {
				property = (String) prop;
			} else {
				property = String.valueOf(prop);
			}
		} else {
			// no value stored in the model, fall back to the given default
			property = defaultValue;
		}
		return property;
	}

	private String getString(String key) {
		String value;
		try {
			value = fRes.getString(key);
		} catch (Exception e) {
			value = "MISSING RESOURCE: " + key;
		}

		return value;
	}

	/**
	 * Any insertion selects the specify button, but removals do not, so clearing the field leaves
	 * the current choice unchanged. setSelected fires no action event, so the model is updated
	 * only on Enter or focus loss.
	 */
	private class TFListener implements DocumentListener {
		public void insertUpdate(DocumentEvent e) {
			radioButton2.setSelected(true);
		}

		public void removeUpdate(DocumentEvent e) {
		}

		public void changedUpdate(DocumentEvent e) {
		}
	}

}
