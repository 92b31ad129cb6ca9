package com.mathworks.util.jarloader;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/** Stand-in for the host library class com.mathworks.util.jarloader.JarLoader (in no part): loads
 *  a jar file; its beans are the manifest's entries marked "Java-Bean: True". */
public class JarLoader {
    private final String fPath;
    private ClassLoader fLoader;

    public JarLoader(String path) {
        fPath = path;
    }

    public JarInfo loadJar() throws IOException {
        File file = new File(fPath);
        fLoader = new URLClassLoader(new URL[] { file.toURI().toURL() }, SimpleClassLoader.ourLoader);
        List<String> beans = new ArrayList<String>();
        try (JarFile jar = new JarFile(file)) {
            Manifest manifest = jar.getManifest();
            if (manifest != null) {
                for (Map.Entry<String, Attributes> e : manifest.getEntries().entrySet()) {
                    if ("True".equalsIgnoreCase(e.getValue().getValue("Java-Bean")) && e.getKey().endsWith(".class")) {
                        beans.add(e.getKey().substring(0, e.getKey().length() - 6).replace('/', '.'));
                    }
                }
            }
        }
        return new JarInfo(fLoader, beans);
    }

    public ClassLoader getLoader() {
        return fLoader;
    }
}
