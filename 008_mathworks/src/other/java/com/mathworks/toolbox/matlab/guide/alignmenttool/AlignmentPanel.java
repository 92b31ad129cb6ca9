/*
 * Builds the alignment tool's dialog panel and turns the user's choices into one abstract doAlign
 * call that a subclass carries out. The constructor stacks a vertical and a horizontal group box,
 * each holding eight toggle buttons (an off button, three alignments and four distributions) in
 * one ButtonGroup, plus a fixed-spacing checkbox and text field. Selecting a button or the
 * checkbox re-runs the enable logic, which turns the spacing controls on only while a distribution
 * is selected. OK, Apply and Cancel all reach actionPerformed, and Apply reads both button lists
 * and the spacing fields at that moment. createBannerPanel is optional and must follow the
 * constructor, because it fills the NORTH slot of the BorderLayout the constructor installs.
 */
package com.mathworks.toolbox.matlab.guide.alignmenttool;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.accessibility.AccessibleContext;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

abstract public class AlignmentPanel extends MJPanel implements ActionListener {

    /**
     * Bundle for every string the user sees: button, label, checkbox and border texts, and the
     * banner messages.
     */
    public static final ResourceBundle ALIGN_RESOURCES =
        ResourceBundle.getBundle("com.mathworks.toolbox.matlab.guide.alignmenttool.resources.RES_Alignment");

    /**
     * Bundle for the values passed to setName on components; the visible text comes from
     * ALIGN_RESOURCES under the same keys.
     */
    public static final ResourceBundle NOTRANS_ALIGN_RESOURCES =
        ResourceBundle.getBundle("com.mathworks.toolbox.matlab.guide.alignmenttool.resources.RES_Alignment_notranslation");

    // default number of pixels between objects when a fixed distribution spacing is used
    private static final int DEFAULT_DISTANCE = 20;

    /**
     * Colors and font for the dismissible banner built by createBannerPanel; the font is the
     * message label's base font, and the inline HTML styles set its own sizes.
     */
    private static final Color sBackgroundColor= new Color(255, 255, 225);
    private static final Color sBorderColor= new Color(241, 181, 28);
    private static final Color sFontColor= new Color(36, 36, 36);
    private static final Font  sMessageFont= new Font(Font.SANS_SERIF, Font.PLAIN, 14);

    /**
     * Set only by createBannerPanel; the close handler removes this panel and packs fAlignFrame,
     * so both must be set before the close button can work.
     */
    private MJPanel                 fBannerPanel;
    private MJFrame                 fAlignFrame;

    /**
     * Created in the constructor with this panel as their listener; actionPerformed tells them
     * apart by event source.
     */
    protected MJButton              fApplyButton;
    protected MJButton              fOkButton;
    protected MJButton              fCancelButton;

    //--- Define vertical and horizontal command IDs

    // Turn off alignment
    public static final int OFF              = 0;

    // Alignment types
    public static final int LEFT_ALIGNMENT   = 1;
    /**
     * Vertical and horizontal alignments share this one numbering, so a command ID alone does not
     * say which axis it came from.
     */
    public static final int CENTER_ALIGNMENT = 2;
    public static final int RIGHT_ALIGNMENT  = 3;

    public static final int TOP_ALIGNMENT    = 4;
    public static final int BOTTOM_ALIGNMENT = 5;

    // What number separates align from distribute
    static final int DISTRIBUTIONS           = 6;

    // Distribution types
    public static final int INSIDE_DISTRIBUTION = 7;
    /**
     * Every distribution ID is greater than DISTRIBUTIONS, which is the only test the enable logic
     * applies.
     */
    public static final int LEFT_DISTRIBUTION   = 8;
    public static final int CENTER_DISTRIBUTION = 9;
    public static final int RIGHT_DISTRIBUTION  = 10;

    public static final int TOP_DISTRIBUTION     = 11;
    public static final int BOTTOM_DISTRIBUTION  = 12;

    // The buttons for vertical/horizontal commands
    protected List<AlignmentButton> fVertButtons;
    /**
     * Filled in build order, four alignment buttons then four distribution buttons, so index 0 is
     * the off button that starts selected.
     */
    protected List<AlignmentButton> fHorzButtons;

    // The checkboxes for distribution spacing fixed values
    protected MJCheckBox        fVertUseFixedDist;
    /**
     * A distance is sent to doAlign only while its checkbox is ticked; otherwise -1 is sent.
     */
    protected MJCheckBox        fHorzUseFixedDist;

    // The text fields that hold the user's values for fixed spacing
    protected MJTextField       fVertFixedDistValue;
    /**
     * Six-column fields whose text doApply parses directly when it runs.
     */
    protected MJTextField       fHorzFixedDistValue;

    // The value of the fixed spacing
    protected int               fVertDistance = DEFAULT_DISTANCE;
    /**
     * Last value that parsed; the focus-lost handler restores it when the field holds text that is
     * not an integer.
     */
    protected int               fHorzDistance = DEFAULT_DISTANCE;

    // The "Pixels" labels
    protected MJLabel           fVertPixelLabel;
    /**
     * Enabled and disabled together with the checkbox when the axis switches between alignment and
     * distribution.
     */
    protected MJLabel           fHorzPixelLabel;

    /**
     * Builds both axis groups first, because each one selects its off button and sets its enable
     * state while it is being built; the three dialog buttons are added afterwards.
     */
    public AlignmentPanel() {

        //--- Panel for vertical and horizontal button groups
        MJPanel optionPanel = new MJPanel( new GridLayout( 0, 1, 0, 8));
        // A single-column grid with an 8-pixel vertical gap puts the vertical group above the
        // horizontal group.
        optionPanel.add( createVerticalAlignmentPanel());
        optionPanel.add( createHorizontalAlignmentPanel());

        //--- Buttons
        fOkButton = new MJButton(ALIGN_RESOURCES.getString("button.ok"));
        fOkButton.setName(NOTRANS_ALIGN_RESOURCES.getString("button.ok"));
        fOkButton.addActionListener(this);

        fApplyButton = new MJButton(ALIGN_RESOURCES.getString("button.apply"));
        fApplyButton.setName(NOTRANS_ALIGN_RESOURCES.getString("button.apply"));
        fApplyButton.addActionListener(this);

        fCancelButton = new MJButton(ALIGN_RESOURCES.getString("button.cancel"));
        fCancelButton.setName(NOTRANS_ALIGN_RESOURCES.getString("button.cancel"));
        fCancelButton.addActionListener(this);

        // Add buttons into the bottom of the panel
        JPanel buttonPanel = ButtonBarFactory.buildOKCancelApplyBar(fOkButton, fCancelButton, fApplyButton);
        buttonPanel.setBorder(Borders.createEmptyBorder("4dlu, 0dlu, 0dlu, 0dlu"));

        setLayout(new BorderLayout());
        add( buttonPanel, BorderLayout.SOUTH);
        add( optionPanel, BorderLayout.CENTER);
        fOkButton.requestFocus();
    }

    /**
     * Adds a yellow warning banner above the dialog body that has a clickable help link and a
     * close button; alignFrame is the frame that gets repacked once the banner is closed.
     */
    public void createBannerPanel(MJFrame alignFrame) {
        
        fAlignFrame = alignFrame;

        fBannerPanel = new MJPanel(new BorderLayout());
        fBannerPanel.setBackground(sBackgroundColor);
        fBannerPanel.setBorder(BorderFactory.createLineBorder(sBorderColor, 1));
        fBannerPanel.setOpaque(true);

        String guidelayout = ALIGN_RESOURCES.getString("banner.mainMessage");
        // The opening html and paragraph tags are put in front of the main message, and the
        // sub-message that follows closes the html.
        String mainMessage = "<html><p style='font-family:arial;font-weight:bold;font-size:11px;'>" + guidelayout;
        String urlTag = "tiledlayout";
        String linkText = "<a href=#><span style='font-family:monospace;'>" + urlTag + "</span></a>";
        // The sub-message pattern gets the link markup as its only argument, so its first
        // placeholder becomes the monospace linked word.
        MessageFormat subMessageFormat = new MessageFormat(ALIGN_RESOURCES.getString("banner.subMessage"));
	    String subMessage = (String)subMessageFormat.format(new String[] { linkText });
        subMessage = "<p style='font-weight:normal;'>" + subMessage + "</p></html>";
        
        // these are offset based on the line formatting in subMessage
        // we calculate offsets and check mouse position over these stops before showing the hand cursor or processing clicks
        // for the help topic names
        int help_start = guidelayout.length() + (subMessage.indexOf(urlTag) - 78);
        int help_end = help_start + urlTag.length();

        MJLabel messageLabel = new MJLabel(mainMessage + subMessage);

        messageLabel.setFont(sMessageFont);
        messageLabel.setForeground(sFontColor);
        messageLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 0));
        messageLabel.setFocusable(false);
        attachLabelMouseListeners(messageLabel, help_start, help_end);

        fBannerPanel.add(messageLabel, BorderLayout.CENTER);

        MJPanel iconPanel = new MJPanel(new BorderLayout());
        iconPanel.setOpaque(false);
        
        // Icon loaded relative to this class's package; it is held at the top of its own
        // transparent panel so it does not stretch when the message wraps.
        MJLabel iconLabel = new MJLabel(new ImageIcon(AlignmentPanel.class.getResource("resources/warning_icon.png")));          
        iconLabel.setOpaque(false);
        iconLabel.setBackground(sBackgroundColor);
        iconLabel.setBorder(BorderFactory.createEmptyBorder(10, 5, 0, 5));
        iconLabel.setVerticalAlignment(SwingConstants.TOP);
        iconPanel.add(iconLabel, BorderLayout.NORTH);
        
        fBannerPanel.add(iconPanel, BorderLayout.WEST);
        
        MJPanel closePanel = new MJPanel(new BorderLayout());
        closePanel.setOpaque(false);

        MJButton closeButton = new MJButton(new ImageIcon(AlignmentPanel.class.getResource("resources/close_icon.png")));
        closePanel.add(closeButton, BorderLayout.NORTH);        
        closeButton.setFont(closeButton.getFont().deriveFont((float) 15));
        // A fully transparent color, no border and no content fill leave only the close icon
        // visible on the banner background.
        closeButton.setBackground(new Color(0, 0, 0, 0));
        closeButton.setForeground(Color.white);
        closeButton.setOpaque(false);
        closeButton.setBorderPainted(false);
        closePanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 5));
        closeButton.setContentAreaFilled(false);
        closeButton.setBorder(null);
        
        fBannerPanel.add(closePanel, BorderLayout.EAST);

        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Removes the banner from this panel, lays the panel out again and packs the frame
                // so the window shrinks by the banner's height.
                remove(fBannerPanel);
                revalidate();
                repaint();
                fAlignFrame.pack();
            }
        });

        this.add(fBannerPanel, BorderLayout.NORTH);
    }

    /**
     * Maps the mouse position to a character index in the label's rendered text with
     * AccessibleText.getIndexAtPoint, then compares it with the help range built by
     * createBannerPanel.
     */
    private void attachLabelMouseListeners(final MJLabel messageLabel, final int help_start, final int help_end) {

        // need motion listener to check where mouse is at
        messageLabel.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent evt) {
                AccessibleContext a = messageLabel.getAccessibleContext();
                int mouseOffset = a.getAccessibleText().getIndexAtPoint(evt.getPoint());

                // The hand cursor is set on the banner panel, not the label, and any index outside
                // the range, including -1 when the pointer is over no character, brings back the
                // default cursor.
                if ((mouseOffset >= help_start) && (mouseOffset <= help_end))
                    fBannerPanel.setCursor(new Cursor(Cursor.HAND_CURSOR));
                else
                    fBannerPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });

        messageLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {                
                AccessibleContext a = messageLabel.getAccessibleContext();
                int mouseOffset = a.getAccessibleText().getIndexAtPoint(evt.getPoint());

                // Only a click inside the same range opens the help page; the cursor is then reset
                // because the pointer may not move again before the help window takes focus.
                if ((mouseOffset >= help_start) && (mouseOffset <= help_end)) {
                    MLHelpServices.showHelpPage("matlab", "ref/tiledlayout.html");
                    fBannerPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });
    }

    /**
     * Builds the vertical group box: an "align" row and a "distribute" row of four buttons each,
     * followed by the fixed-spacing row, with the off button selected to begin with.
     */
    private MJPanel createVerticalAlignmentPanel() {
        AlignmentType[] alignment = new AlignmentType[] { AlignmentType.ALIGN_VERT_OFF,
                                                          AlignmentType.ALIGN_TOP,
                                                          AlignmentType.ALIGN_MIDDLE,
                                                          AlignmentType.ALIGN_BOTTOM };
        AlignmentType[] distribution = new AlignmentType[] { AlignmentType.DIST_VERT_INSIDE,
                                                             AlignmentType.DIST_TOP,
                                                             AlignmentType.DIST_MIDDLE,
                                                             AlignmentType.DIST_BOTTOM };

        // The Vertical panel
        MJPanel vertGroup = new MJPanel(new BorderLayout());
        vertGroup.setBorder(BorderFactory.createTitledBorder( ALIGN_RESOURCES.getString("groupbox.vertical")));
        vertGroup.setName(NOTRANS_ALIGN_RESOURCES.getString("groupbox.vertical"));

        // One ButtonGroup covers all eight buttons, so one choice is active at a time across
        // alignment and distribution on this axis.
        ButtonGroup vertButtonGroup = new ButtonGroup();
        fVertButtons = new ArrayList<AlignmentButton>();

        // A one-row grid sized to its button count; it sits at EAST so the buttons stay
        // right-aligned after the label and the 4-pixel strut.
        MJPanel vertAlignBoxPanel = new MJPanel( new GridLayout( 1, 0, 0, 0));
        vertAlignBoxPanel.setName(NOTRANS_ALIGN_RESOURCES.getString("panel.vertaligngrid"));

        for (AlignmentType align : alignment) {
            AlignmentButton button = new AlignmentButton( align, true);
            vertAlignBoxPanel.add(button);
            vertButtonGroup.add(button);
            fVertButtons.add(button);
        }

        MJPanel horzSpacingBoxPanel = new MJPanel( new GridLayout( 1, 0, 0, 0));
        horzSpacingBoxPanel.setName(NOTRANS_ALIGN_RESOURCES.getString("panel.vertdistgrid"));
        
        for (AlignmentType dist : distribution) {
            AlignmentButton button = new AlignmentButton( dist, true);
            horzSpacingBoxPanel.add(button);
            vertButtonGroup.add(button);
            fVertButtons.add(button);
        }

        MJPanel buttonFlowPanel = new MJPanel(new BorderLayout());
        buttonFlowPanel.setName(NOTRANS_ALIGN_RESOURCES.getString("panel.vertalignment"));

        buttonFlowPanel.add(new MJLabel( ALIGN_RESOURCES.getString( "label.align")),
                            BorderLayout.WEST);
        buttonFlowPanel.add(Box.createHorizontalStrut( 4), BorderLayout.CENTER);
        buttonFlowPanel.add(vertAlignBoxPanel, BorderLayout.EAST);

        MJPanel distFlowPanel = new MJPanel(new BorderLayout());
        distFlowPanel.setName(NOTRANS_ALIGN_RESOURCES.getString("panel.vertdistribution"));

        distFlowPanel.add(new MJLabel(ALIGN_RESOURCES.getString( "label.distribute")),
                            BorderLayout.WEST);
        distFlowPanel.add(Box.createHorizontalStrut( 4), BorderLayout.CENTER);
        distFlowPanel.add(horzSpacingBoxPanel, BorderLayout.EAST);

        // add setting spacing checkbox
        String setting = (String) ALIGN_RESOURCES.getString("checkbox.setspacing");
        fVertUseFixedDist = new MJCheckBox(setting + " ");
        fVertUseFixedDist.setName(NOTRANS_ALIGN_RESOURCES.getString("checkbox.vertspacing"));
        // A checkbox toggle re-runs the enable logic, so the text field becomes usable only when a
        // distribution is selected and the box is ticked.
        fVertUseFixedDist.addItemListener(new ItemListener() {
                public void itemStateChanged( ItemEvent arg0) {
                    doVertDistEnableStates();
                }
            });
        // The box already starts unticked, so this call changes no state and fires no item event.
        fVertUseFixedDist.setSelected(false);

        // add numeric entry field for fixed values
        fVertFixedDistValue = new MJTextField(Integer.toString(fVertDistance), 6);
        fVertFixedDistValue.setName(NOTRANS_ALIGN_RESOURCES.getString("textfield.vertspacing"));
        // Keeps the field at a parseable integer after each edit: "35" becomes the stored
        // distance, while "abc" brings back the previous value, for example 20. A negative entry
        // such as "-5" parses and is kept.
        fVertFixedDistValue.addFocusListener(new java.awt.event.FocusAdapter() {
                public void focusLost(java.awt.event.FocusEvent evt) {
                    try {
                        int val = Integer.parseInt(fVertFixedDistValue.getText());
                        fVertDistance = val;
                    } catch (NumberFormatException e) {
                        int oldVal = fVertDistance;
                        fVertFixedDistValue.setText(Integer.toString(oldVal));
                    }
                }
            });

        String pixels = (String) ALIGN_RESOURCES.getString("label.pixels");
        fVertPixelLabel = new MJLabel(" " + pixels);

        MJPanel distVertPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
        distVertPanel.add(fVertUseFixedDist);
        distVertPanel.add(fVertFixedDistValue);
        distVertPanel.add(fVertPixelLabel);

        MJPanel vertPanel = new MJPanel(new GridLayout(0, 1, 0, 0));

        vertPanel.add(buttonFlowPanel);
        vertPanel.add(distFlowPanel);

        MJPanel vertPanelAll = new MJPanel(new BorderLayout());
        vertPanelAll.add(vertPanel, BorderLayout.CENTER);
        vertPanelAll.add(distVertPanel, BorderLayout.SOUTH);

        // initialize selections
        AlignmentButton aButton = fVertButtons.get(0);
        aButton.setSelected( true);
        doVertDistEnableStates();

        vertGroup.add(vertPanelAll, BorderLayout.CENTER);

        return vertGroup;
    }

    /**
     * Horizontal counterpart of createVerticalAlignmentPanel, with the same layout and rules,
     * built over fHorzButtons and the horizontal spacing controls.
     */
    private MJPanel createHorizontalAlignmentPanel() {
        AlignmentType[] alignment = new AlignmentType[] { AlignmentType.ALIGN_HORZ_OFF,
                                                          AlignmentType.ALIGN_LEFT,
                                                          AlignmentType.ALIGN_CENTER,
                                                          AlignmentType.ALIGN_RIGHT };
        AlignmentType[] distribution = new AlignmentType[] { AlignmentType.DIST_HORZ_INSIDE,
                                                             AlignmentType.DIST_LEFT,
                                                             AlignmentType.DIST_CENTER,
                                                             AlignmentType.DIST_RIGHT };

        MJPanel horzGroup = new MJPanel(new BorderLayout());
        horzGroup.setBorder(BorderFactory.createTitledBorder(ALIGN_RESOURCES.getString("groupbox.horizontal")));
        horzGroup.setName(NOTRANS_ALIGN_RESOURCES.getString("groupbox.horizontal"));
        
        // All eight horizontal buttons share one group, separate from the vertical group, so each
        // axis keeps its own single selection.
        ButtonGroup horzButtonGroup = new ButtonGroup();
        fHorzButtons = new ArrayList<AlignmentButton>();

        MJPanel horzAlignBoxPanel = new MJPanel( new GridLayout( 1, 0, 0, 0));
        horzAlignBoxPanel.setName(NOTRANS_ALIGN_RESOURCES.getString("panel.horzaligngrid"));

        for (AlignmentType align : alignment) {
            AlignmentButton button = new AlignmentButton( align, false);
            horzAlignBoxPanel.add(button);
            horzButtonGroup.add(button);
            fHorzButtons.add(button);
        }

        MJPanel vertSpacingBoxPanel = new MJPanel( new GridLayout( 1, 0, 0, 0));
        vertSpacingBoxPanel.setName(NOTRANS_ALIGN_RESOURCES.getString("panel.horzdistgrid"));       
       
        for (AlignmentType dist : distribution) {
            AlignmentButton button = new AlignmentButton( dist, false);
            vertSpacingBoxPanel.add(button);
            horzButtonGroup.add(button);
            fHorzButtons.add(button);
        }

        MJPanel buttonFlowPanel = new MJPanel(new BorderLayout());
        buttonFlowPanel.setName(NOTRANS_ALIGN_RESOURCES.getString("panel.horzalignment"));

        buttonFlowPanel.add(new MJLabel( ALIGN_RESOURCES.getString( "label.align")),
                            BorderLayout.WEST);
        buttonFlowPanel.add(Box.createHorizontalStrut( 4), BorderLayout.CENTER);
        buttonFlowPanel.add(horzAlignBoxPanel, BorderLayout.EAST);

        MJPanel distFlowPanel = new MJPanel(new BorderLayout());
        distFlowPanel.setName(NOTRANS_ALIGN_RESOURCES.getString("panel.horzdistribution"));

        distFlowPanel.add(new MJLabel( ALIGN_RESOURCES.getString( "label.distribute")), BorderLayout.WEST);
        distFlowPanel.add(Box.createHorizontalStrut( 4), BorderLayout.CENTER);
        distFlowPanel.add(vertSpacingBoxPanel, BorderLayout.EAST);

        // add setting spacing checkbox
        String setting = (String) ALIGN_RESOURCES.getString("checkbox.setspacing");
        fHorzUseFixedDist = new MJCheckBox(setting + " ");
        fHorzUseFixedDist.setName(NOTRANS_ALIGN_RESOURCES.getString("checkbox.horzspacing"));
        fHorzUseFixedDist.addItemListener(new ItemListener() {
                public void itemStateChanged( ItemEvent arg0) {
                    doHorzDistEnableStates();
                }
            });
        fHorzUseFixedDist.setSelected(false);

        fHorzFixedDistValue = new MJTextField(Integer.toString(fHorzDistance), 6);
        fHorzFixedDistValue.setName(NOTRANS_ALIGN_RESOURCES.getString("textfield.horzspacing"));
        // Same rule as the vertical field: a parseable integer replaces fHorzDistance, and any
        // other text is reset to the last good value.
        fHorzFixedDistValue.addFocusListener(new java.awt.event.FocusAdapter() {
                public void focusLost(java.awt.event.FocusEvent evt) {
                    try {
                        int val = Integer.parseInt( fHorzFixedDistValue.getText());
                        fHorzDistance = val;
                    } catch (NumberFormatException e) {
                        int oldVal = fHorzDistance;
                        fHorzFixedDistValue.setText(Integer.toString(oldVal));
                    }
                }
            });

        String pixels = (String) ALIGN_RESOURCES.getString("label.pixels");
        fHorzPixelLabel = new MJLabel( " " + pixels);

        MJPanel distHorzPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
        distHorzPanel.add( fHorzUseFixedDist);
        distHorzPanel.add( fHorzFixedDistValue);
        distHorzPanel.add( fHorzPixelLabel);

        MJPanel horzPanel = new MJPanel(new GridLayout(0, 1, 0, 0));
        horzPanel.add( buttonFlowPanel);
        horzPanel.add( distFlowPanel);

        MJPanel horzPanelAll = new MJPanel(new BorderLayout());
        horzPanelAll.add( horzPanel, BorderLayout.CENTER);
        horzPanelAll.add( distHorzPanel, BorderLayout.SOUTH);

        // Starts the horizontal axis on its off button with the spacing controls disabled.
        AlignmentButton aButton = fHorzButtons.get(0);
        aButton.setSelected(true);
        doHorzDistEnableStates();

        horzGroup.add( horzPanelAll, BorderLayout.CENTER);

        return horzGroup;
    }

    /**
     * Called once per Apply or OK with each axis's selected command ID, or -1 if none is selected,
     * and each scaled fixed distance, or -1 when that axis's spacing checkbox is not ticked.
     */
    public abstract void doAlign(int vertAlignment, int vertDist, int horzAlignment, int horzDist);

    /**
     * Applies first and hides the window second, so the values are read while the dialog is still
     * showing.
     */
    protected void doOk() {
        doApply();
        doCancel();
    }

    /**
     * Traces a call: with top distribution selected, the box ticked and "20" in the field,
     * vertDist is ResolutionUtils.scaleSize(20); with the box unticked it is -1. The checkbox
     * alone decides, whatever the axis mode.
     */
    protected void doApply() {
        int vertAlignment = getVerticalCommandID();
        int horzAlignment = getHorizontalCommandID();
        int vertDist = (vDistOn() ? ResolutionUtils.scaleSize(getVertFixedDistValue()) : -1);
        int horzDist = (hDistOn() ? ResolutionUtils.scaleSize(getHorzFixedDistValue()) : -1);

        doAlign(vertAlignment, vertDist, horzAlignment, horzDist);
    }

    /**
     * Only hides the containing window; the panel and its selections stay as they are, and nothing
     * happens if the panel is not yet inside a window.
     */
    protected void doCancel() {
        Window window = SwingUtilities.windowForComponent(this);
        if (window!=null) {
            // Focus goes back to OK before the window is hidden.
            fOkButton.requestFocus();
            window.setVisible(false);
        }
    }

    /**
     * Each of the three dialog buttons registers this panel, and dispatch is by identity of the
     * event source.
     */
    public void actionPerformed( ActionEvent e) {
        if (e.getSource().equals(fApplyButton)) {
            doApply();
        } else if (e.getSource().equals(fCancelButton)) {
            doCancel();
        } else if (e.getSource().equals(fOkButton)) {
            doOk();
        }
    }

    /**
     * A fixed 8-pixel margin on every side, returned in place of the insets the border would give.
     */
    @Override
    public Insets getInsets() {
        return new Insets(8, 8, 8, 8);
    }

    protected boolean vDistOn() {
        return getUseVertFixedDistValue();
    }

    protected boolean hDistOn() {
        return getUseHorzFixedDistValue();
    }

    /**
     * Returns the command ID of the selected button, or -1 when none is selected. The ButtonGroup
     * allows at most one, and after construction one is always selected.
     */
    protected int getVerticalCommandID() {
        int command = -1;

        for (AlignmentButton button : fVertButtons) {
            if (button.isSelected()) {
                command = button.getCommandID();
            }
        }

        return command;
    }

    protected int getHorizontalCommandID() {
        int command = -1;

        for (AlignmentButton button : fHorzButtons) {
            if (button.isSelected()) {
                command = button.getCommandID();
            }
        }

        return command;
    }

    protected boolean getUseVertFixedDistValue() {
        return fVertUseFixedDist.isSelected();
    }

    protected boolean getUseHorzFixedDistValue() {
        return fHorzUseFixedDist.isSelected();
    }

    /**
     * Parses the field text as it stands when called, not fVertDistance, and a non-integer string
     * throws NumberFormatException out of doApply.
     */
    protected int getVertFixedDistValue() {
        return Integer.parseInt( fVertFixedDistValue.getText());
    }

    protected int getHorzFixedDistValue() {
        return Integer.parseInt( fHorzFixedDistValue.getText());
    }

    /**
     * IDs above DISTRIBUTIONS (6) are distributions: 11 enables the spacing controls, while 4, 0
     * or -1 disables them.
     */
    protected void doVertDistEnableStates() {
        int alignID = getVerticalCommandID();

        if (alignID > DISTRIBUTIONS) {
            setVertDistEnabled(true);
        } else {
            setVertDistEnabled(false);
        }
    }

    protected void doHorzDistEnableStates() {
        int alignID = getHorizontalCommandID();

        if (alignID > DISTRIBUTIONS) {
            setHorzDistEnabled(true);
        } else {
            setHorzDistEnabled(false);
        }
    }

    /**
     * Enables the checkbox with the axis mode, but enables the text field only when the box is
     * also ticked.
     */
    private void setVertDistEnabled(boolean enabled) {
        fVertUseFixedDist.setEnabled(enabled);

        fVertFixedDistValue.setEnabled(enabled && fVertUseFixedDist.isSelected());
        // An enabled field takes focus with its text selected so typing replaces it; a disabled
        // field passes focus on to the next component.
        if (fVertFixedDistValue.isEnabled()) {
            fVertFixedDistValue.requestFocus();
            fVertFixedDistValue.selectAll();
        } else {
            fVertFixedDistValue.transferFocus();
        }

        // The label is checked for null first; in the build order shown it already exists when
        // this first runs.
        if (fVertPixelLabel != null) {
            fVertPixelLabel.setEnabled(enabled);
            fVertPixelLabel.repaint();
        }
    }

    private void setHorzDistEnabled(boolean enabled) {
        fHorzUseFixedDist.setEnabled(enabled);

        fHorzFixedDistValue.setEnabled(enabled && fHorzUseFixedDist.isSelected());
        if (fHorzFixedDistValue.isEnabled()) {
            fHorzFixedDistValue.requestFocus();
            fHorzFixedDistValue.selectAll();
        } else {
            fHorzFixedDistValue.transferFocus();
        }

        if (fHorzPixelLabel != null) {
            fHorzPixelLabel.setEnabled(enabled);
            fHorzPixelLabel.repaint();
        }
    }

    /**
     * Toggle button for one command on one axis, holding the command ID and icon taken from its
     * AlignmentType.
     */
    private class AlignmentButton extends MJToggleButton {

        private int fCommandID;
        private boolean fIsVertical;

        AlignmentButton(AlignmentType alignType, boolean isVertical) {

            super(alignType.getIcon());

            this.setName(alignType.getName());
            fCommandID = alignType.getCommandID();
            fIsVertical = isVertical;
            // Copies the top margin to all four sides so the icon gets even padding.
            int content = getMargin().top;
            this.setMargin(new Insets(content, content, content, content));
            // After each click, re-runs the enable logic for this button's own axis so the spacing
            // controls follow the new selection.
            this.addActionListener( new ActionListener() {
                    public void actionPerformed( ActionEvent e) {

                        if (fIsVertical)
                            doVertDistEnableStates();
                        else
                            doHorzDistEnableStates();
                    }
                });
        }

        public int getCommandID() {
            return fCommandID;
        }

        public boolean isVertical() {
            return fIsVertical;
        }
    }
}
