package com.mathworks.toolbox.distcomp.configui;

import static com.mathworks.toolbox.distcomp.configui.resources.ResourceReference.sRes;

import com.jidesoft.swing.JideButton;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.distcomp.configui.validation.ValidationModel;
import com.mathworks.toolbox.distcomp.configui.validation.ValidationModelListener;
import com.mathworks.toolbox.distcomp.configui.validation.ValidationStage;
import com.mathworks.toolbox.distcomp.configui.validation.ValidationStatus;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/********************************************************************************
 * A panel which is able to control validation of a configuration and display
 * the progress.
 *
 * This panel should be given a FrameInputBlocker when it is used anywhere
 * to form the initial configuration UI.  The validation panel will then
 * attempt to block input to things other than clickable buttons whenever
 * verify is run.  This is done so that users can't open other dialogs or
 * make changes on the configuration UI.
 *
 * The FrameInputBlocker will definitely get a panel added when verify begins
 * and removed when it ends.  It is up to the FrameInputBlocker whether to
 * keep the glass pane visible.
 */
public class ValidationPanel extends MJPanel {
    private final ValidationModelSelection  fModelSelection;
    private final FrameInputBlocker         fFrameInputBlocker;
    private MouseInputAdapter               fGlassListener;

    // Components inside the validation panel that can be clicked whilst
    // input to the other components is disabled (e.g. help button)
    private final ArrayList<Component> fClickableComps =
        new ArrayList<Component>();

    // Dimension constants
    private static final int MEDIUM_SPACE = 12;
    private static final int SMALL_SPACE = 6;

    /**
     * Timeout in seconds, shown in the field and restored whenever the default checkbox is
     * selected.
     */
    private static int DEFAULT_TIMEOUT = 240;

    // The Details report dialog
    private DetailsReportDialog fReportDialog;

    /**
     * Construct a ValidationPanel.
     *
     * @param modelSelection The ValidationModelSelection.
     * @param frameInputBlocker The FrameInputBlocker to use to block input.
     */
    public ValidationPanel(final ValidationModelSelection modelSelection,
                           final FrameInputBlocker frameInputBlocker) {
        assert modelSelection != null : "modelSelection may not be null.";
        assert frameInputBlocker != null:
            "frameInputBlocker may not be null.";

        fModelSelection = modelSelection;
        fFrameInputBlocker = frameInputBlocker;

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        add(createTitlePanel());

        // Spacing between title above and the content below.
        add(Box.createVerticalStrut(MEDIUM_SPACE));

        add(createContentPanel());

        // Put a strut of space above the button bar.
        add(Box.createVerticalStrut(MEDIUM_SPACE));

        // Use the minimum size as the preferred size.
        setPreferredSize(getMinimumSize());

        // Only report unexpected validator exits; state changes are ignored here.
        fModelSelection.addValidationModelListener(new ValidationModelListener() {
            public void validationStateChanged(final ValidationModel model) {
                // Don't need the inner state changes.
            }
            
            // The message is shown with the top-level ancestor as parent. A null parent is
            // possible if the panel is not yet in a window.
            public void validatorUnexpectedExit(final ValidationModel model, final Exception ex) {
                // Display the message if possible.
                MJOptionPane.showMessageDialog(getTopLevelAncestor(),
                                               ex.getMessage(),
                                               sRes.getString("title.ValidateError"),
                                               JOptionPane.ERROR_MESSAGE);
            }
        });
        
        // Fire a synthetic model changed event
        fModelSelection.fireStateChanged();
    }

    /**
     * Closes the ValidationPanel, shutting down any validation which may be in
     * progress, or closing any dialogs it has opened.
     */
    public void close() {
        // A running validation is stopped so it does not keep going after the panel is closed.
        final ValidationModel model = fModelSelection.getModel();

        // If the model is existing and running, stop validation.
        if (model != null && model.getOverallStatus() == ValidationStatus.RUNNING) {
            model.stopValidation();
        }

        // Close the details dialog.
        if (fReportDialog != null) {
            fReportDialog.dispose();
            // The reference is cleared so a later showReport builds a new dialog instead of
            // reusing a disposed one.
            fReportDialog = null;
        }
    }


    /**
     * This overrides the setPreferredSize call in the constructor, so the preferred size always
     * tracks the current minimum.
     */
    public Dimension getPreferredSize() {
        // Don't use a preferred size that might be smaller than the minimum.
        return super.getMinimumSize();
    }

    private MJPanel createContentPanel() {
        final MJPanel contentPanel = new MJPanel();

        final MJPanel summaryLayoutPanel = createSummaryPanel();
        final MJPanel controlLayoutPanel = createControlPanel();
        final JComponent detailLayoutPanel = createDetailTable();
        
        // A custom layout is used because the three panels are not stacked in a row. The table is
        // centred and the side panels fill whatever space is left.
        contentPanel.setLayout(new LayoutManager2() {
            public void addLayoutComponent(final Component comp,
                                           final Object constraints) {
                // No-op.
            }

            public void invalidateLayout(final Container target) {
                // No-op.
            }

            public void addLayoutComponent(final String name,
                                           final Component comp) {
                // No-op.
            }

            public void removeLayoutComponent(final Component comp) {
                // No-op.
            }

            public float getLayoutAlignmentX(final Container target) {
                return 0f;
            }

            public float getLayoutAlignmentY(final Container target) {
                return 0f;
            }

            public Dimension maximumLayoutSize(final Container target) {
                // The maximum width is effectively unlimited and the
                // maximum height is equal to the maximum height of the
                // three components.  The reason the maximum height is
                // not unlimited is that we prefer the vertical
                // positioning of the individual components not to change.
                int maxHeight = Math.max(Math.max(summaryLayoutPanel.getMaximumSize().height,
                                                  detailLayoutPanel.getMaximumSize().height),
                                         controlLayoutPanel.getMaximumSize().height);
                // Short.MAX_VALUE stands in for an unbounded width.
                return new Dimension(Short.MAX_VALUE, maxHeight);
            }

            public Dimension preferredLayoutSize(final Container target) {
                // The preferred height is the maximum of the preferred
                // heights of the three components.
                int maxHeight = Math.max(Math.max(summaryLayoutPanel.getPreferredSize().height,
                                                  detailLayoutPanel.getPreferredSize().height),
                                         controlLayoutPanel.getPreferredSize().height);
                // The preferred width is the maximum of the preferred widths
                // of the small components plus the preferred width of the
                // detail table component.
                int maxWidth = Math.max(summaryLayoutPanel.getPreferredSize().width,
                                        controlLayoutPanel.getPreferredSize().width);
                // Twice the wider side panel is reserved so the centred table has room for either
                // panel on both sides. For example, a table 400 wide with side panels 180 and 150
                // wide gives 400 + 2 * 180 = 760.
                int width = detailLayoutPanel.getPreferredSize().width + 2 * maxWidth;
                return new Dimension(width, maxHeight);
            }

            public Dimension minimumLayoutSize(final Container target) {
                // The minimum height is the maximum of the minimum heights
                // of the three components.
                int maxHeight = Math.max(Math.max(summaryLayoutPanel.getMinimumSize().height,
                                                  detailLayoutPanel.getMinimumSize().height),
                                         controlLayoutPanel.getMinimumSize().height);
                // The minimum width is the maximum of the minimum widths of
                // the small components plus the minimum width of the detail
                // table component.
                int maxWidth = Math.max(summaryLayoutPanel.getMinimumSize().width,
                                        controlLayoutPanel.getMinimumSize().width);
                // Same reasoning as the preferred width, so the table can still be centred with a
                // side panel on each side.
                int width = detailLayoutPanel.getMinimumSize().width + 2 * maxWidth;
                return new Dimension(width, maxHeight);
            }

            // Centres the detail table at its preferred size and fits the summary and control
            // panels into the space on either side. For example, a width of 800 with a table 400
            // wide gives x = 200. The summary gets the left 199 pixels. The control panel gets at
            // most 200 pixels, flush to the right edge.
            public void layoutContainer(final Container target) {
                final Dimension detailPreferred = detailLayoutPanel.getPreferredSize();
                final Dimension size = target.getSize();
                final int leftoverWidth = size.width - detailPreferred.width;
                final int leftoverHeight = size.height - detailPreferred.height;
                // Split the space preferring to put the details table in the
                // center with equal blank space on either side.
                int x = Math.max(leftoverWidth / 2, 0);
                int y = Math.max(leftoverHeight / 2, 0);
                int width = Math.min(detailPreferred.width, size.width);
                int height = Math.min(detailPreferred.height, size.height);
                detailLayoutPanel.setBounds(x, y, width, height);
                // One pixel is left between the summary and the table. The summary is only placed
                // when more than one pixel is free, so with x of 0 or 1 it keeps its previous
                // bounds.
                int remainingLeftWidth = x - 1;
                int remainingHeight = size.height;
                if (remainingLeftWidth > 0) {
                    // Fill the remaining left area.
                    summaryLayoutPanel.setBounds(0,
                                                 0,
                                                 remainingLeftWidth,
                                                 remainingHeight);
                }

                // This is the width to the right of the table. When it is 0 or less, the control
                // panel keeps its previous bounds.
                int remainingRightWidth = size.width - x - width;
                if (remainingRightWidth > 0) {
                    // Fill the remaining right area preferring the
                    // minimum preferred width.
                    int rightWidth = Math.min(remainingRightWidth,
                                              controlLayoutPanel.getPreferredSize().width);
                    controlLayoutPanel.setBounds(size.width - rightWidth,
                                                 0,
                                                 rightWidth,
                                                 remainingHeight);
                }
            }
        });

        contentPanel.add(summaryLayoutPanel);
        contentPanel.add(detailLayoutPanel);
        contentPanel.add(controlLayoutPanel);

        return contentPanel;
    }

    private MJPanel createControlPanel() {
        final MJPanel panel = new MJPanel();

        // Build the help button.
        final String helpLabel = sRes.getString("validation.panel.button.help");
        final MJButton helpButton = new MJButton(helpLabel);
        helpButton.addActionListener(new AbstractAction(helpLabel) {
            public void actionPerformed(final ActionEvent actionEvent) {
                browseHelp();
            }
        });

        // Build the timeout text field
        final MJTextField timeoutField = new MJTextField("00000");
        // Sizing is taken while the text is "00000", so the field is fixed at roughly five digits
        // wide. Changing the placeholder changes the field width.
        timeoutField.setPreferredSize(timeoutField.getPreferredSize());
        timeoutField.setMaximumSize(timeoutField.getPreferredSize());
        timeoutField.setMinimumSize(timeoutField.getPreferredSize());
        // An insert is accepted only if every character is a digit. A paste with even one other
        // character is dropped entirely, not filtered.
        timeoutField.setDocument(new PlainDocument() {
            public void insertString(int offset, String str, AttributeSet attr)
                                                            throws BadLocationException {
                for (final char ch : str.toCharArray()) {
                    if (!Character.isDigit(ch)) {
                        return;
                    }
                }

                super.insertString(offset, str, attr);
            }
        });
        // This text goes through the digit-only document, so DEFAULT_TIMEOUT must stay a
        // non-negative number.
        timeoutField.setText("" + DEFAULT_TIMEOUT);
        timeoutField.setEnabled(false);

        // Build the check box for using default timeout
        final String timeoutDefaultLabel =
            sRes.getString("validation.panel.timeout.default");
        // Selected means the default timeout is used. Re-selecting puts DEFAULT_TIMEOUT back, so
        // any typed value is lost.
        final MJCheckBox useTimeout = new MJCheckBox(new AbstractAction(timeoutDefaultLabel) {
            public void actionPerformed(final ActionEvent actionEvent) {
                // Enable the text field if the timeout is not set
                if (!((MJCheckBox) actionEvent.getSource()).isSelected()) {
                    timeoutField.setEnabled(true);
                    // Otherwise, reset the text field with default timeout and disable the input
                } else {
                    timeoutField.setText("" + DEFAULT_TIMEOUT);
                    timeoutField.setEnabled(false);
                }
            }
        });
        // Starts in the default state, matching the field being filled with DEFAULT_TIMEOUT and
        // disabled above.
        useTimeout.setSelected(true);
        
        final String startStr = sRes.getString("validation.panel.button.start");
        final String stopStr = sRes.getString("validation.panel.button.stop");
        final String stoppingStr = sRes.getString("validation.panel.button.stopping");
        final String startTTStr = sRes.getString("validation.panel.button.start.tt");
        final String stopTTStr = sRes.getString("validation.panel.button.stop.tt");

        // Build the validation control action.
        final AbstractAction validateAction = new AbstractAction() {
            public void actionPerformed(final ActionEvent ev) {
                // If there's no model, don't do anything.
                if (fModelSelection.getModel() == null) {
                    return;
                }
                // If the model is running, stop it.
                if (fModelSelection.getModel().getOverallStatus() == ValidationStatus.RUNNING) {
                    // Stopping is asynchronous. The button stays disabled and shows the stopping
                    // label until the model reports a state change, and then reset() re-enables
                    // it.
                    setEnabled(false);
                    putValue(Action.NAME, stoppingStr);
                    putValue(Action.SHORT_DESCRIPTION, null);
                    fModelSelection.getModel().stopValidation();
                } else {
                    // Set the timeout
                    final int timeout;
                    try {
                        timeout = Integer.parseInt(timeoutField.getText());
                    } catch (NumberFormatException nfe) {
                        MJOptionPane.showMessageDialog(ValidationPanel.this.getTopLevelAncestor(),
                                                       nfe.getMessage(),
                                                       sRes.getString("title.ValidateError"),
                                                       JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    fModelSelection.getModel().setStageTimeoutSec(timeout);
                    // Otherwise, start it.
                    setBlockUI(true);
                    fModelSelection.getModel().startValidation();
                }
            }
        };

        // Build the validation control button.
        final MJButton validateButton = new MJButton(validateAction);
        // The button is measured with both the start and the stop label, and the wider width is
        // kept. This stops the button resizing when the label flips while validation runs.
        validateAction.putValue(Action.NAME, startStr);
        Dimension size = validateButton.getPreferredSize();
        // The name is left as the stop label here. The state change fired at the end of the
        // constructor runs reset(), which sets the label that matches the model.
        validateAction.putValue(Action.NAME, stopStr);
        size.width = Math.max(size.width, validateButton.getPreferredSize().width);
        validateButton.setPreferredSize(size);
        validateButton.setMinimumSize(size);

        // Monitor the state of the model so we know if we should enable
        // the button.
        fModelSelection.addValidationModelListener(new ValidationModelListener() {
            public void validationStateChanged(final ValidationModel model) {
                reset();
            }

            public void validatorUnexpectedExit(final ValidationModel model, final Exception ex) {
                reset();
            }

            // This is called for both state changes and unexpected exits, so the button and
            // timeout controls recover after the validator dies.
            private void reset() {
                // We enable the action if there is a non-null model.
                validateAction.setEnabled(fModelSelection.getModel() != null);

                // If there is no model or it isn't running, then set the text
                // to start otherwise indicate that validation can be stopped.
                final boolean tryingToStart =
                    fModelSelection.getModel() == null ||
                    fModelSelection.getModel().getOverallStatus() != ValidationStatus.RUNNING;

                validateAction.putValue(Action.NAME, tryingToStart ? startStr : stopStr);
                validateAction.putValue(Action.SHORT_DESCRIPTION, tryingToStart ? startTTStr : stopTTStr);
                
                // Enable/Disable the timeout text field and "Use Default" button
                timeoutField.setEnabled(!useTimeout.isSelected() && tryingToStart);
                useTimeout.setEnabled(tryingToStart);
                
                // Unblock the UI if presently possible
                if (tryingToStart) {
                    setBlockUI(false);
                }
            }
        });

        // Add help and validate button to the clickable component list so they work
        fClickableComps.add(helpButton);
        fClickableComps.add(validateButton);

        // The button bar should be flush up against the right edge.
        final MJPanel buttonBar = createPackedPanel();
        buttonBar.setLayout(new BoxLayout(buttonBar, BoxLayout.X_AXIS));
        buttonBar.add(Box.createHorizontalGlue());
        buttonBar.add(helpButton);
        buttonBar.add(Box.createHorizontalStrut(SMALL_SPACE));
        buttonBar.add(validateButton);
        buttonBar.setAlignmentX(Component.RIGHT_ALIGNMENT);
        
        final MJPanel timeoutRow = createPackedPanel();
        timeoutRow.setBorder(new TitledBorder(sRes.getString("validation.panel.timeout.title")));
        timeoutRow.setLayout(new BoxLayout(timeoutRow, BoxLayout.X_AXIS));
        timeoutRow.add(timeoutField);
        timeoutRow.add(Box.createHorizontalStrut(SMALL_SPACE));
        timeoutRow.add(new MJLabel(sRes.getString("validation.panel.timeout.seconds")));
        timeoutRow.add(Box.createHorizontalStrut(MEDIUM_SPACE));
        timeoutRow.add(useTimeout);
        timeoutRow.setAlignmentX(Component.RIGHT_ALIGNMENT);
        
        // Add the button bar to the right of the control panel.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(timeoutRow);
        panel.add(Box.createVerticalGlue());
        panel.add(buttonBar);
        panel.setBorder(new EmptyBorder(0, MEDIUM_SPACE, 0, MEDIUM_SPACE));

        return panel;
    }

    /**
     * While blocked, the glass pane swallows mouse input to the frame. Events over components
     * inside this panel are forwarded, so the help, validate and details buttons keep working.
     */
    private void setBlockUI(boolean block) {
        final MJFrame frame = fFrameInputBlocker.getFrame();
        final Component glassPane = fFrameInputBlocker.getGlassPane();
        
        // The listener is created once and reused, so the remove calls below remove the same
        // instance that was added. Creating a new one per call would leave the old one attached.
        if (fGlassListener == null) {
            fGlassListener = new MouseInputAdapter() {
                // Last component the mouse was over.
                Component lastComp = null;
                
                public void mouseClicked(MouseEvent e) {
                    maybePass(e);
                }

                public void mouseDragged(MouseEvent e) {
                    maybePass(e);
                }

                public void mouseEntered(MouseEvent e) {
                    maybePass(e);
                }

                public void mouseExited(MouseEvent e) {
                    maybePass(e);
                }

                public void mouseMoved(MouseEvent e) {
                    maybePass(e);
                }

                public void mousePressed(MouseEvent e) {
                    maybePass(e);
                }

                public void mouseReleased(MouseEvent e) {
                    maybePass(e);
                }

                // The glass pane receives every mouse event itself. This finds the component
                // underneath it and re-dispatches the event in that component's coordinates.
                private void maybePass(MouseEvent e) {
                    // Get the component which this event would normally
                    // be sent to based on its location.
                    final Component target =
                            SwingUtilities.getDeepestComponentAt(frame.getLayeredPane(),
                                                                 e.getX(), e.getY());

                    // If the mouse has moved off the previous component,
                    // then send it a mouse-exited.
                    if (lastComp != null &&
                        target != lastComp &&
                        isAncestorOf(lastComp) &&
                        e.getID() == MouseEvent.MOUSE_MOVED)
                    {
                        Point converted =
                                SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), lastComp);
                        lastComp.dispatchEvent(
                                new MouseEvent(lastComp,
                                               MouseEvent.MOUSE_EXITED,
                                               e.getWhen(),
                                               e.getModifiers(),
                                               converted.x, converted.y,
                                               e.getClickCount(),
                                               e.isPopupTrigger()));
                        // Since the component under the cursor has
                        // changed, reset the cursor.
                        glassPane.setCursor(Cursor.getPredefinedCursor(
                                        Cursor.WAIT_CURSOR));
                    }

                    // Events are forwarded to any component inside this panel, not just the
                    // clickable ones. Targets outside it, or a null target, get nothing.
                    if (isAncestorOf(target)) {
                        // Moving onto a new component is passed on as a
                        // mouse-entered.  Only enabled clickable components
                        // have the cursor eliding the glass pane.
                        int id = e.getID();
                        // The first move over a new component is sent as MOUSE_ENTERED, because
                        // the component never sees the real entry while the glass pane covers it.
                        if (e.getID() == MouseEvent.MOUSE_MOVED &&
                            lastComp != target)
                        {
                            id = MouseEvent.MOUSE_ENTERED;
                            // Disabled or non-clickable components keep the wait cursor.
                            if (fClickableComps.contains(target) && target.isEnabled()) {
                                glassPane.setCursor(target.getCursor());
                            }
                        }

                        final Point converted =
                                SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), target);

                        target.dispatchEvent(new MouseEvent(target,
                                                            id,
                                                            e.getWhen(),
                                                            e.getModifiers(),
                                                            converted.x,
                                                            converted.y,
                                                            e.getClickCount(),
                                                            e.isPopupTrigger()));
                    }

                    // Remember the last component under the mouse.
                    lastComp = target;
                }
            };
        }
        
        // The wait cursor is set before the glass pane is shown, so the first paint already shows
        // it.
        if (block) {
            glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            glassPane.addMouseListener(fGlassListener);
            glassPane.addMouseMotionListener(fGlassListener);
            // Passing this panel lets the blocker track which requester wants the glass pane.
            // Whether it stays visible on unblock is up to the blocker.
            fFrameInputBlocker.requestGlassPaneVisible(this, true);
        } else {
            glassPane.removeMouseListener(fGlassListener);
            glassPane.removeMouseMotionListener(fGlassListener);
            glassPane.setCursor(Cursor.getDefaultCursor());
            fFrameInputBlocker.requestGlassPaneVisible(this, false);
        }
    }
    
    private void browseHelp() {
        final String guideName = "distcomp_ug.map";
        final String helpBase = "toolbox/distcomp";
        MLHelpServices.displayTopic(MLHelpServices.getDocRoot() + "/" +  helpBase + "/" + guideName,
                                    "CONFIGURATION_VALIDATION");
    }

    /**
     * A table of three columns: stage, status and a details link. Each column is its own vertical
     * panel, and rows line up only because createDetailTableComps gives all three cells of a row
     * the same height.
     */
    private JComponent createDetailTable() {
        final MJPanel panel = createPackedPanel();

        final JComponent[] headers = {
            createDetailHeader(sRes.getString("validation.panel.detail.stage")),
            createDetailHeader(sRes.getString("validation.panel.detail.status")),
            createDetailHeader("")};

        final MJPanel[] holders = {createPackedPanel(),
                                   createPackedPanel(),
                                   createPackedPanel()};

        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalGlue());

        for (int i = 0; i < holders.length; ++i) {
            panel.add(holders[i]);
            panel.add(Box.createHorizontalStrut(MEDIUM_SPACE));
            holders[i].setLayout(new BoxLayout(holders[i], BoxLayout.Y_AXIS));
            holders[i].add(headers[i]);
            holders[i].add(Box.createVerticalStrut(MEDIUM_SPACE));
        }

        final ValidationStage stages[] = ValidationStage.values();
        for (ValidationStage stage : stages) {
            final JComponent rowComps[] = createDetailTableComps(stage);
            // The row must have exactly one component per holder column. A different count
            // misaligns or drops cells.
            assert rowComps.length == 3 : "Expecting 3 components.";
            for (int i = 0; i < holders.length; ++i) {
                holders[i].add(rowComps[i]);
                holders[i].add(Box.createVerticalStrut(MEDIUM_SPACE));
            }
        }

        panel.add(Box.createHorizontalGlue());
        return panel;
    }

    /**
     * All three cells are forced to the tallest minimum height, with preferred equal to minimum.
     * This keeps rows in separate columns at the same vertical positions.
     */
    private JComponent[] createDetailTableComps(ValidationStage stage) {
        // The components should appear laid out horizontally and within the
        // containing panel their maximum width should be defined.

        final JComponent stageComp = createDetailStage(stage);
        final JComponent statusComp = createDetailStatus(stage);
        final JComponent reportButton = createDetailReportButton(stage, stageComp);

        int maxHeight = Math.max(Math.max(stageComp.getMinimumSize().height,
                                          statusComp.getMinimumSize().height),
                                 reportButton.getMinimumSize().height);

        stageComp.setMinimumSize(new Dimension(stageComp.getMinimumSize().width, maxHeight));
        statusComp.setMinimumSize(new Dimension(statusComp.getMinimumSize().width, maxHeight));
        reportButton.setMinimumSize(new Dimension(reportButton.getMinimumSize().width, maxHeight));

        stageComp.setPreferredSize(stageComp.getMinimumSize());
        statusComp.setPreferredSize(statusComp.getMinimumSize());
        reportButton.setPreferredSize(reportButton.getMinimumSize());

        // Only the height is capped. The maximum width is kept as each component reports it.
        stageComp.setMaximumSize(new Dimension(stageComp.getMaximumSize().width, maxHeight));
        statusComp.setMaximumSize(new Dimension(statusComp.getMaximumSize().width, maxHeight));
        reportButton.setMaximumSize(new Dimension(reportButton.getMaximumSize().width, maxHeight));

        return new JComponent[] {stageComp, statusComp, reportButton};
    }

    /**
     * The link is enabled only while the model exists and this stage's status is concluded.
     */
    private JComponent createDetailReportButton(final ValidationStage stage,
                                                final JComponent component)
    {
        final JideButton button =
            new JideButton(sRes.getString("validation.panel.detail.details"));

        // The preferred / maximum sizes are too big.
        button.setPreferredSize(button.getMinimumSize());
        button.setMaximumSize(button.getMinimumSize());
        button.setButtonStyle(JideButton.HYPERLINK_STYLE);
        button.setForeground(Color.BLUE);        
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        button.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                // On press, we show the details dialog.
                showReport(stage);
            }
        });

        // When the model changes, we enable the button if the stage status
        // is concluded.
        fModelSelection.addValidationModelListener(new ValidationModelListener() {
            public void validationStateChanged(final ValidationModel model) {
                reset();
            }

            public void validatorUnexpectedExit(final ValidationModel model, final Exception ex) {
                reset();
            }
            
            private void reset() {
                button.setEnabled(fModelSelection.getModel() != null &&
                                  fModelSelection.getModel().getStageStatus(stage).isConcluded());
            }
        });

        // Put the button into a holder panel, so it doesn't default to
        // occupying all the vertical space.
        final MJPanel holder = new MJPanel();
        holder.setLayout(new BoxLayout(holder, BoxLayout.Y_AXIS));
        holder.add(Box.createVerticalGlue());
        holder.add(button);

        // Registered as clickable so it keeps its hand cursor and stays usable while input is
        // blocked.
        fClickableComps.add(button);
        
        return holder;
    }

    private void showReport(final ValidationStage stage) {
        // If the previous dialog exists, scroll it to the stage.
        if (fReportDialog != null && fReportDialog.isDisplayable()) {
            fReportDialog.scrollToStage(stage);
        } else {
            // Otherwise, create and show a new one.
            fReportDialog = new DetailsReportDialog((Frame) getTopLevelAncestor(),
                    fModelSelection);

            // Fire off a synthetic model changed event to reset the state.
            fModelSelection.fireStateChanged();

            fReportDialog.pack();

            // Scrolling waits until the window has opened, after packing and showing.
            fReportDialog.addWindowListener(new WindowAdapter() {
                public void windowOpened(final WindowEvent we) {
                    fReportDialog.scrollToStage(stage);
                }
            });

            fReportDialog.setLocationRelativeTo(this);
            ConfigurationManagerUI.showQuasiModalDialog(fReportDialog);
        }
    }
    
    private JComponent createDetailStatus(final ValidationStage stage) {
        final ValidationStatusComponent statusComp =
            new ValidationStatusComponent(true);

        fModelSelection.addValidationModelListener(
                new ValidationModelListener() {
                    public void validationStateChanged(
                            final ValidationModel model) {
                        reset();
                    }

                    public void validatorUnexpectedExit(final ValidationModel model, final Exception ex) {
                        reset();
                    }
                    
                    private void reset() {
                        // A null status is passed when there is no model.
                        if (fModelSelection.getModel() == null) {
                            statusComp.setStatus(null);
                        } else {
                            statusComp.setStatus(fModelSelection.getModel().getStageStatus(stage));
                        }
                    }
                });

        return statusComp;
    }
    
    private MJLabel createDetailInfo() {
        final MJLabel label = new MJLabel();
        return label;
    }
    
    private JComponent createDetailStage(ValidationStage stage) {
        MJLabel label = createDetailInfo();

        final String name = sRes.getString("validation.stage." + stage);
        label.setText(name);

        final MJPanel panel = new MJPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(label);
        panel.add(Box.createHorizontalGlue());

        return panel;
    }
    
    private JComponent createDetailHeader(final String headerText) {
        // The label is first measured with non-empty text, so its height is that of a text line.
        // An empty header, such as the third column's, then keeps the same height as the others.
        final MJLabel label = new MJLabel("foo");
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        // Minimum width is 0 so headers can shrink horizontally; only the height is fixed.
        label.setMinimumSize(new Dimension(0, label.getPreferredSize().height));
        label.setText(headerText);
        label.setPreferredSize(
                new Dimension(label.getPreferredSize().width,
                        label.getMinimumSize().height));
        label.setMaximumSize(label.getPreferredSize());
        final MJPanel panel = new MJPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(label);
        panel.add(Box.createHorizontalGlue());

        return panel;
    }

    private MJPanel createSummaryPanel() {
        final MJPanel mainPanel = createPackedPanel();

        /*
         * Left hand column.
         */
        final SummaryLabel nameLabel =
            new SummaryLabel(sRes.getString("validation.panel.summary.name"));
        final SummaryLabel typeLabel =
            new SummaryLabel(sRes.getString("validation.panel.summary.type"));
        final SummaryLabel statusLabel =
            new SummaryLabel(sRes.getString("validation.panel.summary.status"));

        /*
         * Right hand column
         */

        final ValidationStatusComponent statusComp =
            new ValidationStatusComponent(false);

        // The status label and status component share the taller height so the "status" row lines
        // up across the left and right columns.
        int maxHeight = Math.max(statusLabel.getMinimumSize().height,
                                 statusComp.getMinimumSize().height);

        statusLabel.setMinimumSize(
                new Dimension(statusLabel.getMinimumSize().width, maxHeight));

        statusLabel.setPreferredSize(
                new Dimension(statusLabel.getMinimumSize().width, maxHeight));

        statusComp.setMinimumSize(
                new Dimension(statusComp.getMinimumSize().width, maxHeight));

        statusComp.setPreferredSize(
                new Dimension(statusComp.getMinimumSize().width, maxHeight));
        statusComp.setMaximumSize(statusComp.getPreferredSize());
        statusComp.setAlignmentX(Component.LEFT_ALIGNMENT);
        statusComp.setHorizontalAlignment(SwingConstants.LEFT);

        // Each info label takes its minimum height from its matching caption. The row keeps its
        // height even when the text is null because there is no model.
        final SummaryInfo nameInfo = new SummaryInfo(nameLabel);
        final SummaryInfo typeInfo = new SummaryInfo(typeLabel);

        /*
         * Set up model state monitor.
         */
        fModelSelection.addValidationModelListener(
                new ValidationModelListener() {
                    public void validationStateChanged(
                            final ValidationModel model) {
                        reset();
                    }

                    public void validatorUnexpectedExit(final ValidationModel model, final Exception ex) {
                        reset();
                    }
                    
                    // With no model, name, type and status are all cleared to null.
                    private void reset() {
                        final ValidationModel model =
                            fModelSelection.getModel();

                        statusComp.setStatus(
                                (model != null) ?
                                    model.getOverallStatus() :
                                    null);
                        
                        nameInfo.setText(
                                 (model != null) ?
                                     model.getConfigName() :
                                     null);
                        
                        typeInfo.setText(
                                 (model != null) ?
                                     model.getConfigType() :
                                     null);
                    }
                });

        /*
         * Vertically group the left hand column and spread.
         */
        final MJPanel leftPanel = new MJPanel();
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        leftPanel.add(nameLabel);
        leftPanel.add(Box.createRigidArea(new Dimension(0, SMALL_SPACE)));
        leftPanel.add(typeLabel);
        leftPanel.add(Box.createRigidArea(new Dimension(0, SMALL_SPACE)));
        leftPanel.add(statusLabel);
        leftPanel.add(Box.createVerticalGlue());

        /*
         * Vertically group the right hand column and spread.
         */
        nameInfo.setAlignmentX(Component.LEFT_ALIGNMENT);
        typeInfo.setAlignmentX(Component.LEFT_ALIGNMENT);
        statusComp.setAlignmentX(Component.LEFT_ALIGNMENT);
        final MJPanel rightPanel = new MJPanel();
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
        rightPanel.add(nameInfo);
        rightPanel.add(Box.createRigidArea(new Dimension(0, SMALL_SPACE)));
        rightPanel.add(typeInfo);
        rightPanel.add(Box.createRigidArea(new Dimension(0, SMALL_SPACE)));
        rightPanel.add(statusComp);
        rightPanel.add(Box.createVerticalGlue());

        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
        mainPanel.add(Box.createHorizontalStrut(MEDIUM_SPACE));
        mainPanel.add(leftPanel);
        mainPanel.add(Box.createHorizontalStrut(MEDIUM_SPACE));
        mainPanel.add(rightPanel);
        mainPanel.add(Box.createHorizontalStrut(MEDIUM_SPACE));

        return mainPanel;
    }

    private JComponent createTitlePanel() {
        final MJLabel label = new MJLabel(sRes.getString("validation.panel.title"));
        label.setHorizontalAlignment(SwingConstants.LEFT);
        label.setFont(label.getFont().deriveFont(Font.BOLD, 14f));

        final MJPanel p = new MJPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        p.add(label);
        p.add(Box.createHorizontalGlue());
        p.setBorder(new EmptyBorder(SMALL_SPACE,
                                           SMALL_SPACE,
                                           SMALL_SPACE,
                                           SMALL_SPACE));
        p.setAlignmentX(Component.LEFT_ALIGNMENT);
        return p;
    }
    
    /**
     * Maximum is pinned to minimum. BoxLayout then never stretches the panel, and surrounding glue
     * takes the spare space.
     */
    private MJPanel createPackedPanel() {
        // Returns a panel which doesn't expand to make sure the glue contracts
        // around the component.  If it expands out then empty space will
        // appear in between the two components, which is undesirable.
        return new MJPanel() {
            public Dimension getMaximumSize() {
                return super.getMinimumSize();
            }
        };
    }

    /**
     * Bold, right-aligned caption. Its preferred size is its minimum so the left column stays as
     * narrow as its text.
     */
    private static class SummaryLabel extends MJLabel {
        public static final Font LABEL_FONT =
            UIManager.getFont("Label.font").deriveFont(Font.BOLD);

        public SummaryLabel() {
            this("");
        }
        
        public SummaryLabel(final String labelText) {
            super(labelText);
            setHorizontalAlignment(SwingConstants.RIGHT);
            setFont(LABEL_FONT);
            setAlignmentX(Component.RIGHT_ALIGNMENT);
        }

        public Dimension getPreferredSize() {
            return getMinimumSize();
        }
    }

    /**
     * Plain, left-aligned value shown next to a SummaryLabel.
     */
    private static class SummaryInfo extends MJLabel {
        public static final Font INFO_FONT =
            UIManager.getFont("Label.font").deriveFont(Font.PLAIN);

        public SummaryInfo(final MJLabel matchedLabel) {
            assert matchedLabel != null : "Label must not be null.";
            setHorizontalAlignment(SwingConstants.LEFT);
            setAlignmentX(Component.LEFT_ALIGNMENT);
            setFont(INFO_FONT);
            setMinimumSize(new Dimension(0, matchedLabel.getPreferredSize().height));
        }
    }
}
