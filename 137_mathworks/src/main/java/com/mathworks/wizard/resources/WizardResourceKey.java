package com.mathworks.wizard.resources;

/**
 * A piece of wizard text: its key in the wizard's resource bundle, and the text itself with its
 * arguments filled in.
 */
public interface WizardResourceKey {

    String getString(Object... arguments);

    String getKey();
}
