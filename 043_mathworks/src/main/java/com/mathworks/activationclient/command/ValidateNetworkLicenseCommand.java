package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;

public class ValidateNetworkLicenseCommand implements ControllerCommand
{
    /**
     * Exactly one follow-up runs; the license is installed only when the model reports no missing
     * server line.
     */
    @Override
    public void execute(final ApplicationController controller)
    {
        /* Pre-activation check: a network license file without a server line
           is reported instead of being installed.
        */
        if (controller.getModel().activatingNetworkLicenseFileWithoutServerLine()) {
            // Report the unprocessed license file
            controller.getCommandFactory()
                       .createShowUnprocessedLicenseFileCommand().execute(controller);
        } else {
            // OK to proceed.
            controller.getCommandFactory().createInstallLicenseCommand().execute(controller);
        }
    }    
}
