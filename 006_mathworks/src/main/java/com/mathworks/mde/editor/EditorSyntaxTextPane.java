/*
 * Serves as the editor's text pane. It supplies an editor-package kit for each content type and
 * applies settings and colorings to MWKit for this pane. It is also its own drop target: file
 * lists are opened, through the desktop's group drop target when there is one, and string drags go
 * to the caret's drop listener when the caret is an MWCaret.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.MWCaret;
import com.mathworks.widgets.text.MWKit;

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

final class EditorSyntaxTextPane extends SyntaxTextPane implements DropTargetListener,  EditorSTPInterface
{
    private DropTarget fThisDropTarget = null;
       
    public EditorSyntaxTextPane()
    {
        super(true);
        
        // setDropTarget is called explicitly once fThisDropTarget holds the new target. The
        // override below ignores its argument and always hands this field to the superclass.
        fThisDropTarget = new DropTarget(this, this);
        setDropTarget(fThisDropTarget);
        
        setName("EditorTextPane"); 
        getAccessibleContext().setAccessibleName(EditorApplication.intlString("editor.acc.pane"));
    }
    
    public void setValue(EditorKit kit, String key, Object object)
    {
        SettingsAdapter.setValue(this, MWKit.class, key, object);
    }
    
    public void setColoring(EditorKit kit, String key, Coloring coloring)
    {
        SettingsAdapter.setColoring(this, MWKit.class, key, coloring);
    }
    
    public void setMSyntaxColor(String issueTag, Color color, boolean enable)
    {
        super.setMSyntaxColor(issueTag, color, enable);
    }
    
    public void setMSyntaxHighlightingEnabled(boolean enable, boolean msgType)
    {
        super.setMSyntaxHighlightingEnabled(enable, msgType);
    }
    
    /** Provides the actual glue that allows us to insert our own colors and stuff (since SyntaxTextPane doesn't respect installKitIndentActions)*/
    public  EditorKit getEditorKitForContentType(String type)
    {
        EditorKit newKit;
        
        // A registered kit is kept only when its class is in the com.mathworks.mde.editor package;
        // a missing kit or one from elsewhere is replaced. For example, text/m-MATLAB gets an
        // EditorMKit, and an unlisted type such as text/plain gets an EditorPlainKit.
        if (((newKit = superGetEditorKitForContentType(type)) == null) ||
              !(newKit.getClass().getPackage().getName().startsWith("com.mathworks.mde.editor")))
        {
            try
            {
                // Load-on-launch kind of stuff here...
                if (type.equals("text/m-MATLAB"))
                {
                    registerEditorKit("text/m-MATLAB", new EditorMKit());
                }
                else if (type.equals("text/java-MATLAB"))
                {
                    registerEditorKit("text/java-MATLAB", (EditorKit)EditorJavaKit.class.newInstance());
                }
                else if (type.equals("text/html-MATLAB"))
                {
                    registerEditorKit("text/html-MATLAB", (EditorKit)EditorHTMLKit.class.newInstance());
                }
                else if (type.equals("text/c-MATLAB"))
                {
                    registerEditorKit("text/c-MATLAB", (EditorKit)EditorCPPKit.class.newInstance());
                }
                else if (type.equals("text/xml-MATLAB"))
                {
                    registerEditorKit("text/xml-MATLAB", (EditorKit)EditorXMLKit.class.newInstance());
                }
                else
                {
                    registerEditorKit(type, new EditorPlainKit());
                }
            }
            catch(Exception e)
            {   // Some class couldn't be loaded...  Try a plain kit...
                // If a reflected kit class cannot be instantiated or cast, the type gets a plain
                // kit instead.
                registerEditorKit(type, new EditorPlainKit());
            }
            
            // The kit is read back through the superclass, so the caller receives the instance
            // just registered. Later requests for this type then find an editor-package kit and
            // register nothing.
            newKit = superGetEditorKitForContentType(type);
        }
        
        return newKit;
    }
    
    // Do the heavy lifting of registering a new editor kit with the syntax pane
    public final void registerEditorKit(String type, EditorKit kit)
    {
        Class editorKitClass = kit.getClass();
        
        addKit(type, editorKitClass);
        setEditorKitForContentType(type, kit);
    }
  
    public void setDataTipsEnabled(boolean on)
    {
        // Assumes the current kit is a BaseKit. The tooltip action is toggled only when it exists
        // and its state differs from the request.
        BaseKit curKit = (BaseKit)getEditorKit();
        Action tooltip = curKit.getActionByName("build-tool-tip");
        if (tooltip != null && tooltip.isEnabled() != on) {
            tooltip.setEnabled(on);
        }
    }
    
    
    private DropTargetListener getCaretDropTargetListener()
    {
        DropTargetListener listener = null;
        // The listener is looked up on every call, so a caret swapped in later is used. A caret
        // that is not an MWCaret yields null.
        if (getCaret() instanceof MWCaret)
        {
            listener = ((MWCaret)getCaret()).getDropTargetListener();
        }
        return listener;
    }
    
    /* DropTarget Methods */
    public void dragEnter(DropTargetDragEvent event)
    {
        // File lists are accepted as copies, and strings go to the caret listener. Anything else,
        // including strings when there is no caret listener, is neither accepted nor rejected.
        if (event.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor))
        {
            event.acceptDrag(DnDConstants.ACTION_COPY);
        }
        else if (event.isDataFlavorSupported(DataFlavor.stringFlavor) &&
                  getCaretDropTargetListener() != null)
        {
            getCaretDropTargetListener().dragEnter(event);
        }
    }
    
    public void drop(DropTargetDropEvent event)
    {
        boolean success = false;
        
        if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
        {
            // A file-list drop goes first to the drop target the parent desktop returns for the
            // editor group's title. When there is one, this pane does nothing more with the event.
            DropTarget dt = 
                (EditorApplication.getParentDesktop()).getGroupDropTarget(EditorGroup.getInstance().getTitle());
            if (dt != null) {
                dt.drop(event);
                success = true;
            }
        }
        
        if (!success)
        {
            // Otherwise the shared file handler runs. It returns false only when the drop has no
            // file list, and then the drop goes to the caret listener or is rejected.
            if (!EditorStandaloneDropTargetListener.processFileDrop(event)) 
            {
                if (getCaretDropTargetListener() != null)
                {
                    getCaretDropTargetListener().drop(event);
                }
                else
                {
                    event.rejectDrop();
                }
            }
        }
    }
    
    public void dragExit(DropTargetEvent event)
    {
        if (getCaretDropTargetListener() != null)
        {
            getCaretDropTargetListener().dragExit(event);
        }
    }
    
    public void dragOver(DropTargetDragEvent event)
    {
        // File-list drags are kept away from the caret listener, so only dragEnter and drop decide
        // on them.
        if (getCaretDropTargetListener() != null &&
             !event.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor))
        {
            getCaretDropTargetListener().dragOver(event);
        }
    }
    
    public void dropActionChanged(DropTargetDragEvent event)
    {
        if (getCaretDropTargetListener() != null &&
            !event.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor))
        {
            getCaretDropTargetListener().dropActionChanged(event);
        }
    }
    
    public void setDropTarget(DropTarget dt)
    {
        super.setDropTarget(fThisDropTarget);
    }
}
