/*
 * Finds derived files that the dependency graph reports as out of date and offers to regenerate
 * them. The constructor records whether a non-empty project has an empty graph. While that holds,
 * runCheck fails without analysing until the user agrees in the dialog from shouldFix, which sets
 * fRunAnalysis. Otherwise runCheck runs a background dependency analysis, splits the flagged files
 * into fixable P-code files and unfixable others, and stores both sets. shouldFix shows those sets
 * to the user, and fix reads the fixable set to regenerate each file, so runCheck must have stored
 * them first.
 */
package com.mathworks.toolbox.slproject.project.integrity.checks;

import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.shared.computils.dialogs.resources.DialogResources;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyExtension;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisOption;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.RequestBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.Types;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemAnalyzer;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemDescription;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.analyzers.DerivedFilesAnalyzerFactory;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.PerformActionOnFilesRequestDialog;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.matlab.DerivedFilesUtils;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectThreadUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class OutOfDateDerivedCheck extends AbstractProjectCheck {
    private final ProjectManagementSet fProjectManagementSet;
    private final DependencyExtension fDependencyExtension;
    private final File fProjectRoot;
	/**
	 * True when the project had files but the dependency graph had no vertices at construction,
	 * and cleared once runCheck has run an analysis. It stays false when the dependency extension
	 * is absent, because the constructor then never assigns it.
	 */
	private volatile boolean fAnalysisNeverRun;
	/**
	 * Set on the event dispatch thread once the user agrees to run the analysis. It is volatile,
	 * like fAnalysisNeverRun, so that write is visible to whichever thread next calls runCheck.
	 */
	private volatile boolean fRunAnalysis = false;

    public OutOfDateDerivedCheck(final ProjectManagementSet projectManagementSet) {
        fProjectManagementSet = projectManagementSet;
        fDependencyExtension = fProjectManagementSet.getExtension(DependencyExtension.class);

        final ProjectManager projectManager = projectManagementSet.getProjectManager();
        fProjectRoot = projectManager.getProjectRoot();

		// Without the dependency extension fDependencyExtension is null, so the graph is read only
		// when the check applies.
		if (isApplicable()) {
			try {
				fAnalysisNeverRun = !projectManager.getProjectFiles().isEmpty()
						&& fDependencyExtension.getDependencyManager().getDependencyGraph().getAllVertices().isEmpty();
			} catch (ProjectException e) {
				// If the project file list cannot be read, only the graph is consulted, so an
				// empty graph counts as never analysed even though the project might itself be
				// empty.
				fAnalysisNeverRun = fDependencyExtension.getDependencyManager().getDependencyGraph().getAllVertices().isEmpty();
			}
		}
    }

    public boolean runCheck() throws ProjectException {
        // An empty graph in the current session for a non-empty project is treated as an analysis that has never run.
        boolean isProjectWithoutGraph = fAnalysisNeverRun;
        if (isProjectWithoutGraph && !fRunAnalysis) {
            return false;  // Return false so that shouldFix() can offer to run the dependency analysis.
        }
        else if (fProjectManagementSet.getProjectManager().getProjectFiles().isEmpty()) {
            return true;  // An empty project has an empty graph and nothing to check.
        }

        final DependencyManager dependencyManager = fDependencyExtension.getDependencyManager();
        // The analysis runs before the graph is read, so the problems found reflect the current
        // files. Clearing fAnalysisNeverRun afterwards stops later runs from asking again.
        dependencyManager.analyze(RequestBuilder.newRequest(DependencyAnalysisOption.BACKGROUND_ANALYSIS));
		fAnalysisNeverRun = false;
        final DependencyGraph dependencyGraph = dependencyManager.getDependencyGraph();
        final ProblemAnalyzer analyzer = new DerivedFilesAnalyzerFactory().create(fProjectManagementSet, dependencyGraph);
        // These are sets, so a file reached through more than one vertex is listed once.
        final Collection<File> fixableFiles = new HashSet<File>();
        final Collection<File> unfixableFiles = new HashSet<File>();

        for (DependencyVertex vertex : dependencyGraph.getAllVertices()) {
            // A vertex counts as out of date when the derived-files analyzer returns any problem
            // for it. Flagged P-code files become fixable, and every other flagged file goes to
            // the unfixable set.
            if (!analyzer.analyze(vertex).isEmpty()) {
                if (isFixable(vertex)) {
                    fixableFiles.add(vertex.getFile());
                }
                else {
                    unfixableFiles.add(vertex.getFile());
                }
            }
        }

        setFixableFiles(fixableFiles);
        setUnfixableFiles(unfixableFiles);

        // Passes only when no vertex was flagged.
        return fixableFiles.isEmpty() && unfixableFiles.isEmpty();
    }

    /**
     * Only file vertices with the "p" extension can be regenerated by fix; any other flagged file
     * is only reported.
     */
    private static boolean isFixable(final DependencyVertex vertex) {
        return vertex.isFile() && DerivedFilesUtils.isExtension(vertex.getFile(), "p");
    }
    
    /**
     * With no flagged files recorded, as after runCheck's early return for a never-analysed
     * project, the user is asked to run the analysis instead of to rebuild files.
     */
    public boolean shouldFix(final Component parent) throws ProjectException {
    	if (getFixableFiles().isEmpty() && getUnfixableFiles().isEmpty()) {
    		return dialogAskingToRunDependencyAnalysis(parent);
    	}
        return dialogAskingToFixFiles(parent);
    }
    
    private Boolean dialogAskingToRunDependencyAnalysis(final Component parent) throws ProjectException {
    	// The dialog is built and shown on the event dispatch thread, and its answer is handed
    	// back to the caller.
    	return ProjectThreadUtils.callOnEDT(new Callable<Boolean>() {
			public Boolean call() throws Exception {
    			// Insertion order fixes the button order, Analyze then Cancel, and each button
    			// maps to the value that getResult returns.
    			final Map<String, Boolean> mapOfButtonsAndReturn = new LinkedHashMap<String, Boolean>();
    	        mapOfButtonsAndReturn.put(DependencyResources.getString("button.analyze"), true);
    	        mapOfButtonsAndReturn.put(DialogResources.getString("dialog.message.cancel"), false);

    	        final HTMLMessageDialog dialog = new HTMLMessageDialog(SlProjectResources.getString("interface.dialog.runDependencyAnalysisRequestTitle"),
    	        		SlProjectResources.getString("checks.outOfDateDerived.noGraph.question"), HTMLMessageDialog.Type.QUESTION, mapOfButtonsAndReturn, false, false, parent);
    	        dialog.setVisible(true);
    	        boolean shouldRunAnalysis = (Boolean) dialog.getResult();
    	        // Agreeing sets fRunAnalysis, so the next runCheck skips its early return and
    	        // analyses; cancelling leaves the flag unchanged.
    	        if (shouldRunAnalysis) {
    	        	fRunAnalysis = true;
    	        }
    	        return shouldRunAnalysis;

    		}
    	});

    }
    
    private Boolean dialogAskingToFixFiles(final Component parent) throws ProjectException {
    	// When one set is empty a single list is enough; only when both hold files is the summary
    	// with counts added.
    	if (getFixableFiles().isEmpty() || getUnfixableFiles().isEmpty()) {
    		return onlyFixableOrOnlyUnfixableFilesDialog(parent);
    		
    	}
    	return bothFixableAndUnFixableFilesDialog(parent);
    	
    }
    
    private Boolean onlyFixableOrOnlyUnfixableFilesDialog(final Component parent) throws ProjectException {
    	return ProjectThreadUtils.callOnEDT(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				final PerformActionOnFilesRequestDialog request = new PerformActionOnFilesRequestDialog(SlProjectResources.getString("interface.dialog.rebuildActionRequestTitle"), parent);

				// Both lists share one heading because only one of them has entries here.
				request.setFixableFiles(SlProjectResources.getString("checks.outOfDateDerived"), getFixableFiles(), fProjectRoot);
				request.setUnfixableFiles(SlProjectResources.getString("checks.outOfDateDerived"), getUnfixableFiles(), fProjectRoot);

				// The rebuild question is asked only when there is something that fix can
				// regenerate.
				if (!getFixableFiles().isEmpty()) {
					request.setQuery(SlProjectResources.getString("checks.outOfDateDerived.rebuildDerivedFiles.question"));
				}

				final boolean shouldFixFiles = request.askUserForPermissionToActOnFiles();
				request.dispose();
				return shouldFixFiles;
			}
    	});

    }
    
    private Boolean bothFixableAndUnFixableFilesDialog(final Component parent) throws ProjectException {
       	return ProjectThreadUtils.callOnEDT(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				final PerformActionOnFilesRequestDialog request = new PerformActionOnFilesRequestDialog(SlProjectResources.getString("interface.dialog.rebuildActionRequestTitle"), parent);
				
				// This total appears in the summary. For example, 3 fixable files and 1 unfixable
				// file give 4, and the single unfixable file selects the singular message with the
				// arguments 4, 3, 1.
				final int numberOfFiles = getFixableFiles().size() + getUnfixableFiles().size();
				
				if (getUnfixableFiles().size()==1) {
					request.setInfo(SlProjectResources.getString("checks.outOfDateDerived.Info.single", numberOfFiles, getFixableFiles().size(), getUnfixableFiles().size() ));

				} else {
					request.setInfo(SlProjectResources.getString("checks.outOfDateDerived.Info.multi", numberOfFiles, getFixableFiles().size(), getUnfixableFiles().size() ));
				}

				request.setFixableFiles(SlProjectResources.getString("checks.outOfDateDerived.thereAreDerivedFilesOutOfDate"), getFixableFiles(), fProjectRoot);
				request.setUnfixableFiles(SlProjectResources.getString("checks.outOfDateDerived.thereAreDerivedFilesOutOfDateRequireCustomSetting"), getUnfixableFiles(), fProjectRoot);

				if (!getFixableFiles().isEmpty()) {
					request.setQuery(SlProjectResources.getString("checks.outOfDateDerived.rebuildDerivedFiles.question"));
				}

				final boolean shouldFixFiles = request.askUserForPermissionToActOnFiles();
				request.dispose();
				return shouldFixFiles;
			}
    	});

    }

    /**
     * Regenerates only the fixable set stored by runCheck; unfixable files are left as they are.
     */
    public void fix() throws ProjectException {
        for (final File file : getFixableFiles()) {
            regeneratePCode(file);
        }
    }

    public String getDescription() {
        return SlProjectResources.getString("checks.outOfDateDerived.description");
    }

    public String getID() {
        return "Project:Checks:OutOfDateDerivedFiles";
    }

    public boolean isApplicable() {
        return fDependencyExtension != null;
    }

    private static ProblemDescription getOutOfDateDerivedProblem() {
        return DerivedFilesAnalyzerFactory.FILE_OUT_OF_DATE;
    }

    /**
     * Finds the flagged file's vertex and walks its downstream edges. The first DERIVED edge
     * supplies the output path, which is passed with the file's absolute path to
     * DerivedFilesUtils.regeneratePCode. The return stops after one regeneration, and a file with
     * no DERIVED edge leads to no regeneration.
     */
    private void regeneratePCode(final File file) throws ProjectException {
        final DependencyManager dependencyManager = fDependencyExtension.getDependencyManager();
        final DependencyGraph dependencyGraph = dependencyManager.getDependencyGraph();

        for (DependencyEdge edge : dependencyGraph.getDownstreamEdges(dependencyGraph.findVertex(file))) {
            if (edge.getRelationshipType().equals(Types.DERIVED)) {
                String outputName = dependencyGraph.getDownstreamVertex(edge).getFile().getPath();
                DerivedFilesUtils.regeneratePCode(file.getAbsolutePath(), outputName);
                return;
            }
        }
    }
}
