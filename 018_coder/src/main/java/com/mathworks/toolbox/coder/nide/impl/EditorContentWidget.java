/*
 * Shows one editable file, a generated-report link or a "not supported" message inside a panel
 * wrapped by a JLayer that can dim and block input. setEditor and setNonTextContext both hide any
 * overlay and then call build, which empties the panel, tells the FileViewProvider the current
 * file and picks the component to show. showOverlay puts a caller-supplied component in an
 * undecorated dialog over the widget and turns blocking on. hideOverlay disposes that dialog and
 * puts blocking back to the externally requested state. The blocker's dim colour depends on
 * whether blocking was requested externally or comes only from the overlay.
 */
package com.mathworks.toolbox.coder.nide.impl;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.app.ide.EditorView;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.toolbox.coder.widgets.Widgets;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import org.jetbrains.annotations.Nullable;

public class EditorContentWidget implements ComponentBuilder {
    /**
     * Supplies the current file, the disclaimer settings and, for non-text files, the component to
     * show.
     */
    private final EditorView.FileViewProvider fContentStrategy;
    /**
     * This layer is what getComponent hands out, so callers place the layer and never the bare
     * panel.
     */
    private final JLayer<JComponent> fComponent;
    /**
     * Blocking is on while fExternalBlock is set or while fDialog exists, and both
     * setBlockingEnabled and hideOverlay keep that rule.
     */
    private final Widgets.BlockingLayerUI<JComponent> fBlocker;
    private final JComponent fPanel;

    /**
     * Non-null only while an overlay is showing, because hideOverlay disposes it and sets it back
     * to null.
     */
    private JDialog fDialog;
    /**
     * Remembered separately from the dialog so hiding the overlay can restore the blocking that
     * callers asked for.
     */
    private boolean fExternalBlock;

    public EditorContentWidget(final EditorView.FileViewProvider contentStrategy) {
        fContentStrategy = contentStrategy;
        fPanel = new MJPanel(new BorderLayout());
        fBlocker = createOverlayBlockUI();
        fComponent = new JLayer<JComponent>(fPanel, fBlocker);
        fComponent.putClientProperty("mwjavaguitest.instance", this);
    }

    public void setEditor(final Editor editor) {
        // Any overlay shown for the previous content is closed before the content is swapped.
        hideOverlay();
        // Only editors backed by a FileStorageLocation get a file context, so a null editor or one
        // stored elsewhere makes build leave the panel empty.
        build(editor, (editor != null && editor.getStorageLocation() instanceof FileStorageLocation)
                      ? ((FileStorageLocation) editor.getStorageLocation()).getFile()
                      : null);
    }

    public void setBlockingEnabled(final boolean block) {
        fExternalBlock = block;
        // Turning external blocking off keeps the layer blocked while an overlay dialog is still
        // open.
        fBlocker.setBlocking(fExternalBlock || fDialog != null);
    }

    public void setNonTextContext(final File context) {
        hideOverlay();
        build(null, context);
    }

    public void showOverlay(final Component overlay) {
        // The dialog needs a Frame or Dialog owner, so the overlay is not shown and blocking is
        // left unchanged when the panel is not in such a window.
        final Window owner = SwingUtilities.getWindowAncestor(fPanel);
        if (owner != null && (owner instanceof Frame || owner instanceof Dialog)) {
            // The first call creates the dialog and later calls reuse it, replacing its previous
            // content.
            if (fDialog == null) {
                fDialog = (owner instanceof Frame)
                          ? new MJDialog((Frame) owner)
                          : new MJDialog((Dialog) owner);
                fDialog.setUndecorated(true);
                fDialog.getContentPane().setLayout(new BorderLayout());
            }
            else {
                fDialog.getContentPane().removeAll();
            }

            fDialog.getContentPane().add(overlay);
            // Packing sizes the dialog to the overlay before it is centred over the layer.
            fDialog.pack();
            fDialog.setLocationRelativeTo(getComponent());
            // Blocking is turned on before setVisible, which may not return until the dialog
            // closes if MJDialog is modal.
            fBlocker.setBlocking(true);

            fDialog.setVisible(true);
        }
    }

    public void hideOverlay() {
        if (fDialog != null) {
            fDialog.setVisible(false);
            fDialog.dispose();
            fDialog = null;
            // Blocking falls back to the external flag alone, now that fDialog is null.
            fBlocker.setBlocking(fExternalBlock);
        }
    }

    private void build(@Nullable final Editor editor,
                       @Nullable final File context) {
        // Whatever was shown before is removed, so a null context leaves the panel empty.
        fPanel.removeAll();
        // The strategy is told the new file before it is asked for a disclaimer or a component, so
        // those answers concern this file.
        fContentStrategy.setCurrentFile(context);

        Component component = null;
        if (context != null) {
            if (editor != null) {
                component = editor.getComponent();
                // For example, with a disclaimer the editor is wrapped so the yellow message
                // covers it until the continue link is clicked.
                if (fContentStrategy.isShowDisclaimer()) {
                    component =
                            new TextOverPanel(component,
                                              fContentStrategy.getDisclaimer(),
                                              CoderResources.getString("wfa.editor.continueLabel"),
                                              new Color(235, 232, 166),
                                              fContentStrategy.getDisclaimerCallback());
                }
            }
            else {
                // Files named index.html in any letter case, or whose parent path string is
                // exactly "html", get the report link, and every other non-text file asks the
                // strategy for a viewer.
                if (!context.getName().toLowerCase().equals("index.html") &&
                    (context.getParent() == null || !context.getParent().equals("html"))) {
                    // May throw IllegalStateException when the strategy answers later, and that
                    // exception passes out of build.
                    component = synchronouslyGetComponent();
                }
                else {
                    component = createReportLinkView(context);
                }

                // If the file isn't supported for some reason, show a fail message.
                if (component == null) {
                    final JLabel label = new MJLabel(CoderResources.getString("wfa.editor.fileNotSupported"));
                    label.setName("wfa.editor.fileNotSupported.label");

                    final JPanel panel = new MJPanel(new GridBagLayout());
                    panel.add(label);
                    component = panel;
                }
            }
        }


        // Null here only when context was null, because the non-editor branch always substitutes
        // the fail panel.
        if (component != null) {
            fPanel.add(component);
        }

        fPanel.revalidate();
        fPanel.repaint();
    }

    // Only components that the content strategy delivers synchronously are supported.
    private Component synchronouslyGetComponent() {
        // The callback writes into these holders, so after the call they show whether it already
        // ran and what it delivered.
        final Holder componentHolder = new Holder();
        final Holder syncCheck = new Holder(false);
        fContentStrategy.provideComponentWhenReady(new ParameterRunnable<Component>() {
            @Override public void run(final Component component) {
                componentHolder.set(component);
                syncCheck.set(true);
            }
        });
        // A callback that has not run yet means the strategy answers later, which this widget
        // rejects by failing fast.
        if (!(Boolean) syncCheck.get()) {
            throw new IllegalStateException("This widget only supports synchronous provisioning of components.");
        }

        // May return null when the strategy delivered no component, and build then shows the fail
        // message.
        return (Component) componentHolder.get();
    }

    /**
     * With no content underneath, clicking the link only opens the codegen report for the file,
     * and the message stays in place.
     */
    private static JComponent createReportLinkView(final File file) {
        return new TextOverPanel(
				    null,
				    CoderResources.getString("wfa.editor.openReportText"),
				    CoderResources.getString("wfa.editor.openReportLink"),
				    GuiDefaults.MESSAGE_BAR_BLUE,
				    new ParameterRunnable<Boolean>() {
				        @Override public void run(final Boolean userClicked) {
				            GuiDefaults.openCodegenReport(file);
				        }
				    });
    }

    public JComponent getComponent() {
        return fComponent;
    }

    private Widgets.BlockingLayerUI<JComponent> createOverlayBlockUI() {
        return new Widgets.BlockingLayerUI<JComponent>() {
            @Override public Color getBlockingColor() {
                final Color baseColor = super.getBlockingColor();
                // When blocking comes only from an overlay, the base colour gets alpha 200 out of
                // 255, and external blocking keeps the base colour unchanged.
                return fExternalBlock ? baseColor : new Color(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), 200);
            }
        };
    }

    //--------------------------------------------------------------------------
    // Inner types
    //--------------------------------------------------------------------------

    private static class TextOverPanel extends MJPanel {
        /**
         * The disclaimer or report message panel, or null when no text was given, in which case
         * the content is shown at once.
         */
        private final Component fMessage;
        private final Component fContent;
        private final ParameterRunnable<Boolean> fCallback;
        private final String fLinkMessage;

        /**
         * fLinkMessage must be set before createMessagePanel runs, because that method builds the
         * link label from it.
         */
        TextOverPanel(@Nullable final Component content,
                      final String text,
                      final String linkText,
                      final Color color,
                      final ParameterRunnable<Boolean> callback) {
            fContent = content;
            fCallback = callback;
            fLinkMessage = linkText;
            if (text != null) {
                fMessage = createMessagePanel(text, color);
                doShowMessage();
            }
            else {
                fMessage = null;
                // With no message there is nothing to dismiss, so false is passed and the callback
                // is not run.
                doHideMessage(false);
            }
        }

        private void doShowMessage() {
            if (fMessage == null) {
                return;
            }

            // The message replaces everything, so the wrapped content stays hidden until the link
            // is clicked.
            removeAll();
            setLayout(new GridBagLayout());
            add(fMessage);
        }

        /**
         * Runs the callback only when a message existed and then shows fContent if there is one,
         * and the callback runs before the content is added back.
         */
        private void doHideMessage(final boolean userClicked) {
            // Swap out the child component first, and then make the callback.
            if (fMessage != null) {
                if (fContent != null) {
                    removeAll();
                }
                if (fCallback != null) {
                    fCallback.run(userClicked);
                }
            }
            // When fContent is null the message panel is never removed, which is how the report
            // link view keeps its text after a click.
            if (fContent != null) {
                setLayout(new BorderLayout());
                add(fContent);
            }
            revalidate();
            repaint();
        }

        /**
         * The text label starts with width 0, which computeLabelText turns into an empty body, so
         * the text appears only after the first resize.
         */
        private Component createMessagePanel(final String text, final Color backgroundColor) {
            if (text == null) {
                return null;
            }

            final JPanel outerPanel = new MJPanel(new GridBagLayout());
            final JPanel panel = new MJPanel(new FormLayout("fill:d", "d, 3dlu, d, 1dlu"));

            final MJLabel label = new MJLabel();
            label.setText(computeLabelText(panel.getWidth(), text));
            label.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
            panel.add(label, new CellConstraints(1, 1));

            // The HTML label only shrinks with a hard-coded width, so the width is
            // recomputed from the panel's size each time it resizes.
            outerPanel.addComponentListener(new ComponentAdapter() {
                @Override public void componentResized(final ComponentEvent ce) {
                    // The width is the smaller of 76% of the outer width and the DPI-scaled 380,
                    // so an outer width of 400 gives 304 unless the scaled limit is smaller.
                    label.setText(computeLabelText((int) Math.min(GuiUtils.scaleForDPI(380),
                            ce.getComponent().getWidth() * 0.76),
                            text));
                }
            });

            // The link text goes straight into HTML markup, and hovering makes it bold and leaving
            // makes it plain again.
            final MJLabel linkLabel = new MJLabel("<html><p><font color=blue><a>"+
                    fLinkMessage+"</a></font></p></html>");
            linkLabel.addMouseListener(new MouseAdapter() {
                @Override public void mouseClicked(final MouseEvent e) {
                    doHideMessage(true);
                }
                @Override public void mouseEntered(final MouseEvent e) {
                    e.getComponent().setFont(e.getComponent().getFont().deriveFont(Font.BOLD));
                }
                @Override public void mouseExited(final MouseEvent e) {
                    e.getComponent().setFont(e.getComponent().getFont().deriveFont(Font.PLAIN));
                }
            });
            linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            linkLabel.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
            // One column with a label row, a 3dlu gap, the right-aligned link row and a 1dlu
            // bottom gap.
            panel.add(linkLabel, new CellConstraints(1, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));

            outerPanel.add(panel);
            outerPanel.setOpaque(true);

            panel.setBackground(backgroundColor);
            // The border is a darker shade of the same background with a 2-pixel stroke.
            panel.setBorder(BorderFactory.createStrokeBorder(new BasicStroke(2f), backgroundColor.darker()));

            // Eat all these events.
            outerPanel.addMouseListener(new MouseAdapter(){});
            // Empty listeners still mark the outer panel as a mouse target, so clicks and wheel
            // events stop here and do not reach the component underneath.
            outerPanel.addMouseWheelListener(new MouseInputAdapter() {});

            return outerPanel;
        }

        private String computeLabelText(int width, String text) {
            // A width of 0 or less yields an empty body, so no text is drawn at a degenerate
            // width.
            return "<html><body style='width:"+width+"'>"+
                    (width > 0 ? text : "")+"</body></html>";
        }

        /**
         * Every child is stretched over the full inner area, so the layout managers set elsewhere
         * only affect preferred size and not where children are placed.
         */
        @Override public void doLayout() {
            final Insets insets = getInsets();
            final int width = getWidth() - insets.left - insets.right;
            final int height = getHeight() - insets.top - insets.bottom;

            final Component[] components = getComponents();
            for (final Component component : components) {
                component.setBounds(insets.left, insets.top, width, height);
            }
        }
    }
}
