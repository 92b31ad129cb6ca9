package com.mathworks.toolbox.distcomp.ui;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.util.ResolutionUtils;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** 
 * Provides a dialog which contains a single-line error message followed by an expandable text field which 
 * contains more detailed information
 */
public class DetailsDialog extends MJDialog {

    private MJLabel fMessageLabel;
    private AbstractStyleGuidePanel fDetailsSection;
    private JTextArea fDetailsTextArea;
    private JButton fDetailsButton;
    private JButton fOkButton;
    
    /**
     * Loaded once, when the class is initialised. A missing key throws MissingResourceException
     * while the buttons are being built.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");
    
    /**
     * Scaled for display resolution. The width stays fixed while the height follows the details
     * section.
     */
    private static final int UI_WIDTH = ResolutionUtils.scaleSize(560);
    private static final int UI_HEIGHT = ResolutionUtils.scaleSize(120);
    private static final int DETAILS_HEIGHT = ResolutionUtils.scaleSize(150);
    
    /**
     * Static, so it affects every dialog constructed after it is set.
     */
    private static boolean QE_FLAG = false;
    
    /**
     * Constructs a {@code DetailsDialog} given the parameterized error message and detailed error information.
     * 
     * @param title       Dialog title
     * @param message     Single-line message to display
     * @param messageType One of JOptionPane message types - e.g. ERROR_MESSAGE, INFORMATION_MESSAGE, etc.
     * @param details     Detailed information to display in the expandable text box
     */
    public DetailsDialog(final String title, final String message, final int messageType, final String details) {
        initialize(title, message, details, messageType);
    }
    
    /**
     * Constructs a {@code DetailsDialog} given the parameterized error message and detailed error information.
     * 
     * @param owner       The owner's frame
     * @param title       Dialog title
     * @param message     Single-line message to display
     * @param messageType One of JOptionPane message types - e.g. ERROR_MESSAGE, INFORMATION_MESSAGE, etc.
     * @param details     Detailed information to display in the expandable text box
     */
    public DetailsDialog(final Frame owner, final String title, final String message, final int messageType,
        final String details)
    {
        super(owner);
        initialize(title, message, details, messageType);
    }
    
    /**
     * Constructs a {@code DetailsDialog} given the parameterized error message and detailed error information.
     * 
     * @param owner       The owner's dialog
     * @param title       Dialog title
     * @param message     Single-line message to display
     * @param messageType One of JOptionPane message types - e.g. ERROR_MESSAGE, INFORMATION_MESSAGE, etc.
     * @param details     Detailed information to display in the expandable text box
     */
    public DetailsDialog(final Dialog owner, final String title, final String message,
        final int messageType, final String details)
    {
        super(owner);
        initialize(title, message, details, messageType);
    }
    
    private void initialize(final String title, final String message, final String details, final int messageType)
    {
        final AbstractStyleGuidePanel panel = new StyleGuidePanel();
        setTitle(title);
        // The starting height fits only the message and buttons, because the details section
        // starts hidden.
        setSize(UI_WIDTH, UI_HEIGHT);
        // Fixed size, so resizeDialog is the only thing that changes the dialog's dimensions.
        setResizable(false);
        // Modal, so setVisible(true) blocks the caller until the dialog is hidden.
        setModal(true);
        // Create widgets
        createMessageLabel(message, messageType);
        createOkButton();
        createDetailsButton();
        createDetailsSection(details);
        // Add widgets to the panel
        panel.addLine(fMessageLabel);
        final JComponent[][] jcArray = {{null, fOkButton, fDetailsButton}};
        panel.addLine(jcArray, 0, 0);
        panel.addLine(fDetailsSection, 8);
        // Assign panel to content pane and set names
        this.setContentPane(panel);
        // Fixed names allow these components to be looked up by name.
        this.setName("DetailsDialog");
        fMessageLabel.setName("DetailsDialog.ErrorLabel");
        fDetailsTextArea.setName("DetailsDialog.DetailsTextArea");
        fDetailsButton.setName("DetailsDialog.DetailsButton");
        fOkButton.setName("DetailsDialog.CloseButton");

        // This runs before the dialog is shown, so the details section is already expanded when it
        // first appears.
        if (QE_FLAG) {
            /* For QE, the console prints the error message and expandable section is expanded 
             * to verify the details.
             */ 
            System.out.println("*********************START OF ERROR DETAILS*********************");
            System.out.println(details);
            System.out.println("*********************END OF ERROR DETAILS*********************");
            // This must follow widget creation, because it changes the button text and resizes the
            // dialog.
            showDetailsSection(true);
        }
    }
    
    private void createDetailsSection(final String details) {
        fDetailsSection = new StyleGuidePanel();
        // Hidden until the details button is pressed.
        fDetailsSection.setVisible(false);
        fDetailsTextArea = new MJTextArea();
        fDetailsTextArea.setLineWrap(true);
        fDetailsTextArea.setWrapStyleWord(true);
        fDetailsTextArea.setEditable(false);
        fDetailsTextArea.setText(details);
        // scroll to top of text box
        fDetailsTextArea.setCaretPosition(0);
        JScrollPane scrollPane = new MJScrollPane(fDetailsTextArea);
        // The width matches the dialog and the height is fixed, so long details scroll instead of
        // growing the dialog.
        scrollPane.setPreferredSize(new Dimension(UI_WIDTH, DETAILS_HEIGHT));
        fDetailsSection.addLine(scrollPane, 8);
    }
    
    private void createDetailsButton() {
        fDetailsButton = new MJButton(sRes.getString("errordetailsdialog.detailsbutton.show"));
        fDetailsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                showDetailsSection(!fDetailsSection.isVisible());
            }                    
        });
    }
       
    private void showDetailsSection(final boolean showDetails) {
        // The button label shows the action the next press will perform.
        if (!showDetails) {
            fDetailsButton.setText(sRes.getString("errordetailsdialog.detailsbutton.show"));
        } else {
            fDetailsButton.setText(sRes.getString("errordetailsdialog.detailsbutton.hide"));
        }
        fDetailsSection.setVisible(showDetails);
        resizeDialog();
    }
    
    private void resizeDialog() {
        // The preferred height is recomputed from the visible children, so hiding the details
        // shrinks the dialog back. The width stays UI_WIDTH.
        final double height = this.getPreferredSize().getHeight();
        this.setSize(new Dimension(UI_WIDTH, (int) height));
    }
    
    private void createOkButton() {
        fOkButton = new MJButton(sRes.getString("errordetailsdialog.okbutton"));
        fOkButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                setVisible(false);
                // Releases the window's resources. Hiding it also lets a blocked modal caller
                // return.
                dispose();
            }
        });
    }
    
    private void createMessageLabel(final String message, final int messageType) {
        fMessageLabel = new MJLabel();
        Icon icon = null;
        
        // PLAIN_MESSAGE and unknown types both leave the label without an icon. An unknown type
        // fails only when assertions are enabled.
        switch (messageType) {
        case JOptionPane.ERROR_MESSAGE:
            icon = DialogIcon.ERROR_32x32.getIcon();
            break;
        case JOptionPane.INFORMATION_MESSAGE:
            icon = DialogIcon.INFO_32x32.getIcon();
            break;
        case JOptionPane.WARNING_MESSAGE:
            icon = DialogIcon.WARNING_32x32.getIcon();
            break;
        case JOptionPane.QUESTION_MESSAGE:
            icon = DialogIcon.QUESTION_32x32.getIcon();
            break;
        case JOptionPane.PLAIN_MESSAGE:
            icon = null;
            break;
        default:
            assert(false) : "Unknown message type = " + messageType;
            break;
        }
        
        fMessageLabel.setIcon(icon);
        fMessageLabel.setText(convertToHtmlString(message), false);
    }
    
    private static String convertToHtmlString(final String string) {
        // The html wrapper lets the label wrap long text; markup characters in the message are
        // escaped and its line breaks are kept. A null message displays as "null".
        return "<html>" + String.valueOf(string).replace("&", "&amp;").replace("<", "&lt;")
                      .replace(">", "&gt;").replace("\r\n", "<br>").replace("\n", "<br>")
                      .replace("\r", "<br>") + "</html>";
    }
    
    public static boolean getQEFlag() {
        return QE_FLAG;
    }
    
    /**
     * Only dialogs constructed after this call see the new value.
     */
    public static void setQEFlag(boolean qeFlag) {
        QE_FLAG = qeFlag;
    }
}
