package com.mathworks.project.impl.desktop;

import com.mathworks.mwswing.MJPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JToggleButton;
import javax.swing.plaf.basic.BasicArrowButton;

/* Stand-in for the host's deployment project framework (TwistOpenPanel): a titled panel whose content the user
 * shows or hides with the arrow in its header. */
public class TwistOpenPanel extends MJPanel {
    private final JToggleButton fTwist = new JToggleButton();
    private final javax.swing.JLabel fHeaderLabel;
    private final MJPanel fHeader = new MJPanel(new FlowLayout(FlowLayout.LEADING, 2, 2));
    private final Component fContent;

    public TwistOpenPanel(String header, String name, Component content, boolean open) {
        // A form of one column: the header in row 1, the content in row 2 (callers may place their own there).
        super(new com.jgoodies.forms.layout.FormLayout("fill:d:grow", "p, fill:d:grow"));
        setName(name);
        fContent = content;
        fHeaderLabel = new javax.swing.JLabel(header);
        fTwist.setName(name + ".twist");
        fTwist.setBorderPainted(false);
        fTwist.setContentAreaFilled(false);
        fTwist.addActionListener(e -> setOpen(fTwist.isSelected()));
        fHeader.setOpaque(false);
        fHeader.add(fTwist);
        fHeader.add(fHeaderLabel);
        add(fHeader, new com.jgoodies.forms.layout.CellConstraints().xy(1, 1));
        setOpen(open);
    }

    public boolean isOpen() {
        return fTwist.isSelected();
    }

    public void setOpen(boolean open) {
        fTwist.setSelected(open);
        fTwist.setIcon(new javax.swing.Icon() {
            public void paintIcon(Component c, java.awt.Graphics g, int x, int y) {
                new BasicArrowButton(open ? BasicArrowButton.SOUTH : BasicArrowButton.EAST)
                        .paintTriangle(g, x + 4, y + 4, 8, open ? BasicArrowButton.SOUTH : BasicArrowButton.EAST, true);
            }

            public int getIconWidth() {
                return 16;
            }

            public int getIconHeight() {
                return 16;
            }
        });
        // Closed, the content is taken out of the panel (what a caller adds in its place shows).
        if (open) {
            add(fContent, new com.jgoodies.forms.layout.CellConstraints().xy(1, 2));
        } else {
            remove(fContent);
        }
        revalidate();
        repaint();
    }

    public void setCustomBackground(Color background) {
        setBackground(background);
        fHeader.setBackground(background);
    }

    public void setLineBorder() {
        setBorder(BorderFactory.createLineBorder(Color.GRAY));
    }

    public void setCustomHeaderLabel(String header) {
        fHeaderLabel.setText(header);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        fTwist.setEnabled(enabled);
        fContent.setEnabled(enabled);
    }
}
