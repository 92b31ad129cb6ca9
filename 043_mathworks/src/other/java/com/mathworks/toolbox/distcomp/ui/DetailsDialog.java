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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal message dialog with an OK button and a Details button that shows or hides a scrollable
 * text area below the message.
 */
public class DetailsDialog extends MJDialog {

    /** The UI elements of the dialog.*/
    private  MJLabel                fMessageLabel;

    private AbstractStyleGuidePanel fDetailsSection;
    private JTextArea               fDetailsTextArea;
    private JButton                 fDetailsButton;

    private JButton                 fOkButton;

    /** Resource Bundle with the localized strings. */
    private static ResourceBundle sRes
        = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");

    private static final int UI_WIDTH = 400;
    private static final int UI_HEIGHT = 120;
    private static final int DETAILS_HEIGHT = 150;

    /**
     * Constructs an error dialog (without an owner).
     * @param title Title of the dialog box.*/
    public DetailsDialog(String title,
                         String message,
                         int messageType,
                         String details) {
        super();
        initialize(title, message, details, messageType);
    }

    /**
     * Constructs an error dialog (with a frame owner).
     * @param parent The parent of this dialog.*/
    public DetailsDialog(Frame parent,
                         String title,
                         String message,
                         int messageType,
                         String details) {
        super(parent);
        initialize(title, message, details, messageType);
    }

    /**
     * Constructs an error dialog (with a dialog owner)
     * @param parent Parent of the dialog.
     * @param message Main text of the dialog.
     * @param details The details of the dialog.*/
    public DetailsDialog(Dialog parent,
                         String title,
                         String message,
                         int messageType,
                         String details) {
        super(parent);
        initialize(title, message, details, messageType);
    }

    /** Initialize the error dialog.
     * @param message Main text of the dialog.
     * @param details The details of the dialog.*/
    private void initialize(String title,
                            String message,
                            String details,
                            int messageType) {

        AbstractStyleGuidePanel dialogPanel = new StyleGuidePanel();

        setTitle(title);
        // Starts at 400x120. The width stays at 400 whenever details are toggled; only the height
        // follows the layout.
        setSize(UI_WIDTH, UI_HEIGHT);
        setResizable(false);
        // Being modal, setVisible(true) blocks the caller until the dialog is closed.
        setModal(true);

        createMessageLabel(message, messageType);
        createOkButton();
        createDetailsButton();
        createDetailsSection(details);

        // Layout elements in the dialog (the details section is initially hidden).
        dialogPanel.addLine(fMessageLabel);

        JComponent[][] buttonSection = {{null,
                                         fOkButton,
                                         fDetailsButton}};
        dialogPanel.addLine(buttonSection, 0, 0);
        // Added while hidden, so the first layout covers only the message and buttons.
        dialogPanel.addLine(fDetailsSection, 8);
        setContentPane(dialogPanel);

        setName("DetailsDialog");
        fMessageLabel.setName("DetailsDialog.ErrorLabel");
        // Fixed component names give tests a handle for finding each part.
        fDetailsTextArea.setName("DetailsDialog.DetailsTextArea");
        fDetailsButton.setName("DetailsDialog.DetailsButton");
        fOkButton.setName("DetailsDialog.CloseButton");
    }

    /** Create the scrollable details section of the details dialog */
    private void createDetailsSection(String details) {
        // Create the details panel
        fDetailsSection = new StyleGuidePanel();
        fDetailsSection.setVisible(false);

        fDetailsTextArea = new MJTextArea();
        fDetailsTextArea.setWrapStyleWord(true);
        fDetailsTextArea.setEditable(false);
        fDetailsTextArea.setText(details);
        // Without this, long details could open scrolled to the end.
        fDetailsTextArea.setCaretPosition(0); //Ensure text is set to top

        JScrollPane scroll = new MJScrollPane(fDetailsTextArea);
        scroll.setPreferredSize(new Dimension(UI_WIDTH, DETAILS_HEIGHT));

        fDetailsSection.addLine(scroll, 8);
    }

    private void createDetailsButton() {
        // Create the details button
        fDetailsButton = new MJButton(sRes.getString("errordetailsdialog.detailsbutton.show"));
        fDetailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // The label describes the next action: it reads "hide" while the details are
                // visible.
                if (fDetailsSection.isVisible()) {
                    fDetailsButton.setText(sRes.getString("errordetailsdialog.detailsbutton.show"));
                } else {
                    fDetailsButton.setText(sRes.getString("errordetailsdialog.detailsbutton.hide"));
                }
                // Toggle the visibility of the details
                fDetailsSection.setVisible(!fDetailsSection.isVisible());
                resizeDialog();
            }
        });
    }

    /** Resize the dialog to the size preferred by this dialog's layout manager.
     * First recalculate the height using getPreferredSize which takes into account
     * changes in the visibility of the details panel.
     */
    private void resizeDialog() {
        // getPreferredSize counts the details section only while it is visible, so the height
        // grows or shrinks with it. The cast drops any fraction.
        double height = getPreferredSize().getHeight();
        setSize(new Dimension(UI_WIDTH, (int) height));
    }

    /**
     * Close the dialog window and free the graphical resources when the dialog is closed.
     */
    private void createOkButton() {
        fOkButton = new MJButton(sRes.getString("errordetailsdialog.okbutton"));
        fOkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Hiding lets the modal setVisible call return; dispose then releases the window's
                // native resources.
                setVisible(false);
                dispose();
            }
        });
    }

    /**
     * Create the labels indicating a message for theuser.
     * @param message the main text to be displayed in the dialog.
     */
    private void createMessageLabel(String message, int messageType) {
        fMessageLabel = new MJLabel();

        ImageIcon messageIcon = null;
        // Message types follow JOptionPane's constants: -1 plain with no icon, 0 error, 1
        // information, 2 warning, 3 question.
        switch (messageType) {
        case -1:
            messageIcon = null;
            break;
        case 0:
            messageIcon = DialogIcon.ERROR_32x32.getIcon();
            break;
        case 1:
            messageIcon = DialogIcon.INFO_32x32.getIcon();
            break;
        case 2:
            messageIcon = DialogIcon.WARNING_32x32.getIcon();
            break;
        case 3:
            messageIcon = DialogIcon.QUESTION_32x32.getIcon();
            break;
        default:
            // With assertions disabled, an unknown type falls through and the label shows no icon.
            assert false : "Unknown message type = " + messageType;
        }

        fMessageLabel.setIcon(messageIcon);
        fMessageLabel.setText(convertToHtmlString(message), false);
    }

    /**
     * Convert the string to one suitable for a JLabel.
     * @param s The string to convert.
     * @return The converted string.*/
    private static String convertToHtmlString(String s) {
        StringBuilder retval = new StringBuilder();
        // A JLabel text starting with <html> is rendered as HTML, which lets long messages wrap.
        // Markup characters in the message are escaped and its line breaks are kept.
        retval.append("<html>");
        retval.append(String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;")
                      .replace(">", "&gt;").replace("\r\n", "<br>").replace("\n", "<br>")
                      .replace("\r", "<br>"));
        retval.append("</html>");
        return retval.toString();
    }
}
