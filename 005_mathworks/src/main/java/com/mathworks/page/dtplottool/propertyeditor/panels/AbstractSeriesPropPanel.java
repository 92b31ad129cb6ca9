/*
 * Provides the common property panel for plot series: a display name field, a data sources panel,
 * an appearance panel, an optional plot type combo and a button panel, arranged in a
 * GridBagLayout. The constructor builds every part once. It asks subclasses for the plot
 * signature, which decides the data source rows, and for the plot type and the appearance
 * controls. It then calls layoutControls, which runs again whenever the property editor or its
 * show options change. Picking a plot type asks MATLAB to run changeseriestype on the current
 * objects, and a successful result is then selected in place of the old object through
 * selectobject.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlwidgets.graphics.PlotArgDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.dtplottool.ErrorHandler;
import com.mathworks.page.dtplottool.PropertyEditor;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.DataSourceControl;
import com.mathworks.page.dtplottool.propertyeditor.controls.TextControl;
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

public abstract class AbstractSeriesPropPanel extends PropertyPanel {

    // Panels and controls for data source panel
    protected MJPanel fDataSourcesPanel;
    //Panels and controls for appearance panel
    protected MJPanel fAppearancePanel;
    //Name label and name
    protected TextControl fNameTF;
    protected MJLabel fNameLabel;

    //Panels and controls for plot type
    protected MJComboBox fPlotTypeCB;
    protected MJLabel fPlotTypeLabel;

    // Button panel
    protected JPanel fButtonPanel;

    /**
     * Holds the MATLAB series type name last sent to changeseriestype, taken from the fixed array
     * in fPlotTypeCBLsnr.
     */
    protected String fNewSeriesType;
    /**
     * True only while the deferred selection in setObject runs, so fPlotTypeCBLsnr can tell a
     * selection made in code from a user choice.
     */
    protected boolean fIgnorePlotTypeChangeEvents = false;

    
    /**
     * Returns the item the plot type combo should show for this series. It is passed to
     * setSelectedItem, so on a non-editable combo it selects an entry only when it equals one of
     * the combo items.
     */
    protected abstract String getPlotType();

    /**
     * Subclasses return true to get the plot type combo. This is called from the constructor, so
     * an override must not depend on subclass fields, which are not yet initialized at that point.
     */
    protected boolean usesPlotTypeControl() { return false; }

    /**
     * Supplies the plot signature whose primary arguments become the rows of the data sources
     * panel.
     */
    protected abstract PlotSignature getPlotSignature();

    /**
     * Called once from createAppearancePanel during construction to add the subclass's controls to
     * the given GridBagLayout panel.
     */
    protected abstract void createAndLayoutAppearanceControls(MJPanel appearancePanel);

    public AbstractSeriesPropPanel()
    {
        // The name field edits the DisplayName property; layoutControls sets its width again
        // depending on which layout it uses.
        fNameTF = new TextControl("DisplayName", this);
        fNameTF.setWidth(60);
        protectSizeFromGridBag(fNameTF);
        fNameLabel = new MJLabel(PropertyEditorResources.getBundle().
                                 getString("label.displayname"));
        fPlotTypeLabel = new MJLabel(PropertyEditorResources.getBundle().
                                 getString("label.plottype"));
        if( usesPlotTypeControl() )
        {
            // createPlotTypeControl already assigns fPlotTypeCB. When the combo is not used the
            // field stays null, and every later use is guarded by usesPlotTypeControl.
            fPlotTypeCB = (MJComboBox)createPlotTypeControl();
        }
        // Both panels must exist before layoutControls runs, because it adds them directly.
        fAppearancePanel = createAppearancePanel();
        fDataSourcesPanel = createDataSourcesPanel();

        fButtonPanel = createButtonPanel(true);

        setLayout(new GridBagLayout());
        layoutControls();
    }
    
    protected JComponent createPlotTypeControl()
    {
        createIcons();
        // The combo items are the localized labels, in the same order as the series type array in
        // fPlotTypeCBLsnr. That listener maps by index, so the two lists must stay in step.
        fPlotTypeCB = new MJComboBox(new Object[]{PropertyEditorResources.getBundle().
                                     getString("value.line"), 
                                     PropertyEditorResources.getBundle().
                                     getString("value.bar"), 
                                     PropertyEditorResources.getBundle().
                                     getString("value.area"),
                                     PropertyEditorResources.getBundle().
                                     getString("value.stairs"),
                                     PropertyEditorResources.getBundle().
                                     getString("value.stem")});
        // The item is selected before the action listener is added, so this first selection sends
        // no change request to MATLAB.
        fPlotTypeCB.setSelectedItem(getPlotType());
        fPlotTypeCB.setRenderer(new PlotTypeRenderer());
        fPlotTypeCB.addActionListener(fPlotTypeCBLsnr);
        protectSizeFromGridBag(fPlotTypeCB);

        return fPlotTypeCB;
    }

    protected MJPanel createDataSourcesPanel()
    {
        // Data sources panel controls
        FormPanel formPanel = new FormPanel();
        formPanel.setRightAligned(false);
        formPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                                                         BorderFactory.createEmptyBorder(3, 3, 3, 3)));    

        // One row is added for each primary argument. For an argument named X the control edits
        // XDataSource, and if X is optional it also gets XDataMode as its mode property.
        PlotArgDescriptor[] primaryArgs = getPlotSignature().getPrimaryArgs();
        for (int i = 0; i < primaryArgs.length; i++) {
            boolean required;
            if (primaryArgs[i].getRequired() == PlotArgDescriptor.RequiredType.REQUIRED) required = true;
            else required = false;
            
            MJLabel label = new MJLabel(primaryArgs[i].getLabel()+":");
            String name = primaryArgs[i].getName()+"DataSource";
            DataSourceControl ds = new DataSourceControl(name, this, !required);
            // Optional arguments also get a data mode property
            if (!required) ds.setModePropertyName(primaryArgs[i].getName()+"DataMode");
            ds.setWidth(60);
            formPanel.addRow(label, ds, 1);
        }
        return formPanel;
    }

    protected MJPanel createAppearancePanel()
    {
        MJPanel appearancePanel = new MJPanel(new GridBagLayout());
        appearancePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                                                         BorderFactory.createEmptyBorder(3, 3, 3, 3)));
            
                createAndLayoutAppearanceControls(appearancePanel);
        return appearancePanel;
    }

    protected void layoutControls()
    {
        // layoutControls runs again after the editor or its options change. The old components are
        // removed first, including the empty spacer labels added below and a data sources panel
        // that the other branch leaves out.
        removeAll();
        GridBagConstraints labelGBC = PropertyPanel.createLabelGBC();
        GridBagConstraints controlGBC = PropertyPanel.createControlGBC();
        controlGBC.insets = new Insets(PropertyPanel.VERT_SPACE, PropertyPanel.HORIZ_SPACE,
                                       PropertyPanel.VERT_SPACE,
                                       PropertyPanel.HORIZ_SPACE + 4);
        labelGBC.gridx = 0;
        controlGBC.gridx = 1;
        controlGBC.gridy = 0;
        labelGBC.gridy = 0;
        add(fNameLabel, labelGBC);

        GridBagConstraints appearanceGBC = new GridBagConstraints();
        appearanceGBC.anchor = GridBagConstraints.NORTHWEST;
        GridBagConstraints bottomGBC = PropertyPanel.createBottomSpacerGBC();
        bottomGBC.gridx = 0;
        GridBagConstraints bgc = PropertyPanel.createButtonGBC();

        // With no property editor yet, as during construction, the full layout with data sources
        // is used. The plot type combo is shown only once an editor exists and asks for it.
        if(fPropertyEditor == null || fPropertyEditor.isShowDataSources())
        {
            fNameTF.setWidth(30);
            add(fNameTF, controlGBC);
            // The data sources panel spans columns 0 and 1 under the name row and takes all extra
            // width.
            appearanceGBC.insets = new Insets(PropertyPanel.VERT_SPACE+2,
                0,
                    0, PropertyPanel.HORIZ_SPACE+4);
            appearanceGBC.gridx = 0;
            appearanceGBC.gridy = 1;
            appearanceGBC.gridwidth = 2;
            appearanceGBC.gridheight = 2;
            appearanceGBC.fill = GridBagConstraints.HORIZONTAL;
            appearanceGBC.weightx = 1.0;
            add(fDataSourcesPanel, appearanceGBC);

            if(fPropertyEditor != null && fPropertyEditor.isShowPlotType() && usesPlotTypeControl())
            {
                controlGBC.gridy = 0;
                labelGBC.gridy = 0;
                labelGBC.gridx = 2;
                add(fPlotTypeLabel, labelGBC);
                controlGBC.gridx = 3;
                controlGBC.fill = GridBagConstraints.NONE;
                controlGBC.weightx = 0.0;
                add(fPlotTypeCB, controlGBC);
            }

            // The appearance panel sits to the right of the data sources in columns 2 and 3,
            // starting at row 1 and keeping its own size.
            appearanceGBC.gridx = 2;
            appearanceGBC.gridy = 1;
            appearanceGBC.insets = new Insets(PropertyPanel.VERT_SPACE+2,
                0,
                    0, 0);

            appearanceGBC.gridwidth = 2;
            appearanceGBC.gridheight = 3;
            appearanceGBC.fill = GridBagConstraints.NONE;
            appearanceGBC.weightx = 0.0;
            add(fAppearancePanel, appearanceGBC);
            
            // An empty label in row 5 acts as the bottom spacer, and the buttons go in column 5,
            // to the right of everything else.
            bottomGBC.gridy = 5;
            add(new MJLabel(""), bottomGBC);
            bgc.gridx = 5;
            add(fButtonPanel, bgc);
        } 
        else if(fPropertyEditor != null && !fPropertyEditor.isShowDataSources())
        {
            // Without data sources the name field gets the wider width of 150, and the plot type
            // row, when shown, moves below the name. gridy then tracks the next free row, so the
            // appearance panel follows in row 1 or 2.
            controlGBC.fill = GridBagConstraints.NONE;
            controlGBC.weightx = 0.0;
            fNameTF.setWidth(150);
            add(fNameTF, controlGBC);
            int gridy = 1;
            if(fPropertyEditor != null && fPropertyEditor.isShowPlotType() && usesPlotTypeControl())
            {
                controlGBC.gridy = gridy;
                labelGBC.gridy = gridy;
                add(fPlotTypeLabel, labelGBC);
                add(fPlotTypeCB, controlGBC);

                gridy = 2;
            }

            appearanceGBC.gridy = gridy;
            appearanceGBC.gridwidth = 2;
            appearanceGBC.insets = new Insets(PropertyPanel.VERT_SPACE+2,
                0,
                    0, 0);
            appearanceGBC.fill = GridBagConstraints.NONE;
            appearanceGBC.weightx = 0.0;
            add(fAppearancePanel, appearanceGBC);
            
            bottomGBC.gridy = 5;
            add(new MJLabel(""), bottomGBC);
            // This layout uses only two columns, so the buttons go in column 2.
            bgc.gridx = 2;
            add(fButtonPanel, bgc);
        }
    }

    public void setPropertyEditor(PropertyEditor pe)
    {
        super.setPropertyEditor(pe);
        // layoutControls reads fPropertyEditor to choose between the two layouts, so it runs after
        // the superclass call.
        layoutControls();
    }

    public void setShowDataSources(boolean edit)
    {
        // Rebuilds the layout, which reads the show settings from the property editor.
        layoutControls();
    }

    public void setShowPlotType(boolean edit)
    {
        layoutControls();
    }

    public void setObject(Object obj)
    {
        super.setObject(obj);
        if(usesPlotTypeControl())
        {
            // Creating and selecting this control causes an initial change
            // in the series type, so you have to suppress any changes
            // during this setting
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

    protected ActionListener fPlotTypeCBLsnr = new ActionListener()
    {
        public void actionPerformed(ActionEvent evt)
        {
            if( fIgnorePlotTypeChangeEvents ) return;

            MJComboBox cb = (MJComboBox)evt.getSource();
            // The selected item's position in the combo picks the MATLAB series type, e.g. the
            // bar label becomes "bar".
            fNewSeriesType = new String[]{"line", "bar", "area", "stairs", "stem"}[cb.getSelectedIndex()];
            // The call asks for one output, the replacement series, which changeSeriesTypeLsnr
            // receives as the event result when MATLAB finishes.
            fMatlab.feval("changeseriestype", new Object[]{fObjects, fNewSeriesType}, 1, 
                          changeSeriesTypeLsnr);
        }
    };

    protected MatlabListener changeSeriesTypeLsnr = new MatlabListener(){
        public void matlabEvent(MatlabEvent e)
        {
            // A nonzero status means the MATLAB call failed; the error is reported and no
            // selection is attempted.
            if( e.getStatus() != 0 )
            {
                ErrorHandler.showMatlabError("changeseriestype", e, fMatlab);
            }
            else
            {
                // The series was replaced by a new object; select the new
                // object in place of the old one.
                fMatlab.feval("selectobject", new Object[]{ e.getResult(), "replace" }, 0, selectObjectLsnr);
            }
        }
    };

    /**
     * Only reports a failed selectobject call; a success needs no further action.
     */
    protected MatlabListener selectObjectLsnr = new MatlabListener(){
        public void matlabEvent(MatlabEvent e)
        {
            if( e.getStatus() != 0 )
            {
                ErrorHandler.showMatlabError("selectobject", e, fMatlab);
            }
        }
    };

    /**
     * Maps each localized plot type label to its small icon; createIcons fills it and
     * PlotTypeRenderer reads it.
     */
    private Hashtable fIcons = new Hashtable();


    /**
     * Draws each combo entry as its icon followed by its text.
     */
    class PlotTypeRenderer extends DefaultListCellRenderer {
        
        public PlotTypeRenderer() {
            super();
            setHorizontalTextPosition(SwingConstants.TRAILING);
            setIconTextGap(4);
            setBorder(BorderFactory.createEmptyBorder(2,2,2,0));
        }
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {

            JLabel label = (JLabel)super.getListCellRendererComponent(
                list, value, index, isSelected, cellHasFocus);
            String s = value.toString();
            label.setText(s);
            // A label with no entry in fIcons gets a null icon, so it is drawn as text only.
            label.setIcon((ImageIcon)fIcons.get(s));
            return label;
        }
    }

    protected void createIcons()
    {
        // The signature names are paired by position with the labels, so the line label gets the
        // icon of the plot signature. Each label string becomes the key the renderer looks up.
        String plotTypes[] = {"plot", "bar", "area", "stairs", "stem"};
        String plotTypeLabels[] = {PropertyEditorResources.getBundle().
                                   getString("value.line"), 
                                   PropertyEditorResources.getBundle().
                                   getString("value.bar"), 
                                   PropertyEditorResources.getBundle().
                                   getString("value.area"),
                                   PropertyEditorResources.getBundle().
                                   getString("value.stairs"),
                                   PropertyEditorResources.getBundle().
                                   getString("value.stem")};

        for( int i=0; i<plotTypes.length; i++ )
        {
            PlotSignature sig = PlotMetadata.getPlotSignature(plotTypes[i]);
            ImageIcon imageIcon = new ImageIcon( sig.getSmallIconURL() );
            fIcons.put( plotTypeLabels[i], imageIcon   );
        }
    }
}
