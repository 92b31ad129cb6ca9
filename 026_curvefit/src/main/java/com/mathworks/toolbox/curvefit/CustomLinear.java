/*
 * Builds the Swing editor for a linear custom equation: a dependent variable equal to a sum of
 * coefficient*(term) rows plus an optional constant. All 26 formula rows are built up front and
 * hidden; AddTerm and RemoveTerm show or hide term rows 1–25 by moving numberOfTerms, and the
 * checkbox toggles constant row 26. Each formula-field edit runs EquationUpdate, which rebuilds
 * the displayed equation and, while automaticEquationName is set, the name. open asks MATLAB for a
 * saved equation and matlabEvent fills the rows from the reply; OK validates the name and sends
 * the rows to MATLAB, closing only on an OK answer.
 */
package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class contains the graphical representation of a linear model.
 */
class CustomLinear extends CFPanel
                        implements MatlabListener
{
    private CurveFitting cf = CurveFitting.getCurveFitting();

    /**
     * Shared list of saved equation names, consulted for duplicate names and updated after a
     * successful save.
     */
    private CustomEquationList customEquationList =
        CustomEquationList.getInstance();
    /**
     * Window hosting this panel; matlabEvent shows it and the OK and Cancel actions hide it.
     */
    private CustomEquation customEquation;

    private AbstractAction addTerm = new AddTerm(this),
                            removeTerm = new RemoveTerm(this),
                            equationUpdateAction = new EquationUpdate(this),
                            addEquation = new AddEquation(this),
                            cancel = new Cancel(this);

    // We have to use an intermediate step here to access the EquationUpdate
    // within initializers.
    private DocumentListener equationUpdateListener =
        (DocumentListener) equationUpdateAction;

    /**
     * Declared after equationUpdateListener because field initializers run in order and each
     * CLTextField registers that listener in its constructor; above it the listener would still be
     * null.
     */
    private CLTextField independentVariable = new CLTextField(this, 6),
                        dependentVariable = new CLTextField(this, 6);
    /**
     * Plain field, not a CLTextField, so editing the name does not rebuild the equation; its own
     * listener in the constructor tracks manual edits instead.
     */
    private MJTextField equationName = new MJTextField(12);
    /**
     * Name of the equation loaded by open, or null for a new one; AddEquation lets this name be
     * reused without a duplicate-name error.
     */
    private String openedEquationName = null;
    /**
     * Read-only display of the equation string built by EquationUpdate.
     */
    private MJLabel equation = new MJLabel();

    private CFCheckBox constantCoefficient =
        new CFCheckBox("unknownConstantCoefficient", true);

    /**
     * Grid of formula rows: row 0 holds column headings, rows 1–25 the terms, row 26 the constant,
     * row 27 a vertical filler.
     */
    private GridBagPanel equationPanel = new GridBagPanel(this);
    private MJScrollPane equationScroll;

    /**
     * coeffs gets one field per row, 26 in all, with constantName last at index 25; terms gets one
     * per term row, 25 in all, so index k in both belongs to row k+1.
     */
    private Vector terms = new Vector(),
                    coeffs = new Vector();
    private CLTextField constantName = new CLTextField(this, 6);
    /**
     * Maps a Double row number 1–26 to the components of that row, so a row can be shown or hidden
     * as a unit.
     */
    private Hashtable rowsInFormula = new Hashtable();

    /**
     * Count of visible term rows, kept between 0 and 25; rows 1 to numberOfTerms are shown.
     */
    private int numberOfTerms = 0;
    /**
     * listenForChanges gates EquationUpdate so batches of field changes don't rebuild the equation
     * at each step; automaticEquationName says the name field still mirrors the equation and
     * should follow it.
     */
    private boolean listenForChanges = false,
                    automaticEquationName = true;
    
    /** Reference to this instance, used by the inner classes. */
    private CustomLinear customLinear=null;

    CustomLinear(CustomEquation customEquation)
    {
        // Set first because the listeners below and the nested action classes reach the panel
        // through this field.
        customLinear=this;
        
        this.customEquation = customEquation;

        independentVariable.setName("textfield.independentVar");
        dependentVariable.setName("textfield.dependentVar");
        equationName.setName("textfield.equationName");
        equation.setName("textarea.equation");
        constantCoefficient.setName("textfield.constantCoefficient");

        createLayout();
        // Must run before createRowsInFormula: the headings go into row 0 at the grid's starting
        // cursor, and after the rows are built the cursor sits on row 26.
        createEquationPanelLabels();
        createRowsInFormula();
        // Row 27 gets a label with vertical weight so spare height collects below the formula rows
        // instead of spreading them apart.
        equationPanel.addSpace(27);

        constantCoefficient.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // Row 26 is the constant row.
                if (constantCoefficient.isSelected())
                    customLinear.setRowVisible(26, true);
                else
                    customLinear.setRowVisible(26, false);

                // Rebuilds the equation so the constant part appears or disappears at once.
                equationUpdateAction.actionPerformed(null);
            }
        });

        // Any insertion or removal in the name field turns off automatic naming, including those
        // EquationUpdate causes with setText, which is why that action sets the flag back
        // afterwards.
        equationName.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                customLinear.automaticEquationName = false;
            }
            public void removeUpdate(DocumentEvent e)
            {
                customLinear.automaticEquationName = false;
            }
            public void changedUpdate(DocumentEvent e)
            {
            }
        });

        // Kept false until here so text set while building rows does not trigger rebuilds; the
        // single call below then shows the initial equation.
        listenForChanges = true;
        equationUpdateAction.actionPerformed(null);
    }

    /**
     * Stacks four sections vertically: the independent-variable field, the scrollable equation box
     * with its checkbox and add/remove buttons, the equation and name display, and the OK, Cancel
     * and Help buttons.
     */
    private void createLayout()
    {
        CFPanel panel, stretch, buttons;
        GridBagPanel controls, description;
        Object borderTitle;

        Box b = Box.createVerticalBox();

        // Independent variable "x"
        panel = new CFPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new CFLabel("label.ind_var"));

        panel.add(independentVariable);
        b.add(panel);

        // Equation entry
        stretch = new CFPanel(new BorderLayout());
        // The formula grid scrolls because up to 26 rows may be shown.
        equationScroll = new MJScrollPane(equationPanel);
        equationScroll.setBorder(null);
        borderTitle = CurveFitting.getString("label.equationBox");
        stretch.setBorder(new TitledBorder((String)borderTitle));
        stretch.add(equationScroll, BorderLayout.CENTER);

        controls = new GridBagPanel(this);
        controls.addExpand(new MJLabel(""));
        controls.addShrink(constantCoefficient);
        controls.addShrink(new CFButton(addTerm));
        controls.addShrink(new CFButton(removeTerm));
        stretch.add(controls, BorderLayout.SOUTH);

        b.add(stretch);

        // Equation description
        description = new GridBagPanel(this);
        description.addShrink(new CFLabel("label.equation"));
        description.addExpand(equation);
        description.newRow();
        description.addShrink(new CFLabel("label.equationName"));
        description.addExpand(equationName);
        description.newRow();

        b.add(description);

        // Confirm, Cancel, Help buttons
        buttons = new CFPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(new CFButton(addEquation));
        buttons.add(new CFButton(cancel));
        buttons.add(new CFHelpButton("custom_linear_equations"));

        b.add(buttons);

        this.setLayout(new GridLayout(1, 1));
        this.add(b);

        panel.freezeVertical();
        description.freezeVertical();
        buttons.freezeVertical();
    }

    /**
     * Fills heading row 0: blanks over the first two columns, a two-line heading over the
     * coefficient column, a blank over "*(", and a terms heading over the term column.
     */
    private void createEquationPanelLabels()
    {
        // First column
        equationPanel.addShrink(new MJLabel(""));
        equationPanel.addShrink(new MJLabel(""));

        CFPanel panel = new CFPanel(new GridLayout(2, 1));
        panel.add(new CFLabel("label.unknownCoefficients_top"));
        panel.add(new CFLabel("label.unknownCoefficients_bottom"));
        equationPanel.addShrink(panel);

        // Last column
        equationPanel.addShrink(new MJLabel(""));
        panel = new CFPanel(new GridLayout(2, 1));
        panel.add(new MJLabel("  "));
        panel.add(new CFLabel("label.terms"));
        equationPanel.addShrink(panel);
    }

    /**
     * Builds rows 1–26 once and hides them all. Row 1 starts with the dependent variable and " =
     * ", others with a blank and " + "; rows 1–25 then hold coefficient*( term ), while row 26
     * ends after its coefficient, constantName. Each row's components go into rowsInFormula, and
     * its fields into coeffs and terms in row order.
     */
    private void createRowsInFormula()
    {
        Vector rowData;

        CLTextField cl;
        MJLabel label;
        int i;

        for (i = 1; i <= 26; i++)
        {
            rowData = new Vector();
            equationPanel.setRow(i);

            if (i == 1)
            {
                equationPanel.addShrink(dependentVariable);
                rowData.addElement(dependentVariable);
                label = new MJLabel(" = ");
                equationPanel.addShrink(label);
                rowData.addElement(label);
            } else
            {
                label = new MJLabel("");
                equationPanel.addShrink(label);
                rowData.addElement(label);
                label = new MJLabel(" + ");
                equationPanel.addShrink(label);
                rowData.addElement(label);
            }

            // Constant term
            cl = (i == 26) ? constantName : new CLTextField(this, 6);
            equationPanel.addShrink(cl);
            rowData.addElement(cl);
            coeffs.addElement(cl);

            if (i != 26) // Not constant term
            {
                label = new MJLabel("*(");
                equationPanel.addShrink(label);
                rowData.addElement(label);

                cl = new CLTextField(this, 8);
                equationPanel.addExpand(cl);
                rowData.addElement(cl);
                terms.addElement(cl);

                label = new MJLabel(")");
                equationPanel.addShrink(label);
                rowData.addElement(label);
            }

            // Double keys compare by value, so setRowVisible finds this entry with a fresh new
            // Double(row).
            rowsInFormula.put(new Double(i), rowData);

            setRowVisible(i, false);
        }
    }

    /**
     * row must be 1–26; any other value finds no entry and the null vector throws.
     */
    private void setRowVisible(int row, boolean visible)
    {
        Vector rowIndex = (Vector) rowsInFormula.get(new Double(row));
        JComponent component;

        for (int i = 0; i < rowIndex.size(); i++)
        {
            component = (JComponent) rowIndex.elementAt(i);
            component.setVisible(visible);
        }
    }

    /**
     * Resets the form to an empty new equation with no visible term rows, default coefficient
     * names and automatic naming on.
     */
    private void clear()
    {
        listenForChanges = false;
        // Index i of coeffs gets the character at i: row 1 gets "a", row 2 "b", row 3 "d", and the
        // constant field at index 25 the final "c"; the 26 characters match the 26 coeffs fields.
        String abcs = "abdefghijklmnopqrstuvwxyzc";

        for (int i = 0; i < coeffs.size(); i++)
            ((MJTextField) coeffs.elementAt(i)).setText(
                abcs.substring(i, i + 1));
        for (int i = 0; i < terms.size(); i++)
            ((MJTextField) terms.elementAt(i)).setText("");

        // Row 26 is left to the checkbox listener, which hides it when setSelected(false) below
        // changes the state.
        for (int i = 1; i <= 25; i++)
            setRowVisible(i, false);

        numberOfTerms = 0;
        openedEquationName = null;
        addTerm.setEnabled(true);
        removeTerm.setEnabled(false);

        constantCoefficient.setSelected(false);

        listenForChanges = true;
        automaticEquationName = true;
        // Runs after listenForChanges is restored, so it rebuilds once; with no terms and no
        // constant the equation and the name become empty.
        equationUpdateAction.actionPerformed(null);
    }

    /**
     * Loads the starting example: one row a*(sin(x - pi)) plus the constant c, with variables x
     * and y, giving the equation a*(sin(x - pi))+c.
     */
    void defaults()
    {
        clear();
        // Shows row 1; numberOfTerms becomes 1.
        addTerm.actionPerformed(null);
        ((MJTextField) terms.elementAt(0)).setText("sin(x - pi)");
        removeTerm.setEnabled(false);
        constantCoefficient.setSelected(true);
        independentVariable.setText("x");
        dependentVariable.setText("y");

        // Fixes the grid's minimum size to the current visible area and scrolls back to the
        // top-left corner.
        Dimension dim = equationScroll.getViewport().getExtentSize();
        equationPanel.setMinimumSize(dim);
        equationScroll.getViewport().setViewPosition(new Point(0, 0));
    }

    /**
     * Loads a saved equation: clears the form, fills in its name and asks MATLAB for its details;
     * the rows fill later when the reply reaches matlabEvent.
     */
    void open(String equationName)
    {
        clear();

        this.equationName.setText(equationName);
        // Setting the name text above fires the name field's listener, so automatic naming stays
        // off until matlabEvent decides.
        openedEquationName = equationName;
        CFMatlab.send("cfswitchyard", "managecustom",
                                "getdetails", equationName, this);
    }

    /**
     * Handles the getdetails reply: element 1 is the independent variable, 2 the dependent
     * variable, 3 the coefficient names, 7 the terms. A trailing term "1" marks the constant; its
     * coefficient goes to constantName and variableOffset 1 keeps it out of the row loops. For
     * coefficients {a,b,c} and terms {sin(x),x,1}, rows a*(sin(x)) and b*(x) appear with constant
     * c.
     */
    public void matlabEvent(MatlabEvent e)
    {
        // On a nonzero status only a console message is printed and the dialog is not shown.
        if (e.getStatus() != 0)
        {
            System.out.println("MATLAB Listener error in CustomLinear.");
            return;
        }

        Object[] objectValues = (Object[]) e.getResult();

        independentVariable.setText((String) objectValues[1]);
        dependentVariable.setText((String) objectValues[2]);

        // objectValues[3] holds the coefficient names, objectValues[7] the terms.
        String[] variableNames = (String[]) objectValues[3],
                    coefficientValues = (String[]) objectValues[7];

        int variableOffset = 0; // Index to MJTextField arrays
                                   // coeffs and terms.
        // Does the model contain the constant term?
        if ("1".equals(coefficientValues[coefficientValues.length - 1]))
        {
            variableOffset = 1;
            constantCoefficient.setSelected(true);
            constantName.setText(variableNames[variableNames.length - 1]);
        }

        for (int i = 0; i < variableNames.length - variableOffset; i++)
            ((MJTextField) coeffs.elementAt(i)).setText(variableNames[i]);

        for (int i = 0; i < coefficientValues.length - variableOffset; i++)
        {
            ((MJTextField) terms.elementAt(i)).setText(coefficientValues[i]);
            // Each term's text is filled before AddTerm reveals its row, so numberOfTerms ends
            // equal to the number of non-constant terms.
            addTerm.actionPerformed(null);
        }

        // Automatic naming stays on only when the saved name equals the equation rebuilt from the
        // loaded rows.
        automaticEquationName = equationName.getText().equals(equation.getText());

        Dimension dim = equationScroll.getViewport().getExtentSize();
        equationPanel.setMinimumSize(dim);
        equationScroll.getViewport().setViewPosition(new Point(0, 0));

        customEquation.show();
        customEquation.toFront();
    }

    /**
     * Reveals the next term row; numberOfTerms grows before showing, so from 0 the first call
     * shows row 1. Add is disabled at 25, the last term row, and Remove is enabled once a second
     * row exists so at least one term stays.
     */
    private static class AddTerm extends AbstractAction
    {
        int i;
        private final CustomLinear owner;

        AddTerm(CustomLinear owner)
        {
            this.owner = owner;
            i = 0;
            putValue(Action.NAME, "button.addTerm");
        }

        public void actionPerformed(ActionEvent e)
        {
            owner.numberOfTerms++;

            owner.customLinear.setRowVisible(owner.numberOfTerms, true);

            // Scroll to the bottom so the new row is visible
            Dimension dim = owner.equationPanel.getPreferredSize();
            Dimension dim2 = owner.equationScroll.getViewport().getExtentSize();
            // Position putting the grid's bottom at the bottom of the view, e.g. a 600-pixel grid
            // in a 200-pixel view scrolls to y = 400.
            int offset = dim.height - dim2.height;
            owner.equationScroll.getViewport().setViewPosition(new Point(0, offset));

            if (owner.numberOfTerms == 25)
                owner.addTerm.setEnabled(false);

            if (owner.numberOfTerms == 2)
                owner.removeTerm.setEnabled(true);

            owner.equationUpdateAction.actionPerformed(null);
        }
    }

    /**
     * Hides the highest visible term row, then lowers the count; Add comes back on below 25 and
     * Remove turns off at one row.
     */
    private static class RemoveTerm extends AbstractAction
    {
        private final CustomLinear owner;

        RemoveTerm(CustomLinear owner)
        {
            this.owner = owner;
            putValue(Action.NAME, "button.removeTerm");
        }

        public void actionPerformed(ActionEvent e)
        {
            owner.customLinear.setRowVisible(owner.numberOfTerms, false);
            owner.numberOfTerms--;

            if (owner.numberOfTerms == 24)
                owner.addTerm.setEnabled(true);

            if (owner.numberOfTerms == 1)
                owner.removeTerm.setEnabled(false);

            owner.equationUpdateAction.actionPerformed(null);
        }
    }

    /**
     * Rebuilds the equation text from the first numberOfTerms rows, so hidden rows' text is
     * ignored. With coefficients a, b, terms sin(x), x and the constant c selected, the result is
     * a*(sin(x))+b*(x)+c. Also serves as the document listener of every CLTextField.
     */
    private static class EquationUpdate
                            extends AbstractAction
                            implements DocumentListener
    {
        private final CustomLinear owner;

        private EquationUpdate(CustomLinear owner)
        {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e)
        {
            if (owner.listenForChanges)
            {
                int i;
                String equationString = "";

                for (i = 0; i < owner.numberOfTerms; i++)
                {
                    if (i != 0)
                        equationString += "+";

                    equationString +=
                        ((MJTextField) owner.coeffs.elementAt(i)).getText() +
                        "*(" +
                        ((MJTextField) owner.terms.elementAt(i)).getText() +
                        ")";
                }
                if (owner.constantCoefficient.isSelected())
                {
                    // Index 25 in coeffs is constantName, the row 26 field.
                    i = 25;
                    equationString += "+" + ((MJTextField) owner.coeffs.elementAt(i)).getText();
                }

                owner.equation.setText(equationString);

                if (owner.automaticEquationName)
                {
                    owner.equationName.setText(equationString);
                    // setText above fires the name field's own listener, which clears the flag; it
                    // is set back so the name keeps following the equation.
                    owner.automaticEquationName = true;
                }
            }
        }

        public void insertUpdate(DocumentEvent e)
        {
            actionPerformed(null);
        }

        public void removeUpdate(DocumentEvent e)
        {
            actionPerformed(null);
        }

        public void changedUpdate(DocumentEvent e)
        {
        }
    }

    /**
     * The OK button: checks the name, then sends the rows to MATLAB and handles its answer in
     * matlabEvent.
     */
    private static class AddEquation
                            extends AbstractAction
                            implements MatlabListener
    {
        private final CustomLinear owner;

        AddEquation(CustomLinear owner)
        {
            this.owner = owner;
            putValue(Action.NAME, "button.OK");
        }

        public void actionPerformed(ActionEvent e)
        {
            String equationName = owner.equationName.getText();
            Object message, title;

            if ("".equals(equationName))
            {
                message = CurveFitting.getString("msg.blankEquationName");
                title = CurveFitting.getString("title.badEquationName");
                MJOptionPane.showMessageDialog( owner.customLinear, message, 
                    (String)title, JOptionPane.ERROR_MESSAGE);
            }
            else
                if (!equationName.equals(owner.openedEquationName)
                        && owner.customEquationList.isTaken(equationName))
                {
                    // The name belongs to another saved equation; reusing openedEquationName is
                    // allowed so an opened equation can be saved under its own name.
                    message = CurveFitting.format("msg.equationNameExists", equationName);
                    title = CurveFitting.getString("title.badEquationName");
                    MJOptionPane.showMessageDialog( owner.customLinear, message, 
                        (String)title, JOptionPane.ERROR_MESSAGE);
                }
                else
                {
                    // One parameter per visible term row, plus one for the constant when selected.
                    int numberOfParameters = (owner.constantCoefficient.isSelected()) ?
                        owner.numberOfTerms + 1 : owner.numberOfTerms;

                    // Enumerations start at the first field, so the first numberOfTerms entries of
                    // coeffs and terms are the visible rows in order.
                    Enumeration e1 = owner.coeffs.elements();
                    Object[] coefficients = new Object[numberOfParameters];

                    for (int i = 0; i < owner.numberOfTerms; i++)
                        coefficients[i] = ((MJTextField) e1.nextElement()).getText();
                    e1 = owner.terms.elements();

                    Object[] terms = new Object[numberOfParameters];

                    for (int i = 0; i < owner.numberOfTerms; i++)
                        terms[i] = ((MJTextField) e1.nextElement()).getText();

                    if (owner.constantCoefficient.isSelected())
                    {
                        coefficients[owner.numberOfTerms] = owner.constantName.getText();
                        // A term of "1" marks the constant, the same marker matlabEvent looks for
                        // when loading.
                        terms[owner.numberOfTerms] = "1";
                    }

                    // Alternating field names and values for MATLAB.
                    Object structInfo[] = {
                        "terms", terms,
                        "coeffs", coefficients,
                        "equationName", owner.equationName.getText(),
                        "independentVariable", owner.independentVariable.getText(),
                        "dependentVariable", owner.dependentVariable.getText()
                        };

                    CFMatlab.send("cfswitchyard", "cfaddlinearcustomequation",
                                                    structInfo, this);
                }
        }

        /**
         * MATLAB replies with the string OK on success; any other string is shown as the error
         * text and the dialog stays open for correction.
         */
        public void matlabEvent(MatlabEvent e)
        {
            if (e.getStatus() != 0)
                System.out.println("MATLAB Listener error in AddEquation.");
            else
            {
                String data = (String) e.getResult();

                if ("OK".equals(data))
                {
                    // The name joins the shared list only after MATLAB accepts the equation.
                    owner.customEquationList.addEquation(owner.equationName.getText());
                    owner.customEquation.setVisible(false);
                }
                else
                {
                    MJOptionPane.showMessageDialog(owner.customLinear, data,
                        CurveFitting.getString("title.errorInCustomEquation"),
                        JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    private static class Cancel extends AbstractAction
    {
        private final CustomLinear owner;

        Cancel(CustomLinear owner)
        {
            this.owner = owner;
            putValue(Action.NAME, "button.cancel");
        }

        /**
         * Hides the dialog without saving; fields keep their contents until clear runs.
         */
        public void actionPerformed(ActionEvent e)
        {
            owner.customEquation.setVisible(false);
        }
    }

    /**
     * Text field that reports every insertion and removal to the owner's EquationUpdate, so typing
     * in any formula field rebuilds the equation.
     */
    static class CLTextField extends MJTextField
    {
        private final CustomLinear owner;

        CLTextField(CustomLinear owner, int size)
        {
            super(size);
            this.owner = owner;

            if (owner.equationUpdateListener == null)
                System.out.println("ERROR: initialize equationUpdateListener");

            this.getDocument().addDocumentListener(owner.equationUpdateListener);
        }
    }

    /**
     * Grid bag panel with a moving cursor: gbc holds the next cell, each add places a component
     * there and steps one column right, and setRow or newRow return to column 0.
     */
    static class GridBagPanel extends CFPanel
    {
        GridBagLayout gbl;
        GridBagConstraints gbc;
        private final CustomLinear owner;

        GridBagPanel(CustomLinear owner)
        {
            this.owner = owner;

            gbl = new GridBagLayout();
            gbc = new GridBagConstraints();

            this.setBorder(new EmptyBorder(5, 5, 0, 0));
            this.setLayout(gbl);

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.insets = new Insets(0, 0, 5, 5);
            gbc.anchor = GridBagConstraints.WEST;
            gbc.weightx = 0;
            gbc.weighty = 0;
            gbc.fill = GridBagConstraints.NONE;
        }

        void addShrink(Component c)
        {
            this.add(c, gbc);
            gbc.gridx++;
        }

        /**
         * Widens only this cell; weight and fill are reset so later cells keep the default
         * no-stretch layout.
         */
        void addExpand(Component c)
        {
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            this.add(c, gbc);
            gbc.gridx++;

            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.NONE;
        }

        void setRow(int row)
        {
            gbc.gridx = 0;
            gbc.gridy = row;
        }

        void newRow()
        {
            gbc.gridx = 0;
            gbc.gridy++;
        }

        /**
         * Adds one filler label at column 0 of startRow that takes all spare vertical space, then
         * restores the defaults.
         */
        void addSpace(int startRow)
        {
            this.setRow(startRow);
            gbc.weighty = 1;
            gbc.fill = GridBagConstraints.BOTH;
            MJLabel label = new MJLabel(" ");
            this.add(label, gbc);

            gbc.weighty = 0;
            gbc.fill = GridBagConstraints.NONE;
        }
    }
}
