/*
 * Asks the user to confirm starting a new session in a modal dialog, and on confirmation resets
 * the client state. actionPerformed marks the action as cancelled, builds a three-label message
 * panel with Proceed, Cancel and Help buttons, and blocks in show(). Only Proceed clears
 * fCancelled. When the flag is clear, the monitor's information is cleared and the test data is
 * replaced with a new ClusterData.
 */
package com.mathworks.toolbox.distcomp.admincenter;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.ACHelpButton;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.MBoxLayout;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.admincenter.services.action.DefaultSystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ServiceRequestException;
import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

//Package: com.mathworks.toolbox.distcomp.admincenter

/**
 * Action which provides a dialog for creating a new session.
 */
public class NewSessionAction extends MJAbstractAction {

    /**
     * Help topic key handed to the ACHelpButton.
     */
    private static final String HELP = "AC_NEW_SESSION";
    /**
     * Applied after pack(), so the dialog always opens at 450 by 250 pixels whatever its content
     * asks for.
     */
    private static final Dimension DEFAULT_DIALOG_SIZE = new Dimension(450, 250);

    /* Application monitor */
    private final ClientMonitor fMonitor;
    /* Access to the test data */
    private final TestDataAccessor fTestDataAccessor;
    
    /* Whether user cancelled the action */
    private boolean fCancelled;

    /**
     * Constructs an instance of NewSessionAction.
     * 
     * @param monitor  Application monitor
     * @param tda      Access to the test data
     */
    public NewSessionAction(final ClientMonitor monitor, final TestDataAccessor tda) {
        super(ResourceStatics.sRes.getString("file.newsession.action"));
        
        fMonitor = monitor;
        fTestDataAccessor = tda;
    }
    
    /**
     * @see com.mathworks.mwswing.MJAbstractAction
     *          #actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(final ActionEvent aArgs) {
        // Initialize as cancelled
        fCancelled = true;

        // Create dialog with summary message, note, and question
        final MJDialog dialog = new MJDialog(getFrame(aArgs),
                ResourceStatics.sRes.getString("file.newsession.title"),
                true);
        // Closing with the window's close control leaves fCancelled true, so it behaves like
        // Cancel.
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // The summary and note are wrapped in html tags so the labels render them as HTML.
        MJLabel summary = new MJLabel("<html>" + ResourceStatics.sRes.getString(
                "file.newsession.summary") + "</html>");
        MJLabel note = new MJLabel("<html>" + ResourceStatics.sRes.getString(
                "file.newsession.note") + "</html>");
        MJLabel question = new MJLabel(ResourceStatics.sRes.getString(
                "file.newsession.question"));
        
        ACHelpButton help = new ACHelpButton(HELP);

        MJButton cancel = new MJButton(ResourceStatics.sRes.getString(
                "services.dialog.cancel"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent aArgs) {
                dialog.dispose();
            }
        });

        final MJButton proceed = new MJButton(ResourceStatics.sRes.getString(
                "services.dialog.proceed"));
        proceed.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent aArgs) {
                // Clearing the flag must happen before dispose(), because dispose() releases the
                // modal show() call that then reads it.
                fCancelled = false;
                dialog.dispose();
            }
        });
        // Enter fires Proceed, which confirms the reset.
        dialog.getRootPane().setDefaultButton(proceed);
        dialog.setFocusTarget(proceed);
        
        // Initialize panels
        MJPanel content = new MJPanel();

        // Layout dialog
        MBoxLayout vBoxLayout = new MBoxLayout(content, MBoxLayout.Axis.Y_AXIS,
                MBoxLayout.Justify.LEFT);
        // The labels are stacked vertically with extra-large gaps before and after the question.
        content.setLayout(vBoxLayout);
        content.add(summary);
        vBoxLayout.addSpacer(MBoxLayout.SpacerSize.LARGE);
        content.add(note);
        vBoxLayout.addSpacer(MBoxLayout.SpacerSize.XLARGE);
        content.add(question);
        vBoxLayout.addSpacer(MBoxLayout.SpacerSize.XLARGE);
        
        // Add border
        final int spacer = MBoxLayout.SpacerSize.MEDIUM.getPixels();
        content.setBorder(new EmptyBorder(spacer,
                spacer, spacer, spacer));
        
        // Add button panel
        JComponent buttons = ButtonBarFactory.buildOKCancelHelpBar(proceed,
                cancel, help);
        // The same medium spacing pads the button bar, so it lines up with the message panel's
        // border.
        buttons.setBorder(new EmptyBorder(spacer,
                spacer, spacer, spacer));

        // Layout dialog
        dialog.setLayout(new BorderLayout());
        // The message takes the centre, and the button bar sits along the bottom edge.
        dialog.add(content, BorderLayout.CENTER);
        dialog.add(buttons, BorderLayout.SOUTH);
        
        // Set component names
        dialog.setName("newSessionDialog");
        proceed.setName("okayButton");
        cancel.setName("cancelButton");
        
        // Show dialog
        dialog.pack();
        dialog.setSize(DEFAULT_DIALOG_SIZE);
        dialog.setResizable(false);
        dialog.setLocationRelativeTo(getFrame(aArgs));
        // Blocks here until Proceed, Cancel or the close control disposes the modal dialog.
        dialog.show();

        if (!fCancelled) {
            try {
                // Both steps share one try block, so if clearInfo throws, the test data is not
                // replaced and the error goes to the default handler.
                fMonitor.clearInfo();
                fTestDataAccessor.setTestData(new ClusterData());
            } catch (ServiceRequestException exception) {
                new DefaultSystemErrorHandler().handleError(exception);
            }
        }
    }
    
}
