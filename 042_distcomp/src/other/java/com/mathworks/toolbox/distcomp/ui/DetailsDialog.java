package com.mathworks.toolbox.distcomp.ui;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Class containing a dialog that shows a pop message along with the details of 
 * specific error.
 * 
 */
public class DetailsDialog extends MJDialog {

    // Panel style variables
    private MJLabel fMessageLabel;
    private AbstractStyleGuidePanel fDetailsSection;
    private JTextArea fDetailsTextArea;
    private JButton fDetailsButton;
    private JButton fOkButton;

    // Resource
    private static ResourceBundle sRes = ResourceBundle.getBundle(
        "com.mathworks.toolbox.distcomp.ui.resources.RES_ui");

    // Dialog UI Sizing
    private static final int UI_WIDTH = 400; // width
    private static final int UI_HEIGHT = 120; // height
    private static final int DETAILS_HEIGHT = 150; // height
    
    // QE flag 
    private static boolean QE_FLAG = false;

    /**
     * Details dialog constructor
     * 
     * @param string
     * @param message
     * @param messageType
     * @param details
     */
    public DetailsDialog(String string, String message, int messageType, 
        String details) {

        super();
        initialize(string, message, details, messageType);

    }

    /**
     * Details dialog constructor
     * 
     * @param frame
     * @param string
     * @param message
     * @param messageType
     * @param details
     */
    public DetailsDialog(Frame frame, String string, String message, 
        int messageType, String details) {

        super(frame);
        initialize(string, message, details, messageType);

    }

    /**
     * Details dialog constructor
     * 
     * @param dialog
     * @param string
     * @param message
     * @param messageType
     * @param details
     */
    public DetailsDialog(Dialog dialog, String string, String message, 
        int messageType, String details) {

        super(dialog);
        initialize(string, message, details, messageType);

    }

    /**
     * Details dialog initialization 
     * 
     * @param string
     * @param message
     * @param details
     * @param messageType
     */
    private void initialize(String string, String message, String details, int messageType) {

        // Initialize the panel style object for the panel
        AbstractStyleGuidePanel panel = new StyleGuidePanel();

        // Dialog GUI window settings
        setTitle(string);
        // The width is fixed at UI_WIDTH from here on. Only the height changes later, in
        // resizeDialog.
        setSize(UI_WIDTH, UI_HEIGHT);
        setResizable(false);
        // Modal, so showing the dialog blocks the caller until it is closed.
        setModal(true);

        // Panel style components initialization
        createMessageLabel(message, messageType);
        // These create calls must precede the layout and naming below, which read the fields they
        // set.
        createOkButton();
        createDetailsButton();
        createDetailsSection(details);

        // Panel style features
        panel.addLine(fMessageLabel);
        JComponent[][] buttonIndentation = { { null, fOkButton, fDetailsButton } };
        panel.addLine(buttonIndentation, 0, 0);
        panel.addLine(fDetailsSection, 8);
        setContentPane(panel);

        // GUI Test ability enablement (ability for QE to automate testing the gui)
        this.setName("DetailsDialog");
        // These names are what automated GUI tests look up. Renaming them breaks those tests.
        fMessageLabel.setName("DetailsDialog.ErrorLabel");
        fDetailsTextArea.setName("DetailsDialog.DetailsTextArea");
        fDetailsButton.setName("DetailsDialog.DetailsButton");
        fOkButton.setName("DetailsDialog.CloseButton");
        
        // QE_FLAG is read only here, so changing it affects only dialogs built afterwards. When
        // set, the details go to standard output and the section opens expanded.
        if (QE_FLAG){
        	System.out.println("*********************START OF ERROR DETAILS*********************");
        	System.out.println(details);
        	System.out.println("*********************END OF ERROR DETAILS*********************");
        	showDetailsSection(true);
        }
    }

    /**
     * Creation of the panel area to show details of issues relating to the 
     * message
     * 
     * @param details
     */
    private void createDetailsSection(String details) {

        // Initialize panel style feature for the details section
        fDetailsSection = new StyleGuidePanel();

        // Initially the details section is hidden
        fDetailsSection.setVisible(false);

        // Add text area to show details
        fDetailsTextArea = new MJTextArea();
        // Word wrapping keeps long lines inside the fixed width, so horizontal scrolling is rarely
        // needed.
        fDetailsTextArea.setLineWrap(true);
        fDetailsTextArea.setWrapStyleWord(true);
        fDetailsTextArea.setEditable(false);
        fDetailsTextArea.setText(details);
        // Puts the caret at the start so the view opens at the top of long details rather than the
        // end.
        fDetailsTextArea.setCaretPosition(0);

        // Enable scroll panes (vertical and horizontal) for the details text area
        JScrollPane scrollPane = new MJScrollPane(fDetailsTextArea);
        // The details area adds about DETAILS_HEIGHT (150) to the dialog when shown.
        scrollPane.setPreferredSize(new Dimension(UI_WIDTH, DETAILS_HEIGHT));

        // Add the scroll pane
        fDetailsSection.addLine(scrollPane, 8);
    }

    /**
     * Creation of a button to show the panel area containing the details 
     * of the message
     */
    private void createDetailsButton() {

        // Set the details button label
        fDetailsButton = new MJButton(sRes.getString("errordetailsdialog.detailsbutton.show"));

        // Add the action listener for the button
        fDetailsButton.addActionListener(new ActionListener() {
            /**
             * Action event of the "show/hide" button is handled
             */
            public void actionPerformed(ActionEvent evt) {
            	// Set the details section to hide or show
                showDetailsSection(!fDetailsSection.isVisible());
            }
        });
    }

    /**
     * Show details
     * 
     * @param show
     */
    private void showDetailsSection(boolean show) {

        // Set button text and visibility of details section
        if (!show) {
            // The button text names the next action: "show" while hidden, "hide" while shown.
            fDetailsButton.setText(sRes.getString("errordetailsdialog.detailsbutton.show"));
        } else {
            fDetailsButton.setText(sRes.getString("errordetailsdialog.detailsbutton.hide"));
        }
        fDetailsSection.setVisible(show);

        // Reset the size of the dialog to fit its components
        resizeDialog();
    }

    /**
     * Resizes dialog when dialog view changes by either adding or removing 
     * the details text area
     */
    private void resizeDialog() {
        // The height follows the preferred size, so showing details grows the dialog and hiding
        // shrinks it. The cast drops any fraction.
        double prefHeight = getPreferredSize().getHeight();
        setSize(new Dimension(UI_WIDTH, (int) prefHeight));
    }

    /**
     * Sets the ok button (from the panel) and handles the action event
     */
    private void createOkButton() {

        // Create OK button
        fOkButton = new MJButton(sRes.getString("errordetailsdialog.okbutton"));

        // Add action listener for the OK button
        fOkButton.addActionListener(new ActionListener() {
            // Hiding first returns control to the blocked modal caller. dispose then frees the
            // window's native resources.
            public void actionPerformed(ActionEvent evt) {
            	// Set visibility so that dialog disappears
                setVisible(false);
                // Dispose of the component
                dispose();
            }
        });
    }

    /**
     * Creates the Message Label
     * 
     * @param message
     * @param messageType
     */
    private void createMessageLabel(String message, int messageType) {

        // Create a new label for the message
        fMessageLabel = new MJLabel();

        // Get the Icon to be used with the Message (i.e. the ! type next to message)
        ImageIcon icon = null;
        // An unknown type trips the assertion only when assertions are enabled. Otherwise the icon
        // stays null, as for PLAIN_MESSAGE.
        switch (messageType) {
        case JOptionPane.ERROR_MESSAGE:
            icon = DialogIcon.ERROR_32x32.getIcon();
            break;
        case JOptionPane.QUESTION_MESSAGE:
            icon = DialogIcon.QUESTION_32x32.getIcon();
            break;
        case JOptionPane.WARNING_MESSAGE:
            icon = DialogIcon.WARNING_32x32.getIcon();
            break;
        case JOptionPane.INFORMATION_MESSAGE:
            icon = DialogIcon.INFO_32x32.getIcon();
            break;
        case JOptionPane.PLAIN_MESSAGE:
            icon = null;
            break;
        default:
            assert false : "Unknown message type = " + messageType;
        }
       
        // Set the Message Label's icon and the message location
        fMessageLabel.setIcon(icon);
        fMessageLabel.setText(convertToHtmlString(message), false);
        
    }
    
    
    /**
     * Convert plain text message into HTML format so that we can use the HTML's
     * auto line wrap off the label itself to get the alignment we want.
     * 
     * @param inputStr
     */
    private static String convertToHtmlString(String inputStr) {
        // Markup characters in the message are escaped and its line breaks are kept. A null
        // message shows as the text "null".
        return "<html>" + String.valueOf(inputStr).replace("&", "&amp;").replace("<", "&lt;")
                      .replace(">", "&gt;").replace("\r\n", "<br>").replace("\n", "<br>")
                      .replace("\r", "<br>") + "</html>";
    }
    
    
    /**
     * Gets Quality Engineers flag to know when they are testing 
     * the gui
     */
    public static boolean getQEFlag() {
    	return QE_FLAG;
    }
    
    /**
     * Sets Quality Engineers flag to know when they are testing 
     * the gui
     */
    public static void setQEFlag(boolean state) {
    	// Static, so it applies to every DetailsDialog constructed afterwards.
    	QE_FLAG = state;
    }
}
