package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.text.MWKeyMap;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

/**
 * MWTextField supports single line text.  It is a subclass of
 * MWTextComponent.  The replace method in MWTextModel does not perform
 * bounds checking, so problems can occur when the start or the end of the
 * replace region exceeds the length of the text in the model.
 *
 * @see		MWTextComponent
 * @see		MWTextArea
 */


public class MWTextField extends MWTextComponent {
    private int fColumns;
    /** The number of pixels above, left and right of the text. */
    private int fStandardMargin = 1;
    /** The number of pixels below the bottom of the text. */
    private int fBottomMargin = 2;
    /**
     * Cached preferred size, recomputed by cacheDimensions from the columns, font and insets.
     */
    protected int fWidth;
    protected int fHeight;

    private ActionListener fActionListener;

    /**
     * One key map is shared by every MWTextField and built by the first constructor, so changing
     * it affects all fields.
     */
    private static MWKeyMap sKeyMap;

    /**
     * Both are created once by the first constructor and shared, like sKeyMap.
     */
    private static Clipboard sClip;
    private static ActionListener sPasteAction;

    /**
     * Constructs a new TextField.  A default model is created, the initial
     * string is empty, and the number of columns is 20.
     */
    public MWTextField() {
        this("", 20);
    }

    /**
     * Constructs a new TextField initialized with the specified text.  A
     * default model is created, and the number of columns is the length
     * of the text but at least 20.
     *
     * @param	text	the initial text
     */
    public MWTextField(String text) {
        this(text, Math.max(text.length(), 20));
    }

    /**
     * Constructs a new empty TextField with the specified number of
     * columns.  A default model is created, and the initial string is empty.
     *
     * @param	columns	The number of columns to use to calculate the
     *			preferred width.
     */
    public MWTextField(int columns) {
        this("", columns);
    }

    /**
     * Constructs a new TextField initialized with the specified text and
     * columns.  A default model is created.
     *
     * @param	text	the initial text
     * @param	columns	The number of columns to use to calculate the
     *			preferred width
     */
    public MWTextField(String text, int columns) {
        // setFont and setColumns each recompute the cached size. setColumns runs last, so the
        // cache reflects both.
        super(text);
        setFont(Decorations.getFont(0));
        setVScrollStyle(1);
        setHScrollStyle(1);
        setColumns(columns);

        getView().setBorderBeepOn(false);
        getView().setAllowDragAndDrop(false);

        // Bindings are added only when the map is first built, and later fields reuse them
        // unchanged.
        if (sKeyMap == null) {
            sKeyMap = new MWKeyMap();
            // Single-line bindings for Enter, Tab and the up/down arrows.
            sKeyMap.setKeyBinding(37, 0, KeyEvent.VK_ENTER);
            sKeyMap.setKeyBinding(37, 0, KeyEvent.VK_TAB);
            sKeyMap.setKeyBinding(37, KeyEvent.SHIFT_MASK, KeyEvent.VK_TAB);
            sKeyMap.setKeyBinding(0, 0, KeyEvent.VK_UP);
            sKeyMap.setKeyBinding(1, KeyEvent.SHIFT_MASK, KeyEvent.VK_UP);
            sKeyMap.setKeyBinding(3, 0, KeyEvent.VK_DOWN);
            sKeyMap.setKeyBinding(4, KeyEvent.SHIFT_MASK, KeyEvent.VK_DOWN);
        }
        setKeyMap(sKeyMap);
	// Fires ActionEvents on an unmodified Enter.
	addKeyListener(new KeyEventHandler());

        if (sClip == null) {
            sClip = getToolkit().getSystemClipboard();
            sPasteAction = new PasteAction();
        }
        // This view command is routed to the shared PasteAction, which keeps only the first line
        // of the clipboard text.
        getView().overrideCommand(34, sPasteAction);
    }

    /**
     * Sets the font to use for the text field.
     */
    public void setFont(Font f) {
	super.setFont(f);
	cacheDimensions();
    }

    /**
     * Sets the number of columns in the text field.  This changes
     * the layout for the text field.
     *
     * @param	columns	the number of columns
     */
    public void setColumns(int columns) {
        if (columns < 0) {
            throw new IllegalArgumentException("MWTextField.setColumns: Negative number of columns not allowed.");
        }
	fColumns = columns;
	cacheDimensions();
	invalidate();
	if (getParent() != null) {
	    getParent().validate();
	}
    }

    /**
     * On entering a TextField, make sure its horizontal offset is 0
     * and all of its text is selected.
     */
    public void requestFocus() {
        // Applies only to an enabled, editable field without focus. A repeat request while focused
        // keeps the current selection and scroll.
        if (getView().isEnabled() && ! getView().hasFocus() &&
	    getModel().isEditable()) {
	    getView().setHScrollAmount(0);
	    selectAll();
	}
        super.requestFocus();
    }

    private void cacheDimensions() {
        FontMetrics metrics;
        Insets insets;
        
        // getInsets already includes the margins. For example, 20 columns with an 'M' 7 pixels
        // wide, border insets of 1 and default margins give a width of 140 + 2 + 2 = 144 and a
        // height of font height + 2 + 3.
        metrics = getModel().getFontMetrics();
        insets = getInsets();
        fWidth = fColumns * metrics.charWidth('M') + insets.left
            + insets.right;
        fHeight = getModel().getFontHeight() + insets.top + insets.bottom;
    }

    public Dimension getPreferredSize() {
        return new Dimension(fWidth, fHeight);
    }

    public Dimension getMinimumSize() {
        // The field never asks a layout for less than its preferred size.
        return getPreferredSize();
    }

    /**
     * Sets the number of pixels above, left and right of the text.
     * Default is 1.
     *
     * @param	margin	the number of pixels (usually 1 or 2)
     */
    public void setStandardMargin(int margin) {
	// Only an actual change invalidates the layout.
	if (fStandardMargin != margin) {
	    fStandardMargin = margin;
            cacheDimensions();
            invalidate();
	}
    }

    /**
     * Gets the number of pixels above, left and right of the text.
     * Default is 1.
     */
    public int getStandardMargin() {
	return (fStandardMargin);
    }

    /**
     * Sets the number of pixels below the text.  Default is 2.
     *
     * @param	margin	the number of pixels (usually 1 or 2)
     */
    public void setBottomMargin(int margin) {
	if (fBottomMargin != margin) {
            fBottomMargin = margin;
            cacheDimensions();
            invalidate();
	}
    }

    /**
     * Returns the number of pixels below the text.  Default is 2.
     */
    public int getBottomMargin() {
	return (fBottomMargin);
    }

    public Insets getInsets() {
	// Margins are added on top of the border insets. With the defaults, top, left and right grow
	// by 1 and bottom by 2.
	Insets i = super.getInsets();
	i.top += fStandardMargin;
	i.left += fStandardMargin;
	i.bottom += fBottomMargin;
	i.right += fStandardMargin;
	return (i);
    }

    /**
     * Since this component uses a double-buffered view, updates need
     * not clear the background.
     *
     * @param	g graphics context
     */
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Erases background taking into account the margins.
     */
    public void paint(Graphics g) {
	int width = getSize().width;
	int height = getSize().height;
        int border = getBorderWidth();
	int bottomMargin = border + fBottomMargin;

	// The margins are filled with the view's background before super.paint draws the rest.
	g.setColor(getView().getBackground());
	g.fillRect(border, border, width - 2 * border, fStandardMargin); /* top  */
	// The bottom strip starts border + fBottomMargin above the bottom edge. For example, height 20
	// and border 1 give y 17 and height 3.
	g.fillRect(border, height - bottomMargin, width - 2 * border, bottomMargin); /* bottom */
	g.fillRect(border, border, fStandardMargin, height - 2 * border); /* left */
	g.fillRect(width - border - fStandardMargin, border, fStandardMargin,
		height - 2 * border); /* right */
        super.paint(g);
    }

    private class KeyEventHandler extends KeyAdapter {

        public void keyPressed(KeyEvent evt) {
            int modifiers, code;

            // Events already consumed by another handler are ignored.
            if (evt.isConsumed()) {
		return;
            }
            modifiers = evt.getModifiers();
            code = evt.getKeyCode();
	    // Only a bare Enter fires. Shift+Enter or Ctrl+Enter does not.
	    if (modifiers == 0 && code == KeyEvent.VK_ENTER) {
                fireAction();
            }
        }
    }

    /**
     * This method is called by text components to send an event to all
     * registered ActionListener instances. By default, ACTION_PERFORMED
     * events are generated by pressing the return key while typing.
     */
    public void fireAction() {
	// No event is built when there are no listeners.
	if (fActionListener != null) {
	    processActionEvent(new ActionEvent(this,
                ActionEvent.ACTION_PERFORMED, ""));
	}
    }

    /**
     * Sets the cursor on the text view.
     */
    public void setCursor(Cursor c) {
        getView().setCursor(c);
    }

    /**
     * Add the specified action listener to this MWTextField.  The
     * action listener will be notified when the text field's "action
     * performed" event occurs.
     *
     * @param	l action listener
     */

    public synchronized void addActionListener(ActionListener l) {
        // AWTEventMulticaster returns the existing chain unchanged when l is null.
        fActionListener = AWTEventMulticaster.add(fActionListener, l);
    }

    /**
     * Remove the specified action listener from this MWTextField.
     *
     * @param	l action listener
     */

    public synchronized void removeActionListener(ActionListener l) {
        fActionListener = AWTEventMulticaster.remove(fActionListener, l);
    }

    public void processEvent(AWTEvent evt) {
        // ActionEvents go straight to the listeners and are not passed to the superclass.
        if (evt instanceof ActionEvent) {
            processActionEvent((ActionEvent)evt);
	    return;
	}
        super.processEvent(evt);
    }

    /**
     * Processes action events occurring on this text field,
     * by dispatching them to any registered ActionListener object.
     */

    protected void processActionEvent(ActionEvent evt) {
        if (fActionListener != null) {
            fActionListener.actionPerformed(evt);
        }
    }

    // Pastes only the first line of the clipboard text.
    private static class PasteAction implements ActionListener {
        /**
         * Holds the triggering event so doActualPaste can find the target view. The single
         * instance is shared by every field.
         */
        private ActionEvent fCurrentActionEvent;
        public void actionPerformed(ActionEvent e) {
            String newSel = null;
            this.fCurrentActionEvent = e;
            // Get the clipboard contents
            Transferable trans = null;
            // On X Windows the X selection is read through MWClipboard. Elsewhere the system
            // clipboard is used.
            if (PlatformInfo.isXWindows()) {
                trans = MWClipboard.getMWClipboard().getXSelectionContents(this);
            } else {
                trans = sClip.getContents(this);
            }
            if (trans != null) {
                DataFlavor[] flavors = trans.getTransferDataFlavors();
                if (flavors != null) {
                    if (trans.isDataFlavorSupported(DataFlavor.stringFlavor) == true) {
                        try {
                            newSel = (String)trans.getTransferData(DataFlavor.
                                                                   stringFlavor);
                        } catch (UnsupportedFlavorException exUFE) {
                            exUFE.printStackTrace();
                        } catch (IOException exIOE) {
                            exIOE.printStackTrace();
                        }
                    }
                }
            }
            // newSel stays null when the clipboard holds no string or reading it fails, and then
            // nothing is pasted.
            doActualPaste(newSel);
        }
        private void doActualPaste(String newSel) {
            // A MWTextField should ignore newlines.
            if (newSel != null) {
                // For example, "ab\r\ncd", "ab\ncd" and "ab\rcd" all paste as "ab". Text with no
                // line break is pasted whole.
                int l = newSel.indexOf('\n');
                if (l == -1) {
                    l = newSel.indexOf('\r');
                } else {
                    if (l > 0 && newSel.charAt(l - 1) == '\r') {
                        l--;      // only want to include one '\r'
                    }
                }
                if (l != -1) {
                    newSel = newSel.substring(0, l);
                }
                // Walk the source hierarchy until an MWTextView is located.
                // Then paste the new selection.
                KeyEvent ke = (KeyEvent)fCurrentActionEvent.getSource();
                Component src = (Component)ke.getSource();
                MWTextView view = null;
                // If no MWTextView is found among the ancestors, nothing is pasted.
                while (src != null) {
                    if (src instanceof MWTextView) {
                        view = (MWTextView)src;
                        break;
                    } else {
                        src = src.getParent();
                    }
                }
                if (view != null) {
                    // endCommand runs in finally, so the "Paste" command is closed even if replace
                    // throws. The paste replaces the current selection.
                    try {
                        view.getModel().startCommand("Paste");
                        view.getModel().replace(view.getSel(),
                            newSel);
                    } finally {
                        view.getModel().endCommand();
                    }
                }
            }
        }
    }
    
    /**
     * Demo window shown by main. Pressing Enter in the first field prints its text.
     */
    private static class Test extends Frame {
        private Panel fPanel = new TestPanel();
        private Component fComponent;
        
        public Test() {
            super("Text Example");
            add(fPanel, "Center");
            fPanel.setLayout(new FlowLayout());
            MWTextField tf = new MWTextField();
            tf.addActionListener(new TestActionListener());
            fComponent = tf;
            tf.setText("Does this show up?");
            fPanel.add(fComponent);
            fPanel.add(new MWTextField("hi there"));
            fPanel.add(new MWTextField(5));
            fPanel.add(new MWTextField("my butt hurts", 30));
            addWindowListener(new TestWindowEventHandler());
            pack();
            show();
            fPanel.requestFocus();
        }
        
        class TestActionListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                MWTextField src = (MWTextField)e.getSource();
                System.out.println("Text = '" + src.getText() + "'");
            }
        }
        
        class TestWindowEventHandler extends WindowAdapter {
            /**
             * windowClosing disposes the frame, which fires windowClosed and ends the program.
             */
            public void windowClosed(WindowEvent evt) {
                System.exit(0);
            }
            public void windowClosing(WindowEvent evt) {
                dispose();
            }
            public void windowActivated(WindowEvent evt) {
                // On activation the first field takes focus, which selects all its text when it
                // did not already have focus.
                fPanel.requestFocus();
                fComponent.requestFocus();
            }
        }

        class TestPanel extends Panel {
            TestPanel() {
                super();
                setBackground(Decorations.getColor(1));
            }
            /**
             * Skips clearing the background before painting.
             */
            public void update(Graphics g) {
                paint(g);
            }
        }
    }

    public static void main(String argv[]) {
        new MWTextField.Test();
    }
}
