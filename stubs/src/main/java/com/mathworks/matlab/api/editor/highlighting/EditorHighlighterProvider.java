package com.mathworks.matlab.api.editor.highlighting;

/*
 * Stand-in for the host editor's interface
 * com.mathworks.matlab.api.editor.highlighting.EditorHighlighterProvider (in no part): hands an editor
 * layer's blink highlighting to the editor. No caller calls a member of it.
 */
public interface EditorHighlighterProvider {
}
