/*
 * Builds a preferences panel for null-data handling and return-data options, and keeps the
 * preference values in one static databasePrefs that every instance shares. createPrefsPanel
 * builds a new panel, stores it in sPrefsPanel, and fills the static text fields and combo boxes
 * from the current values. validatePrefsPanel later copies the form back into that shared object
 * through validateOptions. The static accessors and the instance getters and setters all read and
 * write this same object, so a value set through any of them appears in the next panel built.
 */
package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.border.TitledBorder;

public class PrefsDBPanel extends MJPanel implements AutoConvertStringToMatlabChar {

    // Set the instance to be accessed by static methods.
    public static databasePrefs P = new databasePrefs();
    /**
     * Only createPrefsPanel sets this. While it is null, validatePrefsPanel skips validateOptions,
     * which would otherwise read the static form fields below before any of them exist.
     */
    public static PrefsDBPanel sPrefsPanel = null;

    /**
     * The form fields are static, so each createPrefsPanel call replaces them. validateOptions
     * reads whichever panel was built last, whatever instance it runs on.
     */
    static private MJTextField ReadNullStringValue;
    static private MJTextField ReadNullNumberValue;
    static private MJTextField WriteNullStringValue;
    static private MJTextField WriteNullNumberValue;
    static private MJComboBox  dRFCombo;
    static private MJComboBox  eHCombo;

    public PrefsDBPanel() {
        MJPanel databaseprefs = new MJPanel();
    }

    //Create the Database Preferences
    public static MJPanel createPrefsPanel() {
        if(sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        // A new panel and new controls are built on every call, so the form always starts from the
        // values held in P at that moment.
        sPrefsPanel = new PrefsDBPanel();
        // Three equal rows with 5-pixel gaps: null handling, return data, and an empty filler
        // panel added at the end.
        sPrefsPanel.setLayout(new GridLayout(3, 1,5,5));
        sPrefsPanel.setName("DatabasePreferencePanel");

        //Data Handling
        MJPanel dataHandling = new MJPanel();
        // Four rows of label and field pairs, added below in read-string, read-number,
        // write-string, write-number order.
        dataHandling.setLayout(new GridLayout(4,2,5,5));
        dataHandling.setBorder(new TitledBorder("Null data handling"));

        MJLabel readStringLabel = new MJLabel("Read NULL strings as:");
        labelFont(readStringLabel);
        ReadNullStringValue = new MJTextField(NullStringRead());
        MJLabel readNumberLabel = new MJLabel("Read NULL numbers as:");
        labelFont(readNumberLabel);
        ReadNullNumberValue = new MJTextField(NullNumberRead());
        MJLabel writeStringLabel = new MJLabel("Write NULL strings as:");
        labelFont(writeStringLabel);
        WriteNullStringValue = new MJTextField(NullStringWrite());
        MJLabel writeNumberLabel = new MJLabel("Write NULL numbers as:");
        labelFont(writeNumberLabel);
        WriteNullNumberValue = new MJTextField(NullNumberWrite());

        dataHandling.add(readStringLabel);
        dataHandling.add(ReadNullStringValue);
        dataHandling.add(readNumberLabel);
        dataHandling.add(ReadNullNumberValue);
        dataHandling.add(writeStringLabel);
        dataHandling.add(WriteNullStringValue);
        dataHandling.add(writeNumberLabel);
        dataHandling.add(WriteNullNumberValue);

        sPrefsPanel.add(dataHandling);

        //Return Data
        MJPanel returnData = new MJPanel();
        returnData.setLayout(new GridLayout(4,1,5,5));
        returnData.setBorder(new TitledBorder("Return data"));

        MJLabel formatLabel = new MJLabel("Data return format");
        labelFont(formatLabel);
        dRFCombo = new MJComboBox();
        dRFCombo.addItem("cellarray");
        dRFCombo.addItem("numeric");
        dRFCombo.addItem("structure");
        // The selection starts from the stored format. The three items are the choices offered
        // here, but P itself accepts any string.
        dRFCombo.setSelectedItem(DataReturnFormat());

        MJLabel errorLabel = new MJLabel("Error handling");
        labelFont(errorLabel);
        eHCombo = new MJComboBox();
        eHCombo.addItem("store");
        eHCombo.addItem("report");
        eHCombo.addItem("empty");
        eHCombo.setSelectedItem(ErrorHandling());

        returnData.add(formatLabel);
        returnData.add(dRFCombo);
        returnData.add(errorLabel);
        returnData.add(eHCombo);

        sPrefsPanel.add(returnData);

        // Empty filler that takes the third grid row, so the two titled sections use only two
        // thirds of the height.
        sPrefsPanel.add(new MJPanel());

        return sPrefsPanel;
    }

    public static void commitPrefsChanges(boolean okPressed) {
        if(okPressed && sPrefsPanel!=null) {
        }
    }

    public static boolean validatePrefsPanel() {
        // With no panel built there is nothing to copy, so the check passes.
        if(sPrefsPanel == null) return(true);
        return(sPrefsPanel.validateOptions());
    }

    //Copies the form values into the preferences.
    private boolean validateOptions() {
        boolean allValid = true;
        // Each text is written to P as typed, with no checking; an empty field stores an empty
        // string.
        P.setNullStringRead(ReadNullStringValue.getText());
        P.setNullNumberRead(ReadNullNumberValue.getText());
        P.setNullStringWrite(WriteNullStringValue.getText());
        P.setNullNumberWrite(WriteNullNumberValue.getText());
        // Both combos are filled with items before this runs, and the selected item's text is what
        // gets stored.
        P.setDataReturnFormat(dRFCombo.getSelectedItem().toString());
        P.setErrorHandling(eHCombo.getSelectedItem().toString());
        // No step above sets the flag to false, so the result is true once the values are copied.
        return (allValid);
    }

    /**
     * Keeps the component's font family and size and only sets the style to plain, which drops any
     * bold or italic.
     */
    private static void labelFont(JComponent c) {
        Font oldFont = c.getFont();
        String name= oldFont.getFamily();
        int size=oldFont.getSize();
        c.setFont(new Font(name,Font.PLAIN,size));
    }

    /**
     * Static read-only views of P, used to seed the form fields when a panel is built.
     */
    public static String NullStringRead() {
        return(P.getNullStringRead());
    }
    public static String NullNumberRead() {
        return(P.getNullNumberRead());
    }
    public static String NullStringWrite() {
        return(P.getNullStringWrite());
    }
    public static String NullNumberWrite() {
        return(P.getNullNumberWrite());
    }
    public static String DataReturnFormat() {
        return(P.getDataReturnFormat());
    }
    public static String ErrorHandling() {
        return(P.getErrorHandling());
    }
    public static String TempRegOutDir() {
        return(P.getTempDirForRegistryOutput());
    }

    /**
     * Instance accessors delegate straight to the static P, so separate instances see and change
     * one set of values.
     */
    public void setDataReturnFormat(String aValue){
        P.setDataReturnFormat(aValue);
    }
    public String getDataReturnFormat(){
        return P.getDataReturnFormat();
    }
    public void setErrorHandling(String aValue){
        P.setErrorHandling(aValue);
    }
    public String getErrorHandling(){
        return P.getErrorHandling();
    }
    public void setNullStringRead(String aValue){
        P.setNullStringRead(aValue);
    }
    public String getNullStringRead(){
        return P.getNullStringRead();
    }
    public void setNullStringWrite(String aValue){
        P.setNullStringWrite(aValue);
    }
    public String getNullStringWrite(){
        return P.getNullStringWrite();
    }
    public void setNullNumberRead(String aValue){
        P.setNullNumberRead(aValue);
    }
    public String getNullNumberRead(){
        return P.getNullNumberRead();
    }
    public void setNullNumberWrite(String aValue){
        P.setNullNumberWrite(aValue);
    }
    public String getNullNumberWrite(){
        return P.getNullNumberWrite();
    }
    public void setJDBCDataSourceFile(String aValue){
        P.setJDBCDataSourceFile(aValue);
    }
    public String getJDBCDataSourceFile(){
        return P.getJDBCDataSourceFile();
    }
    public void setUseRegistryForSources(String aValue){
        P.setUseRegistryForSources(aValue);
    }
    public String getUseRegistryForSources(){
        return P.getUseRegistryForSources();
    }
    public void setTempDirForRegistryOutput(String aValue){
        P.setTempDirForRegistryOutput(aValue);
    }
    public String getTempDirForRegistryOutput() {
        return P.getTempDirForRegistryOutput() ;
    }    
    /**
     * Returns a two-element array: the help map path under the documentation root, then the topic
     * key for this panel.
     */
    public static String[] getHelpInfo() {
        return new String[] {MLHelpServices.getDocRoot() + "/toolbox/database/database.map",
                "vqb_prefs"};
    }
}
