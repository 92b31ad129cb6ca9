/*
 * Declares what a loader implementation offers: class lookup and the creation of configuration,
 * file system, path, writable and sequence-file reader and writer objects. Each of these is
 * returned through an interface from the proxy package, so callers never touch the implementing
 * classes directly.
 */
package com.mathworks.storage.hdfsloader;

import com.mathworks.storage.hdfsloader.proxy.ConfigurationInterface;
import com.mathworks.storage.hdfsloader.proxy.ContextClassLoaderGuardInterface;
import com.mathworks.storage.hdfsloader.proxy.FileSystemInterface;
import com.mathworks.storage.hdfsloader.proxy.MxArrayWritable2Interface;
import com.mathworks.storage.hdfsloader.proxy.PathInterface;
import com.mathworks.storage.hdfsloader.proxy.SequenceFileReaderInterface;
import com.mathworks.storage.hdfsloader.proxy.SequenceFileWriterInterface;
import com.mathworks.storage.hdfsloader.proxy.WritableInterface;

import java.io.IOException;
import java.net.URI;

public interface HdfsLoader {

  /**
   * Declared to throw ClassNotFoundException, though HdfsLoaderProxy wraps every failure, that one
   * included, in ExceptionProxy.
   */
  Class<?> findClass(String name) throws ClassNotFoundException;

  // Configuration
  //
  ConfigurationInterface newConfiguration();

  ConfigurationInterface getGlobalConfiguration();

  /**
   * Takes the interface type, so a value from getGlobalConfiguration or newConfiguration can be
   * passed straight back.
   */
  void setGlobalConfiguration(ConfigurationInterface ci);

  // FileSystem
  //
  FileSystemInterface getFileSystem(URI uri) throws IOException, InterruptedException;

  // HdfsLogger
  //
  void enableLogging();

  // ContextClassLoaderGuard
  //
  ContextClassLoaderGuardInterface newContextClassLoaderGuard();

  // Path
  //
  PathInterface newPath(String pathString);

  /**
   * The path overloads differ only in their source, a string or a URI; HdfsLoaderProxy wraps
   * either result in PathProxy.
   */
  PathInterface newPath(URI uri);

  // MxArrayWritable2
  //
  MxArrayWritable2Interface newMxArrayWritable2();

  /**
   * HdfsLoaderProxy hands the byte array to the implementation as is, without copying it.
   */
  MxArrayWritable2Interface newMxArrayWritable2(byte[] bytes);

  // NullWritable
  //
  WritableInterface newNullWritable();

  // SequenceFile.Reader
  //
  SequenceFileReaderInterface newSequenceFileReader(FileSystemInterface fs,
                                                    PathInterface p,
                                                    ConfigurationInterface c) throws IOException;

  // SequenceFile.Writer
  //
  SequenceFileWriterInterface newSequenceFileWriter(FileSystemInterface fs,
                                                    ConfigurationInterface c, PathInterface path,
                                                    Class<?> keyClass, Class<?> valueClass) throws IOException;
}
