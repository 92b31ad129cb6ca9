package com.mathworks.toolbox.slproject.extensions.dependency.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisOption;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisRequest;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.RequestBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.preferences.instance.AnalysisOptionPreference;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;
import com.mathworks.toolbox.slproject.project.prefs.instance.ProjectInstancePreferenceStorage;

import java.util.EnumMap;
import java.util.Map;

/**
 * A dependency manager decorator which adds analysis options provided by the project preferences.
 * Every visible option that the request does not set itself is taken from the preferences.
 */
public class PreferenceDependencyManager extends DependencyManagerDecorator {
	/**
	 * Holds one preference per analysis option.
	 */
	private final Map<DependencyAnalysisOption, PreferenceItem<Boolean>> fPreferences =
			new EnumMap<DependencyAnalysisOption, PreferenceItem<Boolean>>(DependencyAnalysisOption.class);
	
	public PreferenceDependencyManager(DependencyManager dependencyManager,
			final ProjectInstancePreferenceStorage preferences) {
		super(dependencyManager);
		// Every option gets an entry, so the lookup in analyze never returns null.
		for (final DependencyAnalysisOption option : DependencyAnalysisOption.values()) {
			fPreferences.put(option, new AnalysisOptionPreference(preferences, option));
		}
	}
	
	@Override
	public void analyze(DependencyAnalysisRequest request) throws ProjectException {
		final RequestBuilder builder = new RequestBuilder(request);
		for (final DependencyAnalysisOption option : DependencyAnalysisOption.values()) {
			// An option the request sets explicitly wins over the preference. Hidden options are
			// left as the request has them.
			if (option.isVisible() && !request.isOptionSet(option)) {
				// visible options should be analyzed as specified by the ui
				builder.setOption(option, fPreferences.get(option).getValue());
			}
		}
		// The decorated manager only ever sees the merged request.
		super.analyze(builder.create());
	}
}
