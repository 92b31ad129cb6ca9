/*
 * Abstract editor kit for Verilog. It tokenizes documents with VerilogSyntax. When the class is
 * first loaded, it registers VerilogSettingsInitializer with the NetBeans Settings, so the Verilog
 * colouring and token context are already in place before any kit exists.
 */
package com.mathworks.widgets.text.verilog;

import com.mathworks.widgets.text.MWKit;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.Document;

import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;

/**
 * EditorKit for Verilog Editor
 */
public abstract class VerilogKit extends MWKit {

    // --------------------------------------------------------------------------
    private static final Settings.Initializer[] sInitializers = {
        new VerilogSettingsInitializer(),
    };

    static {
        // Runs once per class load, before any kit instance is created.
        for (Settings.Initializer initializer : sInitializers) {
            Settings.addInitializer(initializer);
        }
    }

    // --------------------------------------------------------------------------
    @Override
    public Syntax createSyntax(final Document doc) {
        return new VerilogSyntax();
    }

    // --------------------------------------------------------------------------
    public static List<Settings.Initializer> getInitializers()
    {
        // Returns a read-only view over the same array, so callers can read the initializers but
        // cannot add or remove any.
        return Collections.unmodifiableList(Arrays.asList(sInitializers));
    }


}
