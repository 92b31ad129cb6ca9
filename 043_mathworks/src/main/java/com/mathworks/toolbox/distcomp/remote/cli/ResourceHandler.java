package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.Parameter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up "<identifier>.<KEY|VALUE|PROMPT|DESC|UNDOCUMENTED>" across a stack of bundles. The most
 * recently added bundle is searched first.
 */
public final class ResourceHandler
{
    private static final String RESOURCE_BASENAME =
            "com.mathworks.toolbox.distcomp.remote.resources.RES_remote";
    
    private final LinkedList<ResourceBundle> fResourceBundles;
    
    
    public ResourceHandler()
    {
        fResourceBundles = new LinkedList<ResourceBundle>();
    }
    
    public final void addDefaultResourceBundle()
    {
        addResourceBundle(RESOURCE_BASENAME);
    }
    
    public final void addResourceBundle(final String basename)
    {
        // Added at the front, so a bundle added after the default overrides individual strings
        // while the default supplies the rest. getBundle throws MissingResourceException if the
        // basename cannot be found.
        fResourceBundles.addFirst(ResourceBundle.getBundle(basename));
    }
    
    /**
     * Returns the text that will be displayed next to the parameter identified by the given ID in
     * the usage of this command.
     * @param param the Parameter to look up.
     * @return The resource text for that parameter.
     */
    String getResourceKey(final Parameter<?> param)
    {
        return getResourceKey(param.getIdentifier());
    }
    
    /**
     * Returns the text that will be displayed as an example of the parameter identified by the
     * given ID in the usage of this command.
     * @param param the Parameter to look up.
     * @return The example resource text for that parameter.
     */
    String getResourceValue(final Parameter<?> param)
    {
        return getResourceValue(param.getIdentifier());
    }
    
    /**
     * Returns the prompt for the parameter, followed by its key in parentheses.
     * @param param the Parameter to look up.
     * @return The prompt resource text for that parameter.
     */
    String getResourcePrompt(Parameter<?> param)
    {
        return getResourcePrompt(param.getIdentifier());
    }
    
    /**
     * Returns the long description that will be displayed for the parameter identified by the given
     * ID when the parameter's usage information is printed out for this command.
     * @param param the Parameter to look up.
     * @return The description resource text for that parameter.
     */
    String getResourceDescription(final Parameter<?> param)
    {
        return getResourceDescription(param.getIdentifier());
    }
    
    /**
     * Returns true if and only if the parameter is marked as undocumented and so will not be
     * displayed in the command's usage.
     * @param param the Parameter to look up.
     * @return true if and only if the parameter is undocumented.
     */
    boolean isResourceUndocumented(final Parameter<?> param)
    {
        return isResourceUndocumented(param.getIdentifier());
    }
    
    /**
     * Returns the text that will be displayed next to the parameter identified by the given ID in
     * the usage of this command.
     * @param identifier the ID of the parameter to look up.
     * @return The resource text for that parameter.
     */
    String getResourceKey(final String identifier)
    {
        // KEY is the only mandatory entry. A missing KEY becomes an unchecked exception, while the
        // other lookups fall back to a default.
        try
        {
            return getResourceString(createKey(identifier, "KEY"));
        }
        catch (final MissingResourceException e)
        {
            // An exception is thrown because all messages are expected to have keys.
            throw new InternalStateException(e) {};
        }
    }
    
    /**
     * Returns the text that will be displayed as an example of the parameter identified by the
     * given ID in the usage of this command.
     * @param identifier the ID of the parameter to look up.
     * @return The example resource text for that parameter.
     */
    String getResourceValue(final String identifier)
    {
        try
        {
            return getResourceString(createKey(identifier, "VALUE"));
        }
        catch (final MissingResourceException e)
        {
            // VALUE is optional; "" means nothing is shown after the key.
            return "";
        }
    }
    
    /**
     * Returns the prompt for the parameter identified by the given ID, followed by its key in
     * parentheses, or just the key if no prompt is available.
     * @param identifier the ID of the parameter to look up.
     * @return The prompt resource text for that parameter.
     */
    String getResourcePrompt(final String identifier)
    {
        // The key is fetched first, so a missing KEY throws even when a prompt exists. For
        // example, prompt "Host name" with key "-host" gives "Host name (-host)".
        final String key = getResourceKey(identifier);
        try
        {
            return getResourceString(createKey(identifier, "PROMPT")) + " (" + key + ")";
        }
        catch (final MissingResourceException e)
        {
            return key;
        }
    }
    
    /**
     * Returns the long description that will be displayed for the parameter identified by the given
     * ID when the parameter's usage information is printed out for this command.
     * @param identifier the ID of the parameter to look up.
     * @return The description resource text for that parameter.
     */
    String getResourceDescription(final String identifier)
    {
        try
        {
            return getResourceString(createKey(identifier, "DESC"));
        }
        catch (final MissingResourceException e)
        {
            // Non-empty, so the item still gets a description block.
            return "No description available.";
        }
    }
    
    
    /**
     * Returns true if and only if the parameter is marked as undocumented and so will not be
     * displayed in the command's usage.
     * @param identifier the ID of the parameter to look up.
     * @return true if and only if the parameter with the given ID is undocumented.
     */
    boolean isResourceUndocumented(final String identifier)
    {
        try
        {
            final String value = getResourceString(createKey(identifier, "UNDOCUMENTED"));
            // Only the exact, case-sensitive string "true" hides an item; any other value or a
            // missing entry leaves it documented.
            return "true".equals(value);
        }
        catch (final MissingResourceException e)
        {
            return false;
        }
    }
    
    /**
     * Creates a resource key from the given identifier and type.
     * @param ident The identifier of the desired key.
     * @param type The type of the desired key's message.
     * @return The resource key for the given identifier and type.
     */
    private String createKey(final String ident, final String type)
    {
        // For example, ("Usage.CommandType", "DESC") gives "Usage.CommandType.DESC".
        return ident + "." + type;
    }

    /**
     * The first bundle that has the key wins, and the last bundle's own exception is rethrown.
     * With no bundles added, the loop never runs and a new exception naming the default base name
     * is thrown.
     */
    private String getResourceString(final String key)
    {
        final Iterator<ResourceBundle> iterator = fResourceBundles.iterator();
        while (iterator.hasNext())
        {
            final ResourceBundle bundle = iterator.next();
            try
            {
                return bundle.getString(key);
            }
            catch (final MissingResourceException e)
            {
                if (!iterator.hasNext())
                {
                    throw e;
                }
            }
        }
        throw new MissingResourceException("Missing resource", RESOURCE_BASENAME, key);
    }
}
