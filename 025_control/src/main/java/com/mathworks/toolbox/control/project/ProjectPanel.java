/*
 * Builds a titled "Project Settings" Swing form with a grid of label and field rows on top and a
 * scrollable description area filling the rest. The constructor lays out every component once.
 * Callers then read and write values through the getters, which return the displayed components
 * themselves. The Simulink model field is shown but disabled, so only code can change its text.
 */
package com.mathworks.toolbox.control.project;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;

public class ProjectPanel extends MJPanel {
    private MJPanel WestPadPanel = new MJPanel();
    private MJPanel EastPadPanel = new MJPanel();
    private MJPanel SouthPadPanel = new MJPanel();
    private MJPanel NotesPanel = new MJPanel();
    private MJPanel TextFieldPanel = new MJPanel();
    private MJScrollPane NotesScrollPane1 = new MJScrollPane();

    private MJLabel SubjectLabel = new MJLabel("Subject:");
    private MJLabel TitleLabel = new MJLabel("Title:");
    private MJLabel DateModifiedLabel = new MJLabel("Date modified:");
    private MJLabel SimulinkFieldLabel = new MJLabel("Simulink model:");
    private MJLabel CreatedByLabel = new MJLabel("Created by:");

    private MJLabel NotesLabel = new MJLabel("   Description:");

    /**
     * Date modified is a label rather than a text field, so the user cannot edit it. It starts
     * empty until a caller sets its text through getDateModifiedField.
     */
    private MJLabel DateModifiedField = new MJLabel("");

    private MJTextField SubjectTextField = new MJTextField();
    private MJTextField CreatedByTextField = new MJTextField();
    private MJTextField TitleTextField = new MJTextField();
    private MJTextField SimulinkModelTextField = new MJTextField();

    private MJTextArea NotesTextArea = new MJTextArea();

    public ProjectPanel() {
        this.setLayout(new BorderLayout());
        this.setBorder(new TitledBorder("Project Settings"));

        TextFieldPanel.setLayout(new GridBagLayout());
        // One GridBagConstraints object is reused for every add. GridBagLayout keeps its own copy
        // on each add, so each row only changes the fields that differ, and any value not reset
        // carries over to the next component.
        GridBagConstraints c = new GridBagConstraints();

        // ********          Title         ********
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        // Fill, anchor and these insets are set once here and apply to every cell in the grid.
        c.insets = new Insets(5, 10, 5, 10);

        TextFieldPanel.add(TitleLabel, c);

        // ********          Title Text Field          ********
        c.gridx = 1;
        // Labels get weightx 0 and fields get weightx 1, so when the panel widens, all the spare
        // width goes to column 1 and the labels keep their preferred width.
        c.weightx = 1;
        TextFieldPanel.add(TitleTextField, c);


        // ********          Subject         ********
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0;
        TextFieldPanel.add(SubjectLabel, c);

        // ********          Subject Text Field          ********
        c.gridx = 1;
        c.weightx = 1;
        TextFieldPanel.add(SubjectTextField, c);

        // ********          Created by         ********
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0;
        TextFieldPanel.add(CreatedByLabel, c);

        // ********          Created by Text Field          ********
        c.gridx = 1;
        // weightx is still 0 from the label set just above. Column 1 still stretches, because
        // GridBagLayout sizes a column by the largest weight among its cells.
        TextFieldPanel.add(CreatedByTextField, c);

        // ********          Date modified         ********
        c.gridx = 0;
        c.gridy = 3;
        c.weightx = 0;
        TextFieldPanel.add(DateModifiedLabel, c);

        //********            Date modified field****
        c.gridx = 1;
        c.weightx = 1;
        TextFieldPanel.add(DateModifiedField, c);

        // ********          Simulink model         ********
        c.gridx = 0;
        c.gridy = 4;
        c.weightx = 0;
        TextFieldPanel.add(SimulinkFieldLabel, c);

        // ********          SimulinkModelTextField          ********
        c.gridx = 1;
        c.weightx = 1;
        TextFieldPanel.add(SimulinkModelTextField, c);

        // Disabled fields ignore user input, but setText from code still works.
        SimulinkModelTextField.setEnabled(false);

        // In NORTH the grid keeps its preferred height, and the notes panel added to CENTER below
        // takes all the remaining vertical space.
        this.add(TextFieldPanel, BorderLayout.NORTH);

        // ********          NotesPanel        ********
        NotesPanel.setLayout(new BorderLayout());

        // ********          Notes Label         ********
        NotesPanel.add(NotesLabel, BorderLayout.NORTH);

        // ********          NotesScrollPane1        ********
        NotesScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        // The text area sits inside the viewport, so long descriptions scroll instead of pushing
        // the panel larger. The vertical bar is always shown, so the layout does not shift when
        // text overflows.
        NotesScrollPane1.setViewportView(NotesTextArea);
        NotesPanel.add(NotesScrollPane1, BorderLayout.CENTER);

        // These empty panels only add margin around the scroll pane on three sides.
        NotesPanel.add(SouthPadPanel, BorderLayout.SOUTH);
        NotesPanel.add(EastPadPanel, BorderLayout.EAST);
        NotesPanel.add(WestPadPanel, BorderLayout.WEST);

        this.add(NotesPanel, BorderLayout.CENTER);
    }

    /**
     * Each getter returns the live component, not its value, so a caller's setText or getText
     * works directly on what the form shows.
     */
    public MJLabel getDateModifiedField() {
        return DateModifiedField;
    }

    public MJTextField getSubjectTextField() {
        return SubjectTextField;
    }

    public MJTextField getCreatedByTextField() {
        return CreatedByTextField;
    }

    public MJTextField getTitleTextField() {
        return TitleTextField;
    }

    public MJTextField getSimulinkModelTextField() {
        return SimulinkModelTextField;
    }

    public MJTextArea getNotesTextArea() {
        return NotesTextArea;
    }
}
