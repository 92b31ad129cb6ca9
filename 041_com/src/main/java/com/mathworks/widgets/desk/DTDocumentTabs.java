package com.mathworks.widgets.desk;

import com.jidesoft.swing.Gripper;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.desktop.overlay.OverlayConstraints;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.IconUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.mwswing.MJScrollBar;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleStringTrimmer;
import com.mathworks.mwswing.UIEventLogger;
import com.mathworks.mwswing.WeakPropertyChangeCoupler;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.plaf.DropDownButtonUI;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.TSLookAndFeel;
import com.mathworks.util.Disposable;
import com.mathworks.util.Disposer;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ButtonUI;

import org.jdesktop.animation.timing.interpolation.Interpolator;
import org.jdesktop.animation.timing.interpolation.SplineInterpolator;

/**
 * This is a layered pane holding one tab per document, a grip, an overflow button and an optional
 * new-document tab. Children use a null layout and are placed by doLayout from the bounds computed
 * in computeTabBounds. Layers set the drawing order: DEFAULT_LAYER for unselected tabs,
 * PALETTE_LAYER for the selected one, DRAG_LAYER for a tab being dragged, and EDIT_LAYER while a
 * title is edited.
 */
public class DTDocumentTabs extends MJLayeredPane {
    // Container to which this panel belongs.
    private final DTDocumentContainer fDocumentContainer;
    // Properties for this panel.
    private DTDocumentTabsProperties fProperties;
    // Edge along which this panel resides.
    private int fEdge = DEFAULT_EDGE;
    // Maximum allowable width of panel.
    private int fMaxWidth = DEFAULT_MAX_WIDTH;
    // Minimum width for a "normal" tab.
    private int fMinTabWidth = DEFAULT_MIN_TAB_WIDTH;
    // Shrink tabs (down to minimum width) rather than eliding titles?
    private boolean fShrinkTabsToFit = DEFAULT_SHRINK_TO_FIT;
    // Comparator to be used in sorting.
    private Comparator<DTClient> fComparator;
    // Draw closed or open tabs when possible?
    private boolean fDrawClosedTabs;
    // Grip at left.
    private Gripper fGrip;
    // Button for scrolling in overflow case.
    private OverflowButton fOverflowButton;
    // Special tab for creating new documents.
    private Tab fNewDocumentTab;
    // Most recently added tab.
    private Tab fJustAddedTab;
    // Tab wrappers for documents.
    private List<Tab> fTabList = new ArrayList<Tab>();
    // Range of tabs currently showing.
    private Range fShowingTabRange;
    // Is the initial width being adjusted?
    private boolean fIsAdjustingWidth;
    // Is an initial title being edited in place?
    private boolean fIsEditingTitle;
    // Is the panel's container appearing focused?
    private boolean fAppearFocused;
    // Thing that is dragging tabs around for rearrangement of order.
    private TabDragger fTabDragger;
    // Animated addition(s) of document tab(s) in progress?
    private PendingAdditions fPendingAdditions;
    // Animated removal(s) of document tab(s) in progress?
    private PendingRemovals fPendingRemovals;
    // Animator for movement of document tabs.
    private final Animator fAnimator = new Animator();
    // Object to interface with drag-and-drop system.
    private DropTarget fDropTarget;
    // Amount by which horizontally adjacent tabs overlap.
    private int fHorizontalOverlap;
    private int fVerticalOverlap;
    // Amount of horizontal overlap exceeding twice the corner-radius (when tabs open).
    private int fExcessHorizontalOverlap;
    // Document whose tab is being selected.
    private Tab fSelectingTab;
    // Listeners to changes in edge.
    private final List<EdgeListener> fEdgeListeners = new ArrayList<EdgeListener>();
  
    // Whether document tab addition/removal is animated.
    private static boolean sAnimationEnabled;

    // Edge values.
    static final int HIDDEN = -1;
    static final int DEFAULT_EDGE = SwingConstants.NORTH;

    // Default tab size settings.
    static final boolean DEFAULT_SHRINK_TO_FIT = false;
    /**
     * Sizes in this class pass through ResolutionUtils.scaleSize. Worked examples in these
     * comments assume a scale of 1.
     */
    static final int DEFAULT_MAX_WIDTH = ResolutionUtils.scaleSize(250);
    static final int DEFAULT_MIN_TAB_WIDTH = ResolutionUtils.scaleSize(100);
  
    // Minimum width of panel when vertical.
    private static final int MIN_WIDTH_WHEN_VERTICAL = ResolutionUtils.scaleSize(64);
  
    // Margins (before rotation to an orientation).
    private static final int VERTICAL_OPEN_MARGIN = 3;
    private static final int HORIZONTAL_OPEN_MARGIN = 0;
    private static final int CLOSED_SIDE_MARGIN = 0;
  
    // Corner radius, highlight radius and margins around text.
    private static final int CORNER_RADIUS = ResolutionUtils.scaleSize(9);
    private static final int HIGHLIGHT_RADIUS = ResolutionUtils.scaleSize(120);
    private static final int HORIZONTAL_TEXT_MARGIN = ResolutionUtils.scaleSize(2);
    private static final int VERTICAL_TEXT_MARGIN = ResolutionUtils.scaleSize(1);

    // Overlap of adjacent tabs when open and when closed.
    private static final int OPEN_HORIZONTAL_OVERLAP = 5*CORNER_RADIUS/2;
    /**
     * With a corner radius of 9, open tabs overlap 22 pixels horizontally (45/2 truncated) and 19
     * pixels vertically.
     */
    private static final int OPEN_VERTICAL_OVERLAP = 2*CORNER_RADIUS+1;

    /**
     * Closed tabs overlap by one pixel so that neighbouring outlines share a single line.
     */
    private static final int CLOSED_HORIZONTAL_OVERLAP = 1;
    private static final int CLOSED_VERTICAL_OVERLAP = 1;
  
    // Constants for showing pop-up menu.
    private static final int POPUP_SCREEN_MARGIN = ResolutionUtils.scaleSize(50);
    /**
     * A list may open above the button only if there is at least this much more room above than
     * below.
     */
    private static final int POPUP_BELOW_BIAS = ResolutionUtils.scaleSize(100);

    // Minimum room for a tab's contents.
    private static final int MINIMUM_TAB_MARGIN = ResolutionUtils.scaleSize(3);

    // Gap between "info" icon and title text.
    private static final int ICON_TEXT_GAP = ResolutionUtils.scaleSize(6);

    // Constants for determining threshold of drag.
    private static final int PARALLEL_DRAG_THRESHOLD = 5;
    /**
     * This is how many pixels beyond the panel the mouse must go before it counts as having left.
     */
    private static final int SMALL_DRAG_OFF_THRESHOLD = 6;
    /**
     * After a reorder, this is the distance beyond the panel, across the bar, needed to drag a tab
     * off.
     */
    private static final int LARGE_DRAG_OFF_THRESHOLD = 50;
  
    private static final Color SELECTED_LIGHT_COLOR = new Color(0xff, 0xff, 0xff);
    private static final Color SELECTED_DARK_COLOR = new Color(0xf5, 0xf5, 0xf8);
    private static final Color FOCUSED_DARK_COLOR = new Color(0xdd, 0xe7, 0xef);
    private static final Color DESELECTED_LIGHT_COLOR = new Color(0xe2, 0xe2, 0xe2);
    private static final Color DESELECTED_DARK_COLOR = new Color(0xd8, 0xd8, 0xd8);
    private static final Color OUTLINE_COLOR = new Color(0x94, 0x94, 0x94);
    static final Color FOCUSED_OUTLINE_COLOR = new Color(0x31, 0x65, 0x9c);
    private static final Color SELECTED_TEXT_COLOR = Color.black;
    private static final Color DESELECTED_TEXT_COLOR = new Color(0x40, 0x40, 0x40);
    private static final Color HIGHLIGHT_CENTER_COLOR = new Color(0xff, 0xff, 0xff, 0x80);
    private static final Color HIGHLIGHT_EDGE_COLOR = new Color(0xff, 0xff, 0xff, 0x20);

    /**
     * A tab whose title is being edited is raised to POPUP_LAYER, so a widened editor is not
     * covered by other tabs.
     */
    private static final Integer EDIT_LAYER = POPUP_LAYER;

    private static final String ANIMATION_PREFERENCE = "AnimateDocumentTabs";

    // Install the look-and-feel and track the animation preference.
    static {
        // The look-and-feel is installed before any tab UI is created.
        TSLookAndFeel.install();
        sAnimationEnabled = Prefs.getBooleanPref(ANIMATION_PREFERENCE, true);
        // Whenever the preference changes, it overwrites any value set through
        // setAnimationEnabled.
        Prefs.addListener(new PrefListener() {
            public void prefChanged(PrefEvent evt) {
                sAnimationEnabled = Prefs.getBooleanPref(ANIMATION_PREFERENCE, true);
            }
        }, ANIMATION_PREFERENCE);
    }

    // Margins around the overflow button's contents.
    private static final int HORIZONTAL_MARGIN = ResolutionUtils.scaleSize(2);
    private static final int VERTICAL_MARGIN = ResolutionUtils.scaleSize(2);

    // Width and height of arrow used on overflow icon.
    private static final int ARROW_WIDTH = ResolutionUtils.scaleSize(7);
    private static final int ARROW_HEIGHT = ResolutionUtils.scaleSize(4);

    private static final int TEXT_ARROW_GAP = 0;
  
    // Interval length for animation in milliseconds.
    private static final int ANIMATION_INTERVAL = 33;

    // Constants for setting animation durations.
    private static final float DURATION_PER_PIXEL = 2500f / Toolkit.getDefaultToolkit().getScreenSize().width;
    /**
     * Move durations are clamped to 250–750 ms. On a 1920-pixel-wide screen DURATION_PER_PIXEL is
     * about 1.3 ms, so moves under about 192 pixels take the minimum and moves over about 576
     * pixels take the maximum. The per-pixel rate is fixed when the class loads.
     */
    private static final int MINIMUM_ANIMATION_DURATION = 250;
    private static final int MAXIMUM_ANIMATION_DURATION = 750;

    // Delay between successive (automated) move steps (for a single document).
    private static final int SUCCESSIVE_MOVE_DELAY = 200;

    /**
     * @return True iff document tab entry/exit animation is enabled.
     */
    public static boolean isAnimationEnabled() {
        return sAnimationEnabled;
    }

    /**
     * Enables/disables document tab entry/exit animation.
     *
     * @param animationEnabled True to enable animation; false to disable it.
     */
    public static void setAnimationEnabled(boolean animationEnabled) {
        // This affects later additions and removals. A later preference change overrides it.
        sAnimationEnabled = animationEnabled;
    }

    /**
     * Creates an initially empty panel of documents for the given parent container.
     */
    DTDocumentTabs(DTDocumentContainer parent) {
        fDocumentContainer = parent;
        // With a null layout, doLayout places every child.
        setLayout(null);
        setOpaque(true);
        setBorder(new CustomBorder());
        setBackground(UIManager.getColor("control"));
        // The overlap must be set before any preferred size is computed.
        updateOverlap();

        fGrip = new Gripper(getGripOrientation(fEdge));
        fGrip.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        add(fGrip);

        fOverflowButton = new OverflowButton();
        // The overflow button stays hidden until some tabs don't fit.
        fOverflowButton.setVisible(false);
        add(fOverflowButton);
    
        // Listeners on this object and sub-components.
        LocalMouseListener listener = new LocalMouseListener();
        addMouseListener(listener);
        addMouseMotionListener(listener);
        // Drags on the panel or on the grip move the whole bar to another edge.
        addDragDetector(new TabsDragDetector());
    }

    /**
     * Adds a tab for the given document.
     *
     * @param document Document being added.
     */
    void addTabForDocument(DTClient document) {
        Tab newTab = new Tab(document);

        // If animation is in progress and no fully-formed addition animation is pending, start/add to
        // one.  We don't interfere with an ongoing individual animation.
        if (fTabList.size() > 0 && shouldAnimate()) {
            // The first tab ever added is never animated. Only the first addition creates a batch
            // and schedules it. Later additions join the batch only while no animation runs;
            // otherwise they are handled by the retargeting below.
            if (fPendingAdditions == null) {
                fPendingAdditions = new PendingAdditions();
                fPendingAdditions.iTabsToAdd.add(newTab);

                // Roll up and launch animation once pending changes are in.
                EventQueue.invokeLater(fPendingAdditions);
            } else if (!fAnimator.isRunning()) {
                fPendingAdditions.iTabsToAdd.add(newTab);
            }
        }
    
        // Put new tab into appropriate place in sequence.
        if (fComparator != null) {
            int targetIndex;
      
            // This is a linear insertion: the new tab goes before the first tab it sorts below, so
            // it lands after any tabs it compares equal to.
            for (targetIndex = 0; targetIndex < fTabList.size(); ++targetIndex) {
                Tab comparedTab = fTabList.get(targetIndex);
        
                // Ignore tabs awaiting pendingRemoval.
                if (fPendingRemovals != null && fPendingRemovals.iTabsToRemove.contains(comparedTab)) {
                    // Tabs waiting to be removed take no part in ordering, though they keep their
                    // slots.
                    continue;
                }

                if (newTab.compareTo(comparedTab) < 0) {
                    break;
                }
            }

            fTabList.add(targetIndex, newTab);
        } else {
            fTabList.add(newTab);
        }

        // If the document is selected, put the tab in the palette layer so as to avoid being hidden
        // by its neighbors; otherwise put it in the default layer.
        if (document.getSelectAction().isSelected()) {
            // PALETTE_LAYER sits above DEFAULT_LAYER, so the selected tab is drawn over the
            // neighbours it overlaps.
            setLayer(newTab, PALETTE_LAYER);
        } else {
            // Within a layer, lower positions are drawn on top. Position size-1 puts the new last
            // tab beneath the earlier ones, which matches refreshTabZOrder.
            setLayer(newTab, DEFAULT_LAYER, fTabList.size()-1);
        }

        add(newTab);
        // Remembered so that the next overflow computation keeps this tab showing if it can.
        fJustAddedTab = newTab;

        // If an animation in progress, modify it and its pending addition.
        if (fAnimator.isRunning()) {
            // doLayout is skipped while an animation runs, so the new layout is computed here and
            // every tab is retargeted toward it.
            computeTabBounds();

            // Set all bounds before any animation setup, so that animation setup gets them right.  Make
            // all tabs visible so that animations can occur in parallel.
            for (Tab tab: fTabList) {
                if (tab.iBounds != null) {
                    tab.setBounds(tab.iBounds);
                    tab.setVisible(true);
                }

                // Set up animated movement of each tab to its new location.
                fAnimator.setupAnimation(tab);
            }

            // A pending addition's done listener makes the new-document tab visible again.
            if (fNewDocumentTab != null) {
                fNewDocumentTab.setVisible(false);
                fAnimator.setupAnimation(fNewDocumentTab);
            }
        }
    }
  
    /**
     * Removes the tab for the given document.
     *
     * @param document Document whose tab is to be removed.
     */
    void removeTabForDocument(DTClient document) {
        // If dragging a tab-off, assume we've got this special case under control.
        if (fTabDragger != null && fTabDragger.iHasDraggedOff) {
            // Ending the drag clears fTabDragger, so layout resumes for the remaining tabs.
            fTabDragger.endDrag();
        }

        // Terminate any ongoing animation and/or any pending addition animations.
        if (fAnimator.isRunning()) {
            fAnimator.stop();
        }

        // This cancels a queued addition batch; its run method sees null and returns.
        fPendingAdditions = null;

        // Scan to find tab matching given document.
        Tab matchingTab = null;

        // Tabs are matched by document identity, not by equals.
        for (Tab tab: fTabList) {
            if (tab.iDocument == document) {
                matchingTab = tab;
                break;
            }
        }

        // Documents without a tab are ignored.
        if (matchingTab == null) {
            return;
        }

        // Create a pending removal if appropriate; otherwise, remove tab immediately.
        if (shouldAnimate() && fTabList.size() > 1) {
            // Removals within one event batch are gathered and animated together. The last
            // remaining tab is always removed at once.
            if (fPendingRemovals == null) {
                fPendingRemovals = new PendingRemovals();
                fPendingRemovals.iTabsToRemove.add(matchingTab);
                EventQueue.invokeLater(fPendingRemovals);
            } else {
                fPendingRemovals.iTabsToRemove.add(matchingTab);
            }
        } else {
            removeTabNow(matchingTab);
        }
    }
  
    /**
     * Removes all document tabs immediately.
     */
    void removeAllTabs() {
        // Terminate any ongoing animation and/or any pending addition animations.
        if (fAnimator.isRunning()) {
            fAnimator.stop();
        }

        fPendingAdditions = null;

        // Tidy all tabs rather than animating them.
        for (Tab tab: fTabList) {
            // Each tab is detached from the panel and has its listeners released before the list
            // is cleared.
            remove(tab);
            tab.dispose();
        }

        fTabList.clear();
    }
  
    /**
     * Move the tab corresponding to a specified document.
     *
     * @param document  Document whose tab is to be moved.
     * @param direction Direction in which to move the tab.
     */
    void moveTab(DTClient document, DTDocumentTabs.Motion direction) {
        // Identify the tab in question.
        int indexFrom;
        for (indexFrom = 0; indexFrom < fTabList.size(); ++indexFrom) {
            if (fTabList.get(indexFrom).iDocument == document) break;
        }
        // Documents without a tab are ignored.
        if (indexFrom == fTabList.size()) return;
    
        // Get the index to which the tab is to be moved.
        int indexTo = -1;

        // indexTo stays -1 when the tab is already at the requested end, so nothing moves.
        switch (direction) {
        case BACK:
            if (indexFrom > 0) {
                indexTo = indexFrom - 1;
            }

            break;
        case FORWARD:
            if (indexFrom < fTabList.size() - 1) {
                indexTo = indexFrom + 1;
            }

            break;
        case TO_BEGINING:
            if (indexFrom > 0) {
                indexTo = 0;
            }

            break;
        case TO_END:
            if (indexFrom < fTabList.size() - 1) {
                indexTo = fTabList.size() - 1;
            }

            break;
        }

        // Change the tab ordering.
        if (indexTo >= 0) {
            moveTab(indexFrom, indexTo);
        }
    }

    /**
     * Moves a given tab to a new location.
     * 
     * @param indexFrom Index of tab being moved.
     * @param indexTo   Index to which tab is moved.
     */
    public void moveTab(int indexFrom, int indexTo) {
        // Both indices must lie within fTabList. Layout and painting are only requested here, so
        // positions change on the next doLayout.
        Tab tab = fTabList.remove(indexFrom);

        fTabList.add(indexTo, tab);

        revalidate();
        repaint();
    }
  
    /**
     * Provides a list of the documents represented here.
     *
     * @return A list of DTClient documents for which tabs are shown here.
     */
    List<DTClient> getDocuments() {
        // Tabs waiting for an animated removal are left out, so callers see the set of documents
        // as it will be after removal.
        List<Tab> tabs = fTabList;
    
        // If some tabs are awaiting removal, construct reduced list of tabs.
        if (fPendingRemovals != null) {
            tabs = new ArrayList<Tab>(fTabList);
            tabs.removeAll(fPendingRemovals.iTabsToRemove);
        }

        // Transform tab list to a document list and return.
        List<DTClient> documents = new ArrayList<DTClient>(tabs.size());

        for (Tab tab: tabs) {
            documents.add(tab.iDocument);
        }

        return documents;
    }
  
    /**
     * Sets creating new document action.
     *
     * @param newDocumentAction New document action.
     */
    void setNewAction(Action newDocumentAction) {
        if (newDocumentAction != null) {
            // The icon is set on a ChildAction wrapper, so the action passed in keeps its own
            // icon.
            newDocumentAction = new ChildAction(newDocumentAction);
            newDocumentAction.putValue(Action.SMALL_ICON, IconUtils.changeIconColor(MiscellaneousIcon.ADD_ENTRY.getIcon(), DESELECTED_TEXT_COLOR));
        }
        
        // A null action removes the new-document tab. A non-null one reuses the existing tab if
        // there is one.
        if (fNewDocumentTab != null) {
            if (newDocumentAction != null) {
                fNewDocumentTab.setAction((MJAbstractAction)newDocumentAction);
            } else {
                remove(fNewDocumentTab);
                fNewDocumentTab = null;
            }
        } else if (newDocumentAction != null) {
            fNewDocumentTab = new Tab((MJAbstractAction)newDocumentAction);
            // Position 1000 puts this tab beneath every document tab in the default layer, since
            // lower positions draw on top.
            setLayer(fNewDocumentTab, DEFAULT_LAYER, 1000);
            add(fNewDocumentTab);
        }
    }
  
    /**
     * @return True iff the gripper is visible.
     */
    boolean isGripVisible() {
        return fGrip.isVisible();
    }

    /**
     * Sets the visibility of the gripper.
     *
     * @param visible True to set visible; false to set invisible.
     */
    void setGripVisible(boolean visible) {
        if (visible != fGrip.isVisible()) {
            fGrip.setVisible(visible);
            revalidate();
            repaint();
        }
    }
  
    /**
     * Sets the draw-closed-tabs flag.
     *
     * @param drawClosedTabs Draw full tabs, rather than ones with curved ends?
     */
    void setDrawClosedTabs(boolean drawClosedTabs) {
        if (drawClosedTabs != fDrawClosedTabs) {
            fDrawClosedTabs = drawClosedTabs;
            // The overlap depends on the tab style, so it is recomputed before layout.
            updateOverlap();
            revalidate();
            repaint();
        }
    }

    /**
     * @return The edge at which the document tabs are located; or '-1' if none.
     */
    int getEdge() {
        // A hidden panel reports -1, while fEdge keeps the last visible edge so that showing the
        // panel again restores it.
        return isVisible() ? fEdge : -1;
    }

    /**
     * Sets the edge at which the document tabs are located.
     *
     * @param edge Edge at which the document tabs are located; '-1' if none.
     */
    void setEdge(final int edge) {
        // Comparing against getEdge makes hiding an already hidden panel a no-op.
        if (edge != getEdge()) {
            // Visibility changes first, so listeners get -1 from getEdge when the panel is being
            // hidden.
            setVisible(edge != HIDDEN);

            // HIDDEN never overwrites fEdge.
            if (edge != HIDDEN) {
                fEdge = edge;
                fGrip.setOrientation(getGripOrientation(edge));
            }

            // Listeners receive -1 when the bar has been hidden.
            for (EdgeListener listener: fEdgeListeners) {
                listener.tabsMoved(this, getEdge());
            }

            revalidate();

            for (Tab tab:fTabList) {
                tab.revalidate();   // Causes tab to be re-painted correctly.
                tab.repaint();
            }

            if (fNewDocumentTab != null) {
                fNewDocumentTab.revalidate();   // Causes tab to be re-painted correctly.
                fNewDocumentTab.repaint();
            }

            repaint();

            // The properties record fEdge, which is still the last visible edge when the panel is
            // hidden.
            if (fProperties != null) {
                fProperties.setEdge(fEdge);
            }
        }
    }
  
    /**
     * Adds a listener for changes to edge.
     *
     * @param listener Listener for changes to edge.
     */
    void addEdgeListener(EdgeListener listener) {
        fEdgeListeners.add(listener);
    }
  
    /**
     * Removes a listener for changes to edge.
     *
     * @param listener Listener for changes to edge.
     */
    void removeEdgeListener(EdgeListener listener) {
        fEdgeListeners.remove(listener);
    }
  
    /**
     * @return The minimum width for tabs.
     */
    int getMinTabWidth() {
        return fMinTabWidth;
    }

    /**
     * Sets the minimum width for tabs.
     *
     * @param minTabWidth The minimum width for tabs.
     */
    void setMinTabWidth(int minTabWidth) {
        if (minTabWidth != fMinTabWidth) {
            fMinTabWidth = minTabWidth;
            revalidate();
            repaint();

            if (fProperties != null) {
                fProperties.setMinWidth(minTabWidth);
            }
        }
    }

    /**
     * @return The maximum width for tabs.
     */
    int getMaxWidth() {
        return fMaxWidth;
    }

    /**
     * Sets the maximum width for tabs.
     *
     * @param maxWidth The maximum width for tabs.
     */
    void setMaxWidth(int maxWidth) {
        if (maxWidth != fMaxWidth) {
            fMaxWidth = maxWidth;
            revalidate();
            repaint();

            if (fProperties != null) {
                fProperties.setMaxWidth(maxWidth);
            }
        }
    }

    /**
     * @return True iff wider tabs should be shrunk down to fit.
     */
    boolean shrinkTabsToFit() {
        return fShrinkTabsToFit;
    }

    /**
     * Sets whether wider tabs are to be shrunk down to fit.
     *
     * @param shrinkTabsToFit True iff wider tabs should be shrunk down to fit.
     */
    void setShrinkTabsToFit(boolean shrinkTabsToFit) {
        if (shrinkTabsToFit != fShrinkTabsToFit) {
            fShrinkTabsToFit = shrinkTabsToFit;
            revalidate();
            repaint();

            if (fProperties != null) {
                fProperties.setShrinkToFit(shrinkTabsToFit);
            }
        }
    }

    /**
     * Returns the comparator to be used in sorting of tabs.
     *
     * @return The comparator to be used in sorting of tabs (null if undefined).
     */
    Comparator<DTClient> getComparator() {
        return fComparator;
    }

    /**
     * Sets the comparator to be used in sorting of tabs.
     *
     * @param comparator The comparator to be used in sorting of tabs (null if undefined).
     */
    void setComparator(Comparator<DTClient> comparator) {
        // Comparators are compared by reference.
        if (fComparator != comparator) {
            fComparator = comparator;
    
            // A null comparator keeps the current order rather than sorting.
            if (comparator != null) {
                // Collections.sort is stable and uses Tab.compareTo, so tabs the comparator treats
                // as equal keep their relative order.
                Collections.sort(fTabList);
                revalidate();
                repaint();
            }
    
            if (fProperties != null) {
                fProperties.setComparator(comparator);
            }
        }
    }
  
    /**
     * Sets the properties used in this document panel.
     *
     * @param properties Properties used in this document panel.
     */
    void setProperties(DTDocumentTabsProperties properties) {
        // fProperties is assigned first, so each setter below writes its value back into it. The
        // edge taken from the properties may hide the panel.
        fProperties = properties;
        setEdge(properties.getEdge());
        setShrinkTabsToFit(fProperties.getShrinkToFit());
        setMaxWidth(properties.getMaxWidth());
        setMinTabWidth(properties.getMinWidth());
        setComparator(properties.getComparator());
    }
  
    /**
     * Returns the property set for this tabs container.
     *
     * @return The property set for this tabs container (or null if not defined).
     */
    DTDocumentTabsProperties getProperties() {
        return fProperties;
    }
  
    /**
     * Sets whether this is to appear focused or not.
     * 
     * @param appearFocused True to make the tabs appear focused; false to make them appear unfocused.
     */
    void setAppearFocused(boolean appearFocused) {
        if (fAppearFocused != appearFocused) {
            fAppearFocused = appearFocused;
            repaint();
        }
    }
  
    /**
     * Returns whether the initial width is being adjusted.
     *
     * @return True iff the initial width is being adjusted.
     */
    boolean isAdjustingWidth() {
        return fIsAdjustingWidth;
    }
  
    /**
     * Adds a listener for registered drop-targets.
     *
     * @param listener Listener for registered drop-targets.
     */
    void addDropTargetListener(DropTargetListener listener) throws TooManyListenersException {
        // The DropTarget is created on the first listener. DropTarget accepts a single listener
        // and throws TooManyListenersException when a second is added.
        if (fDropTarget == null) {
            fDropTarget = new DropTarget();
            fDropTarget.setComponent(this);
        }
    
        fDropTarget.addDropTargetListener(listener);
    }
  
    /**
     * Removes a listener for registered drop-targets.
     *
     * @param listener Listener for registered drop-targets.
     */
    void removeDropTargetListener(DropTargetListener listener) {
        if (fDropTarget != null) {
            fDropTarget.removeDropTargetListener(listener);            
        }
    }
  
    /**
     * Removes a specified tab immediately.
     *
     * @param aTab Tab targeted for removal.
     */
    private void removeTabNow(Tab aTab) {
        // The tab is detached from the panel and drops its listeners before it leaves the list.
        remove(aTab);
        aTab.dispose();
        fTabList.remove(aTab);
    }
    
    /**
     * Adds the given drag-detector to this overall object and to sub-components.
     *
     * @param dragDetector Drag detector.
     */
    private void addDragDetector(MouseInputListener dragDetector) {
        addMouseListener(dragDetector);
        addMouseMotionListener(dragDetector);
        fGrip.addMouseListener(dragDetector);
        fGrip.addMouseMotionListener(dragDetector);
    }

    /**
     * @return The desktop to which this belongs.
     */
    private Desktop getDesktop() {
        return fDocumentContainer.getDesktop();
    }

    /**
     * @return Action for closing all documents except for a specified one (or null).
     */
    private Action getCloseAllExceptAction(DTClient document) {
        Action action = fDocumentContainer.getCloseAllExceptAction(document);

        // A TargetedAction with no targets is reported as null, so its menu item is left out.
        if (action instanceof TargetedAction && !((TargetedAction)action).hasAnyTargets()) {
            action = null;
        }

        return action;
    }

    /**
     * @return Action for closing all documents immediately.
     */
    private Action getCloseAllAction() {
        Action action = fDocumentContainer.getCloseAllAction();

        // The same rule applies here: an action with no targets yields no menu item.
        if (action instanceof TargetedAction && !((TargetedAction)action).hasAnyTargets()) {
            action = null;
        } else {
            // Wrap the action in a child-action so that we can set its name independently without
            // having to touch the original.
            ChildAction childAction = new ChildAction(fDocumentContainer.getCloseAllAction());
            // The name comes from the desktop's string resources.
            childAction.setName(fDocumentContainer.getDesktop().getString("action.CloseAll"));
            action = childAction;
        }
    
        return action;
    }

    /**
     * @return Action for closing selected documents immediately.
     */
    private Action getCloseSelectAction() {
        Action action = fDocumentContainer.getCloseSelectAction();
        
        if (action instanceof TargetedAction && !((TargetedAction)action).hasAnyTargets()) {
            action = null;
        }
    
        return action;
    }

    /**
     * @return Action for alphabetizing the document.
     */
    private Action getAlphabetizeAction() {
        return fDocumentContainer.getGroup().getAlphabetizeAction();
    }

    /**
     * Computes the preferred size of the tab bar.
     *
     * @return The preferred size of the tab bar.
     */
    public Dimension getPreferredSize() {
        Insets insets = getInsets();
        Dimension size = new Dimension(0, 0);

        // Along the bar's axis, sizes add up; across it, the largest one wins. One overlap is
        // subtracted per child other than the grip and overflow button, which are always children.
        if (getOrientation(fEdge) == SwingConstants.HORIZONTAL) {
            // Add in widths of grip and "new doc" button.
            if (fGrip.isVisible()) {
                size.width += fGrip.getPreferredSize().width;
            }

            if (fNewDocumentTab != null) {
                Dimension buttonSize = fNewDocumentTab.getPreferredSize();
                size.width += buttonSize.width;

                if (buttonSize.height > size.height) {
                    size.height = buttonSize.height;
                }
            }

            // Assume all tabs are of the same (general) height.
            for (Tab tab: fTabList) {
                Dimension tabSize = tab.getPreferredSize();
                size.width += tabSize.width;

                if (tabSize.height > size.height) {
                    size.height = tabSize.height;
                }
            }

            // Adjust width to account for overlap.
            size.width -= (getComponentCount() - 2) * fHorizontalOverlap;
        } else {
            // Add in heights of grip and "new doc" button.
            if (fGrip.isVisible()) {
                size.height += fGrip.getPreferredSize().height;
            }

            if (fNewDocumentTab != null) {
                Dimension buttonSize = fNewDocumentTab.getPreferredSize();
                size.height += buttonSize.height;

                if (buttonSize.width > size.width) {
                    size.width = buttonSize.width;
                }
            }
      
            // Assume all tabs are of the same (general) height.
            for (Tab tab: fTabList) {
                Dimension tabSize = tab.getPreferredSize();
                size.height += tabSize.height;

                if (tabSize.width > size.width) {
                    size.width = tabSize.width;
                }
            }

            // Adjust height to account for overlap.
            size.height -= (getComponentCount() - 2) * fVerticalOverlap;
        }
    
        size.width += insets.left+insets.right;
        size.height += insets.top+insets.bottom;

        // Don't exceed max width.
        if (size.width > fMaxWidth) {
            // The cap applies in both orientations. The vertical width drag lifts it temporarily
            // so it can read the uncapped width.
            size.width = fMaxWidth;
        }

        return size;
    }
  
    /**
     * Lays out the document tabs.
     */
    public void doLayout() {
        // Ignore if simultaneously dragging, animating or editing a title.
        if (fTabDragger != null || fIsEditingTitle || fAnimator.isRunning() || fPendingAdditions != null || fPendingRemovals != null) {
            // Whatever is dragging, animating or editing owns the tab bounds, and each of those
            // paths revalidates when it finishes.
            return;
        }

        int panelWidth = getWidth();
        int panelHeight = getHeight();
    
        // There is nothing to lay out before the panel has a size.
        if (panelWidth == 0 || panelHeight == 0) {
            return;
        }

        // Allow for border.
        Insets insets = getInsets();
        int availableHeight = panelHeight-insets.top-insets.bottom;
        Dimension gripSize = fGrip.isVisible() ? fGrip.getPreferredSize() : new Dimension(0, 0);
    
        // Place document tabs and/or new-document button.
        int x = insets.left;
        int y = insets.top;

        // Determine whether an overflow button is appropriate.  As we size and place the tabs, we'll
        // potentially leave room for it.
        fShowingTabRange = computeTabBounds();
        // The overflow button shows exactly when some tabs don't fit, and its count is the number
        // of hidden tabs.
        fOverflowButton.setVisible(fShowingTabRange != null);
    
        if (fShowingTabRange != null) {
            fOverflowButton.setCount(fTabList.size() - fShowingTabRange.count());
        }

        if (getOrientation(fEdge) == SwingConstants.HORIZONTAL) {
            // Lay out grip and overflow button.
            int gripY = fEdge == SwingConstants.NORTH ? 0 : 0;
            fGrip.setBounds(x, gripY, gripSize.width, panelHeight - gripY - 1);
            x += gripSize.width;

            if (fOverflowButton.isVisible()) {
                Dimension buttonSize = fOverflowButton.getPreferredSize();
                gripY += (availableHeight - buttonSize.height) / 2;
                fOverflowButton.setBounds(x, gripY, buttonSize.width, buttonSize.height);
            }
        } else {
            // Lay out grip (and overflow button if needed).
            if (!fOverflowButton.isVisible()) {
                // In both vertical cases the grip leaves VERTICAL_OPEN_MARGIN+1 pixels uncovered
                // on the documents side. That strip is where LocalMouseListener offers the resize
                // cursor.
                fGrip.setBounds((fEdge == SwingConstants.WEST ? 0 : VERTICAL_OPEN_MARGIN+1), y, panelWidth-VERTICAL_OPEN_MARGIN-1, gripSize.height);
                y += gripSize.height;
            } else {
                Dimension buttonSize = fOverflowButton.getPreferredSize();

                // The overflow button sits on the outer side: at the left for WEST and at the
                // right for EAST, with the grip centred beside it.
                if (fEdge == SwingConstants.WEST) {
                    fOverflowButton.setBounds(0, 0, buttonSize.width, buttonSize.height);
                    fGrip.setBounds(fOverflowButton.getX()+buttonSize.width, y+(buttonSize.height-gripSize.height)/2,
                                    panelWidth-VERTICAL_OPEN_MARGIN-1-buttonSize.width, gripSize.height);
                } else {
                    fGrip.setBounds(VERTICAL_OPEN_MARGIN+1, y+(buttonSize.height-gripSize.height)/2,
                                    panelWidth-VERTICAL_OPEN_MARGIN-1-buttonSize.width, gripSize.height);
                    fOverflowButton.setBounds(fGrip.getX()+fGrip.getWidth(), 0, buttonSize.width, buttonSize.height);
                }

                y += buttonSize.height;
            }
        }

        // Place the tabs at the bounds computed in computeTabBounds(), hiding those out of range.
        for (int i = 0; i < fTabList.size(); ++i) {
            Tab tab = fTabList.get(i);
            // A null range means every tab fits and is shown.
            boolean visibility = fShowingTabRange == null || fShowingTabRange.contains(i);
            tab.setVisible(visibility);
    
            if (visibility) {
                // Hidden tabs keep their old component bounds; only their iBounds is updated.
                tab.setBounds(tab.iBounds);
            }
        }
  
        if (fNewDocumentTab != null) {
            fNewDocumentTab.setBounds(fNewDocumentTab.iBounds);
        }
    }
  
    /**
     * Paints the child components of this panel.
     */
    public void paintChildren(Graphics g) {
        // If not animating, paint as usual.
        if (!fAnimator.isRunning() && fTabDragger == null) {
            // A plain paint is enough when nothing is moving.
            super.paintChildren(g);
            return;
        }
    
        // If animating, make sure that new-doc button isn't painted beneath visible tabs.
        Graphics2D g2D = (Graphics2D)g;   
        Shape originalClip = g2D.getClip();
    
        // The clip starts past the overflow button, or past the grip when there is no button, so
        // sliding tabs never draw over them.
        Component leadComponent = fOverflowButton.isVisible() ? (Component)fOverflowButton : 
                                           (fGrip.isVisible() ? (Component)fGrip : null);
        boolean newTabVisible = fNewDocumentTab != null && fNewDocumentTab.isVisible();

        if (getOrientation(fEdge) == SwingConstants.HORIZONTAL) {
            int startX = leadComponent == null ? 0 : leadComponent.getX()+leadComponent.getWidth()+2;
            // The clip stops halfway into the new-document tab, so tabs sliding toward it are cut
            // off beneath it instead of covering it.
            int endX = newTabVisible ? fNewDocumentTab.getX()+fNewDocumentTab.getWidth()/2 : getWidth();
            g2D.clip(new Rectangle(startX, 0, endX-startX, getHeight()));
        } else {
            int startY = leadComponent == null ? 0 : leadComponent.getY()+leadComponent.getHeight()+2;
            int endY = newTabVisible ? fNewDocumentTab.getY()+fNewDocumentTab.getHeight()/2 : getHeight();
            g2D.clip(new Rectangle(0, startY, getWidth(), endY-startY));
        }

        // Paint the children within the clip, then paint grip, overflow button and new-doc button on top.
        super.paintChildren(g);
        // The full clip is restored before the lead components and the new-document tab are
        // painted again, this time on top of everything.
        g2D.setClip(originalClip);
    
        // Paint grip and overflow button above the tabs.
        if (fGrip.isVisible()) {
            Graphics gripGraphics = g.create(fGrip.getX(), fGrip.getY(), fGrip.getWidth(), fGrip.getHeight());
            fGrip.paint(gripGraphics);
            gripGraphics.dispose();
        }

        if (fOverflowButton.isVisible()) {
            Graphics overflowGraphics = g.create(fOverflowButton.getX(), fOverflowButton.getY(), fOverflowButton.getWidth(), fOverflowButton.getHeight());
            fOverflowButton.paint(overflowGraphics);
            overflowGraphics.dispose();
        }

        // Paint new-document button.
        if (fNewDocumentTab != null && fNewDocumentTab.isVisible()) {
            Graphics buttonGraphics = g.create(fNewDocumentTab.getX(), fNewDocumentTab.getY(), fNewDocumentTab.getWidth(), fNewDocumentTab.getHeight());    
            fNewDocumentTab.paint(buttonGraphics);
            buttonGraphics.dispose();
        }
    }
    
  
    /**
     * Paints the panel.
     */
    public void paint(Graphics g) {
        // If accommodating heavyweight clients and not on a Mac, paint to an off-screen buffer and
        // then transfer to the screen.
        if (getDesktop().accommodateHeavyweightClients() && !PlatformInfo.isMacintosh()) {   
            int panelWidth = getWidth();
            int panelHeight = getHeight();
            // The offscreen image is opaque RGB, which is consistent with the panel being opaque.
            BufferedImage image = new BufferedImage(panelWidth, panelHeight, BufferedImage.TYPE_INT_RGB);
            Graphics2D offGraphics = (Graphics2D)image.getGraphics();
            offGraphics.setFont(g.getFont());
            offGraphics.setRenderingHints(((Graphics2D)g).getRenderingHints());
            // super.paint draws the border and children into the buffer, which is then copied at
            // 1:1.
            super.paint(offGraphics);
            offGraphics.dispose();
            g.drawImage(image, 0, 0, panelWidth, panelHeight, 0, 0, panelWidth, panelHeight, null);
        } else {
            super.paint(g);
        }
    }

    /**
     * Paints the separating line along the side of the panel facing the documents.
     */
    public void paintComponent(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        Insets insets = getInsets();
        int x = 0;
        int y = 0;
        switch (fEdge) {
            // Each case collapses one axis so that drawLine yields a one-pixel separator on the
            // side facing the documents. NORTH draws along the bottom row, SOUTH along the top
            // inset, EAST along the left inset and WEST along the right edge.
            case SwingConstants.NORTH: y = h = h-insets.bottom-1; break;
            case SwingConstants.SOUTH: y = h = insets.top; break;
            case SwingConstants.EAST: x = w = insets.left; break;
            case SwingConstants.WEST: x = w = w-insets.right-1; break;
        }

        g.setColor(fAppearFocused ? FOCUSED_OUTLINE_COLOR : OUTLINE_COLOR);
        g.drawLine(x, y, w, h);
    }
  
    /**
     * Provides the range of tabs that can be fitted into the space available, always including the
     * selected tab.
     *
     * @return The range of tabs that can be fitted into the space available, or null if all fit.
     */
    private Range computeTabBounds() {
        // Writes target bounds into every tab's iBounds, and into the new-document tab's, without
        // moving any component; callers apply the bounds. It reads fShowingTabRange and may clear
        // fJustAddedTab.
        int docCount = fTabList.size();
        Range overflowRange = null;

        // Compute available size.
        int panelWidth = getWidth();
        int panelHeight = getHeight();
        Insets insets = getInsets();
        int availableWidth = panelWidth-insets.left-insets.right;
        int availableHeight = panelHeight-insets.top-insets.bottom;
        Dimension gripSize = fGrip.isVisible() ? fGrip.getPreferredSize() : new Dimension(0, 0);

        // Initialize default position along principal axis of this orientation.
        int x = insets.left;
        int y = insets.top;
        boolean isHorizontal = getOrientation(fEdge) == SwingConstants.HORIZONTAL;  
    
        // Compute ideal size of tabs or new-doc button (non-breakable widths, mostly).  Initialize bounds.
        for (Tab tab: fTabList) {
            Dimension tabSize = tab.getPreferredSize();
            tab.iBounds = new Rectangle(x, y, tabSize.width, tabSize.height);
        }

        if (fNewDocumentTab != null) {
            Dimension newTabSize = fNewDocumentTab.getPreferredSize();
            fNewDocumentTab.iBounds = new Rectangle(x, y, newTabSize.width, newTabSize.height);
        }

        if (isHorizontal) {
            // Stretch across available height.
            for (Tab tab: fTabList) {
                // Horizontal tabs fill the bar's height. Widths stay at their preferred size until
                // shrinking.
                tab.iBounds.height = availableHeight;
            }

            if (fNewDocumentTab != null) {
                fNewDocumentTab.iBounds.height = availableHeight;
            }

            // Compute total size of all tabs and how much can be taken from any oversize ones.
            int totalWidth = 0;
            int maxReduction = 0;

            for (Tab tab:fTabList) {
                totalWidth += tab.iBounds.width;

                // maxReduction is the most width that shrinking could ever free.
                if (tab.iBounds.width > fMinTabWidth) {
                    maxReduction += (tab.iBounds.width-fMinTabWidth);
                }
            }

            // Account for overlap between tabs (and with the new-doc button).
            int totalOverlap = (docCount-1)*fHorizontalOverlap;

            // The new-document tab adds one more overlap.
            if (fNewDocumentTab != null) {
                totalOverlap += fHorizontalOverlap;
            }

            totalWidth -= totalOverlap;
        
            // Compute room for showing tabs.
            int availableTabWidth = availableWidth - gripSize.width;

            if (fNewDocumentTab != null) {
                availableTabWidth -= fNewDocumentTab.iBounds.width;
            }

            x += gripSize.width;        
        
            // Shrinking happens only when it is enabled. Any overflow that remains is then handled
            // by hiding tabs.
            if (totalWidth > availableTabWidth && fShrinkTabsToFit) {
                // Shrink tabs to fit.
                int shrinkabilityNeeded = totalWidth - availableTabWidth;

                for (Tab tab:fTabList) {
                    int widthExcess = tab.iBounds.width - fMinTabWidth;
          
                    if (widthExcess > 0) {
                        // Each oversize tab gives up a share of the needed width in proportion to
                        // its excess over the minimum. The +1 offsets integer truncation so the
                        // shares add up to at least the need. Example: need 60, total excess 120,
                        // a tab 40 over the minimum loses 60*40/120+1 = 21 pixels. maxReduction
                        // cannot be zero here, because this tab's excess was counted into it.
                        int diff = shrinkabilityNeeded * widthExcess/maxReduction + 1;
                        int newWidth = Math.max(tab.iBounds.width-diff, fMinTabWidth);
                        totalWidth -= tab.iBounds.width-newWidth;
                        tab.iBounds.width = newWidth;
                    }
                }
            }
        
            // Determine whether an overflow button is appropriate, and, if it is, compute a range of tabs that fits
            // in the available space.  The following is not foolproof at all, but attempts to cover all the major
            // cases which need to be considered.
            int docExcess = 0;
        
            // Overflow only applies with two or more tabs. The range starts as every tab and is
            // narrowed from the high end, then from the low end, until the rest fit. Hidden tabs
            // stay in fTabList and are simply positioned outside the visible span.
            if (totalWidth > availableTabWidth && docCount > 1) {
                overflowRange = new Range(0, docCount-1);
                
                // When a range was already showing, tabs outside it are dropped first, so the
                // visible window stays where it was rather than jumping back to the start.
                if (fShowingTabRange != null) {
                    while (overflowRange.iHigh > fShowingTabRange.iHigh && totalWidth > availableTabWidth) {
                        Tab tab = fTabList.get(overflowRange.iHigh);
            
                        // Trimming stops at the selected tab, so the selected tab is always inside
                        // the range even if the result still overflows. The just-added tab is
                        // spared in the same way on this pass.
                        if (tab.isSelected() || tab == fJustAddedTab) break;
            
                        // Hiding a tab frees its width less the overlap it shares with its
                        // neighbour. Example: a 120-pixel tab with a 22-pixel overlap frees 98.
                        int excessReduction = tab.iBounds.width-fHorizontalOverlap;
                        totalWidth -= excessReduction;
                        // docExcess collects the width hidden past the high end. It is later
                        // subtracted from the new-document tab's position, so that tab follows the
                        // last showing tab rather than the last tab in the list.
                        docExcess += excessReduction;
                        --overflowRange.iHigh;
                    }

                    while (overflowRange.iLow < fShowingTabRange.iLow && totalWidth > availableTabWidth) {
                        Tab tab = fTabList.get(overflowRange.iLow);
                        if (tab.isSelected()) break;

                        int excessReduction = tab.iBounds.width-fHorizontalOverlap;
                        totalWidth -= excessReduction;
                        // Tabs hidden at the low end are pushed before the start by pulling x
                        // back, which is why hidden leading tabs end up at negative positions.
                        x -= excessReduction;            
                        ++overflowRange.iLow;
                    }
                }

                // This pass ignores the previous range and can trim the high end down to a single
                // showing tab.
                while (overflowRange.iHigh > overflowRange.iLow && totalWidth > availableTabWidth) {
                    Tab tab = fTabList.get(overflowRange.iHigh);

                    if (tab.isSelected() || tab == fJustAddedTab) break;

                    int excessReduction = tab.iBounds.width-fHorizontalOverlap;
                    totalWidth -= excessReduction;
                    docExcess += excessReduction;
                    --overflowRange.iHigh;
                }

                while (overflowRange.iLow < overflowRange.iHigh && totalWidth > availableTabWidth) {
                    Tab tab = fTabList.get(overflowRange.iLow);

                    if (tab.isSelected()) break;

                    int excessReduction = tab.iBounds.width-fHorizontalOverlap;
                    totalWidth -= excessReduction;
                    x -= excessReduction;
                    ++overflowRange.iLow;
                }

                // Final attempt to fit, now without sparing the just-added tab.
                if (fJustAddedTab != null) {
                    // This is the last resort, where the just-added tab may be hidden as well. The
                    // reference is cleared here, so that tab is spared only until the first layout
                    // that overflows.
                    while (overflowRange.iHigh > overflowRange.iLow && totalWidth > availableTabWidth) {
                        Tab tab = fTabList.get(overflowRange.iHigh);
                        if (tab.isSelected()) break;

                        int excessReduction = tab.iBounds.width-fHorizontalOverlap;
                        totalWidth -= excessReduction;
                        docExcess += excessReduction;
                        --overflowRange.iHigh;
                    }
          
                    fJustAddedTab = null;
                }

                // Showing tabs begin after the overflow button, which doLayout places right after
                // the grip.
                x += fOverflowButton.getPreferredSize().width;
            }
        
            // Place document tabs, and then new-doc button.
            for (Tab tab:fTabList) {
                // Every tab, hidden or not, gets a consecutive position, each one stepping by its
                // width less the overlap. doLayout then shows only the tabs inside the range.
                tab.iBounds.x = x;
                x += tab.iBounds.width-fHorizontalOverlap;
            }

            // Overlap the new-document tab with the last showing tab. docExcess pulls it back over
            // any tabs hidden past the high end.
            if (fNewDocumentTab != null) {
                // Overlap new-doc button with the last showing tab.
                fNewDocumentTab.iBounds.x = x-docExcess; 
            }
        } else {
            // Vertical tabs fill the bar's width.
            for (Tab tab:fTabList) {
                tab.iBounds.width = availableWidth;
            }

            if (fNewDocumentTab != null) {
                fNewDocumentTab.iBounds.width = availableWidth;
            }

            // Vertical stacking uses the first tab's height for every tab, so all tabs are assumed
            // to be equally tall.
            int firstHeight = 0;
            int excessBelow = 0;

            if (docCount > 0) {
                firstHeight = fTabList.get(0).iBounds.height;
                // Despite its name, overlap here is the step between successive tab tops: the
                // height less the vertical overlap. It is always positive, because preferred
                // heights are at least 4*CORNER_RADIUS when open (against an overlap of
                // 2*CORNER_RADIUS+1) and at least 2*CORNER_RADIUS when closed (against an overlap
                // of 1).
                int overlap = firstHeight-fVerticalOverlap;
                // Example: 10 tabs 40 pixels high with a 19-pixel overlap span 40 + 9*21 = 229
                // pixels.
                int totalShownHeight = firstHeight + (docCount-1)*overlap;
                availableHeight -= gripSize.height;

                if (fNewDocumentTab != null) {
                    // The new-document tab takes up one step of the remaining height.
                    availableHeight -= overlap;
                }

                y += gripSize.height;

                // maxLegalTabs counts how many tabs fit once the room the overflow button needs
                // beyond the grip (less a corner radius) is set aside. Example: 300 available, 20
                // set aside, 40-pixel tabs stepping by 21 gives (300-20-40)/21+1 = 12 tabs.
                if (totalShownHeight > availableHeight) {
                    // Leave room for the overflow button beyond the grip.
                    int maxLegalTabs = (availableHeight-(fOverflowButton.getPreferredSize().height-gripSize.height-CORNER_RADIUS)-firstHeight)/overlap + 1;
                    int excessDocs = docCount - maxLegalTabs;
                    overflowRange = new Range(0, docCount-1);
                    // This is the index of the first selected tab. The range adjustments below
                    // never drop it.
                    int firstSelectedIndex = 0;

                    // Find the selected tab.
                    while (firstSelectedIndex < docCount) {
                        if (fTabList.get(firstSelectedIndex).isSelected()) break;
            
                        ++firstSelectedIndex;
                    }

                    if (fShowingTabRange != null) {
                        // Keep the previous high end when possible, clamped to the list. It never
                        // goes below the selected tab, nor below what trimming excessDocs from the
                        // end would allow.
                        overflowRange.iHigh = Math.max(Math.min(fShowingTabRange.iHigh, docCount-1), Math.max(docCount-1-excessDocs, firstSelectedIndex));
                        int escapeDocs = overflowRange.count() - maxLegalTabs;
                        // escapeDocs is how many tabs must leave at the low end given the new high
                        // end. The low end moves no further than the previous low end or the
                        // selected tab.
                        overflowRange.iLow = Math.min(fShowingTabRange.iLow, Math.min(escapeDocs, firstSelectedIndex));
                        excessDocs = overflowRange.count() - maxLegalTabs;
                    }

                    if (excessDocs > 0) {
                        // Trim any remaining excess from the high end, stopping at the selected
                        // tab.
                        overflowRange.iHigh = Math.max(overflowRange.iHigh-excessDocs, firstSelectedIndex);
                        excessDocs = overflowRange.count() - maxLegalTabs;
                    }

                    if (excessDocs > 0) {
                        // Whatever excess is still left comes off the low end, again never past
                        // the selected tab.
                        overflowRange.iLow = Math.min(overflowRange.iLow+excessDocs, firstSelectedIndex);
                    }
                    
                    // Shift tabs so that the first showing tab sits just below the overflow button.
                    y += fOverflowButton.getPreferredSize().height-gripSize.height-CORNER_RADIUS-overflowRange.iLow*overlap;
                    // The shift just made lifts the iLow leading tabs above the visible area.
                    // excessBelow counts the tabs hidden below the range, and is used to pull the
                    // new-document tab back up under the last showing tab.
                    excessBelow = docCount-1-overflowRange.iHigh;
                }
            }
      
            for (Tab tab:fTabList) {
                tab.iBounds.y = y;
                // Hidden tabs also get positions, above or below the visible span.
                y += firstHeight-fVerticalOverlap;
            }

            if (fNewDocumentTab != null) {
                // With no document tabs, the step is based on the new-document tab's own height.
                if (firstHeight == 0) {
                    firstHeight = fNewDocumentTab.iBounds.height;
                }

                // Example: two tabs hidden below with a 21-pixel step lift the new-document tab by
                // 42 pixels.
                fNewDocumentTab.iBounds.y = y-excessBelow*(firstHeight-fVerticalOverlap);
            }
        }   

        return overflowRange;
    }
  
    /**
     * Updates the amount by which tabs overlap.
     */
    private void updateOverlap() {
        if (fDrawClosedTabs) {
            fHorizontalOverlap = CLOSED_HORIZONTAL_OVERLAP;
            fVerticalOverlap = CLOSED_VERTICAL_OVERLAP;
        } else {
            fHorizontalOverlap = OPEN_HORIZONTAL_OVERLAP;
            fVerticalOverlap = OPEN_VERTICAL_OVERLAP;
        }

        // Only the overlap beyond the two rounded corners needs extra width inside a tab. With a
        // corner radius of 9, open tabs overlap 22, giving 22-18 = 4. Closed tabs overlap 1, which
        // gives 0.
        fExcessHorizontalOverlap = Math.max(0, fHorizontalOverlap-2*CORNER_RADIUS);
    }

    /** 
     * Returns the grip orientation for the specified edge.
     *
     * @param edge Edge at which the document tabs are located; '-1' if none.
     *
     * @return Orientation for the specified edge.
     */
    private static int getGripOrientation(int edge) {
        return (edge == SwingConstants.EAST || edge == SwingConstants.WEST) ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL;
    }
  
    /** 
     * Returns the orientation for the specified edge.
     *
     * @param edge Edge at which the document tabs are located; '-1' if none.
     *
     * @return Orientation for the specified edge.
     */
    private static int getOrientation(int edge) {
        return (edge == SwingConstants.EAST || edge == SwingConstants.WEST) ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL;
    }
  
    /**
     * Rectifies z-order so that it mirrors the tab order.
     */
    private void refreshTabZOrder() {
        // Each tab gets position i within its own layer, so earlier tabs draw over later ones.
        // Positions apply per layer, so the selected tab in PALETTE_LAYER stays on top regardless.
        for (int i = 0; i < fTabList.size(); ++i) {
            setPosition(fTabList.get(i), i);
        }
    }
  
    /**
     * Slides a currently-hidden tab into view.
     *
     * @param tab Tab to be slided into view.
     */
    private void slideTabIntoView(Tab tab) {
        // There is nothing to reveal when all tabs fit, and a pending addition will lay everything
        // out itself.
        if (fShowingTabRange == null || fPendingAdditions != null) {
            return;
        }
    
        // If currently not visible, slide into view.
        int tabIndex = fTabList.indexOf(tab);

        if (!fShowingTabRange.contains(tabIndex)) {
            // Interrupt any ongoing animation.
            if (fAnimator.isRunning()) {
                // Stopping notifies the current done listeners with interrupted=true before the
                // new animation is set up.
                fAnimator.stop();
            }

            // Make all hidden tabs visible (to be animated into view) prior to commencing individual
            // animations for each tab to new position.
            for (int i = 0; i < fTabList.size(); ++i) {
                if (!fShowingTabRange.contains(i)) {
                    Tab hiddenTab = fTabList.get(i);

                    if (hiddenTab.iBounds != null) {
                        hiddenTab.setBounds(hiddenTab.iBounds);
                        hiddenTab.setVisible(true);
                    }
                }
            }

            // This runs while fSelectingTab points at the tab, so the range is built around it.
            // The returned range is discarded; the revalidate after the animation recomputes and
            // stores it.
            computeTabBounds();

            for (Tab docTab: fTabList) {
                fAnimator.setupAnimation(docTab);
            }

            // Simply start up moves and conform to result at end.
            fAnimator.addDoneListener(new AnimationDoneListener() {
                public void animationDone(boolean interrupted) {
                    revalidate();
                    repaint();
                }
            });

            fAnimator.start();
        }
    }
  
    /*
     * Custom border painted around panel.
     */
    private class CustomBorder extends AbstractBorder {
        /**
         * Returns the insets.
         *
         * @return The insets.
         */
        public Insets getBorderInsets(Component c) {
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }
    
        /**
         * Returns the insets.
         *
         * @return The insets.
         */
        public Insets getBorderInsets(Component c, Insets insets) {
            // Only vertical bars get an inset: 3 pixels on the side facing the documents.
            insets.bottom = insets.top = insets.right = insets.left = 0;

            switch (fEdge) {
                case SwingConstants.NORTH: insets.bottom = insets.top = 0; break;
                case SwingConstants.SOUTH: insets.bottom = insets.top = 0; break;
                case SwingConstants.EAST: insets.left = 3; insets.right = 0; break;
                case SwingConstants.WEST: insets.right = 3; insets.left = 0; break;
            }

            return insets;
        }

        /**
         * Paints the border.
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            // Painting is limited to the inset strip. Horizontal edges end up with zero height, so
            // fillRect paints nothing for them.
            switch (fEdge) {
                case SwingConstants.NORTH: y = height-0; height = 0; break;
                case SwingConstants.SOUTH: height = 0; break;
                case SwingConstants.EAST: width = 3; break;
                case SwingConstants.WEST: x = width-3; width = 3; break;
            }

            g.setColor(SELECTED_LIGHT_COLOR);
            g.fillRect(x, y, width, height);

            if (fAppearFocused) {
                boolean isHorizontal = getOrientation(fEdge) == SwingConstants.HORIZONTAL;
                g.setColor(FOCUSED_OUTLINE_COLOR);
                int brightX1 = x + width;
                int brightY1 = y + height;

                if (isHorizontal && height > 0) {
                    g.drawLine(x, y, x, brightY1);
                    g.drawLine(brightX1 - 1, y, brightX1 - 1, brightY1);
                } else if (!isHorizontal && width > 0) {
                    g.drawLine(x, y, brightX1, y);
                    g.drawLine(x, brightY1 - 1, brightX1, brightY1 - 1);
                }
            }
        }
    }

    /*
     * Simple, minimal border to be drawn between neighboring document panels.
     */
    static class NeighborBorder extends AbstractBorder {
        /**
         * Returns the insets.
         *
         * @return The insets.
         */
        public Insets getBorderInsets(Component c) {
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }
    
        /**
         * Returns the insets.
         *
         * @return The insets.
         */
        public Insets getBorderInsets(Component c, Insets insets) {
            // All we need is one pixel at the bottom.
            insets.right = insets.left = insets.top = 0;
            // One pixel at the bottom is reserved for the outline row that paintBorder draws.
            insets.bottom = 1;
            return insets;
        }
    
        /**
         * Paints the border.
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            int vPos = height-0;
            g.setColor(SELECTED_LIGHT_COLOR);
            g.fillRect(x, vPos, width, 0);
            g.setColor(OUTLINE_COLOR);
            // vPos-1 is the last row, which lies inside the one-pixel inset.
            g.drawLine(x, vPos-1, x+width, vPos-1);
        }
    }

    /*
     * Tab displaying the document's name.
     */
    public class Tab extends JComponent implements PropertyChangeListener, MouseInputListener, Comparable {
        // Document represented by this tab (null for the new-document tab).
        private DTClient iDocument;
        // Delegate action to encapsulate selection, title and icon.
        private MJAbstractAction iAction;
        // Button for closing the document associated with this tab.
        private MJButton iCloseButton;
        // Editor for the title.
        private MJTextField iTitleEditor;
    
        // State-variables relevant to event-handling for title editor's various components.
        private boolean iSuppressEditorFocusLostResponse;
    
        // Previous size (used for shape caching).
        private Dimension iLastSize;
        // Previous edge (used for shape caching).
        private int iLastEdge;
        // Shape of the tab.
        private Shape iShape;
        // Outline drawn for the selected (open) tab.
        private Shape iOpenShape;
        // Line across the open end of the tab.
        private Shape iCloseLine;
        // Location and size of "info" icon (if any).
        private Rectangle iInfoIconRect;
        // Location and dimensions of the title text (if any).
        private Rectangle iTitleRect = new Rectangle();
        // Focus owner, prior to enabling title edit.
        private Component iPreviousFocusOwner;
    
        // Mouse-related variables.
        private boolean iIsMouseOver;
        /**
         * iOverPoint is the mouse position within the tab and is the centre of the rollover
         * highlight.
         */
        private Point iOverPoint;
        private boolean iIsMousePressed;
        private boolean iPressedOnTitle;
        private Point iPressedPoint;
        
        // Title as currently displayed (possibly elided), or null if none.
        private String iDisplayedText;

        // Target bounds of the tab.
        private Rectangle iBounds;
        // Starting bounds and differences to the target bounds.
        private Rectangle iStartBounds;
        /**
         * setupAnimation sets these, and they are cleared when the move finishes. A non-null
         * iStartBounds marks the tab as moving.
         */
        private Rectangle iDiffs;
        // Start time and duration of the move.
        private long iStartTime;
        /**
         * The duration is in milliseconds.
         */
        private int iDuration;
    
        // Hint-related variables.
        private String iHint;
        /**
         * The frame is kept so that clearHint clears the hint on the same frame.
         */
        private DTFrame iHintFrame;

        // Should the cursor be a text-entry cursor?
        private boolean iIsShowingTextCursor;
    
        /**
         * Creates a tab for the given document.
         *
         * @param document Document for which the new tab is being created.
         */
        private Tab(DTClient document) {
            iDocument = document;
            // init runs before setAction, which names the tab from the action.
            init();
            setAction(document.getSelectAction());
            document.addPropertyListener(this);
            // The close button's clicks are forwarded to the tab's mouseClicked, so a middle-click
            // on the button also closes the document.
            iCloseButton = new CloseButton(document);
            add(iCloseButton);
            iCloseButton.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent event) {
                    Tab.this.mouseClicked(event);
                }
            });
        }
    
        /**
         * Creates a tab for the "create new document" button.
         *
         * @param action Action for realizing document creation.
         */
        private Tab(MJAbstractAction action) {
            // The new-document tab has no document and no close button. Code that checks iDocument
            // == null treats it as a special case.
            init();
            setAction(action);
        }

        /**
         * Performs tasks common to all tab creation.
         */
        private void init() {
            setOpaque(false);
            setLayout(null);
            // Any non-null tooltip text registers the tab with ToolTipManager. The text actually
            // shown comes from the getToolTipText overrides, which return null to show nothing.
            setToolTipText(" ");
      
            // Event-handling.
            addMouseListener(this);
            addMouseMotionListener(this);

            // Title may need to be bigger in CJK locales.
            if (LanguageUtils.isCJK()) {
                Font wantedFont = FontUtils.getSystemUIFont();

                // This only ever raises the size. With a system font of 13 or more, the
                // component's default font is kept.
                if (wantedFont.getSize() < 13) {
                    setFont(wantedFont.deriveFont(13f));
                }
            }
        }

        /**
         * @return Text to be displayed in this tab.
         */
        public String getText() {
            // This is null for the new-document tab.
            return iDocument != null ? iDocument.getShortTitle() : null;
        }

        /**
         * Sets the action for this tab.
         */
        private void setAction(MJAbstractAction action) {
            if (iAction != action) {
                if (iAction != null) {
                    // The previous action is detached so that its property changes no longer reach
                    // this tab.
                    WeakPropertyChangeCoupler.detach(iAction, this);
                }

                iAction = action;
                // The name derives from the action's component name, and the ComponentName
                // property change keeps it current.
                setName(iAction.getComponentName()+"Button");
                WeakPropertyChangeCoupler.attach(iAction, this);
            }
        }
    
        /**
         * Is this tab's document selected?
         *
         * @return True iff the tab's document is selected.
         */
        private boolean isSelected() {
            // While fSelectingTab is set, only that tab counts as selected. Layout during the
            // selection therefore keeps the new tab in view even if another action still reports
            // itself selected. The new-document tab is never selected.
            return iDocument != null && iAction.isSelected() && (fSelectingTab == null || fSelectingTab == this);
        }
    
        /**
         * Sets this tab's document as selected.
         */
        private void select() {
            // Selection runs through the action, just as a button press would.
            iAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "select"));
        }
    
        /**
         * Removes the tab.
         */
        private void dispose() {
            // Only meaningful for document tabs, since it dereferences iDocument and iCloseButton.
            WeakPropertyChangeCoupler.detach(iAction, this);
            iDocument.removePropertyListener(this);
            iCloseButton.removeActionListener(iDocument.getCloseAction());
            iHintFrame = null;
        }
    
        /**
         * Computes the preferred size of the tab.
         *
         * @return The preferred size of the tab.
         */
        public Dimension getPreferredSize() {
            // The width is the sum of the title, the close button plus 2, and the icon. Example
            // for a horizontal open tab with radius 9 and excess overlap 4: an 80-pixel title and
            // a 14-pixel close button give 80+16+36+8 = 140.
            Dimension size = new Dimension();  

            FontMetrics metrics = getFontMetrics(getFont());
            int titleWidth = iDocument == null ? 0 : metrics.stringWidth(iDocument.getShortTitle());
            int fontHeight = metrics.getHeight();
            int closeWidth = iCloseButton == null ? 0 : iCloseButton.getPreferredSize().width+2;
            int iconWidth = 0;

            if (iDocument == null) {
                // The new-document tab's width comes from its icon, which setNewAction always
                // supplies.
                iconWidth = ((Icon)iAction.getValue(Action.SMALL_ICON)).getIconWidth();
            } else {
                Icon info = iDocument.getInfoIcon();
                iconWidth = info == null ? 0 : info.getIconWidth() + ICON_TEXT_GAP;
            }
           
            size.width = titleWidth+closeWidth+iconWidth;
            int minimumTabHeight;

            if (getOrientation(fEdge) == SwingConstants.HORIZONTAL) {
                // Allow overlap, outset for corners, and margins.  Overlap only available when a document exists.
                size.width += 2*CORNER_RADIUS;
      
                // Open tabs need a second pair of corner widths for their flared ends.
                if (!fDrawClosedTabs) {
                    size.width += 2*CORNER_RADIUS;
                }

                size.height = Math.max(2*CORNER_RADIUS, fontHeight+2*VERTICAL_TEXT_MARGIN);

                // Only document tabs widen by the excess overlap. The new-document tab shifts its
                // icon by half of it instead.
                if (iDocument != null) {
                    size.width += 2*fExcessHorizontalOverlap;
                }

                minimumTabHeight = fontHeight+2*MINIMUM_TAB_MARGIN;
            } else {
                // Allow overlap, outset for corners, and margins.
                int closedOverlap = fDrawClosedTabs ? 0 : 2*CORNER_RADIUS;
                // Vertical open tabs get extra height rather than extra width for their flared
                // ends.
                size.width += 2*CORNER_RADIUS;
                size.height = Math.max(2*CORNER_RADIUS+closedOverlap, fontHeight+2*VERTICAL_TEXT_MARGIN);
                minimumTabHeight = fontHeight+2*MINIMUM_TAB_MARGIN+closedOverlap;
            }

            // This guarantees room for the font plus MINIMUM_TAB_MARGIN on each side. Example: a
            // 16-pixel font with 3-pixel margins needs 22 pixels.
            if (size.height < minimumTabHeight) {
                // Need a minimum size if title is to fit.
                size.height = minimumTabHeight;
            }

            return size;
        }
    
        /**
         * Lays out the components of the tab.
         */
        public void doLayout() {
            Dimension size = getSize();
            // The shape is rebuilt only when the size or edge has changed.
            updateShape(size, fEdge);

            if (iCloseButton != null && iCloseButton.isVisible()) {
                Dimension buttonSize = iCloseButton.getPreferredSize();        
                int width = size.width;
                // Open horizontal tabs keep the close button clear of the flared right end. With
                // radius 9 and excess overlap 4, the button ends 11+2 pixels from the right edge.
                int overlapAdjustment = getOrientation(fEdge) == SwingConstants.HORIZONTAL && !fDrawClosedTabs 
                  ? CORNER_RADIUS+fExcessHorizontalOverlap-2 : 2;
                // The button is centred vertically, with the +1 sending an odd leftover pixel to
                // the bottom.
                iCloseButton.setBounds(width-overlapAdjustment-buttonSize.width-2, (size.height-buttonSize.height+1)/2, buttonSize.width, buttonSize.height);
            }
        }

        /**
         * Paints the document tab.
         */
        public void paintComponent(Graphics g) {
            int width = getWidth();
            int height = getHeight();
            boolean isSelected = isSelected();

            // Enable anti-aliasing curves.
            Graphics2D g2D = (Graphics2D)g;
            g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Vertical tabs draw their shape only when selected, hovered, dragged or being edited.
            if (getOrientation(fEdge) == SwingConstants.HORIZONTAL || isSelected || iIsMouseOver || 
                      (fTabDragger != null && fTabDragger.iTab == this) || iTitleEditor != null) {
                // Vertical tabs that are not selected, hovered, dragged or being edited show only
                // their text.
                Color color1;
                Color color2;
                int lowerY;
                int gradHeight;

                if (isSelected) {
                    color1 = SELECTED_LIGHT_COLOR;
                    color2 = fAppearFocused ? FOCUSED_DARK_COLOR : SELECTED_DARK_COLOR;

                    // Position the gradient for the selected tab.
                    lowerY = getOrientation(fEdge) == SwingConstants.HORIZONTAL ? 2*height/3 : (2*height-CORNER_RADIUS)/3;
                    // A focused selected tab blends across half its height (a quarter on each side
                    // of lowerY). Otherwise the blend spans 6 pixels.
                    gradHeight = fAppearFocused ? height/4 : 3;
                } else {
                    color1 = DESELECTED_LIGHT_COLOR;
                    color2 = DESELECTED_DARK_COLOR;
          
                    // Position the gradient for a deselected tab.
                    lowerY = getOrientation(fEdge) == SwingConstants.HORIZONTAL ? height/3 : (height+CORNER_RADIUS)/3;
                    gradHeight = 3;
                }

                // Swap colors for tabs along the north edge.
                if (fEdge == SwingConstants.NORTH) {
                    // Along the north edge the dark colour goes on top, so the light side faces
                    // the documents.
                    Color temp = color1;
                    color1 = color2;
                    color2 = temp;
                }

                // Fill in shape.
                g2D.setPaint(new GradientPaint(0, lowerY-gradHeight, color1, 0, lowerY+gradHeight, color2));
                g2D.fill(iShape);

                // Draw line across the open end of the selected tab.
                if (isSelected && iCloseLine != null) {
                    // The open end is painted in the fill colour, so no outline shows where the
                    // tab meets the documents.
                    g2D.setColor(SELECTED_LIGHT_COLOR);
                    Stroke originalStroke = g2D.getStroke();
                    
                    if (PlatformInfo.isMacintosh() && DTUtilities.isHighDPI()) {
                        g2D.setStroke(new BasicStroke(2f));
                    }
                    
                    g2D.draw(iCloseLine);
                    g2D.setStroke(originalStroke);
                }

                // Highlight tab when in rollover.
                if (iIsMouseOver && !isSelected) {
                    float[] fractions = new float[] {0f, 1f};
                    Color[] colors = new Color[] {HIGHLIGHT_CENTER_COLOR, HIGHLIGHT_EDGE_COLOR};
                    g2D.setPaint(new RadialGradientPaint(iOverPoint, HIGHLIGHT_RADIUS, fractions, colors));
                    g2D.fill(iShape);
                }

                // Draw outline.
                Shape originalClip = g2D.getClip();

                if (!isSelected && PlatformInfo.isMacintosh() && DTUtilities.isHighDPI()) {
                    if (fEdge == SwingConstants.NORTH) {
                        g2D.clipRect(0, 0, width, height - 1);
                    } else if (fEdge == SwingConstants.WEST) {
                        g2D.clipRect(0, 0, width-1, height);
                    }
                }
                g2D.setColor(fAppearFocused && isSelected ? FOCUSED_OUTLINE_COLOR : OUTLINE_COLOR);
                // The selected tab's outline leaves out the open end.
                g2D.draw(isSelected && iOpenShape != null ? iOpenShape : iShape);
                g2D.setClip(originalClip);
            }

            boolean isHorizontal = getOrientation(fEdge) == SwingConstants.HORIZONTAL;
            // Text starts one corner radius in, or two for open horizontal tabs whose left end
            // flares.
            int x = (isHorizontal && !fDrawClosedTabs) ? 2*CORNER_RADIUS : CORNER_RADIUS;

            // Determine where the text must end.
            int endOffset;
            if (iCloseButton != null && iCloseButton.isVisible()) {
                endOffset = iCloseButton.getX() - HORIZONTAL_TEXT_MARGIN;
            } else {
                // If no close button, pad slightly rather than go to edge.
                if (fEdge == SwingConstants.WEST) {
                    endOffset = width - CORNER_RADIUS;
                } else if (fEdge == SwingConstants.EAST) {
                    endOffset = width - HORIZONTAL_TEXT_MARGIN;
                } else {
                    endOffset = width - CORNER_RADIUS - HORIZONTAL_TEXT_MARGIN;
                }
            }

            if (iDocument == null) {
                // Determine pad associated with overlap.
                Icon smallIcon = (Icon)iAction.getValue(Action.SMALL_ICON);
                if (isHorizontal) {
                    // The icon shifts by half the excess overlap only when there are document tabs
                    // to overlap.
                    x += fTabList.size() > 0 ? fExcessHorizontalOverlap / 2 : 0;
                } else {
                    // Center the icon in vertical orientation.
                    x = (width - smallIcon.getIconWidth()) / 2;
                }

                smallIcon.paintIcon(this, g, x, (height-smallIcon.getIconHeight())/2);
            } else {
                // Document tabs shift by the full excess overlap that getPreferredSize added on
                // each side.
                x += isHorizontal ? fExcessHorizontalOverlap : 0;

                // Paint a small icon at left if defined.
                Icon info = iDocument.getInfoIcon();
                if (info != null) {
                    int iconWidth = info.getIconWidth();
                    int iconHeight = info.getIconHeight();
                    int iconY = (height-info.getIconHeight())/2;
                    // This rectangle is recorded so getToolTipText(MouseEvent) can show the info
                    // tooltip over the icon.
                    iInfoIconRect = new Rectangle(x, iconY, iconWidth, iconHeight);
                    info.paintIcon(this, g, x, iconY);
                    x += iconWidth + ICON_TEXT_GAP;
                }

                // Paint text.
                FontMetrics metrics = getFontMetrics(getFont());
          
                // Arrange for the desired elision.
                String trimmedTitle = SimpleStringTrimmer.getSharedEndTrimmer().shortenString(iDocument.getShortTitle(), metrics, endOffset-x);
          
                // Paint the string unless it is being edited.
                int textY = (height - metrics.getHeight())/2;

                // While editing, the text field draws the title instead.
                if (iTitleEditor == null) {
                    g2D.setColor(isSelected ? SELECTED_TEXT_COLOR : DESELECTED_TEXT_COLOR);
                    LAFUtil.drawString(g2D, trimmedTitle, x, textY+metrics.getAscent()-1);
                }

                // iDisplayedText and iTitleRect are set as a side effect of painting. Tooltips,
                // click-to-edit and editor placement all read them, so they are stale until the
                // tab has painted.
                iDisplayedText = trimmedTitle;
                iTitleRect = new Rectangle(x, textY, metrics.stringWidth(trimmedTitle), metrics.getHeight());
            }
        }

        /**
         * Create shape for given size and edge, also updating shape used for open tab.
         *
         * @param size Size of tab guiding creation of shape and open pad.
         * @param edge Edge at which the tab is located.
         */
        private void createShape(Dimension size, int edge) {
            // Closed tabs are rectangular pads with rounded corners.
            int[] coords;

            if (fDrawClosedTabs) {
                // Closed tabs have no open end, so they need no separate outline and no end line.
                iShape = new RoundRectangle2D.Float(0, 0, size.width-1, size.height-1, CORNER_RADIUS, CORNER_RADIUS);
                iOpenShape = null;
                iCloseLine = null;
                return;
            }

            // Twelve points describe four rounded corners, each made of a line end, a control
            // point and a curve end.
            coords = new int[12];
            // Coordinates of tab's shape.
            int[] xCoords = coords;
            int[] yCoords = new int[12];

            if (getOrientation(edge) == SwingConstants.HORIZONTAL) {
                // Set x-coordinates.
                xCoords[0] = 0;

                xCoords[4] = xCoords[3] = xCoords[2] = xCoords[1] = xCoords[0]+CORNER_RADIUS;
                xCoords[5] = xCoords[4]+CORNER_RADIUS;
                xCoords[6] = size.width-1-2*CORNER_RADIUS;
        
                xCoords[10] = xCoords[9] = xCoords[8] = xCoords[7] = xCoords[6]+CORNER_RADIUS;
                xCoords[11] = xCoords[10]+CORNER_RADIUS;

                // Set y-coordinates.
                if (edge == SwingConstants.NORTH) {
                    // For NORTH, points 0 and 11 are the bottom corners facing the documents. The
                    // tab's feet flare outward there, and its top corners are rounded.
                    yCoords[11] = yCoords[10] = yCoords[1] = yCoords[0] = size.height-1;
                    yCoords[2] = yCoords[9] = yCoords[1]-CORNER_RADIUS;
                    yCoords[3] = yCoords[8] = CORNER_RADIUS;
                    yCoords[7] = yCoords[6] = yCoords[5] = yCoords[4] = 0;
                } else {
                    yCoords[11] = yCoords[10] = yCoords[1] = yCoords[0] = 0;
                    yCoords[2] = yCoords[9] = CORNER_RADIUS;
                    yCoords[3] = yCoords[8] = size.height-CORNER_RADIUS-1;
                    yCoords[7] = yCoords[6] = yCoords[5] = yCoords[4] = size.height-1;
                }
            } else {
                // Set y-coordinates.
                yCoords[0] = 0;

                yCoords[4] = yCoords[3] = yCoords[2] = yCoords[1] = yCoords[0]+CORNER_RADIUS;
                yCoords[5] = yCoords[4]+CORNER_RADIUS;
                yCoords[6] = size.height-1-2*CORNER_RADIUS;
        
                yCoords[10] = yCoords[9] = yCoords[8] = yCoords[7] = yCoords[6]+CORNER_RADIUS;
                yCoords[11] = yCoords[10]+CORNER_RADIUS;

                // Set x-coordinates.
                if (edge == SwingConstants.WEST) {
                    xCoords[11] = xCoords[10] = xCoords[1] = xCoords[0] = size.width-1;
                    xCoords[2] = xCoords[9] = xCoords[1]-CORNER_RADIUS;
                    xCoords[3] = xCoords[8] = CORNER_RADIUS;
                    xCoords[7] = xCoords[6] = xCoords[5] = xCoords[4] = 0;
                } else {
                    xCoords[11] = xCoords[10] = xCoords[1] = xCoords[0] = 0;
                    xCoords[2] = xCoords[9] = CORNER_RADIUS;
                    xCoords[3] = xCoords[8] = size.width-CORNER_RADIUS-1;
                    xCoords[7] = xCoords[6] = xCoords[5] = xCoords[4] = size.width-1;
                }
            }

            // Set the shape and the outline.
            Path2D shape = new Path2D.Float();
            // Each corner is a cubic curve with both control points at the same corner point.
            shape.moveTo(xCoords[0], yCoords[0]);
      
            shape.curveTo(xCoords[1], yCoords[1], xCoords[1], yCoords[1], xCoords[2], yCoords[2]);

            // i advances by three per pass, once inside the lineTo index and twice in the loop
            // step, so passes start at 3, 6 and 9.
            for (int i = 3; i < 12; i += 2) {   
                shape.lineTo(xCoords[i], yCoords[i++]);     
                shape.curveTo(xCoords[i], yCoords[i], xCoords[i], yCoords[i], xCoords[i+1], yCoords[i+1]);
            }

            // The open outline is cloned before the path is closed, so it lacks the segment
            // between the two end points. iCloseLine is exactly that segment.
            iOpenShape = (Shape)shape.clone();
            iCloseLine = new Line2D.Float(xCoords[0], yCoords[0], xCoords[11], yCoords[11]);
            shape.closePath();
            iShape = shape;
        }
    
        /**
         * Updates the shape for the tab when size and/or edge has changed.
         *
         * @param size Size of tab guiding creation of shape.
         * @param edge Edge at which the tab is located.
         */
        private void updateShape(Dimension size, int edge) {
            // Sizes are compared by value, and getSize returns a fresh Dimension, so the stored
            // one is never shared.
            if (iShape == null || !size.equals(iLastSize) || iLastEdge != edge) {
                createShape(size, edge);
                iLastSize = size;
                iLastEdge = edge;
            }
        }
    
        /**
         * Provides the full title when it is elided (or the action's tip for the new-document tab),
         * while the mouse is over the tab in an active window.
         */
        public String getToolTipText() {
            Window activeWindow = SwingUtilities.windowForComponent(this);

            // Tooltips appear only while the mouse is over the tab in the active window; null
            // suppresses them.
            if (activeWindow != null && activeWindow.isActive() && iIsMouseOver) {
                if (iDocument != null) {
                    String title = iDocument.getTitle();

                    // A title that is already shown in full needs no tooltip.
                    if (!title.equals(iDisplayedText)) {
                        return title;
                    }
                } else if (iAction != null) {
                    return iAction.getTip();
                }
            }
      
            return null;
        }
    
        /**
         * Handles tool-tip query.
         */
        public String getToolTipText(MouseEvent event) {
            // Over the info icon, the icon's own tooltip wins when it has one.
            if (iDocument != null && iInfoIconRect != null && iInfoIconRect.contains(event.getPoint())) {
                String infoToolTip = iDocument.getInfoToolTip();

                if (infoToolTip != null) {
                    return infoToolTip;
                }
            }
      
            return getToolTipText();
        }
    
        /**
         * Initiates title editing for this tab as applicable.
         */
        private void initiateTitleEdit() {
            // This blocks doLayout until the edit ends.
            fIsEditingTitle = true;
            iTitleEditor = new MJTextField(iDocument.getShortTitle());
            iTitleEditor.setName("DTDocumentTabs:TitleEditor");
            // Text is selected explicitly after focusing rather than by the field on focus.
            iTitleEditor.setSelectAllOnFocus(false);
            iTitleEditor.setBorder(null);
            Insets insets = iTitleEditor.getMargin();
            add(iTitleEditor);
            // The editor is enlarged by its margins so its text sits where the painted title was.
            iTitleEditor.setBounds(iTitleRect.x-insets.left, iTitleRect.y-insets.top, iTitleRect.width+insets.left+insets.right, iTitleRect.height+insets.top+insets.bottom);
      
            // Make sure the editor is wide enough for the current title.
            if (!iDocument.getShortTitle().equals(iDisplayedText)) {
                extendTitleEditorIfNecessary();
            }
      
            // Now set things up so we can restore focus after erasing the editor.
            iPreviousFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            // The focus owner is recorded before the editor takes focus, so endTitleEdit can hand
            // it back.
            iTitleEditor.requestFocusInWindow();
            iTitleEditor.selectAll();
      
            // Add listeners.
            iTitleEditor.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    commitTitleEdit();
                }
            });
      
            iTitleEditor.addFocusListener(new FocusListener() {
                public void focusLost(FocusEvent event) {
                    // A temporary focus loss keeps the edit. A permanent loss discards it, unless
                    // the tab is in the middle of being moved between layers.
                    if (!event.isTemporary() && !iSuppressEditorFocusLostResponse) {
                        discardTitleEdit();
                    }
                }
          
                public void focusGained(FocusEvent event) {
                    // Regaining focus ends the suppression that was set while the tab was being
                    // re-layered.
                    iSuppressEditorFocusLostResponse = false;
                } 
            });
            
            iTitleEditor.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        discardTitleEdit();
                    }
                }
                
                public void keyTyped(KeyEvent event) {
                    // Characters that the document's handler rejects are consumed and never reach
                    // the field.
                    if (!iDocument.getTitleChangeHandler().isPermissibleTitleCharacter(event.getKeyChar())) {
                        event.consume();
                    }
                }
            });
            
            iTitleEditor.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    extendTitleEditorIfNecessary();
                }
            
                // Deleting text never shrinks the editor.
                public void removeUpdate(DocumentEvent e) {
                }
        
                public void changedUpdate(DocumentEvent e) {
                    extendTitleEditorIfNecessary();
                }
            });
        }
    
        /**
         * Extends the width of the title editor to accomodate the text as it's been typed up to that point.
         */
        private void extendTitleEditorIfNecessary() {
            Rectangle currentBounds = iTitleEditor.getBounds();
            Dimension desiredSize = iTitleEditor.getPreferredSize();
      
            // The editor only ever grows.
            if (desiredSize.width > currentBounds.width) {
                Rectangle currentTabBounds = getBounds();
        
                // Grow ourselves as necessary if we're horizontal.
                if (getOrientation(fEdge) == SwingConstants.HORIZONTAL) {
                    // Horizontal tabs widen by the editor's growth, while vertical tabs keep their
                    // width.
                    setBounds(currentTabBounds.x, currentTabBounds.y, currentTabBounds.width+desiredSize.width-currentBounds.width, currentTabBounds.height);
                }

                // Keep the text-box within the tab - only applies to vertical case.
                if (getOrientation(fEdge) == SwingConstants.VERTICAL && currentBounds.x+desiredSize.width > currentTabBounds.width-20) {
                    // Vertical editors stop 20 pixels short of the tab's far edge.
                    desiredSize.width = currentTabBounds.width-20-currentBounds.x;
                }
                
                iTitleEditor.setBounds(currentBounds.x, currentBounds.y, desiredSize.width, currentBounds.height);
                
                // For visibility reasons, bump this tab up to the higher z-order if it isn't already there.
                int myZOrder = JLayeredPane.getLayer(this);
                
                if (JLayeredPane.DEFAULT_LAYER.equals(myZOrder)) {
                    // Removing and re-adding the tab is how the layer change takes effect. The
                    // focus loss this causes is suppressed, and focus is requested back
                    // afterwards.
                    iSuppressEditorFocusLostResponse = true;
                    DTDocumentTabs.this.remove(this);
                    setLayer(this, EDIT_LAYER);
                    DTDocumentTabs.this.add(this);
                    iTitleEditor.requestFocusInWindow();
                }
                
                revalidate();
                repaint();
            }
        }
        
        /**
         * Commits the tab's title editor contents if the document is OK with the text.
         */
        private void commitTitleEdit() {
            String typedText = iTitleEditor.getText();                
      
            // If the handler refuses the text, the editor stays open.
            if (iDocument.getTitleChangeHandler().updateTitle(typedText)) {
                endTitleEdit();
            }
        }
        
        /**
         * Terminates this tab's title editor without updating the title.
         */
        private void discardTitleEdit() {
            endTitleEdit();
        }
        
        /**
         * Terminates this tab's title editor.
         */
        private void endTitleEdit() {
            // A second call does nothing, because the editor is already null.
            if (iTitleEditor != null) {    
                if (iPreviousFocusOwner != null) {
                    // Attempt to give focus back as it was.
                    iPreviousFocusOwner.requestFocusInWindow(); 
                }
          
                remove(iTitleEditor);
                iTitleEditor = null;
                fIsEditingTitle = false;
          
                // Set the z-order back down if it was up.
                int myZOrder = JLayeredPane.getLayer(this);
                
                // Only a tab that was raised for editing is moved back down, to the layer that
                // matches its selection.
                if (EDIT_LAYER.equals(myZOrder)) {
                    DTDocumentTabs.this.remove(this);
                    setLayer(this, iDocument.isSelected() ? JLayeredPane.PALETTE_LAYER : JLayeredPane.DEFAULT_LAYER);
                    DTDocumentTabs.this.add(this);
                    
                    // Unselected tabs need their position within DEFAULT_LAYER restored to match
                    // list order.
                    if (!iDocument.isSelected()) {
                        refreshTabZOrder();
                    }
                }
                
                DTDocumentTabs.this.revalidate();
                DTDocumentTabs.this.repaint();
            }
        }
        
        /**
         * @return Action for editing document title (or null if not editable).
         */
        private Action getEditTitleAction() {
            DTTitleChangeHandler handler = iDocument.getTitleChangeHandler();
            
            if (handler != null) {
                return new MJAbstractAction(handler.getEditTitleMenuItemLabel()) {
                    public void actionPerformed(ActionEvent event) {
                        initiateTitleEdit();
                    }
                };
            }
            
            return null;
        }

        /**
         * Reacts to property changes in this tab's document or action.
         *
         * @param event Property change event.
         */
        public void propertyChange(PropertyChangeEvent event) {
            // Events arrive from two sources: the document, and the action coupled in setAction.
            if (iDocument == event.getSource()) {
                // The new value is a Boolean saying whether the user may close the document.
                if (DTClientProperty.PERMIT_USER_CLOSE.toString().equals(event.getPropertyName())) {
                    // When a document's closability is changed, show/hide tab's close button.
                    iCloseButton.setVisible(((Boolean)event.getNewValue()).booleanValue());
                    revalidate();
                    repaint();
                } else if (DTClientProperty.INFO_ICON.toString().equals(event.getPropertyName())) {
                    revalidate();
                    repaint();
                } else if (DTClientProperty.SHORT_TITLE.toString().equals(event.getPropertyName()) || DTClientProperty.TITLE.toString().equals(event.getPropertyName())) {
                    // The list is re-sorted only when a comparator is set and the group still
                    // alphabetizes; a manual drag turns alphabetizing off.
                    if (fComparator != null && iDocument.getGroup().getAlphabetizeDocuments()) {
                        Collections.sort(fTabList);
                    }

                    revalidate();
                    repaint();
                }
            } else if ("checked".equals(event.getPropertyName())) {
                // Change the z-order of the selected document to put the tab on top.
                DTDocumentTabs.this.remove(this);
                // Removing and re-adding the tab is how its layer changes.
                Integer newZOrder;

                if (((Boolean)event.getNewValue()).booleanValue()) {
                    newZOrder = PALETTE_LAYER;
                } else {
                    newZOrder = DEFAULT_LAYER;
                    // A deselected tab cannot be title-edited, so the text cursor is dropped.
                    updateCursor(false);
                }

                setLayer(this, newZOrder);
                DTDocumentTabs.this.add(this);
                // Positions within each layer are restored to list order after the re-add.
                refreshTabZOrder();

                // If a document was just selected, make sure its tab is visible.
                if (((Boolean)event.getNewValue()).booleanValue() && shouldAnimate()) {
                    // fSelectingTab is set only for the duration of slideTabIntoView, so
                    // computeTabBounds treats this tab as the selected one.
                    fSelectingTab = this;
                    slideTabIntoView(this);
                    fSelectingTab = null;
                }
            } else if ("ComponentName".equals(event.getPropertyName())) {
                setName(event.getNewValue()+"Button");
            }
        }

        // MouseListener interface methods ---------------------------------------------------------------

        /**
         * Closes the document on a middle-click; toggles maximization on a double-click.
         *
         * @param event Mouse event.
         */
        public void mouseClicked(MouseEvent event) {
            // The new-document tab and disabled tabs, such as tabs sliding out, ignore clicks.
            if (isEnabled() && iDocument != null) {
                // Middle-click to close.
                if (SwingUtilities.isMiddleMouseButton(event) && iDocument.permitUserClose()) {
                    iDocument.getCloseAction().actionPerformed(new ActionEvent(this, 0, "Close", event.getModifiers()));
                } else if (event.getClickCount() == 2)  { 
                    // A double-click maximizes only with the left button, and only when the
                    // container's arrangement is not 1.
                    if (SwingUtilities.isLeftMouseButton(event) && fDocumentContainer.getArrangement() != 1) {
                        // Double-click switches maximized status.                    
                        iDocument.getMaximizeAction().actionPerformed(new ActionEvent(this, 0, "Maximize", event.getModifiers()));
                    }
                }
            }
        }

        /**
         * Records a left-mouse press on this tab.
         *
         * @param event Mouse event.
         */
        public void mousePressed(MouseEvent event) {
            // Disabled tabs, such as tabs being removed, ignore presses.
            if (!isEnabled()) return;

            // A press can arrive without a prior mouseEntered. Hover state is set here so that the
            // release still selects the tab.
            if (!iIsMouseOver) {
                // The mouse never entered the tab.
                iIsMouseOver = true;
                iOverPoint = event.getPoint();
            }

            // A popup trigger shows the context menu and suppresses the press.
            if (checkContextTrigger(event)) {
                return;
            }

            if (SwingUtilities.isLeftMouseButton(event)) {
                iIsMousePressed = true;
                // The point is stored in panel coordinates, so the drag distance stays correct
                // while the tab itself moves.
                iPressedPoint = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), DTDocumentTabs.this);
                // Remembered so that editing starts only if both the press and the release land on
                // the title.
                iPressedOnTitle = iTitleRect.contains(event.getX(), event.getY());
                repaint();
            }
        }

        /**
         * Handles a mouse-release in this tab.
         *
         * @param event Mouse event.
         */
        public void mouseReleased(MouseEvent event) {
            if (checkContextTrigger(event)) return;

            if (iIsMousePressed) {
                // Clicking the title of an already selected, editable tab starts editing instead
                // of reselecting it. Any drag cancels this.
                if (isTitleEditable() && isSelected() && fTabDragger == null && iPressedOnTitle && iTitleRect.contains(event.getX(), event.getY())) {
                    initiateTitleEdit();
                    updateCursor(false);
                } else if (iIsMouseOver && fTabDragger == null) {
                    if (iDocument == null) {
                        // Only clicks on the new-document tab are logged.
                        UIEventLogger.logClick(getName(), this, "BUTTON");
                    }

                    select();
                }
          
                iIsMousePressed=false;
                iPressedOnTitle = false;
                iPressedPoint = null;

                // Ending the drag animates the tab home and commits the new order.
                if (fTabDragger != null) {
                    fTabDragger.endDrag();
                }

                repaint();
            }
        }

        private boolean isTitleEditable() {
            return iDocument != null && iDocument.getTitleChangeHandler() != null;
        }

        /**
         * Accounts for mouse entry to this tab, ignoring the case of the mouse simply passing over with the
         * button down.
         *
         * @param event Mouse event.
         */
        public void mouseEntered(MouseEvent event) {
            // Passing over the tab with a button held, as during another tab's drag, does not
            // count as hovering.
            if (SwingUtilities.isLeftMouseButton(event) || SwingUtilities.isRightMouseButton(event)) return;

            iIsMouseOver = true;
            iOverPoint = event.getPoint();
            showHint(event);
            repaint();
        }

        /**
         * Accounts for mousing-out.
         *
         * @param event Mouse event.
         */
        public void mouseExited(MouseEvent event) {
            if (iIsMouseOver) {
                iIsMouseOver = false;
                iOverPoint = null;
                clearHint();
                repaint();
                updateCursor(false);
            }
        }

        // MouseMotionListener methods ---------------------------------------------------------------

        /**
         * Handles a drag on this tab.
         *
         * @param event Mouse event.
         */
        public void mouseDragged(MouseEvent event) {
            // Only drags that began with a left press on this tab are handled.
            if (!iIsMousePressed) return;
      
            // If a document tab, initiate or interact with re-ordering.
            if (iDocument != null) {
                boolean isHorizontal = getOrientation(fEdge) == SwingConstants.HORIZONTAL;
                // These are panel coordinates, matching iPressedPoint.
                Point mouseLoc = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), DTDocumentTabs.this);

                // How far have we moved within our container?  Signed positive for right and down.
                int motion = isHorizontal ? mouseLoc.x - iPressedPoint.x : mouseLoc.y - iPressedPoint.y;

                // Give ourselves a few pixels of slop before deciding the mouse left the container.
                Rectangle outRange = new Rectangle(0, 0, DTDocumentTabs.this.getWidth(), DTDocumentTabs.this.getHeight());
                // Going more than 6 pixels beyond the panel counts as leaving it.
                outRange.grow(SMALL_DRAG_OFF_THRESHOLD, SMALL_DRAG_OFF_THRESHOLD);
                boolean withinContainer = outRange.contains(mouseLoc);

                // If the mouse is off-panel or if the tab moved sufficiently far in this orientation, drag about.
                if (fTabDragger == null && (!withinContainer || motion >= PARALLEL_DRAG_THRESHOLD || motion <= -PARALLEL_DRAG_THRESHOLD)) {
                    // A drag starts after 5 pixels of movement along the bar, or on leaving the
                    // panel, in which case it starts directly as a drag-off.
                    updateCursor(false);
                    fTabDragger = new TabDragger(this);

                    if (!withinContainer) {
                        fTabDragger.initiateDragOff(event);
                    } else {
                        fTabDragger.beginDrag();
                    }
                }

                // Move the tab in response to gesture.  Possibly interpret as a drag-off.
                if (fTabDragger != null && !fTabDragger.iHasDraggedOff) {
                    // Before any reorder, leaving the panel drags the tab off. After a reorder,
                    // only moving more than LARGE_DRAG_OFF_THRESHOLD across the bar does. Once the
                    // tab is dragged off, the panel stops tracking it.
                    if (!withinContainer && (!fTabDragger.iOrderHasChanged
                     || (!isHorizontal && (mouseLoc.x < -LARGE_DRAG_OFF_THRESHOLD || mouseLoc.x > getWidth()+LARGE_DRAG_OFF_THRESHOLD))
                     || (isHorizontal && (mouseLoc.y < -LARGE_DRAG_OFF_THRESHOLD || mouseLoc.y > getHeight()+LARGE_DRAG_OFF_THRESHOLD)))) {
                        fTabDragger.initiateDragOff(event);
                    } else {
                        fTabDragger.continueDrag(motion);
                    }
                }
            } else {
                // The new-document tab does not drag. It only tracks whether the mouse is still
                // over its shape.
                boolean contained = contains(event.getX(), event.getY());
          
                if (contained != iIsMouseOver) {
                    iIsMouseOver = contained;
                    iOverPoint = contained ? event.getPoint() : null;
                    repaint();
                }
            }
        }

        /**
         * Handles a move over this tab, perhaps of particular interest for a tab that is presently selected.
         *
         * @param event Mouse event.
         */
        public void mouseMoved(MouseEvent event) {
            // Hover state is frozen while the title is being edited.
            if (iTitleEditor != null) {
                return;
            }
      
            iIsMouseOver = true;
            iOverPoint = event.getPoint();
            repaint();
            // The text cursor shows over the title of a selected, editable tab.
            updateCursor(isTitleEditable() && isSelected() && iTitleRect.contains(iOverPoint));
        }
        
        /**
         * Updates cursor for text-entry as applicable.
         *
         * @param isShowingTextCursor True iff the text cursor should be shown.
         */
        private void updateCursor(boolean isShowingTextCursor) {
            // The cursor is changed only on transitions.
            if (isShowingTextCursor != iIsShowingTextCursor) {
                if (isShowingTextCursor) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                } else {
                    setCursor(null);
                }
        
                iIsShowingTextCursor = isShowingTextCursor;
            }
        }

        /**
         * Returns whether a point is within the tab's region.
         *
         * @return True iff the point is within the tab's region.
         */
        public boolean contains(int x, int y) {
            // Hit-testing follows the tab's shape, so in overlapping corners events can reach the
            // tab beneath. Before the first layout the tab contains no points.
            return iShape != null ? iShape.contains(x, y) : false;
        }
    
        /**
         * Shows a hint, if appropriate.
         *
         * @param event Mouse event triggering hint (e.g. mouse entered the tab).
         */
        private void showHint(MouseEvent event) {
            iHint = getHint();

            if (iHint != null) {
                iHintFrame = DTFrame.getFrame(event);

                if (iHintFrame != null) {
                    DTDragUtilities.showHint(iHintFrame, iHint);
                }
            }
        }

        /**
         * @return Hint as appropriate for the tab's state.
         */
        private String getHint() {
            if (iDocument == null) {
                return null;
            }

            // There is no hint when the document can't be undocked, the arrangement is 1 and this
            // is the only tab.
            if (iDocument.permitUserUndock() || fDocumentContainer.getArrangement() != 1 || fTabList.size() >= 2) {
                Object[] arguments = new Object[] {iDocument.getShortTitle()};
                return MessageFormat.format(fDocumentContainer.getDesktop().getString("status.ToMoveThisOrButton"), arguments);
            }

            return null;
        }
    
        /**
         * Clears a hint, if applicable.
         */
        private void clearHint() {
            if (iHint != null && iHintFrame != null) {
                DTDragUtilities.showHint(iHintFrame, null);
                iHint = null;
                iHintFrame = null;
            }
        }

        /**
         * Checks if the mouse event should result in a context menu.
         *
         * @param event Mouse event.
         */
        private boolean checkContextTrigger(MouseEvent event) {
            // The new-document tab has no context menu of its own.
            if (event.isPopupTrigger() && iDocument != null) {
                // Create and populate a menu.
                DTMenu menu = new DTMenu("");
                addContextMenuItems(menu);

                // Transfer the items to a pop-up menu and show it.
                MJPopupMenu popupMenu = new MJPopupMenu();
                popupMenu.setCleanupUponClose(true);
                // Items are built in a DTMenu so that merge can be used, and are then moved to the
                // popup.
                Component[] menuComponents = menu.getMenuComponents();
                
                for (Component component: menuComponents) {
                    // Adding a component to the popup takes it out of the menu it was in.
                    popupMenu.add(component);
                }

                popupMenu.show(event.getComponent(), event.getX(), event.getY());
                event.consume();  
                return true;
            }

            return false;
        }

        /**
         * Populates a context menu.
         *
         * @param menu Context menu.
         */
        private void addContextMenuItems(DTMenu menu) {
            boolean sectionStarted = false;
            Action action = getNewContextAction();
            
            // The new-document item gets a separator of its own.
            if (action != null) {
                menu.add(action);            
                menu.addSeparator();
            }
            
            // Open-related actions.
            Action editTitleAction = getEditTitleAction();
            
            if (editTitleAction != null) {
                menu.add(editTitleAction);
                sectionStarted = true;
            }
            
            if (fDocumentContainer.getArrangement() != 1 && iDocument.permitUserMaximize()) {
                menu.add(iDocument.getMaximizeAction());
                sectionStarted = true;
            }
            
            if (iDocument.permitUserUndock()) {
                ChildAction undockAction = new ChildAction(iDocument.getUndockAction());
                // The copy drops the accelerator so the menu item shows none; the document's
                // undock action itself is unchanged.
                undockAction.putValue(Action.ACCELERATOR_KEY, ChildAction.NULL_VALUE);
                
                menu.add(undockAction);
                sectionStarted = true;
            }
            
            if (iDocument.permitUserClose()) {
                menu.add(iDocument.getCloseAction());
                sectionStarted = true;
            }
            
            // Add close-all actions appropriate for the document group.
            action = getCloseAllExceptAction(iDocument);
            if (action != null) {
                menu.add(action);
                sectionStarted = true;
            }
            
            action = getCloseAllAction();
            if (action != null) {
                menu.add(action);
                sectionStarted = true;
            }
            
            action = getCloseSelectAction();
            
            if (action != null) {
                menu.add(action);
                sectionStarted = true;
            }
            
            // A separator is added only if the edit and close section has items.
            if (sectionStarted) {
                menu.addSeparator();
            }
            
            JMenu moveSubMenu = createMoveSubMenu();
            if (moveSubMenu != null) {
                menu.add(moveSubMenu);
            }

            if (getOrientation(fEdge) == SwingConstants.HORIZONTAL && fProperties != null) {
                menu.add(new MJCheckBoxMenuItem(fProperties.getToggleShrinkToFitAction()));
            }

            action = getAlphabetizeAction();

            if (action != null) {
                menu.add(new MJCheckBoxMenuItem(action));
            }
            
            JMenu contextMenu = iDocument.getContextMenu();
            if (contextMenu != null) {
                menu.merge(contextMenu);
            }
        }
      
        // Comparable interface methods ---------------------------------------------------------------
    
        /**
         * Compares this tab with another.
         *
         * @return A negative integer, zero, or a positive integer as this object is less than, equal to,
         *         or greater than the specified object.
         */
        public int compareTo(Object object) {
            // Without a comparator every tab compares equal, so sorting keeps the current order.
            return fComparator == null ? 0 : fComparator.compare(iDocument, ((Tab)object).iDocument);
        }
    }

    /**
     * Button for explicitly closing the document with which it is associated.
     */
    private static class CloseButton extends MJButton {
        private CloseButton(DTClient document) {
            setName("CloseDocument"+document.getComponentName());
            setActionCommand("Close");
            addActionListener(document.getCloseAction());
            setVisible(document.permitUserClose());
            setOpaque(false);
            setFocusTraversable(false);
      
            setIcon(MiscellaneousIcon.CLOSE_TAB.getIcon());
            setRolloverIcon(MiscellaneousIcon.CLOSE_TAB_HOVER.getIcon());
            setPressedIcon(MiscellaneousIcon.CLOSE_TAB_PRESSED.getIcon());
        }
  
        /**
         * Computes the preferred size.
         *
         * @return Preferred size.
         */
        public Dimension getPreferredSize() {
            // The size is the icon plus a one-pixel margin on each side, matching the 1,1 offset
            // used in paint.
            Dimension iconSize = new Dimension(getIcon().getIconWidth()+2, getIcon().getIconHeight()+2);  
            return iconSize;
        }
        
        /**
         * Paints the close button as its icon with a one-pixel margin.
         *
         * @param g Graphics context.
         */
        public void paint(Graphics g) {
            // The pressed icon wins over the rollover icon.
            ButtonModel model = getModel();
            Icon icon = null;
            
            if (model.isPressed()) {
                icon = getPressedIcon();
            } else if (model.isRollover()) {
                icon = getRolloverIcon();
            } else {
                icon = getIcon();
            }
            
            icon.paintIcon(this, g, 1, 1);
        }
    }

    /*
     * Local mouse-listener.
     */
    private class LocalMouseListener extends MouseInputAdapter {
        /**
         * The press position is kept in parent coordinates, because the panel itself moves as its
         * width changes.
         */
        private int iInitialX;
        private int iInitialWidth;
        private int iCursor = Cursor.DEFAULT_CURSOR;

        /**
         * React to left mouse-down near edge.
         */
        public void mousePressed(MouseEvent event) {
            if (checkContextTrigger(event)) return;
      
            // Width adjustment starts only when the press lands on the resize zone, which
            // mouseMoved signals through the cursor.
            if (SwingUtilities.isLeftMouseButton(event) && iCursor != Cursor.DEFAULT_CURSOR) {
                fIsAdjustingWidth = true;
                iInitialX = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), getParent()).x;
                iInitialWidth = getWidth();
            }
        }
    
        /**
         * Deactivate resizing.
         */
        public void mouseReleased(MouseEvent event) {
            if (checkContextTrigger(event)) return;
            fIsAdjustingWidth = false;
            restoreDefaultCursor();
        }
    
        /**
         * Restore default cursor.
         */
        public void mouseExited(MouseEvent event) {
            // The mouse may leave the panel during a resize drag, and the cursor is kept while it
            // does.
            if (!fIsAdjustingWidth) {
                restoreDefaultCursor();
            }
        }

        /**
         * Set cursor as appropriate when near edges.
         */
        public void mouseMoved(MouseEvent event) {
            // Only vertical bars can be resized by dragging.
            if (getOrientation(fEdge) == SwingConstants.VERTICAL) {
                int cursorType = getCursor(event.getX());

                if (cursorType == Cursor.DEFAULT_CURSOR) {
                    setCursor(null);
                } else if (cursorType != iCursor) {
                    setCursor(Cursor.getPredefinedCursor(cursorType));
                }

                iCursor = cursorType;
            }
        }

        /**
         * Adjust width in response to dragging.
         */
        public void mouseDragged(MouseEvent event) {
            if (fIsAdjustingWidth) {
                int newXLoc = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), getParent()).x;
                int drag = newXLoc - iInitialX;
        
                // On EAST the resize zone is on the left side, so dragging left widens the bar.
                if (fEdge == SwingConstants.EAST) {
                    drag = -drag;
                }

                int newWidth = iInitialWidth + drag;
                // At a scale of 1 this is 64+3+0 = 67 pixels.
                int minPermissibleWidth = MIN_WIDTH_WHEN_VERTICAL+VERTICAL_OPEN_MARGIN+CLOSED_SIDE_MARGIN;
        
                // Lift the cap so that the preferred width isn't limited by the current maximum.
                fMaxWidth = Integer.MAX_VALUE;
        
                // Because fMaxWidth was just lifted, getPreferredSize reports the uncapped width,
                // which serves as the upper clamp.
                if (newWidth < minPermissibleWidth) {
                    newWidth = minPermissibleWidth;
                } else if (newWidth >= getPreferredSize().width) {
                    newWidth = getPreferredSize().width;
                }

                // setMaxWidth stores the clamped width and updates the properties.
                setMaxWidth(newWidth);                
                revalidate();
                repaint();
                // The parent lays out again so that neighbouring components follow the new width.
                getParent().revalidate();
                getParent().repaint();
            }
        }

        /**
         * Returns the cursor type given the mouse's location.
         *
         * @return Current cursor type.
         */
        private int getCursor(int x) {
            if (fEdge == SwingConstants.WEST) {
                // The resize zone is the last VERTICAL_OPEN_MARGIN+1 pixels on the documents side,
                // which the grip leaves uncovered.
                if (x >= getWidth()-VERTICAL_OPEN_MARGIN-1) {
                    return Cursor.W_RESIZE_CURSOR;
                }
            } else if (fEdge == SwingConstants.EAST) {
                if (x <= VERTICAL_OPEN_MARGIN+1) {
                    return Cursor.E_RESIZE_CURSOR;
                }
            }
    
            return Cursor.DEFAULT_CURSOR;
        }

        /**
         * Restore default cursor.
         */
        void restoreDefaultCursor() {
            if (iCursor != Cursor.DEFAULT_CURSOR) {
                setCursor(null);
                iCursor = Cursor.DEFAULT_CURSOR;
            }
        }

        /**
         * Checks if a mouse event should result in a pop-up menu.
         *
         * @param event Mouse event.
         */
        private boolean checkContextTrigger(MouseEvent event) {
            if (event.isPopupTrigger()) {
                // If the click isn't within this panel, return without consuming anything.
                Point clickPoint = SwingUtilities.convertPoint(event.getComponent(), event.getX(), event.getY(), DTDocumentTabs.this);

                // Triggers that fall outside this panel are not handled here.
                if (!DTDocumentTabs.this.contains(clickPoint)) {
                    return false;
                }

                MJPopupMenu popupMenu = new MJPopupMenu();
                popupMenu.setCleanupUponClose(true);
                // Only panel-wide items are added here, with no document-specific actions.
                addGlobalMenuItems(popupMenu);
                popupMenu.show(event.getComponent(), event.getX(), event.getY());
                event.consume();
                return true;
            }

            return false;
        }
    }

    /**
     * Adds items for mouse events relating to the tabs-panel globally, and not associated with a particular
     * document.
     *
     * @param popupMenu Menu to which the items are added.
     */
    private void addGlobalMenuItems(JPopupMenu popupMenu) {
        boolean sectionStarted = false;
        Action action;
    
        // Action for creating a new document (if creation is supported).
        action = getNewContextAction();
        if (action != null) {
            popupMenu.add(action);
            popupMenu.addSeparator();
        }
    
        // Add close-all actions appropriate for the document group.
        action = getCloseAllAction();
    
        if (action != null) {
            popupMenu.add(action);
            sectionStarted = true;
        }
    
        action = getCloseSelectAction();

        if (action != null) {
            popupMenu.add(action);
            sectionStarted = true;
        }
    
        if (sectionStarted) {
            popupMenu.addSeparator();
        }

        JMenu subMenu = createMoveSubMenu();
        if (subMenu != null) popupMenu.add(subMenu);

        if (getOrientation(fEdge) == SwingConstants.HORIZONTAL && fProperties != null) {
            popupMenu.add(new MJCheckBoxMenuItem(fProperties.getToggleShrinkToFitAction()));
        }

        action = getAlphabetizeAction();

        if (action != null) {
            popupMenu.add(new MJCheckBoxMenuItem(action));
        }
    }
  
    /**
     * @return Action for creating a new document (or null if inapplicable).
     */
    private Action getNewContextAction() {
        if (fNewDocumentTab != null) {
            // Wrap the new-document action, hiding its icon.
            ChildAction action = new ChildAction(fNewDocumentTab.iAction);
            // The menu copy shows no icon, while the tab's action keeps its own.
            action.putValue(Action.SMALL_ICON, ChildAction.NULL_VALUE);    
            return action;
        }
        
        return null;
    }

    /**
     * Creates a sub menu, allowing you to change the location of the tabs.
     *
     * @return Move sub-menu.
     */
    private JMenu createMoveSubMenu() {
        // Without properties there are no move actions to offer.
        if (fProperties == null) {
            return null;
        }

        // Create a sub menu.
        JMenu subMenu = new MJMenu(getDesktop().getString("menu.BarPosition"));

        // Add entries as radio buttons.
        subMenu.add(new MJRadioButtonMenuItem(fProperties.getMoveAction(SwingConstants.NORTH)));
        subMenu.add(new MJRadioButtonMenuItem(fProperties.getMoveAction(SwingConstants.SOUTH)));
        subMenu.add(new MJRadioButtonMenuItem(fProperties.getMoveAction(SwingConstants.WEST)));
        subMenu.add(new MJRadioButtonMenuItem(fProperties.getMoveAction(SwingConstants.EAST)));

        // Hiding is offered only if the group permits it and does not place toolbars with the
        // document bar.
        if (fDocumentContainer.getGroup().permitDocumentBarHide() && !fDocumentContainer.getGroup().placeToolBarsWithDocumentBar()) {
            subMenu.addSeparator();
            subMenu.add(new MJRadioButtonMenuItem(fProperties.getMoveAction(HIDDEN)));
        }

        return subMenu;
    }

    /**
     * Button showing the number of hidden tabs, which pops up a list of all documents.
     */
    private class OverflowButton extends TSDropDownButton implements PopupListener {
        // Number of tabs not currently showing.
        private int iOverflowCount;

        private OverflowButton() {
            // The name is built from the group's short title, so each group's button has a
            // distinct name.
            setName(fDocumentContainer.getGroup().getShortTitle()+"DocumentOverflowButton");
            setUI(new OverflowButtonUI());
            setFocusTraversable(false);
            setPopupListener(this);
        }

        /**
         * Accepts only the overflow button's own UI.
         */
        public void setUI(ButtonUI ui) {
            // Any other UI is ignored, so look-and-feel updates cannot replace the overflow
            // button's rendering.
            if (ui instanceof OverflowButtonUI) {
                super.setUI(ui);
            }
        }

        /**
         * Sets the number of hidden tabs.
         *
         * @param overflowCount Number of hidden tabs.
         */
        private void setCount(int overflowCount) {
            // The button repaints only when the count changes.
            if (overflowCount != iOverflowCount) {
                iOverflowCount = overflowCount;
                repaint();
            }
        }

        /**
         * Computes the preferred size.
         *
         * @return Preferred size.
         */
        public Dimension getPreferredSize() {
            FontMetrics metrics = getFontMetrics(getFont());
            // The button is sized for "+88", a plus sign and two digits, so its size does not
            // change as the count changes.
            int textWidth = metrics.stringWidth("+88");
            int textHeight = metrics.getHeight();

            if (DTDocumentTabs.getOrientation(DTDocumentTabs.this.fEdge) == SwingConstants.HORIZONTAL) {
                // Horizontal bars stack the text above the arrow; vertical bars place them side by
                // side.
                return new Dimension(2*HORIZONTAL_MARGIN+textWidth, 2*VERTICAL_MARGIN+textHeight+TEXT_ARROW_GAP+ARROW_HEIGHT);
            }

            return new Dimension(4*HORIZONTAL_MARGIN+textWidth+TEXT_ARROW_GAP+ARROW_WIDTH, 2*VERTICAL_MARGIN+textHeight);
        }

        /**
         * Paints the count of hidden tabs and the drop-down arrow.
         */
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            FontMetrics metrics = getFontMetrics(getFont());
            String text = "+"+iOverflowCount;
            int width = getWidth();
            int height = getHeight();
            int textWidth = metrics.stringWidth(text);
            int textHeight = metrics.getHeight();

            if (DTDocumentTabs.getOrientation(DTDocumentTabs.this.fEdge) == SwingConstants.HORIZONTAL) {
                // Text above arrow.
                int textX = (width-textWidth)/2;
                int textY = (height-textHeight-TEXT_ARROW_GAP-ARROW_HEIGHT)/2;
                LAFUtil.drawString(g, text, textX, textY+metrics.getAscent());
                int arrowX = (width-ARROW_WIDTH)/2;
                // The arrow sits just below the text.
                LAFUtil.paintDarkTriangle((Graphics2D)g, arrowX, textY+(textHeight+TEXT_ARROW_GAP));
            } else {
                // Text to the left of arrow.
                int arrowX = width-2*HORIZONTAL_MARGIN-ARROW_WIDTH;
                int arrowY = (height-ARROW_HEIGHT)/2;
                LAFUtil.paintDarkTriangle((Graphics2D)g, arrowX, arrowY);
                // The text ends HORIZONTAL_MARGIN to the left of the arrow.
                LAFUtil.drawString(g, text, arrowX-(textWidth+HORIZONTAL_MARGIN), (height-textHeight)/2+metrics.getAscent());
            }
        }

        /**
         * Shows the list of all documents as an overlay popup below (or above) the button.
         */
        public void onPopupEvent(JComponent component, PopupListener.PopupCallback callback) {
            // Every tab's document is listed, hidden or not, and the showing range is passed along
            // with the list.
            List<DTClient> documents = new ArrayList<DTClient>(fTabList.size());

            for (Tab tab: fTabList) {
                documents.add(tab.iDocument);
            }

            Window topmostWindow = WindowUtils.getTopmostWindow(this);
            final DTDocumentList documentList = new DTDocumentList(documents, fShowingTabRange);
            final JComponent listComponent = documentList.getComponent();
            Dimension listSize = listComponent.getPreferredSize();
            // The list starts just below the button, in screen coordinates.
            Point location = new Point(0, getHeight());
            SwingUtilities.convertPointToScreen(location, this);
            Rectangle screenBounds = WindowUtils.getScreenBoundsWithOrNearestToPoint(new Point(location.x, location.y));
            // Room is measured below and above, each keeping 50 pixels from the screen edge. The
            // room above excludes the button's own height.
            int roomBelow = screenBounds.y+screenBounds.height-location.y-POPUP_SCREEN_MARGIN;
            int roomAbove = location.y-getHeight()-screenBounds.y-POPUP_SCREEN_MARGIN;

            // If the list doesn't fit below, show it above if there is considerably more room there.
            if (roomBelow < listSize.height) {
                // The list opens above only if there are at least 100 more pixels above than
                // below. Either way, its height is cut to fit.
                if (roomAbove > roomBelow+POPUP_BELOW_BIAS) {
                    if (roomAbove < listSize.height) {
                        listSize.height = roomAbove;
                    }

                    // Moving up passes both the button and the list.
                    location.y -= getHeight()+listSize.height;
                } else {
                    listSize.height = roomBelow;
                }

                // Leave room for a scroll bar.
                listSize.width += new MJScrollBar(SwingConstants.VERTICAL).getPreferredSize().width;
            }

            // Keep within the right edge of the screen.
            int screenRight = screenBounds.x+screenBounds.width;

            if (location.x+listSize.width > screenRight) {
                // The list is pulled left so it ends 3 pixels inside the screen's right edge.
                location.x = screenRight-listSize.width-3;
            }

            // The bounds are converted to the topmost window's coordinates for the overlay.
            Rectangle popupBounds = LAFUtil.convertRectangleFromScreen(new Rectangle(location.x, location.y, listSize.width, listSize.height), topmostWindow);

            // Restore focus afterwards only if it was within the document container.
            Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            // restoreFocusOwner is null when focus was outside the document container or absent.
            final Component restoreFocusOwner = focusOwner != null && !SwingUtilities.isDescendingFrom(focusOwner, fDocumentContainer) ? null : focusOwner;
            final OverlayManager overlayManager = OverlayManagers.get(this);

            // Without an overlay manager, no list appears.
            if (overlayManager != null) {
                final OverlayConstraints constraints = OverlayConstraints.popup(this, listComponent);
                constraints.setBounds(popupBounds);

                new DeferredRunnable(restoreFocusOwner == null ? 3 : 1) {
                    public void doTask() {
                        final Overlay overlay = overlayManager.addOverlay(listComponent, constraints);
                        // The overlay is stored on the button while it shows. The disposer clears
                        // it and unselects the button when the overlay goes away.
                        OverflowButton.this.putClientProperty("popup.overlay", overlay);

                        Disposer.register(new Disposable() {
                            public void dispose() {
                                if (restoreFocusOwner != null) {
                                    restoreFocusOwner.requestFocus();
                                }

                                OverflowButton.this.putClientProperty("popup.overlay", null);
                                OverflowButton.this.getModel().setSelected(false);
                            }
                        }, overlay);

                        AbstractAction escapeAction = new AbstractAction("escape") {
                            public void actionPerformed(ActionEvent event) {
                                overlayManager.removeOverlay(overlay);
                            }
                        };

                        documentList.setCloseAction(escapeAction);
                        // Escape anywhere in the list removes the overlay, which in turn runs the
                        // disposer.
                        listComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
                        listComponent.getActionMap().put("escape", escapeAction);
                        listComponent.putClientProperty("temporary-focus-owner", true);
                        listComponent.requestFocus();
                    }
                }.run();
            }
        }
    }

    /**
     * UI for the overflow button.
     */
    private static class OverflowButtonUI extends DropDownButtonUI {
        protected void paintContent(Graphics2D g, AbstractButton button, Rectangle bounds) {
            paintContent(g, button, bounds, false);
        }
    }

    /**
     * Detects drags of the document bar (on the panel or its grip) and starts moving it between edges.
     */
    private class TabsDragDetector extends DTDragDetector {

        protected String getHint(MouseEvent event) {
            return fDocumentContainer.getDesktop().getString("status.ToMoveDocumentBar");
        }

        protected void startDrag(MouseEvent event) {
            // A drag that adjusts the width is not treated as a bar move.
            if (!isAdjustingWidth()) {
                new TabsDragger(event.getComponent());
            }
        }
    }

    /**
     * Attaches itself to the component where the drag began and follows the drag until release.
     */
    class TabsDragger extends MouseInputAdapter {
        int iLastEdge = fEdge;
    
        /**
         * Creates a new tabs-dragger.
         *
         * @param source Node originating the drag event.
         */
        TabsDragger(Component source) {
            source.addMouseListener(this);
            source.addMouseMotionListener(this);
        }

        /**
         * Moves the document bar to the nearest edge.
         *
         * @param event Mouse event.
         */
        public void mouseDragged(MouseEvent event) {
            Point dragPoint = SwingUtilities.convertPoint((Component)event.getSource(), event.getPoint(), getParent());
            Dimension parentSize = getParent().getSize();
            int edge = DTDragUtilities.getNearestEdge(dragPoint, parentSize, 0.4f);

            // CENTER means no edge is near enough, so the bar stays where it is.
            if (edge != SwingConstants.CENTER && edge != fEdge) {
                setEdge(edge);
            }
        }

        /**
         * Detaches this dragger once the drag ends (unless the release is a pop-up trigger).
         *
         * @param event Mouse event.
         */
        public void mouseReleased(MouseEvent event) {
            // A popup-trigger release leaves the dragger attached.
            if (!event.isPopupTrigger() && !MJUtilities.isPopupSuccesor(event)) {
                Component source = (Component)event.getSource();
                source.removeMouseListener(this);
                source.removeMouseMotionListener(this);
            }
        }
    }

    /**
     * Responsible for animating tabs in their drag and drop choreography.
     */
    private class TabDragger implements AnimationDoneListener {
        // Tab being dragged.
        private final Tab iTab;
    
        // Location of the tab when the drag began.
        private Point iInitialLocation;
        // Initial index of the tab in the list.
        private int iInitialIndex;
        // Hypothetical current index of the tab in the list
        private int iCurrentIndex;
        // Lower limit of the tab's location along the axis.
        private int iLowerLocationLimit;
        // Upper limit of the tab's location along the axis.
        private int iUpperLocationLimit;
    
        // Are we in the process of dragging the tab off?
        private boolean iHasDraggedOff;
        // Have the tabs been re-ordered as a result of this dragging?
        private boolean iOrderHasChanged;
    
        // Is the dragged tab held at the lower limit?
        private boolean iIsBelowLimit;
        // Is the dragged tab held at the upper limit?
        private boolean iIsAboveLimit;
    
        /*
         * Creates a new tab-dragger for the specified tab.
         *
         * @param tab Tab being dragged.
         */
        private TabDragger(Tab tab) {
            iTab = tab;
        }
    
    
        /**
         * Initiates dragging a tab off.
         *
         * @param initialEvent Mouse event initating the drag.
         */
        private void initiateDragOff(MouseEvent initialEvent) {
            // Once this is set, the panel stops moving the tab. removeTabForDocument ends the drag
            // when the document goes away.
            iHasDraggedOff = true;
            fDocumentContainer.startClientDrag(iTab.iDocument, initialEvent.getComponent());
        }

        /**
         * Starts the process of re-arranging.
         */
        private void beginDrag() {
            // The drag starts from the tab's last computed bounds, and drag offsets are added to
            // that point.
            iInitialLocation = iTab.iBounds.getLocation();    
            iInitialIndex = fTabList.indexOf(iTab);

            // How far we can go along a user drag depends on which tabs are showing.
            Range range = fShowingTabRange != null ? fShowingTabRange : new Range(0, fTabList.size()-1);
      
            // Compute how far along the axis we can go.
            Rectangle firstRect = fTabList.get(range.iLow).iBounds;
            // The tab may move between the start of the first showing tab and the end of the last
            // one.
            Rectangle lastRect = fTabList.get(range.iHigh).iBounds;
      
            if (getOrientation(fEdge) == SwingConstants.HORIZONTAL) {
                iLowerLocationLimit = firstRect.x;
                iUpperLocationLimit = lastRect.x+lastRect.width;
            } else {
                iLowerLocationLimit = firstRect.y;
                iUpperLocationLimit = lastRect.y+lastRect.height;
            }
      
            iCurrentIndex = iInitialIndex;
            remove(iTab);
            // DRAG_LAYER keeps the dragged tab above all others until restoreTab.
            setLayer(iTab, DRAG_LAYER);
            add(iTab);
        }

        /**
         * Continues the process of re-arranging.
         *
         * @param relativeTraversal Signed distance traversed along the axis of the tabs.
         */
        private void continueDrag(int relativeTraversal) {
            int motion = 0;
            // The limit flags from the previous call show whether a limit has only just been
            // reached.
            boolean previouslyReachedUpper = iIsAboveLimit;
            boolean previouslyReachedLower = iIsBelowLimit;
            iIsAboveLimit = false;
            iIsBelowLimit = false;
      
            if (getOrientation(fEdge) == SwingConstants.HORIZONTAL) {
                int priorLoc = iTab.iBounds.x;
                // The position is the start plus the total drag, clamped to the limits.
                iTab.iBounds.x = iInitialLocation.x+relativeTraversal;
        
                if (iTab.iBounds.x < iLowerLocationLimit) {
                    iTab.iBounds.x = iLowerLocationLimit;
                    iIsBelowLimit = true;
                } else if (iTab.iBounds.x+iTab.iBounds.width > iUpperLocationLimit) {
                    iTab.iBounds.x = iUpperLocationLimit-iTab.iBounds.width;
                    iIsAboveLimit = true;
                }
        
                if (iTab.iBounds.x < priorLoc) {
                    motion = -1;
                } else if (iTab.iBounds.x > priorLoc) {
                    motion = 1;
                }
            } else {
                int priorLoc = iTab.iBounds.y;
                iTab.iBounds.y = iInitialLocation.y+relativeTraversal;
        
                if (iTab.iBounds.y < iLowerLocationLimit) {
                    iTab.iBounds.y = iLowerLocationLimit;
                    iIsBelowLimit = true;
                } else if (iTab.iBounds.y+iTab.iBounds.height > iUpperLocationLimit) {
                    iTab.iBounds.y = iUpperLocationLimit-iTab.iBounds.height;
                    iIsAboveLimit = true;
                }
        
                if (iTab.iBounds.y < priorLoc) {
                    motion = -1;
                } else if (iTab.iBounds.y > priorLoc) {
                    motion = 1;
                }
            }
      
            // Move the dragged tab.
            if (motion != 0) {
                iTab.setBounds(iTab.iBounds);
            }
      
            // Indices of the neighbors the dragged tab may be swapped with.
            int checkDownDocIndex = iInitialIndex < iCurrentIndex ? iCurrentIndex : iCurrentIndex-1;
            // The dragged tab stays at iInitialIndex in fTabList until restoreTab, so the
            // neighbour indices skip over it. Example: dragged from 2 and still at 2, the
            // neighbours are 1 and 3. After one step right (current 3), they are 3 and 4.
            int checkUpDocIndex = iInitialIndex > iCurrentIndex ? iCurrentIndex : iCurrentIndex+1;
      
            if (checkDownDocIndex == iInitialIndex) {
                ++checkDownDocIndex;
            }
        
            if (checkUpDocIndex == iInitialIndex) {
                ++checkUpDocIndex;
            }
        
            // See if an re-arrangement should be animated (or updated as necessary).
            if ((iIsBelowLimit || iIsAboveLimit)) {
                // On first reaching the lower limit, the hypothetical index jumps to the first
                // showing slot.
                if (iIsBelowLimit && !previouslyReachedLower) {
                    iCurrentIndex = fShowingTabRange != null ? fShowingTabRange.iLow : 0;
                    for (int i = Math.max(0, checkDownDocIndex); i < iCurrentIndex; ++i) {
                        Tab revealedTab = fTabList.get(i);
                
                        if (getOrientation(fEdge) == SwingConstants.HORIZONTAL) {
                            revealedTab.iBounds.x += iTab.iBounds.width-fHorizontalOverlap;
                        } else {
                            revealedTab.iBounds.y += iTab.iBounds.height-fVerticalOverlap;
                        }
                    }
                }
        
                if (iIsAboveLimit && !previouslyReachedUpper) {
                    iCurrentIndex = fShowingTabRange != null ? fShowingTabRange.iHigh : fTabList.size()-1;
          
                    for (int i = checkUpDocIndex; i < iCurrentIndex; ++i) {
                        Tab revealedTab = fTabList.get(i);

                        if (getOrientation(fEdge) == SwingConstants.HORIZONTAL) {
                            revealedTab.iBounds.x -= iTab.iBounds.width-fHorizontalOverlap;
                        } else {
                            revealedTab.iBounds.y -= iTab.iBounds.height-fVerticalOverlap;
                        }
                    }
                }
        
                // Revealing hidden tabs waits for any move that is still running.
                if (!fAnimator.isRunning()) {
                    slideTabs();
                }
            } else if (motion != 0) {
                if (getOrientation(fEdge) == SwingConstants.HORIZONTAL) {
                    if (motion < 0 && checkDownDocIndex >= 0) {
                        Tab rightTab = fTabList.get(checkDownDocIndex);
                
                        // Swap once the dragged tab passes the neighbor's midpoint.
                        if (iTab.iBounds.x+CORNER_RADIUS < rightTab.iBounds.x+rightTab.iBounds.width/2) {
                            // The passed neighbour moves one tab-step the other way and the index
                            // follows it. The animator picks up the new target on its next tick.
                            rightTab.iBounds.x += iTab.iBounds.width-fHorizontalOverlap;
                            --iCurrentIndex;
                            fAnimator.setupAnimation(rightTab);
                            fAnimator.start();
                            iOrderHasChanged = true;
                        }
                    } else if (motion > 0 && checkUpDocIndex < fTabList.size()) {
                        Tab leftTab = fTabList.get(checkUpDocIndex);
                        
                        // Swap once the dragged tab passes the neighbor's midpoint.
                        if (iTab.iBounds.x+iTab.iBounds.width-CORNER_RADIUS > leftTab.iBounds.x+leftTab.iBounds.width/2) {
                            leftTab.iBounds.x -= iTab.iBounds.width-fHorizontalOverlap;
                            ++iCurrentIndex;
                            fAnimator.setupAnimation(leftTab);
                            fAnimator.start();
                            iOrderHasChanged = true;
                        }
                    }
                } else {
                    if (motion < 0 && checkDownDocIndex >= 0) {
                        Tab rightTab = fTabList.get(checkDownDocIndex);
                
                        // Swap once the dragged tab passes the neighbor's midpoint.
                        if (iTab.iBounds.y+CORNER_RADIUS < rightTab.iBounds.y+rightTab.iBounds.height/2) {
                            rightTab.iBounds.y += iTab.iBounds.height-fVerticalOverlap;
                            --iCurrentIndex;
                            fAnimator.setupAnimation(rightTab);
                            fAnimator.start();
                            iOrderHasChanged = true;
                        }
                    } else if (motion > 0 && checkUpDocIndex < fTabList.size()) {
                        Tab leftTab = fTabList.get(checkUpDocIndex);
                        
                        // Swap once the dragged tab passes the neighbor's midpoint.
                        if (iTab.iBounds.y+iTab.iBounds.height-CORNER_RADIUS > leftTab.iBounds.y+leftTab.iBounds.height/2) {
                            leftTab.iBounds.y -= iTab.iBounds.height-fVerticalOverlap;
                            ++iCurrentIndex;
                            fAnimator.setupAnimation(leftTab);
                            fAnimator.start();
                            iOrderHasChanged = true;
                        }
                    }
                }
            }
        }
    
        /**
         * Ends the process of re-arranging.
         */
        private void endDrag() {
            iIsBelowLimit = false;
            iIsAboveLimit = false;

            if (fAnimator.isRunning()) {
                fAnimator.stop();
            }

            // Clearing the dragger first re-enables doLayout and the normal paint path.
            fTabDragger = null;

            // A tab that was dragged off or removed is not animated back.
            if (!iHasDraggedOff && fTabList.contains(iTab)) {
                fAnimator.setupAnimation(iTab);        
                fAnimator.addDoneListener(new AnimationDoneListener() {
                    public void animationDone(boolean interrupted) {
                        // The tab may have been removed while it slid back.
                        if (fTabList.contains(iTab)) {
                            restoreTab();
                        }
                    }
                });
                fAnimator.start();
            } else {
                // A tab dragged off lets layout resume at once.
                revalidate();
                repaint();
            }
        }

        /**
         * Restores dragged tab to a proper place in the panel.
         */
        private void restoreTab() {
            remove(iTab);
            // This moves the tab from DRAG_LAYER back to the layer that matches its selection.
            setLayer(iTab, iTab.isSelected() ? PALETTE_LAYER : DEFAULT_LAYER);
            add(iTab);

            if (iCurrentIndex != iInitialIndex) {
                // The new order is committed only here, at the end of the drag.
                fTabList.remove(fTabList.indexOf(iTab));
                fTabList.add(iCurrentIndex, iTab);
                // A manual reorder turns alphabetizing off for the group.
                iTab.iDocument.getGroup().setAlphabetizeDocuments(false);
        
                // Select the tab if it has landed outside the showing range.
                if (!iTab.isSelected() && fShowingTabRange != null && !fShowingTabRange.contains(iCurrentIndex)) {
                    // Selecting a tab dropped outside the showing range makes layout keep it in
                    // view, because the selected tab is never hidden.
                    iTab.select();
                }
            }

            refreshTabZOrder();
            revalidate();
            repaint();
        }
    
        /**
         * Animate motion of tabs during re-arrangement.
         */
        private void slideTabs() {
            boolean wasAnimationStarted = false;
            boolean isHorizontal = getOrientation(fEdge) == SwingConstants.HORIZONTAL;

            // While held at the lower limit, the previous hidden tab slides in from under the
            // dragged tab and the following tabs shift one step along.
            if (iIsBelowLimit && iCurrentIndex > 0) {
                if (isHorizontal) {
                    Tab tabToBeShown = fTabList.get(iCurrentIndex-1);
                    int rightX = iTab.iBounds.x+iTab.iBounds.width;
                    // It starts aligned with the dragged tab's far end, then animates to just past
                    // it.
                    tabToBeShown.setLocation(rightX-tabToBeShown.iBounds.width, tabToBeShown.iBounds.y);
                    tabToBeShown.setVisible(true);
                    tabToBeShown.iBounds.x = rightX-fHorizontalOverlap;
                    fAnimator.setupAnimation(tabToBeShown);
          
                    // Shift the following tabs to the right.
                    int newX = tabToBeShown.iBounds.x + tabToBeShown.iBounds.width-fHorizontalOverlap;
          
                    for (int i = iCurrentIndex; i < fTabList.size(); ++i) {
                        Tab tab = fTabList.get(i);
            
                        if (tab != iTab) {
                            tab.iBounds.x = newX;
                            newX += tab.iBounds.width-fHorizontalOverlap;
                            fAnimator.setupAnimation(tab);
                        }
                    }
                } else {
                    Tab tabToBeShown = fTabList.get(iCurrentIndex-1);
                    int lowerY = iTab.iBounds.y+iTab.iBounds.height;
                    tabToBeShown.setLocation(tabToBeShown.iBounds.x, lowerY-tabToBeShown.iBounds.height);
                    tabToBeShown.setVisible(true);
                    tabToBeShown.iBounds.y = lowerY-fVerticalOverlap;
                    fAnimator.setupAnimation(tabToBeShown);
          
                    // Shift the following tabs down.
                    int newY = tabToBeShown.iBounds.y+tabToBeShown.iBounds.height-fVerticalOverlap;
          
                    for (int i = iCurrentIndex; i < fTabList.size(); ++i) {
                        Tab tab = fTabList.get(i);

                        if (tab != iTab) {
                            tab.iBounds.y = newY;
                            newY += tab.iBounds.height-fVerticalOverlap;
                            fAnimator.setupAnimation(tab);
                        }
                    }
                }

                // Each step moves the hypothetical index by one. animationDone schedules the next
                // step.
                --iCurrentIndex;
                wasAnimationStarted = true;
            } else if (iIsAboveLimit && iCurrentIndex < fTabList.size()-1) {
                if (isHorizontal) {
                    Tab tabToBeShown = fTabList.get(iCurrentIndex+1);
                    int leftX = iTab.iBounds.x;
                    tabToBeShown.setLocation(leftX, tabToBeShown.iBounds.y);
                    tabToBeShown.setVisible(true);
                    tabToBeShown.iBounds.x = leftX-tabToBeShown.iBounds.width+fHorizontalOverlap;
                    fAnimator.setupAnimation(tabToBeShown);

                    int newX = tabToBeShown.iBounds.x;

                    // Shift the preceding tabs to the left, moving backward.
                    for (int i = iCurrentIndex; i >= 0; --i) {
                        // This walks backward from iCurrentIndex, so each tab is placed before the
                        // one after it.
                        Tab tab = fTabList.get(i);
              
                        if (tab != iTab) {
                            newX -= tab.iBounds.width-fHorizontalOverlap;
                            tab.iBounds.x = newX;
                            fAnimator.setupAnimation(tab);
                        }
                    }
                } else {
                    Tab tabToBeShown = fTabList.get(iCurrentIndex+1);
                    int upperY = iTab.iBounds.y;
                    tabToBeShown.setLocation(tabToBeShown.iBounds.x, upperY);
                    tabToBeShown.setVisible(true);
                    tabToBeShown.iBounds.y = upperY-tabToBeShown.iBounds.height+fVerticalOverlap;
                    fAnimator.setupAnimation(tabToBeShown);

                    // Shift the preceding tabs up, moving backward.
                    int newY = tabToBeShown.iBounds.y;
              
                    for (int i = iCurrentIndex; i >= 0; --i) {
                        Tab tab = fTabList.get(i);

                        if (tab != iTab) {
                            newY -= tab.iBounds.height-fVerticalOverlap;     
                            tab.iBounds.y = newY;
                            fAnimator.setupAnimation(tab);
                        }
                    }
                }

                ++iCurrentIndex;
                wasAnimationStarted = true;
            }

            if (wasAnimationStarted) {
                // The dragger registers as a done listener so that animationDone can schedule
                // another step.
                fAnimator.addDoneListener(this);
                fAnimator.start();
            }
        }

        /**
         * Invoked when a scrolling animation has completed (either by running all the way or being
         * interrupted).
         *
         * @param interrupted True iff the animation was interrupted.
         */
        public void animationDone(boolean interrupted) {
            // If still limited, continue to update tabs after a pause.
            if (iIsBelowLimit || iIsAboveLimit) {
                // While the tab stays at a limit, steps repeat 200 ms after each animation ends.
                // The flags are checked again when the timer fires, since the drag may have left
                // the limit by then.
                Timer timer = new Timer(SUCCESSIVE_MOVE_DELAY, new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        if (iIsBelowLimit || iIsAboveLimit) {
                            slideTabs();
                        }
                    }
                });

                timer.setRepeats(false);
                timer.start();
            }
        }
    }

    /**
     * Indicates whether we should animate document addition and removal.
     *
     * @return True to animate.
     */
    private boolean shouldAnimate() {
        // Animation is skipped when the preference disables it, when the bar is hidden, or while
        // the container is restoring documents or changing arrangement.
        return sAnimationEnabled && isVisible() && !fDocumentContainer.isRestoringDocuments() && !fDocumentContainer.isChangingArrangement();
    }

    /*
     * Animates tabs from their current bounds to their target bounds.
     */
    private class Animator implements ActionListener {
        // Timer for updating at each tick.
        private final Timer iTimer = new Timer(ANIMATION_INTERVAL, this);
        // A list of listeners for "done" notifications.
        private final List<AnimationDoneListener> fDoneListeners = new ArrayList<AnimationDoneListener>();
    
        // Spline curve for interpolating (easing) motion.
        private final Interpolator iInterpolator = new SplineInterpolator(0.2f, 0.1f, 0.75f, 0.95f);
    
        /**
         * Adds a listener for animation-done notifications.
         *
         * @param listener Listener for animation-done notifications.
         */
        private void addDoneListener(AnimationDoneListener listener) {
            fDoneListeners.add(listener);
        }

        /**
         * Sets up animation for a single tab's motion starting now.
         *
         * @param tab The tab to be animated in its movement.
         */
        void setupAnimation(Tab tab) {
            setupAnimation(tab, System.currentTimeMillis());
        }
    
        /**
         * Sets up animation for a particular tab to move from its current bounds to its target bounds.
         *
         * @param tab  The tab for which animation is being set up.
         * @param time Time at which the move is to begin.
         */
        void setupAnimation(Tab tab, long time) {
            // Starting from the current on-screen bounds lets a tab that is already moving be
            // retargeted without a jump.
            tab.iStartBounds = tab.getBounds();
      
            tab.iDiffs = new Rectangle(tab.iBounds.x-tab.iStartBounds.x, tab.iBounds.y-tab.iStartBounds.y, 
                                       tab.iBounds.width-tab.iStartBounds.width, tab.iBounds.height-tab.iStartBounds.height);
      
            // The duration follows the largest single change among x, y, width and height.
            int maxDiff = Math.max(Math.abs(tab.iDiffs.x), Math.max(Math.abs(tab.iDiffs.y), Math.max(Math.abs(tab.iDiffs.width), Math.abs(tab.iDiffs.height))));
      
            // Move at a constant speed while enforcing minimum and maximum limits on duration.
            tab.iStartTime = time;    
            // Example on a 1920-pixel screen: a 300-pixel move takes 390 ms, while a 100-pixel
            // move would take 130 ms and is raised to 250.
            tab.iDuration = Math.min(Math.max((int)(maxDiff*DURATION_PER_PIXEL), MINIMUM_ANIMATION_DURATION), MAXIMUM_ANIMATION_DURATION);
        }
    
        /**
         * Starts animation, if possible.
         */
        private void start() {
            // Calling start while already running changes nothing. Tabs set up in the meantime are
            // picked up on the next tick, which walks every tab.
            if (!iTimer.isRunning()) {
                iTimer.start();
            }
        }
    
        /**
         * Stops the ongoing animation (if any), notifying done listeners of the interruption.
         */
        private void stop() {
            // Interrupted-notifications are sent only if the timer was running. Stopping an idle
            // animator does nothing.
            if (iTimer.isRunning()) {
                iTimer.stop();
                fireDoneNotification(true);
            }
        }
    
        /**
         * @return True iff an animation is in progress.
         */
        private boolean isRunning() {
            return iTimer.isRunning();
        }
    
        /**
         * Ticks on through the animation.
         */
        public void actionPerformed(ActionEvent event) {
            boolean isRunning = false;
            long time = System.currentTimeMillis();
            
            List<Tab> tabs = fTabList;

            // Put fNewDocumentTab in list only if it is present.
            if (fNewDocumentTab != null) {
                // The new-document tab is animated alongside the document tabs but is never in
                // fTabList.
                tabs = new ArrayList<Tab>(tabs.size()+1);
                tabs.addAll(fTabList);
                tabs.add(fNewDocumentTab);
            }

            // Adjust motion during the component's animation.
            for (Tab tab: tabs) {
                if (tab.iStartBounds != null) {
                    // frac is elapsed time over duration. Past the end it is clamped to 1 without
                    // easing, so the final tick lands exactly on the target.
                    float frac = (float)(time - tab.iStartTime)/tab.iDuration;

                    if (frac > 1f) {
                        frac = 1f;
                    } else {
                        // The spline eases the start and end of each move.
                        frac = iInterpolator.interpolate(frac);
                    }

                    // The casts truncate, so intermediate positions round toward the start. The
                    // exact target is reached only once frac is 1.
                    tab.setBounds(
                        tab.iStartBounds.x + (int)(frac*tab.iDiffs.x),
                        tab.iStartBounds.y + (int)(frac*tab.iDiffs.y),
                        tab.iStartBounds.width + (int)(frac*tab.iDiffs.width),
                        tab.iStartBounds.height + (int)(frac*tab.iDiffs.height));

                    // Clean up if done moving this component.  Otherwise keep going.
                    if (frac < 1) {
                        isRunning = true;
                    } else {
                        // Clearing the start bounds marks the tab as finished. Later ticks skip
                        // it, and setupAnimation must be called again to move it.
                        tab.iStartBounds = null;
                        tab.iDiffs = null;
                    }
                }
            }

            // Finish up by notifying all listeners that the animation is done.
            if (!isRunning) {
                // The timer stops only when no tab is still moving. Listeners are then told the
                // animation completed normally.
                iTimer.stop();
                fireDoneNotification(false);
            }
        }

        /**
         * Notifies all the listeners that the animation is done.
         *
         * @param interrupted True if animation was interrupted.
         */
        private void fireDoneNotification(boolean interrupted) {
            // Listeners are copied and cleared before any is called. Each one is therefore
            // notified once, and one added during a callback waits for the next animation.
            List<AnimationDoneListener> listeners = new ArrayList<AnimationDoneListener>(fDoneListeners);
            fDoneListeners.clear();

            for (AnimationDoneListener listener: listeners) {
                listener.animationDone(interrupted);
            }
        }
    }

    /*
     * Listener notified (once) when an animation finishes or is interrupted.
     */
    private interface AnimationDoneListener {
        /**
         * Invoked when an animation finishes or is interrupted.
         *
         * @param interrupted True iff the animation was interrupted.
         */
        void animationDone(boolean interrupted);
    }

    /**
     * Adds new tab or tabs to the panel in animated fashion.
     */
    private class PendingAdditions implements Runnable {
        // List of document-tabs for documents about to be formally added.
        List<Tab> iTabsToAdd = new ArrayList<Tab>();
    
        /**
         * This runs from the event queue after the adding calls of the current event, so tabs
         * added together animate in a single motion.
         */
        public void run() {
            // Give up if the pending addition has been cancelled.
            if (fPendingAdditions == null) {
                // removeTabForDocument and removeAllTabs clear fPendingAdditions, which cancels
                // this run.
                return;
            }

            // Make all hidden tabs, other than new additions, visible (to be animated into view) prior
            // to commencing individual animations for each tab to new position.
            List<Tab> oldTabs = new ArrayList<Tab>(fTabList);
            // Old tabs hidden by overflow are shown at their previous bounds so they can slide to
            // their new ones. New tabs are positioned further down.
            oldTabs.removeAll(iTabsToAdd);

            for (Tab tab: oldTabs) {
                if (!tab.isVisible() && tab.iBounds != null) {
                    tab.setBounds(tab.iBounds);
                    tab.setVisible(true);
                }
            }

            // This also records the new showing range, because doLayout is skipped while an
            // addition is pending.
            fShowingTabRange = computeTabBounds();

            // Start new tabs just outside the panel, on the side of its edge.
            switch (fEdge) {
                // Each new tab starts offset by its own height or width toward the document area,
                // then slides into its place. Any other edge value leaves the new tabs where they
                // are.
                case SwingConstants.NORTH:
                    for (Tab tab: iTabsToAdd) {
                        tab.setBounds(tab.iBounds.x, tab.iBounds.y+tab.iBounds.height, tab.iBounds.width, tab.iBounds.height);
                    }

                    break;
                case SwingConstants.EAST:
                    for (Tab tab: iTabsToAdd) {
                        tab.setBounds(tab.iBounds.x-tab.iBounds.width, tab.iBounds.y, tab.iBounds.width, tab.iBounds.height);
                    }

                    break;
                case SwingConstants.WEST:
                    for (Tab tab: iTabsToAdd) {
                        tab.setBounds(tab.iBounds.x+tab.iBounds.width, tab.iBounds.y, tab.iBounds.width, tab.iBounds.height);
                    }

                    break;
                case SwingConstants.SOUTH:
                    for (Tab tab: iTabsToAdd) {
                        tab.setBounds(tab.iBounds.x, tab.iBounds.y-tab.iBounds.height, tab.iBounds.width, tab.iBounds.height);
                    }

                    break;
                default:
                    break;
            }

            // Every tab is retargeted from its current bounds, new ones included.
            for (Tab tab: fTabList) {
                fAnimator.setupAnimation(tab);
            }

            if (fNewDocumentTab != null) {
                fAnimator.setupAnimation(fNewDocumentTab);
            }

            fAnimator.addDoneListener(new AnimationDoneListener() {
                public void animationDone(boolean interrupted) { 
                    // The new-document tab is hidden when an addition arrives mid-animation, and
                    // it reappears once the motion ends.
                    if (fNewDocumentTab != null) {
                        fNewDocumentTab.setVisible(true);
                    }

                    // Clearing the batch re-enables doLayout, which the revalidate then triggers.
                    fPendingAdditions = null;
                    revalidate();
                    repaint();
                }
            });

            fAnimator.start();
        }
    }

    /**
     * Handles removal of tab(s) in animated fashion.  The remaining tabs are laid out as if the
     * tabs were already removed, so that they close up in a single motion.
     */
    private class PendingRemovals implements Runnable {
        // Set of document-tabs for documents about to be formally removed.
        List<Tab> iTabsToRemove = new ArrayList<Tab>();
   
        /**
         * removeTabForDocument schedules this once per batch. Documents removed in the meantime
         * join iTabsToRemove.
         */
        public void run() {
            // Stop process if animation has been interrupted.
            if (fPendingRemovals == null) {
                return;
            }

            // When all tabs are being removed, simply remove them immediately.
            if (iTabsToRemove.size() == fTabList.size()) {
                // Removing every tab at once skips the animation.
                for (Tab tab: fTabList) {
                    remove(tab);
                    tab.dispose();
                }
                fTabList.clear();
                fPendingRemovals = null;
                return;
            }

            // Compute the bounds of the tabs as if the removed ones were already gone.
            List<Tab> newTabs = new ArrayList<Tab>(fTabList);
            newTabs.removeAll(iTabsToRemove);

            List<Tab> oldTabs = fTabList;
            // fTabList is swapped for the surviving tabs only while bounds are computed, so the
            // layout closes the gaps. The removed tabs keep their previous iBounds.
            fTabList = newTabs;
            computeTabBounds();
            // fTabList is restored right away. Removed tabs stay in it until the animation ends.
            fTabList = oldTabs;

            // Move removed tabs just outside the panel, on the side of its edge.
            switch (fEdge) {
                // Removed tabs are targeted one height or width toward the document area, so they
                // slide out of the bar.
                case SwingConstants.NORTH:
                    for (Tab tab: iTabsToRemove) {
                        if (tab.iBounds != null) {
                            tab.iBounds.y += tab.iBounds.height;
                        }

                        // Can't make invisible because then it wouldn't paint.
                        tab.setEnabled(false);
                    }

                    break;
                case SwingConstants.EAST:
                    for (Tab tab: iTabsToRemove) {
                        if (tab.iBounds != null) {
                            tab.iBounds.x -= tab.iBounds.width;
                        }

                        // Can't make invisible because then it wouldn't paint.
                        tab.setEnabled(false);
                    }

                    break;
                case SwingConstants.WEST:
                    for (Tab tab: iTabsToRemove) {
                        if (tab.iBounds != null) {
                            tab.iBounds.x += tab.iBounds.width;
                        }

                        // Can't make invisible because then it wouldn't paint.
                        tab.setEnabled(false);
                    }

                    break;
                case SwingConstants.SOUTH:
                   for (Tab tab: iTabsToRemove) {
                        if (tab.iBounds != null) {
                            tab.iBounds.y -= tab.iBounds.height;
                        }

                        // Can't make invisible because then it wouldn't paint.
                        tab.setEnabled(false);
                    }

                    break;
                default:
                    break;
            }

            // Survivors hidden by overflow are made visible so they can slide in. Removed tabs are
            // still in fTabList, so they animate toward their shifted iBounds too.
            for (Tab tab: fTabList) {
                if (tab.iBounds != null) {
                    tab.setVisible(true);
                    fAnimator.setupAnimation(tab);
                }
            }

            if (fNewDocumentTab != null) {
                fAnimator.setupAnimation(fNewDocumentTab);
            }

            fAnimator.addDoneListener(new AnimationDoneListener() {
                public void animationDone(boolean interrupted) {
                    fPendingRemovals = null;

                    // Remove the tabs once their animation is over.
                    for (Tab tab: iTabsToRemove) {
                        // removeTabNow disposes each tab and drops it from fTabList.
                        removeTabNow(tab);
                    }

                    revalidate();
                    repaint();
                }
            });

            fAnimator.start();
        }
    }

    /*
     * Listener for changes to the edge at which the document tabs are located.
     */
    interface EdgeListener {
        /**
         * Adjusts panels as appropriate for new location of document tabs.
         *
         * @param source Document tabs whose edge changed.
         * @param edge The new edge at which document tabs are located.
         */
        void tabsMoved(DTDocumentTabs source, int edge);
    }

    /**
     * These are the directions for moveTab. A move that is already at its limit does nothing.
     */
    enum Motion {
        BACK,
        FORWARD,
        TO_BEGINING,
        TO_END
    }
}
