package com.mathworks.toolbox.slproject.project.GUI.dialogs;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.slproject.project.GUI.filtering.widgets.LabelFilterWidget;
import com.mathworks.toolbox.slproject.project.GUI.filtering.widgets.SelectedLabelSetNodePickerFactory;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.ResolutionUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextArea;

/**
 * Dialog that allows a user to choose a set of labels to be used for some
 * purpose. The dialog contains a label filter widget, so that the user can
 * search for the labels they want. It also presents an optional body of static
 * advice above the search pane.
 */
public class LabelCheckboxSelectionDialog extends ProjectDialog {
    /**
     * Both dimensions are scaled for the display resolution, so the 500 x 400 size keeps its
     * proportions on high-DPI screens.
     */
    private static final int WINDOW_WIDTH = ResolutionUtils.scaleSize(500);
    private static final int WINDOW_HEIGHT = ResolutionUtils.scaleSize(400);

    private final LabelFilterWidget fLabelFilterWidget;
    private final JButton fOkButton;
    private final JButton fCancelButton;
    private final JComponent fBuiltInAdvice;
    
    // This object is shared with fLabelFilterWidget, and encapsulates the 
    // filter pane and OK button enablement logic.
    private final SelectedLabelSetNodePickerFactory fSelectedLabels = new SelectedLabelSetNodePickerFactory();
    
    /**
     * Only the OK button sets this to false. Any other way of hiding the dialog leaves it true, so
     * acquireFromUser returns null.
     */
    private boolean fWasCancelled = false;
    
    /**
     * Create a new dialog window that lets the user choose labels using a checkbox-based filter pane.
     * @param projectManager the project against which labels will be selected
     * @param allowMultipleSelection whether or not the dialog box allows users to select multiple check boxes
     * @param adviceMessage a string to be placed inside the dialog, for the user's reference
     * @param renderingOwner the swing component that will render the dialog window.  Can be null.
     */
    public LabelCheckboxSelectionDialog(ProjectManager projectManager, boolean allowMultipleSelection, String adviceMessage, Component renderingOwner) {
        super(SlProjectResources.getString("interface.dialog.addLabels"), renderingOwner);
        
        // This must be built before layoutWidgets runs, because the layout groups reference it and
        // cannot hold null.
        fBuiltInAdvice = createAdviceLabel(adviceMessage);
        
        setName("LabelDialog");

        // Passing the shared fSelectedLabels object means selection changes in the widget reach
        // the listener registered in attachListeners.
        fLabelFilterWidget = new LabelFilterWidget(projectManager, fSelectedLabels, true, allowMultipleSelection);

        fOkButton = new MJButton(SlProjectResources.getString("ui.button.ok"));
        fOkButton.setName("OkButton");

        fCancelButton = new MJButton(SlProjectResources.getString("ui.button.cancel"));
        fCancelButton.setName("CancelButton");

        // The dialog stays hidden until acquireFromUser shows it.
        setVisible(false);
        setSize(new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT));

        attachListeners();
        layoutWidgets();
        
        // This runs last so that every category and folder starts expanded. It depends on
        // fLabelFilterWidget already existing.
        expandAll();
        
    }
    
    private static JComponent createAdviceLabel(String adviceMessage) {
        // adviceMessage must not be null. An empty message still yields an empty panel, so the
        // advice slot in the layout always holds a component.
        if (adviceMessage.isEmpty()) {
            return new MJPanel();
        } else {
            final JTextArea adviceLabel = new MJTextArea(adviceMessage);
            adviceLabel.setOpaque(false);
            adviceLabel.setEditable(false);
            return adviceLabel;
        }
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
            .addComponent(fBuiltInAdvice)
            .addComponent(fLabelFilterWidget.getComponent())
            .addGroup(layoutManager.createSequentialGroup()
                .addGap(0, 0, Integer.MAX_VALUE)
                .addComponent(fOkButton)
                .addComponent(fCancelButton)));

        // Top to bottom the dialog shows advice, the filter pane, then the button row.
        // Horizontally, the gap with zero minimum and unbounded maximum pushes OK and Cancel to
        // the right edge.
        layoutManager.setVerticalGroup(layoutManager.createSequentialGroup()
            .addComponent(fBuiltInAdvice)
            .addComponent(fLabelFilterWidget.getComponent())
            .addGroup(layoutManager.createParallelGroup()
                .addComponent(fOkButton)
                .addComponent(fCancelButton)));
        // @formatter:on
    }

    /**
     * Update the OK button's enablement.  This is called whenever the user
     * changes their selection.
     */
    private void updateOkButton() {
        // OK is enabled only while at least one label is selected.
        fOkButton.setEnabled(!fSelectedLabels.getSelectedLabels().isEmpty());
    }

    private void attachListeners() {
        fSelectedLabels.add(new SelectedLabelSetNodePickerFactory.Listener() {
            public void selectedLabelsChanged(Collection<Label> labels) {
                // Listen for labels being selected, and update the
                // enablement of the OK button when that happens
                updateOkButton();
            }
        });

        fOkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The user has selected one or more labels. We should not
                // report this as a cancellation.
                fWasCancelled = false;
                // Hiding the dialog lets acquireFromUser continue past setVisible(true).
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
        // The selection lives in a field and survives between calls, so the button is re-synced
        // before each showing.
        updateOkButton();

        fWasCancelled = true; // This is overridden by the OK button being pressed.
        setVisible(true);

        if (fWasCancelled) {
            return null;
        } else {
            // This is read only after setVisible(true) has returned, once the user has finished
            // choosing.
            return fSelectedLabels.getSelectedLabels();
        }
    }

    /**
     * Expand all the categories and folders in the label filter widget.
     */
    protected void expandAll() {
        fLabelFilterWidget.expandAll();
    }
}
