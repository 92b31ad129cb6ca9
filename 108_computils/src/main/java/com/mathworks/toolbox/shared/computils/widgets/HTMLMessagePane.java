/*
 * Shows read-only HTML text on a transparent, non-editable editor pane and acts on clicked links.
 * Activated links go to activateHyperLinkEvent, which chooses MATLAB evaluation, MATLAB open or an
 * external browser from the link's description and URL. Each of those passes the returned Future
 * to waitFor, which waits on its own background thread, and any failure ends in handle. Both
 * setText and setWrapping store text through super.setText, and setWrapping swaps the editor kit
 * to switch line wrapping.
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
import java.util.concurrent.Future;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ParagraphView;

/**
 * JEditorPane that provides hyperlink support when the user navigates to "file:doc pages",
 * "matlab:commands", or normal HTML pages.
 */
public class HTMLMessagePane extends MJEditorPane {
    private static final String MATLAB_PROTOCOL = "matlab:";
    private static final String FILE_PROTOCOL = "file:";

    public HTMLMessagePane() {
        this(true);
    }

    public HTMLMessagePane(final boolean showHyperlinkToolTips) {
        setContentType("text/html");
        setOpaque(false);
        setEditable(false);
        putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        removeContextMenu();

        addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(final HyperlinkEvent event) {
                final HyperlinkEvent.EventType eventType = event.getEventType();
                if (eventType == HyperlinkEvent.EventType.ACTIVATED) {
                    HTMLMessagePane.activateHyperLinkEvent(event);
                } else if (eventType == HyperlinkEvent.EventType.ENTERED) {
                    // When showHyperlinkToolTips is false the tooltip is cleared on entry, so no
                    // link ever shows one.
                    if (showHyperlinkToolTips) {
                        setToolTipText(event.getDescription());
                    } else {
                        setToolTipText(null);
                    }
                } else if (eventType == HyperlinkEvent.EventType.EXITED) {
                    setToolTipText(null);
                }
            }
        });
    }

    public void setText(final String text) {
        // Text must be non-null; raw newlines would collapse to spaces in HTML, so "a\nb" becomes
        // "a<br/>b" and shows on two lines.
        String html = text.replaceAll("\n", "<br/>");
        // When the trimmed text starts with a slash, that first slash is replaced by the character
        // reference &#47;, so "  /tmp" is set as "  &#47;tmp".
        if (html.trim().startsWith("/")) {
            html = html.replaceFirst("/", "&#47;");
        }
        super.setText(html);
        setCaretPosition(0);
    }

    public void setWrapping(final boolean wrapping) {
        super.setWrapping(wrapping);
        final HTMLEditorKit kit;
        if (wrapping) {
            kit = new HTMLEditorKit();
        } else {
            // Without wrapping, paragraph views report their preferred span as their minimum, so
            // layout cannot squeeze a paragraph narrower than its full line and lines stay
            // unbroken.
            kit = new HTMLEditorKit() {
                public ViewFactory getViewFactory() {
                    return new HTMLFactory() {
                        public View create(final Element element) {
                            final View view = super.create(element);
                            if (view instanceof ParagraphView) {
                                return new ParagraphView(element) {
                                    public float getMinimumSpan(int axis) {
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

        // Setting a new editor kit installs a new document, so the current HTML is read first and
        // put back afterwards; super.setText avoids running the newline conversion a second time.
        final String text = super.getText();
        setEditorKit(kit);
        super.setText(text);
    }

    private static void activateHyperLinkEvent(final HyperlinkEvent event) {
        final String desc = event.getDescription();
        final URL url = event.getURL();
        // The description's prefix wins over the URL: "matlab:disp(1)" evaluates "disp(1)" and
        // "file:a.m" opens "a.m"; other links open in a browser if they parsed to a URL, else open
        // as a local path that exists, else report an error.
        if (desc.startsWith(MATLAB_PROTOCOL)) {
            executeInMatlab(desc.substring(MATLAB_PROTOCOL.length()));
        } else if (desc.startsWith(FILE_PROTOCOL)) {
            openInMatlab(desc.substring(FILE_PROTOCOL.length()));
        } else {
            if (url != null) {
                openInBrowser(url);
            } else {
                final File file = new File(desc);
                if (file.exists()) {
                    openInMatlab(desc);
                } else {
                    handle(new MalformedURLException(CompUtilWidgetResources.getString("exception.hyperlink", desc)));
                }
            }
        }
    }

    private static void executeInMatlab(final String s) {
        waitFor(MvmContext.get().eval(s));
    }

    private static void openInMatlab(final String file) {
        waitFor(MvmContext.get().feval("open", new Object[]{file}));
    }

    private static void openInBrowser(final URL url) {
        waitFor(MvmContext.get().feval("web", new Object[]{url.toString(), "-browser"}));
    }

    private static void waitFor(final Future<?> future) {
        // Each call starts a new thread that blocks on the Future so the calling thread is not
        // held; an execution error is reported by its MVM cause when one is present.
        new Thread(new Runnable() {
            public void run() {
                try {
                    future.get();
                } catch (MvmExecutionException ex) {
                    final MvmException mvmCause = ex.getMvmCause();
                    if (mvmCause != null) {
                        handle(mvmCause);
                    } else {
                        handle(ex);
                    }
                } catch (Exception ex) {
                    handle(ex);
                }
            }
        }).start();
    }

    private static void handle(final Exception ex) {
        // invokeLater puts the dialog on the event dispatch thread, since this may be called from
        // a waiting thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new ErrorDialog(ex.getMessage()).show();
            }
        });
    }
}
