/*
 * Provides a base Swing panel that edits properties of one or more target objects through the
 * PropertyControl instances that subclasses register. setObject stores the targets as an array in
 * fObjects, which the edit, inspector and refresh paths share. It then resets and re-adds the
 * controls' listeners and initializes every control from the targets. editingStopped writes an
 * edited control's value back to all targets. An optional button panel holds an inspector button,
 * an optional refresh-data button that calls MATLAB asynchronously, and extra buttons, laid out
 * according to the PropertyEditor's flags. Static GridBag constraint factories and nested combo,
 * slider and radio controls supply layouts and choices for common graphics properties.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.beans.EnumPair;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlservices.MLInspectorServices;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.PropertyEditor;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.PropertyControl;
import com.mathworks.page.plottool.propertyeditor.controls.RadioControl;
import com.mathworks.page.plottool.propertyeditor.controls.SliderControl;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Customizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * Implements Customizer so the editor hands it targets through setObject, and CellEditorListener
 * so a control's editing-stopped event writes the new value to every target.
 */
public class PropertyPanel extends MJPanel implements IPropertyPanel, Customizer, CellEditorListener 
{
  // Object that this property panel edits
  protected Object[] fObjects;

  // Array of controls that we are responsible for
  protected Vector fControls = new Vector();

  // A copy of Matlab
  protected Matlab fMatlab;

  // Reference to the GUI for editing properties
  protected PropertyEditor fPropertyEditor = null;

  /**
   * Set by createButtonPanel; while it is null, doButtonLayout returns at once, so panels that
   * never build buttons skip button layout entirely.
   */
  protected MJButton fOptionsBtn;
  /**
   * Null unless createButtonPanel(true) was the latest call, because every createButtonPanel call
   * first resets it to null.
   */
  protected MJButton fRefreshBtn;
  /**
   * Created by createButtonPanel; addAdditionalButton and doButtonLayout both need it to exist.
   */
  protected ButtonPanel fOptionsBtnPanel;

  // Layout constants
  public static int VERT_SPACE      =  3;
  /**
   * These are public static and not final, so changing one alters the insets of every
   * GridBagConstraints the factory methods create afterwards.
   */
  public static int HORIZ_SPACE     =  2;
  public static int LG_VERT_SPACE   = 10;
  public static int LG_HORIZ_SPACE  = 15;



    /**
     * Constructor
     */
    public PropertyPanel() 
    {
        super();

	// The refresh-data button uses this instance for its asynchronous feval call.
	fMatlab = new Matlab();

	// Empty border of 5 pixels top and bottom, 4 on the left and none on the right.
	setBorder(BorderFactory.createEmptyBorder(5, 4, 5, 0));
        String name = getClass().getName();
        // Keeps only the simple class name, e.g. a class named pkg.LinePropPanel gets the name
        // LinePropPanel; with no dot, lastIndexOf gives -1 and the whole name is kept.
        // createButton and setObject build child names from this value.
        setName(name.substring(name.lastIndexOf('.') + 1, name.length()));
    }


    /**
     * Set the object that this property panel is editing.  Set the initial
     * state of all PropertyControls that we own to reflect the state of
     * the target object.
     */    
    public void setObject(Object obj) 
    {
	// Must wrap all objects in array (even single objects)
        try 
	{
            // Any object array passes this cast, and so does null, which leaves fObjects null so
            // the guard below returns after listeners are cleared.
            fObjects = (Object[])obj;
        } 
	catch (ClassCastException e) 
	{
           // A non-array target, or a primitive array, is wrapped as a one-element array so every
           // later step can loop over fObjects.
           fObjects = new Object[] { obj };
	}
		
	// Must remove our old listeners so that reusable property controls
	// don't accumulate listeners.
     	clearPropertyControlListeners();

        // Ignore bad input
        if (fObjects == null || fObjects.length == 0)
	    return;
	
	// Add control listeners before initializing controls.
	addPropertyControlListeners(fObjects);
			
	// Tell each control to read the state of the target object
	// 
        for (int i=0; i<fControls.size(); i++) 
	{
            // Controls are handled in registration order; each is named panel name, dot, property
            // name, for example LinePropPanel.LineWidth, after it has been initialized.
            PropertyControl pc = (PropertyControl) fControls.get(i);

	  // Initialize each control
	  //
	  pc.initialize(fObjects, pc.getPropertyName());

	  // Pass the panel name down to the control.
		  //
		  pc.setName(getName() + "." + pc.getPropertyName());
        }	
    }


    /**
     * Return a reference to the PropertyEditor.
     */
    public PropertyEditor getPropertyEditor() 
    {
      return fPropertyEditor;
    }

  /**
   * Button visibility is read from the editor's flags, so the buttons are laid out again whenever
   * the editor changes.
   */
  public void setPropertyEditor(PropertyEditor c) 
  {
    fPropertyEditor = c;
    doButtonLayout();
  }


  /**
   * Only events whose source is a PropertyControl are applied; the value goes to all objects
   * currently held in fObjects, not only the one shown.
   */
  public void editingStopped(ChangeEvent e)
  {
    PropertyControl editedControl = null;

    if (e.getSource() instanceof PropertyControl)
      editedControl = (PropertyControl)e.getSource();
    
    if (editedControl != null)
      editedControl.applyChanges(fObjects);
  }

  /**
   * Cancelled edits are ignored, so the targets keep their values.
   */
  public void editingCanceled(ChangeEvent e)
  {
  }

  /**
  ** Notify all property controls to listen for events from other controls.
  **/
  public void addPropertyControlListeners(Object[] objs) {
    // Called by setObject after clearPropertyControlListeners, so each control holds listeners
    // only for the current targets.
    for (int i=0; i<fControls.size(); i++) {
          ((PropertyControl)fControls.get(i)).addPropertyControlListeners(objs);
	  }
  }

  /**
  ** Notify all property controls to pass forward any events they 
  ** receive from their constituent cell editors.
  **/
  public void addCellEditorListener(CellEditorListener l) {
    // Only controls registered before this call receive the listener; controls registered later do
    // not get it.
    for (int i=0; i<fControls.size(); i++) {
          ((PropertyControl)fControls.get(i)).addCellEditorListener(l);
	  }
  }

  /**
  ** Tell all controls to drop their listeners, because they are 
  ** getting new target objects, and cease to care about old 
  ** target object events.
  **/
  public void clearPropertyControlListeners() {
    // Called at the start of every setObject, before the null check, so a null or empty target
    // still drops the listeners of the previous targets.
    for (int i=0; i<fControls.size(); i++) {
          ((PropertyControl)fControls.get(i)).clearPropertyControlListeners();
    }
  }

  /**
   * Null is ignored; duplicates are not checked, so a control registered twice is initialized
   * twice by setObject.
   */
  public void registerControl(PropertyControl pc) {
    if (pc != null)
    	fControls.add(pc);
  }

 /**
  * Labels keep their natural width with weightx 0 and no fill, so extra horizontal space goes to
  * the control column.
  */
 protected static GridBagConstraints createLabelGBC() {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(VERT_SPACE, HORIZ_SPACE, VERT_SPACE, HORIZ_SPACE);
    gbc.anchor = GridBagConstraints.WEST;
    gbc.weightx = 0;
    gbc.gridwidth = 1;
    return gbc;
  }

  /**
   * Controls take all spare width (weightx 1) and stretch horizontally, left-aligned.
   */
  protected static GridBagConstraints createControlGBC() {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(VERT_SPACE, HORIZ_SPACE, VERT_SPACE, HORIZ_SPACE);
    gbc.anchor = GridBagConstraints.WEST;
    gbc.weightx = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = 1;
    return gbc;
  }

  /**
   * Spanning all remaining columns and rows with weights of 1 and BOTH fill, this spacer absorbs
   * leftover space and pushes the real rows to the top left.
   */
  protected static GridBagConstraints createBottomSpacerGBC() {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridheight = GridBagConstraints.REMAINDER;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.fill = GridBagConstraints.BOTH;
    return gbc;
  }

  /**
   * Starts from the bottom spacer but sits in row 0 at the next free column, so it absorbs
   * horizontal slack to the right instead.
   */
  protected static GridBagConstraints createRightSpacerGBC() {
    GridBagConstraints gbc = createBottomSpacerGBC();
    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = 0;    
    return gbc;
  }

  /**
   * Spans the whole row from column 0 with a 10 pixel gap above, giving a wider break between
   * groups.
   */
  protected static GridBagConstraints createSeparatorGBC() {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.insets = new Insets(LG_VERT_SPACE, 0, 0, 0);
    return gbc;
  }

  /**
   * Places the button panel in row 0 spanning all remaining rows, anchored top right with weighty
   * 1, so it stays at the top of the panel's right edge.
   */
  protected static GridBagConstraints createButtonGBC() {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridy = 0;
    gbc.gridheight = GridBagConstraints.REMAINDER;
    gbc.gridwidth = 2;
    gbc.anchor = GridBagConstraints.NORTHEAST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 0;
    gbc.weighty = 1;
    gbc.insets = new Insets(0, 3, 0, 1);
    return gbc;
  }

  protected JPanel createButtonPanel() {
    return createButtonPanel(false);
  }

  /**
   * Each call builds new buttons and a new ButtonPanel, replacing the fields; additional buttons
   * added to an earlier panel are not carried over.
   */
  protected JPanel createButtonPanel(boolean refreshBtn) {

    fOptionsBtn = createButton(PropertyEditorResources.getBundle().getString("button.inspector"),
                               "InspectorButton");
    // Fixes the inspector button at its preferred size so the grid layout cannot stretch or shrink
    // it.
    protectSizeFromGridBag(fOptionsBtn);

    fOptionsBtn.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.inspector"));

    fOptionsBtn.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                  // Reads fObjects when clicked, so the inspector always shows the targets set
                  // most recently.
                  MLInspectorServices.inspectObjectArray(fObjects);
                }
            });
    fRefreshBtn = null;
    if (refreshBtn) {
      fRefreshBtn = createButton(PropertyEditorResources.getBundle().getString("button.refreshdata"),
                                   "RefreshButton");
      fRefreshBtn.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.refreshdata"));
      fRefreshBtn.addActionListener(
              new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                    // The wait cursor stays until fRefreshLsnr receives MATLAB's completion event.
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Calls plottoolfunc with the action name and the current targets, requesting
                    // zero outputs; the result comes back through fRefreshLsnr, not here.
                    fMatlab.feval("plottoolfunc", new Object[] { "doRefreshData", fObjects }, 0, fRefreshLsnr);
                  }
              });
    }

    fOptionsBtnPanel = new ButtonPanel();
    // The first layout uses the current PropertyEditor, or shows both buttons if none is set yet.
    doButtonLayout();
    return fOptionsBtnPanel;
  }

  /**
   * Rebuilds the inner grid in a fixed order: inspector button, refresh button, then every
   * additional button; with no PropertyEditor the inspector and refresh buttons are shown.
   */
  protected void doButtonLayout() {
    if (fOptionsBtn == null) return;
    // Clears the inner grid only, since ButtonPanel redirects removeAll.
    fOptionsBtnPanel.removeAll();
    if (fPropertyEditor == null || fPropertyEditor.isShowInspectorButton()) {
      fOptionsBtnPanel.add(fOptionsBtn);
    }
    if (fRefreshBtn != null && (fPropertyEditor == null || fPropertyEditor.isShowRefreshDataButton())) {
      fOptionsBtnPanel.add(fRefreshBtn);
    }
    // Additional buttons are kept in their own list and re-added each time so a relayout does not
    // drop them.
    Vector additionalButtons = fOptionsBtnPanel.getAdditionalButtons();
    for (int counter = 0; counter < additionalButtons.size(); counter++) {
      MJButton additionalButton = (MJButton) additionalButtons.get(counter);
      fOptionsBtnPanel.add(additionalButton);
    }
    // Revalidates so a changed set of buttons is laid out at once.
    fOptionsBtnPanel.validate();
  }

  /**
   * The argument is ignored; the relayout reads the flag from the PropertyEditor instead.
   */
  public void setShowInspectorButton(boolean b) {
    doButtonLayout();
  }

  /**
   * Like setShowInspectorButton, the argument is not stored; visibility comes from the
   * PropertyEditor.
   */
  public void setShowRefreshDataButton(boolean b) {
    doButtonLayout();
  }


  /**
   * The panel name must contain PropPanel, because the prefix before it is joined with accTag; for
   * example LinePropPanel with InspectorButton gives LineInspectorButton.
   */
  protected MJButton createButton(String text, String accTag) {
    String nm = this.getName();
    MJButton btn = new MJButton(text);
    // Not default-capable, so the button does not reserve room for a default-button border.
    btn.setDefaultCapable(false);
    int lastCharIdx = nm.indexOf("PropPanel");
    btn.setName(nm.substring(0, lastCharIdx) + accTag);
    Insets i = btn.getMargin();
    if(PlatformInfo.isWindows()) {
        // On Windows the left and right margins shrink by 3 pixels each, making the buttons
        // narrower.
        btn.setMargin(new Insets(i.top,i.left-3,i.bottom,i.right-3));
    }
    return btn;
  }

  /**
   * Redirects single-argument add and removeAll to an inner one-column grid docked on the east
   * side, so buttons stack at the right with 5 pixel gaps.
   */
  class ButtonPanel extends MJPanel {
    MJPanel innerPanel;
    Vector fAdditionalButtons = new Vector();

    public ButtonPanel() {
      setBorder(BorderFactory.createEmptyBorder(3, 2, 3, 2));
      setLayout(new BorderLayout());
      innerPanel = new MJPanel(new GridLayout(3, 1, 5, 5));
      add(innerPanel, BorderLayout.EAST);
    }

    public Vector getAdditionalButtons() {
      return fAdditionalButtons;
    }

    /**
     * Records the button for later relayouts and shows it at once in the inner grid.
     */
    public void addAdditionalButton(MJButton additionalButton) {
      fAdditionalButtons.add(additionalButton);
      innerPanel.add(additionalButton);
    }

    /**
     * Only this overload is redirected; other add overloads still add to the outer panel.
     */
    public Component add(Component comp) {
      return innerPanel.add(comp);
    }

    public void removeAll() {
      innerPanel.removeAll();
    }
  }

  /**
   * Requires createButtonPanel to have run first, since it uses fOptionsBtnPanel.
   */
  public void addAdditionalButton(MJButton additionalButton) {
    fOptionsBtnPanel.addAdditionalButton(additionalButton);
  }

  /**
   * Any MATLAB event for the refresh call, success or failure, restores the default cursor set by
   * the refresh button.
   */
  private MatlabListener fRefreshLsnr = new MatlabListener() {
    public void matlabEvent(MatlabEvent e){
      PropertyPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  };

  /**
   * Fixes the minimum and maximum size of a component to its preferred size,
   * so that it does not resize itself within a GridBagLayout container.
   */
  protected void protectSizeFromGridBag(JComponent comp) {
			// Min and max are set to the preferred size measured now, so a later text or font
			// change is not reflected.
			Dimension sz = comp.getPreferredSize();
			comp.setMinimumSize(sz);
			comp.setMaximumSize(sz);
  }
  
  /**
   * Uses Color as the property name for the text color control.
   */
  protected MJPanel createFontPanel(CellEditorListener l) {
    return createFontPanel(l, "Color");
  }

  /**
   * Builds a two-row grid: row 0 holds the font name across columns 0 and 1 and the size in column
   * 2; row 1 holds the color control in column 0 and the weight and angle pair in columns 1 and 2.
   * A null caption omits the color control and moves the pair to column 0.
   */
  protected MJPanel createFontPanel(CellEditorListener l, String fontColorCaption) {
    // Each control edits the target property named by its first argument, e.g. FontName or
    // FontSize.
    ComboControl fontFamCtl = new FontFamilyControl("FontName", l);
    ComboControl fontSizeCtl = new FontSizeControl("FontSize", l);
    ComboControl fontWtCtl = new FontWeightControl("FontWeight", l);
    ComboControl fontAngCtl = new FontAngleControl("FontAngle", l);
    ColorControl colorCtl = null;
    if (fontColorCaption != null) 
      colorCtl = new ColorControl(fontColorCaption, l, ColorPicker.NO_OPTIONS,ColorPicker.TEXT_ICON,PropertyEditorResources.getBundle().getString("ColorControl.caption.textcolor"));
      
    // sync sizes
    fontFamCtl.setWidth(140);
    // Fixed widths line the combos up, so the 140-wide family box sits above the 70 and 70 style
    // boxes.
    fontSizeCtl.setWidth(60);
    fontWtCtl.setWidth(70);
    fontAngCtl.setWidth(70);

    // create panels
    MJPanel fontStylePanel = new MJPanel(new GridLayout(1, 2, HORIZ_SPACE, VERT_SPACE));
    // Weight and angle share one cell as two equal columns.
    fontStylePanel.add(fontWtCtl);
    fontStylePanel.add(fontAngCtl);

    MJPanel fontPanel = new MJPanel(new GridBagLayout());

    // Bottom constraints span two columns and stretch, for the family box and the style pair.
    GridBagConstraints bottomControlGBC = createControlGBC();
    bottomControlGBC.gridwidth = 2;
    bottomControlGBC.fill = GridBagConstraints.HORIZONTAL;
    bottomControlGBC.weightx = 1;
    // Top constraints fill one cell at natural size, for the size box and the color control.
    GridBagConstraints topControlGBC = createControlGBC();
    topControlGBC.gridwidth = 1;
    topControlGBC.fill = GridBagConstraints.NONE;
    topControlGBC.weightx = 0;

    topControlGBC.gridy = 0;
    bottomControlGBC.gridy = 0;
    bottomControlGBC.gridx = 0;
    // Row 0 starts at column 0, spanning columns 0 and 1.
    fontPanel.add(fontFamCtl, bottomControlGBC);

    topControlGBC.gridx = 2;
    // The size box sits in column 2, right of the family box.
    fontPanel.add(fontSizeCtl, topControlGBC);

    topControlGBC.gridy = 1;
    bottomControlGBC.gridy = 1;
    if (fontColorCaption != null) {
      topControlGBC.gridx = 0;
      fontPanel.add(colorCtl, topControlGBC);
      bottomControlGBC.gridx = 1;
      fontPanel.add(fontStylePanel, bottomControlGBC);
    } else {
      bottomControlGBC.gridx = 0;
      fontPanel.add(fontStylePanel, bottomControlGBC);
    }

    return fontPanel;
  }

 /**
  * Linewidth/sizing of some sort.
  */
  public static class SizeControl extends ComboControl
  {
    /**
     * Twelve preset widths from 0.5 to 30, with free typing allowed but empty or negative input
     * refused; twelve visible rows show the whole list without scrolling.
     */
    public SizeControl(String propName, CellEditorListener l) {
      super(propName, l,
            new EnumPair[] {
        new EnumPair("0.5",   0.5),
        new EnumPair("1.0",   1.0),
        new EnumPair("2.0",   2.0),
        new EnumPair("3.0",   3.0),
        new EnumPair("4.0",   4.0),
        new EnumPair("6.0",   6.0),
        new EnumPair("8.0",   8.0),
        new EnumPair("10.0", 10.0),
        new EnumPair("15.0", 15.0),
        new EnumPair("20.0", 20.0),
        new EnumPair("25.0", 25.0),
        new EnumPair("30.0", 30.0)
      });
      setCanBeEmpty(false);
      setCanBeNegative(false);
      setEditable(true);
      setMaximumRowCount(12);
      setWidth(60);
    }

  }

 /**
  * Selects line style options.
  */
  public static class LineStyleControl extends ComboControl
  {
    /**
     * Five styles, each mapped to a numeric value, with icons matched by position; no line has no
     * icon. Macs get 80 pixels instead of 70.
     */
    public LineStyleControl(String propName, CellEditorListener l) {
      super(propName, l,
            new EnumPair[] {
        new EnumPair("solid",   0),
        new EnumPair("dashed",  1),
        new EnumPair("dotted",  2),
        new EnumPair("dashdot", 3),
        new EnumPair("no line", 4)
      },
      new String[] {
        "linestyle-solid.gif",
        "linestyle-dash.gif",
        "linestyle-dot.gif",
        "linestyle-dashdot.gif",
        null
      });
      setWidth((PlatformInfo.isMacintosh())? 80 :70);
    }
  }

 /**
  * Selects marker style options.
  */
  public static class MarkerStyleControl extends ComboControl {

    /**
     * The display order differs from the numeric values, e.g. none is listed first but has value
     * 13; the icon array is matched by position, so none has no icon.
     */
    public MarkerStyleControl(String propName, CellEditorListener l) {
      super(propName, l,
            new EnumPair[] {
        new EnumPair("none",     13),
        new EnumPair("circle",    1),
        new EnumPair("square",    5),
        new EnumPair("x",         4),
        new EnumPair("point",     3),
        new EnumPair("plus",      0),
        new EnumPair("asterisk",  2),
        new EnumPair("diamond",   6),
        new EnumPair("triangle",  7),
        new EnumPair("pyramid",   8),
        new EnumPair("left",     10),
        new EnumPair("right",     9),
        new EnumPair("5-pt star",11),
        new EnumPair("6-pt star",12)
      },
      new String[] {
        null, // none
        "marker-circle.gif",
        "marker-square.gif",
        "marker-x.gif",
        "marker-point.gif",
        "marker-plus.gif",
        "marker-asterisk.gif",
        "marker-diamond.gif",
        "marker-triangle.gif",
        "marker-pyramid.gif",
        "marker-left.gif",
        "marker-right.gif",
        "marker-pentoid.gif",
        "marker-hexoid.gif"
      });
      setEditable(false);
      setMaximumRowCount(14);
      setWidth((PlatformInfo.isMacintosh()) ? 80 : 70);
    }
  }


 /**
  * Selects arrowhead style.
  */
  public static class ArrowheadControl extends ComboControl
  {
    /**
     * Sixteen fixed styles, listed in an order that differs from their values; sixteen visible
     * rows show them all.
     */
    public ArrowheadControl(String propName, CellEditorListener l) {
      super(propName, l,
            new EnumPair[] {
        new EnumPair("none",          0),
        new EnumPair("plain",         1),
        new EnumPair("vback1",        3),
        new EnumPair("vback2",        4),
        new EnumPair("vback3",        5),
        new EnumPair("cback1",        6),
        new EnumPair("cback2",        7),
        new EnumPair("cback3",        8),
        new EnumPair("diamond",      11),
        new EnumPair("star4",         9),
        new EnumPair("rectangle",    10),
        new EnumPair("ellipse",       2),
        new EnumPair("rose",         12),
        new EnumPair("hypocycloid",  13),
        new EnumPair("astroid",      14),
        new EnumPair("deltoid",      15)
      });
      setEditable(false);
      setMaximumRowCount(16);
      setWidth(90);
    }

  }

 /**
  * Selects [0,1] value for transparency.
  */
  public static class AlphaControl extends SliderControl
  {
    /**
     * The slider runs over the integers 0 to 100 with multiplier 0.01, so slider position 50
     * stands for 0.5.
     */
    public AlphaControl(String propName, CellEditorListener l) {
      super(propName, l, 0, 100);
      setMultiplier(.01f);
    }

  }

 /**
  * Select a font family.
  */
  public static class FontFamilyControl extends ComboControl 
  {
    /**
     * Shared by all instances so the font list is fetched from MATLAB only once.
     */
    protected static String[] availableFonts = null;

    public FontFamilyControl(String propName, CellEditorListener l) 
    {
        super(propName, l);
	setEditable(false);

        // The font list is fetched through mtFeval, which is delayed until
        // MATLAB is ready.
        //
        // Get the list of fonts only once, the first time the property panel is
        // created. All subsequent property panels can share the same results.
        if (availableFonts == null) {
	    // Controls created before the first fetch finishes still see null here, so each of them
	    // schedules its own fetch.
	    Matlab.whenMatlabReady(new Runnable() {
		public void run() {
		    try {
			// Asks listfonts for one output; the result must be a String array or the cast fails.
			availableFonts = (String[])Matlab.mtFeval("listfonts",new Object[0],1);
		    } catch (Exception e) {
			// On failure the field stays null, so the next control created tries the fetch again.
			ErrorHandler.showJavaException("FontFamilyControl",e);
			return;
		    }

		    // Come back to the GUI thread to set the data in this control.
		    SwingUtilities.invokeLater(new Runnable() {
			public void run() {
			    setOptions(availableFonts, availableFonts);
			}
		    });
		}
	    });
	} else {
            // Shows each font name as both label and value.
            setOptions(availableFonts, availableFonts);
        }
    }
  }

 /**
  * Select a font weight.
  */
  public static class FontWeightControl extends ComboControl 
  {
    /**
     * Four localized weights mapped to values 0 through 3.
     */
    public FontWeightControl(String propName, CellEditorListener l) 
    {
        super(propName, l, new EnumPair[] {
          new EnumPair(PropertyEditorResources.getBundle().getString("value.light"),  0),
          new EnumPair(PropertyEditorResources.getBundle().getString("value.normal"), 1),
          new EnumPair(PropertyEditorResources.getBundle().getString("value.demi"),   2),
          new EnumPair(PropertyEditorResources.getBundle().getString("value.bold"),   3)
        });
	setEditable(false);
	setMaximumRowCount(4);
    }
  }

 /**
  * Select a font angle.
  */
  public static class FontAngleControl extends ComboControl 
  {
    /**
     * Three localized angles mapped to values 0 through 2.
     */
    public FontAngleControl(String propName, CellEditorListener l) 
    {
        super(propName, l, new EnumPair[] {
          new EnumPair(PropertyEditorResources.getBundle().getString("value.normal"),  0),
          new EnumPair(PropertyEditorResources.getBundle().getString("value.italic"),  1),
          new EnumPair(PropertyEditorResources.getBundle().getString("value.oblique"), 2)
        });
	setEditable(false);
	setMaximumRowCount(3);
    }
  }

 /**
  * Select a font units.
  */
  public static class FontUnitsControl extends ComboControl 
  {
    /**
     * Five localized units mapped to values 0 through 4.
     */
    public FontUnitsControl(String propName, CellEditorListener l) 
    {
        super(propName, l, new EnumPair[] {
          new EnumPair(PropertyEditorResources.getBundle().getString("value.inches"), 0),
          new EnumPair(PropertyEditorResources.getBundle().getString("value.centimeters"), 1),
          new EnumPair(PropertyEditorResources.getBundle().getString("value.normalized"), 2),
          new EnumPair(PropertyEditorResources.getBundle().getString("value.points"), 3),
          new EnumPair(PropertyEditorResources.getBundle().getString("value.pixels"),     4)
        });
	setEditable(false);
	setMaximumRowCount(5);
    }
  }

 /**
  * Select a font size.
  */
  public static class FontSizeControl extends ComboControl 
  {
    /**
     * Thirteen preset sizes from 5 to 30, editable, with empty or negative input refused.
     */
    public FontSizeControl(String propName, CellEditorListener l) 
    {
        super(propName, l, new EnumPair[] {
          new EnumPair("5.0", 5.0), 
          new EnumPair("6.0", 6.0), 
          new EnumPair("7.0", 7.0), 
          new EnumPair("8.0", 8.0), 
          new EnumPair("9.0", 9.0), 
          new EnumPair("10.0", 10.0), 
          new EnumPair("11.0", 11.0), 
          new EnumPair("12.0", 12.0), 
          new EnumPair("14.0", 14.0), 
          new EnumPair("16.0", 16.0), 
          new EnumPair("20.0", 20.0), 
          new EnumPair("24.0", 24.0), 
          new EnumPair("30.0", 30.0)
        });
	setCanBeEmpty(false);
	setCanBeNegative(false);
	setEditable(true);
	setMaximumRowCount(13);
	setWidth(100);
    }

    // Override the setSelectedItem method to cope with the floating point values.
    //
    public void  setSelectedItem(Object o) {
        // A Float or Double read from a target is formatted with fNumberFormat first, so it can be
        // matched as text against the option strings.
        if (o instanceof Float) 
	{
            super.setSelectedItem(fNumberFormat.format(((Float)o).floatValue()));
        } 
	else if (o instanceof Double) 
	{
            super.setSelectedItem(fNumberFormat.format(((Double)o).doubleValue()));
        } 
	else 
	{
            super.setSelectedItem(o);
        }
    }
  }

 /**
  * Select an interpreter.
  */
  public static class InterpreterControl extends ComboControl 
  {
    /**
     * Three localized interpreter choices mapped to values 0 through 2.
     */
    public InterpreterControl(String propName, CellEditorListener l) 
    {
        super(propName, l, new EnumPair[] {
            new EnumPair(PropertyEditorResources.getBundle().getString("value.tex"),   0),
            new EnumPair(PropertyEditorResources.getBundle().getString("value.latex"), 1),
            new EnumPair(PropertyEditorResources.getBundle().getString("value.none"),  2)
        });
	setEditable(false);
	setMaximumRowCount(3);
    }
  }

 /**
  * Select an alignment.
  */
  public static class AlignmentControl extends RadioControl
  {
    /**
     * Three radio buttons with icons for left, center and right, mapped to values 0 through 2.
     */
    public AlignmentControl(String propName, CellEditorListener l) 
    {
       	super(propName, l,
	      new EnumPair[] {
	    new EnumPair(PropertyEditorResources.getBundle().getString("value.left"), 0),	   
	    new EnumPair(PropertyEditorResources.getBundle().getString("value.center"), 1),
	    new EnumPair(PropertyEditorResources.getBundle().getString("value.right"), 2)	    
	},
	      new String[]{
	  "align-left.gif",
	  "align-center.gif",
	  "align-right.gif"
	},
	      0);
      // The minimum size equals the preferred size, so the layout cannot shrink the button group
      // below its full width.
      setMinimumSize(new Dimension(getPreferredSize().width,getPreferredSize().height));
    }
  }
}
