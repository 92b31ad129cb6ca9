package com.mathworks.toolbox.nnet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.io.Serializable;

/**
 * A layout manager which splits its area into a 3x3 grid with a layout component 
 * in each of the 9 grid positions.  The remaining space is allotted to a center 
 * component.  
 *
 * The NORTH and SOUTH components get their preferred height and the width of the
 * center column; the EAST and WEST components get their preferred width and the
 * height of the center row.
 * The NORTHEAST, SOUTHEAST, SOUTHWEST, and NORTHWEST components get the preferred
 * widths and heights of their rows and columns.
 * The CENTER layout component gets all remaining space.
 *
 * Hgap and vgap specify the gaps between the columns and rows. 
 */
public class CartesianLayout implements LayoutManager2 , Serializable
{
   //=======================================================================
   int hgap;
   /**
    * Gaps are in pixels and are inserted only between rows or columns that hold a visible
    * component.
    */
   int vgap;
   //-----------------------------------------------------------------------
   Component north;
   Component northeast;
   Component east;
   Component southeast;
   Component south;
   Component southwest;
   Component west;
   Component northwest;
   /**
    * Each position holds at most one component. Adding another under the same name replaces the
    * reference here, but does not remove the old component from the container.
    */
   Component center;
   //-----------------------------------------------------------------------
   
   /**
    * North layout position
    */
   public static final String NORTH = "North";
   
   /**
    * South layout position
    */
   public static final String SOUTH = "South";
   
   /**
    * East layout position
    */
   public static final String EAST = "East";
   
   /**
    * West layout position
    */
   public static final String WEST = "West";
   
   /**
    * Northwest layout position
    */
   public static final String NORTHWEST = "Northwest";
   
   /**
    * Northeast layout position
    */
   public static final String NORTHEAST = "Northeast";
   
   /**
    * Southwest layout position
    */
   public static final String SOUTHWEST = "Southwest";
   
   /**
    * Southeast layout position
    */
   public static final String SOUTHEAST = "Southeast";
   
   /**
    * Center layout position
    */
   public static final String CENTER = "Center";
   
   //=======================================================================
   /**
    * Create a layout with no gaps between components.
    */
   public CartesianLayout()
   {
      this(0, 0);
   }
   
   /**
    * Create a layout with specified gaps between components.
    * The horizontal gap (hgap) specifies the amount of space between adjacent columns.
    * The vertical gap (vgap) specifies the amount of space between adjacent rows.
    * @param hgap the horizontal gap
    * @param vgap the vertical gap
    */
   public CartesianLayout(int hgap, int vgap)
   {
      this.hgap = hgap;
      this.vgap = vgap;
   }
   
   /**
    * Gets the horizontal gap between components.
    */
   public int getHgap()
   {
      return hgap;
   }
   
   /**
    * Sets the horizontal gap between components.
    * The horizontal gap specifies the amount of space between adjacent columns.
    * @param hgap a horizontal gap
    */
   public void setHgap(int hgap)
   {
      this.hgap = hgap;
   }
   
   /**
    * Gets the vertical gap between components.
    */
   public int getVgap()
   {
      return vgap;
   }
   
   /**
    * Sets the vertical gap between components.
    * The vertical gap specifies the amount of space between adjacent rows.
    * @param vgap a vertical gap
    */
   public void setVgap(int vgap)
   {
      this.vgap = vgap;
   }
   
   /**
    * Adds the specified component to the layout, using the specified
    * constraint object.
    * @param comp the component to be added
    * @param constraints  where/how the component is added to the layout.
    */
   public void addLayoutComponent(Component comp, Object constraints)
   {
      // Locking the AWT tree keeps slot changes from racing with a layout pass.
      synchronized (comp.getTreeLock())
      {
         // Only String or null constraints are accepted. Anything else throws before any slot
         // changes.
         if ((constraints != null) && (!(constraints instanceof String)))
         {
            throw new IllegalArgumentException("cannot add to layout: constraint must be a string (or null)");
         }
         addLayoutComponent((String)constraints,comp);
      }
   }
   
   /**
    * Adds the specified component to the layout at the named position.
    * The name must be one of NORTH, SOUTH, EAST, WEST, NORTHWEST, NORTHEAST,
    * SOUTHWEST, SOUTHEAST or CENTER; null means CENTER.
    * @param name the position of the component
    * @param comp the component to be added
    * @exception IllegalArgumentException if the name is not one of the positions.
    */
   public void addLayoutComponent(String name, Component comp)
   {
      synchronized (comp.getTreeLock())
      {
         // A null name places the component in the center, as BorderLayout does.
         if (name == null)
         {
            name = CENTER;
         }
         if (CENTER.equals(name))
         {
            center = comp;
         }
         else if (NORTH.equals(name))
         {
            north = comp;
         }
         else if (NORTHEAST.equals(name))
         {
            northeast = comp;
         }
         else if (EAST.equals(name))
         {
            east = comp;
         }
         else if (SOUTHEAST.equals(name))
         {
            southeast = comp;
         }
         else if (SOUTH.equals(name))
         {
            south = comp;
         }
         else if (SOUTHWEST.equals(name))
         {
            southwest = comp;
         }
         else if (WEST.equals(name))
         {
            west = comp;
         }
         else if (NORTHWEST.equals(name))
         {
            northwest = comp;
         }
         else
         {
            // An unknown name leaves every slot as it was.
            throw new IllegalArgumentException("cannot add to layout: unknown constraint: " + name);
         }
      }
   }
   
   /**
    * Removes the specified component from the layout.
    * @param comp the component to be removed
    */
   public void removeLayoutComponent(Component comp)
   {
      synchronized (comp.getTreeLock())
      {
         // Matching is by identity. If one component was added under two names, only the first
         // matching slot in this chain is cleared. Unknown components are ignored.
         if (comp == center)
         {
            center = null;
         }
         else if (comp == north)
         {
            north = null;
         }
         else if (comp == northeast)
         {
            northeast = null;
         }
         else if (comp == south)
         {
            south = null;
         }
         else if (comp == southeast)
         {
            southeast = null;
         }
         else if (comp == east)
         {
            east = null;
         }
         else if (comp == southwest)
         {
            southwest = null;
         }
         else if (comp == west)
         {
            west = null;
         }
         else if (comp == northwest)
         {
            northwest = null;
         }
      }
   }
   
   //=======================================================================                
   /**
    * Returns the minimum dimensions needed to layout the components
    * contained in the specified target container.
    * @param target the container which needs to be laid out 
    * @see java.awt.Container
    * @return the minimum dimensions to lay out the
    * subcomponents of the specified container.
    */
   public Dimension minimumLayoutSize(Container target)
   {
      // Same rules as preferredLayoutSize but with minimum sizes. Keep the two methods in step.
      synchronized (target.getTreeLock())
      {
         // Each column width and each row height is the largest size among the visible components
         // in that column or row. Invisible or absent slots count as zero.
         int west_width = 0;
         int center_width = 0;
         int east_width = 0;
         
         int north_height = 0;
         int middle_height = 0;
         int south_height = 0;

         // These flags record which rows and columns are occupied. Gaps are counted only between
         // occupied ones.
         boolean have_central_column = false;
         boolean have_far_east_column = false;
         boolean have_far_west_column = false;
         boolean have_central_row = false;
         boolean have_south_row = false;
         boolean have_north_row = false;
         
         // The north component
         if (north != null && north.isVisible())
         {
            Dimension d = north.getMinimumSize();
            north_height = Math.max(d.height, north_height);
            center_width = Math.max(d.width, center_width);
            have_north_row = true;
            have_central_column = true;
         }
         
         // The northeast component
         if (northeast != null && northeast.isVisible())
         {
            Dimension d = northeast.getMinimumSize();
            north_height = Math.max(d.height, north_height);
            east_width = Math.max(d.width, east_width);
            have_north_row = true;
            have_far_east_column = true;
         }
         
         // The east component
         if (east != null && east.isVisible())
         {
            Dimension d = east.getMinimumSize();
            middle_height = Math.max(d.height, middle_height);
            east_width = Math.max(d.width, east_width);
            have_central_row = true;
            have_far_east_column = true;
         }
         
         // The southeast component
         if (southeast !=null && southeast.isVisible())
         {
            Dimension d = southeast.getMinimumSize();
            south_height = Math.max(d.height, south_height);
            east_width = Math.max(d.width, east_width);
            have_south_row = true;
            have_far_east_column = true;
         }
         
         // The south component
         if (south !=null && south.isVisible())
         {
            Dimension d = south.getMinimumSize();
            south_height = Math.max(d.height, south_height);
            center_width = Math.max(d.width, center_width);
            have_south_row = true;
            have_central_column = true;
         }
         
         // The southwest component
         if (southwest !=null && southwest.isVisible())
         {
            Dimension d = southwest.getMinimumSize();
            south_height = Math.max(d.height, south_height);
            west_width = Math.max(d.width, west_width);
            have_south_row = true;
            have_far_west_column = true;
         }
         
         // The west component
         if (west !=null && west.isVisible())
         {
            Dimension d = west.getMinimumSize();
            middle_height = Math.max(d.height, middle_height);
            west_width = Math.max(d.width, west_width);
            have_central_row = true;
            have_far_west_column = true;
         }
         
         // The northwest component
         if (northwest !=null && northwest.isVisible())
         {
            Dimension d = northwest.getMinimumSize();
            north_height = Math.max(d.height, north_height);
            west_width = Math.max(d.width, west_width);
            have_north_row = true;
            have_far_west_column = true;
         }

         // The center component
         if (center !=null && center.isVisible())
         {
            Dimension d = center.getMinimumSize();
            middle_height = Math.max(d.height, middle_height);
            center_width = Math.max(d.width, center_width);
            have_central_row = true;
            have_central_column = true;
         }
         
         // The gap after the west column counts only if some column to its right is occupied. The
         // gap before the east column counts only if the central column is occupied. With hgap 5:
         // west and east only gives 5, all three columns gives 10, and one column alone gives 0.
         int horizontal_gap = ((have_far_west_column & (have_central_column | have_far_east_column)) ?
                               hgap : 0);
         horizontal_gap += ((have_central_column & have_far_east_column) ?
                            hgap : 0);
         
         // Same rule for rows. The north gap needs a row below it, and the south gap needs the
         // central row.
         int vertical_gap = ((have_north_row & (have_central_row | have_south_row)) ?
                             vgap : 0);
         
         vertical_gap += ((have_central_row & have_south_row) ?
                          vgap : 0);
         
         Insets insets = target.getInsets();
         int width = west_width + center_width + east_width;
         int height = north_height + middle_height + south_height;
         // Example: west 20, center 100, east 30, hgap 5, all columns occupied, and insets 2 on
         // each side gives a width of 2 + 10 + 150 + 2 = 164.
         return new Dimension(insets.left + horizontal_gap + width + insets.right, 
                              insets.top + vertical_gap + height + insets.bottom);
      }
   }
   
   //=======================================================================                
   /**
    * Returns the preferred dimensions for this layout given the components
    * in the specified target container.  Each layout component is expanded to
    * its preferred size.  The layout component are positioned according to 
    * the rules described in the class documentation.
    * @param target the container which needs to be laid out 
    * @see java.awt.Container
    * @return the preferred dimensions to lay out the
    * subcomponents of the specified container.
    */
   public Dimension preferredLayoutSize(Container target)
   {
      // Same computation as minimumLayoutSize but with preferred sizes.
      synchronized (target.getTreeLock())
      {
         int west_width = 0;
         int center_width = 0;
         int east_width = 0;
         
         int north_height = 0;
         int middle_height = 0;
         int south_height = 0;
         
         boolean have_central_column = false;
         boolean have_far_east_column = false;
         boolean have_far_west_column = false;
         boolean have_central_row = false;
         boolean have_south_row = false;
         boolean have_north_row = false;
         
         // The north component
         if (north !=null && north.isVisible())
         {
            Dimension d = north.getPreferredSize();
            north_height = Math.max(d.height, north_height);
            center_width = Math.max(d.width, center_width);
            have_north_row = true;
            have_central_column = true;
         }
         
         // The northeast component
         if (northeast != null && northeast.isVisible())
         {
            Dimension d = northeast.getPreferredSize();
            north_height = Math.max(d.height, north_height);
            east_width = Math.max(d.width, east_width);
            have_north_row = true;
            have_far_east_column = true;
         }
         
         // The east component
         if (east !=null && east.isVisible())
         {
            Dimension d = east.getPreferredSize();
            middle_height = Math.max(d.height, middle_height);
            east_width = Math.max(d.width, east_width);
            have_central_row = true;
            have_far_east_column = true;
         }
         
         // The southeast component
         if (southeast !=null && southeast.isVisible())
         {
            Dimension d = southeast.getPreferredSize();
            south_height = Math.max(d.height, south_height);
            east_width = Math.max(d.width, east_width);
            have_south_row = true;
            have_far_east_column = true;
         }
         
         // The south component
         if (south !=null && south.isVisible())
         {
            Dimension d = south.getPreferredSize();
            south_height = Math.max(d.height, south_height);
            center_width = Math.max(d.width, center_width);
            have_south_row = true;
            have_central_column = true;
         }
         
         // The southwest component
         if (southwest !=null && southwest.isVisible())
         {
            Dimension d = southwest.getPreferredSize();
            south_height = Math.max(d.height, south_height);
            west_width = Math.max(d.width, west_width);
            have_south_row = true;
            have_far_west_column = true;
         }
         
         // The west component
         if (west !=null && west.isVisible())
         {
            Dimension d = west.getPreferredSize();
            middle_height = Math.max(d.height, middle_height);
            west_width = Math.max(d.width, west_width);
            have_central_row = true;
            have_far_west_column = true;
         }
         
         // The northwest component
         if (northwest !=null && northwest.isVisible())
         {
            Dimension d = northwest.getPreferredSize();
            north_height = Math.max(d.height, north_height);
            west_width = Math.max(d.width, west_width);
            have_north_row = true;
            have_far_west_column = true;
         }
         
         // The center component
         if (center !=null && center.isVisible())
         {
            Dimension d = center.getPreferredSize();
            middle_height = Math.max(d.height, middle_height);
            center_width = Math.max(d.width, center_width);
            have_central_row = true;
            have_central_column = true;
         }

         int horizontal_gap = ((have_far_west_column & (have_central_column | have_far_east_column)) ?
                               hgap : 0);
         horizontal_gap += ((have_central_column & have_far_east_column) ?
                            hgap : 0);
         
         int vertical_gap = ((have_north_row & (have_central_row | have_south_row)) ?
                             vgap : 0);
         vertical_gap += ((have_central_row & have_south_row) ?
                          vgap : 0);
         
         Insets insets = target.getInsets();
         int width = west_width + center_width + east_width;
         int height = north_height + middle_height + south_height;
         return new Dimension(insets.left + horizontal_gap + width + insets.right, 
                              insets.top + vertical_gap + height + insets.bottom);
      }
   }
   
   //=======================================================================                
   /** 
    * This method always returns a Dimension with maximum integer width/height.
    */
   public Dimension maximumLayoutSize(Container target)
   {
      // The container may grow without limit. The center cell absorbs all extra space.
      return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
   }

   //=======================================================================                
   /** 
    * Returns the alignment along the x axis.  This specifies how
    * the component would like to be aligned relative to other 
    * components.  The value should be a number between 0 and 1
    * where 0 represents alignment along the origin, 1 is aligned
    * the furthest away from the origin, 0.5 is centered, etc.
    */
   public float getLayoutAlignmentX(Container target)
   {
      // Centered alignment on both axes.
      return 0.5f;
   }

   //=======================================================================                
   /** 
    * Returns the alignment along the y axis.  This specifies how
    * the component would like to be aligned relative to other 
    * components.  The value should be a number between 0 and 1
    * where 0 represents alignment along the origin, 1 is aligned
    * the furthest away from the origin, 0.5 is centered, etc.
    */
   public float getLayoutAlignmentY(Container target)
   {
      return 0.5f;
   }

   //=======================================================================                
   /**
    * Invalidates the layout, indicating that if the layout manager
    * has cached information it should be discarded.
    */
   public void invalidateLayout(Container target)
   {
   }

   //=======================================================================                
   /**
    * Lays out the container in the specified panel.
    * The layout components are positioned according to 
    * the rules described in the class documentation.
    * @param target the specified component being laid out
    * @see java.awt.Container
    */
   public void layoutContainer(Container target)
   {
      synchronized (target.getTreeLock())
      {
         // Only the outer rows and columns take their preferred sizes here. The center row height
         // and center column width come from the space left over, so north/south preferred widths
         // and east/west preferred heights are not used.
         int west_width = 0;
         int east_width = 0;
         
         int north_height = 0;
         int south_height = 0;
         
         boolean have_central_column = false;
         boolean have_far_east_column = false;
         boolean have_far_west_column = false;
         boolean have_central_row = false;
         boolean have_south_row = false;
         boolean have_north_row = false;
         
         // The north component
         if (north !=null && north.isVisible())
         {
            Dimension d = north.getPreferredSize();
            north_height = Math.max(d.height, north_height);
            have_north_row = true;
            have_central_column = true;
         }
         
         // The northeast component
         if (northeast !=null && northeast.isVisible())
         {
            Dimension d = northeast.getPreferredSize();
            north_height = Math.max(d.height, north_height);
            east_width = Math.max(d.width, east_width);
            have_north_row = true;
            have_far_east_column = true;
         }
         
         // The east component
         if (east !=null && east.isVisible())
         {
            Dimension d = east.getPreferredSize();
            east_width = Math.max(d.width, east_width);
            have_central_row = true;
            have_far_east_column = true;
         }
         
         // The southeast component
         if (southeast !=null && southeast.isVisible())
         {
            Dimension d = southeast.getPreferredSize();
            south_height = Math.max(d.height, south_height);
            east_width = Math.max(d.width, east_width);
            have_south_row = true;
            have_far_east_column = true;
         }
         
         // The south component
         if (south !=null && south.isVisible())
         {
            Dimension d = south.getPreferredSize();
            south_height = Math.max(d.height, south_height);
            have_south_row = true;
            have_central_column = true;
         }
         
         // The southwest component
         if (southwest !=null && southwest.isVisible())
         {
            Dimension d = southwest.getPreferredSize();
            south_height = Math.max(d.height, south_height);
            west_width = Math.max(d.width, west_width);
            have_south_row = true;
            have_far_west_column = true;
         }
         
         // The west component
         if (west !=null && west.isVisible())
         {
            Dimension d = west.getPreferredSize();
            west_width = Math.max(d.width, west_width);
            have_central_row = true;
            have_far_west_column = true;
         }
         
         // The northwest component
         if (northwest !=null && northwest.isVisible())
         {
            Dimension d = northwest.getPreferredSize();
            north_height = Math.max(d.height, north_height);
            west_width = Math.max(d.width, west_width);
            have_north_row = true;
            have_far_west_column = true;
         }
         
         // The center component
         if (center !=null && center.isVisible())
         {
            center.getPreferredSize();
            have_central_row = true;
            have_central_column = true;
         }
         
         // The gap rules match the size methods, so a container sized to preferredLayoutSize
         // places the center cell at exactly its preferred size.
         int west_gap = ((have_far_west_column & (have_central_column | have_far_east_column)) ?
                         hgap : 0);
         int east_gap = ((have_central_column & have_far_east_column) ?
                         hgap : 0);
         
         int north_gap = ((have_north_row & (have_central_row | have_south_row)) ?
                          vgap : 0);
         int south_gap = ((have_central_row & have_south_row) ?
                          vgap : 0);
         
         
         // Positions are measured from the container's own origin, inside its insets.
         Insets insets = target.getInsets();
         Dimension panel_size = target.getSize();
         
         // Anything left for the center row?
         int center_height = panel_size.height - (insets.top + north_height +
                                                  north_gap + south_gap +
                                                  south_height + insets.bottom);
         
         // Anything left for the center column?
         int center_width = panel_size.width - (insets.left + west_width + 
                                                west_gap + east_gap +
                                                east_width + insets.right);
         
         // Set up row coordinates
         int north_row_start = insets.top;
         // Nothing clamps the center size. When the container is smaller than the outer rows and
         // columns plus gaps and insets, center_height and center_width go negative and are used
         // as they are. Example: height 200, no insets, north 30, south 20, vgap 5 gives center
         // height 200 - 60 = 140, center row at 35 and south row at 180.
         int center_row_start = north_row_start + north_height +
            north_gap;
         int south_row_start = center_row_start + center_height +
            south_gap;
         
         // Set up column coordinates
         int west_column_start = insets.left;
         // Columns follow the same scheme: insets.left, then west width plus its gap, then the
         // center width plus the east gap.
         int center_column_start = west_column_start + west_width +
            west_gap;
         int east_column_start = center_column_start + center_width +
            east_gap;
         
         // Position things.
         
         if (north != null)
         {
            north.setBounds(center_column_start, north_row_start, 
                            center_width, north_height);
         }
         
         if (northeast != null)
         {
            northeast.setBounds(east_column_start, north_row_start, 
                                east_width, north_height);
         }
         
         if (east != null)
         {
            east.setBounds(east_column_start, center_row_start,
                           east_width, center_height);
            
         }
         
         if (southeast != null)
         {
            southeast.setBounds(east_column_start, south_row_start,
                                east_width, south_height);
         }
         
         if (south != null)
         {
            south.setBounds(center_column_start, south_row_start,
                            center_width, south_height);
         }
         
         if (southwest != null)
         {
            southwest.setBounds(west_column_start, south_row_start, 
                                west_width, south_height);
         }
         
         if (west != null)
         {
            west.setBounds(west_column_start, center_row_start,
                           west_width, center_height);
         }
         
         if (northwest != null)
         {
            northwest.setBounds(west_column_start, north_row_start,
                                west_width, north_height);
         }
         
         if (center != null)
         {
            // The center takes whatever lies between the outer rows and columns.
            center.setBounds(center_column_start, center_row_start,
                             center_width, center_height);
         }
      }
   }
   
   //=======================================================================                
   /**
    * Returns the string representation of this layout's values.
    * @return  a string representation of this layout.
    */
   public String toString()
   {
      // Only the gaps are shown, not the placed components.
      return getClass().getName() + "[hgap=" + hgap + ",vgap=" + vgap + "]";
   }
}
