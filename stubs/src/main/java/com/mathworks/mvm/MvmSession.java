/*
 * Stand-in for the host engine's session (com.mathworks.mvm.MvmSession): holds its options only.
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

    public static MvmSession createSession(SessionOptions options) {
        return new MvmSession();
    }

    public void close() {
    }
}
