/*
 * Read-only, transparent HTML pane that routes clicked hyperlinks by their description text.
 * "matlab:" links are URL-decoded and evaluated through MvmContext. "file:" links and existing
 * local paths are passed to "open", and other links that have a URL are passed to "web" with
 * "-browser". Each MVM request returns a Future that a new background thread waits on, and
 * failures are shown in an ErrorDialog on the event dispatch thread through handle. setText turns
 * newlines into breaks, and setWrapping swaps the editor kit while keeping the current text.
 */
package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MvmException;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.toolbox.shared.computils.exceptions.ErrorDialog;
import com.mathworks.toolbox.shared.computils.widgets.resources.CompUtilWidgetResources;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ParagraphView;

/**
 * A read-only editor pane that shows HTML text. This pane is designed to be placed inside of other containers.
 * <p>
 * The editor pane handles hyperlinks in the following ways:
 * <ul>
 * <li>matlab: events MATLAB code is executed within the MVM.</li>
 * <li>file: events MATLAB opens the file.</li>
 * <li>http: or any protocol supported by the system default web browser</li>
 * </ul>
 */
public class HTMLMessagePane extends MJEditorPane {

    private static final String MATLAB_PROTOCOL = "matlab:";
    private static final String FILE_PROTOCOL = "file:";

    public HTMLMessagePane(final boolean showHyperlinkToolTips) {
        setContentType("text/html");
        setOpaque(false);
        setEditable(false);
        // Makes the pane use its own font and foreground for HTML text that does not set them.
        putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
        removeContextMenu();
        addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(final HyperlinkEvent e) {
                final HyperlinkEvent.EventType eventType = e.getEventType();
                // ACTIVATED is a click; ENTERED and EXITED track hovering, where the tooltip shows
                // the raw link description when enabled and is cleared otherwise.
                if (eventType == HyperlinkEvent.EventType.ACTIVATED) {
                    activateHyperLinkEvent(e);
                } else if (eventType == HyperlinkEvent.EventType.ENTERED) {
                    if (showHyperlinkToolTips) {
                        setToolTipText(e.getDescription());
                    } else {
                        setToolTipText(null);
                    }
                } else if (eventType == HyperlinkEvent.EventType.EXITED) {
                    setToolTipText(null);
                }
            }
        });
    }

    public HTMLMessagePane() {
        this(true);
    }

    @Override
    public void setText(final String htmlContent) {
        // HTML collapses newlines into spaces, so each becomes a break: "a\nb" becomes "a<br/>b".
        String content = htmlContent.replaceAll("\n", "<br/>");
        // Replace a leading forward slash with the equivalent HTML entity, since the displayed
        // messages can start with a file or folder path.
        if (content.trim().startsWith("/")) {
            // Trimming is only for the test; leading whitespace holds no slash, so the first slash
            // replaced is the leading one. " /tmp/x" becomes " &#47;tmp/x".
            content = content.replaceFirst("/", "&#47;");
        }
        super.setText(content);
        // Puts the caret at the start, so the view begins at the top of the new text.
        setCaretPosition(0);
    }

    @Override
    public void setWrapping(final boolean wrapping) {
        super.setWrapping(wrapping);
        final HTMLEditorKit kit;
        // With wrapping on, the stock kit is used. With it off, each paragraph reports its
        // preferred span as its minimum, so it cannot shrink below its full unwrapped length and
        // its lines do not break.
        if (wrapping) {
            kit = new HTMLEditorKit();
        } else {
            kit = new HTMLEditorKit() {
                @Override
                public ViewFactory getViewFactory() {
                    return new HTMLFactory() {
                        @Override
                        public View create(final Element elem) {
                            final View view = super.create(elem);
                            if (view instanceof ParagraphView) {
                                return new ParagraphView(elem) {
                                    @Override
                                    public float getMinimumSpan(final int axis) {
                                        return super.getPreferredSpan(axis);
                                    }
                                };
                            }
                            return view;
                        }
                    };
                }
            };
        }

        // A new editor kit brings a new empty document, so the text is read before the swap and
        // set again afterwards. super.setText skips the newline and slash rewriting, since the
        // text is already HTML.
        final String content = super.getText();
        setEditorKit(kit);
        super.setText(content);
    }

    private static void activateHyperLinkEvent(final HyperlinkEvent e) {
        final String description = e.getDescription();
        final URL url = e.getURL();
        // Tests the description rather than the URL, because a "matlab:" link may have no URL. The
        // order matters: a plain existing file path is tried only when there is no URL. For
        // example, "matlab:disp(1)" evaluates "disp(1)".
        if (description.startsWith(MATLAB_PROTOCOL)) {
            executeInMatlab(description.substring(MATLAB_PROTOCOL.length()));
        } else if (description.startsWith(FILE_PROTOCOL)) {
            openInMatlab(description.substring(FILE_PROTOCOL.length()));
        } else if (url != null) {
            openInBrowser(url);
        } else if (new File(description).exists()) {
            openInMatlab(description);
        } else {
            // Any other link is reported as malformed through the error dialog.
            handle(new MalformedURLException(CompUtilWidgetResources.getString("exception.hyperlink", description)));
        }
    }

    private static void executeInMatlab(String link) {
        try {
            // Decoding turns "%28" into "(" and "+" into a space, so "disp%28%27hi%27%29" is
            // evaluated as "disp('hi')". Decoding or submission failures are caught below.
            link = URLDecoder.decode(link, "UTF-8");
            waitFor(MvmContext.get().eval(link));
        } catch (Exception e) {
            handle(e);
        }
    }

    private static void openInMatlab(final String link) {
        waitFor(MvmContext.get().feval("open", new Object[]{link}));
    }

    private static void openInBrowser(final URL url) {
        waitFor(MvmContext.get().feval("web", new Object[]{url.toString(), "-browser"}));
    }

    /**
     * Waits on a fresh thread each time, so the hyperlink listener's thread is not blocked. An MVM
     * execution failure is reported by its MVM cause when there is one.
     */
    private static void waitFor(final Future<?> future) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    future.get();
                } catch (MvmExecutionException e) {
                    final MvmException rootCause = e.getMvmCause();
                    if (rootCause != null) {
                        handle(rootCause);
                    } else {
                        handle(e);
                    }
                } catch (Exception e) {
                    handle(e);
                }
            }
        });
        thread.start();
    }

    private static void handle(final Exception e) {
        // The dialog is built on the event dispatch thread because handle is called from the
        // waiting threads as well as from the listener.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new ErrorDialog(e.getMessage()).show();
            }
        });
    }

}
