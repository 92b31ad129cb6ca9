package com.mathworks.toolbox.simulink.finder;

import com.mathworks.mwt.MWPopupList;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.table.CellText;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;
import com.mathworks.mwt.table.TableData;
import com.mathworks.util.PlatformInfo;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

/**
 * Table cell that shows a label with an image at its right edge. A click on the text area edits
 * the label inline. A click outside it, over the image, pops up the property list from the Finder.
 */
public class CustomCellCombobox extends CellText implements ItemListener
{
    // Instance Variables
    private MWPopupList fPopupList = null;
    private Point fImagePoint = new Point();
    private Point fTextPoint = new Point();
    private Finder fFinder;
    /**
     * The cell that last opened the popup list, -1 until then. itemStateChanged writes to this
     * cell, not to anything carried by the event.
     */
    private int fActiveRow;
    private int fActiveCol;
    
    // Constructor
    public CustomCellCombobox(Table table, Finder finder)
    {
        super(table);
        fFinder = finder;
        fPopupList = null;
        fActiveRow = -1;
        fActiveCol = -1;
    }
    
    // Listener Methods
    public void itemStateChanged(ItemEvent e)
    {
        // Get the combobox selection, and assign it to the field.
        TableData TD = getTable().getData();
        Object field = TD.getData(fActiveRow, fActiveCol);
        if (field instanceof LabeledImageResource)
        {
            // Figure out what's been selected.
            String selectedField = fPopupList.getSelectedItem();
            
            // Entries starting with "**" are ignored.
            if (!selectedField.startsWith("**"))
            {
                // An entry starting with "other" does not become the label. It blanks the label
                // and starts inline editing so a custom name can be typed.
                if (selectedField.startsWith("other"))
                {
                    // Let the user input a custom property.
                    ((LabeledImageResource) field).setLabel("");
                    beginEdit(fActiveRow, fActiveCol);
                }
                else
                {
                    // Assign the display label for the field.
                    ((LabeledImageResource) field).setLabel(fPopupList.getSelectedItem());

                    // Automatically enable the row upon usage.
                    TD.setData(fActiveRow, 0, (Boolean) true);
                }
                
                // The repaint spans the column to the left of the active one as well as the active
                // one, so a neighbouring column redraws together with the changed cell.
                getTable().fireValueChangedEvent(fActiveRow, fActiveCol);
                getTable().repaintCells(fActiveRow, fActiveCol-1, fActiveRow, fActiveCol);
            }
        }
    }
    
    // Overriden Methods
    public void render(Graphics g, int row, int col, Rectangle r, Object o, Style style, boolean isSelected)
    {
        // Parse the table data to get at the pixmap field
        if (o instanceof LabeledImageResource)
        {     
            // Find the best fit for the image/string
            Image image = ((LabeledImageResource) o).getImage(getTable());
            String string = ((LabeledImageResource) o).getLabel();            
            
            // Setup the graphics and determine the starting points
            g.setFont(style.getFont());
            // Fills the shared fImagePoint and fTextPoint. Render reuses these two points on every
            // call rather than allocating new ones.
            getImageLocation(r, image, string, g.getFontMetrics(), style, fImagePoint, fTextPoint);
            
            // Draw the text
            if (string != null)
            {
                if (isSelected && style.getCustomHilite())
                {
                    FontMetrics fm = g.getFontMetrics();
                    int stringWidth = fm.stringWidth(string);
                    // The highlight box starts at the top of the glyphs and is padded by 1 px on
                    // every side. With baseline 20, ascent 10 and descent 3, it fills y 9 to 24
                    // (height 15).
                    int y = fTextPoint.y - fm.getMaxAscent();
                    int height = fm.getMaxAscent() + fm.getMaxDescent();
                    g.setColor(Decorations.getColor(4));    // select background
                    g.fillRect(fTextPoint.x - 1, y - 1, stringWidth + 2, height + 2);
                }
                
                // Just use select foreground for highlight.
                if (isSelected && (PlatformInfo.getAppearance() != 0))
                {
                    g.setColor(Decorations.getColor(5));    // select foreground
                }
                else
                {
                    g.setColor(style.getForeground());
                }
                
                // Draw the string.
                g.drawString(string, fTextPoint.x, fTextPoint.y);
            }
            
            if (image != null)
            {
                // Draw a button for the combobox.
                Rectangle rect = new Rectangle();
                Insets margins = style.getMargins();
                rect.x = fImagePoint.x;
                rect.y = fImagePoint.y;
                // The button is the image plus the right and bottom margins. The image sits that
                // far in from the cell edge, so the button reaches the edge.
                rect.width = image.getWidth(getTable()) + margins.right;
                rect.height = image.getHeight(getTable()) + margins.bottom;
                Decorations.drawButtonBevel(g, rect, false, false, true);
            
                // Draw an arrow for the combobox.
                g.drawImage(image, fImagePoint.x, fImagePoint.y, getTable());
            }
        }
    }
    
    /**
     * The inline editor's area: shifted in by the left margin and narrowed by the right margin
     * plus the image width. mouseClicked uses the same area to choose between editing and the
     * popup.
     */
    protected Rectangle getFieldBounds(int row, int col)
    {
        Rectangle fieldRect = super.getFieldBounds(row, col);
        
        Object field = getTable().getData().getData(row, col);
        int leftInset = getTable().getCellStyle(row, col).getMargins().left;
        int rightInset = getTable().getCellStyle(row, col).getMargins().right;

        // If the cell contains a LabeledImageResource object, extract
        // the width of its image so that the text field isn't
        // underneath there when we're editing.
        if (field instanceof LabeledImageResource)
        {
            Image image = ((LabeledImageResource) field).getImage(getTable());
            if (image != null)
                rightInset += (image.getWidth(getTable()));
        }

        fieldRect.x += leftInset;
        fieldRect.width -= rightInset;

        return fieldRect;
    }
    
    /**
     * Empty string when the cell holds no LabeledImageResource.
     */
    protected String getInitialValue(int row, int col)
    {
        String result = "";
        Object field = getTable().getData().getData(row, col);
        if (field instanceof LabeledImageResource)
        {
            result = ((LabeledImageResource) field).getLabel();
        }
        return result;
    }
    
    /**
     * The label changes only when an editor field exists. cancelEdit and the value-changed event
     * run either way.
     */
    public void commitEdit(int row, int col)
    {
        // From the embedded textfield, reassign the label of the field.
        MWTextField textfield = getField();
        if (textfield != null)
        {
            Object field = getTable().getData().getData(row, col);
            if (field instanceof LabeledImageResource)
            {
                ((LabeledImageResource) field).setLabel(textfield.getText());
            }
        }
        
        // Clean up.
        cancelEdit(row, col);
        
        // Fire the ValueChangedEvent for bookkeeping.
        getTable().fireValueChangedEvent(row, col);
    }
    
    private void getImageLocation(Rectangle r, Image image, String text,
    FontMetrics fm, Style style, Point imageE, Point textE)
    {
        Insets margins = style.getMargins(); 
        int xMargin = (fm.stringWidth("3") / 2);
        int imageWidth = image != null ? image.getWidth(getTable()) : 0;
        int imageHeight = image != null ? image.getHeight(getTable()) : 0;
        
        // The image is aligned to the bottom right inside the margins, and the text to the left
        // margin. With r.x 0, width 100, right margin 2 and a 16 px image, the image x is 82.
        imageE.x = r.x + r.width - margins.right - imageWidth;
        textE.x = r.x + margins.left;
        
        imageE.y = r.y + r.height - margins.bottom - imageHeight;
        textE.y = r.y + r.height - margins.bottom - fm.getMaxDescent();
    }
    
    /**
     * Rows and columns of -1 or -2 are headers and are ignored. Before the popup opens, any open
     * edit is committed. The click is always reported as handled.
     */
    public boolean mouseClicked(MouseEvent evt, int row, int col, Object mouseValue)
    {
        // Ignore clicks on header rows and columns.
        if ((col != -1) && (row != -1) &&
            (col != -2) && (row != -2))
        {
            Rectangle bounds = getFieldBounds(row, col);
            if (bounds.contains(evt.getPoint()))
            {
                // Inline editing only if they click on the actual cellbounds.
                beginEdit(row, col);
            }
            else
            {
                // Come up with a combobox and popup the list.
                getTable().commitEditingCell();
                if (fPopupList == null)
                {
                    // Built only once, so it holds the properties as they stood at the first
                    // popup. Later changes in the Finder do not appear.
                    fPopupList = new MWPopupList(true);
                    fPopupList.addItemListener(this);
                    String[] temp = fFinder.getProperties();
                    for (int i = 0; i < temp.length; i++)
                        fPopupList.addItem(temp[i]);
                }
                Rectangle cellRect = getTable().getCellBounds(row, col);
                // Recorded before show so that a selection is applied to this cell.
                fActiveRow = row;
                fActiveCol = col;
                
                fPopupList.show(getTable(), cellRect.x, cellRect.y, cellRect.width, cellRect.height);
            }
        }
        return true;
    }
}
