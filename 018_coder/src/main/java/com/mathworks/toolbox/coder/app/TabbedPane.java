/*
 * Implements a lightweight tab strip: a custom-painted bar of tabs above a content panel, where
 * each tab key maps to its own component or, when that is null, to a list of sub-elements whose
 * selected member supplies both the content and the tab's label. Every mutator rebuilds the tab
 * geometry through update(), which measures the visible tabs into fTabRects, and the inner bar's
 * painting and hit-testing read those rectangles. select() is the central path: it records one
 * step of tab and sub-element history, unhides the tab, swaps the content component and notifies
 * change listeners. Tab order follows insertion in fPanes. Sub-element methods expect their tab
 * key to have been added first, since they fetch the per-tab lists that addTab creates.
 */
package com.mathworks.toolbox.coder.app;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.mathworks.toolbox.coder.widgets.GuiUtils.scaleForDPI;

/**
 * Simple tabbed pane. Each tab may be 'active', which means its content is displayed
 * below, and at most one tab is active at a time. Each tab may also have several sub
 * elements, which are "checked" in a menu revealed by a small triangle.
 */
public final class TabbedPane {
    /**
     * Client property key under which the root panel stores this pane, so code holding only the
     * Swing component can get back to it.
     */
    public static final String TABBED_PANE_PROPERTY = "TabbedPane";

    /**
     * Root panel: the tab bar and the caller's selector component run across the top, and the
     * active content fills the center.
     */
    private final MJPanel fComponent = new MJPanel(new BorderLayout(0, 0));
    private final TabBar fTabBar;
    private final MJPanel fContent;

    /**
     * Tab key to its own content, in insertion order, which sets the order in which tabs are laid
     * out and painted; a null value means the tab shows its selected sub-element instead.
     */
    private final Map<String, Component> fPanes;
    private final Map<String, String> fNames;
    /**
     * Per-tab subset of fSubElements offered in the menu and used for the label, the selection and
     * the tab width; fSubElements holds every sub-element, hidden or not, and removeTab returns
     * components from it.
     */
    private final Map<String, List<SubElement>> fVisibleSubElements;
    private final Map<String, List<SubElement>> fSubElements;
    /**
     * Keys hidden explicitly; isHidden also treats a tab with nothing to show as hidden.
     */
    private final Set<String> fHidden;
    private final Font fFont;
    /**
     * Bounds of each tab that is not hidden, rebuilt by update(); hit-testing, popup placement and
     * painting all read it.
     */
    private final Map<String,Rectangle2D> fTabRects;
    private final MulticastChangeListener fChangeListeners;

    /**
     * One-step history: select() and recordSubElementChange() move the current values here before
     * overwriting them, so selectPrevious() can go back once.
     */
    private String fPrevious;
    private String fPreviousSubElement;
    private String fActive;
    private String fActiveSubElement;
    /**
     * Tab under the mouse, never the active one; cleared by the hover timer or by selecting that
     * tab.
     */
    private String fHovered;

    public TabbedPane(final Component selectorComponent) {
        fComponent.setName("f2f.output.tabs");
        fComponent.putClientProperty(TABBED_PANE_PROPERTY, this);

        fChangeListeners = new MulticastChangeListener();
        fContent = new MJPanel(new BorderLayout(0, 0));
        fTabBar = new TabBar();

        // The tab bar takes its preferred width in the first column, and the selector component
        // grows to fill the rest of the row.
        final MJPanel topBar = new MJPanel(new FormLayout("fill:p, fill:d:grow", "fill:p"));
        CellConstraints cc = new CellConstraints();
        topBar.add(fTabBar, cc.xy(1, 1));
        topBar.add(selectorComponent, cc.xy(2, 1));
        fComponent.add(topBar, BorderLayout.NORTH);
        fComponent.add(fContent, BorderLayout.CENTER);

        fPanes = new LinkedHashMap<String, Component>();
        fVisibleSubElements = new HashMap<String, List<SubElement>>();
        fSubElements = new HashMap<String, List<SubElement>>();
        fHidden = new HashSet<String>();
        // Font of a plain label, used both to measure tab widths in update() and to draw the
        // names, so measured and painted text agree.
        fFont = new MJLabel().getFont();
        fTabRects = new HashMap<String, Rectangle2D>();
        fNames = new HashMap<String, String>();
    }

    /**
     * Registered on both the root and the tab bar, because Swing delivers a mouse event to the
     * deepest component that has mouse listeners, and the tab bar has its own, so presses over the
     * tabs would otherwise never reach this listener.
     */
    public void addMouseListener(final MouseListener listener) {
        fComponent.addMouseListener(listener);
        fTabBar.addMouseListener(listener);
    }

    public void removeMouseListener(final MouseListener listener) {
        fComponent.removeMouseListener(listener);
        fTabBar.removeMouseListener(listener);
    }

    public void addChangeListener(final ChangeListener listener) {
        fChangeListeners.addChangeListener(listener);
    }

    public void removeChangeListener(final ChangeListener listener) {
        fChangeListeners.removeChangeListener(listener);
    }

    public void addTab(final String key, final String name) {
        addTab(key, name, null);
    }

    public void addTab(final String key, final String name, final Component content) {
        addTab(key, name, content, false);
    }

    /**
     * Re-adding an existing key replaces its sub-element lists with empty ones. With front set,
     * the map is rebuilt with the new key first and the old entries after it, since LinkedHashMap
     * has no insert-at-front.
     */
    public void addTab(final String key, final String name, final Component content, final boolean front) {
        fVisibleSubElements.put(key, new ArrayList<SubElement>());
        fSubElements.put(key, new ArrayList<SubElement>());
        fNames.put(key,  name);

        if (front) {
            Map<String,Component> oldPanes = new LinkedHashMap<String, Component>(fPanes);
            fPanes.clear();
            fPanes.put(key, content);
            fPanes.putAll(oldPanes);
        } else {
            fPanes.put(key, content);
        }

        // Default to the first added tab.
        if (fPanes.size() == 1) {
            select(key);
        }

        update();
    }

    /**
     * Before removing, selects the first other key in tab order, whether or not the removed tab
     * was active; if it is the only tab, nothing else is selected. Returns the tab's own component
     * followed by the components of all its sub-elements, hidden ones included, so the caller can
     * dispose of them; the collection is empty for an unknown key.
     */
    @NotNull
    public Collection<Component> removeTab(final String key) {
        for (String k : fPanes.keySet()) {
            if (!key.equals(k)) {
                select(k);
                break;
            }
        }

        final Collection<Component> components = new LinkedList<Component>();

        Component primaryComponent = fPanes.remove(key);
        if (primaryComponent != null) {
            components.add(primaryComponent);
        }

        fVisibleSubElements.remove(key);
        List<SubElement> subElems = fSubElements.remove(key);
        if (subElems != null) {
            for (SubElement subElem : subElems) {
                components.add(subElem.getComponent());
            }
        }

        update();

        return components;
    }

    public List<String> getKeys() {
        return new ArrayList<String>(fPanes.keySet());
    }

    /**
     * The index counts every tab, hidden ones included, but only tabs that are not hidden have a
     * rectangle, so a hidden tab's index yields null.
     */
    public Rectangle2D getTabRect(final int index) {
        return getTabRect(getKeys().get(index));
    }

    public Rectangle2D getTabRect(final String key) {
        return fTabRects.get(key);
    }

    public Component getComponent() {
        return fComponent;
    }

    /**
     * Any rectangle will do, because update() gives every tab the same height from a fixed sample
     * string; returns 0 when no tab is visible.
     */
    public int getTabHeight() {
        return fTabRects.isEmpty() ?
                0 : (int)fTabRects.values().iterator().next().getHeight();
    }

    /**
     * Add an optional sub-element for the given tab. The sub-element will be
     * reachable via the little triangle on the right-hand side of the tab.
     * @param tabKey Tab to which this sub-element should be added
     * @param subKey Sub-element key
     * @param subName Sub-element name
     * @param subContent Sub-element content
     */
    public void addSubElement(final String tabKey, final String subKey, final String subName,
                              final Component subContent)
    {
        // The tab must already exist through addTab, as both per-tab lists are fetched with get().
        // The new element goes straight into the visible list even though its own visible flag
        // starts false, so it stays offered only until the next setVisible call for this tab
        // rebuilds that list.
        final SubElement subElement = new SubElement(subKey, subName, subContent);

        fSubElements.get(tabKey).add(subElement);
        fVisibleSubElements.get(tabKey).add(subElement);

        update();
    }

    public Component removeSubElement(final String tabKey, final String subKey) {
        final Component subComponent = removeSubElement(fSubElements.get(tabKey), subKey);
        removeSubElement(fVisibleSubElements.get(tabKey), subKey);
        // The selection moves only when something was removed from the active tab. If the tab has
        // no sub-elements left, the first other tab in order is selected; otherwise the first
        // remaining element of the full list goes to setSelectedSubElement, which marks it only if
        // it is in the visible list.
        if (subComponent != null && tabKey.equals(fActive)) {
            // If we have no remaining sub-elements. Try switching to a tab
            // that is always visible.
            if (fSubElements.get(tabKey).isEmpty() && !fPanes.isEmpty()) {
                for (String action : fPanes.keySet()) {
                    if (!action.equals(tabKey)) {
                        select(action);
                        break;
                    }
                }
            } else if (!fSubElements.isEmpty()) {
                // Otherwise, select another subelement.
                final String nextKey = fSubElements.get(tabKey).iterator().next().getKey();
                setSelectedSubElement(tabKey, nextKey);
            }
        }
        return subComponent;
    }

    /**
     * Removes the first element with a matching key, refreshes the geometry and returns its
     * component; returns null when the list is null or holds no match, which the public overload
     * uses to tell whether anything was removed.
     */
    private Component removeSubElement(@Nullable final Collection<SubElement> subElems, final String subKey) {
        if (subElems == null) {
            return null;
        }

        final Iterator<SubElement> subIter = subElems.iterator();

        while (subIter.hasNext()) {
            final SubElement subElem = subIter.next();
            if (subElem.getKey().equals(subKey)) {
                subIter.remove();
                update();
                return subElem.getComponent();
            }
        }

        return null;
    }

    /**
     * Empties both lists but keeps them in the maps, so the tab stays known; if its pane is null,
     * isHidden will now count it as hidden.
     */
    public void removeSubElements(final String tabKey) {
        fVisibleSubElements.get(tabKey).clear();
        fSubElements.get(tabKey).clear();
        update();
    }

    /**
     * Searches the full list, so hidden sub-elements count as present.
     */
    public boolean hasSubElement(final String tabKey, final String subKey) {
        final Collection<SubElement> subElems = fSubElements.get(tabKey);
        if (subElems != null) {
            for (SubElement e : subElems) {
                if (e.getKey().equals(subKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first visible element whose selected flag is set, falls back to the first
     * visible element, and returns null when the tab is unknown or has none visible.
     */
    private SubElement getSelectedSubElement(final String key) {
        if (!fVisibleSubElements.containsKey(key)) {
            return null;
        }
        for (SubElement subElement : fVisibleSubElements.get(key)) {
            if (subElement.isSelected()) {
                return subElement;
            }
        }
        final boolean hasVisEntries = !fVisibleSubElements.get(key).isEmpty();
        return hasVisEntries ? fVisibleSubElements.get(key).iterator().next() : null;
    }

    /**
     * Marks the matching visible element selected and clears all others; a key that is not in the
     * visible list leaves every element unselected and records no history, though listeners are
     * still notified.
     */
    private void setSelectedSubElement(final String key, final String subElementKey) {
        for (SubElement subElement : fVisibleSubElements.get(key)) {
            if (subElement.getKey().equals(subElementKey)) {
                subElement.setSelected(true);
                recordSubElementChange(subElementKey);
            } else {
                subElement.setSelected(false);
            }
        }

        update();
        fChangeListeners.stateChanged(new ChangeEvent(this));
    }

    public String getSelectedKey() {
        return fActive;
    }

    public String getSelectedSubElementKey() {
        return fActiveSubElement;
    }

    /**
     * Returns the keys of the current visible sub elements for the given tab.
     */
    public String[] getSubElementKeys(final String key) {
        // LinkedHashSet keeps the list order and drops repeated keys.
        final Set<String> keys = new LinkedHashSet<String>();
        for (SubElement subElement : fVisibleSubElements.get(key)) {
            keys.add(subElement.getKey());
        }
        return keys.toArray(new String[keys.size()]);
    }

    public void select(final String key) {
        select(key, null);
    }

    /**
     * History is shifted first, so fPrevious holds whatever tab was active on entry, even when it
     * equals key. Listeners may be notified more than once per call, because setVisible and
     * setSelectedSubElement fire as well.
     */
    public void select(final String key, final String subElementKey) {
        // Update the selection history for both tabs and sub-elements.
        fPrevious = fActive;
        fActive = key;

        // Make sure the tab becomes visible if it isn't already.
        setVisible(key, true);

        // Selecting the hovered tab ends the hover and stops the polling timer, so the active tab
        // is never painted with hover colors.
        if (fHovered != null && fHovered.equals(key)) {
            fHovered = null;
            fTabBar.stopHoverTimer();
        }

        // Update the content area.
        fContent.removeAll();
        // With no sub-element key, null is recorded as the active sub-element key, which moves the
        // old key into fPreviousSubElement for selectPrevious.
        if (subElementKey != null) {
            setSelectedSubElement(key, subElementKey);
        } else {
            recordSubElementChange(subElementKey);
        }
        if (fPanes.get(key) != null) {
            fContent.add(fPanes.get(key));
        } else {
            // A tab without its own pane shows its selected sub-element; setVisible on that
            // element sets its flag and rebuilds the tab's visible list from the flags.
            SubElement selected = getSelectedSubElement(key);
            if (selected != null) {
                setVisible(key, subElementKey != null ? subElementKey : selected.getKey(), true);
                fContent.add(selected.getComponent());
            }
        }

        // Propagate selection change events.
        fChangeListeners.stateChanged(new ChangeEvent(this));

        // Repaint the pane and tabbar.
        fContent.revalidate();
        fContent.repaint();
        fTabBar.revalidate();
        fTabBar.repaint();
    }

    public void selectPrevious() {
        if (hasPrevious()) {
            select(fPrevious, fPreviousSubElement);
        }
    }

    /**
     * The previous tab must still exist, and a recorded previous sub-element must still belong to
     * it; otherwise selectPrevious does nothing.
     */
    public boolean hasPrevious() {
        return fPrevious != null && fPanes.containsKey(fPrevious) &&
            (fPreviousSubElement == null || hasSubElement(fPrevious, fPreviousSubElement));
    }

    /**
     * Shifts the active sub-element key into history before replacing it, mirroring how select()
     * handles tab keys.
     */
    private void recordSubElementChange(final @Nullable String nextSubElement) {
        fPreviousSubElement = fActiveSubElement;
        fActiveSubElement = nextSubElement;
    }

    public void hideAll() {
        fHidden.addAll(fPanes.keySet());
        update();
    }

    /**
     * A tab counts as hidden if it was hidden explicitly, or if it has no pane and no visible
     * sub-element, leaving nothing to show. Expects a key added by addTab.
     */
    public boolean isHidden(final String key) {
        return fHidden.contains(key) ||
            (fPanes.get(key) == null && fVisibleSubElements.get(key).isEmpty());
    }


    /**
     * True once update() has measured at least one tab that isHidden does not exclude.
     */
    public boolean hasVisibleTabs() {
        return !fTabRects.isEmpty();
    }

    /**
     * Checks only the explicit hidden set, not the empty-content rule in isHidden, and returns
     * null when every tab is hidden explicitly.
     */
    public String getFirstVisibleTabKey() {
        for (final String key : getKeys()) {
            if (!fHidden.contains(key)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Geometry is refreshed before listeners are notified, so they read up-to-date tab rectangles.
     */
    public void setVisible(final String key, final boolean visible) {
        if (!visible) {
            fHidden.add(key);
        } else {
            fHidden.remove(key);
        }

        update();

        fChangeListeners.stateChanged(new ChangeEvent(this));
    }

    /**
     * Rebuilds the visible list from the full list in its original order, keeping the elements
     * whose own flag is set. Flags start false, so elements added by addSubElement but never
     * passed here drop out: with A and B added, setVisible(tab, "A", true) leaves the visible list
     * as [A]. If the active sub-element is being hidden, the first remaining visible element, or
     * null, becomes the active key.
     */
    public void setVisible(final String tabKey, final String subElemKey, final boolean visible) {
        final List<SubElement> visSubElems = new ArrayList<SubElement>();
        boolean updateSelected = false;

        for (final SubElement subElem : fSubElements.get(tabKey)) {
            if (subElem.getKey().equals(subElemKey)) {
                subElem.setVisible(visible);
                if (fActiveSubElement != null &&
                    fActiveSubElement.equals(subElem.getKey()) &&
                    !visible)
                {
                    updateSelected = true;
                }
            }
            if (subElem.isVisible()) {
                visSubElems.add(subElem);
            }
        }

        if (updateSelected) {
            recordSubElementChange(visSubElems.isEmpty() ? null : visSubElems.iterator().next().getKey());
        }

        fVisibleSubElements.put(tabKey, visSubElems);

        update();

        fChangeListeners.stateChanged(new ChangeEvent(this));
    }

    /**
     * A tab with visible sub-elements is labelled with the selected element's name instead of its
     * own.
     */
    private String getDisplayedName(final String key) {
        return fVisibleSubElements.get(key).isEmpty() ? fNames.get(key) : getSelectedSubElement(key).getName();
    }

    /**
     * Lays visible tabs end to end in fPanes order. Each width is the text width plus 12 scaled
     * pixels, of which 6 is the left offset used when painting, plus 16 more for the arrow area
     * when more than one sub-element is visible. The height comes from the sample "Ajg", which has
     * both ascenders and descenders, plus 8, so all tabs share one height.
     */
    private void update() {
        // Update the sizes of each tab rectangle.
        fTabRects.size();
        fTabRects.clear();
        final Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        // Starts at -1, so the first tab's left edge sits one pixel left of the bar. Example with
        // unscaled widths 50 and 70: the rectangles start at x = -1 and 49, width ends at 119, and
        // the preferred width is 121.
        int width = -1;
        for (final String key : fPanes.keySet()) {
            if (isHidden(key)) {
                continue; // Skip this guy.
            }
            final String name = getDisplayedName(key);
            int w = (int)fFont.getStringBounds(name, g.getFontRenderContext()).getWidth() + scaleForDPI(12);
            int h = (int)fFont.getStringBounds("Ajg", g.getFontRenderContext()).getHeight() + scaleForDPI(8);
            if (fVisibleSubElements.get(key).size() > 1) w += scaleForDPI(16);
            fTabRects.put(key, new Rectangle2D.Double(width, 0, w, h));
            width += w;
        }

        // Update the size of the tabbar itself.
        fTabBar.setPreferredSize(new Dimension(width + scaleForDPI(2), fTabRects.isEmpty() ? 0 : (int)(fTabRects.values().iterator().next()).getHeight()));
        fTabBar.revalidate();
        fTabBar.repaint();
    }

    /**
     * This component manages painting and events for a collection of tabs.
     */
    private class TabBar extends MJPanel {

        /**
         * Repeating timer that polls the pointer while a tab is hovered; it is null when no hover
         * is being watched, which keeps watchForUnhover from starting a second one.
         */
        private Timer fHoverTimer;

        TabBar() {
            // Listen for clicks and hovers.
            addMouseListener(new MouseAdapter() {
                // A press in the arrow area of a tab with several visible sub-elements opens the
                // menu and leaves the selection alone; any other press on a tab selects it.
                @Override
                public void mousePressed(final MouseEvent e) {
                    final String key = getTabAt(e.getPoint());
                    if (key != null) {
                        // Look for clicks in the sub-element rect.
                        if (fVisibleSubElements.get(key).size() > 1 && showSubElementSelector(key, e.getPoint())) {
                            return;
                        }
                        select(key);
                    }
                }
            });
            addMouseMotionListener(new MouseMotionAdapter() {
                // Hover applies only to tabs other than the active one; drags are handled the same
                // way.
                @Override
                public void mouseMoved(final MouseEvent e) {
                    final String key = getTabAt(e.getPoint());
                    if (key != null && !key.equals(fActive)) {
                        fHovered = key;
                        watchForUnhover();
                        revalidate();
                        repaint();
                    }
                }
                @Override
                public void mouseDragged(final MouseEvent e) {
                    mouseMoved(e);
                }
            });
        }

        public void stopHoverTimer() {
            if (fHoverTimer != null) {
                fHoverTimer.stop();
                fHoverTimer = null;
            }
        }

        /**
         * Polls the pointer every 5 ms, which catches it moving to another tab inside the bar as
         * well as leaving the bar. The == check holds because fHovered and getTabAt both take
         * their keys from fTabRects. A null pointer, or a pointer over any other spot, ends the
         * hover and stops the timer.
         */
        private void watchForUnhover() {
            if (fHoverTimer == null) {
                fHoverTimer = new Timer(5, new ActionListener() {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        PointerInfo pointer = MouseInfo.getPointerInfo();
                        if (pointer != null) {
                            Point p = pointer.getLocation();
                            SwingUtilities.convertPointFromScreen(p, TabBar.this);
                            String key = getTabAt(p);
                            if (key == fHovered) {
                                return; // Continue watching for an unhover.
                            }
                        }
                        fHovered = null;
                        fHoverTimer.stop();
                        fHoverTimer = null;

                        revalidate();
                        repaint();
                    }
                });
                fHoverTimer.setRepeats(true);
                fHoverTimer.start();
            }
        }

        /**
         * Shows the sub-element selector, if the given point is in the right area.
         * @param key Tab key
         * @param point Mouse location
         * @return `true` if the selector is displayed
         */
        private boolean showSubElementSelector(final String key, final Point point) {
            // The arrow area is the rightmost 16 scaled pixels of the tab, matching the width
            // update() adds and the separator painted there. Each menu item selects its element
            // and then re-selects the tab so the content is replaced; the menu opens just under
            // the tab at the separator.
            final Rectangle2D rect = fTabRects.get(key);
            if (point.getX() > rect.getX() + rect.getWidth() - scaleForDPI(16)) {
                final MJPopupMenu popup = new MJPopupMenu();
                final SubElement selected = getSelectedSubElement(key);
                for (SubElement subElement : fVisibleSubElements.get(key)) {
                    final MJCheckBoxMenuItem menuItem = new MJCheckBoxMenuItem(subElement.getName());
                    menuItem.setSelected(subElement == selected);
                    final SubElement f = subElement;
                    menuItem.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(final ActionEvent e) {
                            setSelectedSubElement(key, f.getKey());
                            select(key);
                        }
                    });
                    popup.add(menuItem);
                }
                popup.show(TabBar.this, (int)(rect.getX() + rect.getWidth() - scaleForDPI(16)),
                    (int)(rect.getY() + rect.getHeight()));
                return true;
            }
            return false;
        }

        /**
         * Tab rectangles abut without overlapping, because Rectangle2D.contains includes the left
         * edge but not the right, so HashMap order doesn't change the result; returns null when
         * the point is over no tab.
         */
        public String getTabAt(final Point point) {
            for (Map.Entry<String,Rectangle2D> e : fTabRects.entrySet()) {
                if (e.getValue().contains(point)) {
                    return e.getKey();
                }
            }
            return null;
        }

        /**
         * Paints the tabs in fPanes order from the rectangles computed by update(). The active tab
         * is white, or a white-to-gray gradient on the Mac; a hovered tab gets a blue gradient and
         * a blue border except on the Mac; all other tabs get a gray gradient.
         */
        @Override
        public void paintComponent(final Graphics g) {
            final Graphics2D g2 = (Graphics2D)(g);

            // Background
            g2.setColor(UIManager.getColor("control"));
            g2.fillRect(0, 0, getWidth(), getHeight());
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            for (final String key : fPanes.keySet()) {
                if (isHidden(key)) {
                    continue; // Skip this guy.
                }
                final String name = getDisplayedName(key);
                final Rectangle2D rect = fTabRects.get(key);
                RectangularShape tabShape = rect;
                // On the Mac the shape is a rounded rectangle extended 10 scaled pixels below the
                // tab; the bar is only as tall as a tab, so the lower corners fall outside it and
                // only the top corners show rounded.
                if (PlatformInfo.isMacintosh()) {
                    tabShape = new RoundRectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight() + scaleForDPI(10), 10, 10);
                }

                // Background for active / inactive tabs
                if (key.equals(fActive)) {
                    if (PlatformInfo.isMacintosh()) {
                        g2.setPaint(new GradientPaint((float)rect.getX(), (float)rect.getY(), new Color(255, 255, 255), (float)rect.getX(), (float)rect.getHeight(), new Color(220, 220, 220)));
                    } else {
                        g2.setColor(Color.WHITE);
                    }
                    g2.fill(tabShape);
                } else if (fHovered == key && !PlatformInfo.isMacintosh()) {
                    g2.setPaint(new GradientPaint((float)rect.getX(), (float)rect.getY(), new Color(234, 246, 253), (float)rect.getX(), (float)rect.getHeight(), new Color(167, 217, 245)));
                    g2.fill(tabShape);
                } else {
                    g2.setPaint(new GradientPaint((float)rect.getX(), (float)rect.getY(), new Color(242, 242, 242), (float)rect.getX(), (float)rect.getHeight(), new Color(185, 185, 185)));
                    g2.fill(tabShape);
                }

                // Border for active / inactive tabs
                if (fHovered == key && !PlatformInfo.isMacintosh()) {
                    g2.setColor(new Color(60, 127, 177));
                    g2.draw(tabShape);
                } else {
                    g2.setColor(new Color(160, 160,160));
                    g2.draw(tabShape);
                }

                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
                g2.setColor(Color.BLACK);
                g2.setFont(fFont);
                if (PlatformInfo.isMacintosh()) {
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                }
                // The baseline sits 4 scaled pixels plus the ascent below the top, inside the 8
                // pixels of vertical padding that update() added.
                g2.drawString(name, (float)rect.getX() + scaleForDPI(6), (float)(rect.getY() + scaleForDPI(4) + g2.getFontMetrics().getAscent()));

                // Select sub element arrow
                if (fVisibleSubElements.get(key).size() > 1) {
                    MiscellaneousIcon.DROP_DOWN_ARROW_9x6.getIcon().paintIcon(this, g2,
                        (int)(rect.getX() + rect.getWidth() - scaleForDPI(12)),
                        (int)(rect.getY() + rect.getHeight() / 2 - scaleForDPI(2)));

                    Line2D.Double sep = new Line2D.Double(rect.getX() + rect.getWidth() - scaleForDPI(16),
                        rect.getY(),
                        rect.getX() + rect.getWidth() - scaleForDPI(16),
                        rect.getY() + rect.getHeight());
                    if (fHovered == key && !PlatformInfo.isMacintosh()) {
                        g2.setColor(new Color(60, 127, 177));
                        g2.draw(sep);
                        continue;
                    }
                    if (!key.equals(fActive) && !PlatformInfo.isMacintosh()) {
                        continue;
                    }
                    g2.setColor(new Color(200, 200, 200));
                    g2.draw(sep);
                }
            }
        }
    }

    /**
     * Per-tab entry holding a sub-element's key, label and component together with its visible and
     * selected flags; both flags start false.
     */
    private static class SubElement {
        private final String fKey;
        private final String fName;
        private final Component fComponent;
        private boolean fVisible;
        private boolean fSelected;

        SubElement(final String key, final String name, final Component component) {
            fKey = key;
            fName = name;
            fComponent = component;
        }

        String getKey() { return fKey; }

        String getName() { return fName; }

        Component getComponent() { return fComponent; }

        /**
         * Hiding also drops the selection, so getSelectedSubElement never finds a hidden element
         * marked as the explicit choice.
         */
        void setVisible(final boolean visible) {
            fVisible = visible;
            if (!fVisible) {
                fSelected = false;
            }
        }

        boolean isVisible() { return fVisible; }

        void setSelected(final boolean selected) { fSelected = selected; }

        boolean isSelected() { return fSelected; }
    }
}
