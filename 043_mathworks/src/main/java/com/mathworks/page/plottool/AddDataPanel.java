/*
 * Builds a single shared panel for a modal dialog in which the user picks a plot type and types or
 * selects a workspace expression for each argument that type's signature declares. Each plot
 * signature gets one DataArgsPanel, built on first use and cached in fReusablePanels, so entries
 * survive switching types and reopening the dialog. On Plot, showDialog calls doPlot, which calls
 * commit on the current panel to check and gather its fields, reads the results through its
 * getters, and passes them to "plottoolfunc" through Matlab.feval. Matlab's reply is handled by
 * plotExpressionsLsnr, while input errors surface as DataArgsException and keep the dialog open.
 */
package com.mathworks.page.plottool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlwidgets.graphics.PlotArgDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mlwidgets.graphics.PlotTypeCombo;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;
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
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class AddDataPanel extends MJPanel
{
    /**
     * Signature whose DataArgsPanel is on screen and which doPlot commits; only setPlotType
     * assigns it.
     */
    protected PlotSignature fCurrentPlotType;
    /**
     * Holds exactly one DataArgsPanel at a time; setPlotType empties it and adds the panel for the
     * new type.
     */
    protected MJPanel fDataPanel;
    protected Matlab fMatlab;
    /**
     * Created lazily by getInstance; every caller shares this one panel and its cached argument
     * panels.
     */
    protected static AddDataPanel SINGLETON = null;

    /**
     * Synchronized so that two threads calling at once cannot each construct a panel.
     */
    public static synchronized AddDataPanel getInstance()
    {
        if (SINGLETON == null)
        {
            SINGLETON = new AddDataPanel();
        }
        return SINGLETON;
    }

    /**
     * Shows an Add Data dialog (modal).
     * @param axes the axes to plot into
     * @param parent the dialog's parent component
     * @return 0 when the data was plotted, 2 when cancelled, or -1 when the
     * dialog was closed.
     */
    public int showDialog(Object axes, Component parent)
    {
        // The listener below needs an effectively final copy of the axes to pass to doPlot.
        final Object finalAxes = axes;
        // Create Plot and Cancel buttons
        MJButton plotButton = new MJButton(PlotBrowserResources.getBundle().getString("adddata.dialog.button.ok"));
        MJButton cancelButton = new MJButton(PlotBrowserResources.getBundle().getString("adddata.dialog.button.cancel"));
        Object[] buttons = new Object[] { plotButton, cancelButton };

        // Create the panel
        final MJOptionPane pane = new MJOptionPane(this, -1,
            MJOptionPane.YES_NO_OPTION, null, buttons, plotButton);

        // Create the dialog
        final JDialog dialog = pane.createDialog(parent,
            PlotBrowserResources.getBundle().getString("adddata.dialog.title"));

        // On a failed plot the handler returns before setting the pane value, so the dialog stays
        // up and the user can correct the fields.
        plotButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        doPlot(finalAxes);
                    }
                    catch (DataArgsException dae)
                    {
                        // Picks the singular title only when exactly one argument was bad; a count
                        // of 0, which the one-argument DataArgsException constructor leaves, gets
                        // the plural title.
                        MJOptionPane.showMessageDialog(dialog, dae.getMessage(),
                            dae.getNumBadArgs() == 1 ? PlotBrowserResources.getBundle().getString("adddata.dialog.error.title1") :
                                PlotBrowserResources.getBundle().getString("adddata.dialog.error.titlemany"),
                            MJOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    catch (Exception exception)
                    {
                        ErrorHandler.showJavaException("AddDataPanel.doPlot", exception);
                        return;
                    }

                    // The value is stored before hiding the dialog because showDialog reads it as
                    // soon as the modal setVisible call returns.
                    pane.setValue(new Integer(0));
                    dialog.setVisible(false);
                }
            }
        );

        cancelButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Cancel stores 2, which showDialog returns to its caller.
                    pane.setValue(new Integer(2));
                    dialog.setVisible(false);
                }
            }
        );

        dialog.setVisible(true); // blocks until user brings dialog down...
        // A null value means neither button stored one, which showDialog reports as -1.
        Object selectedValue = pane.getValue();
        // A new dialog is created on each call, so each one is disposed here; the panel itself is
        // kept for reuse.
        dialog.dispose();
        if (selectedValue == null)
            return -1;
        return ((Integer) selectedValue).intValue();
    }

    /** Creates new AddDataPanel */
    private AddDataPanel()
    {
        // Connection used by doPlot to call into Matlab and passed to the error handler.
        fMatlab = new Matlab();
        setLayout(new BorderLayout());
        MJPanel ap1 = createAppearancePanel();

        // Must exist before setPlotType runs at the end of this constructor, because setPlotType
        // clears and fills it.
        fDataPanel = new MJPanel(new BorderLayout());
        fDataPanel.setBorder(BorderFactory.createEtchedBorder());

        add(ap1, BorderLayout.NORTH);
        add(fDataPanel, BorderLayout.CENTER);

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setName("AddDataPanel");

        // Add a hierarchy listener so we know when this becomes visible.
        // When we do, we should restore the saved expressions.  The user
        // may have deleted some variables from the workspace since the
        // last time the user opened this panel.
        addHierarchyListener(new HierarchyListener()
        {
            public void hierarchyChanged(HierarchyEvent e)
            {
                // The flag test ignores other hierarchy changes; together with isShowing it reacts
                // only when the panel goes from hidden to shown.
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) > 0L && isShowing() == true)
                {
                    // Every cached panel is restored, not only the one shown, so panels for other
                    // plot types are brought up to date as well.
                    Iterator it = fReusablePanels.values().iterator();
                    while (it.hasNext())
                    {
                        DataArgsPanel dap = (DataArgsPanel) it.next();
                        dap.restoreSavedExpressions();
                    }
                }
            }
        });

        // Starts on the "plot" signature; this also builds and caches its argument panel.
        PlotSignature defaultPt = PlotMetadata.getPlotSignature("plot");
        setPlotType(defaultPt);
    }

    /**
     * Builds the top row holding the plot-type label and combo; choosing an entry in the combo
     * swaps the argument panel below it.
     */
    private MJPanel createAppearancePanel()
    {
        MJPanel appearancePanel = new MJPanel(new GridBagLayout());
        appearancePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 0));

        final JComboBox plotTypeCombo = new PlotTypeCombo();
        plotTypeCombo.setName("PlotType");
        // Fires on each selection and rebuilds the data area for the chosen signature.
        plotTypeCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent ae)
            {
                PlotSignature ptNew = (PlotSignature) plotTypeCombo.getSelectedItem();
                setPlotType(ptNew);
            }
        });

        appearancePanel.setLayout(new BorderLayout());

        MJPanel ptLabelPanel = new MJPanel(new BorderLayout());
        ptLabelPanel.add(new MJLabel(PlotBrowserResources.getBundle().getString("adddata.dialog.label.plottype")), BorderLayout.WEST);
        ptLabelPanel.add(plotTypeCombo, BorderLayout.EAST);

        appearancePanel.add(ptLabelPanel, BorderLayout.WEST);

        return appearancePanel;
    }

    /**
     * Performs the plot action.  Commits the entered expressions and asks
     * MATLAB to plot them into the given axes.
     *
     * @throws DataArgsException If the arguments are invalid.
     * @throws Exception If something else goes wrong.
     */
    public void doPlot(Object axes)
        throws DataArgsException, Exception
    {
        // Returns the cached panel for the current type, the same one the user has been editing.
        DataArgsPanel dap = lookupPanelForPlotType(fCurrentPlotType);
        // Validates and collects the fields; on failure it throws before anything is sent to
        // Matlab.
        dap.commit();

        String[] pxs = dap.getExpressionArgs();
        String[] dnas = dap.getDisplayNameArgs();
        String[] dsas = dap.getDataSourceArgs();
        String[] eas = dap.getExtraArgs();

        // Example with no extra flags, display names in use, and X = "t", Y = "y": the array
        // becomes {"DisplayName", name, "XDataSource", "t", "YDataSource", "y"}; extra flags, when
        // present, come first.
        String[] combinedDisplayNameArgs = new String[dnas.length + dsas.length + eas.length];
        System.arraycopy(eas, 0, combinedDisplayNameArgs, 0, eas.length);
        System.arraycopy(dnas, 0, combinedDisplayNameArgs, eas.length, dnas.length);
        System.arraycopy(dsas, 0, combinedDisplayNameArgs, eas.length + dnas.length, dsas.length);

        // Add command name and axes to all of them
        Object[] args = new Object[] {
            "plotExpressions",
            axes,
            fCurrentPlotType.getCommand(),
            pxs,
            combinedDisplayNameArgs
        };

        // Zero output arguments are requested; success or failure is delivered to
        // plotExpressionsLsnr, so returning from doPlot does not mean the plot was drawn.
        if (pxs != null)
            fMatlab.feval("plottoolfunc", args, 0, plotExpressionsLsnr);
    }

    private MatlabListener plotExpressionsLsnr = new MatlabListener()
    {
        public void matlabEvent(final MatlabEvent ev)
        {
            // A nonzero status from Matlab is routed to ErrorHandler, which prints or logs it
            // depending on its flag.
            if (ev.getStatus() != 0)
            {
                ErrorHandler.showMatlabError(
                    "AddDataPanel.plotExpressions",
                    ev,
                    fMatlab);
            }
        }
    };

    public PlotSignature getPlotType()
    {
        return fCurrentPlotType;
    }

    /**
     * Replaces the visible argument panel with the one for the given signature, creating it on
     * first use.
     */
    public void setPlotType(PlotSignature plotType)
    {
        fCurrentPlotType = plotType;
        fDataPanel.removeAll();

        DataArgsPanel argsPanel = lookupPanelForPlotType(fCurrentPlotType);

        fDataPanel.add(argsPanel, BorderLayout.NORTH);

        fDataPanel.invalidate();
        // Revalidation makes the layout take the swapped panel into account.
        this.revalidate();

        // While the constructor runs there is no window yet, so only later type changes resize the
        // dialog to fit the new rows.
        Window w = SwingUtilities.getWindowAncestor(this);
        if (w != null)
            w.pack();
    }

    /**
     * Field initializers run before the constructor body, so this map exists when the
     * constructor's setPlotType call needs it.
     */
    private HashMap fReusablePanels = new HashMap();

    /**
     * Looks up the panel by signature, so PlotSignature's equals and hashCode decide when two
     * types share a panel.
     */
    protected DataArgsPanel lookupPanelForPlotType(PlotSignature ps)
    {
        DataArgsPanel dap = null;

        if (fReusablePanels.containsKey(ps))
        {
            dap = (DataArgsPanel) fReusablePanels.get(ps);
        }
        else
        {
            dap = new DataArgsPanel(ps);
            fReusablePanels.put(ps, dap);

            // Each argument uses two grid rows: label in column 0 and combo in column 1 on row 2i,
            // and the required/optional hint under the combo on row 2i+1. For example, the third
            // argument sits on rows 4 and 5.
            GridBagConstraints gbc1 = new GridBagConstraints();
            gbc1.insets = new Insets(10, 0, 0, 3);
            gbc1.anchor = GridBagConstraints.WEST;
            gbc1.gridx = 0;
            gbc1.gridy = 0;

            GridBagConstraints gbc2 = (GridBagConstraints) gbc1.clone();
            gbc2.weightx = 1.0;
            gbc2.fill = GridBagConstraints.HORIZONTAL;
            gbc2.insets = new Insets(10, 0, 0, 0);
            gbc2.gridx = 1;
            gbc2.gridy = 0;

            GridBagConstraints gbc3 = (GridBagConstraints) gbc1.clone();
            gbc3.insets = new Insets(3, 0, 0, 0);
            gbc3.anchor = GridBagConstraints.NORTHWEST;
            gbc3.gridx = 1;
            gbc3.gridy = 1;

            // Hint labels use the default label font shrunk by two points.
            Font f = new MJLabel().getFont();
            Font smallFont = 
                new Font(f.getName(), f.getStyle(), f.getSize() - 2);

            dap.setLayout(new GridBagLayout());
            dap.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));

            // Ensures focus is requested for only the first required combo.
            boolean conditionedFirstForFocus = false;

            Vector acbs = new Vector();
            // Combos are created and registered in descriptor order; commit relies on combo i
            // pairing with descriptor i.
            PlotArgDescriptor[] argDescs = ps.getPrimaryArgs();
            for (int i = 0; i < argDescs.length; i++)
            {
                boolean required = argDescs[i].getRequired() ==
                    PlotArgDescriptor.RequiredType.REQUIRED;

                MJLabel label = new MJLabel(argDescs[i].getLabel() + ":");
                int[] dims = argDescs[i].getNumDimensions();

                Object[] dimsLabels = makeDimsLabels(dims);
                AddDataCombo acb;
                // Required arguments get a plain workspace list; optional ones get a list with a
                // leading "auto" entry, which is also preselected.
                if (required)
                {
                    acb = new AddDataCombo(false);
                }
                else
                {
                    acb = new AddDataCombo(true);
                }

                String tts = null;
                // The tooltip template is chosen by how many dimension choices the argument
                // allows; a count other than 1 to 3 leaves the tooltip null, so no tooltip is
                // shown.
                switch(dims.length)
                {
                case 1:
                    tts = MessageFormat.format(
                        PlotBrowserResources.getBundle().getString("adddata.dialog.tooltip1"),
                        dimsLabels);
                    break;

                case 2:
                    tts = MessageFormat.format(
                        PlotBrowserResources.getBundle().getString("adddata.dialog.tooltip2"),
                        dimsLabels);
                    break;

                case 3:
                    tts = MessageFormat.format(
                        PlotBrowserResources.getBundle().getString("adddata.dialog.tooltip3"),
                        dimsLabels);
                    break;
                }
                acb.setToolTipText(tts);

                String ttr = required ?
                    PlotBrowserResources.getBundle().getString("adddata.dialog.label.required") :
                    PlotBrowserResources.getBundle().getString("adddata.dialog.label.optional");

                MJLabel optLabel = new MJLabel(ttr);
                optLabel.setFont(smallFont);

                acb.setName(argDescs[i].getLabel());
                acbs.add(acb);
                // Registration records the combo's initial selection as its saved value, so "auto"
                // for optional fields.
                dap.registerComboBox(argDescs[i], acb);

                dap.add(label, gbc1);
                dap.add(acb, gbc2);
                dap.add(optLabel, gbc3);

                // Advances all three constraints by two rows so the next argument starts below
                // this one's hint.
                gbc1.gridy += 2;
                gbc2.gridy += 2;
                gbc3.gridy += 2;

                if (required && !conditionedFirstForFocus)
                {
                    acb.requestFocus();
                    conditionedFirstForFocus = true;
                }
            }
        }

        return dap;
    }

    /**
     * Turns each allowed dimension count into display text: 0 gives the scalar label, 1 the vector
     * label, and any other n fills the n-d template with n, so {1, 2} yields the vector label and
     * the template with "2".
     */
    private Object[] makeDimsLabels(int[] dims)
    {
        Object[] dl = new Object[dims.length];
        for (int i=0; i<dims.length; i++)
        {
            switch(dims[i])
            {
            case 0:
                dl[i] = PlotBrowserResources.getBundle().getString(
                    "adddata.dialog.label.scalar");
                break;

            case 1:
                dl[i] = PlotBrowserResources.getBundle().getString(
                    "adddata.dialog.label.vector");
                break;

            default:
                dl[i] = MessageFormat.format(
                    PlotBrowserResources.getBundle().getString(
                        "adddata.dialog.label.nd"),
                    String.valueOf(dims[i]));
                break;
            }
        }
        return dl;
    }

    /**
     * Holds one signature's argument combos plus the results of the last commit; fArgDescs,
     * fComboBoxes and fSavedArgs are parallel lists indexed alike.
     */
    class DataArgsPanel extends MJPanel
    {
        private Vector fArgDescs = new Vector();
        private Vector fComboBoxes = new Vector();
        /**
         * Last text per combo; commit fills it and restoreSavedExpressions reads and sometimes
         * clears entries.
         */
        private Vector fSavedArgs = new Vector();
        private PlotSignature fPlotType;

        /**
         * These three arrays are filled by commit and read through the getters that doPlot calls
         * right after it.
         */
        private String[] fExpressionArgs;
        private String[] fDisplayNameArgs;
        private String[] fDataSourceArgs;

        public DataArgsPanel(PlotSignature ps)
        {
            fPlotType = ps;

            // A fixed name/value pair: slot 0 is the property name and slot 1 is reset and
            // refilled on each commit.
            fDisplayNameArgs = new String[2];
            fDisplayNameArgs[0] = "DisplayName";
        }

        public void registerComboBox(
            PlotArgDescriptor pad, JComboBox c)
        {
            fArgDescs.add(pad);
            fComboBoxes.add(c);
            fSavedArgs.add(c.getSelectedItem());
        }

        /**
         * Reads each combo's editor text, records it, checks required and paired arguments, and
         * builds the expression list, display name and data-source pairs. Throws
         * DataArgsException, leaving the result arrays unchanged, when input is missing or
         * inconsistent.
         */
        public void commit()
            throws DataArgsException, Exception
        {
            Vector xs = new Vector();
            Vector dsas = new Vector();

            fDisplayNameArgs[1] = null;

            // Saved values are rebuilt from scratch in combo order during the loop below.
            fSavedArgs.clear();
            Vector stillEmptyArgs = new Vector();

            boolean foundX = false;
            boolean foundY = false;

            boolean foundOptX = false;
            boolean foundOptY = false;

            for (int i=0; i<fComboBoxes.size(); i++)
            {
                PlotArgDescriptor pad =
                    (PlotArgDescriptor) fArgDescs.get(i);

                String label = pad.getName();
                AddDataCombo ca = (AddDataCombo) fComboBoxes.get(i);

                // The editor text is used, so typed expressions count as well as picked variables.
                String x = (String) (ca.getEditor().getItem());
                fSavedArgs.add(x);

                // Remembers whether the text matched a list entry; restoreSavedExpressions treats
                // such values as variables that may have disappeared.
                ca.fShowingVariable = false;
                for (int j=0; j<ca.getItemCount(); j++)
                {
                    if (ca.getItemAt(j).equals(x))
                        ca.fShowingVariable = true;

                }
                // Empty text and "auto" in any letter case mean the argument is left out; for
                // example "Auto" on an optional Y adds nothing.
                if ((x != null) && (x.length() > 0) && !x.toLowerCase().equals("auto"))
                {
                    xs.add(x);
                    // Each kept expression adds a pair such as "XDataSource", "t", built from the
                    // descriptor name.
                    dsas.add(label + "DataSource");
                    dsas.add(x);

                    if (label.equals("X"))
                        foundX = true;
                    else if (label.equals("Y"))
                        foundY = true;
                }
                else
                {
                    // Only blank required fields are errors; blank optional fields are simply
                    // skipped.
                    if (pad.getRequired() ==
                        PlotArgDescriptor.RequiredType.REQUIRED)
                    {
                        stillEmptyArgs.add(pad.getLabel());
                    }
                }

                // Outside scatter, the first required argument's text becomes the display name
                // unless the x-y rule below overrides it.
                if ((pad.getRequired() ==
                        PlotArgDescriptor.RequiredType.REQUIRED) &&
                    (fDisplayNameArgs[1] == null) &&
                    (!fPlotType.getCommand().equals("scatter")))
                {
                    fDisplayNameArgs[1] = x;
                }

                // Records whether the signature itself has optional X and Y arguments, regardless
                // of whether they were filled.
                if (pad.getRequired() ==
                        PlotArgDescriptor.RequiredType.OPTIONAL)
                {
                    if (label.equals("X"))
                        foundOptX = true;
                    else if (label.equals("Y"))
                        foundOptY = true;
                }
            }

            if (stillEmptyArgs.size() > 0)
            {
                String errMsg = null;
                // One to three missing labels are named in the message; four or more get a generic
                // message.
                switch(stillEmptyArgs.size())
                {
                case 1:
                    errMsg = MessageFormat.format(
                        PlotBrowserResources.getBundle().getString(
                            "adddata.dialog.error.required1"),
                        stillEmptyArgs.get(0));
                    break;

                case 2:
                    errMsg = MessageFormat.format(
                        PlotBrowserResources.getBundle().getString(
                            "adddata.dialog.error.required2"),
                        stillEmptyArgs.get(0), stillEmptyArgs.get(1));
                    break;

                case 3:
                    errMsg = MessageFormat.format(
                        PlotBrowserResources.getBundle().getString(
                            "adddata.dialog.error.required3"),
                        stillEmptyArgs.get(0), stillEmptyArgs.get(1),
                        stillEmptyArgs.get(2));
                    break;

                default:
                    errMsg = PlotBrowserResources.getBundle().getString(
                        "adddata.dialog.error.requiredmany");
                    break;
                }

                throw new DataArgsException(errMsg, stillEmptyArgs.size());
            }

            // When X and Y are both optional, they must be given together or not at all; filling
            // only X, for example, is rejected.
            if (foundOptX && foundOptY)
            {
                if ((foundX == true && foundY == false) ||
                    (foundX == false && foundY == true))
                {
                    throw new DataArgsException(
                        PlotBrowserResources.getBundle().getString(
                            "adddata.dialog.error.invaliddata"));
                }
            }

            // Needs at least two expressions; with "t" flagged independent and xs = {"t", "y"},
            // the name becomes "y", and if neither is independent the "vs" template gets "y" then
            // "t". This also names scatter series, which the loop skipped.
            if (isXY(fPlotType.getCommand()) && xs.size() >= 2)
            {
                // For x-y plots, name the series after the dependent
                // expression, or "y vs x" when neither is independent.

                if (PlotMetadata.isIndependent((String)xs.get(0)) == true)
                    fDisplayNameArgs[1] = (String) xs.get(1);
                else if (PlotMetadata.isIndependent((String)xs.get(1)) == true)
                    fDisplayNameArgs[1] = (String) xs.get(0);
                else
                    fDisplayNameArgs[1] = MessageFormat.format(
                        PlotBrowserResources.getBundle().getString(
                            "adddata.dialog.displayname.vs"),
                        (String) xs.get(1), (String) xs.get(0));
            }

            // Copied out of the vectors only after every check passed.
            fExpressionArgs = new String[xs.size()];
            for (int i=0; i<fExpressionArgs.length; i++)
                fExpressionArgs[i] = ((String) xs.get(i));

            fDataSourceArgs = new String[dsas.size()];
            for (int i=0; i<fDataSourceArgs.length; i++)
                fDataSourceArgs[i] = ((String) dsas.get(i));
        }

        /**
         * True only for a command in this fixed list; null returns false.
         */
        private boolean isXY(final String command)
        {
            final String[] xys =
            { "plot", "semilogx", "semilogy",
              "loglog", "area", "comet", "errorbar",
              "stem", "stairs", "bar", "barh",
              "scatter", "polar", "ezplot", "ezpolar"
            };

            if ((command == null) || (xys.length == 0))
                return false;

            for(int i = 0; i < xys.length; i++)
            {
                if (command.equals(xys[i]))
                    return true;
            }

            return false;
        }

        public String[] getExpressionArgs()
        {
            return fExpressionArgs;
        }

        /**
         * Signatures that do not use display names get an empty array, so doPlot sends no
         * data-source pairs for them.
         */
        public String[] getDataSourceArgs()
        {
            return (fPlotType.isUsingDisplayName() ?
                fDataSourceArgs : new String[0]);
        }

        /**
         * Returns the shared two-element pair or an empty array, on the same rule as
         * getDataSourceArgs.
         */
        public String[] getDisplayNameArgs()
        {
            return (fPlotType.isUsingDisplayName() ?
                fDisplayNameArgs : new String[0]);
        }

        /**
         * A signature without extra flags contributes an empty array rather than null, so the copy
         * in doPlot stays safe to call.
         */
        public String[] getExtraArgs()
        {
            String[] ea = fPlotType.getExtraFlags();
            return (ea != null ? ea : new String[0]);
        }

        /**
         * Runs when the dialog is shown again: a value that matched a list entry is reselected
         * only if that entry still exists, otherwise the field is cleared and the saved value
         * dropped; typed expressions are put back as text.
         */
        protected void restoreSavedExpressions()
        {
            for (int i=0; i<fComboBoxes.size(); i++)
            {
                AddDataCombo ca = (AddDataCombo) fComboBoxes.get(i);

                // Guards against fewer saved values than combos.
                if (i < fSavedArgs.size())
                {
                    String x = ((String) fSavedArgs.get(i));
                    if (ca.fShowingVariable)
                    {
                        boolean found = false;
                        for (int j=0; j<ca.getItemCount(); j++)
                        {
                            if (ca.getItemAt(j).equals(x))
                            {
                                ca.setSelectedItem(x);
                                found = true;
                                break;
                            }
                        }

                        if (!found)
                        {
                            ca.setSelectedItem("");
                            fSavedArgs.setElementAt(null, i);
                        }
                    }
                    else
                    {
                        // Text that never matched a list entry is restored as typed, even if it is
                        // not in the list.
                        ca.setSelectedItem(x);
                    }
                }
            }
        }
    }

    /**
     * Carries the message shown to the user and, when known, how many required arguments were
     * blank.
     */
    class DataArgsException extends Exception
    {
        /**
         * Stays 0 when the one-argument constructor is used.
         */
        private int fNumBadArgs;

        public DataArgsException(String s)
        {
            super(s);
        }

        public DataArgsException(String s, int nba)
        {
            super(s);
            fNumBadArgs = nba;
        }

        public int getNumBadArgs()
        {
            return fNumBadArgs;
        }
    }

    /**
     * Editable combo listing workspace variables, optionally led by "auto"; it keeps its editor
     * text in step with its selection because commit reads the editor.
     */
    class AddDataCombo extends MJComboBox
    {
        protected int expressionIndex = 0;
        public boolean fShowingVariable = false;
        protected RecordlistTableModel fRLTM = null;

        AddDataCombo(boolean isAutoItem)
        {
            // Each combo gets its own workspace model instance.
            MatlabWorkspaceModel mwm =  new MatlabWorkspaceModel();
            fRLTM = isAutoItem ? new AutoRecordlistTableModel(mwm) : new RecordlistTableModel(mwm);
            setModel(fRLTM);
            setEditable(true);
            // Fixes the width at 220 pixels while keeping the default height.
            setPreferredSize(new Dimension(220, getPreferredSize().height));
            this.addActionListener(new ActionListener()
            {
                public void actionPerformed(final ActionEvent ae)
                {
                    // Copies a picked list entry into the editor so commit sees it as the field's
                    // text.
                    getEditor().setItem(getSelectedItem());
                }
            });

            getEditor().getEditorComponent().addKeyListener(
                new KeyAdapter()
                {
                    public void keyReleased(KeyEvent ke)
                    {
                        if (ke.getKeyCode() == KeyEvent.VK_ENTER)
                        {
                        }
                    }
                }
            );

            // Optional fields start on "auto", which commit treats as not given.
            if (isAutoItem)
                this.setSelectedItem("auto");
        }

        @Override
        public void setSelectedItem(final Object item)
        {
            // Also updating the editor makes programmatic selections, such as
            // restoreSavedExpressions setting "" or typed text, visible and readable by commit.
            super.setSelectedItem(item);
            this.getEditor().setItem(item);
        }

        public int getExpressionIndex()
        {
            return expressionIndex;
        }

        public void setExpressionIndex(int expressionIndex)
        {
            this.expressionIndex = expressionIndex;
        }
    }

    /**
     * Wraps the workspace list with an extra "auto" row at index 0 and shifts every real row down
     * by one.
     */
    class AutoRecordlistTableModel extends RecordlistTableModel
    {
        public AutoRecordlistTableModel(IRecordlistModel irm)
        {
            super(irm);
        }

        public int getSize()
        {
            // For example, two workspace variables give a size of 3.
            return super.getSize() + 1;
        }

        public Object getElementAt(int rowIndex)
        {
            // Row 0 is "auto"; row 1 maps to workspace row 0, and so on.
            return rowIndex == 0 ? "auto" : super.getElementAt(rowIndex - 1);
        }

        public void setValueAt(Object o, int rowIndex, int columnIndex)
        {
            // Writes to the "auto" row are ignored; other rows are translated back to workspace
            // indices.
            if (rowIndex != 0)
                super.setValueAt(o, rowIndex - 1, columnIndex);
        }
    }
}
