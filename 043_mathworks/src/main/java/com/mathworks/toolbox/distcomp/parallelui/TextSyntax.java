/*
 * Names the text languages the display can tokenize. Each constant overrides getTokenizer to
 * return its matching tokenizer from TokenizerFactory, so callers pick a tokenizer by choosing a
 * constant.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.widgets.Tokenizer;
import com.mathworks.widgets.TokenizerFactory;

public enum TextSyntax
{
    M
    {
        public Tokenizer getTokenizer()
        {
            return TokenizerFactory.getMTokenizer();
        }
    },
    C
    {
        public Tokenizer getTokenizer()
        {
            return TokenizerFactory.getCTokenizer();
        }
    },
    JAVA
    {
        public Tokenizer getTokenizer()
        {
            return TokenizerFactory.getJavaTokenizer();
        }
    },
    /**
     * HTML is tokenized with the HTML tokenizer.
     */
    HTML
    {
        public Tokenizer getTokenizer()
        {
            return TokenizerFactory.getHTMLTokenizer();
        }
    };

    /**
     * Every constant must supply a body, so a new constant without a tokenizer will not compile.
     */
    public abstract Tokenizer getTokenizer();
}
