/*
 * Supplies a collection of Boolean feature flags from one extension.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization;

import java.util.Collection;

public interface FeatureFlagProvider {
    public Collection<Boolean> provide();
}
