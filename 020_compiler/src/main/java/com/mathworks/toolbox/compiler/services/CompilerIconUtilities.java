/*
 * Turns one source image into a set of resized PNG icons in the configuration's resource
 * directory, records them as project parameters, and asks MATLAB to bundle a subset of them into
 * one platform icon file. setIcon does all the writing, while getIconList, getIcon and removeIcon
 * only read or clear the two parameters it fills, param.icons and param.icon. Every method throws
 * UnsupportedOperationException on Linux.
 */
package com.mathworks.toolbox.compiler.services;

import com.mathworks.deployment.services.IconManagement;
import com.mathworks.deployment.widgets.IconUtils;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.util.PlatformInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CompilerIconUtilities implements IconManagement {
    public static final String ICON_1024 = "icon_1024.png";

    public static final String ICON_512 = "icon_512.png";

    public static final String ICON_256 = "icon_256.png";

    public static final String ICON_128 = "icon_128.png";

    public static final String ICON_48 = "icon_48.png";

    public static final String ICON_32 = "icon_32.png";

    public static final String ICON_24 = "icon_24.png";

    public static final String ICON_16 = "icon_16.png";

    /**
     * The extension follows the running platform, .ico on Windows and .icns elsewhere, matching
     * the makeico or makeicns call in setIcon.
     */
    public static final String ICON_COMBINED = "icon" + (PlatformInfo.isWindows() ? ".ico" : ".icns");

    @Override
    public void setIcon(Configuration configuration, File source) throws IOException {
        // The Linux check comes before any directory or file is touched, so nothing is written
        // there.
        if (PlatformInfo.isLinux()) {
            throw new UnsupportedOperationException();
        }
        File resourceDir = configuration.getResourceManager().getResourceDirectory();
        // The directory must exist before the PNG writes below.
        if (!resourceDir.exists()) {
            configuration.getResourceManager().createResourceDirectory();
        }

        // Each size is scaled from this one decoded image, not from the previous smaller result.
        BufferedImage original = IconUtils.readIconFromFile(source);

        File icon1024 = new File(resourceDir, ICON_1024);
        IconUtils.writeIconToFile(icon1024, IconUtils.scaleIcon(original, 1024));

        File icon512 = new File(resourceDir, ICON_512);
        IconUtils.writeIconToFile(icon512, IconUtils.scaleIcon(original, 512));

        File icon256 = new File(resourceDir, ICON_256);
        IconUtils.writeIconToFile(icon256, IconUtils.scaleIcon(original, 256));

        File icon128 = new File(resourceDir, ICON_128);
        IconUtils.writeIconToFile(icon128, IconUtils.scaleIcon(original, 128));

        File icon48 = new File(resourceDir, ICON_48);
        IconUtils.writeIconToFile(icon48, IconUtils.scaleIcon(original, 48));

        File icon32 = new File(resourceDir, ICON_32);
        IconUtils.writeIconToFile(icon32, IconUtils.scaleIcon(original, 32));

        File icon24 = new File(resourceDir, ICON_24);
        IconUtils.writeIconToFile(icon24, IconUtils.scaleIcon(original, 24));

        File icon16 = new File(resourceDir, ICON_16);
        IconUtils.writeIconToFile(icon16, IconUtils.scaleIcon(original, 16));

        // Only the four smallest sizes, 48 down to 16, are stored in param.icons; the larger files
        // stay on disk for the combined icon.
        List<File> icons = new ArrayList<File>(4);
        icons.add(icon48);
        icons.add(icon32);
        icons.add(icon24);
        icons.add(icon16);

        configuration.setParamAsFileList("param.icons", icons);

        List<File> createIconList = new ArrayList<File>(5);
        // The combined file gets the 1024 and 512 images only on macOS, so the list holds 7 paths
        // there and 5 elsewhere; icon_24 is never included.
        if (PlatformInfo.isMacintosh()) {
            createIconList.add(icon1024);
            createIconList.add(icon512);
        }

        createIconList.add(icon256);
        createIconList.add(icon128);
        createIconList.add(icon48);
        createIconList.add(icon32);
        createIconList.add(icon16);

        // First argument is the combined icon file, followed by the source images
        String[] params = new String[createIconList.size() + 1];
        // Paths fill slots 1 onward, so with 5 images the array has length 6 and slot 0 is filled
        // next with the combined file's path.
        for (int i = 0; i < createIconList.size(); ++i) {
            params[i + 1] = createIconList.get(i).getAbsolutePath();
        }
        params[0] = new File(resourceDir, ICON_COMBINED).getAbsolutePath();

        MatlabFevalRequest request = new MatlabFevalRequest(PlatformInfo.isWindows() ? "makeico" : "makeicns", Integer.valueOf(0), params);
        // The value returned by submit is not used here, and param.icon is set right after to the
        // path the MATLAB function is asked to write.
        MvmContext.get().getExecutor().submit(request);

        configuration.setParamAsFile("param.icon", new File(params[0]));
    }

    @Override
    public List<File> getIconList(Configuration configuration) {
        if (PlatformInfo.isLinux()) {
            throw new UnsupportedOperationException();
        }
        return configuration.getParamAsFileList("param.icons");
    }

    @Override
    public File getIcon(Configuration configuration) {
        if (PlatformInfo.isLinux()) {
            throw new UnsupportedOperationException();
        }
        return configuration.getParamAsFile("param.icon");
    }

    @Override
    public void removeIcon(Configuration configuration) {
        if (PlatformInfo.isLinux()) {
            throw new UnsupportedOperationException();
        }
        // Clearing sets param.icon to null but param.icons to an empty list, so the list parameter
        // still holds a list afterwards.
        configuration.setParamAsObject("param.icon", null);
        configuration.setParamAsFileList("param.icons", new ArrayList<File>(0));
    }
}
