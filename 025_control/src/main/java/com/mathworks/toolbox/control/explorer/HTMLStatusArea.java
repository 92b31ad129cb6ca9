/*
 * Shows read-only HTML text in a scroll pane; setContent joins the given lines, each followed by
 * <BR>, so {"a","b"} becomes "a<BR>b<BR>", and applies the result on the Swing event thread.
 */
package com.mathworks.toolbox.control.explorer;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

public class HTMLStatusArea extends MJPanel {
	
	private MJScrollPane scrollPane;
	private JEditorPane editor = new JEditorPane();
	
	public HTMLStatusArea() {
		super(new BorderLayout());
		
		editor.setContentType("text/html");
		editor.setEditable(false);
		scrollPane = new MJScrollPane(editor);
		this.add(scrollPane, BorderLayout.CENTER);
	}
	
	public JEditorPane getEditor() {
		return editor;
	}
	
	public void setContent(final String[] info) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				String text = "";
				for(int i  = 0; i < info.length; i++) {
			    	text = text + info[i] + "<BR>";
				}
			    editor.setText(text);
			}
		});
	}
	
	public String getText() {
		return editor.getText();
	}
	
	public void clearText() {
		// Runs at once on the caller's thread, so a setContent still queued on the event thread
		// replaces the cleared text.
		editor.setText("");
	}
	
}
