/*
 * Carries the table cell bounds touched by one selection change, tagged as selected only,
 * deselected only, or both. Selection builds these events and passes each one to its listeners.
 */
package com.mathworks.mwt.table;

import java.awt.Rectangle;

public class SelectionEvent {
   public static final int SELECTED_ONLY = 0;
   public static final int DESELECTED_ONLY = 1;
   public static final int SELECTED_AND_DESELECTED = 2;


   private int fSelectionType;
   private Rectangle fDeselectedBounds;
   private Rectangle fSelectedBounds;

   /**
    * This constructor always records SELECTED_AND_DESELECTED and keeps each rectangle in its own
    * slot.
    */
   public SelectionEvent (Rectangle deselected, Rectangle selected) {
      fSelectionType = SelectionEvent.SELECTED_AND_DESELECTED;
      fDeselectedBounds = deselected;
      fSelectedBounds = selected;
   }

   /**
    * For SELECTED_AND_DESELECTED, both getters return the same Rectangle object. A type outside
    * the three constants leaves both bounds null.
    */
   public SelectionEvent (int type, Rectangle bounds) {
      fSelectionType = type;
      switch (fSelectionType) {
         case SelectionEvent.SELECTED_ONLY:
            fSelectedBounds = bounds;
            fDeselectedBounds = null;
            break;
         case SelectionEvent.DESELECTED_ONLY:
            fSelectedBounds = null;
            fDeselectedBounds = bounds;
            break;
         case SelectionEvent.SELECTED_AND_DESELECTED:
            fSelectedBounds = fDeselectedBounds = bounds;
            break;
      }
   }

   public int getSelectionType () {
      return fSelectionType;
   }

   public Rectangle getDeselectedBounds () {
      return fDeselectedBounds;
   }

   public Rectangle getSelectedBounds () {
      return fSelectedBounds;
   }
}
