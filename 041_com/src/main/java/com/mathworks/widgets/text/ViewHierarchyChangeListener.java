/*
 * Callback interface whose single method receives a ViewHierarchyChangeEvent whenever a watched
 * view hierarchy changes.
 */
package com.mathworks.widgets.text;

import java.util.EventListener;

/**
 * Listener of the ViewHierarchyChangeEvent.
 */
public interface ViewHierarchyChangeListener extends EventListener {

     void viewHierarchyChanged(ViewHierarchyChangeEvent evt);

}
