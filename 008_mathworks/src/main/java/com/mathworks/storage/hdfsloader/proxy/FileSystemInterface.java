/*
 * File system contract over PathInterface values: existence and directory checks, directory
 * creation, listing, opening streams for reading and writing, and access to the configuration.
 */
package com.mathworks.storage.hdfsloader.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileSystemInterface extends HdfsObjectProxy
{
    boolean exists(PathInterface path) throws IOException;
    boolean isDirectory(PathInterface path) throws IOException;
    void mkdirs(PathInterface path) throws IOException;
    FileStatusInterface[] listStatus(PathInterface path) throws IOException;
    InputStream open(PathInterface p) throws IOException;
    OutputStream create(PathInterface p) throws IOException;
    ConfigurationInterface getConf();
}
