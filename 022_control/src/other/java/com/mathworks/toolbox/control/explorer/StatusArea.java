/*
 * Shows a log of status messages in a read-only text area that wraps on word boundaries and cannot
 * take focus, inside a scroll pane.
 */
package com.mathworks.toolbox.control.explorer;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.BorderLayout;

public class StatusArea extends MJPanel implements StatusAreaInterface
{
    private static final long serialVersionUID = 24362462L;

    private final ExplorerUtilities utils = ExplorerUtilities.getInstance();

    private MJTextArea textArea = new MJTextArea(5, 20);
    private MJScrollPane scrollPane;
    
    public StatusArea() {
        super(new BorderLayout());
	    setFocusable(false);
        setName("CETM Status Area");
        textArea.setEditable(false);
        textArea.setFocusable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        scrollPane = new MJScrollPane(textArea);
        this.add(scrollPane, BorderLayout.CENTER);
    }
    
    /**
     * Adds a message to the text area and scrolls to its end.
     * @param textString the message text to post
     */
    public void postText(final String textString)
    {
        // Going through invokeInEventThread lets callers post from any thread; each message ends
        // with a newline, and moving the caret to the document end scrolls the newest line into
        // view.
        Runnable run = new Runnable() {
            public void run() {
                textArea.append(textString + "\n");
                textArea.setCaretPosition(textArea.getDocument().getLength());
            }
        };
        utils.invokeInEventThread(run);
    }

    /**
     * Clears the text area.
     */
    public void clearText()
    {
        // Runs on the caller's thread, not through invokeInEventThread as postText does.
        textArea.setText("");
    }
}
