/*
 * Choice preference for the metadata manager used by new projects. The options wrap every
 * non-legacy factory that MetadataFactoryFinder returns when the preference is built. Each option
 * is stored by its factory's id, while its description is the factory's name. Reading a setting
 * back matches ids against the options and falls back to the fixed-path V2 factory option when
 * none matches.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.creation;

import com.mathworks.toolbox.slproject.project.metadata.MetadataFactoryFinder;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.metadata.fixedpath_v2.FixedPathMetadataManagerFactoryV2;
import com.mathworks.toolbox.slproject.project.prefs.Storable;
import com.mathworks.toolbox.slproject.project.prefs.global.grouping.KeyedPreferenceItemSyncedToSetting;
import com.mathworks.toolbox.slproject.project.prefs.global.grouping.OptionSelectorPreferenceItem;
import com.mathworks.toolbox.slproject.project.util.DescribableObject;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectMetadataPreference extends KeyedPreferenceItemSyncedToSetting<ProjectMetadataPreference.Option, String> implements OptionSelectorPreferenceItem<ProjectMetadataPreference.Option> {
    private static final String SUB_KEY = "DefaultProjectMetadata";
    private static final String SETTING_KEY = "matlab.project.creation.DefaultMetadataManager";
    /**
     * Wraps its own FixedPathMetadataManagerFactoryV2 instance, separate from any option in
     * fOptions; its id is the default setting and it is the fallback value.
     */
    private static final Option DEFAULT = new Option(new FixedPathMetadataManagerFactoryV2());

    private final Collection<Option> fOptions;

    public ProjectMetadataPreference() {
        super(SUB_KEY, SETTING_KEY, DEFAULT.getName());
        fOptions = new CopyOnWriteArrayList<Option>();
        for (MetadataManagerFactory factory : MetadataFactoryFinder.getInstances()) {
            // Legacy factories are left out, so a stored id of a legacy factory matches no option
            // and reads back as DEFAULT.
            if (!factory.isLegacy()) {
                fOptions.add(new Option(factory));
            }
        }
    }

    @Override
    public String getName() {
        return SlProjectResources.getString("prefs.createProject.defaultProjectMetadata");
    }

    @Override
    public Class<Option> getType() {
        return Option.class;
    }

    @Override
    public Collection<Option> getOptionSet() {
        // Returns a copy of the options, so callers can't alter the list this preference searches.
        return new ArrayList<Option>(fOptions);
    }

    @Override
    public boolean hasNoSelectionOption() {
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

    @Override
    protected String convertValueToSetting(final Option value) {
        return value.getName();
    }

    @Override
    protected Option convertSettingToValue(final String setting) {
        // Matching uses the factory id from getName, not the description; the first option with an
        // equal id wins, and a null setting matches none.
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

    /**
     * Wraps one factory: getName gives its id, which is used as the stored setting, and
     * getDescription gives its name.
     */
    public static class Option implements DescribableObject, Storable {
        private final MetadataManagerFactory fFactory;

        public Option(final MetadataManagerFactory metadataManagerFactory) {
            fFactory = metadataManagerFactory;
        }

        public MetadataManagerFactory getFactory() {
            return fFactory;
        }

        @Override
        public String getDescription() {
            return fFactory.getName();
        }

        @Override
        public boolean canStore() {
            return true;
        }

        @Override
        public String getName() {
            return fFactory.getId();
        }
    }
}
