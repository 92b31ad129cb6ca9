/*
 * Collects cards, each an icon centered above a styled HTML title on a white square, and lays them
 * out in one left-to-right row. addCard builds the card panels eagerly and stores them in order.
 * getComponent builds a new white panel on each call and places those same card panels in it. The
 * spacing between cards depends on how many cards there are.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile.cardstack;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.widgets.HTMLMessagePane;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectColor;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/*
 * Builds a horizontal row of cards, each showing an icon above a title.
 */
@ThreadCheck(access=OnlyEDT.class)
public class TaskCardsPanelBuilder implements ComponentBuilder {
    
    /**
     * Holds the finished outer card panels in insertion order, which is their left-to-right order
     * in the row.
     */
    private final Collection<JPanel> fCards = new ArrayList<JPanel>();

    /**
     * Returns this so calls can be chained. The label shows only the icon; the text goes into the
     * title pane.
     */
    public TaskCardsPanelBuilder addCard(String labelStr, Icon icon) {
        MJLabel label = new MJLabel(icon, SwingConstants.CENTER);
        JPanel jCard = layoutCard(createTitlePane(labelStr), label);
        fCards.add(createCard(jCard));
        return this;
    }

    private HTMLMessagePane createTitlePane(String labelStr) {
        HTMLMessagePane titlePane = new HTMLMessagePane(false);
        titlePane.setText(labelStr);
        // The title font keeps its face but is made plain at 14 points, scaled for resolution.
        titlePane.setFont(titlePane.getFont().deriveFont(Font.PLAIN, ResolutionUtils.scaleSize(14)));
        titlePane.setFontColor(ProjectColor.getHeaderText());
        return titlePane;
    }
    
    private JPanel layoutCard(HTMLMessagePane text, JLabel label) {
        JPanel card = new MJPanel();
        GroupLayout layout = new GroupLayout(card);
        card.setLayout(layout);
        card.setBackground(Color.WHITE);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        // Icon and title are both fixed at their preferred widths and centered on a common axis,
        // with the icon stacked above the title.
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.CENTER).addComponent(label, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(text, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
        layout.setVerticalGroup(layout.createSequentialGroup().addComponent(label).addComponent(text));
        return card;
    }
    
    private JPanel createCard(JPanel component) {
        // A GridBagLayout holding one child with default constraints centers the inner card inside
        // the fixed square.
        JPanel card = new MJPanel(new GridBagLayout());
        card.add(component);
        card.setBackground(Color.WHITE);
        // Every card gets the same 125 by 125 scaled square, so the cells in the row are uniform
        // whatever the title length.
        card.setPreferredSize(new Dimension(ResolutionUtils.scaleSize(125), ResolutionUtils.scaleSize(125)));
        return card;
    }

    @Override
    public JComponent getComponent() {
        JPanel mainPanel = new MJPanel();
        GroupLayout layout = new GroupLayout(mainPanel);
        mainPanel.setLayout(layout);
        mainPanel.setBackground(Color.WHITE);
        layout.setAutoCreateGaps(true);
                
        // With no cards, the empty white panel is returned without any groups set.
        if (fCards.isEmpty()) {
            return mainPanel;
        }
        
        // The gap narrows when there are more than two cards: three cards get 30 scaled pixels,
        // while one or two cards get 50.
        int hGap = fCards.size() > 2 ? ResolutionUtils.scaleSize(30) : ResolutionUtils.scaleSize(50);
        
        // left to right
        Iterator<JPanel> it = fCards.iterator();
        GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
        GroupLayout.ParallelGroup vGroup = layout.createParallelGroup(Alignment.CENTER);
        {
            // The first card is added without a leading gap, and each later card gets hGap before
            // it, so n cards get n-1 such gaps.
            JPanel jCard = it.next();
            hGroup.addComponent(jCard, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            vGroup.addComponent(jCard, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        while (it.hasNext()) {
            JPanel jCard = it.next();
            hGroup.addGap(hGap).addComponent(jCard, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            // The vertical group is parallel and centered, so all cards share one row and line up
            // on their centers.
            vGroup.addComponent(jCard, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);
        
        return mainPanel;
    }    
}
