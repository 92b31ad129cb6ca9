/*
 * Paints the strip of tab headers above a toolstrip, lays them out, and connects the keyboard,
 * mouse and mnemonic handling that switches tabs and moves focus into the tab content. One
 * instance serves one ToolstripHeaderPanel. installUI gives the panel a custom layout that sizes
 * tabs from their title text and pins other header components to the left or right edge. Each
 * HeaderTab child paints itself and turns presses into tab switches and collapse or expand changes
 * on the DefaultToolstrip. enableMnemonics registers global key, mouse and focus listeners and a
 * MnemonicsProvider, and disableMnemonics removes whichever of them are set. Arrow keys on the
 * header and on the content panel drive a shared ControlMap that moves focus between controls; the
 * focus listener creates and clears that map and keeps the focus owner that Escape returns to.
 */
package com.mathworks.toolstrip.plaf;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.mathworks.desktop.client.Client;
import com.mathworks.desktop.client.ClientCollection;
import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicPath;
import com.mathworks.desktop.mnemonics.Mnemonics;
import com.mathworks.desktop.mnemonics.MnemonicsManager;
import com.mathworks.desktop.mnemonics.MnemonicsManagers;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleStringTrimmer;
import com.mathworks.mwswing.UIEventLogger;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.impl.ToolstripHeaderPanel;
import com.mathworks.util.Disposable;
import com.mathworks.util.Disposer;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.util.StringUtils;
import com.mathworks.util.async.Status;
import com.mathworks.util.event.AWTKeyListener;
import com.mathworks.util.event.AWTMouseListener;
import com.mathworks.util.event.AbstractInputEventsDispatcher;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.GeneralPath;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.PanelUI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pluggable panel UI for the toolstrip header, built by createUI for exactly one header panel and
 * holding that panel for its whole life.
 */
public class ToolstripHeaderUI extends PanelUI implements Disposable {
    /**
     * Delay in milliseconds before a single press on a collapsible, not pinned, toolstrip takes
     * effect; a double click arriving within it stops the pending timer.
     */
    private static final int DOUBLE_CLICK_TIMER_VALUE = 250;
    /**
     * The header this UI paints and listens on; it never changes after construction.
     */
    protected final ToolstripHeaderPanel fHeader;
    /**
     * Non-null only between enableMnemonics and disableMnemonics; the same object must be passed
     * to unRegister.
     */
    private MnemonicsProvider fMnemonicsProvider;
    private AWTKeyListener fAWTKeyListener;
    private AWTMouseListener fAWTMouseListener;
    /**
     * Global focus listener, set only while mnemonics are enabled; relinquishFocus reads its
     * remembered previous focus owner, so Escape has no effect while this is null.
     */
    private MyFocusListener fAWTFocusListener;

    /**
     * Created lazily by getRelinquishFocusAction and bound to Escape in both the header and the
     * content input maps.
     */
    private Action fRelinquishFocusAction;

    // this timer will fire if its settings
    // are not modified before the system double click threshold
    private Timer fTimer;

    protected static final boolean IMAGE_BACKGROUND = true;

    /**
     * Installs the header's repaint-on-focus listener and key bindings; layout is installed
     * separately by installUI.
     */
    public ToolstripHeaderUI(ToolstripHeaderPanel header) {
        fHeader = header;
        // Repaints on both focus changes because the header's look depends on whether it owns
        // focus.
        header.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                fHeader.repaint();
            }

            public void focusLost(FocusEvent e) {
                fHeader.repaint();
            }
        });
        // Tab then reaches MyKeyListener as a plain key event instead of being taken by the focus
        // manager's traversal handling.
        header.setFocusTraversalKeysEnabled(false);
        // The header starts out of the focus cycle; only the content "up" action at the top row
        // makes it focusable again, and the header "down" action turns it off once more.
        header.setFocusable(false);
        // Bindings go in at construction, so they exist even while mnemonics are disabled.
        initShortcuts();
    }

    /**
     * Each listener is created only if its field is null and is then added to the shared
     * dispatcher or the AWT toolkit; disableMnemonics nulls the fields, so a later call builds
     * fresh ones.
     */
    public void enableMnemonics() {
        if (fAWTKeyListener == null) {
            fAWTKeyListener = new MyKeyListener();
        }
        AbstractInputEventsDispatcher.getDefault().addAWTKeyListener(fAWTKeyListener);
        if (fAWTMouseListener == null) {
            fAWTMouseListener = new MyMouseListener();
        }
        AbstractInputEventsDispatcher.getDefault().addAWTMouseListener(fAWTMouseListener);
        if (fAWTFocusListener == null) {
            fAWTFocusListener = new MyFocusListener();
        }
        // Focus is watched through the toolkit, so the listener sees focus events for every
        // component, not only for the header.
        Toolkit.getDefaultToolkit().addAWTEventListener(fAWTFocusListener, AWTEvent.FOCUS_EVENT_MASK);

        MnemonicsManager mm = MnemonicsManagers.get();
        // Mnemonic paths are answered by depth: an empty path yields the tab letters, a
        // one-element path yields the controls of the chosen tab, and longer paths go to the
        // chosen control's own provider with the first two elements stripped.
        fMnemonicsProvider = new MnemonicsProvider() {
            public @NotNull Mnemonics getMnemonics(@NotNull MnemonicPath p) {
                if (p.isEmpty()) {
                    // this will give the mnemonics of the tabs
                    List<TabMnemonic> tabList = Lists.newArrayList();
                    ClientCollection<ToolstripTab> tabs = getToolstrip().getModel();
                    for (ToolstripTab tab : tabs) {
                        // A tab's explicit mnemonic wins; otherwise the first character of its
                        // title is used only if it is an ASCII letter, so a title "Home" gives "H"
                        // while a title starting with a digit gives none and the tab is left out.
                        String mnemonic = tab.getAttribute(ToolstripTab.MNEMONIC);
                        if (StringUtils.isEmpty(mnemonic)) {
                            char c = tab.getAttribute(Client.TITLE).charAt(0);
                            if (isLatinLetter(c)) {
                                mnemonic = String.valueOf(c);
                            }
                        }
                        if (!StringUtils.isEmpty(mnemonic)) {
                            tabList.add(new TabMnemonic(mnemonic, tab));
                        }
                    }
                    return new Mnemonics(tabList);
                } else if (p.getPath().size() == 1) {
                    // this will give the mnemonics of the controls
                    ToolstripTab tab = ((TabMnemonic) p.getRoot()).fTab;
                    // ControlMap enumerates the controls of the tab's component; only controls
                    // implementing HasMnemonic that return a non-null mnemonic are offered.
                    ControlMap map = new ControlMap(tab.getComponent());
                    List<ControlMnemonic> controlMnemonics = Lists.newArrayList();
                    for (ControlMap.Control c : map.getControls()) {
                        JComponent cc = c.getComponent();
                        if (cc instanceof HasMnemonic) {
                            HasMnemonic m = (HasMnemonic) cc;
                            Mnemonic mm = m.getComponentMnemonic();
                            if (mm != null) {
                                controlMnemonics.add(new ControlMnemonic(m, mm));
                            }
                        }
                    }
                    return new Mnemonics(controlMnemonics);
                } else {
                    // this will give the mnemonics of inner controls (such as popup buttons)
                    ImmutableList<Mnemonic> path = p.getPath();
                    // Element 1 is the control chosen at the second level; for a path [tab,
                    // control, item] its nested provider is asked about [item].
                    MnemonicsProvider pro = ((ControlMnemonic) path.get(1)).fMnem.getMnemonicsProvider();
                    if (pro != null) {
                        return pro.getMnemonics(new MnemonicPath(path.subList(2, path.size())));
                    }
                    return new Mnemonics();
                }
            }

            // Reports this provider as the default focus owner for its window.
            public boolean isDefaultFocusOwner() {
                return true;
            }

            public boolean isFocusOwner() {
                // Focus counts as owned whenever the current focus owner lies anywhere inside the
                // toolstrip component, header or content.
                return doesToolstripHaveFocus(getToolstrip());
            }

            // Acts on the selected mnemonic path and returns the component that should take focus,
            // or a future that completes later.
            public @NotNull Status<Component> select(@NotNull MnemonicPath p) {
                ImmutableList<Mnemonic> path = p.getPath();
                if (path.isEmpty()) {
                    // An empty path means mnemonic mode is starting or returning to the top, so a
                    // toolstrip opened as a popup closes back to collapsed and the header is the
                    // target.
                    if (getToolstrip().getAttribute(Toolstrip.STATE) == Toolstrip.State.EXPANDED_AS_POPUP) {
                        getToolstrip().setAttribute(Toolstrip.STATE, Toolstrip.State.COLLAPSED);
                    }
                    return new Status.Success<>(fHeader);
                }
                // One element means a tab letter was typed: the press is logged, the tab becomes
                // current, and a collapsed toolstrip opens as a popup so its controls are on
                // screen for the next level.
                if (path.size() == 1) {
                    TabMnemonic mnemonic = (TabMnemonic) path.get(0);
                    ToolstripTab tab = mnemonic.fTab;
                    // Log an event
                    UIEventLogger.logKeyPress(tab.getName() + "Tab", fHeader, "TOOLSTRIP_TAB",
                        new KeyStroke[] {TSUtil.getMnemonicStroke(mnemonic.getMnemonic())});
                    
                    // switch tabs
                    getToolstrip().setCurrentTab(tab.getName());

                    if (getToolstrip().getAttribute(Toolstrip.STATE) == Toolstrip.State.COLLAPSED) {
                        getToolstrip().setAttribute(Toolstrip.STATE, Toolstrip.State.EXPANDED_AS_POPUP);
                    }

                    // select the header once the queued events have run
                    final Status.Future<Component> f = new Status.Future<>();
                    // The future completes only after the queued events run, so the tab switch and
                    // popup state change are processed before the header is reported as the
                    // target.
                    MJUtilities.invokeLater(new Runnable() {
                        public void run() {
                            f.success(fHeader);
                        }
                    });
                    return f;
                } else {
                    // At depth two or more, a control with its own provider handles the rest of
                    // the path; for a two-element path the sub-path passed on is empty.
                    MnemonicsProvider pro = ((ControlMnemonic) path.get(1)).fMnem.getMnemonicsProvider();
                    if (pro != null) {
                        ImmutableList<Mnemonic> subpath = path.subList(2, path.size());
                        return pro.select(new MnemonicPath(subpath));
                    } else {
                        // Without a nested provider the last mnemonic's component is returned as
                        // the focus target.
                        ControlMnemonic mnemonic = (ControlMnemonic) path.get(path.size() - 1);
                        return new Status.Success<>(mnemonic.fMnemonic.getComponent());
                    }
                }
            }

            // Only a two-element path is forwarded, to the chosen control's provider with an empty
            // sub-path; every other depth, or a control with no provider, returns null.
            public @Nullable Status<Component> cancel(@NotNull MnemonicPath p) {
                ImmutableList<Mnemonic> path = p.getPath();
                if (path.size() == 2) {
                    // A popup button sub-component being canceled.
                    MnemonicsProvider pro = ((ControlMnemonic) path.get(path.size() - 1)).fMnem.getMnemonicsProvider();
                    if (pro != null) {
                        return pro.cancel(new MnemonicPath(path.subList(2, path.size())));
                    }
                }
                return null;
            }
        };
        // Registered for the window that holds the header when this runs; disableMnemonics looks
        // the window up again to unregister.
        mm.register(fMnemonicsProvider, SwingUtilities.windowForComponent(fHeader));
    }

    /**
     * Each step runs only if its piece is set, so calling this before enableMnemonics or twice in
     * a row leaves the already-null pieces alone.
     */
    public void disableMnemonics() {
        if (fMnemonicsProvider != null) {
            MnemonicsManagers.get().unRegister(fMnemonicsProvider, SwingUtilities.windowForComponent(fHeader));
            fMnemonicsProvider = null;
        }
        if (fAWTKeyListener != null) {
            AbstractInputEventsDispatcher.getDefault().removeAWTKeyListener(fAWTKeyListener);
            fAWTKeyListener = null;
        }
        if (fAWTMouseListener != null) {
            AbstractInputEventsDispatcher.getDefault().removeAWTMouseListener(fAWTMouseListener);
            fAWTMouseListener = null;
        }
        if (fAWTFocusListener != null) {
            Toolkit.getDefaultToolkit().removeAWTEventListener(fAWTFocusListener);
            fAWTFocusListener = null;
        }
    }

    /**
     * Pairs a control's HasMnemonic, which may supply a nested provider for popup contents, with
     * the Mnemonic it returned; the Mnemonic methods forward to the latter.
     */
    private static class ControlMnemonic implements Mnemonic {
        private HasMnemonic fMnem;
        private Mnemonic fMnemonic;

        private ControlMnemonic(HasMnemonic mnem, Mnemonic mnemonic) {
            fMnem = mnem;
            fMnemonic = mnemonic;
        }

        public @NotNull
        String getMnemonic() {
            return fMnemonic.getMnemonic();
        }

        public @NotNull
        Point getLocationOnComponent() {
            return fMnemonic.getLocationOnComponent();
        }

        public @NotNull JComponent getComponent() {
            return fMnemonic.getComponent();
        }
    }

    /**
     * Inner class because its location and component come from the enclosing header.
     */
    private class TabMnemonic implements Mnemonic {
        private final String fText;
        private final ToolstripTab fTab;

        TabMnemonic(String text, ToolstripTab tab) {
            fText = text;
            fTab = tab;
        }

        public @NotNull String getMnemonic() {
            return fText;
        }

        /**
         * Finds the painted HeaderTab for this tab and converts its mnemonic point into header
         * coordinates.
         */
        public @NotNull Point getLocationOnComponent() {
            for (Component child : fHeader.getComponents()) {
                if (child instanceof HeaderTab) {
                    HeaderTab ht = (HeaderTab) child;
                    if ((ht).fClient == fTab) {
                        if (ht.fMnemonicLocation != null) {
                            return SwingUtilities.convertPoint(child, ht.fMnemonicLocation, fHeader);
                        }
                    }
                }
            }
            // Falls back to the header's origin when no matching tab is found or that tab has not
            // been painted yet, since fMnemonicLocation is only set during painting.
            return new Point(0, 0);
        }

        public @NotNull JComponent getComponent() {
            // Tab mnemonics are shown on the header itself, not on a per-tab component.
            return fHeader;
        }

    }

    /**
     * Fills the whole header with one solid color, then draws a one-pixel line along the bottom
     * edge.
     */
    public void update(Graphics g, JComponent c) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setColor(new Color(16499));
        g2d.fillRect(0, 0, c.getWidth(), c.getHeight());

        // Paint the bottom line in a darker version of the selected tab's color
        ToolstripTab selectedTab = getToolstrip().getModel().get(getToolstrip().getCurrentTab());
        // The line is a darker shade of the selected tab's color, or dark gray when the current
        // tab name matches no tab in the model.
        g.setColor( selectedTab == null ? Color.darkGray : ColorUtils.darker(LAFUtil.getTabColor(selectedTab), 0.6));
        g.drawLine(0, c.getHeight() - 1, c.getWidth(), c.getHeight() - 1);
    }

    /**
     * Draws an inactive or hovered tab as a rounded rectangle inset 2 px at the sides and 3 px at
     * the top; it reaches the bottom edge so the lower corners are cut off and only the top
     * corners look rounded.
     */
    protected void drawInactiveTabs(Graphics2D g2d, Dimension size, DefaultToolstrip toolstrip, Color color,
        Color innerStroke, Color tabShadowColor) {

        g2d.setColor(color);
        g2d.fillRoundRect(2, 3, size.width - 4, size.height, 4, 4);
    }

    /**
     * Factory for the tab components placed in the header.
     */
    public HeaderTab createTab(ToolstripTab client) {
        return new HeaderTab(client);
    }

    protected DefaultToolstrip getToolstrip() {
        return fHeader.getToolstrip();
    }

    /**
     * Text color for tabs that are neither active nor hovered.
     */
    protected static Color getTabTextColor() {
        return ToolstripTheme.getInstance().getTabTextColorWithImage();
    }

    /**
     * A toolstrip header tab.  A tab corresponds to a toolstrip tab.
     *
     */
    public class HeaderTab extends JPanel implements MouseListener {

        /**
         * Tab model shown by this header tab; also matched by TabMnemonic to locate the tab.
         */
        final ToolstripTab fClient;
        /**
         * Set by mouseEntered and mouseExited and read by paintComponent to pick the hover look.
         */
        boolean fMouseOver;
        /**
         * Filled on every paint so mnemonic hints can be placed under the title; null until the
         * first paint.
         */
        Point fMnemonicLocation;
        /**
         * Upper-cased title, used for measuring and as the tooltip when shortened.
         */
        final String fOrigString;
        /**
         * Text actually drawn, either the full title or a shortened one set by ellipsize.
         */
        String fDisplayedString;
        /**
         * Shortens the title to a pixel width for ellipsize.
         */
        final SimpleStringTrimmer st;

        /**
         * Creates the HeaderTab
         *
         * @param client the toolstrip tab model we will display
         */
        HeaderTab(ToolstripTab client) {
            // The title is read and upper-cased once here, so a later title change on the tab
            // model does not reach this component.
            fClient = client;
            fOrigString = fClient.getAttribute(ToolstripTab.TITLE).toUpperCase();
            fDisplayedString = fClient.getAttribute(ToolstripTab.TITLE).toUpperCase();
            st = new SimpleStringTrimmer();
            addMouseListener(this);
            setOpaque(false);
            // The name, such as "HomeTab" for a tab named "Home", matches the one used in the
            // logged click and key events.
            setName(client.getName() + "Tab");
        }

        public ToolstripTab getClient() {
            return fClient;
        }

        /**
         * Layout sizes tabs from this text measure, not from the panel's preferred size.
         */
        Dimension getTextSize() {
            Dimension d = FontUtils.getTextSize(ToolstripTheme.getInstance().getTabFont(), fOrigString);
            // Adds 4 px, the same allowance paintComponent uses when deciding whether the title
            // fits.
            d.width += 4;
            return d;
        }

        /**
         * Paints one of three looks: active when this is the selected tab and the toolstrip is
         * expanded or shown as a popup, hovered when the pointer is over it, otherwise inactive;
         * then draws the title and records the mnemonic point.
         */
        protected void paintComponent(Graphics g) {
            Graphics2D g2d = (Graphics2D) g;
            // Same object as g2d, so colors and fills made through either affect the other.
            Graphics2D shadowg2d=(Graphics2D) g;

            ToolstripTheme theme;
            // The antialiasing hint is saved and restored at the end because this Graphics is also
            // used afterwards for the border and children.
            Object antialias = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            theme = ToolstripTheme.getInstance();
        
            g2d.setFont(theme.getTabFont());
            boolean lighter = fClient.getAttribute(ToolstripTab.ISLIGHTER);
            FontMetrics fm = g2d.getFontMetrics();
            int stringWidth = fm.stringWidth(fOrigString);

            Dimension size = getSize();

            Shape oldClip = null;
            final DefaultToolstrip toolstrip = getToolstrip();
            // In the collapsed state no tab looks active, even the selected one.
            if (fClient.getName().equals(toolstrip.getAttribute(Toolstrip.SELECTED_TAB)) && (toolstrip.getAttribute(Toolstrip.STATE) == Toolstrip.State.EXPANDED
                    || toolstrip.getAttribute(Toolstrip.STATE) == Toolstrip.State.EXPANDED_AS_POPUP)) {
                // Active tab
                Color[] bgColors = LAFUtil.getTabBackgroundColors(fClient);
                if(fHeader.isFocusOwner()){
                       bgColors[0] = new Color(15712261);
                }
                Color activeEdge = new Color(255, 255, 255);
                Color fillColor = new Color(230, 230, 230);
                Color highlite = new Color(230, 230, 230);

                // A "lighter" tab first floods its whole area before the rounded shape is drawn.
                if (lighter) {
                    Color  bgcolor = new Color(31939); 
                    shadowg2d.setColor(bgcolor);
                    shadowg2d.fillRect(0, 0, size.width, size.height);
                }
                g2d.setColor(fillColor);
                // Height is one pixel more than the tab, so the shape runs past the bottom and
                // only its top corners look rounded.
                g2d.fillRoundRect(2, 3, size.width - 4, size.height + 1, 4, 4);              
                // Sets the title color for the active look; the same pattern follows in the
                // hovered and inactive branches.
                g2d.setColor(theme.getTabActiveTextColor());
            } else if (fMouseOver) {
                // Inactive, rollover tab
                Color fillColor, highlite, shadow;

                // The clip is saved here so the truncation step below does not save it a second
                // time and the end of the method restores it.
                oldClip = g2d.getClip();

                if (lighter) {
	                fillColor = new Color(0x59AAd8);
	                highlite = new Color(0x59AAd8);
	                shadow = new Color(65+20, 101+20, 134+20);
                    Color  bgcolor = new Color(31939); 
                    shadowg2d.setColor(bgcolor);
                    shadowg2d.fillRect(0, 0, size.width, size.height);
                } else {
	                fillColor = new Color(0x5983A4);
	                highlite = new Color(0x5983A4);
	                shadow = new Color(65+20, 101+20, 134+20);
                }
                // What to paint the inactive tabs
                drawInactiveTabs(g2d, size, toolstrip, fillColor, highlite, shadow);
                // Hovered tabs draw their title in the theme's hovered-inactive text color.
                g2d.setColor(theme.getTabInactiveHoveredTextColor());
            } else {
                // Inactive tab
                Color fillColor, innerStroke, outerStroke;

                // Lighter inactive tabs also flood their area with the fill color first.
                if (lighter) {
	                fillColor = new Color(31939);
	                outerStroke = new Color(31939);
	                innerStroke = new Color(85 + 12, 121 + 7, 154 + 4);
                    shadowg2d.setColor(fillColor);
                    shadowg2d.fillRect(0, 0, size.width, size.height);
                } else {
	                fillColor = new Color(16499);
	                outerStroke = new Color(16499);
	                innerStroke = new Color(85 + 0, 121 + 0, 154 + 0);
                }
                // What to paint the inactive tabs
                drawInactiveTabs(g2d, size, toolstrip, fillColor, outerStroke, innerStroke);
                // Plain inactive tabs use the shared tab text color.
                g2d.setColor(ToolstripHeaderUI.getTabTextColor());
                
            }

            // Half the ascent is added to the vertical center, so the text roughly centers; a 24
            // px tab with ascent 12 gives a baseline at y = 12 + 6 = 18.
            int ascent = fm.getAscent() / 2;
            int y = size.height / 2 + ascent;
            int x;
            // Check to see if we need to paint our string truncated
            if (size.width - 4 < stringWidth) {
                // This test measures the full title, not the displayed one, so a tab narrower than
                // that title plus 4 px is always clipped and left-aligned at x = 2, even after
                // ellipsize has shortened its text.
                if (oldClip == null) {
                    oldClip = g2d.getClip();
                }
                // Clips to a rectangle starting at x = 1 and size.width - 3 wide, so the text
                // cannot paint into the right margin.
                g2d.clip(new Rectangle(1, 0, size.width - 3, size.height));
                x = 2;
            } else {
                // Centers the title; a 100 px tab with a 60 px title starts it at x = 20.
                x = (size.width - stringWidth) / 2;
            }
            // Draws the displayed, possibly shortened, text while positions come from the full
            // title's width.
            LAFUtil.drawString(g2d, fDisplayedString, x, y);
            // The mnemonic point sits below the title's horizontal middle; with x = 20, width 60,
            // y = 18, ascent 6 and font height 15 it is (50, 32).
            fMnemonicLocation = new Point(x + stringWidth / 2, y - ascent + fm.getHeight() + 5);

            // Restores the clip saved in the hovered or truncation paths; the active and inactive
            // paths leave it untouched unless truncation ran.
            if (oldClip != null) {
                g2d.setClip(oldClip);
            }
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialias);
        }

        /**
         * Called by the layout when the tab is narrower than its title needs; fits the title into
         * the given width using the tab font.
         */
        public void ellipsize(int width) {
            FontMetrics fm = FontUtils.getFontMetrics(ToolstripTheme.getInstance().getTabFont());
            String res = st.shortenString(fOrigString, fm, width);
            // When the trimmer returns only "...", the first letter is kept so "HOME" shows
            // "H...", which can be wider than the requested width.
            if(!res.equals("..."))
                fDisplayedString = res;
            else
                fDisplayedString = fOrigString.substring(0, 1).concat("...");
             // The full title is offered as a tooltip while shortened; resetLabel removes it
             // again.
             setToolTipText(fOrigString);
        }

        /**
         * Restores the full title and drops the tooltip once the tab is wide enough again.
         */
        public void resetLabel() {
            fDisplayedString = fOrigString;
            setToolTipText(null);
        }

        //
        // MouseListener
        //

        public void mouseClicked(MouseEvent e) {
            return;
        }

        /**
         * Acts on the press rather than the click, so tab switching feels immediate; the
         * single-click collapse and expand is deferred by a timer.
         */
        public void mousePressed(MouseEvent e) {

            // Right-button presses and popup triggers are ignored.
            if (!SwingUtilities.isLeftMouseButton(e) || e.isPopupTrigger()) {
                return;
            }
            int clickCount = e.getClickCount();
            // Set the current tab when we press
            DefaultToolstrip toolstrip = getToolstrip();
            // The tab current before this press is kept so the single-click branch can tell
            // whether a different tab was pressed.
            String oldTab = toolstrip.getCurrentTab();
            if (clickCount == 1) {
                UIEventLogger.logClick(fClient.getName() + "Tab", this, "TOOLSTRIP_TAB");
            }
            // Every left press, single or double, makes this tab current before the state logic
            // runs.
            toolstrip.setCurrentTab(fClient.getName());
            // The state is read after the tab switch, so the branches below act on what the
            // toolstrip shows now.
            Toolstrip.State state = toolstrip.getAttribute(Toolstrip.STATE);
            // Double-click
            if (clickCount == 2) {
                // Do nothing if we're not collapsable
                if (!toolstrip.getAttribute(Toolstrip.COLLAPSABLE)) {
                    return;
                }

                // cancel the pending single click handling started by the first click
                if (fTimer != null) {
                    // fTimer is a field of the enclosing UI shared by all tabs, so the second
                    // press stops the timer left by the first press on any tab and
                    // handleSingleClick does not run after the toggle.
                    fTimer.stop();
                }

                UIEventLogger.logUserGesture(fClient.getName() + "Tab", this, "DOUBLE_CLICK",
                    "TOOLSTRIP_TAB", false);

                // Toggle collapsed and expanded
                if (state == Toolstrip.State.COLLAPSED || state == Toolstrip.State.EXPANDED_AS_POPUP) {
                    // Double click toggles: collapsed or popup becomes pinned expanded, while
                    // pinned expanded collapses.
                    toolstrip.setAttribute(Toolstrip.STATE, Toolstrip.State.EXPANDED);
                } else {
                    toolstrip.setAttribute(Toolstrip.STATE, Toolstrip.State.COLLAPSED);
                }
                // Repaints at once because the active look depends on the new state.
                repaint();
            }
            //On single click we may only change the tab
            // or may collapse the toolstrip
            else {
                if (clickCount == 1) {
                    // If there is a popup showing, and the tab is different, change the tab and
                    // keep the popup.
                    if (state == Toolstrip.State.EXPANDED_AS_POPUP && !Objects.equal(oldTab, fClient.getName())) {
                        // Pressing a different tab while the popup is open only switches tabs;
                        // setting the same state again starts no timer, so the popup stays open.
                        toolstrip.setAttribute(Toolstrip.STATE, Toolstrip.State.EXPANDED_AS_POPUP);
                    }
                    // on the single click just expand it as a popup
                    else if (toolstrip.getAttribute(Toolstrip.COLLAPSABLE) && (state != Toolstrip.State.EXPANDED)) {
                        // There must be some delay before we actually expand on the single click
                        // because it could just be the first of a double click
                        // so we wait before doing anything and change the state after
                        // the double click timer
                        Timer timer = new Timer(DOUBLE_CLICK_TIMER_VALUE, new ActionListener() {
                            public void actionPerformed(ActionEvent event) {
                                handleSingleClick();
                            }
                        });
                        // One-shot timer; if no double click stops it within 250 ms,
                        // handleSingleClick runs, so a press on a collapsed toolstrip opens the
                        // popup about a quarter second later.
                        timer.setRepeats(false);
                        timer.start();
                        // Kept so the second press of a double click can stop it.
                        fTimer = timer;
                    }
                }
            }
            return;
        }

        public void mouseReleased(MouseEvent e) {
            return;
        }

        public void mouseEntered(MouseEvent e) {
            // Hover state only changes the look, so a repaint is all that is needed.
            fMouseOver = true;
            repaint();
        }

        public void mouseExited(MouseEvent e) {
            fMouseOver = false;
            repaint();
        }

        /**
         * Runs when the double-click delay ends without a second press: the tab is made current
         * again, a collapsed toolstrip opens as a popup, and a popup opened on this same tab
         * collapses.
         */
        private void handleSingleClick() {
            DefaultToolstrip toolstrip = getToolstrip();
            String oldTab = toolstrip.getCurrentTab();
            toolstrip.setCurrentTab(fClient.getName());

            Toolstrip.State state = toolstrip.getAttribute(Toolstrip.STATE);
            // Because mousePressed already made this tab current, oldTab normally equals it here,
            // so pressing the tab of an open popup collapses it.
            if (state == Toolstrip.State.COLLAPSED) {
                // about to expand as a popup
                toolstrip.setAttribute(Toolstrip.STATE, Toolstrip.State.EXPANDED_AS_POPUP);
            }
            // we're already expanded as a popup and we clicked on the same tab
            // let's collapse
            else if (state == Toolstrip.State.EXPANDED_AS_POPUP && Objects.equal(oldTab, fClient.getName())) {
                toolstrip.setAttribute(Toolstrip.STATE, Toolstrip.State.COLLAPSED);
            }
            repaint();
        }
    }

    /**
     * Holds the path most recently built by createShadow; each call replaces it.
     */
    private GeneralPath TabshadowPath;

    /**
     * Builds a closed band along the top of a tab of the given size: a curve up from the left at y
     * = 8 to y = 4, a straight run, a curve down to the right edge at y = 8, then back along y = 3
     * to the start.
     */
    private GeneralPath createShadow(Dimension size) {
        TabshadowPath = new GeneralPath();
        Point[] shadow = new Point[10];
        shadow[0] = new Point(2, 8);
        shadow[1] = new Point(3, 5);
        shadow[2] = new Point(7, 4);
        shadow[3] = new Point(size.width - 7, 4);
        shadow[4] = new Point(size.width - 4, 3);
        shadow[5] = new Point(size.width, 8);
        shadow[6] = new Point(size.width, 3);
        shadow[7] = new Point(size.width - 7, 3);
        shadow[8] = new Point(7, 3);
        shadow[9] = new Point(2, 3);

        TabshadowPath.moveTo(shadow[0].x, shadow[0].y);
        TabshadowPath.curveTo(shadow[0].x, shadow[0].y, shadow[1].x, shadow[1].y, shadow[2].x, shadow[2].y);
        TabshadowPath.lineTo(shadow[3].x, shadow[3].y);
        TabshadowPath.curveTo(shadow[3].x, shadow[3].y, shadow[4].x, shadow[4].y, shadow[5].x, shadow[5].y);
        TabshadowPath.curveTo(shadow[5].x, shadow[5].y, shadow[6].x, shadow[6].y, shadow[7].x, shadow[7].y);
        TabshadowPath.lineTo(shadow[8].x, shadow[8].y);
        TabshadowPath.curveTo(shadow[8].x, shadow[8].y, shadow[9].x, shadow[9].y, shadow[0].x, shadow[0].y);
        
        return TabshadowPath;
    }

    /**
     * Narrowest width a tab gets when the header is squeezed; this and the gaps below are scaled
     * for the screen resolution.
     */
    static final int MIN_TAB_WIDTH = ResolutionUtils.scaleSize(30);
    static final int VGAP_TOP = ResolutionUtils.scaleSize(3);
    static final int VGAP_BOTTOM = ResolutionUtils.scaleSize(2);
    /**
     * Total vertical padding around the tab text, top plus bottom.
     */
    static final int VGAP = VGAP_TOP + VGAP_BOTTOM;
    /**
     * Padding above and below non-tab header components.
     */
    static final int VGAP_EXTRA = ResolutionUtils.scaleSize(2);
    /**
     * Horizontal padding on each side of a tab's title.
     */
    static final int HGAP = ResolutionUtils.scaleSize(30);
    /**
     * Space kept between the tabs and the other header components when there are any.
     */
    static final int TAB_EXTRA_GAP = ResolutionUtils.scaleSize(10);

    /**
     * Lays out the header's children: left-edge components first, then the tabs in child order,
     * then the collapse button at the far right, then the other right-edge components from right
     * to left; measurements are cached in fSizes until invalidated.
     */
    private class HeaderLayout implements LayoutManager2 {

        public float getLayoutAlignmentX(Container target) {
            return 0f;
        }

        public float getLayoutAlignmentY(Container target) {
            return 0f;
        }

        /**
         * Adding or removing a child drops the cached measurements so the next layout call
         * measures again.
         */
        public void addLayoutComponent(Component comp, Object constraints) {
            invalidateLayout(comp.getParent());
        }

        public void addLayoutComponent(String name, Component comp) {
            invalidateLayout(comp.getParent());
        }

        public void removeLayoutComponent(Component comp) {
            invalidateLayout(comp.getParent());
        }

        /**
         * The target is ignored because each layout instance holds one cache for its own header.
         */
        public void invalidateLayout(Container target) {
            fSizes = null;
        }

        /**
         * The header never asks for more than its preferred size.
         */
        public Dimension maximumLayoutSize(Container target) {
            return preferredLayoutSize(target);
        }

        public Dimension minimumLayoutSize(Container target) {
            calcSizes(target);
            return getMinimumSize(fSizes);
        }

        /**
         * Preferred size is the minimum size widened to the header's current width, so the header
         * fills its parent instead of shrinking to its content.
         */
        public Dimension preferredLayoutSize(Container target) {
            calcSizes(target);
            Dimension res = getMinimumSize(fSizes);
            int parentw = target.getSize().width;
            if (res.width >= parentw) {
                return res;
            } else {
                return new Dimension(parentw, res.height);
            }
        }

        /**
         * Width is the total of the non-tab components plus MIN_TAB_WIDTH per tab; height is the
         * larger of text height plus VGAP and the tallest other component plus twice VGAP_EXTRA,
         * so at scale 1 text 15 and extras 20 give max(20, 24) = 24.
         */
        private Dimension getMinimumSize(Sizes sizes) {
            return new Dimension(sizes.extraWidth + getMinTabsWidth(sizes), Math.max(sizes.textHeight + VGAP, sizes.extraHeight + VGAP_EXTRA * 2));
        }

        /**
         * Width of all tabs at their narrowest.
         */
        private int getMinTabsWidth(Sizes sizes) {
            return sizes.tabsCount * MIN_TAB_WIDTH;
        }

        /**
         * Places every child using the cached sizes; sizes.sizes is indexed by child position,
         * which stays valid because adding or removing children clears the cache.
         */
        public void layoutContainer(Container target) {

            Sizes sizes = calcSizes(target);
            // With no tabs nothing is positioned and the children keep their old bounds.
            if (sizes.tabsCount == 0) {
                return;
            }

            int totalWidth = target.getSize().width;
            // Same height rule as getMinimumSize; every tab takes this full height.
            int height = Math.max(sizes.textHeight + VGAP, sizes.extraHeight + VGAP_EXTRA * 2);

            // Room left for the tabs after the other components and, if there are any, the gap
            // before them.
            int availw1 = totalWidth
                - (sizes.extraWidth > 0 ? sizes.extraWidth + TAB_EXTRA_GAP : 0);
            // Natural width of all tabs: text widths plus HGAP on both sides of each.
            int tabsw = sizes.textWidth + HGAP * 2 * sizes.tabsCount;
            // When tabs do not fit, both numbers drop by the minimum tab widths so only the width
            // above MIN_TAB_WIDTH is shrunk proportionally; at scale 1, 300 px and three tabs with
            // 150 px of text give tabsw 330, then availw1 210 and tabsw 240.
            if (availw1 < tabsw) {
                int mintabsw = getMinTabsWidth(sizes);
                availw1 = Math.max(availw1, mintabsw) - mintabsw;
                tabsw = tabsw - mintabsw;
            }

            // Running x position shared by the left components and the tabs.
            int x = 0;
            // Left-edge components may only use the width not kept for the tabs.
            int availw = totalWidth - availw1;

            Component[] children = target.getComponents();

            // Position left sequences
            for (int i = 0; i < children.length; ++i) {
                Component child = children[i];
                if (child instanceof HeaderTab) {
                    continue;
                }
                // Edge comes from the "toolstrip-edge" client property; components that are not
                // JComponents count as right-edge.
                int stick = getNeighborEdge(child);
                if (stick == SwingConstants.LEFT) {
                    int w = sizes.sizes[i].width;
                    int h = sizes.sizes[i].height;
                    // A left component that would cross availw is hidden, but its width is still
                    // added to x, so later items start after the space it would have used.
                    if (x + w > availw) {
                        child.setVisible(false);
                    } else {
                        child.setVisible(true);
                        child.setBounds(x, Math.round((height - h) * child.getAlignmentY()), w, h);
                    }
                    x += w;
                }
            }

            for (int i = 0; i < children.length; ++i) {
                Component child = children[i];
                if (child instanceof HeaderTab) {
                    // Natural tab width is text plus HGAP on both sides; in the example a 50 px
                    // title gives 110, shrunk to 30 + 80 * 210 / 240 = 100, and the three tabs
                    // then total exactly the 300 px available.
                    int w = 2 * HGAP + sizes.sizes[i].width;
                    if (availw1 < tabsw) {
                        // not enough room for the text, resize the tabs down
                        w = MIN_TAB_WIDTH + (w - MIN_TAB_WIDTH) * availw1 / tabsw;
                    }
                    // Tabs start at the top and take the full header height.
                    child.setBounds(x, 0, w, height);
                    // A tab narrower than its text plus one HGAP gets its title shortened to w -
                    // HGAP, so a 50 px title squeezed into 70 px is ellipsized to 40 px; otherwise
                    // the full title is restored.
                    x += w;
                    // Ellipsize the text if necessary
                    if (w < sizes.sizes[i].width + HGAP) {
                        ((HeaderTab) child).ellipsize(w - HGAP);
                    } else {
                        ((HeaderTab) child).resetLabel();
                    }
                }
            }

            // Right components are placed from totalWidth leftward with ewright; ewleft marks the
            // end of the tabs and is the furthest left they may go.
            int ewright = totalWidth;
            int ewleft = x;
            // Position the collapse button at the right
            for (int i = 0; i < children.length; ++i) {
                Component child = children[i];
                // Only the first child named as the collapse button is placed here, at the far
                // right, or at ewleft if it would overlap the tabs.
                if (!isCollpseButton(child)) {
                    continue;
                }

                int w = sizes.sizes[i].width;
                int h = sizes.sizes[i].height;

                // totalWidth shrinks in step with ewright, so until the first overlap the two are
                // equal.
                ewright -= w;
                totalWidth -= w;
                if (ewright < ewleft) {
                    child.setBounds(ewleft, Math.round((height - h) * child.getAlignmentY()), w, h);
                } else {
                    child.setBounds(ewright, Math.round((height - h) * child.getAlignmentY()), w, h);
                }
                break;
            }

            // Position right sequence in reverse order
            for (int i = children.length; --i >= 0;) {
                Component child = children[i];
                if (child instanceof HeaderTab) {
                    continue;
                }
                int stick = getNeighborEdge(child);
                // Walking children backwards puts the last right-edge child nearest the collapse
                // button; the collapse button is skipped because it is already placed.
                if (stick == SwingConstants.RIGHT && !isCollpseButton(child)) {
                    int w = sizes.sizes[i].width;
                    int h = sizes.sizes[i].height;
                    ewright -= w;
                    totalWidth -= w;
                    // On overlap the component starts at ewleft and gets whatever room is left:
                    // with ewleft 200, ewright 220 before and w 40, the width is 180 - 200 + 40 =
                    // 20.
                    if (ewright < ewleft) {
                        totalWidth -= ewleft;
                        child.setBounds(ewleft, Math.round((height - h) * child.getAlignmentY()), totalWidth + w, h);
                    } else {
                        child.setBounds(ewright, Math.round((height - h) * child.getAlignmentY()), w, h);
                    }
                }
            }
        }

        /**
         * Measures children only when the cache is empty: tabs by their title text, other
         * components by preferred size, keeping widths summed and heights maxed separately for
         * each group.
         */
        Sizes calcSizes(Container target) {
            if (fSizes == null) {
                Component[] children = target.getComponents();
                int tw = 0;
                int th = 0;
                int ew = 0;
                int eh = 0;
                int tabscount = 0;
                Dimension[] ss = new Dimension[children.length];
                for (int i = 0; i < children.length; ++i) {
                    Component child = children[i];
                    Dimension d;
                    if (child instanceof HeaderTab) {
                        HeaderTab htc = (HeaderTab) child;
                        d = htc.getTextSize();
                        tw += d.width;
                        th = Math.max(th, d.height);
                        ++tabscount;
                    } else {
                        d = child.getPreferredSize();
                        ew += d.width;
                        eh = Math.max(eh, d.height);
                    }
                    // Stored at the child's own index so layoutContainer can pair children and
                    // sizes by position.
                    ss[i] = d;
                }
                fSizes = new Sizes(ss, tabscount, tw, th, ew, eh);
            }
            return fSizes;
        }

        /**
         * Cached measurements; null means they must be recomputed on the next layout call.
         */
        private Sizes fSizes;

        /**
         * Snapshot of one measurement pass: per-child sizes in child order, the tab count, summed
         * tab text width and tallest text, summed non-tab width and tallest non-tab component.
         */
        class Sizes {

            Dimension[] sizes;
            int tabsCount;
            int textWidth;
            int textHeight;
            int extraWidth;
            int extraHeight;

            Sizes(Dimension[] sizes, int tabsCount, int textWidth, int textHeight, int extraWidth, int extraHeight) {
                this.sizes = sizes;
                this.tabsCount = tabsCount;
                this.textWidth = textWidth;
                this.textHeight = textHeight;
                this.extraWidth = extraWidth;
                this.extraHeight = extraHeight;
            }
        }

        /**
         * Reads the edge a non-tab component sticks to from its "toolstrip-edge" client property,
         * expected to be SwingConstants.LEFT or RIGHT.
         */
        private int getNeighborEdge(Component child) {
            int edge = SwingConstants.RIGHT;
            if (child instanceof JComponent) {
                edge = ((Integer) ((JComponent) child).getClientProperty("toolstrip-edge"));
            }
            return edge;
        }

        /**
         * Recognizes the collapse button only by this exact component name.
         */
        private boolean isCollpseButton(Component child) {
            return child != null && child.getName() != null && child.getName().equals("toolstrip.header.collapseButton");
        }
    }

    /**
     * Loaded once when the class is initialized and shared by every header.
     */
    public static final ImageIcon sHeaderBackgroundImage = ToolstripIcons.HEADER_BACKGROUND.getIcon();

    // Manages control enumeration
    private ControlMap fControlMap;

    public void dispose() {
        return;
    }

    /**
     * Standard Swing factory; the component must be a ToolstripHeaderPanel or the cast throws
     * ClassCastException.
     */
    public static ToolstripHeaderUI createUI(JComponent c) {
        return new ToolstripHeaderUI((ToolstripHeaderPanel) c);
    }

    /**
     * Only the layout is installed here; listeners and key bindings are set up in the constructor
     * and by enableMnemonics.
     */
    public void installUI(JComponent c) {
        c.setLayout(new HeaderLayout());
        return;
    }

    /**
     * Removes the layout and hands this object to Disposer.dispose.
     */
    public void uninstallUI(JComponent c) {
        c.setLayout(null);
        Disposer.dispose(this);
        return;
    }

    // 
    // Left-right navigation actions
    //

    private abstract class HeaderNavAction extends AbstractAction {
        /**
         * The empty name leaves the action without a display name; it only serves key bindings.
         */
        private HeaderNavAction() {
            super("");
        }

        /**
         * Looks up the current tab in the model and passes it on with the model, so each subclass
         * only decides where to move.
         */
        public void actionPerformed(ActionEvent e) {
            DefaultToolstrip toolstrip = getToolstrip();
            ClientCollection<ToolstripTab> tabs = toolstrip.getModel();
            actionPerformed(toolstrip, tabs, tabs.get(toolstrip.getCurrentTab()), e);
        }

        protected abstract void actionPerformed(DefaultToolstrip toolstrip, ClientCollection<ToolstripTab> tabs, ToolstripTab tab, ActionEvent e);

    }

    /**
     * Bindings use WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so they fire while the header or any
     * component inside it has focus.
     */
    private void initShortcuts() {
        ActionMap am = fHeader.getActionMap();
        InputMap im = fHeader.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "left");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "right");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "up");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "down");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");

        // Moves to the previous tab with wrap-around; adding size before the modulo keeps the
        // index non-negative, so index 0 of 4 tabs gives 3.
        am.put("left", new HeaderNavAction() {
            protected void actionPerformed(DefaultToolstrip toolstrip, ClientCollection<ToolstripTab> tabs, ToolstripTab tab, ActionEvent e) {
                int index = tabs.indexOf(tab);
                int size = tabs.size();
                // A null event means handleTab invoked this for Shift+Tab, which is what gets
                // logged instead of the Left key.
                String tabName = tabs.get((index + size - 1) % size).getName();
                // Log an event
                UIEventLogger.logKeyPress(tabName + "Tab", fHeader, "TOOLSTRIP_TAB",
                    new KeyStroke[] {e == null ? KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0)});
                toolstrip.setCurrentTab(tabName);
            }
        });

        // Moves to the next tab, wrapping from the last to the first; a null event is logged as
        // Tab.
        am.put("right", new HeaderNavAction() {
            protected void actionPerformed(DefaultToolstrip toolstrip, ClientCollection<ToolstripTab> tabs, ToolstripTab tab, ActionEvent e) {
                String tabName = tabs.get((tabs.indexOf(tab) + 1) % tabs.size()).getName();
                // Log an event
                UIEventLogger.logKeyPress(tabName + "Tab", fHeader, "TOOLSTRIP_TAB",
                    new KeyStroke[] {e == null ? KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0) : KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0)});
                toolstrip.setCurrentTab(tabName);
            }
        });

        // Up is bound so the key is claimed on the header even though it does nothing there.
        am.put("up", new HeaderNavAction() {
            protected void actionPerformed(DefaultToolstrip toolstrip, ClientCollection<ToolstripTab> tabs, ToolstripTab tab, ActionEvent e) {
                // noop
            }
        });

        // Moves focus into the current tab's first control, building a fresh ControlMap for that
        // tab; a tab with no controls leaves focus where it is.
        am.put("down", new HeaderNavAction() {
            protected void actionPerformed(DefaultToolstrip toolstrip, ClientCollection<ToolstripTab> tabs, ToolstripTab tab, ActionEvent e) {
                fControlMap = new ControlMap(tab.getComponent());
                ControlMap.Control control = fControlMap.first();
                if (control != null) {
                    // Prevent focus from returning to the tabs.
                    fHeader.setFocusable(false);

                    // Content bindings are installed before the focus request, so they are ready
                    // when the first control gains focus.
                    initShortcutsInContent(toolstrip);
                    // force focus to the first control
                    (control.getComponent()).requestFocusInWindow();
                }
            }
        });

        // Escape on the header returns focus to where it came from, when the focus listener
        // remembered an owner.
        am.put("escape", getRelinquishFocusAction());
    }

    /**
     * One shared Escape action, created on first use and reused for both the header and the
     * content.
     */
    private Action getRelinquishFocusAction() {
        if (fRelinquishFocusAction == null)
            fRelinquishFocusAction = new AbstractAction("escape") {
                public void actionPerformed(ActionEvent e) {
                    relinquishFocus();
                }
            };

        return fRelinquishFocusAction;
    }

    /**
     * Sends focus back to the component that had it before focus entered the content, then forgets
     * it, so a second Escape does nothing.
     */
    public void relinquishFocus() {
        if (fAWTFocusListener != null && fAWTFocusListener.iPrevFocusOwner != null) {
            fAWTFocusListener.iPrevFocusOwner.requestFocusInWindow();
            fAWTFocusListener.iPrevFocusOwner = null;
        }
    }

    /**
     * Installs arrow, Tab, Shift+Tab and Escape bindings on the content panel once; an existing
     * "right" action marks them as installed, and each action reads fControlMap when it fires, so
     * later map changes are picked up.
     */
    private void initShortcutsInContent(DefaultToolstrip toolstrip) {
        JComponent contentPanel = toolstrip.getContentPanel();
        ActionMap am = contentPanel.getActionMap();

        if (am.get("right") == null) {
            InputMap im = contentPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "right");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "left");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "up");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "down");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "tab");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK), "shift_tab");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
            // Each content action asks the ControlMap for a neighbor of the focused control and
            // moves focus there when one exists.
            am.put("right", new AbstractAction("right") {
                public void actionPerformed(ActionEvent e) {
                    if (fControlMap == null) {
                        return;
                    }
                    JComponent control = fControlMap.right();
                    if (control != null) {
                        control.requestFocusInWindow();
                    }
                }
            });
            am.put("left", new AbstractAction("left") {
                public void actionPerformed(ActionEvent e) {
                    if (fControlMap == null) {
                        return;
                    }
                    JComponent control = fControlMap.left();
                    if (control != null) {
                        control.requestFocusInWindow();
                    }
                }
            });
            // At the top row, where the map has no control above, focus goes back to the header,
            // which is first made focusable again.
            am.put("up", new AbstractAction("up") {
                public void actionPerformed(ActionEvent e) {
                    if (fControlMap == null) {
                        return;
                    }
                    JComponent control = fControlMap.up();
                    if (control != null) {
                        control.requestFocusInWindow();
                    } else {
                        // Allow focus to return to the tabs
                        fHeader.setFocusable(true);
                        fHeader.requestFocusInWindow();
                    }
                }
            });
            am.put("down", new AbstractAction("down") {
                public void actionPerformed(ActionEvent e) {
                    if (fControlMap == null) {
                        return;
                    }
                    JComponent control = fControlMap.down();
                    if (control != null) {
                        control.requestFocusInWindow();
                    }
                }
            });
            // Tab and Shift+Tab walk the controls in ControlMap order; MyKeyListener also routes
            // Tab here when the content has focus.
            am.put("tab", new AbstractAction("tab") {
                public void actionPerformed(ActionEvent e) {
                    if (fControlMap == null) {
                        return;
                    }
                    JComponent control = fControlMap.next();
                    if (control != null) {
                        control.requestFocusInWindow();
                    }
                }
            });
            am.put("shift_tab", new AbstractAction("shift_tab") {
                public void actionPerformed(ActionEvent e) {
                    if (fControlMap == null) {
                        return;
                    }
                    JComponent control = fControlMap.prev();
                    if (control != null) {
                        control.requestFocusInWindow();
                    }
                }
            });
            // Same shared Escape action as on the header.
            am.put("escape", getRelinquishFocusAction());
        }
    }

    //
    // ToolstripPanel listeners
    //

    // Handles TAB and SHIFT+TAB while the toolstrip has focus
    private class MyKeyListener implements AWTKeyListener {

        /**
         * Events from another window are ignored; a null source window is let through.
         */
        public void keyEventDispatched(KeyEvent event, @Nullable Window source) {
            DefaultToolstrip toolstrip = getToolstrip();
            Window w1 = SwingUtilities.getWindowAncestor(toolstrip.getComponent());
            if (source != null && w1 != source) {
                return;
            }

            int keyCode = event.getKeyCode();
            boolean keyPressed = event.getID() == KeyEvent.KEY_PRESSED;

            // Only a Tab press while focus is inside the toolstrip is handled; Shift selects the
            // reverse direction.
            if (keyCode == KeyEvent.VK_TAB && keyPressed && doesToolstripHaveFocus(toolstrip)) {
                handleTab(toolstrip, (event.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) != 0);
                // Consumed so the key event is not processed further after the navigation action
                // has run.
                event.consume();
                return;
            }
        }

        /**
         * Runs the header's left or right action when the header owns focus, so Tab switches tabs;
         * otherwise runs the content's tab or shift_tab action to move between controls.
         */
        private void handleTab(DefaultToolstrip toolstrip, boolean shift) {
            // Invoke the navigation action mapped for the header or the content,
            // whichever currently holds focus.
            Action action = null;

            if (fHeader.isFocusOwner()) {
                ActionMap am = fHeader.getActionMap();
                action = am.get(shift ? "left" : "right");
            } else {
                ActionMap am = toolstrip.getContentPanel().getActionMap();
                action = am.get(shift ? "shift_tab" : "tab");
            }

            if (action != null) {
                // The null event tells the header actions to log the press as Tab or Shift+Tab
                // instead of an arrow key.
                action.actionPerformed(null);
            }
        }
    }

    /**
     * On a mouse press on an unfocused component inside the toolstrip, relinquishes
     * focus unless the current focus owner is that component's focusable sibling.
     */
    private class MyMouseListener implements AWTMouseListener {

        /**
         * Only presses count, and only on a component inside the toolstrip that does not already
         * have focus.
         */
        public void mouseEventDispatched(MouseEvent event, @Nullable Window window, @Nullable Component component) {
            Component source = event.getComponent();
            if (event.getID() == MouseEvent.MOUSE_PRESSED) {
                if (!source.hasFocus() && SwingUtilities.isDescendingFrom(source, getToolstrip().getComponent())) {
                    Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                    // A null focus owner, a source that is not a JComponent, or a focus owner
                    // other than the source's "focusable-sibling" client property all lead to the
                    // same call; only pressing a component whose sibling already has focus keeps
                    // focus where it is.
                    if (focus == null || !(source instanceof JComponent) || focus != ((JComponent) source).getClientProperty("focusable-sibling")) {
                        TSUtil.relinquishFocus(event.getComponent());
                    }
                }
            }
        }
    }

    /**
     * Follows focus moves across the whole application to see when focus enters or leaves the
     * toolstrip content.
     */
    private class MyFocusListener implements AWTEventListener {
        /**
         * Whether the last gained focus was inside the content; transitions are detected by
         * comparing against it.
         */
        private boolean iIsFocusInContent;
        /**
         * Component that had focus just before focus entered the content; Escape returns there
         * through relinquishFocus.
         */
        private Component iPrevFocusOwner;

        //
        // AWTEventListener
        //

        public void eventDispatched(AWTEvent event) {

            // Only gains are examined, since each move produces a gain on the new owner.
            if (event.getID() == FocusEvent.FOCUS_GAINED) {
                DefaultToolstrip toolstrip = getToolstrip();
                JComponent content = toolstrip.getContentPanel();
                // Tested against the content panel, so focus on the header counts as outside the
                // content.
                boolean isInContent = SwingUtilities.isDescendingFrom((Component) event.getSource(), content);
                // Track focus entering or leaving the content to set up control navigation
                if (isInContent != iIsFocusInContent) {
                    // Entering the content without a map, such as by mouse or the focus manager
                    // rather than the "down" action, records where focus came from and builds a
                    // map for the current tab.
                    if (isInContent) {
                        if (fControlMap == null) {
                            iPrevFocusOwner = ((FocusEvent) event).getOppositeComponent();
                            ToolstripTab clientToFocus = toolstrip.getModel().get(toolstrip.getCurrentTab());
                            // The map is built for the tab current at the moment focus enters the
                            // content.
                            fControlMap = new ControlMap(clientToFocus.getComponent());
                            initShortcutsInContent(toolstrip);
                        }
                    } else {
                        // Leaving the content drops the map so content actions stop working until
                        // focus enters again.
                        fControlMap = null;
                    }
                    iIsFocusInContent = isInContent;
                }

                // Focus moving anywhere outside both the content and the header forgets the
                // remembered owner, so Escape only returns to it while focus stays in the content
                // or on the header.
                if (!isInContent && event.getSource() != fHeader) {
                    iPrevFocusOwner = null;
                }
            }
        }
    }

    /**
     * True only when some component has focus and it is the toolstrip component or lies inside it.
     */
    private static boolean doesToolstripHaveFocus(DefaultToolstrip toolstrip) {
        Component currFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        return currFocusOwner != null && SwingUtilities.isDescendingFrom(currFocusOwner, toolstrip.getComponent());
    }

    /**
     * Accepts only ASCII letters, so titles starting with an accented letter, a digit or a symbol
     * get no automatic mnemonic.
     */
    private static boolean isLatinLetter(char c) {
        return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z';
    }
}
