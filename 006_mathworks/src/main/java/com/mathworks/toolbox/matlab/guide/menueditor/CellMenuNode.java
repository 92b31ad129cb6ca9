/*
 * Shows MenuNode objects as labelled icons in a table column and lets a user edit them in place.
 * The node type chooses which text is shown and edited: type 1 uses the label and type 2 uses the
 * tag. getInitialValue loads that text into the edit field, and commitEdit writes it back, closes
 * the editor, then notifies the table.
 */
package com.mathworks.toolbox.matlab.guide.menueditor;

import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.table.CellImageResource;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * <code>CellMenuNode</code>
 */
class CellMenuNode extends CellImageResource {

   /**
    * Creates a MenuNode cell renderer.
    */
   public CellMenuNode(Table table) {
      super(table);
   }

   /**
    * @see CellImageResource#render
    */
   public void render(Graphics g, int row, int col, Rectangle rect, Object obj, Style style, boolean isSelected) {
      // Any other object leaves the cell undrawn, because nothing reaches super.render.
      if(obj instanceof MenuNode) {
         super.render(g, row, col, rect, MenuEditorUtils.getTreeData((MenuNode)obj), style, isSelected);
      }
   }

   /**
    * @see CellImageResource#getFieldBounds
    */
   protected Rectangle getFieldBounds(int row, int col) {
      Rectangle bounds = super.getFieldBounds(row, col);
      // The field is shifted right by the left margin plus 16 and narrowed by the same amount, so
      // its right edge stays put. For example, a margin of 2 moves x by 18 and takes 18 off the
      // width.
      int offs = getTable().getCellStyle(row, col).getMargins().left + 16;
      bounds.x += offs;
      bounds.width -= offs;
      return bounds;
   }

   /**
    * @see CellImageResource#getInitialValue
    */   
   protected String getInitialValue(int row, int col) {

      String value = "";
      Object obj = getTable().getData().getData(row, col);
      if(obj instanceof MenuNode) {
         MenuNode node = (MenuNode)obj;
         // Types other than 1 and 2 start editing from an empty string, and so does a null label
         // or tag.
         switch(node.getType()) {
            case 1:
               value = node.getLabel();
               if(value == null) {
                  value = "";
               }
               break;
            case 2:
               value = node.getTag();
               if(value == null) {
                  value = "";
               }
               break;
            default:
               break;
         }
      }

      return value;
   };

   /**
    * @see CellImageResource#commitEdit
    */   
   public void commitEdit(int row, int col) {
      // Set the modified value into the model from the field.
      MWTextField field = getField();
      // With no active field, nothing is written back, but the editor is still cancelled and the
      // table is still notified.
      if(field != null) {
         Object obj = getTable().getData().getData(row, col);
         if(obj instanceof MenuNode) {
            MenuNode node = (MenuNode)obj;
            switch(node.getType()) {
               case 1:
                  node.setLabel(field.getText());
                  break;
               case 2:
                  node.setTag(field.getText());
                  break;
               default:
                  break;
            }
         }
      }

      // Clean up the editor.
      cancelEdit(row, col);

      // Notify the table about the value change.
      getTable().fireValueChangedEvent(row, col);
   }
}
