package com.mathworks.toolbox.distcomp.control;

/**
 * MDCSCommand which is sent by the client to check it can connect to the remote command listener.
 * The response reports whether script signing is required.
 */
final class MDCSHandshakeCommand extends MDCSCommand {
    private static final long serialVersionUID = 1L;

    @Override
    public boolean protectedOperation() {
        /*
         * Hard coded to false, we want this response to be received by any user
         */
        return false;
    }

    @Override
    public String getPreRunDescription() {
        return "mjs handshake";
    }

    @Override
    public MDCSCommandResults run() throws Exception {
        final boolean requireScriptSigning = Boolean.getBoolean("com.mathworks.toolbox.distcomp.requireScriptVerification");
        return new MDCSHandshakeCommandResult(requireScriptSigning);
    }

    @Override
    public int maxTimeForRemoteTries() {
        return 10000;
    }

    @Override
    public int timeBetweenTriesInMilliSeconds() {
        return 2 * 1000;
    }

    public static final class MDCSHandshakeCommandResult implements MDCSCommandResults {
        private static final long serialVersionUID = 1L;
        private final boolean fRequireScriptSigning;

        private MDCSHandshakeCommandResult(final boolean requireScriptSigning) {
            fRequireScriptSigning = requireScriptSigning;
        }

        public boolean isRequireScriptSigning() {
            return fRequireScriptSigning;
        }
    }
}
