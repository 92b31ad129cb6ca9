package com.mathworks.wizard.ui;

import com.mathworks.wizard.command.Command;

import java.awt.Component;
import java.awt.Image;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Define the interactions with the user interface for the full wizard or the first pages of the wizard.
 * User interaction must be handled by this API rather than directly through the Swing API.
 */
public interface WizardUI {

    /**
     * Show a message in a question dialog with Yes and No buttons.
     * 
     * @param title The question title
     * @param message The question message
     * @param messageType Determine which icon to show
     * @return {@code true} If the response was Yes
     */
    public boolean getResponseToYesNoQuestion(String title, String message, MessageType messageType);

    /**
     * Show a message in a question dialog and return the response chosen.
     * 
     * @param title The question title
     * @param message The question message
     * @param messageType Determine which icon to show
     * @param optionType Determine which buttons to show
     * @return The response chosen
     */
    public Response getResponseToQuestion(String title, String message, MessageType messageType, OptionType optionType);
    
    
   /**
     * Set the title of the frame
     * 
     * @param title
     */
    public void setTitle(String title);
    
    
     /**
     * Set the icon images for the frame
     * 
     * @param icons
     */
    public void setIconImages(List<Image> icons);

    /**
     * Show a warning message in a message dialog.
     * 
     * @param title
     * @param message
     * @return {@code true} If the user clicked OK
     */
    public boolean showWarningMessage(String title, String message);

    /**
     * Show a message in an error message dialog
     *
     * @param title The title of the dialog
     * @param message The message to show in the dialog
     */
    public void showErrorMessage(String title, String message);

    /**
     * Stop the UI. This method is called when exit of the UI is imminent.
     */
    public void closeAndDispose();

    /**
     * Shows the progress dialog with some message.
     */
    public void showProgress(String title, String label, Command disposeCommand);
    
    /**
     * Show the busy cursor
     * @param disposeCommand
     */
    public void showBusyCursor(Command disposeCommand);
    
    /**
     * Hide the busy cursor
     */
    public void hideBusyCursor();
    
    /**
     * Closes the progress dialog.
     */
    public void hideProgress();
    
    /**
     * Shows a standard info message dialog
     * @param title
     * @param message
     */
    public void showInfoMessage(String title, String message);
    
    /**
     * Shows a standard info message dialog
     * @param message
     * @param parentComponent
     */
    public void showInfoMessage(String message, Component parentComponent);
    

    /**
     * Shows a plain message dialog.
     * @param message
     * @param parentComponent
     */
    public boolean showPlainMessage(String message, Component parentComponent);
    
    /**
     * Show an info message dialog
     * @param message The content for the info message
     * @param parentComponent The parent component for the message dialog
     * @return {@code true} If the user clicked OK 
     */
    public boolean showMessageWithoutHidingProgressDialog(String message, Component parentComponent);
    
    /**
     * Place the specified panel into the centre of the application frame. This causes any existing panels to be removed from the frame.
     * @param title
     * @param helpByLineText
     * @param helpTopic the help topic to bring up in the help browser
     * 
     */
    public void showPanel(JPanel panel, String title, JPanel buttonPanel,
            JButton defaultButton, Command command, String helpByLineText, String helpTopic);
}
