/*
 * Builds a Swing panel with three titled groups, for line width, text font and page header, whose
 * controls edit one shared PrintExportSettings object. User edits arrive through actionPerformed
 * or focus-lost listeners, which pick a handler by event source; each on...Changed handler writes
 * to the settings and passes this panel as the originator. Property changes from the settings come
 * back through propertyChange to the matching set... method, which updates the controls while this
 * panel is detached as their action listener, so the update is not written back. Two nested panels
 * pair a Default/Custom radio choice with an editor and forward their events as coming from
 * themselves. Display text is mapped to the untranslated settings values through parallel string
 * arrays and the two "none" constants.
 */
package com.mathworks.page.export;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.SynchronousInvokeUtility;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * The same instance listens in both directions: as ActionListener on its own controls and as
 * PropertyChangeListener on the settings. The set... methods keep the two apart by removing and
 * re-adding this listener around programmatic updates.
 */
public class PreviewTabLines extends MJPanel implements ActionListener, PropertyChangeListener {
    // Preview dialog backend
	private  PrintExportSettings fPrintSettings;

    // Font support. Array as presented in Combo box
	private String[] fFontNames;
    // Default font name (may not exist on this system).
	private String fDefaultFontName;

    // Font attributes. Array as presented in Combo box
    private String[] fLocalFontWeights;
    /**
     * Filled in createUI with the same length and order as PrintExportSettings.MATLAB_FONTANGLES,
     * so index i in one array matches index i in the other; fLocalFontWeights pairs with
     * MATLAB_FONTWEIGHTS in the same way.
     */
    private String[] fLocalFontAngles;

    /**
     * The value the settings hold for "no date in the header"; onDateStyleChanged sends it and
     * setDateStyle recognises it.
     */
    private static final  String NONE_HG = "none";
    /**
     * The display form of NONE_HG, used as the first date-style entry. It is compared by string
     * equality, so it must be the exact object text that the combo returns.
     */
    private static final String NONE_I18N = PrintExportPanel.sResHandle.getString("none");

    // Line - Line width.
    private MJRadioButton fRadLineWidthScreen;
    private MJRadioButton fRadLineWidthScale;
    private MJRadioButton fRadLineWidthFixed;
    /**
     * Both line-width text fields are enabled only when their own radio button is selected;
     * onLineWidthChanged and setLineWidth keep to that rule.
     */
    private MJTextField fTextLineWidthScale;
    private MJTextField fTextLineWidthFixed;
    /**
     * The empty value here means Default; onLineMinWidthChanged turns it into -1 before sending it
     * to the settings.
     */
    private PPDefaultCustom fWidgetMinLineWidth;

    // Line - Font
    private MJRadioButton fRadFontSizeScreen;
    private MJRadioButton fRadFontSizeScale;
    private MJRadioButton fRadFontSizeFixed;
    private MJTextField fTextFontSizeScale;
    /**
     * A combo box rather than a text field: it offers preset sizes and is made editable in
     * createUI, so typed sizes also come back as the selected item.
     */
    private MJComboBox fTextFontSizeFixed;
    private MJComboBox fComboFontAngle;
    private MJComboBox fComboFontWeight;
    /**
     * Holds the font-name choice; its getValue returns "" when Default is chosen.
     */
    private PPDefaultCustomFontName fWidgetFontName;

    // Header text field
    private MJTextField fTxtHeader;
    private MJComboBox fComboDateStyle;
    /**
     * Does not edit a setting directly; onFont hands the header-font choice to the settings'
     * callback.
     */
    private MJButton fBtnFont;

    /**
     * Registers with the settings before the controls exist, then builds them. The font names and
     * default name are only stored here; createUI passes them on to PPDefaultCustomFontName.
     */
    public PreviewTabLines(PrintExportSettings pSettings, String[] pFontNames, String pDefaultFontName)  {
        fPrintSettings  = pSettings;
        pSettings.addPropertyChangeListener(this);
        fFontNames = pFontNames;
        fDefaultFontName = pDefaultFontName;

        // Swing components are meant to be created on the event dispatch thread. From another
        // thread, createUI is wrapped in a Runnable and queued through SynchronousInvokeUtility;
        // on the dispatch thread it runs directly.
        if (!SwingUtilities.isEventDispatchThread()) {
            Runnable uirunable = new Runnable() {
                  public void run() {
                      createUI();
                  }
               };
            SynchronousInvokeUtility.queueSynchronousEvent(
                           new SynchronousInvokeUtility.SynchronousEventAdapter(uirunable));
        } else {
            createUI();
        }
    }

    /**
     * Stacks four rows in this panel's GridBagLayout: the lines group, the text group, the header
     * group, and an empty filler panel. The filler has weighty 1 and BOTH fill, so it takes up
     * spare height and the three groups stay at the top.
     */
    private void createUI() {
        setLayout(new GridBagLayout());

        // Incremented as each group is added, so the groups take rows 0, 1 and 2 and the filler
        // takes row 3.
        int iCurPanel = 0;

        {
            // Real Line panel
            MJPanel panLines = new MJPanel();
            panLines.setLayout(new GridBagLayout());
            TitledBorder border = new TitledBorder(PrintExportPanel.sResHandle.getString("groupbox.gbLines"));
            panLines.setBorder(border);
            // weightx 1 with HORIZONTAL fill stretches the group to the panel width; weighty 0
            // keeps it at its preferred height.
            this.add(panLines, new GridBagConstraints(0, iCurPanel++, 1, 1, 1, 0,
                                                       GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                       new Insets(10, 6, 3, 6), 0, 0));
            // width
            MJLabel lbl_custom_width = new MJLabel(PrintExportPanel.sResHandle.getString("line.customwidth"));
            MJLabel lbl_min_width = new MJLabel(PrintExportPanel.sResHandle.getString("line.minwidth"));
            fRadLineWidthScreen = new MJRadioButton(PrintExportPanel.sResHandle.getString("style.default"));
            fRadLineWidthScreen.setName("RadBtn_LineWidthDefault");
            fRadLineWidthScale = new MJRadioButton(PrintExportPanel.sResHandle.getString("line.scale"));
            fRadLineWidthScale.setName("RadBtn_LineWidthScale");
            fRadLineWidthFixed = new MJRadioButton(PrintExportPanel.sResHandle.getString("line.fixedwidth"));
            fRadLineWidthFixed.setName("RadBtn_LineWidthFixed");

            // The ButtonGroup makes the three choices exclusive. None is selected at construction,
            // so onLineWidthChanged matches no branch and does nothing until one is chosen.
            ButtonGroup bgLineWidth = new ButtonGroup();
            bgLineWidth.add(fRadLineWidthScreen);
            bgLineWidth.add(fRadLineWidthScale);
            bgLineWidth.add(fRadLineWidthFixed);
            // Initial texts are 100 and 0.5, shown beside the percent and points labels added
            // below.
            fTextLineWidthScale = new MJTextField("100");
            fTextLineWidthScale.setName("Text_LineWidthScale");
            fTextLineWidthScale.setColumns(4);
            fTextLineWidthFixed = new MJTextField("0.5");
            fTextLineWidthFixed.setName("Text_LineWidthFixed");
            fTextLineWidthFixed.setColumns(4);

            fRadLineWidthScreen.addActionListener(this);
            fRadLineWidthScale.addActionListener(this);
            fRadLineWidthFixed.addActionListener(this);
            fTextLineWidthScale.addActionListener(this);
            // Enter in the field fires an action event; this focus listener also commits a value
            // when the user tabs away without pressing Enter. Both paths run onLineWidthChanged.
            fTextLineWidthScale.addFocusListener(new FocusAdapter()  {
                    public void focusLost(FocusEvent e)  { onLineWidthChanged(); }
                });
            fTextLineWidthFixed.addActionListener(this);
            fTextLineWidthFixed.addFocusListener(new FocusAdapter()  {
                    public void focusLost(FocusEvent e)  { onLineWidthChanged(); }
                });
            // Only a focus listener is attached here. The widget's own action events reach
            // actionPerformed only after setLineMinWidth has added this panel as a listener.
            fWidgetMinLineWidth = new PPDefaultCustom();
            fWidgetMinLineWidth.addSubcomponentFocusListener(new FocusAdapter()  {
                    public void focusLost(FocusEvent e)  { onLineMinWidthChanged(); }
                });
            fWidgetMinLineWidth.setName("Widget_MinLineWidth");

            // Inner grid: row 0 holds the Default button across two columns. Rows 1 and 2 each
            // hold a radio button in column 0, a value field in columns 1–2 with weightx 1 so it
            // takes the spare width, and a unit label in column 3.
            MJPanel panRadioButtonsScalePart = new MJPanel(new GridBagLayout());
            panRadioButtonsScalePart.add(fRadLineWidthScreen, new GridBagConstraints(0, 0, 2, 1, 0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                                          new Insets(3, 3, 0, 3), 0, 0));
            panRadioButtonsScalePart.add(fRadLineWidthScale, new GridBagConstraints(0, 1, 1, 1, 0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                                          new Insets(3, 3, 0, 3), 0, 0));
            panRadioButtonsScalePart.add(fTextLineWidthScale, new GridBagConstraints(1, 1, 2, 1, 1.0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                                          new Insets(3, 3, 0, 3), 0, 0));
            panRadioButtonsScalePart.add(new MJLabel(PrintExportPanel.sResHandle.getString("label.percent")), new GridBagConstraints(3, 1, 1, 1, 0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                                          new Insets(3, 3, 0, 3), 0, 0));
            panRadioButtonsScalePart.add(fRadLineWidthFixed, new GridBagConstraints(0, 2, 1, 1, 0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                                          new Insets(3, 3, 0, 3), 0, 0));
            panRadioButtonsScalePart.add(fTextLineWidthFixed, new GridBagConstraints(1, 2, 2, 1, 1.0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                                          new Insets(3, 3, 0, 3), 0, 0));
            panRadioButtonsScalePart.add(new MJLabel(PrintExportPanel.sResHandle.getString("label.points")), new GridBagConstraints(3, 2, 1, 1, 0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                                          new Insets(3, 3, 0, 3), 0, 0));
            panLines.add(lbl_custom_width, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                                          new Insets(6, 3, 0, 3), 0, 0));
            // Column 1 has weightx 1, so the radio sub-panel grows while the label in column 0
            // keeps its preferred width.
            panLines.add(panRadioButtonsScalePart, new GridBagConstraints(1, 0, 1, 1, 1, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                                          new Insets(0, 0, 6, 0), 0, 0));
            panLines.add(lbl_min_width, new GridBagConstraints(0, 1, 1, 1, 0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                                          new Insets(6, 3, 0, 0), 0, 0));
            panLines.add(fWidgetMinLineWidth, new GridBagConstraints(1, 1, 1, 1, 1, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                                          new Insets(3, 3, 0, 3), 0, 0));
        }

        {
            // Fonts - Size Info
            MJPanel panFonts = new MJPanel(new GridBagLayout());
            TitledBorder border = new TitledBorder(PrintExportPanel.sResHandle.getString("groupbox.gbText"));
            panFonts.setBorder(border);
            this.add(panFonts, new GridBagConstraints(0, iCurPanel++, 1, 1, 1, 0,
                                                       GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                       new Insets(3, 6, 3, 6), 0, 0));

            MJLabel lbl_font_name = new MJLabel(PrintExportPanel.sResHandle.getString("text.fontname"));
            MJLabel lbl_font_size  = new MJLabel(PrintExportPanel.sResHandle.getString("text.fontsize"));
            MJLabel lbl_font_weight  = new MJLabel(PrintExportPanel.sResHandle.getString("text.fontweight"));
            MJLabel lbl_font_angle  = new MJLabel(PrintExportPanel.sResHandle.getString("text.fontangle"));
            // Receives the constructor's font list and default name; the nested panel preselects
            // that name in its combo.
            fWidgetFontName = new PPDefaultCustomFontName(fFontNames, fDefaultFontName);
            fWidgetFontName.setName("Widget_FontName");
            fRadFontSizeScreen = new MJRadioButton(PrintExportPanel.sResHandle.getString("style.default"));
            fRadFontSizeScreen.setName("RadBtn_FontSizeDefault");
            fRadFontSizeScale  = new MJRadioButton(PrintExportPanel.sResHandle.getString("line.scale"));
            fRadFontSizeScale.setName("RadBtn_FontSizeScale");
            fRadFontSizeFixed  = new MJRadioButton(PrintExportPanel.sResHandle.getString("line.fixedwidth"));
            fRadFontSizeFixed.setName("RadBtn_FontSizeFixed");

            ButtonGroup bgFont = new ButtonGroup();
            bgFont.add(fRadFontSizeScreen);
            bgFont.add(fRadFontSizeScale);
            bgFont.add(fRadFontSizeFixed);
            fTextFontSizeScale = new MJTextField("100");
            fTextFontSizeScale.setName("Text_FontSizeScale");
            fTextFontSizeScale.setColumns(4);
            // Preset point sizes for the fixed-size combo; selecting index 2 below makes "10" the
            // initial entry.
            String[] sFontSizes = new String[]{"8", "9", "10", "12", "14", "18", "24", "26", "48"};
            fTextFontSizeFixed = new MJComboBox(sFontSizes);
            fTextFontSizeFixed.setName("Text_FontSizeFixed");
            fTextFontSizeFixed.setSelectedIndex(2);
            fTextFontSizeFixed.setEditorColumnCount(4);
            // Editable, so a typed size such as "11" becomes the selected item even though it is
            // not in the list.
            fTextFontSizeFixed.setEditable(true);

            fComboFontAngle = new MJComboBox();
            fComboFontAngle.setName("Combo_FontAngle");
            // "Default" is entry 0 and the translated angles follow, so combo index i shows
            // fLocalFontAngles[i-1]. onFontAngleChanged relies on index 0 meaning default.
            fComboFontAngle.addItem(PrintExportPanel.sResHandle.getString("style.default"));
            {
                int nCount = PrintExportSettings.MATLAB_FONTANGLES.length;
                fLocalFontAngles = new String[nCount];
                for (int i = 0; i < nCount; ++i) {
                    // Each untranslated angle name doubles as the resource key for its display
                    // text, keeping both arrays in the same order.
                    fLocalFontAngles[i] = PrintExportPanel.sResHandle.getString(PrintExportSettings.MATLAB_FONTANGLES[i]);
                    fComboFontAngle.addItem(fLocalFontAngles[i]);
                }
            }
            fComboFontWeight = new MJComboBox();
            fComboFontWeight.setName("Combo_FontWeight");
            fComboFontWeight.addItem(PrintExportPanel.sResHandle.getString("style.default"));
            {
                int nCount = PrintExportSettings.MATLAB_FONTWEIGHTS.length;
                fLocalFontWeights = new String[nCount];
                for (int i = 0; i < nCount; ++i) {
                    fLocalFontWeights[i] = PrintExportPanel.sResHandle.getString(PrintExportSettings.MATLAB_FONTWEIGHTS[i]);
                    fComboFontWeight.addItem(fLocalFontWeights[i]);
                }
            }
            fComboFontWeight.setEditorColumnCount(10);

            // Listeners are attached after the combos are filled, so the selection the combo
            // models make while items are added does not reach the handlers.
            fWidgetFontName.addActionListener(this);
            fRadFontSizeScreen.addActionListener(this);
            fRadFontSizeScale.addActionListener(this);
            fRadFontSizeFixed.addActionListener(this);
            fTextFontSizeScale.addActionListener(this);
            // A combo box fires actions both for list picks and for Enter in its editor. Unlike
            // the scale field, it gets no focus listener, so typed text is committed only by an
            // action.
            fTextFontSizeFixed.addActionListener(this);
            fTextFontSizeScale.addFocusListener(new FocusAdapter()  {
                    public void focusLost(FocusEvent e)  { onFontSizeChanged(); }
                });
            fComboFontAngle.addActionListener(this);
            fComboFontWeight.addActionListener(this);

            // Same three-row layout as the line-width sub-panel, with a combo box in place of the
            // fixed-value field.
            MJPanel panRadioButtonsScalePart = new MJPanel(new GridBagLayout());
            panRadioButtonsScalePart.add(fRadFontSizeScreen, new GridBagConstraints(0, 0, 2, 1, 0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                                          new Insets(3, 3, 0, 3), 0, 0));
            panRadioButtonsScalePart.add(fRadFontSizeScale, new GridBagConstraints(0, 1, 1, 1, 0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                                          new Insets(3, 3, 0, 3), 0, 0));
            panRadioButtonsScalePart.add(fTextFontSizeScale, new GridBagConstraints(1, 1, 2, 1, 1.0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                                          new Insets(3, 3, 0, 3), 0, 0));
            panRadioButtonsScalePart.add(new MJLabel(PrintExportPanel.sResHandle.getString("label.percent")), new GridBagConstraints(3, 1, 1, 1, 0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                                          new Insets(3, 3, 0, 3), 0, 0));
            panRadioButtonsScalePart.add(fRadFontSizeFixed, new GridBagConstraints(0, 2, 1, 1, 0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                                          new Insets(3, 3, 0, 3), 0, 0));
            panRadioButtonsScalePart.add(fTextFontSizeFixed, new GridBagConstraints(1, 2, 2, 1, 1.0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                                          new Insets(3, 3, 0, 3), 0, 0));
            panRadioButtonsScalePart.add(new MJLabel(PrintExportPanel.sResHandle.getString("label.points")), new GridBagConstraints(3, 2, 1, 1, 0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                                          new Insets(3, 3, 0, 3), 0, 0));
            panFonts.add(lbl_font_name, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                                          new Insets(6, 3, 0, 0), 0, 0));
            panFonts.add(fWidgetFontName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                                          new Insets(3, 3, 0, 0), 0, 0));
            panFonts.add(lbl_font_size, new GridBagConstraints(0, 1, 1, 1, 0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                                          new Insets(6, 3, 0, 0), 0, 0));
            panFonts.add(panRadioButtonsScalePart, new GridBagConstraints(1, 1, 1, 1, 1, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                                          new Insets(0, 0, 6, 0), 0, 0));
            panFonts.add(lbl_font_weight, new GridBagConstraints(0, 2, 1, 1, 0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                                          new Insets(6, 3, 0, 0), 0, 0));
            panFonts.add(fComboFontWeight, new GridBagConstraints(1, 2, 1, 1, 1.0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                                          new Insets(3, 3, 0, 3), 0, 0));
            panFonts.add(lbl_font_angle, new GridBagConstraints(0, 3, 1, 1, 0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                                          new Insets(6, 3, 0, 0), 0, 0));
            panFonts.add(fComboFontAngle, new GridBagConstraints(1, 3, 1, 1, 1.0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                                          new Insets(3, 3, 0, 3), 0, 0));
        }

        { 
            // Header
            MJPanel panHeader = new MJPanel(new GridBagLayout());
            TitledBorder border = new TitledBorder(PrintExportPanel.sResHandle.getString("groupbox.header"));
            panHeader.setBorder(border);
            // The top inset is 6 here, compared with 3 for the text group, leaving a larger gap
            // above the header group.
            this.add(panHeader, new GridBagConstraints(0, iCurPanel++, 1, 1, 1, 0,
                                                       GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                       new Insets(6, 6, 3, 6), 0, 0));

            MJLabel lbl_headline_text = new MJLabel(PrintExportPanel.sResHandle.getString("label.headertext"));
            fTxtHeader = new MJTextField();
            fTxtHeader.setName("Text_Header");
            fTxtHeader.setColumns(20);
            panHeader.add(lbl_headline_text, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                                          new Insets(3, 3, 0, 3), 0, 0));
            // The header field spans three columns on its own row below its label, so it lines up
            // with the button and date combo beneath it.
            panHeader.add(fTxtHeader, new GridBagConstraints(0, 1, 3, 1, 1.0, 0,
                                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                                          new Insets(3, 3, 0, 3), 0, 0));
            fTxtHeader.addActionListener(this);
            fTxtHeader.addFocusListener(new FocusAdapter()  {
                    public void focusLost(FocusEvent e)  { onHeaderTextChanged(); }
                });

            fBtnFont = new MJButton(PrintExportPanel.sResHandle.getString("button.font"));
            fBtnFont.setName("Button_HeaderFont");
            // Placed in column 2 with NORTHEAST anchor, so the button sits at the right edge under
            // the header field.
            panHeader.add(fBtnFont, new GridBagConstraints(2, 2, 1, 1, 0, 0,
                             GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                    new Insets(3, 3, 0, 3), 0, 0));
            fBtnFont.addActionListener(this);

            MJLabel lbl_fontdate_style = new MJLabel(PrintExportPanel.sResHandle.getString("label.datestyle"));
            fComboDateStyle = new MJComboBox();
            fComboDateStyle.setName("Combo_DateStyle");
            fComboDateStyle.setEditorColumnCount(10);
            // The first entry is the translated "none"; the remaining format strings are shown and
            // sent to the settings exactly as written.
            String[] sDateFormats = new String[]{NONE_I18N, "dd-mmm-yyyy HH:MM:SS", "dd-mmm-yyyy", "mm/dd/yy", "mm/dd", "ddd", "yyyy",
                                           "HH:MM:SS", "HH:MM:SS PM", "HH:MM PM", "dd/mm/yy", "mm/dd/yyyy", "yyyy-mm-dd", "yyyy-mm-dd HH:MM:SS"};
            // The combo is not made editable, so only these entries can be selected; setDateStyle
            // cannot show a format that is not in this list.
            for (int i = 0; i < sDateFormats.length; ++i) fComboDateStyle.addItem(sDateFormats[i]);
            panHeader.add(lbl_fontdate_style, new GridBagConstraints(0, 3, 1, 1, 0, 0,
                             GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    new Insets(16, 3, 6, 3), 0, 0));
            panHeader.add(fComboDateStyle, new GridBagConstraints(1, 3, 2, 1, 1, 0,
                             GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                    new Insets(13, 3, 6, 3), 0, 0));

            // Attached after the entries are added, so filling the combo does not call
            // onDateStyleChanged.
            fComboDateStyle.addActionListener(this);
        }

        {
            // Dummy allows overflow space
            this.add(new MJPanel(), new GridBagConstraints(0, iCurPanel++, 1, 1, 1, 1,
                             GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0));
        }
    }

    // ** === EVENT-HANDLING METHODS ======================================
    // Fields inherit settings from parent and send setting changes.
    // This class handles events (only) from fields and remote property
    // change events (only) from the parent's settings.


    // ActionListener - handle user field entries
    public void actionPerformed(ActionEvent evt) {
        // Sources are compared with equals. The two nested panels replace the event source with
        // themselves before forwarding, which lets them match fWidgetFontName and
        // fWidgetMinLineWidth here.
        Object source = evt.getSource();
        // Each control appears in only one branch, so the order of the tests does not change which
        // handler runs.
        if (source.equals(fWidgetFontName))  {
            onFontNameChanged();
        } else if (source.equals(fRadFontSizeScreen) || source.equals(fRadFontSizeScale)
            || source.equals(fRadFontSizeFixed) || source.equals(fTextFontSizeScale)
            || source.equals(fTextFontSizeFixed))  {
            onFontSizeChanged();
        } else if (source.equals(fComboFontAngle)) {
            onFontAngleChanged();
        } else if (source.equals(fComboFontWeight)) {
            onFontWeightChanged();
        } else if (source.equals(fRadLineWidthScreen) || source.equals(fRadLineWidthScale)
            || source.equals(fRadLineWidthFixed) || source.equals(fTextLineWidthScale)
            || source.equals(fTextLineWidthFixed))  {
            onLineWidthChanged();
        } else if (source.equals(fWidgetMinLineWidth))  {
            onLineMinWidthChanged();
        } else if (source.equals(fTxtHeader)) {
            onHeaderTextChanged();
        } else if (source.equals(fBtnFont)) {
            onFont();
        } else if (source.equals(fComboDateStyle)) {
            onDateStyleChanged();
        }
    }

    // PropertyChangeListener - handle changes of the settings
    public void propertyChange(PropertyChangeEvent evt) {
        // Property names are matched exactly; a name not listed here is ignored.
        String sProp = evt.getPropertyName();
        Object newValue = evt.getNewValue();
        if (sProp.equals("FontName")) {
            setFontName((String) newValue);
        } else if (sProp.equals("FontSizeType") || sProp.equals("FontSize")) {
            // Whether the type or the size changed, both are read back from the settings rather
            // than from the event, because the radio choice and the number are applied together.
            setFontSize(fPrintSettings.getFontSizeType(), fPrintSettings.getFontSize());
        } else if (sProp.equals("FontAngle")) {
            setFontAngle((String) newValue);
        } else if (sProp.equals("FontWeight")) {
            setFontWeight((String) newValue);
        } else if (sProp.equals("LineWidthType") || sProp.equals("LineWidth")) {
            setLineWidth(fPrintSettings.getLineWidthType(), fPrintSettings.getLineWidth());
        } else if (sProp.equals("LineMinWidth"))  {
            // This property carries a Double; the other single-value branches cast to String.
            setLineMinWidth((Double) newValue);
        } else if (sProp.equals("HeaderText")) {
            setHeaderText((String) newValue);
        } else if (sProp.equals("HeaderDateFormat")) {
            setDateStyle((String) newValue);
        }
    }


    // === EVENT HANDLERS - Property Changes (from GUI)  ===============
    //  Each performs the change through the settings object.

    // LINE   - Line Width
    protected void onLineWidthChanged() {
        // The branch follows the selected radio button, and only the field for that choice is
        // enabled. For example, Scale with text "150" sends type "scale" and then width 150.0.
        // Empty text sends "screen". A value that converts to zero or less sends nothing, though
        // the field states have already changed.
        if (fRadLineWidthScreen.isSelected())  {
              fTextLineWidthScale.setEnabled(false);
              fTextLineWidthFixed.setEnabled(false);
              fPrintSettings.setLineWidthType(this, "screen");
        } else if (fRadLineWidthScale.isSelected())  {
            fTextLineWidthScale.setEnabled(true);
            fTextLineWidthFixed.setEnabled(false);
            String sValue = fTextLineWidthScale.getText().trim();
            // The Scale button itself stays selected here. setLineWidth moves the selection to
            // Screen only if the settings report the type change back.
            if (sValue.length() == 0)  {
                fPrintSettings.setLineWidthType(this, "screen"); // grey out all
            } else {
                Double dVal = PrintExportSettings.convertToDoubleOrZero(sValue);
                if (dVal > 0)  {
                    // Set the type without firing the MATLAB callback; setting the width fires it
                    boolean bPrevFired = fPrintSettings.setFireMATLABCallback(false);
                    fPrintSettings.setLineWidthType(this, "scale");
                    fPrintSettings.setFireMATLABCallback(bPrevFired);
                    // Sent after the flag is restored, so this single call can fire for the
                    // combined type and width edit.
                    fPrintSettings.setLineWidth(this, dVal);
                }
            }
        } else if (fRadLineWidthFixed.isSelected())  {
            fTextLineWidthScale.setEnabled(false);
            fTextLineWidthFixed.setEnabled(true);
            String sValue = fTextLineWidthFixed.getText().trim();
            if (sValue.length() == 0)  {
                fPrintSettings.setLineWidthType(this, "screen"); // grey out all
            } else {
                Double dVal = PrintExportSettings.convertToDoubleOrZero(sValue);
                if (dVal > 0)  {
                    boolean bPrevFired = fPrintSettings.setFireMATLABCallback(false);
                    fPrintSettings.setLineWidthType(this, "fixed");
                    fPrintSettings.setFireMATLABCallback(bPrevFired);
                    fPrintSettings.setLineWidth(this, dVal);
                } 
            }
        }
    }
    /**
     * Called from propertyChange. All five controls are detached first so that programmatic
     * selection and text changes cannot re-enter onLineWidthChanged and write back to the
     * settings. An unknown sType leaves the controls as they were. For "screen", dLineWidth is not
     * read.
     */
    protected void setLineWidth(String sType, Double dLineWidth)  {
        fRadLineWidthScreen.removeActionListener(this);
        fRadLineWidthScale.removeActionListener(this);
        fRadLineWidthFixed.removeActionListener(this);
        fTextLineWidthScale.removeActionListener(this);
        fTextLineWidthFixed.removeActionListener(this);
        if (sType.equals("screen"))  {
            fRadLineWidthScreen.setSelected(true);
            fTextLineWidthScale.setEnabled(false);
            fTextLineWidthFixed.setEnabled(false);
        } else if (sType.equals("scale")) {
            fRadLineWidthScale.setSelected(true);
            fTextLineWidthScale.setEnabled(true);
            fTextLineWidthFixed.setEnabled(false);
            // Double.toString turns 100 into "100.0", so the field shows the decimal form even if
            // the user typed "100".
            fTextLineWidthScale.setText(dLineWidth.toString());
        } else if (sType.equals("fixed"))  {
            fRadLineWidthFixed.setSelected(true);
            fTextLineWidthScale.setEnabled(false);
            fTextLineWidthFixed.setEnabled(true);
            fTextLineWidthFixed.setText(dLineWidth.toString());
        }
        // Reattached in the same order as they were removed; the focus listeners stay attached
        // throughout.
        fRadLineWidthScreen.addActionListener(this);
        fRadLineWidthScale.addActionListener(this);
        fRadLineWidthFixed.addActionListener(this);
        fTextLineWidthScale.addActionListener(this);
        fTextLineWidthFixed.addActionListener(this);
    }
    // LINE   - Use -1 to indicate 'not set'
    protected void onLineMinWidthChanged()  {
        // Turns the widget value into a Double. "" (Default, or Custom with an empty field)
        // becomes -1. "0.75" becomes 0.75. Text that Double cannot parse, such as "abc", returns
        // early and leaves the settings unchanged.
        Double dLineWidth;
        String sValue = fWidgetMinLineWidth.getValue();
        if (sValue.length() == 0)  {
            dLineWidth = new Double(-1);
        } else {
            // The widget's text is not trimmed here, but Double's parsing ignores leading and
            // trailing spaces, so " 0.5 " is accepted.
            try {
                dLineWidth = new Double(sValue);
            } catch (NumberFormatException e) {
                return;
            }
        }
        fPrintSettings.setLineMinWidth(this, dLineWidth);
    }
    protected void setLineMinWidth(Double dLineWidth)  {
        fWidgetMinLineWidth.removeActionListener(this);
        // Any value at or below zero, including the -1 marker, shows Default; a positive value
        // such as 0.5 selects Custom with "0.5".
        if (dLineWidth <= 0)  {
            fWidgetMinLineWidth.setValue("");
        } else {
            fWidgetMinLineWidth.setValue(dLineWidth.toString());
        }
        fWidgetMinLineWidth.addActionListener(this);
    }

    // LINE   - Font Name
    // Font name arrives in non-internationalized form
    protected void onFontNameChanged()  {
        // The value is "" when Default is selected; otherwise it is the combo's selected font
        // name, passed unchanged.
        String sValue = fWidgetFontName.getValue();
        fPrintSettings.setFontName(this, sValue);
    }
    protected void setFontName(String sValue)  {
        // Detaching matters here: setValue calls setSelectedItem on the inner combo, which fires
        // an action that the nested panel would forward back to actionPerformed.
        fWidgetFontName.removeActionListener(this);
        fWidgetFontName.setValue(sValue);
        fWidgetFontName.addActionListener(this);
    }

    // LINE   - Font Size
    protected void onFontSizeChanged()  {
        // Same scheme as onLineWidthChanged, except the fixed value comes from the combo. Picking
        // "12" while Fixed is selected sends type "fixed" and then size 12.0. Empty text sends
        // "screen", and a non-positive value sends nothing.
        if (fRadFontSizeScreen.isSelected())  {
            fTextFontSizeScale.setEnabled(false);
            fTextFontSizeFixed.setEnabled(false);
            fPrintSettings.setFontSizeType(this, "screen");
        } else if (fRadFontSizeScale.isSelected())  {
            fTextFontSizeScale.setEnabled(true);
            fTextFontSizeFixed.setEnabled(false);
            String sValue = fTextFontSizeScale.getText().trim();
            if (sValue.length() == 0)  {
                fPrintSettings.setFontSizeType(this, "screen"); // grey out all
            } else {
                Double dValue = PrintExportSettings.convertToDoubleOrZero(sValue);
                if (dValue > 0)  {
                    boolean bPrevFired = fPrintSettings.setFireMATLABCallback(false);
                    fPrintSettings.setFontSizeType(this, "scale");
                    fPrintSettings.setFireMATLABCallback(bPrevFired);
                    fPrintSettings.setFontSize(this, dValue);
                } 
            }
        } else if (fRadFontSizeFixed.isSelected())  {
            fTextFontSizeScale.setEnabled(false);
            fTextFontSizeFixed.setEnabled(true);
            //ComboBox: Set initially, and changed by user.
            String sValue = (String) (fTextFontSizeFixed.getSelectedItem());
            // The selected item is either a list entry or the text typed into the editable combo,
            // so an empty edit is possible and falls back to "screen".
            if (sValue.length() == 0)  {
                fPrintSettings.setFontSizeType(this, "screen"); // grey out all
            } else {
                Double dValue = PrintExportSettings.convertToDoubleOrZero(sValue);
                if (dValue > 0)  {
                    boolean bPrevFired = fPrintSettings.setFireMATLABCallback(false);
                    fPrintSettings.setFontSizeType(this, "fixed");
                    fPrintSettings.setFireMATLABCallback(bPrevFired);
                    fPrintSettings.setFontSize(this, dValue);
                }
            }
        }
    }
    /**
     * Mirror of setLineWidth for the font-size group: listeners are detached while the radio
     * choice, the enabled fields and the shown value are updated.
     */
    protected void setFontSize(String sTypeValue, Double dValue)  {
        fRadFontSizeScreen.removeActionListener(this);
        fRadFontSizeScale.removeActionListener(this);
        fRadFontSizeFixed.removeActionListener(this);
        fTextFontSizeScale.removeActionListener(this);
        fTextFontSizeFixed.removeActionListener(this);
        if (sTypeValue.equals("screen"))  {
            fRadFontSizeScreen.setSelected(true);
            fTextFontSizeScale.setEnabled(false);
            fTextFontSizeFixed.setEnabled(false);
        } else if (sTypeValue.equals("scale")) {
            fRadFontSizeScale.setSelected(true);
            fTextFontSizeScale.setEnabled(true);
            fTextFontSizeFixed.setEnabled(false);
            fTextFontSizeScale.setText(dValue.toString());
        } else if (sTypeValue.equals("fixed"))  {
            fRadFontSizeFixed.setSelected(true);
            fTextFontSizeScale.setEnabled(false);
            fTextFontSizeFixed.setEnabled(true);
            // A size of 12 becomes "12.0", which does not equal the "12" entry. Because the combo
            // is editable, it shows "12.0" as its text.
            fTextFontSizeFixed.setSelectedItem(dValue.toString());
        }
        fRadFontSizeScreen.addActionListener(this);
        fRadFontSizeScale.addActionListener(this);
        fRadFontSizeFixed.addActionListener(this);
        fTextFontSizeScale.addActionListener(this);
        fTextFontSizeFixed.addActionListener(this);
    }
    // LINE   - Font Angle
    protected void onFontAngleChanged()  {
        String sValue;
        // Index 0 is the "Default" entry, sent as "" so the settings treat the angle as unset.
        if (fComboFontAngle.getSelectedIndex() == 0)  {
            sValue = ""; // default
        } else {
            // Converts the shown text back to the untranslated name: the localized array is passed
            // as the source and MATLAB_FONTANGLES as the target, matched by index.
            sValue = PrintExportPanel.convertL10n((String) fComboFontAngle.getSelectedItem(), fLocalFontAngles, PrintExportSettings.MATLAB_FONTANGLES);
        }
        fPrintSettings.setFontAngle(this, sValue);
    }
    // LINE   - Font Angle - internationalized values
    protected void setFontAngle(String sValue)  {
        String sLocalValue;
        // Detaching matters because JComboBox.setSelectedItem fires an action event, which would
        // otherwise send the value straight back to the settings.
        fComboFontAngle.removeActionListener(this);
        if (sValue.length() == 0) {
            fComboFontAngle.setSelectedIndex(0);  // default
        } else {
            // The arrays are passed in the reverse order from onFontAngleChanged, turning the
            // untranslated name into its display text before selecting it.
            sLocalValue = PrintExportPanel.convertL10n(sValue, PrintExportSettings.MATLAB_FONTANGLES, fLocalFontAngles);
            fComboFontAngle.setSelectedItem(sLocalValue);
        }
        fComboFontAngle.addActionListener(this);
   }
    // LINE   - Font Weight
    protected void onFontWeightChanged()  {
        String sValue;
        // As with angles, index 0 is the "Default" entry and maps to "".
        if (fComboFontWeight.getSelectedIndex() == 0)  {
            sValue = ""; // default
        } else {
            sValue = PrintExportPanel.convertL10n((String) fComboFontWeight.getSelectedItem(), fLocalFontWeights,
                               PrintExportSettings.MATLAB_FONTWEIGHTS);
        }
        fPrintSettings.setFontWeight(this, sValue);
    }
    // LINE   - Font Weight - internationalized values
    protected void setFontWeight(String sValue)  {
        // Detached for the same reason as in setFontAngle: setSelectedIndex and setSelectedItem
        // fire action events.
        fComboFontWeight.removeActionListener(this);
        String sLocalFontWeight;
        if (sValue.length() == 0)  {
            fComboFontWeight.setSelectedIndex(0); // default
        } else {
            sLocalFontWeight = PrintExportPanel.convertL10n(sValue, PrintExportSettings.MATLAB_FONTWEIGHTS, fLocalFontWeights);
            fComboFontWeight.setSelectedItem(sLocalFontWeight);
        }
        fComboFontWeight.addActionListener(this);
    }

    // HEADER - Text
    protected void onHeaderTextChanged()  {
        // The text is sent untrimmed, so an empty field sends "" and spaces are kept.
        String sValue = fTxtHeader.getText();
        fPrintSettings.setHeaderText(this, sValue);
    }
    protected void setHeaderText(String sValue)  {
        // Only the action listener is detached; the focus listener stays, so a later focus loss
        // sends the shown text again.
        fTxtHeader.removeActionListener(this);
        fTxtHeader.setText(sValue);
        fTxtHeader.addActionListener(this);
    }
    // HEADER - Date
    // "none" is translated for display; the settings use the untranslated value
    protected void onDateStyleChanged()  {
        // Entries other than the translated "none" are sent exactly as shown, for example
        // "yyyy-mm-dd".
        String sValue = (String) fComboDateStyle.getSelectedItem();
        if (sValue.equals(NONE_I18N))  {
            sValue = PreviewTabLines.NONE_HG;
        }
        fPrintSettings.setHeaderDateFormat(this, sValue);
    }
    protected void setDateStyle(String sValue)  {
        fComboDateStyle.removeActionListener(this);
        // Maps the stored "none" back to its display text. A value that is not in the list leaves
        // the current selection, because the combo is not editable.
        if (sValue.equals(NONE_HG)) sValue = NONE_I18N;
        fComboDateStyle.setSelectedItem(sValue);
        fComboDateStyle.addActionListener(this);
    }
    // HEADER - Font
    protected void onFont()  {
        // Changes no setting here. It posts the tag "ChangeHeaderFont" with the settings object
        // through the settings' callback, leaving the font choice to whatever handles that
        // callback.
        fPrintSettings.getCallback().postCallback(new Object[] {"ChangeHeaderFont", fPrintSettings});
    }


    // Inner class to provide a panel with radio buttons "Default" and "Custom" and an editable text box
    // that is disabled unless "Custom" is selected.
    // setValue("") sets the default; otherwise sets the custom value and enables it
    // getValue() returns "" for default; else the custom value
    private static class PPDefaultCustom extends MJPanel implements java.awt.event.ActionListener,
                                              java.awt.event.FocusListener {
        private MJRadioButton fRadDefault;
        private MJRadioButton fRadCustom;
        private MJTextField fTextCustom;
        /**
         * Action listeners registered through addActionListener below are kept here and called by
         * this panel's own actionPerformed, separate from the focus listeners in
         * fVectFocusListeners.
         */
        private List fVectActionListeners = new Vector();
        private List fVectFocusListeners = new Vector();
        /**
         * The panel listens to its own three subcomponents for actions and focus. Neither radio
         * button is selected until setValue runs. Until then getValue returns the field text,
         * which starts empty, so onLineMinWidthChanged would send -1.
         */
        PPDefaultCustom() {
            setLayout(new GridBagLayout());
            fRadDefault = new MJRadioButton(PrintExportPanel.sResHandle.getString("style.default"));
            fRadDefault.setName("RadBtn_Default");
            fRadCustom = new MJRadioButton(PrintExportPanel.sResHandle.getString("style.custom"));
            fRadCustom.setName("RadBtn_Custom");
            fTextCustom = new MJTextField();
            fTextCustom.setName("Text_Custom");
            fTextCustom.setColumns(4);
            fRadDefault.addActionListener(this);
            fRadCustom.addActionListener(this);
            fTextCustom.addActionListener(this);
            fRadDefault.addFocusListener(this);
            fRadCustom.addFocusListener(this);
            fTextCustom.addFocusListener(this);
            add(fRadDefault, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                 GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                 new Insets(0, 0, 0, 0), 0, 0));
            add(fRadCustom, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                 GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                 new Insets(0, 0, 0, 0), 0, 0));
            add(fTextCustom, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                                 GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                 new Insets(0, 0, 0, 6), 0, 0));
            // The ButtonGroup keeps Default and Custom exclusive.
            ButtonGroup bg = new ButtonGroup();
            bg.add(fRadDefault);
            bg.add(fRadCustom);
        }
        /**
         * Any source other than the Default button enables the field, including Enter in the field
         * itself. The event is then re-sourced to this panel and passed to each registered
         * listener in order of registration.
         */
        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource().equals(fRadDefault)) {
                fTextCustom.setEnabled(false);
            } else {
                fTextCustom.setEnabled(true);
            }
            // AWTEvent.setSource lets the outer actionPerformed identify the event by comparing it
            // with this panel.
            evt.setSource(this);
            for (int i = 0; i < fVectActionListeners.size(); ++i) {
                ((ActionListener) fVectActionListeners.get(i)).actionPerformed(evt);
            }
        }
        public void addActionListener(ActionListener listener) {
            fVectActionListeners.add(listener);
        }
        public void removeActionListener(ActionListener listener) {
            fVectActionListeners.remove(listener);
        }
        /**
         * Forwards focus loss from any of the three subcomponents, so moving focus from the Custom
         * button into the field also triggers the outer focus handler.
         */
        public void focusLost(FocusEvent evt) {
            evt.setSource(this);
            for (int i = 0; i < fVectFocusListeners.size(); ++i) {
                ((FocusListener) fVectFocusListeners.get(i)).focusLost(evt);
            }
        }
        public void focusGained(FocusEvent evt) {
            evt.setSource(this);
            for (int i = 0; i < fVectFocusListeners.size(); ++i) {
                ((FocusListener) fVectFocusListeners.get(i)).focusGained(evt);
            }
        }
        public void addSubcomponentFocusListener(FocusListener listener) {
            fVectFocusListeners.add(listener);
        }
        public void removeSubcomponentFocusListener(FocusListener listener) {
            fVectFocusListeners.remove(listener);
        }
        /**
         * "" selects Default and disables the field. Any other text selects Custom, enables the
         * field and shows the text. It does not call the forwarded listeners itself.
         */
        public void setValue(String value) {
            if (value.length() == 0)  {
                fRadDefault.setSelected(true);
                fTextCustom.setEnabled(false);
            } else {
                fRadCustom.setSelected(true);
                fTextCustom.setEnabled(true);
                fTextCustom.setText(value);
            }
        }
        /**
         * Returns "" whenever Default is selected, whatever the field still holds; otherwise it
         * returns the raw field text.
         */
        public String getValue() {
            if (fRadDefault.isSelected()) {
                return "";
            } else {
                return fTextCustom.getText();
            }
        }
    }

    // Inner class to provide a panel with radio buttons "Default" and "Custom" and an editable combo box
    // that is disabled unless "Custom" is selected.
    // setValue("") sets the default; otherwise sets the custom value and enables it
    // getValue() returns "" for default; else the custom value
    private static class PPDefaultCustomFontName extends MJPanel implements java.awt.event.ActionListener {
        /**
         * Same Default/Custom scheme as PPDefaultCustom, but with a font combo box and forwarding
         * of action events only.
         */
        private MJRadioButton fRadDefault;
        private MJRadioButton fRadCustom;
        private MJComboBox fTextCustom;
        private List fVectListeners = new Vector();
        PPDefaultCustomFontName(String[] sFontNames, String sDefaultFontName) {
            setLayout(new GridBagLayout());
            fRadDefault = new MJRadioButton(PrintExportPanel.sResHandle.getString("style.default"));
            fRadDefault.setName("RadBtn_DefaultFont");
            fRadCustom = new MJRadioButton(PrintExportPanel.sResHandle.getString("style.custom"));
            fRadCustom.setName("RadBtn_CustomFont");
            fTextCustom = new MJComboBox(sFontNames);
            fTextCustom.setName("Text_CustomFont");
            // A fixed preferred size of 70 by 20 keeps a long font list from widening the layout.
            fTextCustom.setPreferredSize(new Dimension(70, 20));
            fTextCustom.setConstrainPopupWidth(false); // popup may be wider than the combo box
            // The combo starts with the first font name selected. If the default name is not in
            // the list, that selection stays, because the combo is not editable.
            fTextCustom.setSelectedItem(sDefaultFontName);
            fRadDefault.addActionListener(this);
            fRadCustom.addActionListener(this);
            fTextCustom.addActionListener(this);
            add(fRadDefault, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                 GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                 new Insets(0, 0, 0, 0), 0, 0));
            add(fRadCustom, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                 GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                 new Insets(0, 0, 0, 0), 0, 0));
            add(fTextCustom, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                                 GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                 new Insets(0, 0, 0, 6), 0, 0));
            ButtonGroup bg = new ButtonGroup();
            bg.add(fRadDefault);
            bg.add(fRadCustom);
        }
        /**
         * Also receives the inner combo's own action events, including those fired by setValue
         * through setSelectedItem. These are forwarded too, which is why setFontName detaches the
         * outer panel first.
         */
        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource().equals(fRadDefault)) {
                fTextCustom.setEnabled(false);
            } else {
                fTextCustom.setEnabled(true);
            }
            evt.setSource(this);
            for (int i = 0; i < fVectListeners.size(); ++i) {
                ((ActionListener) fVectListeners.get(i)).actionPerformed(evt);
            }
        }
        public void addActionListener(ActionListener listener) {
            fVectListeners.add(listener);
        }
        public void removeActionListener(ActionListener listener) {
            fVectListeners.remove(listener);
        }
        /**
         * "" selects Default and disables the combo; any other name selects Custom and is passed
         * to setSelectedItem on the combo.
         */
        public void setValue(String value) {
            if (value.length() == 0)  {
                fRadDefault.setSelected(true);
                fTextCustom.setEnabled(false);
            } else {
                fRadCustom.setSelected(true);
                fTextCustom.setEnabled(true);
                fTextCustom.setSelectedItem(value);
            }
        }
        /**
         * The selected item is cast to String; because the combo is built from a String array and
         * is not editable, its items are those names.
         */
        public String getValue() {
            if (fRadDefault.isSelected()) {
                return "";
            } else {
                return (String) fTextCustom.getSelectedItem();
            }
        }
    }
}
