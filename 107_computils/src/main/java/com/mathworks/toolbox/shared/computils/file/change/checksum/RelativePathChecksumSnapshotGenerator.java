/*
 * Checksum snapshot generator whose entry paths are written relative to the given root. Two
 * snapshots of trees at different locations can then be matched path by path. The same root is
 * handed both to the base class and to the path transformer.
 */
package com.mathworks.toolbox.shared.computils.file.change.checksum;

import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;

import java.io.File;
import java.util.Collection;

import org.apache.tools.ant.util.FileUtils;

public class RelativePathChecksumSnapshotGenerator extends ChecksumSnapshotGenerator {

    public RelativePathChecksumSnapshotGenerator(File root, Collection<String> files) {
        super(root, files, new RelativeFilePathGenerator(root));
    }

    private static class RelativeFilePathGenerator implements Transformer<File,String,FileException>{

          private final File iRoot;

          private RelativeFilePathGenerator(final File root){
             iRoot = root;
          }

         public String transform(final File file) throws FileException {
            try{
                // Ant's FileUtils computes the path of the file relative to iRoot, and the result
                // is passed through FileUtil.makeRelativePathCrossPlatform; any exception from
                // either, checked or unchecked, surfaces as FileException.
                return FileUtil.makeRelativePathCrossPlatform(FileUtils.getRelativePath(iRoot, file));
            }catch (Exception ex){
                throw new FileException(ex);
            }
          }}
}
