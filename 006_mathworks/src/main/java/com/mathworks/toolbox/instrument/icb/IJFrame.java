/*
 * Provides the base window for a block parameter dialog: a description row, a parameter panel
 * built by a subclass and a button row, stacked in one GridBag column, with each button passing
 * its command and the stored block handle to the MATLAB function icbgate. Subclasses supply the
 * description, the parameter panel and the enable, disable and update hooks. initComponents runs
 * from this constructor, so those hooks run before any subclass field initializer or constructor
 * body. Public methods that change Swing state re-post themselves to the Event Dispatch Thread
 * when called from another thread. Three shared listeners mark the dialog dirty on edits, and the
 * dirty flag drives whether Apply is enabled.
 */
package com.mathworks.toolbox.instrument.icb;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class IJFrame extends MJFrame {

    /**
     * Static and non-final, so a subclass that changes one changes it for every dialog of this
     * kind.
     */
    protected static int sLargeColumnWidth = 12;
    protected static int sSmallColumnWidth = 6;

    private static final String sSupportFunctionName = "icbgate";
    private static final String sOkCallbackCommand = "ok";
    private static final String sCancelCallbackCommand = "cancel";
    private static final String sHelpCallbackCommand = "help";
    private static final String sApplyCallbackCommand = "apply";

    /**
     * Subclasses attach these to their own widgets so that any edit sets the dirty flag through
     * setDirty.
     */
    protected TextChangedListener fTextListener;
    protected ActionPerformedListener fActionListener;
    protected ItemChangedListener fItemListener;

    private ButtonPanel  fButtonPanel;
    /**
     * Looked up once per frame and reused by all four button callbacks.
     */
    private MatlabMCR    fMatlabMCR =
        MatlabMCRFactory.getForCurrentMCR();
    /**
     * Each callback reads this field when it is clicked, not when it is registered, so a later
     * setHandle call applies to buttons that already have listeners.
     */
    private MLArrayRef   fBlockHandle;
    /**
     * Starts false while Apply starts enabled; the flag and the button only agree after setDirty
     * has run once.
     */
    private boolean      fIsDirty;

    public IJFrame()
    {
        super();

        // The listeners are created before initComponents so that a subclass's makeParameterPanel
        // can already register them on its widgets.
        fTextListener = new TextChangedListener();
        fActionListener = new ActionPerformedListener();
        fItemListener = new ItemChangedListener();
        
        initComponents();

    }

    private void initComponents()                                      
    {

        // Row 0 holds the description, row 1 the parameters, row 2 an empty filler and row 3 the
        // buttons.
        this.getContentPane().setLayout(new java.awt.GridBagLayout());

        MJPanel topPanel = new MJPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
        topPanel.setBorder(new TitledBorder("Description"));
        MJLabel label = new MJLabel();
        label.setText(makeBlockDescription());
        topPanel.add(label);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        this.getContentPane().add(topPanel, gridBagConstraints);

        // The subclass panel's border is replaced by the titled Parameters border, so any border
        // the subclass set is lost.
        MJPanel middlePanel = makeParameterPanel();
        middlePanel.setBorder(new TitledBorder("Parameters"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        this.getContentPane().add(middlePanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // This filler is the only row with weighty, so all extra height goes here and the button
        // row stays at the bottom.
        this.getContentPane().add(new MJPanel(), gridBagConstraints);

        fButtonPanel = new ButtonPanel();
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        this.getContentPane().add(fButtonPanel, gridBagConstraints);

        // Each button calls icbgate with its command name and the block handle. The handle is null
        // until setHandle runs. Any exception is reported to the user in an error dialog.
        okButton().addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e)
                {
                    Object inputs[] = new Object[2];
                    inputs[0] = sOkCallbackCommand;
                    inputs[1] = fBlockHandle;
                    try{
                        fMatlabMCR.feval(sSupportFunctionName, inputs, null);
                    }
                    catch(Exception ex){ showGatewayError(ex); }
                }
            });

        cancelButton().addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e)
                {
                    Object inputs[] = new Object[2];
                    inputs[0] = sCancelCallbackCommand;
                    inputs[1] = fBlockHandle;
                    try{
                        fMatlabMCR.feval(sSupportFunctionName, inputs, null);
                    }
                    catch(Exception ex){ showGatewayError(ex); }
                }
            });

        helpButton().addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e)
                {
                    Object inputs[] = new Object[2];
                    inputs[0] = sHelpCallbackCommand;
                    inputs[1] = fBlockHandle;
                    try{
                        fMatlabMCR.feval(sSupportFunctionName, inputs, null);
                    }
                    catch(Exception ex){ showGatewayError(ex); }
                }
            });

        applyButton().addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e)
                {
                    Object inputs[] = new Object[2];
                    inputs[0] = sApplyCallbackCommand;
                    inputs[1] = fBlockHandle;
                    try{
                        fMatlabMCR.feval(sSupportFunctionName, inputs, null);
                    }
                    catch(Exception ex){ showGatewayError(ex); }
                }
            });

        // pack sizes the frame from the preferred sizes of the rows, so it must come after every
        // row has been added.
        pack();

    }

    /**
     * Only later button clicks see the new handle. The field is written on whatever thread calls
     * this method.
     */
    public void setHandle(MLArrayRef handle)
    {
        fBlockHandle = handle;
        return;
    }

    private void showGatewayError(Exception ex)
    {
        // Throwable.toString gives the exception class name followed by its message. The dialog is
        // modal and parented on this frame.
        JOptionPane.showMessageDialog(this, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Off the EDT the change is queued as a MakeDirtyRunnable and the method returns at once, so
     * isDirty can still report the old value right after the call. On the EDT the flag and Apply's
     * enabled state change together.
     */
    public void setDirty(boolean isDirty)
    {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new MakeDirtyRunnable(isDirty));
            return;
        }

        fIsDirty = isDirty;
        applyButton().setEnabled(fIsDirty);

        return;
    }

    public boolean isDirty()
    {
        return fIsDirty;
    }

    /**
     * Re-posts itself to the EDT when needed, then show() makes the frame visible.
     */
    public void makeVisible()
    {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        makeVisible();
                    }
                });
            return;
        }

        show();

        return;
    }

    /**
     * The arrays are handed to the queued runnable by reference, so a caller that changes them
     * before the EDT runs it changes what gets applied.
     */
    public void setParameterValues(String paramNames[], String paramValues[])
    {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new SetParameterRunnable(paramNames, paramValues));
            return;
        }

        updateParameterValues(paramNames, paramValues);

        return;
    }

    public abstract Object[] getParameterValues();

    public void disableComponents()
    {
        // make sure that disabling is performed in the Event Dispatch Thread
        if (!SwingUtilities.isEventDispatchThread()) {
            // The queued Runnable calls this public method again; on the EDT that call passes the
            // check and reaches the subclass hook.
            SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        disableComponents();
                    }
                });
            return;
        }

        internalDisableComponents();

        return;
    }

    public void enableComponents()
    {
        // make sure that enabling is performed in the Event Dispatch Thread
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        enableComponents();
                    }
                });
            return;
        }

        internalEnableComponents();

        return;
    }

    /**
     * From this class the two component hooks are only called on the EDT, through the public
     * wrappers above.
     */
    protected abstract void internalDisableComponents();

    protected abstract void internalEnableComponents();

    protected abstract String makeBlockDescription();

    protected abstract MJPanel makeParameterPanel();

    /**
     * Update the dialog with the given parameter values.
     *
     * @param names parameter names
     * @param values values for the parameter names
     */
    protected abstract void updateParameterValues(String names[], String values[]);

    /**
     * Update the dialog entry for the given parameter with the given string
     * value.
     *
     * @param name mask variable name
     * @param value value that will be set
     */
    protected abstract void updateParameterValue(String name, String value);

    /**
     * fButtonPanel is assigned only after makeParameterPanel returns, so calling these accessors
     * from makeParameterPanel or makeBlockDescription throws NullPointerException.
     */
    protected MJButton applyButton()
    {
        return fButtonPanel.applyButton();
    }

    protected MJButton cancelButton()
    {
        return fButtonPanel.cancelButton();
    }

    protected MJButton helpButton()
    {
        return fButtonPanel.helpButton();
    }

    protected MJButton okButton()
    {
        return fButtonPanel.okButton();
    }

    /**
     *
     * utility class methods
     *
     */
    public static String booleanToString(boolean value)
    {
        if (value) {
            return "on";
        } else {
            return "off";
        }
    }

    /**
     * run calls the public setParameterValues rather than updateParameterValues, so the thread
     * check runs again, passes on the EDT and then reaches the subclass update.
     */
    public class SetParameterRunnable implements Runnable {

        private String[] params = null;
        private String[] values = null;

        public SetParameterRunnable(String paramNames[], String paramValues[])
        {
            params = paramNames;
            values = paramValues;
        }

        public void run()
        {
            setParameterValues(params, values);
        }
    }

    /**
     * Carries the requested flag to the EDT; run re-enters setDirty, which then takes the EDT
     * branch.
     */
    public class MakeDirtyRunnable implements Runnable {

        private boolean dirty = false;

        public MakeDirtyRunnable(boolean isDirty)
        {
            dirty = isDirty;
        }

        public void run()
        {
            setDirty(dirty);
        }

    }

    /**
     * Only insertions and removals mark the dialog dirty. changedUpdate reports attribute-only
     * changes and is left empty.
     */
    public class TextChangedListener implements DocumentListener {

        public void insertUpdate(DocumentEvent e)
        {
            setDirty(true);
        }

        public void removeUpdate(DocumentEvent e)
        {
            setDirty(true);
        }

        public void changedUpdate(DocumentEvent e)
        {
        }
    }

    /**
     * Marks the dialog dirty on any action event from whichever widget a subclass registers it on.
     */
    public class ActionPerformedListener implements ActionListener {

        public void actionPerformed(ActionEvent e)
        {
            setDirty(true);
        }
    }

    /**
     * An ItemListener on grouped radios receives one DESELECTED and one SELECTED event per switch,
     * so a single user choice calls setDirty(true) twice, with the same result.
     */
    public class ItemChangedListener implements ItemListener {

        public void itemStateChanged(ItemEvent e)
        {
            setDirty(true);
        }
    }

}
