package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/** 
 *  A card panel whose panels are selected through a row of tabs.
 */

public class MWTabPanel extends MWCardPanel implements MWFocusChain {

    /** Tabs at top */
    public static final int TOP = 1;
    /** Tabs at left */
    public static final int LEFT = 2;
    /** Tabs at bottom */
    public static final int BOTTOM = 3;
    /** Tabs at right */
    public static final int RIGHT = 4;

    /** The tab should look like a dialog. */
    public static final int DIALOG = 0;
    /** The tab should look like a document in a multiple document interface. */
    public static final int DOCUMENT = 1;
    /** In document mode, the selected tab overlaps the rest of 
        the tabs by one pixel to cover the edge between the tabs and panel. */
    public static final int DOCUMENT_OVERLAP = 2;

    // the tabs
    private MWTab       fTabs;
    // the space to the left of the tabs
    private Spacer      fLeftSpacer;
    // the space to the right of the tabs
    private Spacer      fRightSpacer;

    // the panel which contains the tabs (and icons) and scrollbar
    private MWPanel fTabScrollSpacer;

    // whether or not a bevel is drawn around the tabs
    private boolean fShowBevel = true;

    // the color to use for the panels when selected set to null to signify using the default theme color.
    private Color        fSelectedPanelColor;

    // a panel which contains the tabs and scrollbar 
    private TabScrollPanel fTabScroll;

    // listeners
    private transient ItemListener    fItemListener;

    /**
     * Construct a tabbed panel with the tabs placed as specified.
     * @param orientation Can be one of TOP, BOTTOM, LEFT, or RIGHT.
     * @param usage Can be one of DIALOG, DOCUMENT, or DOCUMENT_OVERLAP.
     * @param hasScrollbar a horizontal scrollbar for scrolling the tabs will be displayed adjacent to the tabs.
     */
    public MWTabPanel(int orientation, int usage, boolean hasScrollbar) {

        // on Windows the selected panel gets a lighter color
        if(PlatformInfo.isWindows())
        {
            // On Windows the selected panel color starts as this lighter gray. Elsewhere it stays
            // null, and selectPanel then leaves the panel background alone.
            fSelectedPanelColor = new Color(250,250,250);
        }

        // Must be built first: fTabs is read from it below, and setHasScrollbar and setOrientation
        // work on it and its wrapper.
        fTabScroll = new TabScrollPanel();

        // Both spacers start 0 pixels wide and 5 high. The gap setters change only their preferred
        // width.
        fRightSpacer = new Spacer(this, 0,5);
        fLeftSpacer = new Spacer(this,0,5);

        // This wrapper puts the spacers on either side of the tab strip. setOrientation moves the
        // wrapper as a whole, not fTabScroll.
        fTabScrollSpacer = new MWPanel(new BorderLayout());
        fTabScrollSpacer.setOpaque(false);
        fTabScrollSpacer.add(fTabScroll,BorderLayout.CENTER);
        fTabScrollSpacer.add(fRightSpacer,BorderLayout.EAST);
        fTabScrollSpacer.add(fLeftSpacer,BorderLayout.WEST);
        
        // This panel creates no tab component of its own. fTabs is the one created and laid out by
        // TabScrollPanel.
        fTabs = fTabScroll.getTabs(); 

        // A tab click fires an item event that selects the matching panel. selectPanel then syncs
        // and selects that tab again.
        fTabs.addItemListener(new TabHandler());

        // setStyle and setOrientation call getGroupbox() and fTabs, so they must run after fTabs
        // is assigned. setOrientation runs last because it validates the finished layout.
        super.setStyle(2);
        super.setLabel("");
        setStyle(usage);
        setOrientation(orientation);
        setHasScrollbar(hasScrollbar);

        // Only DIALOG gets no right gap. DOCUMENT and DOCUMENT_OVERLAP reserve 16 pixels.
        if(usage == DIALOG) {
            // don't have any space on the right for pseudo horizontal scrollbar
            setRightGap(0);
        }
        else{
            // leave space on the right for the pseudo scrollbar
            setRightGap(16);
        }

        // this mouse listener is used to pass mouse events to
        // the tab.
        addMouseListener(new MouseHandler());
    }


    /**
     * Construct a tabbed panel with the tabs placed as specified.
     * A horizontal scrollbar will not be added.
     * @param orientation Can be one of TOP, BOTTOM, LEFT, or RIGHT.
     * @param usage Can be one of DIALOG, DOCUMENT, or DOCUMENT_OVERLAP.
     */
    public MWTabPanel(int orientation, int usage) {
        this(orientation,usage,false);
    }

    /**
     * Construct a tabbed panel with the tabs placed as specified.
     * The panel is of type DIALOG.  A horizontal scrollbar will not
     * be added.
     * @param orientation Can be one of TOP, BOTTOM, LEFT, or RIGHT.
     */
    public MWTabPanel(int orientation) {
        this(orientation,DIALOG);
    }

    /**
     * Construct a tabbed panel with the tabs placed as specified.
     * The panel is of type DIALOG and tabs at the top.
     * A horizontal scrollbar will not be added.
     *
     */
    public MWTabPanel() {
        this(TOP);
    }

    /**
     * Enables or disables this component, depending on the value of the parameter. 
     * An enabled component can respond to user input and generate events. 
     * Components are enabled initially by default.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The tabs are a separate component and do not follow this panel's enabled state on their
        // own.
        fTabs.setEnabled(enabled);
    }

    /**
     * Returns the number of pixels of space to the left of the tab container.
     * @return the left gap
     */
    public int getLeftGap() {
        // The gap has no field of its own. It lives only in the spacer's preferred width.
        return(fLeftSpacer.getPreferredSize().width);
    }

    /**
     * Sets the number of pixels of space to the left of the tab container.
     * @param leftGap The left gap.
     */
    public void setLeftGap(int leftGap) {
        // Only the width changes; the spacer keeps its construction height of 5.
        Dimension d = fLeftSpacer.getPreferredSize();
        d.width = leftGap;
        fLeftSpacer.setPreferredSize(d);
    }

    /**
     * Returns the number of pixels of space to the right of the tab container.
     * @return the right gap
     */
    public int getRightGap() {
        return(fRightSpacer.getPreferredSize().width);
    }

    /**
     * Sets the number of pixels of space to the right of the tab container.
     * @param rightGap The right gap.
     */
    public void setRightGap(int rightGap) {
        Dimension d = fRightSpacer.getPreferredSize();
        d.width = rightGap;
        fRightSpacer.setPreferredSize(d);
    }


    /**
     * Set whether or not a pseudo horizontal scrollbar is displayed
     * next to the tabs that is used to scroll the tabs.
     */                
    public void setHasScrollbar(boolean scrollbar) {
        // The divider and the scrollbar are always shown or hidden together.
        fTabScroll.setHasScrollbar(scrollbar);
    }

    /**
     * Get whether or not a pseudo horizontal scrollbar is displayed
     * next to the tabs that is used to scroll the tabs.
     */                
    public boolean getHasScrollbar() {
        // Reads the scrollbar's visibility, so it reflects the last setHasScrollbar call.
        return(fTabScroll.getScrollbar().isVisible());
    }

    /**
     * Get the scrollbar of the panel.
     */                
    public MWScrollbar getScrollbar() {
        return(fTabScroll.getScrollbar());
    }

    /**
     * Keep the tabs in sync with the panels it contains.
     */                
    private void syncTabsToPanels() {
        // first remove any extra tabs
        while (getPanelCount() < fTabs.getItemCount()) {
            // Extra tabs are taken from the front. The loop below then renames the survivors by
            // index. Example: 3 tabs and 2 panels removes tab 0, and old tabs 1 and 2 become
            // panels 0 and 1.
            fTabs.remove(0);
        }
        // next ensure that the tabs are the same as the panels
        for (int i=0;i<getPanelCount();i++) {
            String cardTitle = getPanelName(i);
            
            // if this is a new panel
            if(i >= fTabs.getItemCount()) {
                fTabs.addItem(cardTitle);
            }
            else {
                // change name (this is a no-op if it is the same)
                fTabs.setItem(cardTitle,i);
            }
            // Only the tab whose index matches the card's selected index is selected.
            if(i == getSelectedIndex()) fTabs.select(i);
        }
    }
    
    /**
     * Add a mouse listener for the tab area (the part above the panel(s)).
     * If the listener is also a mouse motion listener, it will get
     * all mouse motion events too. Note that the events are sent
     * to the tab, not the tab panel.
     */
    public void addTabMouseAndMotionListener(MouseListener l) {
        // The listener is attached to fTabs, so event coordinates are relative to the tab
        // component, not this panel.
        fTabs.addMouseListener(l);
        if (l instanceof MouseMotionListener)
            fTabs.addMouseMotionListener((MouseMotionListener) l);
    }

    /**
     * Remove a mouse listener for the tab area (the part above the panel(s)).
     * If the listener is also a mouse motion listener,
     * the listener is removed as a mouse motion listener
     * as well.
     */
    public void removeTabMouseAndMotionListener(MouseListener l) {
        fTabs.removeMouseListener(l);
        if (l instanceof MouseMotionListener)
            fTabs.removeMouseMotionListener((MouseMotionListener) l);
    }

    /**
     * Adds the specified component to this tab panel, but does not
     * select the component.
     * @param name The name of the tab.
     * @param comp The component to be added to the tab panel.
     * @return the index at which the component has been added
     */
    public int addPanelNoSelect(String name, Component comp) {
        // Same as addPanel, but the currently shown panel stays selected.
        return addPanel(name, comp, true);
    }

    /**
     * Adds the specified component to this tab panel and makes it
     * the current component.
     * @param name The name of the tab.
     * @param comp The component to be added to the tab panel.
     * @return the index at which the component has been added
     */
    public int addPanel(String name, Component comp) {
        return addPanel(name, comp, false);
    }

    /**
     * Adds the specified component to this tab panel.
     * @param name The name of the tab.
     * @param comp The component to be added to the tab panel.
     * @param noSelect true if you don't want the components to be selected when added
     * @return the index at which the component has been added
     */
    private int addPanel(String name, Component comp, boolean noSelect) {
        int index = -1;

        if(noSelect) index = super.addPanelNoSelect(name,comp);
        else index = super.addPanel(name,comp);

        int appearance = PlatformInfo.getAppearance();

        // appearance 0 is the classic look
        boolean isClassicLookAndFeel = appearance == 0; 

        // Must follow the super add so the new panel gets its tab.
        syncTabsToPanels();

        // with the first tab outside the classic look, stop drawing the right spacer edge
        if(getPanelCount() == 1 && isClassicLookAndFeel == false) 
            fRightSpacer.setDrawEdge(false);
            
        return(index);
    }

    /**
     * Removes the specified panel of this tab panel
     * @param index The index of the panel to be removed 
     */
    public void removePanel(int index) {
        super.removePanel(index);
        syncTabsToPanels();
        // Undoes addPanel: once the last panel is gone, the right spacer edge is drawn again.
        if(getPanelCount() == 0) fRightSpacer.setDrawEdge(true);
    }

    /**
     * Set the selected panel color
     * @param c The selected panel color
     */
    public void setSelectedPanelColor(Color c) {
        // This is a reference comparison, so an equal but distinct Color still gets applied.
        if( c == fSelectedPanelColor )
            return;

        // Child 0 is treated as the selected panel, here and in selectPanel.
        Component selected = getComponent(0);

        if(selected != null) 
        {
            // Null reverts the shown panel to the theme color from Decorations.
            if( c == null )
                selected.setBackground(Decorations.getColor(6));
            else   
                selected.setBackground(c);
        }

        // Stored even when there is no child, so a later selectPanel can apply it.
        fSelectedPanelColor = c;
    }

    /**
     * Shows the specified panel of this tab panel
     * @param index The index of the panel to be shown 
     */
    public void selectPanel(int index) {
        super.selectPanel(index);
        // The color is applied only under the XP appearance and only when non-null.
        if(PlatformInfo.useWindowsXPAppearance() && fSelectedPanelColor != null)
        {
            Component selected = getComponent(0);
            if(selected != null) selected.setBackground(fSelectedPanelColor);
        }


        // Syncing after the selection lets the highlighted tab follow the shown panel.
        syncTabsToPanels();
    }

    /**
     * Shows the specified panel of this tab panel
     * @param index The index of the panel to be shown 
     */
    public void showPanel(int index) {
        super.showPanel(index);
        syncTabsToPanels();
        
    }

    /**
     * Sets the name of a panel
     * @param name The name of the panel
     * @param index The index of the panel
     */
    public void setPanelName(String name, int index) {
        super.setPanelName(name,index);
        syncTabsToPanels();
    }

    /**
     * Sets the name ID of a panel. The name ID is a unique identifier for the panel name.
     * @param id The name ID of the panel
     * @param index The index of the panel
     */
    public void setPanelNameID(String id, int index) {
        super.setPanelNameID(id,index);
        syncTabsToPanels();
    }

    /**
     * Returns whether the panel is scrollable
     * @return returns true if this panel is scrollable
     */
    public boolean isScrollable() {
        return(fTabs.isScrollable());
    }

    /**
     * Set the panel to be scrollable or not
     * @param scrollable true or false
     */
    public void setScrollable(boolean scrollable) {
        fTabs.setScrollable(scrollable);
    }

    /**
     * Return the selected tab color
     * @return The selected tab color
     */
    public int getSelectedTabColor() {
        return(fTabs.getSelectedTabColor());
    }

    /**
     * Set the selected tab color
     * @param color The selected tab color
     */
    public void setSelectedTabColor(int color) {
        fTabs.setSelectedTabColor(color);
        // The tab color and the group box background come from the same color index, so the two
        // stay matched.
        getGroupbox().setBackground(Decorations.getColor(color));
    }

    /**
     * Get the style of the tab
     */
    public int getStyle() {
        // The style is read back from fTabs, which is what setShowBevel reapplies.
        return fTabs.getStyle();
    }

    /**
     * Set the style of the tab
     */
    public void setStyle(int t) {
        // A value other than the three style constants changes neither the tabs nor the group box.
        // Without a bevel, every style uses group box style 5.
        switch (t) {

          case DIALOG:
            fTabs.setStyle(t);
            if(fShowBevel) getGroupbox().setStyle(2);
            else getGroupbox().setStyle(5);
            break;

          case DOCUMENT:
            fTabs.setStyle(t);
            if(fShowBevel) getGroupbox().setStyle(4);
            else getGroupbox().setStyle(5);
            break;

          case DOCUMENT_OVERLAP:
            fTabs.setStyle(t);
            if(fShowBevel) getGroupbox().setStyle(4);
            else getGroupbox().setStyle(5);
            break;

        }
    }

    /**
     * Get whether or not a bevel is drawn around the tabs and panel.
     * @return true if the bevel is drawn around the tabs and panel.
     */
    public boolean getShowBevel() {
        return fShowBevel;
    }

    /**
     * Set whether or not a bevel is drawn around the tabs and panel.
     * @param show set to true if the bevel should be drawn around the tabs and panel.
     */
    public void setShowBevel(boolean show) {
        // Restyling happens only on an actual change.
        if (show!=fShowBevel) {
            fShowBevel = show;
            setStyle(getStyle());
        }
    }

    /**
     * Get the orientation of the tab
     */
    public int getOrientation() {
        return fTabs.getOrientation();
    }

    /**
     * Set the orientation of the tab
     */
    public void setOrientation(int o) {
        fTabs.setOrientation(o);

        // detach the tab strip before adding it on the new side
        remove(fTabScrollSpacer);

        // The switch reads the orientation back from fTabs, not from o. For a value outside the
        // four constants, the strip stays detached.
        switch(fTabs.getOrientation()) {
          case TOP:
            remove(fTabScrollSpacer);
            // In every case the hidden group box edge number equals the orientation constant, the
            // side facing the tabs.
            getGroupbox().setHiddenEdge(1);
            add(fTabScrollSpacer,BorderLayout.NORTH);
            break;
            
          case BOTTOM:
            getGroupbox().setHiddenEdge(3);
            add(fTabScrollSpacer,BorderLayout.SOUTH);
            break;
            
          case LEFT:
            remove(fTabScrollSpacer);
            getGroupbox().setHiddenEdge(2);
            add(fTabScrollSpacer,BorderLayout.WEST);
            break;
            
          case RIGHT:
            getGroupbox().setHiddenEdge(4);
            add(fTabScrollSpacer,BorderLayout.EAST);
            break;
        }

        // Moving the strip needs a new layout before the repaint.
        validate();
        repaint();
    }

    /**
     * Set the font
     */
    public void setFont(Font font) {
        super.setFont(font);
        // getFont() is passed rather than font, so a null argument gives the tabs the font this
        // panel inherits.
        fTabs.setFont(getFont());
    }

    // ----------------------------------------------------------------
    // 
    // MWFocusChain
    // 
    // ----------------------------------------------------------------

    public void focusEvent(FocusEvent e) {

        // This panel does not handle focus itself; it passes the event down the chain.
        MWFocusChain next = MWUtils.getNextFocusLink(this);
        if (next!=null) next.focusEvent(e);
    
    }

    public void focusSwitch(KeyEvent e) {

        int tab = -1;

        if (e!=null) {

            int code = e.getKeyCode();
            int mask = e.getModifiers();

            // Only Ctrl or Ctrl+Shift exactly. Any other modifier, such as Alt, leaves tab at -1.
            if (mask==InputEvent.CTRL_MASK || mask==(InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK)) {

                int tabCount = getPanelCount();
                // With 0 or 1 panels there is nothing to cycle, and the key is passed on.
                if (tabCount>1) {
                    if (code==KeyEvent.VK_PAGE_DOWN ||
                        ( code==KeyEvent.VK_TAB && !e.isShiftDown() )) {
                        // Example: 3 panels with index 2 selected gives 3, which wraps to 0.
                        tab = getSelectedIndex()+1;
                        if (tab==tabCount) tab = 0;  // cycle forward
                    }
                    else if (code==KeyEvent.VK_PAGE_UP ||
                            ( code==KeyEvent.VK_TAB && e.isShiftDown() )) {
                        tab = getSelectedIndex()-1;
                        if (tab<0) tab = tabCount-1;  // cycle backward
                    }
                }
            }
        }

        // A negative tab means the key was not used here, including when e is null.
        if (tab<0) {
            MWFocusChain next = MWUtils.getNextFocusLink(this);
            if (next!=null) next.focusSwitch(e);
        }
        else {
            selectPanel(tab);
        }
    }

    public void focusMousePressed(MouseEvent e) {

        MWFocusChain next = MWUtils.getNextFocusLink(this);
        if (next!=null) next.focusMousePressed(e);
    
    }


    // ----------------------------------------------------------------
    // 
    // Internal classes
    // 
    // ----------------------------------------------------------------

    private class MouseHandler extends MouseAdapter {

        public void mousePressed(MouseEvent e) {

            // if it is inside the tab, redirect the event to tabs

            Container parent = fTabs.getParent();

            // Converts the tab origin into this panel's coordinates by adding each ancestor's
            // offset up to the MWTabPanel.
            Point p = fTabs.getLocation();
            Dimension d = fTabs.getSize();

            // get location in tab panel
            while(parent != null && (parent instanceof MWTabPanel) == false) {
                p.x += parent.getLocation().x;
                p.y += parent.getLocation().y;
                parent = parent.getParent();
            }

            Rectangle bounds = new Rectangle(p.x, p.y, d.width, d.height);

            if(bounds.contains(e.getPoint())) {
                // redirect event to tab
                e.translatePoint(-p.x, -p.y);
                fTabs.dispatchEvent(e);
                e.translatePoint(p.x, p.y);
            }
        }
    }

    private class TabHandler implements ItemListener {

        public void itemStateChanged(ItemEvent e) {

            // Keeps the shown panel in step with the tab the user picked.
            selectPanel(fTabs.getSelectedIndex());
        }
    }

    private class ScrollbarDivider extends MWCanvas 
        implements MouseMotionListener, MouseListener {

        // Saves the offset in the border between the tabs
        // and scrollbar where the mouse clicked
        private Point fOffset; 

        ScrollbarDivider() {

            addMouseMotionListener(this);
            addMouseListener(this);
            // The resize cursor marks the divider as dragged sideways.
            setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
        }

        public void paint(Graphics g) {

            // draw as a button bevel
            Rectangle r = getBounds();
            // getBounds() is in parent coordinates, so the bevel is moved to the origin before
            // painting.
            r.x = r.y = 0;
            Decorations.drawButtonBevel(g,r,false,false,true);
        }

        public Dimension getPreferredSize() {
            // This width of 5 matches the 5 pixels subtracted for the upper limit in
            // TabScrollPanel.
            return(new Dimension(5,5));
        }

        /**
         * Remembering where inside the divider the press landed keeps it from jumping under the
         * mouse while dragging.
         */
        public void mousePressed(MouseEvent e) {
            // Get the offset of the left side of the divider
            // that is between the tabs and the scroller where the mouse 
            // was clicked

            fOffset = e.getPoint();
        }

        public void mouseDragged(MouseEvent e) {

            TabScrollPanel parent = 
                (TabScrollPanel) getParent();

            Point p = e.getPoint();
            Point location = getLocation();
            Dimension d = getSize();
            Dimension parentSize = parent.getSize();

            boolean visible = parent.isVisible();

            // the new scrollbar size will be the remaining space
            // to the right of the tabs and the actual divider
            parent.setRightSize(parentSize.width-
                                (p.x+location.x-fOffset.x+d.width));

            // hide the panel while it is laid out again
            if(visible) parent.setVisible(false);
            parent.doLayout();
            if(visible) parent.setVisible(true);
        }

        public void mouseMoved(MouseEvent event) {}
        public void mouseClicked(MouseEvent event) {}
        public void mouseEntered(MouseEvent event) {}
        public void mouseExited(MouseEvent event) {}
        public void mouseReleased(MouseEvent event) {}

    }

    private class Spacer extends MWCanvas {

        // draw edge on this side of the spacer
        private boolean fDrawEdge;  
        private MWTabPanel fOwner;  

        Spacer(MWTabPanel owner, int width, int height) {
            super(width,height);
            fOwner = owner;
            fDrawEdge = true;
        }

        void setDrawEdge(boolean draw) {
            fDrawEdge = draw;
            // Asks for a repaint within 5 milliseconds so the edge change shows.
            repaint(5);
        }

        public void paint(Graphics g) {
            super.paint(g);
            // Edges are drawn only for the document styles, never for DIALOG.
            if(fOwner.getStyle() == DIALOG) return;
            if(fDrawEdge == false) return;
            
            int width = getSize().width;
            int height = getSize().height;
            g.setColor(Color.black);

            // The line goes on the spacer side facing the panel: bottom row for TOP, right column
            // for LEFT, and so on.
            switch(fOwner.getOrientation()) {
              case TOP:
                  g.drawLine(0,height-1,width-1,height-1);
                  break;
              case LEFT:
                  g.drawLine(width-1,0,width-1,height-1);
                  break;
              case BOTTOM:
                  g.drawLine(0,0,width-1,0);
                  break;
              case RIGHT:
                  g.drawLine(0,0,0,height-1);
                  break;
            }
        }
    }

    // The container for the tabs and horizontal scrollbar
    private class TabScrollPanel extends MWPanel {

        private MWTab fTabs;
        private MWScrollbar fScrollbar;
        private ScrollbarDivider fDivider;

        // The size of the remaining space to the right of the divider
        private int fRightSize;

        private Dimension fCachedSize;

        TabScrollPanel() {

            setOpaque(false);
            // With no layout manager, doLayout places all three children by hand.
            setLayout(null);

            // -1 means the scrollbar width is unset; the first doLayout sets it to half the width.
            fRightSize = -1;
            fCachedSize = null;

            fTabs = new MWTab();
            fScrollbar = new MWScrollbar(1);
            fDivider = new ScrollbarDivider();

            add(fTabs);
            add(fScrollbar);
            add(fDivider);
        }

        MWTab getTabs() {
            return(fTabs);
        }

        MWScrollbar getScrollbar() {
            return(fScrollbar);
        }

        void setHasScrollbar(boolean flag) {
            fDivider.setVisible(flag);
            fScrollbar.setVisible(flag);
        }

        // Set the size of the space to the right of the divider, clamped to the panel
        void setRightSize(int size) {
            // make sure there is a minimum
            int min = 2*getSize().height;
            // The minimum is checked first. Example: height 20 and width 30 gives min 40 and max
            // 25, so the result is 40.
            int max = getSize().width-5;
            if(size < min) fRightSize = min;
            else if(size > max) fRightSize = max;
            else fRightSize = size;
        }

        public Dimension getPreferredSize() {

            // The width is the sum of the visible children; the height is the tallest of them.
            Dimension result = new Dimension(0, 0);

            if (fTabs.isVisible()) {
                Dimension d = fTabs.getPreferredSize();
                result.height = Math.max(result.height, d.height);
                result.width += d.width;
            }
            if (fDivider.isVisible()) {
                Dimension d = fDivider.getPreferredSize();
                result.height = Math.max(result.height, d.height);
                result.width += d.width;
            }
            if (fScrollbar.isVisible()) {
                Dimension d = fScrollbar.getPreferredSize();
                result.height = Math.max(result.height, d.height);
                result.width += d.width;
            }
            return result;
        }

        public void doLayout() {
            Dimension d = 
                getSize();
            int width = d.width;
            int min = 2*getSize().height;
            int max = getSize().width-5;

            // On first layout the scrollbar gets half the width. Example: 400 wide gives 200
            // before clamping.
            if(fCachedSize == null) {
                fCachedSize = getSize();
                fRightSize = fCachedSize.width/2;
            }
            // to handle resize of this panel
            else if(fCachedSize.equals(getSize()) == false) {
                // keep the same pct of scrollbar width
                int working = 0;
                // On resize the scrollbar keeps its share, using integer division. Example: 200 of
                // 400 becomes 300 when resized to 600. A cached width of 0 yields 0, which the
                // clamp then lifts to the minimum.
                if(fCachedSize.width != 0)
                    working = (getSize().width * fRightSize) / fCachedSize.width;
                fRightSize = working;
                fCachedSize = getSize();                    
            }

            if(fRightSize < min) fRightSize = min;
            else if(fRightSize > max) fRightSize = max;

            // Children are placed right to left: scrollbar, then divider, and the tabs fill
            // whatever is left. With both hidden, the tabs get the full width.
            if (fScrollbar.isVisible()) {
                width -= fRightSize;
                fScrollbar.setBounds(width,0,fRightSize,d.height);
            }
            if (fDivider.isVisible()) {
                Dimension p = fDivider.getPreferredSize();
                width -= p.width;
                fDivider.setBounds(width,0,p.width,d.height);
            }
            if (fTabs.isVisible()) {
                fTabs.setBounds(0,0,width,d.height);
            }
        }
    }
}
