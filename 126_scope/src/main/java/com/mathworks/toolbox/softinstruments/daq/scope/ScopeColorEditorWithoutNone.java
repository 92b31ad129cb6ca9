/*
 * Edits a Color property through a list of eight named colors and a button that asks MATLAB's
 * uisetcolor for any other color, with no row for choosing no color. getCustomEditor builds the
 * panel once and selects the row for getValue. List clicks and picker results change only
 * currentColor, and apply() writes it back with setValue. A color outside the named set appears as
 * an "[r g b]" row at index 0 that shifts the named rows down by one, and both updateComboBox and
 * valueChanged correct for that shift. The picker runs on the MATLAB thread and posts its result
 * to the Swing thread with invokeLater.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.beans.editors.ApplyPropertyEditor;
import com.mathworks.beans.editors.EnhancedPropertyEditor;
import com.mathworks.beans.editors.MWPropertyEditorSupport;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWImageResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class ScopeColorEditorWithoutNone extends MWPropertyEditorSupport 
							 implements Runnable,ListSelectionListener,ActionListener,EnhancedPropertyEditor, ApplyPropertyEditor {
   /**
    * Prints each channel as a fraction of 255 with up to four decimals and no trailing zeros, e.g.
    * 128 becomes 0.502.
    */
   protected static DecimalFormat DECIMAL_FORMAT        = new DecimalFormat("#0.####");
   private static final int        LISTBOX              = 0;
   private static final int        BUTTON               = 1;
   /**
    * Each row matches the COLORS entry of the same index while no RGB row is present.
    */
   private static final String [] COLOR_STRS            = {"Black","White","Red","Green","Blue","Yellow","Magenta","Cyan"};
   private static final Color  [] COLORS                = {Color.black,Color.white,Color.red,Color.green,Color.blue,Color.yellow,Color.magenta,Color.cyan};
   private Image icon               = null;
   private JPanel outerPanel        = null;
   private JList colorListBox       = null;
   private DefaultListModel listModel= null;
   private JButton customColorButton= null;
   /**
    * Edited color awaiting apply(); getCustomEditor loads it from getValue at the start of each
    * session.
    */
   private Color currentColor       = null;   
   /**
    * Row of the last accepted selection, used to undo a refused click and, with the RGB-row
    * offset, to index COLORS.
    */
   private int lastItemSelected     = 0;
   /**
    * Color behind the "[r g b]" row, so selecting that row again restores the exact picked color.
    */
   private Color lastColorPickedColor;
   //=================================================
   public Component getCustomEditor() {
      // The panel is built only on the first call; later calls reuse it and only resync the
      // selection.
      if(outerPanel==null) {
         outerPanel = new JPanel(new BorderLayout(5,5));
         outerPanel.setBorder(BorderFactory.createEmptyBorder(6,4,6,4)); 
         listModel = new DefaultListModel();
         for(int i=0;i<COLOR_STRS.length;i++)
            listModel.addElement(COLOR_STRS[i]);
         colorListBox = new JList(listModel);
         colorListBox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         JScrollPane listScrollPane = new JScrollPane(colorListBox);
         listScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
         listScrollPane.setPreferredSize(new Dimension(200,60));
         JPanel buttonPanel = new JPanel(new BorderLayout(0,0)); 
         customColorButton = new JButton("Custom Color...");
         buttonPanel.add(customColorButton,BorderLayout.NORTH);
         outerPanel.add(listScrollPane, BorderLayout.CENTER);
         outerPanel.add(buttonPanel,    BorderLayout.EAST);   
         customColorButton.addActionListener(this);
         colorListBox.addListSelectionListener(this);
      } 
      // Starts each session without a leftover RGB row; updateComboBox adds one back if the
      // current color is not a named one.
      verifyFirstItem();
      getValue();
      currentColor = (Color) getValue();
      updateComboBox();
      return outerPanel;
   }   
   //=================================================
   private void verifyFirstItem() {
      if(isRGBFirst()){
         // The listener is detached while the row is removed so the removal cannot fire
         // valueChanged and change currentColor.
         colorListBox.removeListSelectionListener(this);
         listModel.remove(0);
         colorListBox.addListSelectionListener(this);
      }
   }
   //=================================================
   private boolean isRGBFirst() {
      return ((String)(listModel.getElementAt(0))).startsWith("[");
   }
   //=================================================
   private void updateComboBox() {
      int index;
      // An existing RGB row is kept here and the index steps past it, e.g. Color.red (COLORS[2])
      // selects row 3 while the RGB row is first.
      if((index=color2String(currentColor))!=-1) { //it's one of the non "[r g b]" colors.
         if(isRGBFirst())
            index++;
         colorListBox.setSelectedIndex(index);
         colorListBox.setSelectedValue(colorListBox.getSelectedValue(),true);
         lastItemSelected = index;
      } else {
         // Any older RGB row is removed before the new one is inserted, so the list holds at most
         // one such row.
         verifyFirstItem();
         String RGBStr = color2RGBString(currentColor);
         lastColorPickedColor = currentColor;
         // Inserting and selecting row 0 with the listener detached keeps valueChanged from
         // overwriting currentColor.
         colorListBox.removeListSelectionListener(this);
         listModel.insertElementAt(RGBStr,0);
         colorListBox.setSelectedIndex(0);
         colorListBox.setSelectedValue(colorListBox.getSelectedValue(),true);
         colorListBox.addListSelectionListener(this);         
      }   
   }   
   //=================================================
   private int color2String(Color color) {
      int index;
      for(index=0;index<COLORS.length;index++){
         // Returns the COLORS index equal to color, or -1 when there is none; color must be
         // non-null.
         if(color.equals(COLORS[index]))
            return index;
      }
      return -1;
   }
   //=================================================
   private String color2RGBString(Color color){
      // Builds the RGB row label, e.g. Color(255,128,0) gives "[1 0.502 0]".
      return new StringBuffer().append("[").append(DECIMAL_FORMAT.format(((double)color.getRed())/255.0)).append(" ")
                               .append(DECIMAL_FORMAT.format(((double)color.getGreen())/255.0)).append(" ")
                               .append(DECIMAL_FORMAT.format(((double)color.getBlue())/255.0)).append("]").toString();
   }
   //=================================================
   private double [] color2RGB(Color color) {
      double[] rgb = new double[3];
      // Scales each 0 to 255 channel to 0 to 1 for uisetcolor's starting color.
      rgb[0] = color.getRed()/255.0;
      rgb[1] = color.getGreen()/255.0;
      rgb[2] = color.getBlue()/255.0;
      return rgb;
   }
   //=================================================
   public void actionPerformed(ActionEvent event) {
      Matlab.whenMatlabReady(this); //run() opens uisetcolor on the matlab thread
   }    
   //=================================================
   public void valueChanged(ListSelectionEvent event) {
      // A row starting with "-" restores the previous selection, and that setSelectedIndex call
      // fires this listener again.
      if(((String)colorListBox.getSelectedValue()).startsWith("-")){
         colorListBox.setSelectedIndex(lastItemSelected);
         colorListBox.setSelectedValue(colorListBox.getSelectedValue(),true);
      } else {
         lastItemSelected = colorListBox.getSelectedIndex();
      }
      if(((String)colorListBox.getSelectedValue()).startsWith("[")){
         // The "[" row always stands for the color it shows.
         currentColor = lastColorPickedColor;//color shown in the "[r g b]" row
      } else if(isRGBFirst()){
         // While the RGB row is first, each named row is one above its COLORS index, e.g. row 3
         // maps to COLORS[2].
         currentColor = COLORS[lastItemSelected-1];
      } else {
         currentColor = COLORS[lastItemSelected];
      }
   }      
   //=================================================
   public void run() {//uisetcolor (matlab thread)
   
      try {
         Object[] inputs = new Object[1];
         // The picker always opens at currentColor; if it is null, color2RGB throws and the catch
         // below swallows it.
         inputs[0] = color2RGB(currentColor);
         final double [] rgb=(double[])Matlab.mtFeval("uisetcolor",inputs,1);
         // Color(float,float,float) needs each value between 0 and 1; any other result throws and
         // is swallowed, leaving the editor unchanged.
         final Color picked=new Color((float)rgb[0],(float)rgb[1],(float)rgb[2]);
         // List and field updates are posted to the Swing event thread because this method runs on
         // the MATLAB thread.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               currentColor=picked;
               lastColorPickedColor = currentColor;
               updateComboBox();
            }
         });
      } catch(Exception e){
         //failures are silently ignored
      }                              
   }
   //=================================================
   public void apply(){
      // The property receives the edited color only here; list clicks and picks alone do not
      // change getValue.
      setValue(currentColor);      
   }   
   //=================================================
   public boolean supportsCustomEditor(){
      return true; //indicates getCustomEditor() should be called
   }   
   //=================================================
   public boolean supportsInPlaceEditing(){
      return false; //this indicates getInPlaceEditor() should not be called
   } 
   //=================================================
   public boolean canApply(){   
      return true; //this indicates apply() should be called
   }   
   //=================================================
   public boolean isPaintable(){
      //call paintValue from within the inspector's table
      return true;
   }
   //=================================================      
   public void paintValue(Graphics gc, Rectangle box) {
      // Works on a copy so the caller's rectangle stays intact; e.g. a 100x20 box at 0,0 shrinks
      // to 94x16 at 3,2, then its width is capped at 60.
      Rectangle box_temp = new Rectangle(box);
      Color     value    = (Color)getValue();
      box_temp.grow(-3,-2);
      if(box_temp.width>60)
         box_temp.width=60;
      if(value!=null){
         // Fills inside a one-pixel black border, then draws dark gray lines just outside the
         // bottom and right edges as a shadow; a null value paints nothing.
         gc.setColor(value); gc.fillRect(box_temp.x+1,box_temp.y+1,box_temp.width-2,box_temp.height-2);
         gc.setColor(Color.black); gc.drawRect(box_temp.x,box_temp.y,box_temp.width-1,box_temp.height-1); 
         gc.setColor(Color.darkGray);   
         gc.drawLine(box_temp.x+1,box_temp.y+box_temp.height,box_temp.x+box_temp.width,box_temp.y+box_temp.height);
         gc.drawLine(box_temp.x+box_temp.width,box_temp.y+box_temp.height,box_temp.x+box_temp.width,box_temp.y+1);   
      }
   }    
   //=================================================
   public boolean    hasAttachedData() { return false; } //do not use the info server for this data editor.
   //=================================================    
   public String  getDataKey()      { return null;  } 
   //=================================================
   public void    setData(Object o) { }
   //=================================================
   public void    setFrame(Frame f) { }
   //=================================================    
   public Image getIcon() {
      if(icon == null){
         // The icon is loaded on first request and cached in the field.
         icon = new MWImageResource("/com/mathworks/beans/editors/resources/ColorIcon.gif").getImage();
      }
      return icon;
   }
}
