/*
 * Builds the Report Generator preferences panel and supplies the static helpers that read and
 * write its settings. The panel stacks an output-format section, whose controls edit one
 * OutputFormat object picked from a combo box, above a section of two check boxes bound to boolean
 * preferences. getViewCommandByFile maps a file name to a MATLAB command through getViewCommand.
 * getViewCommand reads a per-extension preference, and when none is set it picks a built-in
 * default and stores it. When MATLAB's isdeployed reports true, it returns a message command
 * instead. createPrefsPanel caches one panel instance in a static field and reuses it.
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
import javax.swing.BoxLayout;
import javax.swing.WindowConstants;

public class RptgenPrefsPanel extends MJPanel {
	
	/**
	 * Label and title text for both sections is looked up here by key; a key absent from the
	 * bundle makes getString throw MissingResourceException while a section is being built.
	 */
	private static ResourceBundle sRes = ResourceBundle.getBundle(
			"com.mathworks.toolbox.rptgencore.tools.resources.RES_RptgenPrefsPanel");       
	
	/**
	 * Placeholder that every view command carries; getViewCommandByFile swaps it for the actual
	 * file name, so a command typed by the user must contain it to receive the file.
	 */
	private static final String VIEW_KEY         = "%<FileName>";
	private static final String VIEW_CMD_TXT     = "edit('"    + VIEW_KEY + "');";
	private static final String VIEW_CMD_WEB     = "web(rptgen.file2urn('"     + VIEW_KEY + "'));";
	private static final String VIEW_CMD_DOC     = "docview('"    + VIEW_KEY + "','UpdateFields');";
	/**
	 * A leading "!" makes MATLAB pass the rest to the operating system shell, and the trailing "&"
	 * runs it in the background; getViewCommandByFile checks for that "!" to decide how to insert
	 * the name.
	 */
	private static final String VIEW_CMD_SYS     = "! \""      + VIEW_KEY + "\" &";
	private static final String VIEW_CMD_OPEN    = "open('"    + VIEW_KEY + "');";
	private static final String VIEW_CMD_PDF     = "pdfmanage('open', '"    + VIEW_KEY + "');";
	/**
	 * Returned instead of any stored command when isDeployed is true, so the file is not opened
	 * and only a message is displayed.
	 */
	private static final String VIEW_DEPLOYED    = 
			"disp('"    + VIEW_KEY + " cannot be viewed in a compiled application.  Please use an external application to open.')";
	
	/**
	 * Defaults to true when unset (see getRuntimeAnimate), while the key below defaults to false.
	 */
	private static final String RUNTIMEANIMATE = "rptgen.runtimeanimate";
	private static final String V1COMPATIBILITY = "rptgen.v1compatibility";
	
	/**
	 * Shared by every caller of createPrefsPanel, so control state survives between uses of the
	 * panel.
	 */
	private static MJPanel fPrefsPanel = null;
	
	public RptgenPrefsPanel() {
		// The 5-pixel gaps separate the format section (top) from the misc section (center).
		super(new BorderLayout(5,5));
		add(new OutputFormatPanel(), BorderLayout.NORTH);
		add(new MiscPrefsPanel(), BorderLayout.CENTER);
	}
	
	/**
	 * Creates the panel on first call only; later calls return that same instance.
	 */
	public static MJPanel createPrefsPanel() {
		if(fPrefsPanel == null)
			fPrefsPanel = new RptgenPrefsPanel();
		return fPrefsPanel;
	}
	
	/**
	 * The panel is registered under its display name and class name before the dialog is asked to
	 * show that name, so the dialog can find it.
	 */
	public static void showPrefsDialog() {
		String panelname = "Report Generator";
		MLPrefsDialogServices.registerPanel(
          	panelname, RptgenPrefsPanel.class.getName());
        
        MLPrefsDialogServices.showPrefsDialog(panelname);
	}
	
	/**
	 * Nothing is left to commit: the check boxes write their preferences as soon as they are
	 * clicked, and the format controls call setters on the OutputFormat object directly.
	 */
	public static void commitPrefsChanges(boolean restart) {
		// no-op
	}
	
	/**
	 * Shows the panel alone in a frame that is disposed when closed, outside the preferences
	 * dialog.
	 */
	public void frameify() {
		MJFrame f = new MJFrame("RptgenPrefsPanel.java");
		f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		f.getContentPane().add(this, BorderLayout.CENTER);
		f.pack();
		f.setVisible(true);
		f.toFront();
	}
	
	/**
	 * Two check boxes, each writing its boolean preference straight through the static setters
	 * when clicked.
	 */
	private class MiscPrefsPanel extends MJPanel {
		private MJCheckBox fControlV1Mode;
		private MJCheckBox fControlAnimate;
		
		public MiscPrefsPanel() {
			super();
			
			fControlV1Mode = new MJCheckBox(sRes.getString("prop.v1compatibility"));
			fControlAnimate = new MJCheckBox(sRes.getString("prop.RuntimeAnimate"));
			
			setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
			setBorder(BorderFactory.createTitledBorder(
					sRes.getString("title.MiscPrefs")));
			add(fControlV1Mode);
			
			fControlV1Mode.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					setV1Compatibility(fControlV1Mode.isSelected());
				}
			});
			
			add(fControlAnimate);
			fControlAnimate.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					setRuntimeAnimate(fControlAnimate.isSelected());
				}
			});
		
			// Runs after the listeners are attached, so the boxes start out showing the stored
			// values (false and true when unset).
			initializePrefsPanel();
		}
		
		public void initializePrefsPanel() {
			fControlV1Mode.setSelected(getV1Compatibility());
			fControlAnimate.setSelected(getRuntimeAnimate());
		}		
	}
	
	/**
	 * Edits one OutputFormat at a time, held in fFormat; each control's listener pushes its value
	 * into fFormat, and initializePrefsPanel pulls fFormat's values back into the controls.
	 */
	private class OutputFormatPanel extends MJPanel {
		
		private OutputFormat fFormat;
		
		private MJComboBox fControlID;
		private MJTextField fControlExtension;
		private MJComboBox fControlImageSL;
		private MJComboBox fControlImageSF;
		private MJComboBox fControlImageHG;
		private MJCheckBox fControlVisible;
		private MJComboBox fControlViewCmd;
		private MJButton fReset;
		
		public OutputFormatPanel() {
			super(new GridBagLayout());
			// The panel opens on the html format until the user picks another from fControlID.
			fFormat = OutputFormat.getFormat("html");
            
			fControlID = new MJComboBox(OutputFormat.listAllFormats());
			fControlExtension = new MJTextField("");
			fControlImageSL = new MJComboBox(ImageFormat.getAllFormatsSL());
			fControlImageSF = new MJComboBox(ImageFormat.getAllFormatsSF());
			fControlImageHG = new MJComboBox(ImageFormat.getAllFormatsHG());
			fControlVisible = new MJCheckBox(sRes.getString("prop.Visible"));
			// Only four presets are listed; the box is made editable further down so any other
			// command can be typed.
			fControlViewCmd = new MJComboBox(new String[]{
					VIEW_CMD_TXT, VIEW_CMD_WEB, VIEW_CMD_DOC, VIEW_CMD_SYS});
			fReset = new MJButton(sRes.getString("action.Reset"));
            
            // Labels sit in column 0 at natural size, controls in column 1 stretch to take all
            // extra width; GridBagLayout copies the constraints on each add, so both objects are
            // reused row after row by bumping gridy.
            GridBagConstraints gbcLabel = new GridBagConstraints();
            gbcLabel.gridx = 0;
            gbcLabel.fill = GridBagConstraints.NONE;
            gbcLabel.anchor = GridBagConstraints.NORTHWEST;
            gbcLabel.weightx = 0.0;
            
            GridBagConstraints gbcControl = new GridBagConstraints();
            gbcControl.gridx = 1;
            gbcControl.fill = GridBagConstraints.HORIZONTAL;
            gbcControl.anchor = GridBagConstraints.NORTHWEST;
            gbcControl.weightx = 1;
            
            setBorder(BorderFactory.createTitledBorder(sRes.getString("title.FormatOptions")));
            
            gbcLabel.gridy = 0;
            gbcControl.gridy = 0;
            add(new MJLabel(sRes.getString("prop.FormatID")), gbcLabel);
            add(fControlID, gbcControl);
            fControlID.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // Switching formats makes the chosen object the edit target, then
                            // reloads every control so they show that format's settings.
                            fFormat = (OutputFormat)fControlID.getSelectedItem();
                            initializePrefsPanel();
                        }
                    }
                );
            
            gbcLabel.gridy++; gbcControl.gridy = gbcLabel.gridy;
            gbcLabel.gridy++; gbcControl.gridy = gbcLabel.gridy;
            add(new MJLabel(sRes.getString("prop.Extension")), gbcLabel);
            add(fControlExtension, gbcControl);
            fControlExtension.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // Enter and focus loss do the same two writes, so the extension is
                            // saved whichever way the user leaves the field, along with whatever
                            // view command the box currently shows.
                            fFormat.setExtension(fControlExtension.getText());
                            fFormat.setViewCommand(fControlViewCmd.getSelectedItem().toString());
                        }
                    }
                );
            fControlExtension.addFocusListener(
                    new FocusListener() {
                        public void focusGained(FocusEvent fe) { }
                        public void focusLost(FocusEvent fe) {
                            fFormat.setExtension(fControlExtension.getText());
                            fFormat.setViewCommand(fControlViewCmd.getSelectedItem().toString());
                        }
                    }
                );
            
            gbcLabel.gridy++; gbcControl.gridy = gbcLabel.gridy;
            add(new MJLabel(sRes.getString("prop.ImageFormatSL")), gbcLabel);
            add(fControlImageSL, gbcControl);
            fControlImageSL.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            fFormat.setImageFormatSL((ImageFormat)fControlImageSL.getSelectedItem());
                        }
                    }
                );
            
            gbcLabel.gridy++; gbcControl.gridy = gbcLabel.gridy;
            add(new MJLabel(sRes.getString("prop.ImageFormatSF")), gbcLabel);
            add(fControlImageSF, gbcControl);
            fControlImageSF.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            fFormat.setImageFormatSF((ImageFormat)fControlImageSF.getSelectedItem());
                        }
                    }
                );
            
            gbcLabel.gridy++; gbcControl.gridy = gbcLabel.gridy;
            add(new MJLabel(sRes.getString("prop.ImageFormatHG")), gbcLabel);
            add(fControlImageHG, gbcControl);
            fControlImageHG.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            fFormat.setImageFormatHG((ImageFormat)fControlImageHG.getSelectedItem());
                        }
                    }
                );
            
            gbcLabel.gridy++; gbcControl.gridy = gbcLabel.gridy;
            add(new MJLabel(""), gbcLabel);
            add(fControlVisible, gbcControl);
            fControlVisible.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            fFormat.setVisible(fControlVisible.isSelected());
                        }
                    }
                );
            
            gbcLabel.gridy++; gbcControl.gridy = gbcLabel.gridy;
            add(new MJLabel(sRes.getString("prop.ViewCommand")), gbcLabel);
            // Lets the user enter a custom command; getSelectedItem then returns the typed text,
            // which is stored via toString.
            fControlViewCmd.setEditable(true);
            add(fControlViewCmd, gbcControl);
            fControlViewCmd.addActionListener(
            		new ActionListener() {
            			public void actionPerformed(ActionEvent e) {
                            fFormat.setViewCommand(fControlViewCmd.getSelectedItem().toString());
            			}
            		}   		
            	);
            
            gbcLabel.gridy++; gbcControl.gridy = gbcLabel.gridy;
            add(new MJLabel(""), gbcLabel);
            add(fReset, gbcControl);
            fReset.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // Defaults are restored on the object first, then the controls are
                            // reloaded so they show the restored values.
                            fFormat.resetToDefaults();
                            initializePrefsPanel();
                        }
                    }
                );
            
            // Fills the controls from the initial html format once every control and listener is
            // in place.
            initializePrefsPanel();
		}
		
		public void initializePrefsPanel() {
            // With no format to show, the controls keep whatever they currently display.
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
    
    /**
     * Asks MATLAB's isdeployed function for a boolean array and reads its first element; any
     * exception, such as MATLAB being unavailable, leaves the answer false, so commands are then
     * looked up normally.
     */
    private static boolean isDeployed() {
           boolean yesno = false;
           try {
                   yesno = ((boolean[])Matlab.mtFeval("isdeployed", new Object[0], 0))[0];
           } catch (Exception e ) {
                // Do nothing, yesno = false;
           }
           return yesno;
    }
    
	/**
	 * The extension must not be null, because building the preference key lowercases it. A stored
	 * non-empty command wins. Otherwise the extension, compared without case, picks a default that
	 * is written back, so the next call reads it from preferences. For example, "PDF" with nothing
	 * stored yields VIEW_CMD_PDF, saved under "rptgen.viewcmd.pdf". An extension matching no
	 * listed case, such as "xls", gets VIEW_CMD_OPEN.
	 */
	public static String getViewCommand(String extension) {
        String cmd = "";
        
        if (isDeployed()) {
                cmd = VIEW_DEPLOYED;
        } else { 
           	cmd = Prefs.getStringPref(makeViewCommandPrefString(extension), "");
	            if (cmd == null || cmd.length() == 0){
					// The empty extension comes from a file name with no dot or one ending in a
					// dot, and opens in the text editor.
					if (extension.equalsIgnoreCase("")) {
						cmd = VIEW_CMD_TXT;
					} else if (extension.equalsIgnoreCase("xml")) {
						cmd = VIEW_CMD_TXT;
					} else if (extension.equalsIgnoreCase("sgml")) {
						cmd = VIEW_CMD_TXT;
					} else if (extension.equalsIgnoreCase("txt")) {
						cmd = VIEW_CMD_TXT;
					} else if (extension.equalsIgnoreCase("m")) {
						cmd = VIEW_CMD_TXT;
					} else if (extension.equalsIgnoreCase("fo")) {
						cmd = VIEW_CMD_TXT;
					} else if (extension.equalsIgnoreCase("tex")) {
						cmd = VIEW_CMD_TXT;
					} else if (extension.equalsIgnoreCase("latex")) {
						cmd = VIEW_CMD_TXT;
					} else if (extension.equalsIgnoreCase("rtf")) {
						cmd = VIEW_CMD_DOC;
					} else if (extension.equalsIgnoreCase("doc")) {
						cmd = "docview('" + VIEW_KEY + "');";
					} else if (extension.equalsIgnoreCase("htm")) {
						cmd = VIEW_CMD_WEB;
					} else if (extension.equalsIgnoreCase("html")) {
						cmd = VIEW_CMD_WEB;
					} else if (extension.equalsIgnoreCase("pdf")) {
						cmd = VIEW_CMD_PDF;
					} else if (extension.equalsIgnoreCase("mif")) {
						cmd = VIEW_CMD_SYS;
					} else if (extension.equalsIgnoreCase("dvi")) {
						cmd = "! xdvi \"" + VIEW_KEY + "\" &";
					} else if (extension.equalsIgnoreCase("ps")) {
						cmd = VIEW_CMD_SYS;
					} else {
						cmd = VIEW_CMD_OPEN;
					}
					setViewCommand(extension, cmd);
	            }       
        }
		return cmd;
	}
	
	/**
	 * Takes the text after the last dot as the extension and fills the chosen command's
	 * placeholder with the file name. For example, "report.html" with no stored preference gives
	 * "web(rptgen.file2urn('report.html'));". With no dot, fileID stays "" and the text-editor
	 * command is used.
	 */
	public static String getViewCommandByFile(String filename) {
		String fileID = "";
		int dotPos = filename.lastIndexOf(".");
		if (dotPos >= 0 && dotPos != filename.length()) {
			fileID = filename.substring(dotPos + 1);
		}
		// Single quotes are doubled because the name lands inside a quoted MATLAB string:
		// "a'b.txt" becomes edit('a''b.txt');. A "!" shell escape command takes the name as is.
		String cmd = getViewCommand(fileID);
		return StringUtils.replaceAllStrings(
				cmd, 
				VIEW_KEY, 
				cmd.trim().startsWith("!") ? filename : StringUtils.replaceAllStrings(filename, "'", "''"));
	}
	
	/**
	 * Stores the command under the lowercased extension key, so "HTML" and "html" share one entry.
	 */
	public static void setViewCommand(String extension, String cmd) {
		Prefs.setStringPref(makeViewCommandPrefString(extension), cmd);
	}
	
	/**
	 * For example, "Pdf" becomes "rptgen.viewcmd.pdf".
	 */
	private static String makeViewCommandPrefString(String extension) {
		return "rptgen.viewcmd." + extension.toLowerCase();
	}
	
	public static void setV1Compatibility(boolean isTrue) {
		Prefs.setBooleanPref(V1COMPATIBILITY, isTrue);
	}
	
	/**
	 * Unset means false, so the box starts cleared.
	 */
	public static boolean getV1Compatibility() {
		return Prefs.getBooleanPref(V1COMPATIBILITY, false);
	}

    /**
     * Unset means true, so the box starts checked.
     */
    public static boolean getRuntimeAnimate() {
		return Prefs.getBooleanPref(RUNTIMEANIMATE, true);
	}
	public static void setRuntimeAnimate(boolean isTrue) {
		Prefs.setBooleanPref(RUNTIMEANIMATE, isTrue);
	}

    /**
     * Pairs the map file that MATLAB's help services return for rptgen with the help topic ID for
     * the output-format preferences.
     */
    public static String[] getHelpInfo(){
		// {mapfileLocation, targetHelpID}
		return new String[]{  
		        MLHelpServices.getMapfileName("rptgen","rptgen"),
	            "prefs.OutputFormats"
		};
	}


}
