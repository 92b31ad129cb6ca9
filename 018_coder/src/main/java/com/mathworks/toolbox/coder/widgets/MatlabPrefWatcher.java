/*
 * Keeps Swing components and registered callbacks in step with the MATLAB color and font
 * preferences. Preference listeners stay attached to ColorPrefs, Prefs and FontPrefs only while at
 * least one general watcher exists or one managed component is showing. Each change is re-posted
 * to the event dispatch thread and fanned out through a proxy multicaster to every general watcher
 * and to the watcher of every active WatchContext. A WatchContext holds its component weakly,
 * follows when that component starts or stops showing, and by default applies the foreground,
 * background and text font to the component and, when it is recursive, to the descendants a
 * WatchPredicate accepts. Each new watcher is first given the current values, and a static watcher
 * caches them for the static getters.
 */
package com.mathworks.toolbox.coder.widgets;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;
import com.mathworks.util.tree.TreeUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

public final class MatlabPrefWatcher {

    /**
     * One listener serves every color key registered in setEnabled. It dispatches on the
     * preference key, so a single instance can be added and removed for all of those keys.
     */
    private static final PrefListener COLOR_PREF_LISTENER = createColorPrefListener();
    private static final FontListener TEXT_FONT_PREF_LISTENER = createTextFontPrefListener();
    private static final FontListener CODE_FONT_PREF_LISTENER = createCodeFontListener();
    /**
     * Proxy that implements PrefWatcher and forwards each call to the list that getObservers
     * builds at call time, so watchers added later still receive events.
     */
    private static final PrefWatcher MULTICASTER = createMulticaster();
    /**
     * Holds the WatchContexts whose component is currently showing. Together with
     * GENERAL_WATCHERS, it decides whether the preference listeners stay attached.
     */
    private static final Collection<WatchContext> ALL_CONTEXTS = new HashSet<WatchContext>();
    private static final Collection<PrefWatcher> GENERAL_WATCHERS = new LinkedList<PrefWatcher>();
    /**
     * Windows waiting to be revalidated when next activated. The weak keys let a window drop out
     * without explicit removal, and the set's add result ensures the refresh listener is added
     * only once per pending window.
     */
    private static final Set<Window> VALIDATES_ON_ACTIVE = Collections.newSetFromMap(new WeakHashMap<Window, Boolean>());
    private static final WindowListener WINDOW_REFRESH_LISTENER = createWindowRefreshListener();
    /**
     * Maps each MatlabColor's preference key to its enum value. It is used both to register
     * listeners and to turn change events back into MatlabColor callbacks.
     */
    private static final Map<String, ColorPrefs.MatlabColor> MATLAB_COLOR_MAPPINGS = initColorMappings();

    /**
     * Used when recursive is true and no custom predicate is given: recurse into, and restyle,
     * every descendant.
     */
    private static final WatchPredicate PASSTHROUGH_RECURSION_PREDICATE = new WatchPredicate() {
        public boolean acceptRecursion(final Component component) {
            return true;
        }

        public boolean acceptPrefChanges(final Component component) {
            return true;
        }
    };

    /**
     * Whether the preference listeners are attached. It is read and written only inside methods
     * synchronized on the class.
     */
    private static boolean sEnabled = false;

    /**
     * Cached values, written by the static watcher below and readable from any thread; volatile
     * makes each write visible to readers without locking.
     */
    private static volatile Color sMatlabForeground = null;
    private static volatile Color sMatlabBackground = null;
    private static volatile Color sMatlabForegroundSelected = null;
    private static volatile Color sMatlabBackgroundSelected = null;
    private static volatile Color sMatlabHyperlinkColor = null;
    private static volatile Color sErrorColor = null;
    private static volatile Color sWarningColor = null;
    private static volatile Font sMatlabCodeFont = null;
    private static volatile Font sMatlabTextFont = null;

    /**
     * Consulted only for recursive contexts. For a non-recursive context, isAcceptComponent
     * returns true without calling it, and no descendant walk takes place.
     */
    public interface WatchPredicate {
        /**
         * Whether or not we should recurse into this component.
         */
        boolean acceptRecursion(Component component);
        /**
         * Whether or not this component should be notified of colour and font changes.
         * Synonymous to whether or not this component should actually be *modified* when
         * it *is* notified.
         */
        boolean acceptPrefChanges(Component component);
    }

    /**
     * Change events reach watchers on the event dispatch thread, while the initial values pushed
     * at registration arrive on the registering thread. useSystemColorsChanged fires only on a
     * change and is never part of that initial push.
     */
    public interface PrefWatcher {
        void textColorChanged(Color color);
        void backgroundColorChanged(Color color);
        void matlabColorChanged(ColorPrefs.MatlabColor color);
        void hyperlinkColorChanged(Color color);
        void textFontChanged(Font font);
        void codeFontChanged(Font font);
        void useSystemColorsChanged(boolean useSystem);
    }

    private MatlabPrefWatcher() {}

    public static Color getForeground() {
        return sMatlabForeground;
    }

    public static Color getBackground() {
        return sMatlabBackground;
    }

    public static Color getSelectedForeground() {
        return sMatlabForegroundSelected;
    }

    public static Color getSelectedBackground() {
        return sMatlabBackgroundSelected;
    }

    public static Color getBackground(final boolean isSelected) {
        return isSelected ? getSelectedBackground() : getBackground();
    }

    public static Color getForeground(final boolean isSelected) {
        return isSelected ? getSelectedForeground() : getForeground();
    }

    public static Color getHyperlinkColor() {
        return sMatlabHyperlinkColor;
    }

    public static Color getErrorColor() {
        return sErrorColor;
    }

    public static Color getWarningColor() {
        return sWarningColor;
    }

    public static Font getTextFont() {
        return sMatlabTextFont;
    }

    public static Font getCodeFont() {
        return sMatlabCodeFont;
    }

    static {
        // This block must stay below the field initializers above. It calls addPrefWatcher, which
        // fills the cached values and sets sEnabled, and initializers placed after it would reset
        // them to null and false. The anonymous watcher is never removed, so GENERAL_WATCHERS
        // stays non-empty and the listeners remain attached once the class is loaded.
        addPrefWatcher(new PrefWatcherAdapter() {
            @Override public void textColorChanged(final Color color) {
                sMatlabForeground = color;
                // The selected foreground is reread from ColorUtils, not derived from the new text
                // color.
                sMatlabForegroundSelected = ColorUtils.getSelectionForegroundColor();
            }

            @Override public void backgroundColorChanged(final Color color) {
                sMatlabBackground = color;
                sMatlabBackgroundSelected = ColorUtils.getSelectionBackgroundColor();
            }

            @Override public void hyperlinkColorChanged(final Color color) {
                sMatlabHyperlinkColor = color;
            }

            @Override public void textFontChanged(final Font font) {
                sMatlabTextFont = font;
            }

            @Override public void codeFontChanged(final Font font) {
                sMatlabCodeFont = font;
            }

            // Only the command-window error and warning colors are cached; the other MatlabColor
            // values are ignored here.
            @Override public void matlabColorChanged(final ColorPrefs.MatlabColor color) {
                if (color.equals(ColorPrefs.MatlabColor.CW_ERROR)) {
                    sErrorColor = color.getPreferredColor();
                }
                else if (color.equals(ColorPrefs.MatlabColor.CW_WARNING)) {
                    sWarningColor = color.getPreferredColor();
                }
            }
        });
    }

    /**
     * Adds the watcher and gives it the current values synchronously on the caller's thread.
     * Preference listeners are attached if this is the first watcher of either kind.
     */
    public static synchronized void addPrefWatcher(final PrefWatcher prefWatcher) {
        GENERAL_WATCHERS.add(prefWatcher);
        initToCurrentPrefs(prefWatcher);
        enableOrDisable();
    }

    /**
     * Removing the last general watcher while no context is showing detaches every preference
     * listener.
     */
    public static synchronized void removePrefWatcher(final PrefWatcher prefWatcher) {
        GENERAL_WATCHERS.remove(prefWatcher);
        enableOrDisable();
    }

    /**
     * Non-recursive by default. A null prefWatcher makes the context create its own watcher, which
     * sets the foreground, background and text font.
     */
    public static void manageComponent(final JComponent component) {
        manageComponent(component, false);
    }

    public static void manageComponent(final JComponent component, final boolean recursive) {
        manageComponent(component, null, recursive);
    }

    public static void manageComponent(final JComponent component, @Nullable final PrefWatcher prefWatcher, final WatchPredicate recursionPredicate) {
        doManageComponent(component, prefWatcher, recursionPredicate);
    }

    /**
     * A false value passes a null predicate, and a null predicate is what makes a WatchContext
     * non-recursive.
     */
    public static void manageComponent(final JComponent component, @Nullable final PrefWatcher prefWatcher, final boolean recursive) {
        doManageComponent(component, prefWatcher, recursive ? PASSTHROUGH_RECURSION_PREDICATE : null);
    }

    /**
     * The new WatchContext is not stored here. It adds itself to ALL_CONTEXTS while its component
     * is showing, and the hierarchy listener it installs on the component keeps it reachable.
     */
    private static void doManageComponent(final JComponent component, @Nullable final PrefWatcher prefWatcher, @Nullable final WatchPredicate recursionPredicate) {
        new WatchContext(component, recursionPredicate, prefWatcher);
    }

    /**
     * Listeners are needed while either collection is non-empty.
     */
    private static synchronized void enableOrDisable() {
        setEnabled(!ALL_CONTEXTS.isEmpty() || !GENERAL_WATCHERS.isEmpty());
    }

    /**
     * Acts only on a real change of state, so repeated calls with the same value neither add
     * duplicate listeners nor remove absent ones.
     */
    private static synchronized void setEnabled(final boolean enabled) {
        if (enabled && !sEnabled) {
            ColorPrefs.addColorListener("ColorsText", COLOR_PREF_LISTENER);
            ColorPrefs.addColorListener("Colors_HTML_", COLOR_PREF_LISTENER);
            ColorPrefs.addColorListener("ColorsBackground", COLOR_PREF_LISTENER);
            Prefs.addListener(COLOR_PREF_LISTENER, "ColorsUseSystem");
            for (final String key : MATLAB_COLOR_MAPPINGS.keySet()) {
                ColorPrefs.addColorListener(key, COLOR_PREF_LISTENER);
            }
            FontPrefs.addCodeFontListener(CODE_FONT_PREF_LISTENER);
            FontPrefs.addTextFontListener(TEXT_FONT_PREF_LISTENER);
        }
        else if (!enabled && sEnabled) {
            ColorPrefs.removeColorListener("ColorsText", COLOR_PREF_LISTENER);
            ColorPrefs.removeColorListener("Colors_HTML_HTMLLinks", COLOR_PREF_LISTENER);
            ColorPrefs.removeColorListener("ColorsBackground", COLOR_PREF_LISTENER);
            Prefs.removeListener(COLOR_PREF_LISTENER, "ColorsUseSystem");
            for (final String key : MATLAB_COLOR_MAPPINGS.keySet()) {
                ColorPrefs.removeColorListener(key, COLOR_PREF_LISTENER);
            }
            FontPrefs.removeCodeFontListener(CODE_FONT_PREF_LISTENER);
            FontPrefs.removeTextFontListener(TEXT_FONT_PREF_LISTENER);
        }
        sEnabled = enabled;
    }

    private static Map<String, ColorPrefs.MatlabColor> initColorMappings() {
        // Requests enough capacity for every entry under the default 0.75 load factor, so filling
        // the map never rehashes; for example, 10 colors give ceil(13.33) = 14.
        final int cap = (int)Math.ceil(ColorPrefs.MatlabColor.values().length / 0.75);
        final Map<String, ColorPrefs.MatlabColor> map = new HashMap<String, ColorPrefs.MatlabColor>(cap);
        for (final ColorPrefs.MatlabColor color : ColorPrefs.MatlabColor.values()) {
            map.put(color.getKey(), color);
        }
        return Collections.unmodifiableMap(map);
    }

    private static PrefWatcher createMulticaster() {
        return new ProxyEventDispatcher<PrefWatcher>(PrefWatcher.class) {
            // The list is copied while holding the class lock, so dispatch runs outside the lock
            // and is unaffected by watchers added or removed during a callback. General watchers
            // come first, then context watchers in unspecified HashSet order.
            protected List<PrefWatcher> getObservers() {
                final List<PrefWatcher> allWatchers;
                synchronized (MatlabPrefWatcher.class) {
                    allWatchers = new LinkedList<PrefWatcher>(GENERAL_WATCHERS);
                    for (final WatchContext context : ALL_CONTEXTS) {
                        allWatchers.add(context.getPrefWatcher());
                    }
                }
                return allWatchers;
            }
        }.getProxyDispatcher();
    }

    private static PrefListener createColorPrefListener() {
        return new PrefListener() {
            public void prefChanged(final PrefEvent e) {
                // Events may arrive on any thread, so each one is re-posted to the event dispatch
                // thread. The new value is then read from ColorPrefs or Prefs rather than taken
                // from the event.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        switch (e.getPrefKey()) {
                            case "ColorsText":
                                MULTICASTER.textColorChanged(ColorPrefs.getTextColor());
                                break;
                            case "Colors_HTML_HTMLLinks":
                                MULTICASTER.hyperlinkColorChanged(ColorPrefs.getHyperlinkColor());
                                break;
                            case "ColorsBackground":
                                MULTICASTER.backgroundColorChanged(ColorPrefs.getBackgroundColor());
                                break;
                            case "ColorsUseSystem":
                                // When the preference is unset, true is sent.
                                MULTICASTER.useSystemColorsChanged(Prefs.getBooleanPref("ColorsUseSystem", true));
                                break;
                            default:
                                // HTML keys other than the link key still report the hyperlink
                                // color.
                                if (e.getPrefKey().startsWith("Colors_HTML_")) {
                                    MULTICASTER.hyperlinkColorChanged(ColorPrefs.getHyperlinkColor());
                                }
                                else if (MATLAB_COLOR_MAPPINGS.containsKey(e.getPrefKey())) {
                                    MULTICASTER.matlabColorChanged(MATLAB_COLOR_MAPPINGS.get(e.getPrefKey()));
                                }
                                break;
                        }
                    }
                });
            }
        };
    }
    /**
     * Unlike the color listener, the font listeners forward the font argument itself after moving
     * to the event dispatch thread.
     */
    private static FontListener createTextFontPrefListener() {
        return new FontListener() {
            public void fontChanged(final Font fixedFont) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        MULTICASTER.textFontChanged(fixedFont);
                    }
                });
            }
        };
    }
    private static FontListener createCodeFontListener() {
        return new FontListener() {
            public void fontChanged(final Font fixedFont) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        MULTICASTER.codeFontChanged(fixedFont);
                    }
                });
            }
        };
    }

    /**
     * ALL_CONTEXTS is a set, so enabling a context twice leaves one entry. Every call then
     * re-evaluates whether the listeners should stay attached.
     */
    private static synchronized void setEnabled(final WatchContext context, final boolean enable) {
        if (enable) {
            ALL_CONTEXTS.add(context);
        }
        else {
            ALL_CONTEXTS.remove(context);
        }
        enableOrDisable();
    }

    private static void initToCurrentPrefs(final PrefWatcher prefWatcher) {
        initToCurrentPrefs(prefWatcher, null);
    }

    /**
     * Pushes the code font, text font, background, text color and hyperlink color, then every
     * MatlabColor. When a child is given and the watcher is the default component watcher, those
     * values go to the child instead of the managed root.
     */
    private static void initToCurrentPrefs(final PrefWatcher prefWatcher, @Nullable final Component context) {
        final Runnable runnable = new Runnable() {
            public void run() {
                prefWatcher.codeFontChanged(FontPrefs.getCodeFont());
                prefWatcher.textFontChanged(FontPrefs.getTextFont());
                prefWatcher.backgroundColorChanged(ColorPrefs.getBackgroundColor());
                prefWatcher.textColorChanged(ColorPrefs.getTextColor());
                prefWatcher.hyperlinkColorChanged(ColorPrefs.getHyperlinkColor());
                for (final ColorPrefs.MatlabColor color : MATLAB_COLOR_MAPPINGS.values()) {
                    prefWatcher.matlabColorChanged(color);
                }
            }
        };
        if (context != null && prefWatcher instanceof WatchContextPrefWatcher) {
            ((WatchContextPrefWatcher)prefWatcher).runWithTempContext(context, runnable);
        }
        else {
            runnable.run();
        }
    }

    /**
     * Default watcher for a managed component. It applies only the foreground, background and text
     * font; its other callbacks are the inherited no-ops.
     */
    private static class WatchContextPrefWatcher extends AbstractPrefWatcher {
        private final WatchContext fWatchContext;
        private Component fTempContext;
        WatchContextPrefWatcher(final WatchContext watchContext) {
            fWatchContext = watchContext;
        }
        /**
         * Redirects getComponent to a newly added child while the runnable runs, then clears the
         * redirect so later events target the managed root again.
         */
        void runWithTempContext(final Component tmpContext, final Runnable runnable) {
            fTempContext = tmpContext;
            runnable.run();
            fTempContext = null;
        }
        @Override protected Component getComponent() { return fTempContext != null ? fTempContext : fWatchContext.getComponent(); }
        /**
         * Non-recursive contexts accept every component. Recursive ones ask the predicate's
         * acceptPrefChanges for each component, the root included.
         */
        private boolean isAcceptComponent(final Component component) {
            return !fWatchContext.isRecursive() || fWatchContext.getPredicate().acceptPrefChanges(component);
        }
        /**
         * A recursive context restyles the component immediately and its descendants later; a
         * non-recursive one restyles only the component.
         */
        private void runOnContext(final ParameterRunnable<Component> ops) {
            if (fWatchContext.isRecursive()) {
                runOnComponentHierarchy(ops, fWatchContext.getPredicate());
            }
            else {
                runOnComponent(ops);
            }
        }
        @Override public void textColorChanged(final Color color) {
            runOnContext(new ParameterRunnable<Component>() {
                public void run(final Component component) {
                    if (isAcceptComponent(component)) {
                        component.setForeground(color);
                    }
                }
            });
        }
        @Override public void backgroundColorChanged(final Color color) {
            runOnContext(new ParameterRunnable<Component>() {
                public void run(final Component component) {
                    if (isAcceptComponent(component)) {
                        component.setBackground(color);
                    }
                }
            });
        }
        @Override public void textFontChanged(final Font font) {
            runOnContext(new ParameterRunnable<Component>() {
                public void run(final Component component) {
                    if (isAcceptComponent(component)) {
                        component.setFont(font);
                    }
                }
            });
        }
    }

    /**
     * Binds a managed component to its watcher. It extends ContainerAdapter so that, for recursive
     * contexts, children added under the component are styled through componentAdded.
     */
    private static class WatchContext extends ContainerAdapter {
        private final WeakReference<JComponent> fComponent;
        private final PrefWatcher fPrefWatcher;
        private final WatchPredicate fRecursionPredicate;
        private final ParameterRunnable<Boolean> fContainerWatcher;
        WatchContext(final JComponent component, @Nullable final WatchPredicate predicate, final PrefWatcher prefWatcher) {
            fComponent = new WeakReference<JComponent>(component);
            fRecursionPredicate = predicate;
            // With no watcher given, the component is restyled by a default watcher bound to this
            // context.
            fPrefWatcher = prefWatcher != null ? prefWatcher : new WatchContextPrefWatcher(this);
            // Only recursive contexts monitor the container hierarchy. The returned runnable is
            // invoked by enableOrDisable with the component's current showing state.
            fContainerWatcher = fRecursionPredicate != null ? GuiUtils.monitorContainerHierarchy(component, this, false) : null;
            component.addHierarchyListener(new HierarchyListener() {
                public void hierarchyChanged(final HierarchyEvent e) {
                    final JComponent ref = fComponent.get();
                    // Reacts to showing changes of the managed component itself. Once the
                    // component has been collected, it reacts to any showing change, so the
                    // context can unregister.
                    if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && (ref == null || ref.equals(e.getComponent()))) {
                        enableOrDisable();
                    }
                }
            });
            // Registers the context only if the component is already showing, then gives the
            // watcher the current values.
            enableOrDisable();
            initToCurrentPrefs(getPrefWatcher());
        }
        private void enableOrDisable() {
            final JComponent component = getComponent();
            // The context stays registered only while its component exists and is showing. Once
            // the component is collected, the context unregisters and returns here.
            setEnabled(this, component != null && component.isShowing());
            if (component == null) {
                return;
            }
            if (isRecursive()) {
                fContainerWatcher.run(component.isShowing());
            }
            initToCurrentPrefs(getPrefWatcher());
        }
        @Nullable
        JComponent getComponent() { return fComponent.get(); }
        PrefWatcher getPrefWatcher() { return fPrefWatcher; }
        boolean isRecursive() { return fRecursionPredicate != null; }
        WatchPredicate getPredicate() { return fRecursionPredicate; }
        /**
         * The default watcher styles only the new child, through the temporary context. A watcher
         * supplied by the caller instead receives the full set of current values again.
         */
        @Override public void componentAdded(final ContainerEvent e) {
            initToCurrentPrefs(getPrefWatcher(), e.getChild());
        }
    }

    /**
     * Base for watchers that restyle one component. When getComponent returns null, the
     * runOnComponent methods do nothing.
     */
    public static abstract class AbstractPrefWatcher extends PrefWatcherAdapter {
        @Nullable protected abstract Component getComponent();
        protected final void runOnComponentHierarchy(final ParameterRunnable<Component> ops, @Nullable final WatchPredicate recursionPredicate) {
            runOnComponent(ops, true /* recursive */, recursionPredicate);
        }
        protected final void runOnComponent(final ParameterRunnable<Component> ops) {
            runOnComponent(ops, false /* recursive */, null /* recursionPredicate */);
        }
        /**
         * Runs the task on the root at once and queues the descendant pass and the revalidate and
         * repaint with invokeLater. Because they are queued in that order, the descendants are
         * restyled before the revalidate.
         */
        private void runOnComponent(final ParameterRunnable<Component> task, final boolean recursive, @Nullable final WatchPredicate recursionPredicate) {
            final Component component = getComponent();
            if (component != null) {
                task.run(component);
                if (recursive) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            forEachChild(component, new ParameterRunnable<Component>() {
                                public void run(final Component child) {
                                    task.run(child);
                                }
                            }, recursionPredicate);
                        }
                    });
                }
                // Awful hack to force re-validation 'eventually' (for non-showing components)...
                final Window window = SwingUtilities.windowForComponent(component);
                // A component that is not showing, inside an inactive window, has its window
                // validated on the window's next activation.
                if (window != null && !component.isShowing() && !window.isActive()) {
                    if (VALIDATES_ON_ACTIVE.add(window)) {
                        window.addWindowListener(WINDOW_REFRESH_LISTENER);
                    }
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        component.revalidate();
                        component.repaint();
                    }
                });
            }
        }
    }

    private static WindowListener createWindowRefreshListener() {
        return new WindowAdapter() {
            @Override public void windowActivated(final WindowEvent e) {
                // remove returns true only for a window still pending, so that window is validated
                // once and its listener is detached.
                if (VALIDATES_ON_ACTIVE.remove(e.getWindow())) {
                    e.getWindow().removeWindowListener(this);
                    e.getWindow().validate();
                }
            }
        };
    }

    /**
     * A null WatchPredicate becomes a null TreeUtils predicate. The raw double cast converts the
     * returned collection's element type to Component.
     */
    private static void forEachChild(final Component component, final ParameterRunnable<Component> ops, @Nullable final WatchPredicate recursionPredicate) {
        for (final Component child : (Collection<Component>) (Collection) TreeUtils.findComponents(component, recursionPredicate != null ? new Predicate<Component>() {
            public boolean accept(final Component comp) { return recursionPredicate.acceptRecursion(comp); }
        } : null)) {
            ops.run(child);
        }
    }

    private static void barf(final Component component) {
        if (component.isShowing()) {
            System.out.println("SHOWING: " + (component.getName() != null ? component.getName() : component.getClass().getName())); //$NON-NLS-1$
        }
        else if (component.isVisible()) {
            Component c = component;
            final StringBuilder sb = new StringBuilder("HIDDEN: "); //$NON-NLS-1$
            while (c != null && c.isVisible()) {
                sb.append(c.getName() != null ? c.getName() : c.getClass().getName());
                if ((c = c.getParent()) != null && c.isVisible()) {
                    sb.append(" -> "); //$NON-NLS-1$
                }
            }
            System.out.println(sb.toString());
        }
    }

    /**
     * Runs the same Runnable for every callback, whatever changed. On registration it runs once
     * for each value in the initial push: five times, plus once per MatlabColor.
     */
    public static PrefWatcher createSimplePrefWatcher(final Runnable prefRunnable) {
        return new PrefWatcher() {
            @Override public void textColorChanged(final Color color) {
                prefRunnable.run();
            }
            @Override public void backgroundColorChanged(final Color color) {
                prefRunnable.run();
            }
            @Override public void matlabColorChanged(final ColorPrefs.MatlabColor color) {
                prefRunnable.run();
            }
            @Override public void hyperlinkColorChanged(final Color color) {
                prefRunnable.run();
            }
            @Override public void textFontChanged(final Font font) {
                prefRunnable.run();
            }
            @Override public void codeFontChanged(final Font font) {
                prefRunnable.run();
            }
            @Override public void useSystemColorsChanged(final boolean useSystem) {
                prefRunnable.run();
            }
        };
    }

    public static abstract class PrefWatcherAdapter implements PrefWatcher {
        public void textColorChanged(final Color color) { /* Do nothing. */ }
        public void backgroundColorChanged(final Color color) { /* Do nothing. */ }
        public void matlabColorChanged(final ColorPrefs.MatlabColor color) { /* Do nothing. */ }
        public void hyperlinkColorChanged(final Color color) { /* Do nothing. */ }
        public void textFontChanged(final Font font) { /* Do nothing. */ }
        public void codeFontChanged(final Font font) { /* Do nothing. */ }
        public void useSystemColorsChanged(final boolean useSystem) { /* Do nothing. */ }
    }
}
