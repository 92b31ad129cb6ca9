/*
 * Provides a Swing panel that edits the line and text styling values of a shared
 * PrintExportSettings object, keeping widgets and settings in step in both directions. The
 * constructor subscribes to the settings' property changes and then builds the widgets. On the
 * event dispatch thread it builds them directly; otherwise it hands the building to
 * SynchronousInvokeUtility. A user action reaches actionPerformed, which picks an on...Changed
 * method by event source; that method reads the widgets and writes the settings, passing this
 * panel as the source. A settings change reaches propertyChange, which picks a set... method by
 * property name; that method updates the widgets while this panel is detached from them as action
 * listener.
 */
package com.mathworks.page.export;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.SynchronousInvokeUtility;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class PreviewTabLines extends MJPanel implements ActionListener, PropertyChangeListener {
    /**
     * The settings model this panel both writes (from the on...Changed methods) and listens to
     * (through propertyChange); it is the only state shared with the rest of the dialog.
     */
    private PrintExportSettings fPrintSettings;
    
    /**
     * The three line width radio buttons share one ButtonGroup, so exactly one of the types
     * "screen", "scale" and "fixed" is shown as chosen.
     */
    private MJRadioButton fRadLineWidthScreen;
    private MJRadioButton fRadLineWidthScale;
    private MJRadioButton fRadLineWidthFixed;
    /**
     * Hold the percent value for the "scale" type and the point value for the "fixed" type; only
     * the field matching the selected radio button is enabled.
     */
    private MJTextField fTextLineWidthScale;
    private MJTextField fTextLineWidthFixed;
    /**
     * Item 0 is the localized default entry, followed by MATLAB_LINESTYLES in array order, so
     * combo index k+1 holds MATLAB_LINESTYLES[k].
     */
    private MJComboBox fComboLineStyle;
    /**
     * For the minimum width, an empty value means no minimum; onLineMinWidthChanged stores it as
     * -1.0.
     */
    private PPDefaultCustom fWidgetMinLineWidth;
    private PPDefaultCustom fWidgetLineColor;
    
    /**
     * Font size counterparts of the line width controls, with the same three types and the same
     * enabling rules.
     */
    private MJRadioButton fRadFontSizeScreen;
    private MJRadioButton fRadFontSizeScale;
    private MJRadioButton fRadFontSizeFixed;
    private MJTextField fTextFontSizeScale;
    private MJTextField fTextFontSizeFixed;
    /**
     * Both font combos start with the default entry at index 0, which the on/set methods treat as
     * the empty string.
     */
    private MJComboBox fComboFontAngle;
    private MJComboBox fComboFontWeight;
    private PPDefaultCustom fWidgetFontName;
    private PPDefaultCustom fWidgetFontColor;

    
    /**
     * The listener is registered before any widget exists, so the widgets are the only thing
     * createUI adds; values from the settings reach them only through later property changes.
     */
    public PreviewTabLines(PrintExportSettings printSettings) {
        fPrintSettings = printSettings;
        fPrintSettings.addPropertyChangeListener(this);

        // Swing components should be built on the event dispatch thread; when the caller is on
        // another thread, createUI is wrapped in a Runnable and queued through
        // SynchronousInvokeUtility instead of being called directly.
        if (!SwingUtilities.isEventDispatchThread()) {
            Runnable lCreateUIRunnable = new Runnable() {
                public void run(){
                    createUI();
                }
            };
            SynchronousInvokeUtility.SynchronousEventAdapter lSynchEventJob =
                    new SynchronousInvokeUtility.SynchronousEventAdapter(lCreateUIRunnable);
            SynchronousInvokeUtility.queueSynchronousEvent(lSynchEventJob);
         }
        else {
        	createUI();
        }
    }
    
    
    /**
     * Stacks two titled groups, lines in row 0 and text in row 1, in the single column of this
     * panel's GridBagLayout. A filler panel in row 2 takes all the extra height so the groups stay
     * at the top. It then assigns fixed component names.
     */
    private void createUI() {
        this.setLayout(new GridBagLayout());

        String labelText = null;

        // Lines
        MJPanel panel = new MJPanel();
        panel.setLayout(new GridBagLayout());
        panel.setBorder(new TitledBorder(PrintExportPanel.sResHandle.getString("groupbox.gbLines")));
        add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(18, 6, 3, 6), 0, 0));
        
        // Line
        labelText = PrintExportPanel.sResHandle.getString("line.customwidth");
        MJLabel labelLineWidth = new MJLabel(labelText);

        labelText = PrintExportPanel.sResHandle.getString("line.minwidth");
        MJLabel labelMinWidth = new MJLabel(labelText);
        
        labelText = PrintExportPanel.sResHandle.getString("line.style");
        MJLabel labelLineStyle = new MJLabel(labelText);
        
        labelText = PrintExportPanel.sResHandle.getString("line.color");
        MJLabel labelLineColor = new MJLabel(labelText);

        // The line width options reuse the generic default, scale and fixed-width resource
        // strings.
        fRadLineWidthScreen = new MJRadioButton(PrintExportPanel.sResHandle.getString("style.default"));
        fRadLineWidthScale = new MJRadioButton(PrintExportPanel.sResHandle.getString("line.scale"));
        fRadLineWidthFixed = new MJRadioButton(PrintExportPanel.sResHandle.getString("line.fixedwidth"));

        // Adding the buttons to one group makes selecting one deselect the others, which is what
        // lets onLineWidthChanged test them in order with isSelected.
        ButtonGroup group = new ButtonGroup();
        group.add(fRadLineWidthScreen);
        group.add(fRadLineWidthScale);
        group.add(fRadLineWidthFixed);
        
        // These are only starting texts; setLineWidth overwrites the field of the active type
        // whenever the settings report a line width change.
        fTextLineWidthScale = new MJTextField("0");
        fTextLineWidthFixed = new MJTextField("0.5");
        
        // All five width controls send their actions to this panel, and actionPerformed routes
        // every one of them to onLineWidthChanged, which re-reads the whole group.
        fRadLineWidthScreen.addActionListener(this);
        fRadLineWidthScale.addActionListener(this);
        fRadLineWidthFixed.addActionListener(this);
        fTextLineWidthScale.addActionListener(this);
        fTextLineWidthFixed.addActionListener(this);

        fWidgetMinLineWidth = new PPDefaultCustom();

        fComboLineStyle = new MJComboBox();
        // The default entry must stay at index 0, because setLineStyle selects by index and adds
        // one to the array position of each style.
        fComboLineStyle.addItem(PrintExportPanel.sResHandle.getString("style.default"));
        for (int idx = 0; idx < PrintExportSettings.MATLAB_LINESTYLES.length; ++idx)
            fComboLineStyle.addItem(PrintExportSettings.MATLAB_LINESTYLES[idx]);
                        
        fWidgetLineColor = new PPDefaultCustom();
        
        fWidgetMinLineWidth.addActionListener(this);
        fComboLineStyle.addActionListener(this);
        fWidgetLineColor.addActionListener(this);
        
        // Sub-grid: row 0 holds the default button across two columns; rows 1 and 2 hold a radio
        // button in column 0, a horizontally growing text field in columns 1–2 and a unit label
        // (percent or points) in column 3.
        MJPanel radPanel = new MJPanel(new GridBagLayout());
        radPanel.add(fRadLineWidthScreen, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 0, 3), 0, 0));
        radPanel.add(fRadLineWidthScale, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 0, 3), 0, 0));
        radPanel.add(fTextLineWidthScale, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 0, 3), 0, 0));
        radPanel.add(new MJLabel(PrintExportPanel.sResHandle.getString("label.percent")), new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 3), 0, 0));
        radPanel.add(fRadLineWidthFixed, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 0, 3), 0, 0));
        radPanel.add(fTextLineWidthFixed, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 0, 3), 0, 0));
        radPanel.add(new MJLabel(PrintExportPanel.sResHandle.getString("label.points")), new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 3), 0, 0));
        
        // The group uses two columns: labels in column 0 with no stretch, editors in column 1 with
        // weightx 1.0 so they take the spare width.
        panel.add(labelLineWidth, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 0, 3), 0, 0));
        panel.add(radPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 6, 0), 0, 0));
        panel.add(labelMinWidth, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 0, 0), 0, 0));
        panel.add(fWidgetMinLineWidth, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 0, 3), 0, 0));
        panel.add(labelLineStyle, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 0, 0), 0, 0));
        panel.add(fComboLineStyle, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 0, 3), 0, 0));
        panel.add(labelLineColor, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 6, 0), 0, 0));
        panel.add(fWidgetLineColor, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 6, 3), 0, 0));


        //------------------------------------------------------------------------------------------------------
        // Fonts
        panel = new MJPanel(new GridBagLayout());
        // The text group reuses the lines group's layout pattern: label column, editor column and
        // a nested sub-grid for the size options.
        panel.setBorder(new TitledBorder(PrintExportPanel.sResHandle.getString("groupbox.gbText")));
        add(panel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(3, 6, 3, 6), 0, 0));
        
        labelText = PrintExportPanel.sResHandle.getString("text.fontname");
        MJLabel labelFontName = new MJLabel(labelText);
        
        labelText = PrintExportPanel.sResHandle.getString("text.fontsize");
        MJLabel labelFontSize = new MJLabel(labelText);
        
        labelText = PrintExportPanel.sResHandle.getString("text.fontweight");
        MJLabel labelFontWeight = new MJLabel(labelText);

        labelText = PrintExportPanel.sResHandle.getString("text.fontangle");
        MJLabel labelFontAngle = new MJLabel(labelText);
                
        labelText = PrintExportPanel.sResHandle.getString("text.fontcolor");
        MJLabel labelLabelColor = new MJLabel(labelText);
        
        fWidgetFontName = new PPDefaultCustom();
        
        fRadFontSizeScreen = new MJRadioButton(PrintExportPanel.sResHandle.getString("style.default"));
        // The font size options reuse the line strings for scale and fixed, so both groups show
        // the same wording.
        fRadFontSizeScale = new MJRadioButton(PrintExportPanel.sResHandle.getString("line.scale"));
        fRadFontSizeFixed = new MJRadioButton(PrintExportPanel.sResHandle.getString("line.fixedwidth"));

        group = new ButtonGroup();
        group.add(fRadFontSizeScreen);
        group.add(fRadFontSizeScale);
        group.add(fRadFontSizeFixed);
        
        fTextFontSizeScale = new MJTextField("0");
        // The fixed size starts as 8 points, while the scale field starts at 0 like the line width
        // scale field.
        fTextFontSizeFixed = new MJTextField("8");

        // onFontAngleChanged reads index 0 as default and otherwise sends the item text itself, so
        // the items after index 0 are exactly the strings stored in the settings.
        fComboFontAngle = new MJComboBox();
        fComboFontAngle.addItem(PrintExportPanel.sResHandle.getString("style.default"));
        for (int idx = 0; idx < PrintExportSettings.MATLAB_FONTANGLES.length; ++idx)
            fComboFontAngle.addItem(PrintExportSettings.MATLAB_FONTANGLES[idx]);
                
        fComboFontWeight = new MJComboBox();        
        fComboFontWeight.addItem(PrintExportPanel.sResHandle.getString("style.default"));
        for (int idx = 0; idx < PrintExportSettings.MATLAB_FONTWEIGHTS.length; ++idx)
            fComboFontWeight.addItem(PrintExportSettings.MATLAB_FONTWEIGHTS[idx]);
        
        fWidgetFontColor = new PPDefaultCustom();
        
        fWidgetFontName.addActionListener(this);
        fRadFontSizeScreen.addActionListener(this);
        fRadFontSizeScale.addActionListener(this);
        fRadFontSizeFixed.addActionListener(this);
        fTextFontSizeScale.addActionListener(this);
        fTextFontSizeFixed.addActionListener(this);
        fComboFontAngle.addActionListener(this);
        fComboFontWeight.addActionListener(this);
        fWidgetFontColor.addActionListener(this);
                
        // Mirrors radPanel's grid: the default button in row 0, then the scale and fixed rows with
        // a text field and a percent or points label.
        MJPanel fontPanel = new MJPanel(new GridBagLayout());
        fontPanel.add(fRadFontSizeScreen, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 0, 3), 0, 0));
        fontPanel.add(fRadFontSizeScale, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 0, 3), 0, 0));
        fontPanel.add(fTextFontSizeScale, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 0, 3), 0, 0));
        fontPanel.add(new MJLabel(PrintExportPanel.sResHandle.getString("label.percent")), new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 3), 0, 0));
        fontPanel.add(fRadFontSizeFixed, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 0, 3), 0, 0));
        fontPanel.add(fTextFontSizeFixed, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 0, 3), 0, 0));
        fontPanel.add(new MJLabel(PrintExportPanel.sResHandle.getString("label.points")), new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 3), 0, 0));
                
        panel.add(labelFontName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 0, 0), 0, 0));
        panel.add(fWidgetFontName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 0, 0), 0, 0));
        panel.add(labelFontSize, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 0, 0), 0, 0));
        panel.add(fontPanel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 6, 0), 0, 0));
        panel.add(labelFontWeight, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 0, 0), 0, 0));
        panel.add(fComboFontWeight, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 0, 3), 0, 0));
        panel.add(labelFontAngle, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 0, 0), 0, 0));
        panel.add(fComboFontAngle, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 0, 3), 0, 0));
        panel.add(labelLabelColor, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 6, 0), 0, 0));
        panel.add(fWidgetFontColor, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 6, 3), 0, 0));

                
        //------------------------------------------------------------------------------------------------------
        // Empty
        add(new MJPanel(), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0));


        // Set component names
        // Lines
        fRadLineWidthScreen.setName("RadBtn_LineWidthDefault");
        // Names are fixed strings independent of the localized labels, so each control can be
        // found by name whatever the display language.
        fRadLineWidthScale.setName("RadBtn_LineWidthScale");
        fRadLineWidthFixed.setName("RadBtn_LineWidthFixed");
        fTextLineWidthScale.setName("Text_LineWidthScale");
        fTextLineWidthFixed.setName("Text_LineWidthFixed");
        fComboLineStyle.setName("Combo_LineStyle");
        fWidgetMinLineWidth.setName("Widget_MinLineWidth");
        fWidgetLineColor.setName("Widget_LineColor");
        // Text
        fWidgetFontName.setName("Widget_FontName");
        fRadFontSizeScreen.setName("RadBtn_FontSizeDefault");
        fRadFontSizeScale.setName("RadBtn_FontSizeScale");
        fRadFontSizeFixed.setName("RadBtn_FontSizeFixed");
        fTextFontSizeScale.setName("Text_FontSizeScale");
        fTextFontSizeFixed.setName("Text_FontSizeFixed");
        fComboFontAngle.setName("Combo_FontAngle");
        fComboFontWeight.setName("Combo_FontWeight");
        fWidgetFontColor.setName("Widget_FontColor");
    }
    
    
    /**
     * The source is compared against each field in turn and the first match wins; events from any
     * other source fall through every branch and are ignored. Text controls come first, then line
     * controls.
     */
    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();

        /* TEXTS */
        if (source.equals(fWidgetFontName)) {
            onFontNameChanged();
        }
        else if (source.equals(fRadFontSizeScreen) || source.equals(fRadFontSizeScale) || source.equals(fRadFontSizeFixed) ||
                source.equals(fTextFontSizeScale) || source.equals(fTextFontSizeFixed)) {
            onFontSizeChanged();
        }
        else if (source.equals(fComboFontAngle)) {
            onFontAngleChanged();
        }
        else if (source.equals(fComboFontWeight)) {
            onFontWeightChanged();
        }
        else if (source.equals(fWidgetFontColor)) {
            onFontColorChanged();
        }

        /* LINES */
        else if (source.equals(fRadLineWidthScreen) || source.equals(fRadLineWidthScale) || source.equals(fRadLineWidthFixed) ||
                source.equals(fTextLineWidthScale) || source.equals(fTextLineWidthFixed)) {
            onLineWidthChanged();
        }
        else if (source.equals(fWidgetMinLineWidth)) {
            onLineMinWidthChanged();
        }
        else if (source.equals(fComboLineStyle)) {
            onLineStyleChanged();
        }
        else if (source.equals(fWidgetLineColor)) {
            onLineColorChanged();
        }
    }
 
    /**
     * The width and size branches ignore newValue and read both type and value back from the
     * settings, because a change to either property can change which radio button and which text
     * field must be shown. The other branches cast newValue to String, or to Double for
     * LineMinWidth. Unknown property names are ignored.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String propName = evt.getPropertyName();
        Object newValue = evt.getNewValue();

        /* TEXTS */
        if (propName.equals("FontName")) {
            setFontName((String)newValue);
        }
        else if (propName.equals("FontSizeType") || propName.equals("FontSize")) {
            setFontSize(fPrintSettings.getFontSizeType(), fPrintSettings.getFontSize());
        }
        else if (propName.equals("FontAngle")) {
            setFontAngle((String)newValue);
        }
        else if (propName.equals("FontWeight")) {
            setFontWeight((String)newValue);
        }
        else if (propName.equals("FontColor")) {
            setFontColor((String)newValue);
        }

        /* LINES */
        else if (propName.equals("LineWidthType") || propName.equals("LineWidth")) {
            setLineWidth(fPrintSettings.getLineWidthType(), fPrintSettings.getLineWidth());
        }
        else if (propName.equals("LineMinWidth")) {
            setLineMinWidth((Double)newValue);
        }
        else if (propName.equals("LineStyle")) {
            setLineStyle((String)newValue);
        }
        else if (propName.equals("LineColor")) {
            setLineColor((String)newValue);
        }
    }

    
    /* LINES methods */
    protected void onLineWidthChanged() {
        if (fRadLineWidthScreen.isSelected()) {
            fTextLineWidthScale.setEnabled(false);
            fTextLineWidthFixed.setEnabled(false);

            // The "screen" type writes no width, so the last stored width is kept in the settings.
            fPrintSettings.setLineWidthType(this, "screen");
        }
        else if (fRadLineWidthScale.isSelected()) {
            fTextLineWidthScale.setEnabled(true);
            fTextLineWidthFixed.setEnabled(false);
            
            String s = fTextLineWidthScale.getText().trim();
            if (s.equals(""))
                fPrintSettings.setLineWidthType(this, "screen");
            else {
                fPrintSettings.setLineWidthType(this, "scale");
                fPrintSettings.setLineWidth(this, new Double(s.toString()));
            }
        }
        else if (fRadLineWidthFixed.isSelected()) {
            fTextLineWidthScale.setEnabled(false);
            fTextLineWidthFixed.setEnabled(true);

            String s = fTextLineWidthFixed.getText().trim();
            if (s.equals(""))
                fPrintSettings.setLineWidthType(this, "screen");
            else {
                fPrintSettings.setLineWidthType(this, "fixed");
                fPrintSettings.setLineWidth(this, new Double(s.toString()));
            }
        }
    }

    /**
     * Detaches this panel from all five width controls while they are changed, so the update does
     * not travel back through actionPerformed into the settings, then reattaches them. lineWidth
     * is read only for "scale" and "fixed"; for "screen" both text fields keep their current text.
     * An unknown type changes nothing, but the listeners are still reattached.
     */
    protected void setLineWidth(String widthType, Double lineWidth) {
        fRadLineWidthScreen.removeActionListener(this);
        fRadLineWidthScale.removeActionListener(this);
        fRadLineWidthFixed.removeActionListener(this);
        fTextLineWidthScale.removeActionListener(this);
        fTextLineWidthFixed.removeActionListener(this);

        if (widthType.equals("screen")) {
            fRadLineWidthScreen.setSelected(true);
            fTextLineWidthScale.setEnabled(false);
            fTextLineWidthFixed.setEnabled(false);
        }
        else if (widthType.equals("scale")) {
            fRadLineWidthScale.setSelected(true);
            fTextLineWidthScale.setEnabled(true);
            fTextLineWidthFixed.setEnabled(false);
            // Double.toString formats the text, so a stored 150 appears as "150.0".
            fTextLineWidthScale.setText(lineWidth.toString());
        }
        else if (widthType.equals("fixed")) {
            fRadLineWidthFixed.setSelected(true);
            fTextLineWidthScale.setEnabled(false);
            fTextLineWidthFixed.setEnabled(true);
            fTextLineWidthFixed.setText(lineWidth.toString());
        }

        fRadLineWidthScreen.addActionListener(this);
        fRadLineWidthScale.addActionListener(this);
        fRadLineWidthFixed.addActionListener(this);
        fTextLineWidthScale.addActionListener(this);
        fTextLineWidthFixed.addActionListener(this);
    }


    /**
     * Converts the widget string to a Double. An empty string becomes -1.0, which setLineMinWidth
     * shows again as empty; any non-empty text that is not a number throws NumberFormatException
     * from the Double constructor.
     */
    protected void onLineMinWidthChanged() {
        String s = fWidgetMinLineWidth.getValue();
        Double value;
        
        if (s.equals(""))
            value = new Double(-1.0);
        else
            value = new Double(s);
        fPrintSettings.setLineMinWidth(this, value);
    }

    /**
     * Every value at or below zero is shown as empty, so "" → -1.0 → "" round-trips, and an entry
     * of "0" is also shown as empty once the settings echo it back; 0.5 is shown as "0.5".
     */
    protected void setLineMinWidth(Double d) {
        fWidgetMinLineWidth.removeActionListener(this);
        if (d <= 0.0)
            fWidgetMinLineWidth.setValue("");
        else 
            fWidgetMinLineWidth.setValue(d.toString());
        fWidgetMinLineWidth.addActionListener(this);
    }

    /**
     * Maps the selected item's position in MATLAB_LINESTYLES to a fixed code: 0 → "-", 1 → "--", 2
     * → ":", 3 → "-.", 4 → "cycle". The default entry, or any text that matches none of the five,
     * stores the empty string.
     */
    protected void onLineStyleChanged() {
        String item = (String)fComboLineStyle.getSelectedItem();
        
        if (item.equals(PrintExportSettings.MATLAB_LINESTYLES[0]))
            fPrintSettings.setLineStyle(this, "-");
        else if (item.equals(PrintExportSettings.MATLAB_LINESTYLES[1]))
            fPrintSettings.setLineStyle(this, "--");
        else if (item.equals(PrintExportSettings.MATLAB_LINESTYLES[2]))
            fPrintSettings.setLineStyle(this, ":");
        else if (item.equals(PrintExportSettings.MATLAB_LINESTYLES[3]))
            fPrintSettings.setLineStyle(this, "-.");
        else if (item.equals(PrintExportSettings.MATLAB_LINESTYLES[4]))
            fPrintSettings.setLineStyle(this, "cycle");
        else  // "Default"
            fPrintSettings.setLineStyle(this, "");
    }
    
    /**
     * Inverse of onLineStyleChanged, again with listeners detached so the selection change is not
     * reported back. Each code selects index k+1 because of the default entry at index 0; for
     * example ":" selects index 3, which holds MATLAB_LINESTYLES[2]. Any unrecognized code,
     * including "", selects index 0.
     */
    protected void setLineStyle(String lineStyle) {
        fComboLineStyle.removeActionListener(this);
        String comboItem = lineStyle.toString();
        int selectedIndex = 0;
        
        if (comboItem.equals("-"))
            selectedIndex = 1;
        else if (comboItem.equals("--"))
            selectedIndex = 2;
        else if (comboItem.equals(":"))
            selectedIndex = 3;
        else if (comboItem.equals("-."))
            selectedIndex = 4;
        else if (comboItem.equals("cycle"))
            selectedIndex = 5;
        else  // "Default"
            comboItem = "";
        
        fComboLineStyle.setSelectedIndex(selectedIndex);
        fComboLineStyle.addActionListener(this);
    }

    /**
     * The widget string is passed on as-is, with no parsing or validation here.
     */
    protected void onLineColorChanged() {
        String value = fWidgetLineColor.getValue();             
        fPrintSettings.setLineColor(this, value);
    }

    /**
     * The detach/reattach pair keeps setValue from sending this value back into the settings
     * through onLineColorChanged.
     */
    protected void setLineColor(String s) {
        fWidgetLineColor.removeActionListener(this);
        fWidgetLineColor.setValue(s);
        fWidgetLineColor.addActionListener(this);
    }
    
    
    /* TEXTS methods */
    protected void onFontNameChanged() {
        // Like the line color, the font name string goes to the settings unchanged.
        String value = fWidgetFontName.getValue();             
        fPrintSettings.setFontName(this, value);
    }

    /**
     * Same guard as setLineColor: the widget is updated while this panel is not listening to it.
     */
    protected void setFontName(String name) {
        fWidgetFontName.removeActionListener(this);
        fWidgetFontName.setValue(name);
        fWidgetFontName.addActionListener(this);
    }

    /**
     * Same logic as onLineWidthChanged applied to font size: empty text falls back to "screen",
     * and the type is written before the value. Example: fixed selected with "8" gives type
     * "fixed" and size 8.0, with no conversion of the points value.
     */
    protected void onFontSizeChanged() {
        if (fRadFontSizeScreen.isSelected()) {
            fTextFontSizeScale.setEnabled(false);
            fTextFontSizeFixed.setEnabled(false);

            fPrintSettings.setFontSizeType(this, "screen");
        }
        else if (fRadFontSizeScale.isSelected()) {
            fTextFontSizeScale.setEnabled(true);
            fTextFontSizeFixed.setEnabled(false);
            
            String s = fTextFontSizeScale.getText().trim();
            if (s.equals(""))
                fPrintSettings.setFontSizeType(this, "screen");
            else {
                fPrintSettings.setFontSizeType(this, "scale");
                fPrintSettings.setFontSize(this, new Double(s.toString()));
            }
        }
        else if (fRadFontSizeFixed.isSelected()) {
            fTextFontSizeScale.setEnabled(false);
            fTextFontSizeFixed.setEnabled(true);

            String s = fTextFontSizeFixed.getText().trim();
            if (s.equals(""))
                fPrintSettings.setFontSizeType(this, "screen");
            else {
                fPrintSettings.setFontSizeType(this, "fixed");
                fPrintSettings.setFontSize(this, new Double(s.toString()));
            }
        }
    }
    
    /**
     * Mirrors setLineWidth for the five font size controls. fontSize is read only for "scale" and
     * "fixed", and an unknown type leaves the widgets as they are.
     */
    protected void setFontSize(String sizeType, Double fontSize) {
        fRadFontSizeScreen.removeActionListener(this);
        fRadFontSizeScale.removeActionListener(this);
        fRadFontSizeFixed.removeActionListener(this);
        fTextFontSizeScale.removeActionListener(this);
        fTextFontSizeFixed.removeActionListener(this);

        if (sizeType.equals("screen")) {
            fRadFontSizeScreen.setSelected(true);
            fTextFontSizeScale.setEnabled(false);
            fTextFontSizeFixed.setEnabled(false);
        }
        else if (sizeType.equals("scale")) {
            fRadFontSizeScale.setSelected(true);
            fTextFontSizeScale.setEnabled(true);
            fTextFontSizeFixed.setEnabled(false);
            fTextFontSizeScale.setText(fontSize.toString());
        }
        else if (sizeType.equals("fixed")) {
            fRadFontSizeFixed.setSelected(true);
            fTextFontSizeScale.setEnabled(false);
            fTextFontSizeFixed.setEnabled(true);
            fTextFontSizeFixed.setText(fontSize.toString());
        }

        fRadFontSizeScreen.addActionListener(this);
        fRadFontSizeScale.addActionListener(this);
        fRadFontSizeFixed.addActionListener(this);
        fTextFontSizeScale.addActionListener(this);
        fTextFontSizeFixed.addActionListener(this);
    }

    /**
     * Index 0 stores "", and any other index stores the item text unchanged. Unlike line style
     * there is no translation table, so setFontAngle can select by the same string.
     */
    protected void onFontAngleChanged() {
        String item;
        
        if (fComboFontAngle.getSelectedIndex() == 0) // "Default"
            fPrintSettings.setFontAngle(this, "");
        else {
            item = (String)fComboFontAngle.getSelectedItem();
            fPrintSettings.setFontAngle(this, item);
        }
    }
    
    /**
     * "" selects the default entry. Any other string is passed to setSelectedItem, which on a
     * non-editable JComboBox leaves the selection unchanged if the string is not among the items.
     */
    protected void setFontAngle(String fontAngle) {
        fComboFontAngle.removeActionListener(this);
        
        if (fontAngle.equals(""))
            fComboFontAngle.setSelectedIndex(0);
        else {
            fComboFontAngle.setSelectedItem(fontAngle);
        }
        fComboFontAngle.addActionListener(this);
    }

    /**
     * Same scheme as onFontAngleChanged: index 0 stores "", and other entries store their own
     * text.
     */
    protected void onFontWeightChanged() {
        String item;
        
        if (fComboFontWeight.getSelectedIndex() == 0) // "Default"
            fPrintSettings.setFontWeight(this, "");
        else {
            item = (String)fComboFontWeight.getSelectedItem();
            fPrintSettings.setFontWeight(this, item);
        }
    }
    
    /**
     * Same scheme as setFontAngle, with the weight combo detached from this panel during the
     * change.
     */
    protected void setFontWeight(String fontWeight) {
        fComboFontWeight.removeActionListener(this);
        
        if (fontWeight.equals(""))
            fComboFontWeight.setSelectedIndex(0);
        else {
            fComboFontWeight.setSelectedItem(fontWeight);
        }
        fComboFontWeight.addActionListener(this);
    }

    /**
     * The font color string is forwarded unchanged, as the line color is.
     */
    protected void onFontColorChanged() {
        String value = fWidgetFontColor.getValue();             
        fPrintSettings.setFontColor(this, value);
    }
  
    /**
     * Updates the widget without notifying this panel, so the new color is not written back to the
     * settings.
     */
    protected void setFontColor(String s) {
        fWidgetFontColor.removeActionListener(this);
        fWidgetFontColor.setValue(s);
        fWidgetFontColor.addActionListener(this);
    }
}
