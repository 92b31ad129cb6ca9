/*
 * Builds the HDL test options: three mutually exclusive radio buttons for test bench, cosimulation
 * and FIL, a toggle link, and a panel with a grey rule that holds the settings of the selected
 * option. Each radio button is bound to its own settings component, so selecting a button swaps
 * that component into fMoreSettings. The link flips fShowMoreSettings and asks the IDE's code info
 * view to stretch or shrink its popup bar. When that call's callback runs, fMoreSettings is added
 * to or removed from the center of the content pane. layoutComponent puts the basic controls in
 * the north of the content pane, and close collapses the extra settings again.
 */
package com.mathworks.toolbox.coder.wfa.verification;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.border.Border;

/**
 * Test option panel for HDL targets: lets the user choose between test bench, cosimulation and
 * FIL testing, with an expandable area for the settings of the chosen option.
 */
public class HDLTestOptionPanel extends TestOptionPanel
{
    private final MJRadioButton fTestBenchOption      = new MJRadioButton( CoderResources.getString( "wfa.test.hdlTestBench" ) );
    private final MJRadioButton fCosimulationOption   = new MJRadioButton( CoderResources.getString( "wfa.test.cosimulation" ) );
    private final MJRadioButton fFilOption            = new MJRadioButton( CoderResources.getString( "wfa.test.fil" ) );

    private final HyperlinkTextLabel     fMoreSettingsLink;
    private final MJPanel                fMoreSettings;  // settings that update dynamically
    private final HDLTestBenchSettingsPanel fTestBenchSettingsPanel;
    private final HDLCosimulationSettingsPanel fCosimulationSettingsPanel;
    private final HDLFilSettingsPanel        fFilSettingsPanel;

    private MJPanel fBasicSettings;
    /**
     * Whether the extra settings are expanded. It starts false, is flipped by the link and is
     * reset by close, and it decides both the link text and whether the panel is shown.
     */
    private boolean fShowMoreSettings;

    public HDLTestOptionPanel( final CoderApp app,
                               MJToggleButton button,
                               final TestOutputArea outputArea )
    {
        super( app, button, outputArea );

        fTestBenchOption.setOpaque( false );
        fCosimulationOption.setOpaque( false );
        fFilOption.setOpaque( false );

        fMoreSettings = new MJPanel();
        fMoreSettings.setOpaque( false );
        // The border draws a 1-pixel light grey rule at y = 3 across the full width, and its
        // 6-pixel top inset makes the settings content start below that rule.
        fMoreSettings.setBorder( new Border()
        {
            @Override
            public void paintBorder( Component c, Graphics g, int x, int y, int width, int height )
            {
                g.setColor( new Color( 215, 215, 215 ) );
                g.drawLine( 0, 3, width, 3 );
            }

            @Override
            public Insets getBorderInsets( Component component )
            {
                return new Insets( 6, 0, 0, 0 );
            }

            @Override
            public boolean isBorderOpaque()
            {
                return true;
            }
        } );

        fTestBenchSettingsPanel = new HDLTestBenchSettingsPanel( app );
        fCosimulationSettingsPanel = new HDLCosimulationSettingsPanel( app );
        fFilSettingsPanel = new HDLFilSettingsPanel( app );

        final ButtonGroup selectionBehaviorGroup = new ButtonGroup();
        selectionBehaviorGroup.add( fTestBenchOption );
        selectionBehaviorGroup.add( fCosimulationOption );
        selectionBehaviorGroup.add( fFilOption );

        // This selection is made before the panels are bound below, so bindSettingsPanel finds the
        // test bench option already selected and puts its settings into fMoreSettings at once.
        fTestBenchOption.setSelected( true );

        fMoreSettingsLink = Utilities.createLink( "", "wfa.test.hdl.moreSettings", new Runnable()
        {
            @Override
            public void run()
            {
                fShowMoreSettings = !fShowMoreSettings;
                // The link stays disabled until the callback given to setPopupBarStretched runs,
                // so a second click cannot flip the flag again while that call is still pending.
                fMoreSettingsLink.setEnabled( false );

                app.getIDEView().getCodeInfoView().setPopupBarStretched( fShowMoreSettings, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The panel is added or removed only when this callback runs, whereas the
                        // link text below changes as soon as the click is handled.
                        fMoreSettingsLink.setEnabled( true );
                        if( fShowMoreSettings )
                        {
                            addMoreSettingsPanel();
                        }
                        else
                        {
                            removeMoreSettingsPanel();
                        }
                    }
                } );

                updateMoreSettingsText();
            }
        } );
        updateMoreSettingsText();

        // Bind settings panels to the radio buttons
        bindSettingsPanel( fTestBenchOption, fTestBenchSettingsPanel.getComponent() );
        bindSettingsPanel( fCosimulationOption, fCosimulationSettingsPanel.getComponent() );
        bindSettingsPanel( fFilOption, fFilSettingsPanel.getComponent() );

    }

    @Override
    public void close()
    {
        super.close();

        // Collapses the extra settings at once by resetting the flag, the label and the content
        // pane, without going through the link action or the popup bar call.
        fShowMoreSettings = false;
        updateMoreSettingsText();
        removeMoreSettingsPanel();
    }

    private void addMoreSettingsPanel()
    {
        // The settings panel takes the center of the content pane, below the basic settings that
        // layoutComponent places in the north.
        getContentPane().add( fMoreSettings, BorderLayout.CENTER );
        getContentPane().revalidate();
        getContentPane().repaint();
    }

    private void removeMoreSettingsPanel()
    {
        getContentPane().remove( fMoreSettings );
        getContentPane().revalidate();
        getContentPane().repaint();
    }

    private void updateMoreSettingsText()
    {
        // The resource key is built from the flag: false gives wfa.test.hdl.moreSettings and true
        // gives wfa.test.hdl.lessSettings.
        fMoreSettingsLink.setText( CoderResources.getString( "wfa.test.hdl." + ( fShowMoreSettings ? "less" : "more" ) + "Settings" ) );
    }

    @Override
    protected void layoutComponent( JComponent parent, JComponent sideComponent )
    {
        // Column 2 grows and holds the command window, the three options and the link in rows 2,
        // 4, 6, 8 and 10. Column 4 holds the side component beside the command window, 3dlu gaps
        // separate everything, and the last row takes up any extra height.
        fBasicSettings = new MJPanel( new FormLayout( "3dlu, fill:d:grow, 3dlu, fill:d, 3dlu",
            "3dlu, center:d, 3dlu, fill:d, 3dlu, fill:d, 3dlu, fill:d, 3dlu, fill:d, 3dlu, 0:grow" ) );
        fBasicSettings.setOpaque( false );
        final CellConstraints cc = new CellConstraints();

        fBasicSettings.add( getCommandWindow().getComponent(), cc.xy( 2, 2 ) );
        fBasicSettings.add( fTestBenchOption, cc.xy( 2, 4 ) );
        fBasicSettings.add( fCosimulationOption, cc.xy( 2, 6 ) );
        fBasicSettings.add( fFilOption, cc.xy( 2, 8 ) );
        fBasicSettings.add( fMoreSettingsLink.getComponent(), cc.xy( 2, 10 ) );
        fBasicSettings.add( sideComponent, cc.xy( 4, 2 ) );

        getContentPane().setLayout( new BorderLayout( 0, 0 ) );
        getContentPane().add( fBasicSettings, BorderLayout.NORTH );

        parent.setLayout( new BorderLayout( 0, 0 ) );
        parent.add( getContentPane() );
    }

    @Override
    protected void updateOptions()
    {
    }

    @Override
    protected TestOutputArea.Mode getMode()
    {
        return TestOutputArea.Mode.GENERATED_OUTPUT;
    }

    private void bindSettingsPanel( final JToggleButton selector, final Component panel )
    {
        selector.addItemListener( new ItemListener()
        {
            @Override
            public void itemStateChanged( ItemEvent e )
            {
                // ButtonGroup fires a deselect event on the old button as well as a select event
                // on the new one. Checking isSelected means only the newly selected option swaps
                // its panel in.
                if( selector.isSelected() )
                {
                    switchSettingsPanel( panel );
                }
            }
        } );

        // Handles a button that is already selected when it is bound, because no item event fires
        // for a selection made before the listener was added.
        if( selector.isSelected() )
        {
            switchSettingsPanel( panel );
        }
    }

    private void switchSettingsPanel( Component panel )
    {
        // fMoreSettings shows one settings component at a time: the previous one is removed before
        // the new one is added, and then the panel is laid out and repainted.
        fMoreSettings.removeAll();
        fMoreSettings.add( panel );
        fMoreSettings.revalidate();
        fMoreSettings.repaint();
    }
}
