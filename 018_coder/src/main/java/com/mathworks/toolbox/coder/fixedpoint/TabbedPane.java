/*
 * Builds a custom tab strip above a single content panel, with a caller-supplied component filling
 * the space to the right of the tabs. Tabs are identified by string keys in insertion order, and
 * each carries either its own component or a list of alternative sub-elements chosen from a popup
 * on the tab's right-hand arrow zone. Each change to tabs, sub-elements or visibility calls
 * update(), which re-measures the labels and rebuilds the shared rectangle map. The inner bar uses
 * that map both to paint and to hit-test clicks and hover. select swaps the content panel's single
 * child and notifies change listeners, while a polling timer clears hover once the pointer leaves
 * a tab.
 */
package com.mathworks.toolbox.coder.fixedpoint;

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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class TabbedPane {
    /**
     * Root panel handed out by getComponent; the client property set in the constructor lets code
     * holding only this Swing component get back to the TabbedPane.
     */
    private final MJPanel fComponent = new MJPanel(new BorderLayout());

    private final TabBar fTabBar;
    private final MJPanel fContent;

    /**
     * Insertion order of this LinkedHashMap fixes the left-to-right tab order used by update and
     * paintComponent; a value may be null when the tab's content comes from its sub-elements
     * instead.
     */
    private final Map<String, Component> fPanes;
    private final Map<String, String> fNames;
    private final Map<String, List<SubElement>> fSubElements;
    /**
     * Keys hidden explicitly; isHidden additionally treats a tab with no pane and no sub-elements
     * as hidden, so such a tab gets no rectangle.
     */
    private final Set<String> fHidden;
    private final Font fFont;
    /**
     * Rebuilt by update for visible tabs only, so a hidden tab's key maps to nothing here and
     * getTabRect returns null for it.
     */
    private final Map<String, Rectangle2D> fTabRects;
    private final MulticastChangeListener fChangeListeners;
    private String fActive;
    private String fActiveSubElement;
    /**
     * Key of the tab under the pointer, set only for a tab other than the active one and cleared
     * by the hover timer or by select.
     */
    private String fHovered;

    public static final String TABBED_PANE_PROPERTY = "TabbedPane";

    public TabbedPane(Component buttons) {
        fComponent.setName("f2f.output.tabs");
        fComponent.putClientProperty(TABBED_PANE_PROPERTY, this);

        fChangeListeners = new MulticastChangeListener();

        fContent = new MJPanel(new BorderLayout());
        fTabBar = new TabBar();

        // The tab bar column takes its preferred width, and the buttons column grows to fill the
        // remaining width.
        final MJPanel topBar = new MJPanel(new FormLayout("fill:p, fill:d:grow", "fill:p"));
        CellConstraints cc = new CellConstraints();
        topBar.add(fTabBar, cc.xy(1, 1));
        topBar.add(buttons, cc.xy(2, 1));
        fComponent.add(topBar, BorderLayout.NORTH);
        fComponent.add(fContent, BorderLayout.CENTER);
        fPanes = new LinkedHashMap<String, Component>();
        fSubElements = new HashMap<String, List<SubElement>>();
        fHidden = new HashSet<String>();
        // The default label font is used both to measure tabs in update and to draw their text, so
        // widths and drawn labels agree.
        fFont = new MJLabel().getFont();
        fTabRects = new HashMap<String, Rectangle2D>();
        fNames = new HashMap<String, String>();
    }

    /**
     * Registered on the tab bar too, because the bar has its own mouse listeners and so receives
     * presses over the tabs instead of the root panel.
     */
    public void addMouseListener(MouseListener l) {
        fComponent.addMouseListener(l);
        fTabBar.addMouseListener(l);
    }

    public void removeMouseListener(MouseListener l) {
        fComponent.removeMouseListener(l);
        fTabBar.removeMouseListener(l);
    }

    public void addChangeListener(ChangeListener l) {
        fChangeListeners.addChangeListener(l);
    }

    public void removeChangeListener(ChangeListener l) {
        fChangeListeners.removeChangeListener(l);
    }

    public void addTab(String key, String name) {
        addTab(key, name, null);
    }

    /**
     * Selects the first tab ever added. Re-adding an existing key replaces its component, resets
     * its sub-elements to an empty list and keeps its original position; a null component leaves
     * the tab hidden until sub-elements are added.
     */
    public void addTab(String key, String name, Component comp) {
        fPanes.put(key, comp);
        fSubElements.put(key, new ArrayList<SubElement>());
        fNames.put(key, name);
        if (fPanes.size() == 1) {
            select(key);
        }
        update();
    }

    public List<String> getKeys() {
        return new ArrayList<String>(fPanes.keySet());
    }

    /**
     * The index counts hidden tabs as well, so it can land on a key with no rectangle and yield
     * null; an out-of-range index throws.
     */
    public Rectangle2D getTabRect(int index) {
        return getTabRect(getKeys().get(index));
    }

    public Rectangle2D getTabRect(String key) {
        return fTabRects.get(key);
    }

    public Component getComponent() {
        return fComponent;
    }

    /**
     * Every rectangle gets the same height in update, so reading any one suffices; 0 when no tab
     * is visible.
     */
    public int getTabHeight() {
        return fTabRects.isEmpty() ? 0 : (int) fTabRects.values().iterator().next().getHeight();
    }

    /**
     * tabKey must already have been added with addTab, otherwise the lookup returns null and the
     * call throws NullPointerException.
     */
    public void addSubElement(String tabKey, String elementKey, String name, Component comp) {
        fSubElements.get(tabKey).add(new SubElement(elementKey, name, comp));
        update();
    }

    /**
     * Removes only the first element with a matching key and returns its component, or null when
     * none matches (then no update runs).
     */
    public Component removeSubElement(String tabKey, String elementKey) {
        Iterator<SubElement> it = fSubElements.get(tabKey).iterator();
        while (it.hasNext()) {
            SubElement element = it.next();
            if (element.getKey().equals(elementKey)) {
                it.remove();
                update();
                return element.getComponent();
            }
        }
        return null;
    }

    public void removeSubElements(String tabKey) {
        fSubElements.get(tabKey).clear();
        update();
    }

    /**
     * Falls back to the first element when none is flagged selected; an empty list throws
     * NoSuchElementException, so callers check for emptiness first.
     */
    private SubElement getSelectedSubElement(String tabKey) {
        for (SubElement e : fSubElements.get(tabKey)) {
            if (e.isSelected()) {
                return e;
            }
        }
        return fSubElements.get(tabKey).iterator().next();
    }

    /**
     * Leaves exactly the matching element selected and all others cleared; with no match every
     * flag is cleared and fActiveSubElement keeps its old value.
     */
    private void setSelectedSubElement(String tabKey, String elementKey) {
        for (SubElement e : fSubElements.get(tabKey)) {
            if (e.getKey().equals(elementKey)) {
                e.setSelected(true);
                fActiveSubElement = elementKey;
            } else {
                e.setSelected(false);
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

    public void select(String key) {
        select(key, null);
    }

    /**
     * A tab's own component takes precedence over its sub-elements. When subElementKey is given,
     * listeners hear one event from setSelectedSubElement and a second at the end of this method.
     */
    public void select(String key, String subElementKey) {
        fActive = key;
        setVisible(key, true);
        // The active tab is never drawn as hovered and mouseMoved ignores it, so a stale hover and
        // its polling timer are dropped here.
        if (key.equals(fHovered)) {
            fHovered = null;
            fTabBar.stopHoverTimer();
        }
        // Emptied first so the content panel always holds at most one child.
        fContent.removeAll();
        if (subElementKey != null) {
            setSelectedSubElement(key, subElementKey);
        } else {
            // Without an explicit choice, the previously flagged element (or the first) stays
            // current, so a tab remembers its last sub-element across selections.
            fActiveSubElement = fSubElements.get(key).isEmpty() ? null : getSelectedSubElement(key).getKey();
        }
        if (fPanes.get(key) != null) {
            fContent.add(fPanes.get(key));
        } else if (!fSubElements.get(key).isEmpty()) {
            fContent.add(getSelectedSubElement(key).getComponent());
        }
        fChangeListeners.stateChanged(new ChangeEvent(this));
        fContent.revalidate();
        fContent.repaint();
        fTabBar.revalidate();
        fTabBar.repaint();
    }

    /**
     * Hidden tabs keep their keys, fActive and the content panel unchanged; select or
     * setVisible(key, true) makes a tab reappear.
     */
    public void hideAll() {
        fHidden.addAll(fPanes.keySet());
        update();
    }

    private boolean isHidden(String key) {
        return fHidden.contains(key) || (fPanes.get(key) == null && fSubElements.get(key).isEmpty());
    }

    public void setVisible(String key, boolean visible) {
        if (!visible) {
            fHidden.add(key);
        } else {
            fHidden.remove(key);
        }
        update();
    }

    /**
     * A tab with sub-elements is labelled with the selected sub-element's name rather than the
     * name given to addTab.
     */
    private String getDisplayedName(String key) {
        return fSubElements.get(key).isEmpty() ? fNames.get(key) : getSelectedSubElement(key).getName();
    }

    /**
     * Lays visible tabs edge to edge starting at x = -1. Width is text width + 12 (6 px padding
     * per side, matching the text offset in paintComponent), plus 16 for the arrow zone when there
     * are two or more sub-elements. Example: text 50 px wide with 3 sub-elements gives width 78,
     * spanning -1 to 77, and the next tab starts at 77.
     */
    private void update() {
        fTabRects.clear();
        // The 1x1 image exists only to supply a FontRenderContext, so measuring works before the
        // bar is ever displayed.
        Graphics2D g2d = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        int x = -1;
        for (String key : fPanes.keySet()) {
            if (isHidden(key)) {
                continue;
            }
            final String name = getDisplayedName(key);
            int tabWidth = (int) fFont.getStringBounds(name, g2d.getFontRenderContext()).getWidth() + 12;
            // "Ajg" covers both ascenders and descenders, so every tab gets the same height
            // regardless of its label; the + 8 leaves 4 px above and below the text.
            int tabHeight = (int) fFont.getStringBounds("Ajg", g2d.getFontRenderContext()).getHeight() + 8;
            if (fSubElements.get(key).size() > 1) {
                tabWidth += 16;
            }
            fTabRects.put(key, new Rectangle2D.Double(x, 0, tabWidth, tabHeight));
            x += tabWidth;
        }
        // Preferred width is the right edge of the last tab plus 2; for one 62 px tab, x ends at
        // 61 and the width is 63.
        fTabBar.setPreferredSize(new Dimension(x + 2, fTabRects.isEmpty() ? 0 :
            (int) fTabRects.values().iterator().next().getHeight()));
        fTabBar.revalidate();
        fTabBar.repaint();
    }


    /**
     * One alternative view inside a tab; its selected flag persists, which is how the tab recalls
     * the last chosen view.
     */
    private class SubElement {
        private final String fKey;
        private final String fName;
        private final Component fComponent;
        private boolean fSelected;

        public SubElement(String key, String name, Component comp) {
            fKey = key;
            fName = name;
            fComponent = comp;
        }

        public String getKey() {
            return fKey;
        }

        public String getName() {
            return fName;
        }

        public Component getComponent() {
            return fComponent;
        }

        public void setSelected(boolean selected) {
            fSelected = selected;
        }

        public boolean isSelected() {
            return fSelected;
        }
    }


    private class TabBar extends MJPanel {
        private Timer fHoverTimer;

        TabBar() {
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // A press on the arrow zone of a tab with several sub-elements opens the
                    // chooser and skips selection; a press elsewhere on a tab selects it.
                    final String key = getTabAt(e.getPoint());
                    if (key != null) {
                        if (fSubElements.get(key).size() > 1 && showSubElementSelector(key, e.getPoint())) {
                            return;
                        }
                        select(key);
                    }
                }
            });
            addMouseMotionListener(new MouseMotionAdapter() {
                @Override
                public void mouseMoved(MouseEvent e) {
                    final String key = getTabAt(e.getPoint());
                    if (key != null && !key.equals(fActive)) {
                        fHovered = key;
                        watchForUnhover();
                        revalidate();
                        repaint();
                    }
                }

                @Override
                public void mouseDragged(MouseEvent e) {
                    // Dragging is treated like moving so hover still tracks while a button is
                    // held.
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
         * Only one repeating 5 ms timer runs at a time. It polls the screen pointer position
         * because leaving the bar produces no further mouseMoved events on it. The timer clears
         * hover and stops itself once the pointer is off the hovered tab or pointer info is
         * unavailable.
         */
        private void watchForUnhover() {
            if (fHoverTimer == null) {
                fHoverTimer = new Timer(5, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        PointerInfo info = MouseInfo.getPointerInfo();
                        if (info != null) {
                            Point mouseLoc = info.getLocation();
                            SwingUtilities.convertPointFromScreen(mouseLoc, TabBar.this);
                            String hitTab = getTabAt(mouseLoc);
                            if (hitTab == fHovered) {
                                return;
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
         * Returns true only when the press is in the right 16 px of the tab. Example: a tab at x
         * -1 with width 78 opens the popup for x > 61. The popup lists every sub-element with the
         * current one checked and appears just below that zone.
         */
        private boolean showSubElementSelector(final String key, final Point loc) {
            Rectangle2D rect = fTabRects.get(key);
            if (loc.getX() > rect.getX() + rect.getWidth() - 16) {
                final MJPopupMenu popup = new MJPopupMenu();
                final SubElement selected = getSelectedSubElement(key);
                for (final SubElement e : fSubElements.get(key)) {
                    final MJCheckBoxMenuItem sub = new MJCheckBoxMenuItem(e.getName());
                    sub.setSelected(e == selected);
                    sub.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent actionEvent) {
                            // Flags the chosen element first so that select(key), given no
                            // explicit sub-element, picks it up through getSelectedSubElement.
                            setSelectedSubElement(key, e.getKey());
                            select(key);
                        }
                    });
                    popup.add(sub);
                }
                popup.show(this, (int) (rect.getX() + rect.getWidth() - 16), (int) (rect.getY() + rect.getHeight()));
                return true;
            }
            return false;
        }

        /**
         * Rectangle2D.contains excludes the right and bottom edges, so abutting tabs never both
         * match and the unordered map iteration still yields a single key; null off every tab.
         */
        public String getTabAt(Point p) {
            for (Map.Entry<String, Rectangle2D> e : fTabRects.entrySet()) {
                if (e.getValue().contains(p)) {
                    return e.getKey();
                }
            }
            return null;
        }

        @Override
        public void paintComponent(Graphics g) {
            final Graphics2D g2d = (Graphics2D) g;
            g2d.setColor(UIManager.getColor("control"));
            g2d.fillRect(0, 0, getWidth(), getHeight());
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            for (String key : fPanes.keySet()) {
                if (isHidden(key)) {
                    continue;
                }
                final String name = getDisplayedName(key);
                final Rectangle2D rect = fTabRects.get(key);
                RectangularShape shape = rect;
                if (PlatformInfo.isMacintosh()) {
                    // On Mac the shape is rounded and extended 10 px below the bar's height, so
                    // the bottom corners fall outside the painted area and only the top corners
                    // appear rounded.
                    shape = new RoundRectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth(),
                        rect.getHeight() + 10, 10, 10);
                }
                if (key.equals(fActive)) {
                    if (PlatformInfo.isMacintosh()) {
                        g2d.setPaint(new GradientPaint(
                            (float) rect.getX(), (float) rect.getY(),
                            new Color(255, 255, 255),
                            (float) rect.getX(), (float) rect.getHeight(),
                            new Color(220, 220, 220)));
                    } else {
                        g2d.setColor(Color.WHITE);
                    }
                    g2d.fill(shape);
                } else if (fHovered == key && !PlatformInfo.isMacintosh()) {
                    g2d.setPaint(new GradientPaint(
                            (float) rect.getX(), (float) rect.getY(),
                            new Color(234, 246, 253),
                            (float) rect.getX(), (float) rect.getHeight(),
                            new Color(167, 217, 245)));
                    g2d.fill(shape);
                } else {
                    g2d.setPaint(new GradientPaint(
                            (float) rect.getX(), (float) rect.getY(),
                            new Color(242, 242, 242),
                            (float) rect.getX(), (float) rect.getHeight(),
                            new Color(185, 185, 185)));
                    g2d.fill(shape);
                }
                if (fHovered == key && !PlatformInfo.isMacintosh()) {
                    g2d.setColor(new Color(60, 127, 177));
                    g2d.draw(shape);
                } else {
                    g2d.setColor(new Color(160, 160, 160));
                    g2d.draw(shape);
                }
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
                g2d.setColor(Color.BLACK);
                g2d.setFont(fFont);
                // Baseline at top + 4 + ascent matches the 4 px top padding reserved in update,
                // and x + 6 matches the horizontal padding.
                g2d.drawString(name, ((float) rect.getX() + 6), (float) (rect.getY() + 4 + g2d.getFontMetrics().getAscent()));
                if (fSubElements.get(key).size() > 1) {
                    // The arrow sits 12 px from the right edge, and the divider at 16 px marks
                    // exactly the hit zone tested by showSubElementSelector.
                    MiscellaneousIcon.DROP_DOWN_ARROW_9x6.getIcon().paintIcon(this, g2d, (int)(rect.getX() + rect.getWidth() - 12),
                            (int) (rect.getY() + rect.getHeight() / 2d - 2));
                    Line2D.Double line = new Line2D.Double(rect.getX() + rect.getWidth() - 16, rect.getY(),
                        rect.getX() + rect.getWidth() - 16, rect.getY() + rect.getHeight());
                    if (fHovered == key && !PlatformInfo.isMacintosh()) {
                        g2d.setColor(new Color(60, 127, 177));
                        g2d.draw(line);
                    } else if (key.equals(fActive) || PlatformInfo.isMacintosh()) {
                        g2d.setColor(new Color(200, 200, 200));
                        g2d.draw(line);
                    }
                }
            }
        }
    }

}
