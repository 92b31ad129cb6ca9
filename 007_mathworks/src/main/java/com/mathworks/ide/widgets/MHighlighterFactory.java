package com.mathworks.ide.widgets;

/**
 * A Highlighter factory.
 */
class MHighlighterFactory implements HighlighterFactory {
    // ctor
    MHighlighterFactory() {
	}

	// Public methods
	public Highlighter create() {
		// Each call returns a new instance, but the styles stay shared through MHighlighter's
		// static fields.
		return new MHighlighter();
	}
}
