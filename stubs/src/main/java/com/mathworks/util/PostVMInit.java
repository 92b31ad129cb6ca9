/*
 * Stand-in for the host's Java start after its VM is up (com.mathworks.util.PostVMInit), for a
 * program started on its own: it starts the engine stand-in as the host launcher does and, when
 * asked, the desktop's main frame.
 */
package com.mathworks.util;

import com.mathworks.mde.desk.MLDesktop;

public final class PostVMInit {

    private PostVMInit() {
    }

    /**
     * @param desktop whether the desktop's main frame is started
     * @param splash whether it shows its splash screen
     */
    public static void perform(boolean desktop, boolean splash) {
        try {
            host.HostLauncher.startEngine();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (desktop) {
            MLDesktop.getInstance().initMainFrame(splash, false, false);
        }
    }
}
