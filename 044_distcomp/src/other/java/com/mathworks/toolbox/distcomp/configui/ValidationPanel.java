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
import com.mathworks.toolbox.distcomp.ui.ClickAwayFocusListener;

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
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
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

/**
 * This is the panel that displays information about validation.
 */

public class ValidationPanel extends MJPanel {
    
    // The model selection.
    private final ValidationModelSelection fModelSelection;

    // The frame blocker.
    private final FrameInputBlocker fFrameInputBlocker;

    // The glass pane listener (needed to attach and remove to glass pane when
    // the clicks on enabled buttons should be directed to the component, not
    // the glass pane).
    private MouseInputAdapter fGlassListener;
    
    // The clickable parts of the panel (these get their own cursor while the
    // glass pane is in operation).
    private final List<Component> fClickableComps = new ArrayList<Component>();
    
    // A medium size of space.
    private static final int MEDIUM_SPACE = 12;
    
    // A small amount of space.
    private static final int SMALL_SPACE = 6;
    
    // The default timeout.
    private static final int DEFAULT_TIMEOUT = 240;

    
    /**
     * Construct a new ValidationPanel.
     * 
     * @param modelSelection the model that this panels is showing.
     * @param frameInputBlocker for the parent frame for when this panel is
     * running.
     * @param model the model holding the stage timeout.
     */
    public ValidationPanel(ValidationModelSelection modelSelection, FrameInputBlocker frameInputBlocker, 
                           ConfigurationManagerModel model) {
        // These checks run only when assertions are enabled; the model parameter is not checked.
        assert modelSelection != null : "modelSelection may not be null.";
        assert frameInputBlocker != null : "frameInputBlocker may not be null.";
        fModelSelection = modelSelection;
        fFrameInputBlocker = frameInputBlocker;
        
        // Layout the panel.
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        add(createTitlePanel());
        add(Box.createVerticalStrut(MEDIUM_SPACE));
        add(createContentPanel(model));
        add(Box.createVerticalStrut(MEDIUM_SPACE));
        setPreferredSize(getMinimumSize());
        
        // Listen for errors when running the model.  These errors should
        // always come from the background thread and should be reported.
        fModelSelection.addValidationModelListener(new ValidationModelListener() {
            public void validationStateChanged(ValidationModel model) {
                // Only unexpected exits are reported here.
            }
            public void validatorUnexpectedExit(ValidationModel model, Exception e) {
                // Only unexpected exits are reported to the user, and the dialog is parented on
                // the window that holds this panel.
                MJOptionPane.showMessageDialog(getTopLevelAncestor(), e.getMessage(),
                                               sRes.getString("title.ValidateError"),
                                               JOptionPane.ERROR_MESSAGE);
            }
        });
        // Fired after every listener has been registered, including those added while building the
        // child panels, so that all parts show the current model state from the start.
        fModelSelection.fireStateChanged();
    }
    
    
    /**
     * Close the panel and release any resources.
     */
    public void close() {
        // We will ask the curent model to stop processing if it is in
        // progress.
        ValidationModel model = fModelSelection.getModel();
        // A running validation is asked to stop, so it does not keep going once the panel is gone.
        if (model != null && model.getOverallStatus() == ValidationStatus.RUNNING) {
            model.stopValidation();
        }
        
        // Close any report dialog we have opened.
        if (fReportDialog != null) {
            fReportDialog.dispose();
            // Cleared so that the next request for a report builds a new dialog.
            fReportDialog = null;
        }
    }
    
    
    /**
     * @see JComponent#getPreferredSize()
     */
    public Dimension getPreferredSize() {
        // This is the only means of putting some extra space in the panel
        // without getting very fussy with the layout manager.
        return super.getMinimumSize();
    }
    
    
    /**
     * Create the panel that includes the layout of the summary, controls and
     * the detail table.
     */
    private MJPanel createContentPanel(ConfigurationManagerModel model) {
        MJPanel layoutPanel = new MJPanel();

        final MJPanel summaryLayoutPanel = createSummaryPanel();
        final MJPanel controlLayoutPanel = createControlPanel(model);
        final JComponent detailLayoutPanel = createDetailTable();

        // Use a layout manager for the panel.  This is needed since we want
        // to apply special layout of the panel.  If we use nested box layouts
        // we cannot get the stretching of the summary and control panels to
        // work together with a center aligned/sized detail table.
        
        // The panel gets the maximum height and uses the preferred width of
        // detail table to size central panel.  On either side is half of the
        // remaining space.  If this doesn't work then we try to encroach on
        // the space devoted to the detail table.
        //
        // maximumLayoutSize = largest height required and width sitting wide
        // open.
        //
        // minimumLayoutSize = largest height and largest width of either side
        // plus width of middle.  Note that the preferred size cannot be used
        // since we might have exact requirements there, but find that we get
        // more space from the container.
        //
        // preferredLayoutSize = largest height and largest width of either side
        // plus width of middle.
        //
        // layoutContainer = Set location/bounds of panels as per the above
        // description.
        layoutPanel.setLayout(new LayoutManager2() {
                public void addLayoutComponent(Component comp, Object constraints) {
                    // No support.
                }

                public void invalidateLayout(Container target) {
                    // No support.
                }

                public void addLayoutComponent(String name, Component comp) {
                    // No support.
                }

                public void removeLayoutComponent(Component comp) {
                    // No support.
                }

                public float getLayoutAlignmentX(Container target) {
                    return 0.0F;
                }

                public float getLayoutAlignmentY(Container target) {
                    return 0.0F;
                }

                // The width is left wide open so the enclosing vertical BoxLayout may stretch this
                // panel across, while the height is capped at the tallest of the three children.
                public Dimension maximumLayoutSize(Container target) {
                    int height = Math.max(Math.max(summaryLayoutPanel.getMaximumSize().height,
                                                   detailLayoutPanel.getMaximumSize().height),
                                          controlLayoutPanel.getMaximumSize().height);
                    return new Dimension(Short.MAX_VALUE, height);
                }

                // Example: a detail table 300 wide with side panels preferring 200 and 150 asks
                // for 300 + 2 * 200 = 700. Both sides reserve the wider side's width, so the table
                // can sit in the exact centre.
                public Dimension preferredLayoutSize(Container target) {
                    int height = Math.max(Math.max(summaryLayoutPanel.getPreferredSize().height,
                                                   detailLayoutPanel.getPreferredSize().height),
                                          controlLayoutPanel.getPreferredSize().height);
                    int sideSize = Math.max(summaryLayoutPanel.getPreferredSize().width,
                                            controlLayoutPanel.getPreferredSize().width);
                    int width = detailLayoutPanel.getPreferredSize().width + 2 * sideSize;
                    return new Dimension(width, height);
                }

                public Dimension minimumLayoutSize(Container target) {
                    int height = Math.max(Math.max(summaryLayoutPanel.getMinimumSize().height,
                                                   detailLayoutPanel.getMinimumSize().height),
                                          controlLayoutPanel.getMinimumSize().height);
                    int sideSize = Math.max(summaryLayoutPanel.getMinimumSize().width,
                                            controlLayoutPanel.getMinimumSize().width);
                    int width = detailLayoutPanel.getMinimumSize().width + 2 * sideSize;
                    return new Dimension(width, height);
                }
                
                // Layout example: a container 800 wide with a detail table preferring 300 gives x
                // = 250. The summary gets the left 249 pixels. The remainder is 800 - 250 - 300 =
                // 250, so a control panel preferring 150 is placed at x = 650, flush right. When
                // the container is narrower than the table, x is clamped to 0, the table is
                // clipped to the container, and the summary's bounds are left as they were because
                // leftWidth is not positive.
                public void layoutContainer(Container target) {
                    Dimension size = detailLayoutPanel.getPreferredSize();
                    Dimension bnds = target.getSize();
                    
                    // Centre the detail panel.
                    int x = (bnds.width - size.width) / 2;
                    int y = (bnds.height - size.height) / 2;
                    x = Math.max(x, 0);
                    y = Math.max(y, 0);
                    int width = Math.min(size.width, bnds.width);
                    int height = Math.min(size.height, bnds.height);
                    detailLayoutPanel.setBounds(x, y, width, height);

                    // The width and height of the container for the left and
                    // right hand side comps.
                    int leftWidth = x - 1;
                    height = bnds.height;
                    if (leftWidth > 0) {
                        // Left.
                        summaryLayoutPanel.setBounds(0, 0, leftWidth, height);
                    }
                    int remainder = bnds.width - x - width;
                    if (remainder > 0) {
                        // Right.
                        width = Math.min(remainder, controlLayoutPanel.getPreferredSize().width);
                        controlLayoutPanel.setBounds(bnds.width - width, 0, width, height);
                    }
                }

            }
        );
        
        layoutPanel.add(summaryLayoutPanel);
        layoutPanel.add(detailLayoutPanel);
        layoutPanel.add(controlLayoutPanel);
        return layoutPanel;
    }

    
     /**
     * Create the panel that contains the validation controls (the start/stop
     * button).
     */
    private MJPanel createControlPanel(ConfigurationManagerModel configurationManagerModel) {
        MJPanel panel = new MJPanel();

        // Create the help button.
        final String helpStr = sRes.getString("validation.panel.button.help");
        MJButton helpButton = new MJButton(helpStr);
        helpButton.addActionListener(new AbstractAction(helpStr) {
            public void actionPerformed(ActionEvent ev) {
                browseHelp();
            }
        });
        
        // Create the timeout widget.
        final MJTextField timeoutField = new MJTextField("00000");
        // The field is sized once from the five-character placeholder and then pinned, so later
        // text does not resize it.
        timeoutField.setPreferredSize(timeoutField.getPreferredSize());
        timeoutField.setMaximumSize(timeoutField.getPreferredSize());
        timeoutField.setMinimumSize(timeoutField.getPreferredSize());
        // Only allow the user to enter digits in the timeout.
        timeoutField.setDocument(new PlainDocument() {
            // An insert containing any non-digit is dropped whole. For example, pasting "12a"
            // inserts nothing. Leading zeros are kept, and "0240" parses as 240.
            public void insertString(int offs, String str, AttributeSet a)
                throws BadLocationException {
                for (char c : str.toCharArray()) {
                    if (!Character.isDigit(c)) {
                        // Ignore input as this is not a number.
                        return;
                    }
                }
                super.insertString(offs, str, a);
            }
        });
        
        // Store the timeout.
        timeoutField.setText(String.valueOf(DEFAULT_TIMEOUT));
        // Starts disabled to match the default checkbox, which is selected below.
        timeoutField.setEnabled(false);
       
        // The field's text reaches the model only through this runnable. startValidation reads the
        // timeout from the model, not from the field.
        timeoutField.addFocusListener( new ClickAwayFocusListener( timeoutField, new Runnable() {
                                                public void run() {
                                                    final int timeout;
                                                    try {
                                                        timeout = Integer.parseInt(timeoutField.getText());
                                                    } catch (NumberFormatException nfe) {
                                                        MJOptionPane.showMessageDialog(getTopLevelAncestor(), nfe.getMessage(),
                                                                                       sRes.getString("title.ValidateError"),
                                                                                       JOptionPane.ERROR_MESSAGE);
                                                        return;
                                                    }
                                                    configurationManagerModel.setStageTimeoutSec(timeout);
                                                }
                                            }
                                        )
                                     );

        final String def = sRes.getString("validation.panel.timeout.default");
        // Useing default timeout checkbox.
        final MJCheckBox defCheck = new MJCheckBox(new AbstractAction(def) {
            public void actionPerformed(ActionEvent ev) {
                AbstractButton src = (AbstractButton)ev.getSource();
                if (!src.isSelected()) {
                    // Unchecking so data entry enabled.
                    timeoutField.setEnabled(true);
                } else {
                    // Read default and disable input.
                    timeoutField.setText(String.valueOf(DEFAULT_TIMEOUT));
                    configurationManagerModel.setStageTimeoutSec(DEFAULT_TIMEOUT);
                    timeoutField.setEnabled(false);
                }
            }
        });
        // Selected here without firing the action; the field was already set to the default and
        // disabled above.
        defCheck.setSelected(true);
        
        // Create the start/stop button.
        final String startStr = sRes.getString("validation.panel.button.start");
        final String stopStr = sRes.getString("validation.panel.button.stop");
        final String stoppingStr = sRes.getString("validation.panel.button.stopping");
        final String startTTStr = sRes.getString("validation.panel.button.start.tt");
        final String stopTTStr = sRes.getString("validation.panel.button.stop.tt");
        AbstractAction startStopAction = new AbstractAction() {
            public void actionPerformed(ActionEvent ev) {
                // This condition should not occur, but if somehow we make it
                // here when there is no model then ignore this request.
                if (fModelSelection.getModel() == null) {
                    return;
                }
                if (fModelSelection.getModel().getOverallStatus() == ValidationStatus.RUNNING) {
                    // We need to ask the model to stop and we need to disable
                    // this button.  The model will responsd with a don done
                    // event and this code will reset the button.
                    setEnabled(false);
                    // While stopping, the button is disabled and its tooltip removed. The
                    // listener's reset restores name, tooltip and enabled state once the model
                    // reports a new state.
                    putValue(Action.NAME, stoppingStr);
                    putValue(Action.SHORT_DESCRIPTION, null);
                    fModelSelection.getModel().stopValidation();

                } else {
                    // The UI is blocked before validation starts, so the frame is already covered
                    // before the first state event from the model arrives.
                    setBlockUI(true);
                    // Someone has clicked to start validation.  We will block
                    // the UI while this is running (no focus events for the
                    // main frame to avoid changing contents while the
                    // validation is running).
                    fModelSelection.getModel().startValidation(configurationManagerModel.getStageTimeoutSec());
                }
            }
        };
        // Now setup the button.
        MJButton startStopButton = new MJButton(startStopAction);
        // The button is measured with both labels and keeps the wider width. Example: if the start
        // label needs 70 pixels and the stop label 64, the button is fixed at 70, so it does not
        // change width when toggled.
        startStopAction.putValue(Action.NAME, startStr);
        // Remember the max we need for the start/stop button.
        Dimension buttonSize = startStopButton.getPreferredSize();
        startStopAction.putValue(Action.NAME, stopStr);
        buttonSize.width = Math.max(buttonSize.width, startStopButton.getPreferredSize().width);
        startStopButton.setPreferredSize(buttonSize);
        startStopButton.setMinimumSize(buttonSize);
        
        // Listen to the model so that we can setup the button correctly.
        fModelSelection.addValidationModelListener(new ValidationModelListener() {
            public void validationStateChanged(final ValidationModel model) {
                reset();
            }
            public void validatorUnexpectedExit(ValidationModel model, Exception ex) {
                reset();
            }
            // Rules applied on every model event: the button is enabled only while a model exists,
            // and it reads start unless the model is running. The default checkbox is usable only
            // when not running. The timeout field is editable only when not running and the
            // default is unchecked. The frame is blocked exactly while the model is running.
            private void reset() {
                boolean modelExists = fModelSelection.getModel() != null;
                boolean notRunning = modelExists &&
                    (fModelSelection.getModel().getOverallStatus() != ValidationStatus.RUNNING);
                startStopAction.setEnabled(modelExists);
                startStopAction.putValue(Action.NAME, !modelExists || notRunning ? 
                                                      startStr : stopStr);
                startStopAction.putValue(Action.SHORT_DESCRIPTION, !modelExists || notRunning ?
                                                                   startTTStr : stopTTStr);
                defCheck.setEnabled(modelExists && notRunning);
                timeoutField.setEnabled(modelExists && notRunning && !defCheck.isSelected());
                // Unblocks as soon as the model leaves the running state, including after an
                // unexpected exit.
                setBlockUI(modelExists && !notRunning);
            }
        });
        
        // Store the components that can be clicked on to let us choose the
        // cursor while the glass pane is in operation.
        fClickableComps.add(helpButton);
        fClickableComps.add(startStopButton);
        
        MJPanel buttonsPanel = createPackedPanel();
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.LINE_AXIS));
        buttonsPanel.add(Box.createHorizontalGlue());
        buttonsPanel.add(helpButton);
        buttonsPanel.add(Box.createHorizontalStrut(SMALL_SPACE));
        buttonsPanel.add(startStopButton);
        buttonsPanel.setAlignmentX(RIGHT_ALIGNMENT);
        
        MJPanel timeoutPanel = createPackedPanel();
        timeoutPanel.setBorder(new TitledBorder(sRes.getString("validation.panel.timeout.title")));
        timeoutPanel.setLayout(new BoxLayout(timeoutPanel, BoxLayout.LINE_AXIS));
        timeoutPanel.add(timeoutField);
        timeoutPanel.add(Box.createHorizontalStrut(SMALL_SPACE));
        timeoutPanel.add(new MJLabel(sRes.getString("validation.panel.timeout.seconds")));
        timeoutPanel.add(Box.createHorizontalStrut(MEDIUM_SPACE));
        timeoutPanel.add(defCheck);
        timeoutPanel.setAlignmentX(RIGHT_ALIGNMENT);

        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        panel.add(timeoutPanel);
        panel.add(Box.createVerticalGlue());
        panel.add(buttonsPanel);
        panel.setBorder(new EmptyBorder(0, MEDIUM_SPACE, 0, MEDIUM_SPACE));
        return panel;
    }
    
    
    // Block the frame with the glass pane, forwarding mouse events that land
    // on this panel to the deepest component beneath them.
    private void setBlockUI(boolean block) {
        final MJFrame frame = fFrameInputBlocker.getFrame();
        final Component blocker = fFrameInputBlocker.getGlassPane();
        
        // The listener is created once and kept, so that the same instance that was added is the
        // one removed when unblocking.
        if (fGlassListener == null) {
            fGlassListener = new MouseInputAdapter() {
                private Component iLastComp = null;
                public void mouseClicked(MouseEvent ev) { maybePass(ev); }
                public void mouseDragged(MouseEvent ev) { maybePass(ev); }
                public void mouseEntered(MouseEvent ev) { maybePass(ev); }
                public void mouseExited(MouseEvent ev) { maybePass(ev); }
                public void mouseMoved(MouseEvent ev) { maybePass(ev); }
                public void mousePressed(MouseEvent ev) { maybePass(ev); }
                public void mouseReleased(MouseEvent ev) { maybePass(ev); }
                private void maybePass(MouseEvent ev) {
                    // Event coordinates are used unchanged against the layered pane. This relies
                    // on the glass pane and the layered pane sharing the same origin in the root
                    // pane.
                    Component comp = SwingUtilities.getDeepestComponentAt(
                                                        frame.getLayeredPane(),
                                                        ev.getX(), ev.getY());
                    // Exits are synthesised only on move events and only for a previous target
                    // inside this panel. The wait cursor is restored at that point because the
                    // pointer has left a clickable area.
                    if (iLastComp != null && comp != iLastComp &&
                        ValidationPanel.this.isAncestorOf(iLastComp)) {
                        // The mouse has moved from a child of this component
                        // to something else.  We send an exited event to the
                        // child.  The IDs here are MOUSE_MOVED (503) and
                        // MOUSE_EXITED (505).
                        if (ev.getID() == 503) {
                            Point pt = SwingUtilities.convertPoint(ev.getComponent(),
                                                                   ev.getPoint(), 
                                                                   iLastComp);
                            iLastComp.dispatchEvent(new MouseEvent(
                                iLastComp, 505, ev.getWhen(), ev.getModifiers(),
                                pt.x, pt.y, ev.getClickCount(), ev.isPopupTrigger()));
                            blocker.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        }
                    }
                    // Only components inside this panel receive events; the rest of the frame
                    // stays blocked behind the glass pane. Components outside it still update
                    // iLastComp so that a later move back in counts as entering.
                    if (ValidationPanel.this.isAncestorOf(comp)) {
                        // A direct child of this component.  Forward the 
                        // event.
                        Point pt = SwingUtilities.convertPoint(ev.getComponent(),
                                                               ev.getPoint(), 
                                                               comp);
                        int id = ev.getID();
                        // A move onto a new component is turned into an enter. A clickable,
                        // enabled target lends its own cursor to the glass pane, for example the
                        // hand cursor of a details link.
                        if (ev.getID() == 503 && iLastComp != comp) {
                            // The mouse is being moved in, so we modify the
                            // event so it looks like the mouse is entering
                            // (MOUSE_ENTERED) the click forward point.
                            id = 504;
                            if (fClickableComps.contains(comp) && comp.isEnabled()) {
                                blocker.setCursor(comp.getCursor());
                            }
                        }
                        comp.dispatchEvent(new MouseEvent(comp, id, ev.getWhen(),
                                                          ev.getModifiers(), pt.x, pt.y,
                                                          ev.getClickCount(), 
                                                          ev.isPopupTrigger()));
                    }
                    // Tracking the last target is what lets enter and exit be synthesised, since
                    // the glass pane itself receives only one continuous stream of events.
                    iLastComp = comp;
                }
            };
        }
        // Blocking shows the wait cursor over the whole frame until the pointer reaches a
        // clickable component of this panel.
        if (block) {
            blocker.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            blocker.removeMouseListener(fGlassListener);
            blocker.removeMouseMotionListener(fGlassListener);
            blocker.addMouseListener(fGlassListener);
            blocker.addMouseMotionListener(fGlassListener);
            fFrameInputBlocker.requestGlassPaneVisible(this, true);
        } else {
            blocker.removeMouseListener(fGlassListener);
            blocker.removeMouseMotionListener(fGlassListener);
            blocker.setCursor(Cursor.getDefaultCursor());
            fFrameInputBlocker.requestGlassPaneVisible(this, false);
        }
    }

    
    /**
     * Browse for help.
     */
    private static void browseHelp() {
        MLHelpServices.displayTopic(MLHelpServices.getDocRoot() + 
                                    "/toolbox/distcomp/distcomp_ug.map", 
                                    "CONFIGURATION_VALIDATION");
    }
    

    // The report dialog - only ever one at a time.
    private DetailsReportDialog fReportDialog;
    
    
    /**
     * Create the detailed view on the right.
     */
    private JComponent createDetailTable() {
        MJPanel window = createPackedPanel();
        
        // The components in the header of the table.
        JComponent[] headers = {
            createDetailHeader(sRes.getString("validation.panel.detail.stage")),
            createDetailHeader(sRes.getString("validation.panel.detail.status")),
            createDetailHeader("")
        };

        // We have three columns.
        MJPanel[] pnls = {
            createPackedPanel(),
            createPackedPanel(),
            createPackedPanel()
        };
        
        // Layout the detail table - an outer panel for each column that is
        // self contained, all wrapped in inner panel that completely centers
        // the stages.
        window.setLayout(new BoxLayout(window, BoxLayout.LINE_AXIS));
        window.add(Box.createHorizontalGlue());
        for (int i = 0; i < pnls.length; i++) {
            window.add(pnls[i]);
            window.add(Box.createHorizontalStrut(MEDIUM_SPACE));
            pnls[i].setLayout(new BoxLayout(pnls[i], BoxLayout.PAGE_AXIS));
            pnls[i].add(headers[i]);
            pnls[i].add(Box.createVerticalStrut(MEDIUM_SPACE));
        }
        
        // Rows appear in the declaration order of ValidationStage.
        ValidationStage[] stages = ValidationStage.values();
        for (ValidationStage stage : stages) {
            JComponent[] comps = createDetailTableComps(stage);
            // Each stage row must supply exactly one component per column; three columns are built
            // above.
            assert pnls.length == comps.length :
                 "Expecting " + pnls.length + " components.";
            for (int i = 0; i < pnls.length; i++) {
                pnls[i].add(comps[i]);
                pnls[i].add(Box.createVerticalStrut(MEDIUM_SPACE));
            }
        }
        window.add(Box.createHorizontalGlue());
        return window;
    }
    
    
    /**
     * Create the components in the table for a single stage.
     */
    private JComponent[] createDetailTableComps(ValidationStage stage) {
        JComponent stageComp = createDetailStage(stage);
        JComponent statusComp = createDetailStatus(stage);
        JComponent reportComp = createDetailReportButton(stage);
        
        // We want this information to center in an odd way and none of the
        // normal layout manager functionality worked, so we size the
        // components explicitly.
        //
        // Set the height to the max height of any of the components and set
        // the width to their preferred widths.
        //
        // Note that this means that if the button is pushed then the status
        // may change width.
        int height = Math.max(Math.max(stageComp.getMinimumSize().height, 
                                       statusComp.getMinimumSize().height), 
                              reportComp.getMinimumSize().height);
        // Every row of the table is split across three independent column panels, so each cell is
        // pinned to the same height for the rows to line up. Example: a stage label of 16, a
        // status of 20 and a link of 18 all become 20 high.
        stageComp.setMinimumSize(
            new Dimension(stageComp.getMinimumSize().width, height));
        statusComp.setMinimumSize(
            new Dimension(statusComp.getMinimumSize().width, height));
        reportComp.setMinimumSize(
            new Dimension(reportComp.getMinimumSize().width, height));

        stageComp.setPreferredSize(stageComp.getMinimumSize());
        statusComp.setPreferredSize(statusComp.getMinimumSize());
        reportComp.setPreferredSize(reportComp.getMinimumSize());

        stageComp.setMaximumSize(
            new Dimension(stageComp.getMaximumSize().width, height));
        statusComp.setMaximumSize(
            new Dimension(statusComp.getMaximumSize().width, height));
        reportComp.setMaximumSize(
            new Dimension(reportComp.getMaximumSize().width, height));

        return new JComponent[] { stageComp, statusComp, reportComp };
    }
    
    
    /**
     * Create the report button component for the detail table.
     */
    private JComponent createDetailReportButton(final ValidationStage stage) {
        final JideButton button = new JideButton(sRes.getString("validation.panel.detail.details"));
        // Pinned to the minimum size so the link does not stretch within its column.
        button.setPreferredSize(button.getMinimumSize());
        button.setMaximumSize(button.getMinimumSize());
        button.setButtonStyle(JideButton.HYPERLINK_STYLE);
        button.setForeground(Color.BLUE);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                showReport(stage);
            }
        });
        fModelSelection.addValidationModelListener(new ValidationModelListener() {
            public void validationStateChanged(ValidationModel model) {
                reset();
            }
            public void validatorUnexpectedExit(ValidationModel model, Exception ex) {
                reset();
            }
            private void reset() {
                // A stage's details can be opened only once that stage has concluded; with no
                // model the link stays disabled.
                button.setEnabled(fModelSelection.getModel() != null &&
                                  fModelSelection.getModel().getStageStatus(stage).isConcluded());
            }
        });
        MJPanel panel = new MJPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        // The glue pushes the link to the bottom of its row cell.
        panel.add(Box.createVerticalGlue());
        panel.add(button);
        // Registered as clickable so the glass pane shows this link's hand cursor while the frame
        // is blocked.
        fClickableComps.add(button);
        return panel;
    }

    
    /**
     * Show the report for a given stage. 
     */
    private void showReport(ValidationStage stage) {
        // Only one report dialog exists at a time. While it is displayable, the existing one is
        // scrolled rather than a new one opened.
        if (fReportDialog != null && fReportDialog.isDisplayable()) {
            fReportDialog.scrollToStage(stage);
        } else {
            fReportDialog = new DetailsReportDialog((Frame)getTopLevelAncestor(), 
                                                    fModelSelection);
            // Fired after the dialog is built and before it is packed, so listeners on the
            // selection, including any the dialog added, show the current state before the dialog
            // is sized.
            fModelSelection.fireStateChanged();
            fReportDialog.pack();
            fReportDialog.addWindowListener(new WindowAdapter() {
                public void windowOpened(WindowEvent we) {
                    // Scroll to the stage once the dialog has been opened.
                    fReportDialog.scrollToStage(stage);
                }
            });
            // Centre the dialog relative to this panel.
            fReportDialog.setLocationRelativeTo(ValidationPanel.this);
            ConfigurationManagerUI.showQuasiModalDialog(fReportDialog);
        }
    }
    
    
    /**
     * Create the status label.
     */
    private JComponent createDetailStatus(final ValidationStage stage) {
        final ValidationStatusComponent status = new ValidationStatusComponent(true);

        // Listen to the model so that we can setup the label correctly.
        fModelSelection.addValidationModelListener(new ValidationModelListener() {
            public void validationStateChanged(final ValidationModel model) {
                reset();
            }
            public void validatorUnexpectedExit(ValidationModel model, Exception ex) {
                reset();
            }
            private void reset() {
                if (fModelSelection.getModel() == null) {
                    status.setStatus(null);
                } else {
                    status.setStatus(fModelSelection.getModel().getStageStatus(stage));   
                }
            }
        });
        return status;
    }
    
    
    /**
     * Create the detail info for the table.
     */
    private static MJLabel createDetailInfo() {
        return new MJLabel();
    }
    
    
    /**
     * Create the stage name component for the table.
     */
    private static JComponent createDetailStage(final ValidationStage stage) {
        MJLabel label = createDetailInfo();
        // The resource key is built from the stage's string form, so every stage value needs a
        // matching resource entry.
        label.setText(sRes.getString("validation.stage." + stage));
        MJPanel panel = new MJPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
        panel.add(label);
        panel.add(Box.createHorizontalGlue());
        return panel;
    }
    
    
    /**
     * Create a detail header for the table.
     */
    private static JComponent createDetailHeader(String label) {
        // The height is measured with placeholder text before the real text is set. This way the
        // third header, whose text is empty, still gets the same height as the other headers.
        MJLabel labelComp = new MJLabel("foo");
        labelComp.setFont(labelComp.getFont().deriveFont(Font.BOLD));
        labelComp.setMinimumSize(new Dimension(0, labelComp.getPreferredSize().height));
        labelComp.setText(label);
        labelComp.setPreferredSize(new Dimension(labelComp.getPreferredSize().width, 
                                                 labelComp.getMinimumSize().height));
        labelComp.setMaximumSize(labelComp.getPreferredSize());
        MJPanel panel = new MJPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
        panel.add(labelComp);
        panel.add(Box.createHorizontalGlue());
        return panel;
    }

    
    /**
     * Create the summary component for the main panel.
     */
    private MJPanel createSummaryPanel() {
        MJPanel pack = createPackedPanel();

        // Create the labels.
        SummaryLabel configNameLabel = new SummaryLabel(
            sRes.getString("validation.panel.summary.name"));
        SummaryLabel configTypeLabel = new SummaryLabel(
            sRes.getString("validation.panel.summary.type"));
        MJLabel configStatusLabel = new SummaryLabel(
            sRes.getString("validation.panel.summary.status"));
        ValidationStatusComponent configStatus = new ValidationStatusComponent(false);
        
        // Set the height of the labels and make the status label slightly
        // larger to centring with the status component.
        int height = Math.max(configStatusLabel.getMinimumSize().height,
                              configStatus.getMinimumSize().height);
        // The status label and the status component are given the same height. The label column
        // and the info column are separate panels, so equal heights keep the status row aligned
        // across them.
        configStatusLabel.setMinimumSize(new Dimension(
            configStatusLabel.getMinimumSize().width, height));
        configStatusLabel.setPreferredSize(new Dimension(
            configStatusLabel.getMinimumSize().width, height));
        configStatus.setMinimumSize(new Dimension(
            configStatus.getMinimumSize().width, height));
        configStatus.setPreferredSize(new Dimension(
            configStatus.getMinimumSize().width, height));
        configStatus.setMaximumSize(configStatus.getPreferredSize());
        configStatus.setAlignmentX(Component.LEFT_ALIGNMENT);
        configStatus.setHorizontalAlignment(SwingConstants.LEFT);
        

        // Create the fields for the information.
        SummaryInfo configNameInfo = new SummaryInfo(configNameLabel); 
        SummaryInfo configTypeInfo = new SummaryInfo(configTypeLabel);

        // Listen to the model so that we can setup the labels correctly.
        fModelSelection.addValidationModelListener(new ValidationModelListener() {
            public void validationStateChanged(final ValidationModel model) {
                reset();
            }
            public void validatorUnexpectedExit(ValidationModel model, Exception ex) {
                reset();
            }
            private void reset() {
                ValidationModel model = fModelSelection.getModel();
                configStatus.setStatus(model != null ? model.getOverallStatus() : null);
                configNameInfo.setText(model != null ? model.getConfigName() : null);
                configTypeInfo.setText(model != null ? model.getConfigType() : null);
            }
        });

        // Lay out the components.
        MJPanel labelPanel = new MJPanel();
        labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.PAGE_AXIS));
        labelPanel.add(configNameLabel);
        labelPanel.add(Box.createRigidArea(new Dimension(0, SMALL_SPACE)));
        labelPanel.add(configTypeLabel);
        labelPanel.add(Box.createRigidArea(new Dimension(0, SMALL_SPACE)));
        labelPanel.add(configStatusLabel);
        labelPanel.add(Box.createVerticalGlue());
        
        configNameInfo.setAlignmentX(Component.LEFT_ALIGNMENT);
        configTypeInfo.setAlignmentX(Component.LEFT_ALIGNMENT);
        configStatus.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        MJPanel infoPanel = new MJPanel();
        infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.PAGE_AXIS));
        infoPanel.add(configNameInfo);
        infoPanel.add(Box.createRigidArea(new Dimension(0, SMALL_SPACE)));
        infoPanel.add(configTypeInfo);
        infoPanel.add(Box.createRigidArea(new Dimension(0, SMALL_SPACE)));
        infoPanel.add(configStatus);
        infoPanel.add(Box.createVerticalGlue());
        
        pack.setLayout(new BoxLayout(pack, BoxLayout.LINE_AXIS));
        pack.add(Box.createHorizontalStrut(MEDIUM_SPACE));
        pack.add(labelPanel);
        pack.add(Box.createHorizontalStrut(MEDIUM_SPACE));
        pack.add(infoPanel);
        pack.add(Box.createHorizontalStrut(MEDIUM_SPACE));
        return pack;
    }


    /**
     * Create a label component for the summary panel.
     */
    private static class SummaryLabel extends MJLabel {
        /**
         * Fonts are derived once, when the class is initialised, from the look and feel current at
         * that moment.
         */
        public static final Font LABEL_FONT = UIManager.getFont("Label.font").deriveFont(Font.BOLD);
        private SummaryLabel(String text) {
            super(text);
            setHorizontalAlignment(SwingConstants.RIGHT);
            setFont(LABEL_FONT);
            setAlignmentX(Component.RIGHT_ALIGNMENT);
        }
        public Dimension getPreferredSize() {
            // We don't have any spare space in this panel, so make sure the
            // labels are just big enough to their words.
            return getMinimumSize();
        }
    }

    
    /**
     * Create an information component for the summary panel.
     */
    private static class SummaryInfo extends MJLabel {
        public static final Font INFO_FONT = UIManager.getFont("Label.font").deriveFont(Font.PLAIN);
        private SummaryInfo(MJLabel associatedLabel) {
            assert associatedLabel != null : "Label must not be null.";
            setHorizontalAlignment(SwingConstants.LEFT);
            setAlignmentX(Component.LEFT_ALIGNMENT);
            setFont(INFO_FONT);
            // Width 0 lets long names shrink. The height matches the associated label, so each
            // info line sits level with its label in the other column.
            setMinimumSize(new Dimension(0, associatedLabel.getPreferredSize().height));
        }
    }

    
    /**
     * Create the component for the title.
     */
    private static JComponent createTitlePanel() {
        MJLabel title = new MJLabel(sRes.getString("validation.panel.title"));
        title.setHorizontalAlignment(SwingConstants.LEFT);
        title.setFont(title.getFont().deriveFont(Font.BOLD, (float)14));

        MJPanel pack = new MJPanel();
        pack.setLayout(new BoxLayout(pack, BoxLayout.LINE_AXIS));
        pack.add(title);
        pack.add(Box.createHorizontalGlue());
        pack.setBorder(new EmptyBorder(SMALL_SPACE, SMALL_SPACE, SMALL_SPACE, SMALL_SPACE));
        pack.setAlignmentX(Component.LEFT_ALIGNMENT);
        return pack;
    }
    
        
    /**
     * Create a panel whose maximum size is its minimum size, so that it
     * packs itself around its children.
     */
    private MJPanel createPackedPanel() {
        // With the maximum equal to the minimum, BoxLayout never stretches this panel beyond what
        // its children need.
        return new MJPanel() {
            public Dimension getMaximumSize() {
                return super.getMinimumSize();
            }
        };
    }
}
