/*
 * Read-only HTML viewer inside a scroll pane, used to show lines of status text. setContent joins
 * the given lines with a <BR> after each one, replaces the document and scrolls to the top inside
 * a task queued with SwingUtilities.invokeLater, setting the completion flag only as that task's
 * last step. Callers can poll isQECompletedHTMLUpdate to learn that the new text is in place.
 * clearPanel removes the components and drops both references, so it has to be the last call made
 * on the panel.
 */
package com.mathworks.toolbox.control.explorer;

import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.BorderLayout;
import java.awt.Point;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkListener;

/** This is the HTMLStatusArea panel.
 *  When the status gets too large to fit within the panel
 *  a scroll bar will appear.
 */

public class HTMLStatusArea extends MJPanel
{
    private MJScrollPane scrollPane;
    private MJEditorPane editor = new MJEditorPane();
    /**
     * Nothing in this class resets it to false, so a caller waiting for a particular update must
     * clear it through the setter first.
     */
    private boolean _QECompletedHTMLUpdate=false;


    public
    HTMLStatusArea()
    {
        this.setLayout( new BorderLayout() );

        editor.setContentType("text/html");
        editor.setEditable( false );

        scrollPane = new MJScrollPane();
        // Adding to the viewport makes the editor's parent a JViewport, which the cast in
        // setContent relies on.
        scrollPane.getViewport().add( editor );

        this.add( scrollPane, BorderLayout.CENTER );
    }

    public MJEditorPane
    getEditor()
    { return editor; }

    public void
    setContent( final String[] info)
    {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
            String a_string ="";
                for(String s: info) {
                    // Each line is followed by a break, e.g. {"a", "b"} gives "a<BR>b<BR>", and an
                    // empty array gives an empty document.
                    a_string = a_string + s + "<BR>";
                }
                editor.setText( a_string );
                // Resetting caret and view position together keeps the top of the new text visible
                // instead of the old scroll offset.
                editor.setCaretPosition(0);
                Point p=new Point(0,0);
                ((JViewport) editor.getParent()).setViewPosition(p);
                setQECompletedHTMLUpdate(true);
            }
        };

        // do this in the AWT event handling thread
        SwingUtilities.invokeLater( runnable );
    }

    public void
    setCursoratZero()
    {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                // Scrolls through the vertical scroll bar rather than moving the caret.
                scrollPane.getVerticalScrollBar().setValue(0);
            }
        };

        // do this in the AWT event handling thread
        SwingUtilities.invokeLater( runnable );

    }

     public String
    getText()
    {
        return editor.getText();
    }

    public void
    setQECompletedHTMLUpdate( boolean QECompletedHTMLUpdate )
    {
        _QECompletedHTMLUpdate = QECompletedHTMLUpdate;
    }

    public boolean
    isQECompletedHTMLUpdate()
    {
        return _QECompletedHTMLUpdate;
    }

    public void
    clearText()
    {
        editor.setText("");
    }

    public void
    clearPanel()
    {
        editor.setContentType("text/plain");
        scrollPane.removeAll();
        this.removeAll();
        scrollPane = null;
        editor = null;
    }

    public void
    addHyperlinkListener( HyperlinkListener listener )
    {
        editor.addHyperlinkListener( listener);
    }

}
