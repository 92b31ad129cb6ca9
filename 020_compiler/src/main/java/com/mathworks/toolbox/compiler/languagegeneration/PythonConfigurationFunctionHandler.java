package com.mathworks.toolbox.compiler.languagegeneration;

import com.mathworks.project.api.ReadableConfiguration;
import com.mathworks.project.api.ReadableFileSet;
import com.mathworks.toolbox.compiler_examples.generation.DeployedFunctionHandler;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * For Python, every deployed function maps to the app name, and that name is the only module name.
 */
class PythonConfigurationFunctionHandler implements DeployedFunctionHandler {
    private final Map<String, String> fDeployedFunctionMap;
    private final String fNameSpace;
    /**
     * projectName is the name of the configuration created.
     */
    private final String fProjectName;

    PythonConfigurationFunctionHandler(ReadableConfiguration configuration) {
        fDeployedFunctionMap = constructDeployedFunctionMap(configuration);
        // Taken as is, with no fallback to the app name, so the namespace may be null or empty
        // here.
        fNameSpace = configuration.getParamAsString("param.namespace");
        fProjectName = configuration.getParamAsString("param.appname");
    }

    /**
     * deployed function map is a map of functions in a package. The entries include
     * lower level functions. This function builds the map of deployed functions in a package.
     * All functions map to the name of the more generic package.
     */
    private static Map<String, String> constructDeployedFunctionMap(ReadableConfiguration configuration) {
        ReadableFileSet readableFileSet = configuration.getFileSet("fileset.classes");

        Collection<File> fileCollection = readableFileSet.getFiles();
        Map<String, String> output = new HashMap<>();

        // Read once before the loop, and every entry shares it. The files' package instances are
        // never consulted. For example, dir/foo.txt and other/bar.txt give foo and bar, both
        // mapped to the app name.
        String projectName = configuration.getParamAsString("param.appname");

        for (File classFile : fileCollection) {
            String className = FilenameUtils.getBaseName(classFile.getName());
            // all deployed functions map to the package name, in python all functions map to
            // the more generic package name.
            output.put(className, projectName);
        }

        return output;
    }

    @Override
    public Map<String, String> getDeployedFunctionMap() {
        return Collections.unmodifiableMap(fDeployedFunctionMap);
    }

    @Override
    public String getNameSpace() {
        return fNameSpace;
    }

    /**
     * getModuleNames is a list of all unique python module names.
     * For python this is a list containing only the configuration name.
     */
    @Override
    public List<String> getModuleNames() {
        // Returns an immutable one-element list that matches the single value used in the map.
        return Collections.singletonList(fProjectName);
    }
}
