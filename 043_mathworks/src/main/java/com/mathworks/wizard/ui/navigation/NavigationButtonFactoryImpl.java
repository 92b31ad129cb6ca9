/*
 * Creates the wizard's navigation buttons from one ButtonFactory built for a fixed set of button
 * properties. Each method wraps its argument in an anonymous Swing action and asks the factory for
 * a button with that property and a component name, so the work runs only when the button is
 * clicked. Back, next, finish and cancel run a Command, help opens a page through Help, and print
 * sends a component to Printer.
 */
package com.mathworks.wizard.ui.navigation;

import com.google.inject.Inject;
import com.mathworks.wizard.command.Command;
import com.mathworks.wizard.resources.WizardComponentName;
import com.mathworks.wizard.ui.AllButtonProperties;
import com.mathworks.wizard.ui.ButtonProperties;
import com.mathworks.wizard.ui.Printer;
import com.mathworks.wizard.ui.components.ButtonFactory;
import com.mathworks.wizard.ui.components.SwingComponentFactory;
import com.mathworks.wizard.ui.help.Help;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;

final class NavigationButtonFactoryImpl implements NavigationButtonFactory
{
    /**
     * This is the set of button properties the shared ButtonFactory is created with; every
     * property the create methods below use is in it.
     */
    static final ButtonProperties[] NAVIGATION_BUTTON_PROPERTIES =
            new ButtonProperties[] { AllButtonProperties.BACK, AllButtonProperties.NEXT, AllButtonProperties.CANCEL,
                    AllButtonProperties.HELP, AllButtonProperties.INSTALL, AllButtonProperties.FINISH,
                    AllButtonProperties.PRINT };
    private final ButtonFactory factory;
    private final Help help;
    private final Printer printer;

    @Inject
    NavigationButtonFactoryImpl (SwingComponentFactory factory,
                                 Printer printer,
                                 Help help)
    {
        // Built once here, so every button this instance makes comes from the same ButtonFactory.
        this.factory = factory.createButtonFactory(NAVIGATION_BUTTON_PROPERTIES);
        this.printer = printer;
        this.help = help;
    }

    @Override
    public JButton createBackButton (final Command backCommand)
    {
        return factory.createButton(AllButtonProperties.BACK,
                new AbstractAction()
                {
                    @Override
                    public void actionPerformed (ActionEvent e)
                    {
                        // Runs on each click of the button, not when the button is built.
                        backCommand.execute();
                    }
                }, WizardComponentName.BACK_BUTTON);
    }

    @Override
    public JButton createNextButton (final Command nextCommand)
    {
        return factory.createButton(AllButtonProperties.NEXT,
                new AbstractAction()
                {
                    @Override
                    public void actionPerformed (ActionEvent e)
                    {
                        nextCommand.execute();
                    }
                }, WizardComponentName.NEXT_BUTTON);
    }

    /**
     * Uses the FINISH properties and name but runs the passed command just as the next button
     * does.
     */
    @Override
    public JButton createFinishButton (final Command nextCommand)
    {
        return factory.createButton(AllButtonProperties.FINISH,
                new AbstractAction()
                {
                    @Override
                    public void actionPerformed (ActionEvent e)
                    {
                        nextCommand.execute();
                    }
                }, WizardComponentName.FINISH_BUTTON);
    }

    @Override
    public JButton createCancelButton (final Command cancelCommand)
    {
        return factory.createButton(AllButtonProperties.CANCEL,
                new AbstractAction()
                {
                    @Override
                    public void actionPerformed (ActionEvent e)
                    {
                        cancelCommand.execute();
                    }
                }, WizardComponentName.CANCEL_BUTTON);
    }

    @Override
    public JButton createHelpButton (final String helpKey)
    {
        return factory.createButton(AllButtonProperties.HELP,
                new AbstractAction()
                {
                    @Override
                    public void actionPerformed (ActionEvent e)
                    {
                        // The key reaches Help only on click, so any lookup problem for it shows
                        // up at click time rather than when the button is built.
                        help.showHelp(helpKey);
                    }
                }, WizardComponentName.HELP_BUTTON);
    }

    @Override
    public JButton createPrintButton (final Component component)
    {
        return factory.createButton(AllButtonProperties.PRINT,
                new AbstractAction()
                {
                    @Override
                    public void actionPerformed (ActionEvent event)
                    {
                        // Prints the component captured when the button was made; every click
                        // prints that same component.
                        printer.print(component);
                    }
                }, WizardComponentName.PRINT_BUTTON);
    }
}
