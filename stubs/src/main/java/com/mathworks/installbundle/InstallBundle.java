package com.mathworks.installbundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/* Stand-in for the host's installer library (not in any part, no registry): an installer's bundle, written as a zip
 * of the application's files (under {@code files/}) and the installer's settings ({@code bundle.properties}); the
 * installer program that reads it is the host's. */
public class InstallBundle {
    private final Map<String, String> fProperties;
    private final List<File> fFiles;

    InstallBundle(Map<String, String> properties, List<File> files) {
        fProperties = new LinkedHashMap<String, String>(properties);
        fFiles = new ArrayList<File>(files);
    }

    public void write(File zip) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            Properties properties = new Properties();
            for (Map.Entry<String, String> entry : fProperties.entrySet()) {
                if (entry.getValue() != null) {
                    properties.setProperty(entry.getKey(), entry.getValue());
                }
            }
            out.putNextEntry(new ZipEntry("bundle.properties"));
            properties.store(out, null);
            out.closeEntry();
            for (File file : fFiles) {
                out.putNextEntry(new ZipEntry("files/" + file.getName()));
                Files.copy(file.toPath(), out);
                out.closeEntry();
            }
        }
    }
}
