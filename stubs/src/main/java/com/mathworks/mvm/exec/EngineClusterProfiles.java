/*
 * Part of the engine stand-in (see MatlabExecutor): the cluster profiles as the engine keeps them
 * (its parallel.internal.ui.MatlabProfileManager class, in no part). It is no engine: besides the
 * profile "Processes" of the local type (its scheduler part with this machine's processors as
 * workers, an empty project part) it lists the profiles of the host settings' parallel.profiles
 * nodes, where the engine keeps them and the Parallel menu reads them, and the default is the
 * settings' parallel.client.DefaultProfile (else "Processes"). It answers the profile manager's
 * initialize (the profiles, scheduler parts, project parts and the default name, built with the
 * properties that the profile manager's own clusterprofiles.xml names) and setDefaultProfile, which
 * writes that setting. Adding, removing, renaming and cloning are not modelled.
 */
package com.mathworks.mvm.exec;

import com.mathworks.toolbox.distcomp.ui.model.Constraint;
import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.model.PropertyInfo;
import com.mathworks.toolbox.distcomp.ui.model.ValueBackedPropertyStorage;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProjectComponent;
import com.mathworks.toolbox.distcomp.ui.profile.model.PropertyInfoProvider;
import com.mathworks.toolbox.distcomp.ui.profile.model.SchedulerComponent;

import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class EngineClusterProfiles {

    private static final String CLASS_NAME = "parallel.internal.ui.MatlabProfileManager.";
    private static final String LOCAL_PROFILE = "Processes";
    
    private EngineClusterProfiles() {
    }

    /** Whether this model answers the function. */
    static boolean answers(String function) {
        return function != null && (function.equals(CLASS_NAME + "initialize")
                || function.equals(CLASS_NAME + "setDefaultProfile"));
    }

    static synchronized Object answer(String function, Object[] args) throws SettingException {
        Setting<String> defaultSetting = new Setting<>(new SettingPath("parallel", "client"), "DefaultProfile");
        if (function.equals(CLASS_NAME + "setDefaultProfile")) {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                defaultSetting.set((String) args[0]);
            }
            return null;
        }
        List<Profile> profiles = new ArrayList<>();
        List<SchedulerComponent> schedulers = new ArrayList<>();
        List<ProjectComponent> projects = new ArrayList<>();
        addProfile(LOCAL_PROFILE, LOCAL_PROFILE, "Local", null, profiles, schedulers, projects);

        // The profiles the engine keeps in the settings (its own local, processes and threads
        // profiles aside), each with its scheduler component's type from
        // parallel.schedulercomponents.<type>.<component>.
        for (SettingPath node : new SettingPath("parallel", "profiles").getChildPaths()) {
            List<String> children = Arrays.asList(node.getChildNames());
            String name = children.contains("Alias") ? (String) new Setting<>(node, "Alias").get() : node.get(node.size() - 1);
            if (!children.contains("SchedulerComponent") || name.matches("(?i)local|processes|threads")) {
                continue;
            }
            String component = (String) new Setting<>(node, "SchedulerComponent").get();
            String type = null;
            for (SettingPath typeNode : new SettingPath("parallel", "schedulercomponents").getChildPaths()) {
                if (Arrays.asList(typeNode.getChildNames()).contains(component)) {
                    type = typeNode.get(typeNode.size() - 1);
                }
            }
            // A type that the profile manager's data does not name cannot be shown.
            if (PropertyInfoProvider.getInstance().getSchedulerPropertyInfoList(type) != null) {
                addProfile(name, component, type, node, profiles, schedulers, projects);
            }
        }
        String defaultName = LOCAL_PROFILE;
        try {
            for (Profile profile : profiles) {
                if (profile.getName().equals(defaultSetting.get())) {
                    defaultName = profile.getName();
                }
            }
        } catch (SettingNotFoundException e) {
            // No default was set: the local profile is.
        }
        return new Object[] {profiles, schedulers, projects, defaultName};
    }

    /** A profile, its scheduler part (the type's properties) and its project part; values the node holds are kept. */
    private static void addProfile(String name, String component, String type, SettingPath node, List<Profile> profiles,
                                   List<SchedulerComponent> schedulers, List<ProjectComponent> projects) throws SettingException {
        PropertyInfoProvider infos = PropertyInfoProvider.getInstance();
        List<String> values = node == null ? List.of() : Arrays.asList(node.getChildNames());
        List<Property> profileProperties = new ArrayList<>();
        for (PropertyInfo info : infos.getProfilePropertyInfoList()) {
            profileProperties.add(property(info, values.contains(info.getName()) ? new Setting<>(node, info.getName()).get() : ""));
        }
        profileProperties.add(property(hidden(Profile.SCHEDULER_COMPONENT_PROPERTY), component));
        profileProperties.add(property(hidden(Profile.PROJECT_COMPONENT_PROPERTY), name));
        profiles.add(new Profile(name, true, true, profileProperties, Integer.toString(profiles.size() + 1)));

        List<Property> schedulerProperties = new ArrayList<>();
        for (PropertyInfo info : infos.getSchedulerPropertyInfoList(type)) {
            Object value = info.getName().equals("NumWorkers") && LOCAL_PROFILE.equals(name)
                    ? (Object) Double.valueOf(Runtime.getRuntime().availableProcessors())
                    : new DefaultValue();
            schedulerProperties.add(property(info, value));
        }
        schedulers.add(new SchedulerComponent(component, type, schedulerProperties));

        List<Property> projectProperties = new ArrayList<>();
        for (PropertyInfo info : infos.getProjectPropertyInfoList()) {
            projectProperties.add(property(info, new DefaultValue()));
        }
        projects.add(new ProjectComponent(name, projectProperties));
    }

    private static Property property(PropertyInfo info, Object value) {
        return new Property(new ValueBackedPropertyStorage(value), info);
    }

    private static PropertyInfo hidden(String name) {
        return new PropertyInfo(name, null, new Constraint(Constraint.PCTConstraint.STRING, null), null,
                "NoHeading", Integer.MAX_VALUE, false, true);
    }
}
