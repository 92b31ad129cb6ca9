/*
 * Builds a MATLAB snippet that opens the current project, finds a file and one of its labels by
 * category name and label name, and shows how to read and write that label's Data.
 */
package com.mathworks.toolbox.slproject.project.util.codetip;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;

import java.io.File;
import java.io.IOException;

public class FileLabelDataCodeTip implements MatlabCodeTip {
    private final FileLabel fFileLabel;
    private final File fProjectRoot;


    public FileLabelDataCodeTip(FileLabel label, File projectRoot) {
        fFileLabel = label;
        fProjectRoot = projectRoot;
    }


    public String generateCode() {
        String defName = fFileLabel.getCategory().getName();
        String label = fFileLabel.getName();

        String relativePath;
        try {
            // A path relative to the project root is preferred; if computing it throws
            // IOException, the file's absolute path is used, so a snippet is still produced.
            relativePath = FileUtil.getRelativePath(fProjectRoot, fFileLabel.getFile());
        }
        catch (IOException e) {
            relativePath = fFileLabel.getFile().getAbsolutePath();
        }

        return "currentProject = simulinkproject();\n" +
            "file = currentProject.findFile('" + relativePath + "');\n" +
            "label = file.findLabel('" + defName + "','" + label + "');\n\n" +
            "value = label.Data % read data\n" +
            "label.Data = 'new value' % write data\n";
    }

}
