package com.mathworks.toolbox.compiler.plugin;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmSwingWorker;
import com.mathworks.project.api.ParamWidget;
import com.mathworks.project.api.ReadableConfiguration;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Maintains an up to date configuration file in response to changes to configuration.
 * Register an instance of this object with a configuration to keep track of all the parameters
 * and filesets, and update a configuration file if needed.
 */
public class HadoopConfigFileWriter {

    private final Configuration fConfig;

    private static final String IN_TYPE = "mw.ds.in.type=";
    private static final String OUT_TYPE = "mw.ds.out.type=";
    private static final String IN_FORMAT = "mw.ds.in.format=";
    private static final String MW_MAPPER = "mw.mapper=";
    private static final String MW_REDUCER = "mw.reducer=";


    /** Listener for changes in the output type parameter */
    private ChangeListener fChangeListener;
    /** Listeners for changes in the datastore, mapper and reducer filesets */
    private PropertyChangeListener fPropertyChangeListener;
    /**
     * These are the widgets that received fChangeListener, kept so unregisterWithParams can remove
     * the listener from exactly those widgets.
     */
    private List<ParamWidget> fRegisteredParams;


    /**
     * Private constructor; instances are created through registerUpdater or forceUpdate.
     * @param configuration Configuration of project.
     */
    private HadoopConfigFileWriter(final Configuration configuration) {
        fConfig = configuration;
    }

    private void registerWithParams(final ParamWidgetBinder paramBinder) {
        // Each instance may register only once; a second call would replace the listener and leave
        // the first one attached.
        assert this.fChangeListener == null;
        this.fChangeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateContent();
            }
        };
        fRegisteredParams = new ArrayList<ParamWidget>();
        // Register with output param
        ParamWidget outputparam = paramBinder.get(fConfig.getTarget().getParam("param.output.type"));
        fRegisteredParams.add(outputparam);
        outputparam.addChangeListener(fChangeListener);
    }

    private void registerWithFilesets() {
        assert fPropertyChangeListener == null;
        fPropertyChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                updateContent();
            }
        };
        // Register with the mapper, reducer and datastore filesets
        fConfig.getFileSet("fileset.mapper").addPropertyChangeListener(fPropertyChangeListener);
        fConfig.getFileSet("fileset.reducer").addPropertyChangeListener(fPropertyChangeListener);
        fConfig.getFileSet("fileset.datastore").addPropertyChangeListener(fPropertyChangeListener);
    }

    private void unregisterWithParams() {
        for (ParamWidget param : fRegisteredParams) {
            param.removeChangeListener(fChangeListener);
        }
        fChangeListener = null;
    }

    private void unregisterWithFilesets() {
        fConfig.getFileSet("fileset.mapper").removePropertyChangeListener(fPropertyChangeListener);
        fConfig.getFileSet("fileset.reducer").removePropertyChangeListener(fPropertyChangeListener);
        fConfig.getFileSet("fileset.datastore").removePropertyChangeListener(fPropertyChangeListener);
        fPropertyChangeListener = null;
    }

    /**
     * Rebuilds "param.settings.file.uneditable" as lines of key=value: the out type, the mapper
     * and the reducer, then the datastore format and type.
     */
    private void updateContent() {
        // Get output type from the parameter
        StringBuffer sb = new StringBuffer();
        sb.append(OUT_TYPE);
        String outType = fConfig.getParamAsString("param.output.type");
        sb.append(fConfig.getTarget().getResourceString(outType));
        sb.append('\n');

        // Look for mapper function name
        sb.append(MW_MAPPER);
        Set<File> fileSet = fConfig.getFileSet("fileset.mapper").getFiles();
        // A name is written only when the fileset holds exactly one file; otherwise the key is
        // written with an empty value.
        if (fileSet.size() == 1) {
            sb.append(getFileNameWithoutExtension(fileSet.iterator().next()));
        }
        sb.append('\n');

        // Look for reducer file name
        sb.append(MW_REDUCER);
        fileSet = fConfig.getFileSet("fileset.reducer").getFiles();
        if (fileSet.size() == 1) {
            sb.append(getFileNameWithoutExtension(fileSet.iterator().next()));
        }
        sb.append('\n');

        // A single existing MAT-file in the datastore fileset sets the input format
        fileSet = fConfig.getFileSet("fileset.datastore").getFiles();
        if (fileSet.size() == 1) {
            File file = fileSet.iterator().next();
            // Only a single existing MAT-file gives an input format; any other datastore falls
            // through to empty format and type lines.
            if (file.exists() && MLFileUtils.isMatFile(file.getAbsolutePath())) {
                sb.append(IN_FORMAT);
                sb.append(file.getName());
                sb.append('\n');
                // Ask MATLAB for the properties of the MAT-file
                setAdditionalDatastoreConfiguration(sb.toString(), file);
                // On this path the parameter is written later by the worker, so it keeps its
                // previous value until MATLAB answers.
                return;
            }
        }

        // No datastore properties to write
        sb.append(IN_FORMAT);
        sb.append('\n');
        sb.append(IN_TYPE);
        sb.append('\n');
        fConfig.setParamAsString("param.settings.file.uneditable", sb.toString());
    }

    /**
     * Runs the MATLAB function asynchronously and appends its key/value output to start once the
     * result arrives.
     */
    private void setAdditionalDatastoreConfiguration(final String start, final File datastore) {
        final StringWriter sw = new StringWriter();
        MatlabFevalRequest request = new MatlabFevalRequest("compiler.internal.genHadoopConfig", 1, sw, sw,
                new Object[]{datastore.getAbsolutePath()});
        final FutureFevalResult futureResult = MvmContext.get().getExecutor().submit(request);
        MvmSwingWorker worker = new MvmSwingWorker<String[]>(futureResult) {
            protected void done() {
                try {
                    String[] result = (String[]) ((FutureResult) futureResult).get();
                    String cfg = "";
                    // The result alternates key and value, and a trailing unpaired element is
                    // dropped. For example, {"a","1","b","2"} gives "a=1\nb=2\n".
                    for (int i = 0; (i + 1) < result.length; i += 2) {
                        cfg = cfg + result[i] + "=" + result[i + 1] + "\n";
                    }
                    // If getting the result fails, the parameter is written with the start
                    // content only.
                    fConfig.setParamAsString("param.settings.file.uneditable", start + cfg);
                } catch (Exception ignore) {
                    fConfig.setParamAsString("param.settings.file.uneditable", start);
                }
            }
        };
        worker.runWhenReady();
    }

    private String getFileNameWithoutExtension(final File file) {
        final String filestring = file.getName();
        // Everything before the last dot is returned, so "my.map.m" gives "my.map".
        return filestring.substring(0, filestring.lastIndexOf('.'));
    }

    /**
     * Unregister listeners and let this instance be garbage collected.
     */
    public void dispose() {
        // Both unregister methods assume the matching register methods ran, so this is only for
        // instances from registerUpdater.
        unregisterWithFilesets();
        unregisterWithParams();
    }

    /**
     * Register with configuration to automatically update a file that is used to generate
     * a MapReduce configuration file, in a Hadoop cluster.
     * @param configuration Configuration reference to query parameters.
     * @param paramWidgetBinder binder to register listeners with parameters.
     * @return An instance that can be disposed when changes need not be tracked anymore.
     */
    public static HadoopConfigFileWriter registerUpdater(final Configuration configuration,
                                                         final ParamWidgetBinder paramWidgetBinder) {
        HadoopConfigFileWriter instance = new HadoopConfigFileWriter(configuration);
        instance.registerWithParams(paramWidgetBinder);
        // Listeners are attached before the first update, so a change made after this point still
        // triggers a rewrite.
        instance.registerWithFilesets();
        instance.updateContent();
        return instance;
    }

    /**
     * Updates the configuration content once, without registering any listeners.
     * @param configuration
     */
    public static void forceUpdate(final Configuration configuration) {
        // No listeners are attached here, so this instance needs no dispose.
        HadoopConfigFileWriter instance = new HadoopConfigFileWriter(configuration);
        instance.updateContent();
    }

    /**
     * Write both hadoop configuration parameters onto a statically provided file.
     * @param configuration Configuration to query paramters and filesets.
     * @param configOutFile File to write.
     * @throws IOException
     */
    public static void writeToFile(final ReadableConfiguration configuration,
                                   final File configOutFile) throws IOException {
        // FileWriter truncates the file anyway; an existing file is overwritten, not appended to.
        configOutFile.createNewFile();
        String config1 = configuration.getParamAsString("param.settings.file.uneditable");
        String config2 = configuration.getParamAsString("param.settings.file.editable");
        PrintWriter pw = new PrintWriter(new FileWriter(configOutFile));
        // The uneditable block is written first, then a newline, then the editable block.
        pw.print(config1);
        pw.print("\n");
        pw.print(config2);
        pw.close();
    }

}
