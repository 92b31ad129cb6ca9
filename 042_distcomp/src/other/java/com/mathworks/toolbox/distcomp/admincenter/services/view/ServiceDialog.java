package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.ACHelpButtonFactory;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

/*
 * Super-class for dialogs shown in the service pane.
 */
public class ServiceDialog<V> extends MJDialog
{
    /**
     * Set only by the okay button. It stays null after cancel or a window close.
     */
    private V fValue;
    /**
     * Starts true, so closing by cancel or by the window counts as cancelled. Only the okay button
     * clears it.
     */
    private boolean fCancelled = true;
    private ServiceDialogContent<V> fServiceDialogContent;

    // Component names of the okay and cancel buttons.
    private static final String COMP_NAME_OKAY = "OkButton";
    private static final String COMP_NAME_CANCEL = "CancelButton";
   
    protected ServiceDialog(Frame parent,
                            String title,
                            String okayText,
                            String helpId,
                            ServiceDialogContent<V> dialogContent)
    {
        // Modal, so showing the dialog blocks the caller until it is disposed.
        super(parent, title, true);
        
        fServiceDialogContent = dialogContent;
        
        // Closing the window disposes without touching fCancelled or fValue.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
        // Okay button.
        final MJButton okayButton = new MJButton(okayText);
        okayButton.addActionListener(new ActionListener()
        { 
            public void actionPerformed(ActionEvent e)
            {
                fCancelled = false;
                // The value is captured before dispose, so getValue returns the content's state at
                // the moment okay was pressed.
                fValue = dialogContent.getValue();
                dispose();
            }
        });
        // If the dialog content class implements FocusableServiceDialogContent
        // then use the focus target from the content. Otherwise, use the okay
        // button as the initial focus target.
        setFocusTarget((dialogContent instanceof FocusableServiceDialogContent) ? ((FocusableServiceDialogContent)dialogContent).getFocusTarget() : okayButton);
        // Enter activates okay.
        getRootPane().setDefaultButton(okayButton);
        // Lets the content enable or disable okay, for example until its required input is
        // present.
        dialogContent.registerOkayButton(okayButton);
        
        // Cancel button.
        final MJButton cancelButton = new MJButton(ResourceStatics.sRes.getString("services.dialog.cancel"));
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        
        // Help button.
        final JButton helpButton = ACHelpButtonFactory.createHelpButton(helpId, "ServiceDialog.HelpButton");
               
        // Add the okay and cancel buttons to the bottom.
        AbstractStyleGuidePanel stack = new StyleGuidePanel();
        stack.addLine(dialogContent.getComponent(), 8);
        stack.addLine(new JComponent[][] {
                new JComponent[] {
                        null,
                        okayButton,
                        cancelButton, 
                        helpButton} }, 0, 0);
        setContentPane(stack);
        
        setResizable(false);
        
        // Set all the component names.
        okayButton.setName(getClass().getSimpleName()   + "." + COMP_NAME_OKAY);
        // Names use the runtime subclass name, for example "RestartJMDialog.OkButton".
        cancelButton.setName(getClass().getSimpleName() + "." + COMP_NAME_CANCEL);        
        setName(getClass().getSimpleName());
    }
    
    /*
     * Whether the dialog was cancelled.
     * @return Whether the dialog was cancelled.
     */
    public boolean isCancelled()
    {
        return fCancelled;
    }
    
    /*
     * The value of the <code>ServiceDialog</code>. The value returned is the
     * result of calling <code>getValue()</code> on the
     * <code>ServiceDialogContent</code> contained in this
     * <code>ServiceDialog</code> when the dialog was closed using the okay
     * button, or <code>null</code> if the dialog was cancelled.
     * 
     * @return Value of the <code>ServiceDialog</code>.
     */
    public V getValue()
    {
        return fValue;
    }
    
    /**
     * Get the <code>ServiceDialogContent</code> contained in this
     * <code>ServiceDialog</code>.
     *
     * @return the <code>ServiceDialogContent</code> contained in this
     * <code>ServiceDialog</code>.
     */
    public ServiceDialogContent<V> getServiceDialogContent()
    {
        return fServiceDialogContent;
    }
    
    public static interface ServiceDialogContent<V>
    {
        public JComponent getComponent();
        public V getValue();
        public void registerOkayButton(MJButton okayButton);
    }
    
    /**
     * <code>FocusableServiceDialogContent</code> is an optional interface for
     * service dialog content implementations. Implementing this interface gives
     * the <code>ServiceDialog</code> containing the content object a custom
     * focus target to set as the initial focus in it when the dialog is made
     * visible.
     */
    public static interface FocusableServiceDialogContent<V> extends ServiceDialogContent<V>
    {        
        public Component getFocusTarget();
    }
}
