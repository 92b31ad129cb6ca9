/*
 * Backs a keyed project preference with a settings-framework Setting found from a dotted key, and
 * keeps the project preference string as a mirror of that setting. The constructor resolves the
 * Setting, seeds the preference manager with the setting's current value, and registers a listener
 * that rewrites the mirrored string whenever the setting changes. Subclasses supply three
 * conversions between the item type T, the setting type S and the stored string.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.grouping;

import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAccessException;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.services.settings.SettingValidationException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.prefs.global.ProjectGlobalPreferenceManager;

import java.util.Arrays;

public abstract class KeyedPreferenceItemSyncedToSetting<T, S> extends KeyedPreferenceItem<T>
{
    private final Setting<S> fSetting;
    private final S fDefaultSettingValue;
    /**
     * Holds the string copy of the setting under getKey(); when a Setting exists it is written
     * through the settings listener, otherwise directly by setValue.
     */
    protected final ProjectGlobalPreferenceManager fPreferenceManager;


    protected KeyedPreferenceItemSyncedToSetting(String shortKey, String settingKey, S defaultValue)
    {
        super(shortKey);

        // Assigned before any read because getSettingValue falls back to this value when the
        // setting is missing or unreadable.
        fDefaultSettingValue = defaultValue;
        fSetting = getSettingFromString(settingKey);

        // convertSettingToString is abstract and runs here, before the subclass constructor body,
        // so implementations must not rely on subclass fields.
        final String initialValue = convertSettingToString(getSettingValue());

        fPreferenceManager = new ProjectGlobalPreferenceManager(getKey(), initialValue);

        if (fSetting != null) {
            try {
                fSetting.addListener(new SettingAdapter() {
                    @Override
                    public void settingChanged(SettingChangeEvent settingChangeEvent)
                    {
                        super.settingChanged(settingChangeEvent);
                        final S newSettingValue = getSettingValue();
                        final String newStringValue = convertSettingToString(newSettingValue);
                        // Re-reads through getSettingValue instead of using the event, so a failed
                        // read mirrors the default value.
                        fPreferenceManager.setString(newStringValue);
                    }
                });
            } catch (SettingNotFoundException e) {
                ProjectExceptionHandler.logException(e);
            }
        }
    }

    @Override
    public T getValue()
    {
        return convertSettingToValue(getSettingValue());
    }

    @Override
    public void setValue(T value)
    {
        S settingValue = convertValueToSetting(value);

        if (fSetting != null) {
            // With a Setting present, the new value reaches the preference string only through the
            // listener registered in the constructor.
            setSettingValue(settingValue);
        } else {
            fPreferenceManager.setString(convertSettingToString(settingValue));
        }
    }

    @Override
    public Setting<S> getSetting()
    {
        // Returns null when the setting could not be resolved from its key.
        return fSetting;
    }

    private S getSettingValue()
    {
        if (fSetting == null) {
            // Null when getSettingFromString failed, so every read then yields the default.
            return fDefaultSettingValue;
        }

        try
        {
            return fSetting.get();
        }
        catch (SettingNotFoundException | SettingTypeException e)
        {
            ProjectExceptionHandler.logException(e);
        }

        return fDefaultSettingValue;
    }

    private void setSettingValue(S value)
    {
        try
        {
            fSetting.set(value);
        }
        catch (SettingValidationException | SettingNotFoundException | SettingTypeException | SettingAccessException e)
        {
            ProjectExceptionHandler.logException(e);
        }
    }

    protected abstract S convertValueToSetting(T settingStringValue);

    protected abstract String convertSettingToString(S settingStringValue);

    protected abstract T convertSettingToValue(S settingStringValue);

    private Setting<S> getSettingFromString(String settingKeyString)
    {
        // For "a.b.c" the leaf is "c" and the parent path is ["a","b"]; a key without dots gives
        // an empty parent array.
        String[] split = settingKeyString.split("\\.");
        String leafName = split[split.length - 1];
        String[] parentName = Arrays.copyOf(split, split.length - 1);

        SettingPath path = new SettingPath();

        Setting<S> setting = null;

        try
        {
            SettingPath parentPath = new SettingPath(path, parentName);
            setting = new Setting<>(parentPath, leafName);
        }
        catch (SettingNotFoundException e)
        {
            // After logging, setting stays null, which switches the whole class to its
            // default-value fallback.
            ProjectExceptionHandler.logException(e);
        }

        return setting;
    }

}
