package com.mathworks.appmanagement;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Date;

/**
 * The metadata of an app installed in its folder: beside what the app file says, its version,
 * author and summary, where its code is and when it was installed.
 */
public class InstalledAppMetadata extends AppMetadata {

    public InstalledAppMetadata(final File folder) throws IOException {
        super(folder);
    }

    public String getVersion() {
        return get("version");
    }

    public String getAuthorName() {
        return get("author");
    }

    public String getSummary() {
        return get("summary");
    }

    /** The folder that holds the app's code. */
    public String getInstallFolder() {
        return new File(getFolder(), AppManagementApi.CODE_FOLDER).getAbsolutePath();
    }

    /** When the app was installed: when its metadata file was written. */
    public Date getInstallDate() throws IOException {
        final BasicFileAttributes attributes = Files.readAttributes(
                new File(getFolder(), METADATA_FILE).toPath(), BasicFileAttributes.class);
        return new Date(attributes.lastModifiedTime().toMillis());
    }
}
