package com.mathworks.storage.hdfs;

import com.mathworks.storage.provider.ProviderErrorCode;
import com.mathworks.storage.provider.ProviderException;
import com.mathworks.storage.provider.StorageURI;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.hadoop.fs.FileSystem;

final class FilesystemCache
{
    // Purpose: The class acts as a cache for filesystem objects,
    //          which are internally keyed off the auth
    //          portion of a uri
    // Notes:
    //  1. The cache is only meaningful for hadoop connectors whose
    //     scheme carries an auth portion (host and port), so that
    //     different auths map to different filesystem objects.
    private final String scheme_;
    /**
     * Keyed by auth alone, since the scheme is fixed per cache; entries are never removed, so each
     * auth keeps its filesystem for the life of the cache.
     */
    private Map<String, FilesystemTaskRunner> fs_cache_;

    // Purpose: provide an interface to allow task classes to run against
    //          the cached filesystem to perform operations against
    //          HDFS and similar filesystems.
    public static final class FilesystemTaskRunner
    {
        public FilesystemTaskRunner(FileSystem fs, String schemeAndAuth)
        {
            fs_ = fs;
            scheme_and_auth_ = schemeAndAuth;
        }

        /**
         * Runs the task on this runner's filesystem in the caller's thread; anything the task
         * throws propagates unchanged.
         */
        public <RetType> RetType runTask(FilesystemTask<RetType> task) throws Exception
        {
            return task.run(fs_);
        }

        private FileSystem fs_;
        private final String scheme_and_auth_;
    }

    // Purpose: provide a generic interface for things that want to run
    //          filesystem operations (ex. hflush calls)
    public interface FilesystemTask<RetType>
    {
        public RetType run(FileSystem fs) throws Exception;
    }

    // Purpose: Construct the Filesytem cache
    // Args:
    //  scheme - the scheme to use for this cache. The scheme is combined
    //           with the auth to create the base URI used to create
    //           filesystem objects. The cache itself is keyed by auth.
    public FilesystemCache(String scheme)
    {
        scheme_ = scheme;
        fs_cache_ = new ConcurrentHashMap<String, FilesystemTaskRunner>();
    }

    // Purpose: Given the IRI, this function will provide a filesystem runner
    //          for the given scheme and auth information OR throw
    // Args:
    //  iri - the IRI whose auth portion selects the filesystem
    // Throws:
    //    Exceptions can be thrown from parsing or creating
    public FilesystemTaskRunner getTaskRunnerForIRI(String iri) throws Exception
    {
        // IRIs with no readable auth all yield "" and therefore share a single cached runner.
        String auth = GetAuthFromIRI(iri);
        FilesystemTaskRunner tr = fs_cache_.get(auth);

        if (tr == null)
        {
            // On a miss a runner is built and cached; if building throws, nothing is put, so the
            // next call for this auth tries again.
            tr = GetFilesystemTaskRunnerForAuth(scheme_, auth);
            fs_cache_.put(auth, tr);
        }
        return tr;
    }

    // Purpose: attempts to create a filesystem object that can perform operations on 
    //          the scheme and auth
    // Args:
    //  scheme - the scheme of the base URI
    //  auth   - the auth portion of the base URI
    // Throws:
    //   ProviderException is thrown with IOError if the auth is empty,
    //   otherwise with InvalidLocation, when no filesystem could be retrieved
    private static FilesystemTaskRunner GetFilesystemTaskRunnerForAuth(String scheme, String auth) throws ProviderException, Exception
    {
        // A malformed auth makes this constructor throw URISyntaxException outside the try, so it
        // reaches the caller as is rather than as a ProviderException.
        URI baseUri = new URI(scheme, auth, "/", null, null);
        FileSystem fs = null;

        try
        {
            fs = ConfigurationSingleton.getFileSystem(baseUri);
        }
        catch(Exception e)
        {
            // log the exception
            StorageURI sURI = new StorageURI(baseUri);
            Log.logException(FilesystemCache.class, "GetFilesystemTaskRunnerForAuth", e, sURI);
            Log.logException(FilesystemCache.class, "Could not get file system for auth: " + auth, e, sURI);

            if(auth.isEmpty())
            {
                // auth was empty and we couldn't retrieve a filesystem
                throw new ProviderException(ProviderErrorCode.IOError, sURI);
            }
            else
            {
                // an auth was given, but no filesystem could be retrieved for it
                throw new ProviderException(ProviderErrorCode.InvalidLocation, sURI);
            }
        }

        return new FilesystemTaskRunner(fs, baseUri.toString());
    }

    // Purpose: given the IRI, parse it and return only the auth
    // Args:
    //  iri - the IRI that we are parsing
    // Returns:
    //  the auth, or an empty string when none can be found
    private static String GetAuthFromIRI(String iri)
    {
        // iri must not be null; length() is called before any check.
        String auth = "";

        // must be longer than 3 characters to have a hostname part
        if (iri.length() > 3)
        {
            // find the colon slash slash
            int colonSlashSlashPos = iri.indexOf("://");
            int endOfAuth = -1;
            if (colonSlashSlashPos != -1)
            {
                // find the end of auth (start of the path)
                endOfAuth = iri.indexOf("/", colonSlashSlashPos + 3);
            }

            auth = (colonSlashSlashPos == -1 || endOfAuth == -1) ? "" : iri.substring(colonSlashSlashPos + 3, endOfAuth);
        }

        return auth;
    }
}
