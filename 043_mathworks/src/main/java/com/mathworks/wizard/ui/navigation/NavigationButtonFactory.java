/*
 * Creates the wizard's navigation buttons: back, next, finish and cancel run a given command, help
 * shows a keyed help page, and print prints a component.
 */
package com.mathworks.wizard.ui.navigation;

import com.mathworks.wizard.command.Command;

import java.awt.Component;

import javax.swing.JButton;

public interface NavigationButtonFactory
{
    JButton createBackButton (Command backCommand);

    JButton createNextButton (Command nextCommand);

    JButton createFinishButton (Command nextCommand);

    JButton createCancelButton (Command cancelCommand);

    JButton createHelpButton (String contextSensitiveHelpKey);

    JButton createPrintButton (Component component);
}
