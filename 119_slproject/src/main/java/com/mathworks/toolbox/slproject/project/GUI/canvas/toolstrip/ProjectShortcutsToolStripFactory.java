/*
 * Builds the toolstrip tab that shows project shortcuts and, for a top-level project, a section of
 * buttons for referenced projects. The constructor takes a snapshot of the reference map and
 * creates its helpers. produceTab reads the tab layout XML and lets the entry-point generator add
 * shortcut tools. It then appends one tool per reference, fetches or registers the shared tool set
 * contents, and fills a tool set with manage, shortcut and reference actions before creating the
 * tab. A null ProjectUI marks a tab built for a referenced project. produceTab is limited to the
 * event dispatch thread and wraps any failure in a CoreProjectException.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.entrypoint.EntryPointExecutionViewGenerator;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceMapGenerator;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.util.icon.ShortcutIconProvider;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ProjectShortcutsToolStripFactory implements ProjectToolStripFactory
{
	public static final String TAB_NAME = "SimulinkProjectShortcuts"; // NON-NLS
	private static final String TOOL_SET_NAME = "simulink_project_shortcuts_toolset";
	private static final String TAB_FILE = "ProjectShortcutsTab.xml";
	/**
	 * Section ID used both when the References section is added and for every reference tool
	 * placed in it.
	 */
	public static final String REFERENCES = "slproj_ts_references";

	private final ProjectControlSet fProjectControlSet;
	private final ProjectUI fProjectUI;
	private final ShortcutIconProvider fShortcutIconProvider;
	private final EntryPointExecutionViewGenerator fEntryPointExecutionViewGenerator;
	private final boolean fReferenceToolStrip;
	/**
	 * Maps each folder reference to the control set of the referenced project. It is built once in
	 * the constructor, so a tab reflects the references present at that time.
	 */
	private final Map<FolderReference, ProjectControlSet> fReferenceDictionary;
	private final ViewContext fViewContext;

	public ProjectShortcutsToolStripFactory(ProjectUI aProjectUI, ProjectControlSet aProjectControlSet,
											ViewContext aViewContext) throws ProjectException
	{
		// A null ProjectUI means a reference tool strip: addReferenceShortcuts then adds nothing,
		// and both builders receive true.
		fReferenceToolStrip = aProjectUI == null;
		fProjectUI = aProjectUI;
		fProjectControlSet = aProjectControlSet;
		fViewContext = aViewContext;
		fReferenceDictionary = generateProjectReferenceDictionary(aProjectControlSet);
		fShortcutIconProvider = new ShortcutIconProvider();
		// Reads fProjectControlSet, so this line must stay after that field is assigned.
		fEntryPointExecutionViewGenerator = new EntryPointExecutionViewGenerator(fProjectControlSet.getProjectManager());
	}

	private static Map<FolderReference, ProjectControlSet> generateProjectReferenceDictionary(
			ProjectControlSet aControlSet) throws ProjectException
	{
		ProjectReferenceManager projectReferenceManager = aControlSet.getProjectManager().getProjectReferenceManager();
		// Copies the generated map into a new HashMap, so this factory holds its own map. Its key
		// order is unspecified, which is why produceNameSortedList sorts the keys before use.
		return new java.util.HashMap<FolderReference, ProjectControlSet>(new FolderReferenceMapGenerator<>(projectReferenceManager).generateControlSetMap());
	}

	@ThreadCheck(access = OnlyEDT.class)
	@Override
	public ToolstripTab produceTab() throws ProjectException
	{
		try {
			// The layout comes from ProjectShortcutsTab.xml beside SlProjectResources. The builder
			// receives the reference flag along with it.
			ShortcutTabConfigurationBuilder tabConfigurationBuilder = new ShortcutTabConfigurationBuilder(
                    new TSTabConfiguration(
                            SimpleDOMUtils.read(SlProjectResources.class.getResource(TAB_FILE))),
                            fReferenceToolStrip);
			// The generator adds entry-point shortcuts to the builder before the configuration and
			// the known entry points are read back from it below.
			fEntryPointExecutionViewGenerator.generateView(tabConfigurationBuilder);

			TSTabConfiguration tabConfiguration = tabConfigurationBuilder.getConfig();
			addReferenceShortcuts(tabConfiguration);

			TSRegistry registry = MatlabDesktopServices.getDesktop().getToolstripRegistry();

			// The contents are registered in the desktop-wide registry once, under TOOL_SET_NAME,
			// and reused by later calls. A fresh TSToolSet wraps them on every call and receives
			// this factory's actions.
			TSToolSetContents toolSetContents = registry.getToolSetContents(TOOL_SET_NAME);
			if (toolSetContents == null)
			{
				toolSetContents = new TSToolSetContents(SimpleDOMUtils.read(SlProjectResources.class.getResource("ProjectShortcutsToolSet.xml")));
				registry.addToolSetContents(toolSetContents);
			}
			TSToolSet toolSet = new TSToolSet(toolSetContents);

			// Sections go in this order: manage tools, entry-point shortcuts, then reference tools
			// for each key of fReferenceDictionary.
			TSToolSet shortcutToolSet = new ShortcutToolSetBuilder(toolSet, fReferenceToolStrip, fViewContext)
					.addManageSection(fProjectUI, fProjectControlSet)
					.add(tabConfigurationBuilder.getAllKnownEntryPoints(), fProjectControlSet, fShortcutIconProvider)
					.addReferencesSection(fReferenceDictionary).getToolSet();

			return TSFactory.createTab(tabConfiguration, true, new TSToolSet[] {shortcutToolSet});
		}
        catch (Exception e)
		{
			// Every exception, checked or runtime, leaves as a CoreProjectException.
			throw new CoreProjectException(e);
		}
	}

	private void addReferenceShortcuts(TSTabConfiguration aTabConfiguration)
	{
		if (fReferenceToolStrip)
			return;

		aTabConfiguration.addSection(REFERENCES, SlProjectResources.getString(
				"view.references"), TSTabConfiguration.SectionLayoutType.FIXED);
		int referenceTools = 0;
		for (FolderReference reference : produceNameSortedList(fReferenceDictionary))
		{
			// This places a separator before every fourth tool. For 7 references, the counter
			// passes 0, 1 and 2 for tools 1 to 3. At tool 4 it reads 3, so it is reset to 1 and a
			// separator is added. Tools 5 and 6 read 1 and 2, and tool 7 reads 3 again. The result
			// is groups of 3, 3 and 1.
			if (referenceTools++ == 3)
			{
				referenceTools = 1;
				aTabConfiguration.addSeparator(REFERENCES);
			}
			aTabConfiguration.addTool(REFERENCES, new TSTabConfiguration.ToolParameters(
                    generateReferenceToolstripID(reference)));
		}
	}

	public static String generateReferenceToolstripID(FolderReference aReference)
	{
		// The tool ID joins the stored path and the UUID directly, with no separator between them.
		return aReference.getStoredPath() + aReference.getUUID();
	}

    private static Collection<FolderReference> produceNameSortedList(
            final Map<FolderReference, ProjectControlSet> referenceDictionary)
    {
        // The keys are copied into a list so sorting leaves the map untouched.
        final List<FolderReference> sortedReferenceList = new ArrayList<FolderReference>(referenceDictionary.keySet());
        Collections.sort(sortedReferenceList, new Comparator<FolderReference>()
        {
            @Override
            public int compare(FolderReference aReferenceOne, FolderReference aReferenceTwo)
            {
                // Sorts by the referenced project's name, looked up through the map.
                // Collections.sort is stable, so equal names keep their keySet order.
                final String referenceOneName = referenceDictionary.get(aReferenceOne).getProjectManager().getName();
                final String referenceTwoName = referenceDictionary.get(aReferenceTwo).getProjectManager().getName();
                return referenceOneName.compareTo(referenceTwoName);
            }
        });
        return sortedReferenceList;
    }
}
