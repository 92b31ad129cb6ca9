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
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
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
import javax.swing.border.Border;

/**
 * Base panel for series objects. It holds a display-name field, an optional plot type combo box, a
 * data sources panel, an appearance panel built by the subclass, and buttons. It arranges them in
 * one of two layouts depending on the property editor's settings.
 */
public abstract class AbstractSeriesPropPanel
    extends PropertyPanel {

    protected MJPanel fDataSourcesPanel;
    protected MJPanel fAppearancePanel;
    protected JPanel fButtonPanel;
    protected TextControl fNameTF;
    protected MJLabel fNameLabel;
    protected MJLabel fPlotTypeLabel;
    protected MJComboBox fPlotTypeCB;
    protected String fNewSeriesType;
    protected boolean fIgnorePlotTypeChangeEvents = false;

    // Table of (plot type label, icon) pairs.
    private Hashtable fIcons = new Hashtable();

    /**
     * Overridable methods are called here before subclass constructors run. Overrides of
     * getPlotType, usesPlotTypeControl, getPlotSignature and createAndLayoutAppearanceControls
     * must not rely on subclass fields. The field initializers below, including fPlotTypeCBLsnr
     * and fIcons, have already run by now.
     */
    public AbstractSeriesPropPanel() {
        super();
        fNameTF = new TextControl("DisplayName", this, getPlotType());
        fNameTF.setWidth(60);
        protectSizeFromGridBag(fNameTF);

        fNameLabel      = new MJLabel( PropertyEditorResources.getBundle().getString("label.displayname") );
        fPlotTypeLabel  = new MJLabel( PropertyEditorResources.getBundle().getString("label.plottype") );

        // When this returns false, fPlotTypeCB stays null. layoutControls only adds it when
        // usesPlotTypeControl() is true.
        if (usesPlotTypeControl()) {
            // create the plot type control
            fPlotTypeCB = (MJComboBox) createPlotTypeControl();
        }

        // create panels
        fAppearancePanel    = createAppearancePanel();
        fDataSourcesPanel   = createDataSourcesPanel();
        fButtonPanel        = createButtonPanel(true);

        // layout panel
        setLayout( new GridBagLayout() );
        // Initial layout. It is rebuilt from scratch whenever the property editor or its show
        // flags change.
        layoutControls();
    }

    protected abstract String getPlotType();

    protected String getSeriesName() {
        // For example, plot type "Area" gives the object name "AreaSeries".
        return getPlotType() + "Series";
    }

    protected String getGroupName() {
        // For example, "Area" gives "AreaGroup".
        return getPlotType() + "Group";
    }

    /**
     * Should the panel provide controls to change the series type (e.g. bar,
     * area)?  Derived classes should override this if the answer is yes.
     */
    protected boolean usesPlotTypeControl() {
        return false;
    }

    protected abstract PlotSignature getPlotSignature();

    protected abstract void createAndLayoutAppearanceControls( MJPanel panel );

    /**
     * The item order and labels must match the labels array in createIcons, because the renderer
     * looks up icons by label text.
     */
    protected JComponent createPlotTypeControl() {
        // Icons must be in fIcons before the renderer first asks for them.
        createIcons();
        fPlotTypeCB = new MJComboBox( new Object[]{
            PropertyEditorResources.getBundle().getString("value.line"),
            PropertyEditorResources.getBundle().getString("value.bar"),
            PropertyEditorResources.getBundle().getString("value.area"),
            PropertyEditorResources.getBundle().getString("value.stairs"),
            PropertyEditorResources.getBundle().getString("value.stem")
        } );

        fPlotTypeCB.setSelectedItem( getPlotType() );
        fPlotTypeCB.setRenderer( new PlotTypeRenderer() );
        // The listener is attached after the initial selection, so setting the starting plot type
        // does not trigger a changeseriestype call.
        fPlotTypeCB.addActionListener( fPlotTypeCBLsnr );
        protectSizeFromGridBag( fPlotTypeCB );
        return fPlotTypeCB;
    }

    protected MJPanel createDataSourcesPanel() {
        FormPanel datasrcsPanel = new FormPanel();
        {
            datasrcsPanel.setRightAligned( false );

            Border bdRaised = BorderFactory.createEtchedBorder();
            Border bdEmpty  = BorderFactory.createEmptyBorder( 3, 3, 3, 3 );
            datasrcsPanel.setBorder( BorderFactory.createCompoundBorder(
                bdRaised,
                bdEmpty) );

            PlotSignature sig = getPlotSignature();
            PlotArgDescriptor[] paas = sig.getPrimaryArgs();
            // One row per primary plot argument. For an argument named "X", the control edits
            // "XDataSource".
            for (int i=0; i < paas.length; i++) {
                boolean isRequired = (paas[i].getRequired() == PlotArgDescriptor.RequiredType.REQUIRED) ? true : false;

                // create DataSource controls
                MJLabel label = new MJLabel( paas[i].getLabel() + ":" );
                DataSourceControl cntrl = new DataSourceControl( paas[i].getName() + "DataSource",
                                                                 this,
                                                                 !isRequired,
                                                                 getPlotType() );
                // Only optional arguments get a mode property, e.g. "XDataMode". Required ones
                // have no mode toggle.
                if ( !isRequired ) {
                    cntrl.setModePropertyName( paas[i].getName() + "DataMode" );
                }
                cntrl.setWidth(60);
                datasrcsPanel.addRow(label, cntrl, 1);
            }
        }
        return datasrcsPanel;
    }

    protected MJPanel createAppearancePanel() {
        MJPanel appearancePanel = new MJPanel( new GridBagLayout() );
        {
            Border bdRaised = BorderFactory.createEtchedBorder();
            Border bdEmpty  = BorderFactory.createEmptyBorder( 3, 3, 3, 3 );
            appearancePanel.setBorder( BorderFactory.createCompoundBorder(
                bdRaised,
                bdEmpty) );

            // create the controls specific to this type of panel
            createAndLayoutAppearanceControls(appearancePanel);
        }
        return appearancePanel;
    }

    /**
     * Rebuilds the whole layout, so it can be called repeatedly. Without data sources, everything
     * stacks vertically with the buttons to the right. With data sources, the data sources panel
     * sits in columns 0-1 and the appearance panel in columns 2-3.
     */
    protected void layoutControls() {
        // clear out existing entries
        removeAll();

        // create GridBagConstraints
        GridBagConstraints gbc_Label = PropertyPanel.createLabelGBC();
        GridBagConstraints gbc_Control = PropertyPanel.createControlGBC();
        gbc_Control.insets = new Insets(VERT_SPACE, HORIZ_SPACE, VERT_SPACE, HORIZ_SPACE + 4);

        // series name label and control

        gbc_Label.gridx = 0;
        gbc_Control.gridx = 1;
        gbc_Control.gridy = 0;
        gbc_Label.gridy = 0;
        add(fNameLabel, gbc_Label);
        GridBagConstraints gbc_Panel = new GridBagConstraints();
        gbc_Panel.anchor = GridBagConstraints.NORTHWEST;

        GridBagConstraints gbc_Spacer = PropertyPanel.createBottomSpacerGBC();
        gbc_Spacer.gridx = 0;

        GridBagConstraints gbc_Button = PropertyPanel.createButtonGBC();

        if ((fPropertyEditor != null) && (fPropertyEditor.isShowDataSources()==false)) {
            // if we're not showing the data sources, then layout the controls
            // in a simple vertical list
            if (fPropertyEditor.isShowDataSources() == false) {

                gbc_Control.fill = GridBagConstraints.NONE;
                gbc_Control.weightx = 0;

                // The name field is resized on every relayout: 150 in this layout, 30 in the
                // other.
                fNameTF.setWidth(150);
                add(fNameTF, gbc_Control);

                if (fPropertyEditor.isShowPlotType() && usesPlotTypeControl()) {
                    // Add plot type.
                    gbc_Control.gridy = 1;
                    gbc_Label.gridy = 1;
                    add(fPlotTypeLabel, gbc_Label);
                    add(fPlotTypeCB, gbc_Control);

                    // Position the appearance panel below plot type control.
                    gbc_Panel.gridy = 2;

                } else {
                    // Position the appearance panel below series name control.
                    gbc_Panel.gridy = 1;

                }

                gbc_Panel.gridwidth = 2;
                gbc_Panel.insets = new Insets(VERT_SPACE + 2, 0, 0, 0);
                gbc_Panel.fill = GridBagConstraints.NONE;
                gbc_Panel.weightx = 0;

                add(fAppearancePanel, gbc_Panel);

                // Position spacer below appearance panel.
                gbc_Spacer.gridy = 5;
                add(new MJLabel(""), gbc_Spacer);

                // Position button to right of appearance panel.
                gbc_Button.gridx = 2;

                add(fButtonPanel, gbc_Button);
            }
        }
        else {
            // if we are showing the data sources (or have no property editor),
            // check if we are also showing the plot type control.  If we are,
            // then position it to the right of the series name control.
            fNameTF.setWidth(30);
            add(fNameTF, gbc_Control);

            gbc_Panel.insets = new Insets(VERT_SPACE + 2, 0, 0, HORIZ_SPACE + 4);

            // add the data sources panel

            gbc_Panel.gridx = 0;
            gbc_Panel.gridy = 1;
            gbc_Panel.gridwidth = 2;
            gbc_Panel.gridheight = 2;
            gbc_Panel.fill = GridBagConstraints.HORIZONTAL;
            gbc_Panel.weightx = 1;

            add(fDataSourcesPanel, gbc_Panel);

            // check if we should show the plot type control
            if ((fPropertyEditor != null) && fPropertyEditor.isShowPlotType() && usesPlotTypeControl()) {

                // Position the plot type control to the right of the series name.
                gbc_Control.gridy = 0;
                gbc_Label.gridy = 0;
                gbc_Label.gridx = 2;
                add(fPlotTypeLabel, gbc_Label);
                gbc_Control.gridx = 3;
                gbc_Control.fill = GridBagConstraints.NONE;
                gbc_Control.weightx = 0;
                // A new wrapper is created on each relayout. Adding the combo box to it detaches
                // the box from any earlier parent, since a Swing component has only one parent.
                MJPanel pnlWeirdHack = new MJPanel(new GridLayout(1,1));
                pnlWeirdHack.add(fPlotTypeCB);
                protectSizeFromGridBag(pnlWeirdHack);
                add(pnlWeirdHack, gbc_Control);
            }

            // position the appearance panel to the right of the data sources panel
            gbc_Panel.gridx = 2;
            gbc_Panel.gridy = 1;
            gbc_Panel.insets = new Insets(VERT_SPACE + 2, 0, 0, 0);
            gbc_Panel.gridwidth = 2;
            gbc_Panel.gridheight = 3;
            gbc_Panel.fill = GridBagConstraints.NONE;
            gbc_Panel.weightx = 0;

            add(fAppearancePanel, gbc_Panel);

            // Position spacer below appearance panel.
            gbc_Spacer.gridy = 5;
            add(new MJLabel(""), gbc_Spacer);

            // Position button to right of appearance panel.
            gbc_Button.gridx = 5;

            add(fButtonPanel, gbc_Button);
        }
    }

    public void setPropertyEditor( PropertyEditor inspector ) {
        super.setPropertyEditor(inspector);
        layoutControls();
    }

    /**
     * The argument is ignored; layoutControls reads the flag back from fPropertyEditor.
     */
    public void setShowDataSources( boolean showDataSources ) {
        layoutControls();
    }

    /**
     * The argument is ignored; layoutControls reads the flag back from fPropertyEditor.
     */
    public void setShowPlotType( boolean showPlotType ) {
        layoutControls();
    }

    /**
     * After the edited object changes, the combo box is resynchronized to the new object's plot
     * type on the event dispatch thread.
     */
    public void setObject(final Object newValue) {
        super.setObject(newValue);

        // Update the plot type control automatically.
        if (usesPlotTypeControl()) {
            // Update the control later on the event dispatch thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Ignore plot type change events (re)setting the plot type.
                    fIgnorePlotTypeChangeEvents = true;
                    fPlotTypeCB.setSelectedItem( getPlotType() );
                    fIgnorePlotTypeChangeEvents = false;
                }
            });
        }
    }

    // Listener for changes to the Plot Type control.  These are translated into
    // a 'changeseriestype' call.
    protected ActionListener fPlotTypeCBLsnr = new ActionListener()
    {
        // Starts the changeseriestype → selectobject chain. The combo box stays disabled until
        // changeSeriesTypeLsnr fails or selectObjectLsnr returns, so a second change cannot start
        // mid-chain.
        public void actionPerformed( ActionEvent e ) {

            if (fIgnorePlotTypeChangeEvents) {
                // Ignore.  This event was a result of the plot type control
                // being set from getPlotType().
                return;
            }

            MJComboBox cbox = (MJComboBox) e.getSource();

            // The position of the selected entry picks the new series type; the entries are in
            // the order line, bar, area, stairs, stem.
            fNewSeriesType = new String[]{"line","bar","area","stairs","stem"}[cbox.getSelectedIndex()];

            // Asynchronously call changeseriestype.  The control stays
            // disabled until the listeners re-enable it.
            fPlotTypeCB.setEnabled( false );

            // One return value is requested; changeSeriesTypeLsnr receives it as the new object
            // handle.
            fMatlab.feval("changeseriestype",
                          new Object[]{fObjects, fNewSeriesType},
                          1, changeSeriesTypeLsnr);
        }
    };

    // Handles the return of the changeseriestype call.  On success, calls
    // selectobject on the new object handle.
    protected MatlabListener changeSeriesTypeLsnr = new MatlabListener() {
        public void matlabEvent(MatlabEvent e) {
            // A nonzero status means the MATLAB call failed.
            if ( e.getStatus() != 0 ) {
                String dialogTitle = "changeseriestype";
                ErrorHandler.showMatlabError( dialogTitle, e, fMatlab );

                // Restore the plot type to its old value.
                fIgnorePlotTypeChangeEvents = true;
                fPlotTypeCB.setSelectedItem( getPlotType() );
                fIgnorePlotTypeChangeEvents = false;

                // Allow user to continue.
                fPlotTypeCB.setEnabled( true );
            }
            else {
                // Reselect the changed object by handles.
                Object objH =  e.getResult();
                // No return values are needed. "replace" makes the new object the only selection.
                fMatlab.feval("selectobject", new Object[]{objH, "replace"},
                             0, selectObjectLsnr);
            }
        }
    };

    // Handles the return of the selectobject call.
    protected MatlabListener selectObjectLsnr = new MatlabListener() {
        public void matlabEvent(MatlabEvent e) {
            if ( e.getStatus() != 0 )
            {
                String dialogTitle = "selectobject";
                ErrorHandler.showMatlabError( dialogTitle, e, fMatlab );
            }

            // Allow user to continue, even if the above fails.
            fPlotTypeCB.setEnabled( true );
        }
    };

    /**
     * Combo box renderer that shows each plot type label with its icon, placed before the text. A
     * label with no entry in fIcons is shown without an icon.
     */
    class PlotTypeRenderer
        extends DefaultListCellRenderer {

        public PlotTypeRenderer() {
            super();
            this.setHorizontalTextPosition( SwingConstants.TRAILING );
            this.setIconTextGap( 4 );
            this.setBorder( BorderFactory.createEmptyBorder(2, 2, 2, 0) );
        }

        public Component getListCellRendererComponent( JList list,
                                                       Object value,
                                                       int index,
                                                       boolean isSelected,
                                                       boolean cellHasFocus ) {
            JLabel panel = (JLabel) super.getListCellRendererComponent(list,
                                                                       value,
                                                                       index,
                                                                       isSelected,
                                                                       cellHasFocus);
            String key = value.toString();
            panel.setText(key);
            panel.setIcon( (ImageIcon) fIcons.get(key) );
            return panel;
        }
    }

    /**
     * Fills fIcons with each plot type label mapped to the small icon of its plot command. The two
     * arrays are parallel by index, and the "line" label maps to the "plot" command.
     */
    protected void createIcons() {
        // Plot command names used to look up each plot type's icon.
        String[] seriesType = {
                               "plot",
                               "bar",
                               "area",
                               "stairs",
                               "stem"};
        String[] labels = {
                           PropertyEditorResources.getBundle().getString("value.line"),
                           PropertyEditorResources.getBundle().getString("value.bar"),
                           PropertyEditorResources.getBundle().getString("value.area"),
                           PropertyEditorResources.getBundle().getString("value.stairs"),
                           PropertyEditorResources.getBundle().getString("value.stem")
                           };

        ImageIcon icon;
        for (int i=0; i < seriesType.length; i++) {
            PlotSignature ps = PlotMetadata.getPlotSignature(seriesType[i]);
            URL url = ps.getSmallIconURL();

            icon = new ImageIcon(url);
            fIcons.put(labels[i], icon);
        }
    }
}
