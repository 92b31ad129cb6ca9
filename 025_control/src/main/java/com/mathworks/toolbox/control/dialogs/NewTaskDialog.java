/*
 * Builds a modal dialog with two labelled combo boxes, one for a task type and one for a project,
 * above an OK and a Cancel button. The combo boxes start empty, so callers fill them and later
 * read the user's choices through the getters. Both buttons close the dialog through the same
 * handler. All label and button text comes from the "task." entries of the resource bundle.
 */
package com.mathworks.toolbox.control.dialogs;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.border.EtchedBorder;

/**
 * An Explorer Dialog to capture information about a new Explorer task.
 * Extends the MJDialog class.
 */

public class NewTaskDialog extends MJDialog
{
    /**
     *Declaration of object variables
     */
    private ExplorerUtilities utils = ExplorerUtilities.getInstance();
    /**
     * Values under "task.labels" and "task.buttons" are "|"-separated lists that must hold at
     * least two labels and three button captions for the indexes used below.
     */
    private ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.toolbox.control.resources.Explorer_Dialogs", Locale.getDefault());
    private static final String key = "task.";
    String[] labels = utils.tokenize(resources.getString(key + "labels"), "|");
    String[] buttons = utils.tokenize(resources.getString(key + "buttons"), "|");
    private MJPanel FramePanel = new MJPanel();
    private MJPanel MainPanel = new MJPanel();
    private MJPanel ButtonPanel = new MJPanel();
    private MJLabel TaskTypeLabel = new MJLabel(labels[0]);
    private MJComboBox TaskTypeCombo = new MJComboBox();
    private MJLabel ProjectSelectionLabel = new MJLabel(labels[1]);
    private MJComboBox ProjectSelectionCombo = new MJComboBox();
    private MJButton OKButton = new MJButton(buttons[0]);
    private MJButton CancelButton = new MJButton(buttons[1]);
    private MJButton BrowseButton = new MJButton(buttons[2]);

    /**
     * Creates a new NewTaskDialog object.
     */
    public NewTaskDialog()
    {
        // The owner is a new, separate frame; the false modal flag is overridden by setModal(true)
        // on the next lines.
        super(new MJFrame(), false);
        setTitle("New Task");
        setModal(true);
        FramePanel.setLayout(new BorderLayout(5, 10));
        MainPanel.setBorder(new EtchedBorder());
        MainPanel.setLayout(new GridBagLayout());
        {
            // -------------------------------------------------------------
            // TaskTypeLabel
            // -------------------------------------------------------------
            GridBagConstraints c = new GridBagConstraints();
            c.insets = new Insets(10, 10, 5, 10);
            c.fill = GridBagConstraints.VERTICAL;
            // Cells are placed by explicit grid coordinates, giving a two-by-two grid with the
            // labels in column 0 and the combos in column 1.
            c.gridx = 0;
            c.gridy = 0;
            c.anchor = GridBagConstraints.WEST;
            MainPanel.add(TaskTypeLabel, c);
            c.gridx = 1;
            // Only the combo column takes extra width, so the combos widen while the labels keep
            // their preferred size.
            c.weightx = 1.0D;
            c.fill = GridBagConstraints.BOTH;
            MainPanel.add(TaskTypeCombo, c);

            // -------------------------------------------------------------
            // Project Selection
            // -------------------------------------------------------------
            c.gridx = 0;
            // Resetting weightx and fill here keeps the second label from inheriting the combo
            // settings of the row above.
            c.gridy = 1;
            c.weightx = 0.0D;
            c.fill = GridBagConstraints.VERTICAL;
            MainPanel.add(ProjectSelectionLabel, c);
            c.gridx = 1;
            c.weightx = 1.0D;
            c.fill = GridBagConstraints.BOTH;
            MainPanel.add(ProjectSelectionCombo, c);
        }
        FramePanel.add(MainPanel, BorderLayout.CENTER);

        {
            // -------------------------------------------------------------
            // ButtonPanel
            // -------------------------------------------------------------
            ButtonPanel.add(OKButton);
            // OK and Cancel close the dialog in the same way; any action specific to OK has to
            // come from a listener the caller adds through getOKButton.
            OKButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    DisposeActionPerformed(e);
                }
            });
            ButtonPanel.add(CancelButton);
            CancelButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    DisposeActionPerformed(e);
                }
            });
        }
        FramePanel.add(ButtonPanel, BorderLayout.SOUTH);
        getContentPane().add(FramePanel, "Center");
        // The size comes from the preferred sizes of the components, since no fixed size is set.
        pack();
    }

    // -------------------------------------------------------------
    // Handler for the OK and Cancel buttons
    // -------------------------------------------------------------
    private void DisposeActionPerformed(ActionEvent e)
    {
        dispose();
    }

    public MJComboBox getTaskTypeCombo()
    {
        return TaskTypeCombo;
    }

    public MJComboBox getProjectSelectionCombo()
    {
        return ProjectSelectionCombo;
    }

    public MJButton getOKButton()
    {
        return OKButton;
    }

    public MJButton getCancelButton()
    {
        return CancelButton;
    }
}
