/*
 * Creates a MATLAB file and registers it as a project shortcut. The name must come back unchanged
 * from MATLAB's genvarname, and ".m" is added when the name lacks a MATLAB code extension.
 * Creation fails if the file already exists. Otherwise the ShortcutCreationDefinition writes the
 * contents, the file is added to the project when it is not already in it, it is registered as an
 * entry point of the definition's type, and it is opened in the MATLAB editor.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.creation;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.editor.EditorApplication;
import com.mathworks.mde.editor.MatlabEditorApplication;
import com.mathworks.mlwidgets.dialog.filters.MatlabProductFileExtensionFilter;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointDefinition;
import com.mathworks.toolbox.slproject.project.matlab.CurrentMatlab;
import com.mathworks.toolbox.slproject.project.metadata.ProjectFileHierarchy.ProjectNodeFactory;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

/**
 * Manages the creation of a shortcut with a given template, or other designated content.
 */
public class ShortcutCreator {

    private final ProjectManager fProjectManager;

    public ShortcutCreator(ProjectManager projectManager) {
        fProjectManager = projectManager;
    }
    public void createEntryPoint(final File file,
                                 final ShortcutCreationDefinition creationDef) throws ProjectException {

        // The name is validated before ".m" is added. For example, "foo.txt" is not accepted by
        // the code-file filter, so its dot stays in the name, genvarname changes it, and creation
        // is refused.
        checkNameValid(file.getName());
        final File matlabFile = makeMatlabFile(file);
        // The existence check uses the final name, so asking for "foo" fails when "foo.m" is
        // already present.
        ensureFileDoesNotExist(matlabFile);

        try {
            creationDef.createFile(matlabFile);
        } catch (IOException e) {
            throw new CoreProjectException("entryPoint.cantCreateFile", matlabFile, e);
        }

        // Add the file to the project
        Set<File> setToAdd = Collections.singleton(matlabFile);

        // Check if new file should be added to the current project
        if(!new ProjectNodeFactory(fProjectManager).getProjectNode(matlabFile).isInProject()) {
            // The add only happens for files not yet in the project, so an existing project file
            // is never added twice.
            fProjectManager.add(setToAdd);
        }

        // Specify the file as a named entry point
        EntryPointDefinition entryPointDef = new EntryPointDefinition(matlabFile).setType(creationDef.getType());
        // The entry point type comes from the creation definition, for example BATCH_JOB for batch
        // job shortcuts.
        fProjectManager.getEntryPointManager().setEntryPoint(entryPointDef);

        // Open the editor.
        ((EditorApplication)MatlabEditorApplication.getInstance()).openEditor(matlabFile);
    }

    private static void ensureFileDoesNotExist(final File file) throws ProjectException {
        if (file.exists()) {
            throw new CoreProjectException("entryPoint.fileAlreadyExists");
        }
    }

    /**
     * A name accepted by the MATLAB code-file filter is kept as is. Any other name gets ".m"
     * appended, so "run.txt" becomes "run.txt.m" in the same parent folder.
     */
    private static File makeMatlabFile(final File file) {
        if (MatlabProductFileExtensionFilter.getMatlabCodeFileFilter().accept(file)) {
            return file;
        } else {
            String modifiedName = file.getName();
            modifiedName = modifiedName + ".m";
            final File parent = file.getParentFile();
            return FileUtil.fullFile(parent, modifiedName);
        }
    }

    private static void checkNameValid(final String name) throws ProjectException {

        String scriptName = name;
        // Only a recognised MATLAB code extension is stripped before the check, so "start.m" is
        // checked as "start".
        if(MatlabProductFileExtensionFilter.getMatlabCodeFileFilter().accept(new File(scriptName))) {
           scriptName = FilenameUtils.removeExtension(scriptName);
        }

        final String suggestedName = generateValidScriptName(scriptName);
        // A name such as "my script" is not a valid MATLAB identifier, so genvarname returns
        // something different and the name is rejected.
        if(!scriptName.equals(suggestedName)) {
            throw new CoreProjectException("entryPoint.startupScript.name.invalid", scriptName);
        }
    }

    private static String generateValidScriptName(final String scriptName) throws ProjectException {
        // The buffer is a final holder that the anonymous runnable can append to, since it cannot
        // reassign a local String.
        final StringBuffer validName = new StringBuffer();
        // invokeAndWait blocks until MATLAB has run genvarname, so the buffer is filled before
        // toString is called.
        CurrentMatlab.invokeAndWait(new ExceptionThrowingRunnable() {
            @Override
            public void run() throws Exception {
                final String validScriptName = (String) Matlab.mtFevalConsoleOutput("genvarname",
                                                                                    new Object[] { scriptName }, 1);
                validName.append(validScriptName);
            }

        });
        return validName.toString();
    }
}
