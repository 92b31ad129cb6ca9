/*
 * Builds a Swing panel for entering a general custom equation: the independent and dependent
 * variable names, the equation text, a table of coefficients with start points and bounds, and a
 * name for the equation. Each edit to the variable or equation fields runs CheckEquation, which
 * asks MATLAB for the equation's coefficient names and refreshes the table. While
 * automaticEquationName is set, the name field mirrors the equation text. open() fetches a saved
 * equation's details asynchronously and fills the fields and startingPoints before showing the
 * CustomEquation window, whereas defaults() prepares a new equation. AddEquation validates the
 * name, collects the table columns and sends them to MATLAB, recording the name and hiding the
 * window only when MATLAB replies "OK".
 */
package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.utils.VertFlowLayout;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;

/**
 * 	Class which lets the user input a custom equation
 */
class CustomGeneral extends CFPanel implements ActionListener, DocumentListener, MatlabListener {

	private FitsManager fitsManager = FitsManager.getFitsManager();
	private CurveFitting cf = CurveFitting.getCurveFitting();
	private CustomEquation customEquation;
	/**
	 * Always equal to this; the static nested actions reach the panel through it, to use it as a
	 * dialog parent and to send it to MATLAB.
	 */
	private CustomGeneral customGeneral;
	private CFLabel fLabelIndVar = new CFLabel("label.ind_var");
	private CFLabel fLabelEquation = new CFLabel("label.equation");
	private CFLabel fLabelEquationName = new CFLabel("label.equationName");
	private ValueTable fTableUnknowns;
	/**
	 * Maps each coefficient name to an Object[3] of Doubles {start, lower, upper}; it is the same
	 * Hashtable handed to fTableUnknowns at construction, so entries put here are visible to that
	 * table.
	 */
	private Hashtable startingPoints = new Hashtable();
	private MJTextField fTextFieldIndependentVariable = new MJTextField(6); 
	private MJTextField fTextFieldDependentVariable = new MJTextField(6);
	private MJTextField fTextFieldEquationName = new MJTextField(12);
	private MJTextField fTextFieldEquation = new MJTextField(30);
	/**
	 * True while the equation name should follow the equation text; any edit to the name field
	 * clears it.
	 */
	private boolean automaticEquationName = true;
	/**
	 * Null for a new equation; when editing, it holds the original name so that saving under that
	 * same name passes the taken-name check.
	 */
	private String openedEquationName = null;
	private DefaultTableModel fUnknownsModel;
	private AbstractAction addEquation = new AddEquation(this);
	private AbstractAction cancel = new Cancel(this);
	private CheckEquation checkEquation = new CheckEquation(this);
	private CustomEquationList customEquationList = CustomEquationList.getInstance();

	CustomGeneral(CustomEquation customEquation) {

		customGeneral = this;

		this.customEquation = customEquation;
		setLayout(new GridLayout(1,1));

		fTextFieldIndependentVariable.setName("textfield.independentVar");
		fTextFieldDependentVariable.setName("textfield.dependentVar");
		fTextFieldEquationName.setName("textfield.equationName");
		fTextFieldEquation.setName("textarea.equation");
		fTableUnknowns = new ValueTable
			(startingPoints, new String [] {cf.getString("label.colNameUnknowns"), 
											cf.getString("label.colNameStartPoint"),
											cf.getString("label.colNameLower"),
											cf.getString("label.colNameUpper")});
		fUnknownsModel = fTableUnknowns.getDefaultTableModel();
		fTableUnknowns.setName("table.Unknowns");

		Box mainBox = Box.createVerticalBox();

		CFPanel panelIndVar = new CFPanel(new FlowLayout(FlowLayout.LEFT));
		panelIndVar.add(fLabelIndVar);
		panelIndVar.add(fTextFieldIndependentVariable);
		mainBox.add(panelIndVar);

		CFPanel panelEquation = new CFPanel(new FlowLayout(FlowLayout.LEFT));
		panelEquation.add(fLabelEquation);
		panelEquation.add(fTextFieldDependentVariable);
		panelEquation.add(new MJLabel(" = "));
		panelEquation.add(fTextFieldEquation);
		mainBox.add(panelEquation);
		mainBox.add(Box.createVerticalStrut(3));

		Box startPointsPanel = Box.createHorizontalBox();
		startPointsPanel.add(Box.createHorizontalStrut(100));
		MJScrollPane scroll = new MJScrollPane(fTableUnknowns);
		scroll.setPreferredSize(new Dimension(1,200));
		startPointsPanel.add(scroll);
		startPointsPanel.add(Box.createHorizontalStrut(100));

		new CFPanel(new VertFlowLayout(1));

		mainBox.add(startPointsPanel);
		mainBox.add(Box.createVerticalStrut(3));

		CFPanel equationNamePanel = new CFPanel(new FlowLayout(FlowLayout.LEFT));
		equationNamePanel.add(fLabelEquationName);
		equationNamePanel.add(fTextFieldEquationName);
		// The panel listens to its own name field so that a user edit stops automatic naming.
		fTextFieldEquationName.getDocument().addDocumentListener(this);

		mainBox.add(equationNamePanel);

		// Add main buttons to layout

		CFPanel p = new CFPanel(new FlowLayout(FlowLayout.RIGHT));
		p.add(new CFButton(addEquation));
		p.add(new CFButton(cancel));
		p.add(new CFHelpButton("custom_general_equations"));
		mainBox.add(p);

		add(mainBox);

		// All three fields share one CheckEquation, so a change to any of them rechecks the
		// equation and refreshes the coefficient list.
		fTextFieldEquation.getDocument().addDocumentListener(checkEquation);
		fTextFieldDependentVariable.getDocument().addDocumentListener(checkEquation);
		fTextFieldIndependentVariable.getDocument().addDocumentListener(checkEquation);

		panelIndVar.freezeVertical();
		panelEquation.freezeVertical();
		equationNamePanel.freezeVertical();
		p.freezeVertical();

	}
	
	/**
	 * Sets the flag before setting the texts: each setText fires CheckEquation, which then copies
	 * the default equation into the name field.
	 */
	void defaults() {

		automaticEquationName = true;
		openedEquationName = null;
		startingPoints.clear();
		fTextFieldIndependentVariable.setText("x");
		fTextFieldDependentVariable.setText("y");
		fTextFieldEquation.setText("a*exp(-b*x)+c");

	}
	
	void open(String equationName) {

		// Cleared before the name is set, so the CheckEquation calls fired when matlabEvent fills
		// the equation field cannot overwrite the opened name.
		automaticEquationName = false; // Disallow automatic equation naming

		fTextFieldEquationName.setText(equationName);
		openedEquationName = equationName;

		// The reply arrives later in matlabEvent below; the window is shown only from there, after
		// the fields are filled.
		CFMatlab.send("cfswitchyard", "managecustom", "getdetails", equationName, this);

	}
	
	public void matlabEvent(MatlabEvent evt) {
		// Status 0 means the MATLAB call succeeded; the result is an Object[] of equation,
		// independent variable, dependent variable, coefficient names, start values, lower bounds
		// and upper bounds, in that order.
		if (evt.getStatus() == 0) {
			Object[] result = (Object[]) evt.getResult();

			// Parse result appropriately

			String equation = (String) result[0];
			fTextFieldEquation.setText(equation);
			fTextFieldIndependentVariable.setText((String)result[1]);
			fTextFieldDependentVariable.setText((String)result[2]);

			String[] coeffNames = (String[]) result[3];
			double coeffValues[] = (double[]) result[4];
			double lowerBounds[] = (double[]) result[5];
			double upperBounds[] = (double[]) result[6];
			
			// Missing start values default to random numbers. Missing lower or upper
			// bounds default to negative and positive infinity.
			for (int i = 0; i < coeffNames.length; i++) {
				Object val[] = new Object [3];
				if (i<coeffValues.length) {
					val[0] = new Double(coeffValues[i]);
				} else {
					val[0] = new Double(Math.random());
				}
				if (i<lowerBounds.length) {
					val[1] = new Double(lowerBounds[i]);
				} else {
					val[1] = new Double(Double.NEGATIVE_INFINITY);
				}
				if (i<upperBounds.length) {
					val[2] = new Double(upperBounds[i]);
				} else {
					val[2] = new Double(Double.POSITIVE_INFINITY);
				}
				startingPoints.put(coeffNames[i], val);
			}
			// Automatic naming resumes only when the saved name is identical to the equation text,
			// so a name that was never changed by hand keeps following the equation.
			automaticEquationName = fTextFieldEquationName.getText().equals(equation);

			customEquation.show();
			customEquation.toFront();
		} else {
			System.out.println("MATLAB Listener error in CustomGeneral.");
		}
	}

	public void insertUpdate(DocumentEvent evt) {
		automaticEquationName = false;
	}
	
	public void removeUpdate(DocumentEvent evt) {
		automaticEquationName = false;
	}
	
	public void changedUpdate(DocumentEvent evt) {}	
	public void actionPerformed(ActionEvent evt) {}	
	

	static private class CheckEquation extends AbstractAction implements MatlabListener,
		DocumentListener {
		private final CustomGeneral outer;

		private CheckEquation(CustomGeneral outer) {
			this.outer = outer;
		}

		public void actionPerformed(ActionEvent evt) {

			if (outer.automaticEquationName) {
				outer.fTextFieldEquationName.setText(outer.fTextFieldEquation.getText());
				// Setting the name text fires this panel's own removeUpdate and insertUpdate,
				// which clear the flag, so it is restored here to keep automatic naming on.
				outer.automaticEquationName = true; // We changed it ourselves
			}

			// This request is sent on every insert or removal in the watched fields and asks for
			// one return value. The reply comes back in matlabEvent as a Vector of coefficient
			// names.
			CFMatlab.matlab.fevalConsoleOutput("cfswitchyard", new Object[] {"checkequation", 
				outer.customGeneral}, 1, this);
		}

		public void matlabEvent(MatlabEvent evt) {
			if (evt.getStatus() != 0) {
				System.out.println("MATLAB Listener error in CheckEquation.");
			} else {
				Vector coeffNames = (Vector) evt.getResult();
				outer.fTableUnknowns.updateParamList(coeffNames);
			}
		}
		public void insertUpdate(DocumentEvent e) { 
			// Document events call the action with a null event, which actionPerformed never
			// reads.
			actionPerformed(null);
		}
		public void removeUpdate(DocumentEvent e) { 
			actionPerformed(null);
		}
		public void changedUpdate(DocumentEvent e) {}

	}

	static private class AddEquation extends AbstractAction implements MatlabListener {
		private final CustomGeneral outer;

		AddEquation(CustomGeneral outer) {
			this.outer = outer;
			putValue(NAME, "button.OK");
		}

		public void actionPerformed(ActionEvent evt) {

			String equationName = outer.getEquationName();
			// A blank name is rejected. A name already in the list is rejected unless it is the
			// one this equation was opened under.
			if ("".equals(equationName)) {
				MJOptionPane.showMessageDialog(outer.customGeneral,outer.cf.getString("msg.blankEquationName"),
					outer.cf.getString("title.badEquationName"),JOptionPane.ERROR_MESSAGE);
				return;
			} else if (!equationName.equals(outer.openedEquationName)
					&& outer.customEquationList.isTaken(equationName)) {
				MJOptionPane.showMessageDialog(outer.customGeneral,outer.cf.format("msg.equationNameExists",equationName),
					outer.cf.getString("title.badEquationName"),JOptionPane.ERROR_MESSAGE);
				return;
			}

			// The three arrays follow the table row order. Columns 1 to 3 of each row must hold
			// Double values for the casts below.
			double[] startPoint = new double [outer.fUnknownsModel.getRowCount()];
			double[] lower = new double [outer.fUnknownsModel.getRowCount()];
			double[] upper = new double [outer.fUnknownsModel.getRowCount()];
			for (int i=0;i<outer.fUnknownsModel.getRowCount();i++) {
				startPoint[i] = ((Double) outer.fUnknownsModel.getValueAt(i,1)).doubleValue();
				lower[i] = ((Double) outer.fUnknownsModel.getValueAt(i,2)).doubleValue();
				upper[i] = ((Double) outer.fUnknownsModel.getValueAt(i,3)).doubleValue();
			}
			
			// Passes the panel itself with the three arrays; the reply string arrives in
			// matlabEvent below.
			CFMatlab.send("cfswitchyard", "cfaddgeneralcustomequation", outer.customGeneral,
				startPoint, lower, upper, this);

		}
		public void matlabEvent(MatlabEvent evt) {
			if (evt.getStatus() != 0) {
				System.out.println("MATLAB Listener error in AddEquation.");
			} else {
				String error = (String) evt.getResult();
				// "OK" signals success. Any other string is MATLAB's error text and is shown to
				// the user, leaving the window open for correction.
				if ("OK".equals(error)) {
					outer.customEquationList.addEquation(outer.getEquationName());
					outer.customEquation.setVisible(false);
				} else {
					MJOptionPane.showMessageDialog(outer.customGeneral,error,
						outer.cf.getString("title.errorInCustomEquation"),JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	static private class Cancel extends AbstractAction {
		private final CustomGeneral outer;

		Cancel(CustomGeneral outer) {
			this.outer = outer;
			putValue(NAME, "button.cancel");
		}
		public void actionPerformed(ActionEvent evt) {
			// Only hides the window; fields and startingPoints keep their values until defaults()
			// or open() runs again.
			outer.customEquation.setVisible(false);
		}
	}

	public String getIndependentVariable() {
		return fTextFieldIndependentVariable.getText();
	 }

	public String getDependentVariable() {
		return fTextFieldDependentVariable.getText();
	 }

	public String getEquation() {
		return fTextFieldEquation.getText();
	 }

	public String getEquationName() {
		return fTextFieldEquationName.getText();
	 }

	private void enableCustomGeneral(boolean enable) {
		addEquation.setEnabled(enable);
		fTableUnknowns.setEnabled(enable);
		fTextFieldIndependentVariable.setEnabled(enable);
		fTextFieldDependentVariable.setEnabled(enable);
		fTextFieldEquationName.setEnabled(enable);
		fTextFieldEquation.setEnabled(enable);
	}
}
