/*
 * Provides one shared popup menu with Cut, Copy, Paste and Select All for text fields, built
 * eagerly when the class loads. The editor-kit actions and the select-all action act on the
 * focused text component, since the menu item rather than the field is the event source. Before
 * each display, show recomputes which items are enabled from the invoking component's selection,
 * its editability and the clipboard contents.
 */
package com.mathworks.activation;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

public class TextContextMenu extends JPopupMenu {
	private JMenuItem fCutItem;
	private JMenuItem fCopyItem;
	private JMenuItem fPasteItem;
	/**
	 * Created during class initialization, so the activator resource bundle must be available
	 * before any code first touches this class.
	 */
	static private TextContextMenu sharedInstance = new TextContextMenu();

	private TextContextMenu() {
        ResourceBundle rb = StudentActivator.getResources();
		// Accelerators use the platform menu shortcut modifier, Command on Mac and Control
		// elsewhere, so the shortcuts shown match native text editing.
		int platformAccelMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

        String cutStr = rb.getString("text.Cut");
		fCutItem = new JMenuItem(cutStr);
		fCutItem.addActionListener(new DefaultEditorKit.CutAction());
		KeyStroke cutKS = KeyStroke.getKeyStroke(KeyEvent.VK_X, platformAccelMask);        
		fCutItem.setAccelerator(cutKS);
		add(fCutItem);        
        
        String copyStr = rb.getString("text.Copy");
		fCopyItem = new JMenuItem(copyStr);
		fCopyItem.addActionListener(new DefaultEditorKit.CopyAction());
		KeyStroke copyKS = KeyStroke.getKeyStroke(KeyEvent.VK_C, platformAccelMask);        
		fCopyItem.setAccelerator(copyKS);
		add(fCopyItem);        

        String pasteStr = rb.getString("text.Paste");
		fPasteItem = new JMenuItem(pasteStr);
		fPasteItem.addActionListener(new DefaultEditorKit.PasteAction());
		KeyStroke pasteKS = KeyStroke.getKeyStroke(KeyEvent.VK_V, platformAccelMask);                
		fPasteItem.setAccelerator(pasteKS);
		add(fPasteItem);

        String selectStr = rb.getString("text.SelectAll");        
		JMenuItem selectAllItem = new JMenuItem(selectStr);        
        Action sAction = new TextAction(DefaultEditorKit.selectAllAction) {
            public void actionPerformed(ActionEvent evt) {
                JTextComponent target = getTextComponent(evt);
                if (target != null) {
                    target.selectAll();
                }
            }     
        };

        selectAllItem.addActionListener(sAction);
        KeyStroke selectAllKS = KeyStroke.getKeyStroke(KeyEvent.VK_A, platformAccelMask);            
        selectAllItem.setAccelerator(selectAllKS);
        add(selectAllItem);        
	}

	static TextContextMenu getSharedInstance() {
		return sharedInstance;
	}

	/**
	 * The invoker must be a JTextComponent, or the cast throws ClassCastException. State is
	 * recomputed on every call because one instance serves all fields: with text selected in a
	 * read-only field, Copy is enabled but Cut and Paste are not.
	 */
	public void show(Component invoker, int x, int y) {
		JTextComponent textComponent = (JTextComponent)invoker;
                
		boolean hasSelection = textComponent.getSelectionStart() != textComponent.getSelectionEnd();
		boolean isEditable = textComponent.isEditable() && textComponent.isEnabled();

		fCutItem.setEnabled(hasSelection && isEditable);        
		fCopyItem.setEnabled(hasSelection);

		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// Paste is offered only when the clipboard holds data that can be read as a string.
		Transferable clipboardContent = clipboard.getContents(this);
		boolean stringInClipboard = (clipboardContent != null &&
												  clipboardContent.isDataFlavorSupported(DataFlavor.stringFlavor));

		fPasteItem.setEnabled(isEditable && stringInClipboard);
        
		super.show(textComponent, x, y);
	}
    	
}
