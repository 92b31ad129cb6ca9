/*
 * Maps CUDA token categories to NetBeans colorings. Each coloring is built on every call from the
 * current CudaSyntaxHighlighting colors, so changed preferences take effect.
 * CudaSettingsInitializer constructs this class and applies it to CudaKit's settings map.
 */
package com.mathworks.widgets.text.cuda;

import com.mathworks.widgets.text.MWTokenColoringInitializer;

import org.netbeans.editor.Coloring;
import org.netbeans.editor.SettingsDefaults;
import org.netbeans.editor.TokenCategory;

public class CudaTokenColoringInitializer extends MWTokenColoringInitializer {

    /**
     * Package-private. It is built only by CudaSettingsInitializer and bound to the CUDA
     * highlighting instance.
     */
    CudaTokenColoringInitializer() {
        super(CudaSyntaxHighlighting.INSTANCE);
    }
    
    @Override
    public Coloring doGetTokenColoring(TokenCategory tokenCategory) {
        // The cases rely on the categories' numeric ids, which the case comments name. Each
        // coloring sets only the foreground and leaves font and background null.
        switch(tokenCategory.getNumericID()) {
            // KEYWORDS
            case 1:
                return new Coloring(null, CudaSyntaxHighlighting.KEYWORD.getCurrentColor(), null);
            // IDENTIFIER
            case 2:
                return SettingsDefaults.emptyColoring; // no special coloring
            // ERRORS
            case 3:
                return new Coloring(null, CudaSyntaxHighlighting.ERRORS.getCurrentColor(), null);
            // CPP
            case 4:
                return new Coloring(null, CudaSyntaxHighlighting.PREPROCESSOR.getCurrentColor(), null);
            // SYSTEMCALLS
            case 5:
                return new Coloring(null, CudaSyntaxHighlighting.SYSTEMCALLS.getCurrentColor(), null);
            // LINE_COMMENT, BLOCK_COMMENT
            case 6:
            // Both comment ids fall through to the single COMMENT color, which matches its two
            // category names.
            case 7:
                return new Coloring(null, CudaSyntaxHighlighting.COMMENT.getCurrentColor(), null);
            // CHAR_LITERAL
            case 8:
                return new Coloring(null, CudaSyntaxHighlighting.CHAR.getCurrentColor(), null);
            // STRING_LITERAL
            case 9:
                return new Coloring(null, CudaSyntaxHighlighting.STRING.getCurrentColor(), null);
        }
        // Ids outside 1 to 9 get no coloring from this method.
        return null;
    }

}
