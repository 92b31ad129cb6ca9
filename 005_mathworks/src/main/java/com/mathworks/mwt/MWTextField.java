package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.text.MWKeyMap;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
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
 * A one-line text entry box.  This single line of text has all the basic
 * capabilities of the more powerful top level text classes <i>sans</i> the
 * add-on items like scroll panes and menus.
 *
 * @see MWScrollBar
 * @see MWTextArea
 * @see com.mathworks.mwt.text.MWTextComponent
 * @see com.mathworks.mwt.text.MWTextModel
 * @see com.mathworks.mwt.text.MWTextView
 * @see com.mathworks.mwt.text.MWListener
 * @see MWTextPane
 **/
public class MWTextField extends MWTextComponent
{
    /** Initial number of columns wide to be used to compute preferred size. */
    private int fColumns;

    protected int fWidth;
    protected int fHeight;
    private int fStandardMargin = 1;
    private int fBottomMargin = 2;

    private ActionListener fActionListener;

    /** A special key map that helps the MWTextView figure out key
     *  interpretations for us; otherwise, it would check it's own assumed key
     *  map.  This means that a tab would be interpreted as a tab rather than a
     *  transfer of control.
     */
    private static MWKeyMap sKeyMap;

    private static Clipboard sClip;
    private static ActionListener sPasteAction;

    /**
     * Create an empty text field 20 columns wide.
     */
    public MWTextField()
    {
        this( "", 20 );
    }

    /**
     * Initialize this text field with the given string.
     */
    public MWTextField(String initialString)
    {
        // A null string throws NullPointerException here. Width is at least 20 columns, or the
        // string length if longer.
        this( initialString, Math.max(initialString.length(), 20) );
    }

    /** Create an empty text field with the given number of columns. */
    public MWTextField( int columns )
    {
        this( "", columns );
    }

    /** Create a text field with the given string and number of columns.*/
    public MWTextField( String initialString, int columns )
    {
        super(initialString);
        this.setFont( Decorations.getFont(0) );
        // scroll bars never shown
        setVScrollStyle( 1 );
        setHScrollStyle( 1 );
        setColumns(columns);
        getView().setBorderBeepOn(false);
        getView().setAllowDragAndDrop(false);

        // The key map is built by the first field constructed and shared by all later ones, so
        // changing it affects every field. Enter, Tab and Shift+Tab share one binding.
        if ( sKeyMap == null )
        {
            sKeyMap = new MWKeyMap();
            sKeyMap.setKeyBinding( 37, 0, KeyEvent.VK_ENTER );
            sKeyMap.setKeyBinding( 37, 0, KeyEvent.VK_TAB );
            sKeyMap.setKeyBinding( 37, KeyEvent.SHIFT_MASK, KeyEvent.VK_TAB );
            sKeyMap.setKeyBinding( 0, 0, KeyEvent.VK_UP );
            sKeyMap.setKeyBinding( 1, KeyEvent.SHIFT_MASK, KeyEvent.VK_UP );
            sKeyMap.setKeyBinding( 3, 0, KeyEvent.VK_DOWN );
            sKeyMap.setKeyBinding( 4, KeyEvent.SHIFT_MASK, KeyEvent.VK_DOWN );
        }

        setKeyMap( sKeyMap );

        addKeyListener( new KeyEventHandler() );

        // The clipboard and paste action are created once and shared. The paste action finds its
        // target view from the event, not from its enclosing field, so it serves every field.
        if ( sClip == null )
        {
            sClip = this.getToolkit().getSystemClipboard();
            sPasteAction = new PasteAction();
        }

        // route the paste command through our single-line paste
        getView().overrideCommand( 34, sPasteAction );
    }

    public void setFont( Font font )
    {
        super.setFont(font);
        cacheDimensions();
    }

    /**
     * Set the number of columns wide to be used to compute preferred size.
     * Typically this controls the width of the text widget.
     * The size of this is computed by taking the width of the character 'M'
     * in the current font and multiplying by the given number of columns.
     */
    public void setColumns(int columns)
    {
        if (columns < 0) {
            throw new IllegalArgumentException(
                "MWTextField.setColumns: Negative number of columns not allowed."
                );
        }

        fColumns = columns;
        cacheDimensions();
        invalidate();
        if (getParent() != null) getParent().validate();
    }

    public void requestFocus()
    {
        // Selection is only reset when focus is actually arriving. Repeated calls on a focused
        // field keep the caret and selection.
        if ( this.getView().isEnabled() && !getView().hasFocus() &&
                getModel().isEditable() )
        {
            getView().setHScrollAmount(0);
            selectAll();
        }

        super.requestFocus();
    }

    private void cacheDimensions()
    {
        FontMetrics fm = getModel().getFontMetrics();
        Insets insets = getInsets();
        fWidth = 
            fColumns * fm.charWidth('M') + insets.left + insets.right;

        // A field is one line tall, so only the single font height is used. The insets include the
        // standard and bottom margins from getInsets.
        fHeight = getModel().getFontHeight() + insets.top + insets.bottom;
    }

    public Dimension getPreferredSize()
    {
        return new Dimension( fWidth, fHeight );
    }

    public Dimension getMinimumSize()
    {
        // Minimum equals preferred, so layouts never shrink the field below its computed size.
        return getPreferredSize();
    }

    public void setStandardMargin( int margin)
    {
        if ( fStandardMargin != margin )
        {
            fStandardMargin = margin;
            cacheDimensions();
            invalidate();
        }
    }

    public int getStandardMargin()
    {
        return fStandardMargin;
    }

    public void setBottomMargin( int margin)
    {
        if ( fBottomMargin != margin )
        {
            fBottomMargin = margin;
            cacheDimensions();
            invalidate();
        }
    }

    public int getBottomMargin()
    {
        return fBottomMargin;
    }

    public Insets getInsets()
    {
        // With the default margins, super insets of 2 on each side become 3 on the top, left and
        // right and 4 on the bottom.
        Insets result = super.getInsets();

        result.top += fStandardMargin;

        result.left += fStandardMargin;

        result.bottom += fBottomMargin;

        result.right += fStandardMargin;

        return result;
    }

    public void update( Graphics g )
    {
        paint( g );
    }

    public void paint( Graphics g )
    {
        int width = getSize().width;
        int height = getSize().height;
        int border = getBorderWidth();
        // Worked example: a 1-pixel border with the default bottom margin of 2 fills the bottom 3
        // pixel rows.
        int perimeter = border+fBottomMargin;
        Color color = getView().getBackground();

        g.setColor(color);

        // 2 pass approach on horizontal extremes due to bottom border
        // 1st - fill from top border to standard dialog margin
        g.fillRect(border,border,width-2*border,fStandardMargin);
        // 2nd - fill from bottom border up
        g.fillRect(border,height-perimeter,width-2*border,perimeter);

        // filling in MWTextField from the left border over the
        // standard dialog margin and to the width of text entry
        g.fillRect(border,border,fStandardMargin,height-2*border);
        // filling in MWTextField from the right border to the left of the
        // standard dialog margin and the end of the text entry field
        g.fillRect(  width-border-fStandardMargin,
                                        border,
                                        fStandardMargin,
                                        height-2*border
                                    );
        // The margin bands are filled first, so whatever super.paint draws lands on top of them.
        super.paint(g);
    }

    private class KeyEventHandler extends KeyAdapter {
        public void keyPressed( KeyEvent e ) {
            // A key already consumed by another listener, such as the view's own bindings, must
            // not also fire the action.
            if ( e.isConsumed() )
            {
                return;
            }

            int modifiers = e.getModifiers();
            int code = e.getKeyCode();

            // Only a bare Enter fires; Shift+Enter or Ctrl+Enter do not.
            if ( modifiers == 0 && code == KeyEvent.VK_ENTER )
            {
                fireAction();
            }

        }
    }

    public void fireAction() {
        // No event is built when there are no listeners. The action command is always the empty
        // string.
        if ( fActionListener != null )
        {
            processActionEvent( new ActionEvent(
                this, ActionEvent.ACTION_PERFORMED, "" ) );
        }
    }

    public void setCursor( Cursor cursor )
    {
        // The cursor is applied to the inner view, which is what the pointer sits over, rather
        // than to this component.
        getView().setCursor(cursor);
    }

    public synchronized void addActionListener( ActionListener al )
    {
        // AWTEventMulticaster accepts a null current or added listener, so no null checks are
        // needed.
        fActionListener = AWTEventMulticaster.add( fActionListener, al );
    }

    public synchronized void removeActionListener( ActionListener al )
    {
        fActionListener = AWTEventMulticaster.remove( fActionListener, al );
    }

    // Process both the actionListener handling and pass to superclass.
    public void processEvent( AWTEvent e )
    {
        if ( e instanceof ActionEvent )
        {
            // ActionEvents stop here and are not passed to the superclass.
            processActionEvent( (ActionEvent) e );
        }
        else
        {
            super.processEvent(e);
        }
    }

    // Notifies all action listeners of the event.
    protected void processActionEvent( ActionEvent e )
    {
        if ( fActionListener != null )
        {
            fActionListener.actionPerformed(e);
        }
    }

    private class PasteAction implements ActionListener
    {
        private ActionEvent fCurrentActionEvent;

        public void actionPerformed( ActionEvent e )
        {
            String text = null;
            Transferable contents = null;

            fCurrentActionEvent = e;

            // On X Windows the paste source is the X selection held by MWClipboard; elsewhere it
            // is the system clipboard.
            if ( PlatformInfo.isXWindows() )
            {
                contents = MWClipboard.getMWClipboard().
                    getXSelectionContents( this );
            }
            else
            {
                contents = sClip.getContents( this );
            }

            if (    contents != null && 
                    contents.getTransferDataFlavors() !=null &&
                    contents.isDataFlavorSupported(DataFlavor.stringFlavor) 
               )
            {
                try
                {
                    text = (String)contents.getTransferData(
                                    DataFlavor.stringFlavor
                                );
                }
                catch ( UnsupportedFlavorException ufe )
                {
                    // On failure the stack trace is printed and text stays null, so the paste does
                    // nothing.
                    ufe.printStackTrace();
                }
                catch ( IOException ioe )
                {
                    ioe.printStackTrace();
                }
            }

            // A null text, whether from no contents or no string flavor, makes doActualPaste
            // return without changes.
            doActualPaste( text );
        }

        private void doActualPaste( String text )
        {
            if ( text == null )
            {
                return;
            }

            // Strip anything after the first linefeed, including the
            // linefeed itself.
            int pos = text.indexOf( '\n' );
            if ( pos != -1 )
            {
                // The pos > 0 check keeps charAt from reading index -1. "ab\r\ncd" becomes "ab",
                // "\ncd" becomes "", and a lone CR before the first LF is kept, as in "a\rb\nc"
                // becoming "a\rb".
                if ( ( pos > 0 ) && ( text.charAt( pos - 1 ) == '\r' ) )
                    pos--;
            }
            else
            {
                // With no LF, the text is cut at the first CR, so "ab\rcd" becomes "ab".
                pos = text.indexOf( '\r' );
            }
            if ( pos != -1 )
            {
                text = text.substring( 0, pos );
            }

            MWTextView view = null;
            // Get the view object.  The MWTextField has only one view associated
            // with it but that view is nested in myriad parent views.
            KeyEvent ke = (KeyEvent) fCurrentActionEvent.getSource();
            // The paste action expects its event source to be a KeyEvent from a component inside a
            // text view; any other source throws ClassCastException.
            Component c = (Component) ke.getSource();
            // The view is found by walking up from the key event's component to the nearest
            // MWTextView ancestor. If none is found, nothing is pasted.
            while (c != null)
            {
                if (c instanceof MWTextView)
                {
                    view = (MWTextView) c;
                    break;
                }
                c = c.getParent();
            }

            if ( view != null )
            {
                try
                {
                    view.getModel().startCommand("Paste");
                    view.getModel().replace( view.getSel(), text );
                }
                finally
                {
                    // endCommand runs even if replace throws, so the undo command bracket is
                    // always closed.
                    view.getModel().endCommand();
                }
            }
        }
    }

    //
    // T E S T   I N T E R F A C E
    //

    /**
     * The main method simply instantiates an instance of the Test object.
     */
    public static void main( String argv[] )
    {
        new Test();
    }

    /**
     * The Test class is a main window harness to test the MWTextField
     * class.  It has to be a frame.
     */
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

            MWTextField field = new MWTextField();

            field.addActionListener( new TestActionListener() );

            fComponent = field;

            field.setText( "Does this show up?" );

            fPanel.add( fComponent );
            fPanel.add( new MWTextField( "hi there" ) );
            fPanel.add( new MWTextField( 5 ) );
            fPanel.add( new MWTextField( "my butt hurts", 30 ) );

            addWindowListener( new TestWindowEventHandler() );
            pack();
            setVisible(true);
            fPanel.requestFocus();
        }

        class TestActionListener implements ActionListener
        {
            public void actionPerformed( ActionEvent e )
            {
                MWTextField field = (MWTextField)e.getSource();
                System.out.println( "Text = '" + field.getText() + "'" );
            }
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
                dispose();
            }
            public void windowActivated( WindowEvent e )
            {
                // Requesting focus on the panel first, then the field, puts focus in the field
                // each time the window is activated.
                fPanel.requestFocus();
                fComponent.requestFocus();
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
