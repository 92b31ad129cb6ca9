/*
 * Guice module that binds the component and hyperlink handler factory interfaces to their
 * implementations and picks button and paint strategies from the injected Platform each time one
 * is provided.
 */
package com.mathworks.wizard.ui.components;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.mathworks.instutil.Platform;

public final class ComponentsModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(SwingComponentFactory.class).to(SwingComponentFactoryImpl.class);
        bind(HyperlinkHandlerFactory.class).to(HyperlinkHandlerFactoryImpl.class);
    }

    @Provides
    static ButtonStrategy provideButtonStrategy(final Platform platform) {
        // Mac platforms get the Mac button behaviour and every other platform gets the default.
        return platform.isMac() ? new MacButtonStrategy() : new DefaultButtonStrategy();
    }

    @Provides
    static PaintStrategy providePaintStrategy(final Platform platform) {
        return platform.isHighContrast() ? new HighContrastPaintStrategy() : new DefaultPaintStrategy();
    }
}
