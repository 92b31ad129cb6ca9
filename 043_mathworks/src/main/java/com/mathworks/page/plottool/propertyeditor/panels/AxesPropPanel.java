/*
 * Builds a property-editor panel for MATLAB axes, with a left column for the title text, the
 * background and axis colours, per-axis grid toggles and the box toggle, and a tabbed pane on the
 * right holding X, Y and Z axis panels and a font panel. setObject hands the selection to the
 * superclass and to every tab panel, then, when MATLAB is available, defers doTextSubPanelSetup
 * until MATLAB is idle. That runnable fetches each axes' title and label text handles and gives
 * them to the title sub-panel and to each axis panel's label sub-panel, so those text controls
 * edit the text objects rather than the axes. AxesColorControl shows one colour for XColor, YColor
 * and ZColor and writes all three. AxesGridBagLayout runs the grid layout up to three times to
 * split vertical space between an axis panel's label field and its other rows.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.beans.EnumPair;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.BeanManager;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.BooleanControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.LimitsControl;
import com.mathworks.page.plottool.propertyeditor.controls.TextControl;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.FormPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyDescriptor;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;

/**
 * Property Editor panel for MATLAB axes objects.
 */
public class AxesPropPanel extends PropertyPanel {
    /**
     * Holds the tab panels in a fixed order: X axis, Y axis, Z axis, then font. setObject forwards
     * the selection to each entry, doTextSubPanelSetup picks out the AxisPanel entries, and
     * setShowZAxisControls takes index 2 to be the Z panel, so this order must not change.
     */
    protected Vector fSubPanels = new Vector();

    /**
     * Inspects the axes' title text objects, not the axes themselves; doTextSubPanelSetup supplies
     * its objects once MATLAB is idle.
     */
    protected TextObjectPanel fTitleSubPanel;

    /**
     * A single dialog shared by all three axis panels; each Ticks button passes it the current
     * selection and its own axis letter before launching it.
     */
    protected TicksDialog ticksDlg = new TicksDialog();

    protected MJTabbedPane fTabbedPane;

    /**
     * Kept so that setShowZAxisControls can hide the Z grid checkbox together with the Z tab.
     */
    protected BooleanControl fZGridCtrl;
    
	private final String OBJ_NAME = "Axes";

    /**
     * Keeps the current minimum width and sets the minimum height to 0, so GridBagLayout may
     * shrink the component down to nothing vertically when space is short.
     */
    public static void zeroMinHeight(JComponent nextComp) {
        Dimension oldSize = nextComp.getMinimumSize();
        oldSize.height = 0;
        nextComp.setMinimumSize(oldSize);
    }

    /**
     * ctor
     */
    public AxesPropPanel() {
        BooleanControl xGridCtrl;
        BooleanControl yGridCtrl;
        BooleanControl zGridCtrl;

        // The outer grid puts the top-left controls in column 0 with weightx 0.3 and the tabs in
        // column 1 with weightx 0.7, so extra width is split 3 to 7 between them.
        setLayout(new GridBagLayout());
        fTitleSubPanel = new TextObjectPanel();
        // Bound to the "String" property of whatever fTitleSubPanel inspects, which is the set of
        // title text handles and not the axes.
        TextControl titleCtrl = new TextControl("String", fTitleSubPanel, true, "Axes.Title");
        titleCtrl.setToolTipText("Title");
        titleCtrl.setWidth(90);
        fTitleSubPanel.add(titleCtrl);
        // The minimum height matches the title control's preferred height, so the title row cannot
        // collapse below one usable line; the minimum width is only 20 px.
        fTitleSubPanel.setMinimumSize(new Dimension(20, titleCtrl.getPreferredSize().height ));

        // Create color controls
        ColorControl backgroundCtrl = new ColorControl(
            "Color", 
            this, 
            ColorPicker.NO_OPTIONS, 
            ColorPicker.FILL_ICON,
            PropertyEditorResources.getBundle().getString("ColorControl.caption.background"),
            "Axes");
        // One swatch that edits the XColor, YColor and ZColor of the axes together.
        AxesColorControl flatAxesColorCtrl = new AxesColorControl("AxisColor", this, "Axes");

        // Create box bool
        BooleanControl boxCtrl = new BooleanControl("Box", this, PropertyEditorResources.getBundle().getString("label.box"), "Axes");
        // The box and grid checkboxes write and compare the Integers 1 and 0 instead of Boolean
        // values.
        boxCtrl.setTrueValue(new Integer(1));
        boxCtrl.setFalseValue(new Integer(0));
        
        // Create grid controls
        xGridCtrl = new BooleanControl("XGrid", this, PropertyEditorResources.getBundle().getString("axis.X"), "Axes");
        xGridCtrl.setTrueValue(new Integer(1));
        xGridCtrl.setFalseValue(new Integer(0));
        yGridCtrl = new BooleanControl("YGrid", this, PropertyEditorResources.getBundle().getString("axis.Y"), "Axes");
        yGridCtrl.setTrueValue(new Integer(1));
        yGridCtrl.setFalseValue(new Integer(0));
        zGridCtrl = new BooleanControl("ZGrid", this, PropertyEditorResources.getBundle().getString("axis.Z"), "Axes");
        zGridCtrl.setTrueValue(new Integer(1));
        zGridCtrl.setFalseValue(new Integer(0));
        // Only the Z grid control is kept in a field, because it is the only grid checkbox that
        // gets hidden.
        fZGridCtrl = zGridCtrl;

        // Create tabs
        fTabbedPane = new MJTabbedPane();
        fTabbedPane.setName("AxesTabs");
        AxisPanel xAxisPanel = new AxisPanel("X");
        AxisPanel yAxisPanel = new AxisPanel("Y");
        AxisPanel zAxisPanel = new AxisPanel("Z");
        FontPanel fontPanel = new FontPanel();
        // Added in the order the tabs are created; setShowZAxisControls relies on index 2 being
        // the Z panel.
        fSubPanels.addElement(xAxisPanel);
        fSubPanels.addElement(yAxisPanel);
        fSubPanels.addElement(zAxisPanel);
        fSubPanels.addElement(fontPanel);

        // Each axis panel scrolls only vertically; with horizontal scrolling turned off, the
        // panel's width follows the tab. The font panel is added to its tab without a scroll pane.
        MJScrollPane xAxisScrollPane = new MJScrollPane(xAxisPanel);
        xAxisScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        xAxisScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        MJScrollPane yAxisScrollPane = new MJScrollPane(yAxisPanel);
        yAxisScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        yAxisScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        MJScrollPane zAxisScrollPane = new MJScrollPane(zAxisPanel);
        zAxisScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        zAxisScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // Each tab title is formed by substituting the localized axis letter into the "label.axis"
        // message pattern.
        fTabbedPane.addTab(
            MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axis"), PropertyEditorResources.getBundle().getString("axis.X")),
            xAxisScrollPane);
        fTabbedPane.addTab(
            MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axis"), PropertyEditorResources.getBundle().getString("axis.Y")),
            yAxisScrollPane);
        fTabbedPane.addTab(
            MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axis"), PropertyEditorResources.getBundle().getString("axis.Z")),
            zAxisScrollPane);
        fTabbedPane.addTab(
            PropertyEditorResources.getBundle().getString("tab.font"),
            fontPanel);

        // Protect the size of the components from the grid bag.
        protectSizeFromGridBag(backgroundCtrl);
        protectSizeFromGridBag(flatAxesColorCtrl);
        protectSizeFromGridBag(boxCtrl);
        protectSizeFromGridBag(xGridCtrl);
        protectSizeFromGridBag(yGridCtrl);
        protectSizeFromGridBag(zGridCtrl);

        // Create constraints
        GridBagConstraints labelGBC = createLabelGBC();
        GridBagConstraints ctrlGBC = createControlGBC();
        
        // Setup sub-panel for top-left corner controls
        MJPanel topLeftPanel = new MJPanel(new GridBagLayout());
        // Row 0 holds the title: the control fills BOTH ways with weights of 1, so it takes any
        // spare space in topLeftPanel. The rows after it reset fill to NONE and their weights to
        // 0, so only the title row grows.
        ctrlGBC.gridy = labelGBC.gridy = 0;
        labelGBC.anchor = GridBagConstraints.NORTHWEST;
        ctrlGBC.anchor = GridBagConstraints.NORTHWEST;
        ctrlGBC.fill = GridBagConstraints.BOTH;
        ctrlGBC.weightx = 1.0;
        ctrlGBC.weighty = 1.0;
        labelGBC.gridx = 0;
        topLeftPanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.title")), labelGBC);
        ctrlGBC.gridx = 1;
        topLeftPanel.add(fTitleSubPanel, ctrlGBC);
        ctrlGBC.gridy = labelGBC.gridy = 1;
        labelGBC.anchor = GridBagConstraints.WEST;
        ctrlGBC.fill = GridBagConstraints.NONE;
        ctrlGBC.weightx = 0;
        ctrlGBC.weighty = 0;
        
        // A one-row grid with two cells and a 5 px horizontal gap places the background and axis
        // colour swatches side by side.
        MJPanel colorPanel = new MJPanel(new GridLayout(1,2,5,0));
        colorPanel.add(backgroundCtrl);
        colorPanel.add(flatAxesColorCtrl);
        labelGBC.gridx = 0;
        topLeftPanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.colors")), labelGBC);
        ctrlGBC.gridx = 1;
        topLeftPanel.add(colorPanel, ctrlGBC);
        ctrlGBC.gridy = labelGBC.gridy = 2;
        MJPanel gridPanel = new MJPanel(new GridLayout(1,3,0,0));
        gridPanel.add(xGridCtrl);
        gridPanel.add(yGridCtrl);
        gridPanel.add(zGridCtrl);
        labelGBC.gridx = 0;
        topLeftPanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.grid")), labelGBC);
        ctrlGBC.gridx = 1;
        topLeftPanel.add(gridPanel, ctrlGBC);
        // Row 3 has no label; the box checkbox goes straight into the control column.
        ctrlGBC.gridy = labelGBC.gridy = 3;
        ctrlGBC.gridx = 1;
        topLeftPanel.add(boxCtrl, ctrlGBC);

        // Setup layout constraints
        GridBagConstraints panelGBC = new GridBagConstraints();
        panelGBC.insets = new Insets(0,0,0,0);
        panelGBC.gridx = 0;
        panelGBC.gridy = 0;
        panelGBC.fill = GridBagConstraints.BOTH;
        panelGBC.weightx = 0.3;
        panelGBC.weighty = 1.0;
        add(topLeftPanel, panelGBC);
        GridBagConstraints tabbedPaneGBC = new GridBagConstraints();
        // On Macintosh there is no left inset before the tabs; on other platforms there is a 5 px
        // gap between the two columns.
        if (PlatformInfo.isMacintosh()) {
            tabbedPaneGBC.insets = new Insets(0,0,0,0);
        } else {
            tabbedPaneGBC.insets = new Insets(0,5,0,0);
        }
        tabbedPaneGBC.gridx = 1;
        tabbedPaneGBC.gridy = 0;
        tabbedPaneGBC.fill = GridBagConstraints.BOTH;
        tabbedPaneGBC.weightx = 0.7;
        // The tabs span two rows, so they run alongside the whole left column.
        tabbedPaneGBC.gridheight = 2;
        add(fTabbedPane, tabbedPaneGBC);
        GridBagConstraints buttonGBC = createButtonGBC();
        buttonGBC.gridx = 5;
        add(createButtonPanel(), buttonGBC);
	}

    /*
     * shows or hides the Z axis controls.
     */
    public void setShowZAxisControls(boolean showZAxisControls) {
        // When showing, the Z axis panel itself (fSubPanels entry 2) is put back at tab index 2;
        // when hiding, tab index 2 is removed. Calls should alternate: hiding while the Z tab is
        // already gone removes whatever tab is then at index 2, which would be the font tab.
        if (showZAxisControls) {
            fTabbedPane.insertTab(
                MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axis"), PropertyEditorResources.getBundle().getString("axis.Z")),
                null,
                (Component)fSubPanels.get(2),
                null,
                2); 
        } else {
            fTabbedPane.removeTabAt(2);
        }

        // The Z grid checkbox is shown or hidden together with the Z tab.
        fZGridCtrl.setVisible(showZAxisControls);
    }

    /**
     * Small sub-classed panel that holds the text control for a title or
     * axis label object.
     */
    class TextObjectPanel extends PropertyPanel {
		/**
		 * ctor
		 */
        public TextObjectPanel() {
            // A one-cell grid makes the single text control fill the whole panel, and the border
            // is removed so it sits flush in its layout cell.
            setLayout(new GridLayout(1,1));
            setBorder(null);
        }
    }

    /**
	 * Special handling when the object is set.
     * @param objs The object to be inspected.
     */
    public void setObject(Object objs) {
        //now, setup the children
        super.setObject(objs);
        
        // Every tab panel receives the same selection, so all of their controls are bound to the
        // same axes.
        for (int i=0; i<fSubPanels.size(); i++){
            PropertyPanel pPanel = (PropertyPanel)fSubPanels.get(i);
            pPanel.setObject(objs);
        }

		// Only execute the following code if Matlab is available.
		if (Matlab.isMatlabAvailable()) {
        	// Run the remainder when Matlab is idle
			// so that we can safely get the labels of the axes
        	Matlab.whenMatlabIdle(doTextSubPanelSetup);
		}
    }
    
    /*
     * Initialization code for the title and label sub-panels, run when
     * Matlab is idle.
     */
    private Runnable doTextSubPanelSetup = new Runnable() {
    	// With no selection, the title and axis label sub-panels are cleared. Otherwise the title
    	// and X/Y/Z label handles are collected for each selected axes and distributed.
    	public void run() {
    		if (fObjects == null) {
    			fTitleSubPanel.setObject(null);
                for (int i=0; i<fSubPanels.size(); i++){
                    PropertyPanel pPanel = (PropertyPanel)fSubPanels.get(i);
                    if (pPanel instanceof AxisPanel) {
                        ((AxisPanel)pPanel).fLabelSubPanel.setObject(null);
                    }
                }
    		} else {
                Vector allTitles = new Vector();
                Vector allXLabels = new Vector();
                Vector allYLabels = new Vector();
                Vector allZLabels = new Vector();
                for (int i=0; i<fObjects.length; i++) {
                    // Only objects whose runtime class name starts with "axes" are used; others
                    // add nothing. If a lookup throws, the error is shown and the remaining
                    // lookups for that axes are skipped. For example, a failure on XLabel leaves
                    // the title added but no X, Y or Z label, so the four vectors can differ in
                    // length. A lookup that finds no handle adds a null entry.
                    if (fObjects[i].getClass().getName().startsWith("axes")) {
                        Object axes = fObjects[i];
                        try {
                            allTitles.add(getTextObjectFromAxes("Title", axes));
                            allXLabels.add(getTextObjectFromAxes("XLabel", axes));
                            allYLabels.add(getTextObjectFromAxes("YLabel", axes));
                            allZLabels.add(getTextObjectFromAxes("ZLabel", axes));
                        } catch (Exception e) {
                            ErrorHandler.showJavaException("AxesPropPanel.doTextSubPanelSetup", e);
                        }
                    }
                }
                // With no axes in the selection this is an empty array, not null.
                fTitleSubPanel.setObject(allTitles.toArray()); 
                for (int i=0; i<fSubPanels.size(); i++){
                    PropertyPanel pPanel = (PropertyPanel)fSubPanels.get(i);
                    if (pPanel instanceof AxisPanel) {
                        AxisPanel axisPanel = (AxisPanel)pPanel;
                        String axis = axisPanel.getAxis();
                        // Each axis panel is matched to its label handles by the axis letter it
                        // was built with.
                        if (axis.equals("X")) {
                            axisPanel.fLabelSubPanel.setObject(allXLabels.toArray());
                        } else if (axis.equals("Y")) {
                            axisPanel.fLabelSubPanel.setObject(allYLabels.toArray());
                        } else if (axis.equals("Z")) {
                            axisPanel.fLabelSubPanel.setObject(allZLabels.toArray());
                        }
                    }
                }
    		}
    	}
    };
    
    /*
     * Gets the handle of a text object (title or label) of an axes, or null
     * if there is none.
     */
    private Object getTextObjectFromAxes(String propName, Object axes) throws Exception { 
        // Calls MATLAB get(axes, propName) for one output, then javaGetHandles on that result. The
        // first element is returned if the result is a non-empty Object[]; otherwise the method
        // returns null. Exceptions from either call propagate to the caller.
        Object result = null;
        Object getResult = Matlab.mtFeval("get", new Object[] { axes, propName }, 1);
        Object getHandle = Matlab.mtFeval("javaGetHandles", new Object[] { getResult }, 1);
        if (getHandle instanceof Object[]) {
            Object[] handleArray = (Object[])getHandle;
            if ( handleArray.length > 0 ) {
                result = handleArray[0]; 
            }
        }
        return result;
    }

    /**
     * Inner class for axis panels.
     */
    class AxisPanel extends PropertyPanel {

        /**
         * Inspects the axis label text objects, which doTextSubPanelSetup supplies, rather than
         * the axes.
         */
        protected TextObjectPanel fLabelSubPanel;
        private String fAxis;
        
		/**
		 * ctor
		 */
        public AxisPanel(String axis) {
            TextControl xLabelCtrl;
            LimitsControl xLimCtrl;
            BooleanControl xAutoCtrl;
            ComboControl xScaleCtrl;
            BooleanControl xReverseCtrl;
            MJButton ticksButton;
            
            fAxis = axis;
            
            // fTopComponent of this layout is assigned below; it must be set before the first
            // layout pass, because applyConstraintWeights uses it on every arrangeGrid.
            AxesGridBagLayout gbl = new AxesGridBagLayout();
            setLayout(gbl);
            setName("Axes" + axis + "AxisPanel");

            // Resource keys and property names are built from the axis letter. For "Y" they are
            // "axis.Y", "YLabel", "YLim", "YLimMode", "YScale", "YDir" and the button name
            // "Axes.YTicks".
            String axisTitle = PropertyEditorResources.getBundle().getString("axis." + axis);
            String labelName = axis + "Label";
            fLabelSubPanel = new TextObjectPanel();
            fLabelSubPanel.setName(axis + "Panel");
            xLabelCtrl = new TextControl("String", fLabelSubPanel, true, "Axes." + labelName);
            xLabelCtrl.setRows(1);
            xLabelCtrl.setToolTipText(labelName);
            fLabelSubPanel.add(xLabelCtrl);

            String limName = axis + "Lim";
            xLimCtrl = new LimitsControl(limName, this, "Axes");
            String modeName = limName + "Mode";
            // The Auto checkbox drives the limit-mode property, using 1 and 0 as its true and
            // false values.
            xAutoCtrl = new BooleanControl(modeName, this, PropertyEditorResources.getBundle().getString("label.auto"), "Axes");
            xAutoCtrl.setTrueValue(new Integer(1));
            xAutoCtrl.setFalseValue(new Integer(0));
            String scaleName = axis + "Scale";
            // The scale combo offers two choices, linear mapped to 0 and log mapped to 1.
            xScaleCtrl = new ComboControl(
                scaleName, 
                this, 
                new EnumPair[] {
                    new EnumPair(PropertyEditorResources.getBundle().getString("value.linear"), 0),
                    new EnumPair(PropertyEditorResources.getBundle().getString("value.log"), 1) },
                "Axes");
            String dirName = axis + "Dir";
            // The Reverse checkbox writes 1 when checked and 0 when cleared to the direction
            // property.
            xReverseCtrl = new BooleanControl(dirName, this, PropertyEditorResources.getBundle().getString("label.reverse"), "Axes");
            xReverseCtrl.setFalseValue(new Integer(0));
            xReverseCtrl.setTrueValue(new Integer(1));
            
            ticksButton = new MJButton(PropertyEditorResources.getBundle().getString("button.ticks"));
            ticksButton.setName("Axes." + fAxis + "Ticks");
            ticksButton.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.ticks"));
            // The click is handled at run time, so the dialog gets the selection current at that
            // moment, not the one present when the panel was built.
            ticksButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    ticksDlg.setObjects(fObjects);
                    ticksDlg.launch(fAxis);
                }
            });
            
            // fix up buttons to fit inside grid bag more nicely
            Insets defaultMargin = ticksButton.getMargin();
            // The button's left and right margins are narrowed by 10 px each on Windows and by 14
            // px each on Macintosh, and are left unchanged on other platforms.
            if (PlatformInfo.isWindows())
                ticksButton.setMargin(new Insets(defaultMargin.top, defaultMargin.left -10, defaultMargin.bottom, defaultMargin.right-10));
            else if (PlatformInfo.isMacintosh())
                ticksButton.setMargin(new Insets(defaultMargin.top, defaultMargin.left - 14, defaultMargin.bottom, defaultMargin.right - 14));

            // Set control widths
            int width = xLimCtrl.getPreferredSize().width - 10;
            xLabelCtrl.setWidth(10);
            xLimCtrl.setWidth(width);
            xScaleCtrl.setWidth(width);
            
            setBorder(BorderFactory.createEmptyBorder(6, 6, 4, 0));

            GridBagConstraints labelGBC = createLabelGBC();
            GridBagConstraints ctrlGBC = createControlGBC();
            labelGBC.insets = new Insets(0,0,0,0);
            // VERT_SPACE and HORIZ_SPACE come from the superclass; controls get 4 px on the left
            // and 3 px on the right.
            ctrlGBC.insets = new Insets(VERT_SPACE,4,VERT_SPACE,3);
            ctrlGBC.gridy = labelGBC.gridy = 0;
            labelGBC.anchor = GridBagConstraints.NORTHWEST;
            ctrlGBC.fill = GridBagConstraints.BOTH;
            ctrlGBC.weightx = 1.0;
            ctrlGBC.weighty = 1.0;
            ctrlGBC.anchor = GridBagConstraints.WEST;
            labelGBC.gridx = 0;
            MJLabel label = new MJLabel(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axislabel"), axisTitle)); 
            add(label, labelGBC);
            ctrlGBC.gridx = 1;
            add(fLabelSubPanel, ctrlGBC);
            // The label field becomes the component that AxesGridBagLayout moves vertical weight
            // onto.
            gbl.fTopComponent = fLabelSubPanel;
            
            protectSizeFromGridBag(label);
            
            // From row 1 on, controls fill only horizontally and have no vertical weight, so only
            // the label row can gain height.
            ctrlGBC.gridy = labelGBC.gridy = 1;
            labelGBC.anchor = GridBagConstraints.WEST;
            ctrlGBC.fill = GridBagConstraints.HORIZONTAL;
            ctrlGBC.weighty = 0.0;
            labelGBC.gridx = 0;
            add(new MJLabel(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axislimits"), axisTitle)), labelGBC);
            ctrlGBC.gridx = 1;
            add(xLimCtrl, ctrlGBC);
            ctrlGBC.gridy = labelGBC.gridy = 2;
            labelGBC.gridx = 0;

            MJLabel scaleLabel = new MJLabel(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axisscale"), axisTitle)); 
            // A zero minimum height lets these rows give up all their height before the label
            // field is squeezed.
            zeroMinHeight (scaleLabel);
            add(scaleLabel, labelGBC);
            ctrlGBC.gridx = 1; 
            zeroMinHeight(xScaleCtrl);
            add(xScaleCtrl, ctrlGBC);

            // Column 2 holds the Ticks button on row 0 and the Auto checkbox on row 1, with
            // neither one growing. Row 2 of this column stays empty, and the Reverse checkbox goes
            // under the scale combo in column 1, row 3.
            ctrlGBC.gridx = 2;
            ctrlGBC.weightx = 0.0;
            ctrlGBC.fill = GridBagConstraints.NONE;
            ctrlGBC.gridy = 0;
            zeroMinHeight (ticksButton);
            add(ticksButton, ctrlGBC);
            ctrlGBC.insets = new Insets(VERT_SPACE, HORIZ_SPACE - 3, VERT_SPACE, HORIZ_SPACE - 3);
            ctrlGBC.gridy = 1;
            zeroMinHeight (xAutoCtrl);
            add(xAutoCtrl, ctrlGBC);
            ctrlGBC.gridy = 3;
            ctrlGBC.gridx = 1;
            zeroMinHeight (xReverseCtrl);
            add(xReverseCtrl, ctrlGBC);
        }
        
        /**
         * Returns the letter doTextSubPanelSetup uses to choose the X, Y or Z label handles.
         */
        public String getAxis() {
            return fAxis;
        }

    }

    /**
     * Inner class for Text panels.
     */
    class FontPanel extends PropertyPanel {

		/**
		 * ctor
		 */
        public FontPanel() {
            // The form is added at NORTH, so it keeps its preferred height and extra space stays
            // below it.
            setLayout(new BorderLayout());
            setName("AxesFontPanel");
            ComboControl fontFamilyCombo = new FontFamilyControl(
                "FontName", 
                this,
                "Axes");
            ComboControl fontSizeCombo = new FontSizeControl(
                "FontSize", 
                this,
                "Axes");
            ComboControl fontWeightCombo = new FontWeightControl(
                "FontWeight",
                this,
                "Axes");
            ComboControl fontAngleCombo = new FontAngleControl(
                "FontAngle",
                this,
                "Axes");

            // Set the weight and angle controls widths to be the same and
            // then set the font size combo control to be the same width.
            int weightAngleWidth = Math.max(
                fontWeightCombo.getPreferredSize().width,
                fontAngleCombo.getPreferredSize().width);
            
            fontFamilyCombo.setWidth(80); 
            fontWeightCombo.setWidth(weightAngleWidth);
            fontAngleCombo.setWidth(weightAngleWidth); 
            fontSizeCombo.setWidth(weightAngleWidth);

            FormPanel fontPanel = new FormPanel();
            fontPanel.setBorder(BorderFactory.createEmptyBorder(6,6,4,4));

            fontPanel.addRow(PropertyEditorResources.getBundle().getString("label.fontname"), fontFamilyCombo, 1);
            fontPanel.addRow(PropertyEditorResources.getBundle().getString("label.fontsize"), fontSizeCombo, 0);
            fontPanel.addRow(PropertyEditorResources.getBundle().getString("label.fontweight"), fontWeightCombo, 0);
            fontPanel.addRow(PropertyEditorResources.getBundle().getString("label.fontangle"), fontAngleCombo, 0);
            add(fontPanel,BorderLayout.NORTH);
        }
    }
    
    /**
     * Custom axes color control class. This class updates the color for 
     * all three axes at once.
     */
	class AxesColorControl extends ColorControl {
	    private String fPropName;
	    
		/**
		 * ctor
		 */
	    public AxesColorControl(String property, CellEditorListener listener, String objName) {
	        // The base control is bound to "XColor" whatever property name is passed; the
	        // foreground caption and line icon set it apart from the background swatch.
	        super ("XColor", 
	                listener,
	                ColorPicker.NO_OPTIONS,
	                ColorPicker.LINE_ICON,
	                PropertyEditorResources.getBundle().getString( "ColorControl.caption.foreground"), 
	                objName);
	        fColor.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.axescolor"));
	    }
	    
		/**
		 * Sets up the control with new object/property.
		 * @param object  The object to be operated on.
		 * @param name  The application property.
		 */
	    public void initialize(Object object, String name) {
	        // Reads all three axis colours of the object so they can be compared below.
	        PropertyDescriptor xprop = BeanManager.getProperty(object, "XColor");
	        PropertyDescriptor yprop = BeanManager.getProperty(object, "YColor");
	        PropertyDescriptor zprop = BeanManager.getProperty(object, "ZColor");
	        Object xcolor = BeanManager.getPropertyValue(object, xprop);
	        Object ycolor = BeanManager.getPropertyValue(object, yprop);
	        Object zcolor = BeanManager.getPropertyValue(object, zprop);

	        // A colour is shown only when X, Y and Z return equal values. Otherwise null
	        // is shown, so the picker displays no single colour.
	        final Object toSet = xcolor != null && xcolor.equals(ycolor) && xcolor.equals(zcolor) ? xcolor : null;
	        // setValue runs at once on the event dispatch thread and is queued with invokeLater on
	        // any other thread. In the queued case, initialize() below runs before the value has
	        // been set.
	        if (SwingUtilities.isEventDispatchThread()) {
	            setValue(toSet);
			} else {
	            SwingUtilities.invokeLater(
		            new Runnable() {
		                public void run() {
		                    setValue(toSet);
		                }
		            }
		        );
	        }
	        initialize();
	    }

	    /**
	     * Apply the new value to the array of objects.
	     * @param finalBeans  The objects to have the value applied to.
	     */
	    public void applyChanges(final Object[] finalBeans) {
	        // The displayed colour is captured on the calling thread before the work is deferred
	        // until MATLAB is ready. Each bean then gets XColor, YColor and ZColor in that order.
	        // fPropName records which write is in progress so an error message can name it, and
	        // the first failure stops all remaining writes.
	        final Object newValue = getDisplayedValue();
	        try {
		        Matlab.whenMatlabReady(new Runnable() {
					public void run() {
				      try {
				        for (int i=0; i<finalBeans.length; i++) {
				            PropertyDescriptor xprop = BeanManager.getProperty(finalBeans[i], "XColor");
				            PropertyDescriptor yprop = BeanManager.getProperty(finalBeans[i], "YColor");
				            PropertyDescriptor zprop = BeanManager.getProperty(finalBeans[i], "ZColor");
				            fPropName = "XColor";
				            BeanManager.setPropertyValue(finalBeans[i], xprop, newValue);
				            fPropName = "YColor";
				            BeanManager.setPropertyValue(finalBeans[i], yprop, newValue);
				            fPropName = "ZColor";
				            BeanManager.setPropertyValue(finalBeans[i], zprop, newValue);
				    	}
				      } catch (Exception e) {
				        // When the cause is a RuntimeException, the cause is shown instead of the
				        // wrapper exception.
				        Throwable t = e.getCause();
				        ErrorHandler.showJavaException("BeanManager.setPropertyValue (\"" + fPropName + "\")",
				                                       t instanceof RuntimeException ? (Exception)t : e);
				      }
				    }
				});
	        } catch (Exception e) {
	        	// Handles exceptions thrown by whenMatlabReady itself; here fPropName still holds
	        	// whatever an earlier apply left in it, or null if there was none.
	        	Throwable t = e.getCause();
	        	if (t instanceof RuntimeException) {
	        		ErrorHandler.showJavaException("BeanManager.setPropertyValue (\"" + fPropName + "\")", (Exception)t);
	        	} else {
		        	ErrorHandler.showJavaException("BeanManager.setPropertyValue (\"" + fPropName + "\")", e);
		        }
	        }
	    }
	}
	
	/**
	 * Lays out an AxisPanel so that the label field and the other rows compete for vertical space,
	 * without the label field shrinking because of the weights.
	 */
	private class AxesGridBagLayout extends GridBagLayout {
        /**
         * Must be set before the first layout pass; applyConstraintWeights uses it on every
         * arrangeGrid call.
         */
        public Component fTopComponent;
        
		/**
		 * Override the default behavior of arrangeGrid. 
		 * Important: This algorithm depends on the behavior of GridBagLayout's method arrangeGrid.
		 */
		public void arrangeGrid(Container parent) {
		    // First put the vertical weight on the top component.
		    applyConstraintWeights(parent, 1.0, 0);
		    // The first pass puts all vertical weight on the label field and records the height of
		    // row 0. The second pass moves the weight to the other rows. If row 0 ends up shorter,
		    // the first weighting is restored and the grid laid out again. For example, if row 0
		    // is 40 px in the first pass but 25 px in the second, the third pass brings it back to
		    // 40.
		    super.arrangeGrid(parent);
		    int firstRowHeight = getFirstRowHeight();
		    applyConstraintWeights(parent, 0, 1.0);
		    super.arrangeGrid(parent);
		    if (getFirstRowHeight() < firstRowHeight) { // After change in weights, the first row height shrunk on resize.
		        // When the weight is on the TextControl, make sure GridBagColumns always get a height of 0 when pixel space is limited.
		        // When the weight is on GridBagColumns, make sure TextControl always get a height of 0 when pixel space is limited.
		        applyConstraintWeights(parent, 1.0, 0);
		        super.arrangeGrid(parent);
		    }
		}
		private int getFirstRowHeight() {
		    // getLayoutDimensions returns column widths at index 0 and row heights at index 1, so
		    // this is the height of row 0 from the most recent arrangeGrid.
		    return getLayoutDimensions()[1][0];
		}
		/**
		 * GridBagLayout.getConstraints returns copies, so changes to these entries have no effect
		 * until they are passed back through setConstraints.
		 */
		private GridBagConstraints[] getAllConstraints(Container parent) {
		    Component[] children = parent.getComponents();
		    GridBagConstraints[] c = new GridBagConstraints[children.length];
		    for (int i = 0; i < children.length; i++)
		        c[i] = getConstraints(children[i]);
		    return c;
		}
		/**
		 * Sets every child's weighty to weightNotY, then overrides the top component's weighty
		 * with weightY. It also resets the top component's minimum size to 20 by 30 on each call,
		 * so the label field always keeps some room.
		 */
		private void applyConstraintWeights(Container parent, double weightY, double weightNotY) {
		    final Component[] children = parent.getComponents();
		    GridBagConstraints[] c = getAllConstraints(parent);
		    for (int i = 0; i < c.length; i++) {
		        c[i].weighty = weightNotY;
		        setConstraints(children[i], c[i]);
		    }
		    // Make sure the TextControl always gets some space.
	        fTopComponent.setMinimumSize(new Dimension(20,30));
		    GridBagConstraints topGbc = getConstraints(fTopComponent);
		    topGbc.weighty = weightY;
		    setConstraints(fTopComponent, topGbc);
		}
	}
}
