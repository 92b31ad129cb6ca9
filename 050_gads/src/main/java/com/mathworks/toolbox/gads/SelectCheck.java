/*
 * Builds a column of rows, each with a checkbox and a parameter text field for one known function,
 * plus a last row for custom text. On construction it parses the field's current value, a
 * brace-delimited cell text, from the model. Matching functions get ticked and their parameters
 * filled, and unrecognised elements go to the custom field. Any checkbox action, or a text field
 * losing focus with changed text, rebuilds the whole cell text from the widgets and passes it to
 * gads.updateModels. The functions and labels arrays are parallel: labels[i] is the checkbox text
 * for functions[i].
 */
package com.mathworks.toolbox.gads;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.utils.VertFlowLayout;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.border.EmptyBorder;

public class SelectCheck extends MJPanel implements ActionListener {
	Hashtable model;
	MJCheckBox[] CBs;
	MJTextField[] TFs;

	MJCheckBox customCheck;
	MJTextField customTF;

	String[] functions, labels;
	GADS gads;
	/**
	 * Text wrapped in its own braces as the first element of every generated value; parseValues
	 * strips that prefix before parsing, and an empty string means no such element.
	 */
	String alwaysInclude;
	String fieldName;
	Vector valStrs = new Vector();
	/**
	 * Last custom text already pushed to the model, so a focus loss without an edit sends nothing.
	 */
	String customTFOldValue = "";

	static ResourceBundle fRes = ResourceBundle
			.getBundle("com.mathworks.toolbox.gads.resources.RES_GA");

	public SelectCheck(GADS gs, Hashtable m, String field, String[] funcs,
			String[] labels, int checkWidth, int tfWidth, int customWidth) {
		this(gs, m, field, funcs, labels, checkWidth, tfWidth, customWidth, "");
	}

	/**
	 * Every functions[i] needs a labels[i], so labels must be at least as long as functions or the
	 * row loop throws.
	 */
	public SelectCheck(GADS gads, Hashtable model, String fieldName,
			String[] functions, String[] labels, int checkWidth, int tfWidth,
			int customWidth, String alwaysInclude) {

		this.functions = functions;
		this.labels = labels;
		this.model = model;
		this.gads = gads;
		this.fieldName = fieldName;
		this.alwaysInclude = alwaysInclude;
		this.setLayout(new VertFlowLayout(0, 0, -5));
		setBorder(new EmptyBorder(new Insets(0, 5, 0, 0)));

		CBs = new MJCheckBox[this.functions.length];
		TFs = new MJTextField[this.functions.length];

		customCheck = new MJCheckBox(getString("label.customFunction"));
		customTF = new MJTextField();
		Dimension customCheckDimension = customCheck.getPreferredSize();
		customCheckDimension.width = 124;
		customCheck.setPreferredSize(customCheckDimension);
		// set the custom textfield to an appropriate size
		Dimension customTFDimension = customTF.getPreferredSize();
		customTFDimension.width = customWidth;
		customTF.setPreferredSize(customTFDimension);

		for (int i = 0; i < this.functions.length; i++) {
			MJCheckBox cb = new MJCheckBox(this.labels[i]);
			MJTextField tf = new MJTextField();
			// set the textfield to an appropriate size
			Dimension textDimension = tf.getPreferredSize();
			textDimension.width = tfWidth;
			tf.setPreferredSize(textDimension);
			// set the checkbox to an appropriate size so all are aligned
			Dimension dim = cb.getPreferredSize();
			dim.width = checkWidth;
			cb.setPreferredSize(dim);

			CBs[i] = cb;
			TFs[i] = tf;

			MJPanel lPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
			lPanel.add(cb);
			// give the label a width so that all the textfields will line up
			MJLabel optionLabel = new MJLabel(" " + getString("optionInterval")
					+ " ");
			Dimension labelDimension = optionLabel.getPreferredSize();
			labelDimension.width = 52;
			optionLabel.setPreferredSize(labelDimension);
			lPanel.add(optionLabel);
			lPanel.add(tf);
			this.add(lPanel);
		}

		MJPanel bottomPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
		bottomPanel.add(customCheck);
		bottomPanel.add(customTF);
		this.add(bottomPanel);

		// Widgets are filled from the model first, then actionPerformed(null) writes the widget
		// form back, so the model matches what is shown from the start.
		parseValues();
		actionPerformed(null);

		customTF
				.addFocusListener(new FocusAdapter() {
					public void focusLost(FocusEvent te) {
						if (customTFOldValue.equals(customTF.getText()))
							return;
						customTFOldValue = customTF.getText();
						actionPerformed(null);
					}
				});

		// Listeners are attached only after parsing, so each TextFieldFocusListener captures the
		// parsed parameter text as its baseline and the initial fill is not treated as an edit.
		for (int i = 0; i < CBs.length; i++) {
			CBs[i].addActionListener(this);
			TFs[i].addFocusListener(new TextFieldFocusListener(TFs[i]));
		}

		customCheck.addActionListener(this);
	}

	/**
	 * Pushes a parameter field's edit on focus loss, only when the text differs from what this
	 * listener last saw.
	 */
	class TextFieldFocusListener implements FocusListener {
		MJTextField tf;
		String oldValue;

		TextFieldFocusListener(MJTextField aTf) {
			tf = aTf;
			oldValue = tf.getText();
		}

		public void focusGained(FocusEvent fEvent) {
		}

		public void focusLost(FocusEvent fEvent) {
			if (oldValue.equals(tf.getText()))
				return;
			oldValue = tf.getText();
			actionPerformed(null);
		}
	}

	/**
	 * With alwaysInclude "a", the value "{ {a} {f, 2} }" becomes "{ {f, 2} }" before parsing; the
	 * prefix must match exactly, spacing included. A value that is only "[]" once braces and
	 * spaces are removed leaves every widget cleared.
	 */
	private void parseValues() {
		String s = (String) model.get(fieldName);
		String always = "{ {" + alwaysInclude + "} ";
		if (alwaysInclude.length() > 0 && s.startsWith(always))
			s = "{ " + s.substring(always.length());

		if (s.replaceAll("[{} ]", "").equals("[]"))
			return;
		else if (isFunctionsOnly(s))
			parseFunctions(s);
		else
			parseFunctionsAndParams(s);
	}

	/**
	 * Splitting on '{' counts brace-opened segments: "{ f g }" gives one token and is a flat name
	 * list, while "{ {f, 2} }" gives two and takes the parameter path.
	 */
	private boolean isFunctionsOnly(String s) {
		StringTokenizer st = new StringTokenizer(s, "{");
		int numberToken = st.countTokens();
		if (st.countTokens() < 2)
			return true;
		else
			return false;
	}

	/**
	 * The event is ignored, so null calls are fine. Each ticked box's label is matched back to
	 * labels to find its function name, so ticking f with text 2 and nothing else gives "{ {f, 2}
	 * }".
	 */
	public void actionPerformed(ActionEvent e) {
		String s = "{ ";
		if (alwaysInclude.length() > 0)
			s += "{" + alwaysInclude + "} ";
		for (int i = 0; i < CBs.length; i++) {
			MJCheckBox cb = CBs[i];
			MJTextField tf = TFs[i];
			if (cb.isSelected()) {
				String label = cb.getText();
				for (int k = 0; k < functions.length; k++) {
					if (label.equals(labels[k]))
						s += "{" + functions[k] + ", " + tf.getText() + "} ";
				}
			}
		}
		// the custom text is only included while the custom check box is
		// selected
		if (customCheck.isSelected())
			s += customTF.getText();
		// Length 2 means only "{ " was written: no alwaysInclude, no ticked box, and no custom
		// text. The result "{  []  }" is read back by parseValues as empty.
		if (s.length() == 2) // nothing is selected, but need braces for matlab
			s += " [] ";
		s += " }";
		gads.updateModels(fieldName, s);
	}

	/**
	 * Flat lists carry no parameters, so each known name is ticked with parameter "1"; "{ f x }"
	 * with only f known ticks f and sets the custom text to "{x }".
	 */
	private void parseFunctions(String values) {
		StringTokenizer st = new StringTokenizer(values, "{} ");
		StringBuffer unknowns = new StringBuffer("");
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			int index = indexGADSOutputFcn(s);
			if (index == -1) {
				unknowns.append(s + " ");
			} else {
				CBs[index].setSelected(true);
				TFs[index].setText("1");
			}
		}
		setCustomFields(unknowns);
	}

	/**
	 * The custom box is ticked only when unknown text exists, and customTFOldValue is reset so the
	 * parsed text does not count as a later edit.
	 */
	private void setCustomFields(StringBuffer unknowns) {
		customCheck.setSelected(unknowns.length() > 0);
		if (unknowns.length() > 0) {
			unknowns.insert(0, "{");
			unknowns.insert(unknowns.length(), "}");
		}
		customTF.setText(unknowns.toString());
		customTFOldValue = unknowns.toString();
	}

	/**
	 * Delimiters exclude '}', so it stays attached to tokens and marks the end of an element. For
	 * "{ {f, 2} {g} }" the tokens are "f", "2}", "g}" and "}". f gets parameter "2", g has no
	 * parameter and gets "1", and the lone "}" is skipped.
	 */
	private void parseFunctionsAndParams(String values) { // some
															// functions have
															// parameters;
		// if there is no parameter, the function name is followed by '}'
		StringTokenizer st = new StringTokenizer(values, "{, ");
		StringBuffer unknowns = new StringBuffer("");
		StringBuffer parameter = new StringBuffer("");
		while (st.hasMoreTokens()) {

			String s = st.nextToken();
			if (s.indexOf('}') == 0) {
				continue; // empty param--should never happen
			} else {
				int index = indexGADSOutputFcn(s.endsWith("}") ? s.substring(0,
						s.length() - 1) : s);
				if (index == -1) {
					unknowns.append("{" + s + " ");
				} else {
					CBs[index].setSelected(true);
				}
				boolean nextParamIsNotLast = true;
				parameter.setLength(0);
				// A name token that already ends in '}' has no parameters, so the parameter loop
				// is skipped.
				if (s.lastIndexOf('}') == s.length() - 1)
					nextParamIsNotLast = false;
				while (nextParamIsNotLast && st.hasMoreTokens()) {
					String nextParameter = st.nextToken();
					if (nextParameter.lastIndexOf('}') == nextParameter
							.length() - 1)
						nextParamIsNotLast = false;
					if (index == -1)
						unknowns.append(nextParameter + " ");
					else
						parameter.append(nextParameter + " ");
				}
				if (index != -1) {
					// Cuts the collected text at its closing brace, turning "2} " into "2".
					int close = parameter.toString().indexOf('}');
					if (close >= 0)
						parameter.setLength(close);
					if (parameter.length() == 0)
						TFs[index].setText("1");
					else
						TFs[index].setText(parameter.toString());
				}
			}
		}
		setCustomFields(unknowns);
	}

	/**
	 * Exact-match linear search that returns the first matching index, or -1 when none matches.
	 */
	private int indexGADSOutputFcn(String s) {
		for (int i = 0; i < functions.length; i++) {
			if (s.equals(functions[i]))
				return i;
		}
		return -1;
	}

	/**
	 * A missing key yields visible "MISSING RESOURCE: key" text instead of an exception during
	 * construction.
	 */
	private String getString(String key) {
		String value;
		try {
			value = fRes.getString(key);
		} catch (Exception e) {
			value = "MISSING RESOURCE: " + key;
		}

		return value;
	}
}
