package com.mathworks.toolbox.coder.widgets;

import com.jgoodies.forms.layout.Sizes;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.ColorPrefs;
import com.mathworks.util.IconUtils;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ResolutionUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utilities for dealing with item panels and gui-like things.
 */
public final class GuiUtils {
    /**
     * Group 1 is the tag name after any slashes. The lazy match stops at the first '>': "</b>"
     * gives "b", and "<a href='x'>" gives "a".
     */
    private static final Pattern HTML_TAG_PATTERN = Pattern.compile("<\\/*([\\w!]+) *.*?>");
    private static final Set<String> ALL_TAGS = getAllHtmlTagNames();
    /**
     * Scaled once at class load, so later DPI changes do not affect this border.
     */
    private static final Border EMPTY_SETTINGS_BORDER = BorderFactory.createEmptyBorder(0, scaleForDPI(15), 0, scaleForDPI(15));

    private GuiUtils() { }

    //=========================================
    // Interesting Event Handling

    /**
     * This will carefully monitor the specified component and its descendents to ensure that the ContainerListener
     * is out to find any additions or removals.
     * <p>
     * The particulars of the listener will apply. Note that if this container hierarchy gets subsequently changed,
     * the details will be updated automatically.
     * <p>
     * The listener will be monitoring the hierarchy only when the returned object's <code>run</code> method is
     * invoked with a <true> boolean parameter.
     *
     * @param component The component to monitor.
     * @param listener  Listener for add/remove events.
     *
     * @return A lifecycle controller for this monitoring.
     */
    public static ParameterRunnable<Boolean> monitorContainerHierarchy(final Component component,
                                                                       final ContainerListener listener) {
        // This overload attaches the listeners immediately.
        return monitorContainerHierarchy(component, listener, true);
    }

    /**
     * @param component         The component or a container to monitor. Must not be <code>null</code>.
     * @param containerListener The listener.
     * @param activate          <true> or <false>, depending on whether the listener is activated.
     */
    public static ParameterRunnable<Boolean> monitorContainerHierarchy(final Component component,
                                                                       final ContainerListener containerListener,
                                                                       final boolean activate) {
        // We will wait until the results are flushed out, so by the time we get the call to the container listener,
        // everything will have been done.
        final ContainerListener listener = new ContainerListener() {
            // The same wrapper is attached to each added subtree before forwarding, so nested
            // additions are also seen. Forwarding is deferred with invokeLater so it runs after
            // the current event finishes.
            public void componentAdded(final ContainerEvent e) {
                GuiUtils.doMonitorContainerHierarchy(e.getChild(), this, true);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        containerListener.componentAdded(e);
                    }
                });
            }

            public void componentRemoved(final ContainerEvent e) {
                // Detaches from the removed subtree so it no longer reports into this listener.
                GuiUtils.doMonitorContainerHierarchy(e.getChild(), this, false);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        containerListener.componentRemoved(e);
                    }
                });
            }
        };
        // When not activated, nothing is attached until the controller runs with true.
        if (activate) {
            doMonitorContainerHierarchy(component, listener, true);
        }

        // Weakly held so the controller does not keep the component alive; once it is collected,
        // run does nothing.
        final WeakReference<Component> componentReference = new WeakReference<Component>(component);
        return new ParameterRunnable<Boolean>() {
            public void run(final Boolean param) {
                // Must be invoked on the event dispatch thread.
                MJUtilities.assertEventDispatchThread();
                final Component component = componentReference.get();
                if (component != null) {
                    // AWT allows duplicate listeners, so running with true twice attaches twice
                    // and each event is forwarded twice.
                    doMonitorContainerHierarchy(component, listener, param);
                }
            }
        };
    }

    private static void doMonitorContainerHierarchy(final Component component,
                                                    final ContainerListener listener,
                                                    final boolean start) {
        // Leaf containers don't need to be checked for subcomponents
        if (component instanceof Container &&
             !(component instanceof AbstractButton) &&
             !(component instanceof JTextComponent) &&
             !(component instanceof JLabel)) {
            if (start) {
                ((Container) component).addContainerListener(listener);
            } else {
                ((Container) component).removeContainerListener(listener);
            }

            for (Component child : ((Container) component).getComponents()) {
                doMonitorContainerHierarchy(child, listener, start);
            }
        }
    }

    //=========================================
    // Colors and Derive Colors

    @NotNull
    public static Color deriveFromBackground(Color color) {
        // The variant is picked to contrast with the preference background color at the time of
        // the call.
        return ColorUtils.getContrastingForegroundVariant(ColorPrefs.getBackgroundColor(), color);
    }

    //=========================================
    // General UI sort of stuff

    @NotNull
    public static Component padBorderAsSettingsPanel(Component c) {
        // Only JComponents can take a border; anything else throws.
        if (!JComponent.class.isInstance(c)) {
            throw new IllegalArgumentException("Must be a JComponent");
        }
        JComponent body = (JComponent) c;
        // Any existing border is kept inside the padding, so each repeat call adds another 15 px
        // (scaled) on the left and right.
        body.setBorder(body.getBorder() != null ? BorderFactory.createCompoundBorder(EMPTY_SETTINGS_BORDER, body.getBorder()) : EMPTY_SETTINGS_BORDER);
        return c;
    }

    //=========================================
    // DPI scaling support

    public static int scaleForDPI(final int defaultSize) {
        return ResolutionUtils.scaleSize(defaultSize);
    }

    public static Icon scaleForDPI(final Icon icon) {
        return IconUtils.scaleForDPI(icon);
    }

    public static Icon pickIconByScaling(final Icon originalIcon, final Icon scaledIcon) {
        return ResolutionUtils.scalingEnabled() ? scaledIcon : originalIcon;
    }

    /**
     * A very important method. We have no way to get dialog or panel units without having a Component first.
     * The Layout manager may present you with these units. This will convert them for you just right.
     *
     * @param top
     * @param left
     * @param bottom
     * @param right
     *
     * @return An empty border that can be put right where you want it.
     */
    @NotNull
    public static Border createEmptyScaledBorder(final int top, final int left, final int bottom, final int right) {
        return new Border() {
            public void paintBorder(final Component c, final Graphics g, final int x, final int y,
                                    final int width, final int height) {
                // No Op
            }

            public Insets getBorderInsets(final Component c) {
                // Dialog units need a component's font, so they are converted on every call. That
                // means the insets follow the component's current font; dluY is used for top and
                // bottom, dluX for left and right.
                return new Insets(Sizes.dluY(top).getPixelSize(c),
                                  Sizes.dluX(left).getPixelSize(c),
                                  Sizes.dluY(bottom).getPixelSize(c),
                                  Sizes.dluX(right).getPixelSize(c));
            }

            public boolean isBorderOpaque() {
                return false;
            }
        };
    }

    /**
     * This is the DPI scaled version of creating an empty border, will scale the values passed based on the
     * current DPI resolution level
     * @link #scaleForDPI
     *
     * @param top
     * @param left
     * @param bottom
     * @param right
     *
     * @return An empty border that can be put right where you want it.
     */
    @NotNull
    public static Border createEmptyDPIScaledBorder(final int top, final int left, final int bottom, final int right) {
        // Values are scaled once when the border is created.
        return BorderFactory.createEmptyBorder(scaleForDPI(top), scaleForDPI(left), scaleForDPI(bottom), scaleForDPI(right));
    }

    public static int getActualHtmlLabelHeight(@NotNull final Component c, @NotNull final String htmlText,
                                               final int width) {
        return getActualHtmlLabelSize(c, htmlText, width).height;
    }

    /**
     * This is a very important method. Often, things like JLabels will expand their preferred sizes to hold longer
     * strings, even when their HTML controlled width property should cause their content to wrap. You will get some
     * whitespace on your display. You can try to add a minimum size, and set preferred hints, but this didn't really
     * work.
     *
     * @param c             A component.
     * @param htmlText      HTML-y style text. Ideally this is content won't generate more than one line.
     * @param maxMinorAxis  The maximum size along the minor axis. Typically, this will be the width.
     */
    @NotNull
    public static Dimension getActualHtmlLabelSize(@NotNull final Component c, @NotNull final String htmlText,
                                                   final int maxMinorAxis) {
        final int resultHeight;
        final int resultWidth;
        if (c instanceof JTextComponent) {
            final MJEditorPane pane = new MJEditorPane("text/html", htmlText);
            // The height of 32767 leaves it effectively unbounded, so only the width forces
            // wrapping.
            pane.setSize(maxMinorAxis, 32767);
            final Dimension d = pane.getPreferredSize();
            resultWidth = d.width;
            resultHeight = d.height;
        } else {
            final MJLabel label = new MJLabel(htmlText);
            // Swing stores a rendering View under "html" only for text starting with <html>. Plain
            // text falls through to maxMinorAxis by 32767.
            final View htmlView = (View) (label).getClientProperty("html");
            if (htmlView != null) {
                htmlView.setSize(maxMinorAxis, 32767.0f);
                resultWidth = (int) htmlView.getPreferredSpan(View.X_AXIS);
                resultHeight = (int) htmlView.getPreferredSpan(View.Y_AXIS);
            } else {
                resultWidth = maxMinorAxis;
                resultHeight = 32767;
            }
        }

        final int gapsWidth;
        final int gapsHeight;
        if (c instanceof JComponent) {
            final Insets insets = ((JComponent) c).getInsets();
            gapsWidth = insets.left + insets.right;
            gapsHeight = insets.top + insets.bottom;
        } else {
            gapsWidth = gapsHeight = 0;
        }

        // Width includes insets and is capped at maxMinorAxis; height is at least c's preferred
        // height. A view of 180x40 with 5 px insets on each side, a max of 200 and a preferred
        // height of 20 gives 190x50.
        return new Dimension(Math.min(resultWidth + gapsWidth, maxMinorAxis),
                             Math.max(resultHeight + gapsHeight, c.getPreferredSize().height));
    }

    @NotNull
    public static Dimension growDimensions(@NotNull final Dimension original, final int growAmount) {
        // growAmount is DPI-scaled first and then added to both width and height.
        final int scaledAmount = ResolutionUtils.scaleSize(growAmount);
        return new Dimension(original.width + scaledAmount, original.height + scaledAmount);
    }

    @NotNull
    private static Set<String> getAllHtmlTagNames() {
        final HTML.Tag[] tags = HTML.getAllTags();
        // Sized so the default 0.75 load factor never forces a rehash.
        final Set<String> tagNames = new HashSet<String>((int) Math.ceil(tags.length / 0.75));
        for (final HTML.Tag tag : tags) {
            tagNames.add(tag.toString());
        }
        return Collections.unmodifiableSet(tagNames);
    }

    @NotNull
    public static String stripHtml(@NotNull final String text) {
        final Matcher matcher = HTML_TAG_PATTERN.matcher(text);

        // Locate and append each HTML tag to a string buffer.
        final StringBuffer buf = new StringBuffer(text.length());

        while (matcher.find()) {
            // Lowercased so tags match case-insensitively. Names Swing does not know, such as
            // "<foo>", are kept verbatim; the quoting keeps '$' and '\' literal.
            final String tagName = matcher.group(1).trim().toLowerCase(Locale.ENGLISH);
            final String replacementText = ALL_TAGS.contains(tagName) ? "" : Matcher.quoteReplacement(matcher.group());
            matcher.appendReplacement(buf, replacementText);
        }

        // Append the part of the input string after the last tag to the string buffer.
        matcher.appendTail(buf).trimToSize();

        return buf.toString();
    }

    @NotNull
    public static String convertNewlinesToLineBreaks(@NotNull final String str) {
        // Only '\n' is replaced, so "\r\n" leaves a '\r' before each <br/>.
        return str.replaceAll("\\n", Matcher.quoteReplacement("<br/>"));
    }

    public static String escapeAngleBrackets(@NotNull final String htmlText) {
        // '&' is not escaped: "a<b" becomes "a&lt;b", and an existing "&lt;" passes through
        // unchanged.
        return htmlText.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }

    //=========================================
    // Other sorts of goodies

    /**
     * @return <code>true</code> if this MathWorks running java environment has a desktop associated with it.
     */
    public static boolean hasDesktop() {
        MLDesktop instanceNoCreate = MLDesktop.getInstanceNoCreate();
        return instanceNoCreate != null && instanceNoCreate.hasMainFrame();
    }

    /**
     * SwingUtilities.getWindowAncestor(comp) returns the closest window ancestor.
     * For a component within a modal dialog, it may instead be preferable to
     * find the outermost containing window.
     *
     * @param component The component
     *
     * @return The outermost containing window.
     */
    @Nullable
    public static Window getTopmostWindowAncestor(@NotNull final Component component) {
        // Outermost component with window ancestor will belong to the topmost window ancestor.
        Window current = null;
        Component comp = component;
        // Climbs from window to owning window until there is no further ancestor; returns null if
        // the component is in no window.
        while (comp != null) {
            final Window parent = SwingUtilities.getWindowAncestor(comp);
            if (parent != null) {
                current = parent;
            }
            comp = parent;
        }
        return current;
    }

    @NotNull
    public static <K, V> HashMap<V, K> invertMap(@NotNull final Map<K, V> mapToInvert) {
        final HashMap<V, K> result;
        // LinkedHashMap must be tested before HashMap because it is a subclass; this branch keeps
        // iteration order. Any other Map type throws.
        if (mapToInvert instanceof LinkedHashMap) {
            result = new LinkedHashMap<V, K>((int) Math.ceil(mapToInvert.size() / 0.75));
        } else if (mapToInvert instanceof HashMap) {
            result = new HashMap<V, K>((int) Math.ceil(mapToInvert.size() / 0.75));
        } else {
            throw new UnsupportedOperationException("Only inversion of HashMap maps is supported.");
        }
        for (Map.Entry<K, V> entry : mapToInvert.entrySet()) {
            // When values repeat, the key seen last wins.
            result.put(entry.getValue(), entry.getKey());
        }
        return result;
    }

    /**
     * Opens the given file in the system's MATLAB editor and scrolls to the given line number.
     *
     * @param file   The file to open.
     * @param lineNo The line number on which to position the cursor after opening.
     */
    public static void openInMatlabEditor(@NotNull final File file, final int lineNo) {
        final Editor openedEditor = MLEditorServices.getEditorApplication().openEditor(file);
        // A lineNo of zero or less only opens the file.
        if (lineNo > 0) {
            openedEditor.goToLine(lineNo, 1);
        }
    }

    /**
     * <p>
     * Holds onto a delegate icon and paints it with a settable opacity.
     * </p>
     * <p>
     * <p>
     * This has to implement {@link javax.swing.Icon} as it can be passed to swing components expecting this base class.
     * It just delegates.
     * </p>
     * <p>
     * <p>
     * The opacity can be subsequently changed during painting using a composite.
     * </p>
     */
    public static final class FadeableIcon implements Icon {
        private final Icon fIcon;
        private AlphaComposite fAlphaComposite;
        private float fOpacity;

        public FadeableIcon(final Icon icon) {
            fIcon = icon;
            setOpacity(1.0f);
        }

        public void setOpacity(final float opacity) {
            fOpacity = opacity;
            // Values within 0.001 of 1 count as opaque and paint with no composite. AlphaComposite
            // throws for values outside 0 to 1.
            if (Math.abs(fOpacity - 1.0f) > 0.001f) {
                fAlphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fOpacity);
            } else {
                fAlphaComposite = null;
            }
        }

        public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
            if (fAlphaComposite != null) {
                final Graphics2D g2d = (Graphics2D) g;
                final Composite originalComposite = g2d.getComposite();
                g2d.setComposite(fAlphaComposite);
                // The finally block restores the composite even if the delegate throws.
                try {
                    fIcon.paintIcon(c, g2d, x, y);
                } finally {
                    g2d.setComposite(originalComposite);
                }
            } else {
                fIcon.paintIcon(c, g, x, y);
            }
        }

        public int getIconWidth() {
            return fIcon.getIconWidth();
        }

        public int getIconHeight() {
            return fIcon.getIconHeight();
        }
    }


}
