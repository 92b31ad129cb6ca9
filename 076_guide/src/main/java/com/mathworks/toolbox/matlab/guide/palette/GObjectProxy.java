/*
 * Stands in for one HG graphics object in the GUI layout area: it builds an MWT or proxy component
 * that matches the object's style and keeps that component in step with the object's property
 * values. A style code from 0 to 13 picks both the component and a type handed to init: 1 for
 * controls, 2 for axes, and 3 for panel, container and button group. updateProxy is the entry
 * point for property changes. It reads properties from the UDD bean on the calling thread, stores
 * labels and alignment in fields, then applies the visual changes on the event dispatch thread,
 * directly when already there and through invokeLater otherwise. Panels also refresh their child
 * wrappers' controls, and on demand host a stacking panel overlaid on the component for layered
 * children.
 */
package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.hg.types.HGColor;
import com.mathworks.hg.types.HGRectangle;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWScrollbar;
import com.mathworks.toolbox.matlab.guide.LayoutArea;
import com.mathworks.toolbox.matlab.guide.LayoutStackingArea;
import com.mathworks.toolbox.matlab.guide.ResourceManager;
import com.mathworks.toolbox.matlab.guide.StackingPanel;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOAxis;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Enumeration;

import javax.swing.OverlayLayout;
import javax.swing.SwingUtilities;

/**
 * A proxi for grahpics objects in the HG info tree. Currently contains
 * logic to build the palette and interface with HG controls to properly
 * display guide HG controls.
 */

public class GObjectProxy extends MObjectProxy implements LayoutStackingArea {
    /**
     * Style codes; each value is also the index into CONTROL_STYLE_NAMES and the arrays built from
     * it, so the order here and in that list must match.
     */
    private static final int STYLE_PUSHBUTTON   = 0;
    private static final int STYLE_SLIDER       = 1;
    private static final int STYLE_RADIOBUTTON  = 2;
    private static final int STYLE_CHECKBOX     = 3;
    private static final int STYLE_EDIT         = 4;
    private static final int STYLE_TEXT         = 5;
    private static final int STYLE_FRAME        = 6;
    private static final int STYLE_POPUPMENU    = 7;
    private static final int STYLE_LISTBOX      = 8;
    private static final int STYLE_TOGGLEBUTTON = 9;
    private static final int STYLE_AXES         = 10;
    private static final int STYLE_CONTAINER    = 11;
    private static final int STYLE_PANEL        = 12;
    private static final int STYLE_BUTTONGROUP  = 13;
    /**
     * Count of styles and the length of the derived arrays; it equals the 14 names listed below,
     * so the static loop visits every name exactly once.
     */
    private static final int STYLE_NUMBER       = 14;

    /**
     * Lower-case style names, indexed by style code; used as component names, as the key suffix
     * for localized labels and as the icon file prefix.
     */
    static final String[] CONTROL_STYLE_NAMES =
    {
        "pushbutton",
        "slider",
        "radiobutton",
        "checkbox",
        "edit",
        "text",
        "frame",
        "popupmenu",
        "listbox",
        "togglebutton",
        "axes",
        "container",
        "panel",
        "buttongroup"
    };
    
    /**
     * Filled by the static block with style codes, localized labels and icon resource paths, one
     * entry per style.
     */
    static final int[] CONTROL_STYLES = new int[STYLE_NUMBER];
    static final String[] CONTROL_STRINGARRAY = new String[STYLE_NUMBER];
    static final String[] CONTROL_ICON_NAMES = new String[STYLE_NUMBER];
    

    static
    {
        // For style 10, for example, this stores code 10, the string for key uicontrol.axes and a
        // path ending in axesicon.gif.
        for(int i=0; i<STYLE_NUMBER; i++) {
            CONTROL_STYLES[i] = STYLE_PUSHBUTTON + i;
            CONTROL_STRINGARRAY[i] = ResourceManager.getString("uicontrol." + CONTROL_STYLE_NAMES[i]);
            CONTROL_ICON_NAMES[i] = "/com/mathworks/toolbox/matlab/guide/lowidgets/resources/" + CONTROL_STYLE_NAMES[i] + "icon.gif";
        }
    }

    // Text or title alignment
    private static final int ALIGN_LEFT    = -1;
    /**
     * Alignment codes -1, 0 and 1 match a HorizontalAlignment value minus one; the AWT step maps
     * them to component alignments 0, 1 and 2.
     */
    private static final int ALIGN_CENTER  = 0;
    private static final int ALIGN_RIGHT   = 1;
    /**
     * Reset on every control update and taken from TitlePosition on panel updates.
     */
    private int fAlign = ALIGN_CENTER;
    
    // Labels or axes image spec'd in constructor
    private String[] fStringArray;
    /**
     * Set when a non-null wrapper is attached and cleared by the next font update, so at most one
     * font update per attachment may resize the component.
     */
    private boolean fAutoAdjustSizeFirstTime = false;
    
    /*
     * Constructor.
     * @param hgtype the HG style.
     * @param strarray the labels for the HG object.
     * @param hg the HG handle this proxy is attached to.
     * @param pos the position vector of the object.
     */
    public GObjectProxy( int hgtype, 
                         String[] strarray, 
                         Object hg,
                         double[] pos )
    {       
        // Only the first entry of pos is read here, and it is kept as fParentHeight.
        fStringArray = strarray;
        fParentHeight = (int) pos[0];
        // Types passed to init: 1 for controls, 2 for axes, and 3 for every style from
        // STYLE_CONTAINER up, that is container, panel and button group.
        int ui_type = 1; // control
        if (hgtype == STYLE_AXES) {
            ui_type = 2; // axes
        }
        else if(hgtype >= STYLE_CONTAINER){
            ui_type = 3; // panel
        }
        init( ui_type, hgtype, hg);
    }
    
    /**
     * Builds a proxy showing the default label for the given style.
     * */
    GObjectProxy( int hgtype){
        fAlign = ALIGN_CENTER;
    	// The palette entry shows the style's localized label as its only string, e.g. the
    	// uicontrol.pushbutton text for style 0; no HG handle is attached.
    	fStringArray = new String[1];
        fStringArray[0] = CONTROL_STRINGARRAY[hgtype];
        int ui_type = 1; // control
        if(hgtype == STYLE_AXES){
            ui_type = 2; // axes
        }
        else if(hgtype >= STYLE_CONTAINER){
            ui_type = 3; // panel
        }
        init( ui_type, hgtype);
    }
    
    /**
     * Labels or image to be displayed.
     * @return the string array.
     */
    public Object[] getProxyData() {
        // Hands out the field itself; for axes and panels it holds the Tag or Title last read.
        return getStringArray();
    }
    
    private String[] getStringArray(){
        return fStringArray;
    }
    
     /**
     * Return a string representing the style for this proxy.
     * @return a string denoting the style.
     */
    public String getStyleString(){
        int style = getStyle();
        // The style must lie within 0 to 13, the length of the names table.
        return CONTROL_STYLE_NAMES[style];
    }
    
    /**
     * Set the wrapper for this object.
     * @param wrapper the associated MObjectWrapper.
     */
    void setWrapper( MObjectWrapper wrapper ){
        // Attaching a wrapper arms the one-time auto-size for the next font update; passing null
        // leaves the flag as it was.
        fWrapper = wrapper;
        if(fWrapper != null) {
            fAutoAdjustSizeFirstTime = true;
        }
    }
    
    /**
     * Builds the component matching the current style.
     */
    protected Component buildComponent() {
        Component comp;
        // Switches on fStyle, which init is expected to have set; labels come from fStringArray as
        // it stands at build time.
        switch (fStyle) {
            case STYLE_PANEL :
            case STYLE_BUTTONGROUP :
            case STYLE_CONTAINER :
                comp = new PanelProxy();
                break;
            case STYLE_PUSHBUTTON:
            case STYLE_TOGGLEBUTTON:
                // Buttons, checkboxes and radio buttons show only the first label, while text and
                // edit join all labels with newlines.
                comp = new ButtonProxy (extractString (fStringArray));
                break;
            case STYLE_AXES:
                comp = new LOAxis (0.0,1.0,0.0,1.0);
                break;
            case STYLE_TEXT:
                MWLabel text = new MWLabel (extractMultilineString (fStringArray));
                text.setVerticalAlignment (0);
                text.setAlignment (1);
                comp = text;
                break;
            case STYLE_FRAME:
                MWGroupbox frame = new MWGroupbox();
                frame.setOpaque (true);
                if (PlatformInfo.isUnix()) {
                    // The groupbox style code depends on the platform: one code on Unix, another
                    // elsewhere.
                    frame.setStyle (0);
                } else {
                    frame.setStyle (4);
                }
                comp = frame;
                break;
            case STYLE_SLIDER:
                // ProxyScrollbar picks its own orientation whenever its bounds are set, so no
                // setup is needed here.
                comp = new ProxyScrollbar();
                break;
            case STYLE_RADIOBUTTON:
                MWCheckbox radio = new MWCheckbox (extractString (fStringArray));
                radio.setAppearance (1);
                comp = radio;
                break;
            case STYLE_CHECKBOX:
                MWCheckbox check = new MWCheckbox (extractString (fStringArray));
                comp = check;
                break;
            case STYLE_POPUPMENU:
                MWChoice choice = new MWChoice();
                if (fStringArray!=null) {
                    for (int i=0; i<fStringArray.length; ++i) {
                        // Each label becomes one menu item in order; a null array leaves the menu
                        // empty.
                        choice.add (fStringArray[i]);
                    }
                }
                comp = choice;
                break;
            case STYLE_LISTBOX :
                MWListbox listbox = new MWListbox();
                if (fStringArray!=null) {
                    listbox.setItems (fStringArray);
                    if (fStringArray.length > 0){
                        // With at least one item, item 0 is shown selected; an empty array leaves
                        // nothing selected.
                        listbox.setSelectedIndex(0);
                    }
                }
                listbox.getVScrollbarOptions().setVisibility(2);
                comp = listbox;
                break;
            case STYLE_EDIT:
                EditProxy edit = new EditProxy (extractMultilineString (fStringArray));
                edit.setAlignment (1);
                comp = edit;
                break;
            default:
                // unknown style: an unnamed yellow placeholder
                MWCanvas canvas = new MWCanvas();
                canvas.setBackground (java.awt.Color.yellow);
                // Returned before setName, so this placeholder carries no style name.
                return canvas;
        }
        // Every known style gets its lower-case style name as the component name.
        comp.setName (CONTROL_STYLE_NAMES[fStyle]);
        return comp;
    }

       
    /**
     * Given propValues, update the Proxy so that it's rendered
     * properly on the screen.
     * @param uddObject the java bean being wrapped.
     */
    public void updateProxy(Object uddObject) 
    {
        // Anything other than a UDDObject is ignored.
        if (uddObject instanceof UDDObject) {
            UDDObject propValues = (UDDObject) uddObject;        
            // fType follows the ui_type codes from construction: 2 for axes, 3 for panel-like
            // styles, 1 for controls; other values fall back to the superclass.
            switch(fType) {
                case 2: // axes
                    updateAxes(propValues);
                    break;
                case 3:{ // panel
                    if (fStyle == STYLE_CONTAINER){
                        updateUIContainer(propValues);
                    }else{
                        updateUIPanel(propValues);
                    }
                    // always update the children that are embedded inside this panel.
                    MObjectWrapper par = getWrapper();
                    if (par != null && par.isEnclosure()) {
                        Enumeration bases = par.baseWrappers();
                        while ( bases.hasMoreElements() ){
                            MObjectWrapper kid = (MObjectWrapper) bases.nextElement();
                            if((kid != null) && kid.getBean() != null){
                                MObjectProxy kidControl = (MObjectProxy)kid.getControl();
                                kidControl.updateProxy(kid.getBean());
                            }
                        }//end of while
                    }// end of the check not null
                    break;
                }  
                case 1: // control
                    updateUIControl(propValues);
                    break;
                default:
                    super.updateProxy(propValues);
            }
        }
    }
    
    protected void updateComponentPositionAWT(HGRectangle r){
        // After the superclass applies the new bounds, list boxes choose a horizontal scrollbar
        // visibility code by height: 22 pixels or less gives 1, taller gives 0. Layout is then
        // forced so the change shows.
        super.updateComponentPositionAWT(r);
        Rectangle bounds = getBounds();
        if ((fStyle == STYLE_LISTBOX) && (fComponent instanceof MWListbox)){
            MWListbox listbox = (MWListbox)fComponent;
            if (bounds.height <= 22){
                listbox.getHScrollbarOptions().setVisibility(1);
            } else{
                listbox.getHScrollbarOptions().setVisibility(0);
            }
            LayoutArea.forceLayout((MObjectProxy)this);
        }
    }

    
    private void updateFont(UDDObject propValues){
        // Each font property falls back to a default when absent or of another type: SansSerif,
        // angle 0, weight 0, units 4 and size 10.
        String name=null;
        int angle=0, weight=0;
        int units=0, size=0, style=0;
        Object obj;
        
        name = "SansSerif";
        obj = propValues.getPropertyValue ("FontName");
        if (obj!=null && obj instanceof String) {
            name = (String)obj;
        }
        
        angle = 0;
        obj = propValues.getPropertyValue("FontAngle");
        if (obj!=null && obj instanceof Integer) {
            angle = ((Integer)obj).intValue();
        }
        
        weight = 0;
        obj = propValues.getPropertyValue("FontWeight");
        if (obj!=null && obj instanceof Integer) {
            weight = ((Integer)obj).intValue();
        }
        
        units = 4;
        obj = propValues.getPropertyValue("FontUnits");
        if (obj!=null && obj instanceof Integer) {
            units = ((Integer)obj).intValue();
        }
        
        // FontSize is always read while FontUnits is 4, and the original units are restored
        // afterwards, so the bean ends with the units it started with.
        if (units != 4) {
            // Temporarily switch to unit 4 to read the font size.
            propValues.setPropertyValue ("FontUnits", new Integer(4));
        }

        size = 10;
        obj = propValues.getPropertyValue("FontSize");
        if (obj!=null && obj instanceof Double) {
            // Rounded to the nearest integer, e.g. 8.5 gives 9 and 8.4 gives 8.
            size = Math.round(((Double) obj).floatValue()); 
        }

        // and set it back to the appropriate unit system.
        if (units != 4) {
            propValues.setPropertyValue ("FontUnits", new Integer(units));
        }

        // Any positive angle adds italic and any weight above 1 adds bold; with both, the style is
        // Font.BOLD plus Font.ITALIC, the value 3.
        style = Font.PLAIN;
        if(angle > 0) {
            style += Font.ITALIC;
        }
        if(weight > 1) {
            style += Font.BOLD;
        }
                
        final Font font = new Font( name, style, size );

        // Only the first update after a wrapper is set may resize the component.
        boolean autoAdjustSize = false;
        // The size is adjusted only if the component is still exactly at its preferred size, so a
        // component already sized differently keeps its size.
        if (fAutoAdjustSizeFirstTime){
            fAutoAdjustSizeFirstTime = false;
            autoAdjustSize = fComponent.getSize().equals(fComponent.getPreferredSize());
        }
        updateComponentFont(font, autoAdjustSize);
    }
    
    private void updateComponentFont(final Font font, final boolean autoAdjustSize){
        // Font changes touch the component, so they run on the event dispatch thread: directly if
        // already on it, otherwise queued with invokeLater. Every update pair in this class uses
        // the same split.
        if (SwingUtilities.isEventDispatchThread()){
            updateComponentFontAWT(font, autoAdjustSize);
        } else{
            SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                        updateComponentFontAWT(font, autoAdjustSize);
                    }
                });
        }
    }
    
    private void updateComponentFontAWT(Font font, boolean autoAdjustSize){  
        fComponent.setFont (font);

        // get preferred size for wrapper.
        Dimension d = fComponent.getPreferredSize();
        if (fStyle != STYLE_LISTBOX && fStyle != STYLE_SLIDER){
            // Widened by five percent and truncated to int by the compound assignment, e.g. 101
            // becomes 106; list boxes and sliders keep their previous minimum size.
            d.width *= 1.05;
            fHGMinimumSize = d;
        }
        // When auto-sizing, the component takes the new preferred size and is revalidated, and the
        // wrapper, which must be a GObjectWrapper, is told to refresh its position.
        if (autoAdjustSize){            
            setSize ( d );
            fComponent.invalidate();
            validate();
            ((GObjectWrapper)fWrapper).updatePosition();
        }
    }
    
    // Axes properties -- 
    //
    private void updateAxes( UDDObject propValues ) 
    {
        // Axes updates apply the tag and color first, then the position, then the font.
        updateAxesImage( propValues );
        updatePosition(propValues);
        updateFont(propValues);
    }

    private void updateAxesImage( UDDObject propValues ){
        Object obj;
        Color color = null;
        String[] image = fStringArray;
        
        // A String Tag becomes a one-element array and a String[] is used as is; any other value
        // keeps the previous labels.
        obj = propValues.getPropertyValue ("Tag");        
        if (obj instanceof String) {
            image = new String[1];
            image[0] = (String) obj;
        }
        else if (obj instanceof String[]){
            image = (String[]) obj;
        }
        // Stored before the deferred AWT step, which reads the field when it runs rather than when
        // it is queued.
        fStringArray = image;

        obj = propValues.getPropertyValue("Color");
        // A missing or non-HGColor value leaves color null, and the background is then left
        // unchanged.
        if (obj!=null && obj instanceof HGColor) {
          color = HGColor.getColor( (HGColor) obj );
        }
        updateAxesComponentImage(color);
    }
    
    
    private void updateAxesComponentImage(final Color color){
        if (SwingUtilities.isEventDispatchThread()){
            updateAxesComponentImageAWT(color);
        } else{
            SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                        updateAxesComponentImageAWT(color);
                    }
                });
        }
    }
    
    /**
     * Shows the first stored tag; fComponent is expected to be the LOAxis built for the axes
     * style.
     */
    private void updateAxesComponentImageAWT(Color color){
        ((LOAxis)fComponent).setTag(fStringArray[0]);
        if (color != null) {
            fComponent.setBackground (color);
        }
    }
    
    
    // Panel Properties 
    //
    private void updateUIPanel( UDDObject propValues ){
        // Panels and button groups apply title, border and colors first, then the position, then
        // the font.
        updateUIPanelAppearance(propValues);
        updatePosition(propValues);
        updateFont(propValues);
    }

    
    private void updateUIPanelAppearance( UDDObject propValues ){
        Object obj;
        String[] image = fStringArray;
        Color bgColor = null;
        Color fgColor = null;
        Color hlColor = null;
        Color slColor = null;
        int bordertype = 0, borderwidth = 0;

        // Title follows the same rule as an axes Tag: a String wraps into one element, a String[]
        // replaces the labels, and anything else keeps the old title.
        obj = propValues.getPropertyValue ("Title");
        if (obj instanceof String) {
            image = new String[1];
            image[0] = (String) obj;
        }
        else if (obj instanceof String[]){
            image = (String[]) obj;
        }
        fStringArray = image;
        
        obj = propValues.getPropertyValue ("TitlePosition");
        if (obj!=null && obj instanceof Integer) {
            // TitlePosition is stored as given, without the minus one applied to
            // HorizontalAlignment.
            fAlign = ((Integer)obj).intValue();
        }
        
        obj = propValues.getPropertyValue ("BorderType");
        if (obj!=null && obj instanceof Integer) {
            // Border type and width default to 0 when absent or not an Integer.
            bordertype = ((Integer)obj).intValue();
        }
        
        obj = propValues.getPropertyValue ("BorderWidth");
        if (obj!=null && obj instanceof Integer) {
            borderwidth = ((Integer)obj).intValue();
        }
        
        obj = propValues.getPropertyValue("BackgroundColor");
        if (obj!=null && obj instanceof HGColor) {
            bgColor = HGColor.getColor( (HGColor)obj );
        }
        
        obj = propValues.getPropertyValue("ForegroundColor");
        if (obj!=null && obj instanceof HGColor) {
            fgColor = HGColor.getColor( (HGColor)obj );
        }
        
        obj = propValues.getPropertyValue("HighlightColor");
        if (obj!=null && obj instanceof HGColor) {
            hlColor = HGColor.getColor( (HGColor)obj );
        }
        
        obj = propValues.getPropertyValue("ShadowColor");
        if (obj!=null && obj instanceof HGColor) {
            slColor = HGColor.getColor( (HGColor)obj );
        }
        
        // Colors not supplied as HGColor stay null when passed on.
        updatePanelAppearance(bordertype, borderwidth, bgColor,
                              fgColor, hlColor, slColor);
    }

    
    private void updatePanelAppearance(final int bordertype, final int borderwidth,
                                       final Color bgColor, final Color fgColor,
                                       final Color hlColor, final Color slColor){
        
        if (SwingUtilities.isEventDispatchThread()){
            updatePanelAppearanceAWT ( bordertype, borderwidth, 
                                       bgColor, fgColor, hlColor, slColor);
        }else{
           SwingUtilities.invokeLater(new Runnable(){
                  public void run(){
                      updatePanelAppearanceAWT ( bordertype, borderwidth, 
                                                 bgColor, fgColor, hlColor, slColor);
                  }
              });
        }
    }
    
    private void updatePanelAppearanceAWT ( int bordertype, int borderwidth,
                                            Color bgColor, Color fgColor,
                                            Color hlColor, Color slColor) {
        PanelProxy cont = (PanelProxy)fComponent;
        // Multiple title strings appear as lines joined by newlines.
        cont.setTitle (extractMultilineString(fStringArray));

        cont.setTitlePosition( fAlign);
        cont.setBorder (bordertype, borderwidth, hlColor, slColor);
          
        cont.setBackground (bgColor);
        cont.setForeground (fgColor);
    }

    
    // UIContainer Properties 
    //
    private void updateUIContainer( UDDObject propValues){
        // Containers take only a background color and a position; no title, border or font is
        // read.
        updateUIContainerAppearance(propValues);
        updatePosition(propValues);
    }
    
    private void updateUIContainerAppearance( UDDObject propValues){
        Object obj;
        Color bgColor = null;
        
        obj = propValues.getPropertyValue("BackgroundColor");
        if (obj!=null && obj instanceof HGColor) {
            bgColor = HGColor.getColor( (HGColor)obj );
        }
        
        updateContainerAppearance(bgColor);
        
    }

    
    private void updateContainerAppearance(final Color bgColor){
        if (SwingUtilities.isEventDispatchThread()){
            updateContainerAppearanceAWT(bgColor);
        }else{
            SwingUtilities.invokeLater(new Runnable(){
                  public void run(){
                      updateContainerAppearanceAWT(bgColor);
                  }
              });
        }
    }
    
    private void updateContainerAppearanceAWT (Color bgColor){
        // The color is null when the bean had no HGColor background.
        fComponent.setBackground(bgColor);
    }

    
    // UIControl Properties 
    //
    private void updateUIControl( UDDObject propValues )
    {
        Object obj;
        // The Style property may differ from the current one, since a control can change style in
        // place.
        int style = fStyle;

        obj = propValues.getPropertyValue("Style");
        if (obj!=null && obj instanceof Integer) { 
            style = ((Integer)obj).intValue();
        }
                
        // On a style change the component is rebuilt through init with the new style and layout is
        // forced; this method does not call the appearance, position and font updates in this
        // branch.
        if(style != fStyle){
            fStyle = style;
            init(fType, fStyle, propValues);
            LayoutArea.forceLayout((MObjectProxy)this);
        } else {        
            updateAppearance( propValues );
            updatePosition( propValues );
            updateFont( propValues );
        }
    }

    
    private void updateAppearance(UDDObject propValues){
        Object obj;
        int style = fStyle;
        String[] image = fStringArray;
        // Defaults used when properties are absent: center alignment and the off state; labels
        // keep their previous values.
        int align = ALIGN_CENTER;
        boolean onState = false;
        Color bgColor = null;
        Color fgColor = null;
        
        obj = propValues.getPropertyValue ("String");
        if (obj instanceof String) {
            image = new String[1];
            image[0] = (String) obj;
        }
        else if (obj instanceof String[]){
            image = (String[]) obj; 
        }
        
        obj = propValues.getPropertyValue ("HorizontalAlignment");
        if (obj!=null && obj instanceof Integer) {
            // HorizontalAlignment is shifted by one onto the ALIGN codes, e.g. 0 gives ALIGN_LEFT
            // and 2 gives ALIGN_RIGHT.
            align = ((Integer)obj).intValue() - 1;
        }
        
        // Min must be present as a Double. The on state is true when the first Value entry differs
        // from Min, e.g. Min 0 and Value [1] is on; an empty or null Value leaves it off.
        double min = ((Double)propValues.getPropertyValue("Min")).doubleValue();
        
        double[] value = (double[])propValues.getPropertyValue("Value");
        if((value != null) && (value.length != 0)) {
            onState = (value[0] != min); // check value.
        }
        
        obj = propValues.getPropertyValue("BackgroundColor");
        if (obj!=null && obj instanceof HGColor) {
            bgColor = HGColor.getColor( (HGColor)obj );
        }
        
        obj = propValues.getPropertyValue("ForegroundColor");
        if (obj!=null && obj instanceof HGColor) {
            fgColor = HGColor.getColor( (HGColor)obj );
        }
        
        // Fields are assigned only after all properties are read, and the deferred AWT step reads
        // them when it runs.
        fAlign = align;
        fStringArray = image;

        updateComponentAppearance(onState, bgColor, fgColor);
    }
    
    private void updateComponentAppearance(final boolean onState,
                                           final Color bgColor, 
                                           final Color fgColor){
        if (SwingUtilities.isEventDispatchThread()){
            updateComponentAppearanceAWT(onState, bgColor, fgColor);
        }else{
           SwingUtilities.invokeLater(new Runnable(){
               public void run(){
                   updateComponentAppearanceAWT(onState, bgColor, fgColor);
               }
           });
        }
    }
    
    private void updateComponentAppearanceAWT (boolean onState,
                                               Color bgColor, Color fgColor){
        // Button labels always use alignment 1; text and edit map ALIGN_LEFT to 0, ALIGN_RIGHT to
        // 2 and anything else to 1.
        int align = 0;

        switch (fStyle) {
            case STYLE_PUSHBUTTON:
            case STYLE_TOGGLEBUTTON:
                ButtonProxy button = (ButtonProxy)fComponent;
                align = 1;
                button.setLabel (extractString (fStringArray));
                button.setAlignment (align);
                break;
            case STYLE_TEXT:
                MWLabel text = (MWLabel)fComponent;
                align = 1;
                switch(fAlign) {
                    case ALIGN_LEFT :
                        align = 0;
                        break;
                    case ALIGN_RIGHT :
                        align = 2;
                        break;
                }
                text.setText (extractMultilineString (fStringArray));
                text.setAlignment (align);
                break;
            case STYLE_RADIOBUTTON:
            case STYLE_CHECKBOX:
                MWCheckbox check = (MWCheckbox)fComponent;
                check.setLabel (extractString (fStringArray));
                break;
            case STYLE_POPUPMENU:
                MWChoice choice = (MWChoice)fComponent;
                // The menu is cleared and refilled, so labels dropped from the bean do not remain
                // as items.
                choice.removeAll();
                if (fStringArray != null) {
                    for (int i=0; i<fStringArray.length; ++i) {
                            choice.add (fStringArray[i]);
                    }
                }
                break;
            case STYLE_EDIT:
                align = 1;
                EditProxy edit = (EditProxy)fComponent;
                switch(fAlign) {
                    case ALIGN_LEFT :
                        align = 0;
                        break;
                    case ALIGN_RIGHT :
                        align = 2;
                        break;
                }
                edit.setText (extractMultilineString (fStringArray));
                edit.setAlignment (align);
                break;
            case STYLE_LISTBOX:
                // Items are replaced only for a non-null array, and item 0 is selected again when
                // there is at least one item.
                if (fStringArray != null)
                    ((MWListbox)fComponent).setItems (fStringArray);
                if (fStringArray != null && fStringArray.length > 0){
                    ((MWListbox)fComponent).setSelectedIndex(0);
                }
                break;
        }
        // Only radio buttons, checkboxes and toggle buttons show the on state; push buttons ignore
        // it.
        switch(fStyle) {
            case STYLE_RADIOBUTTON:
            case STYLE_CHECKBOX:
                ((MWCheckbox)fComponent).setState(onState);
                break;
            case STYLE_TOGGLEBUTTON:
                ((ButtonProxy)fComponent).setState(onState);
                break;
        }
        // Null colors leave the current ones; list boxes also get the background on their table
        // area.
        if (bgColor != null) {
            fComponent.setBackground (bgColor);
            if(fStyle == STYLE_LISTBOX) {
                ((MWListbox)fComponent).setTableBackground(bgColor);
            }
        }
        if (fgColor != null) {
            fComponent.setForeground (fgColor);
        }        
    }

    
    /**
     * Returns the first label, or the empty string when the array is null, empty or starts with
     * null.
     */
    private static String extractString (String[] array) {
        String result = "";
        if (array!=null && array.length!=0 && array[0]!=null) {
            result = array[0];
        }
        return result;
    }
    
    /**
     * Joins the labels with newlines, skipping null entries after the first. For example, a, null,
     * b gives a and b on two lines, while null, b gives a leading newline followed by b.
     */
    private static String extractMultilineString (String[] array) {
    
        if (array == null || array.length == 0) {
            return "";
        }
        
        String result = array[0] != null ? array[0] : "";
            
        for (int i=1; i<array.length; ++i) {
            if (array[i] != null) {
                result += "\n" + array[i];
            }
        }
        return result;
    }

    
    // Special class to fix (proxy) the scrollbar when it is resized
    private static class ProxyScrollbar extends MWScrollbar {
        /*
         * Picks the orientation and thumb position from the
         * aspect ratio of the new bounds.
         */
        public void setBounds( int x, int y, int width, int height ){
            // Bounds wider than tall give orientation 1 with the thumb at the minimum. Otherwise
            // the bounds give orientation 0 with the thumb at the maximum, so a square slider
            // falls in the second case.
            super.setBounds( x, y, width, height);
            if(width > height) {
                setOrientation (1);
                setValue (getMinimum());
            } else {
                setOrientation (0);
                setValue (getMaximum ());
            }
        }
    }

    /** 
     * Adds the LOControlWrapper to a given stacking layer.
     * @param wrapper the wrapper to add to the stacking layer.
     * @param stackingLayer the layer in which the given wrapper will be positioned.
     */
    public void addToLayer( LOControlWrapper wrapper , int stackingLayer ){
        // The stacking panel is created on the first call only. It is transparent and copies the
        // component's background. It is added before the component under an OverlayLayout, so
        // Swing paints it above the component while both share the same area.
        if (fStackingPanel == null) {
            fStackingPanel = new StackingPanel();
            fStackingPanel.setBackground( fComponent.getBackground() );
            fStackingPanel.setOpaque( false );

            setLayout( new OverlayLayout(this) );
            
            add( fStackingPanel , "Stacking Area");
            add( fComponent , "Component Area" );
            
            validate();
        }
        // Every call, the first included, then places the wrapper in the requested layer.
        fStackingPanel.addToLayer( wrapper , stackingLayer );
    }
    
    /** 
     * Removes the given LOControlWrapper's control from the stacking area.
     * @param wrapper the wrapper to be removed.
     */
    public void removeFromLayer( LOControlWrapper wrapper ){
        // Removal before any addToLayer call does nothing.
        if (fStackingPanel != null) {
            fStackingPanel.removeFromLayer( wrapper );
        }
    }

    public Dimension getPreferredSize() {
        // A panel-type proxy with no parent reports the fixed 150 by 150 size instead of the
        // superclass value.
        if ((fType == 3) && (getParent() == null)) { // panel without a parent
            return sMinimumSize;
        }
        return super.getPreferredSize();
    }
    
    /**
     * Fixed size returned by getPreferredSize for panel-type proxies that have no parent.
     */
    private static final Dimension sMinimumSize = new Dimension( 150 , 150 );

    
    /**
     * Minimum size taken from the preferred size after a font update.
     */
    private Dimension fHGMinimumSize = null;
    public Dimension getMinimumSize () {
        // Once a font update has computed a minimum size, that value wins over the superclass
        // value; font updates on list boxes and sliders leave it unchanged.
        if (fHGMinimumSize != null) {
            return fHGMinimumSize;
        }
        return super.getMinimumSize ();
    }
    
    public boolean isTabable (){
        // Six styles are kept out of tab traversal: text, frame, axes, panel, container and button
        // group.
        int style = getStyle ();        
        return (style != STYLE_TEXT &&
                style != STYLE_FRAME &&
                style != STYLE_AXES  &&
                style != STYLE_PANEL &&
                style != STYLE_CONTAINER &&
                style != STYLE_BUTTONGROUP);
    }
    
    public static boolean hasCallback (int style){
        // Every style except text, frame and axes counts as having a callback; the check uses the
        // style code alone.
        return (style != STYLE_TEXT &&
                style != STYLE_FRAME &&
                style != STYLE_AXES);
    }
    
    static boolean isPaletteEntry(int style) {
        // Frames and containers are kept out of the palette; every other style, panel and button
        // group included, is listed.
        return (style != STYLE_FRAME &&
                style != STYLE_CONTAINER);
    }
    
    /**
     * Created by the first addToLayer call and null until then.
     */
    private StackingPanel fStackingPanel;
}
