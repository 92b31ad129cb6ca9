package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.text.MWTextComponent;

import java.awt.BorderLayout;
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
 * A multi line text area.
 * <p>
 * Use the setVScrollStyle and setHScrollStyle methods to set the scroll bar
 * policies for the vertical and horizonal axes, respectively.
 *
 * <pre>
 *     MyAppFrame extends Frame {
 *         setSize( 600, 400 );
 *         //...
 *         Panel somewhere = new Panel();
 *         area1 = new MWTextArea();
 *                   area1.setVScrollStyle( AS_NEEDED );
 *                   area1.setHScrollStyle( AS_NEEDED );
 *         somewhere.add( area1 );
 *
 *         area2 = new MWTextArea();
 *                   area2.setVScrollStyle( ALWAYS );
 *                   area2.setHScrollStyle( ALWAYS );
 *         somewhere.add( area2 );
 *
 *         //...
 *     }
 *     //...
 * </pre>
 *
 * @see MWScrollBar
 * @see com.mathworks.mwt.text.MWTextComponent
 * @see com.mathworks.mwt.text.MWTextModel
 * @see com.mathworks.mwt.text.MWTextView
 * @see com.mathworks.mwt.text.MWListener
 * @see MWTextField
 * @see MWTextPane
 **/
public class MWTextArea extends MWTextComponent
{
    /** Initial number of columns wide to be used to compute preferred size. */
    private int fColumns;

    /** Initial number of rows tall to be used to compute preferred size. */
    private int fRows;

    private int fWidth;
    private int fHeight;

    /**
     * Create an empty, unbounded text area and data model.  The default
     * window width and height are 5 rows of 20 columns
     **/
    public MWTextArea()
    {
        // The defaults are 5 rows of 20 columns; the width in pixels comes from cacheDimensions
        // once the font and scroll styles are known.
        this( "", 5, 20 );
    }

    /**
     * Initialize this text area with the given string and model.
     **/
    public MWTextArea( String initialString )
    {
        // A null string throws NullPointerException here, before the three-argument constructor
        // runs. Width is at least 20 columns: "hi there" (8 chars) gives 20, a 30-char string
        // gives 30.
        this( initialString, 5, Math.max(initialString.length(), 20) );
    }

    /** Create an empty textarea with the given number of rows and columns. */
    public MWTextArea( int rows, int columns )
    {
        this( "", rows, columns );
    }

    /** Create a textarea with the given string, number of rows, and columns.*/
    public MWTextArea( String initialString, int rows, int columns )
    {
        super( initialString );
        // setFont recomputes the cached size while fRows and fColumns are still 0. The real size
        // comes from setRows and setColumns below, which run after the scroll styles so the
        // 16-pixel allowance is included.
        this.setFont( Decorations.getFont(0) );
        // scroll bars always shown
        setVScrollStyle( 2 );
        setHScrollStyle( 2 );
        setRows( rows );
        setColumns( columns );
        // This runs regardless of editability. setEditable later switches it to the opposite of
        // the editable flag.
        getView().surrogateSetFocusTraversalKeysEnabled(false);
    }

    // MWTextComponent.getText() -- all text from model as a string
    // setText( String ) -- replaces ALL text

    public void append(String str) {
        int len = this.getModel().length();
        // Replacing the empty range at the end of the model appends. An empty str changes nothing.
        this.getModel().replace( len, len, str);
    }   
    public void insert(String str, int pos) {
        // An empty range at pos inserts without removing text.
        this.getModel().replace( pos, pos, str);
    }
    public void replaceRange(String str, int start, int end) {
        this.getModel().replace( start, end, str);
    }


    public void setEditable( boolean editable )
    {
        super.setEditable( editable );
        // An editable area has the traversal keys disabled; a read-only one has them enabled.
        getView().surrogateSetFocusTraversalKeysEnabled(!editable);
    }

    public void setFont( Font font )
    {
        super.setFont( font );
        cacheDimensions();
    }

    /**
     * Set the number of columns wide to be used to compute preferred size.
     * Typically this controls the width of the text widget.
     * The size of this is computed by taking the width of the character 'M'
     * in the current font and multiplying by the given number of columns.
     **/
    public void setColumns( int columns )
    {
        // Zero columns is accepted and leaves only insets and the scroll bar allowance in the
        // width.
        if ( columns < 0 )
        {
            throw new IllegalArgumentException(
                "MWTextField.setColumns: Negative number of columns not " +
                "allowed." );
        }

        fColumns = columns;

        cacheDimensions();

        // invalidate alone only marks the layout stale; validating the parent makes the new
        // preferred size take effect at once.
        invalidate();

        if ( getParent() != null )
        {
            getParent().validate();
        }
    }

    /**
     * Sets the number of rows wide to be used to compute preferred size.
     * Typically this controls the height of the text widget.
     * The size of this is computed by taking the line height for the
     * current font and multiplying by the given number of rows.
     **/
    public void setRows( int rows )
    {
        if ( rows < 0 )
        {
            throw new IllegalArgumentException(
                "MWTextField.setRows: Negative number of columns not " +
                "allowed." );
        }

        // Zero rows is accepted, just as zero columns is.
        fRows = rows;

        cacheDimensions();

        invalidate();

        if ( getParent() != null )
        {
            getParent().validate();
        }
    };

    // overides
    // we need to recalc heights if the sizes of the scrollbars change...
    public void setVScrollStyle( int style )
    {
        super.setVScrollStyle( style );
        cacheDimensions();
    }

    // overides
    public void setHScrollStyle( int style )
    {
        super.setHScrollStyle( style );
        cacheDimensions();
    }

    /**
     * Every setter that changes font, rows, columns or scroll styles must call this, because
     * getPreferredSize only returns the cached values.
     */
    private void cacheDimensions()
    {
        FontMetrics fm =
            Toolkit.getDefaultToolkit().getFontMetrics(getFont());
        Insets insets = getInsets();
        // Worked example: 20 columns with an 'M' 10 pixels wide and 2-pixel left and right insets
        // gives 204, plus 16 when the vertical bar is always shown.
        fWidth = fColumns * fm.charWidth('M') + insets.left + insets.right;
        // room for an always-visible scroll bar
        fWidth += (getVScrollStyle() == 2) ?
            16 : 0;

        // Height uses the full line height, so 5 rows at 15 pixels with 2-pixel insets gives 79,
        // plus 16 for an always-shown horizontal bar.
        fHeight = fRows * fm.getHeight() + insets.top + insets.bottom;
        fHeight += (getHScrollStyle() == 2) ?
            16 : 0;
    }

    public Dimension getPreferredSize()
    {
        return new Dimension( fWidth, fHeight );
    }

    public void update( Graphics g )
    {
        // Painting without the default clear-then-paint of AWT update avoids flicker; paint must
        // cover the whole area itself.
        paint(g);
    }

    //
    // T E S T   I N T E R F A C E
    //

    /**
     * The main method simply instantiates an instance of the Test object.
     **/
    public static void main( String argv[] )
    {
        new Test();
    }

    /**
     * The Test class is a main window harness to test the MWTextArea
     * class.  It has to be a frame.
     **/
    private static class Test extends Frame
    {
        /** The panel inside the frame */
        private Panel fPanel = new TestPanel();

        /** The compoent created inside the frame */
        private Component fComponent;

        /** The constructor for the test class. */
        public Test()
        {
            super( "Text Example" );

            add( fPanel, BorderLayout.CENTER );
            fPanel.setLayout( new FlowLayout() );

            fPanel.add( new MWTextArea() );
            fPanel.add( new MWTextArea( "hi there" ) );
            fPanel.add( new MWTextArea( 3, 6 ) );
            fPanel.add( new MWTextArea( 6, 3 ) );
            fPanel.add( new MWTextArea( "polish the blemish", 7, 20 ) );

            addWindowListener( new TestWindowEventHandler() );
            pack();
            setVisible(true);
        }
        /** The window handler for the test. */
        class TestWindowEventHandler extends WindowAdapter
        {
            public void windowClosed( WindowEvent e )
            {
                System.exit(0);
            }
            public void windowClosing( WindowEvent e )
            {
                // dispose causes windowClosed, which exits, so closing the window ends the
                // program.
                dispose();
            }
            public void windowActivated( WindowEvent e )
            {
            }
        }
        /** this is the panel inside the frame */
        class TestPanel extends Panel
        {
            TestPanel()
            {
                this.setBackground( Decorations.getColor(1) );
            }
            public void update( Graphics g )
            {
                paint(g);
            }
        }
    }
}
