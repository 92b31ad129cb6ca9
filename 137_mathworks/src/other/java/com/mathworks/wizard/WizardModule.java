package com.mathworks.wizard;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.mathworks.install_task.ExceptionHandler;
import com.mathworks.instutil.DefaultSecurityOverrideImpl;
import com.mathworks.instutil.DisplayProperties;
import com.mathworks.instutil.DisplayPropertiesImpl;
import com.mathworks.instutil.ExecutorServiceManager;
import com.mathworks.instutil.ExecutorServiceManagerImpl;
import com.mathworks.instutil.InstUtilPropertyKey;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.MacSecurityOverrideImpl;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.PlatformImpl;
import com.mathworks.instutil.ProcessExecutor;
import com.mathworks.instutil.ProcessExecutorImpl;
import com.mathworks.instutil.ResourceLocaleFactory;
import com.mathworks.instutil.SecurityOverride;
import com.mathworks.wizard.worker.WorkerFactory;
import com.mathworks.wizard.worker.WorkerFactoryImpl;

import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Sets the primary application Guice bindings.
 */
final class WizardModule extends AbstractModule {

    @Override
    protected void configure() {

        // Primary bind() calls.
        bind(ExceptionHandler.class).to(ExceptionHandlerImpl.class).in(Scopes.SINGLETON);
        // The singletons give every consumer one shared instance. Platform, ProcessExecutor,
        // WizardFactory and WorkerFactory are unscoped, so each injection creates a new object.
        bind(ExecutorServiceManager.class).to(ExecutorServiceManagerImpl.class).in(Scopes.SINGLETON);
        bind(Platform.class).to(PlatformImpl.class);
        bind(ProcessExecutor.class).to(ProcessExecutorImpl.class);
        // Must stay a singleton so the handler WizardLauncher returns is the one the wizard
        // signals.
        bind(ExitHandler.class).to(BlockingExitHandler.class).in(Scopes.SINGLETON);
        bind(WizardFactory.class).to(WizardFactoryImpl.class);
        bind(WorkerFactory.class).to(WorkerFactoryImpl.class);
        // Installed here, its bindings become part of the base module, so the caller's modules in
        // WizardLauncher can override them too.
        install(new WebServicesModule());
    }

    @Provides
    static ResourceRetriever provideResourceRetriever() {
        return new ResourceRetrieverImpl();
    }

    @Provides
    static SourcePathProvider provideSourcePathProvider(final Properties properties) {
        // ROOTDIR is read on every call, so later changes to the Properties are seen. The result
        // is null when it is unset.
        return new SourcePathProvider() {

            @Override
            public String getSourcePath() {
                return properties.getProperty(PropertyKey.ROOTDIR.get());
            }
        };
    }

    /**
     * Create a new {@link DisplayProperties} with the {@link DisplayPropertiesImpl} implementation.
     * @return The created instance of a {@link DisplayProperties}.
     */
    @Provides
    static DisplayProperties provideDisplayProperties(final SourcePathProvider sourcePathProvider, final Platform platform, final Properties properties) throws JNIException{
        // libdir takes precedence over rootdir.
        final String rootLibDir = getRootLibDir(properties, sourcePathProvider);

        // A JNIException thrown here makes Guice fail provisioning of DisplayProperties.
        final DisplayPropertiesImpl displayPropertiesImpl = new DisplayPropertiesImpl(platform.getNativeLibraryPath(rootLibDir));
        return displayPropertiesImpl;
    }

    /**
     * Create a new {@link SecurityOverride} with the {@link DefaultSecurityOverrideImpl} implementation on non-Mac platforms.
     * @return The created instance of a {@link SecurityOverride}.
     */
    @Provides
    static SecurityOverride provideSecurityOverride(final SourcePathProvider sourcePathProvider, final Platform platform, final Properties properties) throws JNIException{
        // Only interactive runs on a Mac load the native Mac implementation. Silent Mac runs and
        // all other platforms get the default one.
        if (platform.isMac()) {
            if (properties.getProperty(PropertyKey.MODE.get(), "interactive").equalsIgnoreCase("silent")) {
                return new DefaultSecurityOverrideImpl();
            } else {
                final String rootLibDir = getRootLibDir(properties, sourcePathProvider);
                return new MacSecurityOverrideImpl(platform.getNativeLibraryPath(rootLibDir));
            }
        }

        return new DefaultSecurityOverrideImpl();
    }

    @Provides
    static ResourceBundle provideResourceBundle(final Platform platform) {
        return ResourceLocaleFactory.createResourceLocale(platform).getBundle("com.mathworks.wizard.resources.RES_Wizard");
    }

    @Provides
    static ExitStrategy provideExitStrategy(final Properties properties, final Platform platform) {
        // Only "true" (any case) counts as standalone.
        boolean standalone = Boolean.valueOf(properties.getProperty(PropertyKey.STANDALONE.get(), "false"));

        // Windows always gets the default strategy, even when standalone is set.
        if((platform.isMac() || platform.isLinux()) && standalone){
            return new StandaloneExitStrategySystemExit();
        }

        return new ExitStrategyDefault();
    }

    /**
     * Get the location of the contents of the lib directory. This is the rootdir command line property, unless
     * the libdir command line property is explicitly set.
     * @param properties The {@link Properties} to use for determining the root of the lib directory.
     * @param sourcePathProvider The {@link SourcePathProvider} of the {@link Properties}.
     * @return The {@link String} representation of the path to the lib directory.
     */
    private static String getRootLibDir(final Properties properties, final SourcePathProvider sourcePathProvider) {
        String rootLibDir = properties.getProperty(InstUtilPropertyKey.LIBDIR.get());
        // If libdir is not set, rootdir is used. Both may be null, in which case null is returned.
        if (rootLibDir == null) {
            rootLibDir = sourcePathProvider.getSourcePath();
        }

        return rootLibDir;
    }
}
