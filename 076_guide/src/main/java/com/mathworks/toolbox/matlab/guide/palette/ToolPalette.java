/*
 * Shows a vertical palette of tool buttons drawn from a ToolRegistry, one page at a time. The
 * constructor puts the registry's default page in a bordered holder. Only when the registry has
 * more than one page does it also add a tab strip on the left, and each tab selection calls
 * changePanel. Each ToolPage keeps the select tool above its own tools in one ButtonGroup and
 * records the ID of the button last selected, which getSelectedButtonIndex reports. Pages are
 * built on first use, cached by lowercase key, and a page being left is reset to the select tool
 * first.
 */
package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWDragListener;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTab;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QSortAlgorithm;

import java.awt.BorderLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import com.mathworks.toolbox.matlab.guide.dragdrop.DragListener;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.Set;

public class ToolPalette extends MWPanel {
  public static final int SELECT_TOOL = 0;
  /**
   * Cache key for the default page; changePanel lowercases tab labels, so picking the "Standard"
   * tab finds this entry instead of building a second page.
   */
  private static final String STANDARD_KEY = "standard";
  private ToolRegistry fToolRegistry;
  /**
   * The page now shown in fPageHolder; selection queries and resets all go to it.
   */
  private ToolPage fCurrentPage;
  private MWPanel fPageHolder;
  /**
   * Created only when there are tabs; maps lowercase page keys to pages already built.
   */
  private Hashtable<String, ToolPage> fPanelTable; // hashtable of Strings-ToolPages
  private boolean fFixedWidth;
  /**
   * Width captured by the first getPreferredSize call while fFixedWidth is set; 0 means it has not
   * been captured yet.
   */
  private int fStandardWidth;
  private boolean fShowNames;
  /**
   * Stays null when the registry has a single page.
   */
  private MWTab fTabs;
  private MWDragListener fDragListener;
  /**
   * Passed to every ToolPage this palette builds, including pages built later by changePanel.
   */
  private boolean fLinks;

  public ToolPalette(ToolRegistry tools, boolean showNames,
                     MWDragListener dragListener) {
    this(tools, false, showNames, dragListener);
  }

  /** With links, the select page has the connect tool too. */
  public ToolPalette(ToolRegistry tools, boolean links, boolean showNames,
                     MWDragListener dragListener) {
    fLinks = links;
    fFixedWidth = true;
    fToolRegistry = tools;
    fShowNames = showNames;
    fDragListener = dragListener;
    setLayout(new BorderLayout());
    setOpaque(false);
    // Appearance 2 gets no edge line; any other appearance gets a 1-pixel-wide black canvas along
    // the east side.
    if (PlatformInfo.getAppearance() != 2) {
      // add vertical line on right
      MWCanvas line = new MWCanvas();
      line.setBackground(Color.black);
      Dimension lineSize = new Dimension(1, 0);
      line.setPreferredSize(lineSize);
      add(line, BorderLayout.EAST);
    }
    // add panel with grid of tools
    fPageHolder = new PagePanel();
    // add spacing to keep components off edge
    fPageHolder.add(new MWCanvas(), BorderLayout.CENTER);
    // The empty canvas fills CENTER, so the page, added at NORTH, keeps its preferred height at
    // the top of the holder.
    add(fPageHolder, BorderLayout.CENTER);
    buildDefaultPanel();
    // Tabs and the page cache exist only for multi-page registries; with one page, fTabs and
    // fPanelTable stay null.
    if (fToolRegistry.getPageCount() > 1 ) {
      buildTabs();
      fPanelTable = new Hashtable<String, ToolPage>(fToolRegistry.getPageCount());
      fPanelTable.put(STANDARD_KEY, fCurrentPage);
    }
  }
  
  private void buildTabs() {
    String[] tabList = new String[fToolRegistry.getPageCount()];
    int j = 0;
    // Each key becomes a tab label by upper-casing its first character, e.g. "standard" becomes
    // "Standard"; changePanel reverses this by lowercasing the whole label.
    for (String key : (java.util.List<String>) java.util.Collections.list(fToolRegistry.pages())) {
      String name = key.substring(0,1).toUpperCase()
                    + key.substring(1, key.length());
      tabList[j++] = name;
    }
    // sort the names, or standard may not be first
    if (tabList.length > 1) {
      QSortAlgorithm sortAlg = new QSortAlgorithm();
      sortAlg.sort(tabList);
      // always make Standard first
      int i;
      // After sorting, scans for the Standard label; the loop relies on a page keyed "standard"
      // being present.
      for (i = 0; !tabList[i].equals(ToolRegistry.STANDARD_NAME); i++) {
        // do nothing
      }
      if (i != 0) {
        // Shifts the i labels before Standard one slot right and puts Standard at 0, e.g. [Apple,
        // Standard, Zeta] with i = 1 becomes [Standard, Apple, Zeta]; arraycopy handles the
        // overlapping ranges as if through a temporary copy.
        System.arraycopy(tabList, 0, tabList, 1, i);
        tabList[0] = ToolRegistry.STANDARD_NAME;
      }
    }
    
    fTabs = new MWTab(2, 2);
    fTabs.setSelectedTabColor(9);
    for (int i = 0; i < tabList.length; i++) {
      fTabs.addItem(tabList[i]);
    }
    MWPanel tabContainer = new MWPanel();
    tabContainer.setLayout(new BorderLayout());
    // add slight inset at left
    Insets insets = new Insets(0, 1, 0, 0);
    tabContainer.setInsets(insets);
    tabContainer.setOpaque(false);
    tabContainer.add(fTabs, BorderLayout.CENTER);
    add(tabContainer, BorderLayout.WEST);
    fTabs.addItemListener(new ToolPageChanged());
  }
  
  private class ToolPageChanged implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      // The tab label is the item, so it is passed to changePanel, which lowercases it.
      String tabName = (String)e.getItem();
      changePanel(tabName);
    }
  }

  private void buildDefaultPanel() {
    int[] toolList = fToolRegistry.getDefaultPage();
    // This page becomes the first cache entry; the constructor stores it under STANDARD_KEY once
    // the table exists.
    fCurrentPage = new ToolPage(toolList, fLinks, fShowNames, fDragListener);
    fPageHolder.add(fCurrentPage, BorderLayout.NORTH);
  }
    
  public Dimension getPreferredSize() {
    Dimension size;
    if (fFixedWidth) {
      // The first call measures normally and remembers the width. Later calls keep that width and
      // follow only the current height, so switching to a wider or narrower page does not resize
      // the palette sideways.
      if (fStandardWidth == 0) {
        size = super.getPreferredSize();
        fStandardWidth = size.width;
      } else {
        size = super.getPreferredSize();
        size = new Dimension(fStandardWidth, size.height);
      }
    } else {
      size = super.getPreferredSize();
    }
    return size;      
  }
  
  public Dimension getMinimumSize() {
    // Minimum and maximum both equal preferred, so layouts that honour them give the palette
    // exactly its preferred size.
    return getPreferredSize();
  }
  
  public Dimension getMaximumSize() {
    return getPreferredSize();
  }
  
  public final int getSelectedButtonIndex() {
    // Returns a tool ID (SELECT_TOOL or a registry ID), not a position: the ID of the button in
    // the current page that last reported SELECTED.
    return fCurrentPage.getToolID();
  }
  
  public void resetToSelectTool() {
    fCurrentPage.initialState();
  }
  
  public void setEnabled (boolean state) {
    // Disabling this panel alone would leave its children usable, so the state is pushed down to
    // the leaf components.
    super.setEnabled(state);
    enableComponents(this, state);
  }
    
  private static void enableComponents(Container container, boolean enable) {
    Component[] comps = container.getComponents();
    for (int i = 0; i < comps.length; i++) {
      // Recurses into plain containers but treats a ToolPaletteButton as a leaf, so a button's own
      // children are not visited; the intermediate containers are not given the state themselves.
      if (comps[i] instanceof Container && !(comps[i] instanceof ToolPaletteButton)) {
        enableComponents((Container)comps[i], enable);
      } else {
        comps[i].setEnabled(enable);
      }
    }
  }
    
  // covers edge of Palette panel
  private static class PagePanel extends MWPanel {
    PagePanel() {
      super(new BorderLayout());
      // add spacing inside border
      setInsets(new Insets(3, 3, 3, 3));
      setOpaque(false);
      setOpaqueInsets(false);
    }

    public void paint(Graphics g) {
      super.paint(g);
      Dimension dim = getSize();
      Insets insets = getInsets();
    
	    // draw outline
	    g.setColor(Decorations.getColor(7));
	    g.drawLine(0, 0, dim.width - 1, 0);
	    g.drawLine(0, 1, 0, dim.height - 1);
	    g.setColor(Decorations.getColor(9));
	    g.drawLine(1, dim.height - 1, dim.width - 1, dim.height - 1);
	    g.drawLine(dim.width - 1, 1, dim.width - 1, dim.height - 2);
	    g.setColor(getBackground());
	    g.fillRect(1, 1, dim.width - 2, insets.top - 1);
	    g.fillRect(1, 1, insets.left - 1, dim.height - 2);
	    g.fillRect(dim.width - insets.right, 1, insets.right - 1, dim.height - 2);
	    g.fillRect(1, dim.height - insets.bottom, dim.width - 2, insets.bottom - 1);
	  }
  }
  
  // contains a set of ToolPanels
  private static class ToolPage extends MWPanel implements ItemListener {
    /**
     * ID of the last button that reported SELECTED; it defaults to 0, which equals SELECT_TOOL.
     */
    private int fCurrentID;
    /**
     * One group spans the special panel and the page's own tools, so selecting any tool on the
     * page deselects the rest.
     */
    private ButtonGroup fToolButtonGroup;

    ToolPage(int[] objList, boolean links, boolean showNames, MWDragListener dragListener) {
      setLayout(new ToolLayout());
      setOpaque(false);
      // set of buttons
      fToolButtonGroup = new ButtonGroup();
      // Every page starts with the select-tool panel; the Spacer and the tools panel follow only
      // when objList is non-empty.
      boolean hasSpecial = true; // have a UIControl for select mode
      boolean hasNormal = (objList.length != 0);
      if (hasSpecial) {
        if (showNames) {
          // showNames chooses a labelled one-per-row list; otherwise the tools appear as a
          // two-column icon grid.
          add(new OldToolPanel(ToolRegistry.getSpecialPage(links), fToolButtonGroup, this, null));
        } else {
          add(new ToolPanel(ToolRegistry.getSpecialPage(links), fToolButtonGroup, this, null));
        }
      }
      if (hasSpecial && hasNormal) {
        add(new Spacer());
      }
      if (hasNormal) {
        if (showNames) {
          add(new OldToolPanel(objList, fToolButtonGroup, this, dragListener));
        } else {
          add(new ToolPanel(objList, fToolButtonGroup, this, dragListener));
        }
      }
      // Selects the select tool, so a new page starts in select mode.
      initialState();
    }
    
    int getToolID() {
        return fCurrentID;
    }
    
    // contains a set of Palette tools
    private static class ToolPanel extends MWPanel {
      private static int kColumnCount = 2;
      private static int kMargin = 0;
      ToolPanel(int[] toolList, ButtonGroup group, ItemListener listener, MWDragListener dragListener) {
        setLayout(new ColumnLayout(kColumnCount, kMargin));
        setOpaque(false);
        for (int i = 0; i < toolList.length; i++) {
          // IDs with no factory, or whose factory is not a palette entry, are skipped, so the grid
          // can hold fewer buttons than toolList has entries.
          if (ToolRegistry.isPaletteEntry(toolList[i])) {
            MWImageResource imageRes = ToolRegistry.getImageResource(toolList[i]);
            ToolPaletteButton button = new ToolPaletteButton(
                           new ImageIcon(imageRes.getImage()), group, toolList[i]);
            button.addItemListener(listener);
            if (dragListener != null) {
              // A listener that is not a DragListener fails the cast; the exception is printed and
              // the button is still added, only without drag support.
              try {
                button.addDragListener((DragListener)dragListener);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
            add(button);
            // The registry name serves as tooltip text and, with a "Palette " prefix, as the
            // component name.
            String toolTipText = ToolRegistry.getName(toolList[i]);
            MWToolTip mwToolTip = new MWToolTip(button, toolTipText);
            button.setName("Palette " + toolTipText);
          }
        }        
        // pad if necc.
        if (( getComponentCount() & 1 ) != 0 ) {
          this.add(new Spacer());
        }
      }
      
      /**
       * Grid layout in which every cell takes the first child's size, filled row by row across
       * fColumns columns with fMargin between cells and around the edge.
       */
      private static class ColumnLayout implements LayoutManager {
        private int fColumns;
        private int fMargin;
        
        ColumnLayout(int columnCount, int margin) {
          fColumns = columnCount;
          fMargin = margin;
        }

        public void addLayoutComponent(String name, Component comp) {
          // don't care
        }
        public void removeLayoutComponent(Component comp) {
          // don't care
        }
        
        public Dimension preferredLayoutSize(Container parent) {
          Dimension maxSize = new Dimension(0, 0);
          int componentCount = parent.getComponentCount();
          if (componentCount > 0) {
            Dimension compSize = parent.getComponent(0).getPreferredSize();
            maxSize.width = fMargin + (fColumns * (compSize.width + fMargin));
            // Rows round up: 5 children in 2 columns give 1 + 5/2 = 3 rows, so with 24x24 cells
            // and margin 0 the size is 48 by 72.
            int rows = (componentCount % fColumns == 0 ? 0 : 1);
            rows = rows + componentCount / fColumns;
            maxSize.height = fMargin + rows * (compSize.height + fMargin);
          }
          return maxSize;
        }
        
        public Dimension minimumLayoutSize(Container parent) {
          Dimension maxSize = new Dimension(0, 0);
          int componentCount = parent.getComponentCount();
          if (componentCount > 0) {
            Dimension compSize = parent.getComponent(0).getMinimumSize();
            maxSize.width = fMargin + (fColumns * (compSize.width + fMargin));
            int rows = (componentCount % fColumns == 0 ? 0 : 1);
            rows = rows + componentCount / fColumns;
            maxSize.height = fMargin + rows * (compSize.height + fMargin);
          }
          return maxSize;
        }
        
        public void layoutContainer(Container parent) {
          int componentCount = parent.getComponentCount();
          Point location = new Point(0, 0);
          if (componentCount > 0) {
            Dimension compSize = parent.getComponent(0).getPreferredSize();
            for (int i = 0; i < componentCount; i++) {
              Component child = parent.getComponent(i);
              // Child i goes to column i % fColumns and row i / fColumns, e.g. i = 3 lands at (24,
              // 24) with 24x24 cells.
              location.x = fMargin + (i % fColumns) * (compSize.width + fMargin);
              location.y = fMargin + (i / fColumns) * (compSize.height + fMargin);
              child.setLocation(location);
              child.setSize(compSize);
            }
          }
        }
      }  
    }

    // contains a set of Palette tools with names
    private static class OldToolPanel extends MWPanel {
      OldToolPanel(int[] toolList, ButtonGroup group, ItemListener listener,
          MWDragListener dragListener) {
        // Named buttons are stacked one per row; unlike ToolPanel there is no padding and no
        // tooltip, and the name is used both as label and as component name.
        setLayout(new ToolLayout());
        setOpaque(false);
        for (int i = 0; i < toolList.length; i++) {
          if (ToolRegistry.isPaletteEntry(toolList[i])) {
            MWImageResource imageRes = ToolRegistry.getImageResource(toolList[i]);
            String name = ToolRegistry.getName(toolList[i]);
            ToolPaletteButton button = new ToolPaletteButton(new ImageIcon(imageRes.getImage()), name, group, toolList[i]);
            button.addItemListener(listener);
            button.setName(name);
            if (dragListener != null) {
              try {
                button.addDragListener((DragListener)dragListener);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
            add(button);
          }
        }        
      }
    }

    private static class Spacer extends MWCanvas {
      Spacer() {
        // Starts at 4x4 and reports its current size as its preferred size, so once a layout
        // resizes it (ToolLayout stretches it to the parent's width) that size becomes its
        // preferred size too.
        setSize(4, 4);
        setOpaque(true);
      }
      
      public Dimension getPreferredSize() {
        return getSize();
      }
    }
    
    /**
     * Stacks children top to bottom at their preferred heights, each stretched to the parent's
     * width; the preferred size is the summed heights by the widest child.
     */
    private static class ToolLayout implements LayoutManager {
      public void addLayoutComponent(String name, Component comp) {
      }

      public void removeLayoutComponent(Component comp) {
      }

      public Dimension preferredLayoutSize(Container parent) {
        Dimension maxSize = new Dimension(0, 0);
        int componentCount = parent.getComponentCount();
        for (int i = 0; i < componentCount; i++) {
          Component child = parent.getComponent(i);
          Dimension compSize = child.getPreferredSize();
          maxSize.height += compSize.height;
          maxSize.width = Math.max(maxSize.width, compSize.width);
        }
        return maxSize;
      }
      
      public Dimension minimumLayoutSize(Container parent) {
        Dimension maxSize = new Dimension(0, 0);
        int componentCount = parent.getComponentCount();
        for (int i = 0; i < componentCount; i++) {
          Component child = parent.getComponent(i);
          Dimension compSize = child.getMinimumSize();
          maxSize.height += compSize.height;
          maxSize.width = Math.max(maxSize.width, compSize.width);
        }
        return maxSize;
      }
      
      public void layoutContainer(Container parent) {
        Dimension parentSize = parent.getSize();
        int componentCount = parent.getComponentCount();
        Point location = new Point(0, 0);
        for (int i = 0; i < componentCount; i++) {
          Component child = parent.getComponent(i);
          Dimension compSize = child.getPreferredSize();
          compSize.width = parentSize.width;
          child.setLocation(location);
          child.setSize(compSize);
          location.y += compSize.height;
        }
      }
    }
    
    // find the button that has the right id
    private static ToolPaletteButton findButton(Container container, int id) {
      Component[] comps = container.getComponents();
      for (int i = 0; i < comps.length; i++) {
        if (comps[i] instanceof Container && !(comps[i] instanceof ToolPaletteButton)) {
          ToolPaletteButton button = findButton((Container)comps[i], id);
          if (button != null) {
            return button;
          }
        } else if (comps[i] instanceof ToolPaletteButton) {
          ToolPaletteButton button = (ToolPaletteButton)comps[i];
          if (button.getID() == id) {
            return button;
          }
        }
      }
      return null;             
    }

    // initial Select Null Tool state, so cancel resets
    void initialState() {
      // Searches the component tree instead of keeping a field, so it finds the select button in
      // whichever nested panel holds it.
      ToolPaletteButton nullButton = findButton(this, SELECT_TOOL);
      if (nullButton != null) {
        nullButton.setSelected(true);
      }
    }
    
    // track current button ID, use for updating palette 
    public void itemStateChanged(ItemEvent e) {
      // Only SELECTED events update the ID; the DESELECTED event from the button losing selection
      // is ignored.
      if (e.getStateChange() == ItemEvent.SELECTED) {
        fCurrentID = ((ToolPaletteButton)e.getSource()).getID();
      }
    } 
  }
  
  /**
   * A key with no cached page and no registry page returns at once and leaves the current page in
   * place.
   */
  public synchronized void changePanel(String key) {
    String lowerKey = key.toLowerCase();
    ToolPage panel = null;
    panel = fPanelTable.get(lowerKey);
    if (panel == null) {
      int[] tools = fToolRegistry.getPage(lowerKey);
      if (tools == null) {
        return;
      }
      panel = new ToolPage(tools, fLinks, fShowNames, fDragListener);
      fPanelTable.put(lowerKey, panel);
    }
    // replace page
    fPageHolder.remove(fCurrentPage);
    // The outgoing page is reset to the select tool before it is swapped out, so a cached page
    // revisited later starts in select mode.
    fCurrentPage.initialState();
    fCurrentPage = panel;
    fPageHolder.add(fCurrentPage, BorderLayout.NORTH);
    if (fTabs != null) {
      // Syncs the tab strip with the page by comparing labels to the key as given, not its
      // lowercase form, so only a key whose capitalization matches a label selects a tab.
      for (int i = 0; i < fTabs.getItemCount(); i++)
        if (fTabs.getItem(i).equals(key))
          fTabs.select(i);
    }
    // validate and redraw
    Container parent = getParent();
    // Without a parent, nothing is revalidated or repainted here.
    if (parent != null) {
      fPageHolder.invalidate();
      parent.validate();
      parent.repaint();
    }
  }  
}
