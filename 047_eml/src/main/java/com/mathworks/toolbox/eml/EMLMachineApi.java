/*
 * Tracks one machine's id, script and library flags, debuggable and dirty flags, UI state, option
 * map, and two document lists, active and child. Each setter that changes a flag or the UI state
 * sends a machine-change aspect to every active document through notifyDocumentOfChange. That
 * method also resets the debug arrow when the document is not debugging and, for script machines,
 * re-applies the lock. close closes every active and child document and then has EMLEditorApi drop
 * the machine.
 */
package com.mathworks.toolbox.eml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

/**
 * Holds a machine's state and its documents within the EML editor.
 */
final class EMLMachineApi
{
    private final Integer fId;
    private final boolean fScript;
    private final boolean fLibrary;
    private boolean      fDebuggable;
    private boolean      fDirty;
    private int          fUIState;

    // UI state, dirty and debuggable change flags combined
    private final int ALL_MACHINE_CHANGES = 336;

    private Vector       fActiveDocuments;
    private Vector       fChildDocuments;
    private Map          fOptions;
    
    private void notifyDocumentOfChange(EMLDocumentApi doc, int aspect)
    {
        // A null document is skipped without notice.
        if(doc == null)
            return;
        
        EMLState state = doc.state();
        // Outside debugging, setDebugArrowSilent(0, 0) is applied; when it reports true, bit 0x200
        // is added to the aspect fired.
        if(!state.inDebugging() && state.setDebugArrowSilent(0, 0))
            aspect |= 0x200;
        
        // Script machines re-check editability on every notification, so a document's lock follows
        // the editor's current setting.
        if(fScript)
        {
            if(EMLEditorApi.editorHandle().isScriptEditable())
                state.unlock();
            else
                state.lock();
        }
        state.fireMachineChange(aspect);
    }
    
    void notifyDocumentsOfChange(int aspect)
    {
        Iterator itr = fActiveDocuments.iterator();
        while(itr.hasNext())
            notifyDocumentOfChange((EMLDocumentApi) itr.next(), aspect);
    }
    
    /**
     * The map is created lazily, so callers always get one, empty at first.
     */
    Map getOptions()
    {
        if(fOptions == null)
            clearOptions();
        return fOptions;
    }
    
    /**
     * Allocates the map on first use and then empties it; clearing a new map does nothing.
     */
    void clearOptions()
    {
        if(fOptions == null)
            fOptions = new HashMap();
        fOptions.clear();
    }
    
    void updateOption(String option, Object value)
    {
        if(fOptions == null)
            clearOptions();
        
        // A later put replaces any earlier value under the same option key.
        fOptions.put(option, value);
    }
    
    Integer id()
    {
        return fId;
    }

    boolean isScript()
    {
        return fScript;
    }
    
    boolean isLibrary()
    {
        return fLibrary;
    }
    
    int getUIState()
    {
        return fUIState;
    }
    
    /**
     * Unrecognised names give 0. "debug_pause" depends on the current state: after "build" (3) it
     * becomes 6, as "build_pause" does, otherwise 5. Documents are notified with aspect 16 only
     * when the value actually changes.
     */
    void setUIState(String state)
    {
        int newState = 0;
        
        if(state.equals("idle"))
            newState = 1;
        else if(state.equals("build"))
            newState = 3;
        else if(state.equals("run"))
            newState = 2;
        else if(state.equals("debug_pause"))
        {
            if(fUIState == 3)
                newState = 6;
            else
                newState = 5;
        }
        else if(state.equals("run_pause"))
            newState = 4;
        else if(state.equals("build_pause"))
            newState = 6;
        
        if(fUIState != newState)
        {
            fUIState = newState;
            notifyDocumentsOfChange(16);
        }
    }

    /**
     * Notifies with aspect 256 only on an actual change; clean and dirty do the same with aspect
     * 64.
     */
    void setDebuggable(boolean debuggable)
    {
        if(fDebuggable != debuggable)
        {
            fDebuggable = debuggable;
            notifyDocumentsOfChange(256);
        }
    }

    void clean()
    {
        if(fDirty)
        {
            fDirty = false;
            notifyDocumentsOfChange(64);
        }
    }

    void dirty()
    {
        if(!fDirty)
        {
            fDirty = true;
            notifyDocumentsOfChange(64);
        }
    }

    boolean isDirty()
    {
        return fDirty;
    }

    boolean isDebuggable()
    {
        return fDebuggable;
    }
    
    /**
     * The new document gets ALL_MACHINE_CHANGES, 336 = 256 + 64 + 16, so one event gives it the
     * debuggable, dirty and UI state; documents already listed are not notified.
     */
    void addDocument(EMLDocumentApi doc)
    {
        fActiveDocuments.add(doc);
        notifyDocumentOfChange(doc, ALL_MACHINE_CHANGES);
    }
    
    void removeDocument(EMLDocumentApi doc)
    {
        // Removal sends no notification.
        fActiveDocuments.remove(doc);
    }
    
    void addChildDocument(EMLDocumentApi doc)
    {
        fChildDocuments.add(doc);
    }
    
    void removeChildDocument(EMLDocumentApi doc)
    {
            fChildDocuments.remove(doc);
    }
    
    boolean isEmpty()
    {
        // Empty means no active and no child documents, while isActive looks only at the active
        // ones.
        return fActiveDocuments.isEmpty() && fChildDocuments.isEmpty();
    }
    
    boolean isActive()
    {
        return !fActiveDocuments.isEmpty();
    }
    
    int activeSize()
    {
        return fActiveDocuments.size();
    }
    
    /**
     * Writes active ids from offset onward and returns the next free index; with offset 2 and
     * three documents it fills 2, 3 and 4 and returns 5, so output needs room for activeSize more
     * entries.
     */
    int cachedIds(int[] output, int offset)
    {
        Iterator itr = fActiveDocuments.iterator();
        while(itr.hasNext())
        {
            output[offset] = ((EMLDocumentApi) itr.next()).id().intValue();
            offset++;
        }
        return offset;
    }
    
    void close()
    {
        Iterator itr;
        
        // Copies are iterated so the lists may change while each document closes.
        Vector toClose = (Vector) fActiveDocuments.clone();
        itr = toClose.iterator();
        while(itr.hasNext())
        {
            EMLDocumentApi doc = (EMLDocumentApi) itr.next();
            if(doc != null)
                doc.close();
        }
        
        toClose = (Vector) fChildDocuments.clone();
        itr = toClose.iterator();
        while(itr.hasNext())
        {
            EMLDocumentApi doc = (EMLDocumentApi) itr.next();
            if(doc != null)
                doc.close();
        }
        
        EMLEditorApi.getInstance().localCloseMachine(this);
    }
    
    /**
     * Searches only active documents and returns the first with a matching id, or null.
     */
    EMLDocumentApi document(int id)
    {
        Iterator itr = fActiveDocuments.iterator();
        while(itr.hasNext())
        {
            EMLDocumentApi doc = (EMLDocumentApi) itr.next();
            if(doc.id().intValue() == id)
                return doc;
        }
        
        return null;
    }
    
    EMLDocumentApi documentByTitle(String title)
    {
        Iterator itr = fActiveDocuments.iterator();
        while(itr.hasNext())
        {
            EMLDocumentApi doc = (EMLDocumentApi) itr.next();
            // Objects.equals lets a null title match a document whose title is null.
            if(Objects.equals(doc.getTitle(), title))
                return doc;
        }
        
        return null;
    }
    
    EMLMachineApi(int id, boolean library)
    {
        fId = new Integer(id);
        fLibrary = library;
        fUIState = 0;
        // A negative id marks a script machine.
        fScript = (id < 0);
        fActiveDocuments = new Vector();
        fChildDocuments = new Vector();
    }
}
