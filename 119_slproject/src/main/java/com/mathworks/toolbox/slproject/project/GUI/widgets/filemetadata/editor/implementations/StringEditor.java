/*
 * Edits string label data in a monospaced text area, which the static factory builds and hands to
 * the inherited confirming editor. When a value longer than MAX_LENGTH arrives, the main panel's
 * contents are swapped for a read-only message panel that states the limit and adds the text of
 * the label's code tip. A later value within the limit swaps the editor back. The
 * fShowingTooLargeMessage flag records which view is showing, so each swap runs only when the view
 * actually changes.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.implementations;

import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectUnshadedPanel;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.data.implementations.StringLabelDataHandler;
import com.mathworks.toolbox.slproject.project.util.codetip.FileLabelDataCodeTip;
import com.mathworks.toolbox.slproject.project.util.codetip.MatlabCodeTip;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

@ThreadCheck( access = OnlyEDT.class)
public class StringEditor extends ConfirmingLabelDataEditor<String> {

    /**
     * Values of up to 10000 characters are edited; a value of 10001 or more characters triggers
     * the message instead.
     */
    public static final int MAX_LENGTH = 10000;
    /**
     * Built lazily for the first oversized value and then reused for every later one.
     */
    private volatile JComponent fTooLargeLabel;
    private volatile boolean fShowingTooLargeMessage = false;
    private final MatlabCodeTip fHowToEditLabelsTip;
    
    public StringEditor(FileLabel label, File projectLocation) {
        super(label, createDataEditor(), new StringLabelDataHandler());
        fHowToEditLabelsTip = new FileLabelDataCodeTip(label, projectLocation);
        fTooLargeLabel = null;
        getComponent().setName("StringEditorPanel");
    }

    private JComponent createTooLargeLabel() {
        final JPanel panel = new ProjectUnshadedPanel(new BorderLayout());
        final JTextArea area = new MJTextArea();
        area.setEditable(false);
        area.setOpaque(true);
        area.setBackground(new Color(255, 200, 200));
        area.setText(SlProjectResources.getString("label.data.edit.tooLarge", Integer.toString(MAX_LENGTH)) + "\n" + fHowToEditLabelsTip.generateCode());
        panel.add(area, BorderLayout.CENTER);
        area.setName("dataTooLargeLabel");
        return panel;
    }
    
    @Override
    public void setDataToEdit(String data) {
        // A null value goes to the inherited editor like any short value. On the oversized path
        // the inherited editor is not given the new value.
        if (data != null && data.length() > MAX_LENGTH) {
            showTooLargeMessage();
        } else {
            super.setDataToEdit(data);
            showEditor();
        }
    }
    
    private void showEditor() {
        if (!fShowingTooLargeMessage) {
            return;
        }
        fShowingTooLargeMessage = false;
        fMainPanel.removeAll();
        // After the message panel is removed, the inherited layout() rebuilds the panel's
        // contents; revalidate then makes Swing recompute the layout for the changed children.
        super.layout();
        fMainPanel.revalidate();
    }
    
    private void showTooLargeMessage() {
        if (fShowingTooLargeMessage) {
            return;
        }
        fShowingTooLargeMessage = true;
        if (fTooLargeLabel == null) {
            fTooLargeLabel = createTooLargeLabel();
        }
        fMainPanel.removeAll();
        fMainPanel.add(fTooLargeLabel, BorderLayout.CENTER);
        fMainPanel.revalidate();
    }
    
    /**
     * Static because it is called inside the super(...) argument list, before any instance state
     * exists.
     */
    private static JTextArea createDataEditor() {
        final JTextArea editor = new JTextArea();
        editor.setName("StringEditorTextArea");
        editor.setBorder(null);
        editor.setFont(new Font("monospaced", Font.PLAIN, 12));
        editor.setOpaque(false);
        return editor;
    }
}
