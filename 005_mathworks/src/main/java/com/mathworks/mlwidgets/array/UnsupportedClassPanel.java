package com.mathworks.mlwidgets.array;

/**
 * The viewer of a value no table can show: the engine's display of it, read only, in a text view.
 */
class UnsupportedClassPanel extends AbstractTypedViewer {
    private UnsupportedClassTextArea fTextArea;

    UnsupportedClassPanel(UnsupportedClassTextArea textArea) {
        super(textArea, textArea.getVariableName());
        fTextArea = textArea;
    }

    void clear() {
        fTextArea.clear();
    }
}
