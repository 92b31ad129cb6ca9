/*
 * Classifies a file by asking each registered FileTypeAnalyser implementation in turn. It returns
 * the first non-null FileClass, or null when every analyser declines or none are registered.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.slproject.project.extensions.customization.FileTypeAnalyser;
import com.mathworks.toolbox.slproject.project.labels.builtin.FileClass;
import com.mathworks.util.ImplementorsCacheFactory;

import java.io.File;
import java.util.Collection;

public class OsgiFileTypeAnalyser implements FileTypeAnalyser {
    private final Collection<FileTypeAnalyser> fAnalysers =
            ImplementorsCacheFactory.getInstance().getImplementors(FileTypeAnalyser.class);

    private OsgiFileTypeAnalyser() {
    }

    public static FileTypeAnalyser getInstance() {
        return INSTANCE;
    }

    /**
     * Built during class initialisation; the initializer of fAnalysers runs as part of this
     * constructor call.
     */
    private static final FileTypeAnalyser INSTANCE = new OsgiFileTypeAnalyser();

    @Override
    public FileClass classify(final File file) {
        for (FileTypeAnalyser analyser : fAnalysers) {
            FileClass fc = analyser.classify(file);
            if (fc != null) {
                return fc;
            }
        }
        return null;
    }
}
