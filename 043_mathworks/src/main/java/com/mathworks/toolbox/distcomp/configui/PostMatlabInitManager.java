package com.mathworks.toolbox.distcomp.configui;

import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabMCR;

import java.awt.Component;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Action;

/**
 * This utility class helps save UI code from being run during MATLAB initialization.
 * 
 * <p>Components may be disabled while MATLAB is being initialized and re-enabled once MATLAB has initialized.
 * The singleton manager is initialized early in MATLAB initialization.
 * 
 * <p>Example usage:
 * 
 * <pre> void onLoad() {
 *     PostMatlabInitManager.register(this);
 *     PostMatlabInitManager.register(myComponent);
 *     PostMatlabInitManager.register(new Enabler() {
 *         void setEnabled(boolean enable) {
 *             // stop/start a thread, etc...
 *         }
 *     });
 * }</pre>
 */
public class PostMatlabInitManager {

    /**
     * Something that can be enabled or disabled during MATLAB initialization.
     */
    public interface Enabler {
        /** Enables or disables based on whether MATLAB is ready. */
        void setEnabled(boolean enable);
    }

    /**
     * Created on class load, off the EDT. The constructor touches no Swing state.
     */
    private static final PostMatlabInitManager sManager;
    static {
        // Initialize early (ok since there's no EDT code in constructor)
        sManager = new PostMatlabInitManager();
    }

    private AtomicBoolean fIsMatlabReady;
    private ArrayList<Enabler> fEnablers;

    private PostMatlabInitManager() {
        fIsMatlabReady = new AtomicBoolean(false);
        fEnablers = new ArrayList<Enabler>();

        // Listen for MATLAB startup
        MatlabMCR m = new MatlabMCR();
        // The empty eval exists only for its callback, which is taken as the signal that MATLAB is
        // ready.
        m.eval("", new MatlabListener() {

            public void matlabEvent(MatlabEvent event) {
                // setMatlabReady asserts the dispatch thread, so this callback is expected to
                // arrive on the EDT.
                setMatlabReady();
            }
        });
    }

    /** Registers an enabler. */
    public static void register(Enabler enabler) {
        // A null enabler is caught only when assertions are enabled. Otherwise it fails in
        // addEnabler.
        assert (enabler != null) : "enabler must not be null";
        assertDispatchThread();
        sManager.addEnabler(enabler);
    }

    /** Convenience method to register an Action. MUST be on EDT. */
    public static void register(final Action action) {
        assert (action != null) : "action must not be null";
        register(new Enabler() {

            @Override
            public void setEnabled(boolean enable) {
                action.setEnabled(enable);
            }
        });
    }

    /** Convenience method to register a Component. MUST be on EDT. */
    public static void register(final Component component) {
        assert (component != null) : "component must not be null";
        register(new Enabler() {

            @Override
            public void setEnabled(boolean enable) {
                component.setEnabled(enable);
            }
        });
    }

    private void setMatlabReady() {
        assertDispatchThread();
        // The flag is set before the loop. An enabler registered from inside a callback is then
        // enabled directly instead of being added to the list mid-iteration.
        fIsMatlabReady.set(true);
        // The list is never cleared. It holds only enablers registered before MATLAB was ready.
        for (Enabler e : fEnablers) {
            e.setEnabled(true);
        }
    }

    private void addEnabler(Enabler e) {
        assertDispatchThread();
        // Before MATLAB is ready, an enabler is disabled and kept until setMatlabReady runs. After
        // that, it is enabled at once and not stored.
        if (fIsMatlabReady.get()) {
            // Ready, so just enable
            e.setEnabled(true);
        } else {
            // Not ready, so disable and add
            e.setEnabled(false);
            fEnablers.add(e);
        }
    }

    private static void assertDispatchThread() {
        assert (EventQueue.isDispatchThread()) : "Must be run on dispatch thread.";
    }
}
