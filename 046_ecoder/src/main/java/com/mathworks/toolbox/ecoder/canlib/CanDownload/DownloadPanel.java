/*
 * A Swing panel for choosing and starting the download of an S19 executable, in either its RAM or
 * its flash variant, and for showing progress. The user picks a type in the combo box, browses
 * with a file chooser filtered to that type's filename suffix, then presses the button, whose
 * click is forwarded unchanged to every registered ActionListener. Callers read the choice back
 * through getDownloadType and getDownloadFilename. They report progress with downloadStarted,
 * setStatus and downloadStopped, which switch the button between start and stop by changing its
 * text and action command. These three methods queue their updates on the Swing event thread, so
 * they may be called from any thread.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDownload;

import com.mathworks.toolbox.ecoder.canlib.PropertyEditors.FormTextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.EventListenerList;
import javax.swing.filechooser.FileFilter;

public class DownloadPanel extends javax.swing.JPanel {
    /**
     * One chooser is kept for the life of the panel, so its current directory and selection carry
     * over from one browse to the next. downloadTypeActionPerformed clears that selection.
     */
    private JFileChooser         chooser = new JFileChooser();
    private MyFileFilter         flash_filter;
    private MyFileFilter         ram_filter;
    /**
     * Starting point for the chooser. After a successful browse it holds the chosen file's full
     * path rather than a directory.
     */
    private String               work_dir;
    /**
     * Created lazily by addActionListener. While it is null nobody has registered, and firing an
     * event does nothing.
     */
    private EventListenerList    listenerList = null;
    private JPanel               jPanel3;
    private JLabel               jLabel1;
    private JComboBox            downloadType;
    private JLabel               jLabel2;
    private JPanel               jPanel2;
    private FormTextField        fileTextField;
    private JButton              fileButton;
    private JTextArea            statusLabel;
    private JButton              downloadButton;
    private JLabel               jLabel3;
    private JPanel               jPanel1;

    public DownloadPanel(String dir) {
	initComponents();
	// RAM is added first, so it is the type selected when the panel opens.
	downloadType.addItem(MPC555Control.RAM_APPLICATION_CODE);
	downloadType.addItem(MPC555Control.FLASH_APPLICATION_CODE);
	// These suffixes are matched against the lowercased file name, so they must be given in lower
	// case.
	flash_filter=new MyFileFilter("_flash.s19");
	ram_filter=new MyFileFilter("_ram.s19");
	work_dir=dir;
    }

    protected String getDownloadType() {
	return (String)downloadType.getSelectedItem();
    }

    protected void setDownloadType(String type) {
	downloadType.setSelectedItem(type);
    }

    /**
     * Checks the text field afresh on each call. If the text names something that exists on disk,
     * its path is returned. Anything else yields the NO_FILE_SELECTED marker, so callers only need
     * to compare against that constant.
     */
    protected String getDownloadFilename() {
	File file;
	file=new File(fileTextField.getText());
	if(file.exists())
	    return file.getPath();
	else
	    return MPC555Control.NO_FILE_SELECTED;
    }

    /**
     * A name that does not exist on disk is replaced by the marker, so the field never shows a
     * path to a missing file.
     */
    protected void setDownloadFilename(String name) {
	File file;
	file=new File(name);
	if(file.exists())
	    fileTextField.setText(name);
	else
	    fileTextField.setText(MPC555Control.NO_FILE_SELECTED);
    }

    private  void initComponents() {//GEN-BEGIN:initComponents
        GridBagConstraints gridBagConstraints;

        jPanel3 = new JPanel();
        jLabel1 = new JLabel();
        downloadType = new JComboBox();
        jLabel2 = new JLabel();
        jPanel2 = new JPanel();
        fileTextField = new FormTextField();
        fileButton = new JButton();
        statusLabel = new JTextArea();
        downloadButton = new JButton();
        jLabel3 = new JLabel();
        jPanel1 = new JPanel();

        setLayout(new GridBagLayout());

        setMinimumSize(new Dimension(256, 350));
        jPanel3.setLayout(new GridBagLayout());

        jLabel1.setText("Executable type :");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipady = 10;
        gridBagConstraints.insets = new Insets(0, 7, 0, 0);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        jPanel3.add(jLabel1, gridBagConstraints);

        downloadType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                downloadTypeActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(7, 5, 2, 6);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        jPanel3.add(downloadType, gridBagConstraints);

        jLabel2.setText("Executable filename :");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.insets = new Insets(0, 7, 0, 0);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        jPanel3.add(jLabel2, gridBagConstraints);

        jPanel2.setLayout(new BoxLayout(jPanel2, BoxLayout.X_AXIS));

        fileTextField.setText("No file selected");
        fileTextField.setPreferredSize(new Dimension(78, 20));
        fileTextField.setFont(new Font("Dialog", Font.PLAIN, 11));
        fileTextField.setMargin(new Insets(0, 5, 0, 0));
        fileTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fileTextFieldActionPerformed(evt);
            }
        });

        jPanel2.add(fileTextField);

        fileButton.setToolTipText("Browse for file.");
        fileButton.setFont(new Font("Arial", Font.BOLD, 18));
        fileButton.setText("...");
        fileButton.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(new Insets(2, 2, 2, 2))));
        fileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fileButtonActionPerformed(evt);
            }
        });

        jPanel2.add(fileButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(8, 5, 2, 6);
        jPanel3.add(jPanel2, gridBagConstraints);

        // A read-only, wrapping text area styled like a label, so long or multi-line status
        // messages stay readable without a scroll pane.
        statusLabel.setWrapStyleWord(true);
        statusLabel.setToolTipText("");
        statusLabel.setLineWrap(true);
        statusLabel.setEditable(false);
        statusLabel.setFont(new Font("Dialog", Font.ITALIC, 12));
        statusLabel.setText("Press 'Start Download' to download.");
        statusLabel.setBackground((Color)UIManager.get("JFrame.background"));
        statusLabel.setBorder(new CompoundBorder(new LineBorder(new Color(153, 153, 153)), new EmptyBorder(new Insets(5, 5, 5, 5))));
        statusLabel.setMinimumSize(new Dimension(10, 70));
        statusLabel.setRequestFocusEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 3;
        gridBagConstraints.insets = new Insets(6, 6, 4, 6);
        jPanel3.add(statusLabel, gridBagConstraints);

        downloadButton.setToolTipText("");
        downloadButton.setText("Start Download");
        // The action command travels with the forwarded event. Listeners tell a start request from
        // a cancel request by this command, which downloadStarted and downloadStopped swap.
        downloadButton.setActionCommand("DOWNLOAD_ACTION");
        downloadButton.setMargin(new Insets(2, 5, 2, 5));
        downloadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                downloadButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(6, 6, 4, 6);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        jPanel3.add(downloadButton, gridBagConstraints);

        jLabel3.setText("Status :");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanel3.add(jLabel3, gridBagConstraints);

        // The empty jPanel1 on the last row takes all spare vertical space (weighty 1.0). This
        // keeps the controls packed at the top when the panel grows.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        jPanel3.add(jPanel1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanel3, gridBagConstraints);

    }//GEN-END:initComponents

    private void fileTextFieldActionPerformed(ActionEvent evt) {

    }

    /**
     * Restores the idle state: the start text, the default prompt and the DOWNLOAD_ACTION command,
     * so the next click reads as a new start request.
     */
    public void downloadStopped(){
	SwingUtilities.invokeLater(new Runnable(){
		public void run(){
		    downloadButton.setText("Start Download");
		    statusLabel.setText("Press 'Start Download' to download.");
		    downloadButton.setActionCommand(MPC555Control.DOWNLOAD_ACTION);
		}
	    });
    }

    public void setStatus(String str) {
        // Must marshall the call as it will trigger a paint command
	SwingUtilities.invokeLater(new Runnable(){
		public void run(){
		    statusLabel.setText(str);
		}
	    });
    }

    /**
     * Reads the text directly on the calling thread. A value queued by setStatus whose runnable
     * has not yet run is therefore not returned here.
     */
    public String getStatus(){
	return statusLabel.getText();
    }

    /**
     * Switches to the busy state. The button becomes a stop control whose command is
     * CANCEL_DOWNLOAD_ACTION, and the given text becomes the status.
     */
    public void downloadStarted(String status){
	SwingUtilities.invokeLater(new Runnable(){
		public void run(){
		    downloadButton.setText("Stop Download");
		    statusLabel.setText(status);
		    downloadButton.setActionCommand(MPC555Control.CANCEL_DOWNLOAD_ACTION);
		}
	    });
    }

    private  void downloadButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_downloadButtonActionPerformed
	// The button's own event is passed on as is, including its source and action command.
	fireActionListenerActionPerformed(evt);
    }

    private  void fileButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fileButtonActionPerformed
	// Each browse starts from work_dir and offers only the filter for the current type. A flash
	// file is not offered while RAM is selected, and a RAM file is not offered while flash is
	// selected.
	chooser.setCurrentDirectory(new File(work_dir));
	chooser.resetChoosableFileFilters();
	if(getDownloadType().equals(MPC555Control.RAM_APPLICATION_CODE))
	    chooser.addChoosableFileFilter(ram_filter);
	else
	    chooser.addChoosableFileFilter(flash_filter);
	if(chooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION){
	    // Only an existing file is accepted. Its full path becomes both the field's text and the
	    // starting point for the next browse.
	    if(chooser.getSelectedFile() != null
	       && chooser.getSelectedFile().exists()){
		work_dir=chooser.getSelectedFile().getPath();
		fileTextField.setText(work_dir);
	    }
	}
	else
	    if(chooser.getSelectedFile() != null
	       && chooser.getSelectedFile().exists()){
		// On cancel or close, a previously selected existing file still updates work_dir, but the
		// text field is left unchanged.
		work_dir=chooser.getSelectedFile().getPath();
	    }
    }

    /**
     * Changing the type invalidates the chosen file. Both the field and the chooser's selection
     * are reset, so the user must browse again.
     */
    private  void downloadTypeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_downloadTypeActionPerformed
	fileTextField.setText("No file selected");
	chooser.setSelectedFile(null);
    }

    /**
     * Synchronized on the panel, so the lazy creation of the list and the registration do not
     * interleave when called from several threads.
     */
    public synchronized void addActionListener(ActionListener l) {
	if(listenerList==null)
	    listenerList = new EventListenerList();
	listenerList.add(ActionListener.class, l);
    }

    public synchronized void removeActionListener(ActionListener l) {
	if(listenerList==null)
	    return;
	listenerList.remove(ActionListener.class, l);
    }

    /**
     * EventListenerList stores class and listener entries alternately, so the loop steps by two
     * from the end and notifies the most recently added listener first. With two listeners the
     * array holds four entries, and i takes 2 and then 0.
     */
    private void fireActionListenerActionPerformed(ActionEvent evt) {
	if(listenerList == null)
	    return;
	Object[] listeners = listenerList.getListenerList();
	for(int i = listeners.length-2; i>=0; i-=2){
	    if(listeners[i] == ActionListener.class)
		((ActionListener)listeners[i+1]).actionPerformed(evt);
	}
    }

    /**
     * Accepts directories and any file whose lowercased name ends with the suffix. For example,
     * "APP_RAM.S19" becomes "app_ram.s19" and passes the "_ram.s19" filter.
     */
    private static class MyFileFilter extends FileFilter {
	private String filter;

	public MyFileFilter(String s){
	    filter=s;
	}

	public boolean accept(File f){
	    // Directories must pass so the user can navigate into them in the chooser.
	    if(f.isDirectory())
		return true;
	    String extension=f.getName();
	    extension=extension.toLowerCase();
	    if(extension.endsWith(filter))
		return true;
	    return false;
	}
	public String getDescription(){
	    // This text is shown in the chooser's filter list, for example "*_flash.s19".
	    return new StringBuffer().append("*").append(filter).toString();
	}
    }
}
