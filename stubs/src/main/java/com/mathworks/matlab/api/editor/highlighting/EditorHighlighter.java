package com.mathworks.matlab.api.editor.highlighting;

import com.mathworks.matlab.api.editor.EditorRegion;

import java.awt.Color;
import java.util.List;

import org.netbeans.editor.BaseDocument;

/*
 * Stand-in for the host editor's interface
 * com.mathworks.matlab.api.editor.highlighting.EditorHighlighter (in no part): a set of regions of
 * a document painted in one colour while enabled. Called members only.
 */
public interface EditorHighlighter {
    void setDocument(BaseDocument document);

    void initialize();

    void removeRegions(List<EditorRegion> regions, boolean updateImmediate);

    boolean isEnabled();

    void addListener(HighlighterUpdateListener listener);

    void removeListener(HighlighterUpdateListener listener);

    List<EditorRegion> getEditorRegions();

    Color getHighlightColor();

    void dispose();

    /** Told when a highlighter's regions, colour or state change. */
    interface HighlighterUpdateListener {
        void highlightsUpdated();
    }
}
