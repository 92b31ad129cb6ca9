/*
 * Shows status messages as read-only HTML in a scrolling editor pane. setContent joins an array of
 * lines and replaces the pane's text later on the Swing event thread, then scrolls to the top and
 * raises a completion flag that callers can poll with isQECompletedHTMLUpdate. The flag is cleared
 * only through its setter, and clearPanel tears the panel down, so it must be the last call.
 */
package com.mathworks.toolbox.control.explorer;

import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.BorderLayout;
import java.awt.Point;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * Status area that displays HTML formatted content.
 */
public class HTMLStatusArea extends MJPanel {
    private MJEditorPane editor = new MJEditorPane();
    private MJScrollPane scrollPane;
    
    // Indicates when QE content html is ready
    private boolean _QECompletedHTMLUpdate = false;
    
    /**
     * Constructs
     */
    public HTMLStatusArea() 
    {
        super();
        
        // Create editor pane with scroller
        this.setLayout(new BorderLayout());
        editor.setContentType("text/html");
        editor.setEditable(false);
        
        // Add editor to the panel
        scrollPane = new MJScrollPane();
        // The editor sits directly in the viewport, which is why setContent can cast the editor's
        // parent to JViewport.
        scrollPane.getViewport().add(editor);
        this.add(scrollPane, BorderLayout.CENTER);
    }
    
    public MJEditorPane getEditor() {
		return editor;
	}
    
    /**
     * Sets the editor contents to the String array
     * @param info the contents
     */
    public void setContent(final String[] info)
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Each entry is followed by a line break, so {"a", "b"} becomes "a<BR>b<BR>"; an
                // empty array gives empty text.
                String content = "";
                for (String string : info) {
                    content += string + "<BR>";
                }
                editor.setText(content);
                editor.setCaretPosition(0);
                Point maxpoint = new Point(0,0);
                ((JViewport) editor.getParent()).setViewPosition(maxpoint);
                // Set only after the new text is in place, because this runs later on the event
                // thread than the setContent call that queued it.
                setQECompletedHTMLUpdate(true);
            }
        });
    }
    
    public void setCursoratZero()
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                scrollPane.getVerticalScrollBar().setValue(0);
            }
        });
    }

    public String getText() {
    	return editor.getText();
    }
    
	public void setQECompletedHTMLUpdate(boolean state) {		
		_QECompletedHTMLUpdate = state;
	}
	
	public boolean isQECompletedHTMLUpdate() {
		return _QECompletedHTMLUpdate;
	}
	
    public void clearText() 
    {
        editor.setText("");
    }

	public void clearPanel() {
		// clear status pane information..
		editor.setContentType("text/plain");
		// Leaves editor and scrollPane null, so no method that uses them may be called afterwards.
		scrollPane.removeAll();
		this.removeAll();
		scrollPane = null;
		editor = null;
	}	
}
