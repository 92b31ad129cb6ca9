package com.mathworks.widgets.text.cuda;

import com.mathworks.widgets.text.cplusplus.CCKit;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.Document;

import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;

/**
 * NetBeans based kit for CUDA language. It uses a syntax with additional CUDA keywords and an
 * initializer specific to CUDA.
 */
public class CudaKit extends CCKit {
    @Override
    public Syntax createSyntax(Document doc) {
        // A new syntax is returned on every call because the scanner keeps per-scan state such as
        // offset.
        return new CudaSyntax();
    }

    @Override
    public String getContentType() {
        return CudaLanguage.MIME_TYPE;
    }

    /**
     * Exactly one initializer. getInitializers wraps it in an unmodifiable view, so callers cannot
     * replace the entries.
     */
    private static final Settings.Initializer[] sInitializers = {
            new CudaSettingsInitializer(),
    };

    public static List<Settings.Initializer> getInitializers() {
        return Collections.unmodifiableList(Arrays.asList(sInitializers));
    }
}
