/*
 * Draws and lays out the title strip of a desktop frame or tab: an optional icon, a title trimmed
 * to fit, and a row of title buttons that the current UI delegate creates and styles. The static
 * block registers four nested UI delegates with UIManager; getUIClassID picks the branded, Mac or
 * internal one, and setTearOffUI swaps in the tear-off delegate. Setters for title, activation,
 * tab mode, title visibility and button promotion change state, then call updateButtonVisibility,
 * revalidate and repaint. Layout places the visible buttons and records the title limits that
 * painting uses for trimming. The MouseListener methods turn double clicks, middle clicks and
 * popup triggers into close, maximize and a context menu built from the buttons.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.GraphicsUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MouseLatch;
import com.mathworks.mwswing.SimpleStringTrimmer;
import com.mathworks.mwswing.StringTrimmer;
import com.mathworks.mwswing.plaf.PlafUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleIcon;
import javax.accessibility.AccessibleRelation;
import javax.accessibility.AccessibleRelationSet;
import javax.accessibility.AccessibleRole;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicBorders;

/**
 * Title bar for desktop frames and tabs, showing an icon, a title and
 * the frame buttons.
 */
public class DTTitleBar extends JComponent implements MouseListener, Accessible, UIResource {
    // general use
    protected Icon fIcon;
    /**
     * Passed to every DTTitleButton made by BasicUI.createButton and createShowActionsButton, and
     * copied by createSimilar.
     */
    protected String fTargetName;
    /**
     * Full title; setTitle also makes it the tooltip text, and fTrimmedTitle is cut from it when
     * painting outside tab mode.
     */
    protected String fTitle;
    /**
     * Pushed to every existing button through setTargetShortTitle, and returned by getTabTitle
     * whenever fTabTitle is null.
     */
    protected String fShortTitle;
    /**
     * Shown untrimmed in tab mode in place of the other titles; null falls back to fShortTitle.
     */
    protected String fTabTitle;
    /**
     * Cached result of fTrimmer for the current width; null means "not computed yet", and setTitle
     * and doLayout reset it so the next paint trims again against fTitleUpperLimit.
     */
    protected String fTrimmedTitle;
    /**
     * fIsActive drives button state and colors; fIsConsideringActivation is read only by
     * BrandedUI.paint; fIsSelectedTab matters only while fActAsTab is set.
     */
    protected boolean fIsActive;
    protected boolean fIsConsideringActivation;
    protected boolean fIsSelectedTab;
    /**
     * Starts true; while false, showButtons hides every regular button and the extra no-title
     * actions button is added instead.
     */
    protected boolean fIsTitleShowing = true;
    
    // state
    protected boolean fShowActionsMenu;
    /**
     * A promoted button stays visible in actions-menu mode, where showButtonType would otherwise
     * hide all but the actions button; dock starts promoted.
     */
    protected boolean fPromoteCloseButton;
    protected boolean fPromoteDockButton = true;
    protected boolean fPromoteRestoreButton;
    protected boolean fPromoteAnchorButton;
    
    // for placement of buttons and icon
    protected int fTitleLowerLimit;
    /**
     * Right edge for the title, written by doLayout; fTitleLowerLimit is written only by
     * MacUI.doLayout, where the buttons sit on the left.
     */
    protected int fTitleUpperLimit;
    /**
     * -1 marks the height as not yet measured; updateFont fills it once the bar is displayable.
     */
    protected int fFontHeight = -1;
    protected Font fTitleFont;
    /**
     * Hit area for isOnIcon, placed at x SMALL_GAP and centered on the bar height at the moment
     * setIcon ran.
     */
    protected Rectangle fIconRect;
    
    // buttons
    protected DTTitleButton fDockButton;
    protected DTTitleButton fMinimizeButton;
    protected DTTitleButton fMaximizeButton;
    protected DTTitleButton fAnchorButton;
    protected DTTitleButton fCloseButton;
    protected DTTitleButton fFurlButton;
    protected DTTitleButton fShowActionsButton;
    protected DTTitleButton fShowActionsButtonNoTitle;

    // object-wide flags
    private DTTitleButton[] fButtons;
    /**
     * Fixed at construction and assigned before setUI, because InternalUI.installUI reads
     * fSingletonLook.
     */
    protected final boolean fSingletonLook;
    protected final boolean fSubtle;
    protected final boolean fBrandedLook;
    
    // act as a tab instead of a full frame
    protected boolean fActAsTab;
    
    // context menu popup timer
    protected Timer fContextDelayTimer;
    /**
     * Mouse event saved for the delayed icon-click menu, read by the timer created in
     * checkContextTriggers.
     */
    protected MouseEvent fPendingContextEvent;
    
    // actions menu listener
    protected MouseAdapter fActionsMouseAdapter;
    
    // for title trimming in small spaces
    protected StringTrimmer fTrimmer = new SimpleStringTrimmer();
    
    // for convenience
    protected static final Color ALPHA_LIGHT_HIGHLIGHT = new Color(1f, 1f, 1f, .75f);
    /**
     * Translucent white and black, used for the internal button bevel, the tab border sides,
     * tear-off grip lines and the corner grip.
     */
    protected static final Color ALPHA_HIGHLIGHT = new Color(1f, 1f, 1f, .50f);
    protected static final Color ALPHA_SHADOW = new Color(0f, 0f, 0f, .20f);
    protected static final Color ALPHA_DARK_SHADOW = new Color(0f, 0f, 0f, .75f);
    
    // fixed colors, independent of the L&F
    protected static final Color BRANDED_ACTIVE_TITLE_TOP = new Color(0,64,115);
    protected static final Color BRANDED_ACTIVE_TITLE_BOTTOM = new Color(0,64,115);
    /**
     * Light fill and border-line colors used by BrandedUI for bars that are neither active nor
     * considering activation.
     */
    protected static final Color INACTIVE_TITLE_TOP = new Color(250,250,250);
    protected static final Color INACTIVE_TITLE_BOTTOM = new Color(250,250,250);
    /**
     * Drawn as the one-pixel bottom line of an inactive branded bar.
     */
    protected static final Color INACTIVE_TITLE_BORDER = new Color(217,217,217);
    protected static final Color BRANDED_CONSIDERING_TOP = new Color(130,155,182);
    protected static final Color BRANDED_CONSIDERING_BOTTOM = new Color(130,155,182);
    /**
     * Fill of the tear-off bar while the mouse is over it, tracked by TearOffUI's rollover
     * listener.
     */
    protected static final Color TEAR_OFF_ROLL_OVER = new Color(175,200,235);
    
    // shared borders
    protected static final Border SINGLETON_BORDER = new SingletonBorder();
    /**
     * Border instances shared by all bars; each one keeps no per-bar state and reads what it needs
     * from the component it paints.
     */
    protected static final Border TAB_BORDER = new TabBorder();
    protected static final Border MAC_BORDER = new MacBorder();

    
    /**
     * Bevel built from the translucent colors so it reads on any title background;
     * InternalUI.createButton installs it on each button.
     */
    protected static final Border INTERNAL_BUTTON_BORDER = new BasicBorders.ButtonBorder(ALPHA_SHADOW, ALPHA_DARK_SHADOW, ALPHA_HIGHLIGHT, ALPHA_LIGHT_HIGHLIGHT);
    
    // sizes
    protected static final int MIN_UNTITLED_HEIGHT = ResolutionUtils.scaleSize(6);
    /**
     * Height floors used by calculateSize, scaled through ResolutionUtils like every size here.
     */
    protected static final int MIN_SINGLETON_HEIGHT = ResolutionUtils.scaleSize(18);
    protected static final int MIN_TITLED_HEIGHT = ResolutionUtils.scaleSize(16);
    protected static final int MIN_BAR_HEIGHT = ResolutionUtils.scaleSize(18);
    /**
     * Width reported for a bar with no measurable title and the fixed width of the tear-off bar;
     * package-visible.
     */
    static final int MIN_BAR_WIDTH = ResolutionUtils.scaleSize(100);
    /**
     * Floor for button height in BasicUI.doLayout when the bar is very short.
     */
    protected static final int MIN_BUTTON_HEIGHT = ResolutionUtils.scaleSize(14);
    
    /**
     * Fixed height returned by TearOffUI.calculateSize.
     */
    protected static final int TEAR_OFF_HEIGHT = ResolutionUtils.scaleSize(8);
    /**
     * Right border inset set by TearOffUI.installUI, leaving room for the square corner grip.
     */
    protected static final int TEAR_OFF_RIGHT_MARGIN = ResolutionUtils.scaleSize(14);
    /**
     * Eight vertical grip lines, two pixels apart, so the group spans 15 pixels in
     * TearOffUI.paint.
     */
    protected static final int GRIP_BAR_COUNT = 8;
    protected static final int GRIP_BAR_HEIGHT = ResolutionUtils.scaleSize(3);
    
    protected static final Dimension SIZING_MINIMUM = new Dimension(60, MIN_BAR_HEIGHT);

    // for drawing
    private static final int SMALL_GAP = ResolutionUtils.scaleSize(2);
    /**
     * Spacing constants used for icon, title and button placement in sizing, layout and painting.
     */
    private static final int MEDIUM_GAP = ResolutionUtils.scaleSize(3);
    private static final int LARGE_GAP = ResolutionUtils.scaleSize(4);

    // for L&F preference
    protected static final String ACTIVE_BACKGROUND = "InternalFrame.activeTitleBackground";
    /**
     * UIManager keys read for title colors and the title font.
     */
    protected static final String ACTIVE_TEXT = "InternalFrame.activeTitleForeground";
    protected static final String ACTIVE_GRADIENT = "InternalFrame.activeTitleGradient";
    protected static final String INACTIVE_BACKGROUND = "InternalFrame.inactiveTitleBackground";
    protected static final String INACTIVE_TEXT = "InternalFrame.inactiveTitleForeground";
    protected static final String INACTIVE_GRADIENT = "InternalFrame.inactiveTitleGradient";
    protected static final String TITLE_FONT = "InternalFrame.titleFont";
    
    // for UIManager
    protected static final String INTERNAL_UI_CLASS_ID = "InternalTitleBarUI";
    /**
     * UIDefaults keys mapped to the nested delegate classes by the static block below.
     */
    protected static final String MAC_UI_CLASS_ID = "MacTitleBarUI";
    protected static final String BRANDED_UI_CLASS_ID = "BrandedTitleBarUI";
    protected static final String TEAR_OFF_UI_CLASS_ID = "TearOffTitleBarUI";

    /**
     * Constant that gates the relayout setShortTitle performs in tab mode.
     */
    private static final boolean SHOW_SHORT_TITLE_WHEN_TAB = true;
    /**
     * Name given to the no-title actions button so updateButtonVisibility can skip it.
     */
    private static final String SHOW_ACTIONS_BUTTON_NO_TITLE_NAME = "ShowActionsButtonNoTItle";
    /**
     * Client property key under which TearOffUI stores its corner grip component.
     */
    private static final String TEAR_OFF_CORNER_GRIP_KEY = "TearOffCornerGrip";
    /**
     * Created lazily by BrandedUI.createUI and then returned for every branded bar.
     */
    private static BrandedUI sSharedBrandedUI;
    
    // install UIs
    static {
        // UIManager.getUI resolves a class id to one of these class names and calls its static
        // createUI, which is why each delegate defines one.
        final UIDefaults defaults = UIManager.getDefaults();
        defaults.put(INTERNAL_UI_CLASS_ID, "com.mathworks.widgets.desk.DTTitleBar$InternalUI");
        defaults.put(MAC_UI_CLASS_ID, "com.mathworks.widgets.desk.DTTitleBar$MacUI");
        defaults.put(BRANDED_UI_CLASS_ID, "com.mathworks.widgets.desk.DTTitleBar$BrandedUI");
        defaults.put(TEAR_OFF_UI_CLASS_ID, "com.mathworks.widgets.desk.DTTitleBar$TearOffUI");
    }
    
    /**
     * Creates a title bar with no buttons.
     * 
     * @param singletonLook  whether the singleton look is used
     * @param subtle  whether the bar's buttons ignore activation changes
     * @param brandedLook  whether the branded UI is used
     * @param targetName  name of the target, passed to the buttons
     */
    public DTTitleBar(final boolean singletonLook, final boolean subtle, 
                      final boolean brandedLook, 
                      final String targetName) {
        // Every listener is null, so no buttons are created; createSimilar uses this form.
        this(null, null, null, null, singletonLook, subtle, brandedLook, targetName);
    }
    
    /**
     * Creates a title bar with buttons for the given listeners, and sets up layout and UI.
     * 
     * @param dockListener  listener for dock button
     * @param minimizeListener  listener for minimize button
     * @param maximizeListener  listener for maximize button
     * @param closeListener  listener for close button
     * @param singletonLook  whether the singleton look is used
     * @param subtle  whether the bar's buttons ignore activation changes
     * @param brandedLook  whether the branded UI is used
     * @param targetName  name of the target, passed to the buttons
     */
    public DTTitleBar(final ActionListener dockListener, final ActionListener minimizeListener, final ActionListener maximizeListener, final ActionListener closeListener,
        final boolean singletonLook, final boolean subtle, final boolean brandedLook, final String targetName)
    {
        // The bar is named before buttons exist; createMenuItemFromButton later derives menu item
        // names from button names, not from this one.
        fTargetName = targetName;
        setName("DesktopTitleBar");
        // No layout manager: doLayout is overridden to hand positioning to the UI delegate.
        setLayout(null);
        
        // should default to L&F first
        fTitleFont = UIManager.getFont(TITLE_FONT);
        
        // set up object-wide flags
        fSingletonLook = singletonLook;
        fSubtle = subtle;
        // The final flags must be set before setUI, since installUI and getUIClassID read them.
        fBrandedLook = brandedLook;
        
        // set up UI
        setUI(UIManager.getUI(this));
        
        // add buttons
        if (dockListener != null) {
            // Buttons come after setUI because each is built through getUI().createButton, which
            // also styles it for that delegate.
            addDockButton(dockListener, false);
        }
        if (minimizeListener != null) {
            addMinimizeButton(minimizeListener);
        }
        if (maximizeListener != null) {
            addMaximizeButton(maximizeListener, false);
        }
        if (closeListener != null) {
            addCloseButton(closeListener);
        }
        
        // standard listeners
        fActionsMouseAdapter = new MouseAdapter() {
            // Shared by both show-actions buttons and by createShowActionsButton; the menu opens
            // on mouse press, while those buttons' own action listeners do nothing.
            @Override
            public void mousePressed(final MouseEvent e) {
               showContextMenu(e);
            }
        };
        // The bar's own MouseListener methods are not registered here; only this latch is added.
        addMouseListener(new MouseLatch(this));
    }
    
    /**
     * Copies only the four construction settings; the new bar has no buttons, title or icon.
     */
    static DTTitleBar createSimilar(final DTTitleBar titleBar) {
        return new DTTitleBar(titleBar.fSingletonLook, titleBar.fSubtle, titleBar.fBrandedLook, titleBar.fTargetName);
    }
    
    /**
     * Get the UI of the title bar.
     * 
     * @return title bar UI
     */
    public BasicUI getUI() {
        // The cast holds because every class id registered above maps to a BasicUI subclass.
        return (BasicUI) ui;
    }

    // JComponent method
    @Override
    public String getUIClassID() {
        // Branding wins over the platform check, so a branded bar on the Mac uses BrandedUI; the
        // tear-off delegate is never chosen here and comes only from setTearOffUI.
        if (fBrandedLook) {
            return BRANDED_UI_CLASS_ID;
        } else if (PlatformInfo.isMacintosh()) {
            return MAC_UI_CLASS_ID;
        } else {
            return INTERNAL_UI_CLASS_ID;
        }
    }

    // override to prevent Swing from changing the UI
    public void updateUI() {
    }
    
    /**
     * Set whether the Tear Off-specific border and resize grip are in use.
     * 
     * @param isTearOff  whether this is being installed for use as tear off bar
     */
    void setTearOffUI(final boolean isTearOff) {
        // Acts only when the current delegate kind differs, so repeated calls do not reinstall;
        // switching back uses setUI, which runs TearOffUI.uninstallUI on the old delegate.
        if (getUI() instanceof TearOffUI != isTearOff) {
            if (isTearOff) {
                setUI(TearOffUI.createUI(this));
            } else {
                setUI(UIManager.getUI(this));
            }
        }
    }
    
    /**
     * Get the resize grip installed in the title bar, if any.
     * 
     * @return resize grip
     */
    JComponent getResizeGrip() {
        // Null unless TearOffUI is installed; installUI stores the grip and uninstallUI clears it.
        return (JComponent) getClientProperty(TEAR_OFF_CORNER_GRIP_KEY);
    }
    
    /** 
     * Override to return better accessible context with useful, direct information,
     * rather than default (for Component the role is PANEL).
     */
    @Override
    public AccessibleContext getAccessibleContext() {
        // Created once on first request; later changes fire property events on it only if it
        // already exists.
        if (accessibleContext == null)
            accessibleContext = new AccessibleTitleBar();
        return accessibleContext;
    }

    /**
     * Order matters: BasicUI.doLayout places buttons right to left in this order, so close ends up
     * rightmost, then dock, maximize, minimize, anchor, furl and the two actions buttons;
     * calculateSize sums the same slots.
     */
    private DTTitleButton[] getButtons() {
        if (fButtons == null)
            fButtons = new DTTitleButton[8];
        fButtons[0] = fCloseButton;
        fButtons[1] = fDockButton;
        fButtons[2] = fMaximizeButton;
        fButtons[3] = fMinimizeButton;
        fButtons[4] = fAnchorButton;
        fButtons[5] = fFurlButton;
        fButtons[6] = fShowActionsButton;
        fButtons[7] = fShowActionsButtonNoTitle;
        return fButtons;
    }
    
    // button types: 0 dock, 1 undock, 2 minimize, 3 maximize, 4 restore, 5/6 anchor, 7 close,
    // 8 show actions, 9 show actions without title, 10 action-based
    private void addDockButton(final ActionListener dockListener, final boolean dockFrame) {
        // dockFrame selects type 1, the undock form, instead of type 0.
        if (dockFrame)
            fDockButton = getUI().createButton(this, 1, dockListener);
        else
            fDockButton = getUI().createButton(this, 0, dockListener);
        // createButton has already set the button's active state and visibility, so it is added
        // ready to show.
        add(fDockButton);
    }
    
    private void addMinimizeButton(final ActionListener minimizeListener) {
        // An Action listener gets an action-based button (type 10) that draws its look from the
        // Action; any other listener gets the plain minimize type.
        final int type = minimizeListener instanceof Action ? 10 : 2;
        fMinimizeButton = getUI().createButton(this, type, minimizeListener);
        add(fMinimizeButton);
    }
    
    private void addMaximizeButton(final ActionListener maximizeListener, final boolean maximizeFrame) {
        // Example: a plain listener with maximizeFrame true gives type 4, the restore form; an
        // Action gives type 10 whatever maximizeFrame is.
        final int type = maximizeListener instanceof Action ? 10 : (maximizeFrame ? 4 : 3);
        fMaximizeButton = getUI().createButton(this, type, maximizeListener);
        add(fMaximizeButton);
    }
    
    private void addAnchorButton(final ActionListener anchorListener, final boolean detach) {
        // detach picks type 6, otherwise type 5.
        final int type = detach ? 6 : 5;
        fAnchorButton = getUI().createButton(this, type, anchorListener);
        add(fAnchorButton);
    }
    
    private void addCloseButton(final ActionListener closeListener) {
        fCloseButton = getUI().createButton(this, 7, closeListener);
        add(fCloseButton);
    }
    
    private void addShowActionsButton() {
        // The no-op listener only gives the button something to fire; the menu comes from
        // fActionsMouseAdapter on mouse press.
        fShowActionsButton = getUI().createButton(this, 8, new ActionListener() {
            // blocker used solely for simulated button action
            @Override
            public void actionPerformed(final ActionEvent e) {
            }
        });
        fShowActionsButton.addMouseListener(fActionsMouseAdapter);
        add(fShowActionsButton);
    }
    
    private void addShowActionsButtonNoTitle() {
        // Built once and reused; it is added on every call because setTitleShowing(true) removes
        // it from the bar.
        if (fShowActionsButtonNoTitle == null) {
            fShowActionsButtonNoTitle = getUI().createButton(this, 9, new ActionListener() {
                // blocker used solely for simulated button action
                @Override
                public void actionPerformed(final ActionEvent e) {
                }
            });
            // Its name keeps updateButtonVisibility away from it, so its visibility is set only
            // here and by TearOffUI.installUI.
            fShowActionsButtonNoTitle.addMouseListener(fActionsMouseAdapter);
            fShowActionsButtonNoTitle.setVisible(true);
            fShowActionsButtonNoTitle.setName(SHOW_ACTIONS_BUTTON_NO_TITLE_NAME);
        }
        add(fShowActionsButtonNoTitle);
    }
    
    /**
     * Creates a button suitable for showing the action menu in a different view, 
     * such as a standalone menu bar.
     */
    JButton createShowActionsButton() {
        // Built directly rather than through the UI delegate, so it gets none of InternalUI's
        // styling, and it is neither added to this bar nor tracked in the button fields.
        final JButton button = new DTTitleButton(8, fTargetName, fShortTitle);
        button.addMouseListener(fActionsMouseAdapter);
        return button;
    }

    public Icon getIcon() {
        return fIcon;
    }
    
    public void setIcon(final Icon icon) {
        // Compared by identity. Example: bar height 20 and a 16-pixel icon give an icon rectangle
        // at y (20 - 16) / 2 = 2.
        if (fIcon != icon) {
            final Icon oldIcon = fIcon;
            fIcon = icon;
            fIconRect = (icon == null ? null : new Rectangle(SMALL_GAP, (getHeight() - icon.getIconHeight()) / 2, icon.getIconWidth(), icon.getIconHeight())); 
            // The accessible event fires only if a context was already created; getAccessibleIcon
            // reads the icon again on demand.
            if (accessibleContext != null)
                accessibleContext.firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY, oldIcon, fIcon);
            if (isShowing())
                repaint();
        }
    }
    
    /** Returns whether the point lies on the icon while the title is showing. */
    boolean isOnIcon(final int x, final int y) {
        // A hidden title makes the icon area inert for double-click close and the delayed icon
        // menu.
        return fIsTitleShowing && fIconRect != null && fIconRect.contains(x, y);
    }
    
    public String getTitle() {
        return fTitle;
    }
    
    public void setTitle(final String title) {
        // Identity test: an equal but distinct String still goes through the update.
        if (fTitle == title) {
            return;
        }
        // The old accessible name is read before fTitle changes, since AccessibleTitleBar derives
        // its name from the title.
        final String oldAccName = (accessibleContext == null ? null : accessibleContext.getAccessibleName());
        fTitle = title;
        // Clearing the cache forces re-trimming on the next paint; the tooltip text is registered
        // next, but what shows comes from the overridden getToolTipText.
        fTrimmedTitle = null;
        
        // use tooltips for trimmed names
        setToolTipText(title);
        
        if (accessibleContext != null)
            accessibleContext.firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY, oldAccName, accessibleContext.getAccessibleName());
        // Preferred width depends on the title, so the parent must lay out again, not just
        // repaint.
        if (isShowing()) {
            revalidate();
            repaint();
        }
    }

    public String getShortTitle() {
        return fShortTitle;
    }
    
    public void setShortTitle(final String shortTitle) {
        if (fShortTitle == shortTitle) {
            return;
        }
        fShortTitle = shortTitle;
        // Every non-null button gets the new short title, including hidden ones.
        for (final DTTitleButton jbutton : getButtons()) {
            if (jbutton != null) {
                jbutton.setTargetShortTitle(shortTitle);
            }
        }
        
        // tab title always trumps in tab mode
        if (SHOW_SHORT_TITLE_WHEN_TAB && isShowing() && fActAsTab && fTabTitle == null) {
            // Relayout only matters when the short title is what a tab shows, that is, in tab mode
            // with no tab title.
            revalidate();
            repaint();
        }
    }
    
    public void setTabTitle(final String tabTitle) {
        // No equality check; in tab mode any call while showing relayouts.
        fTabTitle = tabTitle;
        
        // tab title always trumps in tab mode
        if (isShowing() && fActAsTab) {
            revalidate();
            repaint();
        }
    }
    
    public String getTabTitle() {
        // Example: tab title null and short title "Plot" gives "Plot"; a non-null tab title always
        // wins.
        return (fTabTitle != null ? fTabTitle : fShortTitle);
    }
    
    public StringTrimmer getTrimmer() {
        return fTrimmer;
    }
    
    public void setTrimmer(final StringTrimmer trimmer) {
        // A null trimmer restores a fresh SimpleStringTrimmer unless the current one is already a
        // SimpleStringTrimmer with direction 1 and start index -1, in which case it is kept.
        if (trimmer == null) {
            if (!(fTrimmer instanceof SimpleStringTrimmer) || ((SimpleStringTrimmer) fTrimmer).getDirection() != 1 || ((SimpleStringTrimmer) fTrimmer).getStartIndex() != -1) { 
                fTrimmer = new SimpleStringTrimmer();
            }
        } else {
            fTrimmer = trimmer;
        }
    }
    
    public void setActive(final boolean active) {
        // A subtle bar's buttons ignore activation and keep their initial active state.
        if (fIsActive != active) {
            // The flag changes even for a subtle bar, and painting still reads it; only the
            // buttons are left alone.
            fIsActive = active;
            for (final DTTitleButton jbutton : getButtons()) {
                if (jbutton != null && !fSubtle) {
                    jbutton.setActive(active);
                }
            }
            if (isShowing()) {
                repaint();
            }
        }
    }
    
    public boolean isActive() {
        return fIsActive;
    }
    
    public void setConsideringActivation(final boolean activate) {
        if (activate != fIsConsideringActivation) {
            // Read only by BrandedUI.paint, so other delegates look the same either way.
            fIsConsideringActivation = activate;
            if (isShowing())
                repaint();
        }
    }

    public void setIsSelectedTab(final boolean selected) {
        // Selection changes button visibility and preferred width only in tab mode, because
        // showButtons ignores selection outside it.
        if (fIsSelectedTab != selected) {
            fIsSelectedTab = selected;
            if (fActAsTab) {
                updateButtonVisibility();
                revalidate();
                repaint();
            }
        }
    }
    
    /**
     * Returns whether title bar is chosen for display in a tab.
     */
    public boolean isSelected() {
        // Same flag that setIsSelectedTab writes.
        return fIsSelectedTab;
    }

    public void setTitleShowing(final boolean isShowing) {
        // Hiding the title swaps in the no-title actions button; showing it removes that button
        // again, which exists because it was created when the title was first hidden.
        if (fIsTitleShowing != isShowing) {
            fIsTitleShowing = isShowing;
            if (!fIsTitleShowing) {
                addShowActionsButtonNoTitle();
            } else {
                remove(fShowActionsButtonNoTitle);
            }
            // With the title hidden, showButtons is false, so every regular button goes invisible.
            updateButtonVisibility();
            revalidate();
            repaint();
            // done to get correct layout, alignment, and selection checks
            if (fActAsTab) {
                // The enclosing tabbed pane sizes its tabs from the title bars, so it must lay out
                // again as well.
                final DTTabbedPane tabbedPane = (DTTabbedPane) SwingUtilities.getAncestorOfClass(DTTabbedPane.class, this);
                if (tabbedPane != null) {
                    tabbedPane.revalidate();
                    tabbedPane.repaint();
                }
            }
        }
    }
    
    /**
     * Also consulted by calculateSize, painting and isOnIcon.
     */
    public boolean isTitleShowing() {
        return fIsTitleShowing;
    }
    
    public void setShowActionMenu(final boolean showActions) {
        if (fShowActionsMenu != showActions) {
            fShowActionsMenu = showActions;
            // The actions button is created on first use only; turning the mode off leaves it in
            // place and updateButtonVisibility hides it.
            if (fShowActionsMenu && fShowActionsButton == null) {
                addShowActionsButton();
            }
            updateButtonVisibility();
            revalidate();
            repaint();
        }
    }
    
    public boolean isShowingActionsMenu() {
        return fShowActionsMenu;
    }
    
    JButton getShowActionsButton() {
        // The titled actions button is preferred; the no-title one is returned only when the first
        // is missing or hidden.
        if (fShowActionsButton != null && fShowActionsButton.isVisible())
            return fShowActionsButton;
        if (fShowActionsButtonNoTitle != null && fShowActionsButtonNoTitle.isVisible())
            return fShowActionsButtonNoTitle;
        return null;
    }
    
    /**
     * Each promote flag lets one button type stay visible in actions-menu mode; see
     * showButtonType.
     */
    public void setPromoteClose(final boolean promote) {
        if (promote != fPromoteCloseButton) {
            fPromoteCloseButton = promote;
            updateButtonVisibility();
            revalidate();
            repaint();
        }
    }

    public void setPromoteDock(final boolean promote) {
        if (promote != fPromoteDockButton) {
            fPromoteDockButton = promote;
            updateButtonVisibility();
            revalidate();
            repaint();
        }
    }
    
    public void setPromoteRestore(final boolean promote) {
        if (promote != fPromoteRestoreButton) {
            fPromoteRestoreButton = promote;
            updateButtonVisibility();
            revalidate();
            repaint();
        }
    }
    
    public void setPromoteAnchor(final boolean promote) {
        if (promote != fPromoteAnchorButton) {
            fPromoteAnchorButton = promote;
            updateButtonVisibility();
            revalidate();
            repaint();
        }
    }
    
    /**
     * Set whether Title Bar is in place of tab, and sets border and updates visibility. 
     * For use by the <code>DTTabbedPane</code> showing title bars as tabs. 
     */
    void setActAsTab(final boolean actAsTab) {
        // The border comes from the delegate: empty in BasicUI, TAB_BORDER or SINGLETON_BORDER in
        // InternalUI, and TAB_BORDER or MAC_BORDER in MacUI.
        if (fActAsTab != actAsTab) {
            fActAsTab = actAsTab;
            final BasicUI ui = getUI();
            // Button visibility and size depend on tab mode through showButtons, so both are
            // redone.
            setBorder(actAsTab ? ui.createTabBorder() : ui.createBorder());
            updateButtonVisibility();
            revalidate();
            repaint();
        }
    }
    
    /**
     * Returns whether title or tab title should be shown (as title).
     * Short title not used for this
     */
    private boolean hasTitle() {
        // Example: in tab mode with no tab title but a short title, getTabTitle supplies it and
        // this is true; outside tab mode only fTitle counts.
        return (!fActAsTab && fTitle != null) || (fActAsTab && getTabTitle() != null);
    }
    
    /**
     * Returns whether buttons (other than the show actions button) should 
     * be shown due to tab mode and being the selected tab in tab mode.
     * Visibility of titles determined separately.
     */
    private boolean showButtons() {
        // True when the title shows and the bar is either not a tab or the selected tab.
        return fIsTitleShowing && (!fActAsTab || fIsSelectedTab);
    }

    /**
     * Returns whether a button type should be shown or not based on promotion
     * flags and whether showing in menu mode.
     */
    private boolean showButtonType(final DTTitleButton button) {
        // Outside actions-menu mode every type but 8 passes; inside it only type 8 passes unless
        // promoted. Restore is tested on the current type, so a maximize button now in restore
        // form counts.
        final boolean isShowingActionsType = button.getType() == 8;
        return (fShowActionsMenu && isShowingActionsType) ||
               (!fShowActionsMenu && !isShowingActionsType) ||
               (button.getType() == 0 && fPromoteDockButton) ||
               (button.getType() == 7 && fPromoteCloseButton) ||
               (button.getType() == 5 && fPromoteAnchorButton) ||
               (button.getCurrentType() == 4 && fPromoteRestoreButton);
    }
    
    /**
     * Updates whether the buttons are visible or not based on display
     * context, tab mode, and tab selection status.
     */
    private void updateButtonVisibility() {
        // Applies to every non-null button except the no-title actions button, whose name excludes
        // it.
        final boolean showTitleButtons = showButtons();
        for (final DTTitleButton jbutton : getButtons()) {
            if (jbutton != null && !jbutton.getName().equals(SHOW_ACTIONS_BUTTON_NO_TITLE_NAME)) {
                jbutton.setVisible(showTitleButtons && showButtonType(jbutton));
            }
        }
    }
    
    public void setIsDocked(final boolean isDocked) {
        // Only the button's type changes; no relayout is requested.
        if (fDockButton != null)
            fDockButton.setType(isDocked ? 1 : 0);
    }
    
    public void setIsMaximized(final boolean isMaximized) {
        // Switches between maximize (3) and restore (4); this is the current type that
        // showButtonType checks for restore promotion.
        if (fMaximizeButton != null)
            fMaximizeButton.setType(isMaximized ? 4 : 3);
    }
    
    public void setDockListener(final ActionListener dockListener, final boolean isDocked) {
        // The old button is always removed and a new one created for a non-null listener, so the
        // identity check below triggers relayout whenever a button was added or removed.
        final DTTitleButton oldButton = fDockButton;
        if (fDockButton != null)
            remove(fDockButton);
        if (dockListener == null)
            fDockButton = null;
        else
            addDockButton(dockListener, isDocked);
        if (oldButton != fDockButton) {
            revalidate();
            repaint();
        }
    }
    
    public void setMinimizeListener(final ActionListener minimizeListener) {
        // Same replace-and-relayout pattern as setDockListener.
        final DTTitleButton oldButton = fMinimizeButton;
        if (fMinimizeButton != null)
            remove(fMinimizeButton);
        if (minimizeListener == null)
            fMinimizeButton = null;
        else
            addMinimizeButton(minimizeListener);
        if (oldButton != fMinimizeButton) {
            revalidate();
            repaint();
        }
    }
    
    public void setMaximizeListener(final ActionListener maximizeListener, final boolean isMaximized) {
        final DTTitleButton oldButton = fMaximizeButton;
        if (fMaximizeButton != null)
            remove(fMaximizeButton);
        if (maximizeListener == null)
            fMaximizeButton = null;
        else
            addMaximizeButton(maximizeListener, isMaximized);
        if (oldButton != fMaximizeButton) {
            revalidate();
            repaint();
        }
    }
    
    public void setCloseListener(final ActionListener closeListener) {
        // Same replace-and-relayout pattern; the close button also serves double-clicks on the
        // icon, middle clicks and the context menu.
        final DTTitleButton oldButton = fCloseButton;
        if (fCloseButton != null)
            remove(fCloseButton);
        if (closeListener == null)
            fCloseButton = null;
        else
            addCloseButton(closeListener);
        if (oldButton != fCloseButton) {
            revalidate();
            repaint();
        }
    }
    
    /**
     *  Replaces the anchor button; a null listener removes it.
     */
    public void setAnchorListener(final ActionListener anchorListener, final boolean isDetach) {
        // Same replace-and-relayout pattern; isDetach chooses type 6 over type 5.
        final DTTitleButton oldButton = fAnchorButton;
        if (fAnchorButton != null)
            remove(fAnchorButton);
        if (anchorListener == null)
            fAnchorButton = null;
        else
            addAnchorButton(anchorListener, isDetach);
        if (oldButton != fAnchorButton) {
            revalidate();
            repaint();
        }
    }

    void setFurlAction(final Action furlAction) {
        // An existing furl button is reused by swapping its Action, so layout changes only when a
        // button is added or removed.
        final DTTitleButton oldButton = fFurlButton;
        if (furlAction != null) {
            if (fFurlButton == null) {
                fFurlButton = getUI().createButton(this, 10, furlAction);
                add(fFurlButton);
            } else {
                fFurlButton.setAction(furlAction);
            }
        } else if (fFurlButton != null) {
            remove(fFurlButton);
            fFurlButton = null;
        }
        if (oldButton != fFurlButton) {
            revalidate();
            repaint();
        }
    }
    
    /**
     * Returns the full title when it is trimmed or hidden, or in tab mode
     * when it differs from the short title.
     */
    @Override
    public String getToolTipText() {
        // Tab mode example: title "Editor - a.m" with short title "a.m" gives the full title; when
        // the title shows and equals the short title there is no tooltip.
        if (fActAsTab) {
            return (fTitle == null || (fIsTitleShowing && fTitle.equals(fShortTitle)) ? null : fTitle);
        } else {
            // Outside tab mode the tip appears when the cached trimmed string is not the same
            // object as fTitle, or the title is hidden; before the first paint the cache is null,
            // so only a hidden title shows one.
            return ((fTrimmedTitle != null && fTrimmedTitle != fTitle) || !fIsTitleShowing ? fTitle : null);
        }
    }

    // null until displayable
    private FontMetrics getTitleFontMetrics() {
        // Returns null before the bar is displayable; calculateSize checks for it, and updateFont
        // only calls this once displayable.
        if (!isDisplayable())
            return null;
        return getFontMetrics(fTitleFont);
    }
    
    // clear out the trimmed title to match the new bounds
    @Override
    public void doLayout() {
        // The delegate lays out first, moving fTitleUpperLimit, and then the cache is dropped so
        // the next paint trims to the new space.
        getUI().doLayout(this);
        fTrimmedTitle = null;
    }
    
    // double clicking on the icon closes, elsewhere maximizes
    public void mousePressed(final MouseEvent e) {
        // A left double click stops any pending icon menu, then on the icon calls the close
        // listener, elsewhere the maximize listener; on the icon with no close button nothing
        // happens.
        if (e.getClickCount() > 1 && SwingUtilities.isLeftMouseButton(e)) {
            // popup menu stopped in this routine
            if (fContextDelayTimer != null) {
                fContextDelayTimer.stop();
                fContextDelayTimer = null;
            }
            if (isOnIcon(e.getX(), e.getY())) {
                if (fCloseButton != null) {
                    // The listener is called directly with a synthesized event that keeps the
                    // mouse event's source and modifiers, instead of clicking the button.
                    final ActionEvent ae = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, fCloseButton.getActionCommand(), e.getModifiers());
                    fCloseButton.getActionListener().actionPerformed(ae);
                    e.consume();
                }
            } else if (fMaximizeButton != null) {
                final ActionEvent ae = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, fMaximizeButton.getActionCommand(), e.getModifiers());
                fMaximizeButton.getActionListener().actionPerformed(ae);
                e.consume();
            }
        } else {
            checkContextTriggers(e);
        }
    }

    public void mouseReleased(final MouseEvent e) {
        // Popup triggers come on press on some platforms and on release on others, so both
        // handlers check.
        if (e.isPopupTrigger()) {
            checkContextTriggers(e);
        }
    }

    // popup trigger shows the menu; a click on the icon shows it after the double-click interval
    void checkContextTriggers(final MouseEvent e) {
        // contains goes through the UI delegate, so the tear-off bar's reduced hit area applies
        // here.
        if (e.isPopupTrigger()) {
            if (contains(e.getX(), e.getY())) {
                showContextMenu(e);
                e.consume();
            }
        } else if (SwingUtilities.isLeftMouseButton(e) && isOnIcon(e.getX(), e.getY())) {
            // A single left click on the icon schedules the menu after the double-click interval;
            // a second click in time reaches mousePressed, which stops the timer and clears it.
            fPendingContextEvent = e;
            if (fContextDelayTimer != null) {
                fContextDelayTimer.stop();
            }
            // Any earlier timer was stopped just above, so only the latest click can open a menu.
            fContextDelayTimer = new Timer(MJUtilities.getDoubleClickInterval(), new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    // The null check stops the menu when mousePressed has already cleared the
                    // timer.
                    if (fContextDelayTimer != null) {
                        showContextMenu(fPendingContextEvent); 
                    }
                }
            });
            // One-shot timer.
            fContextDelayTimer.setRepeats(false);
            fContextDelayTimer.start();
            e.consume();
        }
    }

    /**
     * Closes on middle mouse click.
     */
    public void mouseClicked(final MouseEvent e) {
        // A middle click on the bar closes through the close listener, the same way a double click
        // on the icon does.
        if (SwingUtilities.isMiddleMouseButton(e) && fCloseButton != null) {
            final ActionEvent ae = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, fCloseButton.getActionCommand(), e.getModifiers());
            fCloseButton.getActionListener().actionPerformed(ae);
        }
    }

    public void mouseEntered(final MouseEvent e) {
    }
    
    public void mouseExited(final MouseEvent e) {
    }
    
    private void showContextMenu(final MouseEvent e) {
        // The source is the bar or one of the actions buttons, and the menu is shown relative to
        // it.
        final Component srcComp = (Component) e.getSource();
        if (!srcComp.isShowing()) {
            return;
        }
        
        final MJPopupMenu menu = new MJPopupMenu();
        menu.setCleanupUponClose(true);
        
        // The anchor icon comes from the Action's SMALL_ICON, or the default anchor icon for a
        // plain listener; comparing it by identity with DTIcon icons fixes which items appear and
        // where.
        Icon anchorIcon = null;
        if (fAnchorButton != null) {
            if (fAnchorButton.getActionListener() instanceof Action)
                anchorIcon = (Icon) ((Action) fAnchorButton.getActionListener()).getValue(Action.SMALL_ICON);
            else
                anchorIcon = DTIcon.ANCHOR.getIcon();
        }
        final List itemList = new ArrayList();
        
        // Close is listed when there is no anchor or the anchor shows detach; in the detach case
        // it is relabeled "Hide". With the anchor icon neither close nor detach are listed, and
        // with any other icon neither close nor anchor items appear.
        if (fCloseButton != null && (anchorIcon == null || anchorIcon == DTIcon.DETACH.getIcon())) {
            final JMenuItem menuItem = createMenuItemFromButton(fCloseButton, DTIcon.CLOSE.getIcon(), fShowActionsMenu, DTMenuMergeTag.CLOSE);
            if (anchorIcon == DTIcon.DETACH.getIcon()) {
                menuItem.setText(MJUtilities.exciseMnemonic(Desktop.getString(this, "menuitem.Hide")));
            }
            itemList.add(menuItem); 
        }
        
        if (fAnchorButton != null && anchorIcon == DTIcon.ANCHOR.getIcon()) {
            itemList.add(createMenuItemFromButton(fAnchorButton, anchorIcon, fShowActionsMenu, null)); 
        }
        
        if (fDockButton != null) {
            // A dock button in type 0 gets the dock icon and DOCK merge tag; in the undock type it
            // gets the undock ones.
            final int isDock = (fDockButton.getType() == 0 ? 1 : 0);
            itemList.add(createMenuItemFromButton(fDockButton, (isDock != 0 ? DTIcon.DOCK.getIcon() : DTIcon.UNDOCK.getIcon()), fShowActionsMenu, (isDock != 0 ? DTMenuMergeTag.DOCK : DTMenuMergeTag.UNDOCK))); 
        }
        
        if (fAnchorButton != null && anchorIcon == DTIcon.DETACH.getIcon()) {
            itemList.add(createMenuItemFromButton(fAnchorButton, anchorIcon, fShowActionsMenu, null)); 
        }
        
        if (fMaximizeButton != null) {
            Icon icon = DTIcon.MAXIMIZE.getIcon();
            // An action-based maximize button uses its Action's icon; a button in restore form
            // uses the restore icon; otherwise the maximize icon stays.
            if (fMaximizeButton.getType() == 10 && fMaximizeButton.getActionListener() instanceof Action)
                icon = (Icon) ((Action) fMaximizeButton.getActionListener()).getValue(Action.SMALL_ICON);
            else if (fMaximizeButton.getType() == 4)
                icon = DTIcon.RESTORE.getIcon();
            itemList.add(createMenuItemFromButton(fMaximizeButton, icon, fShowActionsMenu, DTMenuMergeTag.MAXIMIZE)); 
        }
        
        if (fMinimizeButton != null) {
            Icon icon = DTIcon.MINIMIZE.getIcon();
            // Same choice for minimize, without a restore case.
            if (fMinimizeButton.getType() == 10 && fMinimizeButton.getActionListener() instanceof Action)
                icon = (Icon) ((Action) fMinimizeButton.getActionListener()).getValue(Action.SMALL_ICON);
            itemList.add(createMenuItemFromButton(fMinimizeButton, icon, fShowActionsMenu, DTMenuMergeTag.MINIMIZE)); 
        }
        
        // reversed order when shown as actions menu
        if (fShowActionsMenu) {
            // Items were collected as close or anchor, dock, detach, maximize, minimize; the
            // actions menu adds them in reverse, so minimize comes first there.
            final int listLen = itemList.size();
            for (int i = listLen - 1; i >= 0; --i) {
                menu.add((JMenuItem) itemList.get(i));
            }
        } else {
            for (final Object item : itemList) {
                menu.add((JMenuItem) item);
            }
        }
        
        // contribute to menu
        Container parent = getParent();
        // Every ancestor that is a DTMenuContributor may add to the menu, nearest first, given the
        // triggering event.
        while (parent != null) {
            if (parent instanceof DTMenuContributor) {
                ((DTMenuContributor)parent).contributeToMenu(menu, e);
            }
            parent = parent.getParent();
        }
        
        // remove stranded trailing separator
        if (menu.getComponentCount() > 0 && menu.getComponent(menu.getComponentCount() - 1) instanceof JSeparator)
            menu.remove(menu.getComponentCount() - 1);
        
        // display menu
        if (menu.getComponentCount() > 0) {
            // An empty menu is never shown; otherwise it opens at the event point in the source's
            // coordinates.
            menu.show(srcComp, e.getX(), e.getY());
        }
    }
    
    // convert button to menu item
    private static JMenuItem createMenuItemFromButton(final DTTitleButton button, final Icon icon, 
                                                      final boolean isShowActionsMenu, final DTMenuMergeTag mergeTag)
    {
        // build based on button's tooltip
        final MJMenuItem menuItem = new MJMenuItem(isShowActionsMenu ? button.getGenericTip() : button.getToolTipText());
        
        // copy action command and listener
        final ActionListener buttonListener = button.getActionListener();
        // The item shares the button's listener and command, so choosing it runs the same code as
        // clicking the button.
        menuItem.addActionListener(buttonListener);
        menuItem.setActionCommand(button.getActionCommand());
        
        // set up icon and name
        menuItem.setIcon(icon);
        // Example: a button named "DockButton" gives "DockMenuItem"; a name without the suffix
        // just has "MenuItem" appended.
        String menuName = button.getName();
        if (menuName.endsWith("Button")) {
            menuName = menuName.substring(0, menuName.length() - 6);
        }
        menuItem.setName(menuName + "MenuItem");

        // add menu merge tag if provided
        if (mergeTag != null) {
            // The merge tag, when given, is attached to the item itself.
            mergeTag.setTag(menuItem);
        }
        
        // copy action accelerator
        if (buttonListener instanceof MJAbstractAction)
            menuItem.setAccelerator(((ExtendedAction) buttonListener).getAccelerator());
        
        // An MJAbstractAction listener also lends its accelerator to the item, as set just above.
        return menuItem;
    }
    
    /**
     * Base delegate: creates buttons, supplies empty borders, computes sizes, lays buttons out
     * from the right edge and holds drawing helpers the subclasses reuse.
     */
    public static class BasicUI extends ComponentUI {
        DTTitleButton createButton(final DTTitleBar titleBar, final int type, final ActionListener listener) {
            final DTTitleButton button;
            // Type 10 casts the listener to Action; the callers pass type 10 only for an Action,
            // after an instanceof check or with an Action parameter.
            if (type == 10) {
                button = new DTTitleButton((Action) listener, titleBar.fTargetName);
            } else {
                button = new DTTitleButton(type, titleBar.fTargetName, titleBar.fShortTitle);
                button.addActionListener(listener);
            }
            // New buttons copy the bar's current active state and visibility so they match the
            // others without waiting for updateButtonVisibility.
            button.setActive(titleBar.fIsActive);
            button.setVisible(titleBar.showButtons() && titleBar.showButtonType(button));
            return button;
        }
        
        /**
         * Empty borders for delegates that draw no separators.
         */
        Border createBorder() {
            return BorderFactory.createEmptyBorder();
        }
        
        Border createTabBorder() {
            return BorderFactory.createEmptyBorder();
        }

        public Dimension getMinimumSize(final JComponent c) {
            return calculateSize(c, true);
        }
        
        public Dimension getPreferredSize(final JComponent c) {
            return calculateSize(c, false);
        }
        
        /**
         * Width starts at MIN_BAR_WIDTH and is measured from the title only for preferred size, or
         * for any size in tab mode; height comes from the font when a title shows.
         */
        protected Dimension calculateSize(final JComponent c, final boolean forMinimum) {
            final DTTitleBar titleBar = (DTTitleBar) c;
            final Insets insets = c.getInsets();
            int height;
            
            int width = MIN_BAR_WIDTH;
            if (titleBar.hasTitle() && titleBar.isTitleShowing()) {
                // Refreshes fTitleFont and fFontHeight before they are used below.
                updateFont(titleBar);
                final FontMetrics fontMetrics = titleBar.getTitleFontMetrics();
                // Without metrics, and for the minimum size of a non-tab bar, the width stays
                // MIN_BAR_WIDTH, so a long title does not raise the minimum.
                if (fontMetrics != null && (!forMinimum || titleBar.fActAsTab)) {
                    String title = titleBar.fTitle;
                    if (titleBar.fActAsTab && titleBar.getTabTitle() != null)
                        title = titleBar.getTabTitle();
                    // Example with zero insets and gaps of 2, 3 and 4: an 80-pixel title gives 86,
                    // a 16-pixel icon adds 18 for 104, and two 16-pixel buttons plus the gap give
                    // 140.
                    width = insets.left + insets.right + fontMetrics.stringWidth(title) + 2 * MEDIUM_GAP;
                    if (titleBar.fIcon != null) {
                        width += titleBar.fIcon.getIconWidth() + SMALL_GAP;
                    }
                    
                    // visible buttons count only when not an unselected tab
                    if (!titleBar.fActAsTab || titleBar.fIsSelectedTab) {
                        // Only visible buttons count, the same ones doLayout places.
                        int buttonCount = 0;
                        for (final DTTitleButton jbutton : titleBar.getButtons()) {
                            if (jbutton != null && jbutton.isVisible()) {
                                width += jbutton.getPreferredSize().width;
                                ++buttonCount;
                            }
                        }
                        if (buttonCount > 0) {
                            width += LARGE_GAP;
                        }
                    } else if (titleBar.fActAsTab) {
                        // extra padding for unselected tabs
                        width += 2 * MEDIUM_GAP;
                    }
                }

                // Example: font height 15 gives 13, raised to the titled minimum, or the larger
                // singleton minimum for the singleton look.
                height = titleBar.fFontHeight - (SMALL_GAP);
                final int min = (titleBar.fSingletonLook ? MIN_SINGLETON_HEIGHT : MIN_TITLED_HEIGHT);
                if (height < min)
                    height = min;
            } else {
                // untitled means low height and no label space
                height = MIN_UNTITLED_HEIGHT;
                // An untitled tab collapses to zero width.
                if (titleBar.fActAsTab)
                    width = 0;
            }
            
            height += insets.top + insets.bottom;
            // The bar is kept at least three pixels taller than the icon: a 16-pixel icon needs
            // 19.
            if (titleBar.fIcon != null && titleBar.isTitleShowing() && height < titleBar.fIcon.getIconHeight() + 3)
                height = titleBar.fIcon.getIconHeight() + 3;
            return new Dimension(width, height);
        }
        
        // sets up button and title positions along bar
        void doLayout(final DTTitleBar titleBar) {
            // Buttons fill the full height under the Windows modern appearance and are LARGE_GAP
            // shorter elsewhere, never below MIN_BUTTON_HEIGHT.
            final Dimension size = titleBar.getSize();
            final Insets insets = titleBar.getInsets();
            int height = (PlatformInfo.isWindowsModernAppearance() ? size.height : size.height - LARGE_GAP);
            if (height < MIN_BUTTON_HEIGHT)
                height = MIN_BUTTON_HEIGHT;
            int x = size.width - insets.right - SMALL_GAP;
            // Example: height 20 and buttons 16 tall give (20 - 16) / 2 = 2, minus half a 2-pixel
            // bottom separator inset, so y is 1.
            final int y = (size.height - height) / 2 - insets.bottom / 2;
            int buttonCount = 0;
            
            // Each visible button is placed left of the previous one starting from the right
            // inset; hidden buttons take no space.
            for (final DTTitleButton jbutton : titleBar.getButtons()) {
                if (jbutton != null && jbutton.isVisible()) {
                    final int width = jbutton.getPreferredSize().width;
                    x -= width;
                    jbutton.setBounds(x, y, width, height);
                    ++buttonCount;
                }
            }
            if (buttonCount > 0) {
                // The title must end one pixel before the leftmost button, or three pixels short
                // of the edge when no button shows.
                titleBar.fTitleUpperLimit = x - 1;
            } else {
                titleBar.fTitleUpperLimit = size.width - 3;
            }
        }

        // update font and stored height
        static void updateFont(final DTTitleBar titleBar) {
            // The font is fetched again on each call so a change in the look and feel is picked
            // up; the height is measured only once the bar is displayable.
            final Font titleFont = UIManager.getFont(TITLE_FONT);
            if (titleBar.isDisplayable() && (titleBar.fFontHeight == -1 || !titleFont.equals(titleBar.fTitleFont))) {
                titleBar.fTitleFont = titleFont;
                titleBar.fFontHeight = titleBar.getTitleFontMetrics().getHeight();
            }
        }
        
        // average style string drawer with standard trimming
        static int drawTitleString(final DTTitleBar titleBar, final Graphics g, final FontMetrics fontMetrics, final int titleX, final int baseline) {
            final String title;
            if (titleBar.fActAsTab) {
                // tab title always trumps in tab mode
                title = titleBar.getTabTitle();
            } else {
                // Outside tab mode the title is trimmed once to the width between titleX and
                // fTitleUpperLimit, and reused until setTitle or doLayout clears it.
                if (titleBar.fTrimmedTitle == null) {
                    final int availWidth = titleBar.fTitleUpperLimit - titleX;
                    titleBar.fTrimmedTitle = titleBar.fTrimmer.shortenString(titleBar.fTitle, fontMetrics, availWidth);
                }
                title = titleBar.fTrimmedTitle;
            }
            final int width = fontMetrics.stringWidth(title);
            
            // turn on anti-aliasing
            final Graphics2D g2 = (Graphics2D) g;
            // Anti-aliasing hints are added only around this drawString and the previous hints
            // restored, so other painting is unaffected.
            RenderingHints origRH = null;
            final RenderingHints rh = GraphicsUtils.getAntialiasingRenderingHints();
            if (rh != null) {
                origRH = g2.getRenderingHints();
                g2.addRenderingHints(rh);
            }
            g.drawString(title, titleX, baseline);
            if (origRH != null)
                g2.setRenderingHints(origRH);
            
            // Returns the pixel width of the string actually drawn, trimmed or not.
            return width;
        }

        // draws shaded lines at start and end
        static void drawEnds(final Graphics g, final DTTitleBar titleBar) {
            // A translucent white line runs the full left edge and a translucent dark line the
            // right edge from the top inset down.
            final int upper = titleBar.getInsets().top;
            final int lower = titleBar.getHeight();
            final int right = titleBar.getWidth();
            g.setColor(new Color(255, 255, 255, 127));
            g.drawLine(0, 0, 0, lower);
            g.setColor(new Color(0, 0, 0, 47));
            g.drawLine(right - 1, upper, right - 1, lower - 1);
        }
    }
    
    /**
     * Default UI for platforms other than the Mac.
     * 
     * Painting generally based on "InternalFrame" L&F values.
     */
    public static class InternalUI extends BasicUI {
        /** Create a factory for the Title Bar. */
        public static ComponentUI createUI(final JComponent c) {
            // A new delegate per bar, unlike BrandedUI's shared one.
            return new InternalUI();
        }
        
        /**
         * Only the singleton look gets a border here; other bars keep theirs until setActAsTab
         * changes it.
         */
        public void installUI(final JComponent c) {
            final DTTitleBar titleBar = (DTTitleBar) c;
            if (titleBar.fSingletonLook)
                c.setBorder(createBorder());
        }
        
        DTTitleButton createButton(final DTTitleBar titleBar, final int type, final ActionListener listener) {
            final DTTitleButton button = super.createButton(titleBar, type, listener);
            // BrandedUI inherits this method and can run on the Mac, so the platform check matters
            // there.
            if (!PlatformInfo.isMacintosh())
                button.setFlyOverAppearance(true);
            // Fully transparent, non-opaque buttons let the title background show through.
            button.setBackground(new Color(0, 0, 0, 0));
            button.setOpaque(false);
            button.setBorder(INTERNAL_BUTTON_BORDER);
            button.updateIcons();
            return button;
        }
        
        Border createBorder() {
            return SINGLETON_BORDER;
        }
        
        Border createTabBorder() {
            return TAB_BORDER;
        }
        
        /**
         * The singleton look paints a gradient from colors derived from the look and feel;
         * otherwise a flat caption color is used.
         */
        public void paint(final Graphics g, final JComponent c) {
            final DTTitleBar titleBar = (DTTitleBar) c;
            final Insets insets = c.getInsets();
            final int width = c.getWidth();
            final int height = c.getHeight();
            final int upper = insets.top;
            final int lower = height - upper;
            final boolean active = titleBar.fIsActive;
            Color titleColor;
            
            if (titleBar.fSingletonLook) {
                if (active) {
                    // Active text is white under the Plastic look and feel or Windows XP color
                    // scheme 2, and the look-and-feel active text color otherwise.
                    titleColor = (PlafUtils.isPlasticLookAndFeel() || (PlatformInfo.isWindowsXPAppearance() && PlatformInfo.getWindowsColorScheme() == 2) ? Color.white : UIManager.getColor(ACTIVE_TEXT));
                } else {
                    titleColor = UIManager.getColor("textInactiveText").darker();
                }

                Color top = getTopColor(active);
                Color bottom = getBottomColor(active);

                // Unselected tabs flip the gradient and brighten the text, or use gray text in
                // high contrast mode.
                if (titleBar.fActAsTab && !titleBar.fIsSelectedTab) {
                    if (MJUtilities.isHighContrast()) {
                        titleColor = Color.gray;
                    } else {
                        final Color temp = top;
                        top = bottom;
                        bottom = temp;
                        titleColor = titleColor.brighter();
                    }
                }

                // A cyclic vertical gradient from the top inset down to the bottom of the bar.
                final GradientPaint paint = new GradientPaint(0, upper, top, 0, height, bottom, true);
                final Graphics2D g2 = (Graphics2D) g;
                final Paint oldPaint = g2.getPaint();
                g2.setPaint(paint);
                g2.fillRect(0, upper, width, lower);
                g2.setPaint(oldPaint);
            } else {
                titleColor = UIManager.getColor(active ? ACTIVE_TEXT : INACTIVE_TEXT);
                Color color = UIManager.getColor(active ? ACTIVE_BACKGROUND : INACTIVE_BACKGROUND);
                // With Windows caption gradients on, the two caption colors are averaged per
                // channel: red 200 and 100 give 150.
                if ((Boolean) LookAndFeel.getDesktopPropertyValue("win.frame.captionGradientsOn", Boolean.FALSE)) {
                    final Color color2 = UIManager.getColor(active ? ACTIVE_GRADIENT : INACTIVE_GRADIENT);
                    color = new Color((color.getRed() + color2.getRed()) / 2, (color.getGreen() + color2.getGreen()) / 2, (color.getBlue() + color2.getBlue()) / 2);
                } else if (active && !PlatformInfo.isMacintosh()) {
                    // Without gradients, active colors are faded on platforms other than the Mac.
                    color = ColorUtils.fade(color);
                }
                g.setColor(color);
                g.fillRect(0, upper, width, lower);
            }
            
            // Title and icon come before the end lines so the lines stay on top.
            drawTitleString(g, titleBar, titleColor);
            drawEnds(g, titleBar);
        }
        
        // sets up icon and draws it along with title
        protected static void drawTitleString(final Graphics g, final DTTitleBar titleBar, final Color foreground) {
            // Draws the icon, then the title after it, both centered in the height below the top
            // inset.
            final boolean hasIcon = (titleBar.fIcon != null);
            
            // put aside for image and drop if none available
            int titleX = SMALL_GAP;

            if (titleBar.isTitleShowing()) {
                if (hasIcon) {
                    final int upper = titleBar.getInsets().top;
                    final int height = titleBar.getHeight() - upper;
                    // Example: 18 pixels below the inset and a 16-pixel icon give an offset of 1.
                    final int offset = (height - titleBar.fIcon.getIconHeight()) / 2;
                    titleBar.fIcon.paintIcon(titleBar, g, titleX, upper + offset);
                    titleX += titleBar.fIcon.getIconWidth() + SMALL_GAP;
                }
                
                // The title is drawn only if hasTitle finds one for the current mode.
                if (titleBar.hasTitle()) {
                    final Font originalFont = g.getFont();
                    updateFont(titleBar);
                    g.setFont(titleBar.fTitleFont);
                    // use pre-computed color to handle branding background
                    g.setColor(foreground);
                    
                    final FontMetrics fontMetrics = g.getFontMetrics();
                    final int availHeight = titleBar.getBounds().height - titleBar.getInsets().top;
                    // Example: available height 18, font height 15, leading 0, ascent 12 give a
                    // baseline of 1 + 0 + 12 - 1 = 12, measured from the top inset.
                    final int baseline = (availHeight - fontMetrics.getHeight()) / 2 + fontMetrics.getLeading() + fontMetrics.getAscent() - 1;
                    // The title starts MEDIUM_GAP after the icon, or after the left margin when
                    // there is no icon.
                    titleX += MEDIUM_GAP;
                    final int width = drawTitleString(titleBar, g, fontMetrics, titleX, titleBar.getInsets().top + baseline);
                    titleX += width + LARGE_GAP;
                    
                    g.setFont(originalFont);
                }
            }
        }
        
        /** Returns the bottom gradient color of the title background. */
        static Color getBottomColor(final boolean isActiveTitle) {
            // Active colors that are saturated above 0.5 or darker than 0.65 brightness stay as
            // they are at the bottom, while lighter ones are intensified there; getTopColor uses
            // the same test, fading the top instead.
            Color bottom;
            
            if (isActiveTitle) {
                final Color color = UIManager.getColor(ACTIVE_BACKGROUND);
                final float[] hsbvals = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
                if ((hsbvals[1] > 0.5f) || (hsbvals[2] < 0.65f)) {
                    bottom = color;
                } else {
                    bottom = ColorUtils.intensify(color);
                }
            } else {
                // Inactive bottom is the control color at 85 percent brightness: 0.8 becomes 0.68.
                final float[] hsbvals = Color.RGBtoHSB(UIManager.getColor("control").getRed(), UIManager.getColor("control").getGreen(), UIManager.getColor("control").getBlue(), null);
                hsbvals[2] = 0.85f * hsbvals[2];
                bottom = Color.getHSBColor(hsbvals[0], hsbvals[1], hsbvals[2]);
            }
            
            return bottom;
        }
        
        /** Returns the top gradient color of the title background. */
        static Color getTopColor(final boolean isActiveTitle) {
            Color top;
            
            if (isActiveTitle) {
                final Color color = UIManager.getColor(ACTIVE_BACKGROUND);
                final float[] hsbvals = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
                if ((hsbvals[1] > 0.5f) || (hsbvals[2] < 0.65f)) {
                    top = ColorUtils.fade(color);
                } else {
                    top = color;
                }
            } else {
                final float[] hsbvals = Color.RGBtoHSB(UIManager.getColor("control").getRed(), UIManager.getColor("control").getGreen(), UIManager.getColor("control").getBlue(), null);
                // Inactive top is the control color at 125 percent brightness, capped at 1: 0.8
                // becomes 1.0.
                hsbvals[2] = 1.25f * hsbvals[2];
                if (hsbvals[2] > 1) {
                    hsbvals[2] = 1f;
                }
                top = Color.getHSBColor(hsbvals[0], hsbvals[1], hsbvals[2]);
            }
            
            return top;
        }
    }
    
    /**
     * Mac-specific UI with the buttons on the left, a gradient background
     * and a centered title.
     */
    public static class MacUI extends BasicUI {
        /** Create a factory for the Title Bar. */
        public static ComponentUI createUI(final JComponent c) {
            // A new delegate per bar.
            return new MacUI();
        }
        
        /**
         * The Mac border is installed for every bar, and createBorder returns the same one so
         * leaving tab mode restores it.
         */
        public void installUI(final JComponent c) {
            c.setBorder(MAC_BORDER);
        }

        Border createBorder() {
            return MAC_BORDER;
        }
        
        // same as internal
        Border createTabBorder() {
            return TAB_BORDER;
        }
        
        /**
         * Keeps the inherited width and replaces the height for titled bars.
         */
        protected Dimension calculateSize(final JComponent c, final boolean forMinimum) {
            final Dimension size = super.calculateSize(c, forMinimum);
            
            // apply fixed height to those with strips showing
            final DTTitleBar titleBar = (DTTitleBar) c;
            if (titleBar.hasTitle() && titleBar.isTitleShowing()) {
                final Insets insets = c.getInsets();
                // Example: font height 15, bottom inset 1 and gap 2 give 18, never below
                // MIN_BAR_HEIGHT.
                size.height = titleBar.fFontHeight + insets.top + insets.bottom + SMALL_GAP;
                if (size.height < MIN_BAR_HEIGHT)
                    size.height = MIN_BAR_HEIGHT;
                
                // add in a little white-space on either side
                size.width +=  2 * LARGE_GAP;
            }
            
            return size;
        }
        
        // sets up button and title positions along bar
        void doLayout(final DTTitleBar titleBar) {
            // Buttons go left to right from 2 * MEDIUM_GAP, each as wide as its height plus
            // SMALL_GAP, and the title space begins after them.
            final Dimension size = titleBar.getSize();
            final Insets insets = titleBar.getInsets();
            int height = size.height - LARGE_GAP;
            int width = height + SMALL_GAP;
            int x = 2 * MEDIUM_GAP;
            final int y = SMALL_GAP - insets.bottom / 2;
            // Mac order differs from getButtons and leaves out the no-title actions button, so
            // that button gets no bounds here.
            final DTTitleButton[] listMacOrder = new DTTitleButton[] {
                titleBar.fCloseButton, 
                titleBar.fDockButton, 
                titleBar.fMinimizeButton, 
                titleBar.fFurlButton, 
                titleBar.fMaximizeButton, 
                titleBar.fAnchorButton, 
                titleBar.fShowActionsButton
            };
            
            for (final DTTitleButton jbutton : listMacOrder) {
                if (jbutton != null && jbutton.isVisible()) {
                    jbutton.setBounds(x, y, width, height);
                    x += width;
                }
            }
            
            // The title may use the space from the last button to LARGE_GAP short of the right
            // edge.
            titleBar.fTitleLowerLimit = x;
            titleBar.fTitleUpperLimit = size.width - LARGE_GAP;
        }
        
        // paints background, title and icon
        public void paint(final Graphics g, final JComponent c) {
            final DTTitleBar titleBar = (DTTitleBar) c;
            final Insets insets = c.getInsets();
            final int width = c.getWidth();
            final int height = c.getHeight();
            final int upper = insets.top;
            final int lower = height - upper;
            final int iconWidth = (titleBar.fIcon == null ? 0 : titleBar.fIcon.getIconWidth());
            Color textColor, midColor, botColor;

            // Active bars use darkened Mac middle and bottom colors with white text.
            if (titleBar.fIsActive) {
                midColor = ColorUtils.MAC_ACTIVE_MIDDLE_COLOR.darker();
                botColor = ColorUtils.MAC_ACTIVE_BOTTOM_COLOR.darker();
                textColor = Color.white;
            } else {
                midColor = ColorUtils.MAC_INACTIVE_MIDDLE_COLOR;
                botColor = ColorUtils.MAC_INACTIVE_BOTTOM_COLOR;
                textColor = UIManager.getColor("textInactiveText");

                // Only inactive unselected tabs flip the gradient and brighten the text.
                if (titleBar.fActAsTab && !titleBar.fIsSelectedTab) {
                    final Color temp = midColor;
                    midColor = botColor;
                    botColor = temp;
                    textColor = textColor.brighter();
                }
            }

            // gradient starts 40% down the painted area
            final Graphics2D g2 = (Graphics2D) g;
            // Example: 20 painted pixels put the gradient start 8 pixels below the top inset.
            final int gradHeight = 4 * lower / 10;
            final Paint oldPaint = g2.getPaint();
            g2.setPaint(new GradientPaint(0, upper + gradHeight, midColor, 0, upper + height, botColor, true));
            g2.fillRect(0, upper, width, lower);
            g2.setPaint(oldPaint);
            
            // nothing more to draw when the title is hidden
            if (!titleBar.isTitleShowing())
                return;
            
            // icon sits just before the title
            int iconX;
            // Without a title the icon is centered between the button row and the right limit.
            if (titleBar.fTitle == null) {
                // simply centered
                iconX = (titleBar.fTitleUpperLimit + titleBar.fTitleLowerLimit - iconWidth) / 2;
            } else {
                // center-established
                final Font originalFont = g.getFont();
                updateFont(titleBar);
                g.setFont(titleBar.fTitleFont);
                g.setColor(textColor);
                final FontMetrics fontMetrics = g.getFontMetrics();
                // Centers the text's height in the painted area below the top inset.
                final int baseline = (lower - fontMetrics.getHeight() - 1) / 2 + fontMetrics.getLeading() + fontMetrics.getAscent();

                // tab title always trumps in tab mode
                final String title;
                if (titleBar.fActAsTab) {
                    title = titleBar.getTabTitle();
                } else {
                    if (titleBar.fTrimmedTitle == null) {
                        // Outside tab mode the title is trimmed to the space between the limits
                        // minus the icon and one gap.
                        int availWidth = titleBar.fTitleUpperLimit - titleBar.fTitleLowerLimit - iconWidth - LARGE_GAP;
                        titleBar.fTrimmedTitle = titleBar.fTrimmer.shortenString(titleBar.fTitle, fontMetrics, availWidth);
                    }
                    title = titleBar.fTrimmedTitle;
                }
                // Centered on the whole bar, then pushed right if it would overlap buttons or
                // icon.
                int titleX = (width - fontMetrics.stringWidth(title)) / 2;
                
                // keep the title clear of the buttons and icon
                if (titleX < titleBar.fTitleLowerLimit + iconWidth + LARGE_GAP) {
                    // Example: bar width 300 and a 100-pixel title give 100; lower limit 40, icon
                    // 16 and gap 4 give a floor of 60, so 100 stays.
                    titleX = titleBar.fTitleLowerLimit + iconWidth + LARGE_GAP;
                }
                g.drawString(title, titleX, upper + baseline);
                // The icon is placed LARGE_GAP before wherever the title ended up.
                iconX = titleX - (iconWidth + LARGE_GAP);
                g.setFont(originalFont);
            }

            if (titleBar.fIcon != null) {
                // The icon sits one pixel below the top inset rather than being centered.
                titleBar.fIcon.paintIcon(c, g, iconX, upper + 1);
            }
            drawEnds(g, titleBar);
        }
    }
    
    /**
     * Branded UI with fixed colors.
     */
    public static class BrandedUI extends InternalUI {
        /**
         * BrandedUI holds no per-bar fields, so a single instance serves every branded bar.
         */
        public static ComponentUI createUI(final JComponent c) {
            if (sSharedBrandedUI == null) {
                sSharedBrandedUI = new BrandedUI();
            }
            return sSharedBrandedUI;
        }
        
        public void paint(final Graphics g, final JComponent c) {
            final DTTitleBar titleBar = (DTTitleBar) c;
            final Insets insets = c.getInsets();
            final int width = c.getWidth();
            final int height = c.getHeight();
            final int upper = insets.top;
            final int lower = height - upper;

            Color top, bottom, text;

            // Active non-subtle bars use the dark branded fill with white text, bars considering
            // activation a lighter branded fill with white text, and all others the light inactive
            // fill.
            if (titleBar.fIsActive && !titleBar.fSubtle) {
                text = Color.white;
                top = BRANDED_ACTIVE_TITLE_TOP;
                bottom = BRANDED_ACTIVE_TITLE_BOTTOM;
            } else if (titleBar.fIsConsideringActivation) {
                text = Color.white;
                top = BRANDED_CONSIDERING_TOP;
                bottom = BRANDED_CONSIDERING_BOTTOM;
            } else {
                // Inactive fill with the border color as its bottom line; unselected tabs get gray
                // text and a slightly darker fill.
                top = INACTIVE_TITLE_TOP;
                bottom = INACTIVE_TITLE_BORDER;
                if (!titleBar.fActAsTab || titleBar.fIsSelectedTab) {
                    text = Color.darkGray;
                } else {
                    text = Color.gray;
                    top = ColorUtils.darker(top, 0.95);
                }
                // An active subtle bar keeps the inactive fill but uses black text.
                if (titleBar.isActive() && titleBar.fSubtle) {
                    text = Color.black;
                }
            }

            final Graphics2D g2 = (Graphics2D) g;
            g2.setPaint(top);
            g2.fillRect(0, upper, width, lower);

            // bottom line
            g2.setColor(bottom);
            // One-pixel bottom line; InternalUI's drawTitleString then draws icon and title, and
            // no end lines are drawn.
            g2.drawLine(0, height - 1, width, height - 1);

            // draw title with colored text
            drawTitleString(g, titleBar, text);
        }
    }
    
    /**
     * Narrow strip with a rollover highlight, centered grip bars and a corner resize grip; one
     * delegate per bar because it tracks the mouse.
     */
    public static class TearOffUI extends BasicUI {
        private MouseListener fRolloverListener;
        /**
         * Set by the rollover listener and read by paint.
         */
        private boolean fIsMouseOver;

        public static ComponentUI createUI(final JComponent c) {
            return new TearOffUI();
        }
        
        public void installUI(final JComponent c) {
            // The right inset reserves room for the corner grip and also keeps buttons and
            // hit-testing clear of it.
            c.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, TEAR_OFF_RIGHT_MARGIN));  // reserve room for corner grip

            // Each enter or exit flips the flag and repaints so the fill follows the mouse.
            fRolloverListener = new MouseAdapter() {
                public void mouseEntered(final MouseEvent e) {
                    fIsMouseOver = true;
                    e.getComponent().repaint();
                }

                public void mouseExited(final MouseEvent e) {
                    fIsMouseOver = false;
                    e.getComponent().repaint();
                }
            };
            c.addMouseListener(fRolloverListener);
            
            final DTTitleBar titleBar = (DTTitleBar) c;
            
            // The no-title actions button exists at this point, because fIsTitleShowing becomes
            // false only through setTitleShowing, which creates it; it is then hidden.
            titleBar.setTitleShowing(false);  // hide the title label, we only use the buttons at the right
            titleBar.fShowActionsButtonNoTitle.setVisible(false);
            // fButtons holds the buttons from the most recent getButtons call, which
            // updateButtonVisibility makes on each title visibility change.
            for (final DTTitleButton button : titleBar.fButtons) {
                if (button != null) {
                    button.setParentUsesActiveColor(false);
                }
            }
            
            // The grip is added as a child and remembered under the client property for doLayout,
            // getResizeGrip and uninstallUI.
            final TearOffCornerGrip grip = new TearOffCornerGrip();
            c.add(grip);
            c.putClientProperty(TEAR_OFF_CORNER_GRIP_KEY, grip);
        }
        
        public void uninstallUI(final JComponent c) {
            // Undoes installUI: drops the rollover listener, shows the title, restores button
            // coloring and removes the grip.
            if (fRolloverListener != null) {
                c.removeMouseListener(fRolloverListener);
                fRolloverListener = null;
            }
            
            ((DTTitleBar) c).setTitleShowing(true);
            final DTTitleBar titleBar = (DTTitleBar) c;
            titleBar.setTitleShowing(true);
            for (final DTTitleButton button : titleBar.fButtons) {
                if (button != null) {
                    button.setParentUsesActiveColor(true);
                }
            }
            // The grip is found through the client property, which is then cleared so
            // getResizeGrip returns null.
            c.remove((JComponent) c.getClientProperty(TEAR_OFF_CORNER_GRIP_KEY));
            c.putClientProperty(TEAR_OFF_CORNER_GRIP_KEY, null);
        }
        
        // fixed size
        protected Dimension calculateSize(final JComponent c, final boolean forMinimum) {
            // Same size for minimum and preferred, whatever the title or buttons.
            return new Dimension(MIN_BAR_WIDTH, TEAR_OFF_HEIGHT);
        }
        
        // add layout of resize grip and reserved right margin
        void doLayout(final DTTitleBar titleBar) {
            final int width = titleBar.getWidth();
            final int height = titleBar.getHeight();
            ((JComponent) titleBar.getClientProperty(TEAR_OFF_CORNER_GRIP_KEY)).setBounds(width - height, 0, height, height);
            // The grip is a square as tall as the bar at its right edge: width 200 and height 8
            // put it at x 192; the base layout then places buttons left of the right inset.
            super.doLayout(titleBar);
        }
        
        // contains checks the area inside the insets
        public boolean contains(final JComponent c, final int x, final int y) {
            // Points in the reserved right margin, the top pixel row or other insets are outside,
            // so the popup check in checkContextTriggers ignores them.
            final Dimension size = c.getSize();
            final Insets insets = c.getInsets();
            return (x >= insets.left && 
                    x <= size.width - insets.right && 
                    y >= insets.top + 1 && 
                    y <= size.height - insets.bottom);
        }
        
        public void paint(final Graphics g, final JComponent c) {
            final int width = c.getWidth();
            final int height = c.getHeight();

            // The whole bar is filled, the grip margin included.
            g.setColor(fIsMouseOver ? TEAR_OFF_ROLL_OVER : UIManager.getColor("control"));
            g.fillRect(0, 0, width, height);
            
            // grip bars, centered
            final int lineWidth = 2 * GRIP_BAR_COUNT - 1;
            // Example: width 100 and 15 pixels of lines put the first line at x 42.
            int offset = (width - lineWidth) / 2;
            int y = (height - GRIP_BAR_HEIGHT) / 2;
            
            g.setColor(ALPHA_SHADOW);
            for (int i = 0; i < GRIP_BAR_COUNT; ++i) {
                g.drawLine(offset, y, offset, y + GRIP_BAR_HEIGHT);
                offset += 2;
            }
        }
    }
    
    private static class TearOffCornerGrip extends JComponent {
        /**
         * Cursor currently set, cached so setCursor is called only on change.
         */
        private int fCursor = Cursor.DEFAULT_CURSOR;
        
        private TearOffCornerGrip() {
            setOpaque(false);
            final MouseInputAdapter adapter = new MouseInputAdapter() {
                public void mouseMoved(final MouseEvent e) {
                    final Point p = e.getPoint();
                    // Points above the diagonal (y < x) get the resize cursor: in an 8-pixel grip,
                    // (6, 2) does and (2, 6) does not.
                    final int cursor = (p.y < p.x ? Cursor.NE_RESIZE_CURSOR : Cursor.DEFAULT_CURSOR);
                    if (cursor != fCursor) {
                        setCursor(Cursor.getPredefinedCursor(cursor));
                        fCursor = cursor;
                    }
                }
                
                public void mouseExited(final MouseEvent e) {
                    if (fCursor != Cursor.DEFAULT_CURSOR) {
                        setCursor(Cursor.getDefaultCursor());
                        fCursor = Cursor.DEFAULT_CURSOR;
                    }
                }
            };
            addMouseListener(adapter);
            addMouseMotionListener(adapter);
        }
        
        // diagonal grip lines
        public void paint(final Graphics g) {
            
            // Lines run from the top edge down to the right edge, each starting two pixels further
            // right and ending two pixels higher.
            g.setColor(ALPHA_SHADOW);
            final int width = getWidth();
            final int height = getHeight();
            int xx = width - height;
            int yy = 0;
            int ww = width;
            int zz = height;
            
            // Example: an 8-by-8 grip draws (0,0)-(8,8), (2,0)-(8,6), (4,0)-(8,4) and (6,0)-(8,2).
            while (xx < width) {
                g.drawLine(xx, yy, ww, zz);
                xx += 2;
                zz -= 2;
            }
        }
    }
    
    /**
     * Returns the color with its brightness reduced slightly.
     */
    static Color darkenSlightly(final Color color) {
        // Brightness is scaled by 0.8, by 0.88 under Windows XP color scheme 2, or by 0.9 on the
        // Mac: 0.9 becomes 0.72 at the default.
        final float[] hsbvalsCurr = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        
        float dampen = 0.8f;
        if (PlatformInfo.isWindowsXPAppearance() && PlatformInfo.getWindowsColorScheme() == 2)
            dampen =  0.88f;
        else if (PlatformInfo.isMacintosh())
            dampen = 0.9f;
        hsbvalsCurr[2] = dampen * hsbvalsCurr[2];
        return Color.getHSBColor(hsbvalsCurr[0], hsbvalsCurr[1], hsbvalsCurr[2]);
    }
    
    private static class SingletonBorder extends AbstractBorder {
        /**
         * A separator is needed outside a DTInternalFrame, when any toolbar is visible, or when
         * the client asks for one; a frame with its own toolbar needs none, otherwise any JToolBar
         * among its descendants decides.
         */
        static boolean needSeparator(final Component c) {
            Container parent = c.getParent();
            if (!(parent instanceof DTInternalFrame)) {
                return true;
            }
            final DTInternalFrame intFrame = (DTInternalFrame) parent;
            if (intFrame.isAnyToolBarVisible()) {
                return true;
            }
            if (intFrame instanceof DTClientFrame && ((DTClientFrame)intFrame).getClient().wantsTopSeparator()) {
                return true;
            }
            if (intFrame.hasToolBar()) {
                return false;
            }
            return containsToolBar(intFrame);
        }

        /**
         * Depth-first search over all descendants, stopping at the first JToolBar.
         */
        static boolean containsToolBar(final Component c) {
            if (c instanceof Container) {
                final Container container = (Container) c;
                final int count = container.getComponentCount();
                for (int i = 0; i < count; ++i) {
                    final Component child = container.getComponent(i);
                    if (child instanceof JToolBar || containsToolBar(child)) {
                        return true;
                    }
                }
            }
            return false;
        }
        
        /**
         * A fresh Insets is filled by the two-argument form.
         */
        public Insets getBorderInsets(final Component c) {
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }
        
        public Insets getBorderInsets(final Component c, final Insets insets) {
            // Every field is reset because the caller's Insets may be reused.
            insets.bottom = 0;
            insets.top = 0;
            insets.right = 0;
            insets.left = 0;
            if (needSeparator(c)) {
                // Two pixels, matching the shadow and highlight lines paintBorder draws.
                insets.bottom = 2;
            }
            return insets;
        }
        
        public void paintBorder(final Component c, final Graphics g, final int ix, final int iy, final int iwidth, final int iheight) {
            if (needSeparator(c)) {
                final Color oldColor = g.getColor();
                g.setColor(UIManager.getColor("controlShadow"));
                // Shadow line in the second-to-last row and highlight in the last, both only when
                // the separator is needed.
                g.drawLine(ix, iy + iheight - 2, ix + iwidth - 1, iy + iheight - 2);
                g.setColor(UIManager.getColor("controlLtHighlight"));
                g.drawLine(ix, iy + iheight - 1, ix + iwidth - 1, iy + iheight - 1);
                g.setColor(oldColor);
            }
        }
    }

    // draw appropriate border
    private static class TabBorder extends AbstractBorder {
        public Insets getBorderInsets(final Component c) {
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }
        
        public Insets getBorderInsets(final Component c, final Insets insets) {
            // One pixel on top and both sides for the lines drawn below; none at the bottom, so
            // the tab joins its content.
            insets.right = 1;
            insets.left = 1;
            insets.bottom = 0;
            insets.top = 1;
            return insets;
        }
        
        // draws a top line with shaded sides
        public void paintBorder(final Component c, final Graphics g, final int ix, final int iy, final int iwidth, final int iheight) {
            // Casts to DTTitleBar, so this border is meant only for title bars.
            final DTTitleBar titleBar = (DTTitleBar) c;
            final Color oldColor = g.getColor();
            
            // The line color follows activation; unselected tabs are darkened slightly except
            // under the Windows classic appearance.
            Color borderColor = DTBorderFactory.DockedFrameBorder.getLineColor(titleBar.fIsActive, false, false);
            
            // darken slightly for unselected tabs
            if (!titleBar.fIsSelectedTab && !PlatformInfo.isWindowsClassicAppearance()) {
                borderColor = darkenSlightly(borderColor);
            }
            g.setColor(borderColor);
            // The top line starts one pixel in; the highlight and shadow lines run the full height
            // of the left and right edges.
            g.drawLine(ix + 1, iy, ix + iwidth - 1, iy);
            
            g.setColor(ALPHA_HIGHLIGHT);
            g.drawLine(ix, iy, ix, iy + iheight - 1);
            
            g.setColor(ALPHA_SHADOW);
            g.drawLine(ix + iwidth - 1, iy, ix + iwidth -1, iy + iheight - 1);
            
            g.setColor(oldColor);
        }
    }
    
    /**
     * Thin line on bottom
     */
    private static class MacBorder extends AbstractBorder {
        public Insets getBorderInsets(final Component c) {
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }

        /**
         * One-pixel bottom inset for the shadow line.
         */
        public Insets getBorderInsets(final Component c, final Insets insets) {
            insets.top = 0;
            insets.right = 0;
            insets.left = 0;
            insets.bottom = 1;
            return insets;
        }

        public void paintBorder(final Component c, final Graphics g, final int ix, final int iy, final int iwidth, final int iheight) {
            // store old color
            final Color oldColor = g.getColor();
            
            // draw bottom lines
            g.setColor(UIManager.getColor("controlShadow"));
            // The shadow line fills the bottom inset row.
            g.drawLine(0, iheight - 1, ix + iwidth - 1, iheight - 1);

            // restore old color
            g.setColor(oldColor);
        }
    }
    
    /**
     *  Class for accessibility context of this component.
     *  Specialized to provide TITLEBAR role, icon, title, and controller relation.
     */
    private class AccessibleTitleBar extends AccessibleJComponent {
        /**
         * An explicitly set name wins, then the title, then the default from the superclass.
         */
        public String getAccessibleName() {
            if (accessibleName != null)
                return accessibleName;

            final String title = getTitle();
            if (title != null)
                return title;

            return super.getAccessibleName();
        }

        public AccessibleRole getAccessibleRole() {
            // A new role object on each call; its display text comes from the desktop resources.
            return new TitleBarRole("titlebar");
        }

        public AccessibleIcon[] getAccessibleIcon() {
            final Icon icon = getIcon();
            // An icon is reported only if it is Accessible and its context is also an
            // AccessibleIcon; otherwise null.
            if (icon instanceof Accessible) {
                final AccessibleContext ac = ((Accessible) icon).getAccessibleContext();
                if (ac != null && ac instanceof AccessibleIcon) {
                    return new AccessibleIcon[] { (AccessibleIcon) ac };
                }
            }
            return null;
        }

        // add content if not already listed
        public AccessibleRelationSet getAccessibleRelationSet() {
            // Adds, once, a CONTROLLER_FOR relation to the client component of the enclosing
            // DTClientFrame, if there is one.
            final AccessibleRelationSet relationSet = super.getAccessibleRelationSet();
            if (!relationSet.contains(AccessibleRelation.CONTROLLER_FOR)) {
                final DTClientFrame intFrame = (DTClientFrame) SwingUtilities.getAncestorOfClass(DTClientFrame.class, DTTitleBar.this);
                if (intFrame != null) {
                    relationSet.add(new AccessibleRelation(AccessibleRelation.CONTROLLER_FOR, intFrame.getClient().getComponent()));
                }
            }
            return relationSet;
        }
    }
    
    private class TitleBarRole extends AccessibleRole {
        /**
         * The key goes to AccessibleRole; toDisplayString is overridden to use the localized
         * string instead.
         */
        TitleBarRole(final String key) {
            super(key);
        }
        
        public String toDisplayString() {
            // Looked up through Desktop.getString with the title bar as context on each call.
            return Desktop.getString(DTTitleBar.this, "accessibleRole.titlebar");
        }
    }
}
