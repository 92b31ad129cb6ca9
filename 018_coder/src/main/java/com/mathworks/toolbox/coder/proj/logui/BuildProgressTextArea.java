package com.mathworks.toolbox.coder.proj.logui;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.cmdwin.CmdWinPrefs;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.PopupMenuCustomizer;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.api.DeploymentProcessMonitor;
import com.mathworks.project.api.SubProcessType;
import com.mathworks.project.impl.logui.LogDisplay;
import com.mathworks.project.impl.logui.LogMessage;
import com.mathworks.project.impl.logui.LogMessageType;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.HyperlinkPolicy;
import com.mathworks.toolbox.coder.widgets.MatlabPrefWatcher;
import com.mathworks.util.Converter;
import com.mathworks.util.Log;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.Pair;
import com.mathworks.util.ParameterRunnable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.apache.commons.lang.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The build progress text pane.
 */
public final class BuildProgressTextArea implements SectionedLogDisplay {
    /** Characters and character sequences that need special handling when they appear. */
    private static final Pattern CLEANING_PATTERN =
            Pattern.compile("([^\b]\b)" +       // Backspaces erasing the preceding character.
                            "|(\r)" +           // Not interpreted as alternative newline char.
                            "|(\t)" +           // Tabs.
                            "|(    )" +         // Runs of four spaces.
                            "|(\\Q<\\E([^a/]))" +// On their own, '<' and '>' would be read as tags.
                            "|(([^a\"])\\Q>\\E)"+//  We want them to show though.
                            "|(\n)" +           // Newlines.
                            "|(( +$)|(^ +))");  // Leading and trailing spaces.

    /** HTML tag types counted as lines. */
    private static final Set<HTML.Tag> LINE_TAGS = Collections.unmodifiableSet(
            new HashSet<HTML.Tag>(Arrays.asList(HTML.Tag.DIV,
                                                HTML.Tag.P,
                                                HTML.Tag.IMPLIED, // For auto-inserted <p> around text
                                                HTML.Tag.BR)));
    /** Opening tags of an empty document. */
    private static final String HTML_PREFIX = "<html><body>";
    /** Closing tags of an empty document. */
    private static final String HTML_SUFFIX = "</body></html>";

    /** Prefix occurring in links intended to be executed as MATLAB commands. */
    private static final String MATLAB_LINK_PREFIX = "matlab:";

    private static final String SECTION_DESCRIPTION_ATTRIBUTE = "data-section-desc";

    private final CleanedTextArea fTextPane;
    private final JComponent fComponent;
    private final StringWriter fPlainText;

    private final DeploymentProcessMonitor fMonitor;
    private final SwingAggregator<PrintRequest> fPrinter;
    private final HTMLEditorKit fEditorKit;
    /** Listeners to notify when the log view text changes. */
    private final MulticastChangeListener fChangeListeners;
    /** Sections by element id, in insertion order. */
    private final LinkedHashMap<String, LogSection> fSectionContexts;
    private final MatlabPrefWatcher.PrefWatcher fPrefWatcher;
    /** Timer used to scroll to the end after the document updates. */
    private final Timer fScrollTimer;

    private TagBar fSidebar;
    /** Observes underlying document changes, so we can reflect them in listeners notified about text view changes. */
    private DocumentListener fDocumentListener;
    private DeploymentProcess fProcess;
    private Element fBodyElement;
    private LogSection fSection;
    private HyperlinkListener fHyperlinkListener;
    /** Maximum number of lines to consider for display. */
    private int fMaxLines;
    /** Estimation of the number of lines in the text pane. */
    private int fLineCount;
    /** Set when we need to scroll to the bottom of what is displayed on the next addNotify. */
    private boolean fScrollOnNextShow;
    /** Whether we display commands. */
    private boolean fEcho = true;
    /** Set once disposed; print requests are ignored afterwards. */
    private volatile boolean fDisposed;

    public static final String CLEANED_TEXT_AREA_TEST_IDENTIFIER = "progress.details.text.identifier";

    public BuildProgressTextArea() {
        this(null);
    }

    public BuildProgressTextArea(HyperlinkPolicy hyperlinkPolicy) {
        fChangeListeners = new MulticastChangeListener();
        //
        // Determine the maximum number of lines to store.
        //
        setMaxLines(CmdWinPrefs.getSessionSize());

        //
        // Print requests are collected and processed in batches on the EDT.
        //
        fPrinter = new SwingAggregator<PrintRequest>(1000, new ParameterRunnable<List<PrintRequest>>() {
            public void run(List<PrintRequest> printRequests) {
                processPrintRequests(printRequests);
            }
        });

        //
        // Set up document, text pane, and toolbar.
        //
        fPlainText = new StringWriter();
        fTextPane = new CleanedTextArea();
        fTextPane.putClientProperty(CLEANED_TEXT_AREA_TEST_IDENTIFIER, fTextPane);

        fSectionContexts = new LinkedHashMap<String, LogSection>();
        // Initialize sidebar, which is presently tag-ruler-bar based.
        fSidebar = createTagBar();

        fEditorKit = createCustomStyledEditorKit();
        fTextPane.setEditorKit(fEditorKit);
        fTextPane.registerWithKeyBindingManager(MatlabKeyBindings.getManager(), "MATLABDesktop");
        ((DefaultCaret)fTextPane.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);

        //
        // Set up hyperlink support for MATLAB-based command execution, optionally allowing restriction and notice
        // as to when a matlab-based link is used.
        //
        fHyperlinkListener = new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent hEvent) {
                if (HyperlinkEvent.EventType.ACTIVATED.equals(hEvent.getEventType())) {
                    Element linkElement = hEvent.getSourceElement();

                    AttributeSet linkAttrs = (AttributeSet)linkElement.getAttributes().getAttribute(HTML.Tag.A);
                    String linkCommand = linkAttrs.getAttribute(HTML.Attribute.HREF).toString();

                    if (linkCommand.startsWith(MATLAB_LINK_PREFIX) &&
                        (hyperlinkPolicy == null || hyperlinkPolicy.acceptHyperlink(linkCommand))) {
                        Matlab matlab = new Matlab();
                        matlab.evalConsoleOutput(linkCommand.substring(MATLAB_LINK_PREFIX.length()));
                        if (hyperlinkPolicy != null) {
                            hyperlinkPolicy.onHyperlinkFired(linkCommand);
                        }
                    }
                }
            }
        };
        fTextPane.addHyperlinkListener(fHyperlinkListener);

        fTextPane.setName("progress.details.text");
        fTextPane.setEditable(false);
        fTextPane.setWrapping(false);

        fScrollTimer = new Timer(200, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                scrollToEnd();
            }
        });
        fScrollTimer.setCoalesce(true);
        fScrollTimer.setRepeats(false);

        fMonitor = new DeploymentProcessMonitor() {
            public void subProcessStarted(SubProcessType type) {
            }

            public void commandStarted(String line) {
                if (!line.isEmpty() && fEcho) {
                    println(line, MessageType.COMMAND);
                }
            }

            public void commandOutput(String line) {
                println(line, MessageType.OUTPUT);
            }

            public void commandError(String line) {
                println(line, MessageType.ERROR);
            }

            public void finished() {
                fPrinter.force();
            }

            public void failed() {
                fPrinter.force();
            }

            public void canceled() {
            }
        };

        // Reload the view when MATLAB preferences change.
        fPrefWatcher = MatlabPrefWatcher.createSimplePrefWatcher(new Runnable() {
            public void run() {
                reload();
            }
        });
        MatlabPrefWatcher.addPrefWatcher(fPrefWatcher);
        GuiDefaults.markAsSupportsMatlabPrefs(fTextPane, true, false);

        //
        // The sidebar and text pane go in a container that handles the scrollable nature for both.
        //
        fComponent = new TextPaneContainer();
        fComponent.add(fSidebar.getComponent(), BorderLayout.WEST);
        fComponent.add(fTextPane);
        doSetText(null);
    }

    private TagBar createTagBar() {
        assert fTextPane != null;
        return new TagBar(fTextPane, new Converter<TagSource.TagMarker, TagSource.TagDescription>() {
            @Override
            public TagSource.TagDescription convert(TagSource.TagMarker tagMarker) {
                LogSection section = tagMarker.getElementId() != null
                        ? BuildProgressTextArea.this.getSectionContext(tagMarker.getElementId())
                        : null;
                if (section != null) {
                    return new TagSource.TagDescription(section.getColor() != null ? section.getColor() : Color.GRAY,
                                                        section.getDescription());
                }
                return null;
            }
        });
    }

    /**
     * Reloads the view in the text area.
     */
    private void reload() {
        fTextPane.updateUI();
    }

    /**
     * Replaces all text in the pane with a freshly parsed document.
     *
     * @param text
     *      to render; {@code null} or empty yields an empty document
     */
    private void doSetText(String text) {
        HTMLDocument hDoc = new HTMLDocument();
        // To facilitate generation of the elements on the fly, we assign the parser, and assume correct content.
        hDoc.setParser(getDocument().getParser());
        if (text == null || text.isEmpty()) {
            // Always at least have a <body>, even if we're not containing any other information.
            text = HTML_PREFIX + HTML_SUFFIX;
        }

        StringReader reader = new StringReader(text);
        try {
            hDoc.remove(0, hDoc.getLength());
            fEditorKit.read(reader, hDoc, 0);
        } catch (IOException ioEx) {
            // Reading from a memory resident string.
            Log.logException(ioEx);
        } catch (BadLocationException blEx) {
            Log.logException(blEx);
        }
        // New content is inserted into the <body>.
        fBodyElement = getBody(hDoc.getDefaultRootElement());
        assert fBodyElement != null;

        initSectionsFromScratch(fBodyElement);
        if (fDocumentListener != null) {
            fTextPane.getDocument().removeDocumentListener(fDocumentListener);
            hDoc.addDocumentListener(fDocumentListener);
        }
        fTextPane.setDocument(hDoc);
        if (fSection != null) {
            fSection.setElement(getElementById(fSection.getElementId()));
            if (fSection.getElement() == null) {
                endSection();
            }
        }
        
    }

    private void initSectionsFromScratch(Element bodyElement) {
        fSectionContexts.clear();

        for (int i = 0; i < bodyElement.getElementCount(); i++) {
            Element subDiv = bodyElement.getElement(i);
            AttributeSet contentDivAttributes = subDiv.getAttributes();
            if ("tagbar-section".equals(
                    contentDivAttributes.getAttribute(HTML.Attribute.CLASS))) {
                // Sure we have a content div; now let's see if it's marked.
                String loadedSectionId = (String)contentDivAttributes.getAttribute(HTML.Attribute.ID);
                if (loadedSectionId != null) {
                    LogSection existingElementContext = new LogSection(this, loadedSectionId);
                    if (contentDivAttributes.isDefined(SECTION_DESCRIPTION_ATTRIBUTE)) {
                        existingElementContext.setEscapedDescription(contentDivAttributes.getAttribute(SECTION_DESCRIPTION_ATTRIBUTE).toString());
                    }

                    fSectionContexts.put(loadedSectionId, existingElementContext);
                }
            }
        }

        if (fSection != null) {
            // Fetch the instance read from the document for the current section.
            fSection = fSectionContexts.get(fSection.getElementId());
        }

        fSidebar.requestUpdate(true);
    }

    private Element getElementById(String sectionId) {
        return getDocument().getElement(sectionId);
    }

    /**
     * Fetches the {@code <body>} of a document (assuming it exists).
     *
     * @param root
     *      root to the document
     *
     * @return
     *      Body element, if there is one
     */
    private static Element getBody(Element root) {
        if (root.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BODY) {
            return root;
        }

        for (int i = 0; i < root.getElementCount(); i++) {
            Element recurse = getBody(root.getElement(i));
            if (recurse != null) {
                return recurse;
            }
        }
        return null;
    }

    /**
     * Retrieves a {@code <p>} tag to extract insertion position.
     *
     * @param hDoc
     *      document to work with
     * @param parent
     *      the bodyElement or the log section to grab an open paragraph for
     *
     * @return
     *      the open paragraph
     *
     * @throws IllegalStateException
     *      inserting a new paragraph failed
     */
    @NotNull
    private static Element getOpenParagraph(HTMLDocument hDoc, Element parent) {
        boolean insertNewParagraph = parent.getElementCount() == 0;

        if (!insertNewParagraph) {
            // Check the last element, it is the most recently inserted content. A paragraph there gets capped
            // by a new <p>.
            Object nameId = parent.getElement(parent.getElementCount() - 1).getAttributes()
                                       .getAttribute(StyleConstants.NameAttribute);
            insertNewParagraph = HTML.Tag.P.equals(nameId) || HTML.Tag.IMPLIED.equals(nameId);
        }
        if (insertNewParagraph) {
            try {
                hDoc.insertBeforeEnd(parent, "<p></p>");
            } catch (BadLocationException blEx) {
                throw new IllegalStateException(blEx);
            } catch (IOException ioEx) {
                throw new IllegalStateException(ioEx);
            }
        }

        assert parent.getElementCount() > 0;
        return parent.getElement(parent.getElementCount() - 1);
    }

    /**
     * Overrides the theme colors by creating our own style.
     *
     * @param colorPref
     *      color preference to extract rgb values from
     * @param otherProps
     *      properties to adjust aside from color
     *
     * @return
     *      String representing the style to override
     */
    private static String createColorStyle(String colorPref, String... otherProps) {
        return createColorStyle(ColorPrefs.getColorPref(colorPref), otherProps);
    }

    private static String createColorStyle(Color color, String... otherProps) {
        StringBuilder builder = new StringBuilder(" {" + "color: rgb(" +
                                                  Integer.toString(color.getRed()) + ',' +
                                                  Integer.toString(color.getGreen()) + ',' +
                                                  Integer.toString(color.getBlue()) + ")" + " !important;");
        for (String prop : otherProps) {
            builder.append(prop);
            if (!prop.endsWith(";")) {
                builder.append(';');
            }
        }

        // Needed to cap the css rule.
        builder.append('}');
        return builder.toString();
    }

    /**
     * Starts a new log section, ending any current one. Its element is created when the first output arrives.
     *
     * @param description
     *      describes the contents of the section
     * @param displayColor
     *      color to display the section marker in the marker sidebar
     */
    @Override
    @NotNull
    public void beginSection(@Nullable String description, @Nullable Color displayColor) {
        assert fBodyElement != null;
        if (fSection != null) {
            endSection();
        }

        fSection = new LogSection(this, System.currentTimeMillis());
        fSection.setDescription(description);
        fSection.setColor(displayColor);

        fSectionContexts.put(fSection.getElementId(), fSection);
    }

    @Override
    public void endSection() {
        MJUtilities.assertEventDispatchThread();
        fPrinter.force();
        
        if (fSection != null && fSection.getElement() == null) {
            fSectionContexts.remove(fSection.getElementId());
        }
        fSection = null;
    }

    private void initSectionElement(LogSection section) {
        if (section.getElement() != null) {
            return;
        }

        assert fBodyElement != null;

        try {
            if (fSectionContexts.size() > 1) {
                // Spacing between sections.
                getDocument().insertBeforeEnd(fBodyElement, "<br><br>");
            }
            getDocument().insertBeforeEnd(fBodyElement,
                                          String.format("<div id='%s' class='%s' %s='%s'><p></p></div>",
                                                        section.getElementId(), "tagbar-section",
                                                        SECTION_DESCRIPTION_ATTRIBUTE, section.getEscapedDescription()));

            Element sectionElement = getElementById(fSection.getElementId());
            if (sectionElement == null) {
                clear();
            } else {
                section.setElement(sectionElement.getElement(0));
            }
        } catch (BadLocationException blEx) {
            throw new IllegalStateException(blEx);
        } catch (IOException ioEx) {
            throw new IllegalStateException(ioEx);
        }
    }

    private boolean isEmpty(Element parent) {
        try {
            // Clamp the end offset to the document length.
            int offset = Math.min(getDocument().getLength(), parent.getEndOffset());
            return getDocument().getText(parent.getStartOffset(),
                                         offset - parent.getStartOffset()).trim().isEmpty();
        } catch (BadLocationException blEx) {
            throw new IllegalStateException(blEx);
        }
    }

    private HTMLDocument getDocument() {
        return (HTMLDocument)fTextPane.getDocument();
    }

    /**
     * Add a listener for when display content changes.
     *
     * @param listener
     *      to add
     */
    public void addChangeListener(ChangeListener listener) {
        fChangeListeners.addChangeListener(listener);

        if (fDocumentListener == null) {
            fDocumentListener = new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    fChangeListeners.stateChanged(new ChangeEvent(BuildProgressTextArea.this));
                }

                public void removeUpdate(DocumentEvent e) {
                    fChangeListeners.stateChanged(new ChangeEvent(BuildProgressTextArea.this));
                }

                public void changedUpdate(DocumentEvent e) {
                    // Unused.
                }
            };
            fTextPane.getDocument().addDocumentListener(fDocumentListener);
        }
    }

    /**
     * Remove a change listener.
     *
     * @param listener
     *     to remove
     */
    public void removeChangeListener(ChangeListener listener) {
        fChangeListeners.removeChangeListener(listener);
    }

    @Override
    public void setEcho(boolean echo) {
        this.fEcho = echo;
    }

    @Override
    public void setLive(boolean active) {
        fTextPane.setOpaque(active);
    }

    @Override
    public void write(LogMessage message) {
        if (!fEcho && message.getType() == LogMessageType.COMMAND) {
            return;
        }

        println(message.getLine(), MessageType.valueOf(message.getType().toString()));
    }

    @Override
    public void flush() {
        fPrinter.force();
    }

    /**
     * Bridge to the actual presentation agent.
     *
     * @return
     *      log display, which is of course of itself
     */
    @NotNull
    public LogDisplay getDisplay() {
        return this;
    }

    /**
     * Sets the process whose messages are displayed and resets the document.
     *
     * @param deployProcess
     *      process to print messages from
     */
    public void setProcess(DeploymentProcess deployProcess) {
        if (fProcess != null) {
            fProcess.removeMonitor(fMonitor);
        }
        // Reset the document
        doSetText(null);
        fTextPane.setEditorKit(fEditorKit);

        fProcess = deployProcess;
        fProcess.addMonitor(fMonitor);
    }

    /**
     * Formats text to display in the text pane.
     *
     * @param printRequests
     *      original log info
     *
     * @throws IllegalStateException
     *      inserting into the document failed
     */
    private void processPrintRequests(List<PrintRequest> printRequests) {
        if (fDisposed) {
            // Moot.
            return;
        }

        StringBuilder builder = new StringBuilder(Math.max(4*1024, (5*5) * Math.min(fMaxLines, printRequests.size())));

        CollectedPrintRequest collectedRequest = filterRequests(printRequests);
        //
        // Add the lines, afterwards we may be forced to remove if we're still over.
        //
        if (collectedRequest.isHasClear()) {
            doSetText(null);
            fLineCount = 0;
        }
        fLineCount += collectedRequest.getTotalLines();

        //
        // See if we need to remove some lines from the front.
        //
        if (fLineCount > getMaxLines()) {
            try {
                removeElementsFromFront(fLineCount - getMaxLines());
            } catch (BadLocationException blEx) {
                Log.logException(blEx);
            }
            fLineCount = getMaxLines();
        }

        //
        // Wrap consecutive text of the same message type in one <span>.
        //
        MessageType listMessageType = null;
        for (PrintRequest request : printRequests) {
            String nextTextFragment = collectedRequest.getProcessedText(request);
            if (nextTextFragment == null || nextTextFragment.isEmpty() || request.isClear()) {
                continue;
            }

            if (listMessageType != request.getType()) {
                // Finalize prior <span>.
                if (listMessageType != null) {
                    builder.append("</span>");
                }
                // Start new <span>.
                listMessageType = request.getType();
                builder.append("<span class=\"").append(listMessageType.getStyleClass()).append("\">");
            }

            builder.append(nextTextFragment);
        }

        if (listMessageType != null) {
            // Last <span> if we exhausted on content.
            builder.append("</span>");
        }

        try {
            builder.trimToSize();

            Element openParagraph = null;
            if (fSection != null) {
                initSectionElement(fSection);
                if (fSection != null) {
                    openParagraph = fSection.getElement();
                }
            }
            if (openParagraph == null) {
                openParagraph = getOpenParagraph(getDocument(), fBodyElement);
            }

            try {
                getDocument().insertBeforeEnd(openParagraph, builder.toString());
                fScrollTimer.start();
            } catch (BadLocationException blEx) {
                // Ignored.
            }
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Removes lines from the front of the document. EDT-only call.
     *
     * @param toRemove
     *      number of lines to remove
     *
     * @throws BadLocationException
     *      removing from the document failed
     */
    private void removeElementsFromFront(int toRemove) throws BadLocationException {
        if (fBodyElement != null && fTextPane.getDocument().getLength() > 2 && toRemove > 0) {
            new LineRemover(getDocument(),
                    fBodyElement,
                    fSection != null ? fSection.getElement() : null,
                    toRemove);
            reload();
        }
    }

    /**
     * Counts the number of "printed lines" of the document.
     *
     * @param parent
     *      root or element to count down on
     * @param cap
     *      max to count to (unmodified)
     *
     * @return
     *      the total count
     */
    private static int countLines(Element parent, int cap) {
        int count = 0;
        int childIndex = 0;

        while (childIndex < parent.getElementCount() && count < cap) {
            count += countLines(parent.getElement(childIndex), cap - count);
            childIndex++;
        }

        // Add one for line tags encountered.
        if (count < cap &&
            LINE_TAGS.contains(parent.getAttributes().getAttribute(StyleConstants.NameAttribute))) {
            count++;
        }

        return count;
    }

    /**
     * Prints the message to the document-of-note.
     *
     * @param msg
     *      message to print
     * @param type
     *      type of message to present
     */
    private void println(String msg, MessageType type) {
        if (!fDisposed) {
            fPrinter.request(new PrintRequest(msg, type));
        }
    }

    /**
     * Reduces incoming HTML to plain text: tags are dropped, {@code <br>} becomes a newline and whitespace runs
     * collapse to one space.
     *
     * @param html
     *      malformed html
     *
     * @return
     *      "plain text" of an empty string for no useful content
     */
    private static String htmlToPlainText(String html) {
        StringBuilder contentBuilder = new StringBuilder();
        boolean justA = false;

        for (int at = 0; at < html.length(); at++) {
            char c = html.charAt(at);
            if (c == '\r' || c == '\n') {
                // Line breaks come from <br> tags only.
                continue;
            }

            if (Character.isWhitespace(c)) {
                if (justA) {
                    continue;
                }
                // Collapse a whitespace run to a single space.
                justA = true;
                contentBuilder.append(' ');
            } else if (c == '<') {
                // Read the tag up to its closing '>', which the loop increment then skips.
                StringBuilder tagName = new StringBuilder();
                at++;
                while (at < html.length() &&
                       html.charAt(at) != '>') {
                    tagName.append(html.charAt(at));
                    at++;
                }

                if (tagName.toString().trim().equalsIgnoreCase("br")) {
                    contentBuilder.append("\n");
                }
            } else {
                justA = false;
                contentBuilder.append(c);
            }
        }

        return StringEscapeUtils.unescapeHtml(contentBuilder.toString().trim());
    }

    /**
     * Maps the print requests, from the newest back, to their cleaned contents until the line limit is reached or a
     * clear request is met.
     *
     * @param requests
     *      requests to filter
     *
     * @return
     *      filtered requests.
     */
    private CollectedPrintRequest filterRequests(List<PrintRequest> requests) {
        Map<PrintRequest, String> stringMap = new HashMap<PrintRequest, String>((int)Math.ceil(requests.size()/0.75));
        // Unravel for proper index access.
        @SuppressWarnings("SuspiciousToArrayCall")
        PrintRequest[] requestArray = requests.toArray(new PrintRequest[requests.size()]);

        int totalLines = 0;
        boolean hasStarted = false;

        int start = requestArray.length - 1;
        while (start >= 0 && totalLines < getMaxLines()) {
            PrintRequest request = requestArray[start];
            if (request.isClear()) {
                hasStarted = true;
                stringMap.put(request, "");
                break;
            }

            Pair<List<TextSegment>,Integer> splitData = splitAndClean(request.getText());
            totalLines += splitData.getSecond();
            StringBuilder builder = new StringBuilder(Math.max(4*1024,
                    (splitData.getSecond() - splitData.getSecond()) * 5 * 5));

            // Skip leading lines once over the line limit.
            int beforeLines = totalLines <= getMaxLines()
                    ? 0
                    : totalLines - getMaxLines();

            int alreadySeenLines = 0;
            for (TextSegment segment : splitData.getFirst()) {
                if (segment.isNewLine()) {
                    alreadySeenLines++;
                    if (alreadySeenLines >= beforeLines) {
                        builder.append("<br>");
                    }
                    continue;
                }
                if (alreadySeenLines >= beforeLines) {
                    builder.append(segment.getText());
                }
            }

            builder.trimToSize();
            stringMap.put(request, builder.toString());
            start--;
        }

        return new CollectedPrintRequest(stringMap, Math.min(totalLines, getMaxLines()), hasStarted);
    }

    /**
     * Minimally processes the input string into processable HTML for the document.
     *
     * @param input
     *      to split
     *
     * @return
     *      list of text (changed) and separators (both new lines) representing distinct prints or spacing barriers
     *      for prints, and a count of the number of lines spanned.
     */
    private static Pair<List<TextSegment>, Integer> splitAndClean(String input) {
        if (input == null || input.isEmpty()) {
            return new Pair<List<TextSegment>, Integer>(Collections.<TextSegment>emptyList(), 0);
        }

        List<TextSegment> segments = conservationalSplit(input);
        Matcher textMatcher = null;
        int newLines = 0;

        for (TextSegment currentSegment : segments) {
            if (textMatcher != null) {
                textMatcher.reset(currentSegment.getText());
            } else {
                textMatcher = CLEANING_PATTERN.matcher(currentSegment.getText());
            }

            StringBuffer fixedContent = new StringBuffer(Math.max(currentSegment.getText().length(), 16));
            while (textMatcher.find()) {
                String replacementText = "";
                if (hasGroup(textMatcher, 9)) {
                    //
                    // Count a newline inside a text segment; newline segments are counted below.
                    //
                    if (!currentSegment.isNewLine()) {
                        newLines++;
                    }
                    continue;
                } else if (hasGroup(textMatcher, 1) || hasGroup(textMatcher, 2)) {
                    // Remove erase chars and \r.
                    replacementText = "";
                } else if (hasGroup(textMatcher, 3) || hasGroup(textMatcher, 4)) { // tab or quad-space
                    replacementText = "&nbsp;&nbsp;&nbsp;&nbsp;";
                } else if (hasGroup(textMatcher, 5)) {  // '<' character
                    //
                    // Escape '<' and keep the character following it.
                    //
                    replacementText = "&lt;$6";
                } else if (hasGroup(textMatcher, 7)) {  // '>' after a non-close-escape character
                    replacementText = "$8&gt;";
                } else if (hasGroup(textMatcher, 10)) { // leading or trailing spaces
                    int spaces = textMatcher.group(10).length();
                    StringBuilder buffer = new StringBuilder(spaces * "&nbsp;".length());
                    for (int i = 0; i < spaces; i++) {
                        buffer.append("&nbsp;");
                    }

                    replacementText = buffer.toString();
                } else {
                    // We've somehow matched some pattern we weren't allowing for; this is obviously a programmatic
                    // error, but we really shouldn't interrupt any thread over it.
                    Log.logException(new IllegalStateException("Unhandled sub-pattern"));
                }

                textMatcher.appendReplacement(fixedContent, replacementText);
            }

            textMatcher.appendTail(fixedContent).trimToSize();
            currentSegment.setText(fixedContent.toString());

            if (currentSegment.isNewLine()) {
                newLines++;
            }
        }

        return new Pair<List<TextSegment>, Integer>(segments, newLines);
    }

    /**
     * Splits the log text at line boundaries, adding a newline segment for each newline character.
     *
     * @param text
     *      log line(s) to split
     *
     * @return
     *      mutable list of contents split at line breaks; empty for empty input
     */
    private static List<TextSegment> conservationalSplit(String text) {
        List<TextSegment> segments = new LinkedList<TextSegment>();

        int currentIndex = 0;
        while (currentIndex < text.length()) {
            int nextIndex = text.indexOf('\n', currentIndex);
            boolean splitBroke = nextIndex != -1;
            if (!splitBroke) {
                nextIndex = text.length();
            }
            segments.add(new TextSegment(text.substring(currentIndex, nextIndex)));
            if (splitBroke) {
                segments.add(new TextSegment());
            }
            currentIndex = nextIndex + 1;
        }

        return segments;
    }

    /**
     * Tests we had a match for a specific group of a matcher.
     *
     * @param matcher
     *      to get from
     * @param group
     *      group index to test
     *
     * @return
     *      whether the group matched non-empty text
     */
    private static boolean hasGroup(Matcher matcher, int group) {
        String testGroup = matcher.group(group);
        return testGroup != null && !testGroup.isEmpty();
    }

    @Override
    public JComponent getComponent() {
        return fComponent;
    }

    public String getPlainText() {
        // Force anything pending return.
        fPrinter.force();

        return fTextPane.getText();
    }

    /**
     * Returns the HTML text of the presentation area at the moment
     *
     * @return
     *      final required text
     */
    @Override
    public String getText() {
        // Force anything pending return.
        fPrinter.force();

        return fTextPane.getOriginalText();
    }

    /**
     * Replaces the text area content with the given html.
     *
     * @param text
     *      html content to present
     */
    @Override
    public void setText(String text) {
        fPrinter.cancelPendingRequests();
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                fLineCount = 0;
                doSetText(text);
            }
        });
    }

    @Override
    public void clear() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                endSection();
                fPrinter.cancelPendingRequests();
                fPrinter.force();
                fSectionContexts.clear();
                doSetText("");
                fLineCount = 0;
            }
        });
    }

    public int getMaxLines() {
        return fMaxLines;
    }

    public void setMaxLines(int maxLines) {
        // Cap at 1000 lines.
        fMaxLines = Math.min(maxLines, 1000);
    }

    public void scrollToEnd() {
        if (fTextPane.getDocument().getLength() > 0) {
            fTextPane.setCaretPosition(fTextPane.getDocument().getLength() - 1);

            if (fTextPane.getHeight() > 0) {
                fTextPane.scrollRectToVisible(new Rectangle(0, fTextPane.getHeight() - 1, 0, 1));
            }
            // If not showing, scroll again once added.
            if (fTextPane.isShowing()) {
                fScrollOnNextShow = false;
            } else {
                fScrollOnNextShow = true;
            }
        }
    }

    /**
     * Releases this presenter's handles, should be EDT only.
     */
    @Override
    public void dispose() {
        if (fDisposed) {
            return;
        }
        fDisposed = true;

        clear();
        MatlabPrefWatcher.removePrefWatcher(fPrefWatcher);
        
        if (fDocumentListener != null) {
            fTextPane.getDocument().removeDocumentListener(fDocumentListener);
            fDocumentListener = null;
        }

        //
        // Uninstall UI, listeners and editor kit, and detach the text pane.
        //
        if (fTextPane != null) {
            fTextPane.removeContextMenu();
            try {
                if (fTextPane.getUI() != null) {
                    fTextPane.getUI().uninstallUI(fTextPane);
                }
            } catch (Throwable th) {
            }
            if (fHyperlinkListener != null) {
                fTextPane.removeHyperlinkListener(fHyperlinkListener);
            }
            if (fEditorKit != null) {
                fEditorKit.deinstall(fTextPane);
            }
            if (fTextPane.getParent() != null) {
                fTextPane.getParent().remove(fTextPane);
            }
        }

        if (fPrinter != null) {
            fPrinter.dispose();
        }

        fSidebar.dispose();
        fSidebar = null;

        fScrollTimer.stop();

        try {
            if (fPlainText != null) {
                fPlainText.close();
            }
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
        }
    }

    /**
     * Sets up the custom HTML editor kit to aid in display of the colored command window pane.
     *
     * @return
     *      configured and custom editor kit
     */
    private HTMLEditorKit createCustomStyledEditorKit() {
        StyleSheet styleSheet = new StyleSheet();

        // Start with the default style sheet.
        styleSheet.addStyleSheet((new HTMLEditorKit()).getStyleSheet());

        return new TagSectionHTMLEditorKit(fSidebar.getTagSource()) {
            @Nullable
            @Override
            protected String getTitleByElementId(Object sectionId) {
                LogSection section = getSectionContext(sectionId);
                return section != null ? section.getDescription() : null;
            }

            @Nullable
            @Override
            protected Pair<Boolean, Boolean> getNavigability(Object sectionId) {
                if (fSectionContexts.isEmpty() || sectionId == null) {
                    return null;
                }
                boolean isFirstSectionId =
                        fSectionContexts.keySet().iterator().next().equals(sectionId.toString());
                boolean isLastSectionId =
                        new ArrayList<String>(fSectionContexts.keySet()).get(fSectionContexts.size() - 1).equals(sectionId.toString());

                return new Pair<Boolean, Boolean>(!isFirstSectionId, !isLastSectionId);
            }

            @Override
            public StyleSheet getStyleSheet() {
                return styleSheet;
            }
        };
    }

    @Nullable
    private LogSection getSectionContext(@NotNull Object sectionId) {
        return fSectionContexts.get(sectionId.toString());
    }

    @Override
    public void nap() {

    }

    @Override
    public void wake() {

    }

    /** Request to print some text for a particular type of message. */
    private static class PrintRequest {
        private final String fText;
        private final MessageType fMessageType;
        private final boolean fClear;

        PrintRequest(boolean doClear) {
            fClear = doClear;
            fText = null;
            fMessageType = null;
        }

        PrintRequest(String text, MessageType messageType) {
            fText = text;
            fClear = false;
            fMessageType = messageType;
        }

        public String getText() {
            return fText;
        }

        public MessageType getType() {
            return fMessageType;
        }

        public boolean isClear() {
            return fClear;
        }

    }

    /**
     * Print requests mapped to their processed text, with the total line count and whether a clear was requested.
     */
    private static class CollectedPrintRequest {
        private final Map<PrintRequest, String> fProcessedStrings;
        private final int fTotalLines;
        private final boolean fHasClear;

        CollectedPrintRequest(Map<PrintRequest, String> processedStrings, int totalLines, boolean hasClear) {
            fProcessedStrings = processedStrings;
            fTotalLines = totalLines;
            fHasClear = hasClear;
        }

        String getProcessedText(PrintRequest request) {
            return fProcessedStrings.get(request);
        }

        int getTotalLines() {
            return fTotalLines;
        }

        boolean isHasClear() {
            return fHasClear;
        }
    }

    /** Various segments, which may or may not, be newlines for specific line-end processing. */
    private static class TextSegment {
        private final boolean fNewLine;
        private String fText;

        TextSegment(String text) {
            this(text, false);
        }

        TextSegment() {
            this("\n", true);
        }

        private TextSegment(String text, boolean trueNewline) {
            fText = text;
            fNewLine = trueNewline;
        }

        public String getText() {
            return fText;
        }

        public boolean isNewLine() {
            return fNewLine;
        }

        public void setText(String text) {
            this.fText = text;
        }
    }

    /**
     * Removes a number of lines from the front of the document body.
     */
    private static class LineRemover {
        private Element fEnd;
        private int fRemaining;

        LineRemover(final HTMLDocument hDoc, Element parent, @Nullable Element currentSection, int toRemove)
                throws BadLocationException {
            assert parent.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BODY;
            fRemaining = toRemove;

            if (parent.getElementCount() > 0) {
                // Find the element ending the region to remove, in depth first order.
                LinkedList<Element> breakingTags = new LinkedList<Element>();
                int at = 0;
                while (at < parent.getElementCount() && fRemaining > 0) {
                    Element nextElement = parent.getElement(at);
                    if (!HTML.Tag.BR.equals(nextElement.getAttributes().getAttribute(StyleConstants.NameAttribute))) {
                        findRegionEnd(nextElement);
                        breakingTags.add(nextElement);
                    } else {
                        // Found a break tag.
                        fEnd = nextElement;
                        fRemaining--;
                    }

                    at++;
                }

                if (fEnd != null) {
                    //
                    // Remove all but the last collected element entirely. The last one is removed entirely only if
                    // the region ends with it and it doesn't hold the current section; otherwise only its text up
                    // to the region end is removed.
                    //
                    Iterator<Element> removableElements = breakingTags.iterator();
                    while (removableElements.hasNext()) {
                        Element element = removableElements.next();
                        if (removableElements.hasNext()) {
                            hDoc.removeElement(element);
                        } else if (fEnd.getEndOffset() == element.getEndOffset() &&
                                   !isEqualsOrUnder(element, currentSection)) {
                            hDoc.removeElement(element);
                        } else {
                            // Never remove the terminal newline of the document.
                            hDoc.remove(element.getStartOffset(),
                                        Math.min(fEnd.getEndOffset() - element.getStartOffset(),
                                                 hDoc.getLength() - 1));
                        }
                    }
                }
            }
        }

        /**
         * Walks the element depth first, counting line tags against the remaining lines and recording the last one
         * counted as the region end.
         *
         * @param element
         *      element to walk
         */
        private void findRegionEnd(Element element) {
            int at = 0;
            while (at < element.getElementCount() && fRemaining > 0) {
                findRegionEnd(element.getElement(at));

                at++;
            }

            if (fRemaining > 0 &&
                BuildProgressTextArea.LINE_TAGS.contains(element.getAttributes().getAttribute(StyleConstants.NameAttribute))) {
                fRemaining--;
                fEnd = element;
            }
        }

        private static boolean isEqualsOrUnder(Element ancestor, Element child) {
            Element currentMatchee = child;

            while (currentMatchee != null) {
                if (currentMatchee.equals(ancestor)) {
                    return true;
                }

                currentMatchee = currentMatchee.getParentElement();
            }

            return false;
        }
    }

    /**
     * Text log section reference, suitable for tracking starts, progress, and ends with some minor static reference
     * maintenance.
     */
    public static final class LogSection {

        private static final Map<String, String> FAKE_ENTITY_ENCODING;
        private static final Map<String, String> FAKE_ENTITY_DECODING = new HashMap<String, String>();

        static {
            FAKE_ENTITY_ENCODING = new HashMap<String, String>() {{
                put("\"", "#mlcquot;");
                put("'", "#mlcsquot;");
                put(">", "#mlcgt;");
                put("<", "#mlclt;");
                put("&", "#mlcamp;");
            }};

            for (Map.Entry<String, String> fakeEntity : FAKE_ENTITY_ENCODING.entrySet()) {
                FAKE_ENTITY_DECODING.put(fakeEntity.getValue(), fakeEntity.getKey());
            }
        }


        private final BuildProgressTextArea fHost;

        private final long fUid;

        private Color fColor;
        private Element fElement;
        private String fDescription;
        private String fEscapedDescription;
        private boolean fInvalid;

        private LogSection(BuildProgressTextArea host, String elementId) {
            fHost = host;

            try {
                fUid = Long.parseLong(elementId.substring("logsection-".length()));
            } catch (IndexOutOfBoundsException ieEx) {
                throw new IllegalStateException("Unrecognized section id format: " + elementId);
            } catch (NumberFormatException nfEx) {
                throw new IllegalStateException("Unrecognized section id format: " + elementId);
            }
        }

        private LogSection(BuildProgressTextArea host, long uid) {
            fHost = host;
            fUid = uid;
        }

        private String getElementId() {
            return "logsection-" + fUid;
        }

        private Element getElement() {
            return fElement;
        }

        private void invalidate() {
            fInvalid = true;
        }

        private void setElement(Element element) {
            fElement = element;
        }

        public String getDescription() {
            return fDescription;
        }

        public void setDescription(String description) {
            if (description == null) {
                this.fEscapedDescription = "";
                this.fDescription = "";
                return;
            }
            this.fDescription = description;
            this.fEscapedDescription = applyFakeEntities(this.fDescription, FAKE_ENTITY_ENCODING);
        }

        void setEscapedDescription(String description) {
            if (description == null) {
                this.fEscapedDescription = "";
                this.fDescription = "";
                return;
            }
            this.fEscapedDescription = description;
            this.fDescription = applyFakeEntities(this.fEscapedDescription, FAKE_ENTITY_DECODING);
        }

        String getEscapedDescription() {
            return fEscapedDescription;
        }

        public Color getColor() {
            return fColor;
        }

        public void setColor(Color color) {
            this.fColor = color;
        }

        /**
         * Ends this section in the host if it is the host's current section.
         *
         * @see BuildProgressTextArea#endSection()
         */
        public void endSection() {
            if (!fInvalid && equals(fHost.fSection)) {
                fHost.endSection();
            }
        }

        private static String applyFakeEntities(String original, Map<String,String> translationTable) {
            String convertedString = original;
            for (Map.Entry<String, String> replacementEntity : translationTable.entrySet()) {
                convertedString = convertedString.replaceAll(replacementEntity.getKey(), replacementEntity.getValue());
            }

            return convertedString;
        }
    }

    private class CleanedTextArea extends MJTextPane {

        private Dimension fLastPrefSize;

        @Override
        public String getSelectedText() {
            String text = super.getSelectedText();
            try {
                Position selStart = getDocument().createPosition(getSelectionStart());
                Position selEnd = getDocument().createPosition(getSelectionEnd());
                StringWriter writer = new StringWriter(selEnd.getOffset() - selStart.getOffset());
                getEditorKit().write(writer, getDocument(), selStart.getOffset(), selEnd.getOffset() - selStart.getOffset());
                text = BuildProgressTextArea.htmlToPlainText(writer.toString());
            } catch (IOException ignored) {

            } catch (BadLocationException ignored) {

            }

            return text;
        }

        @Override
        public Color getForeground() {
            return MatlabPrefWatcher.getForeground();
        }

        @Override
        public Color getBackground() {
            return MatlabPrefWatcher.getBackground();
        }

        /**
         * Retrieves the de-html-ified text contained in the area.
         *
         * @return
         *      plain text content
         */
        @Override
        public String getText() {
            return htmlToPlainText(super.getText());
        }

        public String getOriginalText() {
            return super.getText();
        }

        @Override
        public void registerWithKeyBindingManager(KeyBindingManager manager, String context) {
            super.registerWithKeyBindingManager(manager, context);
            
            addContextMenu(new TextContextMenu(manager, context, new PopupMenuCustomizer() {
                @Override
                public void customize(JPopupMenu menu) {
                    menu.add(new MJAbstractAction(CoderResources.getString("wfa.log.action.clear")) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            BuildProgressTextArea.this.clear();
                        }
                    });
                }
            }));
        }

        // Performs a scroll deferred while the pane wasn't showing.
        @Override
        public void addNotify() {
            super.addNotify();
            if (fScrollOnNextShow) {
                MJUtilities.invokeLater(new Runnable() {
                    public void run() {
                        scrollToEnd();
                    }
                });
            }
        }
    }

    /** Container laying out the sidebar and the text pane as one scrollable view. */
    private class TextPaneContainer extends MJPanel implements Scrollable {

        TextPaneContainer() {
            super(new BorderLayout());
        }

        public Dimension getPreferredScrollableViewportSize() {
            // The text pane's size widened by the sidebar.
            Dimension size = fTextPane.getPreferredScrollableViewportSize();
            size.width += fSidebar.getComponent().getPreferredSize().width;
            return size;
        }

        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return fTextPane.getScrollableUnitIncrement(visibleRect, orientation, direction);
        }

        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            return fTextPane.getScrollableBlockIncrement(visibleRect, orientation, direction);
        }

        public boolean getScrollableTracksViewportWidth() {
            try {
                return getParent() instanceof JViewport &&
                        getParent().getWidth() >= getPreferredScrollableViewportSize().width;
            } catch (Exception ex) {
                return true;
            }
        }

        public boolean getScrollableTracksViewportHeight() {
            try {
                return getParent() == null ||
                        getPreferredScrollableViewportSize().height <= getParent().getHeight();

            } catch (Exception ex) {
                return false;
            }
        }

        @Override
        public Color getBackground() {
            return fTextPane.getBackground();
        }
    }
}
