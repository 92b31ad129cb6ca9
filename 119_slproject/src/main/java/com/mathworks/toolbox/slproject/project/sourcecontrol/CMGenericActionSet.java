/*
 * Collects the custom widget models that a CM interactor builds and tells registered listeners
 * whenever those models change. The store is created with a callback that broadcasts to the
 * listeners, and generateActionSet also broadcasts once after the interactor has built its
 * actions. Listeners therefore hear of both store-driven changes and the build itself. Callers
 * read the models back through visitModels, and dispose releases the store.
 */
package com.mathworks.toolbox.slproject.project.sourcecontrol;

import com.mathworks.cmlink.util.internalapi.InternalCMInteractor;
import com.mathworks.toolbox.slproject.project.sourcecontrol.customization.CustomizationWidgetModelFactory;
import com.mathworks.toolbox.slproject.project.sourcecontrol.customization.WidgetModelStore;
import com.mathworks.util.Disposable;
import com.mathworks.util.collections.CopyOnWriteList;

import java.util.Collection;

// These are the actions for the generic CM adapter only
public class CMGenericActionSet implements Disposable {

    private final InternalCMInteractor fCMInteractor;
    private final Collection<Listener> fListeners = new CopyOnWriteList<Listener>();
    private final WidgetModelStore fWidgetModelStore;

    public CMGenericActionSet(final InternalCMInteractor cmInteractor) {
        fWidgetModelStore  = new WidgetModelStore(new Runnable() {
            public void run() {
                broadCastChange();
            }
        });
        fCMInteractor = cmInteractor;
    }

    public InternalCMInteractor getCMAdapter() {
        return fCMInteractor;
    }

    public void generateActionSet() {
        fCMInteractor.buildCustomActions(new CustomizationWidgetModelFactory(fWidgetModelStore));
        broadCastChange();
    }

    public void visitModels(WidgetModelStore.SortOrder sortOrder, final WidgetModelStore.ModelVisitor visitor) {
        fWidgetModelStore.visitModels(sortOrder, visitor);
    }

    /**
     * Runs on whichever thread triggered the change, whether a generateActionSet caller or the
     * store callback.
     */
    private void broadCastChange() {
        for (final Listener listener : fListeners) {
            listener.widgetModelsChanged();
        }
    }

    public void add(Listener listener) {
        fListeners.add(listener);
    }

    public void remove(Listener listener) {
        fListeners.remove(listener);
    }

    /**
     * Only the store is disposed; listeners added with add stay registered until remove is called.
     */
    public void dispose() {
        fWidgetModelStore.dispose();
    }

    public interface Listener {
        void widgetModelsChanged();
    }
}
