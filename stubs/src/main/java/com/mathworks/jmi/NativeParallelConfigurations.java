package com.mathworks.jmi;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.distcomp.configurations.ConfigSection;
import com.mathworks.toolbox.distcomp.configurations.Configuration;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Part of the engine stand-in (see NativeMatlab): the cluster toolbox's configurations as the
 * engine keeps them (its M functions pctDefaultParallelConfig, distcomp.configuration.* and
 * distcomp.configserializer.getAllNames, in no part). It is no engine: it holds the
 * configurations in memory, starting with "local" (type local) as the default, and answers the
 * calls the configurations manager makes: the default and all names, a configuration's object
 * (its name, description and sections, the findResource section holding its Type), a new one of
 * a type, a deleted one, a clone, an export to a text file and its import. A configuration holds the
 * properties the property dialog groups (the scheduler's by its type, the job's and parallel
 * job's file and path dependencies and worker counts, the task's retries), and the type checker
 * (distcomp.typechecker.*) knows the plain types, none of them an enumeration. Undo and redo are
 * not modelled.
 */
public class NativeParallelConfigurations {

    private static final Map<String, StoredConfiguration> sConfigurations =
        new LinkedHashMap<String, StoredConfiguration>();
    private static String sDefault = "local";

    static {
        reset();
    }

    private NativeParallelConfigurations() {
    }

    /** Back to the one configuration "local", the default. */
    public static synchronized void reset() {
        sConfigurations.clear();
        sConfigurations.put("local", new StoredConfiguration("local", "local"));
        sDefault = "local";
    }

    /** The names of the configurations, in the order they were made. */
    public static synchronized String[] names() {
        return sConfigurations.keySet().toArray(new String[sConfigurations.size()]);
    }

    /** The answer to the function call, or null where these functions give none. */
    static synchronized Object answer(String function, Object[] args) {
        if (function == null) {
            return null;
        }
        String f = function.trim();
        Object first = args != null && args.length > 0 ? args[0] : null;
        // An evaluated command that names one of these functions calls it with no arguments.
        if (f.equals("eval") && first instanceof String) {
            return answer((String) first, null);
        }
        if (f.equals("pctDefaultParallelConfig")) {
            if (first instanceof String && sConfigurations.containsKey(first)) {
                sDefault = (String) first;
            }
            return new Object[] {sDefault, names()};
        }
        if (f.equals("distcomp.typechecker.getAllTypes")) {
            return new String[] {"string", "double", "bool", "string vector"};
        }
        if (f.equals("distcomp.typechecker.getEnumValues")) {
            return null;
        }
        if (f.equals("distcomp.configserializer.getAllNames")) {
            return names();
        }
        if (f.equals("distcomp.configuration.getJavaReference")) {
            return sConfigurations.get(first);
        }
        if (f.equals("distcomp.configuration.createNew") && first instanceof String) {
            String name = unusedName((String) first + "config");
            sConfigurations.put(name, new StoredConfiguration(name, (String) first));
            return name;
        }
        if (f.equals("distcomp.configuration.importFromFile") && first instanceof String) {
            return importFromFile((String) first);
        }
        if (f.equals("distcomp.configuration.deleteConfig") && first instanceof String) {
            sConfigurations.remove(first);
            if (first.equals(sDefault)) {
                sDefault = sConfigurations.isEmpty() ? "" : sConfigurations.keySet().iterator().next();
            }
            return null;
        }
        return null;
    }

    /** Reads a file that exportToFile wrote into a new configuration, under its name (the first free one after it
     * where that is taken), and answers that name; the engine's error where the file is no exported configuration. */
    private static Object importFromFile(String fileName) {
        try {
            Map<String, String> values = new LinkedHashMap<String, String>();
            for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(fileName))) {
                values.put(line.substring(0, line.indexOf(" = ")), line.substring(line.indexOf(" = ") + 3));
            }
            String name = values.remove("Name");
            String description = values.remove("Description");
            if (name == null || name.isEmpty() || description == null) {
                throw new IllegalArgumentException(fileName);
            }
            StoredConfiguration configuration = new StoredConfiguration(name, values.get("findResource.Type"));
            configuration.fDescription = description;
            for (Map.Entry<String, String> e : values.entrySet()) {
                Section section = configuration.sections()[java.util.Arrays.asList("findResource", "scheduler", "job",
                    "paralleljob", "task").indexOf(e.getKey().substring(0, e.getKey().indexOf('.')))];
                Object old = section.fValues.get(e.getKey().substring(section.fName.length() + 1));
                String v = e.getValue();
                section.fValues.put(e.getKey().substring(section.fName.length() + 1), old instanceof String[]
                    ? (v.isEmpty() ? new String[0] : v.split(", ")) : old instanceof Double ? (Object) Double.valueOf(v)
                    : old instanceof Boolean ? (Object) Boolean.valueOf(v) : v);
            }
            configuration.fName = sConfigurations.containsKey(name) ? unusedName(name) : name;
            sConfigurations.put(configuration.fName, configuration);
            return configuration.fName;
        } catch (IOException | RuntimeException e) {
            return new MatlabException("No configuration could be imported from " + fileName);
        }
    }

    private static String unusedName(String stem) {
        int n = 1;
        while (sConfigurations.containsKey(stem + n)) {
            n++;
        }
        return stem + n;
    }

    private static synchronized void rename(StoredConfiguration configuration, String newName) {
        String oldName = configuration.fName;
        Map<String, StoredConfiguration> renamed = new LinkedHashMap<String, StoredConfiguration>();
        for (Map.Entry<String, StoredConfiguration> e : sConfigurations.entrySet()) {
            renamed.put(e.getKey().equals(oldName) ? newName : e.getKey(), e.getValue());
        }
        sConfigurations.clear();
        sConfigurations.putAll(renamed);
        if (oldName.equals(sDefault)) {
            sDefault = newName;
        }
    }

    /** A configuration: its name, description and five sections of values. */
    static final class StoredConfiguration extends UDDObject implements Configuration {
        private String fName;
        private String fDescription = "";
        private final Section fFindResource = new Section("findResource");
        private final Section fScheduler = new Section("scheduler");
        private final Section fJob = new Section("job");
        private final Section fParallelJob = new Section("paralleljob");
        private final Section fTask = new Section("task");

        StoredConfiguration(String name, String type) {
            fName = name;
            fFindResource.setJavaValue("Type", type);
            fScheduler.setJavaValue("ClusterSize", Double.POSITIVE_INFINITY);
            fScheduler.setJavaValue("ClusterMatlabRoot", "");
            fScheduler.setJavaValue("DataLocation", "");
            if (type.equals("hpcserver")) {
                fScheduler.setJavaValue("SchedulerHostname", "");
            } else if (type.equals("generic")) {
                fScheduler.setJavaValue("SubmitFcn", "");
                fScheduler.setJavaValue("ParallelSubmitFcn", "");
            } else if (!type.equals("local") && !type.equals("jobmanager")) {
                fScheduler.setJavaValue("SubmitArguments", "");
                if (type.equals("pbspro") || type.equals("torque")) {
                    fScheduler.setJavaValue("ResourceTemplate", "");
                }
            }
            for (Section job : new Section[] {fJob, fParallelJob}) {
                job.setJavaValue("FileDependencies", new String[0]);
                job.setJavaValue("PathDependencies", new String[0]);
            }
            fParallelJob.setJavaValue("MinimumNumberOfWorkers", 1.0);
            fParallelJob.setJavaValue("MaximumNumberOfWorkers", Double.POSITIVE_INFINITY);
            fTask.setJavaValue("MaximumNumberOfRetries", 1.0);
        }

        public String getName() {
            return fName;
        }

        public void setName(String name) {
            if (sConfigurations.get(fName) == this) {
                rename(this, name);
            }
            fName = name;
        }

        public String getDescription() {
            return fDescription;
        }

        public void setDescription(String description) {
            fDescription = description;
        }

        public UDDObject getfindResource() {
            return fFindResource;
        }

        public UDDObject getscheduler() {
            return fScheduler;
        }

        public UDDObject getjob() {
            return fJob;
        }

        public UDDObject getparalleljob() {
            return fParallelJob;
        }

        public UDDObject gettask() {
            return fTask;
        }

        public String clone() {
            synchronized (NativeParallelConfigurations.class) {
                String name = unusedName(fName + "_Copy");
                StoredConfiguration copy = new StoredConfiguration(name, (String) fFindResource.getJavaValue("Type"));
                copy.fDescription = fDescription;
                Section[] from = sections();
                Section[] to = copy.sections();
                for (int i = 0; i < from.length; i++) {
                    to[i].fValues.putAll(from[i].fValues);
                }
                sConfigurations.put(name, copy);
                return name;
            }
        }

        /** The engine keeps its configurations as they change: nothing to save or load. */
        public void save() {
        }

        public void load() {
        }

        /** Writes the configuration's name, description and values, one "section.name = value" a line (a list's items one after another). */
        public void exportToFile(String filename) {
            try (Writer out = new FileWriter(filename)) {
                out.write("Name = " + fName + "\nDescription = " + fDescription + "\n");
                for (Section section : sections()) {
                    for (Map.Entry<String, Object> e : section.fValues.entrySet()) {
                        Object value = e.getValue() instanceof String[] ? String.join(", ", (String[]) e.getValue()) : e.getValue();
                        out.write(section.fName + "." + e.getKey() + " = " + value + "\n");
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }

        private Section[] sections() {
            return new Section[] {fFindResource, fScheduler, fJob, fParallelJob, fTask};
        }
    }

    /** A section of a configuration: named values, each enabled and writable. */
    static final class Section extends UDDObject implements ConfigSection {
        private final String fName;
        private final Map<String, Object> fValues = new LinkedHashMap<String, Object>();
        private final List<String> fDisabled = new ArrayList<String>();

        Section(String name) {
            fName = name;
        }

        public String getSectionName() {
            return fName;
        }

        public String[] getNames() {
            return fValues.keySet().toArray(new String[fValues.size()]);
        }

        public String[] getTypes() {
            String[] types = new String[fValues.size()];
            int i = 0;
            for (Object value : fValues.values()) {
                types[i++] = value instanceof String ? "string" : value instanceof Boolean ? "bool"
                    : value instanceof String[] ? "string vector" : "double";
            }
            return types;
        }

        public boolean getIsEnabled(String name) {
            return !fDisabled.contains(name);
        }

        public boolean getIsWritable(String name) {
            return true;
        }

        public void setIsEnabled(String name, boolean isEnabled) {
            fDisabled.remove(name);
            if (!isEnabled) {
                fDisabled.add(name);
            }
        }

        public Object getJavaValue(String name) {
            return fValues.get(name);
        }

        /** The engine keeps numbers as doubles. */
        public void setJavaValue(String name, Object value) {
            fValues.put(name, value instanceof Number ? (Object) ((Number) value).doubleValue() : value);
        }
    }
}
