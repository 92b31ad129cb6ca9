/*
 * Helpers for report files: reading a text entry either from a zip-based container or from a plain
 * directory, extracting one container entry to a temporary file, and converting models to and from
 * JSON. All JSON goes through Gson configured by createGsonBuilder, whose naming strategy drops an
 * f-prefix from field names, so toJson and fromJson agree on property names.
 */
package com.mathworks.toolbox.coder.report;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contains additional utilities for working with report model files, and for working with
 * MATLAB Report Container files.
 */
public final class ReportUtils {
    
    /**
     * Shared by unformatted toJson and both fromJson overloads; Gson instances may be used from
     * several threads.
     */
    public static final Gson CUSTOM_GSON = createGsonBuilder().create();

    private ReportUtils() {
        // Uninstantiable.
    }

    public static boolean isReportContainerFile(@NotNull final File file) {
        final String extension = FilenameUtils.getExtension(file.getName());
        // Only the name's extension is checked, ignoring case: report.MLDATX and out.zip match,
        // and the file need not exist.
        return extension.equalsIgnoreCase("mldatx") || extension.equalsIgnoreCase("zip");
    }

    @Nullable
    public static String readTextForReport(@NotNull final File base,
                                           @NotNull final String path) throws IOException {
        // In both branches path names the same item, either an entry name inside the archive or a
        // path relative to the base directory; a missing item yields null, not an exception.
        if (isReportContainerFile(base)) {
            try (final ZipFile zipFile = new ZipFile(base)) {
                final ZipEntry entry = zipFile.getEntry(path);
                return entry != null ? IOUtils.toString(zipFile.getInputStream(entry), "UTF-8") : null;
            }
        } else {
            final File file = new File(base, path);
            return file.exists() ? FileUtils.readFileToString(file, "UTF-8") : null;
        }
    }

    @Nullable
    public static String unzipToTemporaryFile(@NotNull final String path,
                                              @NotNull final String entryPath) throws IOException {
        final File retVal = unzipToTemporaryFile(new File(path), entryPath);
        return retVal != null ? retVal.getAbsolutePath() : null;
    }

    @Nullable
    public static File unzipToTemporaryFile(@NotNull final File file,
                                            @NotNull final String entryPath) throws IOException {
        try (final ZipFile zipFile = new ZipFile(file)) {
            final ZipEntry entry = zipFile.getEntry(entryPath);
            if (entry != null) {
                // The whole entry is read into memory before it is written out.
                final byte[] bytes = IOUtils.toByteArray(zipFile.getInputStream(entry));
                final String extension = FilenameUtils.getExtension(entryPath);
                // The suffix keeps the entry's extension, so data/model.json gives .json; with no
                // extension, null lets File.createTempFile use its default .tmp.
                final File tmpFile = File.createTempFile("mlc", !extension.isEmpty() ? "." + extension : null);
                // The file stays until the JVM exits normally.
                tmpFile.deleteOnExit();
                FileUtils.writeByteArrayToFile(tmpFile, bytes);
                return tmpFile;
            }
        }

        return null;
    }

    @NotNull
    public static String toJson(@NotNull final Object model) {
        return toJson(model, false);
    }

    @NotNull
    public static String toJson(@NotNull final Object model, final boolean format) {
        // Pretty printing builds a new Gson on each call from the same builder, so field names
        // match the compact form.
        return !format ? CUSTOM_GSON.toJson(model)
                : createGsonBuilder()
                    .setPrettyPrinting()
                    .create()
                .toJson(model);
    }

    @NotNull
    public static <T> T fromJson(@NotNull final File file,
                                 @NotNull final Class<T> type) throws IOException {
        return CUSTOM_GSON.fromJson(FileUtils.readFileToString(file, "UTF-8"), type);
    }

    @NotNull
    public static <T> T fromJson(@NotNull final String json,
                                 @NotNull final Class<T> type) {
        return CUSTOM_GSON.fromJson(json, type);
    }

    @NotNull
    public static GsonBuilder createGsonBuilder() {
        return new GsonBuilder()
                .setFieldNamingStrategy(new FieldNamingStrategy() {
                    @Override
                    public String translateName(Field field) {
                        final String name = field.getName();

                        // Only an f followed by an uppercase letter is stripped: fManifestPath
                        // becomes manifestPath and fX becomes x, while file and f stay as they
                        // are. Fields such as fName and name in one class would map to the same
                        // JSON name.
                        if(name.startsWith("f") && name.length() > 1 && Character.isUpperCase(name.charAt(1))) {
                            return Character.toLowerCase(name.charAt(1)) + (name.length() > 2 ? name.substring(2) : "");
                        } else {
                            return name;
                        }
                    }
                });
    }


}
