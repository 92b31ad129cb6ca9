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
