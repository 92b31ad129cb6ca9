package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlwidgets.graphics.PlotArgDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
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
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Abstract base class for property panels for various series types (line, bar, etc).
 */
public abstract class AbstractSeriesPropPanel extends PropertyPanel {

    /**
     * New series type useful after selection from combo box containing
     * different series types.
     */
    protected String fNewSeriesType;
    
    /**
     * Change events prompted by changing the object selection should not cause
     * further events. Use this flag to disable generation of these events.
     */
    protected boolean fIgnorePlotTypeChangeEvents = false;

    
    // Plot type, to create new series and change type.
    protected MJComboBox fPlotTypeCB;
    protected MJLabel fPlotTypeLabel;
    protected TextControl fNameTF;
    protected MJLabel fNameLabel;
    protected MJPanel fDataSourcesPanel;
    protected MJPanel fAppearancePanel;
    protected JPanel fButtonPanel;

    
    // Icons for plot types in combo box.
    private Hashtable fIcons = new Hashtable();

    /** 
     * Creates a new instance
     */
    public AbstractSeriesPropPanel() {
       // The calls below run overridable methods (usesPlotTypeControl, getPlotType,
       // getPlotSignature, createAndLayoutAppearanceControls) before subclass fields are
       // initialized, so overrides must not depend on them.
       super();

       // Name control
       fNameTF = new TextControl("DisplayName", this);
       fNameTF.setWidth(60);
       protectSizeFromGridBag(fNameTF);
 
	   // Display-name label
	   fNameLabel = new MJLabel(PropertyEditorResources.getBundle().getString("label.displayname"));

       // Plot type label
       fPlotTypeLabel = new MJLabel(PropertyEditorResources.getBundle().getString("label.plottype"));

       if (usesPlotTypeControl()) {
    	   // createPlotTypeControl already sets fPlotTypeCB, and an override must return an
    	   // MJComboBox. Without a plot type control the field stays null, and layoutControls adds
    	   // it only when usesPlotTypeControl returns true.
    	   fPlotTypeCB = (MJComboBox)createPlotTypeControl();
    	}
       
       // Appearance panel
       fAppearancePanel = createAppearancePanel();
       
       // Data sources panel
       fDataSourcesPanel = createDataSourcesPanel();
       
       // Buttons
       fButtonPanel = createButtonPanel(true);

       // Layout the controls
       setLayout(new GridBagLayout());
       // Every panel exists before this first layout. A null fPropertyEditor selects the layout
       // with the data sources panel.
       layoutControls();
    }
    
    /*
     * Get the plot type
     */
    protected abstract String getPlotType();
    
    /**
     * Does this plot series panel use a plot type control?
     */
    protected boolean usesPlotTypeControl() {
        return(false);
    }

    /*
     * Get the plot signature for this series type
     */
    protected abstract PlotSignature getPlotSignature();

    /*
     * Create and layout appearance controls.
     */
    protected abstract void createAndLayoutAppearanceControls(MJPanel panel);

    /**
     * Create plot type control
     */
    protected JComponent createPlotTypeControl() {
        // Icons are keyed by the same labels the combo box shows, so they must be loaded before
        // the renderer draws.
        createIcons();
        
        // Controls -- allow user to select what kind of series we're plotting
        fPlotTypeCB = new MJComboBox(
                new Object[]{
                	PropertyEditorResources.getBundle().getString("value.line"),
                	PropertyEditorResources.getBundle().getString("value.bar"),
                	PropertyEditorResources.getBundle().getString("value.area"),
                	PropertyEditorResources.getBundle().getString("value.stairs"),
                	PropertyEditorResources.getBundle().getString("value.stem")});
        // A non-editable combo box selects only an item equal to one of its entries. getPlotType
        // must therefore return one of these localized labels, or nothing is selected.
        fPlotTypeCB.setSelectedItem(getPlotType());
        fPlotTypeCB.setRenderer(new PlotTypeRenderer());
        // Added after the initial selection, so building the control sends no changeseriestype
        // call.
        fPlotTypeCB.addActionListener(fPlotTypeCBLsnr);
        protectSizeFromGridBag(fPlotTypeCB);
        
        return(fPlotTypeCB);
    }
    
    /**
     * Create and layout controls for data sources.
     */
    protected MJPanel createDataSourcesPanel() {
        FormPanel panel = new FormPanel();
        panel.setRightAligned(false);
        panel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEtchedBorder(),
            BorderFactory.createEmptyBorder(3, 3, 3, 3)));
        
        // Use plot signature to determine what to display here.
        PlotArgDescriptor[] argDesc = getPlotSignature().getPrimaryArgs();
        for (int i = 0; i < argDesc.length; i++) {
            
            
            // Anything other than REQUIRED counts as optional. For an argument named "X", the
            // control edits "XDataSource" and, when optional, also "XDataMode".
            boolean optional = argDesc[i].getRequired() != PlotArgDescriptor.RequiredType.REQUIRED;
            
            // Label
            MJLabel label = new MJLabel(argDesc[i].getLabel()+":");
            
            // Data source -- the most important!
            String dataSourceName = argDesc[i].getName() + "DataSource";
            DataSourceControl dataSourceControl = new DataSourceControl(dataSourceName, this, optional);
            if (optional) {
                dataSourceControl.setModePropertyName(argDesc[i].getName() + "DataMode");
            }
            dataSourceControl.setWidth(60);
            panel.addRow(label, dataSourceControl, 1);
        }
        
        return(panel);
    }

    /**
     * Create and layout controls for the appearance aspects.
     */
    protected MJPanel createAppearancePanel() {

        MJPanel panel = new MJPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEtchedBorder(),
            BorderFactory.createEmptyBorder(3, 3, 3, 3)));

        createAndLayoutAppearanceControls(panel);

        return(panel);
    }
    
    /**
     * Layout panel helper, depending on chosen options.
     */
    protected void layoutControls() {

        // Each call rebuilds the layout from the same component instances, so it can be repeated
        // whenever the display options change.
        removeAll();
        
        GridBagConstraints labelGBC = PropertyPanel.createLabelGBC();
        GridBagConstraints controlGBC = PropertyPanel.createControlGBC();
        controlGBC.insets = new Insets(VERT_SPACE, HORIZ_SPACE, VERT_SPACE, HORIZ_SPACE+2*2);

        controlGBC.gridy = labelGBC.gridy = 0;
        labelGBC.gridx = 0;
        controlGBC.gridx = 1;
        add(fNameLabel, labelGBC);
        
        GridBagConstraints lineGBC = new GridBagConstraints();
        lineGBC.anchor = GridBagConstraints.NORTHWEST;

        GridBagConstraints spacerGBC = PropertyPanel.createBottomSpacerGBC();
        spacerGBC.gridx = 0;

        GridBagConstraints buttonGBC = PropertyPanel.createButtonGBC();

        if ((fPropertyEditor != null) && (fPropertyEditor.isShowDataSources() == false)) {
            
            // No data sources. Show name and plot type controls at top.
            // Line panel will be on row 1, 2 depending on whether or not
            // the plot type control is visible.
            if (fPropertyEditor.isShowDataSources() == false) {

                controlGBC.fill = GridBagConstraints.NONE;
                controlGBC.weightx = 0;

                fNameTF.setWidth(150);
                add(fNameTF, controlGBC);
                
                if (fPropertyEditor.isShowPlotType() && usesPlotTypeControl()) {
                    controlGBC.gridy = labelGBC.gridy = 1;
                    add(fPlotTypeLabel, labelGBC);
                    add(fPlotTypeCB, controlGBC);
                    // The appearance panel goes directly below the last top row: row 2 with the
                    // plot type row, row 1 without it.
                    lineGBC.gridy = 2;
                } else {
                    lineGBC.gridy = 1;
                }

                lineGBC.gridwidth = 2;
                lineGBC.insets = new Insets(
                    VERT_SPACE + 2,
                    0,
                    0,
                    0);
                lineGBC.fill = GridBagConstraints.NONE;
                lineGBC.weightx = 0;
                add(fAppearancePanel, lineGBC);

                // Row 5 lies below every row used in either layout.
                spacerGBC.gridy = 5;
                add(new MJLabel(""), spacerGBC);

                buttonGBC.gridx = 2;
                add(fButtonPanel, buttonGBC);
            }

        } else {
        
            // Data source panel at left of panel. Adjust width of other 
            // controls accordingly
            
            fNameTF.setWidth(30);
            add(fNameTF, controlGBC);
            
            lineGBC.insets = new Insets(
                VERT_SPACE + 2,
                0,
                0,
                HORIZ_SPACE + 2*2);
            lineGBC.gridx = 0;
            lineGBC.gridy = 1;
            lineGBC.gridwidth = 2;
            lineGBC.gridheight = 2;
            lineGBC.fill = GridBagConstraints.HORIZONTAL;
            lineGBC.weightx = 1;
            // The data sources panel spans columns 0–1 and rows 1–2 and takes all extra width. The
            // appearance panel sits beside it in columns 2–3, rows 1–3.
            add(fDataSourcesPanel, lineGBC);

            // In this layout too, the plot type control appears only when an editor is set and
            // asks for it.
            if ((fPropertyEditor != null) && (fPropertyEditor.isShowPlotType() && usesPlotTypeControl())) {
                controlGBC.gridy = labelGBC.gridy = 0;
                labelGBC.gridx = 2;
                add(fPlotTypeLabel, labelGBC);
                controlGBC.gridx = 3;
                controlGBC.fill = GridBagConstraints.NONE;
                controlGBC.weightx = 0;
                add(fPlotTypeCB, controlGBC);
            }
            
            lineGBC.gridx = 2;
            lineGBC.gridy = 1;
            lineGBC.insets = new Insets(
                VERT_SPACE + 2,
                0,
                0,
                0);
            lineGBC.gridwidth = 2;
            lineGBC.gridheight = 3;
            lineGBC.fill = GridBagConstraints.NONE;
            lineGBC.weightx = 0;
            add(fAppearancePanel, lineGBC);
            spacerGBC.gridy = 5;
            add(new MJLabel(""), spacerGBC);
            buttonGBC.gridx = 5;
            add(fButtonPanel, buttonGBC);
        }
    }
    
    //--------------------------------
    // Listeners
    //--------------------------------
    
    public void setPropertyEditor(PropertyEditor pe) {
        super.setPropertyEditor(pe);
        layoutControls();
    }

    /**
     * The argument is ignored. layoutControls reads the setting from fPropertyEditor, which must
     * already hold the new value.
     */
    public void setShowDataSources(boolean show) {
        layoutControls();
    }

    /**
     * The argument is ignored here too; the setting is read from fPropertyEditor.
     */
    public void setShowPlotType(boolean show) {
        layoutControls();
    }

    public void setObject(Object obj) {
        super.setObject(obj);
        if (usesPlotTypeControl()) {
	        // This runs later on the event thread. The flag is set and cleared inside the same
	        // task, so only action events fired synchronously by setSelectedItem are ignored, and
	        // a new selection sends no changeseriestype call.
	        SwingUtilities.invokeLater(new Runnable()
	        {
	            public void run()
	            {
	                fIgnorePlotTypeChangeEvents = true;
	                fPlotTypeCB.setSelectedItem(getPlotType());
	                fIgnorePlotTypeChangeEvents = false;
	            }
	        });
        }
    }
    
    protected ActionListener fPlotTypeCBLsnr = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            if (fIgnorePlotTypeChangeEvents)
                return;
            
            MJComboBox cb = (MJComboBox) event.getSource();
            // The position of the selected entry picks the series type sent to changeseriestype;
            // the entries are in the order line, bar, area, stairs, stem.
            fNewSeriesType = new String[]{"line","bar","area","stairs","stem"}[cb.getSelectedIndex()];
            // Pass along the series list and the new series type.
            fMatlab.feval(
                "changeseriestype",
                new Object[] { fObjects, fNewSeriesType },
                1,  // Get return args
                changeSeriesTypeLsnr);
        }
    };

    protected MatlabListener changeSeriesTypeLsnr = new MatlabListener() {
        public void matlabEvent(MatlabEvent evt) {
            // A nonzero status is an error. On success, the returned series replace the current
            // selection.
            if (evt.getStatus() != 0) {
                ErrorHandler.showMatlabError("changeseriestype", evt, fMatlab);
            } else {
                // Replace the current selection with the result.
                fMatlab.feval(
                    "selectobject",
                    new Object[] { evt.getResult(), "replace" },
                    0,  // No return values
                    selectObjectLsnr);
            }
        }
    };

    
    protected MatlabListener selectObjectLsnr = new MatlabListener() {
        public void matlabEvent(MatlabEvent evt) {
            if (evt.getStatus() != 0) {
                ErrorHandler.showMatlabError("selectobject", evt, fMatlab);
            }
        }
    };
    
    
    /*
     * Combo-box renderer draws plot type icon as well as text.
     */
    class PlotTypeRenderer extends DefaultListCellRenderer
    {
        /*
         * Set up smaller-than-normal padding around text and icon.
         */
        public PlotTypeRenderer() {
            super();
            setHorizontalTextPosition(SwingConstants.TRAILING);
            setIconTextGap(4);
            setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 0));
        }
        
        /*
         * Construct component to render the item.
         */
        public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
                // Will render both text and icon, so get the super class renderer first.                    
                JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                String itemText = value.toString();
                label.setText(itemText);
                
                // A label with no loaded icon gets null, so that entry draws text only.
                label.setIcon((ImageIcon)fIcons.get(itemText));
                
                return(label);
            }
    }
    
    /**
     * Load icons for list . . . one for each combo box item.
     */
    protected void createIcons() {
        // These are parallel arrays: items[i] names the plot signature whose small icon goes with
        // labels[i]. The line label uses the "plot" signature.
        String[] items = new String[]{"plot","bar","area","stairs","stem"};
        String[] labels = new String[]{PropertyEditorResources.getBundle().getString("value.line"),
        							   PropertyEditorResources.getBundle().getString("value.bar"),
        							   PropertyEditorResources.getBundle().getString("value.area"),
        							   PropertyEditorResources.getBundle().getString("value.stairs"),
        							   PropertyEditorResources.getBundle().getString("value.stem")};
        
		
		for (int i=0; i<items.length; i++) {
		    PlotSignature sig = PlotMetadata.getPlotSignature(items[i]);
			ImageIcon icon = new ImageIcon(sig.getSmallIconURL());
			fIcons.put(labels[i], icon);
		}
    }

}
