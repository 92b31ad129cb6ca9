package com.mathworks.mde.explorer;

import com.mathworks.explorer.DesktopExplorerAdapter;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.util.Log;
import com.mathworks.widgets.desk.DTToolBarConfiguration;
import com.mathworks.widgets.desk.DTToolBarFactory;
import com.mathworks.widgets.desk.DTToolBarInfo;
import com.mathworks.widgets.desk.DTToolBarRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JToolBar;

/**
 * The file browser's toolbar in the desktop: registered with the desktop's toolbar registry, its
 * customization (the buttons shown, in order) kept in the settings.
 */
final class ToolbarUtils {
    private static final Map<String, JToolBar> sToolBars = new ConcurrentHashMap<String, JToolBar>();

    private ToolbarUtils() {
    }

    /** Makes the toolbar look as the file browser's: not floatable, buttons that roll over. */
    static JToolBar fixLook(JToolBar toolBar) {
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setBorderPainted(false);
        return toolBar;
    }

    static void register(final DTToolBarInfo info, JToolBar toolBar, DesktopExplorerAdapter adapter) {
        sToolBars.put(info.getKey(), toolBar);
        DTToolBarRegistry registry = adapter.getToolBarRegistry();
        if (registry.isRegistered(info.getKey())) {
            registry.unregister(info.getKey());
        }
        registry.register(info.getKey(), new DTToolBarRegistry.Registrant() {
            public String getToolBarLabel(String toolBarKey) {
                return info.getLabel();
            }

            public DTToolBarInfo getToolBarInfo(String toolBarKey) {
                return info;
            }

            public DTToolBarConfiguration getToolBarConfiguration(String toolBarKey) {
                return load(info);
            }

            public void updateToolBars(String toolBarKey, DTToolBarConfiguration config) {
                save(info, config);
                JToolBar shown = sToolBars.get(toolBarKey);
                if (shown != null) {
                    DTToolBarFactory.udpateToolBar(shown, info.getToolSet(), config, Explorer.getInstance());
                    fixLook(shown);
                }
            }
        });
    }

    /** Keeps the buttons shown, in order; the registry hands them back as the customization. */
    static void save(DTToolBarInfo info, DTToolBarConfiguration configuration) {
        try {
            setting(info).set(configuration.getModifiableVisibleKeys().toArray(new String[0]));
        } catch (SettingException x) {
            Log.logException(x);
        }
    }

    /** The customization kept for the toolbar, or null where the user made none. */
    static DTToolBarConfiguration load(DTToolBarInfo info) {
        try {
            String[] keys = setting(info).get();
            return new DTToolBarConfiguration(new ArrayList<String>(Arrays.asList(keys)));
        } catch (SettingException x) {
            return null;
        }
    }

    private static Setting<String[]> setting(DTToolBarInfo info) throws SettingException {
        return new Setting<String[]>(new SettingPath(new String[]{"matlab", "desktop", "toolbars"}), String[].class,
                info.getKey().replace('.', '_'));
    }
}
