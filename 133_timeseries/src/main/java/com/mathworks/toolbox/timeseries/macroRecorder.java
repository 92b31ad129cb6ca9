/*
 * Builds a dialog for choosing the folder and file name of an M-code log and switching logging on
 * and off. The constructor lays out a path row, a file-name row and a button bar, with Stop
 * disabled at the start. startLogging and stopLogging swap which of Start and Stop is enabled and
 * lock or unlock the two text fields. The path field starts at MATLAB's current working directory
 * and can be replaced through a directory chooser. Help sends a topic to a MATLAB function through
 * the Matlab instance created here.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;

public class macroRecorder extends MJDialog{
	public MJTextField TXTpath;
	public MJTextField EDITfile;
	public MJButton BTNbrowse;
	public MJButton BTNStart;
	public MJButton BTNStop;
	public MJButton BTNClose;
	public MJButton BTNHelp;
	private static final String resStr = "com.mathworks.toolbox.timeseries.resources.TS_Dialogs";
	private static final String key = "macrorecorder.";
	private ResourceBundle resources = ResourceBundle.getBundle(resStr);
    public Matlab thisMatlab;

	public macroRecorder(Frame parentFrame){
		super(parentFrame);
		setTitle(resources.getString(key + "RecorderTitle"));
		MJPanel navPanel;
		MJPanel panel1;
		MJPanel panel2;
		// mainPanel stacks the two input rows (panel1, NORTH) above the button bar (SOUTH), with
		// 5-pixel gaps and a 5-pixel empty border.
		MJPanel mainPanel = new MJPanel(new BorderLayout(5,5));
		panel1 = new MJPanel(new BorderLayout(5,5));
		TXTpath = new MJTextField(15);
        // This instance is kept so that helpListener can call feval on it later.
        thisMatlab = new Matlab();
		TXTpath.setText(MatlabPath.getCWD());
		panel2 = new MJPanel(new BorderLayout(5,5));
		MJLabel jlabel = new MJLabel(resources.getString(key + "LogFilePath"));
		panel2.add(jlabel, BorderLayout.WEST);
		panel2.add(TXTpath, BorderLayout.CENTER);
		BTNbrowse = new MJButton("...");
		BTNbrowse.addActionListener(new browseListener());
		panel2.add(BTNbrowse, BorderLayout.EAST);
		MJLabel jlabel2 = new MJLabel(resources.getString(key + "WriteFilePath"));
		// The file-name label takes the preferred size of the path label, so both text fields
		// begin at the same horizontal position beside their WEST labels.
		jlabel2.setPreferredSize(jlabel.getPreferredSize());
		panel1.add(panel2, BorderLayout.NORTH);
		EDITfile = new MJTextField(15);
		EDITfile.setText("tstoollog.m");
		// panel2 is reused: once the path row has been placed in panel1, a new panel holds the
		// file-name row, and later a third one holds the button bar.
		panel2 = new MJPanel(new BorderLayout(5,5));
		panel2.add(EDITfile, BorderLayout.CENTER);
		jlabel = new MJLabel(resources.getString(key + "WriteFilePath"));
		jlabel.setPreferredSize(jlabel2.getPreferredSize());
		panel2.add(jlabel2, BorderLayout.WEST);
		panel1.add(panel2, BorderLayout.SOUTH);
		// command buttons
		navPanel  = new MJPanel();
		BTNStart = new MJButton(resources.getString(key + "StartLog"));
		BTNStop = new MJButton(resources.getString(key + "StopLog"));
		// No log is running at construction, so only Start is enabled; startLogging and
		// stopLogging then keep exactly one of the two enabled.
		BTNStop.setEnabled(false);
		BTNClose = new MJButton(resources.getString(key + "Close"));
		BTNClose.addActionListener(new closeListener());
		BTNHelp = new MJButton(resources.getString(key + "Help"));
		BTNHelp.addActionListener(new helpListener());
		navPanel.add(BTNStart);
		navPanel.add(BTNStop);
		navPanel.add(BTNClose);
		navPanel.add(BTNHelp);
		panel2 = new MJPanel(new BorderLayout());
		// Putting navPanel in the EAST region right-aligns the buttons in the bottom row.
		panel2.add(navPanel, BorderLayout.EAST);
		// add all panels and buttons to the dialog
		mainPanel.add(panel1, BorderLayout.NORTH);
		mainPanel.add(panel2, BorderLayout.SOUTH);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		getContentPane().add(mainPanel);
		pack();
	}

	public void startLogging(){
		BTNStart.setEnabled(false);
		BTNStop.setEnabled(true);
		// The path and file fields stay locked while logging, so the log target cannot change
		// until stopLogging re-enables them.
		TXTpath.setEnabled(false);
		EDITfile.setEnabled(false);
	}

	public void stopLogging(){
		BTNStart.setEnabled(true);
		BTNStop.setEnabled(false);
		TXTpath.setEnabled(true);
		EDITfile.setEnabled(true);
	}

	class loggingListener implements ActionListener{
		public void actionPerformed(ActionEvent e){
			if (BTNStart.isEnabled()){ 
				startLogging();
			}else{
				stopLogging();
			}
		} 
	}
	
	class closeListener implements ActionListener{
		public void actionPerformed(ActionEvent e){
			// Hiding instead of disposing lets the same dialog, with its current field values, be
			// shown again.
			setVisible(false);
		}
	}
	
	class helpListener implements ActionListener{
		public void actionPerformed(ActionEvent e){
			// help on recording M-code
			Object[] rhs = new Object[2];
			rhs[0] = "d_record_mcode";
			rhs[1] = "modal";
			// dispatch help command
			thisMatlab.feval("tsdata.internal.tsDispatchHelp", rhs, 0, (MatlabListener) null); 
		}
	}

	
	class browseListener implements ActionListener{
		public void actionPerformed(ActionEvent e){
			MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform();
			chooser.setDialogTitle(resources.getString(key + "LogFilePath"));
			// Only folders can be picked, because the file name comes from the separate EDITfile
			// field.
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.showOpenDialog(macroRecorder.this);
			// If the chooser is cancelled or closed, the path field keeps its previous text.
			if (chooser.getState() == JFileChooser.APPROVE_OPTION){
				File filename = chooser.getSelectedFile();
				if (filename != null){
					TXTpath.setText(filename.getAbsolutePath());
				}
			}
		}
	}
}
