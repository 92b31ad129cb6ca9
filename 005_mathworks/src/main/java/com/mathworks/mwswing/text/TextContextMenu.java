package com.mathworks.mwswing.text;

import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

public class TextContextMenu extends MJPopupMenu
{
    protected JMenuItem fCutItem;
    protected JMenuItem fCopyItem;
    protected JMenuItem fPasteItem;

    /**
     * One menu is created when the class loads and is re-targeted on each show.
     */
    protected static TextContextMenu sSharedInstance = new TextContextMenu();

    public TextContextMenu()
    {
	// The accelerators are only displayed. The DefaultEditorKit actions get a menu item as source,
	// so they act on the focused text component.
	int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

	fCutItem = new MJMenuItem( MJUtilities.intlString( "text.Cut" ) );
	fCutItem.addActionListener( new DefaultEditorKit.CutAction() );
	fCutItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_X, mask ) );
	add( fCutItem );
	
	fCopyItem = new MJMenuItem( MJUtilities.intlString( "text.Copy" ) );
	fCopyItem.addActionListener( new DefaultEditorKit.CopyAction() );
	fCopyItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_C, mask ) );
	add( fCopyItem );

	fPasteItem = new MJMenuItem( MJUtilities.intlString( "text.Paste" ) );
	fPasteItem.addActionListener( new DefaultEditorKit.PasteAction() );
	fPasteItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_V, mask ) );
	add( fPasteItem );

	JMenuItem selectAll = new MJMenuItem( MJUtilities.intlString( "text.SelectAll" ) );
	selectAll.addActionListener( new TextAction( "select-all" ) {
	    public void actionPerformed( ActionEvent ae )
	    {
		JTextComponent tc = getTextComponent( ae );
		if( tc != null )
		    tc.selectAll();
	    }
	});
	selectAll.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_A, mask ) );
	add( selectAll );
    }

    /**
     * The standard items, then what the customizer adds; for a component registered with the
     * key binding manager in that context.
     */
    public TextContextMenu(com.mathworks.mwswing.binding.KeyBindingManager keyBindingManager, String context,
                           com.mathworks.mwswing.PopupMenuCustomizer customizer)
    {
        this();
        if( customizer != null )
            customizer.customize( this );
    }

    public static TextContextMenu getSharedInstance() { return sSharedInstance; }

    public void show( Component invoker, int x, int y )
    {
        // Non-text invokers get a message on standard error, and the menu is not shown.
        if( !(invoker instanceof JTextComponent) )
        {
	    System.err.println( "Error: Trying to show TextContextMenu on other than a JTextComponent" );
	    return;
        }

	JTextComponent tc = (JTextComponent)invoker;

        // hilited is true when some text is hilited in the component.
	boolean hilited = ( tc.getSelectionStart() != tc.getSelectionEnd() );
        // editable is true when the panel can be edit.
        boolean editable = ( tc.isEditable() && tc.isEnabled() );

        // The cut item is enabled only when there is some text hilited AND the component is editable.
	fCutItem.setEnabled( hilited && editable );

        // The copy item is enabled only when there is some text hilited.
	fCopyItem.setEnabled( hilited );

        // The paste item is enabled only when there is some text in the clipboard AND the component is editable.
	Transferable clip = Toolkit.getDefaultToolkit().getSystemClipboard().getContents( this );
	// Paste needs plain text on the clipboard. Contents in other flavors leave it disabled.
	fPasteItem.setEnabled( editable && clip != null && clip.isDataFlavorSupported( DataFlavor.stringFlavor ) );

	super.show( tc, x, y );
    }
}
