package com.mathworks.page.plottool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlwidgets.graphics.PlotArgDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mlwidgets.graphics.PlotTypeCombo;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;
import com.mathworks.mlwidgets.workspace.WhosInformation;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.plotbrowser.PlotBrowserResources;
import com.mathworks.widgets.recordlist.IRecordlistModel;
import com.mathworks.widgets.recordlist.RecordlistTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Singleton panel for picking a plot type and typing a MATLAB expression for each of its
 * arguments. It keeps one DataArgsPanel per PlotSignature, so entries survive switching types and
 * reopening the dialog.
 */
public class AddDataPanel extends MJPanel {
    protected PlotSignature fCurrentPlotType;
    protected final MJPanel fDataPanel;
    protected volatile Matlab fMatlab;
    protected static volatile AddDataPanel SINGLETON = null;

    public static synchronized AddDataPanel getInstance() {
        if (SINGLETON == null) {
            SINGLETON = new AddDataPanel();
        }
        return SINGLETON;
    }

    /**
     * Returns at once when called off the event thread. The dialog is then shown later through
     * invokeLater, and its result is not returned to the caller.
     */
    public static synchronized void showInstance(final Object axes, final Component parent) {
        //---------------------------------------------------
        // The following objects must be instantiated as final
        // variables before passing them into the runnable
        // in order for it to see them
        //---------------------------------------------------
        final Object fAxes = axes;
        final Component fParent = parent;

        // The dialog must be created and shown on the EDT; if we are already on it,
        // show it directly, otherwise run it through the event queue
        // CHECKSTYLE:OFF
        if (SwingUtilities.isEventDispatchThread()) {
            getInstance().showDialog(fAxes, fParent);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    getInstance().showDialog(fAxes, fParent);
                }
            });
        }
        // CHECKSTYLE:ON
    }

    /**
     * Builds a new option pane and dialog on every call but reuses this panel as the message. The
     * call blocks until the dialog is hidden. It returns YES_OPTION after a successful plot,
     * CANCEL_OPTION after Cancel, or CLOSED_OPTION when no button set a value.
     */
    public int showDialog(final Object axes, final Component parent) {
        // use final so that actionListener can get at this
        final Object finalAxes = axes;

        MJButton okButton = new MJButton(PlotBrowserResources.getBundle().getString("adddata.dialog.button.ok"));
        okButton.setName("adddata.dialog.button.ok");
        MJButton cancelButton = new MJButton(PlotBrowserResources.getBundle().getString("adddata.dialog.button.cancel"));
        cancelButton.setName("adddata.dialog.button.cancel");

        Object[] buttonArray = new Object[] {okButton, cancelButton};
        final MJOptionPane pane = new MJOptionPane(this,
                                             JOptionPane.PLAIN_MESSAGE,
                                             JOptionPane.YES_NO_OPTION,
                                             null,  // no icon
                                             buttonArray,
                                             okButton);
        final JDialog dialog = pane.createDialog(parent, PlotBrowserResources.getBundle().getString("adddata.dialog.title"));
        dialog.setName("figurepalette.dialog.adddata");

        // The dialog closes only when doPlot returns normally. Input errors keep it open so the
        // user can correct the entries. Errors from the MATLAB call itself come back through
        // plotExpressionsLsnr, not here.
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean plotOK = true;
                try {
                    doPlot(finalAxes);
                } catch (DataArgsException e2) { // this is usually the user's own fault
                    // tell the user and leave the dialog open
                    plotOK = false;
                    // The singular title is used only for exactly one bad argument. The
                    // one-argument DataArgsException constructor leaves the count at 0, so it gets
                    // the plural title.
                    MJOptionPane.showMessageDialog(dialog, e2.getMessage(), 
                                                   e2.getNumBadArgs() == 1 ? 
                                                   PlotBrowserResources.getBundle().getString("adddata.dialog.error.title1") :
                                                   PlotBrowserResources.getBundle().getString("adddata.dialog.error.titlemany"), 
                                                   JOptionPane.ERROR_MESSAGE);
                } catch (Exception exc) { // this is hopefully something unexpected
                    plotOK = false;
                    ErrorHandler.showJavaException("AddDataPanel.doPlot", exc);
                }

                if (plotOK) {
                    pane.setValue(JOptionPane.YES_OPTION);
                    dialog.setVisible(false);
                }
            }
        });
        
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pane.setValue(JOptionPane.CANCEL_OPTION);
                dialog.setVisible(false);
            }
        });

        dialog.setVisible(true);

        // setVisible blocks until the dialog is dismissed, so the chosen value is available now
        Object result = pane.getValue();
        dialog.dispose();
        // No button set a value, so the dialog was closed some other way.
        if (result == null) {
            return JOptionPane.CLOSED_OPTION;
        }

        return ((Integer)result).intValue();
    }

    private AddDataPanel() {
        fMatlab = new Matlab();

        setLayout(new BorderLayout());

        MJPanel appearancePanel = createAppearancePanel();

        // holds the argument panel of the current plot type
        fDataPanel = new MJPanel(new BorderLayout());
        fDataPanel.setBorder(BorderFactory.createEtchedBorder());

        add(appearancePanel, BorderLayout.NORTH);
        add(fDataPanel, BorderLayout.CENTER);

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setName("AddDataPanel");

        // Runs only when the panel changes to showing, not when it is hidden. Every cached panel,
        // not just the current one, re-checks its saved entries against the variables now listed.
        addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) > 0 &&
                         isShowing()) {
                    for (DataArgsPanel dap : (Collection<DataArgsPanel>) fReusablePanels.values()) {
                        dap.restoreSavedExpressions();
                    }
                }
            }
        });

        // Must stay after fDataPanel is assigned, because setPlotType adds into it.
        // fReusablePanels and plotExpressionsLsnr are field initializers, so they are already set
        // when this constructor body runs, even though they are declared further down.
        setPlotType(PlotMetadata.getPlotSignature("plot"));
    }

    private MJPanel createAppearancePanel() {
        MJPanel panel = new MJPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 0));

        final JComboBox typeMenu = new PlotTypeCombo();
        typeMenu.setName("PlotType");
        typeMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PlotSignature ps = (PlotSignature)typeMenu.getSelectedItem();
                setPlotType(ps);
            }
        });

        // This replaces the GridBagLayout passed at construction, so the BorderLayout positions
        // are the ones that apply.
        panel.setLayout(new BorderLayout());
        MJPanel typePanel = new MJPanel(new BorderLayout());
        typePanel.add(new MJLabel(PlotBrowserResources.getBundle().getString("adddata.dialog.label.plottype")), BorderLayout.WEST);
        typePanel.add(typeMenu, BorderLayout.EAST);
        panel.add(typePanel, BorderLayout.WEST);

        return panel;
    }

    /**
     * Execute the Plot
     *
     * @param axes handle to the axes to plot into
     */
    public void doPlot(Object axes) throws DataArgsException, Exception {
        // The commit must come first, because it fills the arrays read below. It throws
        // DataArgsException for empty required arguments before anything reaches MATLAB.
        DataArgsPanel plotPanel = lookupPanelForPlotType(fCurrentPlotType);
        plotPanel.commit();  // hard commit the panel, if there are any dirty widgets - this can die on bad input arguments

        // Check to see what type of plot we have and pass in the appropriate named flags
        String[] plotExpressions = plotPanel.getExpressionArgs();
        String[] dispNamesNamedFlags = plotPanel.getDisplayNameArgs();
        String[] dataSourcesNamedFlags = plotPanel.getDataSourceArgs();
        String[] extraFlags = plotPanel.getExtraArgs();

        // The order is extra flags, then the DisplayName pair, then the DataSource pairs. For
        // example, no extra flags, {"DisplayName","y"} and {"XDataSource","x","YDataSource","y"}
        // give six entries.
        String[] namedFlags = new String[dispNamesNamedFlags.length + dataSourcesNamedFlags.length + extraFlags.length];
        System.arraycopy(extraFlags, 0, namedFlags, 0, extraFlags.length);
        System.arraycopy(dispNamesNamedFlags, 0, namedFlags, extraFlags.length, dispNamesNamedFlags.length);
        System.arraycopy(dataSourcesNamedFlags, 0, namedFlags, extraFlags.length + dispNamesNamedFlags.length, dataSourcesNamedFlags.length);

        Object[] plotParams = new Object[] {"plotExpressions", axes, fCurrentPlotType.getCommand(), plotExpressions, namedFlags};
        if (plotExpressions != null) {
            // Asks for no return values. Success is silent; only a nonzero status is reported.
            fMatlab.feval("plottoolfunc", plotParams, 0, plotExpressionsLsnr);
        }
    }

    private MatlabListener plotExpressionsLsnr = new MatlabListener() {
        public void matlabEvent(MatlabEvent e) {
            // if there was an error...
            if (e.getStatus() != 0) {
                ErrorHandler.showMatlabError("AddDataPanel.plotExpressions", e, fMatlab);
            }
        }
    };

    public PlotSignature getPlotType() {
        return fCurrentPlotType;
    }

    /**
     * Switching type discards nothing: the old panel stays cached and reappears unchanged when its
     * type is chosen again.
     */
    public void setPlotType(PlotSignature plotSignature) {
        this.fCurrentPlotType = plotSignature;

        // first clear out the old panel
        fDataPanel.removeAll();

        // the panel for this signature is created on first use and reused afterwards
        DataArgsPanel dataArgsPanel = lookupPanelForPlotType(plotSignature);

        fDataPanel.add(dataArgsPanel, BorderLayout.NORTH);

        // revalidate and repaint are required to get the panel to paint correctly - sometimes,
        // once it's painted, it won't paint unless it's resized.  These methods force it to paint.
        SwingUtilities.invokeLater(new Runnable() {
           public void run() {
                // The window is null while the panel is not yet inside a dialog, for example
                // during construction. In that case only the revalidate and repaint run.
                Window window = SwingUtilities.getWindowAncestor(AddDataPanel.this);
                if (window != null) {
                    window.pack();
                }
                fDataPanel.revalidate();
                fDataPanel.repaint();
           }
        });
    }

    // type-dependant panels
    private final Map fReusablePanels = new HashMap();

    /**
     * Creates and lays out the panel on the first lookup for a signature and returns the same
     * instance afterwards. The map is keyed by PlotSignature, so its equals and hashCode decide
     * reuse.
     */
    public DataArgsPanel lookupPanelForPlotType(PlotSignature plotSignature) {
        DataArgsPanel panel;
        if (fReusablePanels.containsKey(plotSignature)) {
            panel = (DataArgsPanel)fReusablePanels.get(plotSignature);
        } else {
            panel = new DataArgsPanel(plotSignature);
            fReusablePanels.put(plotSignature, panel);

            // Each argument uses two grid rows. Its label and combo go in row 2i, and its
            // Required/Optional text goes in row 2i+1 under the combo. For example, the third
            // argument uses rows 4 and 5.
            GridBagConstraints rowLabel = new GridBagConstraints();
            rowLabel.insets = new Insets(10, 0, 0, 3);
            rowLabel.anchor = GridBagConstraints.WEST;
            rowLabel.gridx = 0;
            rowLabel.gridy = 0;

            // The constraints can be cloned and changed after each add because GridBagLayout
            // stores its own copy when a component is added.
            GridBagConstraints rowTextbox = (GridBagConstraints)rowLabel.clone();
            rowTextbox.weightx = 1;
            rowTextbox.fill = GridBagConstraints.HORIZONTAL;
            rowTextbox.insets = new Insets(10, 0, 0, 0);
            rowTextbox.gridx = 1;
            rowTextbox.gridy = 0;

            GridBagConstraints rowStatus = (GridBagConstraints)rowLabel.clone();
            rowStatus.insets = new Insets(3, 0, 0, 0);
            rowStatus.anchor = GridBagConstraints.NORTHWEST;
            rowStatus.gridx = 1;
            rowStatus.gridy = 1;
            MJLabel argStatus;

            argStatus = new MJLabel();
            
            panel.setLayout(new GridBagLayout());
            panel.setBorder(BorderFactory.createEmptyBorder(5,10,10,10));

            boolean focusSet = false;
            Vector combos = new Vector();

            PlotArgDescriptor[] argDescs = plotSignature.getPrimaryArgs();
            for (int i = 0; i < argDescs.length; i++) {

                // Optional arguments get a combo with an "auto" entry that starts selected on it.
                // Required ones start empty.
                boolean requiredFlag = (argDescs[i].getRequired() == PlotArgDescriptor.RequiredType.REQUIRED);

                MJLabel argName = new MJLabel(argDescs[i].getLabel() + ":");

                // find out the type of dimensions for this argument
                // look at the number of elements in that array to get the number of dimensions
                int[] dimTypes = argDescs[i].getNumDimensions();
                Object[] dimArgs = makeDimsLabels(dimTypes);
                AddDataCombo argExpr = null;
                if (requiredFlag) {
                    argExpr = new AddDataCombo(false);
                } else {
                    argExpr = new AddDataCombo(true);
                }
                String tooltipString = null;
                // The tooltip depends on how many dimension entries the argument has. With 1 to 3
                // entries the matching message gets one size label per entry. Any other count
                // leaves the tooltip null, so none is shown.
                switch (dimTypes.length) {
                    case 1:
                        tooltipString = MessageFormat.format(PlotBrowserResources.getBundle().getString("adddata.dialog.tooltip1"), dimArgs);
                        break;
                    case 2:
                        tooltipString = MessageFormat.format(PlotBrowserResources.getBundle().getString("adddata.dialog.tooltip2"), dimArgs);
                        break;
                    case 3:
                        tooltipString = MessageFormat.format(PlotBrowserResources.getBundle().getString("adddata.dialog.tooltip3"), dimArgs);
                        break;
                }
                argExpr.setToolTipText(tooltipString);

                String statusText = requiredFlag ? PlotBrowserResources.getBundle().getString("adddata.dialog.label.required") : PlotBrowserResources.getBundle().getString("adddata.dialog.label.optional");
                argStatus = new MJLabel(statusText);

                // set the edit field name to the arg name (VERY handy for automation)
                argExpr.setName(argDescs[i].getLabel());

                combos.add(argExpr);
                // The descriptor and its combo go in at the same index, in the signature's
                // argument order. commit relies on this pairing.
                panel.registerComboBox(argDescs[i], argExpr);

                // add this row to the panel
                panel.add(argName, rowLabel);
                panel.add(argExpr, rowTextbox);
                panel.add(argStatus, rowStatus);

                // increment the necessary y-values of the rows we created this iteration
                rowLabel.gridy += 2;
                rowTextbox.gridy += 2;
                rowStatus.gridy += 2;

                // focus on this box if it's the first required argument
                if (requiredFlag && !focusSet) {
                    // Only the first required argument asks for focus.
                    argExpr.requestFocus();
                    focusSet = true;
                }
            }
        }
        return panel;
    }

    /**
     * Turns each dimension count into a size label: 0 is scalar, 1 is vector, and any other value
     * n uses the n-D label formatted with n. For example, {1, 2} gives the vector label and the
     * n-D label for "2".
     */
    private Object[] makeDimsLabels(int[] array) {
        Object[] retval = new Object[array.length];

        for (int i = 0; i < array.length; i++) {
            switch(array[i]) {
                case 0:
                    retval[i] = PlotBrowserResources.getBundle().getString("adddata.dialog.label.scalar");
                    break;
                case 1:
                    retval[i] = PlotBrowserResources.getBundle().getString("adddata.dialog.label.vector");
                    break;
                default:
                    retval[i] = MessageFormat.format(PlotBrowserResources.getBundle().getString("adddata.dialog.label.nd"), String.valueOf(array[i]));
                    break;
            }
        }

        return retval;
    }

    /**
     * The argument combos for one plot signature. commit turns their current text into the arrays
     * doPlot sends to MATLAB.
     */
    public class DataArgsPanel extends MJPanel {
        private Vector fArgDescs = new Vector();   // the argument descriptors for the plot arguments (each plotsignature has an ordered set of arguments, and this preserves that order)
        private Vector fComboBoxes = new Vector();  // the set of ComboBoxes backing each respective PlotArgDescriptor (so fArgDescs.elementAt(x) manages the semantic for fComboBoxes.elementAt(x) )
        // note that the way in which the commit() method goes about parsing fArgDescs
        // relies on the fact that fComboBoxes is populated at exactly the same iterative
        // elements, enabling it to index into one or the other
        private Vector fSavedArgs = new Vector();
        private PlotSignature fPlotType;  // this panel's PlotSignature

        private String[] fExpressionArgs;   // the MATLAB expressions entered for the plot arguments
        private String[] fDisplayNameArgs;
        private String[] fDataSourceArgs;


        /**
         * fDisplayNameArgs is always a name/value pair. fExpressionArgs and fDataSourceArgs stay
         * null until the first successful commit.
         */
        public DataArgsPanel(PlotSignature plotType) {
            this.fPlotType = plotType;
            fDisplayNameArgs = new String[2];
            fDisplayNameArgs[0] = "DisplayName";
            // [1] holds the display name value, filled in by commit()
        }

        public void registerComboBox(PlotArgDescriptor argDesc, JComboBox jcb) {
            this.fArgDescs.add(argDesc);
            this.fComboBoxes.add(jcb);
            // Seeding with the initial selection keeps fSavedArgs index-aligned with fComboBoxes
            // before any commit.
            this.fSavedArgs.add(jcb.getSelectedItem());
        }

        /**
         * An argument left empty, null, or set to "auto" in any case counts as not given. Each
         * given argument adds its expression plus a "<Name>DataSource" pair. For example, X="t"
         * and Y="sin(t)" give expressions {"t","sin(t)"} and data sources
         * {"XDataSource","t","YDataSource","sin(t)"}.
         */
        public void commit() throws DataArgsException, Exception {
            Vector plotExpressions = new Vector();
            Vector dataSources = new Vector();

            fDisplayNameArgs[1] = null;

            // clear out the saved arg list
            fSavedArgs.clear();

            // labels of required arguments that were left empty
            Vector missingRequiredArgs = new Vector();
            boolean optionalX = false;  // (for XY-style plots, this will have to be handled specially, because it is an either/or distinction)
            boolean optionalY = false;  // (for XY-style plots, this will have to be handled specially, because it is an either/or distinction)
            boolean gotX = false;  // are there any expression-values associated with the "X" argument?
            boolean gotY = false;  // are there any expression-values associated with the "Y" argument?
            for (int i = 0; i < fComboBoxes.size(); i++) {
                PlotArgDescriptor ad = (PlotArgDescriptor)fArgDescs.elementAt(i);
                String argLabel = ad.getName();
                AddDataCombo jcb = (AddDataCombo)fComboBoxes.elementAt(i);
                // Reads the editor text rather than the selected item, so text typed but not yet
                // committed to the combo still counts.
                String expressionName = (String)jcb.getEditor().getItem();

                // save the variable name for better subsequent plotting if/when need to bring it back
                fSavedArgs.add(expressionName);

                // True only when the text exactly equals a listed item. restoreSavedExpressions
                // later uses this to decide whether the entry must still exist.
                jcb.fShowingVariable = false;
                for (int j = 0; j < jcb.getItemCount(); j++) {
                    if (jcb.getItemAt(j).equals(expressionName)) {
                        jcb.fShowingVariable = true;
                    }
                }

                // note:  expressionName could be a matrix, method call, comparison, etc
                if (expressionName == null || expressionName.length() <= 0|| expressionName.toLowerCase().equals("auto")) {
                    if (ad.getRequired() == PlotArgDescriptor.RequiredType.REQUIRED) {
                        missingRequiredArgs.add(ad.getLabel());
                    }
                } else {
                    plotExpressions.add(expressionName);
                    dataSources.add(argLabel + "DataSource");
                    dataSources.add(expressionName);

                    if (argLabel.equals("X")) { gotX = true; } else if (argLabel.equals("Y")) { gotY = true; }
                }

                // note that, as far as the display name goes, we make the assumption that
                // only real arguments are required, so they get the display name
                if (ad.getRequired() == PlotArgDescriptor.RequiredType.REQUIRED &&
                    fDisplayNameArgs[1] == null && !fPlotType.getCommand().equals("scatter")) {
                    // no need to check for arg labels here, as for this case, we just get the first "real" required arg
                    fDisplayNameArgs[1] = expressionName;
                }
                if (ad.getRequired() == PlotArgDescriptor.RequiredType.OPTIONAL) {
                    if (argLabel.equals("X")) { optionalX = true; } else if (argLabel.equals("Y")) { optionalY = true; }
                }
            }

            // throw new DataArgsException if there's an error in the user's input
            if (missingRequiredArgs.size() > 0) {
                String retval = null;

                // depending on how many required arguments were not filled in,
                // modify the error message shown
                switch(missingRequiredArgs.size()) {
                    case 1:
                        retval = MessageFormat.format(PlotBrowserResources.getBundle().getString("adddata.dialog.error.required1"), missingRequiredArgs.elementAt(0));
                        break;
                    case 2:
                        retval = MessageFormat.format(PlotBrowserResources.getBundle().getString("adddata.dialog.error.required2"), missingRequiredArgs.elementAt(0), missingRequiredArgs.elementAt(1));
                        break;
                    case 3:
                        retval = MessageFormat.format(PlotBrowserResources.getBundle().getString("adddata.dialog.error.required3"), missingRequiredArgs.elementAt(0), missingRequiredArgs.elementAt(1), missingRequiredArgs.elementAt(2));
                        break;
                    default:
                        retval = PlotBrowserResources.getBundle().getString("adddata.dialog.error.requiredmany");
                        break;
                }

                throw new DataArgsException(retval, missingRequiredArgs.size());
            } else if (optionalX && optionalY && ((gotX && !gotY) || (!gotX && gotY))) { // optional X and Y must be given together
                throw new DataArgsException(PlotBrowserResources.getBundle().getString("adddata.dialog.error.invaliddata"));
            }

            // for XY-style plots, derive the display name from the dependent expression
            if (isXY(fPlotType.getCommand()) && plotExpressions.size() >= 2) {
                if (PlotMetadata.isIndependent((String)plotExpressions.elementAt(0))) {
                    fDisplayNameArgs[1] = (String)plotExpressions.elementAt(1);
                } else if (PlotMetadata.isIndependent((String)plotExpressions.elementAt(1))) {
                    fDisplayNameArgs[1] = (String)plotExpressions.elementAt(0);
                } else {
                    fDisplayNameArgs[1] = MessageFormat.format(PlotBrowserResources.getBundle().getString("adddata.dialog.displayname.vs"), (String)plotExpressions.elementAt(1), (String)plotExpressions.elementAt(0));
                }
            }

            // at this point, commit the expression and data source information to permanent arrays
            fExpressionArgs = new String[plotExpressions.size()];
            for (int k = 0; k < fExpressionArgs.length; k++) {
                fExpressionArgs[k] = (String)plotExpressions.elementAt(k);
            }

            fDataSourceArgs = new String[dataSources.size()];
            for (int xc = 0; xc < fDataSourceArgs.length; xc++) {
                fDataSourceArgs[xc] = (String)dataSources.elementAt(xc);
            }
        }

        private boolean isXY(String commandName) {
            String[] xyStyles = new String[]{
                    "plot", "semilogx", "semilogy", "loglog", "area", "comet", "errorbar",
                    "stem", "stairs", "bar", "barh", "scatter", "polar", "ezplot", "ezpolar"};
            if (commandName == null || xyStyles.length == 0) {
                return false;
            }
            for (int i = 0; i < xyStyles.length; i++) {
                if (commandName.equals(xyStyles[i])) {
                    return true;
                }
            }
            return false;
        }

        public String[] getExpressionArgs() {
            return fExpressionArgs;
        }

        /**
         * The DataSource and DisplayName pairs are sent only for signatures that use display
         * names. Otherwise doPlot receives empty arrays.
         */
        public String[] getDataSourceArgs() {
            return fPlotType.isUsingDisplayName() ? fDataSourceArgs : new String[0];
        }

        public String[] getDisplayNameArgs() {
            return fPlotType.isUsingDisplayName() ? fDisplayNameArgs : new String[0];
        }

        public String[] getExtraArgs() {
            String[] retval = fPlotType.getExtraFlags();
            // Never returns null, so doPlot can take the length directly.
            return retval != null ? retval : new String[0];
        }

        /**
         * Entries that matched a listed variable at the last commit are reselected only if that
         * variable is still listed. Otherwise they are cleared and forgotten, so the next restore
         * sets null. Typed expressions are put back as they were.
         */
        protected void restoreSavedExpressions() {
            for (int i = 0; i < fComboBoxes.size(); i++) {
                AddDataCombo currentCombo = (AddDataCombo)fComboBoxes.elementAt(i);
                if (i < fSavedArgs.size()) {
                    String savedExpression = (String)fSavedArgs.elementAt(i);
                    // a saved variable can only be restored if it is still listed
                    if (currentCombo.fShowingVariable) {
                        // make sure there is a record of the saved expression
                        boolean gotIt = false;
                        for (int j = 0; j < currentCombo.getItemCount(); j++) {
                            if (currentCombo.getItemAt(j).equals(savedExpression)) {
                                gotIt = true;
                                currentCombo.setSelectedItem(savedExpression);
                                break;
                            }
                        }
                        // if the variable isn't in there, unset this
                        if (!gotIt) {
                            currentCombo.setSelectedItem("");
                            fSavedArgs.setElementAt(null, i);
                        }
                    } else {
                        currentCombo.setSelectedItem(savedExpression);
                    }
                }
            }
        }
    }

    /**
     * getNumBadArgs is 0 when the one-argument constructor is used.
     */
    private static class DataArgsException extends Exception {
        private int fNumBadArgs;

        public DataArgsException(String message) {
            super(message);
        }

        public DataArgsException(String message, int numDataArgs) {
            super(message);
            this.fNumBadArgs = numDataArgs;
        }

        public int getNumBadArgs() {
            return fNumBadArgs;
        }
    }

    class AddDataCombo extends MJComboBox {
        protected int expressionIndex = 0;
        public boolean fShowingVariable = false;  // is this showing a VARIABLE (which could change, or vanish)
        protected RecordlistTableModel fRLTM = null;

        AddDataCombo(boolean asterixAllowed) {
            VariableComboboxModel model = new VariableComboboxModel();

            // include the "auto" entry only if it is allowed
           fRLTM = asterixAllowed ? new AutoRecordlistTableModel(model) : new RecordlistTableModel(model);

            this.setModel(fRLTM);
            this.setEditable(true);

            // Fixes the width at 220 and keeps the height the look and feel chose.
            this.setPreferredSize(new Dimension(220, getPreferredSize().height));

            if (asterixAllowed) {
                this.setSelectedItem("auto");
            }
        }

        public int getExpressionIndex() {
            return expressionIndex;
        }

        public void setExpressionIndex(int expressionIndex) {
            this.expressionIndex = expressionIndex;
        }
    }

    /**
     * A RecordlistTableModel which wraps the one real model
     * and inserts the "auto" keyword at the beginning of the list.
     */
    private static class AutoRecordlistTableModel extends RecordlistTableModel {

        public AutoRecordlistTableModel(IRecordlistModel irlm) {
            super(irlm);
        }

        public int getSize() {
            return super.getSize() + 1;
        }

        public Object getElementAt(final int aRowNumber) {
            return (aRowNumber == 0) ? "auto" : super.getElementAt(aRowNumber - 1);
        }

        public void setValueAt(final Object aValue, final int aRowNumber, final int aColumnNumber) {
            // don't do anything for row 0
            if (aRowNumber != 0) {
                super.setValueAt(aValue, aRowNumber - 1, aColumnNumber);
            }
        }
    }

    /**
     * A MatlabWorkspaceModel that doesn't talk to the workspace
     * while automated tests are running.
     */
    private static class VariableComboboxModel extends MatlabWorkspaceModel {
        /**
         * Skips workspace registration and updates while automated tests run, so the combos list
         * no live variables.
         */
        public void registerInterests() {
            // don't register interests while running automated tests
            if (!AbstractPlotTool.isRunningAutomatedTest()) {
                super.registerInterests();
            }
        }

        protected void setWhosInformation(WhosInformation aWhosInformation) {
            // don't set the whos information while running automated tests
            if (!AbstractPlotTool.isRunningAutomatedTest()) {
                super.setWhosInformation(aWhosInformation);
            }
        }
    }
}
