/*
 * Runs dependency analysis for an app project and turns the results into configuration and
 * listener updates. createDependencyRequest asks MATLAB's apptoolDependenciesFlattened for five
 * outputs. updateWithFileAnalysisServiceOutput rebuilds fileset.depfun from the first output and
 * collects products, ids, names and platforms from the others. fileAnalysisServiceCompleted then
 * passes those four collections to each registered listener in a DepfunEvent. run does no analysis
 * itself; it forwards to the service held by the current AppsProjectClient.
 */
package com.mathworks.toolbox.apps.services;

import com.mathworks.deployment.model.DepfunEvent;
import com.mathworks.deployment.model.FileAnalysisServiceEventListener;
import com.mathworks.deployment.services.FileAnalysisService;
import com.mathworks.deployment.util.DeploymentFileUtils;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.project.api.WritableConfiguration;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.project.impl.model.MessageHandler;
import com.mathworks.toolbox.apps.desktop.AppsProjectClient;
import com.mathworks.toolbox.apps.model.ActionEnableCounter;

import java.awt.Component;
import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppsFileAnalysisService extends FileAnalysisService {

    private ActionEnableCounter fCounter;

    public AppsFileAnalysisService(final Configuration configuration,
                                final MessageHandler messageHandler) {
        super(configuration, messageHandler);
    }

    /**
     * Ignores its argument and starts analysis through the current project client, which must be
     * an AppsProjectClient or the cast throws ClassCastException.
     */
    @Override
    public void run(WritableConfiguration writableConfiguration) {

        ((AppsProjectClient)ProjectGUI.getInstance().getCurrentClient()).getFileAnalysisService()
          .doFileAnalysisService();

    }

    /**
     * Adds the main files to the set returned for fileset.resources and returns that set, so the
     * result holds both the resources and the main files.
     */
    @Override
    public Set<File> getAllAnalyzableFiles() {
        Set<File> filesToAnalyze = getConfiguration().getFileSet("fileset" +
                                                                     ".resources").getFiles();
        filesToAnalyze.addAll(getConfiguration().getFileSet("fileset.main").getFiles());
        return filesToAnalyze;
    }

    /**
     * Reports the GUI as closed when there is no ProjectGUI, no current client, or no
     * fileset.depfun in the configuration.
     */
    @Override
    public boolean isGUIClosed() {
        return (null == ProjectGUI.getInstance()
            || null == ProjectGUI.getInstance().getCurrentClient()
            || null == getConfiguration().getFileSet("fileset.depfun"));
    }

    @Override
    public Component getClientInstance() {
        return AppsProjectClient.getInstance();
    }

    @Override
    protected void updateWithFileAnalysisServiceOutput(final Object[] outArgs) {

        final FileSetInstance depfunFileSet = getConfiguration().getFileSet("fileset.depfun");
        final FileSetInstance main = getConfiguration().getFileSet("fileset.main");
        final FileSetInstance resources = getConfiguration().getFileSet("fileset.resources");

        // The dependency file set is cleared before any result is read, so a null or empty result
        // leaves it empty and completion is reported with every collection empty.
        depfunFileSet.remove(new ArrayList( depfunFileSet.getFiles() ));
        final List<String> products = new ArrayList<String>();
        final List<String> names = new ArrayList<String>();
        final List<String> ids = new ArrayList<String>();
        final Set<String> platforms = new HashSet<String>();
        Set<File> depfunFiles = new HashSet<File>();
        if (outArgs != null) {
            if (outArgs.length == 0) {
                fileAnalysisServiceCompleted(depfunFiles, platforms, products, names, ids);
                return;
            }

            // The returned dependency paths, minus every file from the flattened main and resource
            // sets, become the new fileset.depfun; for example, a.m, b.m and main.m with main.m as
            // the main file leave a.m and b.m.
            if (!isMatlabNull(outArgs[0])) {
                for (String s : (String[])outArgs[0]) {
                    depfunFiles.add(new File(s));
                }
                Set<File> resourcesAndMain = new HashSet<File>();
                resourcesAndMain.addAll(main.getFiles());
                resourcesAndMain.addAll(resources.getFiles());

                List<File> fAllowedFiles = new ArrayList<File>();
                DeploymentFileUtils.recursiveFlattenFilesList((Collection<File>)fAllowedFiles,
                                                              resourcesAndMain);

                depfunFiles.removeAll(fAllowedFiles);
                depfunFileSet.add(depfunFiles);
            }

            // Each later output is read only when the array is long enough and the value is not a
            // MATLAB null, so a shorter result leaves the matching collection empty; index 1 holds
            // products, 2 ids, 3 names and 4 platforms.
            if (outArgs.length > 1 && !isMatlabNull(outArgs[1])) {
                Collections.addAll(products, (String[])outArgs[1]);
            }

            if (outArgs.length > 2 && !isMatlabNull(outArgs[2])) {
                Collections.addAll(ids, (String[])outArgs[2]);
            }

            if (outArgs.length > 3 && !isMatlabNull(outArgs[3])) {
                Collections.addAll(names, (String[])outArgs[3]);
            }

            if (outArgs.length > 4 && !isMatlabNull(outArgs[4])) {
                Collections.addAll(platforms, (String[])outArgs[4]);
            }
        }

        // The arguments here run files, platforms, products, names, ids, which is not the order of
        // the output indexes.
        fileAnalysisServiceCompleted(depfunFiles, platforms, products, names, ids);

    }

    /**
     * Requests five outputs, matching indexes 0 to 4 read in updateWithFileAnalysisServiceOutput;
     * both text streams go to one local StringWriter.
     */
    @Override
    protected MatlabFevalRequest<Object[]> createDependencyRequest(final String[] inArgs) {
        StringWriter stringWriter = new StringWriter();
        return new MatlabFevalRequest("matlab.depfun.internal.DependencyFormatter" +
                                          ".apptoolDependenciesFlattened", 5, stringWriter,
                                      stringWriter, (Object[])inArgs);
    }

    @Override
    public void analyzableFilesChanged() {

    }


    @Override
    protected void fileAnalysisServiceCompleted(final Set<File> outputDepfiles,
                                                final Collection<? extends String> platforms,
                                                final Collection<? extends String> products,
                                                final Collection<? extends String> names,
                                                final Collection<? extends String> ids)
    {
        // The event payload order is platforms, products, names, ids, so any reader of the event
        // must use this order; the dependency files are not part of it.
        Object[] outputArgs = {platforms, products, names, ids};
        DepfunEvent depfunEvent = new DepfunEvent(outputArgs);
        // The cast through a raw List treats every registered listener as a
        // FileAnalysisServiceEventListener, and any other type fails with ClassCastException in
        // the loop.
        final List<FileAnalysisServiceEventListener> listeners =
                (List<FileAnalysisServiceEventListener>) (List) getEventListeners();
        for (final FileAnalysisServiceEventListener listener: listeners)
        {
            listener.fileAnalysisServiceCompleted(depfunEvent);
        }
    }

}
