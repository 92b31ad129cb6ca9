/*
 * Builds a Swing preferences panel with two titled sections, output-format options above and two
 * checkboxes below, and provides static accessors that keep Report Generator settings in the
 * MATLAB Prefs store. Each control saves its change right away. The checkboxes go through the
 * static set methods. The format section edits the OutputFormat held in fFormat and then re-reads
 * that object into its controls through initializePrefsPanel. View commands are stored per
 * lowercase extension. getViewCommand saves a default the first time an extension has no stored
 * value, and getViewCommandByFile puts the file name into the command. createPrefsPanel hands out
 * one shared panel.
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
import javax.swing.border.EtchedBorder;

/**
 * A collection of panels that provide a user interface for setting
 * various MATLAB Report Generator preferences.
 */

public class RptgenPrefsPanel extends MJPanel {
    
    /**
     * Labels and titles for both sections come from this bundle, loaded once when the class
     * initializes; ResourceBundle.getString throws MissingResourceException for an absent key.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.rptgencore.tools.resources.RES_RptgenPrefsPanel");

    /**
     * Command templates offered in the view-command combo box and used as defaults by
     * getViewCommand; getViewCommandByFile replaces VIEW_KEY in each of them with the file name.
     */
    private static final String VIEW_CMD_TXT = "edit('%<FileName>');";
    private static final String VIEW_CMD_WEB = "web(rptgen.file2urn('%<FileName>'));";
    private static final String VIEW_CMD_DOC = "docview('%<FileName>','UpdateFields');";
    /**
     * The leading "!" makes getViewCommandByFile insert the name without doubling single quotes;
     * the double quotes here enclose the name instead.
     */
    private static final String VIEW_CMD_SYS = "! \"%<FileName>\" &";
    /**
     * Not offered in the combo box, but used as the default for pdf and for any extension
     * getViewCommand does not list.
     */
    private static final String VIEW_CMD_OPEN = "open('%<FileName>');";
    private static final String VIEW_KEY = "%<FileName>";

    /**
     * Prefs keys for the two checkboxes in MiscPrefsPanel.
     */
    private static final String RUNTIMEANIMATE = "rptgen.runtimeanimate";
    private static final String V1COMPATIBILITY = "rptgen.v1compatibility";

    /**
     * Create a panel that the MATLAB Release Services Preference code
     * can use to display the Preferences dialog box.
     */
    
    public RptgenPrefsPanel() {
        // Gaps of 5 pixels; the format section sits at the top and the checkbox section takes the
        // remaining space.
        super(new BorderLayout(5, 5));
        add(new OutputFormatPanel(), BorderLayout.NORTH);
        add(new MiscPrefsPanel(),BorderLayout.CENTER);
    }
    
    /**
     * Holds the panel that createPrefsPanel returns; it is built on the first call and reused
     * afterwards.
     */
    private static MJPanel fPrefsPanel = null;

    /**
     * Creates a preferences panel so the Preferences dialog box operates.
     */
    
    public static MJPanel createPrefsPanel(){
        if(fPrefsPanel == null) {
            fPrefsPanel = new RptgenPrefsPanel();
        }
        return fPrefsPanel;
    }
    
    /**
     * Display the main Report Generator preferences dialog box.
     */
    
    public static void showPrefsDialog(){
        // The same name is used to register the panel and to open the dialog, so the two calls
        // must agree.
        String name = "Report Generator";

        // Register the name of the panel with the given class name.
        MLPrefsDialogServices.registerPanel(name, RptgenPrefsPanel.class.getName());
  
        // Show the Preferences Dialog, the string that is passed is the string group the tool was registered under.
        MLPrefsDialogServices.showPrefsDialog(name);
    }
    
    /**
     * Does nothing; the panel controls store their preferences as soon as they change.
     */
    public static void commitPrefsChanges(boolean commit) {
    }
    
    /**
     * Shows this panel in a standalone window that is disposed when closed; adding the panel to
     * the new frame moves it out of any container that already holds it.
     */
    public void frameify(){
        MJFrame frame = new MJFrame("RptgenPrefsPanel.java");
        frame.setDefaultCloseOperation(MJFrame.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(this,BorderLayout.CENTER);
        frame.pack();
        frame.setVisible(true);
        frame.toFront();
    }
    
    /**
     * Mirrors the two boolean prefs onto checkboxes, writing each click straight to Prefs.
     */
    private class MiscPrefsPanel extends MJPanel {
        
        private MJCheckBox fControlV1Mode 
            = new MJCheckBox(sRes.getString("prop.v1compatibility"));
        
        private MJCheckBox fControlAnimate
            = new MJCheckBox(sRes.getString("prop.RuntimeAnimate"));
        
        /**
         * initializePrefsPanel runs after the listeners are attached; setSelected on a checkbox
         * fires no ActionEvent, so loading the stored values does not write them back.
         */
        public MiscPrefsPanel() {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(BorderFactory.createTitledBorder(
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
        
        /**
         * Loads the stored values; with no stored pref, V1 compatibility shows unchecked and
         * animation shows checked.
         */
        public void initializePrefsPanel() {
            fControlV1Mode.setSelected(getV1Compatibility());
            fControlAnimate.setSelected(getRuntimeAnimate());
        }
    }
    
    /**
     * Edits one OutputFormat at a time. Choosing a format swaps fFormat and reloads every control
     * from it, and each other control writes its value into that object.
     */
    private class OutputFormatPanel extends MJPanel {
        
        /**
         * Starts on the html format; initializePrefsPanel does nothing while this is null.
         */
        private OutputFormat fFormat = OutputFormat.getFormat("html");
        
        private MJComboBox fControlID
            = new MJComboBox(OutputFormat.listAllFormats());
        
        private MJTextField fControlExtension 
            = new MJTextField("");
        
        private MJComboBox fControlImageSL
            = new MJComboBox(ImageFormat.getAllFormatsSL());
        
        private MJComboBox fControlImageSF
            = new MJComboBox(ImageFormat.getAllFormatsSF());
        
        private MJComboBox fControlImageHG
            = new MJComboBox(ImageFormat.getAllFormatsHG());
                
        private MJCheckBox fControlVisible
            = new MJCheckBox(sRes.getString("prop.Visible"));
        
        /**
         * Made editable further down, so besides these templates the user may type any command
         * containing %<FileName>.
         */
        private MJComboBox fControlViewCmd
            = new MJComboBox(new String[]{
                    VIEW_CMD_TXT,
                    VIEW_CMD_WEB, 
                    VIEW_CMD_DOC, 
                    VIEW_CMD_SYS});
        
        private MJButton fReset
            = new MJButton(sRes.getString("action.Reset"));
        
        /**
         * Column 0 holds labels at their natural size, and column 1 holds controls that stretch to
         * take all extra width; before each row, both constraints get the same gridy.
         */
        public OutputFormatPanel() {
            super(new GridBagLayout());
            GridBagConstraints gridConst = new GridBagConstraints();
            gridConst.gridx = 0;
            gridConst.fill = GridBagConstraints.NONE;
            gridConst.anchor = GridBagConstraints.NORTHWEST;
            gridConst.weightx = 0;

            GridBagConstraints gridConst2 = new GridBagConstraints();
            gridConst2.gridx = 1;
            gridConst2.fill = GridBagConstraints.HORIZONTAL;
            gridConst2.anchor = GridBagConstraints.NORTHWEST;
            gridConst2.weightx = 1;

            setBorder(BorderFactory.createTitledBorder(
                    new EtchedBorder(),
                    sRes.getString("title.FormatOptions")));
            
            gridConst.gridy = 0;
            gridConst2.gridy = 0;
            add(new MJLabel(sRes.getString("prop.FormatID")), gridConst);
            add(fControlID, gridConst2);            
            // Switching formats makes fFormat the chosen object, then refreshes the other controls
            // so they show that format's values.
            fControlID.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fFormat = (OutputFormat) fControlID.getSelectedItem();
                    initializePrefsPanel();
                }
            });
            
            gridConst.gridy++;
            gridConst2.gridy = gridConst.gridy;
            gridConst.gridy++;
            gridConst2.gridy = gridConst.gridy;
            add(new MJLabel(sRes.getString("prop.Extension")), gridConst);
            add(fControlExtension, gridConst2);
            // Pressing Enter saves the text into fFormat and reloads the controls.
            fControlExtension.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fFormat.setExtension(fControlExtension.getText());
                    initializePrefsPanel();
                }
            });
            // Saving on focus loss too keeps typed text that was never confirmed with Enter when
            // the user moves to another control.
            fControlExtension.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                }
                
                public void focusLost(FocusEvent e) {
                    fFormat.setExtension(fControlExtension.getText());
                    initializePrefsPanel();
                }
                
            });

            gridConst.gridy++;
            gridConst2.gridy = gridConst.gridy;
            add(new MJLabel(sRes.getString("prop.ImageFormatSL")), gridConst);
            add(fControlImageSL, gridConst2);
            // Each image combo writes only its own field of fFormat, so these listeners do not
            // reload the panel.
            fControlImageSL.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fFormat.setImageFormatSL(
                            (ImageFormat) fControlImageSL.getSelectedItem());
                }
            });
            
            gridConst.gridy++;
            gridConst2.gridy = gridConst.gridy;
            add(new MJLabel(sRes.getString("prop.ImageFormatSF")), gridConst);
            add(fControlImageSF, gridConst2);
            fControlImageSF.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fFormat.setImageFormatSF(
                            (ImageFormat) fControlImageSF.getSelectedItem());
                }
            });
            
            gridConst.gridy++;
            gridConst2.gridy = gridConst.gridy;
            add(new MJLabel(sRes.getString("prop.ImageFormatHG")), gridConst);
            add(fControlImageHG, gridConst2);
            fControlImageHG.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fFormat.setImageFormatHG(
                            (ImageFormat) fControlImageHG.getSelectedItem());
                }
            });

            gridConst.gridy++;
            gridConst2.gridy = gridConst.gridy;
            // An empty label fills column 0 so the checkbox lines up with the controls.
            add(new MJLabel(""), gridConst);
            add(fControlVisible, gridConst2);
            fControlVisible.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fFormat.setVisible(fControlVisible.isSelected());
                }
            });
            
            gridConst.gridy++;
            gridConst2.gridy = gridConst.gridy;
            add(new MJLabel(sRes.getString("prop.ViewCommand")), gridConst);
            fControlViewCmd.setEditable(true);
            add(fControlViewCmd, gridConst2);
            // getSelectedItem may be a template or typed text; toString gives the command string
            // in both cases.
            fControlViewCmd.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fFormat.setViewCommand(fControlViewCmd.getSelectedItem().toString());
                }
            });
            
            gridConst.gridy++;
            gridConst2.gridy = gridConst.gridy;
            add(new MJLabel(""), gridConst);
            add(fReset, gridConst2);
            // Restores fFormat's defaults, then reloads so the controls show the restored values.
            fReset.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fFormat.resetToDefaults();
                    initializePrefsPanel();
                }
            });
            
            // Fills the controls from the starting format once all rows exist.
            initializePrefsPanel();
        }
        
        /**
         * Copies every property of fFormat into its control, including the format choice itself.
         */
        public void initializePrefsPanel() {
            if (fFormat==null) return;
            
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
     * Given a file extension, return the command used to view the
     * file.  If %<FileName> is in the string, that token should be
     * replaced with the name of the file to view.
     */
    public static String getViewCommand(String fileExtension) {
        
        // Passing "" as the fallback means an absent pref and an empty stored command are treated
        // alike.
        String cmd = Prefs.getStringPref(
                makeViewCommandPrefString(fileExtension), "");
        
        // The default is chosen by case-insensitive extension and then stored. For example, "PDF"
        // gives VIEW_CMD_OPEN, saved under "rptgen.viewcmd.pdf", so later calls read it from
        // Prefs. An extension not listed also falls back to VIEW_CMD_OPEN.
        if ((cmd==null) || (cmd.length()==0)) {
            
            // Files with no extension open in the text editor.
            if  (fileExtension.equalsIgnoreCase(""))
                cmd = VIEW_CMD_TXT;
            else if (fileExtension.equalsIgnoreCase("xml"))
                cmd = VIEW_CMD_TXT;
            else if (fileExtension.equalsIgnoreCase("sgml"))
                cmd = VIEW_CMD_TXT;
            else if (fileExtension.equalsIgnoreCase("txt"))
                cmd = VIEW_CMD_TXT;
            else if (fileExtension.equalsIgnoreCase("m"))
                cmd = VIEW_CMD_TXT;
            else if (fileExtension.equalsIgnoreCase("fo"))
                cmd = VIEW_CMD_TXT;
            else if (fileExtension.equalsIgnoreCase("tex"))
                cmd = VIEW_CMD_TXT;
            else if (fileExtension.equalsIgnoreCase("latex"))
                cmd = VIEW_CMD_TXT;
            else if (fileExtension.equalsIgnoreCase("rtf"))
                cmd = VIEW_CMD_DOC;
            else if (fileExtension.equalsIgnoreCase("doc"))
                cmd = "docview('%<FileName>');";
            else if (fileExtension.equalsIgnoreCase("htm"))
                cmd = VIEW_CMD_WEB;
            else if (fileExtension.equalsIgnoreCase("html"))
                cmd = VIEW_CMD_WEB;
            else if (fileExtension.equalsIgnoreCase("pdf"))
                cmd = VIEW_CMD_OPEN;
            else if (fileExtension.equalsIgnoreCase("mif"))
                cmd = VIEW_CMD_SYS;
            else if (fileExtension.equalsIgnoreCase("dvi"))
                cmd = "! xdvi \"%<FileName>\" &";
            else if (fileExtension.equalsIgnoreCase("ps"))
                cmd = VIEW_CMD_SYS;
            else
                cmd = VIEW_CMD_OPEN;
           
            setViewCommand(fileExtension, cmd);
        }
        return cmd;
    }
    
    /**
     * Given a file name, return command used to view the file
     */
    public static String getViewCommandByFile(String theFile) {
        
        String extension;
        
        // The extension is the text after the last dot: "report.v2.html" gives "html", "README"
        // (no dot) gives "", and "name." gives "" because substring starts at the end.
        int lastDot = theFile.lastIndexOf(".");
        
        if ((lastDot<0) || (lastDot==theFile.length()))
            extension = "";
        else 
            extension = theFile.substring(lastDot+1);
        
        String cmd = getViewCommand(extension);
            
        // Single quotes are doubled so the name stays inside a MATLAB single-quoted literal, e.g.
        // "it's.txt" becomes edit('it''s.txt');. A "!" shell escape command takes the name as is.
        cmd = StringUtils.replaceAllStrings(cmd, 
                VIEW_KEY,
                cmd.trim().startsWith("!") ? theFile : StringUtils.replaceAllStrings(theFile, "'", "''"));
        
        return cmd;
    }
    
    /**
     * Set the command to used to view the file, where the
     * string %<FileName> is replaced with the actual file name.
     */    
    public static void setViewCommand(String fileExtension, String command) {
        Prefs.setStringPref(
                makeViewCommandPrefString(fileExtension),
                command);
    }
    
    /**
     * Lowercasing makes "HTML" and "html" share one pref key, matching getViewCommand's
     * case-insensitive defaults.
     */
    private static String makeViewCommandPrefString(String extension) {
        return "rptgen.viewcmd." + extension.toLowerCase();
    }
    
    public static void setV1Compatibility (boolean v1Compatibility) {
        Prefs.setBooleanPref(V1COMPATIBILITY, v1Compatibility);
    }
    
    /**
     * Defaults to false when no value is stored.
     */
    public static boolean getV1Compatibility () {
        return Prefs.getBooleanPref(V1COMPATIBILITY,false); 
    }
    
    /**
     * Defaults to true when no value is stored.
     */
    public static boolean getRuntimeAnimate () {
        return Prefs.getBooleanPref(RUNTIMEANIMATE,true); 
    }
    
    public static void setRuntimeAnimate (boolean animate) {
        Prefs.setBooleanPref(RUNTIMEANIMATE,animate);
    }
    
    /**
     * Returns a two-element array: the help map file name and the topic id for this dialog.
     */
    public static String[] getHelpInfo() {
        return new String[] {
                    MLHelpServices.getMapfileName("rptgen","rptgen"),
                    "prefs.OutputFormats"
        };
    }
}
