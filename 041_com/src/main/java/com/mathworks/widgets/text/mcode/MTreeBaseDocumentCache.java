package com.mathworks.widgets.text.mcode;

import com.mathworks.services.Prefs;

import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;

/**
 * This class associates an MTree with a particular Document. This is for use by
 * features and widgets that relies on <code>MTree</code>.
 */
class MTreeBaseDocumentCache
{
    private static final String MTREE_DISABLED_PREF = "CodeParserServiceOn"; //$NON-NLS-1$
    private static final String MTREE_DISABLED_FILESIZE_LIMIT = "CodeParserServiceFileSizeLimit"; //$NON-NLS-1$

    /**
     * Weak keys let an entry vanish once its document is otherwise unreachable. The map is not
     * synchronized, so every access goes through checkPreconditions, which requires the EDT.
     */
    private static final Map<BaseDocument, BaseDocumentMTreeProvider> REGISTERED_DOCS = new WeakHashMap<BaseDocument, BaseDocumentMTreeProvider>();
    //This class is not meant to be instantiated.
    private MTreeBaseDocumentCache() {}

    static MTree getMTree(final BaseDocument document)
    {
        checkPreconditions(document);
        
        if (shouldBlockMtree(document)) {
            // The empty tree is neither cached nor registered, so a later call parses normally
            // once the condition no longer holds.
            return new MTree(0, false);
        }
        
        if (!REGISTERED_DOCS.containsKey(document)) {
            REGISTERED_DOCS.put(document, new BaseDocumentMTreeProvider(document));
        }
        
        return REGISTERED_DOCS.get(document).getMTree();
    }

    private static boolean shouldBlockMtree(BaseDocument document) {
        // Blocks only when the pref is explicitly false (it defaults to true) and the document has
        // more rows than the limit, which defaults to 4000.
        return !Prefs.getBooleanPref(MTREE_DISABLED_PREF, true) && (Utilities.getRowCount(document) > getFileLineLimitForMTree());
    }

    private static int getFileLineLimitForMTree() {
        return Prefs.getIntegerPref(MTREE_DISABLED_FILESIZE_LIMIT, 4000);
    }

    /**
     * This method removes the MTree from the cache and all external listeners, allowing
     * it to be GCed. This should be called when a document no longer needs an MTree. If
     * the MTreeBaseDocumentCache needs an MTree for this document after this method is
     * called, it will be regenerated.
     */
    static void removeFromCache(final BaseDocument doc) 
    {
        checkPreconditions(doc);
        if (REGISTERED_DOCS.containsKey(doc)) {
            // The provider must be cleaned up before the entry is dropped, or its listeners stay
            // attached to the document.
            REGISTERED_DOCS.get(doc).cleanup();
            REGISTERED_DOCS.remove(doc);
        }
    }
    
    private static void checkPreconditions(final BaseDocument document)
    {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("This method can only be called on the EDT."); //$NON-NLS-1$
        }
        Validate.notNull(document, "Document cannot be null."); //$NON-NLS-1$
    }
}
