/*
 * Shows status messages as an append-only, read-only, line-wrapped log that never takes focus;
 * postText adds each message on its own line and moves the caret to the end so the scroll pane
 * shows the newest one.
 */
package com.mathworks.toolbox.control.explorer;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;

import java.awt.BorderLayout;

public class StatusArea extends MJPanel implements StatusAreaInterface {
	
	private MJTextArea textArea;
	private MJScrollPane scrollPane;
	
	public StatusArea() {
		super(new BorderLayout());
	    this.setFocusable(false);
	    // Five rows by twenty columns sets the text area's preferred size.
	    textArea = new MJTextArea(5, 20);
	    textArea.setEditable(false);
	    textArea.setLineWrap(true);
	    textArea.setFocusable(false);
		scrollPane = new MJScrollPane(textArea);
		this.add(scrollPane, BorderLayout.CENTER);
	}
	
	public void postText(String message) {
	    // Add the message to the text area, scroll to the bottom.
	    textArea.append(message + "\n");
	    textArea.setCaretPosition(textArea.getDocument().getLength());
	}
	
	public void clearText() {
	    textArea.setText("");
	}

}
