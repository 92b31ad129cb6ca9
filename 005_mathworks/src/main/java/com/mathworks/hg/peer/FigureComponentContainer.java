package com.mathworks.hg.peer;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.PlatformInfo;

import java.awt.LayoutManager;
import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

/**
* A container for components in a FigurePeer.  This class wraps a Swing JPanel and installs
* the figure focus traversal policy to provide keyboard navigation.
*
*/
public class FigureComponentContainer extends MJPanel {

    private boolean fIsLightWeight;

    // java.awt.Container, looked up by reflection
    private static Class sContainerClass = null;

    // We need to make this call in 1.6 to
    // allow our Container to use a custom Focus Traversal Policy
    private static Method sContainer_setFocusTraversalPolicyProviderMethod = null;

    static {
        try {
            // Runs once at class load. If the version check fails or the lookup throws, the method
            // stays null and constructors skip the call.
            int jvmVersion = com.mathworks.util.PlatformInfo.getVersion();
            if (jvmVersion >= 6) {
                sContainerClass = Class.forName("java.awt.Container");
                sContainer_setFocusTraversalPolicyProviderMethod =
                      sContainerClass.getDeclaredMethod("setFocusTraversalPolicyProvider",
                                                            new Class[]{boolean.class});
            }
        } catch (Exception e) {
            // nothing to do here so ignore - implies we are not running under Java 6
            // if sContainer_setFocusTraversalPolicyProviderMethod is null, it won't be called anyway
        }
    }

    /**
    * Constructor.
    * @param isLightWeight_ true to indicate that the container is rendered by a lightweight figure peer.
    */
    public FigureComponentContainer(boolean isLightWeight_) {
        fIsLightWeight = isLightWeight_;
        setLayout(new FigureLayout());
        setOpaque(false);
        // As a focus cycle root, this panel keeps keyboard traversal among the figure's own
        // components.
        setFocusCycleRoot(true);

        // We need to make this call in 1.6 to
        // allow our Container to use a custom Focus Traversal Policy
        if (null != sContainer_setFocusTraversalPolicyProviderMethod) {
            try {
                // Calling through reflection keeps this class loadable on runtimes without
                // setFocusTraversalPolicyProvider. A failed call is ignored and the custom policy
                // below is still installed.
                sContainer_setFocusTraversalPolicyProviderMethod.invoke(this, new Object[]{Boolean.TRUE});
            } catch (Exception e) {
                // ignore...
            }
        }
        // Here's the call to the Figure Focus Traversal Policy
        setFocusTraversalPolicy(FigureFocusTraversalPolicyFactory.getPolicy(1));
    }

    //
    // Constructor.
    // Create a container with the provided layout manager.
    public FigureComponentContainer(LayoutManager layoutManager) {
        // This constructor sets none of FigureLayout, transparency, focus cycle or policy, and
        // leaves fIsLightWeight false, so optimized drawing stays enabled.
        super(layoutManager);
    }

    /**
    * Special overridden for the java components container  to make sure that it is always executed
    * on the EDT
    * */
    public void updateUI(){
        Runnable r = new Runnable(){
            public void run(){
                FigureComponentContainer.super.updateUI();
            }
        };

        // On the EDT the UI is replaced before returning. From any other thread it is queued, so
        // the old UI may still be installed when this method returns.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        }
        else {
            SwingUtilities.invokeLater(r);
            }
    }

    /**
     * Returning false tells Swing that children may overlap, which makes painting of a lightweight
     * container check siblings.
     */
    public boolean isOptimizedDrawingEnabled() {
        if (fIsLightWeight)
            return false;
        else
            return true;
    }
}
