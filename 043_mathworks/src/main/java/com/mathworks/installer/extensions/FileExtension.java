package com.mathworks.installer.extensions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;

/**
 * A file type that the installer can associate with the product: its extension, registry type
 * name, icon and shell commands; its check box on the options page says whether it is associated.
 */
public class FileExtension {

    private final String fExt;
    private final String fName;
    private final String fIconPath;
    private final List<String> fCommands = new ArrayList<String>();
    private final JCheckBox fCheckBox;

    public FileExtension(String ext, String name, String iconPath, String... commands) {
        fExt = ext;
        fName = name;
        fIconPath = iconPath;
        fCommands.addAll(Arrays.asList(commands));
        fCheckBox = new JCheckBox(ext);
        fCheckBox.setName(ext);
    }

    public void addCommand(String command) {
        fCommands.add(command);
    }

    public List<String> getCommands() {
        return fCommands;
    }

    public String getExt() {
        return fExt;
    }

    public String getName() {
        return fName;
    }

    public String getIconPath() {
        return fIconPath;
    }

    public JCheckBox getCheckBox() {
        return fCheckBox;
    }

    public boolean isSelected() {
        return fCheckBox.isSelected();
    }

    public void setSelected(boolean selected) {
        fCheckBox.setSelected(selected);
    }
}
