package com.mathworks.toolbox.coder.app;

import com.mathworks.html.HtmlComponent;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.html.HtmlComponentFactory;
import com.mathworks.util.ParameterRunnable;

import java.awt.Component;
import java.io.File;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Chooses how the editor shows a file: an HTML panel for "html" or "htm", no view for binary
 * files, and a text view for everything else.
 */
public class EditorFileViewProvider implements EditorView.FileViewProvider
{
    /**
     * An HTML panel shared by all instances, created on first use.
     */
    private static HtmlComponent sHtmlPanel;

    private final Set<String> fBinaryExtensions;

    private boolean fIsHtml;
    private boolean fIsBinary;
    private File fFile;

    public EditorFileViewProvider(String... binaryExtensions)
    {
        // Extensions are matched exactly and case-sensitively. "dll", "lib" and "exe" are always
        // added, even when no extensions are passed.
        fBinaryExtensions = new HashSet<String>(Arrays.asList(binaryExtensions));
        fBinaryExtensions.add("dll");
        fBinaryExtensions.add("lib");
        fBinaryExtensions.add("exe");
    }

    /**
     * @return The last file passed to {@link #setCurrentFile}.
     */
    protected File getFile()
    {
        return fFile;
    }

    private HtmlComponent getHtmlComponent()
    {
        // The panel lives in a static field, so every instance reuses one panel and each HTML file
        // shown replaces its location.
        if(sHtmlPanel == null) {
            sHtmlPanel = HtmlComponentFactory.buildHtmlComponent(new HtmlComponentFactory.HtmlComponentType[]{
                    HtmlComponentFactory.HtmlComponentType.FOLLOW_PREFERENCE,
                    HtmlComponentFactory.HtmlComponentType.HTMLPANEL,
                    HtmlComponentFactory.HtmlComponentType.HTMLRENDERER
            });
        }

        return sHtmlPanel;
    }

    @Override
    public void setCurrentFile(File file)
    {
        fFile = file;
        String ext = new FileLocation(file).getExtension();
        // A null extension clears both flags, so the file gets the text view.
        if (ext != null) {
            fIsHtml = ext.equalsIgnoreCase("html")
                        || ext.equalsIgnoreCase("htm");

            // MEX files are binary.
            fIsBinary = ext.matches("(?i)mex.*")
                        || fBinaryExtensions.contains(ext);
        } else {
            fIsHtml = false;
            fIsBinary = false;
        }
    }

    @Override
    public void provideComponentWhenReady(ParameterRunnable<Component> callback)
    {
        if (fIsHtml) {
            try {
                final HtmlComponent htmlPanel = getHtmlComponent();
                htmlPanel.setCurrentLocation(fFile.toURI().toURL().toExternalForm());
                callback.run(htmlPanel.getComponent());
                return;
            }
            catch (MalformedURLException e) { /* Ignore. */ }
        }
        // This runs for every file not shown in the HTML panel, so the callback must accept a
        // null component. If the URL is malformed, only this null call happens.
        callback.run(null);
    }

    @Override
    public boolean isShowTextView()
    {
        // Show a text view only for files that are neither HTML nor binary.
        return !(fIsHtml || fIsBinary);
    }

    /**
     * No continuation, disclaimer or disclaimer callback is offered.
     */
    @Override
    public Runnable getTextViewContinuation()
    {
        return null;
    }

    @Override
    public boolean isShowDisclaimer()
    {
        return false;
    }

    @Override
    public String getDisclaimer()
    {
        return null;
    }

    @Override
    public ParameterRunnable<Boolean> getDisclaimerCallback()
    {
        return null;
    }
}
