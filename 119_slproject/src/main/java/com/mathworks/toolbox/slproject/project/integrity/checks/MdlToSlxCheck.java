/*
 * Finds project models in the .mdl format that already have a saved .slx counterpart and, once the
 * user agrees, swaps each one into the project as its .slx file. runCheck records those files as
 * the fixable list, and shouldFix and fix both read that list back. shouldFix asks the user on the
 * Swing event thread. fix then adds each .slx file, carries the labels and their data across,
 * removes the .mdl file and points any entry point at the new file.
 */
package com.mathworks.toolbox.slproject.project.integrity.checks;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.slx.SlxUtil;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.PerformActionOnFilesRequestDialog;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointUtils;
import com.mathworks.toolbox.slproject.project.managers.ProgressDispatchingProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectThreadUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class MdlToSlxCheck extends CMProjectCheck {

    public MdlToSlxCheck(ProjectManager projectManager, CmStatusCache cmStatusCache) {
        super(projectManager, cmStatusCache);
    }

    @Override
    public String getID() {
        return "Project:Checks:MdlToSlx";
    }

    @Override
    public boolean runCheck() throws ProjectException {
        Collection<File> mdlFilesInProject = getMDLFilesInProject();

        Collection<File> fixableFiles = new ArrayList<File>();
        for (File mdlFile : mdlFilesInProject) {
            // Only .mdl files with a saved .slx counterpart count as fixable; other .mdl files are
            // not reported.
            if (SlxUtil.hasMdlBeenSavedAsSlx(mdlFile)) {
                fixableFiles.add(mdlFile);
            }
        }

        setFixableFiles(fixableFiles);

        // The check passes only when nothing needs converting: with two .mdl files, one of which
        // has an .slx, the list holds one file and this returns false.
        return fixableFiles.isEmpty();
    }

    @Override
    public boolean shouldFix( final Component parent ) throws ProjectException {
    	
    	// The dialog is a Swing component, so it is built and shown on the event thread, and the
    	// user's answer is returned to this thread.
    	final Boolean answer = ProjectThreadUtils.callOnEDT(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				 final PerformActionOnFilesRequestDialog dialog =
	                        new PerformActionOnFilesRequestDialog(SlProjectResources.getString("interface.dialog.fileActionRequestTitle"),
	                                                              parent);
	                dialog.setFixableFiles(SlProjectResources.getString("checks.mdlToSlx.question"),
	                                       getFixableFiles(), getProjectRoot());
	                final boolean actionAllowed = dialog.askUserForPermissionToActOnFiles();
	                dialog.dispose();
	                return actionAllowed;	
			}
  	
		});
    	
    	return answer;

    }

    @Override
    public void fix() throws ProjectException {
        for (File mdlFile : getFixableFiles()) {
            fix(mdlFile);
        }
    }

    private void fix(File mdlFile) throws ProjectException {
        // The check is repeated because files can change between runCheck and fix; a file that no
        // longer qualifies is skipped without error.
        if (!SlxUtil.hasMdlBeenSavedAsSlx(mdlFile)) {
            return;
        }

        final File slxFile = SlxUtil.getSlxForMdl(mdlFile);

        // The .slx file is added first so that it is in the project before labels are attached to
        // it.
        fProjectManager.add(Arrays.asList(slxFile), ProgressDispatchingProjectManager.requestProgressIsIgnored());
        transferLabels(mdlFile, slxFile);

        EntryPointManager epm = fProjectManager.getEntryPointManager();
        // The lookup runs before the .mdl file is removed, so its entry point is still found.
        Map<File, EntryPoint> entryPointFileLUT = EntryPointUtils.createEntryPointFileLut(epm.getEntryPoints());
        EntryPoint entryPoint = entryPointFileLUT.get(mdlFile);

        fProjectManager.remove(Arrays.asList(mdlFile), ProgressDispatchingProjectManager.requestProgressIsIgnored());

        if (entryPoint != null) {
            EntryPointDefinition definition = new EntryPointDefinition(entryPoint);
            // The entry point keeps its other settings and only its file is replaced by the .slx
            // file.
            epm.setEntryPoint(definition.setFile(slxFile));
        }
    }

    private void transferLabels(File oldFile, File toFile) throws ProjectException {
        Collection<FileLabel> oldLabels = fProjectManager.getLabels(oldFile);

        // The labels are copied into a Collection<Label> to match the type passed to addLabels.
        Collection<Label> copy = new ArrayList<Label>();
        copy.addAll(oldLabels);

        fProjectManager.addLabels(Arrays.asList(toFile), copy);

        Map<String,FileLabel> idVsLabelsFormOld = createFileLabelVsIdLookUpTable( oldLabels );

        // Each label now on the new file is matched to the old file's label by UUID, and the old
        // label's data is copied onto it; labels with no match are left unchanged.
        for( FileLabel fileLabel : fProjectManager.getLabels(toFile) ) {
            FileLabel oldFileLabel = idVsLabelsFormOld.get(fileLabel.getUUID());
            if (oldFileLabel == null) {
                continue;
            }

            fileLabel.setData( oldFileLabel.getData() );
        }
    }

    /**
     * Maps each label's UUID to the label; if two labels share a UUID, the last one wins.
     */
    private static Map<String,FileLabel> createFileLabelVsIdLookUpTable( Collection<FileLabel> oldLabels ) {
        Map<String,FileLabel> result = new HashMap<String, FileLabel>();

        for( FileLabel label : oldLabels ) {
            result.put( label.getUUID(), label );
        }

        return result;
    }

    @Override
    public String getDescription() {
        return SlProjectResources.getString("checks.mdlToSlx.description");
    }

    @Override
    public boolean isApplicable() {
        // The check always runs, whatever the project holds.
        return true;
    }

    @Override
    public boolean isFixable() {
        return true;
    }

    private Collection<File> getMDLFilesInProject() throws ProjectException {
        // Narrows the project's files to the .mdl models.
        return SlxUtil.getMdlFiles(fProjectManager.getProjectFiles());
    }
}
