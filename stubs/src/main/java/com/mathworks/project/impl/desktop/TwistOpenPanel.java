package com.mathworks.project.impl.desktop;

import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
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
        super(new BorderLayout());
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
        add(fHeader, BorderLayout.NORTH);
        add(content, BorderLayout.CENTER);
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
        fContent.setVisible(open);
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
