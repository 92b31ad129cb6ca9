/*
 * Draws a desktop panel's title bar with an icon, a trimmed title and optional dock, minimize,
 * maximize and close buttons, and turns mouse gestures on it into those buttons' actions or a
 * context menu. The look is picked once per UI install from the compact, external and singleton
 * flags and the platform. The chosen nested UI class lays out the buttons, sets the bar's
 * preferred height and paints it. Layout sets fTitleUpperLimit, and on the Mac fTitleLowerLimit,
 * and clears fTrimmedTitle. The next paint trims the title to fit between those limits and caches
 * the result, which getToolTipText then uses to decide whether to show the full title.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJGrip;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MouseLatch;
import com.mathworks.mwswing.SimpleStringTrimmer;
import com.mathworks.mwswing.StringTrimmer;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Locale;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleIcon;
import javax.accessibility.AccessibleRelation;
import javax.accessibility.AccessibleRelationSet;
import javax.accessibility.AccessibleRole;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicBorders;

/**
 * Also acts as a MouseListener and is the accessible component for the title bar. Its mouse events
 * reach it through the MouseLatch set up in the constructor rather than by registering the bar
 * directly.
 */
public class DTTitleBar extends JComponent implements MouseListener, Accessible {
    /**
     * Shortens the title to the pixel width left free by the buttons; setTrimmer(null) puts back a
     * default SimpleStringTrimmer.
     */
    protected StringTrimmer fTrimmer;
    protected Icon fIcon;
    /**
     * fTitle is the full text and fShortTitle is the name handed to the buttons. fTrimmedTitle
     * caches the trimmed text; null means it must be trimmed again on the next paint.
     */
    protected String fTitle, fShortTitle, fTrimmedTitle;
    protected boolean fIsActive;
    protected boolean fIsTitleShowing;
    /**
     * The limits are the x range the title may use and are set by the UI's doLayout. fFontHeight
     * is -1 until updateFont has measured a font with a live Graphics.
     */
    protected int fTitleLowerLimit, fTitleUpperLimit, fFontHeight;
    protected Font fTitleFont, fCompactFont;
    /**
     * Where the icon sits for hit-testing clicks; it matches the (2, 1) origin the external and
     * internal looks paint it at.
     */
    protected Rectangle fIconRect;
    protected DTTitleButton fDockButton, fMinimizeButton, fMaximizeButton, fCloseButton;
    protected boolean fExternalLook, fSingletonLook, fCompactLook;
    /**
     * The timer and pending event hold back a single left click on the icon for one double-click
     * interval, so that a double click can still cancel the menu it would open.
     */
    protected Timer fContextDelayTimer;
    protected MouseEvent fPendingContextEvent;
    
    /**
     * Builds a bar with no buttons, using the singleton internal look, not external and not
     * compact.
     */
    public DTTitleBar() {
        this(true, false,false);
    }
    
    public DTTitleBar(boolean singletonLook, boolean externalLook, boolean useCompactLook) {
        this(null, null, null, null,singletonLook,externalLook,useCompactLook);
    }
    
    /**
     * Builds a bar with the external look, not singleton and not compact. A null listener means
     * that button is left out.
     */
    public DTTitleBar(ActionListener dock, ActionListener minimize, ActionListener maximize, ActionListener close) {
        this(dock, minimize, maximize, close, false, true, false);
    }
    
    /**
     * The look flags must be stored before updateUI, because getUIClassID reads fCompactLook and
     * fExternalLook and InternalUI.installUI reads fSingletonLook. The buttons are made after
     * updateUI because the installed UI creates and styles them.
     */
    public DTTitleBar(ActionListener dock, ActionListener minimize, ActionListener maximize, ActionListener close,boolean singletonLook,boolean externalLook,boolean useCompactLook) {
        fIsTitleShowing = true;
        // -1 forces updateFont to measure the font the first time it can.
        fFontHeight = -1;
        fTrimmer = new SimpleStringTrimmer();
        
        setName("DesktopTitleBar");
        setLayout(null);
        fTitleFont = UIManager.getFont("InternalFrame.titleFont");
        fExternalLook = externalLook;
        fSingletonLook = singletonLook;
        fCompactLook = useCompactLook;
        
        updateUI();
        if (dock != null)
            addDockButton(dock, false);
        if (minimize != null)
            addMinimizeButton(minimize);
        if (maximize != null)
            addMaximizeButton(maximize, false);
        if (close != null)
            addCloseButton(close);
        
        // Mouse input is routed through a MouseLatch built around this bar instead of adding the
        // bar itself as the listener.
        addMouseListener(new MouseLatch(this));
    }
    
    /**
     * The cast holds because each UI class registered in the static block extends BasicUI.
     */
    public BasicUI getUI() {
        return (BasicUI)ui;
    }
    
    /**
     * Compact wins over every other setting, then the Mac platform, then the external flag. For
     * example, compact=false and external=true on Windows gives the external ID, while on a Mac
     * the same flags give the Mac ID.
     */
    public String getUIClassID() {
        if (fCompactLook)
            return COMPACT_UI_CLASS_ID;
        if (PlatformInfo.isMacintosh()) {
            return MAC_UI_CLASS_ID;
        } else if (fExternalLook)
            return EXTERNAL_UI_CLASS_ID;
        else
            return INTERNAL_UI_CLASS_ID;
    }
    
    /**
     * UIManager resolves getUIClassID through the UIDefaults entries put in by the static block
     * below.
     */
    public void updateUI() {
        setUI(UIManager.getUI(this));
    }
    
    /**
     * Created lazily, so until a caller asks for it the setters skip firing accessibility change
     * events.
     */
    public AccessibleContext getAccessibleContext() {
        if (accessibleContext == null)
            accessibleContext = new AccessibleTitleBar();
        return accessibleContext;
    }
    
    /**
     * Button type codes used throughout: 0 dock, 1 undock, 2 minimize, 3 maximize, 4 restore and 5
     * close. The same codes choose the menu icons in showContextMenu.
     */
    private void addDockButton(ActionListener dock, boolean isDocked) {
        if (isDocked)
            fDockButton = getUI().createButton(this, 1, dock);
        else
            fDockButton = getUI().createButton(this, 0, dock);
        
        add(fDockButton);
    }
    
    private void addMinimizeButton(ActionListener minimize) {
        fMinimizeButton = getUI().createButton(this, 2, minimize);
        add(fMinimizeButton);
    }
    
    private void addMaximizeButton(ActionListener maximize, boolean isMaximized) {
        if (isMaximized)
            fMaximizeButton = getUI().createButton(this, 4, maximize);
        else
            fMaximizeButton = getUI().createButton(this, 3, maximize);
        
        add(fMaximizeButton);
    }
    
    private void addCloseButton(ActionListener close) {
        fCloseButton = getUI().createButton(this, 5, close);
        add(fCloseButton);
    }
    
    public Icon getIcon() {
        return fIcon;
    }
    
    /**
     * Identity check: setting the same Icon object again does nothing at all.
     */
    public void setIcon(Icon icon) {
        if (fIcon != icon) {
            Icon old = fIcon;
            fIcon = icon;
            // The hit rectangle is rebuilt from the new icon's size; a 16x16 icon gives (2, 1, 16,
            // 16). A null icon turns off the icon click behaviour in mousePressed and
            // checkContextTriggers.
            fIconRect = icon == null ? null : new Rectangle(2, 1, icon.getIconWidth(), icon.getIconHeight());
            if (accessibleContext != null)
                accessibleContext.firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY, old, fIcon);
            if (isShowing())
                repaint();
        }
    }
    
    public String getTitle() {
        return fTitle;
    }
    
    /**
     * Reference comparison, so an equal but different String still counts as a change and resets
     * the trimmed cache.
     */
    public void setTitle(String title) {
        if (fTitle == title)
            return;
        // The old accessible name is read before fTitle changes, because AccessibleTitleBar
        // derives its name from the title.
        String old = accessibleContext == null ? null : accessibleContext.getAccessibleName();
        fTitle = title;
        // Clearing the cache makes the next paint trim the new title to the current limits.
        fTrimmedTitle = null;
        setToolTipText(title);
        if (accessibleContext != null)
            accessibleContext.firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY, old, accessibleContext.getAccessibleName());
        if (isShowing()) {
            revalidate();
            repaint();
        }
    }
    
    public String getShortTitle() {
        return fShortTitle;
    }
    
    /**
     * Pushes the short title to every existing button; buttons made later get it through
     * BasicUI.createButton.
     */
    public void setShortTitle(String sTitle) {
        if (fShortTitle == sTitle)
            return;
        fShortTitle = sTitle;
        if (fDockButton != null)
            fDockButton.setTargetName(sTitle);
        if (fMinimizeButton != null)
            fMinimizeButton.setTargetName(sTitle);
        if (fMaximizeButton != null)
            fMaximizeButton.setTargetName(sTitle);
        if (fCloseButton != null)
            fCloseButton.setTargetName(sTitle);
    }
    
    public StringTrimmer getTrimmer() {
        return fTrimmer;
    }
    
    /**
     * With null, the current trimmer is kept only if it is a SimpleStringTrimmer with direction 1
     * and start index -1; otherwise a new SimpleStringTrimmer replaces it.
     */
    public void setTrimmer(StringTrimmer trimmer) {
        if (trimmer == null) {
            if (!(fTrimmer instanceof SimpleStringTrimmer) ||
                    ((SimpleStringTrimmer)fTrimmer).getDirection() != 1 ||
                    ((SimpleStringTrimmer)fTrimmer).getStartIndex() != -1) {
                fTrimmer = new SimpleStringTrimmer();
            }
        } else {
            fTrimmer = trimmer;
        }
    }
    
    /**
     * Mirrors the active state onto each existing button; createButton copies it into buttons made
     * later, so all buttons stay in step with the bar.
     */
    public void setActive(boolean isActive) {
        if (fIsActive != isActive) {
            fIsActive = isActive;
            if (fDockButton != null)
                fDockButton.setActive(isActive);
            if (fMinimizeButton != null)
                fMinimizeButton.setActive(isActive);
            if (fMaximizeButton != null)
                fMaximizeButton.setActive(isActive);
            if (fCloseButton != null)
                fCloseButton.setActive(isActive);
            if (isShowing())
                repaint();
        }
    }
    
    public boolean isActive() {
        return fIsActive;
    }
    
    /**
     * Hiding the title also hides every button. The UIs then shrink the preferred height to
     * MIN_UNTITLED_HEIGHT, hence the revalidate as well as the repaint.
     */
    public void setTitleShowing(boolean showing) {
        if (fIsTitleShowing != showing) {
            fIsTitleShowing = showing;
            if (fDockButton != null)
                fDockButton.setVisible(showing);
            if (fMinimizeButton != null)
                fMinimizeButton.setVisible(showing);
            if (fMaximizeButton != null)
                fMaximizeButton.setVisible(showing);
            if (fCloseButton != null)
                fCloseButton.setVisible(showing);
            
            revalidate();
            repaint();
        }
    }
    
    public boolean isTitleShowing() {
        return fIsTitleShowing;
    }
    
    /**
     * Swaps the dock button between type 0 and type 1 in place, without rebuilding it or its
     * listener.
     */
    public void setIsDocked(boolean isDocked) {
        if (fDockButton != null)
            fDockButton.setType(isDocked ? 1 : 0);
    }
    
    /**
     * Swaps the maximize button between type 3 and type 4 in place.
     */
    public void setIsMaximized(boolean isMaximized) {
        if (fMaximizeButton != null)
            fMaximizeButton.setType(isMaximized ? 4 : 3);
    }
    
    /**
     * Always removes the old button and builds a fresh one for a non-null listener, so passing the
     * same listener again still replaces the component. The relayout is skipped only when the
     * button was absent before and stays absent.
     */
    public void setDockListener(ActionListener dock, boolean isDocked) {
        DTTitleButton old = fDockButton;
        if (fDockButton != null)
            remove(fDockButton);
        if (dock == null)
            fDockButton = null;
        else
            addDockButton(dock, isDocked);
        // Any non-null listener makes a new button object, so this comparison is false only when
        // old and new are both null.
        if (old != fDockButton) {
            revalidate();
            repaint();
        }
    }
    
    /**
     * Same replace-and-relayout pattern as setDockListener, applied to the minimize button.
     */
    public void setMinimizeListener(ActionListener minimize) {
        DTTitleButton old = fMinimizeButton;
        if (fMinimizeButton != null)
            remove(fMinimizeButton);
        if (minimize == null)
            fMinimizeButton = null;
        else
            addMinimizeButton(minimize);
        if (old != fMinimizeButton) {
            revalidate();
            repaint();
        }
    }
    
    /**
     * Same replace-and-relayout pattern; isMaximized picks type 4 over type 3 for the new button.
     */
    public void setMaximizeListener(ActionListener maximize, boolean isMaximized) {
        DTTitleButton old = fMaximizeButton;
        if (fMaximizeButton != null)
            remove(fMaximizeButton);
        if (maximize == null)
            fMaximizeButton = null;
        else
            addMaximizeButton(maximize, isMaximized);
        if (old != fMaximizeButton) {
            revalidate();
            repaint();
        }
    }
    
    /**
     * Same replace-and-relayout pattern, applied to the close button.
     */
    public void setCloseListener(ActionListener close) {
        DTTitleButton old = fCloseButton;
        if (fCloseButton != null)
            remove(fCloseButton);
        if (close == null)
            fCloseButton = null;
        else
            addCloseButton(close);
        if (old != fCloseButton) {
            revalidate();
            repaint();
        }
    }
    
    /**
     * Swing asks this on hover, so the value set by setToolTipText in setTitle is overridden here.
     */
    public String getToolTipText() {
        // Shows the full title only when it is hidden, or when the trimmer returned a different
        // String object than fTitle, which means it was shortened. Before the first paint
        // fTrimmedTitle is null, so a visible title gives no tooltip.
        return (fTrimmedTitle != null && fTrimmedTitle != fTitle) || !fIsTitleShowing ? fTitle : null;
    }
    
    /**
     * Button positions and title limits come from the UI. The trimmed title is cleared afterwards
     * because the width it was cut to may no longer hold.
     */
    public void doLayout() {
        getUI().doLayout(this);
        fTrimmedTitle = null;
    }
    
    public void mouseClicked(MouseEvent e) {
    }
    
    public void mouseEntered(MouseEvent e) {
    }
    
    public void mouseExited(MouseEvent e) {
    }
    
    /**
     * A double left click cancels any menu still waiting from the first click, then runs the close
     * action on the icon or the maximize action anywhere else. It calls the button's listener
     * directly, so no button needs to be pressed.
     */
    public void mousePressed(MouseEvent e) {
        // Either maximize or close
        if (e.getClickCount() > 1 && SwingUtilities.isLeftMouseButton(e)) {
            if (fContextDelayTimer != null) {
                fContextDelayTimer.stop();
                fContextDelayTimer = null;
            }
            // If there is no close button the double click on the icon is not consumed and does
            // nothing here.
            if (fIconRect != null && fIconRect.contains(e.getX(), e.getY())) {
                if (fCloseButton != null) {
                    ActionEvent evs = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, fCloseButton.getActionCommand(), e.getModifiers());
                    fCloseButton.getActionListener().actionPerformed(evs);
                    e.consume();
                }
            } else {
                // If there is no maximize button the double click is left unconsumed.
                if (fMaximizeButton != null) {
                    ActionEvent evs = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, fMaximizeButton.getActionCommand(), e.getModifiers());
                    fMaximizeButton.getActionListener().actionPerformed(evs);
                    e.consume();
                }
            }
        } else {
            checkContextTriggers(e);
        }
    }
    
    /**
     * Some platforms report the popup trigger on release rather than press, so both paths go
     * through checkContextTriggers.
     */
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger())
            checkContextTriggers(e);
    }
    
    /**
     * A popup trigger inside the bar opens the menu at once. A single left press on the icon
     * instead starts a one-shot timer of the system double-click interval. If mousePressed sees a
     * double click before it fires, the timer is stopped and nulled and no menu appears.
     */
    void checkContextTriggers(MouseEvent e) {
        if (e.isPopupTrigger()) {
            if (contains(e.getX(), e.getY())) {
                showContextMenu(e);
                e.consume();
            }
        } else if (SwingUtilities.isLeftMouseButton(e)) {
            if (fIconRect != null && fIconRect.contains(e.getX(), e.getY())) {
                // Might be one click or a double-click
                fPendingContextEvent = e;
                if (fContextDelayTimer != null) {
                    fContextDelayTimer.stop();
                }
                // Starting a new timer stops the previous one, so rapid single clicks leave only
                // the latest pending menu.
                fContextDelayTimer = new Timer(MJUtilities.getDoubleClickInterval(), new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        // Guards against a timer that was cancelled and nulled after this event
                        // was already queued.
                        if (fContextDelayTimer != null) {
                            showContextMenu(fPendingContextEvent);
                        }
                    }
                });
                fContextDelayTimer.setRepeats(false);
                fContextDelayTimer.start();
                e.consume();
            }
        }
    }
    
    /**
     * Builds a fresh menu on each call. It first adds an item for each existing button, in dock,
     * minimize, maximize and close order, then lets each DTMenuContributor ancestor add its own
     * entries.
     */
    private void showContextMenu(MouseEvent e) {
        Component target = (Component)e.getSource();
        // The target may have gone off screen during the delay timer; a popup cannot be shown on
        // it then.
        if (!target.isShowing())
            return;
        MJPopupMenu menu = new MJPopupMenu();
        // The icon follows the current type. Type 0 shows the dock icon, otherwise undock; type 3
        // shows maximize, otherwise restore.
        if (fDockButton != null) {
            menu.add(createMenuItemFromButton(fDockButton, fDockButton.getType() == 0 ? Desktop.DOCK_ICON : Desktop.UNDOCK_ICON));
        }
        if (fMinimizeButton != null) {
            menu.add(createMenuItemFromButton(fMinimizeButton, Desktop.MINIMIZE_ICON));
        }
        if (fMaximizeButton != null) {
            menu.add(createMenuItemFromButton(fMaximizeButton, fMaximizeButton.getType() == 3 ? Desktop.MAXIMIZE_ICON : Desktop.RESTORE_ICON));
        }
        if (fCloseButton != null) {
            menu.add(createMenuItemFromButton(fCloseButton, Desktop.CLOSE_ICON));
        }
        
        // Walks from the direct parent up to the root, so the nearest contributor adds its items
        // first.
        Container c = getParent();
        while (c != null) {
            if (c instanceof DTMenuContributor)
                ((DTMenuContributor)c).contributeToMenu(menu, e);
            c = c.getParent();
        }
        
        // An empty menu is not shown; this happens when there are no buttons and no contributor
        // added anything.
        if (menu.getComponentCount() > 0)
            menu.show(target, e.getX(), e.getY());
    }
    
    /**
     * The item copies the button's tooltip as label plus its listener and action command, so
     * choosing it fires the same action as clicking the button.
     */
    private JMenuItem createMenuItemFromButton(JButton button, Icon icon) {
        MJMenuItem menuItem = new MJMenuItem(button.getToolTipText());
        menuItem.addActionListener(((DTTitleButton)button).getActionListener());
        menuItem.setActionCommand(button.getActionCommand());
        menuItem.setIcon(icon);
        return menuItem;
    }
    
    /**
     * UIManager keys for title colors and font. All looks read them except where a look uses fixed
     * colors, such as the active Mac gradient or compact and Mac black text.
     */
    protected static final String ACTIVE_BACKGROUND = "InternalFrame.activeTitleBackground";
    protected static final String ACTIVE_TEXT = "InternalFrame.activeTitleForeground";
    protected static final String ACTIVE_GRADIENT = "InternalFrame.activeTitleGradient";
    protected static final String INACTIVE_BACKGROUND = "InternalFrame.inactiveTitleBackground";
    protected static final String INACTIVE_TEXT = "InternalFrame.inactiveTitleForeground";
    protected static final String INACTIVE_GRADIENT = "InternalFrame.inactiveTitleGradient";
    protected static final String TITLE_FONT = "InternalFrame.titleFont";
    
    // Alpha grip and button colors to ease color mixing
    protected final static Color ALPHA_LIGHT_HIGHLIGHT = new Color(1.0f, 1.0f, 1.0f, 0.75f);
    /**
     * Fully transparent, so the highlight edge of the button border draws nothing.
     */
    protected final static Color ALPHA_HIGHLIGHT = new Color(0.5f, 0.5f, 0.5f, 0.00f);
    protected final static Color ALPHA_SHADOW = new Color(0.5f, 0.5f, 0.5f, 0.75f);
    protected final static Color ALPHA_DARK_SHADOW = new Color(0.0f, 0.0f, 0.0f, 0.75f);
    
    // Mac specific settings
    protected final static Color MAC_ACTIVE_MIDDLE_COLOR = new Color(165, 174, 189);
    /**
     * Ends of the cyclic vertical gradient that MacUI paints on an active bar.
     */
    protected final static Color MAC_ACTIVE_BOTTOM_COLOR = new Color(235, 243, 255);
    
    // Externally API-able borders
    protected final static Border SINGLETON_BORDER = new SingletonBorder();
    /**
     * Shared border instances. INTERNAL_BUTTON_BORDER is put on every button made by InternalUI
     * and CompactUI.
     */
    protected final static Border MAC_BORDER = new MacBorder();
    protected final static Border INTERNAL_BUTTON_BORDER =
            new BasicBorders.ButtonBorder(ALPHA_SHADOW, ALPHA_DARK_SHADOW, ALPHA_HIGHLIGHT, ALPHA_LIGHT_HIGHLIGHT);
    
    /**
     * A one-entry cache for fade: the last input color and its result.
     */
    protected static Color sLastColorToFade;
    protected static Color sLastFadedColor;
    protected final static int DRAG_BAR_THICKNESS = 5;
    
    /**
     * Shared behaviour for all looks: making buttons, right-aligned button layout, font
     * measurement and lazy title trimming. Subclasses add preferred sizes and painting.
     */
    public static class BasicUI extends ComponentUI {
        
        /**
         * The new button copies the bar's current short title, active state and title visibility,
         * so it matches buttons made earlier.
         */
        DTTitleButton createButton(DTTitleBar bar, int type, ActionListener action) {
            DTTitleButton button = new DTTitleButton(type, bar.fShortTitle, bar.fExternalLook);
            button.addActionListener(action);
            button.setActive(bar.fIsActive);
            button.setVisible(bar.fIsTitleShowing);
            return button;
        }
        
        /**
         * Places the buttons from the right edge leftward as close, a 2 px gap, maximize and
         * minimize touching, another 2 px gap, then dock. The title's right limit is set just left
         * of the last button placed.
         */
        void doLayout(DTTitleBar obj) {
            Dimension parentSize = obj.getSize();
            Insets border = obj.getInsets();
            // Example: a 200x20 bar with bottom inset 0 gives buttons 18x16 at y = 2. Close lands
            // at 180, maximize at 160, minimize at 142 and dock at 122, so fTitleUpperLimit is
            // 121.
            int height = parentSize.height - 4;
            // Buttons are never shorter than the minimum button height
            if (height < MIN_BUTTON_HEIGHT)
                height = MIN_BUTTON_HEIGHT;
            int width = height + 2;
            int x = parentSize.width - 2;
            // Centres the buttons vertically, then lifts them by half the bottom inset so they sit
            // centred above a separator border.
            int y = (parentSize.height - height) / 2 - border.bottom / 2;
            int count = 0;
            if (obj.fCloseButton != null) {
                x -= width;
                obj.fCloseButton.setBounds(x, y, width, height);
                x -= 2;
                count++;
            }
            if (obj.fMaximizeButton != null) {
                x -= width;
                obj.fMaximizeButton.setBounds(x, y, width, height);
                count++;
            }
            if (obj.fMinimizeButton != null) {
                x -= width;
                obj.fMinimizeButton.setBounds(x, y, width, height);
                count++;
            }
            x -= 2;
            if (obj.fDockButton != null) {
                x -= width;
                obj.fDockButton.setBounds(x, y, width, height);
                count++;
            }
            // With no buttons the title may run to 3 px from the right edge.
            if (count > 0)
                obj.fTitleUpperLimit = x - 1;
            else
                obj.fTitleUpperLimit = parentSize.width - 3;
        }
        
        /**
         * Reloads the title font from UIManager and re-measures its height only when needed. In
         * compact look the height is measured with the derived compact font, not the title font.
         */
        void updateFont(DTTitleBar obj) {
            Font newFont = UIManager.getFont(TITLE_FONT);
            // Returns early when not displayable, so fFontHeight stays at its old value, possibly
            // -1. When the height is known and the font is unchanged there is nothing to redo.
            if (!obj.isDisplayable())
                return;
            else if (obj.fFontHeight != -1 && newFont.equals(obj.fTitleFont))
                return;
            obj.fTitleFont = newFont;
            
            // The compact font is two points smaller with a floor of 8. A 12 pt title font gives
            // 10 pt, and a 9 pt one gives 8 pt.
            if (obj.fCompactLook) {
                int style = newFont.getStyle();
                
                // Japanese keeps the title font's style; other languages go italic
                if (!Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage())) {
                    style = Font.ITALIC;
                }
                int size = newFont.getSize() - 2;
                if (size < 8)
                    size = 8;
                obj.fCompactFont = newFont.deriveFont(style, size);
                newFont = obj.fCompactFont;
            }
            
            // getGraphics can return null; fFontHeight then stays unchanged and a later call
            // measures again.
            Graphics g = obj.getGraphics();
            if (g != null) {
                FontMetrics fm = g.getFontMetrics(newFont);
                obj.fFontHeight = fm.getHeight();
                g.dispose();
            }
        }
        
        /**
         * Trims only when the cache is empty, which means after doLayout or a title change. It
         * returns the drawn width so callers can move x past the text.
         */
        int drawTitleString(DTTitleBar obj, Graphics g, FontMetrics fm, int x, int y) {
            if (obj.fTrimmedTitle == null) {
                // The space runs from the text start to the layout limit. With x = 20 and
                // fTitleUpperLimit = 121 the title is cut to 101 px.
                int maxWidth = obj.fTitleUpperLimit - x;
                obj.fTrimmedTitle = obj.fTrimmer.shortenString(obj.fTitle, fm, maxWidth);
            }
            int titleWidth = fm.stringWidth(obj.fTrimmedTitle);
            g.drawString(obj.fTrimmedTitle, x, y);
            return titleWidth;
        }
    }
    
    /**
     * Windows-style look for title bars outside the desktop, with an optional gradient caption.
     */
    public static class ExternalUI extends BasicUI {
        public static ComponentUI createUI(JComponent x) {
            return new ExternalUI();
        }
        
        /**
         * Height is the font height plus 1, at least MIN_BAR_HEIGHT. While the font height is
         * still -1 this gives 0, so the minimum of 18 applies. The width is always MIN_BAR_WIDTH.
         */
        public Dimension getPreferredSize(JComponent c) {
            DTTitleBar obj = (DTTitleBar)c;
            updateFont(obj);
            int height = obj.fFontHeight + 1;
            if (height < MIN_BAR_HEIGHT)
                height = MIN_BAR_HEIGHT;
            
            // With the XP appearance the bar is at least as tall as
            //  the close button's preferred height + 4
            if (PlatformInfo.useWindowsXPAppearance() && obj.fCloseButton != null) {
                // Example: a close button 14 px tall makes the bar at least 18 px.
                int nMinHeight = obj.fCloseButton.getPreferredSize().height + 4;
                if (height < nMinHeight)
                    height = nMinHeight;
            }
            
            return new Dimension(MIN_BAR_WIDTH, height);
        }
        
        /**
         * Fills the background, then draws the icon at (2, 1) and the title right after it. This
         * look paints the title whether or not the title is marked showing.
         */
        public void paint(Graphics g, JComponent c) {
            DTTitleBar obj = (DTTitleBar)c;
            Graphics2D g2d = (Graphics2D)g;
            int width = c.getWidth();
            int height = c.getHeight();
            
            // Two tone base
            Color firstColor = UIManager.getColor(obj.fIsActive ? ACTIVE_BACKGROUND : INACTIVE_BACKGROUND);
            // The desktop property is read with a false default, so platforms that do not define
            // it get a flat fill.
            Boolean gradientsOn = (Boolean)LookAndFeel.getDesktopPropertyValue("win.frame.captionGradientsOn", new Boolean(false));
            if (gradientsOn.booleanValue()) {
                Color secondColor = UIManager.getColor(obj.fIsActive ? ACTIVE_GRADIENT : INACTIVE_GRADIENT);
                Paint oldPaint = g2d.getPaint();
                GradientPaint gradientPaint;
                // XP uses a cyclic vertical gradient starting 15% down; other styles use a
                // horizontal gradient that reaches the second color at 75% of the width.
                if (PlatformInfo.useWindowsXPAppearance()) {
                    gradientPaint = new GradientPaint(0, height * 0.15f, firstColor, 0, height, secondColor, true);
                } else {
                    gradientPaint = new GradientPaint(0, 0, firstColor, (int)(width * 0.75), 0, secondColor);
                }
                g2d.setPaint(gradientPaint);
                g2d.fillRect(0, 0, width, height);
                g2d.setPaint(oldPaint);
            } else {
                g2d.setColor(firstColor);
                g2d.fillRect(0, 0, width, height);
            }
            
            // A 16 px wide icon moves the title start to x = 20.
            int x = 2;
            if (obj.fIcon != null) {
                obj.fIcon.paintIcon(c, g, x, 1);
                x += obj.fIcon.getIconWidth() + 2;
            }
            
            if (obj.fTitle != null) {
                Font oldFont = g.getFont();
                updateFont(obj);
                g.setFont(obj.fTitleFont);
                g.setColor(UIManager.getColor(obj.fIsActive ? ACTIVE_TEXT : INACTIVE_TEXT));
                FontMetrics fm = g.getFontMetrics();
                int drawnHeight = fm.getHeight();
                // Centres the text's line height. For height 20, font height 15, leading 1 and
                // ascent 11, the baseline is 2 + 1 + 11 = 14.
                int baseline = ((height - drawnHeight) / 2) + fm.getLeading() + fm.getAscent();
                drawTitleString(obj, g, fm, x, baseline);
                g.setFont(oldFont);
            }
        }
    }
    
    /**
     * Minimum sizes in pixels used by the preferred-size and layout code. MIN_UNTITLED_HEIGHT is
     * the fixed height when no title is shown.
     */
    protected final static int MIN_UNTITLED_HEIGHT = 6;
    protected final static int MIN_SINGLETON_HEIGHT = 18;
    protected final static int MIN_TITLED_HEIGHT = 16;
    protected final static int MIN_COMPACT_HEIGHT = 14;
    protected final static int MIN_BAR_HEIGHT = 18;
    protected final static int MIN_BAR_WIDTH = 100;
    protected final static int MIN_BUTTON_HEIGHT = 14;
    /**
     * Look for bars inside the desktop, including the singleton variant with its separator border.
     */
    public static class InternalUI extends BasicUI {
        
        public static ComponentUI createUI(JComponent x) {
            return new InternalUI();
        }
        
        /**
         * Only the singleton look gets a border; other internal bars keep whatever border they
         * already have.
         */
        public void installUI(JComponent c) {
            DTTitleBar obj = (DTTitleBar)c;
            if (obj.fSingletonLook) {
                c.setBorder(SINGLETON_BORDER);
            }
        }
        
        /**
         * Makes the inherited button see-through with a fly-over style and the shared translucent
         * border. updateIcons runs last, after these appearance settings are in place.
         */
        DTTitleButton createButton(DTTitleBar bar, int type, ActionListener action) {
            DTTitleButton button = super.createButton(bar, type, action);
            button.setFlyOverAppearance(true);
            button.setBackground(new Color(0, 0, 0, 0));
            button.setOpaque(false);
            button.setBorder(INTERNAL_BUTTON_BORDER);
            button.updateIcons();
            return button;
        }
        
        /**
         * With a visible title the height is the font height plus vertical insets minus 2, at
         * least 18 for singleton and 16 otherwise. Example: a 15 px font with a 2 px bottom inset
         * gives 15, raised to 18 for singleton.
         */
        public Dimension getPreferredSize(JComponent c) {
            DTTitleBar obj = (DTTitleBar)c;
            
            int height;
            // A hidden or null title collapses the bar to MIN_UNTITLED_HEIGHT, unless the icon
            // check below raises it.
            if (obj.fTitle != null && obj.fIsTitleShowing) {
                updateFont(obj);
                Insets border = c.getInsets();
                height = obj.fFontHeight + border.top + border.bottom - 2;
                int minHeight = obj.fSingletonLook ? MIN_SINGLETON_HEIGHT : MIN_TITLED_HEIGHT;
                if (height < minHeight)
                    height = minHeight;
            } else
                height = MIN_UNTITLED_HEIGHT;
            
            // Leave room for the (inset) icon
            if (obj.fIcon != null && obj.fIsTitleShowing && height < obj.fIcon.getIconHeight() + 4)
                height = obj.fIcon.getIconHeight() + 4;
            // A 16 px icon needs at least 20 px when the title is showing.
            return new Dimension(MIN_BAR_WIDTH, height);
        }
        
        /**
         * Paints a flat background. The gradient is not drawn, only approximated by one color. A
         * hidden title leaves just that fill, without icon or text.
         */
        public void paint(Graphics g, JComponent c) {
            DTTitleBar obj = (DTTitleBar)c;
            int width = c.getWidth();
            int height = c.getHeight();
            int x = 2;
            
            Color color;
            // Singleton bars use the plain control color when inactive instead of the inactive
            // caption color.
            if (obj.fSingletonLook) {
                color = UIManager.getColor(obj.fIsActive ? ACTIVE_BACKGROUND : "control");
            } else {
                color = UIManager.getColor(obj.fIsActive ? ACTIVE_BACKGROUND : INACTIVE_BACKGROUND);
                Boolean gradientsOn = (Boolean)LookAndFeel.getDesktopPropertyValue("win.frame.captionGradientsOn", new Boolean(false));
                if (gradientsOn.booleanValue()) {
                    // Average the extent ends (approximation);
                    Color gradient = UIManager.getColor(obj.fIsActive ? ACTIVE_GRADIENT : INACTIVE_GRADIENT);
                    // Averages the two gradient ends per channel. (0, 0, 128) and (16, 132, 208)
                    // give (8, 66, 168).
                    color = new Color((color.getRed() + gradient.getRed()) / 2,
                            (color.getGreen() + gradient.getGreen()) / 2,
                            (color.getBlue() + gradient.getBlue()) / 2);
                }
                // No gradients? Still care about active
                else if (obj.fIsActive && !PlatformInfo.isMacintosh()) {
                    // Fade the active color to a lighter tone
                    color=fade(color);
                }
            }
            
            g.setColor(color);
            g.fillRect(0, 0, width, height);
            
            // Unadorned
            if (!obj.fIsTitleShowing)
                return;
            
            // The icon is painted at (2, 1), matching fIconRect, so clicks on it hit the icon
            // rectangle.
            if (obj.fIcon != null) {
                obj.fIcon.paintIcon(c, g, x, 1);
                x += obj.fIcon.getIconWidth() + 2;
            }
            
            if (obj.fTitle != null) {
                Font oldFont = g.getFont();
                updateFont(obj);
                g.setFont(obj.fTitleFont);
                g.setColor(UIManager.getColor(obj.fIsActive ? ACTIVE_TEXT : (obj.fSingletonLook ? "textInactiveText" : INACTIVE_TEXT)));
                FontMetrics fm = g.getFontMetrics();
                // The baseline is one pixel higher than the centred value, and the text starts one
                // pixel further right.
                int baseline = ((height - fm.getHeight()) / 2) + fm.getLeading() + fm.getAscent() - 1;
                x++;
                int titleWidth = drawTitleString(obj, g, fm, x, baseline);
                x += titleWidth + 4;
                g.setFont(oldFont);
            }
        }
    }
    
    /**
     * Flat, minimal look: a small title with the rest of the bar drawn as a drag grip.
     */
    public static class CompactUI extends BasicUI {
        
        public static ComponentUI createUI(JComponent x) {
            return new CompactUI();
        }
        
        /**
         * Like InternalUI's buttons, except the button is also told not to follow the parent's
         * active color.
         */
        DTTitleButton createButton(DTTitleBar bar, int type, ActionListener action) {
            DTTitleButton button = super.createButton(bar, type, action);
            button.setParentUsesActiveColor(false);
            button.setFlyOverAppearance(true);
            button.setBackground(new Color(0, 0, 0, 0));
            button.setOpaque(false);
            button.setBorder(INTERNAL_BUTTON_BORDER);
            button.updateIcons();
            return button;
        }
        
        /**
         * Height is the compact font height plus vertical insets, plus 2 on Linux, at least 14. A
         * hidden or null title gives MIN_UNTITLED_HEIGHT.
         */
        public Dimension getPreferredSize(JComponent c) {
            DTTitleBar obj = (DTTitleBar)c;
            int height;
            if (obj.fTitle != null && obj.fIsTitleShowing) {
                updateFont(obj);
                Insets border = c.getInsets();
                height = obj.fFontHeight + border.top + border.bottom;
                if (PlatformInfo.isLinux())
                    height += 2;
                if (height < MIN_COMPACT_HEIGHT)
                    height = MIN_COMPACT_HEIGHT;
            } else {
                height = MIN_UNTITLED_HEIGHT;
            }
            
            return new Dimension(MIN_BAR_WIDTH, height);
        }
        
        /**
         * Off the Mac the title is drawn first and the grip after it. On the Mac the title is
         * centred, with grips on both sides. The trailing grip stops at the title limit while the
         * title is showing, otherwise at the bar's edge.
         */
        public void paint(Graphics g, JComponent c) {
            DTTitleBar obj = (DTTitleBar)c;
            int width = c.getWidth();
            int height = c.getHeight();
            int x = 2;
            
            // Plain base
            g.setColor(UIManager.getColor("control"));
            g.fillRect(0, 0, width, height);
            
            // Compact specifics
            int gripThickness = PlatformInfo.isMacintosh() ? 6 : MJGrip.getPreferredThickness();
            // The compact font is set only by updateFont on a displayable bar, which holds here
            // because paint runs on a showing component.
            if (obj.fTitle != null && obj.fIsTitleShowing) {
                Font oldFont = g.getFont();
                updateFont(obj);
                g.setFont(obj.fCompactFont);
                g.setColor(obj.fIsActive ? Color.black : UIManager.getColor("textInactiveText"));
                FontMetrics fm = g.getFontMetrics();
                int baseline = ((height - fm.getHeight()) / 2) + fm.getLeading() + fm.getAscent();
                if (!PlatformInfo.isMacintosh()) {
                    x++;
                    int titleWidth = drawTitleString(obj, g, fm, x, baseline);
                    x += titleWidth + 4;
                } else {
                    // Trims to the space between the Mac layout limits, less 4 px of padding.
                    if (obj.fTrimmedTitle == null) {
                        int maxWidth = obj.fTitleUpperLimit - obj.fTitleLowerLimit - 4;
                        obj.fTrimmedTitle = obj.fTrimmer.shortenString(obj.fTitle, fm, maxWidth);
                    }
                    int titleWidth = fm.stringWidth(obj.fTrimmedTitle);
                    // Centres the title over the whole bar. If the title was shortened, or the
                    // centre would overlap the buttons, it starts 4 px past the lower limit
                    // instead.
                    int titleX = (width - titleWidth) / 2;
                    if (obj.fTitle != obj.fTrimmedTitle || titleX < obj.fTitleLowerLimit + 4)
                        titleX = obj.fTitleLowerLimit + 4;
                    // The space from x to the title, less a 4 px gap, is filled with a grip only
                    // when it is longer than the grip is thick.
                    int gripWidth = titleX - x - 4;
                    if (gripWidth > gripThickness)
                        MJGrip.paint(g, x, (height - gripThickness) / 2,
                                gripWidth, gripThickness);
                    x = titleX;
                    g.drawString(obj.fTrimmedTitle, x, baseline);
                    x += titleWidth + 4;
                }
                g.setFont(oldFont);
                
            }
            
            // Rest of compact bar is a grip
            int gripLength = obj.fIsTitleShowing ? obj.fTitleUpperLimit - x - 2 : width - x - 2;
            // A grip is drawn only when it is longer than it is thick. Its top is kept at least 2
            // px down and its thickness is cut to fit the remaining height.
            if (gripLength > gripThickness) {
                int top = (height - gripThickness) / 2;
                if (top < 2)
                    top = 2;
                MJGrip.paint(g, x, top, gripLength, Math.min(gripThickness, height - top));
            }
        }
    }
    
    /**
     * Lightens a caption color by capping saturation at 0.4 and raising brightness to at least
     * 0.75, keeping the hue. Saturation 0.8 and brightness 0.5 become 0.4 and 0.75. The result is
     * cached and reused while the same color is passed again.
     */
    static Color fade(Color firstColor)
    {
        // equals() with a null cache is false, so the first call always computes.
        if (!firstColor.equals(sLastColorToFade)) {
            sLastColorToFade = firstColor;
            float[] hsb = Color.RGBtoHSB(firstColor.getRed(), firstColor.getGreen(), firstColor.getBlue(), null);

            if (hsb[1] >= 0.4f)
                hsb[1] = 0.4f;

            if (hsb[2] < .75f)
                hsb[2] = .75f;
            sLastFadedColor = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
        }
        return sLastFadedColor;
    }

    /**
     * Mac look: buttons on the left, a centred title and a gradient when active.
     */
    public static class MacUI extends BasicUI {
        
        public static ComponentUI createUI(JComponent x) {
            return new MacUI();
        }
        
        /**
         * Always installs the one-pixel bottom separator, whatever the flags say.
         */
        public void installUI(JComponent c) {
            c.setBorder(MAC_BORDER);
        }
        
        /**
         * A visible title gives the font height plus 2, at least MIN_BAR_HEIGHT; otherwise
         * MIN_UNTITLED_HEIGHT.
         */
        public Dimension getPreferredSize(JComponent c) {
            DTTitleBar obj = (DTTitleBar)c;
            int height = MIN_UNTITLED_HEIGHT;
            if (obj.fTitle != null && obj.fIsTitleShowing) {
                updateFont(obj);
                height = obj.fFontHeight + 2;
                if (height < MIN_BAR_HEIGHT)
                    height = MIN_BAR_HEIGHT;
            }
            return new Dimension(MIN_BAR_WIDTH, height);
        }
        
        /**
         * Places the buttons left to right starting at x = 6, with 4 px gaps, in the order close,
         * minimize, maximize, dock. The title may use the space from after the last button to 2 px
         * from the right edge.
         */
        void doLayout(DTTitleBar obj) {
            Dimension parentSize = obj.getSize();
            Insets border = obj.getInsets();
            // Unlike the base layout there is no minimum button height. A 20 px bar gives 18x16
            // buttons at x = 6, 28, 50 and 72, and a lower limit of 94.
            int height = parentSize.height - 4;
            int width = height + 2;
            int x = 6;
            int y = 2 - border.bottom / 2;
            int count = 0;
            if (obj.fCloseButton != null) {
                obj.fCloseButton.setBounds(x, y, width, height);
                x += width + 4;
                count++;
            }
            if (obj.fMinimizeButton != null) {
                obj.fMinimizeButton.setBounds(x, y, width, height);
                x += width + 4;
                count++;
            }
            if (obj.fMaximizeButton != null) {
                obj.fMaximizeButton.setBounds(x, y, width, height);
                x += width + 4;
                count++;
            }
            if (obj.fDockButton != null) {
                obj.fDockButton.setBounds(x, y, width, height);
                x += width + 4;
                count++;
            }
            obj.fTitleLowerLimit = x;
            obj.fTitleUpperLimit = parentSize.width - 2;
        }
        
        /**
         * Inactive bars get a flat control fill; active ones a cyclic vertical gradient. The icon
         * is then drawn just left of the centred title, or centred alone when there is no title.
         */
        public void paint(Graphics g, JComponent c) {
            DTTitleBar obj = (DTTitleBar)c;
            int width = c.getWidth();
            int height = c.getHeight();
            int iconWidth = obj.fIcon == null ? 0 : obj.fIcon.getIconWidth();
            
            if (!obj.fIsActive) {
                g.setColor(UIManager.getColor("control"));
                g.fillRect(0, 0, width, height);
            } else {
                Graphics2D g2d = (Graphics2D)g;
                // The gradient starts at 40% of the height; a 20 px bar starts it at y = 8.
                int heightTintPoint = 4 * height / 10;
                Paint parentsPaint = g2d.getPaint();
                GradientPaint gradientPaint = new GradientPaint(0, heightTintPoint, MAC_ACTIVE_MIDDLE_COLOR,
                        0, height, MAC_ACTIVE_BOTTOM_COLOR, true);
                
                g2d.setPaint(gradientPaint);
                g2d.fillRect(0, 0, width, height);
                g2d.setPaint(parentsPaint);
            }
            
            // Unadorned
            if (!obj.fIsTitleShowing)
                return;
            
            int x;
            // Centres the icon between the title limits. With limits 94 and 298 and a 16 px icon,
            // x = 188.
            if (obj.fTitle == null) {
                // Center icon if no title displayed
                x = (obj.fTitleUpperLimit + obj.fTitleLowerLimit - iconWidth) / 2;
            } else {
                Font oldFont = g.getFont();
                updateFont(obj);
                g.setFont(obj.fTitleFont);
                g.setColor(obj.fIsActive ? Color.black :  UIManager.getColor("textInactiveText"));
                FontMetrics fm = g.getFontMetrics();
                // Trimming leaves room for the icon and 4 px of padding between the layout limits.
                int baseline = ((height - fm.getHeight() - 1) / 2) + fm.getLeading() + fm.getAscent();
                if (obj.fTrimmedTitle == null) {
                    int maxWidth = obj.fTitleUpperLimit - obj.fTitleLowerLimit - iconWidth - 4;
                    obj.fTrimmedTitle = obj.fTrimmer.shortenString(obj.fTitle, fm, maxWidth);
                }
                int titleWidth = fm.stringWidth(obj.fTrimmedTitle);
                // Example: width 300 and title width 100 centre at 100, but lower limit 94 plus a
                // 16 px icon plus 4 forces 114. The icon then sits at 94.
                int x1 = (width - titleWidth) / 2;
                if (obj.fTitle != obj.fTrimmedTitle || x1 < obj.fTitleLowerLimit + iconWidth + 4)
                    x1 = obj.fTitleLowerLimit + iconWidth + 4;
                g.drawString(obj.fTrimmedTitle, x1, baseline);
                x = x1 - (iconWidth + 4);
                g.setFont(oldFont);
            }
            
            // x always gets set before this point because the title-showing check returned
            // earlier.
            if (obj.fIcon != null)
                obj.fIcon.paintIcon(c, g, x, 1);
        }
    }
    
    /**
     * Bottom border for singleton internal bars. It draws a separator line only when nothing else
     * below will give one.
     */
    static class SingletonBorder extends AbstractBorder {
        
        /**
         * The checks run in order: any parent other than a DTClientFrame needs one; so do a
         * visible toolbar or a client asking for one. A frame that has a toolbar needs none, and
         * otherwise the answer is whether a JToolBar is nested anywhere inside.
         */
        boolean needSeparator(Component c) {
            Container parent = c.getParent();
            //Need a separator from a low-level component out
            if (!(parent instanceof DTClientFrame))
                return true;
            
            DTClientFrame clientFrame = (DTClientFrame)parent;
            //1st need a separator when a toolbar is visible
            if (clientFrame.isAnyToolBarVisible())
                return true;
            
            if (clientFrame.getClient().wantsTopSeparator())
                return true;
            
            //Third, is there a toolbar somewhere?
            //if so, there will be another separator
            if (clientFrame.hasToolBar())
                return false;
            
            //Still no separator, so check for embedded toolbars in a panel.
            //If there are embedded toolbars, there will be another separator
            return containsToolBar(clientFrame);
        }
        
        /**
         * Depth-first search of the whole component tree, returning at the first JToolBar found;
         * leaf components give false.
         */
        static boolean containsToolBar(Component parent) {
            if (parent instanceof Container) {
                Container containerParent = (Container)parent;
                int nComponents = containerParent.getComponentCount();
                for (int i = 0; i < nComponents; i++) {
                    Component child = containerParent.getComponent(i);
                    if (child instanceof JToolBar)
                        return true;
                    else if (containsToolBar(child))
                        return true;
                }
                return false;
            }
            return false;
        }
        
        public Insets getBorderInsets(Component c) {
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }
        
        /**
         * The inset is 2 px (shadow plus highlight line) or 1 px under the Motif look, which
         * paints only the shadow line. It is 0 when no separator is needed.
         */
        public Insets getBorderInsets(Component c, Insets insets) {
            insets.bottom = insets.top = insets.right = insets.left = 0;
            if (needSeparator(c)) {
                insets.bottom = UIManager.getLookAndFeel().getClass().getName().equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel") ? 1 : 2;
            }
            return insets;
        }
        
        /**
         * needSeparator is checked again on each paint, so the line follows toolbar changes
         * without reinstalling the border.
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            if (needSeparator(c)) {
                Color color = g.getColor();
                g.setColor(UIManager.getColor("controlShadow"));
                // The shadow line sits on the second-last row and the highlight on the last,
                // matching the 2 px inset.
                g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);
                if (!UIManager.getLookAndFeel().getClass().getName().equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel")) {
                    g.setColor(UIManager.getColor("controlLtHighlight"));
                    g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
                }
                g.setColor(color);
            }
        }
    }
    
    /**
     * Reserves one bottom pixel and fills it with the control shadow color.
     */
    static class MacBorder extends AbstractBorder {
        public Insets getBorderInsets(Component c) {
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }
        
        public Insets getBorderInsets(Component c, Insets insets) {
            insets.top = insets.right = insets.left = 0;
            insets.bottom = 1;
            return insets;
        }
        
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            Color color = g.getColor();
            g.setColor(UIManager.getColor("controlShadow"));
            g.drawLine(0, height - 1, x + width - 1, height - 1);
            g.setColor(color);
        }
    }
    
    /**
     * Custom accessible role whose display name is looked up in the desktop resource bundle.
     */
    private static class TitleBarRole extends AccessibleRole {
        final static AccessibleRole TITLE_BAR = new TitleBarRole("titlebar");
        
        TitleBarRole(String role) {
            super(role);
        }
        
        public String toDisplayString() {
            return Desktop.sRes.getString("accessibleRole.titlebar");
        }
    }
    
    /**
     * Accessibility support that reports the bar as a title bar named by its title, exposes an
     * accessible icon and links the bar to the client it controls.
     */
    private class AccessibleTitleBar extends JComponent.AccessibleJComponent {
        /**
         * An explicitly set accessible name wins; next comes the title, and only then the
         * component default.
         */
        public String getAccessibleName() {
            if (accessibleName != null)
                return accessibleName;
            String value = getTitle();
            if (value != null)
                return value;
            else
                return super.getAccessibleName();
        }
        
        public AccessibleRole getAccessibleRole() {
            return TitleBarRole.TITLE_BAR;
        }
        
        /**
         * Exposes the icon only when its own accessible context is an AccessibleIcon; otherwise
         * returns null.
         */
        public AccessibleIcon[] getAccessibleIcon() {
            Icon icon = getIcon();
            if (icon instanceof Accessible) {
                AccessibleContext context = ((Accessible)icon).getAccessibleContext();
                if (context != null && context instanceof AccessibleIcon)
                    return new AccessibleIcon[] { (AccessibleIcon)context };
            }
            return null;
        }
        
        /**
         * Adds a CONTROLLER_FOR link to the client component of the nearest DTClientFrame
         * ancestor, unless the set already has one. Bars outside such a frame get no link.
         */
        public AccessibleRelationSet getAccessibleRelationSet() {
            AccessibleRelationSet set = super.getAccessibleRelationSet();
            if (!set.contains(AccessibleRelation.CONTROLLER_FOR)) {
                DTClientFrame frame = (DTClientFrame)SwingUtilities.getAncestorOfClass(DTClientFrame.class, DTTitleBar.this);
                if (frame != null) {
                    set.add(new AccessibleRelation(AccessibleRelation.CONTROLLER_FOR, frame.getClient().getComponent()));
                }
            }
            return set;
        }
    }
    
    static {
        // Maps each UI class ID to its nested class so UIManager.getUI in updateUI can create the
        // look. The IDs are compile-time constants, so using them above their declaration is
        // valid.
        UIDefaults defaults = UIManager.getDefaults();
        defaults.put(DTTitleBar.EXTERNAL_UI_CLASS_ID, "com.mathworks.mwswing.desk.DTTitleBar$ExternalUI");
        defaults.put(DTTitleBar.INTERNAL_UI_CLASS_ID, "com.mathworks.mwswing.desk.DTTitleBar$InternalUI");
        defaults.put(DTTitleBar.COMPACT_UI_CLASS_ID, "com.mathworks.mwswing.desk.DTTitleBar$CompactUI");
        defaults.put(DTTitleBar.MAC_UI_CLASS_ID, "com.mathworks.mwswing.desk.DTTitleBar$MacUI");
    }
    
    /**
     * Keys returned by getUIClassID and registered in the static block.
     */
    protected static final String EXTERNAL_UI_CLASS_ID = "ExternalTitleBarUI";
    protected static final String INTERNAL_UI_CLASS_ID = "InternalTitleBarUI";
    protected static final String COMPACT_UI_CLASS_ID = "CompactTitleBarUI";
    protected static final String MAC_UI_CLASS_ID = "MacTitleBarUI";
}
