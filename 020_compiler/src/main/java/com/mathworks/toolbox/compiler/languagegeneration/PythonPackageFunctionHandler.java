package com.mathworks.toolbox.compiler.languagegeneration;

import com.mathworks.project.api.XmlLooper;
import com.mathworks.project.api.XmlReader;
import com.mathworks.toolbox.compiler_examples.generation.DeployedFunctionHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * XML counterpart of PythonConfigurationFunctionHandler; the class name attributes are not used.
 */
class PythonPackageFunctionHandler implements DeployedFunctionHandler {
    private final Map<String, String> fDeployedFunctionMap;
    private final String fNamespace;
    /**
     * moduleName is the name of the package created.
     */
    private final String fModuleName;

    PythonPackageFunctionHandler(XmlReader reader) {
        fDeployedFunctionMap = constructDeployedFunctionMap(reader);
        // Read as is, with no fallback to param.appname when it is empty.
        fNamespace = reader.getChild("param.namespace").readText();
        fModuleName = reader.getChild("param.appname").readText();
    }

    /**
     * deployed function map is a map of functions in a package. The entries include
     * lower level functions. This function builds the map of deployed functions in a package.
     * All functions map to the name of the more generic package.
     */
    private static Map<String, String> constructDeployedFunctionMap(XmlReader reader) {
        final Map<String, String> deployedFunctionMap = new HashMap<>();

        XmlReader packageReader = reader.getChild("fileset.classes").getChild("entity.package");

        // Read once outside both loops, so every file under every class maps to this same name.
        final String moduleName = reader.getChild("param.appname").readText();

        packageReader.loop(new XmlLooper() {
            @Override
            public void iterate(XmlReader reader) {
                reader.loop(new XmlLooper() {
                    @Override
                    public void iterate(XmlReader reader) {
                        // Keys are the file text as written, and a file listed under several
                        // classes ends up as a single entry.
                        String methodPath = reader.readText();
                        // all deployed functions map to the package name, in python all functions map to
                        // the more generic package name.
                        deployedFunctionMap.put(methodPath, moduleName);
                    }
                }, "file");
            }
        }, "entity.class");

        return deployedFunctionMap;
    }

    @Override
    public Map<String, String> getDeployedFunctionMap() {
        return Collections.unmodifiableMap(fDeployedFunctionMap);
    }

    @Override
    public String getNameSpace() {
        return fNamespace;
    }

    /**
     * getModuleNames is a list of all unique python module names.
     * For python this is a list containing only the package name.
     */
    @Override
    public List<String> getModuleNames() {
        // Returns an immutable one-element list, consistent with the single value stored in the
        // map.
        return Collections.singletonList(fModuleName);
    }
}
