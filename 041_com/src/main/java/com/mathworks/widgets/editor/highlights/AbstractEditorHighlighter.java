/*
 * Base for a highlighter that keeps a list of editor regions over a document, a highlight color
 * and an enabled flag, and tells its registered listeners after each change to the regions, the
 * color or the enabled state. Regions are created against whatever document setDocument last set,
 * so setDocument must come before addRegion(int, int). Subclasses turn the highlighter on and off
 * and change its color through the protected setters. They release their own resources in
 * doDispose, which dispose runs before it disposes the regions and drops the listeners.
 */
package com.mathworks.widgets.editor.highlights;

import com.mathworks.matlab.api.editor.EditorRegion;
import com.mathworks.matlab.api.editor.highlighting.EditorHighlighter;
import com.mathworks.widgets.editor.EditorRegionImpl;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;

public abstract class AbstractEditorHighlighter implements EditorHighlighter
{
    private final List<HighlighterUpdateListener> fListeners = new ArrayList<HighlighterUpdateListener>();
    private final List<EditorRegion> fRegions = new ArrayList<EditorRegion>();

    private BaseDocument fDocument;
    private boolean fIsEnabled;
    private Color fColor;

    public AbstractEditorHighlighter(Color theColor)
    {
        Validate.notNull(theColor, "The Color should not be null");
        fColor = theColor;
    }

    @Override
    public final void setDocument(BaseDocument theDoc)
    {
        fDocument = theDoc;
    }

    protected final BaseDocument getDocument()
    {
        return fDocument;
    }

    /**
     * Wraps the offsets in a region bound to the current document, which is null if setDocument
     * was never called, and stores it through the protected overload so that listeners are
     * notified once.
     */
    public EditorRegion addRegion(int theStartOffset, int theEndOffset)
    {
        EditorRegion region = EditorRegionImpl.createEditorRegion(fDocument, theStartOffset, theEndOffset);
        return addRegion(region);
    }

    protected EditorRegion addRegion(EditorRegion region)
    {
        fRegions.add(region);
        fireUpdate();
        return region;
    }

    public void removeRegion(EditorRegion theRegion)
    {
        // Always notifies listeners at once; removing a region that is not held changes nothing
        // but still fires an update.
        removeRegions(Arrays.asList(theRegion), true);
    }

    @Override
    public void removeRegions(List<EditorRegion> theRegions, boolean updateImmediate)
    {
        // removeAll drops every occurrence of each given region; with updateImmediate false the
        // caller takes on the job of telling listeners.
        fRegions.removeAll(theRegions);
        if (updateImmediate)
        {
            fireUpdate();
        }
    }

    protected final void setEnabled(boolean theIsEnabled)
    {
        fIsEnabled = theIsEnabled;
        fireUpdate();
    }

    @Override
    public final boolean isEnabled()
    {
        return fIsEnabled;
    }

    @Override
    public final void addListener(HighlighterUpdateListener theListener)
    {
        fListeners.add(theListener);
    }

    @Override
    public final void removeListener(HighlighterUpdateListener theListener)
    {
        fListeners.remove(theListener);
    }

    private void fireUpdate()
    {
        for (HighlighterUpdateListener listener : fListeners)
        {
            listener.highlightsUpdated();
        }
    }

    @Override
    public final List<EditorRegion> getEditorRegions()
    {
        return Collections.unmodifiableList(fRegions);
    }

    @Override
    public final Color getHighlightColor()
    {
        return fColor;
    }

    protected final void setHighlightingColor(Color theColor)
    {
        fColor = theColor;
        fireUpdate();
    }

    @Override
    public final void dispose()
    {
        // Subclass cleanup runs first, while the regions and listeners are still in place.
        doDispose();

        //Dispose EditorRegion instances.
        for (EditorRegion region : getEditorRegions())
        {
            region.dispose();
        }

        fListeners.clear();
    }

    /**
     * Disposes the EditorHighlighter instance; subclasses should release any resources here that they have
     * been using.
     */
    protected abstract void doDispose();
}
