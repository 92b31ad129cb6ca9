/*
 * Lets the user pick how delimited text is split into columns (comma, space, semicolon, tab, or a
 * character typed in the Other field) and how many header lines to skip, showing the raw preview
 * text beside a tabbed set of per-variable views. The radio buttons, the Other field's document
 * and the header-lines spinner all lead to requestUpdate. It clears next-navigation, shows an
 * interpreting tab, counts the pending request and asks the ImportProxy for a new variable list.
 * Replies arrive in setPreviewTabList, which rebuilds the tabs only once no requests remain
 * pending. Each variable tab's viewer fetches its data through getVariablePreviewData, and the
 * addVariablePreviewData overloads route the proxy's replies back to it through a hashtable keyed
 * by value specification.
 */
package com.mathworks.mde.dataimport;

import com.mathworks.mwswing.MJFormattedTextField;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.services.ColorPrefs;
import com.mathworks.widgets.spreadsheet.SpreadsheetScrollPane;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.ParseException;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.MaskFormatter;

/**
 * Serves as the ActionListener for all five delimiter radio buttons and as the
 * IVariableContentsOwner for every viewer it places in the tabs.
 */
class DataInterpretationPanel extends MJPanel
    implements ActionListener, IVariableContentsOwner
{
    // action commands for the radio buttons
    private static final String RADIO_COMMA = "COMMA";
    private static final String RADIO_SPACE = "SPACE";
    private static final String RADIO_SEMI = "SEMI";
    private static final String RADIO_TAB = "TAB";
    private static final String RADIO_OTHER = "OTHER";

    private MJRadioButton fCommaButton;
    private MJRadioButton fSpaceButton;
    private MJRadioButton fSemiButton;
    private MJRadioButton fTabButton;

    private MJRadioButton fOtherButton;
    private MJFormattedTextField fOtherTextField;
    /**
     * Other text last read by getDelimiter while Other was selected; insertUpdate compares against
     * it so an insertion that leaves the same text sends no request. It starts as one space, the
     * same text the unmasked fallback field is seeded with.
     */
    private String fLastOtherText = " ";

    private MJSpinner fTextHeaderLinesSpinner;

    private MJTextArea fFilePreviewText;

    private MJTabbedPane fFilePreviewTabbedPane;
    private DataPreviewPanel fPreviewPanel;

    private File fFileToImport;

    private ImportProxy fImportProxy;

    //
    // For the VariablePreviewData requests and responses
    //
    private Hashtable fRequestorHashtable;

    /**
     * Empty read-only spreadsheet shown under the no-data tab; it is never cleaned up by
     * cleanupTabbedPane, so it can be shown again whenever a reply has no variables.
     */
    private SpreadsheetScrollPane fDummySSP;
    /**
     * Placeholder tab content shown while at least one variable-list request is pending.
     */
    private MJScrollPane fInterpretingSP;
    private JComponent fInterpretingText;

    /**
     * True only after setPreviewTabList has added at least one variable tab with no requests
     * pending; requestUpdate clears it at once.
     */
    private boolean fNextAvailable;
    private boolean fBackAvailable;

    /**
     * Requests sent by requestUpdate whose replies have not yet been handled by setPreviewTabList.
     * Example: two quick button clicks raise it to 2; the first reply lowers it to 1 and leaves
     * the interpreting tab up, and the second lowers it to 0 and builds the tabs.
     */
    private int fRefreshRequestCounter = 0;

    /**
     * Two listener instances of the same class, one on the spinner and one on the Other field's
     * document, kept so cleanup can detach each one.
     */
    private HeaderControlListener fChangeListener;
    private HeaderControlListener fHeaderControlListener;

    DataInterpretationPanel(ImportProxy importProxy,
                            File file,
                            String delimiter,
                            int textHeaderLines,
                            String filePreviewText,
                            String[] filePreviewList) {
        // Back is always allowed from this panel; nothing here ever clears it.
        fBackAvailable = true;

        fImportProxy = importProxy;

        setLayout(new BorderLayout());

        fRequestorHashtable = new Hashtable();

        // Must run before resetColors and the later setters, since it creates the radio buttons,
        // the Other field and the spinner they use.
        MJPanel headerPanel = createColumnSepSelectionPanel(delimiter, textHeaderLines);
        // The DataPreviewPanel constructor creates the preview text, tabbed pane and
        // interpreting/dummy panes that the calls below depend on.
        fPreviewPanel = new DataPreviewPanel();
        // fFileToImport is still null here, so this sets the clipboard title; setFileToImport
        // below replaces it when a file is given.
        refreshPreviewBorder();

        headerPanel.setOpaque(true);
        fPreviewPanel.setOpaque(true);

        add(headerPanel, BorderLayout.NORTH);
        add(fPreviewPanel, BorderLayout.CENTER);

        setFileToImport(file);
        setPreviewTextContents(filePreviewText);
        // With the counter at 0 this builds the initial tabs straight away when on the event
        // thread.
        setPreviewTabList(filePreviewList);

        resetColors();
    }


    /**
     * Swing components are touched only on the event dispatch thread, so off that thread the work
     * is queued with invokeLater.
     */
    void resetColors() {
        if (SwingUtilities.isEventDispatchThread()) {
            resetColorsDispatch();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        resetColorsDispatch();
                    }
                });
        }
    }


    /**
     * Pulls the text and background colors from the color preferences and applies them to every
     * text-bearing control. The interpreting text is recolored even while it is not in a tab, so
     * it is already right when it next appears.
     */
    private void resetColorsDispatch() {
        Color fg = ColorPrefs.getTextColor();
        Color bg = ColorPrefs.getBackgroundColor();

        fFilePreviewText.setForeground(fg);
        fFilePreviewText.setBackground(bg);

        fInterpretingText.setForeground(fg);
        fInterpretingText.setBackground(bg);

        fOtherTextField.setForeground(fg);
        fOtherTextField.setBackground(bg);

        // The cast relies on JSpinner creating a NumberEditor for the SpinnerNumberModel set up in
        // createColumnSepSelectionPanel.
        JSpinner.NumberEditor editor = (JSpinner.NumberEditor)fTextHeaderLinesSpinner.getEditor();
        JFormattedTextField ftf = editor.getTextField();
        ftf.setForeground(fg);
        ftf.setBackground(bg);

        for (int i=0; i<fFilePreviewTabbedPane.getTabCount(); i++) {
            Component comp = fFilePreviewTabbedPane.getComponentAt(i);
            // Variable viewers recolor themselves; the other tab contents are the dummy or
            // interpreting scroll panes.
            if (comp instanceof VariableContentsViewer) {
                ((VariableContentsViewer)comp).resetColors();
            } else {
                comp.setForeground(fg);
                comp.setBackground(bg);
            }
        }
    }

    
    private MJPanel createColumnSepSelectionPanel(String delimiter, int textHeaderLines) {
        MJPanel returnPanel = new MJPanel();

        // create the action group buttons
        fCommaButton = new MJRadioButton(ImportUtils.getResource("dip.comma"));
        fCommaButton.setMnemonic((int)'C');
        fCommaButton.setActionCommand(RADIO_COMMA);
        fCommaButton.addActionListener(this);
        fCommaButton.setName("Comma");

        fSpaceButton = new MJRadioButton(ImportUtils.getResource("dip.space"));
        fSpaceButton.setMnemonic((int)'S');
        fSpaceButton.setActionCommand(RADIO_SPACE);
        fSpaceButton.addActionListener(this);
        fSpaceButton.setName("Space");

        fSemiButton = new MJRadioButton(ImportUtils.getResource("dip.semicolon"));
        fSemiButton.setMnemonic((int)'M');
        fSemiButton.setActionCommand(RADIO_SEMI);
        fSemiButton.addActionListener(this);
        fSemiButton.setName("Semicolon");

        fTabButton = new MJRadioButton(ImportUtils.getResource("dip.tab"));
        fTabButton.setMnemonic((int)'T');
        fTabButton.setActionCommand(RADIO_TAB);
        fTabButton.addActionListener(this);
        fTabButton.setName("Tab");

        fOtherButton = new MJRadioButton(ImportUtils.getResource("dip.other"));
        fOtherButton.setMnemonic((int)'O');
        fOtherButton.setActionCommand(RADIO_OTHER);
        fOtherButton.addActionListener(this);
        fOtherButton.setName("Other");

        // The group keeps at most one delimiter selected at a time; setDelimiterControls still
        // sets each button explicitly.
        ButtonGroup radioButtonGroup = new ButtonGroup();
        radioButtonGroup.add(fCommaButton);
        radioButtonGroup.add(fSpaceButton);
        radioButtonGroup.add(fSemiButton);
        radioButtonGroup.add(fTabButton);
        radioButtonGroup.add(fOtherButton);

        // fall back to an unmasked field if the mask can't be created
        MaskFormatter mf = null;
        // A MaskFormatter with the mask "*" accepts exactly one character of any kind. If building
        // it throws ParseException, mf stays null and a plain unmasked field is used instead.
        try {
            mf = new MaskFormatter("*");
            fOtherTextField = new MJFormattedTextField(new MaskFormatter("*"));
        } catch (ParseException pe) {
            System.out.println(pe);
        }

        if (mf != null) {
            fOtherTextField = new MJFormattedTextField(mf);
        } else {
            // no mask for the text input
            fOtherTextField = new MJFormattedTextField();
            fOtherTextField.setText(" ");
        }
        fOtherTextField.setName("OtherText");
        Dimension d = fOtherTextField.getPreferredSize();
        // Fixes the width at 38 pixels and keeps the natural height; the spinner below gets the
        // same width.
        d.setSize(38.0, d.getHeight());
        fOtherTextField.setPreferredSize(d);

        // for initialization
        setDelimiterControls(delimiter);
        setOtherControlsEnabled(fOtherButton.isSelected());
        fHeaderControlListener = new HeaderControlListener();
        fOtherTextField.getDocument().addDocumentListener(fHeaderControlListener);

        MJPanel other = new MJPanel();
        other.setLayout(new BorderLayout());
        other.add(fOtherButton, BorderLayout.WEST);
        other.add(fOtherTextField, BorderLayout.CENTER);

        // do the panel defs
        MJPanel delimiterPanel = new MJPanel();
        MJPanel lineHeaderPanel = new MJPanel();

        delimiterPanel.setLayout(new FlowLayout());
        delimiterPanel.add(fCommaButton);
        delimiterPanel.add(fSpaceButton);
        delimiterPanel.add(fSemiButton);
        delimiterPanel.add(fTabButton);
        delimiterPanel.add(other);
        // create the border for the delimiter panel
        Border delimiterBorder = BorderFactory.createTitledBorder(ImportUtils.getResource("dip.selectColumnSeparators"));
        delimiterPanel.setBorder(delimiterBorder);

        // create the headerlines selection panel
        lineHeaderPanel.setLayout(new FlowLayout());
        MJLabel headerLabel = new MJLabel(ImportUtils.getResource("dip.headerLines"));
        headerLabel.setName("HeaderLinesLabel");

        lineHeaderPanel.add(headerLabel);

        // Header lines range from 0 upward in steps of 1, starting at 0.
        Integer initValue = new Integer(0);
        Integer minValue = new Integer(0);
        // there is no limit for the maximum
        Integer maxValue = new Integer(Integer.MAX_VALUE);
        Integer stepSize = new Integer(1);

        SpinnerNumberModel numberModel = new SpinnerNumberModel(initValue, minValue, maxValue, stepSize);

        fTextHeaderLinesSpinner = new MJSpinner(numberModel);
        fTextHeaderLinesSpinner.setName("HeaderLinesSpinner");
        ((JSpinner.DefaultEditor)fTextHeaderLinesSpinner.getEditor()).getTextField().
            getAccessibleContext().setAccessibleName(ImportUtils.getResource("dip.headerLines"));
        d = fTextHeaderLinesSpinner.getPreferredSize();
        d.setSize(38.0, d.getHeight());
        fTextHeaderLinesSpinner.setPreferredSize(d);

        // The initial value is set before the change listener is added below, so it fires no
        // update request.
        setHeaderLinesControls(textHeaderLines);

        fChangeListener = new HeaderControlListener();
        fTextHeaderLinesSpinner.addChangeListener(fChangeListener);

        lineHeaderPanel.add(fTextHeaderLinesSpinner);

        // adjust the lineHeaderPanel to look the same as the delimiterPanel
        Insets ins = delimiterBorder.getBorderInsets(delimiterPanel);
        lineHeaderPanel.setBorder(BorderFactory.createEmptyBorder(ins.top, ins.left,
                                                                  ins.bottom, ins.right));

        // now put them together
        returnPanel.setLayout(new BorderLayout());
        returnPanel.add(delimiterPanel, BorderLayout.WEST);
        returnPanel.add(lineHeaderPanel, BorderLayout.EAST);
        return returnPanel;
    }

    //
    // handle the delimiter controls in a single place, including the case where the text is invalid
    //
    private void setDelimiterControls(String delimiter) {
        // buttonNum indexes the buttons: 0 comma, 1 space, 2 semicolon, 3 tab, 4 Other. Example:
        // "|" gives 4 and is copied into the Other field. Null, empty or multi-character input
        // also gives 4 but leaves the Other text unchanged.
        int buttonNum = 4; // the default is other

        if (delimiter != null && delimiter.length() == 1) {
            switch (delimiter.charAt(0)) {
            case ',' :
                buttonNum = 0;
                break;
            case ' ' :
                buttonNum = 1;
                break;
            case ';' :
                buttonNum = 2;
                break;
            case '\t' :
                buttonNum = 3;
            }

            if (buttonNum == 4) {
                fOtherTextField.setText(delimiter);
            }
        }

        fCommaButton.setSelected(buttonNum == 0);
        fSpaceButton.setSelected(buttonNum == 1);
        fSemiButton.setSelected(buttonNum == 2);
        fTabButton.setSelected(buttonNum == 3);
        fOtherButton.setSelected(buttonNum == 4);
    }

    private void setHeaderLinesControls(int textHeaderLines) {
        // -1 is shown as 0 header lines; any other value is passed to the spinner as is.
        int num = ((textHeaderLines == -1) ? 0 : textHeaderLines);
        fTextHeaderLinesSpinner.setValue(new Integer(num));
    }

    /**
     * Unlike the constructor, this runs with the listeners attached, so a changed header count or
     * new Other text can itself call requestUpdate.
     */
    void reinitialize(File file,
                      String delimiter,
                      int textHeaderLines,
                      String filePreviewText,
                      String[] filePreviewList) {
        setFileToImport(file);
        setDelimiterControls(delimiter);
        setHeaderLinesControls(textHeaderLines);
        setPreviewTextContents(filePreviewText);
        setPreviewTabList(filePreviewList);
    }

    private void refreshPreviewBorder() {
        // The title names the clipboard when there is no file, and otherwise includes the file's
        // absolute path.
        String title = ImportUtils.getResource("dip.previewClipboard");
        if (fFileToImport != null) {
            title = ImportUtils.getResource("dip.previewArg", fFileToImport.getAbsolutePath());
        }

        fPreviewPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(),
                                                                 title));
    }


    public void setFileToImport(File file) {
        fFileToImport = file;

        refreshPreviewBorder();
    }

    public File getFileToImport() {
        return fFileToImport;
    }

    //
    // If the user clicks one of the delimiter radio buttons, request
    // the list of variables that apply to the new delimiter.
    //
    public void actionPerformed(ActionEvent ae) {
        requestUpdate();
    }

    private void requestUpdate() {
        // we don't want to cause things to happen until we actually have the variable list for the delimiter
        fNextAvailable = false;
        // A new Object is stored each time; it never equals the previous value, so the property
        // change always fires and listeners re-read isNextAvailable and isBackAvailable.
        putClientProperty("NAVIGATION_CHANGED", new Object());

        // Keeps the Other field editable only while Other is the selected delimiter.
        fOtherTextField.setEnabled(fOtherButton.isSelected());

        String delimiter = getDelimiter();

        // only show the interpreting tab once while requests are pending
        if (fRefreshRequestCounter == 0) {
            cleanupTabbedPane(fFilePreviewTabbedPane);
            fFilePreviewTabbedPane.addTab(ImportUtils.getResource("all.interpretingTabHeader"), fInterpretingSP);
        }
        fRefreshRequestCounter++;

        // getDelimiter was called above, so a selected Other field's text is also recorded in
        // fLastOtherText before the request goes out.
        fImportProxy.requestVariableListDelimiter(delimiter, getHeaderLines());
    }

    int getHeaderLines() {
        int num = ((Integer)fTextHeaderLinesSpinner.getValue()).intValue();
        return num;
    }

    /**
     * Each check overwrites the result, and the button group allows at most one selection. With
     * nothing selected the result stays a comma.
     */
    String getDelimiter() {
        String selectedDelimiter = ","; // default to comma

        if (fCommaButton.isSelected()) {
            selectedDelimiter = ",";
        }

        if (fSpaceButton.isSelected()) {
            selectedDelimiter = " ";
        }

        if (fSemiButton.isSelected()) {
            selectedDelimiter = ";";
        }

        if (fTabButton.isSelected()) {
            // Tab is returned as the two characters backslash and t, not a tab character.
            selectedDelimiter = "\\t";
        }

        if (fOtherButton.isSelected()) {
            // Returned exactly as typed in the field, which may be the single-space placeholder.
            selectedDelimiter = fOtherTextField.getText();
            fLastOtherText = selectedDelimiter;
        }

        return selectedDelimiter;
    }

    private void setOtherControlsEnabled(boolean buttonOn) {
        fOtherTextField.setEnabled(buttonOn);
    }

    //-------------------------Inner Classes-------------------------------------

    //Inner Class: Initialize the previewPane
    private class DataPreviewPanel extends MJPanel
    {
        /**
         * Its constructor also creates outer-class fields: the preview text, dummy spreadsheet,
         * interpreting pane and tabbed pane. It must therefore be built before anything that uses
         * them.
         */
        private SpreadsheetTable lSpreadsheetTable;
        private MJScrollPane lPreviewScrollPane;

        /**
         * Releases the spreadsheet and detaches the text area from its scroll pane; the panel
         * cannot be reused afterwards.
         */
        void cleanup() {
            lSpreadsheetTable.cleanup();
            lSpreadsheetTable = null;
            lPreviewScrollPane.setViewportView(null);
            lPreviewScrollPane = null;
            removeAll();
        }

        DataPreviewPanel()
        {
            super();

            setLayout(new BorderLayout());

            // put the preview and interpreted panes in a split pane

            // create the preview file
            fFilePreviewText = new MJTextArea();
            fFilePreviewText.setName("FilePreviewText");
            fFilePreviewText.setEditable(false);
            fFilePreviewText.setText(ImportUtils.getResource("dip.selectSourceType"));

            // this point onwards creates a scrollable variable view, but it isn't editable and starts empty
            lSpreadsheetTable = new SpreadsheetTable(16, 16);
            lSpreadsheetTable.setName("InterpSpreadsheetTable");
            // use a fixed font
            Font f = new Font("Dialog", Font.PLAIN, 13);

            lSpreadsheetTable.setScheme(0);
            lSpreadsheetTable.setEditable(false);

            fDummySSP = new SpreadsheetScrollPane(lSpreadsheetTable);
            fDummySSP.setFont(f);
            fDummySSP.setName("InterpSpreadsheetScrollPane");
            lSpreadsheetTable.setFont(f);

            // make it scrollable
            lPreviewScrollPane = new MJScrollPane(fFilePreviewText);
            lPreviewScrollPane.setName("FilePreviewScrollPane");


            MJTextArea interpText = new MJTextArea();
            interpText.setName("InterpretingText");
            interpText.setEditable(false);
            interpText.setText(ImportUtils.getResource("dip.interpreting"));
            interpText.setFont(f);
            fInterpretingText = interpText;
            fInterpretingSP = new MJScrollPane(fInterpretingText);
            fInterpretingSP.setName("InterpretingScrollPane");

            fFilePreviewTabbedPane = new MJTabbedPane();
            fFilePreviewTabbedPane.setName("FilePreviewTabbedPane");
            fFilePreviewTabbedPane.addTab(ImportUtils.getResource("all.noDataTabHeader"), fDummySSP);

            MJSplitPane preview = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                                  lPreviewScrollPane,
                                                  fFilePreviewTabbedPane);
            preview.setName("FilePreviewSplitPane");
            add(preview, BorderLayout.CENTER);
            // The raw text sits on the left and the tabs on the right; a divider at 0.5 plus
            // resize weight 0.5 share both the initial and any extra width evenly.
            preview.setDividerLocation(0.5);
            preview.setResizeWeight(0.5);
        }
    }

    void setPreviewTextContents(String text) {
        fFilePreviewText.setText(text);
    }

    /**
     * Runs on the event thread, or re-posts itself there through PreviewTabListUpdater, so the
     * counter and tabs change only on that thread. A reply that still leaves requests pending
     * lowers the counter and keeps next unavailable.
     */
    void setPreviewTabList(String[] stringArray) {
        if (SwingUtilities.isEventDispatchThread()) {
            // update the preview tabs in the main panel
            if (fRefreshRequestCounter > 0) {
                fRefreshRequestCounter--;
            }
            fNextAvailable = false;
            if (fRefreshRequestCounter == 0) {
                // first, clean up the entries already there
                cleanupTabbedPane(fFilePreviewTabbedPane);

                // A null or empty list shows the no-data spreadsheet and leaves next unavailable.
                if ((stringArray == null) || (stringArray.length == 0)) {
                    // draw just the dummy empty panel
                    fFilePreviewTabbedPane.addTab(ImportUtils.getResource("all.noDataTabHeader"), fDummySSP);
                } else {
                    // there is data to be had
                    fNextAvailable = true;
                    for (int i = 0; i<stringArray.length; i++) {
                        // Each name gets its own viewer with -1, -1 for the spec's other two
                        // arguments; the viewer later calls back into getVariablePreviewData on
                        // this panel.
                        VariableContentsViewer vcv = new VariableContentsViewer(this,
                                                                                new ValueSpecification(stringArray[i], -1, -1));
                        vcv.setName("VariableContentsViewer");
                        fFilePreviewTabbedPane.addTab(stringArray[i], vcv);
                    }
                }
            }

            // finally, let them know about possible changes in the navigation
            putClientProperty("NAVIGATION_CHANGED", new Object());
        } else {
            SwingUtilities.invokeLater(new PreviewTabListUpdater(stringArray));
        }
    }

    boolean isNextAvailable() {
        return fNextAvailable;
    }

    boolean isBackAvailable() {
        return fBackAvailable;
    }

    /**
     * Holds the list until the event thread runs it through setPreviewTabList.
     */
    private class PreviewTabListUpdater implements Runnable
    {
        private String[] lTabs;

        PreviewTabListUpdater(String[] tabs) {
            super();
            lTabs = tabs;
        }

        public void run() {
            setPreviewTabList(lTabs);
        }
    }

    //
    // the header controls all need to update the display, thus one change handler
    //
    private class HeaderControlListener implements DocumentListener, ChangeListener
    {
        public HeaderControlListener() {
            super();
        }

        public void changedUpdate(DocumentEvent e) {}

        /**
         * Also fires for setText calls from setDelimiterControls, once the listener is attached.
         */
        public void insertUpdate(DocumentEvent e) {
            // only do the update if the change is different
            if (!fLastOtherText.equals(fOtherTextField.getText())) {
                requestUpdate();
            }
        }

        public void removeUpdate(DocumentEvent e) {}

        /**
         * Fires on each spinner value change, so stepping the spinner several times sends several
         * requests that the counter collapses into one tab rebuild.
         */
        public void stateChanged(ChangeEvent ce) {
            requestUpdate();
        }
    }


    //
    // For the VariablePreviewData requests
    //
    public void getVariablePreviewData(VariableContentsViewer vcv, ValueSpecification vs) {
        vcv.setContents(ImportUtils.getResource("dip.generatingPreview"));
        fRequestorHashtable.put(vs.getHashtableKey(), vcv);
        fImportProxy.requestVariablePreviewData(this, vs);
    }

    /**
     * Replies whose key was never recorded are dropped; recorded entries stay in the table after
     * delivery.
     */
    public void addVariablePreviewData(ValueSpecification vs, String text) {
        String key = vs.getHashtableKey();
        if (fRequestorHashtable.containsKey(key)) {
            ((VariableContentsViewer)fRequestorHashtable.get(key)).setContents(text);
        }
    }

    public void addVariablePreviewData(ValueSpecification vs, double[][] real, double[][] imaginary) {
        String key = vs.getHashtableKey();
        if (fRequestorHashtable.containsKey(key)) {
            ((VariableContentsViewer)fRequestorHashtable.get(key)).setContents(real, imaginary);
        }
    }

    public void addVariablePreviewData(ValueSpecification vs, int[][] real, int[][] imaginary) {
        String key = vs.getHashtableKey();
        if (fRequestorHashtable.containsKey(key)) {
            ((VariableContentsViewer)fRequestorHashtable.get(key)).setContents(real, imaginary);
        }
    }

    /**
     * Listeners are removed before the fields holding them are nulled, and the viewer tabs are
     * cleaned before the tabbed pane is dropped. After this the panel's fields are null, so it
     * cannot be reinitialized or updated.
     */
    public void cleanup() {
        fOtherTextField.getDocument().removeDocumentListener(fHeaderControlListener);
        fHeaderControlListener = null;
        fOtherTextField = null;
        if (fDummySSP != null) {
            fDummySSP.cleanup();
            fDummySSP = null;
        }
        fTextHeaderLinesSpinner.removeChangeListener(fChangeListener);
        fChangeListener = null;
        cleanupTabbedPane(fFilePreviewTabbedPane);
        fFilePreviewTabbedPane = null;
        removeAll();
        fPreviewPanel.cleanup();
        fPreviewPanel = null;
        fRequestorHashtable = null;
    }


    // Get rid of the value viewers and spreadsheets created for the tabs
    private static void cleanupTabbedPane(JTabbedPane tabbedPane) {
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            Component c = tabbedPane.getComponentAt(i);
            if (c instanceof VariableContentsViewer) {
                ((VariableContentsViewer)c).cleanup();
            }
        }
        tabbedPane.removeAll();
    }
}
