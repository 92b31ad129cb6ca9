/*
 * Builds a button for a configuration-management action and exposes it both as a CMWidget, whose
 * text and enabled state can be changed later, and as a ComponentBuilder that hands out the Swing
 * component. A click does not submit the action in the listener itself. The listener passes a task
 * to the project executor, and that task submits the action to the CMQueue's thread pool. Text and
 * enabled changes are posted to the event thread with invokeLater.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.cmcustomizations;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.customization.CMWidget;
import com.mathworks.cmlink.api.customization.CoreAction;
import com.mathworks.cmlink.management.queue.CMQueue;
import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.widgets.buttons.AbstractProjectButton;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ProjectCMActionWidget implements CMWidget, ComponentBuilder {
    private final JButton fButton;

    /**
     * ProjectCMCustomizationWidgetFactory creates these with the single CMQueue it holds for all
     * of its action widgets.
     */
    ProjectCMActionWidget(final CMQueue cmQueue, String text, Icon icon, final CoreAction action) {
        fButton = new MJButton(text, icon);
        AbstractProjectButton.fixBorder(fButton);
        // The component name is fixed from the initial text, so a later changeText does not rename
        // the button.
        fButton.setName(getComponentName(text));
        fButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ignored) {
                    ProjectExecutor.getInstance().execute(
                        new Runnable() {
                            public void run() {
                                try {
                                    // A ConfigurationManagementException from submitting the
                                    // action is reported against the button rather than
                                    // propagated, because this runs on an executor thread with no
                                    // caller to catch it.
                                    cmQueue.executeInThreadPool(action);
                                } catch (ConfigurationManagementException e) {
                                    ProjectExceptionHandler.handle(e, fButton);
                                }
                            }
                        }
                    );
                }
            }
        );
    }

    /**
     * Prefixes the given name; for example "Commit" gives "cm.widget.Commit".
     */
    public static String getComponentName(String name) {
        return "cm.widget." + name;
    }

    public void changeText(final String text) {
        // Change to the EDT
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    fButton.setText(text);
                }
            }
        );
    }

    public void changeIcon(Icon icon) {
        fButton.setIcon(icon);
    }

    public void setEnabled(final boolean enabled) {
        // Change to the EDT
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    fButton.setEnabled(enabled);
                }
            }
        );
    }

    public JComponent getComponent() {
        return fButton;
    }
}
