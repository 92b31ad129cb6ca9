package com.mathworks.appmanagement;

import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * The installed apps: each in a folder, named by its guid, under the apps root, holding its
 * metadata file and, in {@value #CODE_FOLDER}, its code. Runs apps and uninstalls them.
 */
public class AppManagementApi {
    static final String CODE_FOLDER = "code";

    private final File fAppsRoot;
    private final List<UserAppToolSetFactory> fGalleries = new ArrayList<>();

    public AppManagementApi(final File appsRoot) {
        fAppsRoot = appsRoot;
    }

    /** The metadata of every app installed under the apps root. */
    public InstalledAppMetadata[] getInstalledApps() {
        final List<InstalledAppMetadata> apps = new ArrayList<>();
        final File[] folders = fAppsRoot.listFiles(File::isDirectory);
        if (folders != null) {
            for (File folder : folders) {
                try {
                    apps.add(new InstalledAppMetadata(folder));
                } catch (IOException e) {
                    Log.logException(e);
                }
            }
        }
        return apps.toArray(new InstalledAppMetadata[0]);
    }

    /**
     * Shows the installed apps in the My Apps gallery of the tool set ({@code apps_toolset}), and
     * keeps it up to date.
     */
    public void showInGallery(final TSToolSet toolSet) throws Exception {
        final UserAppToolSetFactory factory = new UserAppToolSetFactory(toolSet);
        fGalleries.add(factory);
        factory.addApps(this, getInstalledApps());
    }

    public File getCodeFolderForInstalledApp(final String guid) throws IOException {
        final File folder = new File(new File(fAppsRoot, guid), CODE_FOLDER);
        if (!folder.isDirectory()) {
            throw new IOException("No app is installed with the id " + guid);
        }
        return folder;
    }

    public File getAppDir(final AppMetadata metadata) throws IOException {
        return getCodeFolderForInstalledApp(metadata.getGuid());
    }

    /** Runs the app in the engine: its entry point in its code folder. */
    void runApp(final AppMetadata metadata) throws IOException {
        MLExecuteServices.executeCommand("appinstall.internal.runapp('"
                + metadata.getEntryPoint().replace("'", "''") + "','"
                + getAppDir(metadata).getAbsolutePath().replace("'", "''") + "')");
    }

    /** Removes the app's folder on a thread of its own, then takes the app out of the galleries. */
    public void uninstallAsynchronously(final String guid) {
        final Thread thread = new Thread(() -> {
            try {
                FileUtils.deleteDirectory(new File(fAppsRoot, guid));
                for (UserAppToolSetFactory gallery : fGalleries) {
                    gallery.removeAppSpecifiedByGuid(guid);
                }
            } catch (Exception e) {
                Log.logException(e);
            }
        }, "App uninstall");
        thread.setDaemon(true);
        thread.start();
    }
}
