/*
 * Supplies the "hdfs" scheme to HadoopProviderImpl and wraps the Hadoop streams, file status and
 * location it is handed in an HDFSProviderChannel. There is one factory per access mode:
 * read-only, write, or read-write.
 */
package com.mathworks.storage.hdfs;

import com.mathworks.storage.provider.ProviderChannel;
import com.mathworks.storage.provider.StorageURI;

import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;

public final class HDFSProvider extends HadoopProviderImpl
{
    private static final String SCHEME = "hdfs";

    public HDFSProvider() throws Exception
    {
        super(SCHEME);
    }

    /**
     * The stream is not opened here; it is passed straight to the read-only factory together with
     * the file status and location.
     */
    @Override
    public ProviderChannel getReadOnlyChannel(FSDataInputStream stream, FileStatus stat, StorageURI uri) throws Exception
    {
        return HDFSProviderChannel.openReadOnly(stream, stat, uri);
    }

    @Override
    public ProviderChannel getWritableChannel(FSDataOutputStream stream, FileStatus stat, StorageURI uri) throws Exception
    {
        return HDFSProviderChannel.openForWrite(stream, stat, uri);
    }

    /**
     * Both streams go into a single channel, so read and write share the same file status and
     * location.
     */
    @Override
    public ProviderChannel getReadWriteChannel(FSDataInputStream inputStream, FSDataOutputStream outputStream, FileStatus stat, StorageURI uri) throws Exception
    {
        return HDFSProviderChannel.openForReadWrite(inputStream, outputStream, stat, uri);
    }
}
