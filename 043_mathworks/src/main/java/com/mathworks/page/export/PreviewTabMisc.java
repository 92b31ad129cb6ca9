/*
 * Builds a Swing panel for miscellaneous export settings (axes tick and limit mode, renderer,
 * resolution, and the UI and ActiveX printing flags) and keeps it in step with a shared
 * PrintExportSettings model in both directions. actionPerformed routes each control's event to an
 * on...Changed method that writes one value to the model; propertyChange routes model properties
 * to set... methods that update the controls. On/off choices travel as Double 0.0 or 1.0 and are
 * read back with a 0.5 threshold, and renderer codes are translated to and from display strings
 * through fLocalRenderer. Construction registers with the model first and then builds the controls
 * on the event dispatch thread.
 */
package com.mathworks.page.export;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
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

/**
 * This panel contains the pane that allows the user to edit miscellaneous
 * export settings.
 *
 */
public class PreviewTabMisc extends MJPanel
    implements ActionListener, PropertyChangeListener {
   
    /**
     * Shared model written by the handlers; propertyChange acts only on events whose source is
     * this object.
     */
    private PrintExportSettings fPrintSettings;
    
    private MJComboBox fComboRenderer;
    
    /**
     * Editable resolution combo; its first item, sAuto, stands for the model value 0.
     */
    private MJComboBox fComboResolution;
    
    /**
     * Translated renderer names, index-aligned with PrintExportSettings.RENDERER_CODE_ARRAY and
     * filled in createUI.
     */
    private String[] fLocalRenderer;

    private MJRadioButton fRadBtnAxesRecompute;
    
    private MJRadioButton fRadBtnAxesScreen;
    
    private MJCheckBox fCheckboxPrintUI;
    
    private MJCheckBox fCheckboxPrintActiveX;

    /**
     * Constructor
     */
    public PreviewTabMisc(PrintExportSettings printSettings) {
        super();
        fPrintSettings = printSettings;
        fPrintSettings.addPropertyChangeListener(this);
        // Off the event dispatch thread, createUI is wrapped in a Runnable and handed to
        // SynchronousInvokeUtility so the components are built on that thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            Runnable runInit = new Runnable() {
                public void run() {
                    createUI();
                }
            };
            SynchronousInvokeUtility.queueSynchronousEvent(
                   new SynchronousInvokeUtility.SynchronousEventAdapter(runInit));
        } else {
            createUI();
        }
    } 
    
    /**
     * Lays out the axes group in row 0 across two columns, the rendering group in row 1, and a
     * filler in row 2 that takes all spare height.
     */
    private void createUI() {
        setLayout(new GridBagLayout());
        
        // -------- The Axes/ticks panel -------- 
        
        int row = 0;
        // Axes Ticks and Limits mode panel
        MJPanel jpanelAxes = new MJPanel();
        jpanelAxes.setBorder(new TitledBorder(
                PrintExportPanel.sResHandle.getString("groupbox.axisGroup")));
        jpanelAxes.setLayout(new GridBagLayout());
        fRadBtnAxesRecompute = new MJRadioButton(PrintExportPanel.sResHandle
                .getString("checkbox.recalcAxesLimits"));
        fRadBtnAxesRecompute.setName("RadBtn_AxesRecompute");
        
        add(jpanelAxes, new GridBagConstraints(0, row++, 2, 1, 1, 0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(10, 6, 3, 6), 0, 0));
        
        fRadBtnAxesScreen = new MJRadioButton(PrintExportPanel.sResHandle
                .getString("checkbox.freezeAxesLimits"));
        fRadBtnAxesScreen.setName("RadBtn_AxesScreen");
        
        // A button group keeps recompute and freeze mutually exclusive, matching the single 0.0 or
        // 1.0 model value.
        ButtonGroup radGrp = new ButtonGroup();

        radGrp.add(fRadBtnAxesRecompute);
        radGrp.add(fRadBtnAxesScreen);
                       
        jpanelAxes.add(fRadBtnAxesRecompute, new GridBagConstraints(0, 0,
                1, 1, 1, 0, 
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(3, 3, 0, 3), 0, 0));
        
        jpanelAxes.add(fRadBtnAxesScreen, new GridBagConstraints(0, 1,
                1, 1, 1, 0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(3, 3, 3, 3), 0, 0));
       
        fRadBtnAxesRecompute.addActionListener(this);
        fRadBtnAxesScreen.addActionListener(this);
       
       
        // ----------The rendering panel ----------
        MJPanel jpanelRendering = new MJPanel();
        jpanelRendering.setLayout(new GridBagLayout());
        jpanelRendering.setBorder(new TitledBorder(
                PrintExportPanel.sResHandle
                .getString("groupbox.rendering")));
        add(jpanelRendering, new GridBagConstraints(0, row++, 1, 1, 1, 0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(3, 6, 3, 3), 0, 0));
        
        // Renderer
        fComboRenderer = new MJComboBox();
        fComboRenderer.setName("Combo_Renderer");
        fComboRenderer.setEditorColumnCount(10);
        
        fComboResolution = new MJComboBox();
        fComboResolution.setName("Combo_Resolution");
        fComboResolution.setEditorColumnCount(6);
        fComboResolution.setEditable(true);
        fComboResolution.addItem(PrintExportPanel.sAuto);
        fComboResolution.addItem("150");
        fComboResolution.addItem("300");
        fComboResolution.addItem("600");
               
        // Attached after the presets are added, as the renderer listener below is, so filling the
        // combo does not write a resolution.
        fComboResolution.addActionListener(this);
        
        MJLabel labelRenderer = new MJLabel(
            PrintExportPanel.sResHandle.getString("label.renderer"));
        MJLabel labelResolution = new MJLabel(
            PrintExportPanel.sResHandle.getString("label.resolution"));
        
        jpanelRendering.add(labelRenderer, new GridBagConstraints(0, 0,
                1, 1, 0, 0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(9, 3, 6, 3), 0, 0));

        jpanelRendering.add(fComboRenderer, new GridBagConstraints(1, 0,
                1, 1, 1, 0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(6, 3, 6, 3), 0, 0));
        
        jpanelRendering.add(labelResolution, new GridBagConstraints(0, 1,
                1, 1, 0, 0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(6, 3, 0, 3), 0, 0));
        
        jpanelRendering.add(fComboResolution, new GridBagConstraints(1, 1,
                1, 1, 1, 0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 0, 3), 0, 0));
        
        // Now load the localized strings and build the look up tables
        int rendMax = PrintExportSettings.RENDERER_CODE_ARRAY.length;
        // One translated entry per renderer code in the same order, so index i in either array
        // names the same renderer.
        fLocalRenderer = new String[rendMax];

        for (int i = 0; i < rendMax; i++) {
            fLocalRenderer[i] =
                PrintExportPanel.sResHandle
                   .getString(PrintExportSettings.RENDERER_CODE_ARRAY[i]);
            // The combo holds only translated names, so onRendererChanged must map the selection
            // back to a code.
            fComboRenderer.addItem(fLocalRenderer[i]);
        }
        // Attached only now, so filling the combo does not send its first entry to the settings.
        fComboRenderer.addActionListener(this);
           
        fCheckboxPrintUI = new MJCheckBox(
                PrintExportPanel.sResHandle.getString("checkbox.fControls"));
        fCheckboxPrintUI.setName("ChkBox_PrintUI");
        fCheckboxPrintActiveX = new MJCheckBox(
                PrintExportPanel.sResHandle.getString("checkbox.fActiveX"));     
        fCheckboxPrintActiveX.setName("ChkBox_PrintActiveX");
     
        // The PrintUI checkbox spans both columns of row 2 beneath the renderer and resolution
        // rows.
        jpanelRendering.add(fCheckboxPrintUI, new GridBagConstraints(0, 2,
                2, 1, 1, 0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(3, 6, 3, 3), 0, 0)); 
   
        // The ActiveX checkbox is not placed and stays disabled
        fCheckboxPrintActiveX.setEnabled(false);
        
        fCheckboxPrintUI.addActionListener(this);
        // The ActiveX checkbox keeps a listener although disabled; setPrintActiveX still sets its
        // state from the model.
        fCheckboxPrintActiveX.addActionListener(this);
       
        // --------- Push down all extra space ---------- 
        MJPanel dummy = new MJPanel();
        add(dummy, new GridBagConstraints(0, row++, 2, 1, 1, 1,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
    }
    
    /**
     * Listen to all the controls.  There is some logic related to 
     * all of these so it is easier to have them all in the same place.
     */
    public void actionPerformed(ActionEvent evt) {
        // Both axes buttons go to one handler, which reads only the freeze button's state.
        Object source = evt.getSource();

        if (source.equals(fComboRenderer)) {
            onRendererChanged();
        }
        else if (source.equals(fComboResolution) ) {
            onResolutionChanged();
        }
        else if (source.equals(fRadBtnAxesScreen)) {
            onAxesLimsTicksChanged();
        }
        else if (source.equals(fRadBtnAxesRecompute)) {
            onAxesLimsTicksChanged();
        }
        else if (source.equals(fCheckboxPrintUI)) {
            onPrintUIChanged();
        }
        else if (source.equals(fCheckboxPrintActiveX) ) {
            onPrintActiveXChanged();
        }
    }

    /**
     * When the property changes in the model, update this view.
     */
    public void propertyChange(PropertyChangeEvent ev) {
        String prop = ev.getPropertyName();
        Object newval = ev.getNewValue();
        
        // check that it is for me
        if (ev.getSource() != fPrintSettings) {
            return;
        }   
        // New values are cast by property: Renderer must be a String and the rest Double,
        // otherwise ClassCastException; a null value makes the set methods throw
        // NullPointerException.
        if (prop.equals("Renderer")) {
            setRenderer((String) newval);
        }
        else if (prop.equals("DPI")) {
            setResolution(((Double) newval));
        }
        else if (prop.equals("AxesFreezeTicks")) {
            setAxesLimsTicks((Double) newval);
        }
        else if (prop.equals("PrintUI")) {
            setPrintUI((Double) newval);
        }
        else if (prop.equals("PrintActiveX")) {
            setPrintActiveX((Double) newval);
        }
    }

    
    /**
     * Set the new renderer in the model, from the UI.
     */
    private void onRendererChanged() {
        // convertL10n gets the localized array before the code array here, and setRenderer passes
        // them the other way round for the opposite direction.
        String sRend = (String) fComboRenderer.getSelectedItem();
        String arg =  PrintExportPanel.convertL10n(sRend, fLocalRenderer,
               PrintExportSettings.RENDERER_CODE_ARRAY);
        fPrintSettings.setRenderer(this, arg);
    }
    
    /**
     * Get resolution choice out of UI and send it to the model
     */
    private void onResolutionChanged() {
        
        
        // The 'auto' value in the model is 0
        Double res;
        // An editable combo can return typed text; anything other than sAuto goes through
        // convertToDoubleOrZero.
        String sRes = (String) fComboResolution.getSelectedItem();
        if (sRes.equals(PrintExportPanel.sAuto)) {
            res = new Double(0.0);
        }
        else {
            res = PrintExportSettings.convertToDoubleOrZero(sRes);
        }
        fPrintSettings.setResolution(this, res);
    }
        
   
    /**
     * Localize the renderer and put it in the UI
     * @param sRend model value
     */
    private void setRenderer(String sRend) {
        // JComboBox.setSelectedItem fires an action event, so the listener is detached to keep the
        // model value from being written back.
        fComboRenderer.removeActionListener(this);
        String sDisp = PrintExportPanel.convertL10n(sRend,
               PrintExportSettings.RENDERER_CODE_ARRAY, fLocalRenderer);
        fComboRenderer.setSelectedItem(sDisp);
        fComboRenderer.addActionListener(this);
    }
    
    /**
     * Set the resolution.
     * @param res resolution value in DPI (or 0.0 for auto)
     */
    private void setResolution(Double res) {
        fComboResolution.removeActionListener(this);
        // 0.0 in model means 'auto'
        if (res.doubleValue() == 0.0) {
            fComboResolution.setSelectedItem(PrintExportPanel.sAuto);
        }
        else {
            // Double.toString gives text such as "300.0", which differs from the preset "300", so
            // the value is shown as text in the editor and no preset becomes selected.
            fComboResolution.setSelectedItem(res.toString());
        }
        fComboResolution.addActionListener(this);
    }
    
    /**
     * Values above 0.5 mean freeze. Example: 1.0 selects the freeze button and clears recompute,
     * and 0.0 does the reverse; both are set explicitly.
     */
    private void setAxesLimsTicks(Double axLims) {
        // axLims: 0.0 (recompute) 1.0 is freeze
        boolean state = axLims.doubleValue() > 0.5;
        
        fRadBtnAxesRecompute.setSelected(!state);
        fRadBtnAxesScreen.setSelected(state);
    }
    
    private void onAxesLimsTicksChanged() {
        // Freeze selected sends 1.0, otherwise 0.0, the inverse of the threshold in
        // setAxesLimsTicks.
        Double axTicks = fRadBtnAxesScreen.isSelected() ? 
                new Double(1.0) : new Double(0.0);
        fPrintSettings.setAxesTicksLims(this, axTicks);
    }
    
    private void onPrintUIChanged() {
        // Checked sends 1.0 and unchecked 0.0; setPrintUI reads the value back with a 0.5
        // threshold.
        Double ui = fCheckboxPrintUI.isSelected() ? 
                new Double(1.0) : new Double(0.0);
        fPrintSettings.setPrintUI(this, ui);
    }

    private void onPrintActiveXChanged() {
        Double activex = fCheckboxPrintActiveX.isSelected() ? 
               new Double(1.0) : new Double(0.0);
        // Sends 1.0 when checked and 0.0 otherwise; setPrintActiveX reads the value back with the
        // same threshold.
        fPrintSettings.setPrintActiveX(this, activex);
    }
    
    private void setPrintUI(Double ui) {
        // As in setRenderer, the listener is detached while the model value is applied, so the
        // change cannot reach onPrintUIChanged.
        boolean state = ui.doubleValue() > 0.5;
        fCheckboxPrintUI.removeActionListener(this);
        fCheckboxPrintUI.setSelected(state);
        fCheckboxPrintUI.addActionListener(this);
    }

    private void setPrintActiveX(Double activex) {
        // Values above 0.5 check the box; the listener is detached during the update as in
        // setPrintUI.
        boolean state = activex.doubleValue() > 0.5;
        fCheckboxPrintActiveX.removeActionListener(this);
        fCheckboxPrintActiveX.setSelected(state);
        fCheckboxPrintActiveX.addActionListener(this);
    }
    
}
