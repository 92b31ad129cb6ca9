package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.distcomp.util.MatlabMvmWorker;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The class with methods to show custom message dialogs using standard JOptionPane components.
 */
public final class MessageDialogs {

    //===========================
    // constants
    //===========================
    private static final String MATLAB_WEB_CMD = "web";
    private static final int NO_OUTPUTS = 0;
    private static final boolean HIDE_MATLAB_OUTPUT = false;
    private static final boolean HIDE_CONTEXT_MENU = false;
    
    /**
     * The same key serves as both the accessible name and the QE name of the label.
     */
    private static final String ACCESSIBLE_NAME_LABEL = "OptionPane.label";
    
    private static final String QE_NAME_LABEL = "OptionPane.label";
    private static final String QE_NAME_DIALOG = "MJOptionPaneDialog";
    private static final String QE_NAME_PANE = "ErrorPane";
    
    private static final int PREFERRED_HEIGHT = ResolutionUtils.scaleSize(600);
    private static final int MAX_CHARACTERS_PER_LINE = 100;
    private static final String HTML_HYPERLINK_SPECIFIER = "<a href";
    
    //===========================
    // methods
    //===========================
    /**
     * Prevent construction.
     */
    private MessageDialogs() {
    }
    
    /**
     * Shows a text message dialog with hyperlinks support. The hyperlink string must have format:
     *  <a href="...">More Info</a>
     * @param pOwner the owner of the dialog.
     * @param pTitle the tile of the dialog.
     * @param pMessage the text to display in the dialog.
     * @param pWidth maximum width available to display the text before it starts wrapping.
     */
    public static void showMessageDialogWithLinks(final Frame pOwner, final String pTitle, final String pMessage, final int pWidth) {
        // The dialog is built on the event dispatch thread, so callers on any thread, such as a
        // worker's handleException, stay off Swing; this method returns before the dialog appears.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // create dialog
                final JDialog dialog = new JDialog(pOwner, pTitle);
                dialog.setName(QE_NAME_DIALOG);
                dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                
                // construct label with hyperlinks
                final Object message;
                // Only messages that contain "<a href" become a hyperlink label; all others are
                // passed to the option pane as a plain string.
                if (pMessage.contains(HTML_HYPERLINK_SPECIFIER)) {
                    final HyperlinkTextLabel label = new HyperlinkTextLabel(pMessage, new HyperlinkTextLabel.HyperlinkHandler() {
                            public void processHyperlink(final String hyperlink) {
                                // The modal dialog is disposed first, so it is gone before MATLAB
                                // opens the link.
                                dialog.dispose();
                                
                                // use MATLAB web to show the link
                                new MatlabMvmWorker(MATLAB_WEB_CMD) {
                                    // The result and any failure of the web call are ignored.
                                    protected void handleResponse(Object pObject) {}
                                    protected void handleException(Exception pException, boolean pIsMvmError) {}
                                }.withArguments(hyperlink)
                                 .start();
                            }
                        }, 
                        HIDE_MATLAB_OUTPUT, 
                        ACCESSIBLE_NAME_LABEL, QE_NAME_LABEL);
                    
                    final JComponent component = label.getComponent();
                    
                    // The label is constrained only when its natural width exceeds pWidth, with
                    // the height capped at PREFERRED_HEIGHT (600 before scaling); narrower labels
                    // keep their natural size.
                    if (component.getPreferredSize().getWidth() > pWidth) {
                        label.constrainSize(pWidth, PREFERRED_HEIGHT);
                    }
                    message = component;
                } else {
                    message = pMessage;
                }
                
                // construct text pane for the dialog
                final MJOptionPane optionPane = new MJOptionPane(message, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION) {
                    // Plain-string messages wrap at 100 characters per line.
                    public int getMaxCharactersPerLineCount() {
                        return  MAX_CHARACTERS_PER_LINE;
                    }
                };
                optionPane.setName(QE_NAME_PANE);
                
                dialog.setContentPane(optionPane);
                // Pressing the button sets VALUE_PROPERTY; disposing the dialog at that point ends
                // the modal show. Closing the window disposes it instead, through
                // DISPOSE_ON_CLOSE.
                optionPane.addPropertyChangeListener(new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent e) {
                        if(dialog.isVisible()
                                 && (e.getSource() == optionPane)
                                 && (JOptionPane.VALUE_PROPERTY.equals(e.getPropertyName()))) {
                            dialog.dispose();
                        }
                    }
                });
    
                dialog.setResizable(false);
                // Because the dialog is modal, setVisible(true) blocks this runnable until the
                // dialog is hidden or disposed.
                dialog.setModal(true); 
                // pack must come before setLocationRelativeTo so that centring uses the final
                // size.
                dialog.pack();
                dialog.setLocationRelativeTo(pOwner);
                dialog.setVisible(true);
            }
        });
    }

}
