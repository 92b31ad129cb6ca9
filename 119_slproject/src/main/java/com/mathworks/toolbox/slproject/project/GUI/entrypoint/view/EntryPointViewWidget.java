/*
 * Base class for entry point widgets that redraw when the model changes. The listener built in the
 * constructor forwards every change to updateView. initialize registers that listener and draws
 * once, and dispose unregisters it. Subclasses must call initialize only after their own fields
 * are set, and dispose must run when the widget goes away so the model stops holding and notifying
 * it.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.view;

import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;

public abstract class EntryPointViewWidget implements DisposableComponent {

    private final EntryPointDataModel fEntryPointDataModel;
    private final EventBroadcastingMutableEntryPoint.Listener fListener;

    EntryPointViewWidget(EntryPointDataModel entryPointDataModel) {
        fEntryPointDataModel = entryPointDataModel;
        fListener = new EventBroadcastingMutableEntryPoint.Listener() {
            @Override
            public void changed() { updateView(); }
        };
    }

    protected abstract void updateView();

    protected void initialize() {
        fEntryPointDataModel.add(fListener);
        updateView();
    }

    @Override
    public void dispose() {
        fEntryPointDataModel.remove(fListener);
    }
}
