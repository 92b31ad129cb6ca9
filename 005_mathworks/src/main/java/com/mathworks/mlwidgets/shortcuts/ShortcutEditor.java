package com.mathworks.mlwidgets.shortcuts;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The shortcut editor: a dialog with the label, the callback (the commands the shortcut runs),
 * the category and the icon of a shortcut. OK adds the shortcut at the bottom of its category,
 * or, when an existing shortcut is edited, changes it (ShortcutUtils).
 */
public class ShortcutEditor {
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.shortcuts.resources.RES_Shortcuts");

    private ShortcutEditor() {
    }

    /** Creates a new shortcut in the default tool bar category. */
    public static void invoke() {
        invoke(null, null, "", null, ShortcutUtils.getDefaultToolbarCategoryName(), true);
    }

    /** Creates a new shortcut running the commands. */
    public static void invoke(String label, String callback, String category) {
        invoke(null, label, callback, null, category, true);
    }

    /** Creates a new shortcut, in a dialog with the given title. */
    public static void invoke(String title, String label, String callback, String iconPath, String category) {
        invoke(title, label, callback, iconPath, category, true);
    }

    /** Creates a shortcut (isNew true), or edits the shortcut of that label and category. */
    public static void invoke(String label, String callback, String iconPath, String category, boolean isNew) {
        invoke(null, label, callback, iconPath, category, isNew);
    }

    public static void invoke(final String title, final String label, final String callback,
                              final String iconPath, final String category, final boolean isNew) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    invoke(title, label, callback, iconPath, category, isNew);
                }
            });
            return;
        }
        MJTextField labelField = new MJTextField(label == null ? "" : label, 30);
        JTextArea callbackArea = new JTextArea(callback == null ? "" : callback, 6, 30);
        MJComboBox categoryBox = new MJComboBox(ShortcutUtils.getShortcutCategories());
        categoryBox.setEditable(true);
        if (category != null) {
            categoryBox.setSelectedItem(category);
        }
        MJTextField iconField = new MJTextField(iconPath == null ? "" : iconPath, 30);

        MJPanel panel = new MJPanel(new GridBagLayout());
        addRow(panel, 0, sRes.getString("editor.Label"), labelField);
        addRow(panel, 1, sRes.getString("editor.Callback"), new JScrollPane(callbackArea));
        addRow(panel, 2, sRes.getString("editor.Category"), categoryBox);
        addRow(panel, 3, sRes.getString("editor.Icon"), iconField);

        String dialogTitle = title != null ? title
            : sRes.getString(isNew ? "editor.NewTitle" : "editor.EditTitle");
        int answer = MJOptionPane.showConfirmDialog(null, panel, dialogTitle,
                                                    MJOptionPane.OK_CANCEL_OPTION,
                                                    MJOptionPane.PLAIN_MESSAGE);
        if (answer != MJOptionPane.OK_OPTION) {
            return;
        }
        String newLabel = labelField.getText().trim();
        String newCategory = String.valueOf(categoryBox.getSelectedItem()).trim();
        if (newLabel.length() == 0 || newCategory.length() == 0) {
            return;
        }
        String newIcon = iconField.getText().trim();
        if (!isNew && label != null && category != null) {
            ShortcutUtils.editShortcut(label, category, newLabel, newCategory,
                                       callbackArea.getText(), newIcon, "true");
        } else {
            ShortcutUtils.addShortcutToBottom(newLabel, callbackArea.getText(), newIcon,
                                              newCategory, "true");
        }
    }

    private static void addRow(MJPanel panel, int row, String text, JComponent field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.NORTHWEST;
        MJLabel label = new MJLabel(text);
        label.setLabelFor(field);
        panel.add(label, c);
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(field, c);
    }
}
