/*
 * Renders and edits cells that hold EnumWithState values, drawing them as a combo or popup
 * control. A press inside the control fills the popup list fList with the enum's strings, selects
 * the current one, and shows it over the control. A ListItemHandler then writes the chosen string
 * into the cell data and fires a value-changed event, and it clears editing when the list
 * collapses. For an editable DynamicEnumWithState, a press on the text part starts CellText
 * editing instead, and commitEdit stores the typed string in a clone of the data. The table's
 * tracking cell ties these steps together: it is set when the list opens, and render and the mouse
 * handlers compare it with r and c to find which cell owns the open list.
 */
package com.mathworks.mwt.table;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWPopupList;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.floater.DragForwarder;
import com.mathworks.mwt.floater.Floater;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.util.PlatformInfo;

import java.awt.CheckboxMenuItem;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

public class CellEnumData extends CellText
{
    /**
     * This is the alternative popup, used by mouseReaction only when fList is null. fBackground is
     * added to the table while the menu shows, and hideMenu removes it again.
     */
    private PopupMenu  fMenu       = null;
    private MWCanvas   fBackground = null;
    private MWPopupList fList        = null;
    private MWTextField fField       = null;
    /**
     * fTrackRow and fTrackCol hold the cell recorded while dragging over the open list, with -2
     * meaning none (the same value passed to setTrackingCell). floaterAutoCollapsed keeps the
     * table's tracking cell when it matches this pair.
     */
    private int fTrackRow = -2;
    private int fTrackCol = -2;
    private boolean fHasRollover;
    private MenuItemHandler fMenuHandler = null;


    public CellEnumData(Table table)
    {
        super(71,table);
        fList = new MWPopupList(true);
        // The forwarder wraps fList and is registered as both mouse and motion listener on the
        // table, so table mouse events reach the popup list.
        DragForwarder forwarder = new DragForwarder(fList);
        table.addMouseListener(forwarder);
        table.addMouseMotionListener(forwarder);

        fMenu = null;
    }

    /**
     * Closes any open popup and starts text editing if the cell holds an
     * editable DynamicEnumWithState in an editable style.
     */

    public void beginEdit(int r, int c)
    {
        // Any open popup is closed first, so text editing never starts while the list or menu is
        // still showing.
        if (fList!=null && fList.isVisible())
        {
            fList.collapse();
        }
        else if(fMenu!=null)
        {
            hideMenu();
        }
        // Text editing starts only when the style, the data type and the data's own flag all allow
        // it. Otherwise this call only closes popups.
        Style style = getTable().getCellStyle(r,c);
        Object  data = getTable().getData().getData(r,c);
        if ((style.isEditable()) &&
            (data instanceof DynamicEnumWithState) &&
            (((DynamicEnumWithState)data).isEditable()))
        {
            super.beginEdit(r,c);
        }
    }

    /**
     * The text field covers the control without its arrow part.
     */

    protected Rectangle getFieldBounds(int r, int c)
    {
        // The field starts from the vertically placed control bounds, is inset 2 pixels at the
        // left and top, and drops the square arrow part. For example, a 100x23 control with an
        // appearance other than 1 gives a field 100-(23+6)=71 wide and 23-4=19 high.
        Style style = getTable().getCellStyle(r,c);
        FontMetrics fm = getTable().getFontMetrics(style.getFont());
        Rectangle cell_bounds = getControlBounds(getTable().getCellBounds(r,c),fm,style);
        cell_bounds.x+=2;
        cell_bounds.y+=2;
        if (PlatformInfo.getAppearance() == 1)
        {
            cell_bounds.width-=cell_bounds.height;
        }
        else
        {
            cell_bounds.width-=cell_bounds.height+6;
        }
        cell_bounds.height-=4;

        return cell_bounds;
    }

    public void cancelEdit(int r, int c)
    {
        super.cancelEdit(r,c);
        // The menu's background canvas is also removed, so cancelling never leaves it covering the
        // table.
        hideMenu();
    }

    private void hideMenu()
    {
        // The canvas is removed only while it is visible, and focus then goes back to the table so
        // keyboard input returns to it.
        if(fBackground!=null && fBackground.isVisible())
        {
            fBackground.setVisible(false);
            getTable().remove(fBackground);
            getTable().requestFocus();
        }
    }

    /**
     * A String committed to a DynamicEnumWithState cell is stored in a copy
     * of the data with the String as its current string.
     */

    public void commitEdit(int r, int c, Object newValue)
    {
        // A null value is treated as a cancel, and no data is written.
        if (newValue == null)
        {
            cancelEdit(r, c);
            return;
        }
        Object data = getTable().getData().getData(r, c);
        if ((newValue instanceof String) &&
            (data instanceof DynamicEnumWithState))
        {
            DynamicEnumWithState ds = (DynamicEnumWithState)data;
            String dataString = ds.getCurrentString();
            // Only a changed string is committed. If the current string is null or equals the new
            // one, the edit is cancelled; for example, with current "on", typing "on" cancels and
            // typing "off" commits.
            if ((dataString!=null) && !dataString.equals(newValue))
            {
                DynamicEnumWithState wd = null;
                try
                {
                    // The change goes into a clone so that the object still held by the table is
                    // not altered before super.commitEdit stores the new one. If cloning throws,
                    // the original is changed in place and a warning is printed.
                    wd = (DynamicEnumWithState)ds.clone();
                }
                catch (Exception exc)
                {
                    wd = ds;
                    System.err.println("Warning! CellEnumData could not make a proper copy off Enum data: " + ds);
                }
                wd.setCurrentString((String)newValue);
                super.commitEdit(r, c, wd);
            }
            else
            {
                cancelEdit(r,c);
            }
        }
        else
        {
            //  Don't have a String being commited
            super.commitEdit(r, c, newValue);
        }
    }


   /**
    * If EnumWithState, then dataString is assigned to current string in
    * enum.
    *
    */

    protected String getInitialValue(int r, int c)
    {
        // Any value that is not an EnumWithState, or one whose current string is null, starts
        // editing with an empty string.
        String dataString = null;
        Object data = getTable().getData().getData(r, c);
        if (data instanceof EnumWithState)
        {
            EnumWithState d = (EnumWithState)data;
            dataString = d.getCurrentString();
        }
        return (dataString == null) ? "" : dataString;
    }

    public boolean mousePressed(MouseEvent mouse_event, int r, int c, Object value)
    {
        // mouseReaction may start editing or open the list. If the list ends up visible, the cell
        // is also selected and the press counts as consumed, because the list path in
        // mouseReaction itself returns false.
        boolean mouseIsConsumed = mouseReaction(mouse_event,r,c,value);
        if ((fList!=null && fList.isVisible()))
        {
            getTable().select(r,c);
            mouseIsConsumed = true;
        }
        return mouseIsConsumed;
    }

    public boolean mouseDragged(MouseEvent mouse_event, int r, int c, Object value)
    {
        // While the list is open, a drag over the tracking cell records that cell for
        // floaterAutoCollapsed. The return value is true only when the event is over the tracking
        // cell.
        Point trackCell = getTable().getTrackingCell();
        if (fList!=null && fList.isVisible())
        {
			if ((r==trackCell.y) && (c==trackCell.x))
			{
			   fTrackRow=r;
			   fTrackCol=c;
			}
		}
        boolean cellIsOurs = ((trackCell.x==c) && (trackCell.y==r));
        return cellIsOurs;
    }

    public boolean mouseReleased(MouseEvent mouse_event, int r, int c, Object value)
    {
        Point trackCell = getTable().getTrackingCell();
        boolean cellIsOurs = ( (r == trackCell.y) && (c == trackCell.x));
		if ( cellIsOurs ) {
		    // Only the owning cell clears the table's tracking cell. The recorded drag cell is
		    // reset on every release.
		    getTable().setTrackingCell(-2,-2);
		}
        fTrackRow = -2;
        fTrackCol = -2;
        return cellIsOurs;
    }

    /**
     * This private method deals with mouse events on an EnumWithState.
     * A press on the text part of an editable DynamicEnumWithState begins
     * editing; a press elsewhere on the control shows the popup.
     */

    private boolean mouseReaction(MouseEvent mouse_event, int r, int c, Object value)
    {
        // Returns true only when the menu path opens a menu; every other path leaves the event
        // unconsumed.
        boolean mouseIsConsumed = false;

        Style style = getTable().getCellStyle(r,c);
         /*
          *  if the Object value is an EnumWithStateObject, decide if the click
          *  is on it. If it is a DynamicEnumWithStateObject, see if the click
          *  is on the combo, or on the text.
          */
        if (value instanceof EnumWithState && style.isEditable())
        {
            EnumWithState theData = (EnumWithState)value;
            String[] theStrings = theData.getAllStrings();
            FontMetrics fm = getTable().getFontMetrics(style.getFont());
            Rectangle cell_bounds = getTable().getCellBounds(r,c);


            // The control is the cell's full width, fontHeight+7 high, and placed vertically by
            // the style, so the hit test matches what render draws.
            Rectangle comboBounds = getControlBounds(cell_bounds,fm,style);
            Point pt = mouse_event.getPoint();
            boolean inCombo = comboBounds.contains(pt);

            // This is true only for an editable DynamicEnumWithState when the point lies inside
            // the control and left of the square arrow part. With x=0, width=100 and height=23,
            // that means points with x<77.
            boolean inArrow = (value instanceof DynamicEnumWithState &&
                                ((DynamicEnumWithState)value).isEditable()) &&
                                (inCombo) && (pt.x < comboBounds.x+comboBounds.width - comboBounds.height);
            // The order matters here. A press on the text part begins editing, which also
            // collapses the list; otherwise a second press while the list is open closes it;
            // otherwise a press in the control opens it.
            if (fList!=null)
            {
                if (inArrow)
                {
                    beginEdit(r,c);
                }
                else if (fList.isVisible())
                {
                    fList.collapse();
                }
                else if (inCombo)
                {
                    makePopupList(theStrings,comboBounds,r,c,theData);
                }
            }
            else if (fMenu!=null) //  want to popup a menu
            {
                if (inArrow)
                {
                    beginEdit(r,c);
                }
                else if (inCombo)
                {
                    mouseIsConsumed = true;
                    makePopupMenu(theStrings,comboBounds,r,c,theData);
                }
            }
        }
        return mouseIsConsumed;
    }

    private void makePopupList(String[] theStrings, Rectangle comboBounds, int r, int c, EnumWithState theData)
    {
        // The index stays -1 when no string matches the current one, so nothing is selected. If
        // strings repeat, the last match wins.
        int selectedIndex = -1;
        String dataCurrString = theData.getCurrentString();
        fList.removeAllItems();
        if (theStrings != null)
        {
            for (int j = 0; j < theStrings.length; j++)
            {
                fList.addItem(theStrings[j]);
                if (theStrings[j].equals(dataCurrString))
                {
                    selectedIndex = j;
                }
            }
        }
        fList.setSelectedIndex(selectedIndex);
        // Each opening makes a new handler and makes it the floater owner. An older handler still
        // registered ignores events because it no longer owns the list, and each handler
        // unregisters itself when the list collapses.
        ListItemHandler ach = new ListItemHandler(r,c,theData);
        fList.addItemListener(ach);
        fList.setFloaterOwner(ach);
        // Setting the tracking cell makes render draw this cell's control as open while the list
        // is visible.
        getTable().setTrackingCell(r,c);
        fList.show(getTable(),
                         comboBounds.x,
                         comboBounds.y,
                         comboBounds.width,comboBounds.height);
    }

    private void makePopupMenu(String[] theStrings, Rectangle comboBounds, int r, int c, EnumWithState theData)
    {
        MyTextActionHandler ath = null;
        String dataCurrString = theData.getCurrentString();
        // The background canvas is shown before the menu, and hideMenu removes it. Each string
        // becomes a checkbox item that is checked when it equals the current string, and the menu
        // opens below the control.
        getTable().add(fBackground);
        fBackground.setVisible(true);
        MenuItemHandler menuHandler = new MenuItemHandler(r,c,theData);
        fMenu.removeAll();
        if (theStrings != null)
        {
            CheckboxMenuItem menuItem;
            for (int j = 0; j < theStrings.length; j++)
            {
                menuItem = new CheckboxMenuItem(theStrings[j]);
                menuItem.addItemListener(menuHandler);
                menuItem.setState(theStrings[j].equals(dataCurrString));
                fMenu.add(menuItem);
            }
        }
        fMenu.show(getTable(),comboBounds.x,comboBounds.y+comboBounds.height);
    }

    public void render(Graphics g, int r, int c, Rectangle bounds,
                       Object value, Style style, boolean renderAsSelected)
    {
        // Values that are not an EnumWithState draw nothing.
        if (value instanceof EnumWithState)
        {
            EnumWithState theData = (EnumWithState)value;
            String currentData = theData.getCurrentString();
            FontMetrics fm = getTable().getFontMetrics(style.getFont());
            Point trackPt = getTable().getTrackingCell();
            boolean isOpen = false;
            // Only the tracking cell follows the list's visibility, so other cells never draw as
            // open because of the list.
            if ((fList!=null) && ((r==trackPt.y) && (c==trackPt.x)))
            {
                isOpen =  fList.isVisible();
            }
            Rectangle cellBounds = getControlBounds(bounds,fm,style);
            g.setFont(style.getFont());

            // When the selection option is 1 and this row is the first selected row, the control
            // also draws as open.
            if (getTable().getSelectionOptions().getSelectBy() == 1 &&
                getTable().getFirstSelectedRow() == r)
            {
                isOpen = true;
            }
            if (value instanceof DynamicEnumWithState && ((DynamicEnumWithState)value).isEditable())
            {
                Decorations.drawComboControl(g, cellBounds, isOpen, style.isEditable(), fHasRollover);

                //  this check must be done for the darkened edge in text field.
                if (PlatformInfo.getAppearance() != 1)
                {
                    // The bevel frames only the text part, that is, the control width minus its
                    // height minus 2.
                    Decorations.drawBevelFrame(g,cellBounds.x,cellBounds.y,cellBounds.width-cellBounds.height-2,cellBounds.height);
                }
                g.setColor(renderAsSelected ? 
                           Decorations.getColor(5, isTableActive(), null) :
					       style.getForeground());

                Rectangle text_bounds = getFieldBounds(r,c);
                // The current clip is saved and restored, so the text is cut off at the field
                // bounds without limiting later painting.
                Rectangle clipBounds_DRW = g.getClipBounds();
                g.clipRect(text_bounds.x,text_bounds.y,text_bounds.width,text_bounds.height);
                // The baseline sits 2 pixels below the field top plus ascent and leading, which
                // matches the field's inset.
                int ypos=  text_bounds.y+fm.getAscent()+fm.getLeading()+2;
                if (currentData != null)
                {
                    g.drawString(currentData,text_bounds.x+2,ypos);
                }
                g.setClip(clipBounds_DRW);
            }
            else
            {
                // An enum that is not editable is drawn as a popup control that shows its current
                // string.
                Decorations.drawPopupControl(g, cellBounds, currentData, isOpen, style.isEditable(), fHasRollover);
            }
        }
    }

   /**
    *
    * @return the popup object if there is one
    */

   public Object getPopupForQE()
   {
      // Returns the list if one exists, otherwise the menu, otherwise null.
      if (fList != null)
      {
         return fList;
      }
      else if (fMenu != null)
      {
         return fMenu;
      }
      else
      {
         return null;
      }
  }


    /*
     ###################################################################
     #
     #  inner classes
     #
     ###################################################################
     */

    private static void INNER_CLASSES___() {}

    private class MyTextActionHandler implements ActionListener
    {
       public void actionPerformed(ActionEvent e)
       {
          // The editing cell's Point holds the column in x and the row in y, so they are passed
          // swapped into commitEdit(row, col).
          Point theCell = getTable().getEditingCell();
          commitEdit(theCell.y,theCell.x);
       }
    }

    /**
     * Handles a choice from the popup menu. A changed string is written into the same data object,
     * stored, and reported with an event; then editing is cancelled and columns c-1 through c of
     * the row are repainted.
     */
    private class MenuItemHandler implements ItemListener
    {
        int r,c;
        EnumWithState local_data = null;
        public MenuItemHandler(int row, int col, EnumWithState data)
        {
            this.r = row;
            this.c = col;
            local_data = data;
        }
        public void itemStateChanged(ItemEvent iEvent)
        {
            CheckboxMenuItem mI = (CheckboxMenuItem)iEvent.getItemSelectable();
            String enumString = mI.getLabel();
            if (!enumString.equals(local_data.getCurrentString()))
            {
                local_data.setCurrentString(enumString);
                getTable().getData().setData(r,c,local_data);
                getTable().fireValueChangedEvent(r,c);
            }
            cancelEdit(r,c);
            getTable().repaintCells(r,c-1,r,c);
        }
    }

    private class ListItemHandler implements ItemListener, FloaterOwner
    {
        int r,c;
        EnumWithState local_data = null;

        public ListItemHandler(int row, int col, EnumWithState data)
        {
            r =row;
            c=col;
            local_data = data;
        }

        public void itemStateChanged(ItemEvent iEvent)
        {
            // Events that do not come from fList, or that arrive while another handler owns the
            // list, are ignored.
            if (fList.equals(iEvent.getSource()) &&
                equals(fList.getFloaterOwner()))
            {
                String enumString = fList.getSelectedItem();
                // A null selection or an unchanged string writes nothing. Unlike commitEdit, the
                // original data object is changed in place.
                if (enumString!=null && !enumString.equals(local_data.getCurrentString()))
                {
                    local_data.setCurrentString(enumString);
                    getTable().getData().setData(r,c,local_data);
                    getTable().fireValueChangedEvent(r,c);
                }
            }
        }

        /**
         * The handler always unregisters itself. Only the current owner clears ownership and
         * cancels editing, and it resets the tracking cell unless a drag recorded this same cell,
         * which mouseReleased then clears. The repaint happens in every case.
         */
        public void floaterAutoCollapsed(Floater floater)
        {
            fList.removeItemListener(this);
            if (equals(fList.getFloaterOwner())) {
                fList.setFloaterOwner(null);
                cancelEdit(r,c);
                if (fTrackRow!=r || fTrackCol!=c) {
                    getTable().setTrackingCell(-2,-2);
                }
            }
            getTable().repaintCells(r,c-1,r,c);
        }
    }

    private static void STATIC_________() {}
    /**
     * Builds the control rectangle: the cell's bounds, fontHeight+7 high, one pixel narrower when
     * the horizontal grid shows. Vertical alignment 1 centres it and 2 puts it at the bottom above
     * the grid line; any other value keeps the top. For example, a cell 30 high with font height
     * 16 gives height 23, at y+3 for alignment 1 or y+30-1-23=y+6 for alignment 2 with the grid
     * shown.
     */
    private static Rectangle getControlBounds(Rectangle bounds, FontMetrics fm, Style style)
    {
        Rectangle ans = new Rectangle(bounds);
        int iHeight = fm.getHeight();
        ans.height=iHeight+7;
        if (style.isHGridVisible())
        {
            ans.width--;
        }
        //  find Vertical Location based on style.
        switch (style.getVAlignment())
        {
            case 1:
                ans.y+=(bounds.height-ans.height)/2;
                break;
            case 2:
                int theHGrid=(style.isHGridVisible()) ? 1 : 0;
                ans.y+=bounds.height-theHGrid-ans.height;
                break;
        }
        return ans;
    }
}
