package com.mathworks.toolbox.coder.web.embed;

import com.mathworks.html.HtmlComponent;
import com.mathworks.mlwidgets.html.HtmlComponentFactory;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.web.WebAppContext;
import com.mathworks.toolbox.coder.web.WebClientState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A class that manages instances of {@code WebComponent}. Functionality includes:
 * <ul>
 *     <li> Providing an {@code HtmlComponent} to a {@code WebComponent} when it is activated, and revoking it
 *          (i.e. making the {@code WebComponent} headless) when it is deactivated; </li>
 *     <li> Shutting down all managed {@code WebComponent}s and releasing their browsers on disposal. </li>
 * </ul>
 * <p>
 * {@code HtmlComponent}s are taken from a shared pool. A released {@code HtmlComponent} is kept alive for a short
 * time and is only disposed if it has not been acquired again within that time.
 *
 * @see WebComponent
 */
public final class WebComponentManager
{
    /**
     * One pool is shared by every manager, so a browser released by one manager can be handed to a
     * component of another.
     */
    private static final BrowserPool BROWSER_POOL;
    /**
     * Volatile because it can be set from any thread but is read by the pool when it builds a new
     * browser.
     */
    private static volatile HtmlComponentFactory.HtmlComponentType sHtmlComponentType
            = HtmlComponentFactory.HtmlComponentType.CHROMIUM;

    static
    {
        // The stay-alive time is in milliseconds: 5 * 1000 = 5000, so a released browser is
        // disposed 5 seconds later unless it has been acquired again by then.
        BROWSER_POOL = new BrowserPool(5 * 1000);
        Utilities.addMatlabShutdownCallback(new Runnable()
        {
            @Override
            public void run()
            {
                // On shutdown every browser is disposed, including those still loaned to
                // components.
                BROWSER_POOL.resetPool();
            }
        });
    }

    private final WebAppContext fWebAppContext;
    private final Map<WebComponent, ComponentContext> fWebComponents;
    private final Runnable fMatlabShutdownCallback;
    private boolean fDisposed;

    public WebComponentManager(@NotNull final WebAppContext webAppContext)
    {
        fWebAppContext = webAppContext;
        fWebComponents = new HashMap<>();
        fDisposed = false;

        // Immediate disposal of all managed components
        fMatlabShutdownCallback = new Runnable() { public void run() { doDispose(true); } };
        Utilities.addMatlabShutdownCallback(fMatlabShutdownCallback);
    }

    /**
     * @see #add(WebComponent, boolean activateNow)
     */
    public void add(@NotNull WebComponent webComponent)
    {
        this.add(webComponent, false /* activateNow */);
    }

    /**
     * Add a {@code WebComponent} to be managed by this manager. The {@code WebComponent} is initialized with this
     * manager's web app context and is removed again once it has shut down.
     *
     * @param webComponent the {@code WebComponent}
     * @param activateNow if {@code true}, an {@code HtmlComponent} will be provided to the component right away;
     *                    {@code false} otherwise
     */
    public synchronized void add(@NotNull final WebComponent webComponent,
                                 final boolean activateNow)
    {
        // This is only checked when assertions are enabled; otherwise adding after disposal goes
        // ahead.
        assert !fDisposed;
        // A duplicate add is ignored, even one with activateNow set, so it never re-initializes
        // the component or registers a second shutdown callback.
        if (!fWebComponents.containsKey(webComponent)) {
            fWebComponents.put(webComponent, new ComponentContext(webComponent));
            webComponent.init(fWebAppContext);
            // When the component reaches the shutdown state on its own, it is dropped from this
            // manager and its browser goes back to the pool.
            webComponent.whenState(WebClientState.SHUTDOWN, new Runnable() {
                public void run() {
                    synchronized (WebComponentManager.this) {
                        if (!fDisposed) {
                            remove(webComponent);
                        }
                    }
                }
            });
            if (activateNow) { activate(webComponent); }
        }
    }

    /**
     * Remove a registered {@code WebComponent}, revoking its {@code HtmlComponent} first.
     *
     * @param webComponent the {@code WebComponent} to be removed
     */
    public synchronized void remove(@NotNull final WebComponent webComponent)
    {
        assert !fDisposed;
        // The browser must be revoked before the context is dropped; otherwise the loaned
        // HtmlComponent is never released to the pool.
        deactivate(webComponent);
        fWebComponents.remove(webComponent);
    }

    /**
     * Shut down all managed {@code WebComponent}s; each one's {@code HtmlComponent} is revoked once that component
     * has reached the shutdown state.
     */

    public void dispose() { doDispose(false); }

    private synchronized void doDispose(final boolean immediate)
    {
        fDisposed = true;
        // Holds the lock for the whole loop, so no add, remove or activate can interleave with the
        // shutdown.
        for (final Map.Entry<WebComponent, ComponentContext> entry : fWebComponents.entrySet()) {
            if (immediate) {
                // Immediate mode revokes the browser right after shutdownNow, without waiting for
                // the shutdown state.
                entry.getKey().shutdownNow();
                entry.getValue().revokeBrowser();
            } else {
                entry.getKey().shutdown();
                // The context is captured here because the map is cleared below, before the
                // deferred revoke runs.
                final ComponentContext componentContext = entry.getValue();
                entry.getKey().whenState(WebClientState.SHUTDOWN, new Runnable() {
                    public void run() { componentContext.revokeBrowser(); }
                });
            }
        }
        // After this, activate and deactivate throw IllegalArgumentException for the former
        // components, because they are no longer managed.
        fWebComponents.clear();

        // Just in case
        Utilities.removeMatlabShutdownCallback(fMatlabShutdownCallback);
    }


    /**
     * Bind an {@code HtmlComponent} to all of the registered {@code WebComponent}s.
     */
    public synchronized void activateAll()
    {
        // Iterates over a copy of the keys, so a component removed from the map during the loop
        // does not break the iteration.
        for (final WebComponent webComponent : new LinkedList<WebComponent>(fWebComponents.keySet())) {
            activate(webComponent);
        }
    }

    /**
     * Bind an {@code HtmlComponent} to the provided {@code WebComponent} if it does not have one yet.
     *
     * @param webComponent the WebComponent
     */
    public synchronized void activate(@NotNull final WebComponent webComponent)
    {
        assertManaged(webComponent);
        // This does nothing if the component already holds a browser.
        fWebComponents.get(webComponent).provideBrowser();
    }

    /**
     * Remove {@link HtmlComponent} instances from all of the {@link WebComponent}s maintained by this
     * {@link WebComponentManager}.
     */
    public synchronized void deactivateAll()
    {
        for (final WebComponent webComponent : new LinkedList<WebComponent>(fWebComponents.keySet())) {
            deactivate(webComponent);
        }
    }

    /**
     * Remove an {@link HtmlComponent} from the provided {@link WebComponent}.
     *
     * @param webComponent the WebComponent
     */
    public synchronized void deactivate(@NotNull final WebComponent webComponent)
    {
        assertManaged(webComponent);
        if (fWebComponents.containsKey(webComponent)) {
            fWebComponents.get(webComponent).revokeBrowser();
        }
    }

    /**
     * Throws IllegalArgumentException for a component that was never added or has already been
     * removed.
     */
    private void assertManaged(@NotNull WebComponent webComponent)
    {
        if (!fWebComponents.containsKey(webComponent)) {
            throw new IllegalArgumentException("The specified webComponent is not being managed by this WebComponentManager.");
        }
    }
    

    @NotNull
    public static HtmlComponentFactory.HtmlComponentType getHtmlComponentType()
    {
        return sHtmlComponentType;
    }

    public static void setHtmlComponentType(@NotNull final HtmlComponentFactory.HtmlComponentType htmlComponentType)
    {
        sHtmlComponentType = htmlComponentType;
        // Resetting disposes the pooled and loaned browsers, so none built with the previous type
        // is handed out again.
        BROWSER_POOL.resetPool();
    }

    /* ==== INTERFACE END ====================================================================================== */


    // Tracks the HtmlComponent currently loaned to a WebComponent and hands it out or takes it back from the pool.
    private static class ComponentContext
    {
        private final WebComponent fWebComponent;
        private HtmlComponent fHtmlComponent;

        ComponentContext(final WebComponent webComponent)
        {
            fWebComponent = webComponent;
        }

        @Nullable
        HtmlComponent getHtmlComponent()
        {
            return fHtmlComponent;
        }

        /**
         * Idempotent; it must run on the event dispatch thread because the pool's acquire asserts
         * it.
         */
        void provideBrowser()
        {
            if (fHtmlComponent == null) {
                fHtmlComponent = BROWSER_POOL.acquire();
                fWebComponent.setHtmlComponent(fHtmlComponent, null);
            }
        }

        void revokeBrowser()
        {
            if (fHtmlComponent != null) {
                // Copied to a local because the field is cleared below, before the release
                // callback runs.
                final HtmlComponent toRelease = fHtmlComponent;
                // The browser is returned to the pool only when the component runs this callback,
                // after it has let go of the browser.
                fWebComponent.setHtmlComponent(null, new Runnable() {
                    public void run() {
                        BROWSER_POOL.release(toRelease);
                    }
                });
                // Cleared at once, so a provideBrowser call made before the callback runs acquires
                // a different browser.
                fHtmlComponent = null;
            }
        }

    }

    // Pool of reusable HtmlComponents; released ones are disposed if not reacquired within the stay-alive time
    private static class BrowserPool
    {
        /**
         * A browser is in at most one of these sets; both sets are touched only on the event
         * dispatch thread.
         */
        private final Set<HtmlComponent> fAvailable;
        private final Set<HtmlComponent> fLoaned;
        private final int fStayAliveTime;

        /**
         * The stale time is in milliseconds; zero or less means a released browser is disposed at
         * once.
         */
        BrowserPool(final int staleTime)
        {
            fStayAliveTime = staleTime;
            fAvailable = new HashSet<>();
            fLoaned = new HashSet<>();
        }

        @NotNull
        HtmlComponent acquire()
        {
            MJUtilities.assertEventDispatchThread();
            final HtmlComponent htmlComponent;
            // Any idle browser is reused, so the caller gets no particular one back; a new browser
            // is built only when none is idle.
            if (!fAvailable.isEmpty()) {
                final Iterator<HtmlComponent> iterator = fAvailable.iterator();
                htmlComponent = iterator.next();
                iterator.remove();
                fLoaned.add(htmlComponent);
            } else {
                htmlComponent = HtmlComponentFactory.buildHtmlComponent(sHtmlComponentType);
                fLoaned.add(htmlComponent);
            }
            return htmlComponent;
        }

        void release(@NotNull final HtmlComponent htmlComponent)
        {
            MJUtilities.assertEventDispatchThread();
            // Only browsers loaned by this pool are handled, so releasing one twice or releasing
            // an unknown one does nothing.
            if (fLoaned.remove(htmlComponent)) {
                if (fStayAliveTime > 0) {
                    // Blanking the page keeps the next borrower from seeing the previous content.
                    htmlComponent.setHtmlText(""); // Reset state
                    fAvailable.add(htmlComponent);
                    // One-shot timer that fires on the event dispatch thread. A browser released
                    // at 0 s and reacquired at 3 s has left fAvailable, so the check below fails
                    // and it survives; if not reacquired it is disposed at 5 s.
                    Timer timer = new Timer(fStayAliveTime, new ActionListener() {
                        @Override
                        public void actionPerformed(final ActionEvent event)
                        {
                            if (fAvailable.remove(htmlComponent)) {
                                htmlComponent.dispose();
                            }
                        }
                    });
                    timer.setRepeats(false);
                    timer.start();
                } else {
                    htmlComponent.dispose();
                }
            }
        }

        void resetPool()
        {
            // Posted to the event dispatch thread because the sets may only be touched there, and
            // this can be called from any thread.
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override
                public void run()
                {
                    for (final HtmlComponent htmlComponent : fAvailable) {
                        htmlComponent.dispose();
                    }
                    fAvailable.clear();
                    for (final HtmlComponent htmlComponent : fLoaned) {
                        htmlComponent.dispose();
                    }
                    fLoaned.clear();
                }
            });
        }
    }
}
