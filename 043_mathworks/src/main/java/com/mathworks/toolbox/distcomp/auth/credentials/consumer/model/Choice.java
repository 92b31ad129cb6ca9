/*
 * Marks a choice type whose values also act as resource bundle keys.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.consumer.model;

import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;

public interface Choice extends ResourceBundleUtilities.ResourceBundleKey {
}
