package com.mathworks.ide.inspector;

import com.mathworks.mlwidgets.inspector.NamedEditor;
import com.mathworks.mlwidgets.inspector.PropertyTarget;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.MWMenuSeparator;
import com.mathworks.mwt.command.MWCommandTarget;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

class PropertyCellCustomEnum extends PropertyCellCustom implements MWCommandTarget {

  /**
   * Tag indices 0..n-1 are used as item commands, so this must stay above any tag count.
   */
  private static final int CUSTOM_CMD = 10001;
    private MWMenu fMenu = null;

    PropertyCellCustomEnum(PropertyViewList theView,
                           PropertyTarget theTarget,
                           int itemID,
                           int theLevel,
                           NamedEditor theEditor)
    /* ------------------------------------------------------------------
        Create a new cell.
    ------------------------------------------------------------------ */
    {
        super(theView, theTarget, itemID, theLevel, theEditor);
    }

    void dispose()
        /*
        Disconnect the menu and drop the reference to it.
        */
        {
            if( fMenu != null) {
              fMenu.disconnect();
              fMenu = null;
            }
        }

    boolean clickValue(Point p, Rectangle r)
    /* ------------------------------------------------------------------
        Handle the click event for a property.  If the click is in the
        value area, create a pop up menu with the enumerated choices.
        Otherwise let the superclass handle it.
    ------------------------------------------------------------------ */
    {
        // The button is a square of side r.height - 1. For example r = (0, 0, 100, 16) gives
        // button (0, 1, 15, 15) and text area (15, 1, 85, 15).
        final Rectangle theButtonRect = new Rectangle(r.x, r.y + 1, r.height - 1, r.height - 1);
        final Rectangle theTextRect = new Rectangle(theButtonRect.x + theButtonRect.width,
                                                    theButtonRect.y,
                                                    r.width - theButtonRect.width,
                                                    theButtonRect.height);
        // The test uses the whole value rectangle, so any click in it opens the menu, not just a
        // click on the button.
        if (r.contains(p))
            {

            Graphics g = getView().getGraphics(); //Get the graphics context for this cell.
            drawIconButton(g, true, theButtonRect); //Draw the button in the pressed state.
            g.dispose();

            final String[] theEnums = getEditor().getTags(); //Tagged editors create the menu items.
 
            // One menu is kept for the cell's lifetime and reused; dispose disconnects it.
            if( fMenu == null )
              {
              fMenu = new MWMenu("");
              fMenu.attachTo(getView());
              }

            // The menu is rebuilt on every click, so the check mark follows the editor's current
            // value.
            fMenu.removeAll();

                // Every tag adds exactly one component, separators included, so menu component i
                // belongs to tag i. doCommand relies on this.
                for (int i = 0; i < theEnums.length; i++)
                    {
                    MWMenuComponent theItem = null;


                    // Create the item.  If the item is a line, create
                    // a separater and ignore the item's command and
                    // state.  Otherwise, create a menu item with the
                    // value's command.

                    if (theEnums[i].startsWith("-"))
                        {
                        theItem = new MWMenuSeparator();
                        }
                    else
                        {
                        MWMenuItem aMenuItem = new MWMenuItem(theEnums[i]);
                        aMenuItem.setFont(PropertyViewList.sInspectorFont);
                        aMenuItem.setTarget(this);
                        // The item matching the current text is checked.
                        aMenuItem.setState(theEnums[i].equals(getEditor().getAsText()));

                        // A tag ending in "..." opens the content editor instead of setting the
                        // value.
                        if (theEnums[i].endsWith("..."))
                            aMenuItem.setCommand(CUSTOM_CMD);
                        else
                            aMenuItem.setCommand(i);

                        theItem = aMenuItem;
                        }


                    // Add the item if it is not null to the pop-up.

                    if (theItem != null)
                        fMenu.add(theItem);
                    }


                // Show the menu next to the button.

                fMenu.show(getView(), theButtonRect.x + theButtonRect.width, theButtonRect.y);

                // The row is selected after the menu is shown.
                getView().selectItem(getItemId()); //Select this item in the list.

                return true;
            }
        else {
          return super.clickValue( p, r );
        }
    }


    /* ************************************************************************
        MWCommandTarget implementation
    ************************************************************************ */

    public void doCommand(int theCommand)
    /* ------------------------------------------------------------------
        Receive the command for a menu item's action. 
    ------------------------------------------------------------------ */
    {
        // Negative commands are ignored.
        if (theCommand == CUSTOM_CMD) 
            {
            getView().repaint();
            invokeContentEditor();
            }
        else if (theCommand >= 0)
            {
            // This relies on tag i having been added as menu component i.
            MWMenuComponent theItem = fMenu.getMenuComponent(theCommand);

            if (theItem != null)
                {
                // The editor parses the item's label just as if the text had been typed.
                getEditor().setAsText(theItem.getLabel());
                getView().repaint();
                }
            }
    }
    


}
