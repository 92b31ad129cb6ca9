package com.mathworks.ide.widgets;

/**
 * A simple indenter factory.
 */
class SimpleIndenterFactory implements IndenterFactory {
	// Public methods
	public Indenter create() {
		return new SimpleIndenter();
	}
}
