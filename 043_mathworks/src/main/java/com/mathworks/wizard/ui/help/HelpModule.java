package com.mathworks.wizard.ui.help;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.mathworks.instutil.Platform;

/**
 * An example using this method:
 * <pre>
 * <code>
 *         String key = "help.1";
 *         help.showHelp(key);
 * </code>
 * </pre>
 * The above example will look up the file name in the resource bundle for
 * the key "help.1" then look up the source directory using SourcePathProvider
 * and try to open the file:
 *
 * <pre>
 *    <code>
 *        new File(sourcePath, helpFileName).toURI()
 *    </code>
 * </pre>
 */
public final class HelpModule extends AbstractModule
{
    @Override
    protected void configure ()
    {
        bind(Help.class).to(HelpImpl.class);
    }

    @Provides
    static BrowserStrategy provideBrowserStrategy (Platform platform)
    {
        // Windows uses rundll32. Every other platform, Mac included, walks the DefaultBrowser
        // command list.
        return platform.isWindows() ? new WindowsBrowser() : new DefaultBrowser();
    }
}
