package com.mathworks.bde.actions;

import com.mathworks.bde.components.DiagramView;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

public class ExportPNGAction extends BDEAbstractAction {
	private String fileType = "PNG";
	
	public ExportPNGAction(BDEAppContext context) {
		this("Export as PNG", "playback_play.gif", "PNG", context);
	}
	
	/**
	 * fileType is passed to ImageIO as the format name, such as "PNG" or "JPEG".
	 */
	public ExportPNGAction(String message, String iconName, String fileType, BDEAppContext context) {
		super(message, iconName, context);
		this.fileType = fileType;
	}
	
	/**
	 * Export the view as an image of the configured file type
	 * (the diagram may not already fit, that is OK).
	 */
	public void actionPerformed(ActionEvent e) {
		final DiagramView view = context.getFocusView();
		if (view == null) return;
		
		// TODO, should put in a dialog here
		final String fileName = "foo";
		
		if (!launchSaveDialog()) return;
		
		// paint all elements
		final BufferedImage bufferedImage = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		view.paint(bufferedImage.getGraphics());
		
		// write image to file
		try {
			ImageIO.write(bufferedImage, fileType, new File(fileName));
		} catch (Exception exp) {
			// Write failures are reported to the user; nothing propagates to the caller.
			exp.printStackTrace();
			JOptionPane.showMessageDialog(view, "Could not export image: " + exp.getMessage(),
					"Export failed", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	// ///////////////////////////////////////////////////////
	//		 Private helper methods
	// ///////////////////////////////////////////////////////
    private static boolean launchSaveDialog() {
    	return true;
    }
}
