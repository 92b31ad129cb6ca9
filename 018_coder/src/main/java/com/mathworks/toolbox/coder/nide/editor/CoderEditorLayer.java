package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.editor.EditorLayer;
import com.mathworks.matlab.api.editor.EditorMessage;
import com.mathworks.matlab.api.editor.EditorMessageBarContributor;
import com.mathworks.matlab.api.editor.highlighting.EditorHighlighterProvider;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.Document;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.netbeans.editor.DrawLayer;
import org.netbeans.editor.ext.ExtEditorUI;

/**
 * A base class for {@link EditorLayer} instances intended for use in Coder for file formats which
 * utilize the document text editor.
 */
public abstract class CoderEditorLayer implements EditorLayer {
    
    /**
     * Determine whether this layer wishes to be associated with a message panel just like the
     * one that exists at the bottom of the MATLAB Editor.  Implementations of this layer which
     * override this method to return {@code true} should also {@link #getMessageBarContributor()
     * provide a MessageBarContributor}.
     * 
     * @return {@code true} if this editor layer implementation maintains and updates messages; 
     *         {@code false} otherwise (by default, {@code false} is returned)
     */
    public boolean supportsMessageBar() {
        // Default is false. When the layer is added through CoderEditorUI, its wrapper reports
        // false regardless until enable has found an integration context and passed it to
        // receiveContext.
        return false;
    }
    
    /**
     * Receive notice that the {@link Document}s backing the editor have changed. 
     * 
     * @param before the previous {@code Document} backing the editor (potentially
     *        {@code null})
     * @param after the new {@code Document} backing the editor
     */
    public void updateDocuments(Document before, Document after) { 
        // Unused by default. 
    }
    
    /**
     * A {@link EditorMessageBarContributor} may be associated with this {@link EditorLayer} to allow
     * for the delivery of messages in a message bar like the one exhibited at the bottom of the
     * MATLAB Editor.  If this method is implemented, {@link #supportsMessageBar()} should also
     * return {@code true}.  The class returned on each call can be persistent or created
     * dynamically as desired by the implementor.
     * @return the {@code EditorMessageBarContributor} or {@code null} if {@link #supportsMessageBar()}
     *         returns {@code false}
     */
    public EditorMessageBarContributor getMessageBarContributor() {
        // Null pairs with the default false from supportsMessageBar. Overriding one of the two
        // without the other leaves them disagreeing. The CoderEditorUI wrapper also returns null
        // while the layer is inactive.
        return null;
    }

    /**
     * This method may only return {@code true} when this {@link EditorLayer}
     * supports highlighting, and if {@code true} then it is required to implement the
     * {@link #getEditorHighlighterProvider()} method.
     * {@inheritDoc}
     */
    public boolean supportsHighlighting() {
        // Default is false. An override returning true must also return a provider from
        // getEditorHighlighterProvider; the wrapper forwards this only after the layer is active.
        return false;
    }

    /**
     * A {@link EditorHighlighterProvider} may be associated with this editor to allow for the use of
     * "blink highlighting" similar to the example of one illustrated in the MATLAB Editor when
     * closing parentheses.  If this method is implemented then {@link #supportsHighlighting()}
     * should also return {@code true}.  The provider returned must remain the same for the lifetime
     * of the layer.
     * @return a maximum of one highlighter when {@link #supportsHighlighting()}
     *         is used and {@code null} otherwise
     */
    public EditorHighlighterProvider getEditorHighlighterProvider() {
        // Null pairs with the default false from supportsHighlighting. An override must hand back
        // the same provider on every call for as long as the layer lives.
        return null;
    }
    
    /**
     * Notification that an editor setting has changed. Does nothing by default.
     * @param settingName the name of the setting or {@code null} to update all settings
     * @param editorUi the editor that intercepted the property change
     */
    public void settingsChanged(String settingName, ExtEditorUI editorUi) {
    }
    
    // END OF ACCESSIBLE METHODS /////////////////////////////////////////////////////////////////
    // BEGIN MODIFIABLE METHODS //////////////////////////////////////////////////////////////////
    
    /**
     * Get the messages at the given position; none by default.
     * @param line the line
     * @param column the column
     * @return the messages at the position
     */
    public @NotNull List<? extends EditorMessage> getMessagesAtPosition(int line, int column) {
        // Never null, as the annotation promises. A new mutable list is returned on each call, so
        // callers may add to it without touching shared state.
        return new LinkedList<EditorMessage>();
    }
    
    /**
     * A collection of entities for drawing of imagery in the editor component.
     * These "draw layers" are added with a priority of 2100.
     * @return the collection of "draw layers" contributed by this layer or {@code null} if no such
     *         layers are desired
     */
    public @Nullable Collection<DrawLayer> getDrawLayers() { return null; }
    
    /**
     * Receive context information from the editor to which this layer is associated. Implementers
     * should incorporate this data into any context associated with the document and operations
     * they provide.
     * @param context the editor context which can be used to coordinate with the outer layer
     * @param bs the backing store for the document
     * @param ui the editor-specific UI bits to allow for setting layout bits if desired
     */
    protected abstract void receiveContext(EditorIntegrationContext context,
                                           BackingStore<Document> bs,
                                           CoderEditorUI ui);
    
    /*******
     * END MODIFIABLE API
     ********/
    
}
