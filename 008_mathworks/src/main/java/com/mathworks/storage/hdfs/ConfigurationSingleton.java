package com.mathworks.storage.hdfs;

import java.io.IOException;
import java.net.URI;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;

/**
 * The one Hadoop configuration the HDFS provider reads its file systems with.
 */
final class ConfigurationSingleton
{
    private static final Configuration CONFIGURATION = new Configuration();

    private ConfigurationSingleton()
    {
    }

    static FileSystem getFileSystem(final URI uri) throws IOException
    {
        return FileSystem.get(uri, CONFIGURATION);
    }
}
