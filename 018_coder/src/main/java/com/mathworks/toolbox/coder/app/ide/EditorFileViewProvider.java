/*
 * Decides, from a file's extension, whether the editor shows its raw text, an embedded HTML view
 * or no view at all. setCurrentFile computes the binary and HTML flags once, and isShowTextView
 * and provideComponentWhenReady then read them, so it must be called before either. HTML files are
 * loaded into an HtmlComponent that is built lazily on the event dispatch thread and reused; every
 * other file hands the callback null. When enabled, the disclaimer keeps showing until its
 * callback is given true, and resetDisclaimerState makes it show again.
 */
package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.html.HtmlComponent;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.html.HtmlComponentFactory;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.util.CoderLogger;
import com.mathworks.util.ParameterRunnable;

import java.awt.Component;
import java.io.File;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Basic path/extension based {@link com.mathworks.toolbox.coder.app.ide.EditorView.FileViewProvider}
 * that shows the raw contents of files, unless they have one of a set of reserved "binary"
 * file extensions. The default set of binary extensions includes some well-known OS architecture-
 * specific file types like .dll, .lib, and .exe. Clients may provide additional file extensions
 * which should be treated as binary files.
 */
@Deprecated
public class EditorFileViewProvider implements EditorView.FileViewProvider {
    private final Set<String> fBinaryExtensions;
    private final boolean fUseDisclaimer;

    private boolean fAccepted;
    private File fFile;
    private HtmlComponent fHtmlPanel;
    private boolean fIsHtml;
    private boolean fIsBinary;

    /**
     * The extensions given here are added to the built-in binary set, and the disclaimer is off.
     */
    public EditorFileViewProvider(final String... extensions) {
        this(false, extensions);
    }

    public EditorFileViewProvider(final boolean useDisclaimer,
                                  final String... binaryExtensions) {
        this.fUseDisclaimer = useDisclaimer;
        // The caller's extensions are copied first and the built-in ones added after, so
        // duplicates collapse; isBinary matches them exactly as FileLocation returns the
        // extension.
        this.fBinaryExtensions = new HashSet<String>(Arrays.asList(binaryExtensions));

        this.fBinaryExtensions.add("dll");
        this.fBinaryExtensions.add("lib");
        this.fBinaryExtensions.add("exe");
        this.fBinaryExtensions.add("mat");
        this.fBinaryExtensions.add("p");
        this.fBinaryExtensions.add("a");
        this.fBinaryExtensions.add("so");
        this.fBinaryExtensions.add("dylib");
    }

    protected File getFile() {
        return fFile;
    }

    private HtmlComponent getHtmlComponent() {
        MJUtilities.assertEventDispatchThread();

        // Created on first use and kept for every later HTML file until dipose.
        if (fHtmlPanel == null) {
            fHtmlPanel = HtmlComponentFactory.buildHtmlComponent();
        }
        return fHtmlPanel;
    }

    @Override
    public void setCurrentFile(File file) {
        this.fFile = file;

        // Both flags are cleared first, so a null file counts as neither HTML nor binary, and
        // isShowTextView then returns true.
        this.fIsHtml = false;
        this.fIsBinary = false;
        if (fFile != null) {
            this.fIsBinary = isBinary(fFile);
            this.fIsHtml = isHtml(fFile);
        }
    }

    @Override
    public void provideComponentWhenReady(ParameterRunnable<Component> callback) {
        // fIsHtml is only set for a non-null file, so fFile is safe to use here; e.g. "page.htm"
        // points the panel at that file's URL.
        if (fIsHtml) {
            try {
                HtmlComponent panel = getHtmlComponent();
                panel.setCurrentLocation(fFile.toURI().toURL().toExternalForm());
                callback.run(panel.getComponent());
                return;
            } catch (MalformedURLException x) {
                // The error is only logged; control falls through and the callback still runs,
                // with null.
                CoderLogger.logError("Error initializing HTML widget: %s", x.getMessage());
            }
        }

        // Non-HTML files, binary ones included, and HTML files whose URL failed get no component.
        callback.run(null);
    }

    @Override
    public void dipose() {
        // Only disposes a panel that was actually built; the field keeps the disposed reference.
        if (fHtmlPanel != null) {
            fHtmlPanel.dispose();
        }
    }

    @Override
    public boolean isShowTextView() {
        // For example "foo.m" shows text, while "x.dll" and "page.html" do not.
        return !fIsHtml && !fIsBinary;
    }

    @Override
    public Runnable getTextViewContinuation() {
        return null;
    }

    @Override
    public boolean isShowDisclaimer() {
        // Always false when the disclaimer is off; otherwise true until the callback records
        // acceptance, and false again after a later false.
        return fUseDisclaimer && !fAccepted;
    }

    @Override
    public String getDisclaimer() {
        return CoderResources.getString("wfa.editor.mexDisclaimer");
    }

    @Override
    public ParameterRunnable<Boolean> getDisclaimerCallback() {
        return new ParameterRunnable<Boolean>() {
            @Override
            public void run(Boolean parameter) {
                fAccepted = parameter;
            }
        };
    }

    /**
     * Gives the same decision for any file without touching the current file or its cached flags.
     */
    public boolean isShowTextView(File file) {
        return !isBinary(file) && !isHtml(file);
    }

    private boolean isBinary(File file) {
        final String extension = new FileLocation(file).getExtension();
        // A file with no extension counts as binary, and that check comes first so the later calls
        // never see a null extension; "mex" followed by anything matches in any case, e.g.
        // "MEXW64".
        return (extension == null)
            || MLFileUtils.isMexFile(file.getName())
            || extension.matches("(?i)mex.*")
            || fBinaryExtensions.contains(extension);
    }

    private boolean isHtml(File file) {
        final String extension = new FileLocation(file).getExtension();
        return (extension != null)
            && (extension.equalsIgnoreCase("html") || extension.equalsIgnoreCase("htm"));
    }

    public void resetDisclaimerState() {
        fAccepted = false;
    }
}
