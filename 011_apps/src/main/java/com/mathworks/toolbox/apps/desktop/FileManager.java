/*
 * Hosts the file-set sections of the package panel and ties three of them to dependency analysis.
 * setConfiguration builds a sectioned tab from the configuration's file-set keys, then wraps the
 * main, resources and "fileset.depfun" file sets in containers with analysis strategies. Those
 * strategies run on the client's service and are registered as package disablers with the client.
 * close disposes the containers and clears the panel on the event dispatch thread. The static
 * helpers can also build a tab component by reflection from the target's tab definitions.
 */
package com.mathworks.toolbox.apps.desktop;

import com.mathworks.deployment.model.FileSetContainer;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.api.WritableConfiguration;
import com.mathworks.project.impl.DataTransferSupport;
import com.mathworks.project.impl.SectionedProjectTab;
import com.mathworks.project.impl.filesetui.FileSetEditor;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.ProjectSectionDefinition;
import com.mathworks.project.impl.model.ProjectTabDefinition;
import com.mathworks.project.impl.model.Target;
import com.mathworks.toolbox.apps.services.FoundFileAnalysisServiceStrategy;
import com.mathworks.toolbox.apps.services.MainFileAnalysisServiceStrategy;
import com.mathworks.toolbox.apps.services.ResourceFileAnalysisServiceStrategy;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;

public class FileManager implements ProjectComponent {

    private DataTransferSupport fDataTransferSupport;
    private MJPanel fMain = new MJPanel();
    private SectionedProjectTab fPanel;
    private AppsProjectClient fClient;
    /**
     * Appended to on each setConfiguration call and disposed in close.
     */
    List<FileSetContainer> fileSetContainers = new ArrayList<FileSetContainer>();
    
    public FileManager(AppsProjectClient client) {
    	fDataTransferSupport = new DataTransferSupport();
		fClient = client;
		// This GridBag panel replaces the one created by the field initializer.
		fMain = new MJPanel(new GridBagLayout());
    }

    /**
     * Produces one section per file-set key except "fileset.package", in the key set's iteration
     * order. The "fileset.depfun" section has its links hidden.
     */
    private static List<ProjectSectionDefinition> getFileSetSections(
            WritableConfiguration config) {

        
        List<ProjectSectionDefinition> sections =
            new ArrayList<ProjectSectionDefinition>();
        Set<String> keys = config.getFileSetKeys();
        for (String key : keys) {
            if(!key.equals("fileset.package")){
            ProjectSectionDefinition section = new ProjectSectionDefinition(
                key, null, null, key, null, null, null, null);
            sections.add(section);
            if(key.equals("fileset.depfun")){
              section.showLinks(false);
            }
            }
        }
        return sections;
    }
    
    public static boolean isMatlabNull(Object obj) {
    	// True only for an empty double array: new double[0] gives true, while {1.0}, null or any
    	// other type give false.
    	return obj instanceof double[] && ((double[]) obj).length == 0;
    }

    /**
     * The client's analysis service must already exist. The tab must also contain editors for
     * "fileset.main", "fileset.resources" and "fileset.depfun", which holds only when the
     * configuration has those keys.
     */
    protected void setConfiguration(Project project) {
        fPanel = new SectionedProjectTab(fDataTransferSupport, project, 
        		              getFileSetSections(project.getConfiguration()), true);
        fPanel.getComponent().setBorder(BorderFactory.createEmptyBorder());
        // Grid cell (0, 1) with width and height 0, which GridBagConstraints treats as REMAINDER.
        // Weights of 1.0 and BOTH fill let the tab take all spare space.
        fMain.add(fPanel.getComponent(), new GridBagConstraints(0, 1, 0, 0, 1.0, 1.0,
                GridBagConstraints.BASELINE, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
        MainFileAnalysisServiceStrategy fileAnalysisServiceStrategy = new MainFileAnalysisServiceStrategy(this, fClient.getFileAnalysisService());
        ResourceFileAnalysisServiceStrategy resoureceFileAnalysisServiceStrategy = new ResourceFileAnalysisServiceStrategy(this, fClient.getFileAnalysisService());
        FoundFileAnalysisServiceStrategy foundFileAnalysisServiceStrategy = new FoundFileAnalysisServiceStrategy(this, fClient.getFileAnalysisService());
        fileSetContainers.add(new FileSetContainer(getFileSetEditor("fileset.main").getFileSet(), fileAnalysisServiceStrategy));
        fileSetContainers.add(new FileSetContainer(getFileSetEditor("fileset.resources").getFileSet(), resoureceFileAnalysisServiceStrategy));
        fileSetContainers.add(new FileSetContainer(getFileSetEditor("fileset.depfun").getFileSet(), foundFileAnalysisServiceStrategy));
        fClient.wirePackageDisabler(fileAnalysisServiceStrategy);
        fClient.wirePackageDisabler(resoureceFileAnalysisServiceStrategy);
        fClient.wirePackageDisabler(foundFileAnalysisServiceStrategy);
    }

    public Component getComponent() {
        return fMain;
    }

    public void dispose() {
    	fPanel.dispose();
        fDataTransferSupport.dispose();
    }

    public FileSetEditor getFileSetEditor(String id) {
        return fPanel.getFileSetEditor(id);
    }
    
    /**
     * Takes the first applicable tab definition and fails if none applies.
     */
    private static Component getFileManagerComponent(Project project) {
        ProjectTabDefinition prototypeDef =
            getApplicableTabs(project.getConfiguration().getTarget()).get(0);
        ProjectComponent prototype = instantiateTab(project, prototypeDef);
        return prototype.getComponent();
    }

    private static List<ProjectTabDefinition> getApplicableTabs(
            Target target) {
        List<ProjectTabDefinition> applicable = 
            new ArrayList<ProjectTabDefinition>();
        List<ProjectTabDefinition> tabs = target.getProjectTabs();
        for (ProjectTabDefinition tabDef : tabs) {
            // A tab is kept when it needs no package script or when the target has one.
            if (!tabDef.requiresPackageScript() ||
                target.getPackageScript() != null) {
                applicable.add(tabDef);
            }
        }
        return applicable;
    }

    private static ProjectComponent instantiateTab(
            Project project, ProjectTabDefinition def) {
        try {
            Class<?> cls = Class.forName(def.getImplementationClassName());
            Constructor<?>[] ctors = cls.getConstructors();
            // Accepts the first public constructor taking either (WritableConfiguration) or
            // (Project, List). Reflection errors are wrapped in IllegalStateException, and a class
            // with neither constructor raises IllegalArgumentException.
            for (Constructor<?> ctor : ctors) {
                List<?> signature = Arrays.asList(ctor.getParameterTypes());
                if (signature.equals(Arrays.asList(WritableConfiguration.class))) {
                    return (ProjectComponent) ctor.newInstance(
                        project.getConfiguration());
                } else if (signature.equals(
                    Arrays.asList(Project.class, List.class))) {
                    return (ProjectComponent) ctor.newInstance(project, 
                            def.getSections());
                }
            }
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
        throw new IllegalArgumentException(
            "No supported constructor in class: " + 
                def.getImplementationClassName());
    }        

    public File getMainFile() {
    	Set<File> files = getFileSetEditor("fileset.main").getFileSet().getFiles();
    	
        // Returns null when the main set is empty; otherwise it returns the first file in the
        // set's iteration order.
        if (files.isEmpty()) {
            return null;
        }
        return (File) files.toArray()[0];
	}

    public void close() {
    	// The containers are disposed on the calling thread, while panel disposal and removal
    	// happen later on the event dispatch thread. The null check covers a close before any
    	// setConfiguration.
    	for(FileSetContainer fsc : fileSetContainers){
    		fsc.dispose();
    	}
    	MJUtilities.runOnEventDispatchThread(new Runnable() {
    		@Override
    		public void run() {
    			if (fPanel != null) {
    				fPanel.dispose();
    			}
    			fMain.removeAll();
    			fMain.invalidate();
    		}
    	});
	}

	public void isBusy(final String key, final boolean disable) {
		// The busy flag is forwarded on the event dispatch thread and needs fPanel to exist from
		// setConfiguration.
		MJUtilities.runOnEventDispatchThread(new Runnable() {
    		@Override
    		public void run() {
    			fPanel.isBusy(key, disable);
    		}
    	});
	}

	public AppsProjectClient getClient() {
		return fClient;
	}
}
