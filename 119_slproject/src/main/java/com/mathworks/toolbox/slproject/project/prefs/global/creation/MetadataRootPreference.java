/*
 * Choice preference for the metadata root of new projects, stored as the root's name. The
 * selectable options are read from MetadataRoots once, when the preference is built, and each
 * Option simply wraps a root name. Converting a stored setting back searches those options by name
 * and falls back to the default root when nothing matches. No empty choice is offered.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.creation;

import com.mathworks.toolbox.slproject.project.metadata.MetadataRoots;
import com.mathworks.toolbox.slproject.project.prefs.Storable;
import com.mathworks.toolbox.slproject.project.prefs.global.grouping.KeyedPreferenceItemSyncedToSetting;
import com.mathworks.toolbox.slproject.project.prefs.global.grouping.OptionSelectorPreferenceItem;
import com.mathworks.toolbox.slproject.project.util.DescribableObject;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class MetadataRootPreference extends KeyedPreferenceItemSyncedToSetting<MetadataRootPreference.Option, String> implements OptionSelectorPreferenceItem<MetadataRootPreference.Option> {
    private static final String SUB_KEY = "MetadataRootV2";
    private static final String SETTING_KEY = "matlab.project.creation.DefaultMetadataRoot";
    /**
     * Built from MetadataRoots.getDefault when the class loads; its name is the default setting
     * passed to the base constructor, and it is the value returned for any unknown setting.
     */
    private static final Option DEFAULT = new Option(MetadataRoots.getDefault());

    private final Collection<Option> fOptions;

    public MetadataRootPreference() {
        super(SUB_KEY, SETTING_KEY, DEFAULT.getName());

        fOptions = new CopyOnWriteArrayList<Option>();
        for (String rootName : MetadataRoots.getSelectableRoots()) {
            fOptions.add(new Option(rootName));
        }
    }

    @Override
    public String getName() {
        return SlProjectResources.getString("prefs.createProject.metadataRoot");
    }

    @Override
    protected String convertValueToSetting(final Option value) {
        return value.getName();
    }

    @Override
    protected MetadataRootPreference.Option convertSettingToValue(final String setting) {
        // Linear search by name; for example, a stored name that is no longer among the selectable
        // roots, or a null setting, falls through to DEFAULT.
        for (Option option : fOptions) {
            if (option.getName().equals(setting)) {
                return option;
            }
        }
        return DEFAULT;
    }

    @Override
    protected String convertSettingToString(final String setting) {
        return setting;
    }

    @Override
    public Class<Option> getType() {
        return Option.class;
    }

    @Override
    public Collection<Option> getOptionSet() {
        return new ArrayList<Option>(fOptions);
    }

    @Override
    public boolean hasNoSelectionOption() {
        // No empty choice is offered, so the two no-selection texts below return null.
        return false;
    }

    @Override
    public String getNoSelectionDescription() {
        return null;
    }

    @Override
    public String getNoSelectionName() {
        return null;
    }

    /**
     * Name, description and data all return the same wrapped string, and canStore is always true.
     */
    public static class Option implements DescribableObject, Storable {
        private final String fValue;

        public Option(final String value) {
            fValue = value;
        }

        public String getData() {
            return fValue;
        }

        public String getDescription() {
            return fValue;
        }

        public boolean canStore() {
            return true;
        }

        public String getName() {
            return fValue;
        }
    }
}
