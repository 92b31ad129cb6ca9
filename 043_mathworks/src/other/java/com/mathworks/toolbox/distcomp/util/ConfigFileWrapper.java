package com.mathworks.toolbox.distcomp.util;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationNotFoundException;
import net.jini.config.ConfigurationProvider;
import net.jini.config.NoSuchEntryException;

/**
 * To simplify configuration file reading.
 */
public class ConfigFileWrapper {
    private Configuration fConfig = null;
    private String fComponent = sDefaultComponent; 
    private static String sDefaultComponent = "com.sun.jini.start";

    private Configuration createConfig(final String[] args)
        throws ConfigurationException
    {
        try {
            return ConfigurationProvider.getInstance(args);
        }catch (final ConfigurationNotFoundException exception) {
            throw exception;
        } catch (final ConfigurationException exception) {
            throw new ConfigurationException("Problem reading configuration file.", 
                                             exception);
        }
    }

    public ConfigFileWrapper(final String[] args) 
        throws ConfigurationException 
    {
        fConfig = createConfig(args);
    }

    public ConfigFileWrapper(final String[] args,
                             final String component) 
        throws ConfigurationException 
    {
        fComponent = component;
        fConfig = createConfig(args);
    }

    public ConfigFileWrapper(final Configuration config,
                             final String component)
    {
        fConfig = config;
        fComponent = component;
    }

    /** Gets a String out from the config file. The same configuration pattern must
     *  apply here as described in {@link net.jini.config.ConfigurationProvider}.
     *  @param entry the entry from the properties file.
     *  @return  the string value of the entry from the properties file.
     *  @throws  ConfigurationException if problems occur while parsing the file
     */
    public String getStringEntry(final String entry) throws ConfigurationException {
        return (String)(getEntry(entry, String.class));
    }

    /** Gets a NON-EMPTY String out from the config file. The same configuration 
     *  pattern must apply here as described in 
     * {@link net.jini.config.ConfigurationProvider}. 
     * 
     *  @param entry the entry from the properties file.
     *  @return  the string value of the entry from the properties file.
     *  @throws  ConfigurationException if problems occur while parsing the file
     */
    public String getNonEmptyStringEntry(final String entry) throws ConfigurationException {
        final String  protocol = (String)getEntry(entry, String.class);
        if (protocol.length() == 0) {
            throw new ConfigurationException("Entry for " + entry + " is empty.");
        }
        return protocol;
    }

    public int getIntEntry(final String entry) throws ConfigurationException {
        return (Integer)(getEntry(entry, Integer.TYPE));
    }
    
    public int getIntEntry(final String entry, 
                           final int default_value) 
    {
        try {
            return getIntEntry(entry);
        } catch (final Exception exception) {
            try {
                final String temp = getStringEntry(entry);
                return (Integer.parseInt(temp));
            } catch (final Exception sub_exception) {
                return (default_value);
            }
        }
    }
   
    public boolean getBooleanEntry(final String entry) throws ConfigurationException {
        return (Boolean)(getEntry(entry, Boolean.TYPE));
    }
    
    public boolean getBooleanEntry(final String entry,
                                   final boolean default_value)
    {
        try {
            return getBooleanEntry(entry);
        } catch (final Exception exception) {
            try {
                final String temp = getStringEntry(entry);
                return (Boolean.valueOf(temp).booleanValue());
            } catch (final Exception sub_exception) {
                return (default_value);
            }
        }
    }

    public Object getEntry(final String entry, final Class t) throws ConfigurationException {
        try {
            return (fConfig.getEntry(fComponent, entry, t));                
        }
        catch (final NoSuchEntryException nse) {
            final NoSuchEntryException entryException =
                new NoSuchEntryException("Problem reading configuration file.",
                                         new Exception("No entry found for " + entry + "."));
            throw entryException;
        }
        catch (final ConfigurationNotFoundException exception) {
            throw exception;
        } 
        catch (final ConfigurationException exception) {
            throw new ConfigurationException("Problem reading configuration file.", 
                                             exception);
        }
    }

    public Configuration getConfiguration() {
        return fConfig;
    }
}
