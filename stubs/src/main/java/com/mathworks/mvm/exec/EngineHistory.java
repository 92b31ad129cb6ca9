/*
 * Part of the engine stand-in (see MatlabExecutor): the engine's history of recently used projects
 * (its slhistory.internal.History class, in no part). History.add puts the file it is given first in
 * the host settings' slhistory.MostRecentlyUsedSimulinkProjects, where the engine keeps the list and
 * the project tool's recent project list reads it (most recent first); a file already listed moves
 * to the front.
 */
package com.mathworks.mvm.exec;

import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;

import java.util.ArrayList;
import java.util.List;

final class EngineHistory {

    private static final String ADD = "slhistory.internal.History.add";

    private EngineHistory() {
    }

    /** Whether this model answers the function. */
    static boolean answers(String function) {
        return ADD.equals(function);
    }

    static synchronized void add(Object[] args) throws SettingException {
        Setting<String[]> setting = new Setting<>(new SettingPath("slhistory"), "MostRecentlyUsedSimulinkProjects");
        List<String> files = new ArrayList<>();
        files.add((String) args[0]);
        try {
            for (String file : setting.get()) {
                if (!file.equals(args[0])) {
                    files.add(file);
                }
            }
        } catch (SettingNotFoundException e) {
            // No project was used before: the list starts with this one.
        }
        setting.set(files.toArray(new String[0]));
    }
}
