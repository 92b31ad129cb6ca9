package com.mathworks.widgets.text.vhdl;

import com.mathworks.widgets.text.MWKit;

import javax.swing.text.Document;

import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;

/**
 * The editor kit of VHDL files: their syntax colouring, with the settings that
 * {@link VHDLSettingsInitializer} gives this kit class.
 */
public abstract class VHDLKit extends MWKit {

    static {
        Settings.addInitializer(new VHDLSettingsInitializer());
    }

    @Override
    public Syntax createSyntax(final Document doc) {
        return new VHDLSyntax();
    }
}
