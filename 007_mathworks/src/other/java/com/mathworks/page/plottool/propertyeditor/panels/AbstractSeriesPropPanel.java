/*
 * Base property panel for a plot series. It has a display name field, an optional plot type combo,
 * a data source panel with one row per primary argument of the plot signature, a subclass-built
 * appearance panel and a button panel. The constructor builds every piece once. layoutControls
 * then places the pieces in a side-by-side or a stacked arrangement, chosen by the property
 * editor's options, and reruns whenever those options or the editor change. Picking a new plot
 * type runs MATLAB's changeseriestype off the event thread and then selects the returned objects
 * through selectobject. The combo stays disabled until that finishes. fIgnorePlotTypeChangeEvents
 * mutes the listener while code refills or resets the combo.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlwidgets.graphics.PlotArgDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.PropertyEditor;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.DataSourceControl;
import com.mathworks.page.plottool.propertyeditor.controls.TextControl;
import com.mathworks.widgets.FormPanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Base property panel for plot series.
 */
public abstract class AbstractSeriesPropPanel extends PropertyPanel {
    /**
     * Each constant carries three values. The localized label is returned by toString, so it is
     * what the combo shows and the key of the icon table. The MATLAB type name is sent to
     * changeseriestype. The PlotMetadata id is used to fetch the constant's icon.
     */
    public static enum PLOTTYPE {
        LINE(PropertyEditorResources.getBundle().getString("value.line"), "line", "plot"),
        BAR(PropertyEditorResources.getBundle().getString("value.bar"), "bar", "bar"),
        AREA(PropertyEditorResources.getBundle().getString("value.area"), "area", "area"),
        STAIRS(PropertyEditorResources.getBundle().getString("value.stairs"), "stairs", "stairs"),
        STEM(PropertyEditorResources.getBundle().getString("value.stem"), "stem", "stem");

        // Plot type
        private String iPlotType;
        // Localized plot type label shown to the user
        private String iPlotTypeLabel;
        // PlotMetadata ID
        private String iPlotMetadataID;

        PLOTTYPE(String plotTypeCaption, String plotType, String id) {
            iPlotType = plotType;
            iPlotTypeLabel = plotTypeCaption;
            iPlotMetadataID = id;
        }

        public String toString() {
            return iPlotTypeLabel;
        }

        private String getMatlabPlotType() {
            return iPlotType;
        }
        
        private String getPlotMetadataID() {
            return iPlotMetadataID;
        }

        /**
         * Matches against the MATLAB type name, ignoring case. For example, "Area" or "AREA" both
         * give AREA. Returns null when no constant matches, and a null argument throws on
         * toLowerCase.
         */
        static PLOTTYPE getMatchingPlotType(final String plotType) {
            for (PLOTTYPE type : PLOTTYPE.values()) {
                if (plotType.toLowerCase()
                        .equals(type.getMatlabPlotType().toLowerCase())) {
                    return type;
                }
            }
            return null;
        }
    }

    // The new type being changed to
    protected String fNewSeriesType;

    /**
     * Set to true around every programmatic change to the combo, so that actionPerformed returns
     * at once instead of starting a series type change.
     */
    protected boolean fIgnorePlotTypeChangeEvents = false;

    protected MJComboBox fPlotTypeCB;
    protected MJLabel    fPlotTypeLabel;

    protected TextControl fNameTF;
    protected MJLabel    fNameLabel;

    // Panels created by the subclasses
    protected MJPanel    fDataSourcesPanel;
    protected MJPanel    fAppearancePanel;

    // Button panel
    protected JPanel fButtonPanel;

    protected abstract String getPlotType();

    protected String getSeriesName() {
        // For example, a getPlotType() of "Area" gives "AreaSeries" here and "AreaGroup" from
        // getGroupName().
        return getPlotType() + "Series";
    }
    protected String getGroupName() { return getPlotType() + "Group"; }


    protected boolean usesPlotTypeControl() { return false; }

    /**
     * Create a panel containing appearance properties
     */
    protected abstract void createAndLayoutAppearanceControls(MJPanel appearancePanel);

    protected abstract com.mathworks.mlwidgets.graphics.PlotSignature getPlotSignature();
    
    /**
     * Order matters here. getPlotType, usesPlotTypeControl, getPlotSignature and
     * createAndLayoutAppearanceControls are all called from this constructor, so overrides run
     * before the subclass's own fields are initialised. This class's field initialisers, such as
     * fIcons and fPlotTypeCBLsnr, have already run by this point.
     */
    public AbstractSeriesPropPanel() {
        super();

        fNameTF = new TextControl("DisplayName", this, getPlotType());
        fNameTF.setWidth(60);
        protectSizeFromGridBag(fNameTF);
        
        fNameLabel = new MJLabel(PropertyEditorResources.getBundle().getString(
                "label.displayname"));
        fPlotTypeLabel = new MJLabel(PropertyEditorResources.getBundle().getString(
                "label.plottype"));
        if (usesPlotTypeControl()) {
            // createPlotTypeControl assigns fPlotTypeCB itself. When the control is not used,
            // fPlotTypeCB stays null, and every later use of it is guarded by
            // usesPlotTypeControl().
            fPlotTypeCB = (MJComboBox) createPlotTypeControl();
        }
        
        fAppearancePanel  = createAppearancePanel();
        fDataSourcesPanel = createDataSourcesPanel();
        fButtonPanel = createButtonPanel(true);

        // The layout must be set before layoutControls adds components with GridBagConstraints.
        this.setLayout(new GridBagLayout());
        layoutControls();
    }

    protected JComponent createPlotTypeControl() {
        // The icons must be loaded before the renderer is installed, because the renderer looks
        // each one up by label.
        createIcons();
        
        fPlotTypeCB = new MJComboBox(PLOTTYPE.values());
        // The selection is set before the listener is attached, so the initial selection does not
        // start a type change. If getPlotType() matches no constant, the selected item is null.
        fPlotTypeCB.setSelectedItem(PLOTTYPE.getMatchingPlotType(getPlotType()));
        fPlotTypeCB.setRenderer(new PlotTypeRenderer());
        fPlotTypeCB.addActionListener(fPlotTypeCBLsnr);

        protectSizeFromGridBag(fPlotTypeCB);
        fPlotTypeCB.setName("fPlotTypeCB"); //$NON-NLS-1$
        
        return fPlotTypeCB;
    }
    
    protected boolean isPropertyRequired(PlotArgDescriptor pd) {
        // Only REQUIRED arguments count as required. Every other RequiredType gets an optional
        // data source control with a mode property.
        return (pd.getRequired() == PlotArgDescriptor.RequiredType.REQUIRED);
    }

    /**
     * Create the panel containing the data source elements
     */
    protected MJPanel createDataSourcesPanel() {
        // Add the input data controls
        FormPanel dataPanel = new FormPanel();
        dataPanel.setRightAligned(false);
        dataPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(3, 3, 3, 3)));
        // Adds one form row per primary argument, in the order the signature gives them.
        PlotArgDescriptor[] argDescs = getPlotSignature().getPrimaryArgs();

        for (int c = 0; c < argDescs.length; c++) {
            DataSourceControl dsc;
            final boolean reqd = isPropertyRequired(argDescs[c]);

            MJLabel label = new MJLabel(argDescs[c].getLabel() + ":");
            // An argument whose property name is P is bound to the property "PSource". If P is
            // optional, it is also bound to "PMode".
            String pn = argDescs[c].getPropertyName() + "Source";
            
            dsc = new DataSourceControl(pn, this, !reqd, getPlotType());

            if (!reqd) {
                dsc.setModePropertyName(argDescs[c].getPropertyName() + "Mode");
            }
            
            dsc.setWidth(60);
            dataPanel.addRow(label, dsc, 1);
        }

        return dataPanel;
    }

    /**
     * Create the panel containing appearance elements
     */
    protected MJPanel createAppearancePanel() {
        MJPanel panel = new MJPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(3, 3, 3, 3)));
        // The subclass fills the panel here, while the constructor is still running.
        createAndLayoutAppearanceControls(panel);
        return panel;
    }

    protected void layoutControls() {
        // The same component instances are placed again on every call, so the old placement is
        // cleared first to keep them from being added twice.
        this.removeAll();

        GridBagConstraints labelConst = createLabelGBC();
        GridBagConstraints ctrlConst  = createControlGBC();

        // Controls get 4 pixels more space on the right than on the left.
        ctrlConst.insets = new java.awt.Insets(
                VERT_SPACE,  HORIZ_SPACE,
                VERT_SPACE, HORIZ_SPACE + 4);

        labelConst.gridx = 0;
        ctrlConst.gridx = 1;

        // --- NAME ---
        ctrlConst.gridy = 0;
        labelConst.gridy = 0;
        this.add(fNameLabel, labelConst);

        // Depending on what we're showing, the appearance and button panel will move around.
        // We'll use these constraints for that
        GridBagConstraints newAppearanceConstraints = new GridBagConstraints();
        newAppearanceConstraints.anchor = GridBagConstraints.NORTHWEST;

        GridBagConstraints buttonConst = createBottomSpacerGBC();
        buttonConst.gridx = 0;

        GridBagConstraints buttonPanelConst = createButtonGBC();
        
        // A null editor takes the side-by-side branch, which is what happens during construction,
        // before setPropertyEditor is called. The other branch is reached only with a non-null
        // editor, so it calls the editor directly.
        if (fPropertyEditor == null || fPropertyEditor.isShowDataSources()) {
            // Layout out controls side by side - name and data sources on the left column, plot type and appearance on the right.
            fNameTF.setWidth(30);
            this.add(fNameTF, ctrlConst);
            
            // --- DATA SOURCES ----
            newAppearanceConstraints.insets = new java.awt.Insets(
                VERT_SPACE + 2, 0, 0, HORIZ_SPACE + 4);
            // In this arrangement, the data sources take columns 0 and 1, rows 1 to 2. The plot
            // type label and combo sit in row 0, columns 2 and 3. The appearance panel takes
            // columns 2 and 3, rows 1 to 3.
            newAppearanceConstraints.gridx = 0;
            newAppearanceConstraints.gridy = 1;
            newAppearanceConstraints.gridwidth = 2;
            newAppearanceConstraints.gridheight = 2;
            newAppearanceConstraints.fill = GridBagConstraints.HORIZONTAL; 
            newAppearanceConstraints.weightx = 1.0;
            this.add(fDataSourcesPanel, newAppearanceConstraints);
            
            // --- PLOT TYPE ---
            if (fPropertyEditor != null && fPropertyEditor.isShowPlotType() &&
                usesPlotTypeControl()) {
                // Over to the first control
                ctrlConst.gridy = 0;
                labelConst.gridy = 0;
                
                // The label is one grid column over
                labelConst.gridx = 2;
                this.add(fPlotTypeLabel, labelConst);

                ctrlConst.gridx = 3;
                ctrlConst.fill = GridBagConstraints.NONE;
                ctrlConst.weightx = 0;

                // The combo is wrapped in a one-cell GridLayout panel, and that wrapper is what
                // this cell sizes.
                MJPanel ctrlP = new MJPanel(new GridLayout(1, 1));
                ctrlP.add(fPlotTypeCB);

                protectSizeFromGridBag(ctrlP);
                this.add(ctrlP, ctrlConst);
            }

            // --- APPEARANCE ---
            newAppearanceConstraints.gridx = 2;
            newAppearanceConstraints.gridy = 1;
            newAppearanceConstraints.insets = new java.awt.Insets(
                    VERT_SPACE + 2, 0, 0, 0);
            newAppearanceConstraints.gridwidth = 2;
            newAppearanceConstraints.gridheight = 3;
            newAppearanceConstraints.fill = GridBagConstraints.NONE;
            newAppearanceConstraints.weightx = 0;
            this.add(fAppearancePanel, newAppearanceConstraints);
            
            // --- BUTTON SPACER PANEL ---
            buttonConst.gridy = 5;
            // An empty label in row 5 with the bottom spacer constraints sits under the other
            // components.
            this.add(new MJLabel(""), buttonConst); //$NON-NLS-1$

            // --- BUTTON PANEL ---
            buttonPanelConst.gridx = 5;
            this.add(fButtonPanel, buttonPanelConst);

        } else {
            // Stacked arrangement: the name is in row 0, the plot type is in row 1 when shown, and
            // the appearance panel follows in row 1 or 2. The name field is wider here because it
            // is the only control on its row.
            fNameTF.setWidth(150);
            
            // Data sources are off, name is in its own row
            ctrlConst.fill = GridBagConstraints.NONE;
            ctrlConst.weightx = 0;
            this.add(fNameTF, ctrlConst);
            
            if (fPropertyEditor.isShowPlotType() && usesPlotTypeControl()) {
                ctrlConst.gridy = 1;
                labelConst.gridy = 1;
                this.add(fPlotTypeLabel, labelConst);
                // Unlike the side-by-side branch, the combo is added directly, without a wrapper
                // panel.
                this.add(fPlotTypeCB, ctrlConst);

                newAppearanceConstraints.gridy = 2;
            } else {
                newAppearanceConstraints.gridy = 1;
            }

            // --- APPEARANCE ---
            newAppearanceConstraints.gridwidth = 2;
            newAppearanceConstraints.insets = new java.awt.Insets(
                    VERT_SPACE + 2, 0, 0, 0);
            newAppearanceConstraints.fill = GridBagConstraints.NONE;
            newAppearanceConstraints.weightx = 0;
            this.add(fAppearancePanel, newAppearanceConstraints);
            
            // --- BUTTON SPACER PANEL ---
            buttonConst.gridy = 5;
            this.add(new MJLabel(""), buttonConst); //$NON-NLS-1$

            // --- BUTTON PANEL ---
            buttonPanelConst.gridx = 2;
            this.add(fButtonPanel, buttonPanelConst);
        }

    }

    public void setPropertyEditor(PropertyEditor pe) {
        // The layout is redone after the superclass stores the editor, because layoutControls
        // reads its options from fPropertyEditor.
        super.setPropertyEditor(pe);

        // they've changed the options, we may need to redo the layout
        layoutControls();
    }

    public void setShowDataSources(boolean show) {
        // they've changed the options, we may need to redo the layout
        layoutControls();
    }
    
    public void setShowPlotType(boolean show) {
        // they've changed the options, we may need to redo the layout
        layoutControls();
    }
    
    /**
     * Update the plot type control when the selection changes
     */
    public void setObject(Object o) {
        super.setObject(o);

        if (usesPlotTypeControl()) {
            // The refill is deferred to the event thread. The flag is raised around it because
            // removing and adding items changes the selection, which would otherwise start a type
            // change. A null fObjects counts as zero series, so all five types are offered.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fIgnorePlotTypeChangeEvents = true;
                    fPlotTypeCB.removeAllItems();
                    final int numberOfSeries = (fObjects == null) ? 0 : fObjects.length;
                    updatePlotTypeCombo(fPlotTypeCB, getPlotType(), numberOfSeries);
                    fIgnorePlotTypeChangeEvents = false;
                }
            });
        }
    }
    /**
     * This is the method which fills the plot type combo box.  It filters the
     * types of plots based on what the selected plot type is.  When two or
     * more series are selected, bar and area are only offered if they match
     * the selected plot type.
     * 
     * @param combo The combo box to fill
     * @param selectedPlot The plot type of the selected series
     * @param selectedCount How many items are shown in the inspector
     */
    public static void updatePlotTypeCombo(JComboBox combo, String selectedPlot, int selectedCount) {
        // With two or more series, BAR and AREA are offered only when they are the selected type.
        // For example, two "Line" series are offered LINE, STAIRS and STEM, while two "Bar" series
        // are offered LINE, BAR, STAIRS and STEM. One or zero series get all five types. This
        // method sets no flag itself, so callers must mute any listener on the combo.
        combo.removeAllItems();
        
        if (selectedCount >= 2) {
            // bar or area only if it matches the current type
            for (PLOTTYPE type : PLOTTYPE.values()) {
                if ((type == PLOTTYPE.BAR) || (type == PLOTTYPE.AREA)) {
                    if (PLOTTYPE.getMatchingPlotType(selectedPlot) == type) {
                        combo.addItem(type);
                    }
                }
                else {
                    combo.addItem(type);
                }
            }
        }
        else {
            combo.removeAllItems();
            for (PLOTTYPE type : PLOTTYPE.values()) { 
                combo.addItem(type);
            }
        }

        // Selects the entry matching selectedPlot. The result is null when the type has no match
        // or was filtered out.
        combo.setSelectedItem(PLOTTYPE.getMatchingPlotType(selectedPlot));
    }
    
    /**
     * Change the plot type
     */
    protected ActionListener fPlotTypeCBLsnr = new ActionListener() {
        // The combo is disabled before the MATLAB call and is re-enabled only on failure here or
        // in selectObjectLsnr. This keeps a second change from starting while one is pending.
        public void actionPerformed(ActionEvent e) {
            if (fIgnorePlotTypeChangeEvents){ return; }
            
            final MJComboBox cb = (MJComboBox) e.getSource();
            fNewSeriesType = ((PLOTTYPE )cb.getSelectedItem()).getMatlabPlotType();
            fPlotTypeCB.setEnabled(false);

            new MatlabWorker() {                                
                // Exceptions are caught and returned as the result, so the event thread side can
                // tell failure from success by type alone.
                public Object runOnMatlabThread() throws Exception {
                    try {
                        return Matlab.mtFeval("changeseriestype", new Object[] { fObjects, fNewSeriesType }, 0);
                    } catch (Exception exp) {
                        return exp;
                    }
                }
                
                public void runOnAWTEventDispatchThread(final Object result) {
                    // On failure, the combo is reset to the panel's current type under the flag so
                    // that no new change starts. It is then re-enabled and the MATLAB message is
                    // shown in an error dialog.
                    if (result instanceof Exception) {
                        // The change failed; restore the previous selection without a new change
                        fIgnorePlotTypeChangeEvents = true;
                        fPlotTypeCB.setSelectedItem(PLOTTYPE.getMatchingPlotType(getPlotType()));
                        fIgnorePlotTypeChangeEvents = false;
                        fPlotTypeCB.setEnabled(true);
                        MJOptionPane.showMessageDialog(null,
                                ((Exception) result).getMessage(),
                                "MATLAB Plot Error", //$NON-NLS-1$
                                JOptionPane.ERROR_MESSAGE);
                        
                    } else {
                        // On success, the code waits until MATLAB is idle and then asks
                        // selectobject to replace the selection with the converted objects.
                        // selectObjectLsnr finishes the sequence.
                        Matlab.whenMatlabIdle(new Runnable() {
                            public void run() {
                                // After the conversion, select the new object
                                fMatlab.feval("selectobject", new Object[] { result, "replace" }, 0, selectObjectLsnr);
                            }
                        });
                    }
                }
            }.start();
        }
    };
    
    protected MatlabListener selectObjectLsnr = new MatlabListener() {
        public void matlabEvent(MatlabEvent evt) {
            // A non-zero status is reported as a selectobject error. The combo is re-enabled in
            // both cases, so the panel cannot stay locked.
            if (evt.getStatus() != 0) {
                ErrorHandler.showMatlabError("selectobject", evt, fMatlab);
            }
            fPlotTypeCB.setEnabled(true);
        }
    };

    /**
     * Adds icons to plot types combo box
     */
    class PlotTypeRenderer extends DefaultListCellRenderer {
        public PlotTypeRenderer() {
            super();
            setHorizontalTextPosition(SwingConstants.TRAILING);
            setIconTextGap(4);
            setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 0));
        }
        
        /**
         * The icon is found under the item's toString label, the same key createIcons used. A
         * label with no entry gets a null icon and shows text only. A null value, such as an empty
         * selection, keeps the default rendering.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            JLabel comp = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            if (value == null) {
                return comp;
            }

            String iName = value.toString();
            comp.setText(iName);
            comp.setIcon((ImageIcon) fIcons.get(iName));
            return comp;
        }
    }
    /**
     * Maps each plot type's localized label to its small icon. It is filled by createIcons and
     * read by PlotTypeRenderer.
     */
    private Hashtable fIcons = new Hashtable();
    
    protected void createIcons() {
        for (PLOTTYPE type : PLOTTYPE.values()) {
            // Loads one icon per plot type from the small icon URL of the signature registered
            // under the type's PlotMetadata id.
            PlotSignature sig = PlotMetadata.getPlotSignature(type.getPlotMetadataID());
            ImageIcon icon = new ImageIcon(sig.getSmallIconURL());
            fIcons.put(type.toString(), icon);
        }
    }
}
