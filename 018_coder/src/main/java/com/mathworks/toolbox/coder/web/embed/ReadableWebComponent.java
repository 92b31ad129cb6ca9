/*
 * Hosts a web widget inside a Swing panel and drives its lifecycle over a message bus. Startup
 * opens a messaging context that subscribes to inbound widget messages and obtains an outbound
 * publisher; setHtmlComponent then activates the client in a given HtmlComponent or, when passed
 * null, deactivates it. Deactivation asks the widget for its serialized state, keeps it in a
 * field, and sends it back through restoreState on the next activation. JavaScript can be run in
 * the page asynchronously or, through clientEval and widgetEval, with a bounded wait for the
 * result. Most steps touch Swing and the shared fields only on the event dispatch thread.
 */
package com.mathworks.toolbox.coder.web.embed;

import com.google.gson.Gson;
import com.mathworks.html.ContextMenuTargetData;
import com.mathworks.html.DefaultContextMenuBuilder;
import com.mathworks.html.HtmlActionGroup;
import com.mathworks.html.HtmlActionGroups;
import com.mathworks.html.HtmlActions;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.mlwidgets.html.MJHtmlPanel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.web.AbstractWebClient;
import com.mathworks.toolbox.coder.web.WebClientState;
import com.mathworks.toolbox.coder.web.WebConstants;
import com.mathworks.toolbox.coder.web.WebUtils;
import com.mathworks.toolbox.coder.web.service.PrefService;
import com.mathworks.util.Holder;
import com.mathworks.util.Log;
import com.mathworks.util.ParameterRunnable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link ReadableWebComponent} provides the base implementation of a read-only
 * web component.
 */
public class ReadableWebComponent extends AbstractWebClient implements WebComponent {
    /**
     * Prefix of every script built by widgetEval and evalGetWidgetState; the widget's methods are
     * called as members of this page object.
     */
    public static final String GLOBAL_WIDGET_API_PATH = "clientContext.api.widget";

    /**
     * Fixed container returned by getComponent. HTML components are added to it and removed from
     * it, so callers keep one Swing reference across activations.
     */
    @NotNull
    private final JComponent fWrapper;

    /**
     * Component currently bound by setHtmlComponent; asyncEval drops scripts while it is null.
     */
    @Nullable
    private HtmlComponent fHtmlComponent;

    /**
     * Created in doStartup along with the publisher below, so both stay null until startup runs;
     * finishShutdown unsubscribes everything on this context.
     */
    @Nullable
    private MessageBus.MessagingContext fMessagingContext;

    @Nullable
    private OutboundWebComponentMessage fOutboundPublisher;

    /**
     * Built in doStartup, but started only once a client URL is loaded and stopped when
     * deactivation begins.
     */
    @Nullable
    private PrefService fPrefService;

    /**
     * While waiting to deactivate, this runnable is used to complete deactivation,
     * either when the widget reports its restorable state or when the timeout
     * expires.
     */
    @Nullable
    private Runnable fDeactivationFinisher;

    /**
     * Carries the widget's "restorable state" through the deactivation process.
     * It is received from the client during deactivation and restored once the
     * client is activated again by {@link #enterActiveState}.
     */
    @Nullable
    private String fRestorableState;

    public ReadableWebComponent(@NotNull String name) {
        super(name);
        // The constructor builds a Swing panel, so it must run on the event dispatch thread.
        MJUtilities.assertEventDispatchThread();

        fWrapper = new MJPanel(new BorderLayout());
    }

    @SuppressWarnings("Convert2Lambda")
    @Override
    protected void doStartup() {
        // Subscribers get the event thread executor, and InboundSubscriber relies on this by
        // asserting that thread before it touches fields.
        fMessagingContext = getWebContext().getMessageBus().newClient(WebConstants.EDT_EXECUTOR);
        fMessagingContext.subscribe(WebConstants.INBOUND_WEB_COMPONENT_TOPIC, new InboundSubscriber());
        fOutboundPublisher = fMessagingContext.publisher(WebConstants.OUTBOUND_WEB_COMPONENT_TOPIC);

        fPrefService = new PrefService(getWebContext().getMessageBus(), true, null);
    }

    @Override
    protected void doShutdown(boolean immediate, @NotNull final Runnable shutdownFinisher) {
        // An immediate shutdown skips cleanupBeforeShutdown. Either way the subscriptions are
        // dropped before the caller's finisher runs.
        if (immediate) {
            finishShutdown();
            shutdownFinisher.run();
        } else {
            cleanupBeforeShutdown(new Runnable() {
                @Override
                public void run() {
                    finishShutdown();
                    shutdownFinisher.run();
                }
            });
        }
    }

    private void finishShutdown() {
        fMessagingContext.unsubscribeAll();
    }

    @Override
    @SuppressWarnings({"Convert2Lambda", "Anonymous2MethodRef"})
    public void setHtmlComponent(@Nullable final HtmlComponent htmlComponent,
                                 @Nullable final Runnable whenProcessed) {
        MJUtilities.assertEventDispatchThread();

        WebClientState state = getState();
        // After shutdown the component is only recorded and whenProcessed is run at once, with no
        // activation or deactivation.
        if (state != WebClientState.SHUTDOWN) {
            // Null means deactivate. Once the state is ACTIVATED, the runnable reads the old
            // component from the field, passes it to enterDormantState, and only then clears the
            // field.
            if (htmlComponent == null) {
                whenState(WebClientState.ACTIVATED, new Runnable() {
                    @Override
                    public void run() {
                        enterDormantState(fHtmlComponent, whenProcessed);
                        fHtmlComponent = htmlComponent;
                    }
                });
                return;
            } else if (state != WebClientState.UNINITIALIZED) {
                whenState(WebClientState.DEACTIVATED, new Runnable() {
                    @Override
                    public void run() {
                        enterActiveState(htmlComponent, whenProcessed);
                        fHtmlComponent = htmlComponent;
                    }
                });
                return;
            } else {
                enterActiveState(htmlComponent, whenProcessed);
            }
        }
        fHtmlComponent = htmlComponent;
        if (whenProcessed != null) {
            whenProcessed.run();
        }
    }

    /**
     * When ACTIVATED, the widget's serialized state is handed to the runnable asynchronously; in
     * any other state the runnable is called with null on the calling thread.
     */
    void evalGetWidgetState(@NotNull final ParameterRunnable<String> runnable) {
        if (getState() == WebClientState.ACTIVATED) {
            asyncEval(GLOBAL_WIDGET_API_PATH + ".serializeState()", runnable);
        } else {
            runnable.run(null);
        }
    }

    /**
     * Activate the web component: load the client URL into the given HTML
     * component and restore any saved widget state once the client is active.
     */
    protected void enterActiveState(@NotNull final HtmlComponent htmlComponent,
                                    @Nullable final Runnable whenProcessed) {
        MJUtilities.assertEventDispatchThread();
        // realizeClient passes the client URL to setupClient and later calls clientActivated. Both
        // callbacks move to the event thread before they touch Swing or fields.
        whenState(WebClientState.DEACTIVATED, new Runnable() {
            @Override
            public void run() {
                realizeClient(new ClientSetupTask() {
                    @Override
                    public void setupClient(@NotNull URL url) {
                        final URL targetUrl = url;
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            @Override
                            public void run() {
                                // The URL is loaded before the component is configured and added
                                // to the wrapper; revalidate and repaint make the new child appear
                                // in the wrapper's layout.
                                htmlComponent.setCurrentLocation(WebUtils.toMathworksUrl(targetUrl));
                                configureHtmlComponent(htmlComponent);
                                fWrapper.add(htmlComponent.getComponent());
                                fWrapper.revalidate();
                                fWrapper.repaint();

                                // Preferences start only once a page is loaded, matching the stop
                                // in enterDormantState.
                                fPrefService.start();
                            }
                        });
                    }

                    @Override
                    public void clientActivated() {
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            @Override
                            public void run() {
                                // State saved by the last deactivation is queued for the widget
                                // before whenProcessed runs. restoreState clears it after sending,
                                // so it is restored once.
                                if (fRestorableState != null) {
                                    restoreState(fRestorableState);
                                }
                                if (whenProcessed != null) {
                                    whenProcessed.run();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Deactivate the web component: ask the widget for its restorable state, shut
     * it down and remove the HTML component from the wrapper.
     */
    @SuppressWarnings("Convert2Lambda")
    protected void enterDormantState(@NotNull final HtmlComponent htmlComponent,
                                     @Nullable final Runnable whenProcessed) {
        whenState(WebClientState.ACTIVATED, new Runnable() {
            @Override
            public void run() {
                MJUtilities.assertEventDispatchThread();
                // The assert catches a second deactivation started while an earlier one is still
                // waiting for its finisher.
                assert fDeactivationFinisher == null;

                fPrefService.stop();
                setState(WebClientState.DEACTIVATING);

                // State is requested before shutdown so the widget can still reply. The reply is
                // handled on the event thread, so it cannot be processed before this task has
                // stored the finisher below.
                fOutboundPublisher.requestRestorableState();
                fOutboundPublisher.shutdown();

                // Use a timer to catch the situation where the JS side fails to respond to
                // the persistence request.
                fDeactivationFinisher = new Runnable() {
                    @Override
                    public void run() {
                        // Finishing removes the HTML component from the wrapper, sets DEACTIVATED,
                        // the state that activation waits for, and then calls whenProcessed.
                        fWrapper.removeAll();
                        setState(WebClientState.DEACTIVATED);
                        if (whenProcessed != null) {
                            whenProcessed.run();
                        }
                    }
                };
                // Single-shot 5000 ms Swing timer that fires on the event thread. Whichever comes
                // first, the reply or the timeout, runs the finisher and nulls it, and the later
                // one finds null and does nothing. For example, a reply at 2 s finishes
                // deactivation then and the timer at 5 s is a no-op; with no reply, deactivation
                // finishes at 5 s without setting fRestorableState.
                Timer forcifier = new Timer(5000, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        if (fDeactivationFinisher != null) {
                            fDeactivationFinisher.run();
                            fDeactivationFinisher = null;
                        }
                    }
                });
                forcifier.setRepeats(false);
                forcifier.start();
            }
        });
    }

    protected void restoreState(@NotNull final String state) {
        whenState(WebClientState.ACTIVATED, new Runnable() {
            @Override
            public void run() {
                // Sending waits for ACTIVATED. Clearing the field afterwards stops the same state
                // from being sent again on a later activation.
                fOutboundPublisher.restoreState(state);
                fRestorableState = null;
            }
        });
    }

    protected void configureHtmlComponent(@NotNull HtmlComponent htmlComponent) {
        // Navigation is turned off. Only an MJHtmlPanel gets the custom context menu; other
        // HtmlComponent types keep their own.
        htmlComponent.disableNavigation();
        if (htmlComponent instanceof MJHtmlPanel) {
            CustomContextMenuBuilder builder = new CustomContextMenuBuilder(getContextMenuActions());
            ((MJHtmlPanel) htmlComponent).setHtmlContextMenuBuilder(builder);
        }
    }

    /**
     * Subclasses override this to add context menu actions; the null default yields no custom
     * group.
     */
    @Nullable
    protected Map<String, Action> getContextMenuActions() {
        return null;
    }

    /**
     * Called before a non-immediate shutdown completes, while messaging is still
     * subscribed; the runnable must be run to finish the shutdown.
     */
    protected void cleanupBeforeShutdown(@NotNull Runnable runnable) {
        // The default does no cleanup and finishes the shutdown at once.
        runnable.run();
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // setEnabled and focus are both forwarded to the widget through the publisher, held by
        // whenState until ACTIVATED.
        whenState(WebClientState.ACTIVATED, new Runnable() {
            @Override
            public void run() {
                fOutboundPublisher.setEnabled(enabled);
            }
        });
    }

    @Override
    public void focus() {
        whenState(WebClientState.ACTIVATED, new Runnable() {
            @Override
            public void run() {
                fOutboundPublisher.gainFocus();
            }
        });
    }

    @NotNull
    @Override
    public JComponent getComponent() {
        return fWrapper;
    }

    @Nullable
    public String widgetEval(@NotNull String methodCall, Object... arguments) {
        // Builds clientContext.api.widget.method(args), with each argument encoded as JSON by Gson
        // and separated by commas. For example, widgetEval("select", "a", 2) evaluates
        // clientContext.api.widget.select("a",2), and no arguments give select(). The result comes
        // from clientEval, so the same waiting rules apply.
        StringBuilder sb = new StringBuilder(GLOBAL_WIDGET_API_PATH);
        sb.append('.').append(methodCall).append('(');
        if (arguments != null && arguments.length > 0) {
            Gson gson = new Gson();
            for (int i = 0; i < arguments.length; i++) {
                Object arg = arguments[i];
                sb.append(gson.toJson(arg));
                if (i + 1 < arguments.length) {
                    sb.append(",");
                }
            }
        }
        sb.append(')').trimToSize();

        return clientEval(sb.toString());
    }

    /**
     * Evaluate the specified JavaScript in the context of the current document
     * and return the result.
     */
    @Nullable
    public String clientEval(@NotNull String script) {
        // Off the event thread the latch starts at one, and the caller blocks until the callback
        // counts down or 10 seconds pass. On the event thread it starts at zero, so await returns
        // at once; blocking there would stop asyncEval's event-thread task from ever starting. The
        // result is then whatever the holder has at that moment.
        final CountDownLatch latch = new CountDownLatch(!MJUtilities.isEventDispatchThread() ? 1 : 0);
        final Holder resultHolder = new Holder();

        asyncEval(script, new ParameterRunnable<String>() {
            @Override
            public void run(String result) {
                resultHolder.set(result);
                latch.countDown();
            }
        });

        try {
            // The await result is ignored. On timeout, or when no HTML component is set and the
            // callback never fires, the method returns null after the wait; an interrupt is logged
            // and the current holder value is returned.
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.logException(e);
        }

        return (String) resultHolder.get();
    }

    public void asyncEval(@NotNull final String script, @Nullable final ParameterRunnable<String> resultHandler) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                // The field is read on the event thread. With no component the script is dropped
                // and the handler is never called.
                if (fHtmlComponent == null) {
                    return;
                }
                fHtmlComponent.executeScript(script, new HtmlDataListener<String>() {
                    @Override
                    public void dataRetrieved(String data) {
                        // The handler is optional; script results are discarded when it is null.
                        if (resultHandler != null) {
                            resultHandler.run(data);
                        }
                    }
                });
            }
        });
    }

    @NotNull
    protected final MessageBus.MessagingContext getMessagingContext() {
        return fMessagingContext;
    }

    private class InboundSubscriber implements InboundWebComponentMessage {
        @Override
        public void receiveRestorableState(String widgetState) {
            MJUtilities.assertEventDispatchThread();
            // State that arrives when no deactivation is pending is ignored. The finally clears
            // the finisher even if it throws, so the timer cannot run it a second time.
            if (fDeactivationFinisher != null) {
                fRestorableState = widgetState;
                try {
                    fDeactivationFinisher.run();
                } finally {
                    fDeactivationFinisher = null;
                }
            }
        }

        @Override
        public void handleHyperlink(String url) {
            processHyperlink(url);
        }
    }

    /**
     * Trims the default HTML context menu: it drops the NewBrowserActions group and appends the
     * subclass-supplied actions as one group.
     */
    private static class CustomContextMenuBuilder extends DefaultContextMenuBuilder {
        private final Map<String, Action> fCustomActions;

        CustomContextMenuBuilder(@Nullable Map<String, Action> customActions) {
            // Null actions become an empty map, so getActionGroups needs no null check.
            fCustomActions = customActions != null ? customActions : Collections.<String, Action>emptyMap();
        }

        @Override
        protected HtmlActionGroups getActionGroups(HtmlActions actions,
                                                   ContextMenuTargetData targetData) {
            HtmlActionGroups actionGroups = super.getActionGroups(actions, targetData);
            actionGroups.removeHtmlActionGroup("NewBrowserActions");
            if (!fCustomActions.isEmpty()) {
                actionGroups.addCustomActionGroup(new HtmlActionGroup("ReadableWebComponentActions",
                        fCustomActions));
            }
            return actionGroups;
        }

        /**
         * Returns null here rather than building a navigation group; createPageActionGroup does
         * the same for page actions.
         */
        protected HtmlActionGroup createNavActionGroup(HtmlActions htmlActions) {
            return null;
        }

        protected HtmlActionGroup createPageActionGroup(HtmlActions htmlActions) {
            return null;
        }
    }
}
