/*
 * Wires the look-and-feel pieces for Guice: the defaults table and font provider get fixed
 * implementations, while the font strategies and UI properties are chosen by Platform queries.
 * Japanese platforms get the fixed family and a minimum size, high-contrast platforms get bold
 * text, and Mac platforms wrap the default properties in a decorator that adds extra settings.
 */
package com.mathworks.wizard.ui.laf;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.mathworks.instutil.Platform;

import java.util.ResourceBundle;

public final class LookAndFeelModule extends AbstractModule
{
    @Override
    protected void configure ()
    {
        bind(UIDefaultsTable.class).to(UIDefaultsTableImpl.class);
        bind(FontProvider.class).to(FontProviderImpl.class);
    }

    @Provides
    static FontFamilyStrategy provideFontFamilyStrategy (Platform platform)
    {
        return platform.isJapanese() ?
                new JapaneseFontFamily() : new DefaultFontFamily();
    }

    @Provides
    static FontSizeStrategy provideFontSizeStrategy (Platform platform)
    {
        return platform.isJapanese() ?
                new JapaneseFontSize() : new DefaultFontSize();
    }

    @Provides
    static FontStyleStrategy provideFontStyleStrategy (Platform platform)
    {
        return platform.isHighContrast() ?
                new HighContrastFontStyle() : new DefaultFontStyle();
    }

    @Provides
    static UIProperties provideUIProperties (Platform platform,
                                             UIDefaultsTable table,
                                             ResourceBundle bundle,
                                             FontProvider fontProvider)
    {
        // The same injected table goes to both the default properties and the Mac wrapper, so all
        // their changes are recorded in one place.
        UIProperties properties = new DefaultUIProperties(table, bundle, fontProvider);

        if (platform.isMac())
        {
            properties = new MacUIProperties(table, properties);
        }

        return properties;
    }
}
