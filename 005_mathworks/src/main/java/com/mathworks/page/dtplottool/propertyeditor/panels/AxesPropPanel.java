/*
 * Builds the property editor for axes objects. The left column holds the title text, the
 * background and axis-line colors, the grid toggles and the box toggle; the right side is a tabbed
 * pane with X, Y and Z axis sub-panels and a font panel. setObject passes the selection to this
 * panel and every tab sub-panel. When Matlab is available, it also hands doTextSubPanelSetup to
 * Matlab.whenMatlabReady, which looks up each axes' Title, XLabel, YLabel and ZLabel handles and
 * gives them to the embedded text sub-panels. fSubPanels keeps the tab order X, Y, Z, Font, and
 * setShowZAxisControls depends on the Z panel sitting at index 2.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.beans.EnumPair;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.page.dtplottool.ErrorHandler;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.dtplottool.propertyeditor.controls.BooleanControl;
import com.mathworks.page.dtplottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;
import com.mathworks.page.dtplottool.propertyeditor.controls.LimitsControl;
import com.mathworks.page.dtplottool.propertyeditor.controls.TextControl;
import com.mathworks.page.plottool.propertyeditor.BeanManager;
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

/**
 * Every control here edits a property of the selected axes, except the title and axis label text
 * controls, which edit separate text objects looked up through Matlab.
 */
public class AxesPropPanel extends PropertyPanel
{
	/** Sub-Panels embedded in the tabbed pane. */
	protected Vector fSubPanels = new Vector();
	/**
	 * Its objects are the axes' title text handles, not the axes, so its String control writes to
	 * the titles.
	 */
	protected TextObjectPanel fTitleSubPanel;
	/**
	 * One dialog is shared by all three AxisPanels; each Ticks button loads it with that panel's
	 * objects and axis letter before launching it.
	 */
	protected TicksDialog ticksDlg = new TicksDialog();
	protected MJTabbedPane fTabbedPane;
	/**
	 * Kept so setShowZAxisControls can hide or show the Z grid checkbox along with the Z tab.
	 */
	protected BooleanControl fZGridCtrl;
		
	/**
	 * Default constructor
	 */
	public AxesPropPanel()
	{
		super();

		// Set up panel layout
		GridBagLayout gl = new GridBagLayout();
		setLayout(gl);

		fTitleSubPanel = new TextObjectPanel();

        // The listener is fTitleSubPanel rather than this panel, so edits to "String" go to
        // whatever title objects that sub-panel holds.
        TextControl textControl = new TextControl("String",fTitleSubPanel,true);
		textControl.setToolTipText("Title");
		textControl.setName("Title");
		textControl.setRows(3);
		textControl.setWidth(90);
		fTitleSubPanel.add(textControl);
		// The minimum height is the three-row text control's preferred height, so the layout
		// cannot squeeze the title box below three rows.
		fTitleSubPanel.setMinimumSize(new Dimension(20,textControl.getPreferredSize().height));

		ColorControl colorControl = new ColorControl("Color", this, ColorPicker.NO_OPTIONS, ColorPicker.FILL_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.background"));	
		AxesColorControl axesColorControl = new AxesColorControl(this);

		// Box
		BooleanControl boxControl = new BooleanControl("Box", this, PropertyEditorResources.getBundle().getString("label.box"));
		// Box and the grid flags are sent as the integers 1 and 0 rather than as Boolean values.
		boxControl.setTrueValue(new Integer(1));
		boxControl.setFalseValue(new Integer(0));

		//grid
		BooleanControl xGridControl = new BooleanControl("XGrid", this, PropertyEditorResources.getBundle().getString("axis.X"));
		xGridControl.setTrueValue(new Integer(1));
		xGridControl.setFalseValue(new Integer(0));
		BooleanControl yGridControl = new BooleanControl("YGrid", this, PropertyEditorResources.getBundle().getString("axis.Y"));
		yGridControl.setTrueValue(new Integer(1));
		yGridControl.setFalseValue(new Integer(0));
		BooleanControl zGridControl = new BooleanControl("ZGrid", this, PropertyEditorResources.getBundle().getString("axis.Z"));
		zGridControl.setTrueValue(new Integer(1));
		zGridControl.setFalseValue(new Integer(0));
		fZGridCtrl = zGridControl;
		fTabbedPane = new MJTabbedPane();
		
		AxisPanel xAxisPanel = new AxisPanel("X");
		AxisPanel yAxisPanel = new AxisPanel("Y");
		AxisPanel zAxisPanel = new AxisPanel("Z");
		FontPanel fontPanel = new FontPanel();
		
		// The order is a contract: index 2 must be the Z panel for setShowZAxisControls, and
		// doTextSubPanelSetup walks this list to find axis panels.
		fSubPanels.addElement(xAxisPanel);
		fSubPanels.addElement(yAxisPanel);
		fSubPanels.addElement(zAxisPanel);
		fSubPanels.addElement(fontPanel);
			
		// "label.axis" is a MessageFormat pattern filled with the axis letter;
		// setShowZAxisControls builds the same title when it reinserts the Z tab.
		fTabbedPane.addTab(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axis"), PropertyEditorResources.getBundle().getString("axis.X")), xAxisPanel);
		fTabbedPane.addTab(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axis"), PropertyEditorResources.getBundle().getString("axis.Y")), yAxisPanel);
		fTabbedPane.addTab(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axis"), PropertyEditorResources.getBundle().getString("axis.Z")), zAxisPanel);
		fTabbedPane.addTab(PropertyEditorResources.getBundle().getString("tab.font"), fontPanel);
	
		// Keep the gridbag from resizing these controls.
		protectSizeFromGridBag( colorControl );
		protectSizeFromGridBag( axesColorControl);
		protectSizeFromGridBag(boxControl);
		protectSizeFromGridBag(xGridControl);
		protectSizeFromGridBag(yGridControl);
		protectSizeFromGridBag(zGridControl);

		// get references to the default left and right constraints
		// used in the createLabelGBC and createControlGBC methods
		GridBagConstraints gbcLabelDflt = createLabelGBC();
		GridBagConstraints gbcControlDflt = createControlGBC();

		MJPanel p1 = new MJPanel(new GridBagLayout());
 
		int row = 0;
		gbcControlDflt.gridy = row;
		gbcLabelDflt.gridy = row;
		gbcLabelDflt.anchor = GridBagConstraints.NORTHWEST;
		gbcControlDflt.anchor = GridBagConstraints.NORTHWEST;
		// Only the title row fills both ways with weight 1, so the multi-line title box takes
		// spare width; the next row turns fill and weightx back off.
		gbcControlDflt.fill = GridBagConstraints.BOTH;
		gbcControlDflt.weightx = 1;
		gbcControlDflt.weighty = 1;
 
		gbcLabelDflt.gridx = 0;
		p1.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.title")), gbcLabelDflt);
		gbcControlDflt.gridx = 1;
		p1.add(fTitleSubPanel, gbcControlDflt);
		row++;
 
		gbcControlDflt.gridy = row;
		gbcLabelDflt.gridy = row;
		// From this row on, labels anchor WEST, while controls keep the NORTHWEST anchor set for
		// the title row.
		gbcLabelDflt.anchor = GridBagConstraints.WEST;
		gbcControlDflt.fill = GridBagConstraints.NONE;
		gbcControlDflt.weightx = 0;

		// Two equal cells with a 5-pixel gap, holding the background color control and then the
		// combined axis-line color control.
		MJPanel colorPanel = new MJPanel(new GridLayout(1, 2, 5, 0));
		colorPanel.add(colorControl);	
		colorPanel.add(axesColorControl);
		
		gbcLabelDflt.gridx = 0;
		p1.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.colors")), gbcLabelDflt);
		gbcControlDflt.gridx = 1;
		p1.add(colorPanel, gbcControlDflt);
		row++;
 
		gbcControlDflt.gridy = row;
		gbcLabelDflt.gridy = row;

		MJPanel gridPanel = new MJPanel(new GridLayout(1,3,0,0));
		gridPanel.add(xGridControl);
		gridPanel.add(yGridControl);
		gridPanel.add(zGridControl);
		gbcLabelDflt.gridx = 0;
		p1.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.grid")), gbcLabelDflt);
		gbcControlDflt.gridx = 1;
		p1.add(gridPanel, gbcControlDflt);
		row++;

		// The Box row has no label, so only column 1 gets a component.
		gbcControlDflt.gridy = row;
		gbcLabelDflt.gridy = row;
		gbcControlDflt.gridx = 1;
		p1.add(boxControl, gbcControlDflt); 
		row++;
		
		// An empty label at row 4 is placed with the bottom spacer constraints, below the Box row.
		Component bottom = new MJLabel("");
		GridBagConstraints labGbc = createBottomSpacerGBC();
		labGbc.gridy = row;
		p1.add(bottom, labGbc);

		GridBagConstraints p1Gbc = new GridBagConstraints();
		p1Gbc.insets = new Insets(0, 0, 0, 0);
		p1Gbc.gridx = 0;
		p1Gbc.gridy = 0;
		p1Gbc.fill = GridBagConstraints.BOTH;
		// Together with the tabbed pane's 0.7, this splits extra horizontal space about 3:7
		// between the left column and the tabs.
		p1Gbc.weightx = 0.3;
		add(p1, p1Gbc);

		Component bottom2 = new MJLabel("");
		// The spacer constraints are reused at outer row 1, under p1; the tabbed pane spans rows 0
		// and 1 through gridheight 2.
		labGbc.gridy = 1;
		add(bottom2, labGbc);

		GridBagConstraints p2Gbc = new GridBagConstraints();
		// On Mac the tabbed pane gets no left inset; on other platforms it gets a 5-pixel left gap
		// from the left column.
		if (PlatformInfo.isMacintosh())
			p2Gbc.insets = new Insets(0, 0, 0, 0);
		else
			p2Gbc.insets = new Insets(0, 5, 0, 0);
		p2Gbc.gridx = 1;
		p2Gbc.gridy = 0;
		p2Gbc.fill = GridBagConstraints.BOTH;
		p2Gbc.weightx = 0.7;
		p2Gbc.gridheight = 2;
		add(fTabbedPane, p2Gbc);	

		
		GridBagConstraints gbcButtonDflt;
		gbcButtonDflt = createButtonGBC();
		// The shared button panel goes at column 5 of this panel's outer grid, after the left
		// column (0) and the tabbed pane (1).
		gbcButtonDflt.gridx = 5;
		add(createButtonPanel(), gbcButtonDflt);
	}
	
	/**
	 *  This method determines whether or not the Z Axis tab and Z Grid are present in the panel.
	 */
	public void setShowZAxisControls(boolean bool) {
		// True inserts the stored Z panel at index 2, ahead of Font. JTabbedPane first drops an
		// existing tab for the same component, so repeated true calls do not duplicate it. False
		// removes whatever tab is at index 2, so it must only be called while the Z tab is shown.
		if (bool)
			fTabbedPane.insertTab(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axis"), PropertyEditorResources.getBundle().getString("axis.Z")), null, (Component)fSubPanels.get(2), null, 2);
		else
			fTabbedPane.removeTabAt(2);
		fZGridCtrl.setVisible(bool);
	}
	
	/**
	 *  This panel is used to imbed a text object property panel (e.g. title, xlabel) into the axes property panel.
	 */
	class TextObjectPanel extends PropertyPanel {
		/**
		 * A 1x1 GridLayout makes its single text control fill the whole area, and the border is
		 * removed so it lines up with the other controls.
		 */
		public TextObjectPanel() {
			super();
			setLayout(new GridLayout(1,1));
			setBorder(null);
		}
	}
	
	/**
	 *  We need to provide special setObject behavior for the axes property panel since we must
	 *  also set the handle to title, xlabel, ylabel, zlabel
	 */
	public void setObject(Object o) {
		// The sub-panels receive the same axes objects. The text sub-panels are handled
		// separately, because they need the text handles that Matlab returns.
		super.setObject(o);
		for(int i=0;i<fSubPanels.size();i++)
			((PropertyPanel)fSubPanels.get(i)).setObject(o);
		
		// If Matlab is not available, the title and label sub-panels keep whatever objects they
		// held before.
		if (Matlab.isMatlabAvailable() == true)
			Matlab.whenMatlabReady(doTextSubPanelSetup);
	}
	
	/**
	 * Reads fObjects as left by super.setObject and splits the text handles into one array per
	 * title or axis label.
	 */
	private Runnable doTextSubPanelSetup = new Runnable() {
		public void run() {
			
			// An empty selection clears the title sub-panel and each axis panel's label sub-panel,
			// so none of them keeps editing a previous axes.
			if (fObjects == null) {
				fTitleSubPanel.setObject(null);
				for(int i=0;i<fSubPanels.size();i++) {
					PropertyPanel thePanel = (PropertyPanel)fSubPanels.get(i);
					if (thePanel instanceof AxisPanel)
						((AxisPanel)thePanel).fLabelSubPanel.setObject(null);
				}
				return;
			}
			
			Vector titleVector = new Vector();
			Vector xLabelVector = new Vector();
			Vector yLabelVector = new Vector();
			Vector zLabelVector = new Vector();
			
			for(int i=0;i<fObjects.length;i++) {
				String className = fObjects[i].getClass().getName();
				// Only objects whose runtime class name starts with "axes" contribute, so the
				// arrays can be shorter than fObjects. If a lookup throws partway, the vectors
				// filled before it keep their entry for that axes and the later ones do not.
				if (className.startsWith("axes")) {
					try {
						titleVector.add(getTextObjectFromAxes("Title", fObjects[i]));
						xLabelVector.add(getTextObjectFromAxes("XLabel", fObjects[i]));
						yLabelVector.add(getTextObjectFromAxes("YLabel", fObjects[i]));
						zLabelVector.add(getTextObjectFromAxes("ZLabel", fObjects[i]));
					} catch (Exception e) {
						ErrorHandler.showJavaException("AxesPropPanel.doTextSubPanelSetup", e);
					}
				}		
			}
			
			// Setup Title text control
			fTitleSubPanel.setObject(titleVector.toArray());
			
			
			// Setup Axis Label Text Controls
			for(int i=0;i<fSubPanels.size();i++) {
				PropertyPanel thePanel = (PropertyPanel)fSubPanels.get(i);
				if (thePanel instanceof AxisPanel) {
					AxisPanel pnl = (AxisPanel)thePanel;
					// Each axis panel is matched to its label array by its letter; the font panel
					// is not an AxisPanel and is skipped.
					String axisName = pnl.getAxis();
					if (axisName.equals("X")) {
						pnl.fLabelSubPanel.setObject(xLabelVector.toArray());
					} else if (axisName.equals("Y")) {
						pnl.fLabelSubPanel.setObject(yLabelVector.toArray());
					} else if (axisName.equals("Z")) {
						pnl.fLabelSubPanel.setObject(zLabelVector.toArray());
					}
				}
			}
		}
	};
	
	private Object getTextObjectFromAxes(String propName, Object axesObject) throws Exception {
		// For propName "XLabel", the Matlab "get" returns the axes' x-label text object, and
		// "javaGetHandles" turns it into an array whose first element is returned as the editable
		// handle.
		Object textObject =  Matlab.mtFeval("get", new Object[] {axesObject,propName}, 1);	
		Object handle = ((Object[])Matlab.mtFeval("javaGetHandles", new Object[] {textObject}, 1))[0];	
		return handle;
	}
	
	/**
	 *  This class is a subpanel which handles all the actions of a particular axis panel (e.g. X, Y, Z)
	 */
	class AxisPanel extends PropertyPanel {

		protected TextObjectPanel fLabelSubPanel;
		private String fAxis;
		/**
		 * Every property name comes from the axis letter; for "X" they are XLabel, XLim, XLimMode,
		 * XScale and XDir.
		 */
		public AxisPanel(String ax) {
			super();
			fAxis = ax;
			GridBagLayout gl = new GridBagLayout();
			setLayout(gl);
			String axName = PropertyEditorResources.getBundle().getString("axis." + ax);
			
			fLabelSubPanel = new TextObjectPanel();
			
			TextControl lc = new TextControl("String",fLabelSubPanel);
			lc.setToolTipText(ax+"Label");
			lc.setName(ax+"Label");
            
			fLabelSubPanel.add(lc);
			LimitsControl rangeControl = new LimitsControl(ax+"Lim",this);
			BooleanControl autoLimitControl = new BooleanControl(ax+"LimMode", this, PropertyEditorResources.getBundle().getString("label.auto"));
			autoLimitControl.setTrueValue(new Integer(1));
			autoLimitControl.setFalseValue(new Integer(0));
			// The scale combo maps the linear label to 0 and the log label to 1.
			ComboControl scaleControl = new ComboControl(ax+"Scale", this,
					new EnumPair[] {
					new EnumPair(PropertyEditorResources.getBundle().getString("value.linear"), 0),
					new EnumPair(PropertyEditorResources.getBundle().getString("value.log"), 1),
			}
			);
			
			BooleanControl reverseAx = new BooleanControl(ax.toUpperCase()+"Dir", this, PropertyEditorResources.getBundle().getString("label.reverse"));
			reverseAx.setFalseValue(new Integer(0));
			reverseAx.setTrueValue(new Integer(1));
			
			MJButton button = new MJButton(PropertyEditorResources.getBundle().getString("button.ticks"));
			button.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.ticks"));
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The objects passed are this AxisPanel's own, which AxesPropPanel.setObject
					// set to the same axes selection.
					ticksDlg.setObjects(fObjects);
					ticksDlg.launch(fAxis);
				}
			});
			
			Insets buttonMargin = button.getMargin();
			// Narrows the Ticks button's left and right margins by 10 pixels each on Windows and
			// by 14 on Mac; other platforms keep the default margin.
			if (PlatformInfo.isWindows())
				button.setMargin(new Insets(buttonMargin.top, buttonMargin.left - 10, buttonMargin.bottom, buttonMargin.right - 10));
			else if (PlatformInfo.isMacintosh())
				button.setMargin(new Insets(buttonMargin.top, buttonMargin.left - 14, buttonMargin.bottom, buttonMargin.right - 14));
			
			// The range and scale controls get the same width, 10 pixels under the range control's
			// preferred width, so they line up. The label control is set to only 10, and the
			// HORIZONTAL fill then stretches it.
			int width = rangeControl.getPreferredSize().width - 10;
			lc.setWidth(10);
			rangeControl.setWidth(width);
			scaleControl.setWidth(width);
			
			protectSizeFromGridBag(reverseAx);
			
			setBorder(BorderFactory.createEmptyBorder(6, 6, 4, 0));
			
			GridBagConstraints gbcLabelDflt = createLabelGBC();
			GridBagConstraints gbcControlDflt = createControlGBC();
			
			// Add insets to label components
			gbcLabelDflt.insets = new Insets(0,0,0,0); 
			
			// Add insets to control components
			gbcControlDflt.insets = new Insets(VERT_SPACE, 4, VERT_SPACE, 3); 
			
			// Create the individual components that make up this configuration panel
			int row = 0;
			// The resulting grid: row 0 label, row 1 limits, row 2 scale, row 3 reverse, row 4
			// spacer. Column 2 holds the Ticks button in row 0 and the Auto checkbox in row 1.
			gbcControlDflt.gridy = row;
			gbcLabelDflt.gridy = row;
			gbcControlDflt.fill = GridBagConstraints.HORIZONTAL;
			gbcControlDflt.weightx = 1.0;
			gbcControlDflt.anchor = GridBagConstraints.WEST;
			
			// Create name label component
			gbcLabelDflt.gridx = 0;
			add(new MJLabel(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axislabel"), axName)), gbcLabelDflt);
			gbcControlDflt.gridx = 1;
			add(fLabelSubPanel,gbcControlDflt);
			row++;
			
			//Create Axis Limit Component
			gbcControlDflt.gridy = row;
			gbcLabelDflt.gridy = row;
			gbcLabelDflt.gridx = 0;
			add(new MJLabel(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axislimits"), axName)), gbcLabelDflt);
			gbcControlDflt.gridx = 1;
			add(rangeControl, gbcControlDflt);
			row++;
			
			//Create the Axis Scale component
			gbcControlDflt.gridy = row;
			gbcLabelDflt.gridy = row;
			gbcLabelDflt.gridx = 0;
			add(new MJLabel(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axisscale"), axName)), gbcLabelDflt);
			gbcControlDflt.gridx = 1;
			add(scaleControl, gbcControlDflt);
			row++;
			
			//Add a buttom spacer
			GridBagConstraints labGbc = createBottomSpacerGBC();
			// The spacer row is fixed at 4, below the reverse checkbox that is placed at row 3
			// further down.
			labGbc.gridy = 4;
			Component bottom = new MJLabel(" ");
			add(bottom, labGbc);
			
			// Create Ticks button component
			gbcControlDflt.gridx = 2;
			gbcControlDflt.weightx = 0;
			gbcControlDflt.fill = GridBagConstraints.NONE;
			gbcControlDflt.gridy = 0;
			add(button, gbcControlDflt);
		
			// Create Auto Limit Control
			gbcControlDflt.insets = new Insets(VERT_SPACE, HORIZ_SPACE-2, VERT_SPACE, HORIZ_SPACE-2); 
			// The Auto checkbox sits in column 2 beside the limits field, with its own insets set
			// just above, so it toggles the LimMode for this axis.
			gbcControlDflt.gridy = 1;
			add(autoLimitControl, gbcControlDflt);
			
			//Add the reverse direction button
			gbcControlDflt.gridy = 3;
			gbcControlDflt.gridx = 1;
			add(reverseAx, gbcControlDflt);
		}
		
		public String getAxis() {
			return fAxis;	
		}
		
	}
	
	/**
	 *  Font Panel
	 */
	class FontPanel extends PropertyPanel
	{
		public FontPanel()
		{
			super();
			setLayout(new BorderLayout());

			// Controls
			ComboControl nameControl = new FontFamilyControl("FontName", this);
			ComboControl sizeControl = new FontSizeControl("FontSize",this);
			ComboControl weightControl = new FontWeightControl("FontWeight", this);
			ComboControl angleControl = new FontAngleControl("FontAngle", this);
		
			// Weight, angle and size share the wider of the weight and angle preferred widths; for
			// example, 70 and 85 give all three 85. The font name combo is fixed at 80.
			int fontStyleWidth = Math.max(weightControl.getPreferredSize().width, angleControl.getPreferredSize().width);
			nameControl.setWidth(80);
			weightControl.setWidth(fontStyleWidth);
			angleControl.setWidth(fontStyleWidth);
			sizeControl.setWidth(fontStyleWidth);
		
			FormPanel panel = new FormPanel();
			panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 4, 4));
					
			panel.addRow(PropertyEditorResources.getBundle().getString("label.fontname"), nameControl, 1);
			panel.addRow(PropertyEditorResources.getBundle().getString("label.fontsize"), sizeControl, 0);
			panel.addRow(PropertyEditorResources.getBundle().getString("label.fontweight"), weightControl, 0);
			panel.addRow(PropertyEditorResources.getBundle().getString("label.fontangle"), angleControl, 0);
		
			add(panel, BorderLayout.NORTH);
		}
	}
	
	/**
	 * Registered under "XColor", but it reads and writes XColor, YColor and ZColor together as one
	 * axis-line color.
	 */
	class AxesColorControl extends ColorControl {
		
		/**
		 * Holds the property last being set, so error messages name it.
		 */
		private String     fPropName;
		public AxesColorControl(CellEditorListener editorListener) {
			super("XColor", editorListener, ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.foreground"));
			fColor.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.axescolor"));
		}

		/** 
		 * Shows the common X/Y/Z color, or no value when they differ.
		 */  
		public void initialize(Object curObject, final String propName) {
			// If all three colors are equal, for example all black, the control shows that color.
			// If any one differs, or XColor is null, it shows no value.
			PropertyDescriptor xColorProperty = BeanManager.getProperty(curObject, "XColor");
			PropertyDescriptor yColorProperty = BeanManager.getProperty(curObject, "YColor");
			PropertyDescriptor zColorProperty = BeanManager.getProperty(curObject, "ZColor");
			Object value1 = BeanManager.getPropertyValue(curObject, xColorProperty);
			Object value2 = BeanManager.getPropertyValue(curObject, yColorProperty);
			Object value3 = BeanManager.getPropertyValue(curObject, zColorProperty);
			final Object toSet;
			// Only equal colors count as a common value; anything else shows no value.
			if ( value1 != null && value1.equals(value2) && value1.equals(value3) ) toSet = value1;
			else toSet = null;
			
			// The value is set directly on the Swing event thread and queued with invokeLater
			// otherwise. In the queued case, the initialize() call below runs before the deferred
			// setValue.
			if ( SwingUtilities.isEventDispatchThread() )
				setValue(toSet);
			else  {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						setValue(toSet);
					}
				});
			}
			
			initialize();
		}
		
		public void applyChanges(Object[] objects) {
			final Object[] finalBeans = objects;
			// The displayed value is read now, before the Runnable is queued, so all three
			// properties on every bean get this one value.
			final Object newValue = getDisplayedValue();
			try {
				// For each bean, XColor, YColor and ZColor are set in that order, and fPropName is
				// updated before each set.
				Matlab.whenMatlabReady(new Runnable() {
					
					public void run() {
						for(int i=0;i<finalBeans.length;i++) {
							PropertyDescriptor xColorProperty = BeanManager.getProperty(finalBeans[i], "XColor");
							PropertyDescriptor yColorProperty = BeanManager.getProperty(finalBeans[i], "YColor");
							PropertyDescriptor zColorProperty = BeanManager.getProperty(finalBeans[i], "ZColor");
							fPropName = "XColor";
							BeanManager.setPropertyValue(finalBeans[i], xColorProperty, newValue);
							fPropName = "YColor";
							BeanManager.setPropertyValue(finalBeans[i], yColorProperty, newValue);
							fPropName = "ZColor";
							BeanManager.setPropertyValue(finalBeans[i], zColorProperty, newValue);
						}
					}

				});
			}
			catch(Exception ex) {
				// When the cause is a RuntimeException, that cause is reported instead of its
				// wrapper; the message includes fPropName.
				Throwable t = ex.getCause();
				if( t instanceof RuntimeException ) {
					ErrorHandler.showJavaException("BeanManager.setPropertyValue (\""+fPropName+"\")", (Exception)t);
				}
					else ErrorHandler.showJavaException("BeanManager.setPropertyValue (\""+fPropName+"\")", ex);
				}
			
		}
	}

}
