package com.mathworks.mwswing;

import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.util.PlatformInfo;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Format;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Extension of JFormattedTextField with the following additional features:
 * <p>
 * It provides a Cut/Copy/Paste context menu to all editable instances.  By
 * default, the menu provided is a shared instance of a
 * {@link com.mathworks.mwswing.text.TextContextMenu} class.
 * <p>
 * Automatically selects all text when it gains focus as a result of
 * pressing the tab key.
 */
public class MJFormattedTextField extends JFormattedTextField implements Antialiasable {

    protected ContextMenuListener fContextListener;
    private DocumentListener fDocumentSafetyListener;
    private boolean fAntialiased;

    // Adapter that selects all the text in the
    // field when it gains focus from the tab key.
    private SelectAllOnFocusListener fSelectAllOnFocusListener;

    public MJFormattedTextField() {
		initialize();
    }

    public MJFormattedTextField(Object value) {
		super(value);
		initialize();
	}

    public MJFormattedTextField(Format format) {
		super(format);
		initialize();
    }

    public MJFormattedTextField(AbstractFormatter formatter) {
		super(formatter);
		initialize();
    }
    
    public MJFormattedTextField(AbstractFormatterFactory factory) {
		super(factory);
		initialize();
    }

    public MJFormattedTextField(AbstractFormatterFactory factory,
										Object value) {
		super(factory, value);
		initialize();
    }

    /* This method fires a click event
     * when the user hits the Enter key
     * on this Component.
     */
    public void enableEnterTriggersDefaultButton() {
        addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
				// Only the Enter character triggers this. The walk continues upward past root
				// panes that have no default button.
				if(ke.getKeyChar() != '\n')
					return;
				// It's possible the default button could change
				// after we started, so don't cache it here.
				Container c = getParent();
				while(c != null) {
					if(c instanceof JRootPane ) {
						JRootPane rpn = (JRootPane)c;
						JButton def = rpn.getDefaultButton();
						if(def != null) {
							def.doClick();
							break;
						}
					}
					c = c.getParent();
				}
            }
        });
    }

    public void setAntialiased(boolean antialias) {
        if (fAntialiased != antialias) {
            fAntialiased = antialias;
            repaint();
        }
    }

    public boolean isAntialiased() {
        return fAntialiased;
    }

    public void paint(Graphics g) {
        if (fAntialiased
                && !GraphicsUtils.isTextAntialiased((Graphics2D) g)) {
            GraphicsUtils.setTextAntialiased((Graphics2D) g, true);
            super.paint(g);
            GraphicsUtils.setTextAntialiased((Graphics2D) g, false);
        } else {
            super.paint(g);
        }
    }

    /**
     * Every constructor calls this after super, so all instances share the same setup.
     */
    private void initialize() {
        MJUtilities.updateInputMap(this);
        addContextMenu(TextContextMenu.getSharedInstance());
        addSafetyListeners();
        addFocusSelectionListener();

        if (PlatformInfo.isXWindows())
            setCaret( new MJTextField.TextFieldCaret() );

		// The appearance focus dispatcher is attached on every platform except Mac.
		if (!PlatformInfo.isMacintosh())
            addFocusListener( MJTextField.sAppearanceFocusDispatcher );

		// Each call to enableEnterTriggersDefaultButton adds another listener, so calling it again
		// after construction clicks the default button twice.
		enableEnterTriggersDefaultButton();
    }

    /**
     * Enable/disable the selection of the entire text in the field
     * when the field gains focus via the tab key.
     */
    public void setSelectAllOnFocus(boolean enable) {
        fSelectAllOnFocusListener.setEnabled(enable);
    }


    /**
     * Enable events, and add the adapter to respond
     * to the appropriate events.
     */
    private void addFocusSelectionListener() {
		// Enable mouse events; 16 is AWTEvent.MOUSE_EVENT_MASK.
        enableEvents(16);
        fSelectAllOnFocusListener = new SelectAllOnFocusListener(this);
    }

    /**
     * Process mouse events and fire them past
     * the focus selection adapter.
     */
    protected void processMouseEvent(MouseEvent me) {
        // Process mouse events, especially for focus selection.
        fSelectAllOnFocusListener.processMouseEvent(me);
        // Now process normally.
        super.processMouseEvent(me);
    }

    /**
     * Set the context menu that will pop whenever someone right clicks
     * on me.
     */
    public void addContextMenu(JPopupMenu menu) {
        // A null menu removes the existing listener. Otherwise the existing listener is reused
        // with the new menu.
        if (fContextListener != null) {
            if (menu == null)
                removeContextMenu();
            else
                fContextListener.setMenu(menu);
        } else if (menu != null) {
            fContextListener = new ContextMenuListener(menu);
            addMouseListener(fContextListener);
        }
    }

    public void removeContextMenu() {
        if (fContextListener != null) {
            removeMouseListener(fContextListener);
            fContextListener = null;
        }
    }

    protected class ContextMenuListener extends MouseAdapter {
        JPopupMenu fMenu;

        public ContextMenuListener(JPopupMenu menu) {
            fMenu = menu;
        }

        public void setMenu(JPopupMenu menu) {
            fMenu = menu;
        }

        /**
         * Both press and release are checked because platforms differ on which event is the popup
         * trigger.
         */
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger())
                showPopupMenu(e);
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger())
                showPopupMenu(e);
        }

        private void showPopupMenu(MouseEvent e) {
            // Focus the field before showing the menu
            requestFocus();
            // The menu opens at the click position inside this field.
            fMenu.show(MJFormattedTextField.this, e.getX(), e.getY());
        }
    }

    /** Add a listener that will flag a thread violation exception in cases when
        non-EDT threads modify a property. */
    private void addSafetyListeners() {
        // Only added when threading checks are enabled
        if (MJUtilities.threadingChecksEnabled()) {
            addPropertyChangeListener(new PropertySafetyListener(this));
        }
    }

    /** Propagate the safety listener so we can track changes to the document
        as well as to the TextField itself. */
    public void setDocument(Document doc) {
        // The safety listener is moved from the old document to the new one only when it exists,
        // and before the document is replaced.
        if (fDocumentSafetyListener != null) {
            // Unhook the old document
            getDocument().removeDocumentListener(fDocumentSafetyListener);
            // Hook the new document
            doc.addDocumentListener(fDocumentSafetyListener);
        }
        super.setDocument(doc);
    }
    
	protected void processKeyEvent(KeyEvent ke) {
	    super.processKeyEvent(ke);
	    // This runs only after normal key handling. It applies to an unconsumed, unmodified Enter
	    // release on an editable field.
	    if (ke.isConsumed() || (! isEditable()) || (ke.getID() != KeyEvent.KEY_RELEASED) ||
	    	(ke.getModifiers() != 0) || (ke.getKeyChar() != '\n'))
	    	return;

	    // Move the caret to the beginning of the line so
	    // the text shifts to the left justified position
	    setCaretPosition(0);
	}
}
