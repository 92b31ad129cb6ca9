/*
 * Stand-in for the host engine's session (com.mathworks.mvm.MvmSession): holds its options; its events are the
 * engine context's.
 */
package com.mathworks.mvm;

public class MvmSession {
    public static class SessionOptions {
        public boolean fDisableLocalMVM;
        public int fThreadPoolSize;
        public LicenseType fLicense;

        public enum LicenseType {
            CommercialLicenseWarmupMode
        }
    }

    private MvmSession() {
    }

    /** The engine's event manager. */
    public static com.mathworks.mvm.eventmgr.EventMgr getEventMgr() {
        return com.mathworks.mvm.context.MvmContext.get().getEventMgr();
    }

    public static MvmSession createSession(SessionOptions options) {
        return new MvmSession();
    }

    public void close() {
    }
}
