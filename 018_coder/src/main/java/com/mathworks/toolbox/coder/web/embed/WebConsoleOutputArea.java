/*
 * Buffers log messages written from any thread and sends them to an embedded web console, grouped
 * into runs of the same type. Each public operation hops to the Swing event thread and goes
 * through runTask, which wakes the client and defers the work until the client is activated and
 * its print channel exists. Work that arrives before WebClientImpl's startup has set fRequestor
 * waits in fTasks and is replayed once it is set. Written messages collect in fPrintQueue and go
 * out when the one-shot flush timer fires or a flush is forced, with any pending section header
 * sent just before the first batch.
 */
package com.mathworks.toolbox.coder.web.embed;

import com.google.gson.Gson;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.logui.LogMessage;
import com.mathworks.project.impl.logui.LogMessageType;
import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.mb.MessagePropagationPolicy;
import com.mathworks.toolbox.coder.mb.MessageTopic;
import com.mathworks.toolbox.coder.mb.MessageTopics;
import com.mathworks.toolbox.coder.mb.impl.MessagingSystem;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.proj.logui.SectionedLogDisplay;
import com.mathworks.toolbox.coder.web.ConcreteConnector;
import com.mathworks.toolbox.coder.web.ConnectorApi;
import com.mathworks.toolbox.coder.web.WebAppContext;
import com.mathworks.toolbox.coder.web.WebClientState;
import com.mathworks.toolbox.coder.web.WebUtils;
import com.mathworks.toolbox.coder.widgets.HyperlinkPolicy;
import com.mathworks.util.Holder;
import com.mathworks.util.Pair;
import com.mathworks.util.ParameterRunnable;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Web-based console output area implementing {@code SectionedLogDisplay} with timer-based buffering.
 * <p>
 *  Written {@link LogMessage} objects are collected in an internal queue. When the flush timer fires, or a flush is
 *  forced, the queued messages are grouped by type and published as {@link ConsolePrintRequest}s to the web client,
 *  which renders them.
 */
public final class WebConsoleOutputArea implements SectionedLogDisplay
{
    /**
     * Topic on which print requests are published to the web client.
     */
    public static final MessageTopic<ConsolePrintRequest> BROADCAST_TOPIC
            = MessageTopics.newTopic("mlc-coa-request", ConsolePrintRequest.class, MessagePropagationPolicy.LOCAL, false);

    /**
     * Resource path of the web app, handed to ReadableWebComponent when the client is built.
     */
    private static final String BASE_PATH      = "toolbox/coder/coder/web/embeddedcoa";
    private static final String CONSOLE_ACTION_GROUP = "ConsoleOutputAreaActions";
    private static final String CLEAR_CONSOLE_ACTION_ID = "ClearConsoleOutputArea";
    /**
     * Picks how fRequestor is created at startup: true publishes on BROADCAST_TOPIC through the
     * context's message bus, false builds JavaScript calls and evaluates them in the client page.
     */
    private static final boolean COMMUNICATE_USING_MESSAGING = true;

    private final WebComponentManager fComponentManager;
    private final WebClientImpl fClient;

    /**
     * Operations that reached the activated state before fRequestor was set; touched only on the
     * event thread and replayed in arrival order by runQueued.
     */
    private final List<Runnable> fTasks;
    /**
     * Messages written since the last flush, in arrival order; read and changed only inside
     * deferred tasks on the event thread.
     */
    private final List<LogMessage> fPrintQueue;
    private final Timer fFlushTimer;
    /**
     * Section header waiting for messages: doFlush sends it only with a non-empty batch, so a
     * section begun with nothing written stays pending, and a later beginSection replaces it.
     */
    private Pair<String, Color> fPendingSection;
    /**
     * When false, COMMAND messages are dropped in write rather than queued.
     */
    private boolean fEcho;

    // Publishes print requests to the web client
    private ConsolePrintRequest fRequestor;

    /**
     * Instantiate the WebConsoleOutputArea. This instance will need to be activated to provide an HTML component
     * with which to render the console, but until then, any callbacks to the {@link SectionedLogDisplay} API will
     * only buffer operations/messages.
     *
     * @param webComponentManager the {@link WebComponentManager} managing the console
     * @param hyperLinkFilter the hyper-linking policy regarding hyperlink actions
     */
    public WebConsoleOutputArea(@NotNull WebComponentManager webComponentManager,
                                @Nullable final HyperlinkPolicy hyperLinkFilter)
    {
        fComponentManager = webComponentManager;
        fClient           = new WebClientImpl();
        fTasks            = new LinkedList<>();

        fPrintQueue       = new LinkedList<>();
        if (hyperLinkFilter != null) {
            applyHyperlinkPolicy(hyperLinkFilter);
        }

        // One-shot 350 ms timer: messages written before it fires are sent together by a single
        // doFlush instead of one request per line.
        fFlushTimer       = new Timer(350, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doFlush();
            }
        });
        fFlushTimer.setRepeats(false);

        // Registered without activation, so the client starts headless; the first runTask calls
        // wake, which activates it once the component is visible.
        fComponentManager.add(fClient);
    }

    /**
     * Each hyperlink clicked in the console is offered to the policy, and only accepted ones reach
     * onHyperlinkFired; without a policy no global handler is set.
     */
    private void applyHyperlinkPolicy(@NotNull final HyperlinkPolicy hyperlinkPolicy)
    {
        fClient.setGlobalHyperlinkHandler(new ParameterRunnable<String>() {
            public void run(final String hyperlink) {
                if (hyperlinkPolicy.acceptHyperlink(hyperlink)) {
                    hyperlinkPolicy.onHyperlinkFired(hyperlink);
                }
            }
        });
    }
    
    @Override
    /**
     * {@inheritDoc}
     */
    @NotNull
    public void beginSection(@Nullable final String title, @Nullable final Color color)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                runTask(new Runnable() {
                    @Override
                    public void run() {
                        // Messages written before this call but not yet flushed are printed after
                        // the new header, because doFlush emits the pending section before the
                        // queued batch.
                        fPendingSection = new Pair<String, Color>(title, color);
                        doFlush();
                    }
                });
            }
        });
    }

    /**
     * @inheritDoc
     */
    @Override
    public void endSection()
    {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                runTask(new Runnable() {
                    @Override
                    public void run() {
                        // Flushing first puts the queued messages inside the section before it is
                        // closed; on an empty queue the flush does nothing, so a pending header
                        // with no messages is not sent.
                        doFlush();
                        fRequestor.endSection();
                    }
                });
            }
        });
    }

    /**
     * @inheritDoc
     */
    @Override
    public void clear()
    {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                runTask(new Runnable() {
                    @Override
                    public void run() {
                        // Unsent messages are dropped along with what the client shows;
                        // fPendingSection is left as it is.
                        fPrintQueue.clear();
                        fRequestor.clear();
                    }
                });
            }
        });
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setLive(final boolean live)
    {
        // Not supported
    }

    /**
     * @inheritDoc
     */
    @Override
    public void write(final LogMessage message)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // Only COMMAND messages are filtered; every other type is queued and scheduled for
                // a timed, not forced, flush.
                if (fEcho || message.getType() != LogMessageType.COMMAND) {
                    requestFlush(false, message);
                }
            }
        });
    }

    @Override
    public void nap()
    {
        // Hands the browser back to the manager's pool; the client keeps running headless until a
        // later runTask calls wake.
        fComponentManager.deactivate(fClient);
    }

    @Override
    public void wake()
    {
        // An invisible component is not given a browser, so tasks issued while it is hidden keep
        // waiting for the ACTIVATED state.
        if (fClient.getComponent().isVisible()) {
            fComponentManager.activate(fClient);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void flush()
    {
        // Forced flush: stops the timer and sends the queue as soon as the client is active
        // instead of waiting for the timer.
        requestFlush(true, null);
    }

    /**
     * Queues toAppend, if given, and then either flushes at once or starts the flush timer; both
     * steps run as one deferred task, so fPrintQueue holds messages in the order the tasks run.
     */
    private void requestFlush(final boolean force, @Nullable final LogMessage toAppend)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run()
            {
                runTask(new Runnable() {
                    public void run()
                    {
                        if (toAppend != null) fPrintQueue.add(toAppend);
                        if (force) {
                            fFlushTimer.stop();
                            doFlush();
                        } else {
                            // Starting a Swing timer that is already running does not restart it,
                            // so the flush comes about 350 ms after the first unflushed message
                            // and later ones join it.
                            fFlushTimer.start();
                        }
                    }
                });
            }
        });
    }

    private void doFlush()
    {
        // Do nothing if there are no messages
        if (fPrintQueue.isEmpty()) return;

        // Example: beginSection("Build", null) followed by writes of OUTPUT "a" and ERROR "b"
        // sends beginSection with title "Build", an empty second field and a null color, then
        // printInfo(["a"]) and printError(["b"]).
        if (fPendingSection != null) {
            fRequestor.beginSection(new ConsolePrintRequest.SectionInfo(fPendingSection.getFirst(), "",
                    fPendingSection.getSecond() != null ? WebUtils.colorToCssString(fPendingSection.getSecond()) : null));
            fPendingSection = null;
        }
        // The queue is copied and cleared before printing, so the batches come from a fixed
        // snapshot.
        List<LogMessage> toFlush = new ArrayList<LogMessage>(fPrintQueue);
        fPrintQueue.clear();

        // Batch the messages by type
        LogMessageType currentType = null;
        int from = 0;
        // Splits the snapshot into runs of equal type and prints each run as one request; for
        // OUTPUT, OUTPUT, ERROR, OUTPUT the loop prints items 0..1 at i=2 and item 2 at i=3, and
        // item 3 is left for after the loop.
        for (int i = 0; i < toFlush.size(); i++) {
            final LogMessage message = toFlush.get(i);
            if (currentType != message.getType() && currentType != null) {
                print(logMessagesToStrings(toFlush, from, i), currentType);
                from = i;
            }
            currentType = message.getType();
        }

        // The last run never meets a type change inside the loop, so it is printed here.
        if (currentType != null) {
            print(logMessagesToStrings(toFlush, from, toFlush.size()), currentType);
        }

        toFlush.clear();
    }

    /**
     * OUTPUT, COMMAND and ERROR have their own print calls; any other type falls through the
     * switch to printInfo, so printWarning is never chosen here.
     */
    private void print(@NotNull final List<String> messages, @NotNull final LogMessageType type)
    {
        switch (type) {
            case OUTPUT:  fRequestor.printInfo(messages);    return;
            case COMMAND: fRequestor.printCommand(messages); return;
            case ERROR:   fRequestor.printError(messages);   return;
        }
        fRequestor.printInfo(messages);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setText(final String text)
    {
        // Empty text is ignored, leaving the current console state; otherwise the text is handed
        // to the client as saved state, the counterpart of getText.
        if (!text.isEmpty()) fClient.restoreState(text);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getText()
    {
        MJUtilities.assertEventDispatchThread();
        if (fRequestor == null) return "";

        // Blocks the calling event thread until the client returns its widget state or 3 seconds
        // pass; with no print channel yet it returns an empty string without asking.
        final Holder<String> stateHolder = new Holder<>();
        final CountDownLatch blocker = new CountDownLatch(1);

        fClient.evalGetWidgetState(new ParameterRunnable<String>() {
            public void run(final String s) {
                stateHolder.set(s);
                blocker.countDown();
            }
        });

        try {
            // On timeout the holder is read as it stands; an interrupt yields an empty string.
            blocker.await(3, TimeUnit.SECONDS);
            return stateHolder.get();
        } catch (InterruptedException e) {
            return "";
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setEcho(final boolean echo)
    {
        fEcho = echo;
    }

    /**
     * @inheritDoc
     */
    @Override
    public JComponent getComponent()
    {
        return fClient.getComponent();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void dispose()
    {
        // Stopping the timer first keeps a late doFlush from running while the client shuts down;
        // shutdownNow then leads the manager, through its SHUTDOWN callback, to revoke the browser
        // and drop the client.
        fFlushTimer.stop();
        fClient.shutdownNow();
    }



    /**
     * Every deferred operation also wakes the console, so a napping but visible console gets a
     * browser again. The task waits for the ACTIVATED state and then runs on the event thread,
     * either directly or, when fRequestor is still null, after being parked in fTasks.
     */
    private void runTask(@NotNull final Runnable task)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() { wake(); }
        });
        fClient.whenState(WebClientState.ACTIVATED, new Runnable() {
            public void run() {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        if (fRequestor != null) {
                            task.run();
                        } else {
                            fTasks.add(task);
                        }
                    }
                });
            }
        });
    }

    /**
     * Does nothing until fRequestor exists; the list is copied and cleared first, so tasks run
     * from a snapshot in arrival order and fTasks ends empty.
     */
    private void runQueued()
    {
        MJUtilities.assertEventDispatchThread();
        if (fRequestor == null) return;

        final List<Runnable> tasks = new LinkedList<Runnable>(fTasks);
        fTasks.clear();

        // Run the queued ones
        for (final Runnable task : tasks) {
            task.run();
        }
    }

    @NotNull
    private static List<String> logMessagesToStrings(@NotNull List<LogMessage> messages, int from, int to)
    {
        // Collects getLine of messages from index from inclusive to to exclusive; from equal to to
        // yields an empty list.
        List<String> strings = new ArrayList<String>(to - from);
        for (int i=from; i<to; i++) {
            strings.add(messages.get(i).getLine());
        }
        return strings;
    }

    /**
     * Web component behind the console; its startup creates the print channel and releases the
     * work waiting in fTasks.
     */
    private class WebClientImpl extends ReadableWebComponent
    {
        public WebClientImpl()
        {
            super(BASE_PATH);
        }

        @Override
        protected void doStartup()
        {
            super.doStartup();

            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    // Get a publication channel for print requests to the web client
                    if (COMMUNICATE_USING_MESSAGING) {
                        // Assigned on the event thread, the same thread that reads fRequestor in
                        // runTask and runQueued.
                        fRequestor = getWebContext().getMessageBus().publisher(BROADCAST_TOPIC);
                    } else {
                        fRequestor = new EvalBasedConsolePrintRequest();
                    }
                    // Replays tasks that found the client activated before this assignment.
                    runQueued();
                }
            });
        }

        @Override
        @Nullable
        protected Map<String, Action> getContextMenuActions()
        {
            // The context menu offers one action, which clears the console through the same
            // deferred path as clear().
            return Collections.singletonMap(
                    CLEAR_CONSOLE_ACTION_ID,
                    new AbstractAction(CoderResources.getString("web.embedded.console.clear")) {
                        public void actionPerformed(final ActionEvent event) {
                            clear();
                        }
                    }
            );
        }
        
    }

    /**
     * Print channel that turns each call into a JavaScript call evaluated asynchronously in the
     * client page, with arguments serialized to JSON by Gson.
     */
    private class EvalBasedConsolePrintRequest implements ConsolePrintRequest
    {
        private final Gson fGson;

        EvalBasedConsolePrintRequest()
        {
            fGson = new Gson();
        }

        /**
         * @inheritDoc
         */
        @Override
        public void beginSection(final SectionInfo sectionInfo)
        {
            evalScript("beginSection", sectionInfo);
        }

        /**
         * @inheritDoc
         */
        @Override
        public void printInfo(final List<String> message)
        {
            evalScript("printInfo", message);
        }

        /**
         * @inheritDoc
         */
        @Override
        public void printWarning(final List<String> message)
        {
            evalScript("printWarning", message);
        }

        /**
         * @inheritDoc
         */
        @Override
        public void printError(final List<String> message)
        {
            evalScript("printError", message);
        }

        /**
         * @inheritDoc
         */
        @Override
        public void printCommand(final List<String> message)
        {
            evalScript("printCommand", message);
        }

        /**
         * @inheritDoc
         */
        @Override
        public void endSection()
        {
            evalScript("endSection");
        }

        /**
         * @inheritDoc
         */
        @Override
        public void clear()
        {
            evalScript("clear");
        }

        private void evalScript(@NotNull final String name, final Object... arguments)
        {
            final String script = buildScript(name, arguments);
            fClient.asyncEval(script, null);
        }

        @NotNull
        private String buildScript(@NotNull final String name, final Object... arguments)
        {
            final StringBuilder script = new StringBuilder(1024);
            // For printInfo with the list ["a","b"], the varargs array holds that one list and the
            // script is clientContext.api.widget.bound.printInfo(["a","b"]); endSection passes no
            // arguments, so its call ends in empty parentheses.
            script.append("clientContext.api.widget")
                    .append(".bound.").append(name).append('(');
            for (int i=0; i<arguments.length; i++) {
                final Object arg = arguments[i];
                script.append(fGson.toJson(arg));
                if (i+1<arguments.length) { script.append(','); }
            }
            script.append(')');
            script.trimToSize();
            return script.toString();
        }
    }

    /**
     * Opens a standalone 400 by 300 frame with its own manager and a console on the global message
     * bus; closing the frame disposes the console.
     */
    public static void show()
    {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                final WebAppContext webAppContext = new WebAppContext() {
                    @Override
                    @NotNull
                    public MessageBus getMessageBus()
                    {
                        return MessagingSystem.getGlobalMessageBus();
                    }

                    @Override
                    @NotNull
                    public ConnectorApi getConnectorApi()
                    {
                        return ConcreteConnector.getInstance();
                    }
                };
                final WebComponentManager webComponentManager = new WebComponentManager(webAppContext);
                final WebConsoleOutputArea embeddedConsoleOutputArea
                        = new WebConsoleOutputArea(webComponentManager, null);

                final JFrame frame = new MJFrame("COA");
                frame.add(embeddedConsoleOutputArea.getComponent());
                frame.setSize(400, 300);
                frame.setLocationRelativeTo(null);
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                frame.setVisible(true);
                // windowClosed fires after DISPOSE_ON_CLOSE has disposed the frame, and then shuts
                // down the console client.
                frame.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(final WindowEvent windowEvent)
                    {
                        embeddedConsoleOutputArea.dispose();
                    }
                });
            }
        });
    }
}
