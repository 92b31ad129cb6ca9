/*
 * Adds, removes and lists the exported function files of a configuration, all kept in its
 * "fileset.exports" file set. Names are turned into files with FilenameUtils, as a set when adding
 * and as a list when removing. The handler holds no state, so one instance can serve any
 * configuration.
 */
package com.mathworks.toolbox.compiler.services;

import com.mathworks.deployment.services.FilenameUtils;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.FileSetInstance;

import java.io.File;
import java.util.Set;

public class ExportedFunctionsFilesetHandler implements ExportedFunctionsFileset {

    public ExportedFunctionsFilesetHandler(){}

    @Override
    public void addExportedFunction(Configuration configuration, String... functions) {
        FileSetInstance fileSet = configuration.getFileSet("fileset.exports");
        fileSet.add(FilenameUtils.stringsToFileSet(functions));
    }

    @Override
    public void removeExportedFunction(Configuration configuration, String... functions) {
        FileSetInstance fileSet = configuration.getFileSet("fileset.exports");
        fileSet.remove(FilenameUtils.stringsToFileList(functions));
    }

    @Override
    public Set<File> getExportedFunctions(Configuration configuration) {
        return configuration.getFileSet("fileset.exports").getFiles();
    }

}
