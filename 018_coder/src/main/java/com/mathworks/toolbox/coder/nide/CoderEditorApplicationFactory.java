/*
 * Declares a single-method factory that builds a CoderEditorApplication from an editor integration
 * context and a collection of layer providers, leaving the construction to implementations.
 */
package com.mathworks.toolbox.coder.nide;

import com.mathworks.toolbox.coder.nide.editor.CoderEditorApplication;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorLayerProvider;
import com.mathworks.toolbox.coder.nide.editor.EditorIntegrationContext;

import java.util.Collection;

public interface CoderEditorApplicationFactory {
    CoderEditorApplication createCoderEditorApplication(
            EditorIntegrationContext editorContext,
            Collection<CoderEditorLayerProvider> layerProviders
    );
}
