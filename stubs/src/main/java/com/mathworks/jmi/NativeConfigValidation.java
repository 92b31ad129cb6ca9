package com.mathworks.jmi;

import com.mathworks.toolbox.distcomp.configui.validation.FailureMode;
import com.mathworks.toolbox.distcomp.configui.validation.ValidationStage;
import com.mathworks.toolbox.distcomp.configui.validation.ValidatorClient;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.net.InetAddress;
import java.net.UnknownHostException;

/*
 * Part of the engine stand-in (see NativeMatlab): the cluster toolbox's start-up and its
 * configuration validator as the engine runs them (its M function validateConfig, in no part). It is
 * no engine. When the toolbox's first function is called (pctDefaultParallelConfig), the toolbox
 * keeps the engine's references for its Java code (MatlabRefStore.initMatlabRef, on the engine
 * thread), as the engine does when it loads the toolbox. validateConfig(client, name, timeout) runs
 * the stages in order through the client, stopping when the client cancels: Find Resource finds the
 * configuration among the engine's configurations (NativeParallelConfigurations) and, for the local
 * type, this machine as its scheduler's host; a configuration that is not there fails it, terminally.
 * The job and pool stages run on the engine's own workers, which are not modelled: they are reported
 * unsupported, as is Find Resource for the other types. It answers "" (no error).
 */
final class NativeConfigValidation {

    private static boolean sToolboxStarted;

    private NativeConfigValidation() {
    }

    /** The answer to the function, or null when it is not the validator's. */
    static Object answer(String function, Object[] args) {
        if ("pctDefaultParallelConfig".equals(function) && !sToolboxStarted) {
            sToolboxStarted = true;
            MatlabRefStore.initMatlabRef();
            return null;
        }
        if (!"validateConfig".equals(function) || args == null || args.length < 2
                || !(args[0] instanceof ValidatorClient)) {
            return null;
        }
        ValidatorClient client = (ValidatorClient) args[0];
        String name = String.valueOf(args[1]);
        Object configuration = NativeParallelConfigurations.answer("distcomp.configuration.getJavaReference",
                                                                   new Object[] {name});
        for (ValidationStage stage : ValidationStage.values()) {
            if (client.isCancelledByClient()) {
                break;
            }
            if (stage != ValidationStage.FIND_RESOURCE) {
                client.stageUnsupported(stage);
                continue;
            }
            client.stageRunning(stage);
            if (configuration == null) {
                client.stageFailed(stage, true, "", FailureMode.SCHEDULER_NOT_FOUND,
                                   "The configuration " + name + " was not found.", "");
                break;
            }
            Object type = ((NativeParallelConfigurations.Section)
                    ((NativeParallelConfigurations.StoredConfiguration) configuration).getfindResource())
                    .getJavaValue("Type");
            if ("local".equals(type)) {
                client.stageDone(stage, "", new String[] {hostName()}, new Object[0]);
            } else {
                client.stageUnsupported(stage);
            }
        }
        return "";
    }

    private static String hostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }
}
