/*
 * Lets the file browser recognize project launcher files and present them in their own way. A file
 * qualifies when it is not a folder, has the configured launcher extension, sits beside one of the
 * supported metadata root folders and has an XML root element with a valid namespace and node
 * name. isApplicable also requires the global enable switch and declines in MATLAB Online. A
 * matching file gets the project icon and type name at once, and a description later, after the
 * project is loaded on the project executor. The help, open-as-text and open-outside actions are
 * hidden from its context menu.
 */
package com.mathworks.toolbox.slproject.project;

import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.widgets.projectinfo.ProjectInfoManager;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerBase;
import com.mathworks.toolbox.slproject.project.metadata.MetadataRoots;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProjectFileInfoProvider implements FileInfoProvider, ActionProvider {
    private static final String FILE_EXTENSION = SlProjectResources.getString("launcher.fileExtension");
    private static final String TYPE_NAME = SlProjectResources.getString("launcher.typeName");
    private static final String NAME_SPACE = SlProjectResources.getString("launcher.xmlNameSpace");
    private static final String NODE_NAME = SlProjectResources.getString("launcher.xmlRootNodeName");
    private static final Icon PROJECT_ICON = new ImageIcon(ProjectFileInfoProvider.class.getResource("/com/mathworks/common/icons/resources/simulink_project_ts_16.png"));
    /**
     * Read only by isApplicable; the static isSimulinkProjectFile check ignores this switch.
     */
    private static boolean sEnabled = true;

    public ProjectFileInfoProvider() {
    }

    public static void enable(boolean enabled) {
        sEnabled = enabled;
    }

    public static boolean isSimulinkProjectFile(File file) {
        return isValidProjectLauncherFile(makeEntryFor(file));
    }

    /**
     * Checks only the XML root element and skips the extension and metadata-folder tests that
     * isSimulinkProjectFile applies.
     */
    public static boolean isBookmarkFileContentCorrect(File file) {
        return readXML(makeEntryFor(file));
    }

    /**
     * Builds an entry from the path alone, with fixed false and zero arguments rather than values
     * read from disk, so the checks that use it depend on the path and the file content.
     */
    private static FileSystemEntry makeEntryFor(File file) {
        FileSystem fileSystem = RealFileSystem.getInstance();
        FileLocation location = new FileLocation(file);
        return new FileSystemEntry(fileSystem, location, false, false, 0L, 0L, 0L);
    }

    @Override
    public boolean isApplicable(FileSystemEntry entry) {
        if(MatlabPlatformUtil.isMatlabOnline()){
            return false;
        }
        return sEnabled && isValidProjectLauncherFile(entry);
    }

    @Override
    public void configureDecorations(final FileSystemEntry file, final FileDecorators decorators,
                                     FileDecorations decorations) {
        // Icon and type name are set right away; the description needs the project loaded, so it
        // is fetched on the project executor and set whenever that finishes.
        decorators.set(CoreFileDecoration.ICON, PROJECT_ICON);
        decorators.set(CoreFileDecoration.TYPE_NAME, TYPE_NAME);
        ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Finds the project root from the launcher file, loads that project and reads
                    // its description through a ProjectInfoManager; a ProjectException leaves the
                    // file without a description.
                    ProjectManager projectManager = ProjectManagerBase.loadProject(ProjectLauncherFile.getProjectRootFolderFromFileSpecification(file.getLocation().toFile()));

                    ProjectInfoManager dialog = new ProjectInfoManager(projectManager, false);

                    decorators.set(CoreFileDecoration.DESCRIPTION, dialog.getProjectDescription());
                } catch (ProjectException e) {
                }
            }
        });
    }

    @Override
    public void configureActions(ActionRegistry actionRegistry) {
        // Help is both disabled and hidden; the two open actions are only hidden from the context
        // menu and stay enabled.
        ActionConfiguration helpAction = actionRegistry.getAction(CoreActionID.VIEW_HELP);
        helpAction.setEnabled(ActionConfiguration.NEVER);
        helpAction.setVisibleOnContextMenu(ActionConfiguration.NEVER);

        ActionConfiguration openAction = actionRegistry.getAction(CoreActionID.OPEN_AS_TEXT);
        openAction.setVisibleOnContextMenu(ActionConfiguration.NEVER);

        ActionConfiguration outsideMatlabAction = actionRegistry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB);
        outsideMatlabAction.setVisibleOnContextMenu(ActionConfiguration.NEVER);
    }

    /**
     * Tries each supported root folder name beside the file and returns the XML check for the
     * first one that exists as a directory. For a launcher in /work/proj, for example, each name
     * is tried as /work/proj/name. A folder entry, a wrong extension or no matching directory
     * gives false without reading the file.
     */
    private static boolean isValidProjectLauncherFile(FileSystemEntry entry) {
        if (!entry.isFolder() && entry.getLocation().checkExtension(new String[]{FILE_EXTENSION})) {
            String[] rootFolderNames = MetadataRoots.getSupportedRootFolders().toArray(new String[0]);
            int count = rootFolderNames.length;

            for (int index = 0; index < count; ++index) {
                String rootFolderName = rootFolderNames[index];
                File expectedProjectRoot = new File(entry.getLocation().getParent() + File.separator + rootFolderName);
                if (expectedProjectRoot.exists() && expectedProjectRoot.isDirectory()) {
                    return readXML(entry);
                }
            }
        }

        return false;
    }

    /**
     * Parses only up to the root element, because the handler throws on the first element. That
     * SAXException, like any other parse error or a missing file, is swallowed, and the result is
     * whatever the handler recorded; other exceptions are logged and give false. A malformed file
     * fails before any element is reached and gives false.
     */
    private static boolean readXML(FileSystemEntry entry) {
        ProjectFileHandler handler = new ProjectFileHandler();

        try {
            InputStream projectFileStream = getInputStream(entry);
            // Closes the stream on every path, like try-with-resources. If parsing failed, an
            // error from close is added to the parse error as suppressed instead of replacing it.
            Throwable primaryError = null;

            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                // Do not resolve external entities or DTDs from project files
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                SAXParser parser = factory.newSAXParser();
                parser.parse(projectFileStream, handler);
            } catch (Throwable error) {
                primaryError = error;
                throw error;
            } finally {
                if (projectFileStream != null) {
                    if (primaryError != null) {
                        try {
                            projectFileStream.close();
                        } catch (Throwable closeError) {
                            primaryError.addSuppressed(closeError);
                        }
                    } else {
                        projectFileStream.close();
                    }
                }

            }
        } catch (SAXException e) {
            ;
        } catch (FileNotFoundException e) {
            ;
        } catch (Exception e) {
            ProjectExceptionHandler.logException(e);
        }

        return handler.isSimulinkProject();
    }

    /**
     * Buffers the stream and marks its start with a 1024-byte limit, so a reader can reset and
     * reread up to that many bytes.
     */
    private static InputStream getInputStream(FileSystemEntry entry) throws IOException {
        InputStream s = new BufferedInputStream(entry.getSystem().getInputStream(entry.getLocation()));
        s.mark(1024);
        return s;
    }

    private static class ProjectFileHandler extends DefaultHandler {
        private volatile boolean fIsSimulinkProject = false;

        private ProjectFileHandler() {
        }

        @Override
        public void startElement(String namespaceURI, String localName, String qName, Attributes attrib) throws SAXException {
            if (ProjectLauncherFile.VALID_NAME_SPACES.contains(namespaceURI) && ProjectLauncherFile.VALID_NODE_NAMES.contains(localName)) {
                this.fIsSimulinkProject = true;
            }

            // Thrown on every element, including a matching one, to stop parsing after the root;
            // readXML treats this exception as the normal end of the check.
            throw new SAXException();
        }

        private boolean isSimulinkProject() {
            return this.fIsSimulinkProject;
        }
    }
}
