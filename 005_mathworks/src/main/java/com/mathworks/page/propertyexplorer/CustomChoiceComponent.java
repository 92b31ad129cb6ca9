package com.mathworks.page.propertyexplorer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * A property component whose combo box lists fixed choices and a last "custom..." entry, the value
 * -1. Choosing that entry puts a text field in the combo box's place; the text typed there, read by
 * castText, becomes a choice of its own, listed before "custom...".
 */
public abstract class CustomChoiceComponent extends PropertyComponent {

	protected static final Double CUSTOM = new Double(-1);

	protected JComboBox mCombo = new JComboBox();
	protected JTextField mText = new JTextField();

	public CustomChoiceComponent() {
		setCustomEditor(mCombo);
		mCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (CUSTOM.equals(mCombo.getSelectedItem())) {
					Object value = getValue();
					mText.setText(value == null ? "" : value.toString());
					setCustomEditor(mText);
					fPanel.revalidate();
					mText.requestFocusInWindow();
				}
			}
		});
		mText.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object value = castText();
				setCustomEditor(mCombo);
				setDisplayedValue(value);
				fPanel.revalidate();
			}
		});
	}

	/**
	 * The value typed in the text field.
	 */
	public abstract Object castText();

	public Object getDisplayedValue() {
		Object selected = mCombo.getSelectedItem();
		return CUSTOM.equals(selected) ? getValue() : selected;
	}

	public void setDisplayedValue(Object value) {
		if (value == null)
			return;
		DefaultComboBoxModel model = (DefaultComboBoxModel) mCombo.getModel();
		if (model.getIndexOf(value) < 0) {
			int custom = model.getIndexOf(CUSTOM);
			model.insertElementAt(value, custom < 0 ? model.getSize() : custom);
		}
		mCombo.setSelectedItem(value);
	}

	public void addEditStoppedSupport() {
		mCombo.addActionListener(action);
	}
}
