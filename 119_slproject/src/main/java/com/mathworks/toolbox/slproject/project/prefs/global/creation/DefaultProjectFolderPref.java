/*
 * Default project folder preference whose value is a File and whose stored setting is that file's
 * absolute path string; the setting text is also used unchanged as its string form.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.creation;

import com.mathworks.toolbox.slproject.project.prefs.global.grouping.KeyedPreferenceItemSyncedToSetting;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

public class DefaultProjectFolderPref extends KeyedPreferenceItemSyncedToSetting<File, String> {

    private static final String SUB_KEY = "DefaultProjectFolder";
    private static final String SUB_FOLDER = "projects";
    private static final String SETTING_STRING = "matlab.project.creation.DefaultFolder";

    /**
     * The fallback is computed once at class load from the working folder; for example, user.dir
     * /home/u gives /home/u/projects.
     */
    private static final String BACKUP_DEFAULT_FOLDER_AS_STRING = new File(
        System.getProperty("user.dir"), SUB_FOLDER).getAbsolutePath();

    public DefaultProjectFolderPref() {
        super(SUB_KEY, SETTING_STRING, BACKUP_DEFAULT_FOLDER_AS_STRING);
    }

    @Override
    public String getName() {
        return SlProjectResources.getString("prefs.createProject.defaultProjectFolder");
    }

    @Override
    protected String convertValueToSetting(final File value) {
        // A relative File is resolved against the working folder before it is stored.
        return value.getAbsolutePath();
    }

    @Override
    protected File convertSettingToValue(final String setting) {
        return new File(setting);
    }

    @Override
    protected String convertSettingToString(final String setting) {
        return setting;
    }

    @Override
    public Class<File> getType() {
        return File.class;
    }
}
