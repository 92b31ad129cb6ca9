package com.mathworks.util.jarloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/** Stand-in for the host library class com.mathworks.util.jarloader.JarAccess (in no part): writes
 *  a jar of the named files of a folder, with the given manifest or a plain one. */
public final class JarAccess {
    private JarAccess() {
    }

    public static void create(OutputStream out, File dir, String manifestFile, String[] files) throws IOException {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        if (manifestFile != null) {
            try (InputStream in = new FileInputStream(new File(dir, manifestFile))) {
                manifest = new Manifest(in);
            }
        }
        try (JarOutputStream jar = new JarOutputStream(out, manifest)) {
            for (String name : files) {
                jar.putNextEntry(new JarEntry(name.replace(File.separatorChar, '/')));
                try (InputStream in = new FileInputStream(new File(dir, name))) {
                    in.transferTo(jar);
                }
                jar.closeEntry();
            }
        }
    }
}
