/*
 * Builds the dummy lightweight browser after running the DUMMY type's pre-creation hook; the
 * browser options passed in are ignored.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.BrowserOptions;
import com.mathworks.html.LightweightBrowser;

class DummyLightweightBrowserBuilder implements LightweightBrowserBuilder.LightweightBrowserTypeBuilder
{
    @Override
    public LightweightBrowser buildBrowser(BrowserOptions browserOptions)
    {
        LightweightBrowserBuilder.LightweightBrowserType.DUMMY.beforeBrowserCreation();
        return new DummyLightweightBrowser();
    }
}
