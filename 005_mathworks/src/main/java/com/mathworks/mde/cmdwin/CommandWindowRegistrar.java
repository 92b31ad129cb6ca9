package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.MatlabLooper;
import com.mathworks.services.message.MWMessage;

/**
 * Registers the Command Window with the engine: the engine's Command Window events (family 5)
 * go to CmdWinRegistration, which hands them on to the Command Window's observer.
 */
class CommandWindowRegistrar {

    private CommandWindowRegistrar() {
    }

    static void initialize() {
        MWMessage registration = CmdWinRegistration.getRegistrationMsg();
        new MatlabLooper().postMatlabMessage(registration, registration.getHandler());
    }
}
