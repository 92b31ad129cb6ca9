package com.mathworks.toolbox.rptgenxmlcomp.comparison;

import com.mathworks.comparisons.util.CheckNullArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.resources.ComparisonResources;
import com.mathworks.toolbox.rptgenxmlcomp.gui.LocalUtils;
import com.mathworks.toolbox.shared.computils.file.ComparisonsTempDirManager;
import com.mathworks.toolbox.shared.computils.file.resources.FileResources;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.DosFileAttributes;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Creates, tracks and destroys temporary directories to be used for XML
 * Comparison.
 * Temporary directories are associated with comparisons by their UUID via
 * {@link XMLComparisonTempDirManager#setTempDirForComparison}.
 */
public class XMLComparisonTempDirManager
{
    /**
     * The three roots are created on first use and cached for the life of the class. The getters
     * are synchronized and the fields volatile. A cached root is never reset, so deleting it on
     * disk afterwards goes unnoticed.
     */
    private static volatile File sRootXMLCompDir = null;
    private static volatile File sRootXMLCompTempDir = null;
    private static volatile File sRootXMLCompFailuresDir = null;

    /**
     * A unique name is this timestamp, '_', then a random UUID: 12 digits + 1 + 36 characters = 49
     * characters.
     */
    private static final String DATE_FORMAT = "yyMMddHHmmss";
    private static final String ROOT_DIR_NAME = "XMLComparisons";
    private static final String TEMP_DIR_NAME = "TempDirs";
    private static final String ERRORS_DIR_NAME = "Failures";

    private static final String ERROR_MESSAGE_RESOURCE_ID = "tempdir.couldNotCreateDir";

    /**
     * The map is concurrent so the unsynchronized readers below can use it. ID_STACK is touched
     * only inside synchronized methods. ConcurrentHashMap rejects null keys and values.
     */
    private static final Map<UUID, File> COMPARISON_TEMP_DIR_MAP =
            new ConcurrentHashMap<>();
    private static final Stack<UUID> ID_STACK = new Stack<>();

    private XMLComparisonTempDirManager()
    {
    }

    /**
     * Creates a new unique failures directory and returns it.
     *
     * @return the generated failures directory
     * @throws IOException if there was a problem creating the directory
     */
    public static File createFailureDir() throws IOException
    {
        return createUniqueTempDir(getFailuresRootDir());
    }

    /**
     * Creates a new unique temporary directory and returns it.
     *
     * @return the generated temporary directory
     * @throws IOException if there was a problem creating the directory
     */
    public static File createTempDir() throws IOException
    {
        return createUniqueTempDir(getRootDir());
    }

    /**
     * Creates a new unique temporary directory within the given parentDir and
     * returns it.
     *
     * @param parentDir the directory within which the temporary directory will be created
     * @return the generated temporary directory
     * @throws IOException              if there was a problem creating the directory
     * @throws IllegalArgumentException if parentDir is null
     */
    public static File createTempDir(File parentDir) throws IOException
    {
        CheckNullArgument.check(parentDir, "parentDir");
        return createUniqueTempDir(parentDir);
    }

    /**
     * Deletes all XML comparison temporary directories registered with this class.
     *
     * @return true if all temporary directories were successfully deleted
     */
    public static boolean deleteContentsOfRootDir()
    {
        // Snapshot the keys, because each delete removes entries (and prunes others) from the map.
        // &= instead of && keeps trying the remaining directories after a failure. Only registered
        // directories are deleted; anything else under the root stays.
        final Iterable<UUID> iter = new HashSet<>(COMPARISON_TEMP_DIR_MAP.keySet());
        boolean result = true;
        for(final UUID id : iter)
        {
            result &= deleteTempDirForComparison(id);
        }
        return result;
    }

    /**
     * Deletes all contents of the failure directory.
     *
     * @return True if the call removed all contents
     */
    public static boolean deleteContentsOfFailuresRootDir()
    {
        boolean result = true;
        try
        {
            final File dir = getFailuresRootDir();
            // &= means every entry is attempted even after one fails to delete.
            final String[] files = dir.list();
            for (final String file : files == null ? new String[0] : files)
            {
                final File toDelete = new File(dir, file);
                result &= (toDelete.isDirectory()) ? LocalUtils.deleteFolder(toDelete) :
                          toDelete.delete();
            }
        }
        catch (IOException e)
        {
            //if getFailuresRootDir threw an IO exception then there
            //is nothing in it to delete.
        }
        return result;
    }

    /**
     * Deletes the temporary directory associated with a comparison.  The
     * directory must have been registered with this class.
     *
     * @param clientID the ID of the completed comparison
     * @return true iff the temporary directory was successfully removed
     */
    public static synchronized boolean deleteTempDirForComparison(final UUID clientID)
    {
        // An unknown ID reports false, just like a failed deletion.
        if (!COMPARISON_TEMP_DIR_MAP.containsKey(clientID))
        {
            return false;
        }
        final File dir = COMPARISON_TEMP_DIR_MAP.get(clientID);
        boolean result = true;
        // A directory already gone from disk counts as deleted, so its registration is still
        // dropped.
        if(dir.exists())
        {
            result = LocalUtils.deleteFolder(dir);
        }
        // On failure the registration is kept, so a later call can retry.
        if(result)
        {
            COMPARISON_TEMP_DIR_MAP.remove(clientID);
            ID_STACK.removeAll(Collections.singleton(clientID));
            // This also drops other registrations whose directories no longer exist.
            removeNonExistentTempDirs();
        }
        return result;
    }

    /**
     * Returns a snapshot copy, so later registrations and deletions do not change it.
     */
    public static Collection<File> getAllTempDirs()
    {
        return new ArrayList<>(COMPARISON_TEMP_DIR_MAP.values());
    }

    /**
     * Returns the temporary directory most recently assigned to a comparison.
     *
     * @return the most recent temporary directory assigned to a comparison. Null will
     * be returned if no temp dirs have been assigned.
     */
    public static synchronized File getLatestTempDir()
    {
        // A deleted ID is removed from anywhere in the stack, so this falls back to the newest
        // registration still present.
        return ID_STACK.empty() ? null : COMPARISON_TEMP_DIR_MAP.get(ID_STACK.peek());
    }

    /**
     * Creates (if necessary) and returns the directory in which failure
     * directories are created.
     *
     * @return the failure root directory
     * @throws IOException if a problem occurred creating the failures root
     *                     directory or setting the directory's permissions such
     *                     that it is writeable.
     */
    public static synchronized File getFailuresRootDir() throws IOException
    {
        // createDir may fall back to an unrelated unique directory. Whatever it returns is what
        // gets cached and used as the failures root.
        if (sRootXMLCompFailuresDir == null)
        {
            sRootXMLCompFailuresDir = createDir(new File(getRootXMLCompDir(), ERRORS_DIR_NAME));
        }
        return sRootXMLCompFailuresDir;
    }

    /**
     * Creates (if necessary) and returns the directory in which temporary
     * directories are created.
     *
     * @return the temp root directory
     * @throws IOException if a problem occurred creating the temporary root
     *                     directory or setting the directory's permissions such
     *                     that it is writeable.
     */
    public static synchronized File getRootDir() throws IOException
    {
        if (sRootXMLCompTempDir == null)
        {
            // As with the failures root, the cached directory is whatever createDir returns, not
            // necessarily TempDirs.
            sRootXMLCompTempDir = createDir(new File(getRootXMLCompDir(), TEMP_DIR_NAME));
        }
        return sRootXMLCompTempDir;
    }

    /**
     * Returns the temporary directory assigned to a comparison.
     *
     * @param clientID the ID of the comparison
     * @return the temporary directory associated with clientID or null
     * if no directory is associated with that ID
     */
    public static File getTempDirForComparison(final UUID clientID)
    {
        return COMPARISON_TEMP_DIR_MAP.get(clientID);
    }

    /**
     * Returns true iff a temporary directory has been assigned to a comparison.
     *
     * @param clientID the ID of the comparison
     * @return true iff a temporary directory exists for clientID
     */
    public static boolean hasTempDirForComparison(final UUID clientID)
    {
        return COMPARISON_TEMP_DIR_MAP.containsKey(clientID);
    }

    /**
     * Associates a temporary directory with a comparison ID.
     *
     * @param clientID the ID of the comparison
     * @param tempDir  the temp directory associated with clientID
     */
    public static synchronized void setTempDirForComparison(final UUID clientID, final File tempDir)
    {
        // Registering an existing ID replaces its directory but pushes the ID again.
        COMPARISON_TEMP_DIR_MAP.put(clientID, tempDir);
        ID_STACK.push(clientID);
    }

    private static synchronized File getRootXMLCompDir() throws IOException
    {
        if(sRootXMLCompDir == null)
        {
            // Nests XMLComparisons under the root supplied by ComparisonsTempDirManager.
            sRootXMLCompDir = createDir(new File(ComparisonsTempDirManager.getRootDir(), ROOT_DIR_NAME));
        }
        return sRootXMLCompDir;
    }

    /**
     * Callers must use the returned File: if mkdirs fails, a unique fallback directory is returned
     * instead. A directory that already exists is returned unchanged, and its writability is not
     * checked.
     */
    private static File createDir(final File toCreate) throws IOException
    {
        File localDir = toCreate;
        if (!toCreate.exists())
        {
            boolean canCreate = localDir.mkdirs();
            //Fall back to a unique temporary directory
            if (!canCreate)
            {
                localDir = FileUtils.createUniqueTempDir(true);
                if (localDir.exists())
                {
                    //If we couldn't create localDir, but it already exists
                    //that suits our purposes just fine.
                    canCreate = true;
                }
                else
                {
                    //Otherwise we need to create localDir
                    canCreate = localDir.mkdirs();
                }
                if (!canCreate)
                {
                    // The message names the fallback path, not the originally requested one.
                    throw new IOException(ComparisonResources.getComparisonString(ERROR_MESSAGE_RESOURCE_ID, localDir.getAbsolutePath()));
                }
            }
            boolean canWrite;
            // On Windows, clear the DOS read-only attribute and read it back to confirm.
            // Elsewhere, setWritable(true, true) grants write to the owner only.
            if (PlatformInfo.isWindows())
            {
                final Path path = localDir.toPath();
                final Path ret = Files.setAttribute(path, "dos:readonly", false);
                final DosFileAttributes posixAttrs = Files.readAttributes(ret, DosFileAttributes.class);
                canWrite = !posixAttrs.isReadOnly();
            }
            else
            {
                canWrite = localDir.setWritable(true, true);
            }
            if (!canWrite)
            {
                throw new IOException(FileResources.getString("file.exception.directory.cantWrite", new String[]{localDir.getAbsolutePath()}));
            }
        }
        return localDir;
    }

    private static File createUniqueTempDir(final File parentDir) throws IOException
    {
        // A new SimpleDateFormat is built per call because instances are not thread-safe. The UUID
        // part keeps names distinct when two are created in the same second.
        final DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        final String suffix =
                dateFormat.format(Calendar.getInstance().getTime()) +
                '_' + UUID.randomUUID().toString();

        final File toCreate = new File(parentDir, suffix);
        return createDir(toCreate);
    }

    private static void removeNonExistentTempDirs()
    {
        // ConcurrentHashMap allows removal during iteration of its entry set without
        // ConcurrentModificationException.
        for (final Map.Entry<UUID, File> entry : COMPARISON_TEMP_DIR_MAP.entrySet())
        {
            final File dir = entry.getValue();
            final UUID id = entry.getKey();

            if (dir == null||!dir.exists())
            {
                COMPARISON_TEMP_DIR_MAP.remove(id);
                ID_STACK.removeAll(Collections.singleton(id));
            }
        }
    }
}
