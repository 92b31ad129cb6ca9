package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.text.MWTextComponent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * MWTextArea supports multiline text.  It is a subclass of
 * MWTextComponent.  MWTextArea is a lightweight component.  The replace
 * method in MWTextModel does not perform bounds checking, so problems
 * can occur when the start or the end of the replace region exceeds the
 * length of the text in the model.
 *
 * @see		MWTextComponent
 * @see		MWTextField
 */
public class MWTextArea extends MWTextComponent {
    /**
     * fRows and fColumns set the preferred size in character cells. fWidth and fHeight cache the
     * pixel size that cacheDimensions computes from them.
     */
    private int fColumns;
    private int fRows;
    private int fWidth;
    private int fHeight;
 
    /**
     * Demo window shown by main, with one area built by each constructor.
     */
    private static class Test extends Frame {
        private Panel fPanel = new TestPanel();
        private Component fComponent;
        
        public Test() {
            super("Text Example");
            add(fPanel, "Center");
            fPanel.setLayout(new FlowLayout());
            fPanel.add(new MWTextArea());
            fPanel.add(new MWTextArea("hi there"));
            fPanel.add(new MWTextArea(3, 6));
            fPanel.add(new MWTextArea(6, 3));
            fPanel.add(new MWTextArea("polish the blemish", 7, 20));
            addWindowListener(new TestWindowEventHandler());
            pack();
            show();
        }
        
        class TestWindowEventHandler extends WindowAdapter {
            /**
             * windowClosing disposes the frame, which fires windowClosed, so closing the window
             * ends the program.
             */
            public void windowClosed(WindowEvent evt) {
                System.exit(0);
            }
            public void windowClosing(WindowEvent evt) {
                dispose();
            }
            public void windowActivated(WindowEvent evt) {
            }
        }

        class TestPanel extends Panel {
            TestPanel() {
                super();
                setBackground(Decorations.getColor(1));
            }
            public void update(Graphics g) {
                paint(g);
            }
        }
    }

    /**
     * Creates an empty text area with 5 rows and 20 columns.
     */
    public MWTextArea() {
        this("", 5, 20);
    }

    /**
     * Constructs a text area, and initializes it to the specified text.
     * The text area defaults to 5 rows and at least 20 columns (for long
     * strings)
     *
     * @param	text	the initial text
     */
    public MWTextArea(String text) {
        // text must not be null. A 30-character string gives 5 rows and 30 columns; anything
        // shorter gives 20 columns.
        this(text, 5, Math.max(text.length(), 20));
    }

    /**
     * Constructs a text area with the specified number of rows and
     * columns.
     *
     * @param	rows	the number of rows
     * @param	columns	the number of columns
     */
    public MWTextArea(int rows, int columns) {
        this("", rows, columns);
    }

    /**
     * Constructs a text area with the specified number of rows and
     * columns, and the indicated text.
     *
     * @param	text	the initial text
     * @param	rows	the number of rows
     * @param	columns the number of columns
     */
    public MWTextArea(String text, int rows, int columns) {
        // Each setter below calls cacheDimensions with only the values set so far. Only the last
        // call, setColumns, leaves fWidth and fHeight matching the font, both scroll styles, the
        // rows and the columns.
        super(text);
        setFont(Decorations.getFont(0));
        // Style 2 is the one MWTextAreaBeanInfo lists as "Always", so space for both scrollbars is
        // reserved in the preferred size.
        setVScrollStyle(2);
        setHScrollStyle(2);
        setRows(rows);
        setColumns(columns);
        // By default, TAB and SHIFT-TAB will change focus. However
        // if editable, disable focus traversal keys.
        getView().surrogateSetFocusTraversalKeysEnabled(false);
    }

    /**
    * Appends the given text to the text area's current text.
    *
    * @param str The text to be appended to the current text
    */
    public void append(String str) {
        // An empty range at the model's length inserts at the end and keeps the existing text.
        int len = getModel().length();
        getModel().replace(len, len, str);
    }

    /**
    * Inserts the specified text at the specified position in the text
    * area's current text.
    *
    * @param str The text to insert.
    * @param pos The position at which to insert the text.
    */
    public void insert(String str, int pos) {
        // pos must lie between 0 and the text length, since replace does not check it.
        getModel().replace(pos, pos, str);
    }

    /**
    * Replaces the specified character range with the supplied text.
    *
    * @param str The replacement text.
    * @param start The index at which to begin the replacement.
    * @param end The index of the first character of the range to be
    *            left unchanged.
    */
    public void replaceRange(String str, int start, int end) {
	    getModel().replace(start, end, str);
    }

    /**
     * Sets whether or not the text in the text area may be edited.
     *
     * If TRUE, text can be edited
     * If FALSE, the text cannot be edited.
     *
     * @param	editable edit state
     */
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        // If editable, disable focus traversal keys so we can use TAB keys
        getView().surrogateSetFocusTraversalKeysEnabled(!editable);
    }

    /**
     * Sets the font to use for the text area.
     *
     * @param f the new font
     */
    public void setFont(Font f) {
        // A new font changes character width and line height, so the cached preferred size is
        // recomputed.
        super.setFont(f);
        cacheDimensions();
    }

    /**
     * Sets the number of columns in the text area.  This changes
     * the layout for the text area.
     *
     * @param	columns	the number of columns
     */
    public void setColumns(int columns) {
        // Zero is allowed and leaves a width of only the insets plus any reserved scrollbar.
        if (columns < 0) {
            throw new IllegalArgumentException("MWTextField.setColumns: Negative number of columns not allowed.");
        }        
        fColumns = columns;
        cacheDimensions();
        // invalidate marks the layout stale, and validating the parent applies the new preferred
        // size at once. Without a parent, the size is picked up when the area is added to a
        // container.
        invalidate();
        if (getParent() != null) {
            getParent().validate();
        }
    }

    /**
     * Sets the number of rows in the text area.  This changes
     * the layout for the text area.
     *
     * @param	rows	the number of rows
     */
    public void setRows(int rows) {
        if (rows < 0) {
            throw new IllegalArgumentException("MWTextField.setRows: Negative number of columns not allowed.");
        }
        fRows = rows;
        cacheDimensions();
        invalidate();
        if (getParent() != null) {
            getParent().validate();
        }
    }

    /**
     * Sets the style of the vertical scrollbar and recomputes the
     * preferred size.
     *
     * @param	show the scrollbar style
     */
    public void setVScrollStyle(int show) {
        super.setVScrollStyle(show);
        // The reserved scrollbar width depends on this style, so the size is recomputed.
        cacheDimensions();
    }

    /**
     * Sets the style of the horizontal scrollbar and recomputes the
     * preferred size.
     *
     * @param	show the scrollbar style
     */
    public void setHScrollStyle(int show) {
        super.setHScrollStyle(show);
        cacheDimensions();
    }

    private void cacheDimensions() {
        FontMetrics metrics;
        Insets insets;
        
        metrics = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
        insets = getInsets();
        // Reserve 16 pixels for each scrollbar that is always shown.
        fWidth = fColumns * metrics.charWidth('M') + insets.left
            + insets.right + ((getVScrollStyle() == 2)
            ? 16 : 0);
        // For example, 5 rows of 15-pixel lines, insets of 2 top and bottom and style 2 give 75 +
        // 4 + 16 = 95.
        fHeight = fRows * metrics.getHeight() + insets.top + insets.bottom
            + ((getHScrollStyle() == 2) ? 16 : 0);
    }

    /**
     * Returns the cached size, so anything that changes it must call cacheDimensions first.
     */
    public Dimension getPreferredSize() {
        return new Dimension(fWidth, fHeight);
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

    public static void main(String argv[]) {
        new Test();
    }
}
