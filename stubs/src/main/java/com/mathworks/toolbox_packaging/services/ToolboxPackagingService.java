package com.mathworks.toolbox_packaging.services;

import com.mathworks.project.api.InvalidFormatException;
import com.mathworks.project.api.InvalidProjectException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/*
 * Stand-in for the host's toolbox packaging service (the deployment tool's toolbox configuration
 * files; not in any part): a configuration is a set of named settings, kept while it is open under
 * the id it was given and saved to its file as a plain XML properties file.
 */
public class ToolboxPackagingService {

    private static final Map<String, Configuration> OPEN = new HashMap<>();

    private static final class Configuration {
        final File fFile;
        final Properties fSettings = new Properties();

        Configuration(final File file) {
            fFile = file;
        }
    }

    public String createNewProject(final String path) {
        return register(new Configuration(new File(path)));
    }

    public String openProject(final String path) throws FileNotFoundException, InvalidFormatException {
        final Configuration configuration = new Configuration(new File(path));
        try (InputStream in = new FileInputStream(configuration.fFile)) {
            configuration.fSettings.loadFromXML(in);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new InvalidFormatException(path, e.getMessage());
        }
        return register(configuration);
    }

    public void save(final String id) throws InvalidProjectException {
        final Configuration configuration = get(id);
        try (OutputStream out = new FileOutputStream(configuration.fFile)) {
            configuration.fSettings.storeToXML(out, "Toolbox packaging configuration");
        } catch (IOException e) {
            final InvalidProjectException exception = new InvalidProjectException();
            exception.initCause(e);
            throw exception;
        }
    }

    public void closeProject(final String id) {
        synchronized (OPEN) {
            OPEN.remove(id);
        }
    }

    public String getAssociatedMATLABProjectID(final String id) {
        return get(id).fSettings.getProperty("matlabProject.id");
    }

    public void setAssociatedMATLABProjectID(final String id, final String value) {
        get(id).fSettings.setProperty("matlabProject.id", value);
    }

    public String getAssociatedMATLABProjectName(final String id) {
        return get(id).fSettings.getProperty("matlabProject.name");
    }

    public void setAssociatedMATLABProjectName(final String id, final String value) {
        get(id).fSettings.setProperty("matlabProject.name", value);
    }

    public String getIdentifier(final String id) {
        return get(id).fSettings.getProperty("identifier");
    }

    public void setIdentifier(final String id, final String value) {
        get(id).fSettings.setProperty("identifier", value);
    }

    public void setApplicationName(final String id, final String value) {
        get(id).fSettings.setProperty("name", value);
    }

    public void setDescription(final String id, final String value) {
        get(id).fSettings.setProperty("description", value);
    }

    public void setToolboxRoot(final String id, final String value) {
        get(id).fSettings.setProperty("toolboxRoot", value);
    }

    public void setExcludeFilter(final String id, final String value) {
        get(id).fSettings.setProperty("excludeFilter", value);
    }

    private static String register(final Configuration configuration) {
        final String id = UUID.randomUUID().toString();
        synchronized (OPEN) {
            OPEN.put(id, configuration);
        }
        return id;
    }

    private static Configuration get(final String id) {
        synchronized (OPEN) {
            final Configuration configuration = OPEN.get(id);
            if (configuration == null) {
                throw new IllegalStateException("No toolbox configuration is open as " + id);
            }
            return configuration;
        }
    }
}
