package com.mathworks.mwswing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A combo box that allows you to select (named) colors.
 */
public class MJColorComboBox extends JComboBox
{
 /**
  * Construct a new color combo box with no color entries.
  */
 public MJColorComboBox()
 {
  // Null arrays give an empty box that still has the NamedColor renderer.
  this(null, null);
 }

 /**
  * Construct a new color combo box with the specified (anonymous) color
  * entries.
  *
  * @param colors An array of one or more Color objects
  */
 public MJColorComboBox(Color[] colors)
 {
  this(colors, null);
 }

 /**
  * Construct a new color combo box with the specified color entries.
  *
  * @param colors An array of one or more Color objects
  * @param names An array of String objects, parallel to the <code>colors</code>
  * array, with one description per color. May be null.
  */
 public MJColorComboBox(Color[] colors, String[] names)
 {
  if (colors != null)
  {
   for (int i = 0; i < colors.length; i++)
   {
    // Colors beyond the end of names stay unnamed; extra names are ignored. For example, 3 colors
    // and 1 name leave items 1 and 2 unnamed.
    if (names == null || i >= names.length)
    {
     addItem(new NamedColor(colors[i]));
    }
    else
    {
     addItem(new NamedColor(colors[i], names[i]));
    }
   }
  }
  // The renderer and the lookups cast every item to NamedColor. Items must come through these
  // constructors or addColor; any other item type throws ClassCastException.
  setRenderer(new NamedColorRenderer());
 }

 /**
  * Add a color to the end of the list of colors in this combo box.  The
  * name of the color will not be displayed on the button for the color.
  * Same as addColor(color, null).
  *
  * @param color The color to be used as an item in the combo box.
  */
 public void addColor(Color color)
 {
  addColor(color, null);
 }

 /**
  * Add a (name,color) pair to the end of the list of colors in this combo box.
  *
  * @param color The color portion of the (name, color) pair.
  * @param name The name of the color, which will be displayed on the button
  * for the combo box.
  */
 public void addColor(Color color, String name)
 {
  addItem(new NamedColor(color, name));
 }

 /**
  * Remove the specified color from this combo box.
  *
  * @param color The color to remove.
  */
 public void removeColor(Color color)
 {
  int index = findIndex(color);
  // A color that is not present leaves the list unchanged.
  if (index != -1)
  {
   removeItemAt(index);
  }
 }

 /**
  * Check if this color combo box has the specified color as an item.
  *
  * @param color The color to find.
  *
  * @return true if the specified color is an item in this combo box,
  * false if not.
  */
 public boolean hasColor(Color color)
 {
  return (findIndex(color) != -1);
 }

 /**
  * Set the selected color.
  *
  * @param color The color to set as the currently selected color. If the color
  * being set is not one of the colors already in this combo box, that color does
  * not get added to this combo box.
  */
 public void setSelectedColor(Color color)
 {
  int index = findIndex(color);
  if (index != -1)
  {
   // An unknown color leaves the current selection as it was.
   setSelectedIndex(index);
  }
 }

 /**
  * Return the currently selected color.
  *
  * @return The current selected color of this combo box, or null if there is no
  * selected color.
  */
 public Color getSelectedColor()
 {
  NamedColor nc = (NamedColor) getSelectedItem();
  if (nc != null)
  {
   return nc.fColor;
  }
  return null;
 }

 /**
  * Return the name of the currently selected color.
  *
  * @return The name of the currently selected color, or null if there is no
  * color name for this combo box.
  */
 public String getSelectedName()
 {
  NamedColor nc = (NamedColor) getSelectedItem();
  if (nc != null)
  {
   return nc.fName;
  }
  return null;
 }

 /**
  * Return the number of pixels that this MJColorComboBox will request for
  * preferred horizontal/vertical size. This is always 20x20.
  *
  * @return A Dimension object with preferred size equal to 20 pixels.
  */
 public Dimension getPreferredSize()
 {
  // Fixed at 20x20 whatever the names are. Names appear only in the dropdown list.
  return new Dimension(20, 20);
 }

 /**
  * Returns the first match by Color.equals, so with duplicates only the first is found or removed.
  * color must be non-null.
  */
 private int findIndex(Color color)
 {
  for (int i = 0; i < getItemCount(); i++)
  {
   NamedColor nc = (NamedColor) getItemAt(i);
   if (color.equals(nc.fColor))
   {
    return i;
   }
  }
  return -1;
 }

 private class NamedColor
 {
  /** The Color of this NamedColor. */
  public Color fColor;
  /** The (optional, may be null) name of this NamedColor. */
  public String fName;

  public NamedColor(Color color)
  {
   fColor = color;
  }

  public NamedColor(Color color, String name)
  {
   fColor = color;
   fName = name;
  }
 }

 private class NamedColorRenderer extends JLabel implements ListCellRenderer
 {
  private boolean fIsCurrentSelection = false;
  private Color fSelectionColor;

  public NamedColorRenderer()
  {
   super();
   setOpaque(true);
   setForeground(MJColorComboBox.this.getForeground());
  }

  public Dimension getPreferredSize()
  {
   if (getText() == null)
   {
    return new Dimension(20, 20);
   }
   else
   {
    return super.getPreferredSize();
   }
  }

  public Component getListCellRendererComponent(final JList list,
                                                final Object value,
                                                final int index,
                                                final boolean isSelected,
                                                final boolean cellHasFocus)
  {
   NamedColor nc = (value != null) ? (NamedColor) value : new NamedColor(null);

   // The background is the swatch; the name, if any, is drawn over it.
   setBackground(nc.fColor);

   // Index -1 is the combo's own display area. It shows a bare swatch and remembers its color for
   // paint.
   if (index < 0)
   {
    setBorder(null);
    setText(null);
    fIsCurrentSelection = true;
    fSelectionColor = nc.fColor;
   }
   else
   {
    // A 2px top/bottom, 5px left/right matte border in the selection or list background, inside
    // which a black line frames the swatch.
    setBorder(BorderFactory.createCompoundBorder(
     BorderFactory.createMatteBorder(2, 5, 2, 5, isSelected ? list.getSelectionBackground() : list.getBackground()),
     BorderFactory.createLineBorder(Color.black)));
    setText(nc.fName);
    fIsCurrentSelection = false;
   }
   return this;
  }

  /**
   * <b>[java.awt.Component] [+Overridden]</b><p>
   *
   * Paint this component.
   *
   * @see java.awt.Component#paint
   */
  public void paint(Graphics g)
  {
   if (fIsCurrentSelection)
   {
    // The combo UI may recolor the renderer between getListCellRendererComponent and paint, so the
    // swatch color is put back.
    setBackground(fSelectionColor);
   }
   super.paint(g);
  }
 }
}
