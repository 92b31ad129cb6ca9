/*
 * Reads descriptive properties of an add-on package file through reflection and exposes them as an
 * ordered map of string keys to string values. The constructor loads the package's properties
 * object once. asDictionary then calls a named getter on that object for each key. When loading
 * fails, the failure is logged and every value becomes "null".
 */
package com.mathworks.toolbox.slproject.project.controlset.store.toolbox;

import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class AddonPackageInfoExtractor {
    private final Object fProperties;

    public AddonPackageInfoExtractor(File file) {
        Object properties = null;
        try {
            Object addonPackage = ProjectReflectionUtil.createInstance("com.mathworks.mladdonpackaging.AddonPackage", file);
            properties = addonPackage.getClass().getMethod("getProperties").invoke(addonPackage);
        } catch (Exception e) {
            ProjectExceptionHandler.logException(e);
        }
        fProperties = properties;
    }

    /**
     * Returns "null" when there is no properties object or the getter returns null, and returns
     * the exception message when the getter call fails.
     */
    private String readOutProperty(String name) {
        Object result = null;
        if (fProperties != null) {
            try {
                result = fProperties.getClass().getMethod(name).invoke(fProperties);
            } catch (Exception e) {
                result = e.getMessage();
            }
        }
        return result == null ? "null" : result.toString();
    }

    public Map<String, String> asDictionary() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("toolbox.properties.name", readOutProperty("getName"));
        String summary = readOutProperty("getSummary");
        // readOutProperty always returns a string, so the summary key is left out only when its
        // text is empty.
        if (summary != null && !summary.isEmpty()) {
            map.put("toolbox.properties.summary", summary);
        }
        map.put("toolbox.properties.lastUpdate", readOutProperty("getLastUpdateDate"));
        map.put("toolbox.properties.author", readOutProperty("getAuthorName"));
        map.put("toolbox.properties.version", readOutProperty("getVersion"));
        map.put("toolbox.properties.guid", readOutProperty("getGuid"));
        map.put("toolbox.properties.type", readOutProperty("getType"));
        map.put("toolbox.properties.description", readOutProperty("getDescription"));
        return map;
    }
}
