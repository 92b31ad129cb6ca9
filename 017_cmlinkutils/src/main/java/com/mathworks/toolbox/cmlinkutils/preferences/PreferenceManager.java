/*
 * Turns string arrays, collections, string maps and string-to-collection maps into one stored
 * string and back, leaving storage to subclasses through getString and setString. Arrays and
 * collections put ";" between items. String maps put "|" between key and value and ";" between
 * entries. Collection maps swap the roles: ";" separates a key from its values, and "|" ends each
 * entry.
 */
package com.mathworks.toolbox.cmlinkutils.preferences;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public abstract class PreferenceManager {
    private static final String MAP_SEP = "|";
    private static final String ITEM_SEP = ";";

    public abstract String getString();
    public abstract void setString(String value);

    public String[] getStringArray()
    {
        String prefValue = getString();
        // A blank or whitespace-only value gives an empty array, not the single empty item that
        // split would return.
        if (prefValue.trim().length()==0)
        {
            return new String[0];
        }
        return prefValue.split(ITEM_SEP);
    }

    public Collection<String> getStringCollection()
    {
        // The list is fixed-size and backed by the array, so add and remove throw.
        return Arrays.asList(getStringArray());
    }

    public void setStringArray(final String[] array)
    {
         setString(convertStringArray(array));
    }

    public void setStringCollection(final Collection<String> array)
    {
         setString(convertStringCollection(array));
    }

    /**
     * Items are joined as they are, so an item that contains ";" is read back as several items.
     */
    protected static String convertStringCollection(final Collection<String> newValues)
    {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String newValue : newValues)
        {
            if (!first)
            {
                sb.append(ITEM_SEP);
            }
            first = false;
            sb.append(newValue);
        }
        return sb.toString();
    }

    protected static String convertStringArray(final String[] newValues)
    {
        // A null array is stored as "", which getStringArray reads back as an empty array.
        if (newValues == null)
        {
            return "";
        }
        return convertStringCollection(Arrays.asList(newValues));
    }

    public Map<String, String> getStringMap()
    {
        String prefValue = getString();
        // HashMap, so entry order is not kept.
        Map<String, String> valuesMap = new HashMap<String, String>();
        if (prefValue.trim().length()>0)
        {
            String[] mapElements = prefValue.split(ITEM_SEP);
            for (String mapElement : mapElements)
            {
                // "|" is escaped because split takes a regex, where a bare "|" matches between
                // every character. "a|b" gives one entry, while "a|" (one part) and "a|b|c" (three
                // parts) are dropped.
                String[] entry = mapElement.split("\\"+MAP_SEP);
                if (entry.length == 2) // if shorter, entry is probably empty
                {
                    valuesMap.put(entry[0], entry[1]);
                }
            }
        }
        return valuesMap;
    }

    public void setStringMap(Map<String, String> values)
    {
        setString(convertStringMap(values));
    }

    protected static String convertStringMap(final Map<String, String> newValues)
    {
        final StringBuilder sb = new StringBuilder();
        if (newValues != null)
        {
            for (Map.Entry<String,String> mapping : newValues.entrySet())
            {
                if (sb.length() > 0)
                {
                    sb.append(ITEM_SEP);
                }
                sb.append(mapping.getKey());
                sb.append(MAP_SEP);
                sb.append(mapping.getValue());
            }
        }
        return sb.toString();
    }

    public Map<String, Collection<String>> getStringCollectionMap() 
    {
        Map<String,Collection<String>> output = new LinkedHashMap<String,Collection<String>>();
        // For "k;x;y|j;z|", split drops the trailing empty piece and returns "k;x;y" and "j;z".
        String[] entries = getString().split("\\"+MAP_SEP); 
        for(String entry : entries)
        {
            // Limit -1 keeps empty items, so "k;" yields key k with one empty value. A bare "k"
            // has length 1 and is skipped, so a key with no values is lost on read.
            String[] keyValue = entry.split(ITEM_SEP, -1);
            if (keyValue.length >= 2 )
            {
                String key = keyValue[0];
                Collection<String> value = new LinkedList<String>();
                for (int pos = 1; pos < keyValue.length; pos++) 
                {
                    value.add(keyValue[pos]);
                }
                output.put(key, value);
            }
        }
        return output;
    }

    public void setStringCollectionMap(Map<String, Collection<String>> values)
    {
        setString(convertStringCollectionMap(values));
    }

    protected static String convertStringCollectionMap(final Map<String, Collection<String>> newValues)
    {
        final StringBuilder sb = new StringBuilder();
        if (newValues != null)
        {
            for (Map.Entry<String,Collection<String>> mapping : newValues.entrySet())
            {
                sb.append(mapping.getKey());
                for (String value : mapping.getValue())
                {                    
                    sb.append(ITEM_SEP);
                    sb.append(value);

                }
                // Every entry ends with "|", including the last one. A key with an empty
                // collection writes only "k|".
                sb.append(MAP_SEP);
            }
        }
        return sb.toString();
    }

}
