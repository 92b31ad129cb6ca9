/*
 * A syntax text pane for the editor that makes each content type resolve to an editor kit from the
 * editor package, and that routes drag-and-drop between desktop file drops, standalone file drops
 * and the caret's own drag handling. getEditorKitForContentType looks up a kit; when the kit is
 * absent or comes from elsewhere, it registers a replacement through registerEditorKit and looks
 * it up again. Kit classes are loaded by name on first use and cached in static fields shared by
 * every pane. The pane is the listener of its own drop target and pins that target so
 * setDropTarget cannot swap it.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.MWCaret;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.Action;
import javax.swing.text.EditorKit;

import org.netbeans.editor.BaseKit;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.SettingsAdapter;

final class EditorSyntaxTextPane extends SyntaxTextPane implements DropTargetListener, EditorSTPInterface
{
    /**
     * Built during field initialization, before the constructor body runs, with this pane as both
     * the component and the listener.
     */
    private DropTarget fThisDropTarget = new DropTarget(this, this);

    /**
     * Each of these is filled from classForName the first time it is needed and reused by every
     * pane afterwards.
     */
    static Class mwKitClass;
    static Class editorJavaKitClass;
    static Class editorHTMLKitClass;
    static Class editorCPPKitClass;
    static Class editorXMLKitClass;

    public EditorSyntaxTextPane()
    {
        super(true);
        setDropTarget(fThisDropTarget);
        setName("EditorTextPane");
        getAccessibleContext().setAccessibleName(EditorApplication.intlString("editor.acc.pane"));
    }

    public void setValue(EditorKit kit, String valueName, final Object value)
    {
        // Settings are applied against the MWKit class rather than the kit passed in, which this
        // method does not read.
        SettingsAdapter.setValue(this, mwKitClass == null ? (mwKitClass = classForName("com.mathworks.widgets.text.MWKit")) : mwKitClass, valueName, value);
    }

    public void setColoring(EditorKit kit, String tokenName, final Coloring coloring)
    {
        SettingsAdapter.setColoring(this, mwKitClass == null ? (mwKitClass = classForName("com.mathworks.widgets.text.MWKit")) : mwKitClass, tokenName, coloring);
    }

    public void setMSyntaxColor(String colorName, Color c, boolean resetExisting)
    {
        super.setMSyntaxColor(colorName, c, resetExisting);
    }

    public void setMSyntaxHighlightingEnabled(final boolean enabledState, final boolean forceIt)
    {
        super.setMSyntaxHighlightingEnabled(enabledState, forceIt);
    }

    /**
     * Any kit that is missing or comes from outside this package is replaced with the editor's own
     * kit, and the lookup is repeated. A type not listed registers a plain kit under the
     * requested type. classForName throws NoClassDefFoundError, an Error, so
     * the catch below does not take it.
     */
    public EditorKit getEditorKitForContentType(String type)
    {
        EditorKit kit = superGetEditorKitForContentType(type);
        // The check uses the kit's runtime class and a prefix match, so a kit from any subpackage
        // of the editor package also passes.
        if (kit == null || !kit.getClass().getPackage().getName().startsWith("com.mathworks.mde.editor")) {
            try {
                if (type.equals("text/m-MATLAB")) {
                    registerEditorKit("text/m-MATLAB", new EditorMKit());
                } else if (type.equals("text/java-MATLAB")) {
                    // newInstance's checked exceptions, and a ClassCastException, land in the
                    // catch below, so the type falls back to a plain kit.
                    registerEditorKit("text/java-MATLAB", (EditorKit) (editorJavaKitClass == null ? (editorJavaKitClass = classForName("com.mathworks.mde.editor.EditorJavaKit")) : editorJavaKitClass).newInstance());
                } else if (type.equals("text/html-MATLAB")) {
                    registerEditorKit("text/html-MATLAB", (EditorKit) (editorHTMLKitClass == null ? (editorHTMLKitClass = classForName("com.mathworks.mde.editor.EditorHTMLKit")) : editorHTMLKitClass).newInstance());
                } else if (type.equals("text/c-MATLAB")) {
                    registerEditorKit("text/c-MATLAB", (EditorKit) (editorCPPKitClass == null ? (editorCPPKitClass = classForName("com.mathworks.mde.editor.EditorCPPKit")) : editorCPPKitClass).newInstance());
                } else if(type.equals("text/xml-MATLAB")){
                    registerEditorKit("text/xml-MATLAB", (EditorKit) (editorXMLKitClass == null ? (editorXMLKitClass = classForName("com.mathworks.mde.editor.EditorXMLKit")) : editorXMLKitClass).newInstance());
                } else {
                    registerEditorKit(type, new EditorPlainKit());
                }
            } catch (Exception e) {
                registerEditorKit(type, new EditorPlainKit());
            }
            // Reading back through the superclass returns the instance just registered, the same
            // one later lookups will see.
            kit = superGetEditorKitForContentType(type);
        }
        return kit;
    }

    public final void registerEditorKit(String contentType, EditorKit editorKit)
    {
        // The kit's class is recorded for the content type before the instance is set, so both
        // mappings exist for the type.
        addKit(contentType, editorKit.getClass());
        setEditorKitForContentType(contentType, editorKit);
    }

    public void setDataTipsEnabled(boolean enableDataTips)
    {
    	BaseKit kit = (BaseKit) getEditorKit();
    	// A kit without this named action is left alone, and setEnabled runs only when the state
    	// would actually change.
    	Action actionToEnable = kit.getActionByName("build-tool-tip");
    	if ((actionToEnable != null) && (actionToEnable.isEnabled() != enableDataTips)) {
    		actionToEnable.setEnabled(enableDataTips);
    	}
    }

    private DropTargetListener getCaretDropTargetListener()
    {
        // Returns null unless the caret is an MWCaret; every drag handler below checks for null
        // before delegating.
        DropTargetListener dropListener = null;
        if (getCaret() instanceof MWCaret) {
            dropListener = ((MWCaret) getCaret()).getDropTargetListener();
        }
        return dropListener;
    }

    //DropTargetListener interface methods.
    public void dragEnter(DropTargetDragEvent event)
    {
        // File-list drags are accepted as copy and never reach the caret listener; drags of other
        // flavors are neither accepted nor rejected here.
        if (event.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor)) {
            event.acceptDrag(DnDConstants.ACTION_COPY);
        } else if (event.isDataFlavorSupported(DataFlavor.stringFlavor) && getCaretDropTargetListener() != null) {
            getCaretDropTargetListener().dragEnter(event);
        }
    }

    public void drop(DropTargetDropEvent event)
    {
        boolean dropHandled = false;

        if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            // The desktop's drop target for the editor group is found by the group's title; when
            // it exists, it takes the drop and nothing else runs.
            DropTarget dropTarget = EditorApplication.getParentDesktop().getGroupDropTarget(EditorGroup.getInstance().getTitle());
            if(dropTarget != null){
                dropTarget.drop(event);
                dropHandled = true;
            }
        }

        // Next the standalone handler gets the drop. If it reports the drop unprocessed, the caret
        // listener takes it; with no listener, the drop is rejected.
        if (!dropHandled && !com.mathworks.mde.editor.EditorStandaloneDropTargetListener.processFileDrop(event)) {
            if (getCaretDropTargetListener() != null) {
                    getCaretDropTargetListener().drop(event);
            } else {
                event.rejectDrop();
            }
        }
    }

    public void dragExit(DropTargetEvent event)
    {
        if (getCaretDropTargetListener() != null) {
            getCaretDropTargetListener().dragExit(event);
        }
    }

    public void dragOver(DropTargetDragEvent event)
    {
        // File-list drags bypass the caret listener here and in dropActionChanged, leaving the
        // copy acceptance from dragEnter in place.
        if (getCaretDropTargetListener() != null && !event.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor)) {
            getCaretDropTargetListener().dragOver(event);
        }
    }

    public void dropActionChanged(DropTargetDragEvent event)
    {
        if (getCaretDropTargetListener() != null && !event.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor)) {
            getCaretDropTargetListener().dropActionChanged(event);
        }
    }

    // Always keeps this pane's own drop target, whatever is passed in.
    public void setDropTarget(DropTarget target)
    {
        super.setDropTarget(fThisDropTarget);
    }

    /**
     * Example: a name not on the classpath raises NoClassDefFoundError carrying the message of the
     * original ClassNotFoundException, so callers need no throws clause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
