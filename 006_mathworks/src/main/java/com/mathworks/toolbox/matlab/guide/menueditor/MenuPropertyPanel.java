package com.mathworks.toolbox.matlab.guide.menueditor;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The menu editor's properties of the selected node, one panel a node type: a menu item
 * ({@link MenuNode#UIMENU}: label, tag, callback, and the accelerator, separator, checked and
 * enabled rows of the check box panel) or a context menu ({@link MenuNode#UICONTEXTMENU}: tag and
 * callback). The root has an empty panel. An edit goes to the node when the field is left or
 * Enter is pressed; a check box's change at once.
 */
class MenuPropertyPanel extends MWPanel
{
    private final MenuEditor fEditor;
    private final int fType;
    private MenuNode fNode;

    private MWTextField fLabel;
    private MWTextField fTag;
    private MWTextField fCallback;
    private MWTextField fAccelerator;
    private MWCheckbox fSeparator;
    private MWCheckbox fChecked;
    private MWCheckbox fEnabled;

    /** The rows of check boxes, the accelerator's row first; the editor takes that row out for a context menu. */
    MWPanel fcheckboxPanel;
    MWPanel faccelPanel;

    MenuPropertyPanel(MenuEditor editor, int type)
    {
        super(new BorderLayout());
        fEditor = editor;
        fType = type;
        if (type == MenuNode.ROOT)
            return;
        MWPanel top = new MWPanel(new BorderLayout(0, 8));
        add(top, BorderLayout.NORTH);
        MWPanel fields = new MWPanel(new GridLayout(0, 2, 4, 8));
        if (type == MenuNode.UIMENU)
            fLabel = addField(fields, "Label");
        fTag = addField(fields, "Tag");
        fCallback = addField(fields, "Callback");
        top.add(fields, BorderLayout.NORTH);
        if (type == MenuNode.UIMENU)
        {
            fcheckboxPanel = new MWPanel(new GridLayout(4, 1, 0, 8));
            faccelPanel = new MWPanel(new BorderLayout(4, 0));
            faccelPanel.add(new MWLabel("Accelerator"), BorderLayout.WEST);
            fAccelerator = new MWTextField(4);
            listen(fAccelerator);
            faccelPanel.add(fAccelerator, BorderLayout.CENTER);
            fcheckboxPanel.add(faccelPanel);
            fSeparator = addCheckbox("Separator above this item");
            fChecked = addCheckbox("Item is checked");
            fEnabled = addCheckbox("Enable this item");
            top.add(fcheckboxPanel, BorderLayout.CENTER);
        }
    }

    private MWTextField addField(MWPanel panel, String name)
    {
        panel.add(new MWLabel(name));
        MWTextField field = new MWTextField(20);
        listen(field);
        panel.add(field);
        return field;
    }

    private MWCheckbox addCheckbox(String label)
    {
        MWCheckbox box = new MWCheckbox(label);
        box.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                writeToNode();
            }
        });
        fcheckboxPanel.add(box);
        return box;
    }

    private void listen(final MWTextField field)
    {
        field.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                writeToNode();
            }
        });
        field.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                writeToNode();
            }
        });
    }

    /** Shows the node's properties. */
    void synchToNode(MenuNode node)
    {
        fNode = null;
        if (fTag != null)
            fTag.setText(text(node.getTag()));
        if (fCallback != null)
            fCallback.setText(text(node.getCallback()));
        if (fType == MenuNode.UIMENU)
        {
            fLabel.setText(text(node.getLabel()));
            fAccelerator.setText(text(node.getAccelerator()));
            fSeparator.setState(node.getSeparator());
            fChecked.setState(node.getChecked());
            fEnabled.setState(node.getEnabled());
        }
        fNode = node;
    }

    private static String text(String s)
    {
        return s == null ? "" : s;
    }

    /** Gives the node the values shown that differ from its own. */
    private void writeToNode()
    {
        MenuNode node = fNode;
        if (node == null)
            return;
        if (fTag != null && !fTag.getText().equals(text(node.getTag())))
            node.setTag(fTag.getText());
        if (fCallback != null && !fCallback.getText().equals(text(node.getCallback())))
            node.setCallback(fCallback.getText());
        if (fType == MenuNode.UIMENU)
        {
            if (!fLabel.getText().equals(text(node.getLabel())))
                node.setLabel(fLabel.getText());
            if (!fAccelerator.getText().equals(text(node.getAccelerator())))
                node.setAccelerator(fAccelerator.getText());
            if (fSeparator.getState() != node.getSeparator())
                node.setSeparator(fSeparator.getState());
            if (fChecked.getState() != node.getChecked())
                node.setChecked(fChecked.getState());
            if (fEnabled.getState() != node.getEnabled())
                node.setEnabled(fEnabled.getState());
        }
        fEditor.repaint();
    }
}
