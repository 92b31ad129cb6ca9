/*
 * Builds, once at construction, a lookup from each file in the "fileset.classes" file set (keyed
 * by base name) to the name of its first attached entity instance, plus a namespace and a list of
 * module names. The module names are the distinct values of that map, so the constructor must
 * build the map before deriving them. All three results are fixed afterwards, and the getters hand
 * out read-only views or the stored string.
 */
package com.mathworks.toolbox.compiler.languagegeneration;

import com.mathworks.project.api.ReadableConfiguration;
import com.mathworks.project.api.ReadableEntityInstance;
import com.mathworks.project.api.ReadableFileSet;
import com.mathworks.toolbox.compiler_examples.generation.DeployedFunctionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

class ConfigurationFunctionHandler implements DeployedFunctionHandler {
    private final Map<String, String> fDeployedFunctionMap;
    private final String fNameSpace;
    private final List<String> fModuleNames;

    ConfigurationFunctionHandler(ReadableConfiguration configuration) {
        fDeployedFunctionMap = constructDeployedFunctionMap(configuration);
        fNameSpace = constructNameSpace(configuration);
        fModuleNames = constructModuleNames(fDeployedFunctionMap);
    }

    private static Map<String, String> constructDeployedFunctionMap(ReadableConfiguration configuration) {
        ReadableFileSet readableFileSet = configuration.getFileSet("fileset.classes");

        Collection<File> fileCollection = readableFileSet.getFiles();
        Map<String, String> output = new HashMap<>();

        for (File classFile : fileCollection) {
            // getBaseName drops the directory and extension, so "/src/pkg/foo.m" becomes "foo";
            // two files with the same base name in different folders share one key and the later
            // one in iteration order wins.
            String className = FilenameUtils.getBaseName(classFile.getName());

            Set<ReadableEntityInstance> packages = readableFileSet.getEntityInstances(classFile);
            if (packages == null || packages.isEmpty()) {
                // A file with no entity instances maps to the empty string, which then appears as
                // one module name of its own.
                output.put(className, "");
            } else {
                // When a file has several instances, the one chosen is whichever the set yields
                // first, so it depends on the set's iteration order.
                ReadableEntityInstance instance = new ArrayList<>(packages).get(0);

                output.put(className, instance.getName());
            }
        }

        return output;
    }

    private static String constructNameSpace(ReadableConfiguration configuration) {
        String nameSpace;
        // Falls back to the app name when the namespace parameter is null or empty.
        if (configuration.getParamAsString("param.namespace") == null ||
                configuration.getParamAsString("param.namespace").isEmpty()) {

            nameSpace = configuration.getParamAsString("param.appname");
        } else {
            nameSpace = configuration.getParamAsString("param.namespace");
        }
        return nameSpace;
    }

    private static List<String> constructModuleNames(Map<String, String> deployedFunctions) {
        Collection<String> moduleNames = deployedFunctions.values();

        // Passing through a HashSet removes duplicates but leaves the order unspecified; values
        // "pkgA", "pkgA", "" give two module names.
        return new ArrayList<>(new HashSet<>(moduleNames));
    }

    @Override
    public Map<String, String> getDeployedFunctionMap() {
        return Collections.unmodifiableMap(fDeployedFunctionMap);
    }

    @Override
    public String getNameSpace() {
        return fNameSpace;
    }

    @Override
    public List<String> getModuleNames() {
        return Collections.unmodifiableList(fModuleNames);
    }
}
