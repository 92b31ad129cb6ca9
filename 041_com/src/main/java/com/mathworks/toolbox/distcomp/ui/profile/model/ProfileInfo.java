/*
 * Wraps one profile and its manager for a profile editor. It gathers the profile's Description,
 * its scheduler component's properties and the project properties that the scheduler type supports
 * into one list. It groups that list into ordered sections for display and writes edits back.
 * Edits follow a fixed round trip: createActualToValueBackedPropertyMap pairs each actual property
 * with an editable value-backed copy, the UI changes the copies, and update compares each pair and
 * passes only the changed, configurable copies to the manager. The scheduler type drives both the
 * filtering and the section keys, and is "None" when the profile's scheduler component cannot be
 * found.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.model.PropertyInfo;
import com.mathworks.toolbox.distcomp.ui.model.ValueBackedPropertyStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

/**
 * Profile information model containing all data to be viewed/edited for a single profile.
 */
public class ProfileInfo {
    private final ProfileManager fProfileManager;
    private final Profile fProfile;

    /**
     * Holds non-translated settings: the scheduler support list for each project property and the
     * index of each section. ResourceBundle.getBundle throws MissingResourceException at class
     * initialization if the bundle is absent.
     */
    private static final ResourceBundle sRes_NoTranslation =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile_notranslation");
    /**
     * Localized texts; only section titles are read from it here, and a missing title key is
     * tolerated.
     */
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");

    /**
     * A support-list token equal to this matches every scheduler type.
     */
    private static final String SUPPORTED_ON_ALL_SCHEDULERS = "All";
    /**
     * Returned as the scheduler type when the profile's scheduler component is not found;
     * getSectionMap then yields no sections.
     */
    private static final String NON_EXISTENT_SCHEDULER = "None";

    /**
     * Identifies one display section. Its ordering, and so its position in the TreeMap built by
     * getSectionMap, depends on the index alone; name and title play no part.
     */
    public static class SectionInfo implements Comparable<SectionInfo> {
        private final String fName;
        private final String fTitle;
        private final int fIndex;

        SectionInfo(String name, String title, int index) {
            fName = name;
            fTitle = title;
            fIndex = index;
        }

        public String getName() {
            return fName;
        }

        public String getTitle() {
            return fTitle;
        }

        public int getIndex() {
            return fIndex;
        }

        @Override
        public int compareTo(@NotNull SectionInfo sectionInfo) {
            // Two sections with the same index compare equal, so a TreeMap keyed on them keeps
            // only one entry.
            return Integer.compare(fIndex, sectionInfo.getIndex());
        }
    }

    public ProfileInfo(final ProfileManager profileManager,
                       final Profile profile) {
        fProfileManager = profileManager;
        fProfile = profile;
    }

    public Profile getProfile() {
        return fProfile;
    }

    public boolean isCorrupt(){
         return fProfileManager.isProfileCorrupt(fProfile);
    }

    public boolean isFactoryProfile() {
        return fProfileManager.isFactoryProfile(fProfile);
    }



    /**
     * When both values are arrays they are compared element by element, because array equals is
     * identity; otherwise the first value's equals decides. For example, two distinct String
     * arrays {"a","b"} count as equal.
     */
    private static boolean compareValues(Property property1, Property property2) {
        Object val1 = property1.getValue();
        Object val2 = property2.getValue();

        if (val1.getClass().isArray() && val2.getClass().isArray()) {
            return Arrays.equals((Object[])val1, (Object[])val2);
        } else {
            return val1.equals(val2);
        }
    }

    // Return the union of profile properties, scheduler component properties
    // and to-be-supported-on-scheduler project component properties as a single list
    public List<Property> getAllPropertiesList() {
        // Description is added first, then the scheduler component's properties in their own
        // order, then the supported project properties. With no scheduler component the type is
        // "None", so only project properties whose support list contains "All" or "None" are kept.
        Property description = fProfile.findProperty("Description");
        List<Property> schedulerComponentPropertyList = getSchedulerComponentPropertyList();
        List<Property> projectComponentPropertyList = getProjectComponentPropertyList();

        List<Property> allProperties = new ArrayList<>();
        allProperties.add(description);
        allProperties.addAll(schedulerComponentPropertyList);
        String schedulerType = getSchedulerType();
        for(Property projProperty: projectComponentPropertyList) {
            if (isSupportedPropertyOnScheduler(projProperty.getPropertyInfo().getName(), schedulerType))
                allProperties.add(projProperty);
        }
        return allProperties;
    }

    // Returns true if the project component property is supported on the given scheduler.
    private static boolean isSupportedPropertyOnScheduler(String propertyName, String schedulerType) {
        // The value is a comma-separated list such as "Generic, MJS". With schedulerType "MJS" the
        // tokens "Generic" and then "MJS" are trimmed and checked; the second matches and the loop
        // stops. A missing key throws MissingResourceException.
        String schedulerSupport = sRes_NoTranslation.getString("ProjectComponent." + propertyName + ".SchedulerSupport");
        StringTokenizer schedulerSupportTokenizer = new StringTokenizer(schedulerSupport, ",");
        boolean isSupported = false;
        while (schedulerSupportTokenizer.hasMoreTokens() && (!isSupported)) {
            String schedulerTypeFromProperties = schedulerSupportTokenizer.nextToken().trim();
            isSupported = schedulerTypeFromProperties.equals(SUPPORTED_ON_ALL_SCHEDULERS) || schedulerTypeFromProperties.equals(schedulerType);
        }
        return isSupported;

    }

    private SchedulerComponent getSchedulerComponent() {
        // Resolves the component by the name stored in the profile; callers turn a null result
        // into an empty list or "None".
        return fProfileManager.getSchedulerComponent(fProfile.getSchedulerComponent());
    }

    private List<Property> getSchedulerComponentPropertyList() {
        SchedulerComponent component = getSchedulerComponent();
        return (component != null ? component.getProperties() : new ArrayList<>());
    }

    private List<Property> getProjectComponentPropertyList() {
        String projectComponentName = fProfile.getProjectComponent();
        // An empty name means the profile has no project component. A named component that cannot
        // be found gives an empty list instead of defaults.
        if (projectComponentName.isEmpty()) {
            // No project component is named, so build the list from the property info
            return createProjectComponentList();
        }
        ProjectComponent component = fProfileManager.getProjectComponent(projectComponentName);
        return (component != null ? component.getProperties() : new ArrayList<>());
    }

    /**
     * Create a list of project component properties with inactive values set according to the
     * property info.
     *
     * @return List of project component properties.
     */
    public static List<Property> createProjectComponentList()
    {
        // Each property gets its own storage holding a DefaultValue, in the order of the
        // provider's project info list.
        PropertyInfoProvider infoProvider = PropertyInfoProvider.getInstance();
        List<PropertyInfo> infoList = infoProvider.getProjectPropertyInfoList();
        List<Property> propertyList = new ArrayList<>();
        // No default instances of project component properties.  Use the PropertyInfo directly.
        for (PropertyInfo info : infoList) {
            propertyList.add(new Property(new ValueBackedPropertyStorage(new DefaultValue()), info));
        }
        return propertyList;
    }

    public String getSchedulerType() {
        SchedulerComponent component = getSchedulerComponent();
        return (component != null ? component.getType() : NON_EXISTENT_SCHEDULER);
    }

    public Map<Property, Property> createActualToValueBackedPropertyMap() {
        // Insertion order keeps the map in getAllPropertiesList order. Each value is a new
        // Property that shares the key's PropertyInfo but has its own ValueBackedPropertyStorage
        // seeded with the key's current value, so editors can change it without touching the
        // actual property. update later detects edits by comparing key and value.
        Map<Property, Property> actualToValueBackedMap = new LinkedHashMap<>();

        List<Property> propertyList = getAllPropertiesList();
        for (Property property : propertyList) {
            actualToValueBackedMap.put(property, new Property(new ValueBackedPropertyStorage(property.getValue()), property.getPropertyInfo()));
        }

        return actualToValueBackedMap;
    }

    public Map<SectionInfo, List<Property>> getSectionMap() {
        return getSectionMap(getAllPropertiesList());
    }

    public Map<SectionInfo, List<Property>> getSectionMap(List<Property> propertyList) {
        // The first pass buckets properties by section name and keeps their incoming order within
        // each bucket.
        Map<String, List<Property>> sectionMap = new HashMap<>();

        // Create section groupings
        for (Property property : propertyList) {
            PropertyInfo info = property.getPropertyInfo();
            String section = info.getSection();

            if (!sectionMap.containsKey(section)) {
                List<Property> sectionProperties = new ArrayList<>();
                sectionMap.put(section, sectionProperties);
            }

            sectionMap.get(section).add(property);
        }

        // Create the SectionInfo objects.
        // These are stored in a TreeMap - so order of sections is automatically preserved
        // through the 'natural' ordering defined in SectionInfo.compareTo()
        Map<SectionInfo, List<Property>> finalMap = new TreeMap<>();
        String schedulerType = getSchedulerType();

        // Titles and indices are looked up under keys prefixed by the scheduler type; with "None"
        // no sections are produced and the result is empty.
        if (!schedulerType.equals(NON_EXISTENT_SCHEDULER)) {
            for (Map.Entry<String, List<Property>> section : sectionMap.entrySet()) {
                // For type "Generic" and section "Cluster" the title key is
                // "Generic.PropertiesSection.Cluster.Title"; without that key the title stays
                // empty.
                String titlePropStr = schedulerType + ".PropertiesSection." + section.getKey() + ".Title";
                String title = "";
                if (sRes.containsKey(titlePropStr)) {
                    title = sRes.getString(titlePropStr);
                }

                // The index is required: a missing key throws MissingResourceException and a
                // non-integer value throws NumberFormatException.
                int index = Integer.parseInt(sRes_NoTranslation.getString(schedulerType + ".PropertiesSection." + section.getKey() + ".Index"));
                // The sort below relies on Property's natural ordering and reorders this bucket
                // list in place.
                List<Property> properties = section.getValue();

                // Order properties within each section
                Collections.sort(properties);

                SectionInfo sectionInfo = new SectionInfo(section.getKey(), title, index);
                finalMap.put(sectionInfo, properties);
            }
        }

        return finalMap;
    }

    /**
     * Takes each info in order and scans the pairs for an actual property with the same name. A
     * pair is taken only if the info is configurable and the edited copy's value differs, and the
     * scan for that info stops there. Unchanged or non-configurable matches let the scan continue.
     * The result therefore holds at most one copy per info, in infoList order.
     */
    private List<Property> getUpdatedProperties(List<PropertyInfo> infoList, Map<Property, Property> actualToValueBackedMap) {
        List<Property> properties = new ArrayList<>();

        for (PropertyInfo propertyInfo : infoList) {
            for (Map.Entry<Property, Property> entry : actualToValueBackedMap.entrySet()) {
                Property valueBackedProperty = entry.getValue();

                if (propertyInfo.getName().equals(entry.getKey().getPropertyInfo().getName())) {
                    if (propertyInfo.isConfigurable() && !compareValues(entry.getKey(), valueBackedProperty)) {
                        properties.add(valueBackedProperty);
                        break;
                    }
                }
            }
        }

        return properties;
    }

    public void update(Map<Property, Property> actualToValueBackedMap) {
        PropertyInfoProvider instance = PropertyInfoProvider.getInstance();

        // The same diff runs three times, against the profile, scheduler and project info lists,
        // and the three change lists go to the manager in a single call.
        List<PropertyInfo> infoList = instance.getProfilePropertyInfoList();
        List<Property> updatedProperties = getUpdatedProperties(infoList, actualToValueBackedMap);

        String schedulerType = getSchedulerType();
        // Scheduler infos are chosen by the type of the scheduler component the profile currently
        // names.
        infoList = instance.getSchedulerPropertyInfoList(schedulerType);
        List<Property> updatedSchedulerProperties = getUpdatedProperties(infoList, actualToValueBackedMap);

        infoList = instance.getProjectPropertyInfoList();
        List<Property> updatedProjectProperties = getUpdatedProperties(infoList, actualToValueBackedMap);

        fProfileManager.setValues(fProfile, updatedProperties, updatedSchedulerProperties, updatedProjectProperties);
    }

    public String getName() {
        return fProfile.getName();
    }

    public boolean supportsSetAsDefault() {
        // Returns false only when the scheduler type is exactly "Spark"; "None" and every other
        // type allow it.
        return !"Spark".equals(getSchedulerType());
    }
}
