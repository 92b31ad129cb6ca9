/*
 * Guards a FileSystemInterface so that each call except getRaw runs while a ClasspathGuard from
 * the stored strategy is open. Any Throwable from a call is rethrown as an unchecked
 * ExceptionProxy. Results from this family are wrapped before return: file statuses, input and
 * output streams and the configuration each get a proxy with the same strategy. As a result, calls
 * on file statuses, input streams and the configuration stay guarded as well. Paths passed in are
 * forwarded as given.
 */
package com.mathworks.storage.hdfsloader.proxy;

import com.mathworks.storage.hdfsloader.ClasspathGuard;
import com.mathworks.storage.hdfsloader.ClasspathStrategy;

import java.io.IOException;
import java.io.InputStream;

public class FileSystemProxy implements FileSystemInterface
{
    private final FileSystemInterface fImpl;
    private final ClasspathStrategy fClasspathStrategy;

    public FileSystemProxy(FileSystemInterface impl, ClasspathStrategy classpathStrategy)
    {
        fClasspathStrategy = classpathStrategy;
        fImpl = impl;
    }

    // Intercept calls with classpath guards
    @Override
    public boolean exists(PathInterface path) throws IOException
    {
        try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) { return fImpl.exists(path); }
        catch (Throwable t) { throw new ExceptionProxy(t); }
    }

    @Override
    public boolean isDirectory(PathInterface path) throws IOException
    {
        try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) { return fImpl.isDirectory(path); }
        catch (Throwable t) { throw new ExceptionProxy(t); }
    }

    @Override
    public void mkdirs(PathInterface path) throws IOException
    {
        try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)){ fImpl.mkdirs(path); }
        catch (Throwable t) { throw new ExceptionProxy(t); }
    }

    @Override
    public FileStatusInterface[] listStatus(PathInterface path)
    {
        try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy))
        {
            // The implementation's array is overwritten in place with FileStatusProxy wrappers and
            // returned itself, not a copy. A null array fails inside the try and reaches the
            // caller as an ExceptionProxy.
            FileStatusInterface[] fsis = fImpl.listStatus(path);
            for (int i = 0; i < fsis.length; i++)
            {
                fsis[i] = new FileStatusProxy(fsis[i], fClasspathStrategy);
            }
            return fsis;
        }
        catch (Throwable t) { throw new ExceptionProxy(t); }
    }

    @Override
    public InputStream open(PathInterface p) { try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) { return new InputStreamProxy(fImpl.open(p), fClasspathStrategy); } catch (Throwable t) {throw new ExceptionProxy(t);} }

    /**
     * create narrows its return type to OutputStreamProxy, exposing the wrapper type to callers.
     */
    @Override
    public OutputStreamProxy create(PathInterface p) { try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) { return new OutputStreamProxy(fImpl.create(p), fClasspathStrategy); } catch (Throwable t) {throw new ExceptionProxy(t);} }

    /**
     * getConf likewise narrows its return type to ConfigurationProxy.
     */
    @Override
    public ConfigurationProxy getConf() { try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) { return new ConfigurationProxy(fImpl.getConf(), fClasspathStrategy); } catch (Throwable t) { throw new ExceptionProxy(t); } }

    @Override
    public Object getRaw()
    {
        return fImpl.getRaw();
    }
}
