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

/********************************************************************
 * A panel containing all the Report Generator preferences controls.
 ********************************************************************/
 public class RptgenPrefsPanel extends MJPanel {
	
	/*****************************************************************
	 * The resource bundle containing information about ResourceStrings.
	 *****************************************************************/
	private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.rptgencore.tools.resources.RES_RptgenPrefsPanel");
	
	/*****************************************************************
	 * Preferences regarding the view command for each output format.
	 *****************************************************************/
	private static final String VIEW_KEY     = "%<FileName>";
	/**
	 * Each command holds VIEW_KEY, which getViewCommandByFile replaces with the escaped file path.
	 */
	private static final String VIEW_CMD_TXT = "edit('" + VIEW_KEY + "');";
	private static final String VIEW_CMD_WEB = "web(rptgen.file2urn('" + VIEW_KEY + "'),'-browser');";		
	private static final String VIEW_CMD_DOC = "docview('" + VIEW_KEY + "','-UpdateFields');";
	/**
	 * The "!" prefix hands the rest to the operating system and the trailing "&" runs it without
	 * waiting; the path sits in double quotes so spaces survive.
	 */
	private static final String VIEW_CMD_SYS = "! \"" + VIEW_KEY + "\" &";
	
	/*****************************************************************
	 * Runtime animation preference name.
	 *****************************************************************/
	private static final String RUNTIMEANIMATE = "rptgen.runtimeanimate";

	/*****************************************************************
	 * V1 compatibility preference name.
	 *****************************************************************/
	private static final String V1COMPATIBILITY = "rptgen.v1compatibility";
	
	/*****************************************************************
	 * A singleton RptgenPrefsPanel returned by createPrefsPanel.
	 *****************************************************************/
	private static MJPanel fPrefsPanel = null;
	
	/*****************************************************************
	 * Creates the panel with the output format and miscellaneous
	 * preferences sections.
	 *****************************************************************/
	public RptgenPrefsPanel() {
		// Leaves 5-pixel gaps between the format section and the miscellaneous section.
		super(new BorderLayout(5, 5));

		add(new OutputFormatPanel(),"North");
		add(new MiscPrefsPanel(),   "Center");
	}

	/**
	 * Every call after the first returns the same panel.
	 */
	public static MJPanel createPrefsPanel() {
		if (fPrefsPanel == null) {
			fPrefsPanel = new RptgenPrefsPanel();
		}
		return fPrefsPanel;
	}
	
	public static void showPrefsDialog() {
		String panelTitle = "Report Generator";
		// The panel is registered under its class name before the dialog is asked to show it by
		// title.
		MLPrefsDialogServices.registerPanel(panelTitle, RptgenPrefsPanel.class.getName());
		MLPrefsDialogServices.showPrefsDialog(panelTitle);
	}
	
	/*****************************************************************
	 * Performs no work; preferences are stored as the controls change.
	 *
	 * @param withReinit Unused
	 *****************************************************************/
	public static void commitPrefsChanges(boolean withReinit) {
	}
	
	/*****************************************************************
	 * Shows this panel in its own frame.
	 *****************************************************************/	
	public void frameify() {
		MJFrame frame = new MJFrame("RptgenPrefsPanel.java");
		// Closing the frame disposes only that frame and leaves the application running.
		frame.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(this,"Center");	
		frame.pack();
		frame.setVisible(true);
		frame.toFront();
	}

	/*****************************************************************
	 * Get the view command for a given file extension.
	 *
	 * @param fileExtension File extension (without dot).
	 * @return View command (with FileName key)
	 *****************************************************************/
	public static String getViewCommand(String fileExtension) {
		String prefStr = Prefs.getStringPref(makeViewCommandPrefString(fileExtension),"");
		// When no command is stored, the default for the extension is chosen and written back, so
		// the preference exists from then on and later edits to it take precedence.
		if (prefStr == null || prefStr.length() == 0) {
			// Extensions compare without case; any extension not listed falls through to the
			// system command.
			if (fileExtension.equalsIgnoreCase("")) {
				prefStr = VIEW_CMD_TXT;
			} else if (fileExtension.equalsIgnoreCase("xml")) {
				prefStr = VIEW_CMD_TXT;
			} else if (fileExtension.equalsIgnoreCase("sgml")) {
				prefStr = VIEW_CMD_TXT;
			} else if (fileExtension.equalsIgnoreCase("txt")) {
				prefStr = VIEW_CMD_TXT;
			} else if (fileExtension.equalsIgnoreCase("m")) {
				prefStr = VIEW_CMD_TXT;
			} else if (fileExtension.equalsIgnoreCase("fo")) {
				prefStr = VIEW_CMD_TXT;
			} else if (fileExtension.equalsIgnoreCase("rtf")) {
				prefStr = VIEW_CMD_DOC;
			} else if (fileExtension.equalsIgnoreCase("doc")) {
				prefStr = VIEW_CMD_DOC;
			} else if (fileExtension.equalsIgnoreCase("htm")) {
				prefStr = VIEW_CMD_WEB;
			} else if (fileExtension.equalsIgnoreCase("html")) {
				prefStr = VIEW_CMD_WEB;
			} else if (fileExtension.equalsIgnoreCase("pdf")) {
				prefStr = VIEW_CMD_WEB;
			} else if (fileExtension.equalsIgnoreCase("mif")) {
				prefStr = VIEW_CMD_SYS;
			} else if (fileExtension.equalsIgnoreCase("dvi")) {
				prefStr = VIEW_CMD_SYS;
			} else if (fileExtension.equalsIgnoreCase("ps")) {
				prefStr = VIEW_CMD_SYS;
			} else {
				prefStr = VIEW_CMD_SYS;
			}
			
			setViewCommand(fileExtension,prefStr);
		}
		return prefStr;
	}

	/*****************************************************************
	 * Get the view command for a given filename.
	 *
	 * @param fileName File to view (absolute path)
	 * @return View command, fully elaborated with absolute path.
	 *****************************************************************/
	public static String getViewCommandByFile(String fileName) {
		String ext;
	
		// A name with no dot and a name ending in a dot both give an empty extension, e.g. "out"
		// and "out." map to "", while "a.PDF" maps to "PDF".
		int extPos = fileName.lastIndexOf(".");
		if (extPos < 0 || extPos == fileName.length()) {
			ext = "";
		} else {
			ext = fileName.substring(extPos+1);
		}
		
		String viewCommand = getViewCommand(ext);
		// Single quotes are doubled because the MATLAB commands wrap the path in a quoted string.
		// This runs before substitution so the template's own quotes stay intact, e.g.
		// "C:\it's.txt" with the text command gives "edit('C:\it''s.txt');". A "!" shell escape
		// command takes the name as is.
		if (!viewCommand.trim().startsWith("!"))
			fileName = StringUtils.replaceAllStrings(fileName,"'", "''");
		
		viewCommand = StringUtils.replaceAllStrings(viewCommand, VIEW_KEY, fileName);
		return viewCommand;
	}

	/*****************************************************************
	 * Sets the view command for a OutputFormat
	 *
	 * @param fileExtension File extension (without dot).
	 * @param viewCommand View command
	 *****************************************************************/
	public static void setViewCommand(String fileExtension, String viewCommand) {
		Prefs.setStringPref(makeViewCommandPrefString(fileExtension), viewCommand);
	}
	
	/*****************************************************************
	 * Make the preference string for view command
	 * @param fileExtension File extension to make preference for
	 * @return Preference name to use for preference
	 *****************************************************************/
	private static String makeViewCommandPrefString(String fileExtension) {
		// Lowercasing makes "PDF" and "pdf" share one preference, "rptgen.viewcmd.pdf".
		return new StringBuffer().append("rptgen.viewcmd.").append(fileExtension.toLowerCase()).toString();
	}

	/*****************************************************************
	 * Set the V1 compatibility preference
	 * @param val set as true to enable
	 *****************************************************************/
	public static void setV1Compatibility(boolean val) {
		Prefs.setBooleanPref(V1COMPATIBILITY,val);
	}

	/*****************************************************************
	 * Get v1compatibility preference
	 * @return State of the v1compatibility preference
	 *****************************************************************/
	public static boolean getV1Compatibility() { 
		return Prefs.getBooleanPref(V1COMPATIBILITY,false);
	}

	/*****************************************************************
	 * Get/set the preference that controls runtime animation.
	 * The default is to use runtime animation
	 *****************************************************************/
	public static boolean getRuntimeAnimate() {
		return Prefs.getBooleanPref(RUNTIMEANIMATE,true);
	}

	public static void setRuntimeAnimate(boolean val) {
		Prefs.setBooleanPref(RUNTIMEANIMATE,val);
	}
	
	/**
	 * Returns the help map file and the topic id for the output formats section.
	 */
	public static String[] getHelpInfo() {
		return new String[] {
						MLHelpServices.getMapfileName("rptgen","rptgen"),"prefs.OutputFormats"
					};
	}
	
	/*****************************************************************
	 * Allow the user to modify output-format-specific preferences. All of
	 * the preferences are managed by the OutputFormat class. There is only
	 * one panel type, but every time a new format is selected or default
	 * preferences restored, the panel is completely reinitialized.
	 *****************************************************************/
	private class OutputFormatPanel extends MJPanel {

		/**************************************************************
		 * The format being edited; replaced any time the user
		 * changes format.
		 **************************************************************/
		private OutputFormat fFormat;

		/**************************************************************
		 * Control which updates fFormat
		 **************************************************************/
		private MJComboBox fControlID;

		/**************************************************************
		 * Control which updates fFormat
		 **************************************************************/
		private MJTextField fControlExtension;
		
		/**************************************************************
		 * Control which updates fFormat
		 **************************************************************/
		private MJComboBox fControlImageSL;

		/**************************************************************
		 * Control which updates fFormat
		 **************************************************************/
		private MJComboBox fControlImageSF;
		
		/**************************************************************
		 * Control which updates fFormat
		 **************************************************************/
		private MJComboBox fControlImageHG;
		
		/**************************************************************
		 * Control which updates fFormat
		 **************************************************************/
		private MJCheckBox fControlVisible;
		
		/**************************************************************
		 * Control which updates fFormat
		 **************************************************************/
		private MJComboBox fControlViewCmd;

		/**************************************************************
		 * Button resetting the format to its defaults
		 **************************************************************/
		private MJButton fReset;

		/*****************************************************************
		 * Creates a new OutputFormatPanel ready to display information
		 * about the default output format.
		 *****************************************************************/
		public OutputFormatPanel() {
			super(new GridBagLayout());
			
			// The panel starts on the "html" format.
			fFormat = OutputFormat.getFormat("html");
			
			fControlID         = new MJComboBox(OutputFormat.listAllFormats());
			fControlExtension  = new MJTextField("");
			fControlImageSL    = new MJComboBox(ImageFormat.getAllFormatsSL());
			fControlImageSF    = new MJComboBox(ImageFormat.getAllFormatsSF());
			fControlImageHG    = new MJComboBox(ImageFormat.getAllFormatsHG());
			fControlVisible    = new MJCheckBox(sRes.getString("prop.Visible"));
			fControlViewCmd    = new MJComboBox(new String[] {VIEW_CMD_TXT, VIEW_CMD_WEB, VIEW_CMD_DOC, VIEW_CMD_SYS });
			
			fReset             = new MJButton(sRes.getString("action.Reset"));
			
			// The label column keeps its natural width; the control column, with weightx 1.0 and
			// horizontal fill, takes all extra width.
			GridBagConstraints cLabel = new GridBagConstraints();
			cLabel.gridx = 0;
			cLabel.fill = GridBagConstraints.NONE;
			cLabel.anchor = GridBagConstraints.NORTHWEST;
			cLabel.weightx = 0.0;
			
			GridBagConstraints cControl = new GridBagConstraints();
			cControl.gridx = 1;
			cControl.fill = GridBagConstraints.HORIZONTAL;
			cControl.anchor = GridBagConstraints.NORTHWEST;
			cControl.weightx = 1.0;
		
			setBorder(BorderFactory.createTitledBorder(sRes.getString("title.FormatOptions")));
			
			
			cLabel.gridy   = 0;
			cControl.gridy = 0;
			add(new MJLabel(sRes.getString("prop.FormatID")),cLabel);
			add(fControlID,cControl);
			// Choosing a format swaps in that format's object and reloads every control from it.
			fControlID.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						fFormat = (OutputFormat) fControlID.getSelectedItem();
						initializePrefsPanel();
					}
				});

			// Row 1 is skipped, so the extension row sits at row 2 with an empty row above it.
			cLabel.gridy++;
			cControl.gridy = cLabel.gridy;
			
			cLabel.gridy++;
			cControl.gridy = cLabel.gridy;
			add(new MJLabel(sRes.getString("prop.Extension")),cLabel);
			add(fControlExtension,cControl);
			// Pressing Enter and leaving the field both commit the typed extension, and the
			// controls are then reloaded from the format.
			fControlExtension.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						fFormat.setExtension(fControlExtension.getText());
						initializePrefsPanel();
					}
				});
			fControlExtension.addFocusListener(
				new FocusListener() {
					public void focusGained(FocusEvent e) {
					}
					public void focusLost(FocusEvent e) {
						fFormat.setExtension(fControlExtension.getText());
						initializePrefsPanel();
					}
				});
			
			cLabel.gridy++;
			cControl.gridy = cLabel.gridy;
			add(new MJLabel(sRes.getString("prop.ImageFormatSL")),cLabel);
			add(fControlImageSL,cControl);
			// Image format and visibility changes are stored on the format at once and need no
			// reload of the other controls.
			fControlImageSL.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						fFormat.setImageFormatSL( (ImageFormat) fControlImageSL.getSelectedItem() );
					}
				});

			cLabel.gridy++;
			cControl.gridy = cLabel.gridy;
			add(new MJLabel(sRes.getString("prop.ImageFormatSF")),cLabel);
			add(fControlImageSF,cControl);
			fControlImageSF.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						fFormat.setImageFormatSF( (ImageFormat) fControlImageSF.getSelectedItem() );
					}
				});
			
			cLabel.gridy++;
			cControl.gridy = cLabel.gridy;
			add(new MJLabel(sRes.getString("prop.ImageFormatHG")),cLabel);
			add(fControlImageHG,cControl);
			fControlImageHG.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						fFormat.setImageFormatHG( (ImageFormat) fControlImageHG.getSelectedItem() );
					}
				});
			
			cLabel.gridy++;
			cControl.gridy = cLabel.gridy;
			add(new MJLabel(""),cLabel);
			add(fControlVisible,cControl);
			fControlVisible.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						fFormat.setVisible(fControlVisible.isSelected());
					}
				});

			cLabel.gridy++;
			cControl.gridy = cLabel.gridy;
			add(new MJLabel(sRes.getString("prop.ViewCommand")),cLabel);
			// Editable so a custom command can be typed besides the four defaults; the typed text
			// is stored through toString.
			fControlViewCmd.setEditable(true);
			add(fControlViewCmd,cControl);
			fControlViewCmd.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						fFormat.setViewCommand(fControlViewCmd.getSelectedItem().toString());
					}
				});

			cLabel.gridy++;
			cControl.gridy = cLabel.gridy;
			add(new MJLabel(""),cLabel);			
			add(fReset,cControl);
			fReset.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// After restoring defaults the controls are reloaded so they show the
						// restored values.
						fFormat.resetToDefaults();
						initializePrefsPanel();
					}
				});
			
			initializePrefsPanel();

		}

		public void initializePrefsPanel() {
			// With no format the controls keep their current values.
			if (fFormat == null)
				return;
			
			fControlID.setSelectedItem(fFormat);
			fControlExtension.setText(fFormat.getExtension());
			fControlImageSL.setSelectedItem(fFormat.getImageFormatSL());
			fControlImageSF.setSelectedItem(fFormat.getImageFormatSF());
			fControlImageHG.setSelectedItem(fFormat.getImageFormatHG());
			fControlVisible.setSelected(fFormat.getVisible());
			fControlViewCmd.setSelectedItem(fFormat.getViewCommand());
		}
		
	}	
	
	/*****************************************************************
	 * Set the V1 compatibility and runtime animation preferences
	 *****************************************************************/
	private class MiscPrefsPanel extends MJPanel {

		/**************************************************************
		 * Checkbox for V1 compatibility mode
		 **************************************************************/
		private MJCheckBox fControlV1Mode;

		/**************************************************************
		 * Control to turn off runtime animation
		 **************************************************************/
		private MJCheckBox fControlAnimate;

		/*****************************************************************
		 * Construct the panel and initialize it from the preferences.
		 *****************************************************************/
		public MiscPrefsPanel() {
			setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
			setBorder(BorderFactory.createTitledBorder(sRes.getString("title.MiscPrefs")));
			
			fControlV1Mode = new MJCheckBox(sRes.getString("prop.v1compatibility"));
			add(fControlV1Mode);
			// Each checkbox stores its preference as soon as it is toggled, which is why
			// commitPrefsChanges has nothing to do.
			fControlV1Mode.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						setV1Compatibility(fControlV1Mode.isSelected());
					}
				});
			
			fControlAnimate = new MJCheckBox(sRes.getString("prop.RuntimeAnimate"));
			add(fControlAnimate);
			fControlAnimate.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						setRuntimeAnimate(fControlAnimate.isSelected());
					}
				});
			
			initializePrefsPanel();
		}

		public void initializePrefsPanel() {
			// Controls start from the stored preferences, with animation on and V1 compatibility
			// off when none are stored.
			fControlV1Mode.setSelected(getV1Compatibility());
			fControlAnimate.setSelected(getRuntimeAnimate());
		}
		
	}
}
