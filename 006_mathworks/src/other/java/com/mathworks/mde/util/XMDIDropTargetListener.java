/*
 * Handles drag and drop onto a desktop frame by turning dropped files or workspace variables into
 * commands run through a Matlab instance. dragOver accepts a copy only for the file-list or
 * variable-list flavor. drop then decodes the transferable and runs one command per item, and test
 * builds a small frame wired to this listener.
 */
package com.mathworks.mde.util;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;

/**
 * Handler for drag and drop into the MDI frame. Supports dropping
 * files (MAT-files are imported, others opened) and workspace variables (openvar).
 */
public class XMDIDropTargetListener implements DropTargetListener {

	/**
	 * Used to evaluate every command produced by drop.
	 */
	private Matlab	fMatlab = null;
	/**
	 * Set only through test(boolean); when true, p prints trace messages.
	 */
	private boolean fDebug = false;

	public XMDIDropTargetListener() {
		fMatlab = new Matlab();
	}

	public void dragEnter(DropTargetDragEvent dtde) {
		p("dragEnter event");
	}

	public void dragExit(DropTargetEvent dte) {
	}

	public void dragOver(DropTargetDragEvent dtde) {
		if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor) ||
			dtde.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor)) {
			dtde.acceptDrag(DnDConstants.ACTION_COPY);
		} else {
			dtde.rejectDrag();                        
		}
	}            

	public void drop(DropTargetDropEvent dtde) {
		p("drop event");

		try {
			// The file flavor is checked first, so a transferable that offers both flavors is
			// handled as files.
			if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				dtde.acceptDrop(DnDConstants.ACTION_COPY);
				// Drop files
				File[] files=MJDataFlavor.decodeJavaFileListFlavor(dtde.getTransferable());
				for(int i=0;i<files.length;i++) {
					// The suffix test is case-sensitive: "/tmp/a.mat" is imported, but
					// "/tmp/a.MAT" or "/tmp/b.m" is passed to open('...') with its single quotes
					// handled by quoteSingleQuotes.
					if(files[i].getAbsolutePath().endsWith(".mat"))
						WorkspaceCommands.importData(files[i]);
					else
						fMatlab.evalNoOutput("open('" + StringUtils.quoteSingleQuotes(files[i].getAbsolutePath()) + "');");
				}
				dtde.dropComplete(true);
				return;
			} else if (dtde.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor)) {
				dtde.acceptDrop(DnDConstants.ACTION_COPY);
				// Open variables
				SimpleVariableDefinition[] vars=MLDataFlavor.decodeSimpleVariableListFlavor(dtde.getTransferable());
				for(int i=0;i<vars.length;i++) {
					// Each variable name is used twice, as a string and as an expression; for a
					// variable x the command is openvar('x', x);.
					fMatlab.evalNoOutput("openvar('" + vars[i].getVariable() + "', " + vars[i].getVariable()+ ");");
				}
				dtde.dropComplete(true);
				return;
			}
		} catch (UnsupportedFlavorException e) {
			e.printStackTrace();
			dtde.dropComplete(false);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			dtde.dropComplete(false);
			return;
		}
		// This is reached when neither flavor is supported.
		dtde.rejectDrop();
	}

	/**
	 * Prints only when debug mode was enabled through test.
	 */
	private void p(String s) {
		if (fDebug)
			System.out.println(s);
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
	}        

	public static MJFrame test(){
		return test(false);
	}

	/**
	 * Opens a 200x200 frame 220 pixels left of the screen's right edge, with the whole content
	 * pane registered as the drop target.
	 */
	public static MJFrame test(boolean debug){
		MJFrame f = new MJFrame("MDI Drop Target");
		f.setSize(200, 200);
		f.setLocation((int)Toolkit.getDefaultToolkit().getScreenSize().getWidth() - 220, 20);  
		XMDIDropTargetListener l = new XMDIDropTargetListener();
		l.fDebug = debug;
		new DropTarget(f.getContentPane(),l);
		f.setVisible(true);
		return f;
	}

	public static void main(String[] args){
		test();    
	}
}
