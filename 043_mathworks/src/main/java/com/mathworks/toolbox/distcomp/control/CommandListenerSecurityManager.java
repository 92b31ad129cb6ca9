package com.mathworks.toolbox.distcomp.control;

public class CommandListenerSecurityManager {
    public static boolean isAllowed(MDCSCommand command) {
        // By default let's allow all RemoteCommands.
        // This is where we could place logic controlling filtering of
        // RemoteCommands.
        return true;
    }

    public static void verifyIsAllowed(MDCSCommand command) throws Exception {
        if (!isAllowed(command)) {
            throw new Exception(
                "The security manager rejected the remote command.");
        }
    }
}
