package com.mathworks.jmi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/*
 * Part of the engine stand-in (see NativeMatlab): the engine functions that pack and unpack the project
 * tool's project archive (.mlproj; SltxTemplateCreator and SltxTemplateExtractor call them). The archive
 * is a zip: the projects' files are its entries under "fsroot/", at the place in the package that the
 * creator gives each (the project's folder name first); each project's metadata file, which the creator
 * hands over, is "metadata/<project's place>/projectProperties.xml"; the zip's comment names the place
 * of the root project. matlab.internal.project.packaging.createPackage(specification, parameters)
 * writes it to the specification's file; getPackagePaths(archive, folder) answers the folders its
 * projects take in the folder; extractPackage(archive, folder, metadataFolder) writes the files into the
 * folder and each project's metadata file to metadataFolder/<place>/projectProperties.xml, and answers
 * the root project's folder and the projects' places. Any other call is none of this class's.
 */
public final class NativeProjectPackaging {

    private static final String PACKAGING = "matlab.internal.project.packaging.";
    private static final String FILES = "fsroot/";
    private static final String METADATA = "metadata/";
    private static final String PROPERTIES = "/projectProperties.xml";

    private NativeProjectPackaging() {
    }

    public static Object answer(String function, Object[] args) {
        if (function == null || !function.startsWith(PACKAGING) || args == null || args.length < 2) {
            return null;
        }
        try {
            switch (function.substring(PACKAGING.length())) {
                case "createPackage":
                    return createPackage(args[0], args[1]);
                case "getPackagePaths":
                    List<String> roots = new ArrayList<String>();
                    for (String place : places(new File(String.valueOf(args[0])))) {
                        roots.add(new File(String.valueOf(args[1]), place).getPath());
                    }
                    return roots.toArray(new String[0]);
                case "extractPackage":
                    return args.length < 3 ? null : extractPackage(new File(String.valueOf(args[0])),
                            new File(String.valueOf(args[1])), new File(String.valueOf(args[2])));
                default:
                    return null;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private static String createPackage(Object specification, Object parameters) throws Exception {
        File archive = (File) call(specification, "getFile");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(archive.toPath()))) {
            for (Object metadata : (Collection<?>) call(parameters, "getMetadataFiles")) {
                String place = entryName((String) call(metadata, "getProjectName"));
                if ((Boolean) call(metadata, "isRoot")) {
                    zip.setComment(place);
                }
                put(zip, METADATA + place + PROPERTIES, new File((String) call(metadata, "getFilePath")));
            }
            for (Object folder : (Collection<?>) call(parameters, "getFolders")) {
                zip.putNextEntry(new ZipEntry(FILES + entryName((String) folder) + "/"));
                zip.closeEntry();
            }
            for (Object file : (Collection<?>) call(parameters, "getFiles")) {
                put(zip, FILES + entryName((String) call(file, "getLocationInPackage")),
                        new File((String) call(file, "getAbsoluteFilePath")));
            }
        }
        return archive.getPath();
    }

    private static Object[] extractPackage(File archive, File folder, File metadataFolder) throws IOException {
        try (ZipFile zip = new ZipFile(archive)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                String name = entry.getName();
                File target = name.startsWith(FILES) ? new File(folder, name.substring(FILES.length()))
                        : name.startsWith(METADATA) ? new File(metadataFolder, name.substring(METADATA.length())) : null;
                if (target != null && entry.isDirectory()) {
                    target.mkdirs();
                } else if (target != null) {
                    target.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry)) {
                        Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            String root = zip.getComment() == null ? "" : zip.getComment();
            return new Object[] {new File(folder, root).getPath(), places(archive).toArray(new String[0])};
        }
    }

    /** The places of the archive's projects, as their metadata entries name them. */
    private static List<String> places(File archive) throws IOException {
        List<String> places = new ArrayList<String>();
        try (ZipFile zip = new ZipFile(archive)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                String name = e.nextElement().getName();
                if (name.startsWith(METADATA) && name.endsWith(PROPERTIES)) {
                    places.add(name.substring(METADATA.length(), name.length() - PROPERTIES.length()));
                }
            }
        }
        return places;
    }

    private static void put(ZipOutputStream zip, String name, File file) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        Files.copy(file.toPath(), (OutputStream) zip);
        zip.closeEntry();
    }

    /** A place in the package as a zip entry's name: '/' between names, none in front. */
    private static String entryName(String place) {
        String name = place.replace(File.separatorChar, '/');
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        return name;
    }

    /** The engine reads the Java side's objects through their getters. */
    private static Object call(Object target, String getter) throws Exception {
        Method method = target.getClass().getMethod(getter);
        method.setAccessible(true);
        return method.invoke(target);
    }
}
