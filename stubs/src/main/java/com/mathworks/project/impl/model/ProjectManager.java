package com.mathworks.project.impl.model;

import com.mathworks.project.api.*;
import com.mathworks.project.impl.*;
import com.mathworks.project.impl.desktop.*;
import com.mathworks.project.impl.engine.*;
import com.mathworks.project.impl.filesetui.*;
import com.mathworks.project.impl.logui.*;
import com.mathworks.project.impl.plaf.*;
import com.mathworks.project.impl.plugin.*;
import com.mathworks.project.impl.settingsui.*;
import com.mathworks.project.impl.settingsui.table.*;
import com.mathworks.project.impl.settingsui.validation.*;
import com.mathworks.project.impl.table.*;
import com.mathworks.project.impl.util.*;
import com.mathworks.project.impl.workflowui.*;

/** Stand-in for the host's deployment project framework (ProjectManager): called members only. */
public class ProjectManager {
    /** Whether a loaded project is live (saved as it changes) or frozen. */
    public enum Frozenness { LIVE, FROZEN }

    /** What loading a project found: the project, its targets and whether it was backed up. */
    public static class ProjectLoadResult {
        private final Project fProject;
        private final Target fCurrentTarget;
        private final String fStatedTarget;
        private final java.io.File fBackupProjectFile;

        public ProjectLoadResult(Project project, Target currentTarget, String statedTarget, java.io.File backupProjectFile) {
            fProject = project;
            fCurrentTarget = currentTarget;
            fStatedTarget = statedTarget;
            fBackupProjectFile = backupProjectFile;
        }

        public Project getProject() { return fProject; }
        public Target getCurrentTarget() { return fCurrentTarget; }
        public String getStatedTarget() { return fStatedTarget; }
        public boolean isBackedUp() { return fBackupProjectFile != null; }
        public java.io.File getBackupProjectFile() { return fBackupProjectFile; }
    }

    /** The project file's XML, read from the file the entry names (the host's reader also refuses a file whose target is unavailable). */
    public static XmlReader getStandardProjectXml(com.mathworks.matlab.api.explorer.FileSystemEntry entry, boolean unused)
            throws java.io.IOException, com.mathworks.project.api.UnavailableTargetException {
        return XmlApi.getInstance().read(entry.getLocation().toFile());
    }

    /** Loads the project file; the target its file names is handed through the converter (where one is given). */
    public static ProjectLoadResult loadWithDetails(java.io.File file, Frozenness frozenness, boolean convert,
                                                    com.mathworks.util.Converter<String, Target> targetConverter)
            throws InvalidFormatException, UnavailableTargetException {
        Project project = load(file, null, null);
        String key = project.getConfiguration().getTargetKey();
        Target target = targetConverter == null ? project.getConfiguration().getTarget() : targetConverter.convert(key);
        return new ProjectLoadResult(project, target, key, null);
    }

    /** The configuration element of a deployment project file, or null where the file is none. */
    private static org.w3c.dom.Element readConfiguration(java.io.File file) {
        try {
            javax.xml.parsers.DocumentBuilder builder = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
            org.w3c.dom.Element root = builder.parse(file).getDocumentElement();
            if (!root.getTagName().equals("deployment-project")) {
                return null;
            }
            for (org.w3c.dom.Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof org.w3c.dom.Element && n.getNodeName().equals("configuration")) {
                    return (org.w3c.dom.Element) n;
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    private static void readAttributes(org.w3c.dom.Element element, java.util.Map<String, String> attributes) {
        org.w3c.dom.NamedNodeMap map = element.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
        }
    }

    private static boolean hasElements(org.w3c.dom.Node node) {
        for (org.w3c.dom.Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof org.w3c.dom.Element) {
                return true;
            }
        }
        return false;
    }
    /** The licence check: the stand-in always refuses. */
    public static boolean checkLicenseMT(String product, String path) { return false; }
    /** Readies the project framework: the stand-in keeps no state to set up. */
    public static void init() { }
    /** The input of a target's expressions where no configuration stands behind them. */
    public static XslInput createStaticXslInput(Target target) {
        return new XslInput(new java.util.HashMap<String, String>());
    }
    /** The project's settings, by key, as its plug-in's expressions read them. */
    public static java.util.Map<String, String> configurationToXslInput(Project project) {
        java.util.Map<String, String> values = new java.util.HashMap<String, String>();
        Configuration configuration = project.getConfiguration();
        for (String key : configuration.getParamKeys()) {
            values.put(key, configuration.getParamAsString(key));
        }
        return values;
    }
    public static void close(Object a0, Object a1) { }
    /** A new project of the target in the file, written there at once. */
    public static Project create(Object a0, Object a1) {
        Project project = new Project((java.io.File) a0, (Target) a1);
        forceSave(project);
        return project;
    }
    /** From now on the project is written to its file each time one of its settings is set. */
    public static void installAutoSave(Project project) { project.fAutoSave = true; }
    public static Project createTemporary(Object a0) { return null; }
    public static <R> R deserializeSingleParam(Object a0, Object a1, Object a2) { return null; }
    /** Writes the project back to its file: the root and configuration as they were read, then each setting set (text,
     * a list's items, or the XML it holds) and each file set's files (in place of a setting of its name). */
    public static void forceSave(Object a0) {
        Project project = (Project) a0;
        Configuration configuration = project.getConfiguration();
        try {
            org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            org.w3c.dom.Element root = doc.createElement("deployment-project");
            doc.appendChild(root);
            for (java.util.Map.Entry<String, String> e : project.fRootAttributes.entrySet()) {
                root.setAttribute(e.getKey(), e.getValue());
            }
            org.w3c.dom.Element element = doc.createElement("configuration");
            root.appendChild(element);
            for (java.util.Map.Entry<String, String> e : project.fConfigurationAttributes.entrySet()) {
                element.setAttribute(e.getKey(), e.getValue());
            }
            element.setAttribute("target", configuration.getTargetKey());
            java.util.Set<String> fileSetKeys = configuration.getFileSetKeys();
            for (String key : configuration.getParamKeys()) {
                if (fileSetKeys.contains(key) || !configuration.isParamExplicitlySet(key)) {
                    continue;
                }
                Object value = configuration.getParamAsObject(key);
                org.w3c.dom.Element param = doc.createElement(key);
                if (value instanceof XmlReader) {
                    org.w3c.dom.Element xml = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new org.xml.sax.InputSource(new java.io.StringReader(((XmlReader) value).getXML())))
                            .getDocumentElement();
                    for (org.w3c.dom.Node n = xml.getFirstChild(); n != null; n = n.getNextSibling()) {
                        param.appendChild(doc.importNode(n, true));
                    }
                } else if (value instanceof java.util.List) {
                    for (Object item : (java.util.List<?>) value) {
                        param.appendChild(doc.createElement("item")).setTextContent(String.valueOf(item));
                    }
                } else {
                    param.setTextContent(value instanceof java.io.File ? ((java.io.File) value).getPath() : String.valueOf(value));
                }
                element.appendChild(param);
            }
            for (String key : fileSetKeys) {
                org.w3c.dom.Element fileSet = doc.createElement(String.valueOf(key));
                for (java.io.File file : configuration.getFileSet(key).getFiles()) {
                    fileSet.appendChild(doc.createElement("file")).setTextContent(file.getPath());
                }
                element.appendChild(fileSet);
            }
            javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");
            t.transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(project.getFile()));
            project.fDirty = false;
        } catch (Exception e) {
            if (project.fSaveErrorHandler != null) {
                project.fSaveErrorHandler.saveFailed(project, e instanceof java.io.IOException ? (java.io.IOException) e
                        : new java.io.IOException("The project could not be saved: " + project.getFile(), e));
                return;
            }
            throw new IllegalStateException("The project could not be saved: " + project.getFile(), e);
        }
        if (project.fSaveErrorHandler != null) {
            project.fSaveErrorHandler.saveSuccessful(project);
        }
    }
    /** From now on the handler hears of each save of the project, failed (instead of an exception) or not. */
    public static void setSaveErrorHandler(Project project, SaveErrorHandler handler) {
        project.fSaveErrorHandler = handler;
    }
    /** The target a project file names (the registered one of its key, where a factory defines it), or null where
     * the file is no deployment project. */
    public static Target getTarget(Object a0) throws com.mathworks.project.api.UnavailableTargetException {
        org.w3c.dom.Element configuration = readConfiguration((java.io.File) a0);
        return configuration == null ? null : target(configuration);
    }

    private static Target target(org.w3c.dom.Element configuration) throws UnavailableTargetException {
        String key = configuration.getAttribute("target");
        if (key.isEmpty()) {
            throw new UnavailableTargetException();
        }
        Target registered = com.mathworks.project.impl.plugin.PluginManager.getTarget(key);
        return registered != null ? registered
                : new Target(null, key, null, null, null, null, null, null, null, null, null, false);
    }
    public static boolean hasToolbox(Object a0) { return false; }
    /** Reads a deployment project file: its target, its attributes, its file sets' files and each setting of its
     * configuration (as text, or as XML where it holds elements; a file set is read as both). A file that is no deployment project is refused. */
    public static Project load(Object a0, Object a1, Object a2)
            throws com.mathworks.project.api.InvalidFormatException, com.mathworks.project.api.UnavailableTargetException {
        java.io.File file = (java.io.File) a0;
        org.w3c.dom.Element configuration = readConfiguration(file);
        if (configuration == null) {
            throw new InvalidFormatException("Invalid format", file);
        }
        Project project = new Project(file, target(configuration));
        readAttributes((org.w3c.dom.Element) configuration.getParentNode(), project.fRootAttributes);
        readAttributes(configuration, project.fConfigurationAttributes);
        for (org.w3c.dom.Node n = configuration.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof org.w3c.dom.Element) {
                Configuration c = project.getConfiguration();
                if (n.getNodeName().startsWith("fileset.")) {
                    for (org.w3c.dom.Node f = n.getFirstChild(); f != null; f = f.getNextSibling()) {
                        if (f instanceof org.w3c.dom.Element) { c.getFileSet(n.getNodeName()).add(new java.io.File(f.getTextContent())); }
                    }
                }
                try {
                    if (hasElements(n)) {
                        c.setParamAsXml(n.getNodeName(), XmlApi.getInstance().read(XmlApi.toXml(n)));
                    } else {
                        c.setParamAsString(n.getNodeName(), n.getTextContent());
                    }
                } catch (java.io.IOException e) {
                    throw new InvalidFormatException("Invalid format", file);
                }
            }
        }
        project.fDirty = false;
        return project;
    }
    public static void registerToolbox(Object a0, Object a1, Object a2) { }
    /** A location that a project file names: relative to the project's folder, unless it is absolute. */
    public static java.io.File relativeLocationToFile(Object projectFile, Object location) {
        java.io.File file = new java.io.File(String.valueOf(location));
        return file.isAbsolute() ? file : new java.io.File(((java.io.File) projectFile).getAbsoluteFile().getParentFile(), file.getPath());
    }
    /** A file's location as a project file names it: relative to the project's folder where it is in it. */
    public static String fileToRelativeLocation(java.io.File projectFile, java.io.File file) {
        java.nio.file.Path folder = projectFile.getAbsoluteFile().getParentFile().toPath();
        java.nio.file.Path path = file.getAbsoluteFile().toPath();
        return path.startsWith(folder) ? folder.relativize(path).toString() : path.toString();
    }
    public static <R> R retargetProject(Object a0, Object a1, Object a2) { return null; }
    public static void setErrorOnInvalidSave(Object a0) { }
    public static <R> R uninstallAutoSave(Object a0) { return null; }
    public static void waitForSave(Object a0) { }
}
