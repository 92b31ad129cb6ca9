/*
 * A popup menu for text fields with Cut, Copy, Paste and Select All items, whose labels come from
 * a resource bundle. The constructor builds the items once. Each show call then checks the target
 * component's selection, its editable and enabled state, and the system clipboard, and enables or
 * disables items before the menu appears.
 */
package com.mathworks.wizard.ui.components;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

@SuppressWarnings("serial")
final class ContextMenu extends JPopupMenu {
    private final JMenuItem fCutItem;
    private final JMenuItem fCopyItem;
    private final JMenuItem fPasteItem;

    /**
     * Must be assigned before the createItem calls in the constructor, because createItem looks up
     * each label through it.
     */
    private final ResourceBundle resources;

    ContextMenu(final ResourceBundle resources) {
        this.resources = resources;
        fCutItem = createItem("text.Cut", new DefaultEditorKit.CutAction(), KeyEvent.VK_X);
        fCopyItem = createItem("text.Copy", new DefaultEditorKit.CopyAction(), KeyEvent.VK_C);
        fPasteItem = createItem("text.Paste", new DefaultEditorKit.PasteAction(), KeyEvent.VK_V);
        // Select All keeps no field because it is never disabled; its action finds the target text
        // component from the event and does nothing when there is none.
        createItem("text.SelectAll", new TextAction("select-all") {
            public void actionPerformed(final ActionEvent event) {
                final JTextComponent component = getTextComponent(event);
                if (component != null) {
                    component.selectAll();
                }
            }
        }, KeyEvent.VK_A);
    }

    private JMenuItem createItem(final String property, final ActionListener action, final int keyEventID) {
        final JMenuItem item = new JMenuItem(resources.getString(property));
        item.addActionListener(action);
        // Uses the platform's menu shortcut modifier, so VK_C becomes Ctrl+C or Command+C
        // depending on the system.
        item.setAccelerator(KeyStroke.getKeyStroke(keyEventID, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        add(item);
        return item;
    }

    public void show(final Component component, final int x, final int y) {
        // Assumes the menu is shown only on text components; any other component type throws
        // ClassCastException here.
        final JTextComponent source = (JTextComponent)component;
        // A selection exists only when start and end differ; a bare caret at offset 5 gives 5 and
        // 5, so Cut and Copy are disabled.
        final boolean hasSelection = source.getSelectionStart() != source.getSelectionEnd();
        final boolean isEditable = (source.isEditable() && source.isEnabled());
        fCutItem.setEnabled(hasSelection && isEditable);
        fCopyItem.setEnabled(hasSelection);
        final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The clipboard has no contents when it is empty
        final Transferable contents = clipboard.getContents(this);
        final boolean isDataAvailable = contents != null && contents.isDataFlavorSupported(DataFlavor.stringFlavor);
        // Paste needs an editable, enabled target and clipboard content readable as a string.
        fPasteItem.setEnabled(isEditable && isDataAvailable);
        super.show(source, x, y);
    }
}
