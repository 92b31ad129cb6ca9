package com.mathworks.wizard;

import com.mathworks.wizard.resources.WizardResourceKey;

/**
 * Looks up the text of a wizard resource key, with its arguments filled in.
 */
public interface ResourceRetriever {

    String getResource(WizardResourceKey key, Object... arguments);
}
