/*
 * Wraps one directory as an address bar plugin. The constructor normalises the location and fixes
 * enablement once, and the display name is the last path element. hasIcon returns false, so the
 * manager never uses the bundled icon that getIcon returns.
 */
package com.mathworks.addressbar_api;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class SimpleAddressBarPlugin implements AddressBarAPI {
    private Path fLocation;
    /**
     * A new random id per instance, so two plugins for the same directory still have different
     * ids.
     */
    private String id = UUID.randomUUID().toString();
    private boolean isEnabled;

    public SimpleAddressBarPlugin(String location) {
        try {
            fLocation = Paths.get(location).normalize();

            // Enabled only for a non-empty path to an existing directory, checked once; a
            // directory deleted later still reports enabled.
            isEnabled = !fLocation.toString().equals("") && Files.exists(fLocation) && Files.isDirectory(fLocation);
        } catch (InvalidPathException e) {
            // A string that cannot be parsed as a path falls back to an empty, disabled location.
            fLocation = Paths.get("");
            isEnabled = false;
        }
    }

    @NotNull
    @Override
    public Path getLocation() {
        return fLocation;
    }

    @NotNull
    @Override
    public String getDisplayName() {
        Path filename = fLocation.getFileName();
        String name;
        // A root such as "/" has no file name, so the whole path string becomes the display name.
        if (filename == null){
            name = fLocation.toString();
        }else {
            name = filename.toString();
        }
        return name;
    }

    @NotNull
    @Override
    public String getId() {
        return id;
    }

    @NotNull
    @Override
    public URL getIcon() {
        return SimpleAddressBarPlugin.class.getResource("resources/folder16x16.png");
    }

    @Override
    public boolean hasIcon(){
        return false;
    }

    @Override
    public boolean useIconForSubFolders() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }
}
