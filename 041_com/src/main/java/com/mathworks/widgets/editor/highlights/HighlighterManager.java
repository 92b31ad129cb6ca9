/*
 * Draws line backgrounds for a set of editor highlighters on one document, at most one of which is
 * expected to be enabled at a time. Each document gets two mark chains and two color-line layers.
 * Lines of the active highlighter's regions that fall inside the base highlighter's first region
 * go to the overlap layer, painted in a multiplied blend of both colors, and the remaining lines
 * go to the plain layer in the active color. Document inserts and removals trigger repaint, which
 * recomputes both line sets; the first insert also initializes every registered highlighter.
 * Highlighter updates are relayed to the manager's own listeners through
 * MJUtilities.runOnEventDispatchThread.
 */
package com.mathworks.widgets.editor.highlights;

import com.mathworks.matlab.api.editor.EditorRegion;
import com.mathworks.matlab.api.editor.highlighting.EditorHighlighter;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.text.ClearableMarkChain;
import com.mathworks.widgets.text.PrintableDocument;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.apache.commons.lang.ArrayUtils;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.DrawContext;
import org.netbeans.editor.DrawLayerFactory;
import org.netbeans.editor.Utilities;

public class HighlighterManager
{
    public static final int VISIBILITY = 2045;

    private static final String PLUGIN_LAYER_NO_CELL_NAME = "EDITOR_HIGHLIGHTER_PLUGIN";
    private static final String PLUGIN_LAYER_CELL_NAME = "EDITOR_HIGHLIGHTER_PLUGIN_WITH_CODE_SECTION_OVERLAP";

    private BaseDocument fDocument;
    private ClearableMarkChain fBaseLayerOverlapMarkChain;
    private ClearableMarkChain fActiveHighlighterMarkChain;
    /**
     * Line sets last handed to updateLines for each mark chain; each repaint passes them in with
     * the new set and keeps the result, and they are reset to null when the document changes.
     */
    private int[] fPreviousActiveHighlighterLines;
    private int[] fPreviousOverlappingLines;
    private final List<EditorHighlighter> fHighlighters = new ArrayList<EditorHighlighter>();
    private List<EditorHighlighter.HighlighterUpdateListener> fHighlighterListeners = new ArrayList<EditorHighlighter.HighlighterUpdateListener>();
    private EditorHighlighter.HighlighterUpdateListener fHighlighterUpdateListener = createHighlighterUpdateListener();
    /**
     * Until setBaseHighlighter is called this is a dummy with no regions, so repaint puts no line
     * in the overlap set.
     */
    private EditorHighlighter fBaseHighlighter = createDummyHighlighter();
    private boolean fAutomaticallyRepainting = true;
    private final DocumentListener fDocumentChangeListener = createDocumentChangeListener();
    /**
     * Becomes true on the first insert into a document; before that, added highlighters are stored
     * but are neither given a document nor initialized.
     */
    private boolean fHasInitializedHighlighters = false;

    public HighlighterManager(BaseDocument baseDoc)
    {
        setDocument(baseDoc);
    }

    /**
     * A null document is ignored. Otherwise the change listener leaves the old document, the
     * remembered line sets are cleared because they describe the old document, and fresh mark
     * chains and layers are set up on the new one. Highlighters get the new document here only if
     * they were already initialized; otherwise that happens on the first insert.
     */
    public final void setDocument(final BaseDocument baseDoc)
    {
        if (baseDoc != null)
        {
            documentCleanup();
            fDocument = baseDoc;
            fPreviousActiveHighlighterLines = null;
            fPreviousOverlappingLines = null;
            updateDocument();
            if (fHasInitializedHighlighters)
            {
                for (EditorHighlighter highlighter : fHighlighters)
                {
                    highlighter.setDocument(fDocument);
                }
            }
        }
    }

    private void updateDocument()
    {
        configureDrawingLayers();
        fDocument.addDocumentListener(fDocumentChangeListener);
    }

    private DocumentListener createDocumentChangeListener()
    {
        return new DocumentListener()
        {
            public void insertUpdate(DocumentEvent theDocEvent)
            {
                // Highlighters are initialized before the repaint below reads their regions.
                if (!fHasInitializedHighlighters)
                {
                    initializeHighlighters();
                }

                if (fAutomaticallyRepainting)
                {
                    repaint();
                }
            }

            // Removals repaint too, but they never trigger initialization.
            public @Override void removeUpdate(DocumentEvent theDocEvent)
            {
                if (fAutomaticallyRepainting)
                {
                    repaint();
                }
            }

            public @Override void changedUpdate(DocumentEvent theDocEvent)
            {
                //no-op
            }
        };
    }

    private void initializeHighlighters()
    {
        for (EditorHighlighter highlighter : fHighlighters)
        {
            initializeHighlighter(highlighter);
        }
        fHasInitializedHighlighters = true;
    }

    private void initializeHighlighter(EditorHighlighter highlighter)
    {
        highlighter.setDocument(fDocument);
        highlighter.initialize();
    }

    /**
     * repaint uses only the first region of this highlighter, as the band of lines that get the
     * blended color.
     */
    public void setBaseHighlighter(final EditorHighlighter theInvisibleHighlighter)
    {
        fBaseHighlighter = theInvisibleHighlighter;
        repaint();
    }

    /**
     * Each RGB channel of the base color is scaled by the matching channel of the active color.
     * With no enabled highlighter the active color is the dummy's white, so the result is about
     * the base color.
     */
    private Color getCompositeColor()
    {
        Color foregroundColor = getActiveHighlighter().getHighlightColor();
        Color backgroundColor = fBaseHighlighter.getHighlightColor();
        return new Color(getMultiplyEffect(backgroundColor.getRed(), foregroundColor.getRed()),
                         getMultiplyEffect(backgroundColor.getGreen(), foregroundColor.getGreen()),
                         getMultiplyEffect(backgroundColor.getBlue(), foregroundColor.getBlue()));
    }

    /**
     * Multiply blend of one channel, truncated to int: an under value of 200 and a top value of
     * 128 give 200/255 * 128/255 * 255 ≈ 100.4, so 100. A top value of 0 always gives 0.
     */
    private static int getMultiplyEffect(int theUnderColorComponent, int theTopColorComponent)
    {
        //Java doesn't have a composite that is a multiply composite.
        final float alpha1 = 1;//is always fully opaque
        float alpha2 = theTopColorComponent / 255.0f;
        float intensity1 = theUnderColorComponent / 255.0f;
        return (int)((alpha1 * intensity1 * alpha2) * 255.0f);
    }

    private EditorHighlighter.HighlighterUpdateListener createHighlighterUpdateListener()
    {
        return new EditorHighlighter.HighlighterUpdateListener()
        {
            // Any highlighter's update is relayed to the manager's listeners as one Runnable
            // handed to MJUtilities.runOnEventDispatchThread; the manager itself does not repaint
            // here.
            public void highlightsUpdated()
            {
                MJUtilities.runOnEventDispatchThread(new Runnable()
                {
                    public void run()
                    {
                        for (final EditorHighlighter.HighlighterUpdateListener listener : fHighlighterListeners)
                        {
                            listener.highlightsUpdated();
                        }
                    }
                });
            }
        };
    }

    /**
     * Rebuilds the list of enabled highlighters on each call. When none is enabled, a new dummy is
     * returned, and its empty region list puts no line into either set.
     */
    private EditorHighlighter getActiveHighlighter()
    {
        List<EditorHighlighter> activeHighlighters = new ArrayList<EditorHighlighter>();
        for (EditorHighlighter highlighter : fHighlighters)
        {
            if (highlighter.isEnabled())
            {
                activeHighlighters.add(highlighter);
            }
        }

        // With assertions off and several highlighters enabled, the first one added wins.
        assert (activeHighlighters.size() <= 1) : "There should only be, at most, one active EditorHighlighter";

        return activeHighlighters.isEmpty() ? createDummyHighlighter() : activeHighlighters.get(0);
    }

    private static EditorHighlighter createDummyHighlighter()
    {
        return new EditorHighlighter()
        {
            public EditorRegion addRegion(int theStartOffset, int theEndOffset)
            {
                return null;
            }

            public void removeRegion(EditorRegion theRegion)
            {
            }

            @Override
            public void removeRegions(List<EditorRegion> theRegions, boolean updateImmediate)
            {
            }

            @Override
            public boolean isEnabled()
            {
                return false;
            }

            @Override
            public void addListener(EditorHighlighter.HighlighterUpdateListener theListener)
            {
            }

            @Override
            public void removeListener(EditorHighlighter.HighlighterUpdateListener theListener)
            {
            }

            @Override
            public List<EditorRegion> getEditorRegions()
            {
                return Collections.emptyList();
            }

            @Override
            public Color getHighlightColor()
            {
                return Color.WHITE;
            }

            @Override
            public void dispose()
            {

            }

            @Override
            public void setDocument(BaseDocument theDocument)
            {

            }

            @Override
            public void initialize()
            {

            }
        };
    }

    /**
     * When this is off, document edits no longer repaint; setBaseHighlighter repaints regardless.
     */
    public void setAutomaticallyRepainting(boolean turnOn)
    {
        fAutomaticallyRepainting = turnOn;
    }

    public static int[] expandToLines(BaseDocument document, EditorRegion region)
    {
        int start = region.getStart();
        int end = region.getEnd();
        int startLine;
        int endLine;
        try
        {
            startLine = Utilities.getLineOffset(document, start);
            endLine = Utilities.getLineOffset(document, end);
        }
        catch (BadLocationException e)
        {
            throw new RuntimeException(e);
        }
        int[] highlighterLines = new int[endLine - startLine + 1];
        for (int i = 0; i < highlighterLines.length; i++)
        {
            highlighterLines[i] = startLine + i;
        }
        return highlighterLines;
    }

    /**
     * Recomputes both line sets from scratch and lets PrintableDocument.updateLines reconcile them
     * with the previous sets held in the mark chains.
     */
    private void repaint()
    {
        List<Integer> activeHighlighterLines = new ArrayList<Integer>();
        List<Integer> overlappingLines = new ArrayList<Integer>();
        List<EditorRegion> baseEditorRegions = fBaseHighlighter.getEditorRegions();
        // The base range stays -1..-1 when there is no base region, and the baseRegion != null
        // check then keeps every line out of the overlap set.
        EditorRegion baseRegion = baseEditorRegions.isEmpty() ? null : baseEditorRegions.get(0);
        //get line of base highlighter, common across all lines
        int baseStartLine = -1;
        int baseEndLine = -1;
        if (baseRegion != null)
        {
            try
            {
                baseStartLine = Utilities.getLineOffset(fDocument, baseRegion.getStart());
                baseEndLine = Utilities.getLineOffset(fDocument, baseRegion.getEnd());
            }
            catch (BadLocationException e)
            {
                throw new RuntimeException(e);
            }
        }

        List<EditorRegion> invalidRegions = new ArrayList<EditorRegion>();
        // Each line of a valid region goes into exactly one set: overlap if it lies within the
        // base region's lines, active otherwise. A line covered by two active regions is added
        // twice.
        for (EditorRegion region : getActiveHighlighter().getEditorRegions())
        {
            if (region.isValid())
            {
                int[] potentialHighlighterLines = expandToLines(fDocument, region);
                for (int line : potentialHighlighterLines)
                {
                    if (baseRegion != null && line >= baseStartLine && line <= baseEndLine)
                    {
                        overlappingLines.add(line);
                    }
                    else
                    {
                        activeHighlighterLines.add(line);
                    }
                }
            }
            else
            {
                // Regions that are no longer valid are collected here and removed after the loop
                // over the highlighter's region list.
                invalidRegions.add(region);
            }
        }
        // updateImmediate is false, so this cleanup fires no highlighter update.
        // getActiveHighlighter is called again here and, with a single enabled highlighter,
        // returns the same one.
        getActiveHighlighter().removeRegions(invalidRegions, false);

        if (fBaseLayerOverlapMarkChain != null)
        {
            // The document must be a PrintableDocument here, or the cast throws
            // ClassCastException; the returned array becomes the previous set for the next call.
            fPreviousOverlappingLines = ((PrintableDocument)fDocument).updateLines(fPreviousOverlappingLines, convertListToArray(overlappingLines), fBaseLayerOverlapMarkChain);
        }
        if (fActiveHighlighterMarkChain != null)
        {
            fPreviousActiveHighlighterLines = ((PrintableDocument)fDocument).updateLines(fPreviousActiveHighlighterLines, convertListToArray(activeHighlighterLines), fActiveHighlighterMarkChain);
        }
    }

    private static int[] convertListToArray(List<Integer> toConvert)
    {
        return ArrayUtils.toPrimitive(toConvert.toArray(new Integer[toConvert.size()]));
    }

    public void addHighlighterUpdateListener(EditorHighlighter.HighlighterUpdateListener theListener)
    {
        fHighlighterListeners.add(theListener);
    }

    /**
     * The manager listens to every added highlighter. One added after the first insert is given
     * the document and initialized at once.
     */
    public void addHighlighter(EditorHighlighter highlighter)
    {
        fHighlighters.add(highlighter);
        highlighter.addListener(fHighlighterUpdateListener);
        if (fHasInitializedHighlighters)
        {
            initializeHighlighter(highlighter);
        }
    }

    private void configureDrawingLayers()
    {
        //This mark-chain maintains information about the highlighter lines of code section cells
        fBaseLayerOverlapMarkChain = new ClearableMarkChain(fDocument, PLUGIN_LAYER_CELL_NAME);

        //This mark-chain maintains information about the highlighter lines
        fActiveHighlighterMarkChain = new ClearableMarkChain(fDocument, PLUGIN_LAYER_NO_CELL_NAME);

        //The order here is very important, the first layer will be drawn first, than the second layer over
        //it.
        DrawLayerFactory.ColorLineLayer backgroundLayer = new DrawLayerFactory.ColorLineLayer(PLUGIN_LAYER_CELL_NAME)
        {
            // The color is computed on each draw, so color changes show without rebuilding the
            // layer.
            protected Coloring getColoring(DrawContext context)
            {
                return new Coloring(null, null, getCompositeColor());
            }
        };
        DrawLayerFactory.ColorLineLayer foregroundLayer = new DrawLayerFactory.ColorLineLayer(PLUGIN_LAYER_NO_CELL_NAME)
        {
            protected Coloring getColoring(DrawContext context)
            {
                return new Coloring(null, null, getActiveHighlighter().getHighlightColor());
            }
        };


        // Both layers are added with the same VISIBILITY value.
        fDocument.addLayer(backgroundLayer, VISIBILITY);
        fDocument.addLayer(foregroundLayer, VISIBILITY);
    }

    /**
     * Detaches and disposes every highlighter, drops the manager's listeners, then stops listening
     * to the document. The highlighter list itself and the drawing layers are left as they are.
     */
    public void dispose()
    {
        for (final EditorHighlighter highlighter : fHighlighters)
        {
            highlighter.removeListener(fHighlighterUpdateListener);
            highlighter.dispose();
        }

        fHighlighterListeners.clear();

        documentCleanup();
    }

    /**
     * Does nothing before any document is set, which is the case when the constructor makes its
     * first setDocument call.
     */
    private void documentCleanup()
    {
        if (fDocument != null)
        {
            fDocument.removeDocumentListener(fDocumentChangeListener);
        }
    }
}
