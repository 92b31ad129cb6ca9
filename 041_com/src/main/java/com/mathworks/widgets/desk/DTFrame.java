package com.mathworks.widgets.desk;

import com.jidesoft.popup.JidePopup;
import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.client.ClientCollection;
import com.mathworks.desktop.mnemonics.MnemonicsManagers;
import com.mathworks.mwswing.ExtendedInputMap;
import com.mathworks.mwswing.MComponentInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJCornerGrip;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.accessories.QuickAccessToolBar;
import com.mathworks.toolstrip.accessories.QuickAccessWrapper;
import com.mathworks.toolstrip.accessories.TSContextMenuContributor;
import com.mathworks.toolstrip.accessories.ToolstripContextMenu;
import com.mathworks.toolstrip.factory.ContextTargetingManager;
import com.mathworks.toolstrip.factory.QuickAccessConfiguration;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.util.AllPredicate;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The <code>DTFrame</code> class represents a Desktop frame.
 */
public class DTFrame extends MJFrame
    implements DTSelectable, PropertyChangeListener, Externalizable {
    
    /**
     * The <code>Desktop</code> that is managing this
     * <code>DTFrame</code>.
     */
    protected Desktop fDesktop;

    /**
     * The <code>DTWindowMenu</code> associated with this <code>DTFrame</code>.
     */
    protected DTWindowMenu fWindowMenu;

    /**
     * The <code>DTDesktopMenu</code> associated with this <code>DTFrame</code>.
     */
    protected DTDesktopMenu fDesktopMenu;

    /** Mouse listener used to pop up menus on menu bars. */
    protected MouseListener fMenuBarMouseListener;

    /** <code>MJStatusBar</code> in this <code>MJFrame</code>. */
    protected MJStatusBar fStatusBar;

    /**
     * The corner grip, or null on the Macintosh.
     */
    protected MJCornerGrip fCornerGrip;

    /**
     * The south border panel of the frame, holding the status bar.
     */
    protected MJPanel fSouthPanel;

    /** <code>DTToolBarContainer</code> in this <code>DTFrame</code>. */
    protected DTToolBarContainer fToolBarContainer;

    /** The actions button. */
    protected MJButton fActionsButton;

    /**
     * The Toolstrip in use. Null if not using Toolstrip mode.
     */
    protected Toolstrip fToolstrip;

    /** The quick access bar in use, or null if not using Toolstrip mode. */
    protected QuickAccessToolBar fQuickAccessBar;

    /**
     * For a horizontally-growing quick access bar, this is a simple container
     * wrapping the Quick Access Bar.
     */
    protected MJPanel fQuickAccessBarContainer = new MJPanel(new BorderLayout(3, 0));

    /**
     * The location of the quick access bar.
     */
    protected DTToolBarLocation fQuickAccessLocation;

    /**
     * For a popup-mode quick access bar, this holds the popup window.
     */
    protected JidePopup fQuickAccessPopup;

    /**
     * Listener for quick access bar configuration changes.
     */
    protected QuickAccessConfiguration.ChangeListener fQuickAccessConfigListener;

    /**
     * Map of quick access bar move actions. Keyed by the location to which it
     * will move the bar.
     */
    protected EnumMap<DTToolBarLocation.Region, QuickAccessMoveAction> fQuickAccessMoveActionMap =
        new EnumMap<DTToolBarLocation.Region, QuickAccessMoveAction>(DTToolBarLocation.Region.class);

    /**
     * The <code>ContextTargetingManager</code> used to manage this frame's
     * targeting.
     */
    protected ContextTargetingManager fTargetingManager = new ContextTargetingManager();

    /** Used for screen menu bars on the Macintosh. */
    private MacScreenMenuProxy fMacScreenMenuProxy;

    /** <code>true</code> if the status bar should be visible. */
    protected boolean fIsStatusBarVisible = true;

    /** <code>Action</code> that toggles the status bar visibility. */
    protected MJAbstractAction fToggleStatusBarAction;

    /**
     * <code>true</code> if this frame was created during a layout restoration.
     */
    protected boolean fCreatedDuringLayoutRestore;

    /**
     * Set when <code>setExtendedState</code> is called on a
     * non-displayable frame. When the frame is opened,
     * <code>setExtendedState</code> is called again and this value
     * is later reset to 0 on the AWT thread.
     */
    protected int fPendingState = 0;

    /**
     * Set along with <code>fPendingState</code>. Shows whether
     * {@link Desktop#isRestoringLayout()} is true at the time
     * this is set.
     */
    protected boolean fPendingIsRestore;

    /**
     * Set to <code>true</code> during {@link #addNotify()} and
     * {@link #setJMenuBar(JMenuBar)} to allow the default implementation of
     * {@link #getFocusableWindowState()} to be bypassed.
     */
    protected boolean fOverrideFocusable;

    /**
     * This flag is set to true when the frame is closing.
     */
    protected boolean fIsClosing;

    /**
     * Holds a pending deferred menu bar update or null if none is scheduled.
     */
    private DeferredMenuBarUpdate fPendingMenuBarUpdate;

    /**
     * The <code>DTMnemonicsProvider</code> used to inform the
     * <code>MnemonicsManager</code> of window-level bindings.
     */
    private DTMnemonicsProvider fMnemonicsProvider;

    /**
     * Becomes true only after updateMenuBar finishes, either through initiateMenuBarUpdate or
     * through the deferred update. It stays false in Toolstrip mode because that path returns
     * first.
     */
    private boolean qeMenuMergeComplete;

    private static boolean sScreenMenuUpdateDelayEnabled = true;

    /**
     * The MATLAB reduced icon.
     */
    protected static ImageIcon sReducedMatlabIcon = null;

    /**
     * Threshold distance in pixels where the window corners should drag both
     * horizontally and vertically.
     */
    protected static final int CORNER_THRESHOLD = 16;

    /** The offset between the upperLeft corner on any new frames. */
    protected static final int CASCADE_OFFSET = 20;

    /** The location to place the first frame in the cascade. */
    protected static final Point INITIAL_UPPER_LEFT =
        new Point(5, (PlatformInfo.isLinux() ? 35 : 5));

    /** This is a reset-able variable version of <code>INITIAL_UPPER_LEFT</code> */
    static Point sUpperLeft = new Point(1000000, 1000000);

    /**
     * Minimum width applied by getDefaultDocumentFrameSize, capped at the screen width.
     */
    protected static final int MIN_DOCUMENT_FRAME_WIDTH = 1100;

    static {
        // Create a MenuToStatusBarBridge to watch the _only_
        // MenuSelectionManager and set the appropriate status text as the
        // selected menu item changes.
        MenuToStatusBarBridge m = new MenuToStatusBarBridge();
        // Registered when the class loads and not removed in this class, so status text tracking
        // covers every DTFrame.
        MenuSelectionManager.defaultManager().addChangeListener(m);
    }

    /**
     * Regions offered in the quick access context menu. setQuickAccessLocation also accepts
     * LEFT_OF_TABS, ON_TITLE_BAR and FLOATING, and remaps ON_TITLE_BAR to RIGHT_OF_TABS.
     */
    public static final EnumSet<DTToolBarLocation.Region> SUPPORTED_QUICK_ACCESS_REGIONS =
        EnumSet.of(
            DTToolBarLocation.Region.RIGHT_OF_TABS,
            DTToolBarLocation.Region.BELOW_TOOLSTRIP
        );

    /**
     * Constructs a new <code>DTFrame</code> attached to the given
     * <code>Desktop</code> with no title.
     *
     * @param desktop The <code>Desktop</code> to use.
     */
    public DTFrame(final Desktop desktop) {
        this(desktop, null);
    }

    /**
     * Constructs a new <code>DTFrame</code> attached to the given
     * <code>Desktop</code> with the specified title.
     *
     * @param desktop The <code>Desktop</code> to use.
     * @param title The <code>String</code> title of this frame.
     */
    public DTFrame(final Desktop desktop, final String title) {
        super(title);
        setName("DesktopFrame");

        fDesktop = desktop;
        if (fDesktop != null) {
            // Registration and fCreatedDuringLayoutRestore happen only with a Desktop. A null
            // desktop leaves both unset.
            fDesktop.addFrame(this);
            fCreatedDuringLayoutRestore = fDesktop.isRestoringLayout();
        }

        getContentPane().setLayout(new BorderLayout());

        addWindowStateListener(new WindowStateListener() {
            public void windowStateChanged(WindowEvent e) {
                // The corner grip is hidden while the frame is maximized.
                if (fCornerGrip != null)
                    fCornerGrip.setVisible(!isMaximized());
            }
        });

        // One tracker listens to window, window-state and component events.
        LocationTracker locationTracker = new LocationTracker();
        addWindowListener(locationTracker);
        addWindowStateListener(locationTracker);
        addComponentListener(locationTracker);
    }

    @Override
    public void setVisible(boolean b) {
        // Created on the first setVisible, whether showing or hiding, and before the superclass
        // call. Needs a Desktop.
        if (PlatformInfo.isMacintosh() && fMacScreenMenuProxy == null && fDesktop != null) {
            fMacScreenMenuProxy = fDesktop.createMacScreenMenuProxy(this);
        }
        super.setVisible(b);
    }

    /**
     * Clears the flag telling whether the menu bar update has completed.
     */
    public void qeClearMenuMergeFlag() {
        qeMenuMergeComplete = false;
    }

    /**
     * Returns true if the menu bar update for this frame has completed.
     *
     * @return <code>true</code> if the menu structure has been fully created.
     */
    public boolean qeIsMenuMergeComplete() {
        return qeMenuMergeComplete;
    }

    /**
     * Increments the cascade offset and returns the upper-left location for
     * the next cascaded frame.
     *
     * @param dimension The <code>Dimension</code> being used for all
     * non-graphics frames.
     * @return The <code>Point</code> for the upper-left of the next
     * non-graphics frame.
     */
    protected static Point getCascadeLocation(Dimension dimension) {
        // sUpperLeft is shared by all frames, and each call moves it 20 pixels right and down. Its
        // starting value of 1000000 overflows any smaller screen, so the first call resets it to
        // INITIAL_UPPER_LEFT offset by the screen origin.
        final Rectangle screenBounds = WindowUtils.getScreenBounds();

        // Reset the cascading if the frame would overflow the screen in
        // either direction.
        if ((sUpperLeft.x + dimension.width > (screenBounds.x + screenBounds.width))
            || (sUpperLeft.y + dimension.height > (screenBounds.y + screenBounds.height))) {

            // Example: screen bounds (0, 0, 1920, 1080), a 1280 x 720 frame, not on Linux. Calls
            // return (5, 5), (25, 25) and so on up to (345, 345). Then sUpperLeft.y is 365, 365 +
            // 720 > 1080, and the next frame starts again at (5, 5).
            final int x = INITIAL_UPPER_LEFT.x + screenBounds.x;
            final int y = INITIAL_UPPER_LEFT.y + screenBounds.y;
            sUpperLeft.setLocation(x, y);
        }

        // Create the return point and translate upperLeft for next time.
        final Point pt = new Point(sUpperLeft);
        // The caller gets a copy, so changing it does not move the cascade.
        sUpperLeft.translate(CASCADE_OFFSET, CASCADE_OFFSET);
        return pt;
    }

    /**
     * Returns the default <code>Dimension</code> for document frames.
     *
     * @param frac The screen size.
     * @return The default Dimension for new document frames.
     */
    protected static Dimension getDefaultDocumentFrameSize(Dimension frac) {
        // Takes two thirds of each screen dimension, rounded down. Width is raised to at least
        // 1100, or to the full screen width when the screen is narrower than that. Height has no
        // minimum. Examples: 1920 x 1080 gives 1280 x 720. 1280 x 1024 gives 853 x 682, widened to
        // 1100 x 682. 1024 x 768 gives 682 x 512, widened to 1024 x 512.
        final Dimension s = new Dimension((frac.width * 2) / 3, (frac.height * 2) / 3);

        // If the bounds are less than allowed, correct them.
        int min = Math.min(MIN_DOCUMENT_FRAME_WIDTH, frac.width);
        if (s.width < min) {
            s.width = min;
        }
        return s;
    }

    @Override
    public void addNotify() {

        // Report the frame as focusable while the peer is created.
        fOverrideFocusable = true;

        // The peer is created during super.addNotify, so getFocusableWindowState is forced true
        // only for this call. The flag is cleared right after, so later queries return the
        // superclass value.
        super.addNotify();
        fOverrideFocusable = false;

        // Register the mnemonics provider for non-Mac Toolstrip frames.
        if (usingToolstrip() && !PlatformInfo.isMacintosh()) {
            // removeNotify disposes and clears the provider, so each addNotify after it creates a
            // fresh one. Needs a non-null fDesktop. Macintosh and non-Toolstrip frames never
            // register one.
            if (fMnemonicsProvider == null) {
                fMnemonicsProvider = fDesktop.createMnemonicsProvider(this);
            }
            MnemonicsManagers.get().register(fMnemonicsProvider, this);
        }
    }

    @Override
    public void removeNotify() {
        // Unregisters and disposes before the superclass call. Clearing the field lets the next
        // addNotify create a new provider.
        if (fMnemonicsProvider != null) {
            MnemonicsManagers.get().unRegister(fMnemonicsProvider, this);
            fMnemonicsProvider.dispose();
            fMnemonicsProvider = null;
        }
        super.removeNotify();
    }

    /**
     * At any other time the superclass value is returned unchanged.
     */
    @Override
    public boolean getFocusableWindowState() {

        // While the override is set, always report the frame as focusable.
        return fOverrideFocusable || super.getFocusableWindowState();
    }

    /**
     * Adds the given keystroke and action to the global bindings for this
     * frame.
     *
     * @param ks The <code>KeyStroke</code> to bind.
     * @param action The <code>Action</code> to associate with it.
     */
    void addRootBinding(KeyStroke ks, Action action) {
        // The action is its own key in the ActionMap, matching the input map entry.
        // removeRootBinding can then remove both with the same objects.
        getRootInputMap().put(ks, action);
        ActionMap map = rootPane.getActionMap();
        if (map != null) {
            map.put(action, action);
        }
    }

    /**
     * Removes the given keystroke binding and the given action from the
     * global frame bindings.
     *
     * @param ks The <code>KeyStroke</code> to remove.
     * @param action The <code>Action</code> to remove.
     */
    void removeRootBinding(KeyStroke ks, Action action) {
        // Reads the map directly rather than through getRootInputMap, so removal never installs a
        // new map.
        InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        if (inputMap != null) {
            inputMap.remove(ks);
        }
        ActionMap actionMap = rootPane.getActionMap();
        if (actionMap != null) {
            actionMap.remove(action);
        }
    }

    /**
     * Populates the root bindings of this frame from the given tool sets.
     *
     * @param bindingManager The <code>KeyBindingManager</code> where the bindings
     * reside.
     * @param toolSets The <code>TSToolSet</code> collection of defined
     * <code>Action</code> and keybindings.
     */
    public void addBindings(final KeyBindingManager bindingManager,
                            final TSToolSet... toolSets) {
        TSFactory.populate(getRootInputMap(), rootPane.getActionMap(),
                           bindingManager, toolSets);
    }

    /**
     * Retrieve a used rootpane inputmap. If no inputmap exists it creates
     * a new one.
     *
     * @return the installed or newly created inputmap.
     */
    protected ExtendedInputMap getRootInputMap() {
        ExtendedInputMap inputMap;
        InputMap externalInputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Once installed, the ExtendedInputMap is found here and reused, so repeated calls share
        // one map.
        if (externalInputMap instanceof ExtendedInputMap) {
            inputMap = (ExtendedInputMap) externalInputMap;
        } else {
            // The previous WHEN_IN_FOCUSED_WINDOW map becomes the parent, so its bindings stay
            // reachable behind the new ones.
            MComponentInputMap componentInputMap = new MComponentInputMap(rootPane);
            if (externalInputMap != null) {
                componentInputMap.setParent(externalInputMap);
            }
            rootPane.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, componentInputMap);
            inputMap = componentInputMap;
        }
        return inputMap;
    }

    /**
     * @return true to register navigation bindings like F6 and control-tab.
     */
    protected boolean supportDesktopNavigationBindings() {
        return true;
    }

    /**
     * Returns the <code>Desktop</code> that is managing this
     * <code>DTFrame</code>.
     *
     * @return The <code>Desktop</code> that is managing this
     *         <code>DTFrame</code>.
     */
    public Desktop getDesktop() {
        return fDesktop;
    }

    /**
     * Returns the <code>DTGroup</code> that is managing this
     * <code>DTFrame</code>.
     *
     * @return The <code>DTGroup</code> or null if the frame isn't in a group.
     */
    public DTGroup getGroup() {
        return null;
    }

    /**
     * Returns the target manager for this frame. This is the primary
     * entry point for contextual-based targeting.
     *
     * @return The logical targeting manager.
     */
    public ContextTargetingManager getTargetingManager() {
        return fTargetingManager;
    }

    public MacScreenMenuProxy getMacScreenMenuProxy() {
        return fMacScreenMenuProxy;
    }

    /**
     * @return The Toolstrip used by this frame, or null if using traditional
     * menus and toolbars.
     */
    public Toolstrip getToolstrip() {
        return fToolstrip;
    }

    /**
     * @return true if using the Toolstrip mode of operation.
     */
    protected boolean usingToolstrip() {
        return fToolstrip != null;
    }

    /**
     * @return The Quick Access Bar.
     */
    public QuickAccessToolBar getQuickAccessBar() {
        return fQuickAccessBar;
    }

    /**
     * The main <code>DTFrame</code> is the primary Desktop frame, usually the
     * main MATLAB window. This method allows DTFrames fill a specific role other
     * than simply being a Desktop document frame. It will usually be
     * <code>true</code> for the MATLAB main window, and <code>false</code> for
     * other DTFrames.
     *
     * @return <code>true</code> if this is the main DTFrame, <code>false</code>
     * otherwise.
     */
    public boolean isMainFrame() {
        return false;
    }

    /**
     * Returns true if the frame is closing.
     *
     * @return true if this frame is closing.
     */
    protected boolean isClosing() {
        return fIsClosing;
    }

    /**
     * Retrieve the parent frame for an event.
     *
     * @param e the MouseEvent
     * @return the specified frame or null.
     */
    public static DTFrame getFrame(final MouseEvent e) {
        DTFrame frame = null;

        // A source that is not a Component gives null.
        final Object o = e.getSource();
        if (o instanceof Component) {
            frame = getAncestorFrame((Component) e.getSource());
        }
        return frame;
    }

    /**
     * Retrieves the <code>DTFrame</code> for the specified
     * <code>Component</code> if it exists and <code>null</code> otherwise.
     *
     * @param component the <code>Component</code> to retrieve the frame.
     * @return the <code>DTFrame</code> for the <code>Component</code> or null.
     */
    static DTFrame getAncestorFrame(final Component component) {
        // Checks the component's window and then at most one owner. A window owned directly by a
        // DTFrame resolves to that frame. A window two levels down, or a component in no window,
        // gives null.
        Window win = SwingUtilities.windowForComponent(component);
        if (win instanceof DTFrame) {
            return (DTFrame) win;
        } else if (win != null) {
            win = win.getOwner();
        }
        if (win instanceof DTFrame) {
            return (DTFrame) win;
        } else {
            return null;
        }
    }

    /**
     * Returns the <code>DTWindowMenu</code> for this
     * <code>DTFrame</code>.
     *
     * @return The <code>DTWindowMenu</code>.
     */
    public DTWindowMenu getWindowMenu() {
        if (fWindowMenu == null) {
            // Create the window menu when it is first requested.
            fWindowMenu = new DTWindowMenu(fDesktop, this);
        }
        return fWindowMenu;
    }

    /**
     * Returns the <code>DTDesktopMenu</code> associated with this
     * <code>DTFrame</code>.
     *
     * @return An instance of {@link DTDesktopMenu}.
     */
    public DTDesktopMenu getDesktopMenu() {
        return fDesktopMenu;
    }

    /**
     * Create a <code>DTMenuBar</code> from this factory method. The
     * <code>DTMenuBar</code> class delegates menu creation, layout, and
     * manipulation to the <code>Desktop</code> it belongs to.
     *
     * @param client the client needing the menu bar
     * @param group the group needing the menu bar
     * @return the new menu bar for this frame
     */
    protected DTMenuBar createMenuBar(final DTClient client, final DTGroup group) {

        // If the window menu was added to the previous menu bar, get rid of
        // it. A new one will be generated if necessary.
        if (fWindowMenu != null && fWindowMenu.hasBeenMerged()) {
            // Only a window menu that was already merged into a menu bar is discarded.
            // getWindowMenu builds a new one on the next request.
            fWindowMenu.dispose();
            fWindowMenu = null;
        }
        return fDesktop.createMenuBar(this, client, group);
    }

    /**
     * Sets the given <code>Icon</code> into this frame's icon image cache.
     * If the given icon is not of type <code>ImageIcon</code>, the default icon
     * image will be used instead.
     *
     * @param icon The MATLAB <code>Icon</code> to set.
     */
    public void setIcon(final Icon icon) {
        // No-op on the Macintosh. A null or non-ImageIcon icon falls back to getMatlabIcon().
        if (!PlatformInfo.isMacintosh()) {
            if (icon != null && icon instanceof ImageIcon) {
                setIconImage(((ImageIcon) icon).getImage());
            } else {
                setIconImage(getMatlabIcon().getImage());
            }
        }
    }

    /**
     * Sets the small icon for this frame with the given small <code>Icon</code>. If the
     * small icon is not of type <code>ImageIcon</code>, the default (reduced)
     * icon image will be used instead.
     *
     * @param icon the small <code>Icon</code>.
     */
    public void setSmallIcon(final Icon icon) {
        // No-op on the Macintosh. A null or non-ImageIcon icon falls back to getSmallMatlabIcon().
        if (!PlatformInfo.isMacintosh()) {
            if (icon != null && icon instanceof ImageIcon) {
                setSmallIconImage(((ImageIcon) icon).getImage());
            } else {
                setSmallIconImage(getSmallMatlabIcon().getImage());
            }
        }
    }

    /**
     * Set the menu bar neighbor for this frame to be the specific component.  The
     * component is placed at the right edge of the menu bar.
     *
     * @param component the non-null component to place at the end of the menu bar
     */
    public void setMenuBarNeighbor(final JComponent component) {
        // No-op unless the root pane is a DTRootPane, which createRootPane supplies unless a
        // subclass overrides it.
        if (rootPane instanceof DTRootPane) {
            DTRootPane drp = (DTRootPane) rootPane;
            drp.setMenuBarNeighbor(component, SwingConstants.EAST);
        }
    }

    /**
     * Get the current neighbor set for this frame or null.
     *
     * @return the current neighbor set for this frame.
     */
    public JComponent getMenuBarNeighbor() {
        if (rootPane instanceof DTRootPane) {
            return ((DTRootPane) rootPane).getMenuBarNeighbor();
        } else {
            return null;
        }
    }

    /**
     * Updates the <code>JMenuBar</code> for this frame.
     * This method is called when the menu bar requires updating. Subclasses
     * that require special menu behavior should override it.
     */
    protected void updateMenuBar() {
    }

    /**
     * Sets whether the screen menu update delay is enabled.
     *
     * @param enabled <code>true</code> to enable the delay.
     */
    public static void setScreenMenuUpdateDelayEnabled(boolean enabled) {
        sScreenMenuUpdateDelayEnabled = enabled;
    }

    /**
     * Queries whether the screen menu update delay is enabled.
     *
     * @return <code>true</code> if the delay is enabled.
     */
    public static boolean isScreenMenuUpdateDelayEnabled() {
        return sScreenMenuUpdateDelayEnabled;
    }

    /**
     * Initiate a menubar update. This method invokes {@link #updateMenuBar()} and the implementor
     * should not override this method, just {@link #updateMenuBar}.
     */
    public final void initiateMenuBarUpdate() {
        // In Toolstrip mode neither updateMenuBar runs nor does qeMenuMergeComplete become true.
        if (usingToolstrip()) {
            // The Toolstrip support updates the tabs when the groups change,
            // not the menu bar. This is a no-op.
            return;
        }
        updateMenuBar();
        // qeClearMenuMergeFlag resets this before the next update is awaited.
        qeMenuMergeComplete = true;
    }

    /**
     * Returns <code>true</code> since <code>DTFrame</code>s are always in the
     * Desktop selection.
     *
     * @return <code>true</code>.
     */
    public boolean isParticipantInDesktopSelection() {
        return true;
    }

    /**
     * A one-shot 250 ms Swing timer that starts on construction. It runs updateMenuBar on the
     * event dispatch thread, marks the merge complete and clears fPendingMenuBarUpdate. cancel
     * stops the timer.
     */
    private class DeferredMenuBarUpdate implements ActionListener {
        private final Timer iTimer = new Timer(250, this);

        DeferredMenuBarUpdate() {
            iTimer.setRepeats(false);
            iTimer.start();
        }

        public void actionPerformed(ActionEvent evt) {
            updateMenuBar();
            qeMenuMergeComplete = true;
            fPendingMenuBarUpdate = null;
        }

        void cancel() {
            iTimer.stop();
        }
    }

    /**
     * @see javax.swing.JFrame#setJMenuBar(JMenuBar)
     */
    public void setJMenuBar(JMenuBar menubar) {
        JMenuBar oldJMenuBar = getJMenuBar();
        if (oldJMenuBar != null) {
            // The shared listener is detached from the old bar and its menus before the new bar is
            // installed.
            removeListener(oldJMenuBar);
            // If the old bar heads the open menu path, the path is cleared so that no menu of the
            // replaced bar stays selected.
            MenuElement[] selPath = MenuSelectionManager.defaultManager().getSelectedPath();
            if ((selPath != null) && (selPath.length > 0) && (selPath[0] == oldJMenuBar)) {
                MenuSelectionManager.defaultManager().clearSelectedPath();
            }
        }

        // Report the frame as focusable while the menu bar is set.
        fOverrideFocusable = true;
        super.setJMenuBar(menubar);
        fOverrideFocusable = false;

        if (menubar != null) {
            // Only menus present at this moment get the mouse listener. Menus added to the bar
            // later do not.
            addListener(menubar);
        }
    }

    private void addListener(JMenuBar menubar) {
        // One listener instance serves every menu bar this frame has had.
        if (fMenuBarMouseListener == null) {
            fMenuBarMouseListener = new MenuBarMouseListener();
        }
        menubar.addMouseListener(fMenuBarMouseListener);
        int count = menubar.getMenuCount();
        for (int i = 0; i < count; i++) {
            JMenu m = menubar.getMenu(i);
            if (m != null) {
                m.addMouseListener(fMenuBarMouseListener);
            }
        }
    }

    private void removeListener(JMenuBar oldJMenuBar) {
        if (fMenuBarMouseListener != null) {
            oldJMenuBar.removeMouseListener(fMenuBarMouseListener);
            int count = oldJMenuBar.getMenuCount();
            for (int i = 0; i < count; i++) {
                JMenu m = oldJMenuBar.getMenu(i);
                if (m != null) {
                    m.removeMouseListener(fMenuBarMouseListener);
                }
            }
        }
    }

    /**
     * @param name Name of a Toolstrip tab.
     * @return True if the tab is a global Toolstrip tab. Returns false for
     * non-existent/client-specific Toolstrip tabs.
     */
    protected boolean isGlobalTab(String name) {
        // Call only in Toolstrip mode, with fToolstrip set. A tab that exists must carry a Boolean
        // IS_GLOBAL_TAB attribute.
        ToolstripTab tab = fToolstrip.getModel().get(name);
        return tab != null && tab.getAttribute(DTToolstripFactory.IS_GLOBAL_TAB).booleanValue();
    }

    /**
     * For use with {@link #isGlobalTab(String)}. Makes updates to the
     * Toolstrip tabs while preserving the order of objects with the
     * <code>IS_GLOBAL_TAB</code> flag.
     * @param tabs The list of tabs to set. Any tabs <b>not</b> in this list
     * which also do not have the <code>IS_GLOBAL_TAB</code> flag will be
     * removed.
     */
    protected void updateToolstripTabs(ToolstripTab[] tabs) {
        if (fToolstrip != null) {
            // Mark everything in the list as "lighter".
            for (ToolstripTab tab : tabs) {
                // Every requested tab is flagged ISLIGHTER, including tabs already in the model.
                tab.setAttribute(ToolstripTab.ISLIGHTER, Boolean.TRUE);
            }

            ClientCollection model = fToolstrip.getModel();
            List<ToolstripTab> list = Arrays.asList(tabs);
            
            // First remove anything in our current custom list not in the list
            // of tabs to set. Stop as soon as we encounter an "IS_GLOBAL_TAB"
            // tab.
            int i;
            // Walks the model from the end and stops at the last tab flagged IS_GLOBAL_TAB. Only
            // the custom tabs after that tab can be removed, and everything before it stays as it
            // is. Every tab scanned must carry a Boolean IS_GLOBAL_TAB attribute. Example: with
            // the model [G1, G2, A, B, C], where G1 and G2 are global, and tabs [B, D], C and A
            // are removed, B stays, and the loop stops at G2 with i = 1.
            for (i = model.size() - 1; i >= 0; i--) {
                ToolstripTab tab = (ToolstripTab)model.get(i);
                if (tab.getAttribute(DTToolstripFactory.IS_GLOBAL_TAB).booleanValue()) {
                    break;
                } else if (!list.contains(tab)) {
                    model.remove(model.get(i));
                }
            }
            
            // Insert or move all new custom tabs after this. Global tabs should
            // retain their relative ordering.
            int insertIndex = i + 1;
            // A tab already in the model only moves the insertion point past itself. A missing tab
            // is inserted right after the previous requested tab. Continuing the example,
            // insertIndex starts at 2. B is found at index 2, so the point moves to 3, and D is
            // added at 3, giving [G1, G2, B, D]. With no global tab the loop ends at i = -1 and
            // insertion starts at 0.
            for (ToolstripTab tab : list) {
                int index = model.indexOf(tab);
                if (index == -1) {
                    model.add(insertIndex++, tab);
                } else {
                    insertIndex = index + 1;
                }
            }
        }
    }

    /**
     * Overrides the basic setExtendedState operation. If the frame is not yet
     * displayable, the state is applied again once the frame is opened.
     *
     * @param state The new frame state.
     */
    @Override
    public void setExtendedState(final int state) {

        if (!isDisplayable()) {
            // If not previously set, register a listener to complete the call
            // after the frame is opened.
            if (state != NORMAL && fPendingState == NORMAL) {
                // Only the first non-NORMAL request made before the frame is displayable registers
                // a listener. Later requests just overwrite fPendingState, and the listener
                // applies whatever value is current at windowOpened. The restore flag is captured
                // once, at that first request.
                fPendingIsRestore = fDesktop != null && fDesktop.isRestoringLayout();
                addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowOpened(final WindowEvent e) {
                        if (fPendingState != NORMAL) {
                            DTFrame.super.setExtendedState(fPendingState);

                            // Set fPendingState to NORMAL once all other
                            // windowOpened listeners have completed.
                            EventQueue.invokeLater(new Runnable() {
                                public void run() {
                                    // Until this runs, isMaximizePending still reports a pending
                                    // MAXIMIZED_BOTH to any other windowOpened listener.
                                    fPendingState = NORMAL;
                                }
                            });

                            // During a layout restore, bring the main frame
                            // to the front.
                            if (fPendingIsRestore && !isMainFrame()
                                && fDesktop.hasMainFrame()) {
                                fDesktop.getMainFrame().toFront();
                            }
                        }
                        // The listener removes itself after the first open, so reopening the frame
                        // does not apply the state again.
                        removeWindowListener(this);
                    }
                });
            }
            fPendingState = state;

            // On Windows, revalidate and repaint once the frame is
            // deiconified.
            if (state == ICONIFIED && PlatformInfo.isWindows()) {
                // Each ICONIFIED request on an undisplayable frame on Windows adds its own
                // one-shot listener.
                addWindowListener(new WindowAdapter() {
                    public void windowDeiconified(WindowEvent e) {
                        invalidate();
                        validate();
                        repaint();
                        removeWindowListener(this);
                    }
                });
            }
        }
        // The state is also passed to the superclass right away, whether or not the frame is
        // displayable.
        super.setExtendedState(state);
    }

    /**
     * @return true if this frame has a pending maximization to set the extended
     * state when this frame is opened.
     */
    boolean isMaximizePending() {
        // True only between a MAXIMIZED_BOTH request made before display and the event that
        // follows windowOpened.
        return fPendingState == MAXIMIZED_BOTH;
    }

    /**
     * Method to obtain an <code>MJStatusBar</code>. If desired an application
     * can set its own in order to place buttons or other components in the
     * <code>MJStatusBar</code>.
     *
     * @param statusBar Request the UI to setStatusBar to the provided
     * <code>MJStatusBar</code>.
     */
    public void setStatusBar(final MJStatusBar statusBar) {
        // Passing the current bar, or null when there is none, changes nothing.
        if (statusBar != fStatusBar) {
            String currentText = null;

            if (fStatusBar != null) {
                // The old bar's text is carried over to the replacement.
                currentText = fStatusBar.getText();
                fSouthPanel.remove(fStatusBar);
            } else if (fSouthPanel == null) {
                // need to create the south panel left and right margins.
                fSouthPanel = new MJPanel(new BorderLayout());

                // The south panel is built once, with the corner grip or a 16-pixel spacer on its
                // east side. It joins the content pane only while the status bar is meant to be
                // visible, so setStatusBarVisible can attach it later.
                if (PlatformInfo.isWindows() && !PlatformInfo.isWindowsXPAppearance()) {
                    fSouthPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
                }

                // Create the corner grip, or a spacer on the Macintosh.
                if (!PlatformInfo.isMacintosh()) {
                    fCornerGrip = new MJCornerGrip();
                    fSouthPanel.add(fCornerGrip, BorderLayout.EAST);
                } else {
                    fSouthPanel.add(new MJPanel() {
                        public Dimension getPreferredSize() {
                            return new Dimension(16, 0);
                        }

                        public Dimension getMinimumSize() {
                            return new Dimension(16, 0);
                        }
                    }, BorderLayout.EAST);
                }

                if (fIsStatusBarVisible) {
                    addSouthPanel();
                }
            }

            fStatusBar = statusBar;

            if (statusBar != null) {
                statusBar.setText(currentText);
                fSouthPanel.add(fStatusBar, BorderLayout.CENTER);
            } else if (fSouthPanel != null) {
                // Passing null drops the panel. A later non-null bar builds a new panel and corner
                // grip.
                removeSouthPanel();
                fSouthPanel = null;
            }
        }
    }

    protected void addSouthPanel() {
        getContentPane().add(fSouthPanel, BorderLayout.SOUTH);
    }

    protected void removeSouthPanel() {
        getContentPane().remove(fSouthPanel);
    }

    /**
     * Access method to retrieve the <code>MJStatusBar</code>. Can be used if
     * additional status bar lables are needed.
     *
     * @return Get the current <code>MJStatusBar</code>, null if not present.
     */
    public MJStatusBar getStatusBar() {
        return fStatusBar;
    }

    /**
     * Determine if a status bar is present for this frame.
     *
     * @return <code>true</code> if a status bar is present.
     */
    public boolean hasStatusBar() {
        return (fStatusBar != null) ? true : false;
    }

    /**
     * Display the specific text in the status bar.
     *
     * @param text the status text to set in the status bar.
     */
    public void setStatusText(final String text) {
        setStatusText(text, false);
    }

    /**
     * Display the specific text in the status bar, optionally forcing the
     * change to take place synchronously.
     *
     * @param text The status text to set in the status bar.
     * @param immediate <code>true</code> if the status text change should
     * occur immediately, <code>false</code> otherwise.
     */
    public void setStatusText(final String text, final boolean immediate) {
        if (fStatusBar != null) {
            fStatusBar.setText(text);
            if (immediate) {
                // Paints synchronously, so the text shows before this call returns.
                fStatusBar.paintImmediately(0, 0, fStatusBar.getWidth(), fStatusBar.getHeight());
            }
        }
    }

    /**
     * Set the visibility of this frame's status bar. Does nothing if the value
     * has not changed.
     *
     * @param b <code>true</code> to show the status bar, <code>false</code>
     * otherwise.
     */
    public void setStatusBarVisible(final boolean b) {
        if (b != fIsStatusBarVisible) {
            // The flag is stored even without a status bar, so a bar set later is shown or hidden
            // to match.
            fIsStatusBarVisible = b;

            // Keeps the toggle action's check state in step when visibility changes from code.
            if (fToggleStatusBarAction != null) {
                fToggleStatusBarAction.setSelected(b);
            }

            if (hasStatusBar()) {
                if (b) {
                    addSouthPanel();
                } else {
                    removeSouthPanel();
                }
            }

            // revalidate and repaint
            invalidate();
            validate();
            repaint();
        }
    }

    /**
     * Queries the visibility of this frame's status bar.
     *
     * @return <code>true</code> if the status bar is visible,
     *         <code>false</code> otherwise.
     */
    public boolean isStatusBarVisible() {
        return fIsStatusBarVisible;
    }

    /**
     * Get the <code>Action</code> for toggling the status bar visibility.
     *
     * @return <code>Action</code> that toggles the status bar visibility.
     */
    public Action getToggleStatusBarAction() {
        if (fToggleStatusBarAction == null) {
            fToggleStatusBarAction = new ToggleStatusBarAction();
        }
        return fToggleStatusBarAction;
    }

    /**
     * Adds the Toolstrip and Quick Access Bar to this container.
     */
    protected void addToolstrip(Toolstrip strip, QuickAccessToolBar quickAccessBar) {
        // Add the Quick Access Bar first.
        addQuickAccessBar(quickAccessBar);

        // Stack the Toolstrip above the toolbar container.
        Box panel = Box.createVerticalBox();
        // addQuickAccessBar has already created fToolBarContainer and placed it at NORTH. Adding
        // it to the box takes it out of the content pane, and the box then takes the NORTH slot.
        panel.add(strip.getComponent());
        panel.add(fToolBarContainer);
        getContentPane().add(panel, BorderLayout.NORTH);

        // Install context menu handler.
        ToolstripContextMenu.install(strip);
    }

    /**
     * Adds the given Quick Access Bar to this window. If non-null, the Quick
     * Access Bar's location will be set as specified in the group's state. If
     * the specified group has no desired location, the "main" DTFrame's
     * location will be used. If both cases are null, the bar is placed to the
     * right of the tabs.
     */
    protected void addQuickAccessBar(QuickAccessToolBar quickAccessToolBar) {
        // Create toolbar container for future use, even if the container isn't
        // used yet.
        if (getToolBarContainer() == null) {
            // Placed at NORTH here. addToolstrip later moves it into its own box below the
            // Toolstrip.
            fToolBarContainer = new DTToolBarContainer();
            getContentPane().add(fToolBarContainer, BorderLayout.NORTH);
        }
        // With toggles off, MenuBarMouseListener also shows no menu bar context menu.
        getToolBarContainer().setOfferToggles(false);

        // Without a bar or a configuration, nothing else is set up. fQuickAccessBar then stays
        // null, and setQuickAccessLocation returns at once.
        if (quickAccessToolBar != null && quickAccessToolBar.getConfiguration() != null) {
            fQuickAccessConfigListener = new QuickAccessConfiguration.ChangeListener() {
                public void configurationChanged(QuickAccessConfiguration.ChangeEvent e) {
                    if (e.getType() == QuickAccessConfiguration.ChangeType.LABEL_VISIBILITY) {
                        // Quick Access Bar height has probably changed, so repack a popup.
                        if (fQuickAccessPopup != null) {
                            fQuickAccessPopup.packPopup();
                        }
                    }
                }
            };
            quickAccessToolBar.getConfiguration().addListener(fQuickAccessConfigListener);

            // Select what targeting context should be used by this frame.
            quickAccessToolBar.setTargetingManager(getTargetingManager());

            applyQuickAccessFilters(quickAccessToolBar);
            // Must be assigned before setQuickAccessLocation, which returns immediately while
            // fQuickAccessBar is null.
            fQuickAccessBar = quickAccessToolBar;

            // The location falls back from the group, to the main frame, to RIGHT_OF_TABS.
            DTToolBarLocation toolbarLocation = null;
            if (getGroup() != null) {
                toolbarLocation = getGroup().getQuickAccessLocation();
            }
            if (toolbarLocation == null && fDesktop.hasMainFrame()) {
                toolbarLocation = fDesktop.getMainFrame().getQuickAccessLocation();
            }
            if (toolbarLocation == null) {
                toolbarLocation = new DTToolBarLocation(DTToolBarLocation.Region.RIGHT_OF_TABS);
            }

            setQuickAccessLocation(toolbarLocation);

            // The context menu lists only SUPPORTED_QUICK_ACCESS_REGIONS. Each region is a
            // checkbox bound to the shared move action, so the current region shows as checked.
            fQuickAccessBar.getComponent().putClientProperty("toolstrip-context-menu-contributor",
                new TSContextMenuContributor() {
                    public void contributeToToolstripContextMenu(JPopupMenu menu, MouseEvent trigger) {
                        JMenu moveToMenu = new MJMenu(fDesktop.getString("menu.MoveQuickAccessToolbar"));
                        for (DTToolBarLocation.Region region : SUPPORTED_QUICK_ACCESS_REGIONS) {
                            moveToMenu.add(new MJCheckBoxMenuItem(getQuickAccessMoveAction(region)));
                        }
                        menu.add(moveToMenu);

                        MJMenuItem customize = new MJMenuItem(fDesktop.getString("menuitem.Customize"));
                        customize.addActionListener(new MJAbstractAction() {
                            @Override
                            public void actionPerformed(final ActionEvent e) {
                                fDesktop.showToolBarCustomizationPanel("QUICK_ACCESS_PANEL");
                            }
                        });
                        menu.add(customize);
                    }
                }
            );

            // Adding or removing tools can change the bar's height, so a popup is repacked.
            fQuickAccessBar.getComponent().addContainerListener(new ContainerListener() {
                public void componentAdded(ContainerEvent e) {
                    refresh();
                }

                public void componentRemoved(ContainerEvent e) {
                    refresh();
                }

                /**
                 * Updates the Quick Access UI on changes to the bar, such as
                 * repacking popups.
                 */
                private void refresh() {
                    // Quick Access Bar height may have changed, so repack a
                    // popup.
                    if (fQuickAccessPopup != null) {
                        fQuickAccessPopup.packPopup();
                    }
                }
            });
        }
    }

    /**
     * Sets whether this Toolstrip should be collapsed.
     */
    protected void setToolstripCollapsed(boolean collapsed) {
        if (fToolstrip != null) {
            fToolstrip.setAttribute(Toolstrip.STATE,
                collapsed ? Toolstrip.State.COLLAPSED : Toolstrip.State.EXPANDED);
        }
    }

    /**
     * Queries whether this Toolstrip is collapsed.
     */
    protected boolean isToolstripCollapsed() {
        // Any state other than EXPANDED, including an unset one, counts as collapsed. Returns
        // false without a Toolstrip.
        return fToolstrip != null &&
            fToolstrip.getAttribute(Toolstrip.STATE) != Toolstrip.State.EXPANDED;
    }

    /**
     * Sets the Quick Access Bar's location, clearing out previously-set
     * locations.
     *
     * @param newLocation The new location of the toolbar.
     */
    protected void setQuickAccessLocation(DTToolBarLocation newLocation) {
        // Abort if the quick access bar isn't being used.
        if (fQuickAccessBar == null) {
            return;
        }

        // Remap any requested "On Title Bar" location to "Right of Tabs."
        if (newLocation != null && newLocation.getRegion() == DTToolBarLocation.Region.ON_TITLE_BAR) {
            // The remap happens before the comparison with the old region. So asking for
            // ON_TITLE_BAR while the bar is at RIGHT_OF_TABS leaves it where it is.
            newLocation = new DTToolBarLocation(DTToolBarLocation.Region.RIGHT_OF_TABS);
        }

        // Remove the old toolbar location if it has changed.
        if (fQuickAccessLocation != null &&
            (newLocation == null || fQuickAccessLocation.getRegion() != newLocation.getRegion())) {

            if (fQuickAccessLocation.getRegion() == DTToolBarLocation.Region.RIGHT_OF_TABS ||
                fQuickAccessLocation.getRegion() == DTToolBarLocation.Region.LEFT_OF_TABS) {
                if (fToolstrip != null) {
                    fToolstrip.removeTabNeighbor(
                        (JComponent)fQuickAccessBar.getComponent().getParent());
                } else {
                    if (fQuickAccessLocation.getRegion() == DTToolBarLocation.Region.RIGHT_OF_TABS) {
                        getToolBarContainer().removeRightCorner(fQuickAccessBar.getComponent());
                        // Without a Toolstrip, RIGHT_OF_TABS also added a spacer toolbar. It is
                        // cleared here together with every other toolbar in the container.
                        getToolBarContainer().removeAllToolBars();
                   } else {
                        getToolBarContainer().removeToolBar(
                            "quickaccesstoolbar",
                            fDesktop.getString("label.QuickAccessToolbar"));
                    }
                }
            } else if (fQuickAccessLocation.getRegion() == DTToolBarLocation.Region.BELOW_TOOLSTRIP) {
                getToolBarContainer().removeToolBar(
                    "quickaccesstoolbar",
                    fDesktop.getString("label.QuickAccessToolbar"));
            } else if ((fQuickAccessLocation.getRegion() == DTToolBarLocation.Region.ON_TITLE_BAR ||
                fQuickAccessLocation.getRegion() == DTToolBarLocation.Region.FLOATING) &&
                fQuickAccessPopup != null) {
                fQuickAccessPopup.hidePopupImmediately();
                fQuickAccessPopup = null;
            }
            // Cleared so that the placement branch below runs for the new region.
            fQuickAccessLocation = null;
        }

        // If the new location is null, the quick access bar is no longer being
        // managed by this DTFrame.
        if (newLocation == null) {
            return;
        }

        // Reached only for a first placement or a changed region. The same region goes to the else
        // branch.
        if (fQuickAccessLocation == null) {
            fQuickAccessBarContainer.setOpaque(false);
            // The growth end is LEFT only for RIGHT_OF_TABS and RIGHT for every other region.
            fQuickAccessBar.setGrowthEnd(newLocation.getRegion() == DTToolBarLocation.Region.RIGHT_OF_TABS ?
                SwingConstants.LEFT : SwingConstants.RIGHT);

            if (newLocation.getRegion() == DTToolBarLocation.Region.RIGHT_OF_TABS) {

                if (fToolstrip != null) {
                    // In order to place the Quick Access Bar to the right of
                    // the tabs, existing panels need to be re-added.
                    JComponent[] right = fToolstrip.getTabNeighbors(SwingConstants.RIGHT);
                    // The existing right neighbors are removed and then added back after the bar's
                    // container. This way the container is added ahead of them.
                    for (JComponent component : right) {
                        fToolstrip.removeTabNeighbor(component);
                    }

                    QuickAccessWrapper wrapper = new QuickAccessWrapper(fQuickAccessBar.getComponent());
                    fQuickAccessBarContainer.add(wrapper, BorderLayout.EAST);
                    fToolstrip.addTabNeighbor(fQuickAccessBarContainer, SwingConstants.RIGHT);

                    for (JComponent component : right) {
                        fToolstrip.addTabNeighbor(component, SwingConstants.RIGHT);
                    }
                } else {
                    getToolBarContainer().addRightCorner(fQuickAccessBar.getComponent(), 0);

                    // Add an empty, non-floatable toolbar as well.
                    MJToolBar spacerBar = new MJToolBar();
                    spacerBar.setFloatable(false);
                    getToolBarContainer().addToolBar(spacerBar, "");
                }
            } else if (newLocation.getRegion() == DTToolBarLocation.Region.LEFT_OF_TABS) {
                if (fToolstrip != null) {
                    // Wrap the Quick Access Bar so that it grows to the right.
                    QuickAccessWrapper wrapper = new QuickAccessWrapper(fQuickAccessBar.getComponent(),
                        SwingConstants.RIGHT);
                    fQuickAccessBarContainer.add(wrapper, BorderLayout.EAST);
                    fToolstrip.addTabNeighbor(fQuickAccessBarContainer, SwingConstants.LEFT);
                } else {
                    getToolBarContainer().addToolBar(
                        fQuickAccessBar.getComponent(),
                        "quickaccesstoolbar",
                        fDesktop.getString("label.QuickAccessToolbar"),
                        true);
                }
            } else if (newLocation.getRegion() == DTToolBarLocation.Region.BELOW_TOOLSTRIP) {

                getToolBarContainer().addToolBar(
                    fQuickAccessBar.getComponent(),
                    "quickaccesstoolbar",
                    fDesktop.getString("label.QuickAccessToolbar"),
                    true);

            } else if (newLocation.getRegion() == DTToolBarLocation.Region.ON_TITLE_BAR ||
                newLocation.getRegion() == DTToolBarLocation.Region.FLOATING) {
                // popupLocation is a final copy because newLocation is reassigned above and so
                // cannot be captured by the anonymous listener.
                final boolean isFloating = newLocation.getRegion() == DTToolBarLocation.Region.FLOATING;
                final DTToolBarLocation popupLocation = newLocation;
                // Create the popup window.
                fQuickAccessPopup = new JidePopup();
                fQuickAccessPopup.setOwner(this);
                fQuickAccessPopup.setPopupBorder(BorderFactory.createEmptyBorder());
                fQuickAccessPopup.setContentPane(fQuickAccessBar.getComponent());
                fQuickAccessPopup.setResizable(false);
                fQuickAccessPopup.setMovable(isFloating);
                if (isFloating) {
                    fQuickAccessPopup.setGripperLocation(SwingConstants.WEST);
                }
                fQuickAccessPopup.setName("QuickAccessToolbarPopup");
                fQuickAccessPopup.setAttachable(true);
                fQuickAccessPopup.setDetached(false);
                fQuickAccessPopup.setTransient(false);
                fQuickAccessPopup.putClientProperty("windowOpacity", 0.8f);
                fQuickAccessPopup.setDefaultMoveOperation(1);

                // The popup is placed relative to the frame's screen position. For a frame that is
                // not yet visible, showing waits for windowOpened, and that listener removes
                // itself after one use.
                if (!isVisible()) {
                    // Show the popup once the frame has opened.
                    addWindowListener(new WindowAdapter() {
                        @Override
                        public void windowOpened(final WindowEvent e) {
                            Point p = getQuickAccessScreenLocation(popupLocation.getX(), popupLocation.getY());
                            fQuickAccessPopup.showPopup(p.x, p.y, DTFrame.this);
                            removeWindowListener(this);
                        }
                    });
                } else {
                    Point p = getQuickAccessScreenLocation(newLocation.getX(), newLocation.getY());
                    fQuickAccessPopup.showPopup(p.x, p.y, DTFrame.this);
                }

                // Only a floating popup is movable. Its moves are written back into the current
                // location object.
                if (isFloating) {
                    // Record the popup's location in the DTToolBarLocation
                    // whenever it moves.
                    fQuickAccessPopup.addComponentListener(new ComponentAdapter() {
                        @Override
                        public void componentMoved(ComponentEvent e) {
                            recordQuickAccessPopupLocation();
                        }
                    });
                }
            }
        } else {
            // fQuickAccessLocation was present and is of the same type as
            // newLocation. Just update the coordinates if needed.
            if (fQuickAccessLocation.getRegion() == DTToolBarLocation.Region.FLOATING &&
                !fQuickAccessLocation.equals(newLocation) && fQuickAccessPopup != null) {
                // With the same region, only a floating bar whose coordinates differ is moved.
                // Other regions are left untouched.
                Point p = getQuickAccessScreenLocation(newLocation.getX(), newLocation.getY());
                fQuickAccessPopup.setLocation(p.x, p.y);
            }
        }

        // The caller's object is kept, not a copy, unless it was remapped above. A floating popup
        // later writes its moves into it.
        fQuickAccessLocation = newLocation;

        // Refreshes the check state of every cached move action.
        for (QuickAccessMoveAction action : fQuickAccessMoveActionMap.values()) {
            action.update();
        }
    }

    /**
     * @return The location of the Quick Access Bar.
     */
    public DTToolBarLocation getQuickAccessLocation() {
        return fQuickAccessLocation;
    }

    private Point getQuickAccessScreenLocation(int x, int y) {
        // Integer.MAX_VALUE on either axis selects a default offset instead of a stored one.
        // updateQuickAccessBarLocation passes it for both axes. Example: a maximized frame on
        // Windows with the non-classic appearance gives (150, 4 + 3) = (150, 7), which is then
        // converted from frame to screen coordinates.
        if (x == Integer.MAX_VALUE) {
            x = 150;
        }
        if (y == Integer.MAX_VALUE) {
            if (PlatformInfo.isWindowsClassicAppearance()) {
                y = 0;
            } else if (PlatformInfo.isWindows()) {
                y = 4;
            } else {
                y = 2;
            }

            // Maximized windows get a small extra offset.
            if ((getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH) {
                y += 3;
            }
        }
        Point p = new Point(x, y);
        SwingUtilities.convertPointToScreen(p, this);
        return p;
    }

    /**
     * Records the location of the floating Quick Access Bar popup.
     */
    private void recordQuickAccessPopupLocation() {
        if (fQuickAccessPopup != null && fQuickAccessLocation != null &&
            fQuickAccessLocation.getRegion() == DTToolBarLocation.Region.FLOATING) {
            Point p = fQuickAccessPopup.getPopupBounds().getLocation();
            // Stored relative to the frame, the same space that getQuickAccessScreenLocation
            // converts from.
            SwingUtilities.convertPointFromScreen(p, this);
            fQuickAccessLocation.setLocation(p.x, p.y);
        }
    }

    /**
     * This method gets called after the Quick Access toolbar has been moved
     * by a move action. It can be overridden.
     */
    protected void quickAccessToolBarMoved() {
    }

    /**
     * Returns the <code>Action</code> associated with moving the quick access
     * toolbar to the specified location.
     */
    public Action getQuickAccessMoveAction(DTToolBarLocation.Region location) {
        // One action is cached per region, so every menu item for a region shares one selected
        // state. setQuickAccessLocation updates them all.
        QuickAccessMoveAction action = fQuickAccessMoveActionMap.get(location);
        if (action == null) {
            action = new QuickAccessMoveAction(location);
            fQuickAccessMoveActionMap.put(location, action);
        }
        return action;
    }

    /**
     * Only show tools that are from "our" context (group) or from the
     * main frame.
     */
    private class QuickAccessBarContextFilter implements Predicate<TSToolPath> {

        public boolean accept(TSToolPath path) {
            // The main frame accepts every tool. Otherwise a tool passes if it has no context or
            // the frame has no group. Any other tool must name this frame's group.
            return isMainFrame()
                || path.getContextName() == null
                || getGroup() == null
                || path.getContextName().equals(getGroup().getName());
        }
    }

    /**
     * Set the relevant filters on the quick access toolbar. This consists
     * of the Desktop's filter, the context filter and the group filter.
     *
     * @param toolBar The top Quick Access Toolbar.
     */
    private void applyQuickAccessFilters(QuickAccessToolBar toolBar) {
        Predicate<TSToolPath> finalFilter;

        // Filter supplied by the Desktop for this frame.
        Predicate<TSToolPath> onDiskRestoresFilter = fDesktop.getQuickAccessConfigurationFilter(this);

        // Filter out items that are invalid for the current frame
        Predicate<TSToolPath> contextFilter = new QuickAccessBarContextFilter();

        // Also use the one from the current group.
        Predicate<TSToolPath> groupFilter = (getGroup() == null) ? null :
            getGroup().getQuickAccessToolBarFilter();

        // A tool must pass all three filters. groupFilter is null when the frame has no group.
        finalFilter = new AllPredicate<TSToolPath>(onDiskRestoresFilter,
                                                   contextFilter,
                                                   groupFilter);

        toolBar.setFilter(finalFilter);
    }

    /**
     * @return The toolbar container, or null if none has been created.
     */
    protected DTToolBarContainer getToolBarContainer() {
        return fToolBarContainer;
    }

    /**
     * Returns the actions button.
     */
    protected JButton getActionsButton() {
        return fActionsButton;
    }

    /**
     * Add the <code>DTClient</code> to this Frame. This method places a
     * property listener on the client; subclasses update the UI in their
     * overrides.
     *
     * @param client <code>DTClient</code> to add
     * @param location <code>DTLocation</code> to use for addition
     */
    public void addClient(final DTClient client, final DTLocation location) {

        // Add as a property listener.
        client.addPropertyListener(this);
    }

    /**
     * Add the <code>DTClient</code> to this Frame as hidden.
     *
     * @param client <code>DTClient</code> to add.
     * @param location <code>DTLocation</code> to use for addition.
     */
    public void addClientHidden(final DTClient client, final DTLocation location) {
        client.setHidden(true);

        // Add as a property listener.
        addClient(client, location);
    }

    /**
     * Remove the <code>DTClient</code> from this Frame. Override to provide
     * cleanup immediately prior to removing the class.
     *
     * @param client The <code>DTClient</code> to remove.
     */
    public void removeClient(final DTClient client) {
        final DTLocation location = client.getLocation();

        // The client must currently be located in this frame. With assertions disabled this is not
        // checked.
        assert location != null 
               && location.getFrame() == this;
        
        location.setFrame(null);
        client.removePropertyListener(this);
    }

    /**
     * Returns whether this frame is active.
     *
     * @return <code>true</code> value of <code>isActive</code>.
     */
    public boolean isSelected() {
        return isActive();
    }

    public void setSelected(boolean selected) {
        if (selected == true) {
            toFront();
        } else {
            toBack();
        }
    }

    /**
     * Always returns false for <code>DTFrame</code>, since frames
     * already maintain their own content panes.
     *
     * @return <code>false</code>
     */
    public boolean isConsideringSelection() {
        return false;
    }

    /**
     * Since frames maintain their own content panes, this is considered an
     * <code>UnsupportedOperationException</code>.
     */
    public void setConsideringSelection(final boolean b) {
        throw new UnsupportedOperationException();
    }

    public void propertyChange(final PropertyChangeEvent event) {
    }

    /**
     * Disposes of fields/listeners etc so that memory leaks are minimized. Calls
     * the super class <code>dispose()</code> method when completed.
     */
    public void dispose() {
        // A temporary dispose skips all teardown and keeps the desktop registration, menus and
        // listeners.
        if (fIsTemporaryDispose) {
            super.dispose();
            return;
        }
        // State is saved first, while the menus, status bar and Toolstrip still exist.
        saveState();

        if (fDesktop != null) {
            fDesktop.removeFrame(this);
        }

        // Cancel any pending menu update.
        if (fPendingMenuBarUpdate != null) {
            // Stopping the timer keeps updateMenuBar from running after the frame is torn down.
            fPendingMenuBarUpdate.cancel();
            fPendingMenuBarUpdate = null;
        }

        // If this frame has a DTMenuBar, dispose the menu bar.
        final JMenuBar jm = getJMenuBar();
        if (jm instanceof DTMenuBar) {
            ((DTMenuBar) jm).dispose();
        }

        // Going through setJMenuBar also detaches the menu bar mouse listener.
        setJMenuBar(null);

        if (fStatusBar != null) {
            fSouthPanel.remove(fStatusBar);
        }

        if (fWindowMenu != null)
            fWindowMenu.dispose();
        if (fDesktopMenu != null)
            fDesktopMenu.dispose();

        fWindowMenu = null;
        fDesktopMenu = null;

        final Container container = getContentPane();
        container.removeAll();

        // Dispose of any global Toolstrip tabs.
        if (fToolstrip != null) {
            // Only global tabs are disposed here. Custom tabs are not.
            for (Iterator iterator = fToolstrip.getModel().iterator(); iterator.hasNext();) {
                ToolstripTab tab = (ToolstripTab)iterator.next();
                if (tab.getAttribute(DTToolstripFactory.IS_GLOBAL_TAB).booleanValue()) {
                    TSFactory.disposeTab(tab);
                }
            }
        }

        if (fQuickAccessBar != null) {
            if (fQuickAccessConfigListener != null) {
                // addQuickAccessBar keeps only a bar whose configuration was non-null.
                fQuickAccessBar.getConfiguration().removeListener(fQuickAccessConfigListener);
            }

            fQuickAccessBar.dispose();
        }

        try {
            // An IllegalStateException from the superclass is swallowed. The rest of the teardown
            // has already run by then.
            super.dispose();
        } catch (IllegalStateException ill) {
            // Ignored.
        }
    }

    /**
     * Public no-argument constructor required by Externalizable. fDesktop stays null and no
     * listeners are installed.
     */
    public DTFrame() {
    }

    /**
     * No-op.
     *
     * @throws IOException the IOException
     */
    public void writeExternal(final ObjectOutput out) throws IOException {

    }

    /**
     * No-op.
     *
     * @param in Input to read frame state from.
     * @throws IOException            Thrown when an IOException occurs.
     * @throws ClassNotFoundException Thrown when attempting to read a class that isn't present.
     */
    public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
    }

    /**
     * Remember current window and tab states, and physical layout within its
     * parent group. Subclasses implement to affect preferences.
     */
    void saveState() {
    }

    /**
     * Creates the root pane for this frame.
     *
     * @return the root pane reference.
     */
    protected JRootPane createRootPane() {
        return new DTRootPane();
    }

    /**
     * Notify that the main matlab frame has been created.
     */
    protected void mainFrameCreated() {
        if (fDesktopMenu != null) {
            fDesktopMenu.mainFrameCreated();
        }

        final JMenuBar jmenubar = getJMenuBar();
        if (jmenubar instanceof DTMenuBar) {
            ((DTMenuBar) jmenubar).mainFrameCreated();
        }
    }

    /**
     * Notify that the main matlab frame has been destroyed.
     */
    protected void mainFrameDestroyed() {
        if (fDesktopMenu != null) {
            fDesktopMenu.mainFrameDestroyed();
        }

        final JMenuBar jmenubar = getJMenuBar();
        if (jmenubar instanceof DTMenuBar) {
            ((DTMenuBar) jmenubar).mainFrameDestroyed();
        }
    }

    /**
     * Returns the <code>DTFloatingLocation</code> to be updated when some change
     * has occurred (movement or resizing). By default no location is returned.
     * Subclasses must override and return their floating location.
     *
     * @return The floating <code>DTLocation</code> if it should be updated.
     */
    protected DTFloatingLocation getLocationToUpdate() {
        return null;
    }

    /**
     * This class captures updates to frame maximization and iconification to
     * maintain a current value on the appropriate <code>DTFloatingLocation</code>.
     */
    private class LocationTracker extends WindowAdapter implements ComponentListener {

        /** Last non-maximized frame position, used to restore it after a maximized restore. */
        Point iSavePosition = new Point(Integer.MIN_VALUE, Integer.MIN_VALUE);

        /**
         * All updates go to getLocationToUpdate. With its default null, this tracker only re-shows
         * the quick access popup on deiconify.
         */
        @Override
        public void windowIconified(final WindowEvent e) {
            final DTFloatingLocation loc = getLocationToUpdate();
            if (loc != null) {
                loc.setMinimized(true);
            }
        }

        @Override
        public void windowDeiconified(final WindowEvent e) {
            final DTFloatingLocation loc = getLocationToUpdate();
            if (loc != null) {
                loc.setMinimized(false);
            }

            // Shows the popup again at its stored frame-relative position.
            if (fQuickAccessPopup != null && fQuickAccessLocation != null) {
                Point p = getQuickAccessScreenLocation(fQuickAccessLocation.getX(), fQuickAccessLocation.getY());
                fQuickAccessPopup.showPopup(p.x, p.y, DTFrame.this);
            }
        }

        @Override
        public void windowStateChanged(final WindowEvent e) {
            final DTFloatingLocation loc = getLocationToUpdate();

            if (loc != null) {
                final int state = getExtendedState();
                // A state of -1 or any iconified state counts as not maximized.
                final boolean maximized = state != -1
                                          && (state & Frame.ICONIFIED) != Frame.ICONIFIED
                                          && (state & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;

                // If the recorded location matches the frame's location,
                // restore the saved position.
                if (maximized) {
                    // Integer.MIN_VALUE in iSavePosition marks that no position is saved. If the
                    // location still holds the frame's current coordinates, it is put back to the
                    // last position saved by componentMoved, and the saved value is then used up.
                    if (loc.getFrameX() == getX() && loc.getFrameY() == getY()
                        && iSavePosition.x != Integer.MIN_VALUE) {

                        loc.setFrameLocation(iSavePosition.x, iSavePosition.y);

                        // Invalidate saved position after move to avoid
                        // affecting any future windowStateChanges.
                        iSavePosition.x = iSavePosition.y = Integer.MIN_VALUE;
                    }
                }

                if (maximized != loc.isMaximized()) {
                    loc.setMaximized(maximized);
                    // A title-bar popup is placed again whenever the maximized state flips.
                    updateQuickAccessBarLocation();
                }

                // Record the maximized frame's location.
                if (maximized) {
                    loc.setFrameLocation(getX(), getY());
                }
            }
        }

        @Override
        public void componentMoved(ComponentEvent e) {
            final DTFloatingLocation loc = getLocationToUpdate();
            if (loc != null) {
                final boolean maximized = (getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;

                if (!maximized) { // Save the last non-maximized position.
                    // The location's coordinates are copied before setFrameBounds overwrites them,
                    // so iSavePosition holds the position from before this move.
                    iSavePosition.x = loc.getFrameX();
                    iSavePosition.y = loc.getFrameY();
                }
                if (maximized != loc.isMaximized()) {
                    loc.setMaximized(maximized);
                    updateQuickAccessBarLocation();
                }
                loc.setFrameBounds(getX(), getY(), getWidth(), getHeight());
                // Visibility is recorded against the virtual screen bounds after every move and
                // resize.
                loc.recordVisibility(WindowUtils.getVirtualScreenBounds());
            }
        }

        @Override
        public void componentResized(ComponentEvent e) {
            final DTFloatingLocation loc = getLocationToUpdate();
            if (loc != null) {
                final boolean maximized = (getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
                if (maximized != loc.isMaximized()) {
                    loc.setMaximized(maximized);
                    updateQuickAccessBarLocation();
                }
                loc.setFrameBounds(getX(), getY(), getWidth(), getHeight());
                loc.recordVisibility(WindowUtils.getVirtualScreenBounds());
            }
        }

        @Override
        public void componentShown(ComponentEvent e) { }

        @Override
        public void componentHidden(ComponentEvent e) { }

        /**
         * If the Quick Access Bar is attached to the title bar, show it again
         * in its relative position.
         */
        private void updateQuickAccessBarLocation() {
            if (fQuickAccessPopup != null && fQuickAccessLocation != null &&
                fQuickAccessLocation.getRegion() == DTToolBarLocation.Region.ON_TITLE_BAR)  {
                Point p = getQuickAccessScreenLocation(Integer.MAX_VALUE, Integer.MAX_VALUE);
                fQuickAccessPopup.showPopup(p.x, p.y, DTFrame.this);
            }
        }
    }

    class MenuBarMouseListener extends MouseAdapter {
        /**
         * isPopupTrigger is set on press on some platforms and on release on others, so both
         * events are checked.
         */
        @Override
        public void mousePressed(MouseEvent e) {
            // Invoking a contextual menu on the menu bar
            checkContextTrigger(e);
            // On a popup precursor the press is consumed and the selection cleared, so no menu
            // stays selected.
            if (MJUtilities.isPopupPrecursor(e)) {
                e.consume();
                MenuSelectionManager.defaultManager().clearSelectedPath();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Check for context menu request
            checkContextTrigger(e);
        }
            
        void checkContextTrigger(MouseEvent evt) {
            // Show the context menu on a popup trigger.
            if (evt.isPopupTrigger()) {
                Component src = evt.getComponent();
                Point pt = evt.getPoint();

                // Menus report the point relative to the menu; use the menu bar.
                Component comp = ((src instanceof JMenuBar) ? src : src.getParent());
                pt = ((src instanceof JMenuBar) ? pt : SwingUtilities.convertPoint(src, pt, comp));

                // Only show the menu if the point lies within the menu bar.
                if (comp.contains(pt)) {
                    // A trigger outside the bar's bounds shows nothing and is not consumed.
                    showContextMenu(evt);
                    evt.consume();
                }
            }
        }

        private void showContextMenu(MouseEvent evt) {
            DTToolBarContainer container = getToolBarContainer();
            // No menu is shown when the container offers no toggles, as after addQuickAccessBar
            // turned them off.
            if (container != null && container.offerToggles()) {
                MJPopupMenu popup = new MJPopupMenu();
                popup.setCleanupUponClose(true);
                for (Action a : container.getContextToggleActions()) {
                    popup.add(new MJCheckBoxMenuItem(a));
                }
                // An empty popup is not shown.
                if (popup.getComponentCount() > 0) {
                    Component src = (Component) evt.getSource();
                    Point pt = evt.getPoint();
                    if (src instanceof JMenu) {
                        src = src.getParent();
                        pt = SwingUtilities.convertPoint((Component) evt.getSource(), pt, src);
                    }
                    popup.show(src, pt.x, pt.y);
                }
            }
        }
    }

    /**
     * Static implementation of <code>ChangeListener</code>
     * that watches the default <code>MenuSelectionManager</code>
     * for changes and correctly sets the status text.
     */
    private static class MenuToStatusBarBridge
        implements ChangeListener {

        /**
         * A single instance, registered in the static initializer, serves all frames. It keeps the
         * last frame it wrote to until the selection moves elsewhere.
         */
        private DTFrame iLastFrame;

        /**
         * Called when the <code>MenuSelectionManager</code> changes.
         *
         * @param evt <code>ChangeEvent</code> object.
         */
        public void stateChanged(ChangeEvent evt) {
            String statusText = null;
            DTFrame frame = null;

            // Use the last element of the selected path if it is a
            // JMenuItem.
            final MenuElement[] elements =
                MenuSelectionManager.defaultManager().getSelectedPath();
            
            if ((elements != null) && (elements.length > 0)) {
                // Only the deepest selected element is used.
                MenuElement e = elements[elements.length-1];
                if (e instanceof JMenuItem) {
                    final Action action = ((JMenuItem) e).getAction();
                    if (action != null) {
                        // StatusText must hold a String, or the cast fails.
                        statusText = (String) action.getValue("StatusText");
                    }
                    frame = DTFrame.getAncestorFrame(e.getComponent());
                }
                
            }

            // Clear the previous status text from the status bar
            // from which it was set if the frames are different.
            if ((iLastFrame != null) && (frame != iLastFrame)) {
                // Moving to another frame, or to no menu item, clears the old frame's text.
                iLastFrame.setStatusText(null);
                iLastFrame = null;
            }
            
            // Set the status text in the status bar of the frame
            // from which it came.  Preserve a reference to that
            // frame so that it may be cleared if/when the next
            // frame gets a new status text.
            if ((frame != null) && (statusText != null)) {
                // A menu item without StatusText leaves the current text in place.
                frame.setStatusText(statusText);
                iLastFrame = frame;
            }
        }
    }

    /**
     * This action toggles the status bar visibility by calling <code>setStatusBarVisible</code>.
     */
    class ToggleStatusBarAction extends MJAbstractAction {
        public ToggleStatusBarAction() {
            super(getDesktop().getString("menuitem.StatusBar"));
            setComponentName("ToggleStatusBar");
            setSelected(fIsStatusBarVisible);
        }

        public void actionPerformed(final ActionEvent e) {
            // The event source must be an AbstractButton. Its selected state, not the action's,
            // decides visibility.
            final AbstractButton button = (AbstractButton) e.getSource();
            setStatusBarVisible(button.isSelected());
        }
    }

    /**
     * Moves the quick access bar to a given region.
     */
    private class QuickAccessMoveAction extends MJAbstractAction {
        private final DTToolBarLocation.Region iToRegion;

        private QuickAccessMoveAction(DTToolBarLocation.Region toRegion) {
            // The label key is built from the region name lower-cased with Locale.ENGLISH.
            // RIGHT_OF_TABS therefore always looks up Tool.right_of_tabs.Label, whatever the
            // default locale.
            super(fDesktop.getString(
                "Tool." + toRegion.toString().toLowerCase(Locale.ENGLISH) + ".Label"));
            setComponentName(toRegion.toString());
            iToRegion = toRegion;
            update();
        }

        private void update() {
            // False while no location is set.
            setSelected(fQuickAccessLocation != null &&
                iToRegion == fQuickAccessLocation.getRegion());
        }

        public void actionPerformed(ActionEvent e) {
            setQuickAccessLocation(new DTToolBarLocation(iToRegion));
            quickAccessToolBarMoved();
        }
    }
}
