/*
 * Guice module that binds the three panel interfaces to their package-private implementations, so
 * injected code receives those classes.
 */
package com.mathworks.wizard.ui.panels;

import com.google.inject.AbstractModule;

public final class PanelsModule extends AbstractModule{

    @Override
    protected void configure() {
        bind(PanelStepBuilder.class).to(PanelStepBuilderImpl.class);
        bind(PanelBuilder.class).to(PanelBuilderImpl.class);
        bind(PanelStepFactory.class).to(PanelStepFactoryImpl.class);
    }
}
