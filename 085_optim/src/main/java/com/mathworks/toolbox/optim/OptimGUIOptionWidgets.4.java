package com.mathworks.toolbox.optim;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.optim.widgets.FunctionHandleTextField;
import com.mathworks.toolbox.optim.widgets.OptimGUITextField;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TooManyListenersException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Widgets for the plot and output-function options. The inner classes write values through models
 * and read the run mode from optimGUI.
 */
public class OptimGUIOptionWidgets {

    private OptimGUI optimGUI;
    private OptimGUIModels models;
    /**
     * Left margin 10 for the first cell of a row, 5 for a checkbox there, and right margin 10 for
     * the last cell.
     */
    private Insets initialInsets = new Insets(0, 10, 5, 0);
    private Insets initialCheckBoxInsets = new Insets(0, 5, 5, 0);
    private Insets finalInsets = new Insets(0, 5, 5, 10);

    public class OutputOption extends OptimGUIOption {
        private MJCheckBox customFunCB;
        private FunctionHandleTextField textField;
        TextFieldListener textFieldListener = new TextFieldListener();
        CheckBoxListener fCheckBoxListener = new CheckBoxListener();
        private String key;

        public OutputOption(String key) {
            super(key);
            this.key = key;
          customFunCB = new MJCheckBox(OptimGUI.getString("label.customFunction"));
            textField = new FunctionHandleTextField();
            customFunCB.setName(this.key + "CheckBox");
            textField.setName(this.key + "TF");
          Dimension size = textField.getPreferredSize();
            // The preferred width is made small so that the GridBag fill and weight, not the text
            // length, set the field's width.
            size.width = 20;
            textField.setPreferredSize(size);

            textField.getDocument().addDocumentListener(textFieldListener);
            // setSelected does not fire action events, so only user clicks on the box reach
            // updateOptionAction.
            customFunCB.addActionListener(fCheckBoxListener);
            textField.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    updateOptionAction();
                }
            });
            // A DropTarget accepts only one listener. If one is already registered, the exception
            // is swallowed and drops reach the models only through focus loss.
            try {
                textField.getDropTarget().addDropTargetListener(new DropTargetAdapter() {
                    public void drop(DropTargetDropEvent e) {
                        updateOptionAction();
                    }
                });
            }
            catch (TooManyListenersException e) {   
                // ignore
            }
        }

        public void cleanup() {
            textField.cleanup();
        }

        /**
         * Any edit, even deleting all text, ticks the box. The value only reaches the models on
         * focus loss, on a drop, or on a click on the box.
         */
        private class TextFieldListener implements DocumentListener {
            public void changedUpdate(DocumentEvent arg0) {}
            public void removeUpdate(DocumentEvent arg0) {
                customFunCB.setSelected(true);
            }
            public void insertUpdate(DocumentEvent arg0) {
                customFunCB.setSelected(true);
            }
        }

        private void updateOptionAction() {

            String funStr = textField.getText().trim();

            // Unticked or blank means no function, stored as "[]".
            if (!customFunCB.isSelected() || funStr.equals("")) {
                // if nothing to save, set it explicitly to []
                models.putValueToOptionModels(key, "[]");
            }
            else {
                // One pair of outer braces is removed and then added back, so "@f" and "{@f}" both
                // become "{@f}".
                if (funStr.startsWith("{") && funStr.endsWith("}"))
                    funStr = funStr.substring(1,funStr.length()-1); // strip out curly braces
                StringBuffer buffer = new StringBuffer("{");
                if (customFunCB.isSelected() && !funStr.equals("")) {
                    buffer.append(funStr);
                }
                buffer.append("}");
                models.putValueToOptionModels(key, buffer.toString());
            }
        }

        private class CheckBoxListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                updateOptionAction();
            }
        }

        public int addToPanel(MJPanel panelArg, GridBagConstraints gbcArg, int rowArg) {
            // The checkbox goes in column 0 and the field spans columns 1 to 3. Returns the next
            // free row, e.g. 4 gives 5.
            gbcArg.gridx = 0; gbcArg.gridy = rowArg; gbcArg.insets = initialCheckBoxInsets; gbcArg.fill = GridBagConstraints.NONE;
            gbcArg.anchor = GridBagConstraints.LINE_START; gbcArg.weightx = 0; gbcArg.gridwidth = 1;
            panelArg.add(customFunCB, gbcArg);
            gbcArg.gridx = 1; gbcArg.insets = finalInsets; gbcArg.fill = GridBagConstraints.HORIZONTAL;
            gbcArg.anchor = GridBagConstraints.LINE_END; gbcArg.weightx = 1; gbcArg.gridwidth = 3;
            panelArg.add(textField, gbcArg);

            return ++rowArg;
        }

        public void setEnabled(boolean enabled) {
            customFunCB.setEnabled(enabled);
            textField.setEnabled(enabled);
        }

        public void setDefault(String defVal) {
            // The listener is detached so clearing the text does not tick the box again.
            // updateOptionAction then sets the model to "[]".
            textField.getDocument().removeDocumentListener(textFieldListener);
            textField.setText("");
            customFunCB.setSelected(false);
            updateOptionAction();
            textField.getDocument().addDocumentListener(textFieldListener);
        }

        public Hashtable updateGUI(Hashtable ht) {
            // Listeners are detached while the value is loaded, so the box reflects the stored
            // value and nothing is written back to the models.
            textField.getDocument().removeDocumentListener(textFieldListener);
            customFunCB.removeActionListener(fCheckBoxListener);

            textField.setText("");
            customFunCB.setSelected(false);

            if (ht.containsKey(key)) {
                String optVal = ((String)ht.get(key)).trim();
                if (optVal.equals("[]")) {
                }
                else {
                    if (optVal.startsWith("{") && optVal.endsWith("}"))
                        optVal = optVal.substring(1,optVal.length()-1); // strip out curly braces
                    if (optVal.length()>0) {
                        textField.setText(optVal);
                        customFunCB.setSelected(true);
                    }

                }
            }

            customFunCB.addActionListener(fCheckBoxListener);
            textField.getDocument().addDocumentListener(textFieldListener);
            return ht;
        }
    }

    public class PlotFunctions extends OptimGUIOption {
        private PlotIntervalTextField intervalTF = new PlotIntervalTextField();
        private FunctionHandleTextField customFcnTF = new FunctionHandleTextField();
        private MJCheckBox customFcnCB = new MJCheckBox(OptimGUI.getString("label.customFunction"));
        // Predefined plots
        private Vector<PlotCheckBox> CBs = new Vector<PlotCheckBox>();
        // Plot interval label
        private MJLabel plotIntervalLabel = new MJLabel(OptimGUI.getString("label.plotInterval"));
        CheckBoxListener fCheckBoxListener = new CheckBoxListener();

        String key;
        private String compatibleFunctions = "@optimplotx @optimplotfunccount @optimplotfval @optimplotconstrviolation @optimplotstepsize @optimplotfirstorderopt";

        private MJPanel plotPanel;
        private GridBagConstraints plotGBC;
        private int row = 0;
        private int columns = 3;

        public PlotFunctions(String key) {
            super(key);
            this.key = key;
            createPlotChecks();
            intervalTF.setText("1");
            customFcnCB.setName(key+"CustomFcnCheckBox");
            customFcnTF.setName(key+"CustomFcnTF");
            intervalTF.setName(key+"plotIntervalTF");
          Dimension size = customFcnTF.getPreferredSize();
            size.width = 20;
            customFcnTF.setPreferredSize(size);
            // fCustomTextFieldListener is declared further down, but field initializers run before
            // this body, so it is already set here.
            customFcnTF.getDocument().addDocumentListener(fCustomTextFieldListener);
            customFcnCB.addActionListener(fCheckBoxListener);
            customFcnTF.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    plotChecksActionIfRunning();
                }
                });
            intervalTF.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    intervalAction();
                }
                });
        }

        public void cleanup() {
            FocusListener[] fl = customFcnTF.getFocusListeners();
            for (int d = 0; d<fl.length; d++) {
                customFcnTF.removeFocusListener(fl[d]);
            }
            intervalTF.cleanup();
            // After this the box list is empty, so plotChecksAction sends only custom text and
            // isPlotFcn matches nothing.
            CBs.removeAllElements();

        }

        private class CustomTextFieldListener implements DocumentListener {
            public void changedUpdate(DocumentEvent arg0) {}
            public void removeUpdate(DocumentEvent arg0) {
                customFcnCB.setSelected(true);
            }
            public void insertUpdate(DocumentEvent arg0) {
                customFcnCB.setSelected(true);
            }
        }
        CustomTextFieldListener fCustomTextFieldListener = new CustomTextFieldListener();

        private class CheckBoxListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                plotChecksActionIfRunning();
            }
        }

        // only pushes the plot functions while the GUI run mode is 1 or 2
        private void plotChecksActionIfRunning() {
            // Outside these modes, box and field changes are not pushed to the models from here.
            if ((optimGUI.getRunMode() == 1) ||
                (optimGUI.getRunMode() == 2)) {
                plotChecksAction(true);
            }
        }

        private class PlotIntervalTextField extends OptimGUITextField {
            public void drop(DropTargetDropEvent e) {
                intervalAction();
            }
        }

        private class PlotCheckBox extends MJCheckBox {
            String checkName;
            String functionName;

            PlotCheckBox(String checkName,String functionName) {
                super(checkName);
                // Names must differ by functionName because some labels repeat (label.maxConstr,
                // option.bestFcn).
                this.setName(key+functionName+"CheckBox");
                this.checkName = checkName;
                this.functionName = functionName;
                this.addActionListener(fCheckBoxListener);
            }

            private String getFunctionName() {
                return functionName;
            }

            private boolean isCompatible() {
                // This is a substring test on the space-separated list, not a whole-token match.
                return (compatibleFunctions.indexOf(functionName) != -1 ? true : false);
            }
        }

        /**
         * The order here is the display order in the grid and the order of names in the plot cell.
         */
        private void createPlotChecks() {
            // Solver Effort Plots
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("label.currentPoint"),"@optimplotx"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("label.functionCount"),"@optimplotfunccount"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("label.functionValue"),"@optimplotfval"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("label.normResids"),"@optimplotresnorm"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("label.maxConstr"),"@optimplotconstrviolation"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("label.currentStep"),"@optimplotstepsize"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("label.firstOrderOptimality"),"@optimplotfirstorderopt"));
            // GA Plots
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.bestFitness"),"@gaplotbestf"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.bestIndividual"),"@gaplotbestindiv"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.distance"),"@gaplotdistance"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.expectation"),"@gaplotexpectation"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.genealogy"),"@gaplotgenealogy"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.range"),"@gaplotrange"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.scoreDiversity"),"@gaplotscorediversity"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.scores"),"@gaplotscores"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.selection"),"@gaplotselection"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.stopping"),"@gaplotstopping"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("label.maxConstr"),"@gaplotmaxconstr"));

            // GA vector Plots
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.pareto"),"@gaplotpareto"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.paretoDistance"),"@gaplotparetodistance"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.rankHist"),"@gaplotrankhist"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.spread"),"@gaplotspread"));

            // Pattern search plots
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.bestFcn"),"@psplotbestf"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.meshSize"),"@psplotmeshsize"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.functionCount"),"@psplotfuncount"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.bestPoint"),"@psplotbestx"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.maxConstr"),"@psplotmaxconstr"));

            // Simulated annealing plots
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.bestFcn"),"@saplotbestf"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.bestPoint"),"@saplotbestx"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.stoppingCriteria"),"@saplotstopping"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.temperatureplot"),"@saplottemperature"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("label.currentPoint"),"@saplotx"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.currentFunctionValue"),"@saplotf"));
        }

        private void intervalAction() {
            // The trimmed text is stored under "PlotInterval" as is, with no check that it is a
            // number.
            models.putValueToOptionModels("PlotInterval", intervalTF.getText().trim());
        }

        public void plotChecksAction(boolean redraw) {
            // Builds a space-separated cell such as "{ @optimplotx  }". With nothing selected the
            // result is "{  }", which is sent as "[]".
            String timePlotFcns = "{ ";
            for (int n=0;n<CBs.size();n++) {
                PlotCheckBox CB = (PlotCheckBox)CBs.elementAt(n);
                // A ticked box whose function is not in the current solver's list is left out. Its
                // tick survives a solver switch without being sent.
                if (CB.isSelected() && CB.isCompatible())
                    timePlotFcns += CB.getFunctionName() + " ";
            }
            String customPlotFcns = customFcnTF.getText().trim();
            if (!customPlotFcns.equals("") && customFcnCB.isSelected() && !compatibleFunctions.equals("")) {
                timePlotFcns += customPlotFcns + " ";
            }
            timePlotFcns += " }";
            if (timePlotFcns.equals("{  }"))
                timePlotFcns = "[]";
            models.putValueToOptionModels(key, timePlotFcns, redraw);
        }

        public int addToPanel(MJPanel panelArg, GridBagConstraints gbcArg, int rowArg) {
            // Nothing is added here. The panel and constraints are kept for solverChangedAction,
            // which lays out only the boxes the solver supports; this method always returns 0.
            row = 0;
            plotPanel = panelArg;
            plotGBC = gbcArg;
            return row;
        }

        public void setEnabled(boolean enabled) {
            customFcnCB.setEnabled(enabled);
            customFcnTF.setEnabled(enabled);
            intervalTF.setEnabled(enabled);
            plotIntervalLabel.setEnabled(enabled);
            for (int n=0;n<CBs.size();n++) {
                CBs.elementAt(n).setEnabled(enabled);
            }
        }

        public void setDefault(String defVal) {
            clearChecks();
            intervalTF.setText("1");
        }

        public void solverChangedAction(String newCompatibleFunctions) {
            // An empty list keeps both the current layout and the compatible functions.
            if (newCompatibleFunctions.equals(""))      // indicates no compatible functions specified so don't change anything
                return;
            compatibleFunctions = newCompatibleFunctions;
            // addToPanel must have run first, or plotPanel is null.
            plotPanel.removeAll();
            plotGBC.anchor = GridBagConstraints.WEST;
            plotGBC.weightx = 0;
            // Add a vertical strut above the plot options
            plotGBC.gridy = 0; plotGBC.gridx = 0; plotPanel.add(Box.createVerticalStrut(5),plotGBC);
            row++;
            // The token "PlotInterval" in the list turns on the interval row.
            if (newCompatibleFunctions.indexOf("PlotInterval") != -1) { // show plot interval option
                // Interval pane
                plotGBC.gridx = 0; plotGBC.gridy = row; plotGBC.insets = initialInsets; plotGBC.fill = GridBagConstraints.NONE;
                plotGBC.anchor = GridBagConstraints.LINE_START; plotGBC.weightx = 0; plotGBC.gridwidth = 1;
                plotPanel.add(plotIntervalLabel,plotGBC);
                plotGBC.gridx = 1; plotGBC.insets = finalInsets; plotGBC.fill = GridBagConstraints.HORIZONTAL;
                plotGBC.anchor = GridBagConstraints.LINE_END; plotGBC.weightx = 1; plotGBC.gridwidth = columns-1;
                plotPanel.add(intervalTF,plotGBC);
                row++;
            }
            // Predefined plots
            plotGBC.fill = GridBagConstraints.NONE;
            plotGBC.anchor = GridBagConstraints.LINE_START;
            plotGBC.weightx = 0;
            plotGBC.gridwidth = 1;
            int column = 0;
            for (int n=0;n<CBs.size();n++) {
                PlotCheckBox CB = (PlotCheckBox)CBs.elementAt(n);
                if (newCompatibleFunctions.indexOf(CB.getFunctionName())!=-1) { // show this checkbox
                    // Boxes fill a grid of columns (3) per row, and the last column gets the right
                    // margin of finalInsets. Example: 7 boxes give rows of 3, 3 and 1.
                    if (column==columns-1)
                        plotGBC.insets = finalInsets;
                    else
                        plotGBC.insets = initialCheckBoxInsets;
                    plotGBC.gridx = column; plotGBC.gridy = row;
                    plotPanel.add(CB,plotGBC);
                    column++;
                    if (column==columns) {
                        row++;
                        column = 0;
                    }
                }
            }
            // increment if the last row was not complete
            if (column > 0) row++;
            // Custom function pane
            plotGBC.gridx = 0; plotGBC.gridy = row; plotGBC.insets = initialCheckBoxInsets; plotGBC.fill = GridBagConstraints.NONE;
            plotGBC.anchor = GridBagConstraints.LINE_START; plotGBC.weightx = 0; plotGBC.gridwidth = 1;
            plotPanel.add(customFcnCB,plotGBC);
            plotGBC.gridx = 1; plotGBC.insets = finalInsets; plotGBC.fill = GridBagConstraints.HORIZONTAL;
            plotGBC.anchor = GridBagConstraints.LINE_END; plotGBC.weightx = 1; plotGBC.gridwidth = columns-1;
            // The field spans the remaining columns-1 cells beside the checkbox.
            plotPanel.add(customFcnTF,plotGBC);
            row++;
            plotPanel.revalidate();
            plotPanel.repaint();
        }

        public void clearChecks() {
            // setText fires the document listener, which ticks the custom box, so the box must be
            // unticked after this.
            customFcnTF.setText("");
            customFcnCB.setSelected(false);
            for (int n=0;n<CBs.size();n++) {
                ((PlotCheckBox)CBs.elementAt(n)).setSelected(false);
            }
        }

        /**
         * Returns ht untouched; loading from ht is done in reallyUpdateGUI.
         */
        public Hashtable updateGUI(Hashtable ht) {
            return ht;
        }

        public void reallyUpdateGUI(Hashtable ht) {
            // Resets the boxes, the custom field and the interval before loading, so names missing
            // from ht end up unticked.
            setDefault("");
            if (ht.containsKey("PlotInterval")) intervalTF.setText((String)ht.get("PlotInterval"));
            if (ht.containsKey(key)) {
                String timePlotFcns = (String)ht.get(key);
                if (timePlotFcns.equals("[]")){ }
                else {
                    if (timePlotFcns.startsWith("{") && timePlotFcns.endsWith("}"))
                        timePlotFcns = timePlotFcns.substring(1,timePlotFcns.length()-1);
                    // Known plot names are ticked by isPlotFcn as a side effect, and whatever lies
                    // between them is gathered as custom text. Example: " @optimplotx myplot
                    // @optimplotfval " ticks two boxes and leaves "myplot".
                    StringTokenizer st = new StringTokenizer(timePlotFcns,"{} ");
                    StringBuffer custom = new StringBuffer("");
                    int i = 0;
                    while (st.hasMoreTokens()) {
                        String nextFcn = st.nextToken();
                        if (isPlotFcn(nextFcn)) {
                            // Position is the first occurrence of the name in the stripped string.
                            // The one character before it is taken as its separator and left out
                            // of the custom text; at position 0 nothing is appended.
                            int newI = timePlotFcns.indexOf(nextFcn);
                            if (newI > 0)  custom.append(timePlotFcns.substring(i,newI-1));
                            i = newI+nextFcn.length();
                        }
                    }
                    // The tail after the last known name is kept only if it is longer than one
                    // character. In the example above, i is 34 and the length is 35, so the
                    // trailing space is dropped.
                    if (i  < (timePlotFcns.length()-1)) {
                        custom.append(timePlotFcns.substring(i));
                    }
                    String customText = custom.toString().trim();      // trim to get rid of spaces
                    // The custom box is ticked only when the leftover text is non-blank.
                    if (customText.length() > 0) {
                        customFcnTF.setText(customText);
                        customFcnCB.setSelected(true);
                    }
                }

            }
            // Leaves all widgets enabled, whatever their state was before.
            setEnabled(true);
        }

        private boolean isPlotFcn(String newOne) {
            boolean ret = false;
            for (int n=0;n<CBs.size();n++) {
                PlotCheckBox CB = (PlotCheckBox)CBs.elementAt(n);
                if (newOne.equals(CB.getFunctionName())) {
                    ret = true;
                    CB.setSelected(true);
                    break;
                }
            }
            return ret;
        }
    }
}
