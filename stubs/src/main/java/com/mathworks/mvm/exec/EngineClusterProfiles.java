/*
 * Part of the engine stand-in (see MatlabExecutor): the cluster profiles as the engine keeps them
 * (its parallel.internal.ui.MatlabProfileManager class, in no part). It is no engine: it holds the
 * profiles in memory, at first the one profile "Processes" of the local type (its scheduler part
 * with this machine's processors as workers, an empty project part) as the default, and answers the
 * profile manager's initialize (the profiles, scheduler parts, project parts and the default name,
 * built with the properties that the profile manager's own clusterprofiles.xml names) and
 * setDefaultProfile. Adding, removing, renaming and cloning are not modelled.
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

import java.util.ArrayList;
import java.util.List;

final class EngineClusterProfiles {

    private static final String CLASS_NAME = "parallel.internal.ui.MatlabProfileManager.";
    private static final String LOCAL_PROFILE = "Processes";
    private static String sDefault = LOCAL_PROFILE;

    private EngineClusterProfiles() {
    }

    /** Whether this model answers the function. */
    static boolean answers(String function) {
        return function != null && (function.equals(CLASS_NAME + "initialize")
                || function.equals(CLASS_NAME + "setDefaultProfile"));
    }

    static synchronized Object answer(String function, Object[] args) {
        if (function.equals(CLASS_NAME + "setDefaultProfile")) {
            if (args != null && args.length > 0 && LOCAL_PROFILE.equals(args[0])) {
                sDefault = (String) args[0];
            }
            return null;
        }
        PropertyInfoProvider infos = PropertyInfoProvider.getInstance();

        List<Property> profileProperties = new ArrayList<>();
        for (PropertyInfo info : infos.getProfilePropertyInfoList()) {
            profileProperties.add(property(info, ""));
        }
        profileProperties.add(property(hidden(Profile.SCHEDULER_COMPONENT_PROPERTY), LOCAL_PROFILE));
        profileProperties.add(property(hidden(Profile.PROJECT_COMPONENT_PROPERTY), LOCAL_PROFILE));
        List<Profile> profiles = new ArrayList<>();
        profiles.add(new Profile(LOCAL_PROFILE, true, true, profileProperties, "1"));

        List<Property> schedulerProperties = new ArrayList<>();
        for (PropertyInfo info : infos.getSchedulerPropertyInfoList("Local")) {
            Object value = info.getName().equals("NumWorkers")
                    ? (Object) Double.valueOf(Runtime.getRuntime().availableProcessors())
                    : new DefaultValue();
            schedulerProperties.add(property(info, value));
        }
        List<SchedulerComponent> schedulers = new ArrayList<>();
        schedulers.add(new SchedulerComponent(LOCAL_PROFILE, "Local", schedulerProperties));

        List<Property> projectProperties = new ArrayList<>();
        for (PropertyInfo info : infos.getProjectPropertyInfoList()) {
            projectProperties.add(property(info, new DefaultValue()));
        }
        List<ProjectComponent> projects = new ArrayList<>();
        projects.add(new ProjectComponent(LOCAL_PROFILE, projectProperties));

        return new Object[] {profiles, schedulers, projects, sDefault};
    }

    private static Property property(PropertyInfo info, Object value) {
        return new Property(new ValueBackedPropertyStorage(value), info);
    }

    private static PropertyInfo hidden(String name) {
        return new PropertyInfo(name, null, new Constraint(Constraint.PCTConstraint.STRING, null), null,
                "NoHeading", Integer.MAX_VALUE, false, true);
    }
}
