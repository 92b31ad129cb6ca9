package com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.manager;

import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.widgets.ButtonLayouts;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.projectui.StandardOverlayFooterPanel;
import com.mathworks.toolbox.slproject.project.GUI.util.UIConstants;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * View that controls the logic of the Custom Task management dialog.
 */
public class CustomTaskManagementView implements DisposableComponent {
    /** The name of this component. */
    public static final String NAME = "CustomTaskManagementView";
    
    /** Root panel */
    private final JPanel fRoot = new MJPanel();
    /** Footer panel */
    private final StandardOverlayFooterPanel fFooterPanel;
    /** The panel that handles the management of custom tasks. */
    private final CustomTaskManagingPanel fManagementPanel;
    
    /**
     * Constructor.
     *
     * @param controlSet the control object to which this panel communicates user actions
     * @param progressController the controller to be used for any long-running task
     * @param closeFcn function for closing the dialog
     * @param view instance of ViewContext to handle exception
     * @throws ProjectException if the initial state of the tree cannot be computed
     */
    public CustomTaskManagementView(final ProjectControlSet controlSet,
                                    ProgressController progressController,
                                    Runnable closeFcn,
                                    final ViewContext view) throws ProjectException {
        // The fixed name lets this panel be found by name.
        fRoot.setName(NAME);
        // Can throw ProjectException. Construction then stops before the footer is built, so there
        // is nothing to dispose.
        fManagementPanel = new CustomTaskManagingPanel(controlSet.getProjectManager(), view);
        // The border separates the content from the footer.
        fManagementPanel.getComponent().setBorder(UIConstants.FOOTER_SEPARATOR);
        
        JComponent buttonPanel = createButtonPanel(closeFcn);
        // The footer holds the progress display and the close button.
        fFooterPanel = new StandardOverlayFooterPanel(progressController, buttonPanel);
        
        GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);
        // Both parts take the full width.
        layout.setHorizontalGroup(layout.createParallelGroup()
            .addComponent(fManagementPanel.getComponent())
            .addComponent(fFooterPanel.getComponent()));
        // The footer stays at its preferred height, so any extra vertical space goes to the
        // management panel.
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addComponent(fManagementPanel.getComponent())
            .addComponent(fFooterPanel.getComponent(), GroupLayout.PREFERRED_SIZE,
                          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
    }
    
    /** {@inheritDoc} */
    @Override
    public void dispose() {
        // Footer first, then the management panel. Each part releases its own resources.
        fFooterPanel.dispose();
        fManagementPanel.dispose();
    }
    
    /** {@inheritDoc} */
    @Override
    public JComponent getComponent() {
        return fRoot;
    }
    
    /**
     * Create the button panel that sits below the content of this dialog.
     *
     * @param closeFcn function to invoke when the "close" button is pressed
     * @return the created panel
     */
    private JComponent createButtonPanel(Runnable closeFcn) {
        return ButtonLayouts.createPanelForDialogBottom(
                new JButton[] {
                        createCloseButton(closeFcn)
                });
    }
    
    /**
     * Create the "close" button.
     * 
     * @param closeFcn function to execute when pressed
     * @return the created component
     */
    private JButton createCloseButton(final Runnable closeFcn) {
        // The fixed name lets the button be found by name.
        JButton closeButton = new MJButton(GitResources.getString("ui.button.close"));
        closeButton.setName("closeDialog");
        closeButton.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                // Closing is left to the supplied function; this view never closes itself.
                closeFcn.run();
            }
        });
        
        return closeButton;
    }
}
