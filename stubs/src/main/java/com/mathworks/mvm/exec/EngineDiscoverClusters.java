/*
 * Part of the engine stand-in (see MatlabExecutor): the discover-cluster wizard's controller as the
 * engine keeps it (its parallel.internal.ui.DiscoverClusterWizardController class, in no part). It is
 * no engine: launchWizard(owner) makes the wizard on a new model, owned by the window it is given (a
 * frame or a dialog; none while the desktop has no main frame), and shows it on the event thread.
 * The discovery that the wizard's callbacks ask the engine for is not modelled.
 */
package com.mathworks.mvm.exec;

import com.mathworks.toolbox.distcomp.ui.discover.DiscoverClusterWizard;
import com.mathworks.toolbox.distcomp.ui.discover.model.DiscoverClusterWizardModel;

import java.awt.Component;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

final class EngineDiscoverClusters {

    private static final String LAUNCH_WIZARD = "parallel.internal.ui.DiscoverClusterWizardController.launchWizard";

    private EngineDiscoverClusters() {
    }

    /** Whether this controller answers the function. */
    static boolean answers(String function) {
        return LAUNCH_WIZARD.equals(function);
    }

    static void launchWizard(Object[] args) {
        final Object owner = args.length > 0 ? args[0] : null;
        SwingUtilities.invokeLater(() -> {
            final DiscoverClusterWizardModel model = new DiscoverClusterWizardModel();
            final DiscoverClusterWizard wizard = owner instanceof JDialog
                    ? new DiscoverClusterWizard((JDialog) owner, model)
                    : new DiscoverClusterWizard(owner instanceof JFrame ? (JFrame) owner : null, model);
            wizard.setLocationRelativeTo((Component) owner);
            wizard.setVisible(true);
        });
    }
}
