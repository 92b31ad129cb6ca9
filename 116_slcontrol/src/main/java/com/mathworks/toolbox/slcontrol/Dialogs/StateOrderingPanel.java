/*
 * Builds a panel with a single-selection list in a scroll pane and a row of three buttons below
 * it, labeled from a resource bundle and each given a context-help topic. The class adds no
 * listeners and fills no list data; other code reaches the list and buttons through the getters
 * and wires their behavior.
 */
package com.mathworks.toolbox.slcontrol.Dialogs;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.ContextHelpPopupTriggerHandler;
import com.mathworks.mlwidgets.help.SimpleContextHelpProvider;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ListSelectionModel;

public class StateOrderingPanel extends MJPanel {

   private MJList StateOrderList;
   private MJButton MoveUpButton;
   private MJButton MoveDownButton;
   private MJButton SyncWithModelButton;

   // Import string resources.
   private ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.OperatingConditionsTask", Locale.getDefault());
   //import utils
   private ExplorerUtilities utils = ExplorerUtilities.getInstance();
   private static final String key = "stateorderoptions.";
   String[] buttonlabels;

   // Default constructor
   public StateOrderingPanel() {

      // The entry must split into at least three tokens; the first three label the move-up,
      // move-down and sync buttons in that order.
      buttonlabels = utils.tokenize(resources.getString(key+"buttonlabels"),"|");
      
      StateOrderList = new MJList();
      StateOrderList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);      
      MJScrollPane scroller = new MJScrollPane(StateOrderList);
      // A tiny preferred size keeps the scroller from asking for room based on its content; in the
      // center slot it simply takes whatever space the other regions leave.
      scroller.setPreferredSize(new Dimension(10,10));

      MoveUpButton = new MJButton(buttonlabels[0]);
      MoveDownButton = new MJButton(buttonlabels[1]);
      SyncWithModelButton = new MJButton(buttonlabels[2]);

      MJPanel btnPanel = new MJPanel(false);
      btnPanel.add(MoveUpButton);
      btnPanel.add(MoveDownButton);
      btnPanel.add(SyncWithModelButton);
    
      String mapfile = new StringBuffer().append(MLHelpServices.getDocRoot()).append("/toolbox/slcontrol/slcontrol.map").toString();
      SimpleContextHelpProvider.setHelpForComponent(StateOrderList, mapfile, "state_table");
      ContextHelpPopupTriggerHandler.attachTo(StateOrderList);
      SimpleContextHelpProvider.setHelpForComponent(MoveUpButton, mapfile, "move_up");
      ContextHelpPopupTriggerHandler.attachTo(MoveUpButton);
      SimpleContextHelpProvider.setHelpForComponent(MoveDownButton, mapfile, "move_down");
      ContextHelpPopupTriggerHandler.attachTo(MoveDownButton);
      SimpleContextHelpProvider.setHelpForComponent(SyncWithModelButton, mapfile , "sync_model");
      ContextHelpPopupTriggerHandler.attachTo(SyncWithModelButton);

      // Empty panels fill the east, west and north slots so the BorderLayout gaps of 5 pixels
      // horizontally and 10 vertically also apply there, setting the list in from those edges.
      MJPanel eastPanel = new MJPanel(false);
      MJPanel northPanel = new MJPanel(false);
      MJPanel westPanel = new MJPanel(false);

      setLayout(new BorderLayout(5,10));
      add(scroller,BorderLayout.CENTER);
      add(eastPanel,BorderLayout.EAST);
      add(westPanel,BorderLayout.WEST);
      add(northPanel,BorderLayout.NORTH);
      add(btnPanel,BorderLayout.SOUTH);
   }
   /**
    * Getters return the live components so callers can fill the list and attach button listeners.
    */
   public MJList getStateOrderList(){      return  StateOrderList;   }

   public MJButton getMoveUpButton(){      return  MoveUpButton;   }

   public MJButton getMoveDownButton(){      return  MoveDownButton;   }

   public MJButton getSyncWithModelButton(){      return  SyncWithModelButton;   }

}
