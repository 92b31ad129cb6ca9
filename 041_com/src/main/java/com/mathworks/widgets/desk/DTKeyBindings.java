/*
 * Supplies one key-binding manager and one desktop input map for the desktop. On the first request
 * it tries to fetch a shared manager reflectively through a static getManager method. If that is
 * turned off, fails or returns null, it builds its own manager from the bundled action and context
 * XML resources. The chosen manager then registers the input map under the desktop context and
 * tag. usePrivateManager only matters if it is called before the first getInstance, because the
 * instance is created once and cached.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.util.Log;

import javax.swing.InputMap;

public class DTKeyBindings {

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static DTKeyBindings sInstance;
    private final KeyBindingManager fManager;
    private final MInputMap fInputMap = new MInputMap();

    /**
     * Read only when the instance is first created, so setting it later has no effect.
     */
    private static boolean sUsePrivateManager = false;

    public static final String CONTEXT = "MATLABDesktop";

    private static final String INPUT_MAP_TAG = "DesktopInputMap";

    static final String SELECT_NEXT_ID = "select-next-client";
    static final String SELECT_PREVIOUS_ID = "select-previous-client";
    static final String SELECT_NEXT_TOOL_ID = "select-next-tool";
    static final String SELECT_PREVIOUS_TOOL_ID = "select-previous-tool";
    static final String SELECT_NEXT_TAB_ID = "select-next-tab";
    static final String SELECT_PREVIOUS_TAB_ID = "select-previous-tab";

    public static final String UNDOCK_ID          = "undock";
    public static final String DOCK_ID            = "dock";
    public static final String MAXIMIZE_ID        = "maximize";
    public static final String MINIMIZE_ID        = "minimize";
    public static final String TOGGLE_FULL_SCREEN_ID = "toggle-full-screen";
    public static final String CLOSE_ITEM_ID      = "close-item";

    public static synchronized void usePrivateManager() {
        sUsePrivateManager = true;
    }

    /**
     * Static synchronized like usePrivateManager, so both share the class lock and the flag is
     * seen consistently when the instance is created.
     */
    static synchronized DTKeyBindings getInstance() {
        if (sInstance == null) {
            // They did not ask for a private manager
            // so if matlabservices code is available
            // use it.
            KeyBindingManager manager = null;
            if (!sUsePrivateManager) {
                try {
                    // Any failure here (class absent, no such method, invocation error, or a
                    // result of another type) is logged and leaves manager null, which leads to
                    // the private fallback below.
                    manager = (KeyBindingManager)Class.forName("com.mathworks.services.binding.MatlabKeyBindings").
                        getMethod("getManager").invoke(null);
                } catch (Exception e) {
                    Log.logException(e);
                }
            }
            // If there is no shared manager, make a private one for this instance.
            if (manager == null) {
                manager = new KeyBindingManager();
                // A parse failure is printed and logged, but the manager is still used in whatever
                // state it reached.
                try {
                    manager.parseAndRegisterActions(DTKeyBindings.class.getResourceAsStream("/com/mathworks/services/binding/resources/DesktopActions.xml"));
                    manager.parseAndRegisterContexts(DTKeyBindings.class.getResourceAsStream("/com/mathworks/services/binding/resources/DesktopContext.xml"));
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                    Log.logException(e);
                }
            }
            sInstance = new DTKeyBindings(manager);
        }
        return sInstance;
    }

    private DTKeyBindings(KeyBindingManager manager) {
        fManager = manager;
        // Done in the constructor, so the map returned by getInputMap is already registered with
        // the manager for the desktop context.
        fManager.addKeyBindingsWithTag(CONTEXT, INPUT_MAP_TAG, fInputMap);
    }

    InputMap getInputMap() {
        return fInputMap;
    }

    KeyBindingManager getManager() {
        return fManager;
    }

}
