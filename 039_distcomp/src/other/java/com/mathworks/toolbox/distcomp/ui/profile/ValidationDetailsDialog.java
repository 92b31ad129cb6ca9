package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationResults;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationStage;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationStatus;

import java.awt.Color;
import java.awt.Dimension;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 *
 * Creates the validation details dialog and sets all invariant properties
 * of the dialog that do not need to change when the validation details are updated.
 */
public class ValidationDetailsDialog {
    // JFrame for showing the details
    private JFrame fDetailsDialog;
    // Text pane containing the results
    private JTextPane fTextPane;

    // Default size of details dialog
    private static final Dimension DEFAULT_UI_SIZE = new Dimension(400, 400);

    // Styles used to set the styles in the document
    private static final String REGULAR_STYLE = "regular";
    private static final String BOLD_STYLE = "bold";
    private static final String ERROR_STYLE = "error";
    private static final String ERROR_BOLD_STYLE = "errorbold";

    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox." +
                                 "distcomp.ui.resources.RES_profile");

    /**
     * Styles are registered on the document before the first updateDetails, so append can look
     * them up by name.
     */
    public ValidationDetailsDialog(final String profileName,
                                   final String schedulerType,
                                   final Map<ValidationStage,
                                             ValidationResults> resultsMap,
                                   final Map<ValidationStage, Date> stageTimeMap) {
        // The details are shown in a frame, not a JDialog, despite the field and class names.
        fDetailsDialog = new MJFrame();
        AbstractStyleGuidePanel panel = new StyleGuideEmptyPanel();
        fTextPane = new MJTextPane();
        // Add styles to document so we can use them to format the text
        final StyledDocument document = fTextPane.getStyledDocument();
        addStylesToDocument(document);

        updateDetails(profileName,
                      schedulerType,
                      resultsMap,
                      stageTimeMap);

        // Read-only blocks user edits only. append writes to the document directly, so later
        // updateDetails calls still fill the pane.
        fTextPane.setEditable(false);

        panel.addLine(new MJScrollPane(fTextPane), 8);
        fDetailsDialog.setSize(DEFAULT_UI_SIZE);
        fDetailsDialog.setContentPane(panel);
        fDetailsDialog.setTitle(
            MessageFormat.format(
                sRes.getString("ValidationDetails.DialogTitle"),
                profileName));

        fDetailsDialog.setName("DetailsDialog");
        fTextPane.setName("ResultsTextPane");
    }

    /**
     * Method that returns the updated dialog object
     * @return JFrame with the details
     */
    public JFrame getComponent() {
        return fDetailsDialog;
    }

    /**
     * Method that updates the details dialog with new information
     * @param profileName Name of the validated profile
     * @param schedulerType Scheduler type of the profile
     * @param resultsMap Results for each validation stage
     * @param stageTimeMap Start time of each validation stage
     */
    public void updateDetails(final String profileName,
                              final String schedulerType,
                              final Map<ValidationStage,
                                          ValidationResults> resultsMap,
                              final Map<ValidationStage, Date> stageTimeMap) {
        // Note that this code could be extended to show various different tasks
        // from different test cases from different times, but only the latest
        // one is shown
        fDetailsDialog.setTitle(
            MessageFormat.format(
                sRes.getString("ValidationDetails.DialogTitle"),
                profileName));
        // Clearing first makes each call replace the previous report instead of appending to it.
        fTextPane.setText("");
        appendLine(sRes.getString("ValidationDetails.Title"), BOLD_STYLE);

        // Section for profile information
        createProfilesSection(profileName, schedulerType);

        // Separator between sections
        addSeparator();

        // Individual sections for each validation step
        createStageSection(ValidationStage.PARCLUSTER,
                           resultsMap,
                           stageTimeMap);

        // The previous stage ends with the debug log line, which has no newline. This separator
        // ends that line, and the one inside createStageSection leaves a single blank line between
        // stages.
        addSeparator();
        createStageSection(ValidationStage.INDEPENDENT_JOB,
                           resultsMap,
                           stageTimeMap);

        addSeparator();
        createStageSection(ValidationStage.COMMUNICATING_SPMD_JOB,
                           resultsMap,
                           stageTimeMap);

        addSeparator();
        createStageSection(ValidationStage.COMMUNICATING_POOL_JOB,
                           resultsMap,
                           stageTimeMap);
        
        addSeparator();
        createStageSection(ValidationStage.MATLABPOOL,
                           resultsMap,
                           stageTimeMap);
    }

    private void createProfilesSection(final String profileName,
                                       final String schedulerType) {
        appendLine(
            MessageFormat.format(
                sRes.getString("ValidationDetails.Profile"),
                profileName), REGULAR_STYLE);

        // No newline here. The addSeparator that follows ends this line, and the first stage's own
        // separator then adds the blank line.
        append(
            MessageFormat.format(
                sRes.getString("ValidationDetails.SchedulerType"),
                schedulerType), REGULAR_STYLE);
    }

    /**
     * Section that shows the details on each stage in the validation
     */
    private void createStageSection(final ValidationStage stage,
                                    final Map<ValidationStage,
                                              ValidationResults> resultsMap,
                                    final Map<ValidationStage, Date> stageTimeMap) {
        // A stage missing from resultsMap shows as NOT_RUN, with an empty start time and empty
        // text fields.
        ValidationResults validationResults = resultsMap.get(stage);
        Date startTime = stageTimeMap.get(stage);
        String stageString = stage.getDisplayString();
        ValidationStatus status =
            validationResults != null ?
                validationResults.getStatus() :
                ValidationStatus.NOT_RUN;

        String statusString = status.getDisplayString();
        String startTimeString = (startTime == null) ? "" : startTime.toString();
        String description = "";
        String errorReport = "";
        String commandLineOutput = "";
        String debugLog = "";

        if (validationResults != null) {
            // When results exist, all four getters are trimmed, so none of them may return null.
            description = validationResults.getDescription().trim();
            errorReport = validationResults.getErrorReport().trim();
            commandLineOutput = validationResults.getCommandWindowOutput().trim();
            debugLog = validationResults.getDebugLog().trim();
        }

        addSeparator();

        appendLine(
            MessageFormat.format(
                sRes.getString(
                     "ValidationDetails.Stage"),
                     stageString), BOLD_STYLE);

        appendLine(
           sRes.getString(
                "ValidationPanel.ValidationResultsPanel.StartTime") + " " +
           startTimeString, REGULAR_STYLE);
        appendLine(
            MessageFormat.format(
                sRes.getString(
                    "ValidationDetails.Status"),
                    statusString), REGULAR_STYLE);
        appendLine(
            sRes.getString(
                "ValidationPanel.ValidationResultsPanel.Description") + " " +
            description, REGULAR_STYLE);
        // The label is appended without a newline, so the error report follows on the same line in
        // red.
        append(
            sRes.getString(
                "ValidationPanel.ValidationResultsPanel.ErrorReport") + " ", REGULAR_STYLE);

        appendLine(errorReport, ERROR_STYLE);
        appendLine(
            sRes.getString(
                "ValidationPanel.ValidationResultsPanel.CommandLineOutput") + " " +
                commandLineOutput, REGULAR_STYLE);
        append(
            sRes.getString(
                "ValidationPanel.ValidationResultsPanel.DebugLog") + " " +
                debugLog, REGULAR_STYLE);

        // Moving the caret to 0 scrolls the pane back to the top after each stage is written.
        fTextPane.setCaretPosition(0);
    }

    /**
     * Adds a new line to the document so we can get a space between sections
     */
    private void addSeparator() {
        appendLine("", REGULAR_STYLE);
    }

    /**
     * Method that appends a new line with the given attributes
     * @param text Text to append as new line
     * @param style Style to use
     */
    private void appendLine(final String text, final String style) {
        append(text + "\n", style);
    }

    /**
     * Method that appends text with the given attributes
     * @param text Text to append
     * @param style Style to use
     */
    private void append(final String text, final String style) {
        StyledDocument doc = fTextPane.getStyledDocument();
        // Text is always inserted at the end of the document
        try {
            // Inserting at getLength always appends at the end of the document.
            doc.insertString(
                doc.getLength(), text, doc.getStyle(style));
        } catch (final BadLocationException ble) {
            // Do nothing ...
        }
    }

    /**
     * Adds the styles need by the document
     * @param document
     */
    private static void addStylesToDocument(final StyledDocument document) {
        // Add the regular style
        Style defaultStyle = StyleContext.getDefaultStyleContext().getStyle(
            StyleContext.DEFAULT_STYLE);
        
        Style regularStyle = document.addStyle(REGULAR_STYLE, defaultStyle);
        // The bold and error styles resolve attributes through regularStyle, so the background also
        // reaches them.
        StyleConstants.setBackground(regularStyle, new MJLabel().getBackground());

        // bold 
        Style boldStyle = document.addStyle(BOLD_STYLE, regularStyle);
        StyleConstants.setBold(boldStyle, true);

        // Error
        Style errorStyle = document.addStyle(ERROR_STYLE, regularStyle);
        StyleConstants.setForeground(errorStyle, Color.RED);

        // Error Bold
        Style errorBoldStyle = document.addStyle(ERROR_BOLD_STYLE, regularStyle);
        StyleConstants.setForeground(errorBoldStyle, Color.RED);
        StyleConstants.setBold(errorBoldStyle, true);
    }
}
