package com.mathworks.toolbox.compiler.desktop;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.toolbox.compiler.desktop.toolstrip.DeploytoolClientBuilderFactory;
import com.mathworks.util.ParameterRunnable;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The deploy tool's start: a window with one button a registered compiler tool; a tool opens its target's client
 * once the target's licence is granted.
 */
public final class DeploytoolLaunchPad {

    private DeploytoolLaunchPad() {
    }

    /** Shows the window of the registered tools. */
    public static void launch() {
        JPanel tools = new JPanel(new GridLayout(0, 1, 4, 4));
        final JFrame frame = new JFrame("deploytool");
        for (final Target target : DeploytoolClientBuilderFactory.getRegisteredTargets()) {
            if (target == null) {
                continue;
            }
            JButton button = new JButton(target.getName(), target.getIcon());
            button.setName(target.getKey());
            button.setToolTipText(target.getDescription());
            button.addActionListener(e -> {
                frame.dispose();
                startTool(target);
            });
            tools.add(button);
        }
        frame.setContentPane(tools);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    /** Opens the tool of the target, when its licence is granted; else tells the user. */
    public static void startTool(final Target target) {
        PluginManager.getLicensedTargetEDT(target.getKey(), new ParameterRunnable<Target>() {
            public void run(Target licensed) {
                if (licensed == null) {
                    MJOptionPane.showMessageDialog(null, BuiltInResources.getString("error.noTargets"),
                            BuiltInResources.getString("error.noTargets.title"), MJOptionPane.ERROR_MESSAGE);
                    return;
                }
                Object client = DeploytoolToolstripClient.getInstance(licensed.getKey());
                JFrame frame = new JFrame(((DeploytoolToolstripClient) client).getTitle());
                frame.setContentPane((DeploytoolToolstripClient) client);
                frame.pack();
                frame.setVisible(true);
            }
        });
    }
}
