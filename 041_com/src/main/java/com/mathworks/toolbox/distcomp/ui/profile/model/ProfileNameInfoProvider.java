package com.mathworks.toolbox.distcomp.ui.profile.model;

/**
 * This interface represents the provider of @link ProfileNameInfo objects
 */
public interface ProfileNameInfoProvider extends ProfileNamesProvider
{
    /**
     * Change property name for description updates, separate from the name list itself.
     */
    String PROFILE_DESCRIPTION_CHANGED_PROPERTY = "ProfileDescriptionChanged";

    /**
     * Get the information for the given profile name
     *
     * @param profileName The profile name of interest
     * @return The profile information for the given profile name
     */
    ProfileNameInfo getProfileNameInfo(final String profileName);
}
