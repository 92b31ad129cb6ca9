package com.mathworks.mwt;

import java.awt.CheckboxMenuItem;
import java.awt.ItemSelectable;
import java.awt.event.ItemListener;

/**
 * Match interface for AWT CheckboxMenuItem
 *
 */
public class MWCheckboxMenuItem extends MWMenuItem implements ItemSelectable {

   /**
    * Both constructors call setToggle(true), so every instance is created as a toggle item.
    */
   public MWCheckboxMenuItem(String label){
       super(label);
       setToggle(true);
   }

   public MWCheckboxMenuItem(String label, boolean state){
       super(label, state);
       setToggle(true);
   }

   /**
    * Item listeners are not supported; this does nothing.
    */
   public void addItemListener(ItemListener listener){
   }

   /**
    * Returns null unless the wrapped item is an AWT CheckboxMenuItem, whose own answer is then
    * returned.
    */
   public Object[] getSelectedObjects(){
       Object [] retValue = null;
       if (fItem != null && fItem instanceof CheckboxMenuItem){
           retValue = ((CheckboxMenuItem)fItem).getSelectedObjects();
       }
       return retValue;
   }

   /**
    * Item listeners are not supported; this does nothing.
    */
   public void removeItemListener(ItemListener listener){
   }

}
