/*
 * Keeps the datastore, mapper and reducer files of a project Configuration, each in its own named
 * fileset. Three private helpers shared by all nine interface methods do the work: add wraps one
 * path into a fileset and appends it, remove drops one file, and get returns one file or null.
 * HadoopCompilerService builds one instance and uses it as its map, reduce and datastore handler,
 * so all three share this code.
 */
package com.mathworks.toolbox.compiler.services;

import com.mathworks.deployment.services.FilenameUtils;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.FileSetInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MapReduceFilesetsHandler implements MapFileset, ReduceFileset, DatastoreFileset {

    private void addToFileset(Configuration c, String type, String file){
        // The single path is wrapped in a one-element array because the conversion helper takes an
        // array of paths.
        c.getFileSet(type).add(FilenameUtils.stringsToFileSet(new String[]{file}));
    }

    // Removes only the first file of the fileset, since each of these filesets holds a single file.
    private void removeFromFileset(Configuration c, String type){
        FileSetInstance fi = c.getFileSet(type);
        Set<File> files = fi.getFiles();
        // On an empty fileset nothing is removed and no exception is raised, so removing twice is
        // harmless.
        if(!fi.isEmpty()){
            List<File> fileColl = new ArrayList<File>();
            fileColl.add(files.iterator().next());
            fi.remove(fileColl);
        }

    }

    private File getSingleFile(Configuration c, String type){
        // Returns null rather than throwing when the fileset is empty, which the get methods pass
        // on to callers.
        File out = null;
        Set<File> files = c.getFileSet(type).getFiles();
        if(!files.isEmpty()){
            // The file returned is whichever one the set's iterator yields first.
            out = files.iterator().next();
        }
        return out;
    }

    /**
     * Each pair of add, remove and get methods differs only in the fileset key it passes to the
     * helpers.
     */
    @Override
    public void addDatastoreFile(Configuration configuration, String datastoreFile) {
        addToFileset(configuration, "fileset.datastore", datastoreFile);
    }

    @Override
    public void removeDatastoreFile(Configuration configuration) {
        removeFromFileset(configuration, "fileset.datastore");
    }

    @Override
    public File getDatastoreFile(Configuration configuration) {
        return getSingleFile(configuration, "fileset.datastore");
    }

    @Override
    public void addMapFile(Configuration configuration, String mapFile) {
        addToFileset(configuration, "fileset.mapper", mapFile);
    }

    @Override
    public void removeMapFile(Configuration configuration) {
        removeFromFileset(configuration, "fileset.mapper");
    }

    @Override
    public File getMapFile(Configuration configuration) {
        return getSingleFile(configuration, "fileset.mapper");
    }

    @Override
    public void addReduceFile(Configuration configuration, String reduceFile) {
        addToFileset(configuration, "fileset.reducer", reduceFile);
    }

    @Override
    public void removeReduceFile(Configuration configuration) {
        removeFromFileset(configuration, "fileset.reducer");
    }

    @Override
    public File getReduceFile(Configuration configuration) {
        return getSingleFile(configuration, "fileset.reducer");
    }
}
