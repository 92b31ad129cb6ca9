package org.netbeans.api.editor.fold;

import java.util.EventListener;

/** Stands in for the NetBeans fold API's FoldHierarchyListener. */
public interface FoldHierarchyListener extends EventListener {
    void foldHierarchyChanged(FoldHierarchyEvent evt);
}
