package com.mathworks.toolbox.distcomp.configui;

/**
 * Mutable holder for one configuration's default flag, name, type and description. An import that
 * succeeds passes an instance of this class to ConfigurationTable.addToTable.
 */
public class BasicConfigurationInfo
{
    /** A flag to indicate if this config is the default config */
    private boolean fDefaultConfig;
    /** The name of the config */
    private String fName;
    /** The type of the config */
    private String fType;
    /** The description of the config */
    private String fDescription;
    
    /**
     * Construct this info object
     * @param defaultConfig
     * @param name
     * @param type
     * @param description
     */
    public BasicConfigurationInfo(final boolean defaultConfig, final String name,
                                  final String type, final String description)
    {
        // Values are stored as given, with no checks. Any getter may return null if null was
        // passed in.
        this.fDefaultConfig = defaultConfig;
        this.fName = name;
        this.fType = type;
        this.fDescription = description;
    }
    
    public boolean isDefaultConfig()
    {
        return fDefaultConfig;
    }

    public void setDefaultConfig(final boolean defaultConfig)
    {
        fDefaultConfig = defaultConfig;
    }

    public String getDescription()
    {
        return fDescription;
    }

    public void setDescription(final String description)
    {
        this.fDescription = description;
    }

    public String getName()
    {
        return fName;
    }
    
    public void setName(final String name)
    {
        this.fName = name;
    }
    
    public String getType()
    {
        return fType;
    }

    public void setType(final String type)
    {
        this.fType = type;
    }
}
