package com.mathworks.mwswing;

import com.mathworks.mwswing.binding.DefaultKeyBindings;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyBindingManagerRegistrant;
import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.mwswing.text.TextDragRecognizer;
import com.mathworks.util.HTMLUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPopupMenu;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.html.HTMLDocument;

/**
 * Editor pane that installs the default key bindings and a text context menu, and offers presses,
 * releases and drags to an optional TextDragRecognizer before normal dispatch.
 */
public class MJEditorPane extends JEditorPane implements KeyBindingManagerRegistrant
{
    private boolean fWrapEnabled = true;
    private ContextMenuListener fContextListener;
    private TextDragRecognizer fDragRecognizer;
    
    /**
     * Creates a <code>JEditorPane</code>.
     * The document model is set to <code>null</code>.
     */
    public MJEditorPane()
    {
        super();
        initialize();
    }

    /**
     * Creates a <code>JEditorPane</code> based on a specified URL for input.
     *
     * @param initialPage the URL
     * @exception IOException if the URL is <code>null</code> 
     * or cannot be accessed
     */
    public MJEditorPane(URL initialPage) throws IOException
    {
        super(initialPage);
        initialize();
    }

    /**
     * Creates a <code>JEditorPane</code> based on a string containing
     * a URL specification.
     *
     * @param url the URL
     * @exception IOException if the URL is <code>null</code> or
     *		cannot be accessed
     */
    public MJEditorPane(String url) throws IOException
    {
        super(url);
        initialize();
    }

    /**
     * Creates a <code>JEditorPane</code> that has been initialized
     * to the given text.  This is a convenience constructor that calls the
     * <code>setContentType</code> and <code>setText</code> methods.
     *
     * @param type mime type for the text
     * @param text the text to initialize with; <code>null</code> is a valid value
     */
    public MJEditorPane(String type, String text)
    {
        super(type, text);
        initialize();
    }
    
    private void initialize() {
        // Every constructor runs this after the superclass constructor, so each pane starts with
        // the default bindings and a context menu.
        registerWithKeyBindingManager(DefaultKeyBindings.getManager(), "DefaultContext");
    }
    
    @Override
    public void registerWithKeyBindingManager(final KeyBindingManager manager, final String context) {
        MJUtilities.updateInputMap(this, manager, context);
        // addContextMenu replaces an existing menu, so registering again with another manager
        // swaps the menu instead of adding a second listener.
        addContextMenu(new TextContextMenu(manager, context));
    }
    
    /**
     * Enables or disables wrapping. By default wrapping is enabled.
     * 
     * @param enable true to enable wrapping, false to disable.
     */
    public void setWrapping(boolean enable)
    {
        fWrapEnabled = enable;
    }
    
    /**
     * With wrapping off, a preferred width of 500 in a 400-wide parent returns false so the
     * content scrolls sideways, while 300 returns true and the text fills the viewport.
     */
    public boolean getScrollableTracksViewportWidth()
    {
        Component parent = getParent();
        ComponentUI ui = getUI();

        // Track the viewport width when wrapping, without a parent, or when the preferred width fits the parent.
        return fWrapEnabled || (parent == null || ((ui.getPreferredSize(this).width <= parent.getSize().width)));
    }

    /**
     * Adds a context menu to this component, replacing any existing one.
     * 
     * @param aContextMenu the menu to show; <code>null</code> removes the current context menu
     */
    public void addContextMenu(JPopupMenu aContextMenu)
    {
        // At most one ContextMenuListener is registered; passing null when none exists does
        // nothing.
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
    
    /**
     * A TextDragRecognizer is kept aside instead of being registered as a listener; processMouseEvent and
     * processMouseMotionEvent forward presses, releases and drags to it first, and the event is passed on
     * to the component only if the recognizer did not consume it.
     */
    @Override
	public synchronized void addMouseListener(MouseListener l)
    {
        // Only one recognizer is held; adding another replaces the previous one, which then
        // receives no further events.
        if (l instanceof TextDragRecognizer)
        {
            fDragRecognizer = (TextDragRecognizer)l;
        }
        else
        {
            super.addMouseListener(l);
        }
    }

    
    /**
     * Syncs up with addMouseListener
     */
    @Override
	public synchronized void removeMouseListener(MouseListener l)
    {
        // Compared by identity: a recognizer other than the held one goes to the superclass, which
        // never received it.
        if (l == fDragRecognizer)
        {
            fDragRecognizer = null;
        }
        else
        {
            super.removeMouseListener(l);
        }
    }
    
    private class ContextMenuListener extends MouseAdapter
    {
        private JPopupMenu fMenu;

        private ContextMenuListener(JPopupMenu aContextMenu)
        {
            fMenu = aContextMenu;
        }
        
        private void setMenu(JPopupMenu aContextMenu)
        {
            fMenu = aContextMenu;
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            // Popup triggers arrive on press on some platforms and on release on others, so both
            // events go through the same isPopupTrigger check.
            mouseReleased(e);
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                MJEditorPane.this.requestFocus();
                this.fMenu.show(MJEditorPane.this, e.getX(), e.getY());
            }
        }
    }
    
    public void setBackgroundColor(Color color)
    {
    	// Swing paints the background only for opaque components, so opacity is forced before the
    	// color is set.
    	setOpaque(true);
    	setBackground(color);
    	// Must follow setBackground: the link color is derived from the background now in effect.
    	setHyperlinkColorToContrasting();
    }
    
    private void setHyperlinkColorToContrasting() 
    {
    	addRule("a", "color", HTMLUtils.convertColorToHex(getHyperlinkColor()));
	}

	public Color getHyperlinkColor()
    {
		return ColorUtils.getContrastingHyperlinkColor(ComponentUtils.getActualBackgroundColor(this));
	}

	/**
     * Set a font that is used when parsing the HTML.
     */
    @Override
	public void setFont(Font font)
    {
    	super.setFont(font);
    	// With no font or no HTML document only the component font changes.
    	// Dialog at size 12 adds "body { font-family: Dialog; font-size: 12pt; }".
    	if (font != null && getDocument() instanceof HTMLDocument)
    	{
    		String rule = "body { font-family: " + font.getFamily() + "; font-size: " + font.getSize() + "pt; }";
    		((HTMLDocument) getDocument()).getStyleSheet().addRule(rule);
    	}
    }
    
    /**
     * Set the color used to display the font, as if in HTML 
     *  using the CSS attr 'color' of the <body> tag, e.g. 'black'
     *  @param color color to give the document text
     */
    public void setFontColor(Color color) {
    	String hex = HTMLUtils.convertColorToHex(color);
        addRule("body", "color", hex);
    }
    
    /**
     * Adds a rule of the form 'selector { property : value; }' to the stylesheet of the HTML document.
     * @param selector name of the tag or class
     * @param property attribute name
     * @param value value of the attribute
     */
    public void addRule(String selector, String property, String value) {
        // For ("a", "color", "#0000ff") the rule is "a { color : #0000ff; }"; the document must be
        // an HTMLDocument, as the cast requires.
        StringBuilder message = new StringBuilder(selector).append("")
            .append(" { ").append(property).append(" : ").append(value).append("; }");
         
        ((HTMLDocument) getDocument()).getStyleSheet().addRule(message.toString());
	}

	@Override
	protected void processMouseEvent(MouseEvent e)
    {
        // If the recognizer consumes a press or release, the registered mouse listeners, including
        // the context menu, never see it.
        boolean bConsumed = false;
        
        if (fDragRecognizer != null)
        {
            int eid = e.getID();
            
            if (eid == MouseEvent.MOUSE_PRESSED)
            {
                fDragRecognizer.mousePressed(e);
            }
            else if (eid == MouseEvent.MOUSE_RELEASED)
            {
                fDragRecognizer.mouseReleased(e);
            }
            bConsumed = e.isConsumed();
        }
        if (!bConsumed)
        {
            super.processMouseEvent(e);
        }
    }

    @Override
	protected void processMouseMotionEvent(MouseEvent e)
    {
        boolean bMotionHandled = false;

        if (fDragRecognizer != null)
        {
            int eid = e.getID();
            // Only drags are offered to the recognizer; plain moves always reach the superclass.
            if (eid == MouseEvent.MOUSE_DRAGGED)
            {
                fDragRecognizer.mouseDragged(e);
                bMotionHandled = e.isConsumed();
            }
        }

        if (!bMotionHandled)
        {
            super.processMouseMotionEvent(e);
        }
    }
}
