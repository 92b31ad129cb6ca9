/*
 * Builds console output widgets for a project, either a web console sharing one
 * WebComponentManager or a plain BuildProgressTextArea, chosen once by the useWebConsole flag.
 * Each factory built with a configuration registers itself in a weak static map, so getInstance
 * can find it again by that configuration.
 */
package com.mathworks.toolbox.coder.web.embed;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.mb.impl.MessagingSystem;
import com.mathworks.toolbox.coder.proj.logui.BuildProgressTextArea;
import com.mathworks.toolbox.coder.proj.logui.SectionedLogDisplay;
import com.mathworks.toolbox.coder.web.ConcreteConnector;
import com.mathworks.toolbox.coder.web.ConnectorApi;
import com.mathworks.toolbox.coder.web.WebAppContext;
import com.mathworks.toolbox.coder.widgets.HyperlinkPolicy;

import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates widgets; can be cached per-project in memory
 */
public final class WidgetFactory
{
    /**
     * Weak keys let an entry go once its Configuration is no longer strongly reachable; a later
     * factory for the same configuration replaces the earlier one.
     */
    private static final Map<Configuration, WidgetFactory> sFactories = new WeakHashMap<Configuration, WidgetFactory>();

    private final WebAppContext fWebAppContext;
    private final WebComponentManager fWebComponentManager;
    private final boolean fUseWebConsole;

    public WidgetFactory(@NotNull final CoderApp app, final boolean useWebConsole)
    {
        this(app.getModel().getConfiguration(), app.getMessageBus(), useWebConsole);
    }

    public WidgetFactory(@Nullable final Configuration config,
                         @Nullable final MessageBus messageBus,
                         final boolean useWebConsole)
    {
        fUseWebConsole = useWebConsole;
        // Without a message bus the global one is used.
        fWebAppContext = new WebAppContextImpl(messageBus != null ? messageBus
                                                                  : MessagingSystem.getGlobalMessageBus());
        // Left null when the web console is off; dispose checks for null and
        // createConsoleOutputWidget checks the flag before using it.
        fWebComponentManager = fUseWebConsole ? new WebComponentManager(fWebAppContext) : null;

        if (config != null) sFactories.put(config, this);
    }

    public void dispose()
    {
        if (fWebComponentManager != null) fWebComponentManager.dispose();
    }

    @NotNull
    public static WidgetFactory getInstance(@NotNull final Configuration config)
    {
        // An unregistered configuration gets a fresh plain-text factory that is not stored, so
        // each such call builds a new one.
        return sFactories.containsKey(config) ? sFactories.get(config)
                                              : new WidgetFactory(null, null, false);
    }

    /**
     * Web consoles made here all share this factory's manager, so disposing the factory shuts down
     * each one it still manages.
     */
    @NotNull
    public SectionedLogDisplay createConsoleOutputWidget(@Nullable final HyperlinkPolicy hyperlinkPolicy)
    {
        //noinspection ConstantConditions
        return fUseWebConsole ? new WebConsoleOutputArea(fWebComponentManager, hyperlinkPolicy)
                              : new BuildProgressTextArea();
    }

    // WebAppContext backed by the given message bus
    private static class WebAppContextImpl implements WebAppContext
    {
        private final MessageBus fMessageBus;

        private WebAppContextImpl(@NotNull final MessageBus messageBus)
        {
            fMessageBus = messageBus;
        }

        @Override
        @NotNull
        public MessageBus getMessageBus()
        {
            return fMessageBus;
        }

        @Override
        @NotNull
        public ConnectorApi getConnectorApi()
        {
            return ConcreteConnector.getInstance();
        }
    }
}
