package com.mathworks.jmi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/*
 * Part of the engine stand-in (see NativeMatlab): the engine functions that the comparison of
 * templates and project archives calls. An archive is an OPC package (a zip) whose project files
 * are its entries under "fsroot/". xmlcomp.internal.template.getContainedPaths(archive) answers
 * those files' paths below fsroot, each beginning with "/"; xmlcomp.internal.template.extract(archive,
 * folder) writes them into the folder. Any other call is none of this class's.
 */
final class NativeComparisons {

    private static final String ROOT = "fsroot/";

    private NativeComparisons() {
    }

    static Object answer(String function, Object[] args) {
        if (args == null || args.length < 1 || !(args[0] instanceof String)) {
            return null;
        }
        try {
            if ("xmlcomp.internal.template.getContainedPaths".equals(function)) {
                List<String> paths = new ArrayList<String>();
                try (ZipFile zip = new ZipFile((String) args[0])) {
                    for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                        ZipEntry entry = e.nextElement();
                        if (!entry.isDirectory() && entry.getName().startsWith(ROOT)) {
                            paths.add(entry.getName().substring(ROOT.length() - 1));
                        }
                    }
                }
                return paths.toArray(new String[0]);
            }
            if ("xmlcomp.internal.template.extract".equals(function) && args.length >= 2) {
                File folder = new File(String.valueOf(args[1]));
                try (ZipFile zip = new ZipFile((String) args[0])) {
                    for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                        ZipEntry entry = e.nextElement();
                        if (entry.isDirectory() || !entry.getName().startsWith(ROOT)) {
                            continue;
                        }
                        File target = new File(folder, entry.getName().substring(ROOT.length()));
                        target.getParentFile().mkdirs();
                        try (InputStream in = zip.getInputStream(entry)) {
                            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
                return "";
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return null;
    }
}
