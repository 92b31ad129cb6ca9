package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationResults;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationStage;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationStatus;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * Panel containing a JTextPane where the ValidationResults of a
 * ValidationStage are displayed
 * 
 * 
 */
public class ValidationResultsPanel extends StyleGuidePanel {

    private JTextPane fTextPane;

    private static final String REGULAR_STYLE = "regular"; //$NON-NLS-1$
    private static final String BOLD_STYLE = "bold"; //$NON-NLS-1$
    private static final String ERROR_STYLE = "error"; //$NON-NLS-1$
    private static final String ERROR_BOLD_STYLE = "errorbold"; //$NON-NLS-1$
    
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile"); //$NON-NLS-1$

    /**
     * Pane will display a border and a title indicating this is the ValidationResultsPanel
     * 
     */
    public ValidationResultsPanel() {
        super();

        fTextPane = new MJTextPane();

        // Apply styles to the styledDocument, so that we can style various
        // parts
        // of the displayed messages differently from each other.
        StyledDocument styledDocument = fTextPane.getStyledDocument();
        // Registered before any append so the named styles resolve.
        addStylesToDocument(styledDocument);

        // Disable the editing of the text.
        fTextPane.setEditable(false);

        // Have no margins on the text pane
        Insets insets = new Insets(0, 0, 0, 0);
        fTextPane.setMargin(insets);

        // Text pane uses the same background as this panel.
        fTextPane.setBackground(this.getBackground());

        JScrollPane scrollPane = new MJScrollPane(fTextPane);
        // Remove the scroll pane's border.
        scrollPane.setBorder(null);

        // Place the scroll pane in the entire style guide panel.
        this.addLine(scrollPane, 8);
        // The resource title is upper-cased using the default locale.
        this.setBorder(BorderFactory.createTitledBorder(sRes.getString("ValidationPanel.ValidationResultsPanel.Title").toUpperCase())); //$NON-NLS-1$

        fTextPane.setName("ValidationResultsTextPane"); //$NON-NLS-1$
        scrollPane.setName("ValidationResultsScrollPane"); //$NON-NLS-1$
    }

    /**
     * Updates the panel with a list of details for a given ValidationStage. If
     * this ValidationStage hasn't been run then it will prompt the user to run
     * the ValidationStage
     * 
     * @param theStage : ValidationStage that case is run for
     * @param theResults : Most recent ValidationResults for the specified ValidationStage
     * @param startDate : Start date of the most recent validation - could be null
     * @param finishDate : Finish date of the most recent validation - could be null
     * @param hasAnythingRun : true if any stage has been run
     */
    public void updateDetails(ValidationStage theStage, ValidationResults theResults, Date startDate, Date finishDate, boolean hasAnythingRun) {

        // Reset the text to nothing at the beginning.
        fTextPane.setText(""); //$NON-NLS-1$

        // No information to provide if there's no stage.
        if (theStage != null) {
            // Missing results and NOT_RUN are treated alike. hasAnythingRun chooses between asking
            // the user to run and saying the stage is still waiting.
            if (theResults == null || theResults.getStatus().equals(ValidationStatus.NOT_RUN)) {
                if (!hasAnythingRun) {
                    append(sRes.getString("ValidationPanel.ValidationResultsPanel.RunForDetailsMessage")); //$NON-NLS-1$
                } else {
                    append(sRes.getString("ValidationPanel.ValidationResultsPanel.WaitingToRunMessage")); //$NON-NLS-1$
                }
            } else {
                ValidationStatus status = theResults.getStatus();

                // While running, the start time is shown only if known, followed by two spaces
                // before the running message.
                if (status.equals(ValidationStatus.RUNNING)) {
                    if (startDate != null) {
                        append(MessageFormat.format(sRes.getString("ValidationPanel.ValidationResultsPanel.StartTimeMessage"), startDate)); //$NON-NLS-1$
                        append("  ");
                    }
                    append(sRes.getString("ValidationPanel.ValidationResultsPanel.RunningMessage")); //$NON-NLS-1$
                } else {

                    String details = theResults.getDetails();
                    // Each text field is null-checked and trimmed, so whitespace-only content
                    // counts as empty and its section is skipped.
                    details = details == null ? "" : details.trim(); //$NON-NLS-1$
                    String errorReport = theResults.getErrorReport();
                    errorReport = errorReport == null ? "" : errorReport.trim(); //$NON-NLS-1$
                    String commandLineOutput = theResults.getCommandWindowOutput();
                    commandLineOutput = commandLineOutput == null ? "" : commandLineOutput.trim(); //$NON-NLS-1$
                    String debugLog = theResults.getDebugLog();
                    debugLog = debugLog == null ? "" : debugLog.trim(); //$NON-NLS-1$
                    
                    boolean isSectionOrDetailsWrittenYet;
                    // Timing is shown only for finished outcomes, and only when both dates are
                    // known.
                    boolean shouldDisplayTimingDetails = status.equals(ValidationStatus.PASSED) || status.equals(ValidationStatus.WARNING)
                            || status.equals(ValidationStatus.FAILED);

                    // Once any section is written, each later one is preceded by a line end and a
                    // blank line, giving one empty line between sections.
                    isSectionOrDetailsWrittenYet = false;
                    // Display the timing details first, if available.
                    if (startDate != null && finishDate != null && shouldDisplayTimingDetails) {
                        if (isSectionOrDetailsWrittenYet) {
                            appendLine(""); //$NON-NLS-1$
                            addSeparator();
                        }
                        String durationString = getRunningDurationString(startDate, finishDate);
                        //  Unlike other fields in this panel, add the start time first followed by running duration in the same line.
                        append(MessageFormat.format(sRes.getString("ValidationPanel.ValidationResultsPanel.StartTimeMessage"), startDate)); //$NON-NLS-1$
                        append("  ");
                        append(MessageFormat.format(sRes.getString("ValidationPanel.ValidationResultsPanel.RunningDurationMessage"), durationString)); //$NON-NLS-1$                
                        isSectionOrDetailsWrittenYet = true;
                    }
                    if (! details.isEmpty()) {
                        if (isSectionOrDetailsWrittenYet) {
                            appendLine(""); //$NON-NLS-1$
                            addSeparator();
                        }
                        append(details);
                        isSectionOrDetailsWrittenYet = true;
                    }
                    
                    if (! errorReport.isEmpty()) {
                        if (isSectionOrDetailsWrittenYet) {
                            appendLine(""); //$NON-NLS-1$
                            addSeparator();
                        }
                        append(sRes.getString("ValidationPanel.ValidationResultsPanel.ErrorReport") + " ", ERROR_BOLD_STYLE); //$NON-NLS-1$ //$NON-NLS-2$
                        append(errorReport, ERROR_STYLE);
                        isSectionOrDetailsWrittenYet = true;
                    }
                    
                    // Command-line output and the debug log appear only for FAILED. For PASSED and
                    // WARNING they are ignored even if present.
                    if (status.equals(ValidationStatus.FAILED)) {
                        if (! commandLineOutput.isEmpty()) {
                            if (isSectionOrDetailsWrittenYet) {
                                appendLine(""); //$NON-NLS-1$
                                addSeparator();
                            }
                            append(sRes.getString("ValidationPanel.ValidationResultsPanel.CommandLineOutput") + " ", BOLD_STYLE); //$NON-NLS-1$ //$NON-NLS-2$
                            append(commandLineOutput, REGULAR_STYLE);
                            isSectionOrDetailsWrittenYet = true;
                        }

                        if (! debugLog.isEmpty()) {
                            if (isSectionOrDetailsWrittenYet) {
                                appendLine(""); //$NON-NLS-1$
                                addSeparator();
                            }
                            append(sRes.getString("ValidationPanel.ValidationResultsPanel.DebugLog") + " ", BOLD_STYLE); //$NON-NLS-1$ //$NON-NLS-2$
                            append(debugLog, REGULAR_STYLE);
                            isSectionOrDetailsWrittenYet = true;
                        }
                    }
                                
                    // This is reached, for example, by a PASSED stage with no dates and all text
                    // fields empty.
                    if (fTextPane.getText().isEmpty()) {
                        // Nothing was written, so report that there are no details.
                        append(sRes.getString("ValidationPanel.ValidationResultsPanel.NoDetailsMessage")); //$NON-NLS-1$
                    }
                }
            }
        }

        // move the caret and the scroll to the top.
        fTextPane.setCaretPosition(0);
        
        // Use the text cursor when there is text to show.
        final int cursorType = fTextPane.getText().isEmpty() ? Cursor.DEFAULT_CURSOR : Cursor.TEXT_CURSOR; 
        // With no stage, nothing is written, so the plain cursor is kept.
        fTextPane.setCursor(Cursor.getPredefinedCursor(cursorType));
    }

    private void addSeparator() {
        appendLine("", REGULAR_STYLE); //$NON-NLS-1$
    }
    
    private void appendLine(String message) {
        appendLine(message, REGULAR_STYLE);
    }

    private void append(String message) {
        append(message, REGULAR_STYLE);
    }

    private void appendLine(String message, String style) {
        append(message + "\n", style); //$NON-NLS-1$
    }

    private void append(String message, String style) {
        final StyledDocument styledDocument = fTextPane.getStyledDocument();
        final Style tempStyle = styledDocument.getStyle(style);
        try {
            styledDocument.insertString(styledDocument.getLength(), message, tempStyle);
        } catch (BadLocationException ble) {
            // This can be ignored
        }
    }

    private static void addStylesToDocument(StyledDocument styledDocument) {

        // Initialize some styles.
        Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

        // Give the regular style the label background colour.
        Style regular = styledDocument.addStyle(REGULAR_STYLE, def);
        Color backGround = new MJLabel().getBackground();
        StyleConstants.setBackground(regular, backGround);

        Style s = styledDocument.addStyle(BOLD_STYLE, regular);
        StyleConstants.setBold(s, true);

        s = styledDocument.addStyle(ERROR_STYLE, regular);
        StyleConstants.setForeground(s, Color.RED);

        s = styledDocument.addStyle(ERROR_BOLD_STYLE, regular);
        StyleConstants.setForeground(s, Color.RED);
        StyleConstants.setBold(s, true);
    }

    
    /**
     * Gives the Validation's running duration from the given start date and finish date,
     * in minutes and seconds.
     * 
     * @param startDate start time of the running validation. Could be null.
     * @param finishDate time validation completed running. Could be null.
     * @return running duration String which is "" if either date is null
     */
    public static String getRunningDurationString(final Date startDate, final Date finishDate) {
        // Worked example: start 10:00:00.000, finish 10:02:05.600. That is 125600 ms, or 125.6 s,
        // which rounds to 126 s, giving 2 minutes and 6 seconds.
        if (startDate != null && finishDate != null) {
            final long milliSecs = finishDate.getTime() - startDate.getTime();
            // Round to nearest second
            final double rawSecs = milliSecs / 1000.0;
            // Rounds half up, so 0.5 s becomes 1 and 0.4 s becomes 0.
            final long durationSecs = Math.round(rawSecs);
            final long durationMins = durationSecs / 60;
            // If finish is before start, both parts come out negative, because / and % truncate
            // toward zero. For example, -65 s gives -1 and -5.
            final long durationSecsMins = durationSecs % 60;
            // Format the whole minutes and the remaining seconds.
            return MessageFormat.format(sRes.getString("ValidationPanel.ValidationResultsPanel.RunningDuration"), //$NON-NLS-1$
                    durationMins, durationSecsMins); 
        } else {
            // Either date missing gives an empty string, which callers append as a blank value.
            return ""; //$NON-NLS-1$
        }
    }
}
