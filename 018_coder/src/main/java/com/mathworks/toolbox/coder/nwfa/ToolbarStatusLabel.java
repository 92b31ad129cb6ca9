/*
 * Shows a fixed text label beside an indicator label inside a transparent, borderless panel, and
 * that panel is what goes on the toolbar. Each label takes its colors and font from its own
 * ToolbarButtonSupport. The constructor then fixes the panel's preferred size to the largest size
 * that any of the supplied status texts needs.
 */
package com.mathworks.toolbox.coder.nwfa;

import com.mathworks.toolbox.coder.wfa.core.Animator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * The instances of this class contains two (2) parts: A text label and a status indicator.
 */
public class ToolbarStatusLabel extends BaseToolbarComponent {
    /**
     * State of the toolbar label. Covers all possible predefined state of the widget.
     */
    public static enum StatusType {
        IDLE, BUSY, FAILED, FINISHED
    }

    private final JComponent fComponent = new WrapperPanel();
    private final ToolbarButtonSupport fIndicatorSupport;
    private final JLabel fTextLabel;
    private final JLabel fIndicatorLabel;
    private final Map<StatusType, String> fStatuses;

    ToolbarStatusLabel(String text, Map<StatusType, String> aStatuses, ToolbarStyle style, Animator animator) {
        fIndicatorSupport = new ToolbarButtonSupport(animator, style);

        // The map is copied into an EnumMap, which iterates in StatusType declaration order. An
        // empty argument that is not itself an EnumMap makes this throw IllegalArgumentException.
        fStatuses = new EnumMap<>(aStatuses);

        // The text label gets a support of its own, separate from fIndicatorSupport, which is the
        // only support handed to the base class.
        fTextLabel = new SupportedLabel(new ToolbarButtonSupport(animator, style));
        fTextLabel.setText(text);

        fIndicatorLabel = new SupportedLabel(fIndicatorSupport);

        fComponent.add(fTextLabel, BorderLayout.WEST);
        // With no constraint, BorderLayout puts the indicator in the center, beside the west text
        // label.
        fComponent.add(fIndicatorLabel);

        // This must run after both labels are added, because the measured size comes from the
        // panel's layout. WrapperPanel accepts this call only once.
        fComponent.setPreferredSize(determineMaximumPrefSize());
    }

    /**
     * Intended to set the status of this widget; currently has no effect.
     *
     * @param aType Type of status this widget is in.
     */
    public void setStatus(StatusType aType) {
    }

    @Override
    public Component getComponent() {
        return fComponent;
    }

    @Override
    protected ToolbarButtonSupport getToolbarButtonSupport() {
        return fIndicatorSupport;
    }

    @Override
    public void drawAttention() {
        // no-op
    }

    /**
     * Computes the largest preferred size over all status texts.
     */
    private Dimension determineMaximumPrefSize() {
        // Each status text is placed in the indicator in turn and the panel's layout size is read.
        // Width and height maxima are kept separately, so texts measuring 60x20 and 90x18 give
        // 90x20, and no statuses give 0x0.
        final String saved = fIndicatorLabel.getText();
        final Dimension maximumSize = new Dimension();

        for (final String status : fStatuses.values()) {
            fIndicatorLabel.setText(status);
            fComponent.revalidate();

            final Dimension size = fComponent.getPreferredSize();
            maximumSize.setSize(Math.max(maximumSize.getWidth(), size.getWidth()),
                    Math.max(maximumSize.getHeight(), size.getHeight()));
        }

        fIndicatorLabel.setText(saved);
        fIndicatorLabel.revalidate();

        return maximumSize;
    }

    private class SupportedLabel extends JLabel {
        private final ToolbarButtonSupport fSupport;

        /**
         * Subclass fields are assigned after the JLabel constructor, which may already ask for
         * colors or a font. Until fSupport is set, the getters below fall back to JLabel's own
         * values.
         */
        SupportedLabel(ToolbarButtonSupport aSupport) {
            fSupport = aSupport;
            fSupport.init(this);
        }

        @Override
        public Color getBackground() {
            return fSupport != null ? fSupport.getBackground() : super.getBackground();
        }

        @Override
        public Color getForeground() {
            return fSupport != null ? fSupport.getForeground() : super.getForeground();
        }

        @Override
        public Font getFont() {
            return fSupport != null ? fSupport.getFont() : super.getFont();
        }
    }

    private class WrapperPanel extends JPanel {
        WrapperPanel() {
            super(new BorderLayout());
        }

        @Override
        public boolean isOpaque() {
            return false;
        }

        @Override
        public Border getBorder() {
            return null;
        }

        /**
         * A second call throws, which keeps the size computed in the constructor.
         */
        @Override
        public void setPreferredSize(Dimension size) {
            if (isPreferredSizeSet()) {
                throw new UnsupportedOperationException();
            }

            super.setPreferredSize(size);
        }
    }
}
