package com.mathworks.mlwidgets.workspace.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * The whos text's parse: a text whose last line is the column header, with no newline after it,
 * ends with no variables.
 */
class WhosTokenizerTest {

    @Test
    void aHeaderOnTheLastLineWithoutANewlineGivesNoVariables() {
        WhosTokenizer tokenizer = new WhosTokenizer();
        assertTimeoutPreemptively(Duration.ofSeconds(10),
            () -> tokenizer.setWhosString("Your variables are:\n  Name      Size            Bytes  Class"));
        assertEquals(0, tokenizer.size());
    }
}
