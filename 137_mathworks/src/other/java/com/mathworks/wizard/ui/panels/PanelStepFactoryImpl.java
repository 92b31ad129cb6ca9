/*
 * Creates wizard steps that wrap a panel UI in a PanelStep, supplying the injected navigation
 * button factory, navigation panel builder, container, exit handler, resources and logger. The
 * overloads differ in exit dialog text, background task, exit dialog keys and scrolling, and every
 * overload that omits shouldScroll passes true. Each created step gets a name from a per-factory
 * counter, so names are unique within one factory instance.
 */
package com.mathworks.wizard.ui.panels;

import com.google.inject.Inject;
import com.mathworks.install_task.BackgroundTask;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.wizard.ExitHandler;
import com.mathworks.wizard.ResourceRetriever;
import com.mathworks.wizard.Step;
import com.mathworks.wizard.resources.WizardResourceKeys;
import com.mathworks.wizard.ui.WizardUI;
import com.mathworks.wizard.ui.navigation.NavigationButtonFactory;
import com.mathworks.wizard.ui.navigation.NavigationPanelBuilder;

/**
 * Guice builds this through the injected constructor; the six collaborators are shared by every
 * step it creates.
 */
final class PanelStepFactoryImpl implements PanelStepFactory {
    private final WizardUI container;
    private final NavigationButtonFactory navButtonFactory;
    private final NavigationPanelBuilder navPanelBuilder;
    private final ExitHandler exitHandler;
    private final ResourceRetriever resources;
    private AppLogger logger;
    private int panelStepCount = 0;

    @Inject
    PanelStepFactoryImpl(NavigationButtonFactory navButtonFactory, NavigationPanelBuilder navPanelBuilder, WizardUI container, ExitHandler exitHandler, ResourceRetriever resources, AppLogger logger) {
        this.navButtonFactory = navButtonFactory;
        this.navPanelBuilder = navPanelBuilder;
        this.container = container;
        this.exitHandler = exitHandler;
        this.resources = resources;
        this.logger = logger;
    }

    @Override
    public Step createPanelStep(PanelUI panelUI) {
        String name = getName();
        return new PanelStep(panelUI, navButtonFactory, navPanelBuilder, container, name, exitHandler, resources, logger, true);
    }

    @Override
    public Step createPanelStep(PanelUI panelUI, String exitDialogText) {
        return createPanelStep(panelUI, exitDialogText, true);
    }

    @Override
    public Step createPanelStep(PanelUI panelUI, String exitDialogText, boolean shouldScroll) {
        String name = getName();
        return new PanelStep(panelUI, navButtonFactory, navPanelBuilder, container, name, exitHandler, exitDialogText, resources, logger, shouldScroll);
    }

    @Override
    public Step createPanelStep(PanelUI panelUI, BackgroundTask task) {
        return createPanelStep(panelUI, task, true);
    }

    @Override
    public Step createPanelStep(PanelUI panelUI, BackgroundTask task, boolean shouldScroll) {
        String name = getName();
        return new PanelStep(panelUI, navButtonFactory, navPanelBuilder, container, name, exitHandler, resources, logger, shouldScroll, task);
    }

    @Override
    public Step createPanelStep(PanelUI panelUI, BackgroundTask task, boolean shouldScroll, WizardResourceKeys exitDialogKeys) {
        String name = getName();
        return new PanelStep(panelUI, navButtonFactory, navPanelBuilder, container, name, exitHandler, resources, logger, shouldScroll, task, exitDialogKeys);
    }

    private synchronized String getName() {
        // The counter is incremented before use and the method is synchronized, so concurrent
        // callers never get the same number; the first name is "class
        // com.mathworks.wizard.ui.panels.PanelStepFactoryImpl1", the next ends in 2.
        return getClass().toString() + String.valueOf(++panelStepCount);
    }
}
