package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mwswing.MJDialog;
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
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * Dialog used to display the details of the validation job stages, including
 * status, description, command window output, error reports and debug logs of
 * the executed validation.
 */
public class ValidationDetailsDialog {

    // Dialog
    private JDialog fDetailsDialog;

    // Text
    private JTextPane fTextPane;

    // Constants
    private static final Dimension DEFAULT_UI_SIZE = new Dimension(400, 400);
    private static final String REGULAR_STYLE      = "regular";
    private static final String ITALIC_STYLE       = "italic";
    private static final String BOLD_STYLE         = "bold";
    private static final String MATLAB_OUTPUT_STYLE= "matlaboutput";
    private static final String MATLAB_ERROR_STYLE = "matlaberror";

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");

    /**
     * Construct a new <code>ValidationDetailsDialog</code>.
     *
     * @param profileName   the name of the profile to display the validation
     *                      results for
     * @param schedulerType the scheduler type of the profile
     * @param stageResults  the results for the validation stages of the
     *                      profile to display
     */
    public ValidationDetailsDialog(String profileName,
                                   String schedulerType,
                                   Map<ValidationStage, ValidationResults> stageResults) {
        fDetailsDialog = new MJDialog();
        final AbstractStyleGuidePanel panel = new StyleGuideEmptyPanel();

        // Text pane
        fTextPane = new MJTextPane();
        // Styles are registered before updateDetails runs, because every append looks its style up
        // by name in this document.
        addStylesToDocument(fTextPane.getStyledDocument());

        // Fill in the details
        updateDetails(profileName, schedulerType, stageResults);

        // Only user editing is turned off; updateDetails keeps inserting text through the document
        // later.
        fTextPane.setEditable(false);

        panel.addLine(new MJScrollPane(fTextPane), 8);

        fDetailsDialog.setSize(DEFAULT_UI_SIZE);
        fDetailsDialog.setContentPane(panel);
        fDetailsDialog.setTitle(MessageFormat.format(sRes.getString("ValidationDetails.DialogTitle"), profileName));
        fDetailsDialog.setName("DetailsDialog");
        fTextPane.setName("ResultsTextPane");

    }

    /**
     * Get the JDialog represented by this object.
     *
     * @return the JDialog represented by this object
     */
    public JDialog getComponent() {
        return fDetailsDialog;
    }

    /**
     * Update the details of this dialog for the given profile, scheduler type
     * and validation results.
     *
     * @param profileName   the name of the profile to display the validation
     *                      results for
     * @param schedulerType the scheduler type of the profile
     * @param stageResults  the results for the validation stages of the
     *                      profile to display
     */
    public void updateDetails(String profileName,
                              String schedulerType,
                              Map<ValidationStage, ValidationResults> stageResults) {



        fDetailsDialog.setTitle(MessageFormat.format(sRes.getString("ValidationDetails.DialogTitle"), profileName));
        // Each update rebuilds the whole text, so earlier results never pile up. The styles stay
        // registered because only the content is replaced, not the document.
        fTextPane.setText("");

        appendLine(sRes.getString("ValidationDetails.Title"), BOLD_STYLE);

        // The stages are written in a fixed order rather than in map order, and it matches the row
        // order of the results table. A stage missing from the map gets null and is shown as not
        // run. stageResults itself must not be null.
        createProfilesSection(profileName, schedulerType);

        // The parcluster stage
        final ValidationResults parclusterResults = stageResults.get(ValidationStage.PARCLUSTER);
        createStageSection(ValidationStage.PARCLUSTER, parclusterResults);

        // The independent job stage
        final ValidationResults independentJobResults = stageResults.get(ValidationStage.INDEPENDENT_JOB);
        createStageSection(ValidationStage.INDEPENDENT_JOB, independentJobResults);

        // The communicating spmd job stage
        final ValidationResults communicatingSpmdJobResults = stageResults.get(ValidationStage.COMMUNICATING_SPMD_JOB);
        createStageSection(ValidationStage.COMMUNICATING_SPMD_JOB, communicatingSpmdJobResults);

        // The communicating pool job stage
        final ValidationResults communicatingPoolJobResults = stageResults.get(ValidationStage.COMMUNICATING_POOL_JOB);
        createStageSection(ValidationStage.COMMUNICATING_POOL_JOB, communicatingPoolJobResults);

        // The parpool stage
        final ValidationResults parpoolResults = stageResults.get(ValidationStage.MATLABPOOL);
        createStageSection(ValidationStage.MATLABPOOL, parpoolResults);

    }

    private void createProfilesSection(String profileName,
                                       String schedulerType) {
        appendLine(
            MessageFormat.format(sRes.getString("ValidationDetails.Profile"),
                profileName), REGULAR_STYLE);

        appendLine(
            MessageFormat.format(sRes.getString("ValidationDetails.SchedulerType"),
                schedulerType), REGULAR_STYLE);
    }

    /**
     * Creates the section of details for the given validation stage and
     * the validation results for it.
     *
     * @param stage   the stage to display
     * @param results the validation results of the stage to display
     */
    private void createStageSection(ValidationStage stage, ValidationResults results) {
        final String stageName = stage.getDisplayString();
        // With no results for a stage, the status reads NOT_RUN and every detail below shows
        // "None".
        final String status = (results != null) ? results.getStatus().getDisplayString() : ValidationStatus.NOT_RUN.getDisplayString();
        String commandWindowOut = null;
        String debugLog = null;
        String description = null;
        String errorReport = null;

        if (results != null) {
            commandWindowOut = results.getCommandWindowOutput();
            debugLog = results.getDebugLog();
            description = results.getDescription();
            errorReport = results.getErrorReport();
        }

        // The blank line comes before each stage, including the first, so it also separates the
        // first stage from the profile lines.
        addSeparator();

        // Stage
        appendLine(
            MessageFormat.format(sRes.getString("ValidationDetails.Stage"),
                stageName), BOLD_STYLE);

        // Status
        appendLine(
            MessageFormat.format(sRes.getString("ValidationDetails.Status"),
                status));

        // Stage description
        append(sRes.getString("ValidationDetails.Description"));
        // The description label was appended without a newline, so the value or "None" continues
        // on the same line. An empty string counts the same as null.
        if (description != null && !description.isEmpty()) {
            appendLine(description);
        } else {
            appendLine(sRes.getString("ValidationDetails.None"), ITALIC_STYLE);
        }

        // MATLAB command line output
        if (commandWindowOut != null && !commandWindowOut.isEmpty()) {
            // When there is output, the label gets its own line and the output follows in
            // monospace. Otherwise the label and an italic "None" share one line. The error report
            // and debug log below follow the same pattern.
            appendLine(sRes.getString("ValidationDetails.CommandLineOutput"));
            appendLine(commandWindowOut, MATLAB_OUTPUT_STYLE);
        } else {
            append(sRes.getString("ValidationDetails.CommandLineOutput"));
            appendLine(sRes.getString("ValidationDetails.None"), ITALIC_STYLE);
        }

        // Error report
        if (errorReport != null && !errorReport.isEmpty()){
            appendLine(sRes.getString("ValidationDetails.ErrorReport"));
            appendLine(errorReport, MATLAB_ERROR_STYLE);
        } else {
            append(sRes.getString("ValidationDetails.ErrorReport"));
            appendLine(sRes.getString("ValidationDetails.None"), ITALIC_STYLE);
        }

        // Debug log
        if (debugLog != null && !debugLog.isEmpty()) {
            appendLine(sRes.getString("ValidationDetails.DebugLog"));
            appendLine(debugLog, MATLAB_OUTPUT_STYLE);
        } else {
            append(sRes.getString("ValidationDetails.DebugLog"));
            appendLine(sRes.getString("ValidationDetails.None"), ITALIC_STYLE);
        }
    }

    /**
     * Add a separator line to the text pane of the dialog.
     */
    private void addSeparator() {
        // appendLine adds the newline, so an empty text yields exactly one blank line.
        appendLine("", REGULAR_STYLE);
    }

    /**
     * Append a line of text to the text pane of the dialog using the regular
     * style.
     *
     * @param text the text to append followed by a newline
     */
    private void appendLine(String text) {
        appendLine(text, REGULAR_STYLE);
    }

    /**
     * Append text to the text pane of the dialog using the regular style,
     * without a trailing newline.
     *
     * @param text the text to append
     */
    private void append(String text) {
        append(text, REGULAR_STYLE);
    }

    /**
     * Append the given text to the text pane of the dialog to follow the
     * existing content, followed by a newline.
     *
     * @param text  the text to append followed by a newline
     * @param style the name of the style to format the text
     */
    private void appendLine(String text, String style) {
        // Every appendLine adds exactly one trailing newline and nothing else.
        append(text + "\n", style);
    }

    /**
     * Append the given text to the text pane of the dialog to follow the
     * existing content.
     *
     * @param text  the text to append
     * @param style the name of the style to format the text
     */
    private void append(String text, String style) {
        StyledDocument document = fTextPane.getStyledDocument();

        try {
            // The offset is always the current length, so text is only ever added at the end. The
            // style name should be one of those registered in addStylesToDocument.
            document.insertString(document.getLength(), text, document.getStyle(style));
        } catch (BadLocationException e) {
            // We are appending..so should not be possible for a bad location
        }
    }

    /**
     * Add styles used for formatting the text into the text pane document
     * of the dialog.
     *
     * @param document the styled document of the dialog
     */
    private static void addStylesToDocument(StyledDocument document) {

        final Style defaultStyle = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
        // Regular is the parent of every other style here, so an attribute set on it reaches
        // italic, bold, output and error text.
        final Style regularStyle = document.addStyle(REGULAR_STYLE, defaultStyle);
        StyleConstants.setFontFamily(defaultStyle, "SansSerif");

        // Italic and bold each inherit regular and change a single attribute.
        final Style italicStyle = document.addStyle(ITALIC_STYLE, regularStyle);
        StyleConstants.setItalic(italicStyle, true);

        final Style boldStyle = document.addStyle(BOLD_STYLE, regularStyle);
        StyleConstants.setBold(boldStyle, true);

        final Style matlabOutputStyle = document.addStyle(MATLAB_OUTPUT_STYLE, regularStyle);
        StyleConstants.setFontFamily(matlabOutputStyle, "Monospaced");

        // Error reports use the same monospace font as output, plus red text to set them apart.
        final Style matlabErrorStyle = document.addStyle(MATLAB_ERROR_STYLE, regularStyle);
        StyleConstants.setFontFamily(matlabErrorStyle, "Monospaced");
        StyleConstants.setForeground(matlabErrorStyle, Color.RED);
    }

}
