/*
 * Wraps page UIs in PanelStep objects that share one navigation button factory, navigation panel
 * builder and container, giving each step a unique name. A status step also carries its task and
 * is wrapped in a TaskStep with the injected executor.
 */
package com.mathworks.wizard.ui.panels;

import com.google.inject.Inject;
import com.mathworks.wizard.Step;
import com.mathworks.wizard.command.BackgroundTask;
import com.mathworks.wizard.ui.WizardUI;
import com.mathworks.wizard.ui.navigation.NavigationButtonFactory;
import com.mathworks.wizard.ui.navigation.NavigationPanelBuilder;

import java.util.concurrent.ExecutorService;

final class PanelStepFactoryImpl implements PanelStepFactory {

    private final NavigationButtonFactory navButtonFactory;
    private final NavigationPanelBuilder navPanelBuilder;
    private final WizardUI container;
    private final ExecutorService executorService;
    /**
     * Counts the steps made by this instance; it is pre-incremented, so names start at 1.
     */
    private int panelStepCount = 0;

    @Inject
    PanelStepFactoryImpl(final NavigationButtonFactory navButtonFactory,
                         final NavigationPanelBuilder navPanelBuilder,
                         final WizardUI container,
                         final ExecutorService executorService) {
        this.navButtonFactory = navButtonFactory;
        this.navPanelBuilder = navPanelBuilder;
        this.container = container;
        this.executorService = executorService;
    }


    @Override public Step createPanelStep(final PanelUI panelUI) {
        // getClass().toString() gives "class " plus the full class name, so the third step is
        // named "class com.mathworks.wizard.ui.panels.PanelStepFactoryImpl3"; the container
        // receives this name with the content panel.
        final String name = getClass().toString() + String.valueOf(++panelStepCount);
        return new PanelStep(panelUI, navButtonFactory, navPanelBuilder, container, name);
    }


    @Override public Step createStatusStep(final PanelUI panelUI, final BackgroundTask task) {
        final String name = getClass().toString() + String.valueOf(++panelStepCount);
        final PanelStep panelStep = new PanelStep(panelUI, navButtonFactory, navPanelBuilder, container, name, task);
        // The inner PanelStep is given the task too, so its Cancel button passes the task to the
        // container.
        return new TaskStep(panelStep, task, executorService);
    }
}
