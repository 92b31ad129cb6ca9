/*
 * Builds the optimization options tab: a method group with algorithm and model-size combos, and an
 * options group whose fields depend on the type string, with a card area that swaps between
 * gradient and pattern-search settings. The constructor reads three resource lists, creates every
 * widget in createWidgets, then sets default selections in initWidgets. Each combo's listener
 * passes that combo to widgetChanged, which enables or disables dependent widgets and picks the
 * visible card from the selected algorithm. Outside code reads and writes the state as two ordered
 * arrays: text values through getFields and setFields, selections through getIndices and
 * setIndices, with both setters handing their work to utils.invokeInEventThread.
 */
package com.mathworks.toolbox.control.settings;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.util.Mediator;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JSeparator;

/**
 * Only algorithmsCombo and searchMethodsCombo change other widgets through widgetChanged; the
 * other combos reach it but match no branch.
 */
public class OptimOptionPanel extends MJPanel implements Mediator
{
  //---------------------------------------------------------------------------
  protected ExplorerUtilities utils = ExplorerUtilities.getInstance();

  //---------------------------------------------------------------------------
  protected ResourceBundle resources;
  /**
   * Prefix for every resource key read here; for example key + "algorithms" looks up
   * "optimoption.algorithms".
   */
  private static final String key = "optimoption.";
  /**
   * OptionsDialog loads the same bundle name for its own keys.
   */
  private static final String resStr = "com.mathworks.toolbox.control.resources.Explorer_Dialogs";

  //---------------------------------------------------------------------------
  private static final String GRADIENT = "Gradient Options";
  /**
   * Card names used both when createWidgets registers the two sub-panels in typesPanel and when
   * widgetChanged shows one, so the two uses must stay identical.
   */
  private static final String PATTERN = "Pattern Search Options";
  /**
   * This one layout instance is set on this panel and on every sub-panel built below.
   */
  protected GridBagLayout gbl = new GridBagLayout();

  //---------------------------------------------------------------------------
  private String [] groupstrs, algorithms, searchmethods;

  //---------------------------------------------------------------------------
  private String type;
  /**
   * Holds the gradient and pattern-search cards and is embedded in whichever options panel
   * createOptionsPanel builds.
   */
  private MJPanel typesPanel;

  //---------------------------------------------------------------------------
  private MJCheckBox robustCheckBox;
  /**
   * Every combo is created in createWidgets; algorithmsCombo is built from the algorithms array
   * and searchMethodsCombo from searchmethods.
   */
  private MJComboBox algorithmsCombo, costCombo, displayCombo, gradientCombo,
                     modelSizeCombo, searchMethodsCombo;
  /**
   * Text fields start with fixed default strings; getFields and setFields use their own order, not
   * the on-screen order.
   */
  private MJTextField diffMaxChangeField, diffMinChangeField,
                      maxFunEvalsField, maxIterField, restartsField,
                      searchLimitField,
                      tolConField, tolFunField, tolXField;

  //---------------------------------------------------------------------------
  /** For a panel that lays out its own options (SPEOptimOptionPanel, SROOptimOptionPanel). */
  protected OptimOptionPanel()
  {
    // Only the bundle is loaded here; type, the string arrays and every widget stay null, so
    // initWidgets, widgetChanged, createWidgets and the getters and setters would fail unless the
    // subclass creates those fields itself.
    resources = ResourceBundle.getBundle( resStr );
  }

  //---------------------------------------------------------------------------
  public OptimOptionPanel( final String type )
  {
    // Create resources
    resources = ResourceBundle.getBundle( resStr );

    // Exactly "SRO" drops the second algorithm and hides the robust box, while any value other
    // than "SPE" gets the SRO options layout; a null type fails at the first equals call.
    this.type = type;
    // Set before createWidgets so children are added to a GridBag container with their
    // constraints.
    setLayout( gbl );

    // All three arrays must be filled before createWidgets, which builds combos from algorithms
    // and searchmethods and titles borders from groupstrs; the code reads groupstrs[1],
    // algorithms[3] and searchmethods[4], so these lists need at least 2, 4 and 5 entries.
    groupstrs = utils.tokenize( resources.getString( key + "grouplabels" ), "|" );
    algorithms = utils.tokenize( resources.getString( key + "algorithms" ), "|" );
    searchmethods = utils.tokenize( resources.getString( key + "searchmethods" ), "|" );

    // createWidgets has to run first because initWidgets selects items in the combos it creates.
    createWidgets();
    initWidgets();
  }

  //---------------------------------------------------------------------------
  public void initWidgets()
  {
    // Initialize the state of widgets
    algorithmsCombo.setSelectedIndex( 0 );
    // These defaults need the model-size list to have at least 2 entries and the display list at
    // least 4.
    modelSizeCombo.setSelectedIndex( 1 );
    displayCombo.setSelectedIndex( 3 );
    // Each setSelectedIndex fires the combo's action listener, so widgetChanged runs for the
    // algorithm and search-method defaults and sets enable states and the shown card; here
    // searchLimitField ends up enabled because item 4 equals searchmethods[4].
    searchMethodsCombo.setSelectedIndex( 4 );

    // Same string as OptionsDialog.SRO, which passes its type straight through; only an exact
    // match hides the checkbox.
    if ( type.equals( "SRO" ) )
    {
       // robust option is hidden for SRO
       robustCheckBox.setVisible( false );
    }
  }

  //---------------------------------------------------------------------------
  public void widgetChanged( final JComponent widget )
  {
    // Branches compare the selected item with entries of algorithms instead of using the index, so
    // they still hold in SRO, where algorithms[1] is removed from the combo and later indices
    // shift down by one.
    if ( widget == algorithmsCombo )
    {
      // Set activation of relevant widgets

      // Cost type and robust option do not apply to the second algorithm
      final boolean isRSS = algorithmsCombo.getSelectedItem().equals
        ( algorithms[1] );
      // Example: choosing algorithms[1] disables cost and robust, and any other choice re-enables
      // them; in SRO that item is absent, so both stay enabled.
      costCombo.setEnabled( !isRSS );
      robustCheckBox.setEnabled( !isRSS );

      // show panel depending on value
      final CardLayout cl = (CardLayout) typesPanel.getLayout();
      final boolean isPattern = algorithmsCombo.getSelectedItem().equals
        ( algorithms[2] );
      // Only algorithms[2] shows the pattern card; every other algorithm brings back the gradient
      // card.
      cl.show( typesPanel, isPattern ? PATTERN : GRADIENT );

      // Model size is not relevant for pattern search or CC
      final boolean isCC = algorithmsCombo.getSelectedItem().equals
        ( algorithms[3] );
      final boolean isPS = algorithmsCombo.getSelectedItem().equals
        ( algorithms[2] );
      // Worked case: algorithms[3] makes isCC true, disabling model size, the gradient combo and
      // both change fields while the gradient card stays shown; algorithms[2] disables only model
      // size.
      modelSizeCombo.setEnabled( !isCC && !isPS );

      // gradient settings do not apply to CC
      gradientCombo.setEnabled( !isCC );
      diffMaxChangeField.setEnabled( !isCC );
      diffMinChangeField.setEnabled( !isCC );
    }
    else if ( widget == searchMethodsCombo )
    {
      // search limit is only editable for the fifth search method
      final boolean limitSelection = searchMethodsCombo.getSelectedItem().equals
        ( searchmethods[4] );
      // Any other search method disables the field, keeping its text.
      searchLimitField.setEnabled( limitSelection );
    }
  }

  //---------------------------------------------------------------------------
  public void createWidgets()
  {
     // Set resources for widget text
     final String [] costTypes     = utils.tokenize( resources.getString( key + "costtype" ), "|" );
     // Each resource value is a "|"-separated list split into combo items.
     final String [] modelSizes    = utils.tokenize( resources.getString( key + "modelsize" ), "|" );
     final String [] displays      = utils.tokenize( resources.getString( key + "display" ), "|" );
     final String [] gradients     = utils.tokenize( resources.getString( key + "gradient" ), "|" );
     final String    robustLabel   = resources.getString( key + "robust" );

     // Create MJ widgets
     diffMaxChangeField = new MJTextField( "0.1", 10 );
     // Defaults are plain text; this class does no parsing or checking, so getFields returns
     // whatever is typed.
     diffMinChangeField = new MJTextField( "1e-008", 10 );
     maxFunEvalsField =  new MJTextField( "100*numberofvariables", 10 );
     maxIterField =  new MJTextField( "400", 10 );
     tolConField =  new MJTextField( "1e-006", 10 );
     tolFunField =  new MJTextField( "1e-006", 10 );
     tolXField =  new MJTextField( "1e-006", 10 );
     restartsField =  new MJTextField( "1", 10 );
     searchLimitField =  new MJTextField( "3", 10 );
     // The checkbox has no listener, so toggling it never calls widgetChanged; only its enabled
     // state and visibility are driven from elsewhere.
     robustCheckBox = new MJCheckBox( robustLabel );

     // combos

     algorithmsCombo = new MJComboBox( algorithms );
     // Removing the item from the combo leaves the algorithms array whole, so widgetChanged can
     // still compare against algorithms[1..3].
     if ( type.equals( "SRO" ) )
     {
       // second algorithm is not offered in SRO
       algorithmsCombo.removeItem( algorithms[1] );
     }
     // widgetChanged reads costCombo, typesPanel and other widgets created further down, so the
     // first selection is left to initWidgets, after this method finishes.
     algorithmsCombo.addActionListener( new java.awt.event.ActionListener()
       { public void actionPerformed( ActionEvent e ) { OptimOptionPanel.this.widgetChanged( algorithmsCombo ); }
       } );

     modelSizeCombo = new MJComboBox( modelSizes );
     // widgetChanged has no branch for this combo, nor for the gradient, display or cost combos,
     // so their calls change nothing.
     modelSizeCombo.addActionListener( new java.awt.event.ActionListener()
       { public void actionPerformed( ActionEvent e ) { OptimOptionPanel.this.widgetChanged( modelSizeCombo ); }
       } );

     gradientCombo = new MJComboBox( gradients );
     gradientCombo.addActionListener( new java.awt.event.ActionListener()
       { public void actionPerformed( ActionEvent e ) { OptimOptionPanel.this.widgetChanged( gradientCombo ); }
       } );

     displayCombo = new MJComboBox( displays );
     displayCombo.addActionListener( new java.awt.event.ActionListener()
       { public void actionPerformed( ActionEvent e ) { OptimOptionPanel.this.widgetChanged( displayCombo ); }
       } );

     costCombo = new MJComboBox( costTypes );
     costCombo.addActionListener( new java.awt.event.ActionListener()
       { public void actionPerformed( ActionEvent e ) { OptimOptionPanel.this.widgetChanged( costCombo ); }
       } );

     searchMethodsCombo = new MJComboBox( searchmethods );
     searchMethodsCombo.addActionListener( new java.awt.event.ActionListener()
       { public void actionPerformed( ActionEvent e ) { OptimOptionPanel.this.widgetChanged( searchMethodsCombo ); }
       } );

     // Until widgetChanged picks a card, the first card added, the gradient one, is shown.
     typesPanel = new MJPanel( new CardLayout() );

     // typesPanel and both cards must exist before createOptionsPanel runs at the end, because the
     // SPE and SRO panels embed typesPanel.
     typesPanel.add( createGradientOptionsPanel(), GRADIENT );
     typesPanel.add( createPatternOptionsPanel(), PATTERN );

     GridBagConstraints gbc = new GridBagConstraints();

     // Create main layout

     gbc.anchor = GridBagConstraints.NORTHWEST;
     gbc.fill = GridBagConstraints.BOTH;
     // A gridwidth of 0 is GridBagConstraints.REMAINDER, so each group panel ends its row and the
     // two stack vertically.
     gbc.gridwidth = 0;
     gbc.insets = new Insets( 0, 0, 0, 0 );
     gbc.weightx = 1.0;
     gbc.weighty = 0.0;
     add( createMethodPanel(), gbc );

     // Only the options group takes extra height; the method group keeps its preferred height at
     // the top.
     gbc.weighty = 1.0;
     add( createOptionsPanel(), gbc );
  }

  //---------------------------------------------------------------------------
  private MJPanel createMethodPanel()
  {
    // Get panel string
    MJLabel [] methodLabels = utils.createLabels( resources.getString( key + "methodlabels" ) );

    // Create panel
    final MJPanel panel = new MJPanel();
    panel.setLayout( gbl );
    // Titled with the first group label; the options group uses the second.
    panel.setBorder( BorderFactory.createTitledBorder( groupstrs[ 0 ] ) );

    // Create layout

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = 1;
    gbc.insets = new Insets( 0, 5, 5, 5 );
    gbc.weighty = 0.0;

    // Add widgets
    gbc.weightx = 0.0;
    panel.add( methodLabels[ 0 ], gbc );

    gbc.weightx = 1.0;
    panel.add( algorithmsCombo, gbc );

    gbc.weightx = 0.0;
    // 10-pixel gap separating the algorithm pair from the model-size pair on the same row.
    panel.add( Box.createHorizontalStrut( 10 ), gbc );

    panel.add( methodLabels[ 1 ], gbc );
    gbc.weightx = 1.0;
    // REMAINDER ends the single row after the model-size combo.
    gbc.gridwidth = 0;
    panel.add( modelSizeCombo, gbc );

    return panel;
  }

  //---------------------------------------------------------------------------
  private MJPanel createOptionsPanel()
  {
    // Create panel
    final MJPanel panel = new MJPanel();
    panel.setLayout( gbl );
    panel.setBorder( BorderFactory.createTitledBorder( groupstrs[ 1 ] ) );

    // Create layout

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = 0;
    gbc.insets = new Insets( 0, 5, 0, 5 );
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;

    // Exactly one of the two panels is built per instance, so typesPanel gets exactly one parent.
    if ( type.equals( "SPE" ) )
    {
      panel.add( createSpeOptionsPanel(), gbc );
    }
    else
    {
      panel.add( createSroOptionsPanel(), gbc );
    }

    return panel;
  }

  //---------------------------------------------------------------------------
  private MJPanel createSroOptionsPanel()
  {
    // Get panel strings
    MJLabel [] optimLabels = utils.createLabels( resources.getString( key + "optimlabels" ) );

    // Create panel
    final MJPanel panel = new MJPanel();
    panel.setLayout( gbl );

    // Create standard constraints for widgets
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = 1;
    gbc.insets = new Insets( 0, 5, 5, 5 );
    gbc.weighty = 0.0;

    // Add widgets
    gbc.gridwidth = 1;
    gbc.weightx = 0.0;
    // Rows repeat label, field, strut, label, field, giving five columns; a REMAINDER width on the
    // last field ends each row.
    panel.add( optimLabels[ 4 ], gbc );

    gbc.weightx = 1.0;
    panel.add( tolXField, gbc );

    gbc.weightx = 0.0;
    panel.add( Box.createHorizontalStrut( 10 ), gbc );

    panel.add( optimLabels[ 5 ], gbc );
    gbc.weightx = 1.0;
    gbc.gridwidth = 0;
    panel.add( tolFunField, gbc );

    gbc.gridwidth = 1;
    gbc.weightx = 0.0;
    panel.add( optimLabels[ 9 ], gbc );

    gbc.weightx = 1.0;
    panel.add( tolConField, gbc );

    gbc.weightx = 0.0;
    panel.add( Box.createHorizontalStrut( 10 ), gbc );

    panel.add( optimLabels[ 3 ], gbc );
    gbc.weightx = 1.0;
    gbc.gridwidth = 0;
    panel.add( maxIterField, gbc );

    // Larger top and bottom insets space the separator, and it spans the row because gridwidth is
    // still REMAINDER.
    gbc.insets = new Insets( 5, 5, 10, 5 );
    panel.add( new JSeparator(), gbc );

    gbc.insets = new Insets( 0, 5, 5, 5 );
    gbc.gridwidth = 1;
    gbc.weightx = 0.0;
    panel.add( optimLabels[ 6 ], gbc );

    gbc.weightx = 1.0;
    panel.add( displayCombo, gbc );

    gbc.weightx = 0.0;
    // A REMAINDER strut ends the row after one label-field pair, leaving the right side free for
    // typesPanel.
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    panel.add( Box.createHorizontalStrut( 10 ), gbc );

    gbc.gridwidth = 1;
    gbc.weightx = 0.0;
    panel.add( optimLabels[ 10 ], gbc );

    gbc.weightx = 1.0;
    panel.add( restartsField, gbc );

    gbc.weightx = 0.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    panel.add( Box.createHorizontalStrut( 10 ), gbc );

    // The glue row takes all extra height, keeping the rows above packed at the top.
    gbc.weighty = 1.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    panel.add( Box.createVerticalGlue(), gbc );

    // to make space for types panel to right
    gbc.gridx = 3;
    gbc.gridy = 3;
    gbc.gridheight = 3;
    gbc.weighty = 0.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.insets = new Insets( 0, 0, 0, 0 );

    panel.add( typesPanel, gbc );


    return panel;
  }

  //---------------------------------------------------------------------------
  private MJPanel createSpeOptionsPanel()
  {
    // Get panel strings
    MJLabel [] optimLabels = utils.createLabels( resources.getString( key + "optimlabels" ) );

    // Create panel
    final MJPanel panel = new MJPanel();
    panel.setLayout( gbl );

    // Create standard constraints for widgets
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = 1;
    gbc.insets = new Insets( 0, 5, 5, 5 );
    gbc.weighty = 0.0;

    // Add widgets
    gbc.weightx = 0.0;
    // Same five-column pattern as the SRO panel, with the change-size, evaluation, iteration and
    // tolerance fields in three rows.
    panel.add( optimLabels[ 0 ], gbc );

    gbc.weightx = 1.0;
    panel.add( diffMaxChangeField, gbc );

    gbc.weightx = 0.0;
    panel.add( Box.createHorizontalStrut( 10 ), gbc );

    panel.add( optimLabels[ 1 ], gbc );
    gbc.weightx = 1.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    panel.add( maxFunEvalsField, gbc );

    gbc.gridwidth = 1;
    gbc.weightx = 0.0;
    panel.add( optimLabels[ 2 ], gbc );

    gbc.weightx = 1.0;
    panel.add( diffMinChangeField, gbc );

    gbc.weightx = 0.0;
    panel.add( Box.createHorizontalStrut( 10 ), gbc );

    panel.add( optimLabels[ 3 ], gbc );
    gbc.weightx = 1.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    panel.add( maxIterField, gbc );

    gbc.gridwidth = 1;
    gbc.weightx = 0.0;
    panel.add( optimLabels[ 4 ], gbc );

    gbc.weightx = 1.0;
    panel.add( tolXField, gbc );

    gbc.weightx = 0.0;
    panel.add( Box.createHorizontalStrut( 10 ), gbc );

    panel.add( optimLabels[ 5 ], gbc );
    gbc.weightx = 1.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    panel.add( tolFunField, gbc );

    // Separator lands on row 3, so display and cost fall on rows 4 and 5 and the glue on row 6.
    gbc.insets = new Insets( 5, 5, 10, 5 );
    panel.add( new JSeparator(), gbc );

    gbc.insets = new Insets( 0, 5, 5, 5 );
    gbc.gridwidth = 1;
    gbc.weightx = 0.0;
    panel.add( optimLabels[ 6 ], gbc );

    gbc.weightx = 1.0;
    panel.add( displayCombo, gbc );

    gbc.weightx = 0.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    panel.add( Box.createHorizontalStrut( 10 ), gbc );

    gbc.gridwidth = 1;
    gbc.weightx = 0.0;
    panel.add( optimLabels[ 8 ], gbc );

    gbc.weightx = 1.0;
    panel.add( costCombo, gbc );

    gbc.weightx = 0.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    panel.add( Box.createHorizontalStrut( 10 ), gbc );

    gbc.weighty = 1.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    panel.add( Box.createVerticalGlue(), gbc );

    // to make space for types panel to right
    gbc.gridx = 3;
    // Matches the row count above: typesPanel starts on the display row and spans it, the cost row
    // and the glue row.
    gbc.gridy = 4;
    gbc.gridheight = 3;
    gbc.weighty = 0.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.insets = new Insets( 0, 0, 0, 0 );

    panel.add( typesPanel, gbc );

    return panel;
  }

  //---------------------------------------------------------------------------
  private MJPanel createGradientOptionsPanel()
  {
    // Get panel strings
    MJLabel [] optimLabels = utils.createLabels( resources.getString( key + "optimlabels" ) );

    // Create panel
    final MJPanel panel = new MJPanel();
    panel.setLayout( gbl );

    // Create standard constraints for widgets
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets( 0, 5, 5, 5 );
    gbc.weighty = 0.0;

    // Add widgets
    gbc.gridwidth = 1;
    gbc.weightx = 0.0;
    // Gradient card rows: gradient type with its combo, then the robust checkbox on the next row.
    panel.add( optimLabels[ 7 ], gbc );

    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    panel.add( gradientCombo, gbc );

    gbc.gridwidth = 1;
    gbc.weightx = 0.0;
    panel.add( robustCheckBox, gbc );

    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    // A blank label after the checkbox takes the row's spare width, keeping the checkbox at its
    // preferred size.
    panel.add( new MJLabel( "              " ), gbc );

    gbc.weighty = 1.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    panel.add( Box.createVerticalGlue(), gbc );

    return panel;
  }

  private MJPanel createPatternOptionsPanel()
  {
    // Get panel strings
    MJLabel [] optimLabels = utils.createLabels( resources.getString( key + "optimlabels" ) );

    // Create panel
    final MJPanel panel = new MJPanel();
    panel.setLayout( gbl );

    // Create standard constraints for widgets
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets( 0, 5, 5, 5 );
    gbc.weighty = 0.0;

    // Add widgets
    gbc.gridwidth = 1;
    gbc.weightx = 0.0;
    // Pattern card rows: search method with its combo, then a label, the search-limit field and a
    // trailing label on one row.
    panel.add( optimLabels[ 11 ], gbc );

    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    panel.add( searchMethodsCombo, gbc );

    gbc.gridwidth = 1;
    gbc.weightx = 0.0;
    panel.add( optimLabels[ 12 ], gbc );

    gbc.weightx = 1.0;
    panel.add( searchLimitField, gbc );

    gbc.weightx = 0.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    panel.add( optimLabels[ 13 ], gbc );

    // Glue takes the spare height so the card's rows stay at the top when the card area is taller.
    gbc.weighty = 1.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    panel.add( Box.createVerticalGlue(), gbc );

    return panel;
  }

  //---------------------------------------------------------------------------
  public String [] getFields()
  {
    // Nine values in a fixed order (max change, min change, constraint, function and X tolerances,
    // evaluations, iterations, restarts, search limit) that setFields reads back by the same
    // positions, so a get followed by a set round-trips.
    return new String [] { diffMaxChangeField.getText(), diffMinChangeField.getText(),
                           tolConField.getText(), tolFunField.getText(), tolXField.getText(),
                           maxFunEvalsField.getText(), maxIterField.getText(),
                           restartsField.getText(), searchLimitField.getText() };
  }


  //---------------------------------------------------------------------------
  public void setFields( final String [] info )
  {
    Runnable runnable = new Runnable()
    {
      public void run() { 
		// Expects at least 9 entries in getFields order; the runnable reads info when it runs, not
		// when setFields is called.
		diffMaxChangeField.setText( info[ 0 ] );
        diffMinChangeField.setText( info[ 1 ] );
        tolConField.setText( info[ 2 ] );
        tolFunField.setText( info[ 3 ] );
        tolXField.setText( info[ 4 ] );
        maxFunEvalsField.setText( info[ 5 ] );
        maxIterField.setText( info[ 6 ] );
        restartsField.setText( info[ 7 ] );
        searchLimitField.setText( info[ 8 ] );
	  }
    };

    utils.invokeInEventThread( runnable );
  }

  //---------------------------------------------------------------------------
  public int [] getIndices()
  {
    // Seven entries: algorithm, model size, display, gradient, cost, robust as 1 or 0, search
    // method; the algorithm index is a position in the combo, so in SRO selecting algorithms[2]
    // gives 1.
    return new int [] { algorithmsCombo.getSelectedIndex(),
                        modelSizeCombo.getSelectedIndex(),
                        displayCombo.getSelectedIndex(),
                        gradientCombo.getSelectedIndex(),
                        costCombo.getSelectedIndex(),
                        ( robustCheckBox.isSelected() ? 1 : 0 ),
                        searchMethodsCombo.getSelectedIndex()};
    }

  //---------------------------------------------------------------------------
  public void setIndices( final int indices[] )
  {
    Runnable runnable = new Runnable()
    {
      public void run() { 
	    // The algorithm and search-method selections fire widgetChanged, so enable states and the
	    // shown card follow the restored values.
	    algorithmsCombo.setSelectedIndex( indices[ 0 ] );
        modelSizeCombo.setSelectedIndex( indices[ 1 ] );
        displayCombo.setSelectedIndex( indices[ 2 ] );
        gradientCombo.setSelectedIndex( indices[ 3 ] );
        costCombo.setSelectedIndex( indices[ 4 ] );
        // Any nonzero value checks the box, though getIndices only writes 1 or 0.
        robustCheckBox.setSelected( ( indices[ 5 ] == 0 ) ? false:true );
        searchMethodsCombo.setSelectedIndex( indices[ 6 ] );
      }
    };

    utils.invokeInEventThread( runnable );
  }

  //---------------------------------------------------------------------------
  public MJCheckBox getRobustCheckBox() {
	// Returns the live checkbox used in the gradient card, not a copy.
	return robustCheckBox;
  }

//-------------------------------------------------------------------------

  public MJComboBox getAlgorithmsCombo() {
	// The live combo; its items are the positions that getIndices reports and setIndices expects.
	return algorithmsCombo;
  }

//-------------------------------------------------------------------------

  public MJComboBox getModelSizeCombo() {
	return modelSizeCombo;
  }

//-------------------------------------------------------------------------

  public MJComboBox getDisplayCombo() {
	return displayCombo;
  }

//-------------------------------------------------------------------------

  public MJComboBox getSearchMethodsCombo() {
	return searchMethodsCombo;
  }

//-------------------------------------------------------------------------

  public MJComboBox getGradientCombo() {
	// Selection changes on this combo reach widgetChanged but alter no other widget.
	return gradientCombo;
  }

//-------------------------------------------------------------------------

  public MJComboBox getCostCombo() {
	return costCombo;
  }

  //---------------------------------------------------------------------------
}
