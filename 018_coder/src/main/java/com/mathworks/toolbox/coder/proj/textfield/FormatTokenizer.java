package com.mathworks.toolbox.coder.proj.textfield;

import java.util.List;

/**
 * Interface between a {@link FormattedTextField} and its tokenizer.
 */
public interface FormatTokenizer {

    /**
     * Splits raw text into tokens.
     */
    List<Token> tokenize(final String text);

}
