package com.mathworks.widgets.text.tlc;

import com.mathworks.widgets.text.MWKit;

import javax.swing.text.Document;

import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;

/**
 * The editor kit of TLC files: their syntax colouring, with the settings that
 * {@link TLCSettingsInitializer} gives this kit class.
 */
public abstract class TLCKit extends MWKit {

    static {
        Settings.addInitializer(new TLCSettingsInitializer());
    }

    @Override
    public Syntax createSyntax(final Document doc) {
        return new TLCSyntax();
    }
}
