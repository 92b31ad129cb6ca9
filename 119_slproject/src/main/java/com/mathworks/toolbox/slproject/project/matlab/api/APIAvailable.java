package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiFeatureFlagProvider;
import com.mathworks.toolbox.slproject.project.prefs.global.FeaturePreference;

import java.util.ArrayList;
import java.util.Collection;

public class APIAvailable
{
    /**
     * Private constructor to prevent instantiation.
     */
    private APIAvailable()
    {
    }
    

	/**
	 * Test to see whether the Simulink Project MATLAB API is available.
	 * The MATLAB API needs to be enabled by either the feature preference
	 * or a provided feature flag.
	 */
	public static boolean isAPIAvailable()
	{
		// Test to see if we have the release feature flag for the API.
		final FeaturePreference pref = new FeaturePreference();
		// Any single TRUE, from the preference or from any OSGi-provided flag, enables the API.
		// FALSE entries never cancel it, and neither do null ones, because contains() tolerates
		// nulls.
		final Collection<Boolean> enabledPreferences = new ArrayList<>();
		enabledPreferences.add(pref.getValue());

        enabledPreferences.addAll(OsgiFeatureFlagProvider.getInstance().provide());
		return enabledPreferences.contains(Boolean.TRUE);
	}
}
