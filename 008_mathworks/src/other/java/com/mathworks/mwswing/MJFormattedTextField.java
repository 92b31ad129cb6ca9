/*
 * Wraps JFormattedTextField so that every constructor runs the same setup: key bindings and a text
 * context menu from the default key binding manager, a keyboard-driven select-all-on-focus
 * listener, an appearance focus listener except on Macintosh, and an Enter handler that clicks the
 * nearest root pane's default button. After mouse releases and key events, the caret is pulled
 * back to the end of the trimmed text when it lies beyond it. A property safety listener is added
 * only when threading checks are enabled.
 */
package com.mathworks.mwswing;

import com.mathworks.mwswing.binding.DefaultKeyBindings;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyBindingManagerRegistrant;
import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.util.PlatformInfo;

import java.awt.Container;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.Format;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * This class is a wrapper for the javax.swing.JFormattedTextField class.
 */

public class MJFormattedTextField extends JFormattedTextField implements KeyBindingManagerRegistrant
{
    private SelectAllOnFocusListener fSelectAllOnFocusListener;
    private DocumentListener fDocumentSafetyListener;
    
    @Override
    public boolean processKeyBinding(KeyStroke stroke, KeyEvent evt, int condition, boolean pressed)
    {
        return super.processKeyBinding(stroke, evt, condition, pressed);
    }

    
    public MJFormattedTextField()
    {
        super();
        initialize();
    }

    public MJFormattedTextField(Object value)
    {
        super(value);
        initialize();
        
    }

    public MJFormattedTextField(Format format)
    {
        super(format);
        initialize();
    }

    public MJFormattedTextField(AbstractFormatter formatter)
    {
        super(formatter);
        initialize();
    }

    public MJFormattedTextField(AbstractFormatterFactory factory)
    {
        super(factory);
        initialize();
    }

    public MJFormattedTextField(AbstractFormatterFactory factory, Object currentValue)
    {
        super(factory, currentValue);
        initialize();
    }
    
    /**
     * Each call adds a separate key listener, and initialize already calls this once, so every
     * further call adds one more default-button click per Enter key.
     */
    public void enableEnterTriggersDefaultButton()
    {
        this.addKeyListener(new KeyAdapter()
        {
            @Override
			public void keyTyped(KeyEvent e)
            {
                if (e.getKeyChar() == '\n')
                {
                    Container parent = getParent();
                    // Walks up the ancestors and clicks the default button of the first JRootPane
                    // that has one; a root pane without a default button is skipped and the search
                    // continues upward.
                    while (parent != null)
                    {
                        if (parent instanceof JRootPane)
                        {
                            JButton defaultButton = ((JRootPane)parent).getDefaultButton();
                            if (defaultButton != null)
                            {
                                defaultButton.doClick();
                                return;
                            }
                        }
                        parent = parent.getParent();
                    }
                }
            }
        });
    }
    
    /**
     * Registration happens first because it installs the context menu listener that the caret
     * clamping in ContextMenuListener depends on.
     */
    private void initialize()
    {
        registerWithKeyBindingManager(DefaultKeyBindings.getManager(), "DefaultContext");
        addSafetyListeners();
        addFocusSelectionListener();
        if (!PlatformInfo.isMacintosh())
        {
            addFocusListener(MJTextField.APPEARANCE_FOCUS_DISPATCHER);
        }
        enableEnterTriggersDefaultButton();
    }
    
    @Override
    public void registerWithKeyBindingManager(final KeyBindingManager manager, final String context) {
        MJUtilities.updateInputMap(this, manager, context);
        addContextMenu(new TextContextMenu(manager, context));
    }


    
    /**
     * Enables or disables the automatic selection of all the content of the component when it gains focus.
     * 
     * @param selectOnFocus true to enable auto-selection on focus, false otherwise.
     */
    public void setSelectAllOnFocus(boolean selectOnFocus)
    {
        // The listener is created in initialize, which every constructor calls, so it is non-null
        // here after construction.
        fSelectAllOnFocusListener.setEnabled(selectOnFocus);
    }
    
    private void addFocusSelectionListener()
    {
        fSelectAllOnFocusListener = new SelectAllOnFocusListener(this, SelectAllOnFocusListener.SelectAllBehavior.KEYBOARD);
    }
    
    
    /**
     * Adds a context menu to this component, replacing any existing one.
     * 
     * @param aContextMenu the menu to show; <code>null</code> removes the current context menu
     */
    public void addContextMenu(JPopupMenu aContextMenu)
    {
        // A second non-null menu replaces the menu of the existing listener instead of adding a
        // second mouse listener, so at most one context menu listener is registered.
        if (fContextListener != null)
        {
            if (aContextMenu == null)
            {
                removeContextMenu();
            }
            else
            {
                fContextListener.setMenu(aContextMenu);
            }
        }
        else if (aContextMenu != null)
        {
            fContextListener = new ContextMenuListener(aContextMenu);
            addMouseListener(fContextListener);
        }
    }

    /**
     * Remove any registered context menu.
     */
    public void removeContextMenu()
    {
        if (fContextListener != null)
        {
            this.removeMouseListener(fContextListener);
            fContextListener = null;
        }
    }

    private ContextMenuListener fContextListener;

    private class ContextMenuListener extends PopupListener
    {
        private JPopupMenu fMenu;

        private ContextMenuListener(JPopupMenu aContextMenu)
        {
            this.fMenu = aContextMenu;
        }

        public void setMenu(JPopupMenu aContextMenu)
        {
            this.fMenu = aContextMenu;
        }

        /**
         * The popup handling of the superclass runs first; the caret is clamped afterwards.
         */
        @Override
		public void mouseReleased(MouseEvent e)
        {
            super.mouseReleased(e);
            // With text "12  " the trimmed length is 2, so a click at caret position 4 moves the
            // caret back to 2.
            if (getCaretPosition() > getText().trim().length())
            {
                setCaretPosition(getText().trim().length());
            }
        }

        @Override
        protected void showPopup(MouseEvent e)
        {
            MJFormattedTextField.this.requestFocus();
            fMenu.show(MJFormattedTextField.this, e.getX(), e.getY());
        }
    }
    
    private void addSafetyListeners()
    {
        if (MJUtilities.threadingChecksEnabled())
        {
            this.addPropertyChangeListener(new PropertySafetyListener(this));
        }
    }
    
    @Override
    public void setDocument(Document doc)
    {
        // A safety listener is moved from the old document to the new one before the swap, so it
        // keeps observing whichever document is current.
        if (fDocumentSafetyListener != null)
        {
            getDocument().removeDocumentListener(fDocumentSafetyListener);
            doc.addDocumentListener(fDocumentSafetyListener);
        }
        super.setDocument(doc);
    }
    
    @Override
    protected void processKeyEvent(KeyEvent evt)
    {
        super.processKeyEvent(evt);
        // VK_DELETE is compared with the typed character. For every other key the caret is clamped
        // only when nothing is selected, so a selection that reaches into trailing spaces is kept.
        if (evt.getKeyChar() != KeyEvent.VK_DELETE)
        {
            if (getCaretPosition() > getText().trim().length() && getSelectedText() == null)
            {
                setCaretPosition(getText().trim().length());
            }
        }
        else if (evt.getKeyChar() == KeyEvent.VK_DELETE && getText().trim().length() == 0)
        {
            setCaretPosition(0);
        }
    }
}
