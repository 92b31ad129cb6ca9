/*
 * Keeps one VariableHighlightData per document so every component showing the same document shares
 * its highlight state. Documents are held weakly as keys and the data through WeakReference, so
 * either can be collected; a cleared reference leads to a new instance replacing the entry.
 */
package com.mathworks.widgets.text.mcode.variables;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.text.Document;

class VariableHighlightDataFactory {

    private static final Map<Document, WeakReference<VariableHighlightData>> DOCUMENT_TO_DATA_MAP = new WeakHashMap<>();

    private VariableHighlightDataFactory() {
    }

    static VariableHighlightData createVariableHighlightData(Document doc) {
        VariableHighlightData result = null;
        if (DOCUMENT_TO_DATA_MAP.containsKey(doc) && DOCUMENT_TO_DATA_MAP.get(doc).get() != null) {
            result = DOCUMENT_TO_DATA_MAP.get(doc).get();
        }
        if( result == null ){
            result = new VariableHighlightData();
            DOCUMENT_TO_DATA_MAP.put(doc, new WeakReference<>( result ) );
        }
        return result;
    }
}
