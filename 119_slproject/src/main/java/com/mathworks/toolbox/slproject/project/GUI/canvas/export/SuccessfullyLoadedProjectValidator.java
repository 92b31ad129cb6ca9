/*
 * Checks a project hierarchy before export and stops the export when some projects in it failed to
 * load, unless the user chooses to continue. If getUnsuccessfullyLoadedProjectRoots is non-empty,
 * it builds a warning that lists their paths and shows a Yes/No dialog over the given form's
 * component. Answering No, or closing the dialog, throws AbortProjectExportException.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.export;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.archiving.AbortProjectExportException;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectHierarchy;
import com.mathworks.toolbox.slproject.project.archiving.HierarchyValidator;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SuccessfullyLoadedProjectValidator implements HierarchyValidator
{
	private static final String TITLE = SlProjectResources.getString("interface.project.shareComponents.LoadedProjectValidator.warning.title");
	/**
	 * Closing the dialog counts as No, so dismissing the warning aborts the export.
	 */
	private static final boolean DEFAULT_ANSWER_ON_CLOSE = false;
	/**
	 * LinkedHashMap keeps Yes before No in insertion order. The map is wrapped as unmodifiable
	 * because one static instance is shared.
	 */
	private static final Map<String, Boolean> CHOICE_MAP = createChoiceMap();

	private static Map<String, Boolean> createChoiceMap()
	{
		final Map<String, Boolean> choices = new LinkedHashMap<String, Boolean>();
		choices.put(SlProjectResources.getString("ui.button.yes"), true);
		choices.put(SlProjectResources.getString("ui.button.no"), false);
		return Collections.unmodifiableMap(choices);
	}

	private final ComponentBuilder fForm;

	/**
	 * The form is used only as the parent component for the warning dialog.
	 */
	public SuccessfullyLoadedProjectValidator(ComponentBuilder form)
	{
		fForm = form;
	}

	@Override
	public void validate(final ProjectHierarchy hierarchy) throws ProjectException
	{

		final Collection<File> unsuccessfullyLoadedProjectRoots = hierarchy.getUnsuccessfullyLoadedProjectRoots();
		// The short-circuit shows the dialog only when at least one root failed to load. An empty
		// collection passes silently.
		if(!unsuccessfullyLoadedProjectRoots.isEmpty() && !userDecidesToContinue(unsuccessfullyLoadedProjectRoots))
		{
			throw new AbortProjectExportException();
		}
	}

	/**
	 * Shows a blocking dialog, so it is declared NotEDT, as is the worker thread that runs the
	 * export.
	 */
	@ThreadCheck(access = NotEDT.class)
	private boolean userDecidesToContinue(final Collection<File> unsuccessfullyLoadedProjectRoots)
	{
		final String message = createMessageFrom(unsuccessfullyLoadedProjectRoots);
		return HTMLMessageDialog.showDialog(
				TITLE,
				message,
				HTMLMessageDialog.Type.WARNING,
				CHOICE_MAP,
				DEFAULT_ANSWER_ON_CLOSE,
				fForm.getComponent());
	}

	private static String createMessageFrom(final Collection<File> unsuccessfullyLoadedProjectRoots)
	{
		final Collection<String> projectNames =
				ListTransformer.transform(
						unsuccessfullyLoadedProjectRoots,
						new SafeTransformer<File, String>(){
							@Override
							public String transform(File input)
							{
								try
								{
									// A canonical path is preferred for display. On failure the
									// error is logged and the raw path is used, so one bad path
									// cannot stop the warning.
									return input.getCanonicalPath();
								}
								catch(IOException | SecurityException e)
								{
									ProjectExceptionHandler.logException(e);
									return input.getPath();
								}
							}
						});

		final String result;
		// With one root, its path fills the singular message. With more, the paths are joined by
		// newlines, so roots /a and /b give "/a\n/b" in the plural message.
		if(projectNames.size() == 1)
			result = SlProjectResources.getString("interface.project.shareComponents.LoadedProjectValidator.warning.messageOneProject", projectNames.iterator().next());
		else
			result = SlProjectResources.getString("interface.project.shareComponents.LoadedProjectValidator.warning.messageMoreProjects", StringUtils.join(projectNames, '\n'));

		return result;
	}
}
