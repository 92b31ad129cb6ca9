package com.mathworks.project.impl.plugin;

import com.mathworks.project.api.*;
import com.mathworks.project.impl.*;
import com.mathworks.project.impl.desktop.*;
import com.mathworks.project.impl.engine.*;
import com.mathworks.project.impl.filesetui.*;
import com.mathworks.project.impl.logui.*;
import com.mathworks.project.impl.model.*;
import com.mathworks.project.impl.plaf.*;
import com.mathworks.project.impl.settingsui.*;
import com.mathworks.project.impl.settingsui.table.*;
import com.mathworks.project.impl.settingsui.validation.*;
import com.mathworks.project.impl.table.*;
import com.mathworks.project.impl.util.*;
import com.mathworks.project.impl.workflowui.*;

/** Stand-in for the host's deployment project framework (PluginManager): the targets that the target factories
 * registered in {@code META-INF/services/com.mathworks.project.impl.model.TargetFactory} define, read from their
 * plug-in files; called members only. */
public class PluginManager {
    private static java.util.Map<String, Target> sTargets;
    private static boolean sLoaded;

    public static void allowMatlabThreadUse() { }
    /** The licence check: the stand-in always refuses. */
    public static Target getLicensedTarget(Object a0) { return null; }
    /** The target under the key, or null where no factory defines it. */
    public static synchronized Target getTarget(Object a0) {
        return targets().get(a0);
    }
    /** The targets of all registered target factories, and those stood in for. */
    public static synchronized java.util.Collection<Target> getTargets() {
        return new java.util.ArrayList<Target>(targets().values());
    }
    /** Adds a target that a tool stands in for (no factory defines it). */
    public static synchronized void addStandinTarget(Target target) {
        if (sTargets == null) {
            sTargets = new java.util.LinkedHashMap<String, Target>();
        }
        sTargets.put(target.getKey(), target);
    }
    /** The licence check of the target, answered on the event thread: the stand-in always refuses (null). */
    public static void getLicensedTargetEDT(String key, final com.mathworks.util.ParameterRunnable<Target> callback) {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                callback.run(getLicensedTarget(key));
            }
        });
    }
    /** Loads the targets of the registered factories once; a factory may add stand-in targets meanwhile. */
    private static java.util.Map<String, Target> targets() {
        if (sTargets == null) {
            sTargets = new java.util.LinkedHashMap<String, Target>();
        }
        if (!sLoaded) {
            sLoaded = true;
            for (TargetFactory factory : java.util.ServiceLoader.load(TargetFactory.class)) {
                for (Target target : factory.defineTargets()) {
                    sTargets.put(target.getKey(), target);
                }
            }
        }
        return sTargets;
    }
    public static void init() { }
    /** The setting set of a settings file ({@code <paramset key= name= icon=>}): each {@code <param key= type= name=
     * category=>} with its {@code <option key= name=>}s, in order; the icon is read from the reader's icon folder. */
    public static ParamSet readParameterSet(Object stack, Object tracker, Object xml) {
        XmlReader set = (XmlReader) xml;
        java.util.List<Param> params = new java.util.ArrayList<Param>();
        java.util.Map<Param, String> categories = new java.util.HashMap<Param, String>();
        for (XmlReader p = set.getChild("param"); p.isPresent(); p = p.next()) {
            java.util.Map<String, String> options = new java.util.LinkedHashMap<String, String>();
            for (XmlReader o = p.getChild("option"); o.isPresent(); o = o.next()) {
                options.put(o.readAttribute("key"), o.readAttribute("name"));
            }
            Param param = new Param(p.readAttributes(), options);
            params.add(param);
            categories.put(param, p.readAttribute("category"));
        }
        return new ParamSet(set.readAttribute("key"), set.readAttribute("name"),
                ((PluginReaderStack) stack).getIcon(set.readAttribute("icon")), params, categories);
    }
    /** The targets of the plug-in file {@code <resource path>/<name>.xml} on the class path (none where it is not
     * there): each {@code <target key= name= validator=>} with its {@code <build class=>} command, its package types
     * ({@code <packagetype key=>}) and its settings
     * ({@code <param key= type= ...>}). */
    @SuppressWarnings("unchecked")
    public static <R> R readXmlPluginFromResource(Object root, Object resourcePath, Object name, Object versionSupport) {
        java.util.List<Target> targets = new java.util.ArrayList<Target>();
        java.io.InputStream in = PluginManager.class.getResourceAsStream(resourcePath + "/" + name + ".xml");
        if (in == null) {
            return (R) targets;
        }
        try {
            org.w3c.dom.NodeList list = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(in).getElementsByTagName("target");
            for (int i = 0; i < list.getLength(); i++) {
                org.w3c.dom.Element e = (org.w3c.dom.Element) list.item(i);
                Target target = new Target(null, e.getAttribute("key"), e.getAttribute("name"), null, null, null, null,
                        null, null, null, null, false);
                target.setValidatorClassName(e.getAttribute("validator"));
                if (e.hasAttribute("client")) {
                    target.setClientClassName(e.getAttribute("client"));
                }
                org.w3c.dom.NodeList fileSets = e.getElementsByTagName("fileset");
                for (int j = 0; j < fileSets.getLength(); j++) {
                    target.defineFileSet(((org.w3c.dom.Element) fileSets.item(j)).getAttribute("key"));
                }
                org.w3c.dom.NodeList build = e.getElementsByTagName("build");
                if (build.getLength() > 0) {
                    target.setBuildCommandClassName(((org.w3c.dom.Element) build.item(0)).getAttribute("class"));
                }
                org.w3c.dom.NodeList packageTypes = e.getElementsByTagName("packagetype");
                for (int j = 0; j < packageTypes.getLength(); j++) {
                    target.addPackageType(new PackageType(((org.w3c.dom.Element) packageTypes.item(j)).getAttribute("key"),
                            null, null, null));
                }
                org.w3c.dom.NodeList params = e.getElementsByTagName("param");
                for (int j = 0; j < params.getLength(); j++) {
                    org.w3c.dom.NamedNodeMap map = params.item(j).getAttributes();
                    java.util.Map<String, String> attributes = new java.util.HashMap<String, String>();
                    for (int k = 0; k < map.getLength(); k++) {
                        attributes.put(map.item(k).getNodeName(), map.item(k).getNodeValue());
                    }
                    target.defineParam(attributes.get("key"), attributes);
                }
                targets.add(target);
            }
            in.close();
        } catch (Exception e) {
            throw new IllegalStateException("The plug-in file " + resourcePath + "/" + name + ".xml cannot be read", e);
        }
        return (R) targets;
    }
    public static String resolveHelpMapPath(Object a0) { return null; }
}
