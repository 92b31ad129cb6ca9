/*
 * Takes tokens and passes suggested completion tokens to a result handler instead of returning
 * them.
 */
package com.mathworks.toolbox.coder.proj.textfield;

import com.mathworks.util.ParameterRunnable;

import java.util.List;

public interface AutoCompleter {
    void getSuggestedCompletion(List<Token> tokens, ParameterRunnable<List<Token>> resultHandler);
}
