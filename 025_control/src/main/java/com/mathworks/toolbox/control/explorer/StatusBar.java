package com.mathworks.toolbox.control.explorer;

import com.mathworks.mwswing.MJCornerGrip;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class StatusBar extends MJPanel implements StatusBarInterface {

    // Instance variables.
    private Border border = BorderFactory.createEmptyBorder(0, 2, 0, 0);
    private MJLabel statusLabel = new MJLabel();
    private MJCornerGrip cornerGrip = new MJCornerGrip();
    private String oldText;
    private String currentText = "";

	public StatusBar() {
		super(new BorderLayout(5, 0));
		this.add(statusLabel, BorderLayout.WEST);
		this.add(cornerGrip,  BorderLayout.EAST);
		this.setBorder(border);
	}
	
	public void postStatus(String text) {
		// Saves the text most recently set, including any update still queued; two posts without a restore
		// lose the first saved text.
		this.oldText = currentText;
		setText(text);
	}
	
	public void restoreStatus() {
		setText(oldText);
		// A second restore without a new post therefore blanks the label.
		oldText = "";
	}
	
	public void clearStatus() {
		oldText = "";
		setText(oldText);
	}
	
	private void setText(String text) {
	
		// The label update is posted to the Swing event handling thread
		if (text == null || text.equals("")) {
			// A single space keeps the label from collapsing to zero height, which an empty text
			// would cause.
			text = " ";
		}

		final String finalText = text;
		currentText = text;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				statusLabel.setText(finalText);
			}
		});
	}
	
	private String getText() {
		return statusLabel.getText();
	}

	
}
