package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.model.Property;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Profile class encapsulating
 * <ol>
 * <li> current profile name
 * <li> a unique identifier
 * <li> boolean switches to determine export and copy status of profile
 * <li> list of profile properties
 * <li> the validation suite of the profile
 * </ol>
 */
public final class Profile implements Destroyable, Comparable<Profile> {

    private final String fId;
    /**
     * Volatile so that a rename or an export change is visible to readers on other threads.
     */
    private volatile String fName;
    private volatile boolean fIsExportable;
    private final boolean fIsCopyable;
    private final List<Property> fProperties;
    private ValidationSuite fValidationSuite;

    public static final String DESCRIPTION_PROPERTY = "Description";
    public static final String SCHEDULER_COMPONENT_PROPERTY = "SchedulerComponent";
    public static final String PROJECT_COMPONENT_PROPERTY = "ProjectComponent";

    /**
     * Creates a Profile instance
     * 
     * @param name Profile's name.
     * @param isExportable Whether the profile should be exported/exportable.
     * @param isCopyable Whether the profile is copyable.
     * @param properties the profile properties; cleared when the profile is destroyed.
     * @param id the unique identifier for this profile.
     */
    public Profile(final String name, final boolean isExportable, final boolean isCopyable,
                   final List<Property> properties, final String id) {
        fName = name;
        fId = id;
        fIsExportable = isExportable;
        fIsCopyable = isCopyable;
        // The list is kept, not copied. destroy() clears it, and the caller's list is emptied too.
        fProperties = properties;
        // A new profile starts with every validation stage in its suite.
        fValidationSuite = new ValidationSuite(EnumSet.allOf(ValidationStage.class));
    }

    /** Answers the Scheduler Component property. */
    public String getSchedulerComponent() {
        final Property propertyValue = findProperty(SCHEDULER_COMPONENT_PROPERTY);
        // The property must be present and hold a String, otherwise this throws.
        return (String) propertyValue.getValue();
    }

    /** Answers the Project Component property. */
    public String getProjectComponent() {
        final Property propertyValue = findProperty(PROJECT_COMPONENT_PROPERTY);
        final Object value = propertyValue.getValue();
        // An unset DefaultValue is reported as an empty string, which isProfileCorrupt accepts as
        // having no project component.
        return value instanceof DefaultValue ? "" : (String)value;
    }

    /**
     * Returns the name of the profile.
     * 
     * @return the name of the profile.
     */
    public String getName() {
        return fName;
    }

    /**
     * Sets the name of the profile.
     * 
     * @param name the name of the profile.
     */
    public void setName(final String name) {
        fName = name;
    }

    /**
     * @return the unique identifier for this profile.
     */
    public String getId() {
        return fId;
    }

    /**
     * Determines if the profile should be exported.
     * 
     * @return <tt>true</tt> if it should be exported, <tt>false</tt> otherwise.
     */
    public boolean getIsExportable() {
        return fIsExportable;
    }

    /**
     * Sets the exportable status of profile
     * 
     * @param isExportable - true if this profile is to be made Exportable else false
     */
    public void setIsExportable(final boolean isExportable) {
        fIsExportable = isExportable;
    }

    /**
     * Determines if the profile is copyable.
     * 
     * @return <tt>true</tt> if it should be copyable, <tt>false</tt> otherwise.
     */
    public boolean getIsCopyable() {
        return fIsCopyable;
    }

    /**
     * Provides access to the collection of {@linkplain Property profile properties}.
     * <p>
     * The answered list is unmodifiable.
     * 
     * @return the list of profile properties.
     */
    public List<Property> getProperties() {
        // A read-only view of the live list, so later changes still show through.
        return Collections.unmodifiableList(fProperties);
    }

    /**
     * Finds the property matching the given <code>propertyKey</code>.
     * 
     * @param propertyKey the key of the property to find.
     * @return the found property. Returns <code>null</code> if the property could not be found.
     */
    public Property findProperty(final String propertyKey) {
        for (Property property : getProperties()) {
            // The match is case-sensitive, and the first property with that name wins.
            if (property.getPropertyInfo().getName().equals(propertyKey)) {
                return property;
            }
        }
        return null;
    }
    
    /**
     * @return the validation suite for this profile
     */
    public ValidationSuite getValidationSuite() {
        return fValidationSuite;
    }
    
    /**
     * Sets the validation suite for this profile
     * @param validationSuite the validation suite for this profile
     */
    public void setValidationSuite(ValidationSuite validationSuite) {
        fValidationSuite = validationSuite;
    }
    
    public void destroy() {
        // Destroy the properties
        for (Property profileProperty : fProperties) {
            profileProperty.destroy();
        }
        // After this, findProperty answers null for every key.
        fProperties.clear();
    }

    public int compareTo(Profile other) {
        // This comparison is case-insensitive, unlike the name lookups in the manager. Two
        // profiles whose names differ only in case compare as equal.
        return getName().compareToIgnoreCase(other.getName());
    }

    @Override
    public String toString() {
        return getName();
    }
}
