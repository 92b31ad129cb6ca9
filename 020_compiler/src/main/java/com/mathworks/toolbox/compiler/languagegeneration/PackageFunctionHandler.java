/*
 * Builds the same handler data as ConfigurationFunctionHandler, but from XML. Under
 * fileset.classes/entity.package, each entity.class element supplies a name attribute, and every
 * "file" child's text becomes a key mapped to that name. The module names are those class names in
 * document order. The namespace comes from param.namespace, or from param.appname when it is
 * empty. All values are read once in the constructor.
 */
package com.mathworks.toolbox.compiler.languagegeneration;

import com.mathworks.project.api.XmlLooper;
import com.mathworks.project.api.XmlReader;
import com.mathworks.toolbox.compiler_examples.generation.DeployedFunctionHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PackageFunctionHandler implements DeployedFunctionHandler {
    private final Map<String, String> fDeployedFunctionMap;
    private final String fNameSpace;
    private final List<String> fModuleNames;

    PackageFunctionHandler(XmlReader reader) {
        fDeployedFunctionMap = constructDeployedFunctionMap(reader);
        fNameSpace = constructNameSpace(reader);
        fModuleNames = constructMethodNames(reader);
    }

    private static Map<String, String> constructDeployedFunctionMap(XmlReader reader) {
        final Map<String, String> deployedFunctionMap = new HashMap<>();

        // The same child path is walked again in constructMethodNames, so both must stay in step
        // if the XML layout changes.
        XmlReader packageReader = reader.getChild("fileset.classes").getChild("entity.package");

        packageReader.loop(new XmlLooper() {
            @Override
            public void iterate(XmlReader reader) {
                final String packageName = reader.readAttribute("name");

                reader.loop(new XmlLooper() {
                    @Override
                    public void iterate(XmlReader reader) {
                        String methodPath = reader.readText();
                        // The key is the file element's full text, not a base name as in
                        // ConfigurationFunctionHandler; a file listed under two classes keeps the
                        // later class.
                        deployedFunctionMap.put(methodPath, packageName);
                    }
                }, "file");
            }
        }, "entity.class");

        return deployedFunctionMap;
    }

    private static String constructNameSpace(XmlReader reader) {
        String nameSpace;
        // Only empty text triggers the fallback; unlike the configuration version there is no null
        // check here.
        if (reader.getChild("param.namespace").readText().isEmpty()) {
            nameSpace = reader.getChild("param.appname").readText();
        } else {
            nameSpace = reader.getChild("param.namespace").readText();
        }
        return nameSpace;
    }

    private static List<String> constructMethodNames(XmlReader reader) {
        XmlReader packageReader = reader.getChild("fileset.classes").getChild("entity.package");

        final List<String> classes = new ArrayList<>();
        packageReader.loop(new XmlLooper() {
            @Override
            public void iterate(XmlReader reader) {
                String className = reader.readAttribute("name");

                // Names are not deduplicated, so two entity.class elements with the same name give
                // a repeated module name.
                classes.add(className);
            }
        }, "entity.class");

        return classes;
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
        // Returns a fresh copy on each call, so callers may change it without touching the stored
        // list.
        return new ArrayList<>(fModuleNames);
    }
}
