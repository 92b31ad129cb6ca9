/*
 * Supplies a single string used as the startup file description.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization;

public interface AlternativeDescriptionsProvider {
    String getStartupFileDescription();
}
