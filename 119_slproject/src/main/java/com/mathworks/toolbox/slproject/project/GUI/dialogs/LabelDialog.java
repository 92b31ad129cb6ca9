package com.mathworks.toolbox.slproject.project.GUI.dialogs;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.cmlinkutils.util.BroadcastingFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filepalette.LabelPalette;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.ResolutionUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.GroupLayout;
import javax.swing.JButton;

import org.apache.commons.collections15.Factory;

/**
 * A Java dialog designed for the easy selection of project labels. Create one
 * of these things with a factory, then wait for user selections.
 */
@ThreadCheck(access = OnlyEDT.class)
public class LabelDialog extends ProjectDialog {
    /**
     * Both dimensions are scaled for the display resolution. The size is set directly, without
     * pack.
     */
    private static final int WINDOW_WIDTH = ResolutionUtils.scaleSize(500);
    private static final int WINDOW_HEIGHT = ResolutionUtils.scaleSize(400);

    private final LabelPalette fLabelPalette;
    private final JButton fOkButton;
    private final JButton fCancelButton;

    /**
     * A set, so a label that arrives in several selected nodes is held only once.
     */
    private final Collection<Label> fSelectedLabels = new HashSet<Label>();
    /**
     * Only the OK button sets this to false. Every other way of closing leaves it true, so
     * acquireFromUser returns null.
     */
    private boolean fWasCancelled = false;

    /**
     * Create a new dialog window that lets the user choose labels for adding to
     * a file.
     * 
     * @param projectManager
     *            the project against which labels will be selected
     * @param renderingOwner
     *            the swing component that will render the dialog
     */
    public static LabelDialog createLabelAddDialog(ProjectManager projectManager,
        Component renderingOwner) {
        // The key selects the dialog title. The palette offers every label in the project.
        return new LabelDialog("interface.dialog.addLabels",
            LabelPalette.create(projectManager), renderingOwner);
    }

    /**
     * Create a new dialog window that lets the user choose labels for removing
     * from a list of files.
     * 
     * @param projectManager
     *            the project against which labels will be selected
     * @param selectedFiles
     *            the files to remove labels from. This is used when determining
     *            which labels should be displayed to the user for removal.
     * @param renderingOwner
     *            the swing component that will render the dialog
     */
    public static LabelDialog createLabelRemoveDialog(final ProjectManager projectManager,
        Collection<File> selectedFiles, Component renderingOwner) throws ProjectException {
        // Only labels already on the given files are offered for removal.
        return new LabelDialog("interface.dialog.removeLabels",
            LabelPalette.createWithLabelFactory(projectManager,
                unpackLabelsToShow(projectManager, selectedFiles)), renderingOwner);
    }

    /**
     * Unpack a set of files into labels that will be shown to the user
     */
    private static BroadcastingFactory<Collection<Label>> unpackLabelsToShow(
        ProjectManager projectManager, Collection<File> selectedFiles) throws ProjectException {
        // This is a list, not a set. A label on three files is added three times, and the
        // duplicates are passed to the palette unchanged.
        final Collection<Label> labelsToShow = new ArrayList<Label>();
        for (File selectedFile : selectedFiles) {
            // A ProjectException here propagates out of createLabelRemoveDialog before any dialog
            // is built.
            labelsToShow.addAll(projectManager.getLabels(selectedFile));
        }
        // The labels are gathered once, at creation. Every create() call returns that same list,
        // so later label changes to the files are not reflected.
        return new BroadcastingFactory<Collection<Label>>(new Factory<Collection<Label>>() {
            public Collection<Label> create() {
                return labelsToShow;
            }
        });
    }

    /**
     * Create a new dialog window that lets the user choose labels.
     * 
     * @param dialogTitleKey
     *            the string key explaining what the dialog is about doing.
     *            These keys come from the SlProjectResources class
     * @param labelPalette
     *            the palette which presents the user with labels
     * @param renderingOwner
     *            the swing component that will render the dialog
     */
    private LabelDialog(String dialogTitleKey, LabelPalette labelPalette,
        Component renderingOwner) {
        super(SlProjectResources.getString(dialogTitleKey), renderingOwner);
        setName("LabelDialog");

        fOkButton = new MJButton(SlProjectResources.getString("ui.button.ok"));
        fOkButton.setName("OkButton");

        fCancelButton = new MJButton(SlProjectResources.getString("ui.button.cancel"));
        fCancelButton.setName("CancelButton");

        // The palette is owned by this dialog and is disposed with it.
        fLabelPalette = labelPalette;
        setSize(new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT));

        attachListeners();
        layoutWidgets();
    }

    @Override
    public void dispose() {
        // The palette is released before the window itself.
        fLabelPalette.dispose();
        super.dispose(); // Release all the swing-land resources too
    }

    /**
     * Manage the layout of this dialog
     */
    private void layoutWidgets() {
        final Container dialogPanel = getContentPane();
        final GroupLayout layoutManager = new GroupLayout(dialogPanel);
        dialogPanel.setLayout(layoutManager);
        layoutManager.setAutoCreateGaps(true);
        layoutManager.setAutoCreateContainerGaps(true);

        // @formatter:off
        layoutManager.setHorizontalGroup(layoutManager.createParallelGroup()
            .addComponent(fLabelPalette.getComponent())
            .addGroup(layoutManager.createSequentialGroup()
                .addGap(0, 0, Integer.MAX_VALUE)
                .addComponent(fOkButton)
                .addComponent(fCancelButton)));

        layoutManager.setVerticalGroup(layoutManager.createSequentialGroup()
            .addComponent(fLabelPalette.getComponent())
            .addGroup(layoutManager.createParallelGroup()
                .addComponent(fOkButton)
                .addComponent(fCancelButton)));
        // @formatter:on
    }

    /**
     * Update the OK button's enablement. This is called whenever the user
     * changes their selection.
     */
    private void updateOkButton() {
        fOkButton.setEnabled(!fSelectedLabels.isEmpty());
    }

    private void attachListeners() {
        fLabelPalette.addListener(new HierarchicalNodeTreeView.SelectionListener<ProjectException>() {
            public void nodeSelected(Iterable<HierarchicalNode<?, ProjectException>> nodes) {
                // Extract label information from the selection event, and
                // update the
                // UI as a result.
                fSelectedLabels.clear();
                for (HierarchicalNode<?, ?> node : nodes) {
                    final Unique nodeContents = node.getContents();
                    // Nodes whose contents are not a Label are skipped. A selection holding only
                    // such nodes leaves the set empty and OK disabled.
                    if (nodeContents instanceof Label) {
                        final Label label = (Label) nodeContents;
                        fSelectedLabels.add(label);
                    }
                }

                updateOkButton();
            }
        });

        fOkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The user has selected one or more labels. We should not
                // report this as a cancellation.
                fWasCancelled = false;
                setVisible(false);
            }
        });

        fCancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The user has cancelled the selection.
                fWasCancelled = true;
                setVisible(false);
            }
        });
    }

    /**
     * Show this dialog to the user, and thereby acquire a set of Labels from
     * them. This method will block while the dialog is visible.
     * 
     * @return the labels acquired from the user, or null if the user cancelled
     */
    public Collection<Label> acquireFromUser() {
        // The selection persists in a field between showings, so the button is re-synced before
        // each one.
        updateOkButton();

        // The flag must be reset before showing. Otherwise a previous OK would make a
        // closed-by-other-means showing look confirmed.
        fWasCancelled = true; // This is overridden by the OK button being
                              // pressed.
        setVisible(true);

        if (fWasCancelled) {
            return null;
        } else {
            // A copy is returned, so later selection events that clear the field do not alter the
            // caller's result.
            return new ArrayList<Label>(fSelectedLabels);
        }
    }

    /**
     * Expand all the categories and folders in the label palette.
     */
    protected void expandAll() {
        fLabelPalette.expandAll();
    }
}
