/*
 * Builds the Report Generator preferences panel and holds the static helpers that read and write
 * its preferences. The upper OutputFormatPanel edits one OutputFormat at a time, chosen in a combo
 * box: each control writes straight to that format object, and the ID, extension and reset
 * controls then reload all controls from it. The lower MiscPrefsPanel binds two check boxes to
 * boolean Prefs keys. The view-command helpers store one command per lower-cased format name, fill
 * in a default by format on first lookup, and put a file name in place of the VIEW_KEY
 * placeholder. Label text comes from a resource bundle loaded when the class initializes.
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
import java.awt.Container;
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
    //  Resource stuff
    private static ResourceBundle     sRes;

    //  Constants
    private static final String VIEW_KEY = "%<FileName>";
    /**
     * In each template, getViewCommandByFile replaces VIEW_KEY with the file name; the first four
     * fill the view-command combo box, while VIEW_CMD_OPEN is used only as a default in
     * getViewCommand.
     */
    private static final String VIEW_CMD_TXT = "edit('" + VIEW_KEY + "');";
    private static final String VIEW_CMD_WEB = "web(rptgen.file2urn('" + VIEW_KEY + "'));";
    private static final String VIEW_CMD_DOC = "docview('" + VIEW_KEY + "','UpdateFields');";
    private static final String VIEW_CMD_SYS = "! \"" + VIEW_KEY + "\" &";
    private static final String VIEW_CMD_OPEN = "open('" + VIEW_KEY + "');";

	/**
	 * Prefs keys for the two MiscPrefsPanel check boxes; the getters below give their defaults.
	 */
	private static final String RUNTIMEANIMATE = "rptgen.runtimeanimate";
    private static final String V1COMPATIBILITY = "rptgen.v1compatibility";

    /**
     * Single instance handed out by createPrefsPanel; it stays null until the first call.
     */
    private static MJPanel fPrefsPanel = null;

    //  Constructor
    public RptgenPrefsPanel () {
        super (new BorderLayout (5,5));

        this.add(new OutputFormatPanel(),BorderLayout.NORTH);
        this.add(new MiscPrefsPanel(),BorderLayout.CENTER);
    }

    public static MJPanel createPrefsPanel() {
	// Built once and reused, so every caller gets the same panel and the same edited format state.
	if (fPrefsPanel == null)
	    fPrefsPanel = new RptgenPrefsPanel();
	return fPrefsPanel;
    }
    
    public static void showPrefsDialog() {
        String panelName = "Report Generator";
        
	// The panel class is resolved by classForName once and cached in rptgenPrefsPanelClass; its
	// name is registered under panelName, and the dialog is then opened on that same name.
	MLPrefsDialogServices.registerPanel(panelName, 
            (RptgenPrefsPanel.rptgenPrefsPanelClass == null ? 
                RptgenPrefsPanel.rptgenPrefsPanelClass = RptgenPrefsPanel.classForName("com.mathworks.toolbox.rptgencore.tools.RptgenPrefsPanel") : 
                    RptgenPrefsPanel.rptgenPrefsPanelClass).getName());
	MLPrefsDialogServices.showPrefsDialog(panelName);
    } // End showPrefsDialog().

    /**
     * Does nothing: the misc check boxes already write Prefs when clicked, and the format controls
     * call the OutputFormat setters at once.
     */
    public static void commitPrefsChanges(boolean saveImmediate) {
    }
    
    //	++++++++++++++++++
    //	++ inner panel ++
    private class OutputFormatPanel extends MJPanel {
	/**
	 * Format whose settings the controls show and edit; it starts as "html", is replaced when
	 * another ID is picked, and initializePrefsPanel does nothing while it is null.
	 */
	private OutputFormat  fFormat;
	private MJComboBox    fControlID;
	private MJTextField   fControlExtension;
	private MJComboBox    fControlImageSL;
	private MJComboBox    fControlImageSF;
    private MJComboBox    fControlImageHG;
	private MJCheckBox    fControlVisible;
	private MJComboBox    fControlViewCmd;
	private MJButton      fReset;

	public OutputFormatPanel() {
	    super (new GridBagLayout());

	    //  Initialize variables
	    fFormat = OutputFormat.getFormat("html");
	    // Items are OutputFormat objects, which is why the ID listener can cast the selection back
	    // to OutputFormat.
	    fControlID = new MJComboBox(OutputFormat.listAllFormats());
	    fControlExtension = new MJTextField("");
	    fControlImageSL = new MJComboBox(ImageFormat.getAllFormatsSL());
	    fControlImageSF = new MJComboBox(ImageFormat.getAllFormatsSF());
        fControlImageHG = new MJComboBox(ImageFormat.getAllFormatsHG());
	    fControlVisible = new MJCheckBox(sRes.getString ("prop.Visible"));
	    // Only four presets are listed; the box is made editable below, so any typed command can
	    // be chosen too.
	    fControlViewCmd = new MJComboBox(new String[] {
		VIEW_CMD_TXT, VIEW_CMD_WEB, VIEW_CMD_DOC, VIEW_CMD_SYS});
        fReset = new MJButton(sRes.getString("action.Reset"));

	    //  Styles
	    GridBagConstraints gb1 = new GridBagConstraints();
	    // gb1 keeps labels at natural size in column 0, while gb2 puts fields in column 1 and
	    // gives them all spare width. Both share gridy, which each row advances before adding its
	    // label and field.
	    gb1.gridx = 0;
	    gb1.fill = GridBagConstraints.NONE;
	    gb1.anchor = GridBagConstraints.NORTHWEST;
	    gb1.weightx = 0.0D;

	    GridBagConstraints gb2 = new GridBagConstraints();
	    gb2.gridx = 1;
	    gb2.fill = GridBagConstraints.HORIZONTAL;
	    gb2.anchor = GridBagConstraints.NORTHWEST;
	    gb2.weightx = 1.0D;

	    //  Main group panel
	    setBorder(BorderFactory.createTitledBorder(new EtchedBorder(),
						       sRes.getString("title.FormatOptions")));

	    //  ID
	    gb1.gridy = gb2.gridy = 0;
	    add(new MJLabel(sRes.getString("prop.FormatID")),gb1);
	    add(fControlID,gb2);
	    // Picking another format swaps fFormat and reloads every control from it, so the fields do
	    // not keep values from the previous format.
	    fControlID.addActionListener(new ActionListener() { 
		public void actionPerformed(ActionEvent e) {
		    fFormat = (OutputFormat)fControlID.getSelectedItem();
		    initializePrefsPanel();
		}});

	    //  Extension
	    gb1.gridy = ++gb2.gridy;
	    gb1.gridy = ++gb2.gridy;
	    add(new MJLabel(sRes.getString("prop.Extension")),gb1);
	    add(fControlExtension,gb2);
	    // The extension is stored on Enter and again on focus loss, and each time the controls are
	    // reloaded from the format so they show what it kept.
	    fControlExtension.addActionListener(new ActionListener() { 
		public void actionPerformed(ActionEvent e) {
		    fFormat.setExtension(fControlExtension.getText());
		    initializePrefsPanel();
		}});
	    fControlExtension.addFocusListener(new FocusListener() { 
		public void focusGained(FocusEvent e) { }
		public void focusLost(FocusEvent e) {
		    fFormat.setExtension(fControlExtension.getText());
		    initializePrefsPanel();
		}});

	    //  Image format (static lines)
	    gb1.gridy = ++gb2.gridy;
	    add(new MJLabel(sRes.getString("prop.ImageFormatSL")),gb1);
	    add(fControlImageSL,gb2);
	    // Image and visibility choices go straight into the format without reloading the other
	    // controls.
	    fControlImageSL.addActionListener(new ActionListener() { 
		public void actionPerformed(ActionEvent e) {
		    fFormat.setImageFormatSL((ImageFormat) fControlImageSL.getSelectedItem());
		}});

	    //  Image format (static filled)
	    gb1.gridy = ++gb2.gridy;
	    add(new MJLabel(sRes.getString("prop.ImageFormatSF")),gb1);
	    add(fControlImageSF,gb2);
	    fControlImageSF.addActionListener(new ActionListener() { 
		public void actionPerformed(ActionEvent e) {
		    fFormat.setImageFormatSF((ImageFormat) fControlImageSF.getSelectedItem());
		}});

	    //  Image format (hardcopy)
	    gb1.gridy = ++gb2.gridy;
	    add(new MJLabel(sRes.getString("prop.ImageFormatHG")),gb1);
	    add(fControlImageHG,gb2);
	    fControlImageHG.addActionListener(new ActionListener() { 
		public void actionPerformed(ActionEvent e) {
		    fFormat.setImageFormatHG((ImageFormat) fControlImageHG.getSelectedItem());
		}});

	    //  Visible
	    gb1.gridy = ++gb2.gridy;
	    add(new MJLabel(""),gb1);
	    add(fControlVisible,gb2);
	    fControlVisible.addActionListener(new ActionListener() { 
		public void actionPerformed(ActionEvent e) {
		    fFormat.setVisible(fControlVisible.isSelected());
		}});

	    //  View Command
	    gb1.gridy = ++gb2.gridy;
	    add(new MJLabel(sRes.getString("prop.ViewCommand")),gb1);
	    // Editable so a custom command can be typed; the listener turns whatever item is selected,
	    // preset or typed, into a string.
	    fControlViewCmd.setEditable(true);
	    add(fControlViewCmd,gb2);
	    fControlViewCmd.addActionListener(new ActionListener() { 
		public void actionPerformed(ActionEvent e) {
		    fFormat.setViewCommand(fControlViewCmd.getSelectedItem()
					   .toString());
		}});

	    //  Reset button
	    gb1.gridy = ++gb2.gridy;
	    add(new MJLabel(""),gb1);
	    add(fReset,gb2);
	    fReset.addActionListener(new ActionListener() { 
		public void actionPerformed(ActionEvent e) {
		    // Restores the format's defaults and then reloads the controls, which would otherwise
		    // keep showing the old values.
		    fFormat.resetToDefaults();
		    initializePrefsPanel();
		}});

	    //  Initialize all controls
	    initializePrefsPanel();
	}

	//  Initialize everything to the contents of the format
	public void initializePrefsPanel () {
	    if(fFormat == null) return;

	    // Pushes each property of fFormat into its control; runs at the end of construction and
	    // whenever the format, its extension or a reset changes it.
	    fControlID.setSelectedItem(fFormat);
	    fControlExtension.setText(fFormat.getExtension());
	    fControlImageSL.setSelectedItem(fFormat.getImageFormatSL());
	    fControlImageSF.setSelectedItem(fFormat.getImageFormatSF());
	    fControlImageHG.setSelectedItem(fFormat.getImageFormatHG());
	    fControlVisible.setSelected(fFormat.getVisible());
	    fControlViewCmd.setSelectedItem(fFormat.getViewCommand());
	}
    }

    //	++++++++++++++++++++++
    //	++ Misc prefs panel ++
    private class MiscPrefsPanel extends MJPanel {
	private MJCheckBox fControlV1Mode;
	private MJCheckBox fControlAnimate;

	/**
	 * Each check box writes its Prefs key as soon as it is clicked; the constructor ends by
	 * loading both boxes from the stored values.
	 */
	public MiscPrefsPanel() {
	    super();

	    fControlV1Mode = new MJCheckBox(sRes.getString("prop.v1compatibility"));
	    fControlAnimate = new MJCheckBox(sRes.getString("prop.RuntimeAnimate"));

	    // BoxLayout needs this panel as its target, so the layout is set after super() instead of
	    // being passed to it.
	    setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));

	    setBorder(BorderFactory.createTitledBorder(new EtchedBorder(),
						       sRes.getString("title.MiscPrefs")));
	    add(fControlV1Mode);
	    fControlV1Mode.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    setV1Compatibility(fControlV1Mode.isSelected());
		}});

	    add(fControlAnimate);
	    fControlAnimate.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    setRuntimeAnimate(fControlAnimate.isSelected());
		}});

	    initializePrefsPanel();
	}

	public void initializePrefsPanel () {
	    fControlV1Mode.setSelected(getV1Compatibility());
	    fControlAnimate.setSelected(getRuntimeAnimate());
	}
    }

    //	++++++++++++++++++++++
    //	++ standalone frame ++
    public void frameify() {
        // Shows this panel alone in a frame titled with the file name, which is disposed when
        // closed.
        String fName = "RptgenPrefsPanel.java";

	MJFrame lhFrame = new MJFrame(fName);
	lhFrame.setDefaultCloseOperation (WindowConstants.DISPOSE_ON_CLOSE);

	Container leCP = lhFrame.getContentPane();
	leCP.add(this,BorderLayout.CENTER);

	lhFrame.pack();
	lhFrame.setVisible(true);
	lhFrame.toFront();
    }


    //  ++++++++++++++++++++++++++++++++++++++++++++++++
    //  ++ Static utility functions for loading/saving ++
    //  ++++++++++++++++++++++++++++++++++++++++++++++++

    //  Get view command from format name 
    public static String getViewCommand (String format) {
	// A stored non-empty command wins; the empty default marks an unset key. Otherwise a default
	// is picked by case-insensitive format name, e.g. "HTML" gives VIEW_CMD_WEB, and it is written
	// to Prefs under rptgen.viewcmd.html so the next call returns it from there.
	String cmd = Prefs.getStringPref(makeViewCommandPrefString(format),
					 "");
	if(cmd != null && cmd.length() != 0) return cmd;

	// An empty format, as from a file with no extension, opens in the editor like the plain-text
	// formats below.
	if     (format.equalsIgnoreCase("")) {
	    cmd = VIEW_CMD_TXT;
	}
	else if(format.equalsIgnoreCase("xml")) {
	    cmd = VIEW_CMD_TXT;
	}
	else if(format.equalsIgnoreCase("sgml")) {
	    cmd = VIEW_CMD_TXT;
	}
	else if(format.equalsIgnoreCase("txt")) {
	    cmd = VIEW_CMD_TXT;
	}
	else if(format.equalsIgnoreCase("m")) {
	    cmd = VIEW_CMD_TXT;
	}
	else if(format.equalsIgnoreCase("fo")) {
	    cmd = VIEW_CMD_TXT;
	}
	else if(format.equalsIgnoreCase("tex")) {
	    cmd = VIEW_CMD_TXT;
	}
	else if(format.equalsIgnoreCase("latex")) {
	    cmd = VIEW_CMD_TXT;
	}
	else if(format.equalsIgnoreCase("rtf")) {
	    cmd = VIEW_CMD_DOC;
	}
	else if(format.equalsIgnoreCase("doc")) {
	    // Same as VIEW_CMD_DOC without the 'UpdateFields' argument.
	    cmd = "docview('" + VIEW_KEY + "');";
	}
	else if(format.equalsIgnoreCase("htm")) {
	    cmd = VIEW_CMD_WEB;
	}
	else if(format.equalsIgnoreCase("html")) {
	    cmd = VIEW_CMD_WEB;
	}
	else if(format.equalsIgnoreCase("pdf")) {
	    cmd = VIEW_CMD_OPEN;
	}
	else if(format.equalsIgnoreCase("mif")) {
	    cmd = VIEW_CMD_SYS;
	}
        else if(format.equalsIgnoreCase("dvi")) {
              // Starts with "!", so getViewCommandByFile inserts the name without quote doubling.
              cmd = "! xdvi \"" + VIEW_KEY + "\" &";
        }
        else if(format.equalsIgnoreCase("ps")) {
            cmd = VIEW_CMD_SYS;
        }
	else {
	    // Any format not listed falls back to open.
	    cmd = VIEW_CMD_OPEN;
	} 
 
	setViewCommand(format,cmd);
	return cmd;
    }
 
    //  Get view command from file name
    public static String getViewCommandByFile (String fileName) {
        String format;
	// The format is the text after the last dot: "report.v2.html" gives "html", "report." gives ""
	// and a name with no dot gives "". A dot in a folder name counts too, so "/a.b/file" gives
	// "b/file", which falls to the open default.
	int ldot = fileName.lastIndexOf(".");
	if(ldot >= 0 && ldot != fileName.length()) {
	    format = fileName.substring(ldot+1);
	}
	else {
	    format = "";
	}

	// Single quotes are doubled so the name stays inside the MATLAB quoted string, e.g. "it's.txt"
	// gives edit('it''s.txt'); a "!" shell escape command takes the name as is.
	String cmd = getViewCommand(format);
	// The command is trimmed first, so spaces before "!" still select the unescaped file name.
	return StringUtils.replaceAllStrings(cmd,
           VIEW_KEY,cmd.trim().startsWith("!") ? fileName : StringUtils.replaceAllStrings(fileName,"'","''") );
     }

    //  Set view command
    public static void setViewCommand (String format, String cmd) {
	// Overwrites any stored command, including a default written earlier by getViewCommand.
	Prefs.setStringPref(makeViewCommandPrefString(format), cmd);
    }

    private static String makeViewCommandPrefString(String format) {
	// Lower-casing makes the key independent of the case of the format name, so "PDF" and "pdf"
	// share one preference.
	return "rptgen.viewcmd." + format.toLowerCase();
    }

    // Enables or disables v1 compatibility
    public static void setV1Compatibility (boolean enable) {
	Prefs.setBooleanPref(V1COMPATIBILITY,enable);
    }

    public static boolean getV1Compatibility () {
	// False until set.
	return Prefs.getBooleanPref(V1COMPATIBILITY,false);
    }

	public static boolean getRuntimeAnimate () {
		// True until set, so animation is on until turned off.
		return Prefs.getBooleanPref(RUNTIMEANIMATE,true);
	}

	public static void setRuntimeAnimate (boolean enable) {
		Prefs.setBooleanPref(RUNTIMEANIMATE,enable);
	}

    
    /**
     * Returns the rptgen help map file name and this panel's topic ID, in that order.
     */
    public static String[] getHelpInfo () {
        String[] info = new String[2];
        info[0] = MLHelpServices.getMapfileName("rptgen","rptgen");
        info[1] = "prefs.OutputFormats";
        return info;
    }

    static {
        // Runs at class initialization, before any panel can be built, since both inner panel
        // constructors read their labels from sRes; a missing bundle makes getBundle throw
        // MissingResourceException.
        sRes = ResourceBundle.getBundle("com.mathworks.toolbox.rptgencore.tools.resources.RES_RptgenPrefsPanel");
    }

    static Class rptgenPrefsPanelClass;
    
    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so
     * showPrefsDialog needs no throws clause.
     */
    static Class classForName (String className) {
        Class theClass = null;
        
        try {
            theClass = Class.forName(className);
        }
        catch (ClassNotFoundException class_not_found_exception) {
            throw new NoClassDefFoundError(class_not_found_exception.getMessage());
        }
        
        return theClass;
    }
}
