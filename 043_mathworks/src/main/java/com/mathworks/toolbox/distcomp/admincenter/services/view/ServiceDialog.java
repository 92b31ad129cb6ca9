package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.ACHelpButton;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.MBoxLayout;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * This class defines the basic structure for Services Center dialog boxes. A Service Center dialog
 * consists of some dialog-specific content (areas for the user to enter data), a help button (link
 * to content), and the standard OK and "Cancel" buttons.
 */
public class ServiceDialog<V>
    extends MJDialog
{
    private V fValue;
    /**
     * Starts true so that Cancel, the title-bar close and Escape all count as cancelled. Only the
     * OK button clears it.
     */
    private boolean fCancelled = true;

    private static final String COMP_NAME_OKAY = "okay";
    private static final String COMP_NAME_CANCEL = "cancel";

    protected ServiceDialog( final Frame owner,
                             final String title,
                             final String okTitle,
                             final String helpTopic,
                             final ServiceDialogContent<V> dialogContent )
    {
        // Modal: setVisible(true) blocks until the dialog is disposed, so callers read isCancelled
        // and getValue afterwards.
        super(owner, title, true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        setLayout(new BorderLayout());

        add(dialogContent.getComponent(), BorderLayout.CENTER);

        // Add OK button, and set up listener.
        final MJButton okButton = new MJButton(okTitle);
        okButton.addActionListener(new ActionListener() {
                public void actionPerformed( final ActionEvent e ) {
                    fCancelled = false;
                    // The value is read before dispose, while the content's components still hold
                    // the user's input.
                    fValue = dialogContent.getValue(); // Reads settings from dialog.
                    ServiceDialog.this.dispose();
                }
        });

        // Set the input focus on whatever the dialog content thinks it should be.
        setFocusTarget( dialogContent instanceof FocusableServiceDialogContent ?
                           ((FocusableServiceDialogContent<V>) dialogContent).getFocusTarget() :
                           okButton );
        // Enter triggers OK even when focus is on a content component.
        getRootPane().setDefaultButton(okButton);

        // Allow the dialog content to use the okButton for non-default functions.
        dialogContent.registerOkayButton(okButton);

        // Add Cancel button, and set up listener.
        final MJButton cancelButton =
            new MJButton(ResourceStatics.sRes.getString("services.dialog.cancel"));
        cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed( final ActionEvent e ) {
                    ServiceDialog.this.dispose();
                }
        });

        final JComponent buttonBar =
            ButtonBarFactory.buildOKCancelHelpBar(okButton, cancelButton,
                                                  new ACHelpButton(helpTopic));
        // This is the same spacing addContentBorder uses, so content and buttons line up.
        final int spacer = MBoxLayout.SpacerSize.MEDIUM.getPixels();
        buttonBar.setBorder(new EmptyBorder(spacer, spacer, spacer, spacer));

        add(buttonBar, BorderLayout.SOUTH);
            
        setResizable(false);

        // Configure components for the benefit of the test framework.
        okButton.setName(COMP_NAME_OKAY);
        cancelButton.setName(COMP_NAME_CANCEL);

        // Name the dialog so the test framework can find it.
        setName(getClass().getSimpleName());
    }

    /**
     * Returns true iff the user canceled the dialog.
     *
     * @return True iff the user canceled the dialog.
     */
    public boolean isCancelled()
    {
        return fCancelled;
    }

    /**
     * Returns the values specified in the dialog. Should not be used if the result of isCancelled
     * is true. The data type returned is implementation specific.
     *
     * @return The values specified in the dialog.
     */
    public V getValue()
    {
        // This is null unless OK was pressed, because fValue is assigned only in the OK listener.
        return fValue;
    }

    /**
     * Adds a standard border around the content of the specified component.
     *
     * @param content The content of the dialog box to put the border around.
     */
    protected static void addContentBorder( final ServiceDialogContent content )
    {
        final int spacer = MBoxLayout.SpacerSize.MEDIUM.getPixels();
        content.getComponent().setBorder(new EmptyBorder(spacer, spacer, spacer, spacer));
    }

    /**
     * Represents a ServiceDialog's custom content.
     */ 
    interface ServiceDialogContent<V> {

        /**
         * Extract the specific content of the ServiceDialog.
         * 
         * @return Specific content of the ServiceDialog.
         */
        JComponent getComponent();

        /**
         * The value that was specified in the dialog.
         *
         * @return The value that was specified in the dialog.
         */
        V getValue();

        /**
         * Registers the okay button that will trigger the current dialog.
         *
         * @param okButton The okay button of the current dialog.
         */
        void registerOkayButton( final MJButton okButton );
    }

    /**
     * Content implementing this chooses the initial focus. Other content leaves focus on the OK
     * button.
     */
    interface FocusableServiceDialogContent<V> extends ServiceDialogContent<V> {
        /**
         * @return Returns the component that should have the initial focus when the dialog is
         * opened.
         */
        Component getFocusTarget();
    }
}
