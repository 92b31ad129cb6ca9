/*
 * Reads a properties-format file into an ordered map of key/value pairs and wraps that map, with
 * the development flag, in an Environment; create is the only entry point and loadFromFile does
 * the reading.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.Environment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Properties;

public final class EnvironmentFactory
{
    
    public static Environment create(final String file, final boolean isDevelopment)
    throws IOException
    {
        return new Environment(loadFromFile(file), isDevelopment);
    }
    
    /**
     * Read in the key/value pairs from the given environment definition file and return them as a
     * map.
     */
    private static LinkedHashMap<String, String> loadFromFile(final String file) throws IOException
    {
        Properties properties = new Properties();
        
        // Opened before the try, so a missing or unreadable file throws IOException to the caller
        // with nothing left to close.
        final InputStream inputStream = new FileInputStream(file);
        try
        {
            properties.load(inputStream);
        }
        finally
        {
            // A close failure is swallowed so it cannot replace an exception already thrown by
            // load.
            try
            {
                inputStream.close();
            }
            catch (IOException e)
            {
                // Ignore
            }
        }
        final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        
        // Keys come out in Properties iteration order, not file order; a key repeated in the file
        // keeps only its last value.
        for (Enumeration<?> list = properties.propertyNames(); list.hasMoreElements();)
        {
            final String key = list.nextElement().toString();
            map.put(key, properties.getProperty(key));
        }
        
        return map;
    }
}
