package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingPath;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The Parallel menu's profile names follow the settings: a profile added while the menu lives is
 * listed only once it names its scheduler component, and a changed alias renames it.
 */
class SettingsProfileNamesProviderTest {

    @Test
    void profileAppearsWhenDescribedAndFollowsItsAlias() throws Exception {
        SettingsProfileNamesProvider provider = new SettingsProfileNamesProvider();
        List<String> events = new ArrayList<>();
        provider.addPropertyChangeListener(
                e -> events.add(e.getPropertyName() + ":" + e.getOldValue() + "->" + e.getNewValue()));

        SettingPath node = new SettingPath("parallel", "profiles").addNode("Later");
        node.addSetting("Description", "Added while the menu lives");
        assertArrayEquals(new String[0], provider.getProfileNames());

        node.addSetting("SchedulerComponent", "LaterScheduler");
        assertArrayEquals(new String[] {"Later"}, provider.getProfileNames());
        assertEquals("Added while the menu lives", provider.getProfileNameInfo("Later").getDescription());

        new Setting<String>(node, "Alias").set("Renamed");
        assertArrayEquals(new String[] {"Renamed"}, provider.getProfileNames());
        assertEquals(List.of("ProfileNameAdded:null->Later", "ProfileNameRenamed:Later->Renamed"), events);
    }

    @Test
    void hiddenProfileEditsLeaveTheNamesAlone() throws Exception {
        SettingsProfileNamesProvider provider = new SettingsProfileNamesProvider();
        List<String> events = new ArrayList<>();
        provider.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
        String[] names = provider.getProfileNames();

        SettingPath node = new SettingPath("parallel", "profiles").addNode("HiddenKey");
        node.addSetting("Alias", "local");
        node.addSetting("Description", "Hidden");
        node.addSetting("SchedulerComponent", "HiddenScheduler");

        new Setting<String>(node, "Description").set("Still hidden");
        new Setting<String>(node, "Alias").set("processes");
        assertArrayEquals(names, provider.getProfileNames());
        assertEquals(List.of(), events);
    }
}
