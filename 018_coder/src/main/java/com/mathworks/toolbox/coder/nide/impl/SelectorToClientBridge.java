/*
 * Turns selection events from a Selector into SelectionContext callbacks for a SelectionClient.
 * The constructor subscribes to the selector. Call-site selections become info-location selections
 * resolved through the IDE's code info model, and function and file selections become artifact
 * selections. Error selections go to the subclass's handleErrorSelection, and variable selections
 * are dropped. Until init stores a callback, location and artifact selections are discarded, while
 * error selections still reach the subclass. handleSelection accepts every incoming selection
 * without acting on it.
 */
package com.mathworks.toolbox.coder.nide.impl;

import com.mathworks.toolbox.coder.app.ide.CallSiteSelectionEvent;
import com.mathworks.toolbox.coder.app.ide.ErrorSelectionEvent;
import com.mathworks.toolbox.coder.app.ide.FileSelectionEvent;
import com.mathworks.toolbox.coder.app.ide.FunctionSelectionEvent;
import com.mathworks.toolbox.coder.app.ide.SelectionAdapter;
import com.mathworks.toolbox.coder.app.ide.Selector;
import com.mathworks.toolbox.coder.app.ide.VariableSelectionEvent;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.FunctionScopedKey;
import com.mathworks.toolbox.coder.nide.LocationTree;
import com.mathworks.toolbox.coder.nide.MappedInfoLocation;
import com.mathworks.toolbox.coder.nide.NideArtifact;
import com.mathworks.toolbox.coder.nide.NideSourceArtifact;
import com.mathworks.toolbox.coder.nide.SelectionClient;
import com.mathworks.toolbox.coder.nide.SelectionContext;
import com.mathworks.util.ParameterRunnable;

import java.io.File;

public abstract class SelectorToClientBridge implements SelectionClient {

    private final Selector fSelector;
    private final CoderNideFacade fIdeBridge;
    /**
     * Null until init runs; both redispatch and showFile check it before sending anything.
     */
    private ParameterRunnable<SelectionContext> fSelectionCallback;

    public SelectorToClientBridge(final Selector selector,
                                  final CoderNideFacade cideBridge) {
        fSelector = selector;
        fIdeBridge = cideBridge;

        fSelector.addSelectionListener(new SelectionAdapter() {
            @Override
            protected void onVariableSelected(final VariableSelectionEvent event) {
                //variable selections are ignored
            }

            @Override
            protected void onCallSiteSelected(final CallSiteSelectionEvent event) {
                // The call site is both the lookup key and, through its position, the point to
                // select.
                redispatch(event.getCallSite(), event.getCallSite().getPosition());
            }

            @Override
            protected void onFunctionSelected(final FunctionSelectionEvent event) {
                showFile(event.getFile());
            }

            @Override
            protected void onFileSelected(final FileSelectionEvent event) {
                showFile(event.getFile());
            }

            @Override
            protected void onErrorSelected(final ErrorSelectionEvent event) {
                handleErrorSelection(event.getSelectedValue());
            }
        });
    }

    /**
     * Receives every error selection whether or not init has run.
     */
    protected abstract void handleErrorSelection(BuildError selectedValue);

    private <T extends FunctionScopedKey<?>> void redispatch(final T key,
                                                             final int selectPosition) {
        // The client is notified only when the callback is set and the key resolves to a mapped
        // location; otherwise the event is dropped without notice.
        if (fSelectionCallback != null) {
            final MappedInfoLocation<T> location = keyToLocation(key, selectPosition);
            if (location != null) {
                fSelectionCallback.run(SelectionContext.infoLocationSelection(location));
            }
        }
    }

    private <T extends FunctionScopedKey<?>> MappedInfoLocation<T> keyToLocation(final T key,
                                                                                 final int position) {
        // The artifact is found through the file of the key's function, and only source artifacts
        // carry location trees.
        final NideArtifact artifact = fIdeBridge.getIde().getArtifactForFile(key.getFunction().getFile());
        if (artifact != null && artifact.isSourceArtifact()) {
            final LocationTree<T> locationTree =
                    fIdeBridge.getIde().getCodeInfoModel().getLocations((NideSourceArtifact) artifact, (Class<T>)key.getClass());
            if (locationTree != null) {
                // Picks the narrowest mapped location for the given position; a null result
                // suppresses the callback.
                return locationTree.getNarrowestLocationMapped(position);
            }
        }
        return null;
    }

    private void showFile(final File fileToShow) {
        if (fSelectionCallback != null) {
            // The artifact lookup result for the file is passed into the context as it comes back.
            final SelectionContext context = SelectionContext.artifactSelection(
                    fIdeBridge.getIde().getArtifactForFile(fileToShow));
            fSelectionCallback.run(context);
        }
    }

    @Override
    public void init(final ParameterRunnable<SelectionContext> callback) {
        // Replaces any earlier callback; later selections go only to this one.
        fSelectionCallback = callback;
    }

    @Override
    public boolean handleSelection(final SelectionContext selection) {
        // Reports every selection as handled without acting on it.
        return true;
    }
}
