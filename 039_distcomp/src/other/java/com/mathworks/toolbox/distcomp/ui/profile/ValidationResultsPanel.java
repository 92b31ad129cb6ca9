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
 * Panel to display the Validation results on the Validation Panel
 */
@SuppressWarnings("serial")
public class ValidationResultsPanel extends StyleGuidePanel {

    /**
     * updateDetails rebuilds all content in this pane. Every append looks up its style by name in
     * this pane's document.
     */
    private JTextPane fTextPane = new MJTextPane();

    private static final String REGULAR_STYLE = "regular";

    private static final String BOLD_STYLE = "bold";

    private static final String ERROR_STYLE = "error";

    private static final String ERROR_BOLD_STYLE = "errorbold";

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks" + //$NON-NLS-1$
                                                                        ".toolbox.distcomp.ui.resources.RES_profile"); //$NON-NLS-1$

    /**
     * Styles are registered before any text is added, because append resolves them by name from
     * this document.
     */
    public ValidationResultsPanel() {

        addStylesToDocument(fTextPane.getStyledDocument());
        fTextPane.setEditable(false);
        fTextPane.setMargin(new Insets(0, 0, 0, 0));
        fTextPane.setBackground(this.getBackground());
        JScrollPane pane = new MJScrollPane(fTextPane);
        pane.setBorder(null);
        addLine(pane, 8);
        setBorder(BorderFactory.createTitledBorder(sRes.getString("ValidationPanel.ValidationResultsPanel.Title").toUpperCase())); //$NON-NLS-1$
        fTextPane.setName("ValidationResultsTextPane"); //$NON-NLS-1$
        pane.setName("ValidationResultsScrollPane"); //$NON-NLS-1$
    }

    /**
     * Update this panel to show the validation stage results. The information
     * shown changes depending on the status of the validation stage.
     */
    public void updateDetails(ValidationStage stage, ValidationResults results, Date startTime, boolean isLast) {

        // Clear first so each call replaces the previous details. With a null stage the pane is
        // left empty and gets the default cursor.
        fTextPane.setText(""); //$NON-NLS-1$

        if (stage != null) {
            // A null results object is treated the same as NOT_RUN. isLast only picks which of the
            // two waiting messages is shown.
            if (results == null || results.getStatus().equals(ValidationStatus.NOT_RUN)) {
                if (isLast == false) {
                    append(sRes.getString("ValidationPanel.ValidationResultsPanel.RunForDetailsMessage"), REGULAR_STYLE); //$NON-NLS-1$
                } else {
                    append(sRes.getString("ValidationPanel.ValidationResultsPanel.WaitingToRunMessage"), REGULAR_STYLE); //$NON-NLS-1$
                }
            } else {
                ValidationStatus status = results.getStatus();
                if (status.equals(ValidationStatus.RUNNING)) {
                    append(sRes.getString("ValidationPanel.ValidationResultsPanel.RunningMessage"), REGULAR_STYLE); //$NON-NLS-1$
                } else {
                    // Compute error report (if any)
                    String errorReport = results.getErrorReport();
                    // Null parts become empty and the rest are trimmed, so a whitespace-only
                    // report counts as absent in the isEmpty checks below.
                    if (errorReport == null) {
                        errorReport = ""; //$NON-NLS-1$
                    } else {
                        errorReport = errorReport.trim();
                    }
                    // Compute command window output (if any)
                    String output = results.getCommandWindowOutput();
                    if (output == null) {
                        output = ""; //$NON-NLS-1$
                    } else {
                        output = output.trim();
                    }
                    // Compute debug log (if any)
                    String log = results.getDebugLog();
                    if (log == null) {
                        log = ""; //$NON-NLS-1$
                    } else {
                        log = log.trim();
                    }
                    // The start time is shown only for finished stages (PASSED or FAILED), never
                    // while running or for other statuses.
                    boolean stageComplete = (status.equals(ValidationStatus.PASSED) || status
                            .equals(ValidationStatus.FAILED));

                    // Each section after the first is preceded by appendLine plus addSeparator,
                    // which is two newlines. That ends the previous section's line and leaves one
                    // blank line, e.g. "Start...\n\nError report: ...".
                    boolean linePrinted = false;
                    // startTime may not be set
                    if (startTime != null && stageComplete) {
                        if (linePrinted) {
                            appendLine(""); //$NON-NLS-1$
                            addSeparator();
                        }
                        append(MessageFormat.format(sRes.getString("ValidationPanel.ValidationResultsPanel.StartTimeMessage"), //$NON-NLS-1$
                                startTime.toString()), REGULAR_STYLE);
                        linePrinted = true;
                    }
                    // Display the error report if it is available
                    if (!errorReport.isEmpty()) {
                        if (linePrinted) {
                            appendLine(""); //$NON-NLS-1$
                            addSeparator();
                        }
                        append(sRes.getString("ValidationPanel.ValidationResultsPanel.ErrorReport") + " ", ERROR_BOLD_STYLE); //$NON-NLS-1$ //$NON-NLS-2$
                        append(errorReport, ERROR_STYLE);
                        linePrinted = true;
                    }
                    // Failed stages should display command window output and
                    // debug log if those are available.
                    if (status.equals(ValidationStatus.FAILED)) {
                        if (!output.isEmpty()) {
                            if (linePrinted) {
                                appendLine(""); //$NON-NLS-1$
                                addSeparator();
                            }
                            append(sRes.getString("ValidationPanel.ValidationResultsPanel.CommandLineOutput") + " ", BOLD_STYLE); //$NON-NLS-1$ //$NON-NLS-2$
                            append(output, REGULAR_STYLE);
                            linePrinted = true;
                        }
                        if (!log.isEmpty()) {
                            if (linePrinted) {
                                appendLine(""); //$NON-NLS-1$
                                addSeparator();
                            }
                            append(sRes.getString("ValidationPanel.ValidationResultsPanel.DebugLog") + " ", BOLD_STYLE); //$NON-NLS-1$ //$NON-NLS-2$
                            append(log, REGULAR_STYLE);
                            linePrinted = true;
                        }
                    }
                    // If no details were set by this point, then display
                    // a message that no details exist for the stage
                    if (fTextPane.getText().isEmpty()) {
                        append(sRes.getString("ValidationPanel.ValidationResultsPanel.NoDetailsMessage"), REGULAR_STYLE); //$NON-NLS-1$
                    }
                }
            }
        }
        // Inserts leave the caret at the end. Resetting it keeps the scroll pane at the top of
        // long reports.
        fTextPane.setCaretPosition(0);

        // Cursor appears differently when there is no text
        int cursorType = Cursor.DEFAULT_CURSOR;
        // The text cursor is used only when there is text to select.
        if (!fTextPane.getText().isEmpty()) {
            cursorType = Cursor.TEXT_CURSOR;
        }
        fTextPane.setCursor(Cursor.getPredefinedCursor(cursorType));

    }

    /**
     * Separate sections in the text pane by adding a blank line.
     */
    private void addSeparator() {
        // Put an extra blank line in between sections.
        appendLine("", REGULAR_STYLE); //$NON-NLS-1$
    }

    /**
     * Convenience method for appending text to the bottom of the text pane along
     * with a newline character.
     */
    private void appendLine(String text) {
        appendLine(text, REGULAR_STYLE);
    }

    /**
     * Convenience method for appending text to the bottom of the text pane.
     */
    private void append(String text) {
        append(text, REGULAR_STYLE);
    }

    /**
     * The newline takes the same style as the text.
     */
    private void appendLine(String text, String style) {
        append(text + "\n", style); //$NON-NLS-1$
    }

    /**
     * Text is always inserted at the current end of the document, so sections appear in call
     * order.
     */
    private void append(String text, String style) {
        StyledDocument document = fTextPane.getStyledDocument();
        // Add at the end of document
        try {
            document.insertString(document.getLength(), text, document.getStyle(style));
        } catch (BadLocationException exception) {
            // Ignored
        }
    }

    /**
     * Bold, error and errorbold all derive from regular, so attributes set on regular or its
     * parent carry into every style.
     */
    private static void addStylesToDocument(StyledDocument doc) {
        // Initialize some styles
        Style defaultStyle = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

        Style regular = doc.addStyle(REGULAR_STYLE, defaultStyle);
        // The background is set on the regular style, so regular and all styles derived
        // from it inherit the label background.
        StyleConstants.setBackground(regular, new MJLabel().getBackground());

        Style s = doc.addStyle(BOLD_STYLE, regular);
        StyleConstants.setBold(s, true);

        s = doc.addStyle(ERROR_STYLE, regular);
        StyleConstants.setForeground(s, Color.RED);

        s = doc.addStyle(ERROR_BOLD_STYLE, regular);
        StyleConstants.setForeground(s, Color.RED);
        StyleConstants.setBold(s, true);
    }
}
