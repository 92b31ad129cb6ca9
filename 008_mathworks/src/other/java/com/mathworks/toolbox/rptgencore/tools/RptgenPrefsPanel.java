/*
 * Builds a Swing preferences panel for report output and holds static helpers that read and write,
 * through the Prefs store, the per-extension view commands, the HTML edit command and the
 * runtime-animation flag. The constructor stacks an OutputFormatPanel above a MiscPrefsPanel. The
 * OutputFormatPanel edits whichever OutputFormat is picked in its combo box, and its listeners
 * push every control change into that format at once. The MiscPrefsPanel writes to Prefs only when
 * commitPrefsChanges(true) runs. commitPrefsChanges uses the static fMiscPrefsPanel set by the
 * constructor, so a panel must be built first. getViewCommandByFile uses getViewCommand to pick a
 * command for the file's extension and then puts the file name into it.
 */
package com.mathworks.toolbox.rptgencore.tools;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.rptgencore.output.ImageFormat;
import com.mathworks.toolbox.rptgencore.output.OutputFormat;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;

public class RptgenPrefsPanel extends MJPanel {
	/**
	 * Supplies every label, title and button text used below, looked up by key.
	 */
	private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.rptgencore.tools.resources.RES_RptgenPrefsPanel");
	/**
	 * Placeholder in every view command below; getViewCommandByFile replaces it with the file name
	 * after doubling its single quotes unless the placeholder is double-quoted.
	 */
	private static final String VIEW_KEY = "%<FileName>";
	private static final String VIEW_CMD_TXT = "edit('%<FileName>');";
	private static final String VIEW_CMD_WEB = "web(rptgen.file2urn('%<FileName>'));";
	private static final String VIEW_CMD_DOC = "docview('%<FileName>','UpdateFields');";
	/**
	 * This is the only command here with a double-quoted placeholder, so getViewCommandByFile
	 * leaves single quotes in the file name as they are.
	 */
	private static final String VIEW_CMD_SYS = "! \"%<FileName>\" &";
	private static final String VIEW_CMD_OPEN = "open('%<FileName>');";
	private static final String VIEW_CMD_PDF = "pdfmanage('open', '%<FileName>');";
	/**
	 * getViewCommand returns this when isDeployed() is true, before any preference is read.
	 */
	private static final String VIEW_DEPLOYED = "disp('%<FileName> cannot be viewed in a compiled application.  Please use an external application to open.')";
	/**
	 * Preference key for the animation flag; getRuntimeAnimate reads it with a default of true.
	 */
	private static final String RUNTIMEANIMATE = "rptgen.runtimeanimate";

	/*----------------------------------------------------------------------
	 * The format to wrap around the edit command and file name so that HTML
	 * can be directly edited. You can wrap a command around the filename in
	 * order to edit the .HTML directly.
	 * Example: winopen('%<FileName>')
	 *----------------------------------------------------------------------
	*/
	private static final String EDIT_HTML_CMD_PLACEHOLDER = "%<FileName>";
	/**
	 * Default edit template used when no edit command preference is stored.
	 */
	private static final String EDIT_HTML_CMD_TXT = "edit('%<FileName>');";
	/**
	 * initializePrefsPanel falls back to this key, and getEditHTMLCommand and setEditHTMLCommand
	 * use it.
	 */
	private static final String EDIT_HTML_CMD_PREF = "rptgen.edithtmlcmd";
	/**
	 * Read first by MiscPrefsPanel.initializePrefsPanel, which falls back to the value under
	 * EDIT_HTML_CMD_PREF.
	 */
	private static final String EDIT_HTML_CMD_PROP = "EditHTMLCommand";

	/**
	 * Cached instance returned by createPrefsPanel.
	 */
	private static MJPanel fPrefsPanel = null;
    /**
     * Each constructor run overwrites this, so commitPrefsChanges acts on the most recently built
     * panel.
     */
    private static MiscPrefsPanel fMiscPrefsPanel = null;

	public RptgenPrefsPanel() {
		// The 5-pixel gaps separate the format section from the section below it.
		super(new BorderLayout(5, 5));
        add(new OutputFormatPanel(), BorderLayout.NORTH);

        fMiscPrefsPanel =  new MiscPrefsPanel();
        add(fMiscPrefsPanel, BorderLayout.CENTER);
	}
    /**
     * The first call builds the panel and later calls return the same object.
     */
    public static MJPanel createPrefsPanel() {
        if (fPrefsPanel == null) fPrefsPanel = new RptgenPrefsPanel();
        return fPrefsPanel;
    }

    /**
     * Registers this class's name under the display name and then opens the preferences dialog on
     * that entry.
     */
    public static void showPrefsDialog() {
        final String panelName = "MATLAB Report Generator";
        MLPrefsDialogServices.registerPanel(panelName,
                com.mathworks.toolbox.rptgencore.tools.RptgenPrefsPanel.class.getName());

        MLPrefsDialogServices.showPrefsDialog(panelName);
    }
    
    /**
     * true saves the checkbox and text field to Prefs, and false reloads both from Prefs, dropping
     * unsaved edits.
     */
    public static void commitPrefsChanges(boolean isOkPressed) {
        fMiscPrefsPanel.commitChanges(isOkPressed);
    }

	/**
	 * Shows this panel in its own frame, which is disposed when closed.
	 */
	public void frameify() {
		MJFrame f = new MJFrame("RptgenPrefsPanel.java");

		f.setDefaultCloseOperation(MJFrame.DISPOSE_ON_CLOSE);
		f.getContentPane().add(this, BorderLayout.CENTER);
		f.pack();
		f.setVisible(true);
		f.toFront();
	}

	private class MiscPrefsPanel extends MJPanel {
		private MJCheckBox fControlAnimate = new MJCheckBox(sRes.getString("prop.RuntimeAnimate"));
		private MJTextField fControlEditHTMLCommand = new MJTextField("");
        /**
         * The set*Control methods advance these shared constraints, so each call adds one new row
         * below the last.
         */
        private GridBagConstraints gbcLeft = null;
        private GridBagConstraints gbcRight = null;
        /**
         * Counts the rows added so far and is used as the weighty of the next row.
         */
        private int contolNumberInClass = 0;
        
        public MiscPrefsPanel() {
            super(new GridBagLayout());
            
            gbcLeft = new GridBagConstraints();
            gbcLeft.gridx = 0;
            gbcLeft.fill = GridBagConstraints.NONE;
            gbcLeft.anchor = GridBagConstraints.NORTHWEST;
            gbcLeft.weightx = 0;
            gbcLeft.gridy = 0;
            
            gbcRight = new GridBagConstraints();
            gbcRight.gridx = 1;
            gbcRight.fill = GridBagConstraints.HORIZONTAL;
            gbcRight.anchor = GridBagConstraints.NORTHWEST;
            gbcRight.weightx = 1;
            gbcRight.gridy = 0;
            
            setBorder(BorderFactory.createTitledBorder(sRes.getString("title.MiscPrefs")));
            
            setAnimateControl();
            setEditHTMLCommandControl();
            initializePrefsPanel();            
        }
        
        public void commitChanges(boolean isOkPressed) {
                if (isOkPressed) {
                    setRuntimeAnimate(fControlAnimate.isSelected());
                    setEditHTMLCommand(fControlEditHTMLCommand.getText());
                } else
                    initializePrefsPanel();
        }
        
        private void setAnimateControl() {
                ++gbcLeft.gridy;
                // The first row gets gridy 1 and weighty 0, the second gets gridy 2 and weighty 1,
                // so spare vertical space goes to the last row and the rows stay packed at the
                // top.
                gbcLeft.weighty = contolNumberInClass;
                // An empty label fills the left column so the checkbox sits in the same column as
                // the text field.
                add(new MJLabel(""), gbcLeft);
                
                // The right control takes the same row and weight as its left label.
                gbcRight.gridy = gbcLeft.gridy;
                gbcRight.weighty = gbcLeft.weighty;
                add(fControlAnimate, gbcRight);
                
                ++contolNumberInClass;
        }
        
        private void setEditHTMLCommandControl() {
                ++gbcLeft.gridy;
                gbcLeft.weighty = contolNumberInClass;
                String displayedString = sRes.getString("prop.EditHTMLCommand");
                add(new MJLabel(displayedString), gbcLeft);
                
                gbcRight.gridy = gbcLeft.gridy;
                gbcRight.weighty = gbcLeft.weighty;
                add(fControlEditHTMLCommand, gbcRight);
                
                ++contolNumberInClass;
        }
        
        /**
         * The edit command text comes from EDIT_HTML_CMD_PROP, then EDIT_HTML_CMD_PREF, then the
         * built-in edit template.
         */
        public void initializePrefsPanel()
        {
                fControlAnimate.setSelected(getRuntimeAnimate());
                String defaultEditCmd = Prefs.getStringPref(EDIT_HTML_CMD_PREF, EDIT_HTML_CMD_TXT);
                fControlEditHTMLCommand.setText(Prefs.getStringPref(EDIT_HTML_CMD_PROP, defaultEditCmd));
        }
    }
	/**
	 * fFormat is the format being edited and starts as the "html" format. The listeners below
	 * write into it as each control changes, and initializePrefsPanel copies it back into the
	 * controls.
	 */
	private class OutputFormatPanel extends MJPanel {
		private OutputFormat fFormat = OutputFormat.getFormat("html");
		private MJComboBox fControlID = new MJComboBox(OutputFormat.listAllFormats());
		private MJTextField fControlExtension = new MJTextField("");
		private MJComboBox fControlImageSL = new MJComboBox(ImageFormat.getAllFormatsSL());
		private MJComboBox fControlImageSF = new MJComboBox(ImageFormat.getAllFormatsSF());
		private MJComboBox fControlImageHG = new MJComboBox(ImageFormat.getAllFormatsHG());
		private MJCheckBox fControlVisible = new MJCheckBox(sRes.getString("prop.Visible"));
		/**
		 * These are the offered view commands; the combo is made editable below, so any typed text
		 * can be used as well.
		 */
		private MJComboBox fControlViewCmd = new MJComboBox(
				new String[] { VIEW_CMD_TXT, VIEW_CMD_WEB, VIEW_CMD_DOC,
						VIEW_CMD_SYS });
		private MJButton fReset = new MJButton(sRes.getString("action.Reset"));

		public OutputFormatPanel() {
            super(new GridBagLayout());

			GridBagConstraints gbcLeft = new GridBagConstraints();
			gbcLeft.gridx = 0;
			gbcLeft.fill = GridBagConstraints.NONE;
			gbcLeft.anchor = GridBagConstraints.NORTHWEST;
			gbcLeft.weightx = 0;

			GridBagConstraints gbcRight = new GridBagConstraints();
			gbcRight.gridx = 1;
			gbcRight.fill = GridBagConstraints.HORIZONTAL;
			gbcRight.anchor = GridBagConstraints.NORTHWEST;
			gbcRight.weightx = 1;

			setBorder(BorderFactory.createTitledBorder(sRes.getString("title.FormatOptions")));

			gbcLeft.gridy = 0;
			gbcRight.gridy = 0;

			add(new MJLabel(sRes.getString("prop.FormatID")), gbcLeft);
			add(fControlID, gbcRight);
			// Picking another format switches the edited object and reloads every control from it.
			fControlID.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					fFormat = (OutputFormat) fControlID.getSelectedItem();
					initializePrefsPanel();
				}
			});
			
			++gbcLeft.gridy;
			gbcRight.gridy = gbcLeft.gridy;

			// gridy was already advanced once above, so row 1 stays empty and the extension row
			// lands at gridy 2.
			++gbcLeft.gridy;
			gbcRight.gridy = gbcLeft.gridy;

			add(new MJLabel(sRes.getString("prop.Extension")), gbcLeft);
			add(fControlExtension, gbcRight);
			// Pressing Enter writes the extension and also writes the view command shown at that
			// moment.
			fControlExtension.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					fFormat.setExtension(fControlExtension.getText());
					fFormat.setViewCommand(fControlViewCmd.getSelectedItem().toString());
				}
			});
			fControlExtension.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
				
				}
				// Leaving the field does the same as Enter, so a typed extension is kept without
				// pressing Enter.
				public void focusLost(FocusEvent e) {
					fFormat.setExtension(fControlExtension.getText());
					fFormat.setViewCommand(fControlViewCmd.getSelectedItem().toString());
				}
			});

			++gbcLeft.gridy;
			gbcRight.gridy = gbcLeft.gridy;
			add(new MJLabel(sRes.getString("prop.ImageFormatSL")), gbcLeft);
			add(fControlImageSL, gbcRight);
			// Each image combo sets its own image format on fFormat as soon as a choice is made.
			fControlImageSL.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					fFormat.setImageFormatSL((ImageFormat) fControlImageSL
							.getSelectedItem());
				}
			});

			++gbcLeft.gridy;
			gbcRight.gridy = gbcLeft.gridy;
			add(new MJLabel(sRes.getString("prop.ImageFormatSF")), gbcLeft);
			add(fControlImageSF, gbcRight);
			fControlImageSF.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					fFormat.setImageFormatSF((ImageFormat) fControlImageSF
							.getSelectedItem());
				}
			});

			++gbcLeft.gridy;
			gbcRight.gridy = gbcLeft.gridy;
			add(new MJLabel(sRes.getString("prop.ImageFormatHG")), gbcLeft);
			add(fControlImageHG, gbcRight);
			fControlImageHG.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					fFormat.setImageFormatHG((ImageFormat) fControlImageHG
							.getSelectedItem());
				}
			});

			++gbcLeft.gridy;
			gbcRight.gridy = gbcLeft.gridy;
			add(new MJLabel(""), gbcLeft);

			add(fControlVisible, gbcRight);
			fControlVisible.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					fFormat.setVisible(fControlVisible.isSelected());
				}
			});

			++gbcLeft.gridy;
			gbcRight.gridy = gbcLeft.gridy;
			add(new MJLabel(sRes.getString("prop.ViewCommand")), gbcLeft);

			// When the combo is editable, getSelectedItem can return typed text, which is why the
			// listener passes it through toString.
			fControlViewCmd.setEditable(true);
			add(fControlViewCmd, gbcRight);
			fControlViewCmd.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					fFormat.setViewCommand(fControlViewCmd.getSelectedItem()
							.toString());
				}
			});

			++gbcLeft.gridy;
			gbcRight.gridy = gbcLeft.gridy;
			add(new MJLabel(""), gbcLeft);
			add(fReset, gbcRight);
			// Resets the edited format to its own defaults and then shows those values.
			fReset.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					fFormat.resetToDefaults();
					initializePrefsPanel();
				}
			});
			
			initializePrefsPanel();
		}

        /**
         * Copies every property of fFormat into its control; the guard leaves the controls
         * untouched when getFormat returned no format.
         */
        public void initializePrefsPanel()
        {
    		if (fFormat == null) return;

            fControlID.setSelectedItem(fFormat);
            fControlExtension.setText(fFormat.getExtension());
            fControlImageSL.setSelectedItem(fFormat.getImageFormatSL());
            fControlImageSF.setSelectedItem(fFormat.getImageFormatSF());
            fControlImageHG.setSelectedItem(fFormat.getImageFormatHG());
            fControlVisible.setSelected(fFormat.getVisible());
            fControlViewCmd.setSelectedItem(fFormat.getViewCommand());
        }
	}

    /**
     * Asks MATLAB for isdeployed; any exception, such as MATLAB not being reachable, makes the
     * result false.
     */
    static private boolean isDeployed() {
        boolean deployedflag = false;
        try {
        	boolean[] retval = (boolean[]) Matlab.mtFeval("isdeployed", new Object[0], 0);
        	deployedflag = retval[0];
        } catch (Exception e) {} 
        return deployedflag;
    }
    
	/**
	 * Example: for ext "PDF", the key is "rptgen.viewcmd.pdf". If no preference is stored, the PDF
	 * command is chosen and saved, so later calls read it back from Prefs. Unknown extensions get
	 * the generic open command.
	 */
	public static String getViewCommand(String ext) {

		String foo = "";
		String cmd = "";
        if (isDeployed())
        	return VIEW_DEPLOYED;
		// Check to see if the view command is stored in the
		// preferences
		foo = makeViewCommandPrefString(ext);
		cmd = Prefs.getStringPref(foo, "");

		// The command is empty, create it
		if ((cmd == null) || (cmd.length() == 0)) {

			// A file with no extension opens in the text editor.
			if (ext.equalsIgnoreCase(""))
				cmd = VIEW_CMD_TXT;

			else if (ext.equalsIgnoreCase("xml"))
				cmd = VIEW_CMD_TXT;

			else if (ext.equalsIgnoreCase("sgml"))
				cmd = VIEW_CMD_TXT;

			else if (ext.equalsIgnoreCase("txt"))
				cmd = VIEW_CMD_TXT;

			else if (ext.equalsIgnoreCase("m"))
				cmd = VIEW_CMD_TXT;

			else if (ext.equalsIgnoreCase("fo"))
				cmd = VIEW_CMD_TXT;
			
			else if (ext.equalsIgnoreCase("tex"))
				cmd = VIEW_CMD_TXT;

			else if (ext.equalsIgnoreCase("latex"))
				cmd = VIEW_CMD_TXT;

			else if (ext.equalsIgnoreCase("rtf"))
				cmd = VIEW_CMD_DOC;

			else if (ext.equalsIgnoreCase("doc"))
				cmd = VIEW_CMD_DOC;

			else if (ext.equalsIgnoreCase("docx"))
				cmd = VIEW_CMD_DOC;

			else if (ext.equalsIgnoreCase("htm"))
				cmd = VIEW_CMD_WEB;

			else if (ext.equalsIgnoreCase("html"))
				cmd = VIEW_CMD_WEB;
              
            else if (ext.equalsIgnoreCase("htmt")) //if we output HTML to a template less file
                cmd = VIEW_CMD_WEB;  
            
			else if (ext.equalsIgnoreCase("pdf"))
				cmd = VIEW_CMD_PDF;

			else if (ext.equalsIgnoreCase("mif"))
				cmd = VIEW_CMD_SYS;

			else if (ext.equalsIgnoreCase("dvi"))
				cmd = "! xdvi \"%<FileName>\" &";

			else if (ext.equalsIgnoreCase("ps"))
				cmd = VIEW_CMD_SYS;

			else
				cmd = VIEW_CMD_OPEN;

			// Stores the chosen default under the extension's key so it appears as a preference
			// from now on.
			if ((cmd != null) && (cmd.length() > 0)) {
				setViewCommand(ext, cmd);
			}
		}

		return (cmd);
	}

	/**
	 * The extension is the text after the last dot anywhere in the name. "report.HTML" gives
	 * "HTML" and the web command, while "notes" or "notes." gives "" and the edit command.
	 */
	public static String getViewCommandByFile(String filename) {

        String ext = "";
        int pos = filename.lastIndexOf(".");
        if ((pos >= 0) && (pos != filename.length())) {
            ext = filename.substring(pos + 1);
        }

		String str = getViewCommand(ext);
		// Unless the name is a double-quoted shell argument, single quotes are doubled so the name
		// stays inside a single-quoted MATLAB string: "it's.txt" becomes "it''s.txt".
		if (str.indexOf("\"" + VIEW_KEY + "\"") < 0)
			filename = StringUtils.replaceAllStrings(filename, "'", "''");
		// Replaces every placeholder in the command with the file name.
		return (StringUtils.replaceAllStrings(str, VIEW_KEY, filename));
	}

	public static void setViewCommand(String ext, String cmd) {

		// The command is saved under the same lower-cased key that getViewCommand reads.
		String foo = makeViewCommandPrefString(ext);
		Prefs.setStringPref(foo, cmd);
	}

	private static String makeViewCommandPrefString(String ext) {

		// Lower-casing makes "PDF" and "pdf" share one preference.
		return ("rptgen.viewcmd" + "." + ext.toLowerCase());
	}

	public static boolean getRuntimeAnimate() {

		return Prefs.getBooleanPref(RUNTIMEANIMATE, true);
	}

	public static void setRuntimeAnimate(boolean bool) {

		Prefs.setBooleanPref(RUNTIMEANIMATE, bool);
	}

	/**
	 * Returns the help map file and the topic identifier for this preference page.
	 */
	public static String[] getHelpInfo() {

		return new String[] {
                MLHelpServices.getMapfileName("rptgen", "rptgen"),
                "report_generator_pref_help" };
	}
	
    public static void setEditHTMLCommand(String cmd)
    {
            // Stores the template under EDIT_HTML_CMD_PREF, the key getEditHTMLCommand reads.
            Prefs.setStringPref(EDIT_HTML_CMD_PREF, cmd);
            
    }
	/*----------------------------------------------------------------------
	 * Returns the command used to edit HTML. If none has been specified, 
     * fileName preformatted with 'edit' is returned.
	 *----------------------------------------------------------------------
	*/
	public static String getEditHTMLCommand(String fileName) {
		String retString = "";
		// The built-in edit template is used when no preference is stored.
		String defaultEditCmd = Prefs.getStringPref(EDIT_HTML_CMD_PREF, EDIT_HTML_CMD_TXT);
		
		if (null != defaultEditCmd && !defaultEditCmd.isEmpty()) {
            // Single quotes in the name are doubled first, so "it's.html" becomes
            // "edit('it''s.html');".
            retString = StringUtils.replaceAllStrings(defaultEditCmd, EDIT_HTML_CMD_PLACEHOLDER, StringUtils.replaceAllStrings(fileName, "'", "''"));
        } else
			retString = defaultEditCmd;
		return (retString);
	}
}
