/*
 * Supplies the wizard's core bindings and exposes the -root argument as the source path.
 */
package com.mathworks.wizard;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.PlatformImpl;
import com.mathworks.instutil.ProcessExecutor;
import com.mathworks.instutil.ProcessExecutorImpl;

import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class WizardModule
        extends
        AbstractModule {

    private static final String ROOT = "root";

    private final String[] arguments;

    WizardModule(String... arguments) {
        // Cloned so later changes to the caller's array don't alter what gets parsed.
        this.arguments = arguments.clone();
    }

    @Override
    protected void configure() {
        bind(ResourceBundle.class).toInstance(ResourceBundle.getBundle("com.mathworks.wizard.resources.RES_Wizard_notranslation"));
        // One instance per injector, so initialize and later handling use the same handler.
        bind(ExceptionHandler.class).to(ExceptionHandlerImpl.class).in(Scopes.SINGLETON);
        bind(Platform.class).to(PlatformImpl.class);
        bind(ProcessExecutor.class).to(ProcessExecutorImpl.class);
        // One pool is created when the module configures and is shared by every injection,
        // including the exit handler that shuts it down.
        bind(ExecutorService.class).toInstance(Executors.newCachedThreadPool());
        bind(ExitHandler.class).to(BlockingExitHandler.class).in(Scopes.SINGLETON);
        bind(ArgumentsParser.class).to(ArgumentsParserImpl.class);
        bind(WizardFactory.class).to(WizardFactoryImpl.class);
    }

    @Provides
    SourcePathProvider provideSourcePathProvider(ArgumentsParser parser) {
        // Without a scope this method runs, and the arguments are parsed, each time a
        // SourcePathProvider is injected.
        final Properties properties = parser.parse(arguments);
        return new SourcePathProvider() {
            @Override
            public String getSourcePath() {
                // Returns null when no -root argument was given.
                return properties.getProperty(ROOT);
            }
        };
    }
}
