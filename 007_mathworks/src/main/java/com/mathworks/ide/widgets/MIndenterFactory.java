/*
 * Creates a new MIndenter on each call, so callers share no indenter state.
 */
package com.mathworks.ide.widgets;

class MIndenterFactory implements IndenterFactory {
    public Indenter create() {
        return new MIndenter();
    }
}
