/*
 * Builds the Report Generator preferences panel and holds static accessors for the preferences it
 * edits. The panel stacks two subpanels: one edits the output format chosen in a combo box,
 * writing each control change straight into that OutputFormat object, and one toggles two boolean
 * flags kept in Prefs. View commands are MATLAB command templates stored per file extension under
 * rptgen.viewcmd.<ext>. getViewCommand supplies and saves a default when none is stored, and
 * getViewCommandByFile picks the template from a file name's extension and puts the name in place
 * of the %<FileName> placeholder.
 */
package com.mathworks.toolbox.rptgencore.tools;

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
import javax.swing.BoxLayout;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

public class RptgenPrefsPanel extends MJPanel {

	/**
	 * Supplies every label and title text; a missing key throws MissingResourceException while the
	 * panels are built.
	 */
	private static ResourceBundle sRes =
		ResourceBundle.getBundle("com.mathworks.toolbox.rptgencore.tools.resources.RES_RptgenPrefsPanel");

	//view command constants
	private static final String VIEW_KEY = "%<FileName>";
	/**
	 * Command templates; VIEW_KEY is replaced by the file name in getViewCommandByFile. All but
	 * VIEW_CMD_SYS wrap the name in single quotes.
	 */
	private static final String VIEW_CMD_TXT = "edit('" + VIEW_KEY + "');";
	private static final String VIEW_CMD_WEB = "web(rptgen.file2urn('" + VIEW_KEY
		+ "'));";
	private static final String VIEW_CMD_DOC =
		"docview('" + VIEW_KEY + "','UpdateFields');";
	/**
	 * Starts with "!", so getViewCommandByFile inserts the name unchanged, and here it sits inside
	 * double quotes.
	 */
	private static final String VIEW_CMD_SYS = "! \"" + VIEW_KEY + "\" &";
	private static final String VIEW_CMD_OPEN = "open('" + VIEW_KEY + "');";

	//preference keys
	private static final String RUNTIMEANIMATE = "rptgen.runtimeanimate";
	/**
	 * Preference keys for the two flags edited by MiscPrefsPanel.
	 */
	private static final String V1COMPATIBILITY = "rptgen.v1compatibility";

	/**
	 * Single shared panel returned by createPrefsPanel; built on the first call and reused after.
	 */
	private static MJPanel fPrefsPanel = null;

	/**
	 * CONSTRUCTOR
	 */
	public RptgenPrefsPanel() {
		super(new BorderLayout(5, 5));

		add(new OutputFormatPanel(), BorderLayout.NORTH);
		add(new MiscPrefsPanel(), BorderLayout.CENTER);

	}

	public static MJPanel createPrefsPanel() {
		if (fPrefsPanel == null) {
			fPrefsPanel = new RptgenPrefsPanel();
		}
		return fPrefsPanel;
	}

	public static void showPrefsDialog() {

		String mainName = "Report Generator";
		// The panel is registered by class name under the "Report Generator" label, and the dialog
		// is then shown for that same label.
		MLPrefsDialogServices.registerPanel(mainName, RptgenPrefsPanel.class.getName());
		MLPrefsDialogServices.showPrefsDialog(mainName);

	}

	public static void commitPrefsChanges(boolean pRealTime) {
	}

	/**
	 * Shows this panel alone in a new frame that is disposed when closed.
	 */
	public void frameify() {
		MJFrame rFrame = new MJFrame("RptgenPrefsPanel.java");
		rFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		rFrame.getContentPane().add(this, BorderLayout.CENTER);
		rFrame.pack();
		rFrame.setVisible(true);
		rFrame.toFront();
	}

	//
	// PrefsPanel for Format Properties
	//
	private class OutputFormatPanel extends MJPanel {

		/**
		 * Format being edited; every listener below writes into it. It starts as the html format
		 * and is replaced when fControlID changes.
		 */
		private OutputFormat fFormat = OutputFormat.getFormat("html");
		private MJComboBox fControlID = new MJComboBox(OutputFormat.listAllFormats());
		private MJTextField fControlExtension = new MJTextField("");
		private MJComboBox fControlImageSL =
			new MJComboBox(ImageFormat.getAllFormatsSL());
		private MJComboBox fControlImageSF =
			new MJComboBox(ImageFormat.getAllFormatsSF());
		private MJComboBox fControlImageHG =
			new MJComboBox(ImageFormat.getAllFormatsHG());
		private MJCheckBox fControlVisible =
			new MJCheckBox(sRes.getString("prop.Visible"));
		/**
		 * Four preset templates; the box is made editable below so any command can be typed.
		 */
		private MJComboBox fControlViewCmd = new MJComboBox(
			new String[] {
				VIEW_CMD_TXT,
				VIEW_CMD_WEB,
				VIEW_CMD_DOC,
				VIEW_CMD_SYS });
		private MJButton fReset = new MJButton(sRes.getString("action.Reset"));

		public OutputFormatPanel() {
			super(new GridBagLayout());

			//
			// Create GridBagConstraints
			//
			GridBagConstraints pLabelGrid = new GridBagConstraints();
			// Labels sit in column 0 at natural size while fields in column 1 take all spare
			// width; both constraint objects are reused for every row, as GridBagLayout copies
			// constraints on add.
			pLabelGrid.gridx = 0;
			pLabelGrid.fill = GridBagConstraints.NONE;
			pLabelGrid.anchor = GridBagConstraints.NORTHWEST;
			pLabelGrid.weightx = 0;

			GridBagConstraints pFieldGrid = new GridBagConstraints();
			pFieldGrid.gridx = 1;
			pFieldGrid.fill = GridBagConstraints.HORIZONTAL;
			pFieldGrid.anchor = GridBagConstraints.NORTHWEST;
			pFieldGrid.weightx = 1;

			//
			// Set Border
			//
			setBorder(
				BorderFactory.createTitledBorder(
					new EtchedBorder(),
					sRes.getString("title.FormatOptions")));

			//
			// Format ID
			//
			pLabelGrid.gridy = 0;
			pFieldGrid.gridy = 0;
			add(new MJLabel(sRes.getString("prop.FormatID")), pLabelGrid);
			add(fControlID, pFieldGrid);
			// Choosing another format makes it the edited one and reloads every control from it.
			fControlID.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					fFormat = (OutputFormat) fControlID.getSelectedItem();
					initializePrefsPanel();
				}
			});

			// This extra increment leaves row 1 empty, so the extension row is row 2.
			pLabelGrid.gridy++;
			pFieldGrid.gridy = pLabelGrid.gridy;

			//
			// Extension
			//
			pLabelGrid.gridy++;
			pFieldGrid.gridy = pLabelGrid.gridy;

			add(new MJLabel(sRes.getString("prop.Extension")), pLabelGrid);
			add(fControlExtension, pFieldGrid);
			// The extension is stored on Enter and again on focus loss, each time followed by the
			// view command currently shown in the combo.
			fControlExtension.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					fFormat.setExtension(fControlExtension.getText());
					fFormat.setViewCommand(fControlViewCmd.getSelectedItem().toString());
				}
			});
			fControlExtension.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
				}
				public void focusLost(FocusEvent e) {
					fFormat.setExtension(fControlExtension.getText());
					fFormat.setViewCommand(fControlViewCmd.getSelectedItem().toString());
				}
			});

			//
			// Image Format -- SL
			//
			pLabelGrid.gridy++;
			pFieldGrid.gridy = pLabelGrid.gridy;

			add(new MJLabel(sRes.getString("prop.ImageFormatSL")), pLabelGrid);
			add(fControlImageSL, pFieldGrid);
			// Each image combo sets one image format on the edited format as soon as a choice is
			// made; the SL, SF and HG boxes list different format sets.
			fControlImageSL.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					fFormat.setImageFormatSL(
						(ImageFormat) fControlImageSL.getSelectedItem());
				}
			});

			//
			// Image Format -- SF
			//
			pLabelGrid.gridy++;
			pFieldGrid.gridy = pLabelGrid.gridy;

			add(new MJLabel(sRes.getString("prop.ImageFormatSF")), pLabelGrid);
			add(fControlImageSF, pFieldGrid);
			fControlImageSF.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					fFormat.setImageFormatSF(
						(ImageFormat) fControlImageSF.getSelectedItem());
				}
			});

			//
			// Image Format -- HG Figures
			//
			pLabelGrid.gridy++;
			pFieldGrid.gridy = pLabelGrid.gridy;

			add(new MJLabel(sRes.getString("prop.ImageFormatHG")), pLabelGrid);
			add(fControlImageHG, pFieldGrid);
			fControlImageHG.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					fFormat.setImageFormatHG(
						(ImageFormat) fControlImageHG.getSelectedItem());
				}
			});

			//
			// Visible
			//
			pLabelGrid.gridy++;
			pFieldGrid.gridy = pLabelGrid.gridy;

			add(new MJLabel(""), pLabelGrid);
			add(fControlVisible, pFieldGrid);
			fControlVisible.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					fFormat.setVisible(fControlVisible.isSelected());
				}
			});

			//
			// View Command
			//
			pLabelGrid.gridy++;
			pFieldGrid.gridy = pLabelGrid.gridy;

			add(new MJLabel(sRes.getString("prop.ViewCommand")), pLabelGrid);
			// Editable, so a typed command reaches the format only when the combo fires its
			// action.
			fControlViewCmd.setEditable(true);
			add(fControlViewCmd, pFieldGrid);
			fControlViewCmd.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					fFormat.setViewCommand(fControlViewCmd.getSelectedItem().toString());
				}
			});

			//
			// Reset button
			//
			pLabelGrid.gridy++;
			pFieldGrid.gridy = pLabelGrid.gridy;

			add(new MJLabel(""), pLabelGrid);
			add(fReset, pFieldGrid);
			fReset.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Restores the edited format's defaults, then refreshes every control from it.
					fFormat.resetToDefaults();
					initializePrefsPanel();
				}
			});

			// Loads the initial format's values once all controls exist.
			initializePrefsPanel();

		}

		public void initializePrefsPanel() {

			// With no format there is nothing to show, so the controls keep their current values.
			if (fFormat == null) {
				return;
			}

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
	 * Reads the stored template for an extension; if it is missing or empty, a default is chosen
	 * by case-insensitive match and saved, so later calls read it from Prefs. E.g. "PDF" reads
	 * rptgen.viewcmd.pdf and, if unset, gets and stores VIEW_CMD_OPEN. iExt must not be null.
	 */
	public static String getViewCommand(String iExt) {

		String cmdStr =
			Prefs.getStringPref(makeViewCommandPrefString(iExt), "");

		if (cmdStr == null || cmdStr.length() == 0) {
			// No extension opens the file in the editor.
			if (iExt.equalsIgnoreCase("")) {
				cmdStr = VIEW_CMD_TXT;
			} else if (iExt.equalsIgnoreCase("xml")) {
				cmdStr = VIEW_CMD_TXT;
			} else if (iExt.equalsIgnoreCase("sgml")) {
				cmdStr = VIEW_CMD_TXT;
			} else if (iExt.equalsIgnoreCase("txt")) {
				cmdStr = VIEW_CMD_TXT;
			} else if (iExt.equalsIgnoreCase("m")) {
				cmdStr = VIEW_CMD_TXT;

			} else if (iExt.equalsIgnoreCase("fo")) {
				cmdStr = VIEW_CMD_TXT;
			} else if (iExt.equalsIgnoreCase("tex")) {
				cmdStr = VIEW_CMD_TXT;
			} else if (iExt.equalsIgnoreCase("latex")) {
				cmdStr = VIEW_CMD_TXT;

			} else if (iExt.equalsIgnoreCase("rtf")) {
				cmdStr = VIEW_CMD_DOC;
			} else if (iExt.equalsIgnoreCase("doc")) {
				// Word files use docview without the UpdateFields argument.
				cmdStr = "docview('" + VIEW_KEY + "');";

			} else if (iExt.equalsIgnoreCase("htm")) {
				cmdStr = VIEW_CMD_WEB;
			} else if (iExt.equalsIgnoreCase("html")) {
				cmdStr = VIEW_CMD_WEB;

			} else if (iExt.equalsIgnoreCase("pdf")) {
				cmdStr = VIEW_CMD_OPEN;

			} else if (iExt.equalsIgnoreCase("mif")) {
				cmdStr = VIEW_CMD_SYS;

			} else if (iExt.equalsIgnoreCase("dvi")) {
				// DVI files go to xdvi through a shell escape.
				cmdStr = "! xdvi \"" + VIEW_KEY + "\" &";
			} else if (iExt.equalsIgnoreCase("ps")) {
				cmdStr = VIEW_CMD_SYS;
			} else {
				// Any other extension falls back to open().
				cmdStr = VIEW_CMD_OPEN;
			}
			setViewCommand(iExt, cmdStr);
		}

		return cmdStr;
	}

	public static String getViewCommandByFile(String iFile) {

		String pExt = "";

		// The extension is the text after the last dot: "report.HTML" gives "HTML" and the web
		// command, while a trailing dot or no dot gives "" and the editor command.
		int idx = iFile.lastIndexOf(".");
		if (idx >= 0 && idx != iFile.length()) {
			pExt = iFile.substring(idx + 1);
		}

		// Single quotes in the name are doubled so it stays inside the quoted MATLAB string. For
		// example, "it's.html" becomes "web(rptgen.file2urn('it''s.html'));". A "!" shell escape
		// command takes the name as is.
		String cmdStr = getViewCommand(pExt);
		return (
			StringUtils.replaceAllStrings(
				cmdStr,
				VIEW_KEY,
				cmdStr.trim().startsWith("!") ? iFile : StringUtils.replaceAllStrings(iFile, "'", "''")));
	}

	/**
	 * Overwrites the stored template; getViewCommand returns it for that extension from then on
	 * unless it is empty.
	 */
	public static void setViewCommand(String iExt, String iVal) {
		Prefs.setStringPref(makeViewCommandPrefString(iExt), iVal);
	}

	private static String makeViewCommandPrefString(String iExt) {
		// Lowercasing makes the stored entry case-insensitive, so "HTML" and "html" share one key.
		return "rptgen.viewcmd." + iExt.toLowerCase();
	}

	public static void setV1Compatibility(boolean iBool){
		Prefs.setBooleanPref(V1COMPATIBILITY, iBool);
	}
	public static boolean getV1Compatibility(){
		// Defaults to false when no pref is stored, while runtime animation below defaults to
		// true.
		return Prefs.getBooleanPref(V1COMPATIBILITY,false);
	}

	public static boolean getRuntimeAnimate(){
		return Prefs.getBooleanPref(RUNTIMEANIMATE,true);
	}
	public static void setRuntimeAnimate(boolean iBool){
		Prefs.setBooleanPref(RUNTIMEANIMATE, iBool);
	}


	//
	// Miscellaneous Prefs Panel
	//
	private class MiscPrefsPanel extends MJPanel {

		/**
		 * Each box writes its pref as soon as it is clicked.
		 */
		private MJCheckBox fControlV1Mode =
			new MJCheckBox(sRes.getString("prop.v1compatibility"));
		private MJCheckBox fControlAnimate =
			new MJCheckBox(sRes.getString("prop.RuntimeAnimate"));

		public MiscPrefsPanel() {
			super();
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

			setBorder(
				BorderFactory.createTitledBorder(
					new EtchedBorder(),
					sRes.getString("title.MiscPrefs")));

			add(fControlV1Mode);
			fControlV1Mode.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setV1Compatibility(fControlV1Mode.isSelected());
				}

			});

			add(fControlAnimate);
			fControlAnimate.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setRuntimeAnimate(fControlAnimate.isSelected());
				}

			});

			initializePrefsPanel();
		}

		public void initializePrefsPanel() {
			// Shows the stored values, or the defaults when nothing is stored.
			fControlV1Mode.setSelected(getV1Compatibility());
			fControlAnimate.setSelected(getRuntimeAnimate());
		}

	}

    public static String [] getHelpInfo(){
		// Returns the rptgen help map file name followed by the topic key for this page.
		return (new String [] {MLHelpServices.getMapfileName("rptgen","rptgen"),"prefs.OutputFormats"});
	}

}
