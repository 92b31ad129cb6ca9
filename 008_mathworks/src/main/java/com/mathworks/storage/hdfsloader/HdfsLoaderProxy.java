/*
 * Loads an implementation class by name through a classpath strategy and forwards the HdfsLoader
 * calls to it. Nearly every forwarded call runs inside a ClasspathGuard, so the thread's context
 * class loader is the strategy's loader for the duration of the call and is restored afterwards.
 * Most results are wrapped in proxy objects that carry the same strategy. Any Throwable, checked
 * or not, is rethrown as ExceptionProxy.
 */
package com.mathworks.storage.hdfsloader;

import com.mathworks.storage.hdfsloader.proxy.ConfigurationInterface;
import com.mathworks.storage.hdfsloader.proxy.ConfigurationProxy;
import com.mathworks.storage.hdfsloader.proxy.ContextClassLoaderGuardInterface;
import com.mathworks.storage.hdfsloader.proxy.ContextClassLoaderGuardProxy;
import com.mathworks.storage.hdfsloader.proxy.ExceptionProxy;
import com.mathworks.storage.hdfsloader.proxy.FileSystemInterface;
import com.mathworks.storage.hdfsloader.proxy.FileSystemProxy;
import com.mathworks.storage.hdfsloader.proxy.MxArrayWritable2Interface;
import com.mathworks.storage.hdfsloader.proxy.MxArrayWritable2Proxy;
import com.mathworks.storage.hdfsloader.proxy.PathInterface;
import com.mathworks.storage.hdfsloader.proxy.PathProxy;
import com.mathworks.storage.hdfsloader.proxy.SequenceFileReaderInterface;
import com.mathworks.storage.hdfsloader.proxy.SequenceFileReaderProxy;
import com.mathworks.storage.hdfsloader.proxy.SequenceFileWriterInterface;
import com.mathworks.storage.hdfsloader.proxy.SequenceFileWriterProxy;
import com.mathworks.storage.hdfsloader.proxy.WritableInterface;
import com.mathworks.storage.hdfsloader.proxy.WritableProxy;

import java.net.URI;

public class HdfsLoaderProxy implements HdfsLoader {

  /**
   * The instance loaded by name; its class may come from a different class loader than this one.
   */
  private final HdfsLoader fImpl;
  private final ClasspathStrategy fClasspathStrategy;

  /**
   * Looked up by name through the strategy, so the implementing class is resolved by the
   * strategy's loader and not linked to this class's loader.
   */
  private static final String IMPL_NAME = "com.mathworks.storage.hdfsloader.thunk.HdfsLoaderThunk";

  public HdfsLoaderProxy(ClasspathStrategy classpathStrategy) throws ClassNotFoundException, InstantiationException,
          IllegalAccessException {

    fClasspathStrategy = classpathStrategy;

    // The guard sets the context loader during lookup and instantiation, so the implementation's
    // static initializer and constructor run with the strategy's loader in place.
    try (final ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) {

      // The found class must implement the same HdfsLoader type this class sees, or asSubclass
      // throws ClassCastException, which is rethrown as ExceptionProxy.
      Class<? extends HdfsLoader> clazz = fClasspathStrategy
              .findClass(IMPL_NAME)
              .asSubclass(HdfsLoader.class);

      // newInstance needs an accessible no-argument constructor on the implementation class.
      fImpl = clazz.newInstance();
    } catch (Throwable ex) {
      // ExceptionProxy is thrown from methods that declare no checked exceptions, so it is
      // unchecked. Try-with-resources closes the guard before the catch runs, so the context
      // loader is already restored when it propagates.
      throw new ExceptionProxy(ex);
    }
  }

  @Override
  public Class<?> findClass(final String name) throws ClassNotFoundException {
    try (final ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) {

      // A ClassNotFoundException from the implementation is also caught and wrapped, so callers
      // see ExceptionProxy rather than the declared exception.
      return fImpl.findClass(name);
    } catch (Throwable ex) {
      throw new ExceptionProxy(ex);
    }
  }

  @Override
  public ConfigurationInterface newConfiguration() {
    try (final ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) {

      return new ConfigurationProxy(fImpl.newConfiguration(), fClasspathStrategy);
    } catch (Throwable ex) {
      throw new ExceptionProxy(ex);
    }
  }

  @Override
  public ConfigurationInterface getGlobalConfiguration() {
    try (final ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) {

      return new ConfigurationProxy(fImpl.getGlobalConfiguration(), fClasspathStrategy);
    } catch (Throwable ex) {
      throw new ExceptionProxy(ex);
    }
  }

  @Override
  public void setGlobalConfiguration(final ConfigurationInterface ci) {

    try (final ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) {
      // The caller's ConfigurationInterface is passed on unchanged, without unwrapping.
      fImpl.setGlobalConfiguration(ci);
    } catch (Throwable ex) {
      throw new ExceptionProxy(ex);
    }
  }

  @Override
  public FileSystemInterface getFileSystem(final URI uri) {
    try (final ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) {

      return new FileSystemProxy(fImpl.getFileSystem(uri), fClasspathStrategy);
    } catch (Throwable ex) {
      throw new ExceptionProxy(ex);
    }
  }

  @Override
  public void enableLogging() {

    try (final ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) {
      fImpl.enableLogging();
    } catch (Throwable ex) {
      throw new ExceptionProxy(ex);
    }
  }

  @Override
  public ContextClassLoaderGuardInterface newContextClassLoaderGuard() {

    // Unlike the other methods, this one runs without a ClasspathGuard, and the result proxy is
    // not given the strategy.
    try {
      return new ContextClassLoaderGuardProxy(fImpl.newContextClassLoaderGuard());
    } catch (Throwable ex) {
      throw new ExceptionProxy(ex);
    }
  }

  @Override
  public PathInterface newPath(final String pathString) {

    try (final ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) {

      return new PathProxy(fImpl.newPath(pathString), fClasspathStrategy);
    } catch (Throwable ex) {
      throw new ExceptionProxy(ex);
    }
  }

  @Override
  public PathInterface newPath(final URI uri) {

    try (final ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) {

      return new PathProxy(fImpl.newPath(uri), fClasspathStrategy);
    } catch (Throwable ex) {
      throw new ExceptionProxy(ex);
    }
  }

  @Override
  public MxArrayWritable2Interface newMxArrayWritable2() {

    try (final ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) {

      return new MxArrayWritable2Proxy(fImpl.newMxArrayWritable2(), fClasspathStrategy);
    } catch (Throwable ex) {
      throw new ExceptionProxy(ex);
    }
  }

  @Override
  public MxArrayWritable2Interface newMxArrayWritable2(final byte[] data) {

    try (final ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) {

      return new MxArrayWritable2Proxy(fImpl.newMxArrayWritable2(data), fClasspathStrategy);
    } catch (Throwable ex) {
      throw new ExceptionProxy(ex);
    }
  }

  @Override
  public WritableInterface newNullWritable() {

    try (final ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) {
      // WritableProxy gets no strategy, unlike most of the other wrappers here.
      return new WritableProxy(fImpl.newNullWritable());
    } catch (Throwable ex) {
      throw new ExceptionProxy(ex);
    }
  }

  @Override
  public SequenceFileReaderInterface newSequenceFileReader(final FileSystemInterface fs,
                                                           final PathInterface p,
                                                           final ConfigurationInterface c) {

    try (final ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) {
      // The file system, path and configuration arguments go to the implementation exactly as the
      // caller passed them.
      return new SequenceFileReaderProxy(fImpl.newSequenceFileReader(fs, p, c), fClasspathStrategy);
    } catch (Throwable ex) {
      throw new ExceptionProxy(ex);
    }
  }

  @Override
  public SequenceFileWriterInterface newSequenceFileWriter(final FileSystemInterface fs,
                                                           final ConfigurationInterface c,
                                                           final PathInterface path,
                                                           final Class<?> keyClass,
                                                           final Class<?> valueClass) {

    try (final ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) {
      return new SequenceFileWriterProxy(fImpl.newSequenceFileWriter(fs, c, path, keyClass, valueClass), fClasspathStrategy);
    } catch (Throwable ex) {
      throw new ExceptionProxy(ex);
    }
  }
}
