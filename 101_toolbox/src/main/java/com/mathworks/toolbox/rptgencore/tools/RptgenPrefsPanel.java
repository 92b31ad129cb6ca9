/*
 * Builds the Report Generator preferences panel and holds static helpers that read and write the
 * related MATLAB preferences. The outer panel stacks an output-format section above a
 * miscellaneous section. Each section fills its controls from stored values when it is built and
 * writes back on each action or focus loss, so nothing waits for a commit. The static side turns a
 * file name into a MATLAB command for viewing or editing it. A per-extension view command is read
 * from Prefs, or a built-in default is chosen and saved, and the %<FileName> placeholder is then
 * swapped for the quoted file name.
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
import javax.swing.WindowConstants;

public class RptgenPrefsPanel extends MJPanel {
   
   /**
    * Supplies every label and border title; a missing key makes getString throw while the panel is
    * being built.
    */
   private static ResourceBundle sRes = ResourceBundle.getBundle(
      "com.mathworks.toolbox.rptgencore.tools.resources.RES_RptgenPrefsPanel");

   
   /**
    * Placeholder that getViewCommandByFile replaces with the file name in each view command below.
    * The commands are MATLAB statements, so the name lands inside single quotes, except in
    * VIEW_CMD_SYS, where it sits in double quotes after a shell escape.
    */
   private static final String  VIEW_KEY         = "%<FileName>";
   private static final String  VIEW_CMD_TXT     = "edit('" + VIEW_KEY + "');";
   private static final String  VIEW_CMD_WEB     = "web(rptgen.file2urn('" + VIEW_KEY + "'));";
   private static final String  VIEW_CMD_DOC     = "docview('" + VIEW_KEY + "','UpdateFields');";
   /**
    * The leading ! hands the rest to the operating system shell, and the trailing & keeps MATLAB
    * from waiting for the program it opens.
    */
   private static final String  VIEW_CMD_SYS     = "! \"" + VIEW_KEY + "\" &";
   private static final String  VIEW_CMD_OPEN    = "open('" + VIEW_KEY + "');";
   private static final String  VIEW_CMD_PDF     = "pdfmanage('open', '" + VIEW_KEY + "');";
   /**
    * Returned in place of any stored command when isDeployed reports a compiled application; its
    * placeholder is still filled in, so the message names the file.
    */
   private static final String  VIEW_DEPLOYED    ="disp('%<FileName> cannot be viewed in a compiled application.  Please use an external application to open.')";
   /**
    * Prefs keys for the two boolean options; the getters further down give their defaults.
    */
   private static final String  RUNTIMEANIMATE   = "rptgen.runtimeanimate";
   private static final String  V1COMPATIBILITY  = "rptgen.v1compatibility";
   
   
   /**
    * Same placeholder text as VIEW_KEY, but getEditHTMLCommand fills it in separately.
    */
   private static final String  EDIT_HTML_CMD_PLACEHOLDER = "%<FileName>";
   private static final String  EDIT_HTML_CMD_TXT        = "edit('"+ EDIT_HTML_CMD_PLACEHOLDER +"');";
   /**
    * setEditHTMLCommand writes this key and getEditHTMLCommand reads it. EDIT_HTML_CMD_PROP is
    * only read, and only as the first choice when the panel fills its text field.
    */
   private static final String  EDIT_HTML_CMD_PREF       = "rptgen.edithtmlcmd";
   private static final String  EDIT_HTML_CMD_PROP       = "EditHTMLCommand";
   /**
    * Single shared instance handed out by createPrefsPanel.
    */
   private static MJPanel fPrefsPanel = null;

   public RptgenPrefsPanel() {
      // Format options sit at the top at their preferred height; the misc section takes the
      // remaining space, with 5-pixel gaps between them.
      super(new BorderLayout(5,5));
      add(new OutputFormatPanel(), BorderLayout.NORTH);
      add(new MiscPrefsPanel(), BorderLayout.CENTER);
   }

   /**
    * Returns the shared preferences panel, creating it on first use.
    */
   public static MJPanel createPrefsPanel() {
        // Built on the first call only; later calls return that same panel with whatever control
        // state it already holds.
        if (fPrefsPanel==null) {
            fPrefsPanel = new RptgenPrefsPanel();
        }
        return fPrefsPanel;
    }

   /**
    * RptgenPrefsPanel is a special panel which allows user to change
    * preferences in the Report Generator
    * call this function to bring up RptgenPrefsPanel dialog by itself 
    */
   public static void showPrefsDialog(){
        // The name is both the key the class is registered under and the page the dialog opens, so
        // the two calls must use the same string.
        final String prefsName = "Report Generator";
        MLPrefsDialogServices.registerPanel(
            prefsName, RptgenPrefsPanel.class.getName());
        MLPrefsDialogServices.showPrefsDialog(prefsName);
    }
   /**
    * Called by Prefs Dialog.  Passed should be true if changes should be
    * accepted; false if changes should be cancelled.
    */
   public static void commitPrefsChanges(boolean state) {
   }


   /**
    * Shows this panel alone in its own window, which is disposed rather than hidden when closed;
    * adding the panel to the frame moves it out of any container that held it.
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
    * This class is to facilitate the setting of Misc preferences in Report Generator  
    */
   private class MiscPrefsPanel extends MJPanel{

      private MJCheckBox    fControlV1Mode           = new MJCheckBox(sRes.getString("prop.v1compatibility"));
      private MJCheckBox    fControlAnimate          = new MJCheckBox(sRes.getString("prop.RuntimeAnimate"));
      private MJTextField   fControlEditHTMLCommand  = new MJTextField("");
     
      /**
       * Shared constraints: each set*Control call moves both of them down one row, so rows appear
       * in call order. contolNumberInClass counts the rows placed so far and becomes the next
       * row's vertical weight.
       */
      private GridBagConstraints gbcLeft = null;
      private GridBagConstraints gbcRight = null;
      private int contolNumberInClass = 0;
      public MiscPrefsPanel(){
         super(new GridBagLayout()) ;

         gbcLeft = new GridBagConstraints();
         gbcLeft.gridx = 0;
         gbcLeft.fill = GridBagConstraints.NONE;
         gbcLeft.anchor = GridBagConstraints.NORTHWEST;
         gbcLeft.weightx = 0.0;
         gbcLeft.gridy = 0;

         gbcRight = new GridBagConstraints();
         gbcRight.gridx = 1;
         gbcRight.fill = GridBagConstraints.HORIZONTAL;
         gbcRight.anchor = GridBagConstraints.NORTHWEST;
         gbcRight.weightx = 1.0;
         gbcRight.gridy = 0;
         
         setBorder(BorderFactory.createTitledBorder(sRes.getString("title.MiscPrefs")));

         // The animate row gets weight 0 and the edit-command row weight 1, so extra height goes
         // to the last row and the rows stay packed at the top. Stored values are loaded only
         // after both controls exist.
         setAnimateControl();
         setEditHTMLCommandControl();
         initializePrefsPanel();
      } 
      /**
       * Sets up animate Control's gridBags
       */
      private void setAnimateControl(){
         gbcLeft.gridy += 1;
         gbcLeft.weighty = contolNumberInClass;
         // An empty label fills the left column so the check box lines up with the other
         // right-hand controls.
         add(new MJLabel(""), gbcLeft);
      
         gbcRight.gridy = gbcLeft.gridy;
         gbcRight.weighty = gbcLeft.weighty;
         add(fControlAnimate, gbcRight);
        
         // Each click writes the new state straight to Prefs.
         fControlAnimate.addActionListener(new ActionListener() {
                  public void actionPerformed(final ActionEvent ae){
                     setRuntimeAnimate(fControlAnimate.isSelected());                
               }
         });
        ++contolNumberInClass;
      }

   /**
    * Sets up the Edit HTML Command control's gridbags
    */
      private void setEditHTMLCommandControl(){
         gbcLeft.gridy += 1;
         gbcLeft.weighty = contolNumberInClass;
         String labelString = sRes.getString("prop.EditHTMLCommand");
         add(new MJLabel(labelString), gbcLeft);
      
         gbcRight.gridy = gbcLeft.gridy;
         gbcRight.weighty = gbcLeft.weighty;
         add(fControlEditHTMLCommand, gbcRight);
        
         // Pressing Enter and losing focus both save the typed text, so an edit is kept even if
         // the user just tabs away; the same text may be written twice.
         fControlEditHTMLCommand.addActionListener(new ActionListener() {
                  public void actionPerformed(final ActionEvent ae){
                     setEditHTMLCommand(fControlEditHTMLCommand.getText() );                
               }
         });
         fControlEditHTMLCommand.addFocusListener(
            new FocusListener() {
               public void focusGained(FocusEvent fe) {}
               public void focusLost(FocusEvent fe){
                     setEditHTMLCommand(fControlEditHTMLCommand.getText() );                
               }
            });   
        ++contolNumberInClass;
      }
   /**
    * Reads stored values into the controls. The edit field shows the EditHTMLCommand value if one
    * exists, otherwise rptgen.edithtmlcmd, otherwise edit('%<FileName>');.
    */
   public void initializePrefsPanel(){       
      fControlV1Mode.setSelected(getV1Compatibility());
      fControlAnimate.setSelected(getRuntimeAnimate());
      
      String preferedEditHTMLCommand =
         Prefs.getStringPref(EDIT_HTML_CMD_PREF, EDIT_HTML_CMD_TXT);
      fControlEditHTMLCommand.setText(
         Prefs.getStringPref(EDIT_HTML_CMD_PROP, preferedEditHTMLCommand)
      );
   }
   }
   private class OutputFormatPanel extends MJPanel {
   
      /**
       * The format being edited. Every control listener writes into it, and choosing another
       * format in fControlID replaces it and reloads the controls. It starts as the html format.
       */
      private OutputFormat fFormat = OutputFormat.getFormat("html");
   
      private MJComboBox  fControlID, fControlImageSL, fControlImageSF, fControlImageHG;
      private MJTextField fControlExtension;
      private MJCheckBox  fControlVisible;
      private MJComboBox  fControlViewCmd;
      private MJButton    fReset;
   
      public OutputFormatPanel() {
         super(new GridBagLayout());
         fControlID         = new MJComboBox(OutputFormat.listAllFormats());
         fControlExtension  = new MJTextField("");
         fControlImageSL    = new MJComboBox(ImageFormat.getAllFormatsSL());
         fControlImageSF    = new MJComboBox(ImageFormat.getAllFormatsSF());
         fControlImageHG    = new MJComboBox(ImageFormat.getAllFormatsHG());
         fControlVisible    = new MJCheckBox(sRes.getString("prop.Visible"));
         // Presets for the view-command box, which is made editable below, so a typed command is
         // accepted as well.
         fControlViewCmd    = new MJComboBox(new String[] {
            VIEW_CMD_TXT, 
            VIEW_CMD_WEB,
            VIEW_CMD_DOC,
            VIEW_CMD_SYS
         });
      
         fReset = new MJButton(sRes.getString("action.Reset"));
         GridBagConstraints gbcLeft = new GridBagConstraints();
         gbcLeft.gridx = 0;
         gbcLeft.fill = GridBagConstraints.NONE;
         gbcLeft.anchor = GridBagConstraints.NORTHWEST;
         gbcLeft.weightx = 0.0;
      
         GridBagConstraints gbcRight = new GridBagConstraints();
         gbcRight.gridx = 1;
         gbcRight.fill = GridBagConstraints.HORIZONTAL;
         gbcRight.anchor = GridBagConstraints.NORTHWEST;
         gbcRight.weightx = 1.0;
      
         setBorder(BorderFactory.createTitledBorder(sRes.getString("title.FormatOptions")));
      
         gbcLeft.gridy = 0;
         gbcRight.gridy = 0;
         add(new MJLabel(sRes.getString("prop.FormatID")), gbcLeft);
         add(fControlID, gbcRight);
         fControlID.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent ae){
                  fFormat = (OutputFormat) fControlID.getSelectedItem();
                  initializePrefsPanel();
               }
         });
      
         // Row 1 is left empty; the extension goes on row 2.
         gbcLeft.gridy += 1;
         gbcRight.gridy = gbcLeft.gridy;
      
         gbcLeft.gridy += 1;
         gbcRight.gridy = gbcLeft.gridy;
         add(new MJLabel(sRes.getString("prop.Extension")), gbcLeft);
         add(fControlExtension, gbcRight);
         // Committing the extension also writes whatever the view-command box shows, so the two
         // are saved together.
         fControlExtension.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent ae){
                  fFormat.setExtension(fControlExtension.getText());
                  fFormat.setViewCommand(fControlViewCmd.getSelectedItem().toString());
               }
            });
         fControlExtension.addFocusListener(
            new FocusListener() {
               public void focusGained(FocusEvent fe) {}
               public void focusLost(FocusEvent fe){
                  fFormat.setExtension(fControlExtension.getText());
                  fFormat.setViewCommand(fControlViewCmd.getSelectedItem().toString());
               }
            });
      
         gbcLeft.gridy += 1;
         gbcRight.gridy = gbcLeft.gridy;
         add(new MJLabel(sRes.getString("prop.ImageFormatSL")), gbcLeft);
         add(fControlImageSL, gbcRight);
         fControlImageSL.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent ae){
                  fFormat.setImageFormatSL((ImageFormat) fControlImageSL.getSelectedItem());
               }
            });
      
         gbcLeft.gridy += 1;
         gbcRight.gridy = gbcLeft.gridy;
         add(new MJLabel(sRes.getString("prop.ImageFormatSF")), gbcLeft);
         add(fControlImageSF, gbcRight);
         fControlImageSF.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent ae){
                  fFormat.setImageFormatSF((ImageFormat) fControlImageSF.getSelectedItem());
               }
            });
      
         gbcLeft.gridy += 1;
         gbcRight.gridy = gbcLeft.gridy;
         add(new MJLabel(sRes.getString("prop.ImageFormatHG")), gbcLeft);
         add(fControlImageHG, gbcRight);
         fControlImageHG.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent ae){
                  fFormat.setImageFormatHG((ImageFormat) fControlImageHG.getSelectedItem());
               }
            });
      
         gbcLeft.gridy += 1;
         gbcRight.gridy = gbcLeft.gridy; 
         add(new MJLabel(""), gbcLeft);
         add(fControlVisible, gbcRight);
         fControlVisible.addActionListener(new ActionListener(){
               public void actionPerformed(ActionEvent ae){
                  fFormat.setVisible(fControlVisible.isSelected());
               }
            });
      
         gbcLeft.gridy += 1;
         gbcRight.gridy = gbcLeft.gridy; 
         add(new MJLabel(sRes.getString("prop.ViewCommand")), gbcLeft);
         // Editable so that any MATLAB command can be entered. It also lets setSelectedItem in
         // initializePrefsPanel show a stored command that is not among the presets.
         fControlViewCmd.setEditable(true);
         add(fControlViewCmd, gbcRight);
         fControlViewCmd.addActionListener(new ActionListener(){
               public void actionPerformed(ActionEvent ae){
                  fFormat.setViewCommand(fControlViewCmd.getSelectedItem().toString());
            }
         });
         gbcLeft.gridy += 1;
         gbcRight.gridy = gbcLeft.gridy;
         add(new MJLabel(""), gbcLeft);
         add(fReset, gbcRight);
         fReset.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent ae){
                  // Resets only the current format, then reloads every control from it.
                  fFormat.resetToDefaults();
                  initializePrefsPanel();
               }
            });
      
         // Fills the controls only after all of them exist and their listeners are attached.
         initializePrefsPanel();
      } 
   
      public void initializePrefsPanel(){
         // Does nothing when no format is selected, leaving the controls as they are.
         if (fFormat==null) {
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
    * Calls MATLAB's isdeployed through mtFeval and takes the first element of the returned logical
    * array. Any exception yields false, so callers then treat MATLAB as not compiled.
    */
   private static boolean isDeployed(){
      boolean result = false;
      try{
       Object[] args = new Object[0];
       result = ((boolean[]) Matlab.mtFeval("isdeployed",args,0))[0]; 
      }catch (Exception e){
      }      
      return result;
   }
   
   
   /**
    * Returns a command with the %<FileName> placeholder still in it. In a compiled application it
    * returns VIEW_DEPLOYED without reading Prefs. Example: getViewCommand("PDF") reads
    * rptgen.viewcmd.pdf; if that is unset or empty, it picks VIEW_CMD_PDF and stores it under that
    * key, so the next call returns the stored value. Matching is case-insensitive, and an unlisted
    * extension falls back to open(...).
    */
   public static String getViewCommand(String format) {
      String viewCommand = new String("");
      
      if (isDeployed()){
         viewCommand = VIEW_DEPLOYED;
      }else{
         viewCommand = Prefs.getStringPref(makeViewCommandPrefString(format), "");
         
         if ((viewCommand==null) || (viewCommand.length()==0)) {
            // A name without an extension arrives here as an empty format and opens in the editor.
            if (format.equalsIgnoreCase("")) {
               viewCommand = VIEW_CMD_TXT;
            } else if (format.equalsIgnoreCase("xml")) {
               viewCommand = VIEW_CMD_TXT;
            } else if (format.equalsIgnoreCase("sgml")) {
               viewCommand = VIEW_CMD_TXT;
            } else if (format.equalsIgnoreCase("txt")) {
               viewCommand = VIEW_CMD_TXT;
            } else if (format.equalsIgnoreCase("m")) {
               viewCommand = VIEW_CMD_TXT;
            } else if (format.equalsIgnoreCase("fo")) {
               viewCommand = VIEW_CMD_TXT;
            } else if (format.equalsIgnoreCase("tex")) {
               viewCommand = VIEW_CMD_TXT;
            } else if (format.equalsIgnoreCase("latex")) {
               viewCommand = VIEW_CMD_TXT;
            } else if (format.equalsIgnoreCase("rtf")) {
               viewCommand = VIEW_CMD_DOC;
            } else if (format.equalsIgnoreCase("doc")) {
               viewCommand = VIEW_CMD_DOC;
            } else if (format.equalsIgnoreCase("docx")) {
               viewCommand = VIEW_CMD_DOC;
            } else if (format.equalsIgnoreCase("htm")) {
               viewCommand = VIEW_CMD_WEB;
            } else if (format.equalsIgnoreCase("html")) {
               viewCommand = VIEW_CMD_WEB;
            } else if (format.equalsIgnoreCase("pdf")) {
               viewCommand = VIEW_CMD_PDF;
            } else if (format.equalsIgnoreCase("mif")) {
               viewCommand = VIEW_CMD_SYS;
            } else if (format.equalsIgnoreCase("dvi")) {
               // dvi is the only case with its own command, which names the xdvi viewer.
               viewCommand = "! xdvi \"" + VIEW_KEY + "\" &";
            } else if (format.equalsIgnoreCase("ps")) {
               viewCommand = VIEW_CMD_SYS;
            } else {
               viewCommand = VIEW_CMD_OPEN;
            }
            
            //save it for next time.
            setViewCommand(format,viewCommand);
         }
      }
      
      return viewCommand;
   }

   /**
    * Get proper view command based on file name and user preferences.
    * 
    */ 
   public static String getViewCommandByFile(String filename) {
      String viewCommand;
      
      String format;
      // Example: report.v2.html gives html, the text after the last dot; README has no dot and
      // gives an empty format, and so does notes., since nothing follows its dot.
      int loc = filename.lastIndexOf(".");
      if ((loc >= 0) && (loc != filename.length())) {
         format = filename.substring(loc + 1);
      } else {
         format = "";
      }
      
      // Quotes are doubled because the commands put the filename inside a MATLAB single-quoted
      // string: a'b.txt becomes edit('a''b.txt');. A "!" shell escape command takes it as is.
      viewCommand = getViewCommand(format);
      if (!viewCommand.trim().startsWith("!")) {
         filename = StringUtils.replaceAllStrings(
            filename, "'", "''");
      }
      viewCommand = StringUtils.replaceAllStrings(
         viewCommand, VIEW_KEY, filename);
      
      return viewCommand;
   }
   
   /**
    * Stores under the lower-cased key, so PDF and pdf share one entry.
    */
   public static void setViewCommand(String format, String viewCommand) {
      Prefs.setStringPref(makeViewCommandPrefString(format), viewCommand);
   }
   
   private static String makeViewCommandPrefString(String format) {
      return "rptgen.viewcmd." + format.toLowerCase();
      
   }
   
   
   public static void setV1Compatibility(boolean v){

      Prefs.setBooleanPref(V1COMPATIBILITY,v);
   }
   
   /**
    * False when nothing is stored.
    */
   public static boolean getV1Compatibility(){
      return Prefs.getBooleanPref(V1COMPATIBILITY,false);
   }
      
   public static boolean getRuntimeAnimate() {
      // True when nothing is stored, which is what the check box then shows.
      return Prefs.getBooleanPref(RUNTIMEANIMATE, true);
   }
   
   public static void setRuntimeAnimate(boolean animate){
      Prefs.setBooleanPref(RUNTIMEANIMATE,animate);
   }
   
   /**
    * Returns the help map file for rptgen and then the topic key for this page.
    */
   public static String[] getHelpInfo(){
      return new String[]{MLHelpServices.getMapfileName("rptgen","rptgen"),"report_generator_pref_help"};
   }
   
   /**
    * Saves the raw text, placeholder and all; an empty string makes getEditHTMLCommand return an
    * empty string.
    */
   public static void setEditHTMLCommand(String editCommand){
      Prefs.setStringPref(EDIT_HTML_CMD_PREF, editCommand);
   }
   /**
    * Retrieve the user's preference for editing HTML, and adapt the command to the
    * current filename, handling quotes like the view command.
    * 
    * @param filename
    * @return editCommand suitably modified for the filename passed in param.
    */
   public static String getEditHTMLCommand(String filename) {
      String editCommand = "";
      // Unlike the panel, this has no edit('...') default: with nothing stored, the result is an
      // empty string.
      editCommand = Prefs.getStringPref(EDIT_HTML_CMD_PREF, "");
      
      if ((editCommand != null) && (!editCommand.isEmpty())) {
         // Quotes in the name are doubled for MATLAB single-quoted strings whatever the command
         // looks like; there is no shell-escape exception here as there is in
         // getViewCommandByFile.
         editCommand = StringUtils.replaceAllStrings(
         editCommand, EDIT_HTML_CMD_PLACEHOLDER,
         StringUtils.replaceAllStrings(filename, "'", "''"));
      }
      return editCommand;
   }
   

   
}
