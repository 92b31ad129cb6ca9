package org.netbeans.editor;

import java.lang.ref.WeakReference;

/** Stands in for the early NetBeans editor library's MarkFactory: marks with extra meaning. */
public class MarkFactory {

    private MarkFactory() {
    }

    /** A mark where a draw layer of an editor UI turns on or off. */
    public static class DrawMark extends Mark {
        private final String layerName;
        private final WeakReference<EditorUI> editorUIRef;
        private boolean activateLayer;

        public DrawMark(String layerName, EditorUI editorUI) {
            this(layerName, editorUI, false);
        }

        public DrawMark(String layerName, EditorUI editorUI, boolean backwardBias) {
            super(backwardBias);
            this.layerName = layerName;
            this.editorUIRef = new WeakReference<EditorUI>(editorUI);
            if (editorUI != null) editorUI.addDrawMark(this);
        }

        public String getLayerName() {
            return layerName;
        }

        public EditorUI getEditorUI() {
            return editorUIRef.get();
        }

        public boolean isDocumentMark() {
            return editorUIRef.get() == null;
        }

        public boolean getActivateLayer() {
            return activateLayer;
        }

        public boolean isActivateLayer() {
            return activateLayer;
        }

        public void setActivateLayer(boolean activateLayer) {
            this.activateLayer = activateLayer;
        }

        public void remove() throws InvalidMarkException {
            super.remove();
            EditorUI ui = editorUIRef.get();
            if (ui != null) ui.removeDrawMark(this);
        }
    }

    /** A draw mark in a MarkChain (linked to its neighbours). */
    public static class ChainDrawMark extends DrawMark {
        public ChainDrawMark next;
        public ChainDrawMark prev;

        public ChainDrawMark(String layerName, EditorUI editorUI) {
            super(layerName, editorUI);
        }

        public ChainDrawMark(String layerName, EditorUI editorUI, boolean backwardBias) {
            super(layerName, editorUI, backwardBias);
        }

        /** Inserts a mark at the offset after this one in the chain. */
        public ChainDrawMark insertChain(ChainDrawMark mark) {
            mark.next = this.next;
            mark.prev = this;
            if (this.next != null) this.next.prev = mark;
            this.next = mark;
            return mark;
        }

        /** Removes this mark from the chain and the document; returns the next one. */
        public ChainDrawMark removeChain() {
            ChainDrawMark n = next;
            if (prev != null) prev.next = next;
            if (next != null) next.prev = prev;
            next = null;
            prev = null;
            try {
                if (isValid()) remove();
            } catch (InvalidMarkException e) {
            }
            return n;
        }
    }

    /** A mark that remembers a syntax state. */
    public static class SyntaxMark extends Mark {
        private Syntax.StateInfo stateInfo;

        public Syntax.StateInfo getStateInfo() {
            return stateInfo;
        }

        public void updateStateInfo(Syntax syntax) {
            if (stateInfo == null) stateInfo = syntax.createStateInfo();
            syntax.storeState(stateInfo);
        }
    }
}
