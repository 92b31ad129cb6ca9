/*
 * Asks the user, in a modal dialog, to confirm a new session. On Proceed it clears the
 * ClientMonitor's information and then resets the test data through the TestDataAccessor. It uses
 * the same flag pattern as the base-port dialog: fCancelled starts true and only Proceed clears
 * it, so Cancel or the close box changes nothing. A ServiceRequestException raised while clearing
 * is passed to a DefaultSystemErrorHandler.
 */
package com.mathworks.toolbox.distcomp.admincenter;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.ACHelpButtonFactory;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.admincenter.services.action.DefaultSystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ServiceRequestException;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.WindowConstants;

/**
 * Action that creates a new, empty session.
 *
 */
public class NewSessionAction extends MJAbstractAction {

    // Help topic key.

    private static final String HELP = "AC_NEW_SESSION";
    // Dialog size.
    private static final Dimension DEFAULT_DIALOG_SIZE = new Dimension(450, 250);

    /**
     * The model whose information is wiped when the user proceeds.
     */
    private final ClientMonitor fMonitor;
    /**
     * Reset after the monitor is cleared. With the accessor built in AdminCenter, this replaces
     * the test data with an empty ClusterData and triggers a session save.
     */
    private final TestDataAccessor fTestDataAccessor;
    
    /**
     * Written by the Proceed listener and read after the modal dialog returns; true means nothing
     * is cleared.
     */
    private boolean fCancelled;
    
    public NewSessionAction(final ClientMonitor monitor, 
                            final TestDataAccessor testDataAccessor) {
        super(ResourceStatics.sRes.getString("file.newsession.action"));
        fMonitor = monitor;
        fTestDataAccessor = testDataAccessor;
    }
    
    public void actionPerformed(final ActionEvent ae) {
        // Assume cancel until Proceed is pressed.
        fCancelled = true;
        
        final MJDialog dialog = new MJDialog(getFrame(ae), 
                ResourceStatics.sRes.getString("file.newsession.title"), 
                true);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        
        // The three resource strings are wrapped in HTML and joined with blank lines so the label
        // renders them as separate paragraphs.
        final MJLabel message = new MJLabel("<html>" + 
                ResourceStatics.sRes.getString("file.newsession.summary") +
                "<br><br>" +
                ResourceStatics.sRes.getString("file.newsession.note") +
                "<br><br>" +
                ResourceStatics.sRes.getString("file.newsession.question") +
                "<br><br>" +
        		"</html>");
        
        final JButton helpButton = 
            ACHelpButtonFactory.createHelpButton(HELP, "NewSessionDialog.HelpButton");

        final MJButton cancelButton = new MJButton(ResourceStatics.sRes.getString("services.dialog.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ae) {
                dialog.dispose();
            }
        });
        
        final MJButton proceedButton = new MJButton(ResourceStatics.sRes.getString("services.dialog.proceed"));
        proceedButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ae) {
                fCancelled = false;
                dialog.dispose();
            }
        });
        // Pressing Enter acts as Proceed.
        dialog.getRootPane().setDefaultButton(proceedButton);
        dialog.setFocusTarget(proceedButton);
        
        final AbstractStyleGuidePanel spg = new StyleGuidePanel();
        spg.addLine(message, 8);
        spg.addLine(new JComponent[][] {{null, proceedButton, cancelButton, helpButton}},
                    0, 0);
        dialog.setContentPane(spg);
        
        dialog.pack();
        // Applied after pack, so the fixed size wins over the packed size.
        dialog.setSize(DEFAULT_DIALOG_SIZE);
        dialog.setResizable(false);
        dialog.setLocationRelativeTo(getFrame(ae));
        // The dialog is modal, so this call returns only after it has been disposed.
        dialog.show();

        dialog.setName("NewSessionDialog");
        proceedButton.setName("NewSessionDialog.ProceedButton");
        cancelButton.setName("NewSessionDialog.CancelButton");
        helpButton.setName("NewSessionDialog.HelpButton");
        
        if (!fCancelled) {
            try {
                // If clearInfo throws, the exception skips resetTestData, so the test data is left
                // as it was.
                fMonitor.clearInfo();
                fTestDataAccessor.resetTestData();
            } catch (ServiceRequestException ex) {
                (new DefaultSystemErrorHandler()).handleError(ex);
            }
        }
    }
}
