/*
 * Shows a component below a header checkbox that folds it away: selecting the checkbox shows the
 * component with a down arrow, and clearing it hides the component with a right arrow. The
 * checkbox's setSelected override and the panel's setOpen call each other, and a guard stops the
 * pair after one round. Changes to Swing state run at once on the event dispatch thread and are
 * queued with invokeLater from any other thread.
 */
package com.mathworks.widgets;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ClosablePanel extends MJPanel
{
    private String  fName;
    private String  fTitle;
    private final JComponent fComponent;
    private final ClosablePanelButton fButton = new ClosablePanelButton();

    public ClosablePanel(String name, String title, JComponent component)
    {
        super (new BorderLayout());

        fComponent = component;

        setName(name);
        setTitle(title);

        MJPanel toolbarPanel = new MJPanel(new BorderLayout());
        toolbarPanel.add(fButton, BorderLayout.CENTER);
        toolbarPanel.setBorder(BorderFactory.createEtchedBorder());

        add(toolbarPanel, BorderLayout.NORTH);
        add(fComponent, BorderLayout.CENTER);

        // The button starts unselected with the right arrow, so this selects it, shows the content
        // and switches to the down arrow; off the event thread the change is queued.
        setOpen(true);
    }
    
    public boolean isOpen()
    {
        // Reads the content's visibility, not the button, so after a setOpen queued from another
        // thread this reports the old state until the queued task runs.
        return fComponent.isVisible();
    }
    
    public void setOpen(final boolean open)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            // Without this check, setOpen and the button's setSelected would call each other
            // without end; when the button already matches, only the content is updated.
            if (fButton.isSelected() != open)
                fButton.setSelected(open);
            
            fComponent.revalidate();
            fComponent.setVisible(open);
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    if (fButton.isSelected() != open)
                        fButton.setSelected(open);
            
                    fComponent.revalidate();
                    fComponent.setVisible(open);    
                }
            });
        }
    }
    
    public String getName()
    {
        return fName;
    }

    public void setName(String name)
    {
        if (name != null && ! name.equals(fName))
        {
            fName = name;
            super.setName(name);
            
            // Gives the header a matching name, so Details becomes DetailsButton; a null or
            // unchanged name leaves both names as they were.
            fButton.setName(name + "Button");
        }
    }

    public String getTitle()
    {
        return fTitle;
    }

    public void setTitle(final String title)
    {
        if (title != null && ! title.equals(fTitle))
        {
            // The field changes at once, even when the button text is set later on the event
            // thread.
            fTitle = title;

            if (SwingUtilities.isEventDispatchThread())
            {
                fButton.setText(title);
            }
            else
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        fButton.setText(title);
                    }
                });
            }
        }
    }

    public JComponent getComponent()
    {
        return fComponent;
    }

    public void setEnabled(final boolean enabled)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            fComponent.setEnabled(enabled);
            fButton.setEnabled(enabled);
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    fComponent.setEnabled(enabled);
                    fButton.setEnabled(enabled);
                }
            });
        }
    }

    protected ClosablePanelButton getButton()
    {
        return fButton;
    }

    public class ClosablePanelButton extends MJCheckBox
    {
        private ImageIcon rightArrow;
        private ImageIcon downArrow;

        public ClosablePanelButton()
        {
            rightArrow = makeImage("medium-right-arrow.gif");
            downArrow  = makeImage("medium-down-arrow.gif");
            
            setFocusPainted(true);
            setBorderPainted(false);
            setIcon(rightArrow);
            setMargin(new Insets(0,0,0,0));
            // arrowBtnLsnr is a field initializer, so it is already set when this constructor body
            // registers it.
            addActionListener(arrowBtnLsnr);
        }

        public void setSelected(boolean selected)
        {
            super.setSelected(selected);
            setOpen(selected);
            setIcon(selected ? downArrow : rightArrow);
        }

        protected ActionListener arrowBtnLsnr = new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    // The click has already toggled the selection, and passing the new value back
                    // through the override is what opens or closes the content and swaps the icon.
                    setSelected(isSelected());
                }
            };
    }

    public ImageIcon makeImage(String imageFileName)
    {
        // Resolved relative to this class's package, so an image is looked up in a resources
        // folder beside ClosablePanel.
        return new ImageIcon(ClosablePanel.class.getResource("resources/" + imageFileName));
    }
}
