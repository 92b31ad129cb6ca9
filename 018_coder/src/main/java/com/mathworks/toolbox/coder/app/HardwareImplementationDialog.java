/*
 * Shows one hardware-implementation editing window per project, built around a widget bound to the
 * project's configuration. The static invoke method must run on the event dispatch thread; it
 * looks up or creates the dialog in a shared per-project map and makes it visible. Closing the
 * window, either directly or through the Close button, disposes the widget, drops the map entry
 * and asks MATLAB to destroy the matching configuration dialog. The Help button works out a
 * context-sensitive help topic and displays it.
 */
package com.mathworks.toolbox.coder.app;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.ParamSet;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.toolbox.coder.hardware.HardwareImplementationWidget;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.Converter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Dialog for editing the hardware implementation settings of a project.
 */
public final class HardwareImplementationDialog {
    private final MJFrame                 fFrame;
    private final HardwareImplementationWidget fWidget;
    private final Configuration           fConfiguration;
    
    /**
     * Keyed by project: invoke adds an entry and the window-closing handler removes it, so a later
     * invoke for a closed project builds a new dialog. This plain HashMap has no synchronization,
     * so it is only touched on the event dispatch thread.
     */
    private static Map<Project, HardwareImplementationDialog> sOpenDialogs = new HashMap<Project, HardwareImplementationDialog>();
    
    /**
     * Creates the dialog if one doesn't exist already and show the dialog.
     */
    public static HardwareImplementationDialog invoke(final Project project) {
        // Enforced because the shared map has no locking.
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("This method must be called on the EDT");
        }
        
        // For example, two invoke calls for the same project with no close in between create one
        // dialog, and the second call only shows the existing frame again.
        HardwareImplementationDialog dialog = sOpenDialogs.get(project);
        if (dialog == null) {
            dialog = new HardwareImplementationDialog(project);
            sOpenDialogs.put(project, dialog);
        }
        dialog.show();
        return dialog;
    }

    public void show() {
        fFrame.setVisible(true);
    }
    
    /**
     * Create a new HardwareImplementationDialog for the specified project.
     */
    @SuppressWarnings("serial")
    private HardwareImplementationDialog(final Project project) {
        fConfiguration = project.getConfiguration();
        fWidget = new HardwareImplementationWidget(project.getConfiguration(), true);

        // Create the dialog.
        fFrame = new MJFrame();
        fFrame.setTitle(CoderResources.getString("title.hardwareImplementation"));
        fFrame.setName("hardwareImplementation.dialog");
        fFrame.add(fWidget.getComponent());
        fFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // The widget is released first, then the map entry is dropped so invoke cannot
                // hand out this closed dialog, and finally MATLAB is told to destroy its
                // configuration-object dialog for the project.
                fWidget.dispose();
                sOpenDialogs.remove(project);
                
                final Matlab matlab = new Matlab();
                matlab.fevalConsoleOutput("emlcprivate", new Object[]{"configObjectDialog", "destroy", project});
            }
        });

        // Create help and close buttons.
        MJButton closeButton = new MJButton(BuiltInResources.getString("button.close"));
        closeButton.setName("HardwareImplementationDialog.CloseButton");
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Dispatching WINDOW_CLOSING runs the window listener's cleanup, which dispose()
                // alone would not trigger; dispose() then releases the frame.
                fFrame.dispatchEvent(new WindowEvent(fFrame, WindowEvent.WINDOW_CLOSING));
                fFrame.dispose();
            }
        });

        MJButton helpButton = new MJButton(BuiltInResources.getString("button.help"));
        helpButton.setName("HardwareImplementationDialog.HelpButton");
        helpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final Target target = fConfiguration.getTarget();
                final String helpMapPath = PluginManager.resolveHelpMapPath(target.getHelpMapPath());
                final ParamSet paramSet = target.getParamSet("paramset.hardware");
                // The param set's help key is evaluated against the configuration; a null result
                // means the param set gives no topic.
                String helpTopicID = fConfiguration.evaluateString(paramSet.getHelpTopicKey());
                // Fall back to the target's help key generator when the param set has no topic.
                if (helpTopicID == null && target.getSettingsHelpKeyGeneratorClassName() != null) {
                    try {
                        // The generator class must have a public constructor taking a
                        // Configuration and must implement Converter. Any failure, such as a
                        // missing class, missing constructor or wrong type, is wrapped in an
                        // IllegalStateException thrown from the button's action.
                        final Class<?> klass = Class.forName(target.getSettingsHelpKeyGeneratorClassName());
                        final Constructor<?> constructor = klass.getConstructor(Configuration.class);
                        final Converter converter = (Converter) constructor.newInstance(fConfiguration);
                        helpTopicID = (String) converter.convert(paramSet);
                    } catch (Exception e1) {
                        throw new IllegalStateException(e1);
                    }
                }
                // The topic can still be null here when neither the param set nor a generator
                // class supplies one.
                MLHelpServices.cshDisplayTopic(fFrame, helpMapPath, helpTopicID);
            }
        });

        // Build the button bar.
        JPanel buttonPanel = ButtonBarFactory.buildCloseHelpBar(closeButton, helpButton);
        buttonPanel.setBorder(new EmptyBorder(6, 6, 6, 6));
        fFrame.add(buttonPanel, BorderLayout.SOUTH);

        // Size and position the dialog.
        fFrame.pack(); // do this first to compute minimum size
        // pack() has already sized the frame to its layout's preferred size, so this stops the
        // user shrinking the frame below that size.
        fFrame.setMinimumSize(fFrame.getSize());
        WindowUtils.centerWindowOnScreen(fFrame);
    }

}
