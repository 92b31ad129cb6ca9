package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.common.icons.ControlIcon;
import com.mathworks.common.icons.IconContainer;
import com.mathworks.hg.peer.ui.table.event.UITableDataUpdateEvent;
import com.mathworks.hg.peer.ui.table.event.UITableDataUpdateListener;
import com.mathworks.hg.types.GUIDEViewProvider;
import com.mathworks.hg.types.HGColor;
import com.mathworks.hg.types.HGRectangle;
import com.mathworks.hg.util.HGUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollBar;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.toolbox.matlab.guide.LayoutArea;
import com.mathworks.toolbox.matlab.guide.LayoutLooper;
import com.mathworks.toolbox.matlab.guide.LayoutStackingArea;
import com.mathworks.toolbox.matlab.guide.ResourceManager;
import com.mathworks.toolbox.matlab.guide.StackingPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.EventListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.MutableComboBoxModel;
import javax.swing.OverlayLayout;
import javax.swing.SwingUtilities;

/**
 * GUIDE Proxy class for GObjectProxy objects.
 */
public class GObjectProxy extends MObjectProxy implements LayoutStackingArea {
   /**
    * Entries in the CONTROL_ICONS array.
    */
   public static final int STYLE_PUSHBUTTON = 0;
   /**
    * Each style constant indexes CONTROL_STYLE_NAMES and CONTROL_ICONS, so a new style must be
    * added to both arrays in the same position.
    */
   public static final int STYLE_SLIDER = 1;
   public static final int STYLE_RADIOBUTTON = 2;
   public static final int STYLE_CHECKBOX = 3;
   public static final int STYLE_EDIT = 4;
   public static final int STYLE_TEXT = 5;
   public static final int STYLE_FRAME = 6;
   public static final int STYLE_POPUPMENU = 7;
   public static final int STYLE_LISTBOX = 8;
   public static final int STYLE_TOGGLEBUTTON = 9;
   public static final int STYLE_TABLE = 10;
   public static final int STYLE_AXES = 11;
   public static final int STYLE_CONTAINER = 12;
   public static final int STYLE_PANEL =13;
   public static final int STYLE_BUTTONGROUP =14;
   /**
    * STYLE_NUMBER is the count of styles and must equal the length of CONTROL_STYLE_NAMES, or the
    * static initializer fails.
    */
   public static final int STYLE_NUMBER = 15;

   /**
    * The order must match the STYLE_* constants. These names build the "uicontrol." resource keys
    * and name the Swing components.
    */
   static final String[] CONTROL_STYLE_NAMES = {
      "pushbutton", "slider", "radiobutton", "checkbox", "edit", "text", "frame",
      "popupmenu", "listbox", "togglebutton", "table", "axes", "container", "panel","buttongroup"};

   /**
    * These icons run parallel to CONTROL_STYLE_NAMES. The slider uses the scrollbar icon, and
    * frame, container and panel share the panel icon.
    */
   static final IconContainer[] CONTROL_ICONS = {
      ControlIcon.PUSHBUTTON, ControlIcon.SCROLLBAR, ControlIcon.RADIOBUTTON,
      ControlIcon.CHECKBOX, ControlIcon.TEXTEDIT, ControlIcon.LABEL, ControlIcon.PANEL,
      ControlIcon.COMBOBOX, ControlIcon.LISTBOX, ControlIcon.TOGGLEBUTTON, ControlIcon.TABLE,
      ControlIcon.AXES, ControlIcon.PANEL, ControlIcon.PANEL, ControlIcon.BUTTONGROUP};

   /**
    * Retrieve the icons associated with the UIControl styles.
    */
    public static IconContainer[] getControlStyleIcons() {
      return CONTROL_ICONS;
    }

   /**
    * CONTROL_STYLES maps each index to itself, e.g. CONTROL_STYLES[7] is 7.
    */
   static final int[] CONTROL_STYLES = new int[STYLE_NUMBER];
   static final String[] CONTROL_STRINGARRAY = new String[STYLE_NUMBER];

   static {
      for (int i = 0; i < STYLE_NUMBER; i++) {
         CONTROL_STYLES[i] = i;
         // e.g. style 0 reads the resource key "uicontrol.pushbutton".
         CONTROL_STRINGARRAY[i] = ResourceManager.getString("uicontrol." + CONTROL_STYLE_NAMES[i]);
      }
   }

   /**
    * Retrieve the style "enumeration" associated with a MATLAB object.
    */
   public static int getStyleFromMATLAB(Object obj) {
      // -1 means the object is not a UDDObject or its class is not recognised.
      int ret = -1;
      if (obj instanceof UDDObject) {
         UDDObject gobj = (UDDObject)obj;
         String className = gobj.getClassName();
         if ("uicontrol".equalsIgnoreCase(className)) {
            Object val = gobj.getPropertyValue("Style");
            if (val != null && val instanceof Integer) {
               // A uicontrol's Style value is used directly as a STYLE_* index, so its order must
               // match the constants above.
               ret = (Integer) val;
            }
         }
         else if ("uitable".equalsIgnoreCase(className)) {
            ret = STYLE_TABLE;
         }
         else if ("uicontainer".equalsIgnoreCase(className)) {
            ret = STYLE_CONTAINER;
         }
         else if("uipanel".equalsIgnoreCase(className)) {
            ret = STYLE_PANEL;
         }
         else if("uitools.uibuttongroup".equalsIgnoreCase(className)) {
            ret=STYLE_BUTTONGROUP;
         }
         else if (LayoutLooper.isAxes(gobj)) {
            ret = STYLE_AXES;
         }
         else if (LayoutLooper.isContainer(gobj)) {
            ret = STYLE_CONTAINER;
         }
      }
      return ret;
   }

   /**
    * Retrieve the data from this component.
    */
   public Object[] getProxyData() {
      // This returns the proxy's own array, not a copy.
      return getStringArray();
   }

   /**
    * Retrieve the String array of string data from this component.
    */
   private String[] getStringArray() {
      return fStringArray;
   }

   /**
    * Retrieve the style string of this proxy.
    */
   public String getStyleString() {
      // getStyle() must be between 0 and 14 here, or the lookup throws.
      return CONTROL_STYLE_NAMES[getStyle()];
   }

   /**
    * Set the wrapper associated with this Proxy.
    *
    */
   void setWrapper(MObjectWrapper wrapper) {
      fWrapper = wrapper;
      if (fWrapper != null) {
         fAutoAdjustSizeFirstTime = true;
      }
   }

   // Proxy types passed to init: 1 = uicontrol, 2 = axes, 3 = enclosure.
   public GObjectProxy(Object value, String[] strings, double[] size) {

      int style = getStyleFromMATLAB(value);
      if (strings != null)
         fStringArray = strings;
      else
         fStringArray = new String[0];

      // size must hold at least one element, and its first element is taken as the parent height,
      // truncated to int.
      fParentHeight = (int)size[0];

      // Proxy type is derived from style: axes gives 2, container, panel and buttongroup (style 12
      // or higher) give 3, and everything else, including -1, gives 1.
      init((style==GObjectProxy.STYLE_AXES)? 2:
           ((style >= GObjectProxy.STYLE_CONTAINER)? 3 : 1),
            style, value);
   }

   private boolean fAutoAdjustSizeFirstTime = false;

   //----------------------------------------------------------------------------
   /**
    * Main constructor.  This method will assign the ObjectProxy style,
    * set up the stringArray, and set fields accordingly.
    *
    * @param style
    */
   GObjectProxy(int style) {
      fAlign = ALIGN_CENTER;
      // style must be 0 to 14. The palette entry's only string is the localized name of the style.
      fStringArray = new String[]{ CONTROL_STRINGARRAY[style] };

      init(((style == STYLE_AXES)? 2 :
            ((style >= STYLE_CONTAINER)? 3 : 1)), style);

   }
   // ========= Start of Rendering Methods ==========================================

   /**
    * Build the Swing control component associated with this proxy..
    */
   protected Component buildComponent() {
      Component comp = null;
      switch(fStyle) {
         case (GObjectProxy.STYLE_PUSHBUTTON) :
         case (GObjectProxy.STYLE_TOGGLEBUTTON) : {
            ButtonProxy bp = new ButtonProxy(extractString(fStringArray));
            comp = bp;
            break;
         }
         case (GObjectProxy.STYLE_CHECKBOX) : {
            comp = new MJCheckBox(extractString(fStringArray));
            break;
         }
         case (GObjectProxy.STYLE_EDIT) : {
            EditProxy ep = new EditProxy(extractMultilineString(fStringArray));
            ep.setAlignment(JTextField.CENTER);
            comp = ep;
            break;
         }
         case (GObjectProxy.STYLE_RADIOBUTTON) : {
            comp = new MJRadioButton(extractString(fStringArray));
            break;
         }
         case (GObjectProxy.STYLE_SLIDER) : {
            comp = new ProxyScrollbar();
            break;
         }
         case (GObjectProxy.STYLE_POPUPMENU) : {
            MJComboBox cb = new MJComboBox();
            cb.setEditable(false);
            // At build time the popup menu shows only the first string.
            // updateComponentAppearanceAWT later fills in the full list.
            if(fStringArray != null && fStringArray.length > 0) {
               ((MutableComboBoxModel) cb.getModel()).addElement(fStringArray[0]);
            }
            comp = cb;
            break;
         }
         case (GObjectProxy.STYLE_LISTBOX) : {
            MJList listbox = new MJList(fStringArray);
            // The listbox gets a fixed preferred size of 150 by 150, and its vertical scroll bar
            // is always shown.
            listbox.setPreferredSize(new Dimension(150, 150));
            MJScrollPane scp = new MJScrollPane(listbox);
            scp.setVerticalScrollBarPolicy(MJScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            comp = scp;
            break;
         }
         case (GObjectProxy.STYLE_TEXT) : {
            MJLabel label = new MJLabel(extractMultilineString(fStringArray));

            //-------------------------------------------------------------------------
            //What we really want is JLabel.CENTER/center but the only way to
            //achieve this is to determine the string heights which would require the
            //first method call.  At this point, however, we don't know the font size
            //until later since updating the font happens later on.  For now, the
            //text is aligned to the top and centered horizontally.
            //-------------------------------------------------------------------------
            label.setVerticalAlignment(JLabel.TOP);
            label.setHorizontalAlignment(JLabel.CENTER);
            comp = label;
            break;
         }
         case (STYLE_FRAME) : {
            comp = new PanelProxy();
            break;
         }
         case (GObjectProxy.STYLE_AXES) : {
            AxisProxy axis = new AxisProxy();
            comp = axis;
            break;
         }
         case (STYLE_CONTAINER) :
         case (STYLE_PANEL) :
         case (STYLE_BUTTONGROUP): {
            PanelProxy dp = new PanelProxy();
            comp = dp;
            break;
         }
         default : {
            comp = new DefaultProxy(this, true);
            break;
         }
      }

      // The range check lets an unknown style such as -1 fall back to DefaultProxy without a name.
      if (fStyle >= 0 && fStyle < CONTROL_STYLE_NAMES.length) {
         comp.setName(CONTROL_STYLE_NAMES[fStyle]);
      }

      return (Component)comp;
   }

   // ========= End of Rendering Methods ==========================================


   // ========= Start of Rendering Methods ==========================================

   /**
    * Updates the cache image of the java component associated with this proxy.
    *
    * @param obj MATLAB object.
    */
   protected void updateProxyImage(UDDObject obj) {
      // rendering method 1: image rendering
      if (sRenderingMethod == 1) {

         //---------------------------------------------------------------------
         //update the rendering data for this component.
         //---------------------------------------------------------------------
         updateComponentView(obj);

         if (getComponentView() != null) {
            //---------------------------------------------------------------------
            //since we are about to delete the old image...make sure the componentImage
            //is nullified if necessary.
            //---------------------------------------------------------------------
            fComponentImage = null;
            Object cImage = HGUtils.getComponentImage(fComponentView);

            //---------------------------------------------------------------------
            //toss the local java component images for GC...and store the new image
            //---------------------------------------------------------------------
            if (cImage != null && cImage instanceof Image) {
               fComponentImage = (Image)cImage;
            }
         }
      }
   }

   /**
    * Updates the associated Java component rendering.
    *
    * @param obj MATLAB object.
    */
   protected void updateProxyComponent(UDDObject obj) {
      // rendering method 2: component rendering
      if (sRenderingMethod == 2) {

         //---------------------------------------------------------------------
         //update the rendering data for this component.
         //---------------------------------------------------------------------
         updateComponentView(obj);
      }
   }

   private void updateComponentView(UDDObject obj) {
      try {
         JComponent view = null;
         // drawnow runs first so MATLAB finishes rendering before the view is requested.
         Matlab.mtFeval("drawnow", null, 0);
         // The view is fetched only once and then kept in fComponentView. If the call fails or
         // returns no GUIDEViewProvider, the view stays null and the next update tries again.
         if (getComponentView() == null) {

            Object rootView = Matlab.mtFeval("getGUIDEView", new Object[]{obj}, 1);
            if (rootView instanceof GUIDEViewProvider) {
               view = (JComponent)((GUIDEViewProvider) rootView).getGUIDEView();
               ((GUIDEViewProvider) rootView).addGUIDEViewListeners(new EventListener[]{new UITableDataUpdateListener() {
                  // When the table's data changes, the layout registry is told that TableData
                  // changed on this wrapper's peer bean. fWrapper is read when the event fires,
                  // not when the listener is added.
                  public void dataUpdated(UITableDataUpdateEvent e) {
                     // re-scan data
                     ObjectRegistry.getLayoutRegistry().change(
                        new Object[]{fWrapper.getPeerBean()}, "TableData");
                  }
               }});
            }
            fComponentView = view;
         }
      } catch (Exception e) {}
   }

   // ========= End of Rendering Methods ==========================================

   /**
    * Indicate to the super class that this proxy can use the
    * DefaultProxy class to create the java component when necessary.
    */
   protected boolean canUseDefaultProxy() {
      // pushbutton -> table
      return (fStyle <= STYLE_TABLE);
   }

   /**
    * Update the java component associated with this proxy.
    */
   public void updateProxy(Object obj) {
      if (obj instanceof UDDObject) {
         UDDObject udd = (UDDObject)obj;
         // The superclass update runs before the type-specific update below.
         super.updateProxy(udd);

         switch(fType) {
            case 2 : // axes
               updateAxes(udd);
               break;
            case 1 : // uicontrol
               // Tables are handled as uicontrols by type, but their appearance is not updated
               // here.
               if(getStyle()!=STYLE_TABLE)
                  updateUIControl(udd);
               break;
            case 3 : // enclosure
               if (fStyle == STYLE_CONTAINER) {
                  updateUIContainer(udd);
               }
               else {
                  updateUIPanel(udd);
               }
               // An enclosure refreshes itself first and then re-updates the proxy of each of its
               // base wrappers that has a bean.
               MObjectWrapper wrapper = getWrapper();
               if(wrapper!=null && wrapper.isEnclosure()){
                  Enumeration wraps = wrapper.baseWrappers();
                  while(wraps.hasMoreElements()){
                     wrapper=(MObjectWrapper)wraps.nextElement();
                     if(wrapper!=null && wrapper.getBean()!=null){
                        ((MObjectProxy)wrapper.getControl()).updateProxy(wrapper.getBean());
                     }
                  }
               }
               break;
         }
      }
   }

   /**
    * Update the position of this bean using the passed in bounds.
    *
    * @param rect HGRectangle of the object.
    */
   protected void updateComponentPositionAWT(HGRectangle rect) {
      super.updateComponentPositionAWT(rect);
      // short listboxes never show a horizontal scroll bar
      Rectangle bounds = getBounds();
      if ((fStyle == GObjectProxy.STYLE_LISTBOX) && fComponent instanceof MJScrollPane) {
         MJScrollPane pane = (MJScrollPane)fComponent;
         // A listbox 22 pixels high or shorter never gets a horizontal scroll bar. forceLayout
         // applies the policy change.
         if (bounds.height <= 22) {
            pane.setHorizontalScrollBarPolicy(MJScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
         }
         else {
            pane.setHorizontalScrollBarPolicy(MJScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
         }
         LayoutArea.forceLayout(this);
      }
   }

   /**
    * Update the font of the peer beans.
    */
   private void updateFont(UDDObject obj) {

      //Set defaults for Swing components
      String fontname = "SansSerif";
      // These defaults are used for any font property that is missing or has an unexpected type.
      int fontsize = 10;
      int fontstyle = Font.PLAIN;

      Object fonttype = obj.getPropertyValue("FontName");
      if (fonttype != null && fonttype instanceof String) {
         fontname = (String)fonttype;
      }

      Object prop = obj.getPropertyValue("FontAngle");
      int fontangle = 0;
      if (prop != null && prop instanceof Integer) {
         fontangle = ((Integer)prop).intValue();
      }

      prop = obj.getPropertyValue("FontWeight");
      int fontweight = 0;
      if (prop != null && prop instanceof Integer) {
         fontweight =((Integer)prop).intValue();
      }

      prop = obj.getPropertyValue("FontUnits");
      int fontunits = 4;
      if (prop != null && prop instanceof Integer) {
         fontunits = (Integer)prop;
      }

      // Assume Font Engine returns font size in points.

      //Temporarily switch the MATLAB object to font units 4 before reading the size
      if(fontunits!=4){
          obj.setPropertyValue("FontUnits",new Integer(4));
      }

      //Retrieve the font information from MATLAB.
      prop = obj.getPropertyValue("FontSize");
      if (prop != null && prop instanceof Double) {
         // The point size is rounded to whole points, e.g. 9.5 gives 10.
         fontsize = Math.round(((Double)prop).floatValue());
      }

      //Reset the original state of the MATLAB fontunits property
      if(fontunits!=4){
          obj.setPropertyValue("FontUnits",new Integer(fontunits));
      }

      //Add the formatting to the Font's style
      fontstyle += (fontangle > 0)? Font.ITALIC : Font.PLAIN;
      fontstyle += (fontweight > 1)? Font.BOLD : Font.PLAIN;

      // create a new font
      Font font = new Font(fontname, fontstyle, fontsize);

      // set the font.
      boolean inittial = false;
      // Automatic sizing is allowed only on the first font update after a wrapper is attached (see
      // setWrapper), and the flag is cleared here.
      if(fAutoAdjustSizeFirstTime){
         fAutoAdjustSizeFirstTime = false;
         inittial = true;
      }
      updateComponentFont(font, inittial);
   }

   private void updateComponentFont(final Font font, final boolean adjust) {
      if (SwingUtilities.isEventDispatchThread()) {
         updateComponentFontAWT(font, adjust);
      }
      else {
         // Swing components are changed only on the event dispatch thread, so off-thread calls are
         // queued with invokeLater.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               updateComponentFontAWT(font, adjust);
            }
         });
      }
   }

   private void updateComponentFontAWT(Font font, boolean adjust) {
      Dimension oldPreferred = fComponent.getPreferredSize();
      fComponent.setFont(font);
      if (fStyle!=STYLE_LISTBOX && fStyle!=STYLE_SLIDER) {
         Dimension d = fComponent.getPreferredSize();
         // The minimum size is the preferred size with width widened by 5% and truncated, e.g. 101
         // becomes 106. Listboxes and sliders keep whatever minimum they had.
         d.width = (int)(d.width * 1.05);
         fHGMinimumSize = d;
      }
      // The proxy resizes only when the component's current size equals its preferred size under
      // the old font. A component with any other size keeps it.
      if (adjust && fComponent.getSize().equals(oldPreferred)) {
         setSize(fComponent.getPreferredSize());
         fComponent.invalidate();
         validate();
         ((GObjectWrapper)fWrapper).updatePosition();
      }
   }

   /**
    * Update the Axes.  Updates the size, position, background color and font.
    */
   private void updateAxes(UDDObject obj) {
      updateAxesImage(obj);
      updatePosition(obj);
      updateFont(obj);
   }

   /**
    * Update the visual appearance of the axes.
    */
   private void updateAxesImage(UDDObject udd) {
      String tag[] = fStringArray;
      Color bgcolor = null;

      Object obj = udd.getPropertyValue("Tag");
      if(obj instanceof String){
         tag = new String[1];
         tag[0] = (String) obj;
      }else if(obj instanceof String[])
         tag = (String[])(String[]) obj;

      // A Tag that is neither a String nor a String[] leaves the current strings unchanged.
      fStringArray = tag;

      //Retrieve the color of the axes.
      obj = udd.getPropertyValue("Color");
      if(obj != null && obj instanceof HGColor){
         bgcolor = HGColor.getColor((HGColor)obj);
      }
      updateAxesComponentImage(bgcolor);
   }

   private void updateAxesComponentImage(final Color background) {
      if (SwingUtilities.isEventDispatchThread()) {
         updateAxesComponentImageAWT(background);
      }
      else {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               updateAxesComponentImageAWT(background);
            }
         });
      }
   }

   private void updateAxesComponentImageAWT(Color background) {
      ((AxisProxy)fComponent).setTag(fStringArray[0]);
      if (background != null) fComponent.setBackground(background);
   }

   /**
    * Update the UIPanel.
    */
   private void updateUIPanel(UDDObject obj) {
      updateUIPanelAppearance(obj);
      updatePosition(obj);
      updateFont(obj);
   }

   /* Update the visual appearance of the panel from its Title, TitlePosition,
    * BorderType, BorderWidth and color properties.
    */
   private void updateUIPanelAppearance(UDDObject udd) {
      String s[] = fStringArray;
      int bordertype = 0;
      Color background = null;
      Color foreground = null;
      Color highlight = null;
      Color shadow = null;
      Object obj;
      int borderwidth = 0;

      //Retrieve the string/title.
      obj = udd.getPropertyValue("Title");
      if(obj instanceof String){
         s  = new String[1];
         s[0] = (String) obj;
      }else if(obj instanceof String[])
         s = (String[]) obj;

      fStringArray = s;

      //Retrieve the alignment data for the panel.
      obj = udd.getPropertyValue("TitlePosition");

      // For panels, fAlign holds TitlePosition unchanged, without the shift applied to
      // HorizontalAlignment.
      if(obj != null && obj instanceof Integer){
         fAlign = ((Integer)obj).intValue();
      }

      obj = udd.getPropertyValue("BorderType");
      if(obj != null && obj instanceof Integer){
         bordertype = ((Integer)obj).intValue();
      }

      obj = udd.getPropertyValue("BorderWidth");
      if(obj != null && obj instanceof Integer){
         borderwidth = ((Integer)obj).intValue();
      }
      //Retrieve the background color of the panelproxy.
      obj = udd.getPropertyValue("BackgroundColor");
      if(obj != null && obj instanceof HGColor){
         background = HGColor.getColor((HGColor)obj);
      }

      //Retrieve the foreground color of the panelproxy.
      obj = udd.getPropertyValue("ForegroundColor");
      if(obj != null && obj instanceof HGColor){
         foreground = HGColor.getColor((HGColor)obj);
      }

      //Retrieve the highlight color of the panelproxy.
      obj = udd.getPropertyValue("HighlightColor");
      if(obj != null && obj instanceof HGColor){
         highlight = HGColor.getColor((HGColor)obj);
      }

      //Retrieve the shadow color of the panelproxy.
      obj = udd.getPropertyValue("ShadowColor");
      if(obj != null && obj instanceof HGColor){
         shadow = HGColor.getColor((HGColor)obj);
      }

      updatePanelAppearance(bordertype, borderwidth, background, foreground,
                            highlight, shadow);
   }

   private void updatePanelAppearance (final int bordertype, final int borderwidth,
                                       final Color bgcolor, final Color fgcolor,
                                       final Color highlight, final Color shadow) {
      if (SwingUtilities.isEventDispatchThread()) {
         updatePanelAppearanceAWT(bordertype, borderwidth, bgcolor, fgcolor, highlight, shadow);
      }
      else {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               updatePanelAppearanceAWT(bordertype, borderwidth, bgcolor, fgcolor, highlight, shadow);
            }
         });
      }
   }

   private void updatePanelAppearanceAWT(int bordertype, int borderwidth,
                                         Color bgcolor, Color fgcolor,
                                         Color highlight, Color shadow) {
      PanelProxy panel = (PanelProxy)fComponent;
      String title = extractMultilineString(fStringArray);
      panel.setTitle(title);
      panel.setTitlePosition(fAlign);
      panel.setBorder(bordertype, borderwidth, highlight, shadow);
      // Colors that were absent stay null and are passed on as null.
      panel.setBackground(bgcolor);
      panel.setForeground(fgcolor);
   }

   /**
    * Update the UIContainer.
    */
   private void updateUIContainer(UDDObject obj) {
      updateUIContainerAppearance(obj);
      updatePosition(obj);
   }

   /**
    * Update the UIContainer appearance.
    */
   private void updateUIContainerAppearance(UDDObject udd) {
      Object obj = udd.getPropertyValue("BackgroundColor");
      Color background = null;
      if (obj != null && obj instanceof HGColor) {
         background = HGColor.getColor((HGColor)obj);
      }

      updateContainerAppearance(background);
   }

   /**
    * Update the UIContainer appearance.
    * @param bgcolor
    */
   private void updateContainerAppearance (final Color bgcolor) {
      if (SwingUtilities.isEventDispatchThread()) {
         updateContainerAppearanceAWT(bgcolor);
      }
      else {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               updateContainerAppearanceAWT(bgcolor);
            }
         });
      }
   }

   /**
    * Update the UIContainer Appearance.
    * @param background
    */
   private void updateContainerAppearanceAWT (final Color background) {
      fComponent.setBackground(background);
   }

   /**
    * Update the UIControl.
    */
   private void updateUIControl(UDDObject udd) {
      Object prop = udd.getPropertyValue("Style");
      int style = fStyle;
      if(prop!=null && prop instanceof Integer)
         style = ((Integer) prop).intValue();

      //-------------------------------------------------------------------------
      //Reset the textstring and change the
      //current style of the object...
      if(style!=fStyle) {

         // When the style changes, the proxy is re-initialised and laid out again, and appearance,
         // position and font are not refreshed in this pass.
         fStyle = style;
         init(fType,fStyle,udd);

         //----------------------------------------------------------------------
         //Force the layout to recalculate...force a layout will also get rid of the
         //size issue related with a particular row placed in a GridLayout.
         //----------------------------------------------------------------------
         LayoutArea.forceLayout(this);
      }

      //-------------------------------------------------------------------------
      //Update appearance, position, and font on our current style of object.
      else{
         updateAppearance(udd);
         updatePosition(udd);
         updateFont(udd);
      }
   }

   private void updateAppearance(UDDObject udd) {
      String s[] = fStringArray;
      int align = ALIGN_CENTER;
      boolean b = false;
      Color background = null;
      Color foreground = null;
      Object prop;

      prop = udd.getPropertyValue("String");
      if(prop instanceof String){
         s  = new String[1];
         s[0] = (String) prop;
      }else if(prop instanceof String[])
         s = (String[]) prop;

      // Only horizontal orientation is supported.
      prop = udd.getPropertyValue("HorizontalAlignment");

      if(prop != null && prop instanceof Integer){
         // This shifts MATLAB's HorizontalAlignment by one so that 0, 1 and 2 become ALIGN_LEFT
         // (-1), ALIGN_CENTER (0) and ALIGN_RIGHT (1).
         align = ((Integer)prop).intValue()-1;
      }

      // Min is cast to Double and Value to double[] without type checks, so both properties must
      // have those types or this throws.
      double minvalue = ((Double)udd.getPropertyValue("Min")).doubleValue();
      double[] value = (double[])udd.getPropertyValue("Value");

      // A radio button, checkbox or toggle button shows as selected only when the first Value
      // differs from Min. A null or empty Value always means not selected.
      if( value == null || value.length == 0)
         b = false;
      else
         b = ( value[0] != minvalue );

      //Retrieve the background color of the control.
      prop = udd.getPropertyValue("BackgroundColor");
      if(prop != null && prop instanceof HGColor){
         background = HGColor.getColor((HGColor)prop);
      }

      //Retrieve the color of the foreground.
      prop = udd.getPropertyValue("ForegroundColor");
      if(prop != null && prop instanceof HGColor){
         foreground = HGColor.getColor((HGColor)prop);
      }

      fAlign = align;
      fStringArray = s;

      updateComponentAppearance(b, background, foreground);
   }

   private void updateComponentAppearance (final boolean b, final Color background, final Color foreground) {
      if (SwingUtilities.isEventDispatchThread()) {
         updateComponentAppearanceAWT(b, background, foreground);
      }
      else {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               updateComponentAppearanceAWT(b, background, foreground);
            }
         });
      }
   }

   private void updateComponentAppearanceAWT(boolean b, Color background, Color foreground) {
      switch(fStyle) {
         case(STYLE_CHECKBOX): {
            MJCheckBox cb = (MJCheckBox)fComponent;
            cb.setText(extractString(fStringArray));
            break;
         }
         case(STYLE_EDIT): {
            EditProxy ep = (EditProxy)fComponent;
            int align = JTextField.CENTER;
            switch (fAlign) {
               case ALIGN_LEFT: {
                  align = JTextField.LEFT;
                  break;
               }
               case ALIGN_RIGHT: {
                  align = JTextField.RIGHT;
                  break;
               }
            }
            String multi = extractMultilineString(fStringArray);
            ep.setText(multi);
            ep.setAlignment(align);
            break;
         }
         case(STYLE_PUSHBUTTON):
         case(STYLE_TOGGLEBUTTON): {
            ButtonProxy pb = (ButtonProxy)fComponent;
            // Push and toggle buttons are always centered, whatever fAlign holds.
            int align = JButton.CENTER;
            pb.setText(extractString(fStringArray));
            pb.setHorizontalAlignment(align);
            break;
         }
         case(STYLE_RADIOBUTTON): {
            MJRadioButton rb = (MJRadioButton)fComponent;
            rb.setText(extractString(fStringArray));
            break;
         }
         case(STYLE_TEXT): {
            MJLabel jl = (MJLabel)fComponent;
            int align = JLabel.CENTER;
            switch (fAlign) {
               case ALIGN_LEFT: {
                  align = JLabel.LEFT;
                  break;
               }
               case ALIGN_RIGHT: {
                  align = JLabel.RIGHT;
                  break;
               }
            }
            String multi = extractMultilineString(fStringArray);
            //-------------------------------------------------------------------------
            //What we really want is JLabel.CENTER/center but the only way to
            //achieve this is to determine the string heights which would require the
            //first method call.  At this point, however, we don't know the font size
            //until later since updating the font happens later on.  For now, only
            //the horizontal alignment is updated.
            //-------------------------------------------------------------------------
            jl.setText(multi);
            jl.setHorizontalAlignment(align);
            break;
         }
         case(STYLE_POPUPMENU): {
            MJComboBox cb = (MJComboBox)fComponent;
            // The popup's items are rebuilt from every string, in order.
            cb.removeAllItems();
            for (String str : fStringArray) {
                cb.addItem(str);
            }
            break;
         }
         // This case falls through into default, which only breaks.
         case (STYLE_LISTBOX): {
            MJScrollPane scrollPane = (MJScrollPane)fComponent;
            MJList listbox = (MJList)scrollPane.getViewport().getView();
            listbox.setListData(fStringArray);
            if(fStringArray != null && fStringArray.length > 0) {
               // The first item is selected so that the listbox shows a highlighted row.
               listbox.setSelectedIndex(0);
            }
         }
         default: {
           break;
        }
      }

      switch(fStyle) {
         case(GObjectProxy.STYLE_RADIOBUTTON): {
            MJRadioButton rb = (MJRadioButton)fComponent;
            rb.setSelected(b);
            break;
         }
         case(GObjectProxy.STYLE_CHECKBOX): {
            MJCheckBox cb = (MJCheckBox)fComponent;
            cb.setSelected(b);
            break;
         }
         // This case falls through into default, which only breaks.
         case(GObjectProxy.STYLE_TOGGLEBUTTON): {
            ((ButtonProxy)fComponent).setSelected(b);
         }
         default: {
            break;
         }
      }
      // Null colors leave the component's current colors unchanged.
      if (background != null) { fComponent.setBackground(background); }
      if (foreground != null) { fComponent.setForeground(foreground); }
   }

   /**
    * Flatten a String[] to a String by returning the first element of the array.
    *
    * @param s String[] to be transformed to a String.
    */
   private static String extractString(String[] s) {
      // A null or empty array, or a null first element, gives "".
      if (s == null || s.length == 0 || s[0]==null) { return ""; }
      return s[0];
   }

   /**
    * Flatten a String[] to a single return delimited String.
    *
    * @param s String[] to be transformed to a return delimited String.
    */
   private static String extractMultilineString(String[] s) {
      if (s == null || s.length == 0) { return ""; }
      // Null elements are skipped, e.g. {"a", null, "b"} gives "a\nb", and {null, "b"} gives
      // "\nb".
      String str = (s[0]!=null) ? s[0] : "";
      for (int i = 1; i < s.length; i++) {
         if (s[i] != null) {
            str += '\n' + s[i];
         }
      }
      return str;
   }

   private static final Dimension sMinimumSize = new Dimension(150, 150);

   /**
    * This stays null until the first font update for a style other than listbox or slider.
    */
   private Dimension fHGMinimumSize = null;

   private static class ProxyScrollbar extends MJScrollBar {
      public void setBounds (int x, int y, int width, int height) {
         super.setBounds (x, y, width, height);
         // Orientation follows the bounds. Wider than tall gives a horizontal bar with the thumb
         // at minimum, and a square or taller bar is vertical with the thumb at maximum.
         if (width > height) {
            setOrientation(MJScrollBar.HORIZONTAL);
            setValue(getMinimum());
         }
         else {
            setOrientation(MJScrollBar.VERTICAL);
            setValue(getMaximum());
         }
      }
   }

   // ______________________________________________________________ //

   private static final int ALIGN_LEFT = -1;
   private static final int ALIGN_CENTER = 0;
   private static final int ALIGN_RIGHT = 1;

   private int fAlign;
   /**
    * Both constructors set this array, and later updates replace it only with a non-null String[],
    * so it is never null.
    */
   private String[] fStringArray;

   // ---------------------------------------------------------------------------- //
   //  Extend Methods called from MObjectProxy
   // ---------------------------------------------------------------------------- //

   private StackingPanel fStackingPanel;

   public void addToLayer (LOControlWrapper wrapper, int layer) {
      // On the first call, a transparent stacking panel is laid over the component. It is added
      // before the component, so it sits above it in z-order.
      if (fStackingPanel == null) {
         fStackingPanel = new StackingPanel();
         fStackingPanel.setBackground(fComponent.getBackground());
         fStackingPanel.setOpaque(false);
         setLayout(new OverlayLayout(this));
         add(fStackingPanel, "Stacking Area");
         add(fComponent, "Component Area");
         validate();
      }
      fStackingPanel.addToLayer(wrapper, layer);
   }

   public void removeFromLayer (LOControlWrapper wrapper) {
      // Before any addToLayer call there is nothing to remove, so this does nothing.
      if (fStackingPanel != null) {
         fStackingPanel.removeFromLayer(wrapper);
      }
   }

   public Dimension getPreferredSize() {
      // type 3: enclosure
      if (fType == 3 && getParent() == null) {
         // An enclosure without a parent reports the shared 150 by 150 size. Callers must not
         // modify the returned Dimension.
         return sMinimumSize;
      }
      return super.getPreferredSize();
   }

   // ---------------------------------------------------------------------------- //

   public Dimension getMinimumSize() {
      Dimension d;
      // fHGMinimumSize is set by font updates and returned as is, without a copy.
      if (fHGMinimumSize != null) {
         d = fHGMinimumSize;
      }
      else {
         d = super.getMinimumSize();
      }
      return d;
   }

  /**
   * Checks if the UIControl can have focus and
   * hence be tabable.
   */
  public boolean isTabable() {
    int style = getStyle();
    // Text, frames, axes, panels, containers and button groups never take focus.
    return (style != STYLE_TEXT        &&
            style != STYLE_FRAME       &&
            style != STYLE_AXES        &&
            style != STYLE_PANEL       &&
            style != STYLE_CONTAINER   &&
            style != STYLE_BUTTONGROUP);
  }

   /*
    * Method to control customization of the call back
    * property of an object. Currently the default implementation
    * allows the callback property except for text, frames and axes.
    * @param style Int defining the style of the uicontrol.
    */
   public static boolean hasCallback(int style){
      // Panels, containers and button groups are not excluded here.
      return (style != STYLE_TEXT && style != STYLE_FRAME && style != STYLE_AXES);
   }

   /**
    * Return true if style should be displayed in palette.
    */
   static boolean isPaletteEntry (int style) {
       // Frames and containers are never shown in the palette, and tables only when sShowTable is
       // set.
       return (style != STYLE_FRAME && style != STYLE_CONTAINER && (style != STYLE_TABLE || sShowTable));
   }
}
