/*
 * Presents a single shared panel in a dialog where the user chooses a plot type and types an
 * expression for each of its arguments, then asks MATLAB to plot those expressions into a given
 * axes. Choosing a type swaps in one cached argument panel per signature, which holds one editable
 * combo per primary argument. Pressing OK commits that panel, which checks the text and builds
 * expression, display-name and data-source arrays. doPlot merges these into one argument list for
 * plottoolfunc. Entered text is saved on each commit and put back into every cached panel whenever
 * the dialog is shown again.
 */
package com.mathworks.page.dtplottool;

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
import com.mathworks.mwswing.SynchronousInvokeUtility;
import com.mathworks.page.dtplottool.plotbrowser.PlotBrowserResources;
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
import java.util.Collection;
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
     * Signature whose argument panel sits in fDataPanel; doPlot uses it both to pick the cached
     * panel to commit and to supply the plot command sent to MATLAB.
     */
    protected PlotSignature     fCurrentPlotType;
    /**
     * Holds exactly one DataArgsPanel at a time, because setPlotType empties it before adding the
     * panel for the new type.
     */
    protected MJPanel           fDataPanel;
    protected Matlab            fMatlab;
    
    /**
     * Shared instance, so the cached argument panels and their saved text carry over from one
     * opening of the dialog to the next.
     */
    protected static AddDataPanel SINGLETON = null;
    
    /**
     * Builds the panel on the first call and returns that same object on every later call.
     */
    public static AddDataPanel getInstance()
    {
        if (SINGLETON == null)
            SINGLETON = new AddDataPanel();
        return SINGLETON;
    }

    // Show the dialog.  This method should only be called on the Swing EDT thread
    public int showDialog(final Object axes, Component parent)
    {
        final Object finalAxes = axes;

        MJButton okButton = new MJButton(PlotBrowserResources.getBundle().getString("adddata.dialog.button.ok"));
        MJButton cancelButton = new MJButton(PlotBrowserResources.getBundle().getString("adddata.dialog.button.cancel"));

        // The pane shows this panel as its message and uses the two custom buttons as its options,
        // with OK as the default, so the pane's value is set only by the two listeners below or
        // stays null when the window is closed.
        final MJOptionPane pane = new MJOptionPane(AddDataPanel.this,
                MJOptionPane.PLAIN_MESSAGE, MJOptionPane.YES_NO_OPTION, null, new Object[]
                        {okButton, cancelButton}, okButton);

        final JDialog dialog = pane.createDialog(parent, PlotBrowserResources.getBundle().getString("adddata.dialog.title"));

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Do the plotting; if it was successful, close the dialog
                try {
                    // doPlot throws before contacting MATLAB when commit rejects the input, so the
                    // return below keeps the dialog open for the user to correct the entries.
                    doPlot(finalAxes);
                } catch (DataArgsException e) {
                    // The title is chosen from the count: a count of 1 gives the singular title,
                    // and anything else gives the plural one. The invalid-data error carries a
                    // count of 0, so it also gets the plural title.
                    MJOptionPane.showMessageDialog(dialog, e.getMessage(),							
                            (e.getNumBadArgs() == 1) ? PlotBrowserResources.getBundle().getString("adddata.dialog.error.title1") 
                                    : PlotBrowserResources.getBundle().getString("adddata.dialog.error.titlemany"), MJOptionPane.ERROR_MESSAGE);
                    return;
                } catch (Exception e) {
                    ErrorHandler.showJavaException("AddDataPanel.doPlot", e);
                    return;
                }
                // Reaching this line means the MATLAB call was issued, not that the plot
                // succeeded; MATLAB failures are reported later through plotExpressionsLsnr.
                pane.setValue(new Integer(MJOptionPane.OK_OPTION));
                dialog.hide();
            }
        });
        
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                pane.setValue(new Integer(MJOptionPane.CANCEL_OPTION));
                dialog.hide();
            }
        });

        // The pane's value is read right after show, which relies on show blocking until a
        // listener hides the dialog or the user closes the window.
        dialog.show();

        Object selectedValue = pane.getValue();
        dialog.dispose();

        // A null value means the window was closed without either button being pressed.
        if (selectedValue == null)
            return MJOptionPane.CLOSED_OPTION;
        return ((Integer)selectedValue).intValue();
    }

    // Show the dialog.  This method can be called on any thread
    public int showDialogFromMatlab(Object axes, Component parent)
    {
        // The event runs showDialog on the Swing thread, and its stored result is then returned to
        // the calling thread.
        ShowDialogEvent event = new ShowDialogEvent(axes, parent);
        SynchronousInvokeUtility.queueSynchronousEvent(event);
        return event.getResult();
    }

    /**
     * Carries the axes and parent to the Swing thread and brings back the dialog result.
     */
    class ShowDialogEvent extends SynchronousInvokeUtility.SynchronousEvent 
    {
        /**
         * Starts as CLOSED_OPTION, so that value is returned if executeOnSwingThread never assigns
         * a result.
         */
        private int fResult = MJOptionPane.CLOSED_OPTION;
        private Object fAxes;
        private Component fParent;

        public ShowDialogEvent(Object axes, Component parent)
        {
            fParent = parent;
            fAxes = axes;
        }

        public void executeOnSwingThread()
        {
            fResult = showDialog(fAxes, fParent);
        }

        public int getResult()
        {
            return fResult;
        }
    }

    /**
     * Puts the plot-type chooser at the top and the argument area in the center, then selects the
     * "plot" signature so an argument panel exists before the first display.
     */
    private AddDataPanel()
    {
        fMatlab = new Matlab();
        this.setLayout(new BorderLayout());

        MJPanel appPanel = createAppearancePanel();
        fDataPanel = new MJPanel(new BorderLayout());
        fDataPanel.setBorder(BorderFactory.createEtchedBorder());

        this.add(appPanel, BorderLayout.NORTH);
        this.add(fDataPanel, BorderLayout.CENTER);

        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.setName("AddDataPanel");
        
        
        // Restore the saved expressions whenever the panel becomes visible again
        addHierarchyListener(new HierarchyListener()
        {
            public void hierarchyChanged(HierarchyEvent e)
            {
                // Filtering only SHOWING change events
                if (((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) > 0) && isShowing())
                {
                    Collection c = fReusablePanels.values();
                    Iterator it = c.iterator();
                    while(it.hasNext())
                    {
                        ((DataArgsPanel)it.next()).restoreSavedExpressions();
                    }
                }
            }
        });

        // Must follow the creation of fDataPanel, because setPlotType empties and refills it.
        setPlotType(PlotMetadata.getPlotSignature("plot"));
    }

    private MJPanel createAppearancePanel()
    {
        MJPanel panel = new MJPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 0));
        final JComboBox combo = new PlotTypeCombo();
        combo.setName("PlotType");
        // Any selection in the combo switches the argument area to that signature's panel.
        combo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                PlotSignature plotType = (PlotSignature)combo.getSelectedItem();
                setPlotType(plotType);
            }});
            
        panel.setLayout(new BorderLayout());
        MJPanel cPanel = new MJPanel(new BorderLayout());
        cPanel.add(new MJLabel(PlotBrowserResources.getBundle().getString("adddata.dialog.label.plottype")), BorderLayout.WEST);
        cPanel.add(combo, BorderLayout.EAST);
        panel.add(cPanel, BorderLayout.WEST);
        
        return panel;
    }

    /**
     * Commits the current panel, then sends the command and expressions to MATLAB with no outputs
     * requested. For example, for plot with X "t" and Y "v", the expressions are {"t","v"}. The
     * trailing list is the extra flags, then {"DisplayName", name}, then
     * {"XDataSource","t","YDataSource","v"}.
     */
    public void doPlot(Object axes) throws DataArgsException, Exception
    {
        DataArgsPanel dial = lookupPanelForPlotType(fCurrentPlotType);

        dial.commit();
        String[] expressions = dial.getExpressionArgs();
        String[] displayNames = dial.getDisplayNameArgs();
        String[] dataSources = dial.getDataSourceArgs();
        String[] extraFlags = dial.getExtraArgs();
        
        // The display-name and data-source getters return empty arrays when the signature does not
        // use display names, and in that case interOps holds only the extra flags.
        String[] interOps = new String[displayNames.length + dataSources.length + extraFlags.length];
        System.arraycopy(extraFlags, 0, interOps, 0, extraFlags.length);
        System.arraycopy(displayNames, 0, interOps, extraFlags.length, displayNames.length);
        System.arraycopy(dataSources, 0, interOps, extraFlags.length + displayNames.length, dataSources.length);

        Object[] args = new Object[] {"plotExpressions", axes, fCurrentPlotType.getCommand(), 
                    expressions, interOps};

        if (expressions != null)
            fMatlab.feval("plottoolfunc", args, 0, plotExpressionsLsnr);
    }

    private MatlabListener plotExpressionsLsnr = new MatlabListener() {
        public void matlabEvent(MatlabEvent event) {
            // A non-zero status marks a failed MATLAB call, and only then is the error dialog
            // requested.
            if (event.getStatus() != 0)
                ErrorHandler.showMatlabError("AddDataPanel.plotExpressions", event, fMatlab);
        }
    };

    public PlotSignature getPlotType()
    {
        return fCurrentPlotType;
    }

    /**
     * Reuses the cached panel for the signature, so switching away and back keeps the same combos
     * and whatever text they hold.
     */
    public void setPlotType(PlotSignature plotType)
    {
        fCurrentPlotType = plotType;
        fDataPanel.removeAll();
        DataArgsPanel panel = lookupPanelForPlotType(plotType);

        fDataPanel.add(panel, BorderLayout.NORTH);

        fDataPanel.invalidate();
        this.revalidate();

        // The Window may be null if this panel is not showing
        Window w = SwingUtilities.getWindowAncestor(this);

        // Packing resizes the dialog to fit the new number of argument rows; when the panel is not
        // in a window, nothing is resized.
        if (w != null)
            w.pack();
    }

    /**
     * Maps each PlotSignature to the argument panel built for it; entries are added on first use
     * and never removed.
     */
    private HashMap fReusablePanels = new HashMap();

    /**
     * Returns the cached panel or builds a new one. Each argument takes two grid rows: its label
     * in column 0 and its combo in column 1 on the first row, with a required or optional note
     * under the combo on the second row. For example, the first argument uses rows 0 and 1 and the
     * second uses rows 2 and 3.
     */
    protected DataArgsPanel lookupPanelForPlotType(PlotSignature plotType)
    {
        DataArgsPanel panel = null;

        if (fReusablePanels.containsKey(plotType))
        {
            panel = (DataArgsPanel)fReusablePanels.get(plotType);
        }
        else
        {
            panel = new DataArgsPanel(plotType);
            fReusablePanels.put(plotType, panel);

            GridBagConstraints leftConstraints = new GridBagConstraints();
            leftConstraints.insets = new Insets(10, 0, 0, 3);
            leftConstraints.anchor = GridBagConstraints.WEST;
            leftConstraints.gridx = 0;
            leftConstraints.gridy = 0;

            GridBagConstraints centerConstraints = (GridBagConstraints)leftConstraints.clone();
            centerConstraints.weightx = 1;
            centerConstraints.fill = GridBagConstraints.HORIZONTAL;
            centerConstraints.insets = new Insets(10, 0, 0, 0);
            centerConstraints.gridx = 1;
            centerConstraints.gridy = 0;

            GridBagConstraints rightConstraints = (GridBagConstraints)leftConstraints.clone();
            rightConstraints.insets = new Insets(3, 0, 0, 0);
            rightConstraints.anchor = GridBagConstraints.NORTHWEST;
            rightConstraints.gridx = 1;
            rightConstraints.gridy = 1;

            Font font = new MJLabel().getFont();
            // The required or optional note uses a font two points smaller than the default label
            // font.
            Font smallerFont = new Font(font.getName(), font.getStyle(), font.getSize() - 2);

            panel.setLayout(new GridBagLayout());
            panel.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));

            boolean focusRequested = false;
             
            Vector combos = new Vector();
            PlotArgDescriptor[] primaryArgs = plotType.getPrimaryArgs();
            for (int i = 0; i < primaryArgs.length; i++)
            {
                // Only REQUIRED counts as required; every other value is treated as optional for
                // the combo contents, the note and the focus choice.
                boolean isRequired = primaryArgs[i].getRequired() == PlotArgDescriptor.RequiredType.REQUIRED;

                MJLabel exprLabel = new MJLabel(primaryArgs[i].getLabel() + ":");

                int[] dims = primaryArgs[i].getNumDimensions();

                Object[] messageArgs = makeDimsLabels(dims);

                AddDataCombo exprCombo;

                // Optional arguments get a combo whose first entry is "auto" and which starts with
                // it selected; commit treats "auto" the same as empty text.
                if (isRequired)
                    exprCombo = new AddDataCombo(false);
                else
                    exprCombo = new AddDataCombo(true);

                String exprTooltip = null;

                // The tooltip text is picked by how many dimension counts the argument allows; for
                // a count outside 1 to 3 it stays null, which leaves the combo without a tooltip.
                switch (dims.length)
                {
                    case 1:
                        exprTooltip = MessageFormat.format(PlotBrowserResources.getBundle().getString("adddata.dialog.tooltip1"), messageArgs);
                    break;

                    case 2:
                        exprTooltip = MessageFormat.format(PlotBrowserResources.getBundle().getString("adddata.dialog.tooltip2"), messageArgs);
                    break;

                    case 3:
                        exprTooltip = MessageFormat.format(PlotBrowserResources.getBundle().getString("adddata.dialog.tooltip3"), messageArgs);
                    break;

                }

                exprCombo.setToolTipText(exprTooltip);

                String dimensionsString = isRequired ? PlotBrowserResources.getBundle().getString("adddata.dialog.label.required") 
                        : PlotBrowserResources.getBundle().getString("adddata.dialog.label.optional");
                MJLabel dimsLabel = new MJLabel(dimensionsString);
                dimsLabel.setFont(smallerFont);

                exprCombo.setName(primaryArgs[i].getLabel());
                
                combos.add(exprCombo);
                // Registration order follows primaryArgs, and commit walks the combos in that
                // order, so expressions reach MATLAB in signature order.
                panel.registerComboBox(primaryArgs[i], exprCombo);

                panel.add(exprLabel, leftConstraints);
                panel.add(exprCombo, centerConstraints);
                panel.add(dimsLabel, rightConstraints);
        
                leftConstraints.gridy += 2;
                centerConstraints.gridy += 2;
                rightConstraints.gridy += 2;
                
                // Request focus for first combo box with required type
                if (isRequired && !focusRequested)
                {
                    exprCombo.requestFocus();
                    focusRequested = true;
                }
            }
        }

        return panel;
    }

    /**
     * Turns each dimension count into display text: 0 becomes the scalar label, 1 becomes the
     * vector label, and any other number is formatted into the N-dimensional label. For example,
     * {1, 2} becomes the vector text followed by the N-D text built from "2".
     */
    private Object[] makeDimsLabels(int[] dims) {
        Object[] labels = new Object[dims.length];
        for (int i = 0; i < dims.length; i++) {
            switch (dims[i]) {
                case 0: labels[i] = PlotBrowserResources.getBundle().getString("adddata.dialog.label.scalar");
                        break;
                case 1: labels[i] = PlotBrowserResources.getBundle().getString("adddata.dialog.label.vector");
                        break;
                default: labels[i] = MessageFormat.format(PlotBrowserResources.getBundle().getString("adddata.dialog.label.nd"), 
                        String.valueOf(dims[i]));
                        break;
            }
        }
        return labels;
    }

    /**
     * Keeps parallel vectors in which index i holds the argument descriptor, its combo and its
     * last saved text.
     */
    class DataArgsPanel extends MJPanel
    {
        private Vector fArgDescs = new Vector();
        private Vector fComboBoxes = new Vector();

        /**
         * Starts with each combo's selection at registration and is refilled with the editor text
         * on every commit.
         */
        private Vector fSavedArgs = new Vector();

        private PlotSignature fPlotType;
        private String[] fExpressionArgs;
        private String[] fDisplayNameArgs;
        private String[] fDataSourceArgs;

        public DataArgsPanel(PlotSignature plotType)
        {
            fPlotType = plotType;
            // A fixed name/value pair whose value slot is cleared and refilled by each commit.
            fDisplayNameArgs = new String[2];
            fDisplayNameArgs[0] = "DisplayName";
        }

        public void registerComboBox(PlotArgDescriptor pad, JComboBox combo)
        {
            fArgDescs.add(pad);
            fComboBoxes.add(combo);
            fSavedArgs.add(combo.getSelectedItem());
        }

        /**
         * Reads each combo's editor text rather than its selection, so typed text counts. Null,
         * empty or "auto" in any letter case means not given, and the labels of missing required
         * arguments are collected. Every other text is added as an expression and as a
         * name+"DataSource"/text pair. The first required argument's text becomes the display name
         * except for scatter, and the XY rule below can then replace it.
         */
        public void commit() throws DataArgsException, Exception
        {
            Vector expressions = new Vector();
            Vector dataSources = new Vector();

            fDisplayNameArgs[1] = null;
            // The saved text is refreshed before validation, so even input that is rejected is
            // what gets restored the next time the dialog is shown.
            fSavedArgs.clear();

            Vector requiredMissing = new Vector();

            boolean foundOptionalX = false;
            boolean foundOptionalY = false;
            boolean haveXInput = false;
            boolean haveYInput = false;
            for (int i = 0; i < fComboBoxes.size(); i++)
            {
                PlotArgDescriptor pad = (PlotArgDescriptor)fArgDescs.elementAt(i);
                String dataSourceName = pad.getName();
                
                AddDataCombo editableCombo = (AddDataCombo) fComboBoxes.elementAt(i);
                String exprText = (String)editableCombo.getEditor().getItem();                

                fSavedArgs.add(exprText);

                // Check whether the user has entered an expression other than "auto" in the editor
                if (exprText == null || exprText.length() <= 0 || exprText.toLowerCase().equals("auto"))
                {
                    if (pad.getRequired() == PlotArgDescriptor.RequiredType.REQUIRED)
                    {
                        requiredMissing.add(pad.getLabel());
                    }
                }
                else
                {
                    expressions.add(exprText);
                    dataSources.add(dataSourceName + "DataSource");
                    dataSources.add(exprText);

                    if(dataSourceName.equals("X"))
                    {
                        haveXInput = true;
                    } else if(dataSourceName.equals("Y") )
                    {
                        haveYInput = true;
                    }
                }
                if (pad.getRequired() == PlotArgDescriptor.RequiredType.REQUIRED)
                {
                    if (fDisplayNameArgs[1] == null && !fPlotType.getCommand().equals("scatter"))
                    {
                        fDisplayNameArgs[1] = exprText;
                    }
                }

                if(pad.getRequired() == PlotArgDescriptor.RequiredType.OPTIONAL)
                {
                    if(dataSourceName.equals("X"))
                    {
                        foundOptionalX = true;                                            
                    } else if(dataSourceName.equals("Y"))
                    {
                        foundOptionalY = true;
                    }                     
                }
            }
            
            // One to three missing arguments are named in the message, and more give a generic
            // text. The count is passed along so the dialog can choose a singular or plural title.
            if (requiredMissing.size() > 0)
            {
                String msg = null;
                switch (requiredMissing.size())
                {
                    case 1:
                        msg = MessageFormat.format(PlotBrowserResources.getBundle().getString("adddata.dialog.error.required1"), requiredMissing.get(0));
                        break;

                    case 2:
                        msg = MessageFormat.format(PlotBrowserResources.getBundle().getString("adddata.dialog.error.required2"), requiredMissing.get(0), requiredMissing
                                .get(1));
                        break;

                    case 3:
                        msg = MessageFormat.format(PlotBrowserResources.getBundle().getString("adddata.dialog.error.required3"), requiredMissing.get(0), requiredMissing
                                .get(1), requiredMissing.get(2));
                        break;

                    default:
                        msg = PlotBrowserResources.getBundle().getString("adddata.dialog.error.requiredmany");
                        break;
                }
                throw new DataArgsException(msg, requiredMissing.size());
            }
            
            // When the signature has both an optional X and an optional Y, they must be given
            // together or not at all. For example, X "t" with Y left at "auto" is rejected.
            if((foundOptionalX && foundOptionalY) &&
                    ((haveXInput && !haveYInput)
                        || (!haveXInput && haveYInput)))
            {
                throw new DataArgsException(PlotBrowserResources.getBundle().getString("adddata.dialog.error.invaliddata"));
            }

            // For these commands the first two expressions decide the display name. If the first
            // is independent the second is used; otherwise, if the second is independent, the
            // first is used; otherwise the "vs" text is formatted with the second and then the
            // first. For example, {"t","v"} gives the format applied to ("v","t"). Since scatter
            // is in the list, this can also give scatter a name.
            if (isXY(fPlotType.getCommand()) && expressions.size() >= 2)
            {
                // For plot(x,y) if for instance y is independent we avoid saying 'x vs. y', because 'y vs. x'
                // seems to make more sense
                if (PlotMetadata.isIndependent((String)expressions.get(0)))
                {
                    fDisplayNameArgs[1] = (String)expressions.get(1);
                }
                else if (PlotMetadata.isIndependent((String)expressions.get(1)))
                {
                    fDisplayNameArgs[1] = (String)expressions.get(0);
                }
                else
                {
                    fDisplayNameArgs[1] = MessageFormat.format(PlotBrowserResources.getBundle().getString("adddata.dialog.displayname.vs"), (String)expressions
                            .get(1), (String)expressions.get(0));
                }
            }

            // New arrays are built on every commit, so the getters always reflect the most recent
            // successful commit.
            fExpressionArgs = new String[expressions.size()];
            for (int i = 0; i < fExpressionArgs.length; i++)
                fExpressionArgs[i] = (String)expressions.get(i);

            fDataSourceArgs = new String[dataSources.size()];
            for (int i = 0; i < fDataSourceArgs.length; i++)
                fDataSourceArgs[i] = (String)dataSources.get(i);
        }

        /**
         * Matches the command exactly and case-sensitively against a fixed list; a null command
         * gives false.
         */
        private boolean isXY(String command){
            String[] xycmds = new String[]{"plot","semilogx","semilogy",
                "loglog","area","comet","errorbar","stem",
                "stairs","bar","barh","scatter","polar",
                "ezplot","ezpolar"};
            if ( command == null || xycmds.length==0 )
                return false;
            for(int i=0; i<xycmds.length; i++)
            {
                if (command.equals(xycmds[i]) )
                {
                    return true;
                }
            }
            
            return false;
        }
        

        public String[] getExpressionArgs()
        {
            return fExpressionArgs;
        }

        public String[] getDataSourceArgs()
        {
            // Both this getter and the display-name getter return empty arrays for signatures that
            // do not use display names, so neither pair is sent to MATLAB.
            return fPlotType.isUsingDisplayName() ? fDataSourceArgs : new String[0];
        }

        public String[] getDisplayNameArgs()
        {
            return fPlotType.isUsingDisplayName() ? fDisplayNameArgs : new String[0];
        }

        public String[] getExtraArgs()
        {
            String[] extraFlags = fPlotType.getExtraFlags();
            // A signature with no extra flags yields an empty array, so the array copies in doPlot
            // never see null.
            return (extraFlags != null) ? extraFlags : new String[0];
        }
        
        // Called by AddDataPanel when the panel becomes visible
        protected void restoreSavedExpressions()
        {
            for (int i = 0; i < fComboBoxes.size(); i++)
            {
                AddDataCombo combo = (AddDataCombo) fComboBoxes.elementAt(i);

                // The index guard skips combos that have no saved entry; setSelectedItem also
                // writes the editor, which is what commit reads.
                if (i < fSavedArgs.size())
                    combo.setSelectedItem((String) fSavedArgs.elementAt(i));
            }
        }
        
    }

    /**
     * Carries the error text plus how many arguments were at fault; the single-argument
     * constructor leaves the count at 0.
     */
    class DataArgsException extends Exception {
        private int fNumBadArgs;
        public DataArgsException(String msg) {
            super(msg);
        }
        public DataArgsException(String msg, int numBadArgs) {
            super(msg);
            fNumBadArgs = numBadArgs;
        }
        public int getNumBadArgs() {
            return fNumBadArgs;
        }
    }
    
    /**
     * An editable combo that lists entries from a MatlabWorkspaceModel and, when built with
     * includeAuto, offers "auto" as its first entry.
     */
    class AddDataCombo extends MJComboBox
    {
        protected int expressionIndex = 0;
        protected RecordlistTableModel fRLTM = null;
        
        AddDataCombo(boolean includeAuto)
        {
            super();
            MatlabWorkspaceModel model = new MatlabWorkspaceModel();
            
            if (includeAuto)
                fRLTM = new AutoRecordlistTableModel(model);
            else
                fRLTM = new RecordlistTableModel(model);
            
            setModel(fRLTM);
            
            this.setEditable(true);
            this.getPreferredSize();
            // Fixes the width at 220 pixels while keeping the height the combo computes.
            this.setPreferredSize(new Dimension(220, getPreferredSize().height));
            addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    // Picking an entry copies it into the editor, because commit reads the editor
                    // text and not the selection.
                    getEditor().setItem(getSelectedItem());
                }                
            });
            
            getEditor().getEditorComponent().addKeyListener(new KeyAdapter()
            {
                public void keyReleased(KeyEvent e)
                {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    {
                    }
                }
            });

            if (includeAuto)
                this.setSelectedItem("auto");
        }
    
        /**
         * Keeps the editor text in step with programmatic selections, such as "auto" at
         * construction or restored text, so commit sees them.
         */
        public void setSelectedItem(Object item) {
            
            super.setSelectedItem(item);
            getEditor().setItem(item);
        }
        
        public int getExpressionIndex()
    {
        return expressionIndex;
    }
    
    
    public void setExpressionIndex(int exprIndex)
    {
        this.expressionIndex = exprIndex;
    }
    }

    /**
     * Shifts the underlying model down by one row to make room for "auto". The size becomes n+1,
     * index 0 returns "auto", and index 3 returns underlying row 2.
     */
    class AutoRecordlistTableModel extends RecordlistTableModel
    {
        public AutoRecordlistTableModel(IRecordlistModel model)
        {
            super(model);
        }

        public int getSize()
        {
            return super.getSize() + 1;
        }

        public Object getElementAt(int index)
        {
            return (index == 0) ? "auto" : super.getElementAt(index-1);
        }

        public void setValueAt(Object value, int rowIndex, int columnIndex)
        {
            // Edits to the "auto" row are dropped; every other row is forwarded to its underlying
            // index.
            if (rowIndex != 0)
                super.setValueAt(value, rowIndex-1, columnIndex);
        }
    }
}
