/*
 * A panel that shows the current prompt text as a right-aligned label and, when the pool has more
 * than one lab, an arrow label to its left. It uses no layout manager: getPreferredSize picks the
 * size and doLayout places both children by hand. When aligned with the history, the width follows
 * the history table's repeat and prompt columns; otherwise it is measured from the longest prompt
 * possible for the lab count. A listener on the Prompt keeps the label text and the tooltip, which
 * names the target labs, up to date.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.distcomp.pmode.Labs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PromptPanel extends MJPanel
{
    private final Labs fLabs;
    private final Prompt fPrompt;
    /**
     * Starts false, so the panel sizes itself from the prompt text until setAlignWithHistory(true)
     * is called.
     */
    private boolean fAlignWithHistory;

    private final CommandHistoryTable fHistoryTable;
    private JLabel fArrowLabel;

    private final JLabel fPromptLabel;

    /**
     * Computed once from the lab count, so the prompt area keeps one width however the current
     * prompt text changes.
     */
    private final String fLongestPrompt;

    
    PromptPanel(Labs labs, Prompt prompt, CommandHistoryTable historyTable)
    {
        fLabs = labs;
        fPrompt = prompt;
        fHistoryTable = historyTable;
        fLongestPrompt = Prompt.getLongestString(labs.getNumLabs());

        // With a null layout, children get bounds only in doLayout, so any child added here must
        // also be placed there.
        setLayout(null);
        
        // With a single lab fArrowLabel stays null, which is why every later use checks it.
        if (labs.getNumLabs() > 1)
        {
            Icon icon = isPromptSelectable() ? Utilities.DOWN_ARROW_ICON :
                new ImageIcon(PromptPanel.class.getResource("resources/downarrowplaceholder.gif"));
            
            fArrowLabel = new MJLabel(icon);
            fArrowLabel.setHorizontalAlignment(SwingConstants.CENTER);
            fArrowLabel.setVerticalAlignment(SwingConstants.CENTER);
            fArrowLabel.setOpaque(false);
            add(fArrowLabel);
        }

        fPromptLabel = new MJLabel(prompt.toString());
        // The empty right border keeps 4 pixels between the prompt text and the panel's right
        // edge.
        fPromptLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
        fPromptLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        fPromptLabel.setOpaque(false);
        add(fPromptLabel);

        // Sets the tooltip for the initial targets, since the change listener below only fires on
        // later changes.
        updateTip();

        if (fArrowLabel != null && isPromptSelectable())
        {
            fArrowLabel.addMouseListener(
                new MouseAdapter() {
                    public void mousePressed(MouseEvent e) {
                        final IntSetPopup popup = new IntSetPopup(1, fLabs.getNumLabs(),
                                                                  ParallelUI.sRes.getString("label.ThisLab"),
                                                                  ParallelUI.sRes.getString("title.SelectTargetLabs"));
                        popup.setValue(fPrompt.getTargetLabs());

                        popup.show(fArrowLabel, 0, fArrowLabel.getHeight(),
                                   new ChangeListener() {
                                       public void stateChanged(ChangeEvent ce) {
                                           fPrompt.setTargetLabs(popup.getValue());
                                           updateTip();
                                       }
                                   });
                    }
                });
        }

        // Only the label text and tooltip change here; the prompt area's width does not, because
        // layout uses fLongestPrompt.
        fPrompt.addChangeListener(
            new ChangeListener() {
                public void stateChanged(ChangeEvent ce) {
                    fPromptLabel.setText(fPrompt.toString());
                    updateTip();
                }
            });
    }


    void setAlignWithHistory(boolean b)
    {
        // Revalidates and repaints only on a real change, so repeated calls with the same value
        // cost nothing.
        if (b != fAlignWithHistory)
        {
            fAlignWithHistory = b;
            revalidate();
            repaint();
        }
    }

    
    public void setForeground(Color c)
    {
        // The superclass constructor can set the font and foreground before fPromptLabel is
        // assigned, so null must be tolerated; the values go to the prompt label, not to this
        // panel.
        if (fPromptLabel != null)
            fPromptLabel.setForeground(c);
    }


    public void setFont(Font font)
    {
        if (fPromptLabel != null)
            fPromptLabel.setFont(font);
    }
    
    public Dimension getPreferredSize()
    {
        // Height always comes from the prompt label, so font changes through setFont resize the
        // panel.
        int height = fPromptLabel.getPreferredSize().height;
        int width = 0;
        
        if (fAlignWithHistory)
        {
            // Matching the sum of the two history columns lines the prompt up with the prompt
            // column of the table.
            width = fHistoryTable.getRepeatColumnWidth() +
                    fHistoryTable.getPromptColumnWidth();
        }
        else
        {
            width = getLongestPromptWidth();

            if (isPromptSelectable() && fArrowLabel != null)
                width += fArrowLabel.getPreferredSize().width;
        }
        
        return new Dimension(width, height);
    }


    public void doLayout()
    {
        int width = getWidth();
        int height = getHeight();

        if (fArrowLabel != null)
        {
            int labelWidth = 0;

            // When aligned, the arrow fills the repeat column less one pixel; otherwise it gets
            // its preferred width only if the prompt is selectable, else zero width.
            if (fAlignWithHistory)
                labelWidth = fHistoryTable.getRepeatColumnWidth() - 1;
            else if (isPromptSelectable())
                labelWidth = fArrowLabel.getPreferredSize().width;
        
            fArrowLabel.setBounds(0, 0, labelWidth, height);
        }

        int promptWidth = getLongestPromptWidth();
        // Anchors the label to the right edge: with a panel width of 120 and a prompt width of 60,
        // the label gets x 60 and width 59.
        fPromptLabel.setBounds(width - promptWidth, 0, promptWidth - 1, height);
    }

    
    private boolean isPromptSelectable()
    {
        return false;
    }

    
    private int getLongestPromptWidth()
    {
        // The label's font metrics measure the text without needing a graphics context.
        FontMetrics metrics = fPromptLabel.getFontMetrics(fPromptLabel.getFont());
        // Adds 10 pixels of slack to the measured text, so a longest prompt measuring 50 gives 60.
        int width = metrics.stringWidth(fLongestPrompt) + 10;
        return width;
    }
    

    private void updateTip()
    {
        String tip = ParallelUI.sRes.getString("tip.TargetIsThis");
        // Formats the targets as one lab, all labs or a list, which fills the placeholder in the
        // resource pattern.
        String labsStr = Utilities.labsToString(fPrompt.getTargetLabs(), Utilities.allLabs(fLabs));
        tip = MessageFormat.format(tip, labsStr);
        fPromptLabel.setToolTipText(tip);

        if (fArrowLabel != null && isPromptSelectable())
        {
            tip = ParallelUI.sRes.getString("tip.SelectThisTarget");
            tip = MessageFormat.format(tip, labsStr);
            fArrowLabel.setToolTipText(tip);
        }
    }
}
