package com.mathworks.mlwidgets.dialog;

import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.border.TitledBorder;

/**
 * A dialog box that asks the user how to make a file reachable on the MATLAB path.
 *
 * Use the showDialog() method to display this dialog box.
 */
public class PathUpdateDialog {

    /**
     * Indicates that the file is not on the MATLAB path.
     */
    public static final int FILE_NOT_ON_PATH = 0;

    /**
     * Indicates that the file will run.
     */
    public static final int FILE_WILL_RUN = 1;
    
    /**
     * Indicates that the file is shadowed by a file in the current folder.
     */
    public static final int FILE_SHADOWED_BY_PWD = 2;

    /**
     * Indicates that the file is shadowed by a toolbox file.
     */
    public static final int FILE_SHADOWED_BY_TBX = 3;

    /**
     * Indicates that the file is shadowed by a P-file.
     */
    public static final int FILE_SHADOWED_BY_PFILE = 4;
    
    /**
     * Indicates that the file is shadowed by a MEX-file.
     */
    public static final int FILE_SHADOWED_BY_MEXFILE = 5;
    
    /**
     * The result signifying the "Change current folder" option was selected.
     */
    public static int CHOICE_CHANGEPATH = 1;

    /**
     * The result signifying the "Add to top of the path" option was selected.
     */
    public static int CHOICE_ADDPATHTOP = 2;

    /**
     * The result signifying the "Add to bottom of the path" option was selected.
     */
    public static int CHOICE_ADDPATHBOTTOM = 3;

    /**
     * The result signifying the "Cancel" option was selected.
     */
    public static int CHOICE_CANCEL = 4;

    //the panel containing the options
    private MJPanel fOptionsPanel;

    //option to change the MATLAB current folder
    private MJRadioButton fChangePath;

    //option to add the folder to the top of the path
    private MJRadioButton fAddTop;

    //option to add the folder to the bottom of the path
    private MJRadioButton fAddBottom;

    //the title to display
    private String fTitle;

    //the frame to parent the dialog to
    private Frame fParentFrame;

    //i18n bundle
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.dialog.resources.RES_dialog");
    

    /**
     * Constructor
     *
     * @param parentFrame the parent frame
     * @param title the title of the dialog box
     * @param message the message to display
     * @param changePathText the title of the options group
     */
    public PathUpdateDialog(Frame parentFrame,
                            final String title,
                            final String message,
                            final String changePathText) {

        // FILE_NOT_ON_PATH triggers no disabling, so all three options start enabled.
        this(parentFrame, title, message, changePathText, FILE_NOT_ON_PATH);
        
    }
    
    /**
     * Constructor for callers that also name a help topic; the dialog offers no help, so the
     * topic is not used.
     */
    public PathUpdateDialog(Frame parentFrame,
                            final String title,
                            final String message,
                            final String changePathText,
                            final String helpTopic,
                            int shadowType) {
        this(parentFrame, title, message, changePathText, shadowType);
    }

    /**
     * Constructor for a file: the file's name is the message, and the options group is titled by
     * the reason for the request (msg.PathChangeReason + labelTypeIndex).
     */
    public PathUpdateDialog(Frame parentFrame, final String title, final String filename,
                            int labelTypeIndex, int shadowType) {
        this(parentFrame, title, filename, sRes.getString("msg.PathChangeReason" + labelTypeIndex), shadowType);
    }

    /**
     * Constructor
     *
     * @param parentFrame the parent frame
     * @param title the title of the dialog box
     * @param message the message to display
     * @param changePathText the title of the options group
     * @param shadowType the kind of shadowing of the file, one of the FILE_ constants
     */
    public PathUpdateDialog(Frame parentFrame,
                            final String title,
                            final String message,
                            final String changePathText,
                            int shadowType) {

        //initialize the options and put them in a button group so that they are mutually exclusive.
        ButtonGroup buttonGroup = new ButtonGroup();
        
        // Change folder starts selected, and the button group keeps exactly one option selected,
        // so OK always has a choice to return.
        fChangePath = new MJRadioButton(sRes.getString("msg.CantFindFileOpt1"), true);
        fAddTop = new MJRadioButton(sRes.getString("msg.CantFindFileOpt2"), false);
        
        fAddBottom = new MJRadioButton(sRes.getString("msg.CantFindFileOpt3"), false);
        
        buttonGroup.add(fChangePath);
        buttonGroup.add(fAddTop);
        buttonGroup.add(fAddBottom);
        
        // Shadowing by the current folder leaves only the change-folder option enabled. Toolbox
        // shadowing disables only add-to-bottom. Every other shadowType, including P-file and
        // MEX-file, leaves all three enabled.
        if (shadowType == FILE_SHADOWED_BY_PWD) {
            fAddTop.setEnabled(false);
            fAddBottom.setEnabled(false);
        } else if (shadowType == FILE_SHADOWED_BY_TBX) {
            fAddBottom.setEnabled(false);
        }
        
        //add the borders
        MJPanel changeOptionsPanel = new MJPanel(new GridLayout(3, 1));

        TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), changePathText);
        // The empty border indents the radio buttons 10 pixels from the left edge inside the
        // titled frame.
        changeOptionsPanel.setBorder(BorderFactory.createCompoundBorder(titledBorder, BorderFactory.createEmptyBorder(0, 10, 0, 0)));

        changeOptionsPanel.add(fChangePath);
        changeOptionsPanel.add(fAddTop);
        changeOptionsPanel.add(fAddBottom);

        //add the message and options pane to the parent frame
        fOptionsPanel = new MJPanel(new BorderLayout());
        MJMultilineLabel messageLabel = new MJMultilineLabel(message);
        // This leaves a 15-pixel gap between the message and the options group.
        messageLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 0));
        fOptionsPanel.add(messageLabel, BorderLayout.NORTH);
        fOptionsPanel.add(changeOptionsPanel, BorderLayout.CENTER);

        // The panel and radio buttons are built once and reused, so showing the dialog again keeps
        // the previous selection.
        this.fTitle = title;
        this.fParentFrame = parentFrame;

    }

    /**
     * Shows the dialog
     *
     * @return the result. One of CHOICE_CHANGEPATH, CHOICE_ADDPATHTOP, CHOICE_ADDPATHBOTTOM,
     * or CHOICE_CANCEL
     */
    public int showDialog(){

        //show the dialog
        int result = MJOptionPane.showConfirmDialog(fParentFrame, fOptionsPanel, fTitle,
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

        //check the result and return the appropriate value
        if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION) {
            // Both the Cancel button and closing the window map to CHOICE_CANCEL, whatever option
            // was selected.
            return CHOICE_CANCEL;
        }

        return getSelection();
    }
    
    /**
     * Shows the dialog with a custom cancel button
     *
     * @param cancelButtonText the text of the cancel button
     * @return the result. One of CHOICE_CHANGEPATH, CHOICE_ADDPATHTOP, CHOICE_ADDPATHBOTTOM,
     * or CHOICE_CANCEL
     */
    public int showDialogCustomCancel(final String cancelButtonText) {
        
        //custom ok and cancel buttons
        String okButtonText = MJUtilities.intlString("labelOK");
        // Order matters here: index 0 is OK and index 1 is the custom cancel. The okButtonText
        // passed as the initial value makes OK the default button.
        String[] buttonText = new String[]{okButtonText, cancelButtonText};

        //show the dialog
        int result = MJOptionPane.showOptionDialog(fParentFrame, fOptionsPanel, fTitle,
                                                   JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, buttonText, okButtonText);

        //check the result and return the appropriate value
        if (result == JOptionPane.CLOSED_OPTION || !buttonText[result].equals(okButtonText)) {
            return CHOICE_CANCEL;
        }
        return getSelection();

    }

    /**
     * Get the selected option value
     * @return the result. One of CHOICE_CHANGEPATH, CHOICE_ADDPATHTOP, CHOICE_ADDPATHBOTTOM
     */
    private int getSelection() {
        // Change folder is the fallback when neither add option is selected. Selection is read
        // without regard to enabled state, so a disabled button that is still selected is returned
        // as is.
        int resultOption = CHOICE_CHANGEPATH;

        if (fAddTop.isSelected()) {
            resultOption = CHOICE_ADDPATHTOP;
        } else if (fAddBottom.isSelected()) {
            resultOption = CHOICE_ADDPATHBOTTOM;
        }

        return resultOption;
    }

    /**
     * The option to change the current folder is active by default
     * @param show true if it should be enabled, false otherwise
     */
    public void enableChangeCurrentPath(boolean show) {
        // These setters may be called after construction and override the shadowType-based state.
        // For example, enableAddPathTop(true) re-enables the option even for FILE_SHADOWED_BY_PWD.
        fChangePath.setEnabled(show);
    }

    /**
     * The option to add to the top of the path is active by default
     * @param show true if it should be enabled, false otherwise
     */
    public void enableAddPathTop(boolean show) {
        fAddTop.setEnabled(show);
    }

    /**
     * The option to add to the bottom of the path is active by default
     * @param show true if it should be enabled, false otherwise
     */
    public void enableAddPathBottom(boolean show) {
        fAddBottom.setEnabled(show);
    }
}
