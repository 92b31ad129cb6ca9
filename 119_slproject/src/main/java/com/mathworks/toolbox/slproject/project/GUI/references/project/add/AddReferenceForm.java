/*
 * Shows a dialog where the user picks a project folder or file, chooses a relative or absolute
 * reference type and sets whether a checkpoint is created, all recorded in one
 * NewReferenceSpecification. The browse selector, radio buttons and checkbox write into that
 * specification as the user acts, and OK stays disabled until a location is chosen. The OK action
 * tries to create the reference and closes only on success; getUserReference shows the dialog and
 * then returns the specification or null from the cancelled flag.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project.add;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.file.widgets.FileSelector;
import com.mathworks.toolbox.shared.computils.widgets.ButtonLayouts;
import com.mathworks.toolbox.shared.computils.widgets.OkCancelPanel;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.ProjectDialog;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * The dialog title comes from the ID resource key, which is also the dialog's Swing name.
 */
public class AddReferenceForm extends ProjectDialog {

    public static final String ID = "view.references.addDialog.title";
    public static final String CHECKPOINT_ID = "view.references.snapshot.referenceCreation.option";
    /**
     * Minimum window sizes are scaled for the screen resolution; the packed size is only ever
     * enlarged to them.
     */
    private static final int WINDOW_WIDTH = ResolutionUtils.scaleSize(500);
    private static final int WINDOW_HEIGHT = ResolutionUtils.scaleSize(325);

    private final NewReferenceSpecification fNewRefererenceSpecification;
    private final ViewContext fViewContext;
    private final OkCancelPanel fOkCancelPanel;

    /**
     * Starts true, so closing the window any way other than a successful OK is treated as
     * cancelling; it is volatile because it is read after the dialog is hidden.
     */
    private volatile boolean fCancelled = true;

    public AddReferenceForm(
        final ViewContext viewContext,
        final File projectLocation) {

        super(SlProjectResources.getString(ID), viewContext.getComponent());
        this.setName(ID);

        fViewContext = viewContext;
        fNewRefererenceSpecification = new NewReferenceSpecification(projectLocation);

        this.setLayout(new BorderLayout());
        this.add(createMainPanel(), BorderLayout.CENTER);

        // The button panel is built after the main panel, but the selector's listener reads
        // fOkCancelPanel only when the user picks a file, by which time the field is set.
        fOkCancelPanel = createButtonPanel();
        this.add(ButtonLayouts.decoratePanelForBottomSection(fOkCancelPanel.getComponent()),
            BorderLayout.SOUTH);

        this.pack();

        final int width = this.getSize().width;
        final int height = this.getSize().height;
        // Each dimension is the larger of packed and minimum size; at scale 1, a packed size of
        // 420 by 360 becomes 500 by 360.
        this.setSize(Math.max(width, WINDOW_WIDTH), Math.max(height, WINDOW_HEIGHT));
    }

    /**
     * Modal blocking method to collect reference specification.
     *
     * @return null if user cancelled, or the specification.
     */
    public static NewReferenceSpecification getUserReference(
        final ViewContext viewContext,
        final File projectLocation) {

        final AddReferenceForm referenceForm = new AddReferenceForm(viewContext, projectLocation);
        // The cancelled check below runs once this call returns, which for this blocking dialog is
        // after OK or Cancel hides it.
        referenceForm.setVisible(true);

        // Null means the user cancelled, closed the window, or never completed a successful OK.
        if (referenceForm.fCancelled) {
            return null;
        }

        return referenceForm.fNewRefererenceSpecification;
    }

    private Component createMainPanel() {
        final JPanel rtn = new MJPanel();
        final GroupLayout layout = new GroupLayout(rtn);
        rtn.setLayout(layout);

        final FileSelector projectRootSelector = createProjectRootSelector(rtn);
        final MJLabel projectLabel = new MJLabel(SlProjectResources.getString("view.references.addDialog.intro"));
        final MJLabel refFactoryLabel = new MJLabel(SlProjectResources.getString("view.references.type"));
        final ReferenceFactorySelector refFactorySelector =
            new ReferenceFactorySelector(fNewRefererenceSpecification, refFactoryLabel);
        final JComponent checkPointCheckBox = checkPointControl();

        final JComponent selectProjectRoot =
            new MJLabel(SlProjectResources.getString("view.references.add.projectRoot"));
        // The gap between sections equals one label line height, so spacing follows the font size.
        final int gap = selectProjectRoot.getPreferredSize().height;

        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(
            layout.createParallelGroup()
                .addComponent(projectLabel)
                .addComponent(selectProjectRoot)
                .addComponent(projectRootSelector)
                .addComponent(refFactorySelector.getComponent())
                .addComponent(checkPointCheckBox)
        );

        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addComponent(projectLabel)
                .addGap(gap)
                .addComponent(selectProjectRoot)
                .addComponent(projectRootSelector, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE)
                .addGap(gap)
                .addComponent(refFactorySelector.getComponent())
                .addGap(gap)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED,
                    GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                .addComponent(checkPointCheckBox)
        );
        return rtn;
    }

    private JComponent checkPointControl() {
        final JCheckBox rtn = new MJCheckBox(SlProjectResources.getString(CHECKPOINT_ID));
        rtn.setName(CHECKPOINT_ID);
        // Starts from the specification's default, which is true, and each click writes the new
        // state back to it.
        rtn.setSelected(fNewRefererenceSpecification.getCreateCheckPoint());
        rtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fNewRefererenceSpecification.setCreateCheckpoint(rtn.isSelected());
            }
        });
        return rtn;
    }

    private FileSelector createProjectRootSelector(final JComponent parent) {
        final ProjectBookmarkSelector rtn = new ProjectBookmarkSelector(parent);
        rtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each file choice updates the specification and re-checks validity, so OK is
                // enabled once any location is chosen.
                fNewRefererenceSpecification.setProjectLocation(rtn.getFile());
                fOkCancelPanel.setOkEnabled(fNewRefererenceSpecification.isValid());
            }
        });
        return rtn;
    }

    private OkCancelPanel createButtonPanel() {
        final OkCancelPanel rtn = new OkCancelPanel(
            new OkAction(),
            new CancelAction(),
            SlProjectResources.getString("view.references.add"));
        rtn.setOkEnabled(false); // Disallow closing until ready...
        return rtn;
    }

    /**
     * Tries to create the reference; the created reference is not kept here, and on a
     * ProjectException the error is shown and the dialog stays open with the cancelled flag still
     * true.
     */
    private class OkAction implements Runnable {
        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
            try {
                fNewRefererenceSpecification.createReference();
            } catch (ProjectException e) {
                fViewContext.handle(e);
                return;
            }

            fCancelled = false;
            AddReferenceForm.this.setVisible(false);
        }
    }

    /**
     * Sets the flag explicitly, even though it already starts true, and hides the dialog so
     * getUserReference returns null.
     */
    private class CancelAction implements java.lang.Runnable {
        /**
         * Called when the Cancel button is pressed.
         */
        @Override
        public void run() {
            fCancelled = true;
            AddReferenceForm.this.setVisible(false);
        }
    }
}
