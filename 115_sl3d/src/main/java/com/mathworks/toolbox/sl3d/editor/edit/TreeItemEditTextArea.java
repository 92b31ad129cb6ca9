package com.mathworks.toolbox.sl3d.editor.edit;

import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The Comment tab's text area of an item's edit pane. Typing enables its Apply and Cancel buttons;
 * Apply ("applyComment") sends the comment to the engine, Cancel ("revertComment") restores the
 * last applied one. Leaving the Comment tab applies a pending change.
 */
public class TreeItemEditTextArea extends MJTextArea implements ActionListener, ChangeListener, MouseListener, DocumentListener {

    TreeItem item;
    String comment;
    List<JButton> controlButtons = new ArrayList<JButton>();

    public TreeItemEditTextArea(TreeItem item, String comment) {
        super(comment == null ? "" : comment);
        this.item = item;
        this.comment = comment == null ? "" : comment;
        setName(item.getName() + "_CommentArea");
        FontSetter.getFontSetter().setMonospacedFont(this, getFont().getSize());
        getDocument().addDocumentListener(this);
    }

    public void addControlButton(JButton button) {
        controlButtons.add(button);
    }

    void setButtonsEnabled(boolean enabled) {
        for (JButton b : controlButtons)
            b.setEnabled(enabled);
    }

    public void actionPerformed(ActionEvent e) {
        if ("applyComment".equals(e.getActionCommand())) {
            comment = getText();
            item.matlabSetComment(comment);
        } else if ("revertComment".equals(e.getActionCommand())) {
            setText(comment);
        }
        setButtonsEnabled(false);
    }

    public void stateChanged(ChangeEvent e) {
        JTabbedPane tabs = (JTabbedPane)e.getSource();
        if (!tabs.getTitleAt(tabs.getSelectedIndex()).equals("Comment") && !getText().equals(comment)) {
            comment = getText();
            item.matlabSetComment(comment);
            setButtonsEnabled(false);
        }
    }

    public void insertUpdate(DocumentEvent e) { setButtonsEnabled(!getText().equals(comment)); }
    public void removeUpdate(DocumentEvent e) { setButtonsEnabled(!getText().equals(comment)); }
    public void changedUpdate(DocumentEvent e) { }

    public void mouseClicked(MouseEvent e) { }
    public void mousePressed(MouseEvent e) { }
    public void mouseReleased(MouseEvent e) { }
    public void mouseEntered(MouseEvent e) { }
    public void mouseExited(MouseEvent e) { }
}
