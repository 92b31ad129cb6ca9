package com.mathworks.toolbox.distcomp.ui.profile.model;

public interface DefaultProfileName
{
    /**
     * Property change event name for a changed default profile name.
     */
    public static final String DEFAULT_PROFILE_NAME_CHANGED_PROPERTY = "DefaultProfileNameChanged";
    
    public String getDefaultProfileName();
    
    public void setDefaultProfileName( String profile );
}
