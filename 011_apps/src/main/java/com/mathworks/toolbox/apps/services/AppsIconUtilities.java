/*
 * Manages an app's icon as three scaled PNG copies in the configuration's resource directory. It
 * records them in param.icons and param.icon, the parameters that PackageCommand reads when it
 * packages the app.
 */
package com.mathworks.toolbox.apps.services;

import com.mathworks.deployment.services.IconManagement;
import com.mathworks.deployment.widgets.IconUtils;
import com.mathworks.project.impl.model.Configuration;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppsIconUtilities implements IconManagement {

    public static final String ICON_48 = "icon_48.png";
    public static final String ICON_24 = "icon_24.png";
    public static final String ICON_16 = "icon_16.png";

    /**
     * Creates the resource directory if it is missing and writes copies of the image scaled to 48,
     * 24 and 16. It then stores the list in 48, 24, 16 order and the 24 file as the single icon.
     * An IOException while reading or writing leaves both parameters unchanged.
     */
    public void setIcon(Configuration pConfig, File file) throws IOException {
        final File resourceFolder = pConfig.getResourceManager().getResourceDirectory();
        if (!resourceFolder.exists()) {
            pConfig.getResourceManager().createResourceDirectory();
        }
        final BufferedImage icon = IconUtils.readIconFromFile(file);
        IconUtils.writeIconToFile(new File(resourceFolder, ICON_48), IconUtils.scaleIcon(icon,
                                                                                         48));
        IconUtils.writeIconToFile(new File(resourceFolder, ICON_24), IconUtils.scaleIcon(icon,
                                                                                         24));
        IconUtils.writeIconToFile(new File(resourceFolder, ICON_16), IconUtils.scaleIcon(icon,
                                                                                         16));

        final List<File> iconList = new ArrayList<File>(3);
        iconList.add(new File(resourceFolder, ICON_48));
        iconList.add(new File(resourceFolder, ICON_24));
        iconList.add(new File(resourceFolder, ICON_16));

        pConfig.setParamAsFileList("param.icons", iconList);
        pConfig.setParamAsFile("param.icon", new File(resourceFolder, ICON_24));
    }

    public List<File> getIconList(final Configuration pConfiguration) {
        return null;
    }

    public File getIcon(final Configuration pConfig) {
        return pConfig.getParamAsFile("param.icon");
    }

    public void removeIcon(final Configuration pConfig) {
        // Clears only the parameters; the PNG files written by setIcon stay in the resource
        // directory.
        pConfig.setParamAsObject("param.icon", null);
        pConfig.setParamAsFileList("param.icons", new ArrayList<File>(0));
    }
}
