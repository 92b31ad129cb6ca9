package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.MatlabLauncher;

/**
 * Command to launch MATLAB from the installation root directory, then finish.
 * 
 * 
 */
class StartMatlabCommand implements ControllerCommand {
    /**
     * Null until execute when the no-argument constructor is used.
     */
    private MLProcessStarter fMlps;

    /**
     * Constructor that creates the default MLProcessStarter on first execution.
     */
    StartMatlabCommand() {
    }

    /**
     * Constructor that uses the supplied MLProcessStarter.
     */
    StartMatlabCommand(final MLProcessStarter mlps) {
        fMlps = mlps;
    }

    @Override
    public void execute(final ApplicationController controller) {
        // The default starter needs the view and root directory, which only the controller
        // supplies, so it is built here.
        if (fMlps == null) {
            fMlps = new ProcessUtilToMLPSAdaptor(controller.getApplicationView(),
                                                 controller.getModel().getRootDir());
        }

        fMlps.startMatlab();
        // Read after startMatlab so the process handed to the controller is the one just launched.
        controller.setMatlabProcess(fMlps.getProcess());

        final ControllerCommandFactory controllerCommandFactory =
            controller.getCommandFactory();
        // Finish runs right after the launch and does not wait for MATLAB to exit.
        controllerCommandFactory.createFinishCommand().execute(controller);
    }

    /**
     * Adaptor Class that adapts the functionality of the MatlabLauncher into the
     * MLProcessStarter interface type.
     * 
     */
    private static class ProcessUtilToMLPSAdaptor implements MLProcessStarter {
        private final MatlabLauncher fProcUtil;

        ProcessUtilToMLPSAdaptor(final InstWizardIntf applicationView,
                                 final String rootDir) {
            // The launcher is fixed at construction for this root directory and view.
            fProcUtil =
                applicationView.getArchGui().getMatlabLauncher(applicationView, rootDir,
                    false);
        }

        @Override
        public void startMatlab() {
            fProcUtil.startMatlab();
        }

        @Override
        public Process getProcess() {
            return fProcUtil.getProcess();
        }
    }
}
