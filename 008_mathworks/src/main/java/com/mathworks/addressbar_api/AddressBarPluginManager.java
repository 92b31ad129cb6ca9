/*
 * Translates between real file-system paths and "friendly" paths, which start with a plugin's
 * display name, using one shared list of address bar plugins that each supply a location, a
 * display name and an optional icon. The single instance fills that list, on first use of
 * getInstance, with every implementor found by the implementors cache, and callers may add or
 * remove plugins afterwards. Each lookup walks the list in order, skips disabled plugins and
 * returns on the first matching location, so insertion order decides which plugin wins when
 * locations nest. The copy-on-write list lets lookups iterate while plugins change.
 */
package com.mathworks.addressbar_api;

import com.mathworks.fileutils.MLFileIconUtils;
import com.mathworks.util.IconUtils;
import com.mathworks.util.ImplementorsCacheFactory;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class AddressBarPluginManager {

    private final Collection<AddressBarAPI> fAddressbarPlugins;
    /**
     * Prefix for display names in friendly paths: empty on Windows, "/" elsewhere, so a friendly
     * root is "/Proj" on other platforms.
     */
    private static final String ROOT = (PlatformInfo.isWindows()) ? new String("") : new String("/");

    // Singleton/Instance/Holder pattern
    private static class AddressBarPluginManagerHolder {
        /**
         * Built only when the holder class is first initialised by getInstance, and JVM class
         * initialisation makes that creation happen once.
         */
        private static final AddressBarPluginManager ADDRESS_BAR_PLUGIN_MANAGER = new AddressBarPluginManager();
    }

    public static AddressBarPluginManager getInstance(){
        return AddressBarPluginManagerHolder.ADDRESS_BAR_PLUGIN_MANAGER;
    }

    private AddressBarPluginManager() {
        fAddressbarPlugins = new CopyOnWriteArrayList<>();

        // The raw double cast only retypes the returned collection; each element is then copied
        // into the list.
        Collection<AddressBarAPI> objects = (Collection<AddressBarAPI>) (Collection) ImplementorsCacheFactory.getInstance().getImplementors(AddressBarAPI.class);

        for (AddressBarAPI object : objects) {
            fAddressbarPlugins.add(object);
        }
    }

    public boolean addPlugin(AddressBarAPI plugin) {
        return fAddressbarPlugins.add(plugin);
    }

    public boolean removePlugin(AddressBarAPI plugin){
        return fAddressbarPlugins.remove(plugin);
    }

    /**
     * Matches first by canonical path, giving just the display name, then by element-wise prefix:
     * with location /home/u/proj, display "Proj" and /home/u/proj/src/a.m, the counts are 5 and 3,
     * so subpath(3,5) gives Proj/src/a.m. Any exception from a plugin skips it, and with no match
     * the input comes back unchanged.
     */
    public Path mapRealPathToFriendlyPath(Path oldPath) {
        for (AddressBarAPI lib : fAddressbarPlugins) {
            if (lib.isEnabled()) {

                String friendlyName = lib.getDisplayName();
                try {
                    if(areSameFiles(oldPath, lib.getLocation())){
                        return Paths.get(friendlyName);
                    } else if (oldPath.startsWith(lib.getLocation())) {
                        int oldPathDepth = oldPath.getNameCount();
                        int fileProviderFolderDepth = lib.getLocation().getNameCount();
                        return Paths.get(friendlyName, oldPath.subpath(fileProviderFolderDepth, oldPathDepth).toString());
                    }
                }catch (Exception e){
                }
            }
        }
        return oldPath;
    }

    /**
     * Returns at most one entry, mapping display name to location string for the first enabled
     * plugin whose location is a prefix of the path, or an empty map when none is.
     */
    public HashMap<String,String> getFriendlyNameLocation(Path oldPath){
        HashMap<String,String> friendly_real_path = new HashMap();
        for (AddressBarAPI lib : fAddressbarPlugins) {
            if(lib.isEnabled()) {

                String friendlyName = lib.getDisplayName();
                if (oldPath.startsWith(lib.getLocation())) {
                    friendly_real_path.put(friendlyName, lib.getLocation().toString());
                    return friendly_real_path;
                }
            }
        }
        return friendly_real_path;
    }

    /**
     * Inverse of mapRealPathToFriendlyPath: on non-Windows, display "Proj" and /Proj/src/a.m give
     * names Proj, src, a.m, so subpath(1,3) = src/a.m is appended to the location. The first name
     * is always treated as the display name.
     */
    public Path mapFriendlyPathToRealPath(Path friendlyPath) {
        for (AddressBarAPI lib : fAddressbarPlugins) {
            if (lib.isEnabled()) {
                Path realPath = lib.getLocation();
                String rootOfFriendlyName = ROOT + lib.getDisplayName();
                if(friendlyPath.equals(Paths.get(rootOfFriendlyName))){
                    return lib.getLocation();
                } else if (friendlyPath.startsWith(Paths.get(rootOfFriendlyName))){
                    int friendlyPathGracePeriodDepth = friendlyPath.getNameCount();
                    // subpath(1, n) needs at least two names.
                    if(friendlyPathGracePeriodDepth> 1) {
                        return Paths.get(realPath.toString(), friendlyPath.subpath(1, friendlyPathGracePeriodDepth).toString());
                    }
                }
            }
        }

        return friendlyPath;
    }

    public Icon getLocationIcon(Path path) {
        return getLocationIcon(path, false);
    }

    /**
     * A plugin icon applies to its exact location, or to paths below it unless the caller marks a
     * subfolder and the plugin declines subfolder icons. Without a match, the ordinary file icon
     * is returned.
     */
    public Icon getLocationIcon(Path path, boolean isSubFolder) {
        Icon addressBarIcon = null;
        for(AddressBarAPI lib : fAddressbarPlugins){
            if (lib.isEnabled() && lib.hasIcon()) {
                if(areSameFiles(path, lib.getLocation()) || (path.startsWith(lib.getLocation()) && useFriendlyIconForSubfolder(lib, isSubFolder))) {
                    addressBarIcon = new ImageIcon(lib.getIcon());
                    addressBarIcon = IconUtils.scaleForDPI(addressBarIcon);
                    return addressBarIcon;
                }            
            }
        }
        return MLFileIconUtils.getFileIcon(path.toFile(), true);
    }

    private boolean useFriendlyIconForSubfolder(AddressBarAPI lib, boolean isSubFolder){
        return !isSubFolder || lib.useIconForSubFolders();
    }

    /**
     * Read-only view backed by the live list, so later add and remove calls show through it.
     */
    public Collection<AddressBarAPI> getCustomRoots(){
        return Collections.unmodifiableCollection(fAddressbarPlugins);
    }

    /**
     * Canonical paths are absolute and resolve "." and ".." elements, so differently written paths
     * to one location compare equal.
     */
    private boolean areSameFiles(Path path1, Path path2){
        File f1 = path1.toFile();
        File f2 = path2.toFile();

        boolean arePathsTheSame = false;

        try {
            if (f1.getCanonicalPath().equals(f2.getCanonicalPath())) {
                arePathsTheSame = true;
            }
        } catch (IOException e) {
            // Paths that cannot be resolved are treated as different
        }

        return arePathsTheSame;
    }
}
