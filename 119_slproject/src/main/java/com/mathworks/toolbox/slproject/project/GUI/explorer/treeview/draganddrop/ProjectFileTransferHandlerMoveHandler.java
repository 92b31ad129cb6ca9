/*
 * Moves or copies files into a target folder and keeps project membership in step. Both public
 * operations first add the target folder to the project when any source is already in it. They
 * then decide once whether the target is managed. A managed target goes through project move and
 * add calls, and an unmanaged one through plain file operations. getTargetFile picks each
 * destination name. A copy into the source's own folder gets a free Copy_of_ style name instead of
 * clashing with the source.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.draganddrop;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.file.ProjectFolderUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class ProjectFileTransferHandlerMoveHandler {

    private final ProjectManager fProject;

    public ProjectFileTransferHandlerMoveHandler(ProjectManager manager) {
        fProject = manager;
    }

    public void move(File targetFolder, Collection<File> sourceFiles) throws ProjectException {
        // Adding the folder first makes the isFileInProject check below true, so files taken from
        // the project stay managed in their new place.
        if (areAnyFilesInTheProject(sourceFiles)) {
            ensureTargetDirIsInProject(targetFolder);
        }

        // Read once, after the possible add, and used for every file in the loop.
        final boolean needsManagement = fProject.isFileInProject(targetFolder);

        for (File source : sourceFiles) {
            final String fileName = source.getName();
            final File expectedTarget = FileUtil.fullFile(targetFolder , fileName);

            if (!source.equals(expectedTarget)) {
                final File target = getTargetFile(targetFolder, source);
                moveFile(source, target, needsManagement);
            } else {
                // The file is already in the target folder, so only manage it if necessary
                if (needsManagement) {
                    fProject.add(Collections.singleton(expectedTarget));
                }
            }
        }
    }

    private void moveFile(File source, File target, boolean needsManagement) throws ProjectException {
        try {
            // Stops when FileUtil.isParent reports source as a parent of target. An IOException
            // from that check is rethrown as a project exception.
            if (FileUtil.isParent(source, target)) {
                throw new CoreProjectException("exception.file.move.cant", source, target);
            }
        } catch (IOException e) {
            throw new CoreProjectException(e);
        }

        // A managed target uses the project's own move. An unmanaged one uses the file renamer,
        // with its FileException wrapped.
        if (needsManagement) {
            fProject.move(source, target);
        } else {
            try {
                fProject.getFileRenamer().moveFile(source, target);
            } catch (FileException e) {
                throw new CoreProjectException(e);
            }
        }
    }

    /**
     * Unlike move, a source already in the target folder is still copied, because getTargetFile
     * then gives it a Copy_ prefixed name.
     */
    public void copy(File targetFolder, Collection<File> sourceFiles) throws ProjectException {
        if (areAnyFilesInTheProject(sourceFiles)) {
            ensureTargetDirIsInProject(targetFolder);
        }
        final boolean needsManagement = fProject.isFileInProject(targetFolder);
        for (File sourceFile : sourceFiles) {
            final File targetFile = getTargetFile(targetFolder, sourceFile);

            if (sourceFile.isDirectory()) {
                copyDirectory(sourceFile, targetFile, needsManagement);
            } else {
                copyFile(sourceFile, targetFile, needsManagement);
            }
        }
    }

    private void copyFile(final File sourceFile, final File targetFile, final boolean needsManagement) throws ProjectException {
        try {
            // With no copy options, Files.copy fails if targetFile exists. The wrapped exception
            // then ends the loop in copy, and later sources are not copied.
            Files.copy(sourceFile.toPath(), targetFile.toPath());
        } catch (IOException e) {
            throw new CoreProjectException(e);
        }

        if (needsManagement) {
            fProject.add(Arrays.asList(targetFile));
        }
    }

    private void copyDirectory(final File sourceFile, final File targetFile, final boolean needsManagement) throws ProjectException {
        try {
            FileUtils.copyDirectory(sourceFile, targetFile);
        } catch (IOException e) {
            throw new CoreProjectException(e);
        }

        if (needsManagement) {
            // Walks the copied tree and adds only files that are not yet managed.
            final Collection<File> files = ProjectFolderUtils.listUnmanagedFilesRecursively(fProject, Arrays.asList(targetFile));
            fProject.add(files);
        }
    }

    private void ensureTargetDirIsInProject(final File targetDir) throws ProjectException {
        if (!fProject.isFileInProject(targetDir)) {
            fProject.add(Arrays.asList(targetDir));
        }
    }

    /**
     * Returns true at the first file found in the project. An empty collection gives false.
     */
    private boolean areAnyFilesInTheProject(final Collection<File> files) throws ProjectException {
        for (File f : files)
            if (fProject.isFileInProject(f)) {
                return true;
            }
        return false;
    }

    /**
     * Gives a Copy_ name only when the source's parent equals the target folder. Otherwise it
     * keeps the source name inside the target folder.
     */
    public static File getTargetFile(final File targetFolder , final File sourceFile) {
        final boolean isFileCopiedForSameFolder = sourceFile.getParentFile().equals(targetFolder);
        if (isFileCopiedForSameFolder) {
            return determineCopyDestination(sourceFile, targetFolder);
        }
        return FileUtil.fullFile(targetFolder, sourceFile.getName());
    }

    private static File determineCopyDestination(File origin, File destParent) {
        final String copyStart = "Copy_";
        final String ofStringInFileCopy = "of_";
        final String origFile = origin.getName();
        File returnPath = FileUtil.fullFile(destParent, origFile);
        File unprefixedPath = returnPath;

        // Matches names such as Copy_of_name or Copy_3_of_name
        Pattern p = Pattern.compile("^?(Copy_)((\\d+)_)?of_(.+)");
        Matcher m = p.matcher(origFile);
        int number = 2;
        // Example: model.slx does not match, so Copy_of_model.slx is returned if it is free. If it
        // exists, the loop starts from model.slx itself, which exists, and tries
        // Copy_2_of_model.slx, then Copy_3_of_, and so on.
        if (!m.find()) {
            File prefixedPath = FileUtil.addPrefixToFileName(copyStart + ofStringInFileCopy, returnPath);
            if (!prefixedPath.exists()) {
                return prefixedPath;
            }
        } else {
            // Example: Copy_3_of_model.slx gives number 3, base model.slx and first candidate
            // Copy_4_of_model.slx. Copy_of_model.slx has no number, so number stays 2 and the
            // first candidate is Copy_3_of_model.slx.
            if (m.groupCount() == 4) {
                String numberString = m.group(3);
                if (numberString != null) {
                    number = Integer.parseInt(numberString);
                }
                File original = FileUtil.fullFile(destParent, m.group(4));
                unprefixedPath = original;
                returnPath = FileUtil.addPrefixToFileName(copyStart + (number+1) + "_" + ofStringInFileCopy, original);
            }
        }
        File newPath = returnPath;
        // When the first candidate exists, retries with the current number and then increments it,
        // always prefixing the unprefixed base name.
        while (number < Integer.MAX_VALUE && newPath.exists()) {
            newPath = FileUtil.addPrefixToFileName(copyStart + number++ + "_" + ofStringInFileCopy ,unprefixedPath);
        }
        return newPath;
    }
}
