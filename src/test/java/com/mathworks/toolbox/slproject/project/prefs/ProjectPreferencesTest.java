package com.mathworks.toolbox.slproject.project.prefs;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.prefs.apply.ApplyablePreferenceSet;
import com.mathworks.toolbox.slproject.project.prefs.global.ProjectPreferenceSet;
import com.mathworks.toolbox.slproject.project.prefs.global.creation.DefaultProjectFolderPref;
import com.mathworks.toolbox.slproject.project.prefs.global.shutdown.CloseCleanProjectFilesPref;
import com.mathworks.toolbox.slproject.project.prefs.global.warnings.WarnOnOpenPref;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceGroup;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The project tool: a preference of the tool is kept in the preference file and read
 * back after the file is read again.
 */
class ProjectPreferencesTest {

    @Test
    void aChangedPreferenceIsKeptInThePreferenceFileAndReadBack(@TempDir Path prefDir) throws Exception {
        System.setProperty("prefdir", prefDir.toString());
        Prefs.load();

        WarnOnOpenPref pref = new WarnOnOpenPref();
        assertTrue(pref.getValue(), "the warning is on until the user turns it off");

        pref.setValue(false);
        Prefs.save();

        Properties stored = new Properties();
        try (Reader reader = Files.newBufferedReader(prefDir.resolve("program.prf"))) {
            stored.load(reader);
        }
        String key = "SimulinkProjectUI" + WarnOnOpenPref.SUB_KEY;
        assertEquals("0", stored.getProperty(key));

        Prefs.load();
        assertFalse(new WarnOnOpenPref().getValue());
    }

    /**
     * Preferences synced to a host setting are kept in the preference file too; a session that
     * reads the file again gets the kept values, not those it set since.
     */
    @Test
    void preferencesSyncedToSettingsAreReadBackFromThePreferenceFile(@TempDir Path prefDir) throws Exception {
        System.setProperty("prefdir", prefDir.toString());
        Prefs.load();
        File folder = prefDir.resolve("projects").toFile();
        new DefaultProjectFolderPref().setValue(folder);
        new CloseCleanProjectFilesPref().setValue(false);
        Prefs.save();

        new DefaultProjectFolderPref().setValue(prefDir.resolve("elsewhere").toFile());
        new CloseCleanProjectFilesPref().setValue(true);
        Prefs.load();
        assertEquals(folder, new DefaultProjectFolderPref().getValue());
        assertFalse(new CloseCleanProjectFilesPref().getValue());
    }

    /**
     * A preference edited in the preferences panel and set back to its saved value before Apply keeps
     * the saved value.
     */
    @Test
    @SuppressWarnings("unchecked")
    void anEditSetBackBeforeApplyKeepsTheSavedValue(@TempDir Path prefDir) throws Exception {
        System.setProperty("prefdir", prefDir.toString());
        Prefs.load();
        ApplyablePreferenceSet panel = new ApplyablePreferenceSet(new ProjectPreferenceSet());
        PreferenceItem<Boolean> warnOnOpen = null;
        for (PreferenceGroup group : panel.getPreferenceGroups()) {
            for (PreferenceItem<?> item : group.getChildItems()) {
                if (item.getName().equals(new WarnOnOpenPref().getName())) {
                    warnOnOpen = (PreferenceItem<Boolean>) item;
                }
            }
        }

        warnOnOpen.setValue(false);
        warnOnOpen.setValue(true);
        assertTrue(warnOnOpen.getValue());
        panel.apply();
        assertTrue(new WarnOnOpenPref().getValue());
    }
}
