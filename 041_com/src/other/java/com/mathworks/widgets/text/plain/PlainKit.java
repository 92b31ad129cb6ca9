/*
 * Abstract plain-text editor kit that creates a new PlainSyntax for each document. It exposes its
 * one settings initializer, keyed by PlainKit, through getInitializers as an unmodifiable list.
 * PlainLanguage.createDefaultKit supplies a concrete subclass.
 */
package com.mathworks.widgets.text.plain;

import com.mathworks.widgets.text.MWKit;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.Document;

import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.ext.plain.PlainSyntax;

/**
 * Plain-text editor kit.
 */
public abstract class PlainKit extends MWKit {
    private static final Settings.Initializer[] sInitializers = new Settings.Initializer[] {
        new PlainSettingsInitializer(PlainKit.class)
    };

    public static List<Settings.Initializer> getInitializers() {
        return Collections.unmodifiableList(Arrays.asList(sInitializers));
    }

    @Override
    public Syntax createSyntax(final Document doc) {
        return new PlainSyntax();
    }
}
