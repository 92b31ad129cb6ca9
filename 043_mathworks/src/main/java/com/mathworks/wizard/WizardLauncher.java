/*
 * Builds the injector, creates the workflow's steps, starts them on the Swing event thread and
 * returns the exit handler for the caller to wait on.
 */
package com.mathworks.wizard;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.mathworks.wizard.ui.UIModule;
import com.mathworks.wizard.ui.components.ComponentsModule;
import com.mathworks.wizard.ui.help.HelpModule;
import com.mathworks.wizard.ui.laf.LookAndFeelModule;
import com.mathworks.wizard.ui.navigation.NavigationModule;
import com.mathworks.wizard.ui.panels.PanelsModule;

import java.util.List;

import javax.swing.SwingUtilities;

public final class WizardLauncher {

  private WizardLauncher() {
  }

  public static ExitHandler start(final String[] arguments, Module... wizardModules) {
    // Bindings in the caller's modules replace matching bindings from the default modules.
    final Injector injector = Guice.createInjector(Modules.override(
        new UIModule(),
        new ComponentsModule(),
        new HelpModule(),
        new LookAndFeelModule(),
        new PanelsModule(),
        new NavigationModule(),
        new WizardModule(arguments)
    ).with(wizardModules));

    // Installed before any step runs, so uncaught exceptions on the event thread are logged.
    injector.getInstance(ExceptionHandler.class).initialize();

    final WizardFactory wizardFactory = injector.getInstance(WizardFactory.class);
    final Workflow workflow = injector.getInstance(Workflow.class);
    final List<Step> steps = wizardFactory.createWorkflowSteps(workflow);

    // Steps are built on the calling thread; only visiting them happens on the event thread.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        wizardFactory.createStepSequencer().startSequence(steps.toArray(new Step[steps.size()]));
      }
    });

    // The binding is a singleton, so every other ExitHandler injected from this injector shares
    // this instance and its latch.
    return injector.getInstance(ExitHandler.class);
  }
}
