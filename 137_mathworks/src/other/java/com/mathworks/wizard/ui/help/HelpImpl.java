/*
 * Turns a help fragment ID into a file URI and opens it. getHelpURI looks the ID up in the
 * resource retriever and picks a base directory. It lets the platform build the localized help
 * path from both and wraps the result as a file URI. showHelp passes that URI to displayURI, which
 * browses to it or shows an error dialog.
 */
package com.mathworks.wizard.ui.help;

import com.google.inject.Inject;
import com.mathworks.install_task.ExceptionHandler;
import com.mathworks.instutil.InstUtilPropertyKey;
import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.wizard.Desktop;
import com.mathworks.wizard.ResourceRetriever;
import com.mathworks.wizard.SourcePathProvider;
import com.mathworks.wizard.ui.WizardUI;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Properties;

/**
 * Provide access to the help system, e.g. relevant information in the <i>Installing MATLAB</i> documentation.
 */
final class HelpImpl implements Help {

    private final SourcePathProvider provider;
    private final ResourceRetriever resources;
    private final ExceptionHandler exHandler;
    private final Desktop desktop;
    private final WizardUI wizardUI;
    private Platform platform;
    private final Properties properties;

    @Inject
    HelpImpl(SourcePathProvider provider, ResourceRetriever resources, ExceptionHandler exHandler, Desktop desktop, WizardUI wizardUI, Platform platform, Properties properties) {
    	this.provider = provider;
        this.resources = resources;
        this.exHandler = exHandler;
        this.desktop = desktop;
        this.wizardUI = wizardUI;
        this.platform = platform;
        this.properties = properties;
    }

	@Override
    public URI getHelpURI(String fragmentID) {
        String resource = this.resources.getResource(fragmentID);
        String tmp = properties.getProperty(InstUtilPropertyKey.LIBDIR.get());
        // The LIBDIR property takes precedence; the source path is used only when that property is
        // absent.
        if(tmp == null) {
        	tmp = this.provider.getSourcePath();
        }
        tmp = platform.getLocalizedHelpPath(resource, tmp);
        // File.toURI resolves a relative path against the working directory, so the result is
        // always an absolute file URI.
        return new File(tmp).toURI();
    }

    @Override
    public void showHelp(String fragmentID) {
        displayURI(getHelpURI(fragmentID));
    }

    @Override
	public void displayURI(final URI helpURI) {
        // When browsing is unsupported the user gets an error dialog showing the URI so it can be
        // opened by hand; browse failures go to the exception handler.
        if (desktop.isDesktopSupported())
        {
            try {
                desktop.browse(helpURI);
            } catch (IOException e) {
                this.exHandler.handleException(e);
            }
        }
        else {
            wizardUI.showErrorMessage(InstutilResourceKeys.BROWSER_ERROR_TITLE.getString(new Object[0]),
                    InstutilResourceKeys.BROWSER_ERROR_MESSAGE.getString(new Object[]{helpURI.toString()}));
        }
    }
}
