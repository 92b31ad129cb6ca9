/*
 * Shows an RTF file read-only inside a desktop client, keeping one viewer per file path.
 * showInDesktop looks the path up in a shared table. It either reuses the open viewer, bringing it
 * forward and rereading the file, or builds a new viewer and docks it. Closing the client removes
 * the table entry and drops the background-color listener, and prefChanged keeps the editor
 * background in step with the color preference. A file that cannot be read is shown as its error
 * message in plain text.
 */
package com.mathworks.toolbox.rptgen.tools;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientProperty;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.text.rtf.RTFEditorKit;

class RTFViewer extends DTClientBase implements PrefListener {
	
	private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.rptgen.tools.resources.RES_" + "RTFViewer");
	/**
	 * Open viewers keyed by file path; the table is created on the first showInDesktop call, so
	 * addToDesktop must not run before it.
	 */
	private static Hashtable sOpenViewers;
	private static Icon sIcon;
	
	private MJEditorPane fEditor;
	private String fFileName;
	
	public RTFViewer() {
		super();
		
		this.setLayout(new BorderLayout());
		
		this.setName("RTFViewer");
		
		fEditor = new MJEditorPane();
		fEditor.setEditable(false);
		
		// Registers for background-color changes; cleanup removes this registration when the
		// client closes.
		ColorPrefs.addColorListener("ColorsBackground", this);
		setColors();
		
		JScrollPane sp = new MJScrollPane();
		sp.getViewport().add(fEditor);
		this.add(sp, BorderLayout.CENTER);
	}
	
	public RTFViewer(String fname) {
		this();
		setFileName(fname);
	}
	
	/**
	 * Wraps the viewer in a standalone 480 by 256 frame titled with the full path, disposed on
	 * close rather than hidden.
	 */
	private MJFrame frameify() {
		MJFrame rval = new MJFrame();
		rval.setSize(480, 256);
		rval.getContentPane().setLayout(new BorderLayout());
		rval.getContentPane().add(this, BorderLayout.CENTER);
		rval.setVisible(true);
		rval.setTitle(getPreferredTitle());
		rval.setDefaultCloseOperation(MJFrame.DISPOSE_ON_CLOSE);
		
		return rval;
	}
	
	private void addToDesktop() {
		this.putClientProperty(DTClientProperty.DONT_REOPEN, Boolean.TRUE);
		
		//Set the icon
		if (sIcon == null)
			sIcon = new ImageIcon(this.getClass().getResource("/com/mathworks/toolbox/rptgencore/gui/resources/ReportGenerator.gif"));
		// The icon is loaded once on first use and then shared by all viewers.
		this.setIcon(sIcon);
		
		this.setMultipleInstances(true);
		this.setGroup(sRes.getString("group.title"));
		
		MLDesktop.getInstance().addClient(this, getPreferredTitle(), true, null, true, new DTCListener());
		// Keyed by the same path that DTCListener removes on close, so a second request for this
		// file reuses this viewer.
		sOpenViewers.put(fFileName, this);
	}
	
	public static RTFViewer showInDesktop(String fname) {
		RTFViewer rval = null;
		if (sOpenViewers == null) {
			sOpenViewers = new Hashtable(16);
		} else {
			rval = (RTFViewer) sOpenViewers.get(fname);
		}
		
		if (rval == null) {
			rval = new RTFViewer(fname);
			rval.addToDesktop();
		} else {
			MLDesktop.getInstance().showClient(rval, null, true);
			// Rereads the file so a reused viewer shows its current contents.
			rval.setFileName(fname);
		}
		
		return rval;
	}
	
	private String getPreferredTitle() {
		return getFileName();
	}
	
	private void setFileName(String fn) {
		fFileName = fn;
		// The tab title is only the file's last path segment, while getPreferredTitle gives the
		// full path.
		setShortTitle(new File(getFileName()).getName());
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fn);
			
			RTFEditorKit ek = new RTFEditorKit();
			fEditor.setEditorKit(ek);
			ek.read(fis, fEditor.getDocument(), 0);
			fis.close();
		} catch (Exception e) {
			// On any failure, such as a missing file or unreadable RTF, the pane switches to
			// wrapped plain text and shows the exception message instead.
			fEditor.setEditorKit(MJEditorPane.createEditorKitForContentType("text/plain"));
			fEditor.setWrapping(true);
			fEditor.setText(e.getLocalizedMessage());
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ce) {
				}
			}
		}
	}
	
	private String getFileName() {
		if (fFileName == null) {
			return "";
		} else {
			return fFileName;
		}
	}
	
	private void cleanup() {
		ColorPrefs.removeColorListener("ColorsBackground", this);
	}
	
	private void setColors() {
		fEditor.setBackground(ColorPrefs.getBackgroundColor());
	}
	
	public void prefChanged(PrefEvent evt) {
		if (evt.getPrefKey().equals("ColorsBackground")) {
			setColors();
		}
	}
	
	private class DTCListener extends DTClientAdapter {
		public void clientClosed(DTClientEvent clientEvent) {
			if (sOpenViewers != null)
				sOpenViewers.remove(getFileName());
			cleanup();
			super.clientClosed(clientEvent);
		}
	}
	
}
