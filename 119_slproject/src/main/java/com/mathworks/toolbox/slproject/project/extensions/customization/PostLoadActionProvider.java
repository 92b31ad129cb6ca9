/*
 * Supplies one Runnable, taking no arguments, for the caller to run.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization;

public interface PostLoadActionProvider {
    Runnable provideAction();
}
