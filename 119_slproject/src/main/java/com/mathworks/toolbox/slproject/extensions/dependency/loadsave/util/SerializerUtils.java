/*
 * Static helpers that convert paths, dates and booleans to and from the strings used in serialized
 * dependency graphs. On write, paths are made project-relative with a "$" root marker and
 * cross-platform; matching helpers reverse each step on read, so serialize and deserialize calls
 * should be paired in mirror order.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.shared.computils.file.PathUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.util.DependencyPathUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.bind.DatatypeConverter;

/**
 * Serializer utilities
 *
 */
public class SerializerUtils
{

    /**
     * Token passed to every root add and remove call below; writing and reading must use the same
     * value.
     */
    private static final String PROJECT_ROOT_CHARACTER = "$";

    private static final String TRUE = "true";
    private static final String FALSE = "false";


    private SerializerUtils(){}

    public static String removeProjectRoot(File convertToRelativeTo, File file) {
        try
        {
            return PathUtils.removeRoot(convertToRelativeTo, file, PROJECT_ROOT_CHARACTER);
        }
        catch (IOException e)
        {
            // If the root cannot be removed, the file's own path is written unchanged instead of
            // failing the whole save.
            return file.getPath();
        }
    }

    public static String removeProjectRoot(File convertToRelativeTo, String file) {
        return DependencyPathUtils.removeProjectRoot(convertToRelativeTo, file, PROJECT_ROOT_CHARACTER);
    }

    public static String addProjectRoot(String serializedPath, File convertToAbsoluteUsing)
    {
        return DependencyPathUtils.addProjectRoot(convertToAbsoluteUsing, serializedPath, PROJECT_ROOT_CHARACTER);
    }

    public static String serializeFilePath(String platformIndependentPath)
    {
        return FileUtil.makeRelativePathCrossPlatform(platformIndependentPath);
    }

    public static String deserializeFilePath(String serializedForm)
    {
        return FileUtil.makeCrossPlatformRelativePathPlatformSpecific(serializedForm);
    }

    
    public static String serializeDate(Date when) {
        final Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(when);
        // The calendar uses the default time zone, and printDateTime writes the XML Schema
        // dateTime form with its offset, so the text parses back through deserializeDate.
        return DatatypeConverter.printDateTime(calendar);
    }

    public static Date deserializeDate(String serializedDate) throws IllegalArgumentException
    {
        return DatatypeConverter.parseDateTime(serializedDate).getTime();
    }

    public static String serializeBoolean(boolean bool)
    {
        return bool ? TRUE : FALSE;
    }

    public static boolean deserializeBoolean(String serialized)
    {
        // Only the exact string "true" gives true; "TRUE", null or any other text gives false.
        return TRUE.equals(serialized);
    }

    
}
