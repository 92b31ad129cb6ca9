package com.mathworks.wizard.ui.navigation;

import com.google.inject.AbstractModule;

/**
 * Binds the navigation bar's button factory and panel builder.
 */
public final class NavigationModule extends AbstractModule
{
    @Override
    protected void configure ()
    {
        bind(NavigationButtonFactory.class).to(NavigationButtonFactoryImpl.class);
        bind(NavigationPanelBuilder.class).to(NavigationPanelBuilderImpl.class);
    }
}
