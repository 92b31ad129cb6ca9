/*
 * Shows a modal dialog that summarizes a batch of service request responses, but only when at
 * least one response failed or carried an exception. handleResponses first reduces the batch to a
 * status. It then builds three parts from the responses that have an exception: a summary line
 * with an icon, a details area with one page per such response, and a close bar. A page's text
 * comes from the localized messages of a diagnostic exception and its cause chain, or else from a
 * plain stack trace. main builds two sample responses and runs the dialog against a throwaway
 * frame.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jidesoft.swing.PartialEtchedBorder;
import com.mathworks.common.icons.CommonIcon;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.MBoxLayout;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ResponseHandler;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.control.servicerequest.JobManagerServiceRequest;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceRequestResponse;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

class DefaultResponseHandler implements ResponseHandler {

    /**
     * Utilities for string localization.
     */
    private static final ResourceBundleUtilities sRes =
        ResourceBundleUtilities.getInstance(DefaultResponseHandler.class);

    /**
     * Used as the empty border on every side of the content pane, the summary panel and the
     * details panel, so all three share one inset.
     */
    private static final int MARGIN = MBoxLayout.SpacerSize.SMALL.getPixels();

    /**
     * Background of each read-only details text area; shared by every page.
     */
    private static final Color MESSAGE_BG = new Color(236, 228, 188);

    static {
        // The one-argument Class.forName also initializes the class, so its static setup runs when
        // this class loads; if it is absent, the exception is swallowed and nothing else in this
        // class depends on the result.
        try {
            Class.forName("com.mathworks.mwswing.MJOptionPane");
        }
        catch(ClassNotFoundException ignored) {
        }
    }

    /**
     * Reduces the responses to one status and returns silently on SUCCESS; otherwise it builds and
     * shows a dialog whose content comes only from the responses that have an exception.
     */
    public void handleResponses(final ActionEvent actionEvent,
                                final Collection<ServiceRequestResponse> responses) {
        // Trace: for [successful with exception, unsuccessful], the first sets WARNING and the
        // scan goes on, then the second sets FAILURE and stops; for [successful, successful] the
        // status stays SUCCESS.
        Status status = Status.SUCCESS;

        for (ServiceRequestResponse response : responses) {
            if (!response.wasSuccessful()) {
                status = Status.FAILURE;
                break; // Failure trumps all.
            } else if (response.getException() != null) {
                status = Status.WARNING;
                // Don't break; continue on to see if we have any full-blown failures.
            }
        }

        // If we're all successful, then don't bother to pop-up a dialog.
        if (status == Status.SUCCESS) {
            // An empty collection also ends here, because the loop never changes the status.
            return;
        }

        // The owner frame comes from the triggering event, and the dialog is modal, so show()
        // below blocks until the close button disposes it.
        final MJDialog dialog = new MJDialog(MJAbstractAction.getFrame(actionEvent),
                                             sRes.getString("DefaultResponseHandler.title"),
                                             true);
        final MBoxLayout boxLayout = new MBoxLayout(dialog.getContentPane(),
                                                                MBoxLayout.Axis.Y_AXIS,
                                                                MBoxLayout.Justify.LEFT);
        dialog.setLayout(boxLayout);

        // Should look similar to a JOptionPane.  Display an exclamation icon or an error icon,
        // followed by a description summary.
        dialog.add(createSummaryPanel(status, responses));

        // createMainPanel receives only responses with a non-null exception and asserts that there
        // is at least one of them.
        boxLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);

        // Now create a new panel for the details of each error.
        dialog.add(createMainPanel(getThrownResponses(responses)));

        boxLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);

        // Now add a confirmation button bar.
        dialog.add(createButtonBar(dialog));

        boxLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);

        // And set up the border.
        ((JComponent)dialog.getContentPane()).setBorder(
            new EmptyBorder(MARGIN, MARGIN, MARGIN, MARGIN));

        // pack must come before centering, so that setLocationRelativeTo works with the dialog's
        // final size rather than a zero size.
        dialog.pack();
        dialog.setResizable(false);
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.show();
    }

    /**
     * Creates the summary panel for an error dialog.
     *
     * @param status    The status of the responses.
     * @param responses The responses.
     * @return the summary panel.
     */
    private JComponent createSummaryPanel(final Status status,
                                          final Collection<ServiceRequestResponse> responses) {
        // Count the exceptions.
        final int numErrors = getThrownResponses(responses).size();

        // Picks one of four keys from status and count; for example, FAILURE with 2 exceptions
        // gives "DefaultResponseHandler.message.errors", and WARNING with 1 gives
        // "DefaultResponseHandler.message.warning"; the count is of responses with exceptions, not
        // of failed responses.
        final String messageID =
            "DefaultResponseHandler.message." +
            (status == Status.FAILURE ? "error" : "warning") +
            (numErrors > 1 ? "s" : "");
        final String message = sRes.getString(messageID);

        final String summaryMessage =
            sRes.getString("DefaultResponseHandler.message", Integer.valueOf(numErrors), message);

        // Uses the look-and-feel's option pane icons so the dialog resembles a JOptionPane under
        // any look and feel.
        final Icon icon = UIManager.getIcon("OptionPane." +
                                            (status == Status.FAILURE ? "errorIcon" : "warningIcon"));

        final MJLabel iconLabel = new MJLabel(icon);

        final MJLabel messageLabel = new MJLabel(summaryMessage);
        messageLabel.setFont(messageLabel.getFont().deriveFont(Font.BOLD, 14.0F));

        final MJPanel summaryPane = new MJPanel();
        final MBoxLayout layout =
            new MBoxLayout(summaryPane, MBoxLayout.Axis.X_AXIS, MBoxLayout.Justify.CENTER);
        summaryPane.setLayout(layout);
        summaryPane.add(iconLabel);
        layout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);
        summaryPane.add(messageLabel);

        summaryPane.setBorder(new EmptyBorder(MARGIN, MARGIN, MARGIN, MARGIN));
        return summaryPane;
    }

    /**
     * Get all responses that have exceptions.
     * @param responses The list of responses.
     * @return the responses with exceptions.
     */
    private List<ServiceRequestResponse> getThrownResponses(final Collection<ServiceRequestResponse> responses) {
        // Builds a new list on each call, in the collection's iteration order; both the summary
        // count and the page order rely on that order.
        final List<ServiceRequestResponse> throwables = new ArrayList<ServiceRequestResponse>();

        for (ServiceRequestResponse response : responses) {
            if (response.getException() != null) {
               throwables.add(response);
            }
        }

        return throwables;
    }

    /**
     * Stacks one card per response under the name of its index ("0", "1", …). When there is more
     * than one response, it adds back and forward buttons and a position label, which are kept in
     * step through the visible card.
     */
    private JComponent createMainPanel(final List<ServiceRequestResponse> responses) {
        final int numErrors = responses.size();
        assert numErrors > 0;

        // Create a card layout showing each of the errors.
        final CardLayout responseLayout = new CardLayout();
        final MJPanel responsesPane = new MJPanel(responseLayout);
        for (int i = 0; i < numErrors; i++) {
            // The card names are the list indices, so show(…, "0") below selects the first
            // response.
            responsesPane.add(createResponsePane(responses.get(i)), String.valueOf(i));
        }

        // Show the first response.
        responseLayout.show(responsesPane, "0");

        final MJPanel mainPanel = new MJPanel();
        final MBoxLayout layout = new MBoxLayout(mainPanel, MBoxLayout.Axis.Y_AXIS, MBoxLayout.Justify.RIGHT);
        mainPanel.setLayout(layout);

        mainPanel.add(responsesPane);

        // Now add a little navigation.
        if (numErrors > 1) {
            layout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);

            final MJButton backButton = new MJButton(CommonIcon.BACKWARD.getIcon());
            final MJButton forwardButton = new MJButton(CommonIcon.FORWARD.getIcon());

            // Max out the sizes.
            for (MJButton b : new MJButton[] { backButton, forwardButton } ) {
                // Pinning minimum and maximum size to the preferred size keeps the box layout from
                // stretching the icon buttons.
                b.setMinimumSize(b.getPreferredSize());
                b.setMaximumSize(b.getPreferredSize());
            }
            // The first card shows first, so there is nothing to go back to yet.
            backButton.setEnabled(false);

            // The label is measured with the arguments numErrors+1 and numErrors, which are at
            // least as wide as any real position, and then frozen at that size so the row does not
            // shift as the text changes; for example, 9 errors measures with 10 and 9 before the
            // text is reset to 1 and 9.
            final MJLabel countLabel = new MJLabel(formatCountText(numErrors, numErrors));
            countLabel.setMinimumSize(countLabel.getPreferredSize());
            countLabel.setMaximumSize(countLabel.getPreferredSize());

            countLabel.setText(formatCountText(0, numErrors));

            // CardLayout keeps only the current card visible, so checking whether the last child
            // is visible tells whether the view has reached the end; disabling forward there keeps
            // next() from wrapping round to the first card.
            forwardButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    // Show the next response.
                    responseLayout.next(responsesPane);

                    // Enable/disable the buttons
                    if (responsesPane.getComponent(responsesPane.getComponentCount()-1).isVisible()) {
                        forwardButton.setEnabled(false);
                    }

                    backButton.setEnabled(true);

                    // Update the text
                    countLabel.setText(
                        formatCountText(getVisibleComponentIndex(responsesPane), numErrors));
                }
            });

            // This mirrors the forward handler: once the first child is visible, back is disabled,
            // so previous() never wraps to the last card.
            backButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    // Show the previous response.
                    responseLayout.previous(responsesPane);

                    // Enable/disable the buttons
                    if (responsesPane.getComponent(0).isVisible()) {
                        backButton.setEnabled(false);
                    }

                    forwardButton.setEnabled(true);

                    // Update the text
                    countLabel.setText(
                        formatCountText(getVisibleComponentIndex(responsesPane), numErrors));
                }
            });

            final MJPanel navPane = new MJPanel();
            final MBoxLayout navLayout = new MBoxLayout(navPane, MBoxLayout.Axis.X_AXIS, MBoxLayout.Justify.CENTER);
            navPane.setLayout(navLayout);

            // The glue on both sides centers the back, count and forward group horizontally.
            navLayout.addGlue();
            navPane.add(backButton);
            navLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);
            navPane.add(countLabel);
            navLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);
            navPane.add(forwardButton);
            navLayout.addGlue();

            mainPanel.add(navPane);
        }

        mainPanel.setBorder(new CompoundBorder(new PartialEtchedBorder(3),
                                               new EmptyBorder(MARGIN, MARGIN, MARGIN, MARGIN)));

        return mainPanel;
    }

    /**
     * Turns a 0-based card index into a 1-based position; for example, index 0 of 3 formats with 1
     * and 3.
     */
    private String formatCountText(final int errorNumber, final int totalErrors) {
        return sRes.getString("DefaultResponseHandler.nav",
                              Integer.valueOf(errorNumber + 1),
                              Integer.valueOf(totalErrors));
    }

    /**
     * Returns the index of the first visible child, or -1 if none is visible; under a CardLayout
     * exactly one card is visible once it has been shown, so this is the current card's position.
     */
    private int getVisibleComponentIndex(final Container component) {
        int count = 0;

        final Component[] childComponents = component.getComponents();
        for (Component childComponent : childComponents) {
            if (childComponent.isVisible()) {
                return count;
            }
            ++count;
        }

        return -1;
    }

    /**
     * Finds a diagnostic exception either as the response's exception itself or as its direct
     * cause, checking only that one level. With one, it shows the localized message and the cause
     * chain; without one, it shows a default message and the full stack trace.
     */
    private JComponent createResponsePane(final ServiceRequestResponse response) {
        assert response != null : "response must not be null.";
        assert response.getException() != null : "Can only display responses with exceptions.";

        DistcompDiagnosticException dd = null;

        final Throwable throwable = response.getException();
        if (throwable instanceof DistcompDiagnosticException) {
            dd = (DistcompDiagnosticException)throwable;
        } else if (throwable.getCause() instanceof DistcompDiagnosticException) {
            dd = (DistcompDiagnosticException)throwable.getCause();
        }

        final String message;
        final String details;

        if (dd != null) {
            message = getDiagnosticMessage(dd);
            details = getDiagnosticDetails(dd);
        } else {
            message = sRes.getString("DefaultResponseHandler.message.default");
            final StringWriter writer = new StringWriter();
            throwable.printStackTrace(new PrintWriter(writer));
            details = writer.toString();
        }

        final StringBuffer buffer = new StringBuffer();

        // The message comes first and the details follow after a blank line.
        buffer.append(message)
            .append("\n\n")
            .append(details);

        final MJTextArea textArea = new MJTextArea() {
            public Dimension getPreferredScrollableViewportSize() {
                // Gives a preferred viewport of 50 columns by 12 rows, so the scroll pane shows
                // that much text and scrolls for more.
                return new Dimension(getColumnWidth() * 50, getRowHeight() * 12);
            }
        };

        // It's a read-only area, so, no need to show the caret...
        textArea.getCaret().setVisible(false);
        textArea.setBackground(MESSAGE_BG);

        textArea.setText(buffer.toString());
        textArea.setEditable(false);

        final MJScrollPane scrollPane = new MJScrollPane(textArea);

        // Setting the caret back to 0 after setText makes the scroll pane open at the first line
        // rather than wherever setText left the caret.
        textArea.setCaretPosition(0);

        final MJPanel panel = new MJPanel();
        panel.add(scrollPane);

        return panel;
    }

    /**
     * Walks the cause chain starting from dde's cause, since dde's own message is already shown. A
     * separator goes between consecutive causes but not after the last one; for example, dde→A→B
     * gives A's message, a separator, then B's message. If dde has no cause, the result is empty.
     */
    private String getDiagnosticDetails(final DistcompDiagnosticException dde) {
        assert dde != null : "dde must not be null.";

        StringBuffer buffer = new StringBuffer();

        Throwable throwable = dde;

        while ((throwable = throwable.getCause()) != null) {
            buffer.append(getErrorMessage(throwable));
            if (throwable.getCause() != null) {
                buffer.append("\n========================\n\n")
                      .append(sRes.getString("DefaultResponseHandler.details.causedby"))
                      .append("   --->\n")
                      .append("============\n");
            }
        }

        return buffer.toString();
    }

    /**
     * Nested diagnostic exceptions get their localized text, and any other throwable gets its raw
     * getMessage.
     */
    private String getErrorMessage(Throwable throwable) {
        if (throwable instanceof DistcompDiagnosticException) {
            return getDiagnosticMessage((DistcompDiagnosticException)throwable);
        } else {
            return throwable.getMessage();
        }
    }

    private String getDiagnosticMessage(final DistcompDiagnosticException dde) {
        return sRes.getString(dde);
    }

    /**
     * Disposing the dialog ends the modal show() in handleResponses.
     */
    private JComponent createButtonBar(final MJDialog dialog) {
        final MJButton button = new MJButton(sRes.getString("DefaultResponseHandler.close"));

        button.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent actionEvent) {
                dialog.dispose();
            }
        });

        return ButtonBarFactory.buildCloseBar(button);
    }

    /**
     * The severity of a batch of responses as computed in handleResponses; SUCCESS suppresses the
     * dialog.
     */
    private enum Status { SUCCESS, WARNING, FAILURE };

// For testing...

    public static void main(String[] args) {
        // Builds one response whose TestException has a two-level cause chain, so its page takes
        // the diagnostic path and lists both causes, and a second response with a plain Throwable,
        // so its page shows a stack trace; together they exercise the navigation controls.
        new MJStartup();

        final JFrame frame = new JFrame("Test");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);

        final ActionEvent actionEvent = new ActionEvent(frame, 0, "test");

        final List<ServiceRequestResponse> responses = new ArrayList<ServiceRequestResponse>();

        {
            final JobManagerServiceRequest request =
                JobManagerServiceRequest.createStartRequest("jm1", new Host("foobar"));

            responses.add(new ServiceRequestResponse(request,
                                                     false,
                                                     new TestException(new Exception("A testing detail.",
                                                                                     new Throwable("More testing details!"))),
                                                     null));

        }

        {
            final JobManagerServiceRequest request =
                JobManagerServiceRequest.createStartRequest("jm1", new Host("foobar"));

            responses.add(new ServiceRequestResponse(request, true, new Throwable("Blah!"), null));
        }

        new DefaultResponseHandler().handleResponses(actionEvent, responses);
    }

    private static class TestException extends DistcompDiagnosticException {
        public TestException(final Throwable cause) {
            // The cause is passed through so getDiagnosticDetails can walk it; the message key is
            // looked up in this class's resources, and the date is the moment of construction.
            super(cause, "DefaultResponseHandler.TestException", new Date());
        }
    }
}
