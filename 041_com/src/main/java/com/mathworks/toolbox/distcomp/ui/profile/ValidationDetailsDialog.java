/*
 * Builds a standalone frame that shows a plain-text report of a profile validation run and lets
 * the user save that report as a UTF-8 text file. The constructor registers named text styles on
 * the pane's document and then fills the pane through updateDetails. updateDetails clears the pane
 * and appends a title, a profile section and one section for each stage returned for the scheduler
 * type, all through append and appendLine. Save writes whatever the pane holds at the moment it is
 * clicked, so a later updateDetails call changes what gets saved. Stage durations come from
 * ValidationResultsPanel.getRunningDurationString.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import com.jidesoft.swing.PartialEtchedBorder;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationResults;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationStage;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationStatus;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * Dialog box which shows the details of a validation run. Allows the user to save
 * the details to a file.
 * 
 */
public class ValidationDetailsDialog {
    
    /**
     * Created in the field initializer so that it already exists when the constructor calls
     * updateDetails, which sets its title.
     */
    private JFrame fDetailsDialog = new MJFrame();
    
    /**
     * Holds the styled report; its plain text is exactly what the Save action writes to disk.
     */
    private JTextPane fTextPane;
    private AbstractStyleGuidePanel fButtonPanel;    
    
    private JButton fSaveButton;    
    private JButton fDoneButton;        

    /**
     * Initial frame size in pixels; the constructor never calls pack, so this size is what the
     * user first sees.
     */
    private static final Dimension DEFAULT_UI_SIZE = new Dimension(400, 400);
    /**
     * These names are the keys that addStylesToDocument registers and that append later looks up
     * with getStyle, so the two must stay in step.
     */
    private static final String REGULAR_STYLE = "regular";
    private static final String BOLD_STYLE = "bold";
    private static final String ERROR_STYLE = "error";
    private static final String ERROR_BOLD_STYLE = "errorbold";
    
    private static final String REPORT_FILE_EXTENSION = ".txt"; //$NON-NLS-1$
    
    /**
     * Supplies every label and message pattern; a missing key makes getString throw
     * MissingResourceException while the report is being built.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile"); //$NON-NLS-1$
    
    /**
     * @param profileName The name of the profile
     * @param schedulerType The scheduler type
     * @param results Map of ValidationStage to ValidationResults
     * @param startDates Map of ValidationStage to Start Dates
     * @param finishDates Map of ValidationStage to Finish Dates
     */
    public ValidationDetailsDialog(String profileName, String schedulerType, Map<ValidationStage, ValidationResults> results,
            Map<ValidationStage, Date> startDates, Map<ValidationStage, Date> finishDates) {
        
        AbstractStyleGuidePanel panel = new StyleGuidePanel();
        
        fTextPane = new MJTextPane();
        
        // Apply styles to the styledDocument, so that we can style various parts
        // of the displayed messages differently from each other.
        StyledDocument styledDocument = fTextPane.getStyledDocument();
        // Must run before updateDetails so that each append finds its named style in the document.
        addStylesToDocument(styledDocument);
        
        updateDetails(profileName, schedulerType, results, startDates, finishDates);
        
        // Only blocks the user from typing; the programmatic insertString calls in append still
        // work afterwards.
        fTextPane.setEditable(false);
                
        panel.addLine(new MJScrollPane(fTextPane), 8);
        
        // Assigns fButtonPanel, so it has to run before the next line adds that panel; otherwise
        // null would be added.
        createButtonSection(profileName);
        panel.addLine(fButtonPanel);
        
        fDetailsDialog.setSize(DEFAULT_UI_SIZE);        
        fDetailsDialog.setContentPane(panel);        
        fDetailsDialog.setTitle(MessageFormat.format(sRes.getString("ValidationDetails.DialogTitle"), profileName)); //$NON-NLS-1$
        fDetailsDialog.setName("DetailsDialog"); //$NON-NLS-1$
        fTextPane.setName("ResultsTextPane"); //$NON-NLS-1$
    }
    
    /**
     * Builds the Save and Done buttons and the bordered, right-aligned strip that holds them;
     * profileName is captured for the default save file name.
     */
    private void createButtonSection(final String profileName) {
        
        // Save Validation results Button
        fSaveButton = new MJButton(new MJAbstractAction(sRes.getString("ValidationDetails.Save")) { //$NON-NLS-1$
            @Override
            public void actionPerformed(final ActionEvent e) {
                
                MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();
                fileChooser.setDialogTitle(sRes.getString("ValidationDetails.SaveDialogTitle")); //$NON-NLS-1$
                // The suggested file name is the formatted dialog title plus ".txt". For example,
                // the title pattern filled with profile "local" gives that title followed by
                // ".txt".
                String reportTitle = MessageFormat.format(sRes.getString("ValidationDetails.DialogTitle"), profileName) //$NON-NLS-1$
                        + REPORT_FILE_EXTENSION;
                fileChooser.setSelectedFile(new File(reportTitle));
                
                // The return value is ignored; the chooser's outcome is read back through getState
                // on the next line.
                fileChooser.showSaveDialog(fDetailsDialog);
                
                // Cancelling or closing the chooser leaves this branch untaken, and nothing is
                // written.
                if (fileChooser.getState() == JFileChooser.APPROVE_OPTION) {
                    File file = fileChooser.getSelectedFile();                    
                    if (file != null) {
                        try {
                            // FileOutputStream without an append flag truncates an existing file.
                            // Try-with-resources closes the writer even when write throws, and
                            // UTF-8 is fixed rather than taken from the platform default.
                            try (Writer out = new BufferedWriter(new OutputStreamWriter(
                                    new FileOutputStream(file), StandardCharsets.UTF_8))) {
                                // getText returns only the characters, so the colours and bold
                                // styling are not saved.
                                out.write(fTextPane.getText());
                            }
                        } catch (IOException ex) {
                            // Shows the localized message filled with the file name, then the
                            // exception's own message on a second line, titled like the save
                            // chooser.
                            String errorMessage = MessageFormat.format(sRes.getString("ValidationDetails.SaveErrorMessage"), //$NON-NLS-1$
                                    file.getName()) + '\n' + ex.getLocalizedMessage();
                            JOptionPane.showMessageDialog(fDetailsDialog, errorMessage,
                                    fileChooser.getDialogTitle(), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        });
                
        // Done button.
        fDoneButton = new MJButton(new MJAbstractAction(
                sRes.getString("ValidationDetails.Done")) { //$NON-NLS-1$
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Posts a closing event instead of disposing the frame directly, so the frame's
                // configured close operation and any window listeners decide what happens.
                fDetailsDialog.dispatchEvent(new WindowEvent(fDetailsDialog, WindowEvent.WINDOW_CLOSING));
            }
        });

        // Overrides the panel's right inset to zero, which lets the buttons sit flush with the
        // right edge of the strip.
        fButtonPanel = new StyleGuidePanel() {
            @Override
            protected int getRightInset() {
                return 0;
            }
        };
        PartialEtchedBorder border = new PartialEtchedBorder(1, 1);
        fButtonPanel.setBorder(border);

        // Align buttons at right.
        fButtonPanel.addLine(new JComponent[][] {
                {null, fSaveButton, fDoneButton}}, 0, 0);
        
        fSaveButton.setName("ReportSaveButton"); //$NON-NLS-1$
        fDoneButton.setName("ReportDoneButton"); //$NON-NLS-1$
    }
    
    /**
     * The constructor never makes the frame visible, so the caller must show the returned frame
     * itself.
     */
    public JFrame getComponent() {
        return fDetailsDialog;
    }
    
    /**
     * @param profileName The name of the profile
     * @param schedulerType The scheduler type
     * @param results Map of ValidationStage to ValidationResults
     * @param startDates Map of ValidationStage to Start Dates
     * @param finishDates Map of ValidationStage to Finish Dates
     */    
    public void updateDetails(String profileName, String schedulerType, Map<ValidationStage, ValidationResults> results,
            Map<ValidationStage, Date> startDates, Map<ValidationStage, Date> finishDates) {
        
        // Update the dialog title
        fDetailsDialog.setTitle(MessageFormat.format(sRes.getString("ValidationDetails.DialogTitle"), profileName)); //$NON-NLS-1$
        
        // Clear out any old text strings
        fTextPane.setText(""); //$NON-NLS-1$
        
        // Title
        appendLine(sRes.getString("ValidationDetails.Title"), BOLD_STYLE); //$NON-NLS-1$
        
        // Profile and scheduler type.
        createProfilesSection(profileName, schedulerType);
        
        // Loop through and get details for the validation stages of this scheduler type
        ValidationStage[] stages = ValidationStage.getValidationStagesForSchedulerType(schedulerType).toArray(new ValidationStage[0]);
        // The profile section ends without a newline. The addSeparator here ends that line, and
        // the separator inside createStageSection then adds one blank line. The result is
        // "Scheduler ... X\n\nStage ...", which repeats between stages because each stage section
        // also ends without a newline.
        for (ValidationStage stage : stages) {
            addSeparator();
            createStageSection(stage, results, startDates, finishDates);
        }
    }
    
    /**
     * The second line is deliberately left unterminated; the first separator in the stage loop
     * supplies its newline.
     */
    private void createProfilesSection(String profileName, String schedulerType) {
        appendLine(MessageFormat.format(sRes.getString("ValidationDetails.Profile"), profileName), REGULAR_STYLE); //$NON-NLS-1$
        append(MessageFormat.format(sRes.getString("ValidationDetails.SchedulerType"), schedulerType), REGULAR_STYLE); //$NON-NLS-1$
    }
        
    /**
     * Writes one stage's block of labelled lines. A stage with no entry in results is shown as
     * NOT_RUN with empty text fields.
     */
    private void createStageSection(ValidationStage theStage, Map<ValidationStage, ValidationResults> results,
            Map<ValidationStage, Date> startDates, Map<ValidationStage, Date> finishDates) {
        
        // Each map lookup returns null for an absent stage, and the code handles that below. The
        // maps themselves must not be null, or get throws NullPointerException.
        ValidationResults theResults = results.get(theStage);
        Date startDate = startDates.get(theStage);
        Date finishDate = finishDates.get(theStage);
                
        String description;
        String errorReport;
        String commandLineOutput;
        String debugLog;
        String details;
        
        String stageDisplayString = theStage.getDisplayString();
        
        // Stays NOT_RUN when the stage has no results entry, so every stage still gets a status
        // line.
        ValidationStatus status = ValidationStatus.NOT_RUN;
        if (theResults != null) {
            status = theResults.getStatus();
        }
        String statusString = status.getDisplayString();
        
        description = ""; //$NON-NLS-1$
        // Date.toString uses the JVM's default time zone. An absent date prints as an empty value
        // after its label.
        String startString = startDate == null ? "" : startDate.toString(); //$NON-NLS-1$
        String finishString = finishDate == null ? "" : finishDate.toString(); //$NON-NLS-1$
        // Empty when either date is null. Otherwise the gap is rounded to whole seconds; for
        // example, 125,400 ms rounds to 125 s, which is formatted as 2 minutes and 5 seconds.
        String durationString = ValidationResultsPanel.getRunningDurationString(startDate, finishDate);
        details = ""; //$NON-NLS-1$
        errorReport = ""; //$NON-NLS-1$
        commandLineOutput = ""; //$NON-NLS-1$
        debugLog = ""; //$NON-NLS-1$
        if (theResults != null) {
            // trim is called without null checks, so every ValidationResults getter used here must
            // return non-null text, or building the report throws.
            description = theResults.getDescription().trim();
            details = theResults.getDetails().trim();
            errorReport = theResults.getErrorReport().trim();
            commandLineOutput = theResults.getCommandWindowOutput().trim();
            debugLog = theResults.getDebugLog().trim();
        }
        
        // Stage name
        addSeparator();
        appendLine(MessageFormat.format(sRes.getString("ValidationDetails.Stage"), stageDisplayString), BOLD_STYLE); //$NON-NLS-1$
        
        // Status
        appendLine(MessageFormat.format(sRes.getString("ValidationDetails.Status"), statusString), REGULAR_STYLE); //$NON-NLS-1$
        
        // Timing and result details of the stage.
        appendLine(sRes.getString("ValidationDetails.StartTime") + " " + startString, REGULAR_STYLE); //$NON-NLS-1$ //$NON-NLS-2$
        appendLine(sRes.getString("ValidationDetails.FinishTime") + " " + finishString, REGULAR_STYLE); //$NON-NLS-1$ //$NON-NLS-2$
        appendLine(sRes.getString("ValidationDetails.RunningDuration") + " " + durationString, REGULAR_STYLE); //$NON-NLS-1$ //$NON-NLS-2$
        appendLine(sRes.getString("ValidationPanel.ValidationResultsPanel.Description") + " " + description, REGULAR_STYLE); //$NON-NLS-1$ //$NON-NLS-2$
        appendLine(sRes.getString("ValidationPanel.ValidationResultsPanel.Details") + " " + details, REGULAR_STYLE); //$NON-NLS-1$ //$NON-NLS-2$
        // The label is written in the regular style without a newline, so the error text that
        // follows stays on the same line but is coloured red by ERROR_STYLE.
        append(sRes.getString("ValidationPanel.ValidationResultsPanel.ErrorReport") + " ", REGULAR_STYLE);
        appendLine(errorReport, ERROR_STYLE);
        appendLine(sRes.getString("ValidationPanel.ValidationResultsPanel.CommandLineOutput") + " " + commandLineOutput, REGULAR_STYLE); //$NON-NLS-1$ //$NON-NLS-2$
        // No trailing newline here; the next stage's separator ends this line, and the last stage
        // therefore ends the report without one.
        append(sRes.getString("ValidationPanel.ValidationResultsPanel.DebugLog") + " " + debugLog, REGULAR_STYLE);  //$NON-NLS-1$//$NON-NLS-2$
                
        // move the caret and the scroll to the top.
        fTextPane.setCaretPosition(0);
    }
    
    /**
     * Emits a single newline: it ends the current line when text is pending, and it produces a
     * blank line when the caret is already at a line start.
     */
    private void addSeparator() {
        appendLine("", REGULAR_STYLE); //$NON-NLS-1$
    }
    
    private void appendLine(String message, String style) {
        append(message + "\n", style); //$NON-NLS-1$
    }
    
    /**
     * Always inserts at the document's current length, so text accumulates in call order. That
     * offset is always valid, which is why BadLocationException is not handled.
     */
    private void append(String message, String style) {
        final StyledDocument styledDocument = fTextPane.getStyledDocument();
        final Style tempStyle = styledDocument.getStyle(style);
        try {
            styledDocument.insertString(styledDocument.getLength(), message, tempStyle);
        } catch (BadLocationException ble) {
            // This can be ignored
        }
    }
    
    /**
     * Registers regular on top of the default style, then bold, error and errorbold as children of
     * regular.
     */
    private static void addStylesToDocument(StyledDocument styledDocument) {

        // Initialize some styles.
        Style def = StyleContext.getDefaultStyleContext().getStyle(
            StyleContext.DEFAULT_STYLE);

        // Give the regular style the label background colour.
        Style regular = styledDocument.addStyle(REGULAR_STYLE, def);
        // A throwaway label is created only to read the current look-and-feel label background.
        Color backGround = new MJLabel().getBackground();
        // The children of regular pick it up, because they resolve missing attributes through
        // their parent.
        StyleConstants.setBackground(regular, backGround);

        Style s = styledDocument.addStyle(BOLD_STYLE, regular);
        StyleConstants.setBold(s, true);

        s = styledDocument.addStyle(ERROR_STYLE, regular);
        StyleConstants.setForeground(s, Color.RED);

        // Combines the red foreground and bold weight of the two styles above in one style.
        s = styledDocument.addStyle(ERROR_BOLD_STYLE, regular);
        StyleConstants.setForeground(s, Color.RED);
        StyleConstants.setBold(s, true);
    }    
}
