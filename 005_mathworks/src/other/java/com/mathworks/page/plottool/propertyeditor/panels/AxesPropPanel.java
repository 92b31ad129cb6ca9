/*
 * Builds a property editor panel for MATLAB axes: a left column with the title text, background
 * and axis-line colors, per-axis grid checkboxes and a box checkbox, and a tabbed pane on the
 * right with X, Y and Z axis tabs and a font tab. setObject hands the selection to the base panel
 * and to every tab, then, when MATLAB is available, queues a task that fetches each axes' title
 * and axis-label text objects and passes them to the nested text panels. The Z tab sits at index
 * 2, which setShowZAxisControls relies on when it removes or reinserts that tab. AxesColorControl
 * edits XColor, YColor and ZColor together as one value.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.beans.EnumPair;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.BooleanControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.LimitsControl;
import com.mathworks.page.plottool.propertyeditor.controls.TextControl;
import com.mathworks.page.propertyexplorer.BeanManager;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.FormPanel;

import java.awt.BorderLayout;
import java.awt.Component;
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
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;

public class AxesPropPanel extends PropertyPanel {
    /**
     * Holds the four tab panels in the order X, Y, Z, font; setShowZAxisControls takes index 2 as
     * the Z panel, and the text setup scans this vector for AxisPanel instances.
     */
    protected Vector                fSubPanels = new Vector();
    /**
     * Its objects are the title text objects of the selected axes, not the axes themselves;
     * doTextSubPanelSetup fills it.
     */
    protected TextObjectPanel       fTitleSubPanel;
    /**
     * One dialog is shared by all three axis tabs; each Ticks button passes it the current objects
     * and launches it for its own axis letter.
     */
    protected TicksDialog           ticksDlg   = new TicksDialog();
    protected MJTabbedPane          fTabbedPane;
    /**
     * Kept so the Z grid checkbox can be hidden and shown together with the Z tab.
     */
    protected BooleanControl        fZGridCtrl;

    public AxesPropPanel() {
        setLayout(new GridBagLayout());

        fTitleSubPanel = new TextObjectPanel();
        // The control is bound to fTitleSubPanel rather than this panel, so its String property
        // belongs to the title text objects given to that sub-panel.
        TextControl txtCtrl = new TextControl("String", fTitleSubPanel, true);
        txtCtrl.setToolTipText("Title");
        txtCtrl.setName("Title");
        txtCtrl.setRows(3);
        txtCtrl.setWidth(90);
        fTitleSubPanel.add(txtCtrl);
        // The minimum height is the three-row text control's preferred height, so the grid bag
        // cannot shrink the title box below its rows.
        fTitleSubPanel.setMinimumSize(new Dimension(20, txtCtrl.getPreferredSize().height));

        ColorControl clrCtrl = new ColorControl("Color", this, ColorPicker.NO_OPTIONS,
                                                ColorPicker.FILL_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.background"));
        // Shows one foreground color and writes it to XColor, YColor and ZColor together.
        AxesColorControl axesClrCtrl = new AxesColorControl(this);
        BooleanControl boxCtrl = new BooleanControl("Box", this, PropertyEditorResources.getBundle().getString("label.box"));
        // The checkbox writes Integer 1 when checked and Integer 0 when unchecked; the three grid
        // checkboxes below follow the same mapping.
        boxCtrl.setTrueValue(new Integer(1));
        boxCtrl.setFalseValue(new Integer(0));

        BooleanControl xGridCtrl = new BooleanControl("XGrid", this, PropertyEditorResources.getBundle().getString("axis.X"));
        xGridCtrl.setTrueValue(new Integer(1));
        xGridCtrl.setFalseValue(new Integer(0));

        BooleanControl yGridCtrl = new BooleanControl("YGrid", this, PropertyEditorResources.getBundle().getString("axis.Y"));
        yGridCtrl.setTrueValue(new Integer(1));
        yGridCtrl.setFalseValue(new Integer(0));

        BooleanControl zGridCtrl = new BooleanControl("ZGrid", this, PropertyEditorResources.getBundle().getString("axis.Z"));
        zGridCtrl.setTrueValue(new Integer(1));
        zGridCtrl.setFalseValue(new Integer(0));
            
        fZGridCtrl = zGridCtrl;
            
        // Create subpanels...
        fTabbedPane = new MJTabbedPane();

        AxisPanel xPanel = new AxisPanel("X");
        AxisPanel yPanel = new AxisPanel("Y");
        AxisPanel zPanel = new AxisPanel("Z");
        FontPanel fontPnl = new FontPanel();

        // Add subpanels to vector...
        fSubPanels.addElement(xPanel);
        fSubPanels.addElement(yPanel);
        fSubPanels.addElement(zPanel);
        fSubPanels.addElement(fontPnl);

        // Add panels into tabbed panel...
        fTabbedPane.addTab(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axis"), PropertyEditorResources.getBundle().getString("axis.X")), xPanel);
        fTabbedPane.addTab(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axis"), PropertyEditorResources.getBundle().getString("axis.Y")), yPanel);
        fTabbedPane.addTab(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axis"), PropertyEditorResources.getBundle().getString("axis.Z")), zPanel);
        fTabbedPane.addTab(PropertyEditorResources.getBundle().getString("tab.font"), fontPnl);

        protectSizeFromGridBag(clrCtrl);
        protectSizeFromGridBag(axesClrCtrl);
        protectSizeFromGridBag(boxCtrl);

        protectSizeFromGridBag(xGridCtrl);
        protectSizeFromGridBag(yGridCtrl);
        protectSizeFromGridBag(zGridCtrl);

        GridBagConstraints gbc_label = createLabelGBC();
        GridBagConstraints gbc_control = createControlGBC();

        MJPanel pane_controls = new MJPanel(new GridBagLayout());

        // Rows of the left column: 0 title, 1 colors, 2 grid, 3 box with no label, 4 an empty
        // spacer label.
        gbc_control.gridy = 0; gbc_label.gridy = 0;

        gbc_label.anchor = GridBagConstraints.NORTHWEST;
        gbc_control.anchor = GridBagConstraints.NORTHWEST;
        // Only the title row stretches horizontally; row 1 later resets fill and weightx, but
        // weighty is never reset and stays 1 for every later control row.
        gbc_control.fill = GridBagConstraints.BOTH;
        gbc_control.weightx = 1;
        gbc_control.weighty = 1;

        gbc_label.gridx = 0;
        pane_controls.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.title")),        gbc_label); 

        gbc_control.gridx = 1;
        pane_controls.add(fTitleSubPanel, gbc_control);

        gbc_control.gridy = 1;
        gbc_label.gridy = 1;

        gbc_label.anchor = GridBagConstraints.WEST;
        gbc_control.fill = GridBagConstraints.NONE;
        gbc_control.weightx = 0;

        MJPanel pane_ctrlcolors = new MJPanel(new GridLayout(1,2,5,0));
        pane_ctrlcolors.add(clrCtrl);
        pane_ctrlcolors.add(axesClrCtrl);

        gbc_label.gridx = 0;
        pane_controls.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.colors")),       gbc_label); 
        gbc_control.gridx = 1;
        pane_controls.add(pane_ctrlcolors, gbc_control);

        gbc_control.gridy = 2;
        gbc_label.gridy = 2;

        MJPanel pane_xyzgrid = new MJPanel(new GridLayout(1,3,0,0));
        pane_xyzgrid.add(xGridCtrl);
        pane_xyzgrid.add(yGridCtrl);
        pane_xyzgrid.add(zGridCtrl);

        gbc_label.gridx = 0;
        pane_controls.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.grid")),       gbc_label);
        gbc_control.gridx = 1;
        pane_controls.add(pane_xyzgrid, gbc_control);

        gbc_control.gridy = 3;
        gbc_label.gridy = 3;

        gbc_control.gridx = 1;
        pane_controls.add(boxCtrl, gbc_control);

        GridBagConstraints gbc_bottom = createBottomSpacerGBC();
        gbc_bottom.gridy = 4;
        // An empty label at row 4 placed with the bottom spacer constraints, below the box
        // checkbox.
        pane_controls.add(new MJLabel(""), gbc_bottom);

        //
        // ..and use them for specific combination for this panel
        //
        GridBagConstraints c = new GridBagConstraints();

        //
        // Left
        //
        c.insets = new Insets(0, 0, 0, 0);
        c.gridx = 0;
        c.gridy = 0;

        c.fill = GridBagConstraints.BOTH;
        // Together with the 0.7 on the tabbed pane, extra width is split 3:7 between the control
        // column and the tabs.
        c.weightx = 0.3;
        add(pane_controls, c);

        gbc_bottom.gridy = 1;
        // gbc_bottom is reused at outer row 1 under the control column; the tabbed pane spans both
        // rows through gridheight 2.
        add(new MJLabel(""), gbc_bottom);

        //
        // Right
        //
        c = new GridBagConstraints();
        // The gap between the control column and the tabs is 0 pixels on the Mac and 5 pixels
        // elsewhere.
        if(PlatformInfo.isMacintosh()) c.insets = new Insets(0, 0, 0, 0);
        else c.insets = new Insets(0, 5, 0, 0);
        c.gridx = 1;
        c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 0.7;
        c.gridheight = 2;
        add(fTabbedPane, c);

        //
        // Buttons at the bottom
        //
        c = createButtonGBC();
        // The button panel is placed in column 5 using the constraints from createButtonGBC.
        c.gridx = 5;
        add(createButtonPanel(), c);
    }

    /**
     * Calls are expected to alternate: false removes whatever tab is at index 2, which is the Z
     * tab only while all four tabs are present, and true reinserts the Z panel from fSubPanels at
     * index 2. The Z grid checkbox is hidden or shown to match.
     */
    public void setShowZAxisControls(boolean showZAxisControls) {
        if (showZAxisControls) {
            fTabbedPane.insertTab(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axis"), PropertyEditorResources.getBundle().getString("axis.Z")), null, (Component) fSubPanels.get(2), null, 2);            
        }
        else {
            fTabbedPane.removeTabAt(2);
        }
        fZGridCtrl.setVisible(showZAxisControls);
    }

    /**
     * A single-cell grid with no border, so the one text control added to it fills the whole
     * panel.
     */
    class TextObjectPanel extends PropertyPanel {
        public TextObjectPanel() {
            setLayout(new GridLayout(1,1));
            setBorder(null);
        }
    }

    public void setObject(final Object obj) {
        super.setObject(obj);

        // Call setObject() for all children so they can set
        // the standard info such as all common properties.                
        for(int i=0; i<fSubPanels.size(); i++) {
            ((PropertyPanel)fSubPanels.get(i)).setObject(obj);
        }

        // Fetching text objects needs MATLAB calls, so it is queued with whenMatlabReady rather
        // than run inside this call; without MATLAB the title and label panels keep their previous
        // objects.
        if (Matlab.isMatlabAvailable()) {
            Matlab.whenMatlabReady(doTextSubPanelSetup);
        }
    }

    /**
     * Reads fObjects when it runs, not when it was queued, so it reflects the most recent
     * selection.
     */
    private Runnable doTextSubPanelSetup = new Runnable() {
        public void run() {

            // With no selection, the title panel and every axis label panel are cleared to null.
            if (fObjects == null) {
                fTitleSubPanel.setObject(null);
                for (int i = 0; i<fSubPanels.size(); i++) {
                    PropertyPanel sPanel = (PropertyPanel)fSubPanels.get(i);
                    if (sPanel instanceof AxisPanel) {
                        ((AxisPanel)sPanel).fLabelSubPanel.setObject(null);
                    }
                }
                return;
            }

            Vector xObjsVec = new Vector();
            Vector yObjsVec = new Vector();
            Vector zObjsVec = new Vector();
            Vector titleObjVec = new Vector();
            // Get Title and Axis label text objects...
            for (int i = 0; i<fObjects.length; i++) {
                // Only objects whose class name starts with "axes" contribute, so the arrays can
                // be shorter than fObjects: two axes plus one other object give two-element
                // arrays.
                String objName = fObjects[i].getClass().getName();
                if (objName.startsWith("axes")) {
                    // The four fetches run in sequence; if one throws, the entries already added
                    // stay, so for example a Title fetch that succeeds and an XLabel fetch that
                    // fails leave titleObjVec one entry longer.
                    try {
                        titleObjVec.add(getTextObjectFromAxes("Title", fObjects[i]));
                        xObjsVec.add(getTextObjectFromAxes("XLabel", fObjects[i]));
                        yObjsVec.add(getTextObjectFromAxes("YLabel", fObjects[i]));
                        zObjsVec.add(getTextObjectFromAxes("ZLabel", fObjects[i]));
                    } catch (Exception e) {
                        ErrorHandler.showJavaException("AxesPropPanel.doTextSubPanelSetup", e);
                    }
                } // if
            } // for
            fTitleSubPanel.setObject(titleObjVec.toArray());
            for (int i = 0; i<fSubPanels.size(); i++) {
                PropertyPanel sPanel = (PropertyPanel)fSubPanels.get(i);
                if (sPanel instanceof AxisPanel) {
                    AxisPanel axisPanel = (AxisPanel)sPanel;
                    String axis = axisPanel.getAxis();
                    // Each axis panel receives the label array that matches its own letter.
                    if (axis.equals("X")) {
                        axisPanel.fLabelSubPanel.setObject(xObjsVec.toArray());
                    } else if (axis.equals("Y"))  {
                        axisPanel.fLabelSubPanel.setObject(yObjsVec.toArray());
                    } else if (axis.equals("Z"))  {
                        axisPanel.fLabelSubPanel.setObject(zObjsVec.toArray());
                    }
                }
            }

        } // run()
    }; // new Runnable

    /**
     * A utility method to get the text object given an axes handle and a string which can be either
     * "Title" or one of the axis labels ("XLabel", "YLabel" or "ZLabel").
     */
    private Object getTextObjectFromAxes(String whichTextOb, Object axesHandle)
    throws Exception {

        // Two MATLAB calls: get(axes, whichTextOb) returns the text object's handle, and
        // javaGetHandles turns it into an array whose first element is returned. Any exception
        // from either call propagates to the caller.
        Object pHandle = Matlab.mtFeval("get", new Object[] {axesHandle, whichTextOb}, 1);
        return ((Object[]) Matlab.mtFeval("javaGetHandles", new Object[] {pHandle}, 1))[0];
    }

    /**
     * One tab for a single axis; every property it edits is named from the axis letter.
     */
    class AxisPanel extends PropertyPanel {
        protected TextObjectPanel fLabelSubPanel;
        private String m_axis; // "X", "Y", or "Z"
        
        public AxisPanel(String axis) {
            m_axis = axis;

            setLayout(new GridBagLayout());

            // Resource key derived from the letter, e.g. "axis.Y".
            String axisStr = PropertyEditorResources.getBundle().getString("axis." + axis);

            // Axis label
            fLabelSubPanel = new TextObjectPanel();

            // Bound to fLabelSubPanel, so it edits the String of the axis label text objects, not
            // the axes.
            TextControl txtCtrl = new TextControl("String", fLabelSubPanel);
            txtCtrl.setToolTipText(axis + "Label");
            txtCtrl.setName(axis + "Label");
            fLabelSubPanel.add(txtCtrl);

            // For "Y" the properties become YLim, YLimMode, YScale and YDir.
            LimitsControl limCtrl = new LimitsControl(axis + "Lim", this);

            BooleanControl modCtrl = new BooleanControl(axis + "LimMode", this, PropertyEditorResources.getBundle().getString("label.auto"));
            modCtrl.setTrueValue(new Integer(1));
            modCtrl.setFalseValue(new Integer(0));

            // The scale combo maps the linear entry to 0 and the log entry to 1.
            ComboControl scaleCtrl = new ComboControl(axis + "Scale", this, new EnumPair[] {
                    new EnumPair(PropertyEditorResources.getBundle().getString("value.linear"), 0),
                    new EnumPair(PropertyEditorResources.getBundle().getString("value.log"), 1)});

            BooleanControl revCtrl = new BooleanControl(axis.toUpperCase() + "Dir", this, PropertyEditorResources.getBundle().getString("label.reverse"));
            revCtrl.setFalseValue(new Integer(0));
            revCtrl.setTrueValue(new Integer(1));

            MJButton ticksBtn = new MJButton(PropertyEditorResources.getBundle().getString("button.ticks"));
            ticksBtn.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.ticks"));

            // fObjects is read when the button is clicked, so the dialog gets the selection
            // current at that moment.
            ticksBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ticksDlg.setObjects(fObjects);
                    ticksDlg.launch(m_axis);
                }
            });

            // Reduce the button margins on Windows, and further on the Mac
            Insets ins = ticksBtn.getMargin();
            // Both side margins shrink by 10 on Windows and 14 on the Mac; a default side margin
            // of 14 would become 4 and 0.
            if(PlatformInfo.isWindows()){
                ticksBtn.setMargin(new Insets(ins.top, ins.left - 10, ins.bottom, ins.right - 10)); // reduced
            } else if(PlatformInfo.isMacintosh()){
                ticksBtn.setMargin(new Insets(ins.top, ins.left - 14, ins.bottom, ins.right - 14));	// further reduction
            }

            // Limits and scale controls share one width, 10 less than the limits control's
            // preferred width: 150 gives 140.
            int controlWidth = limCtrl.getPreferredSize().width - 10;
            txtCtrl.setWidth(10);
            limCtrl.setWidth(controlWidth);
            scaleCtrl.setWidth(controlWidth);
            protectSizeFromGridBag(revCtrl);

            setBorder(BorderFactory.createEmptyBorder(6, 6, 4, 0));

            GridBagConstraints gbc_label = createLabelGBC();
            GridBagConstraints gbc_control = createControlGBC();

            gbc_label.insets = new Insets(0, 0, 0, 0);
            // The control column gets VERT_SPACE above and below, 4 pixels on the left and 3 on
            // the right.
            gbc_control.insets = new Insets( VERT_SPACE, 4, VERT_SPACE, 3  );

            // Layout: labels in column 0; label text, limits, scale and reverse in column 1 on
            // rows 0 to 3; Ticks and Auto in column 2 on rows 0 and 1; spacer at row 4.
            gbc_control.gridy = 0;
            gbc_label.gridy = 0;
            gbc_control.fill = GridBagConstraints.HORIZONTAL;
            gbc_control.weightx = 1;
            gbc_control.anchor = GridBagConstraints.WEST;

            gbc_label.gridx = 0;
            add(new MJLabel(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axislabel"), axisStr)),     gbc_label);
            gbc_control.gridx = 1;
            add(fLabelSubPanel, gbc_control);

            gbc_control.gridy = 1;
            gbc_label.gridy = 1;

            gbc_label.gridx = 0;
            add(new MJLabel(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axislimits"), axisStr)), gbc_label);
            gbc_control.gridx = 1;
            add(limCtrl, gbc_control);

            gbc_control.gridy = 2;
            gbc_label.gridy = 2;

            gbc_label.gridx = 0;
            add(new MJLabel(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axisscale"), axisStr)), gbc_label);
            gbc_control.gridx = 1;
            add(scaleCtrl, gbc_control);

            GridBagConstraints gbc_bottom = createBottomSpacerGBC();
            gbc_bottom.gridy = 4;
            add(new MJLabel(" "), gbc_bottom);

            gbc_control.gridx = 2;
            gbc_control.weightx = 0;
            gbc_control.fill = GridBagConstraints.NONE;

            gbc_control.gridy = 0;
            add(ticksBtn, gbc_control);

            // Tighter horizontal insets for modCtrl and the controls after it
            gbc_control.insets = new Insets( VERT_SPACE, HORIZ_SPACE - 2, VERT_SPACE, HORIZ_SPACE - 2 );
            gbc_control.gridy = 1;
            add(modCtrl, gbc_control);

            gbc_control.gridy = 3;
            gbc_control.gridx = 1;
            add(revCtrl, gbc_control);
        }
        
        public String getAxis() {
            return m_axis;
        }
    } // class

    /**
     * A form of four font property combos anchored to the top of the tab.
     */
    class FontPanel extends PropertyPanel {
        public FontPanel() {
            setLayout(new BorderLayout());

            ComboControl fontNameCtrl = new FontFamilyControl("FontName", this);

            ComboControl fontSizeCtrl = new FontSizeControl("FontSize", this);

            ComboControl boldCtrl = new FontWeightControl("FontWeight", this);

            ComboControl italicCtrl = new FontAngleControl("FontAngle", this);

            // Size the weight, angle and size controls to the widest of weight and angle
            int width = Math.max(boldCtrl.getPreferredSize().width,
                                 italicCtrl.getPreferredSize().width);

            // The name combo is fixed at 80, while size, weight and angle all take the wider of
            // the weight and angle preferred widths so they line up.
            fontNameCtrl.setWidth(80);
            boldCtrl.setWidth(width);
            italicCtrl.setWidth(width);
            fontSizeCtrl.setWidth(width);

            FormPanel childPanel = new FormPanel();
            childPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 4, 4));

            childPanel.addRow(PropertyEditorResources.getBundle().getString("label.fontname"), fontNameCtrl, 1);
            childPanel.addRow(PropertyEditorResources.getBundle().getString("label.fontsize"), fontSizeCtrl, 0);
            childPanel.addRow(PropertyEditorResources.getBundle().getString("label.fontweight"), boldCtrl, 0);
            childPanel.addRow(PropertyEditorResources.getBundle().getString("label.fontangle"), italicCtrl, 0);

            // Add all panels to the main panel
            add(childPanel, BorderLayout.NORTH);
        }
    }

    /**
     * Registered under "XColor", but it reads and writes XColor, YColor and ZColor as one shared
     * color.
     */
    class AxesColorControl extends ColorControl {
        /**
         * Set before each write so an error message names the property being written.
         */
        private String fPropName; // Used for error reporting

        public AxesColorControl(CellEditorListener listener) {
            super("XColor", listener, ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.foreground"));
            fColor.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.axescolor"));
        }

        /**
         * The prop argument is not used. Example: if all three colors are equal, that color is
         * shown; if ZColor differs, or XColor is null, null is shown.
         */
        public void initialize(Object obj, String prop) {
            PropertyDescriptor xprop = BeanManager.getProperty(obj, "XColor");
            PropertyDescriptor yprop = BeanManager.getProperty(obj, "YColor");
            PropertyDescriptor zprop = BeanManager.getProperty(obj, "ZColor");

            Object xval = BeanManager.getPropertyValue(obj, xprop);
            Object yval = BeanManager.getPropertyValue(obj, yprop);
            Object zval = BeanManager.getPropertyValue(obj, zprop);

            // A value is shown only when all three properties hold equal values. Otherwise null is
            // passed to setValue.
            final Object toSet = xval != null && xval.equals(yval) && xval.equals(zval) ? xval : null;
            
            // setValue runs on the event thread directly; from any other thread it is queued, so
            // the displayed value may change after initialize() below has run.
            if (SwingUtilities.isEventDispatchThread()) {
                setValue(toSet);
            }
            else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setValue(toSet);
                    }
                });
            }
            
            initialize();
        }

        /**
         * The displayed value is captured now on the calling thread; the writes run later in a
         * MATLAB-ready task, setting X, Y, then Z for each object in turn. The first failure ends
         * the loop, leaving later properties and objects unchanged, and the report unwraps a
         * RuntimeException cause.
         */
        public void applyChanges(final Object[] objects) {

            final Object updateValue = getDisplayedValue();
            final Object[] finalBeans = objects;

            try {
                Matlab.whenMatlabReady(new Runnable() {
                    public void run() {
                      try {
                        for(int i=0; i<finalBeans.length; i++) {
                            PropertyDescriptor xprop = BeanManager.getProperty(finalBeans[i], "XColor");
                            PropertyDescriptor yprop = BeanManager.getProperty(finalBeans[i], "YColor");
                            PropertyDescriptor zprop = BeanManager.getProperty(finalBeans[i], "ZColor");
                            fPropName = "XColor";
                            BeanManager.setPropertyValue(finalBeans[i], xprop, updateValue);
                            fPropName = "YColor";
                            BeanManager.setPropertyValue(finalBeans[i], yprop, updateValue);
                            fPropName = "ZColor";
                            BeanManager.setPropertyValue(finalBeans[i], zprop, updateValue);
                        }
                      } catch (Exception e) {
                        final Throwable exCause = e.getCause();
                        ErrorHandler.showJavaException("BeanManager.setPropertyValue (\"" + fPropName + "\")",
                                                       exCause instanceof RuntimeException ? (Exception)exCause : e);
                      }
                    }
                });
            } catch (Exception e) {
                // Covers exceptions from scheduling the task itself; fPropName then holds whatever
                // the last task set, or prints as "null" if no task has run yet.
                final Throwable exCause = e.getCause();
                if (exCause instanceof RuntimeException)
                    ErrorHandler.showJavaException("BeanManager.setPropertyValue (\"" + fPropName + "\")",
                                                   (Exception)exCause);
                else
                    ErrorHandler.showJavaException("BeanManager.setPropertyValue (\"" + fPropName + "\")", e);
            }
        }
    }

}
