package com.mathworks.toolbox.distcomp.ui.profile.model;

import java.util.Objects;

/**
 * Information about a cluster profile to support displaying of a cluster profile name.
 */
public class ProfileNameInfo
{
    /**
     * Fields are final and package-visible, set once in the constructor.
     */
    final String fName;
    final String fDescription;
    final boolean fIsLocalMachine;
    final boolean fSupportsSetAsDefault;

    /**
     * Protected constructor to construct the new ProfileNameInfo
     *
     * @param name The Profile name
     * @param description The Profile description
     * @param isLocalMachine True if profile is currently using the local machine, false otherwise
     * @param supportsSetAsDefault True if the current profile can be set as default
     */
    protected ProfileNameInfo(final String name,
                              final String description,
                              final boolean isLocalMachine,
                              final boolean supportsSetAsDefault)
    {
        fName = name;
        fDescription = description;
        fIsLocalMachine = isLocalMachine;
        fSupportsSetAsDefault = supportsSetAsDefault;
    }

    public String getName()
    {
        return fName;
    }

    public String getDescription()
    {
        return fDescription;
    }

    public boolean isLocalMachine()
    {
        return fIsLocalMachine;
    }

    public boolean supportsSetAsDefault()
    {
        return fSupportsSetAsDefault;
    }

    /**
     * All four fields take part, and classes must match exactly, so a subclass instance never
     * equals a base instance. Keep hashCode on the same fields.
     */
    @Override
    public boolean equals(final Object o)
    {
        if (this == o) {
            return true;
        }

        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final ProfileNameInfo that = (ProfileNameInfo) o;

        return fIsLocalMachine == that.fIsLocalMachine
            && fSupportsSetAsDefault == that.fSupportsSetAsDefault
            && Objects.equals(fName, that.fName)
            && Objects.equals(fDescription, that.fDescription);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(fName, fDescription, fIsLocalMachine, fSupportsSetAsDefault);
    }
}
