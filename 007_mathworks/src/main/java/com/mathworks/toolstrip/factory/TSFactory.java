package com.mathworks.toolstrip.factory;

import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.Attributes;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.ExtendedButton;
import com.mathworks.mwswing.ExtendedInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.accessories.QuickAccessSeparator;
import com.mathworks.toolstrip.accessories.Resources;
import com.mathworks.toolstrip.accessories.TSContextMenuContributor;
import com.mathworks.toolstrip.components.AcceptsMnemonic;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSCheckBox;
import com.mathworks.toolstrip.components.TSComboBox;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.TSFormattedTextField;
import com.mathworks.toolstrip.components.TSLabel;
import com.mathworks.toolstrip.components.TSRadioButton;
import com.mathworks.toolstrip.components.TSSpinner;
import com.mathworks.toolstrip.components.TSSplitButton;
import com.mathworks.toolstrip.components.TSTextArea;
import com.mathworks.toolstrip.components.TSTextField;
import com.mathworks.toolstrip.components.TSToggleButton;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.components.gallery.GalleryButton;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.GalleryViewSetting;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.DefaultGalleryModel;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.gallery.model.WrappedGalleryModel;
import com.mathworks.toolstrip.components.gallery.popupview.GalleryPopup;
import com.mathworks.toolstrip.components.gallery.view.GalleryPopupListenerShower;
import com.mathworks.toolstrip.components.gallery.view.GalleryView;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.TSListCellRenderer;
import com.mathworks.toolstrip.plaf.ToolstripSize;
import com.mathworks.toolstrip.sections.FlowToolstripSection;
import com.mathworks.toolstrip.sections.SectionBuilder;
import com.mathworks.toolstrip.sections.ToolstripSections;
import com.mathworks.util.Disposable;
import com.mathworks.util.Disposer;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.Pair;
import com.mathworks.xml.XMLUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

import org.w3c.dom.Document;

/**
 * Factory class for creating Toolstrip related components.
 *
 */
public class TSFactory {
    public static final Attribute<Action> ACTION_ATTRIBUTE = new Attribute<Action>("action");

    /**
     * Property key under which components, menu items and actions hold their {@link TSToolPath}.
     */
    public static final String TOOL_PATH_PROPERTY_KEY = "tool path";
    /**
     * Property key marking components and actions whose tool is not eligible for the quick access bar.
     */
    public static final String NOT_QUICK_ACCESS_ELIGIBLE_PROPERTY_KEY = "not quick access eligible";
    /**
     * Property key set to true on components created by the {@link TSFactory}.
     */
    public static final String TOOL_COMPONENT_PROPERTY_KEY = "tool component";

    /**
     * Property key holding the component that invoked a popup list or menu.
     */
    public static final String INVOKER_PROPERTY_KEY = "invoker";
    /**
     * Action property key; a value of false means components using the action are not kept
     * when the quick access bar is repopulated.
     */
    public static final String CACHE_COMPONENT_KEY  = "cash_ts_component";
    /**
     * Attribute attached to a ToolstripTab generated by a TSFactory holding a list of the
     * TSToolSets used to populate the tab
     */
    public static final Attribute<TSToolSet[]> TOOL_SETS_ATTRIBUTE = new Attribute<TSToolSet[]>("tool sets");
    /**
     * Attribute holding the {@link TSToolPath} of a list item.
     */
    public static final Attribute<TSToolPath> TOOL_PATH_ATTRIBUTE = new Attribute<TSToolPath>("tool path");
    private static final String ORIGINAL_TAB_PROPERTY_KEY = "original tab";
    private static final Attribute<Disposable> DISPOSABLE_ATTRIBUTE = new Attribute<Disposable>("disposable");

  /**
   * Shared gallery models, keyed by the component name of the gallery tool
   */
  private static final Map<String, GalleryModel> fSharedGalleryModelMap = new HashMap<String, GalleryModel>();

    /**
   * Utility object
   */
  private TSFactory() {}

  /**
   * Generates a ToolstripTab given a contextual toolstrip configuration and a collection of TSToolSets. No place
   * holders are created for tools missing from the provided tool sets.
   *
   * @param tabConfig A configuration of the tab being created
   * @param toolSet the toolSet that we will add to the tab being made
   * @return A ToolstripTab populated as directed
   */
  public static ToolstripTab createTab(final TSTabConfiguration tabConfig, TSToolSet... toolSet) {
    return createTab(tabConfig, false, toolSet);
  }

  /**
   * Generates a ToolstripTab given a contextual toolstrip configuration and a collection of TSToolSets.
   *
   * @param tabConfig A configuration of the tab being created
   * @param createPlaceHolders If true, disabled components will be created for tools missing from the tool set.
   * @param toolSet the toolSet that we will add to the tab being made
   * @return A ToolstripTab populated as directed
   */
  public static ToolstripTab createTab(final TSTabConfiguration tabConfig,
                                       boolean createPlaceHolders,
                                       TSToolSet... toolSet) {
    return createTab(tabConfig, createPlaceHolders, null, null, toolSet);
  }

  /**
   * Generates a ToolstripTab given a contextual toolstrip configuration and a collection of TSToolSets.
   *
   * @param tabConfig A configuration of the tab being created
   * @param targetingManager An entity providing context-based tool selection, allowing
   *                         context specific structural and content variations.
   * @param createPlaceHolders If true, disabled components will be created for tools missing from the tool set.
   * @param toolSet the toolSet that we will add to the tab being made
   * @return A ToolstripTab populated as directed
   */
  @Deprecated
  public static ToolstripTab createTab(final TSTabConfiguration tabConfig,
                                       ContextTargetingManager targetingManager,
                                       boolean createPlaceHolders,
                                       TSToolSet... toolSet) {
    return createTab(tabConfig, createPlaceHolders, targetingManager, null, toolSet);
  }

  /**
   * Generates a ToolstripTab given a contextual toolstrip configuration and a collection of
   * {@link com.mathworks.toolstrip.factory.TSToolSet}s.<p>
   * <p/>
   * Components are added or excluded at the Tool level, following the rules contained within the configuration specific
   * to each tool.  Sections without any created component are left out of the tab.
   *
   * @param tabConfig A configuration of the tab being created
   * @param createPlaceHolders If true, disabled components will be created for tools missing from the tool set.
   * @param targetingManager An entity providing context-based tool selection, may be null
   * @param registry The registration point for additional tool sets, may be null
   * @param toolSet the toolSet that we will add to the tab being made
   * @return A ToolstripTab populated as directed
   */
  public static ToolstripTab createTab(final TSTabConfiguration tabConfig,
                                       boolean createPlaceHolders,
                                       final ContextTargetingManager targetingManager,
                                       final TSRegistry registry,
                                       TSToolSet... toolSet) {
    final Map<String, TSToolSet> toolSetMap = createToolSetMap(toolSet);
    String fullTabText = tabConfig.getLabel();
    ToolstripTab tab = new DefaultToolstripTab(tabConfig.getName(),
                                               MJUtilities.exciseMnemonic(fullTabText) );
    tab.setAttribute(TOOL_SETS_ATTRIBUTE, toolSet);
    char mnemonic = MJUtilities.findMnemonic (fullTabText);

    if (mnemonic != '\u0000')
    {
        tab.setAttribute(ToolstripTab.MNEMONIC, "" + mnemonic);
    }
      
    final Disposable disposable = new Disposable() {
      @Override
      public void dispose() {
      }
    };
    tab.setAttribute(DISPOSABLE_ATTRIBUTE, disposable);
    for (TSTabConfiguration.Section section : tabConfig.getSections()) {
      if (!section.isEmpty() && section.isVisible()) {
          TSToolPath toolPath = new TSToolPath(tabConfig.getContextName(), tabConfig.getName(), section.getName());

        if (section.getLayoutType() == TSTabConfiguration.SectionLayoutType.FLOW) {
          FlowToolstripSection fSection =
              new FlowToolstripSection(section.getName(), section.getLabel(), section.getPriority());
          for (TSTabConfiguration.Tool tool : section.getTools()) {
            if (tool.isVisible()) {
                TSToolPath newPath = new TSToolPath(toolPath, tool.getName(), toolSetNameFor(tool, toolSetMap));
                final JComponent component = createComponent(newPath,
                                                           toolSetMap,
                                                           registry,
                                                           TSToolSet.ToolLocation.TOOLSTRIP_TAB,
                                                           targetingManager,
                                                           createPlaceHolders,
                                                           !tool.isOptional(),
                                                           disposable);
              if (component instanceof TSComponent) {
                fSection.add((TSComponent)component);
              }
            }
          }
          tab.getModel().add(fSection);
        }
        else {
          SectionBuilder fSectionBuilder =
              ToolstripSections.newSectionBuilder(section.getName(), section.getLabel(), section.getPriority());
          int toolCount = 0;
          for (TSTabConfiguration.Tool tool : section.getTools()) {
            if (tool.isVisible()) {
              if (tool.isSeparator()) {
                fSectionBuilder.separator();
              }
              else {
                  TSToolPath newPath = new TSToolPath(toolPath,
                                                      tool.getName(),
                                                      toolSetNameFor(tool, toolSetMap));
                  final JComponent component = createComponent(newPath,
                                                             toolSetMap,
                                                             registry,
                                                             TSToolSet.ToolLocation.TOOLSTRIP_TAB,
                                                             targetingManager,
                                                             createPlaceHolders,
                                                             !tool.isOptional(),
                                                             disposable);
                if (component != null) {
                  component.putClientProperty("horizontalAlignment", tool.getHorizontalAlignment());
                  component.putClientProperty("verticalAlignment", tool.getVerticalAlignment());
                  if (component instanceof TSButton) {
                    ((TSButton)component).setOrientation(tool.getOrientation());
                  }
                  else if (component instanceof TSToggleButton) {
                    ((TSToggleButton)component).setOrientation(tool.getOrientation());
                  }
                  fSectionBuilder.add(component);
                  toolCount++;
                }
              }
            }
          }
          if (toolCount > 0) {
            tab.getModel().add(fSectionBuilder.build());
          }
        }
      }
    }
    return tab;

  }
    
  public static void disposeTab(final ToolstripTab tab) {
      final Disposable disposable = tab.getAttribute(DISPOSABLE_ATTRIBUTE);
      if (disposable != null) {
          Disposer.dispose(disposable);
      }
  }

  /**
   * Populates an InputMap and ActionMap with the keyboard bindings contained within TSToolSets. Actions known
   * to the key binding manager get their bindings from it; other actions are bound using their own accelerators.
   *
   * @param componentInputMap InputMap to be populated
   * @param componentActionMap ActionMap to be populated
   * @param manager the keybinding source
   * @param toolSet collection of tools whose key bindings should be added to the maps
   */
  public static void populate(ExtendedInputMap componentInputMap,
                              ActionMap componentActionMap,
                              KeyBindingManager manager,
                              TSToolSet... toolSet) {
    for (TSToolSet ts : toolSet) {
      // Add each tool within the toolstrip to the InputMap
      for (Map.Entry<String,Action> toolActionPair: ts.getActions()) {
        Action action = toolActionPair.getValue();
        if (action instanceof ExtendedAction) {
          ExtendedAction eAction = (ExtendedAction) action;
          if (manager.containsAction(eAction.getActionID())) {
            manager.addKeyBindings(eAction, componentInputMap);
            manager.addToActionMap(eAction, componentActionMap);
          } else {
                //use the accelerators stored on the action itself
                List<KeyStrokeList> keyList = eAction.getAccelerators();
                if( keyList != null && !keyList.isEmpty() ) {
                    String key = createActionKey( ts, toolActionPair.getKey());
                    componentActionMap.put(key, eAction);
                    for (KeyStrokeList keyStrokeList : keyList) {
                        componentInputMap.put(keyStrokeList.toKeyStrokeArray(), key);
                    }
                }
          }
        }
      }
    }
  }

    private static String createActionKey(TSToolSet ts, String id) {
        return ts.getName()+":"+id;
    }

    /**
   * A method that does nearly the reverse of what populate() does. Clears the action and key
   * bindings of the actions in the given tool sets.
   *
   * @param componentInputMap - The input map for the current window
   * @param componentActionMap - The action map for the current window
   * @param manager the keybinding source
   * @param toolSets - The tool sets whose bindings are removed.
   *
   * @see #populate
   */
  public static void removeKeyBindings(ExtendedInputMap componentInputMap,
                                       ActionMap componentActionMap,
                                       KeyBindingManager manager,
                                       TSToolSet... toolSets) {

    for (TSToolSet ts : toolSets) {
      for (Map.Entry<String,Action> toolActionPair: ts.getActions()) {
        Action action = toolActionPair.getValue();
        if (action instanceof ExtendedAction) {
          ExtendedAction eAction = (ExtendedAction) action;
            if(manager.containsAction( eAction.getActionID() ) ) {
                manager.removeFromActionMap( eAction, componentActionMap );
                manager.clearKeyBindings( eAction.getContextID(), eAction.getActionID(), componentInputMap );
            } else {
                List<KeyStrokeList> keyList = eAction.getAccelerators();
                if( keyList != null && !keyList.isEmpty() ) {
                    String key = createActionKey( ts, toolActionPair.getKey());
                    componentActionMap.remove(key);
                    for (KeyStrokeList keyStroke : keyList) {
                        componentInputMap.remove(keyStroke.toKeyStrokeArray());
                    }
                }
            }

        }
      }
    }
  }
  /**
   * Populates a ToolBar based on a Quick Access Tool bar configuration and a collection of
   * {@link com.mathworks.toolstrip.factory.TSToolSet}s.<p>
   * <p/>
   * Components already on the bar that carry a {@link TSToolPath} under
   * {@link TSFactory#TOOL_PATH_PROPERTY_KEY} are reused where possible; the others are disposed.
   * 
   * @param bar A JToolBar to be populated
   * @param configuration A configuration of the tab being created
   * @param registry The registration point for additional tool sets that should be favored
   *                 over those included with the toolstrip
   * @param toolstrip The toolstrip whose tabs supply tool sets, may be null
   * @param targetingManager An entity providing context-based tool selection, allowing
   *                         context specific structural and content variations.
   */
  public static void populate(JToolBar bar,
                              QuickAccessConfiguration configuration,
                              TSRegistry registry,
                              Toolstrip toolstrip,
                              ContextTargetingManager targetingManager) {

    boolean morePopupWasEnabled = false;
    if (bar instanceof MJToolBar) {
      morePopupWasEnabled = ((MJToolBar)bar).isMorePopupEnabled();
      ((MJToolBar)bar).setMorePopupEnabled(false);
    }
    Map<TSToolPath, JComponent> oldComponentMap = new HashMap<TSToolPath, JComponent>();

    //not everything on the tab is from a tool set and tool set components are dynamic.
    // Import bar contents and dispose of things that wouldn't preserve state.

    for(Component c: bar.getComponents()) {
      if (c instanceof JComponent) {
        JComponent jc = ((JComponent)c);
        boolean keepObject = true;

        if(jc instanceof AbstractButton) {
          AbstractButton quickAccessButton = (AbstractButton) jc;
          Action action = quickAccessButton.getAction();
          if(action != null) {
            Object cacheValue = action.getValue(CACHE_COMPONENT_KEY);
            if(cacheValue != null && cacheValue instanceof Boolean) {
              keepObject = ((Boolean ) cacheValue).booleanValue();
            }
          }
        }

        TSToolPath path = (TSToolPath)jc.getClientProperty(TOOL_PATH_PROPERTY_KEY);
        if (path != null && keepObject) {
          oldComponentMap.put(path, jc);
        }
        else {
          dispose(jc);
        }

      }
    }
    bar.removeAll();

    boolean showingSeparator = true;
    boolean addedButton = false;
    for (QuickAccessConfiguration.Tool conTool : configuration.getTools()) {
      if(conTool.isSeparator()) {
        if(!showingSeparator) {
          bar.add(new QuickAccessSeparator());
          addedButton = true;
          showingSeparator = true;
        }
      }
      else {
          final TSToolPath path = conTool.getPath();
         ToolstripTab tab = 
                 (toolstrip == null ? null : toolstrip.getModel().get(path.getTabName()));
          Map<String, TSToolSet> toolSetMap = null;
        if (tab != null) {
          TSToolSet[] toolSets = tab.getAttribute(TOOL_SETS_ATTRIBUTE);
          if (toolSets != null) {
            toolSetMap = createToolSetMap(toolSets);
          }
          if (toolSets == null || !toolSetMap.containsKey(path.getToolSetName())) {
            tab = null;
          }
        }

        if(conTool.getDisplayCondition() == QuickAccessConfiguration.DisplayCondition.ALWAYS ||
           (tab != null &&
             (conTool.getDisplayCondition() == QuickAccessConfiguration.DisplayCondition.WHEN_TAB_PRESENT ||
               (conTool.getDisplayCondition() == QuickAccessConfiguration.DisplayCondition.WHEN_TOOLSTRIP_MINIMIZED &&
                 toolstrip != null && toolstrip.getAttribute(Toolstrip.STATE) == Toolstrip.State.COLLAPSED)))) {

          JComponent newComponent = oldComponentMap.remove(conTool.getPath());
          if(newComponent != null && newComponent.getClientProperty(ORIGINAL_TAB_PROPERTY_KEY) != tab) {
            dispose(newComponent);
            newComponent = null;
          }
          if(newComponent == null) {
            if (toolSetMap == null) {
              toolSetMap = registry.getToolSetMap();
            }
            else {
              toolSetMap = combineToolSetMaps(toolSetMap, registry.getToolSetMap());
            }
              newComponent = createComponent(path,
                                           toolSetMap,
                                           registry,
                                           TSToolSet.ToolLocation.QUICK_ACCESS_BAR,
                                           targetingManager,
                                           true,
                                           false,
                                           null);
            addQuickAccessConfigUpdater(path, toolSetMap, configuration);
            if(newComponent == null) { //Tool was on QuickAccessConfig but not on toolSets
              TSToolSetContents toolSetContents = registry.getToolSetContents(path.getToolSetName());
              if(toolSetContents != null) {
                newComponent = createPlaceHolder(path.getToolName(), toolSetContents, path,
                        TSToolSet.ToolLocation.QUICK_ACCESS_BAR, targetingManager );
                if(newComponent != null) {
                  String newName = "QuickAccess:"+newComponent.getName();
                  newComponent.setName(newName);
                }
              }
            }
          }
          if(newComponent != null) {
            newComponent.putClientProperty(ORIGINAL_TAB_PROPERTY_KEY, tab);
            // Set client property "iconShadowProperty" to false to disable icon shadowing
            // for Quick Access Bar buttons.
              newComponent.putClientProperty("iconShadowProperty", false);

            // Suppress more menu inclusion
            if (newComponent instanceof TSDropDownButton) {
              newComponent.putClientProperty("MoreMenuIneligible", true);
            }

            if(newComponent instanceof ExtendedButton) {
                ExtendedButton newButton = (ExtendedButton)newComponent;

                //convert newline to space
                String buttonText = ((AbstractButton)newButton).getText();
                if (buttonText != null) {
                    buttonText = buttonText.replace("\n", " ");
                }
                ((AbstractButton)newButton).setText(
                        MJUtilities.exciseMnemonic(MJUtilities.exciseBracketMnemonic(buttonText)));

                newButton.setAutoMnemonicEnabled(false);
                MJToolBar.configure(newButton);
                //set internal border to blank
                newComponent.setBorder(BorderFactory.createEmptyBorder());

                //show the text if the configuration asks for it
                if(conTool.isLabelVisible()) {
                  newButton.unHideText();
                }
            }
            bar.add(newComponent);
              addedButton = true;
            showingSeparator = false;
          }
        }
      }
    }
    if(showingSeparator && addedButton) {
      bar.remove(bar instanceof MJToolBar ?
                 ((MJToolBar)bar).getComponentExcludingMoreButton(bar.getComponentCount() -1) :
                 bar.getComponent(bar.getComponentCount() -1));
    }
    for(JComponent component: oldComponentMap.values()) {
      dispose(component);
    }
    if(morePopupWasEnabled) {
      ((MJToolBar)bar).setMorePopupEnabled(true);
    }
  }

  private static void dispose(JComponent component) {
    Disposable disposable = getDisposable(component);
    if(disposable != null) {
      Disposer.dispose(disposable);
    }
  }

  private static void addQuickAccessConfigUpdater(TSToolPath path,
                                                  Map<String, TSToolSet> toolSetMap,
                                                  final QuickAccessConfiguration config) {
    TSToolSet toolSet = toolSetMap.get(path.getToolSetName());
    if(toolSet != null) {
      QuickAccessConfiguration updater = (config.getParent() != null)?config.getParent():config;
      toolSet.getContents().addListener(updater);
    }
  }

  /**
   * Add entries to the list based on the actions in actionCollection.
   *
   * @param list PopupList to be populated
   * @param actionCollection Actions that describe the items in the list
   */
  public static void addToPopupList(PopupList list, List<Action> actionCollection) {
    addToPopupList(list, actionCollection, null);
  }

  /**
   * Add entries to the list based on the actions in actionCollection. Set the style of the entries using
   * <code>style</code> unless it is null, in which case use the action default
   *
   * @param list PopupList to be populated
   * @param actionCollection Actions that describe the items in the list
   * @param style Style for list entries. May be null
   */
  public static void addToPopupList(PopupList list, List<Action> actionCollection, ListStyle style) {
    assert(list.getModel() instanceof DefaultListModel);
    DefaultListModel m = (DefaultListModel)list.getModel();

    for (Action action : actionCollection) {
      //set to shortcut-free-description if set, otherwise use ShortDescription
      String desc = (String)action.getValue("shortcut-free-description");
      if (desc==null)
          desc = (String) action.getValue(Action.SHORT_DESCRIPTION);
      //set to name with potential accelerator stripped, but use ComponentName instead if available
      String id = (String) action.getValue("ComponentName");
      if (id==null)
          id = (String) action.getValue(Action.NAME);
      final ListItem item = ListItem.newItem(id,
                                       MJUtilities.exciseMnemonic((String) action.getValue(Action.NAME)),
                                       desc,
                                       (Icon) action.getValue(Action.SMALL_ICON));
      if ( style!=null )
          item.getAttributes().setAttribute( ListItem.STYLE, style );
      setItemAttributesFromAction(item, action);
      m.addElement(item);
    }
  }

  /**
   * Returns an ListItem that is initialized from the given action.
   *
   * @param action
   *     The action used to init the list item
   *
   * @param style
   *     The style to use for the list item, if null, the action's style will be used
   *
   * @return The created list item.
   */
  public static ListItem createListItemFromAction(Action action, ListStyle style)
  {
      //set to shortcut-free-description if set, otherwise use ShortDescription
      String desc = (String)action.getValue("shortcut-free-description");
      if (desc==null)
          desc = (String) action.getValue(Action.SHORT_DESCRIPTION);
      //set to name with potential accelerator stripped, but use ComponentName instead if available
      String id = (String) action.getValue("ComponentName");
      if (id==null)
          id = (String) action.getValue(Action.NAME);
      final ListItem item = ListItem.newItem(id,
                                       MJUtilities.exciseMnemonic((String) action.getValue(Action.NAME)),
                                       desc,
                                       (Icon) action.getValue(Action.SMALL_ICON));
      if ( style!=null )
          item.getAttributes().setAttribute( ListItem.STYLE, style );

      setItemAttributesFromAction(item, action);
      return item;
  }

    /**
     *
     * @param toolstripTab
     * @return Collection of TSToolSets
     */
  public static Collection<TSToolSet> getToolSetsFromTab(final ToolstripTab toolstripTab) {
      final TSToolSet[] toolSets = toolstripTab.getAttribute(TOOL_SETS_ATTRIBUTE);
      return toolSets != null ? Arrays.asList(toolSets) : Collections.<TSToolSet>emptyList();
  }

  /**
   * The tool set of a tab's tool; a tool given with no tool set is taken from the tab's tool set that holds it.
   */
  private static String toolSetNameFor(TSTabConfiguration.Tool tool, Map<String, TSToolSet> toolSetMap) {
      if (tool.getToolSetName() == null) {
          for (TSToolSet toolSet : toolSetMap.values()) {
              if (toolSet.getContents().getTool(tool.getName()) != null) {
                  return toolSet.getName();
              }
          }
      }
      return tool.getToolSetName();
  }

  private static Map<String, TSToolSet> createToolSetMap( TSToolSet... toolSet ) {
      Map<String, TSToolSet> map = new HashMap<String, TSToolSet>();
      for(TSToolSet ts: toolSet) {
        if(ts != null) map.put(ts.getName(), ts);
      }
      return map;
  }

    /**
     * Returns a combined Map of sets, primarily use to combined default and
     * custom tool sets.
     * @param primarySets Primary toolsets (used first, takes precedence)
     * @param secondarySets Secondary toolsets (used only if no primary or if
     *                      not tool with same name.)
     * @return Map of tool sets.
     */
  private static Map<String, TSToolSet> combineToolSetMaps(Map<String, TSToolSet> primarySets,
                                                           Map<String, TSToolSet> secondarySets) {

    Map<String, TSToolSet> combinedSet = new HashMap<String, TSToolSet>(primarySets);

    for(Map.Entry<String, TSToolSet> secondaryEntry : secondarySets.entrySet()) {
      if(combinedSet.get(secondaryEntry.getKey()) == null) {
        combinedSet.put(secondaryEntry.getKey(), secondaryEntry.getValue());
      }
    }


    return combinedSet;
  }

  /**
   * Generates a component represents the tool described by <code>path</code> or null if getting that tool fails
   *
   * @param path The path describing the tool
   * @param toolSetCollection the component list
   * @return The specified component.
   */
  public static JComponent createComponent(TSToolPath path, TSToolSet... toolSetCollection) {
    return createComponent(path,
                           createToolSetMap(toolSetCollection),
                           null,
                           TSToolSet.ToolLocation.TOOLSTRIP_TAB,
                           null,
                           false,
                           true,
                           null);
  }

  private static JComponent createComponent(TSToolPath path, final Map<String, TSToolSet> toolSetMap,
                                            final TSRegistry registry,
                                            final TSToolSet.ToolLocation location,
                                            final ContextTargetingManager targetingManager,
                                            final boolean createPlaceHolders,
                                            final boolean warnMissing,
                                            final Disposable disposable) {

    final String toolName = path.getToolName();
    final String toolSetName = path.getToolSetName();
    final TSToolSet toolSet = toolSetMap.get(toolSetName);
    if(toolSet == null) {
        if (warnMissing) {
            Log.log("Warning: Unable to find tool set " + toolSetName + " for " + path + "\n");
        }
      return null;
    }

    final TSToolSetContents.Tool tool = toolSet.getContents().getTool(toolName);
    if (tool == null) {
        if (warnMissing) {
            Log.log("Warning: Unable to find " + toolName + " in " + toolSetName + "\n");
        }
      return null;
    }

    boolean hasGalleryGrandChild = false;

    //Check for ToolSupplier
    JComponent component= toolSet.getComponent(toolName, location);

    //Make sure the path ends with this tool
    if (!path.isToolOnPath(toolName, toolSet.getName())) {
        path = new TSToolPath(path, toolName, toolSet.getName(), tool.isCommon());

    } else if (tool.isCommon()) {
        path = new TSToolPath(path, true);
    }

    if (component != null) {
        if (tool.getLabelIfAvailable() != null)
        {
            String[] labelAndMnemonicString = LAFUtil.parseMnemonic(tool.getLabel());
            String mnemonic = labelAndMnemonicString[1];

            if(mnemonic != null && component instanceof AcceptsMnemonic
                    && ((AcceptsMnemonic)component).getMnemonic() == null)
            {
                ((AcceptsMnemonic)component).setMnemonic(mnemonic);
            }
        }

    } else {

      TSToolSetContents.ToolType type = tool.getType();
      if ((type == TSToolSetContents.ToolType.CHECK_BOX ||
           type == TSToolSetContents.ToolType.RADIO_BUTTON) &&
          location == TSToolSet.ToolLocation.QUICK_ACCESS_BAR) {
        type = TSToolSetContents.ToolType.TOGGLE_BUTTON;
      }

      switch (type) {
        case BUTTON:
        case TOGGLE_BUTTON:
        case RADIO_BUTTON:
        case CHECK_BOX: {
          Action action = getAction(tool, toolSet, createPlaceHolders);
          if (action == null) {
            Log.log("Warning: Unable to find action for " + tool.getName() + " in " + toolSet.getName() + "\n");
          } else {
            if (type == TSToolSetContents.ToolType.BUTTON) {
              if (location == TSToolSet.ToolLocation.QUICK_ACCESS_BAR) {
                component = new GalleryButton(action, ButtonOrientation.HORIZONTAL) {
                  @Override
                  public Dimension getPreferredSize() {
                      Dimension superPref = super.getPreferredSize();
                      if (superPref.width > ToolstripSize.QUICK_ACCESS_LABEL_MAX_WIDTH.get()) {
                          superPref.width = ToolstripSize.QUICK_ACCESS_LABEL_MAX_WIDTH.get();
                      }

                      return superPref;
                  }
                };

              }
              else {
                component = new TSButton(action);
              }
            } else if (type == TSToolSetContents.ToolType.TOGGLE_BUTTON) {
              component = new TSToggleButton(action);
            } else if (type == TSToolSetContents.ToolType.RADIO_BUTTON) {
              component = new TSRadioButton(action);
            } else if (type == TSToolSetContents.ToolType.CHECK_BOX) {
              component = new TSCheckBox(action);
            }
            Object cmc = action.getValue("toolstrip-context-menu-contributor");
            if (cmc != null) {
              component.putClientProperty("toolstrip-context-menu-contributor", cmc);
            }
          }
          break;
        }

        case DROP_DOWN:
        case SPLIT_BUTTON: {
          if(tool.getStyle() != null || tool.hasChildren()) {
            TSDropDownButton fDropDown = null;
            if(tool.getType() == TSToolSetContents.ToolType.DROP_DOWN) {
              fDropDown = new TSDropDownButton(tool.getLabel(), tool.getIcon());
              fDropDown.setToolTipText(tool.getDescription());
            }
            else {
              fDropDown = new TSSplitButton(tool.getLabel(), tool.getIcon());
              Action defaultAction = getAction(tool, toolSetMap, createPlaceHolders);
              if(defaultAction != null) {
                fDropDown.setAction(defaultAction);
              }
              else {
                fDropDown.setToolTipText(tool.getDescription());
              }
            }
            if (tool.hasChildren() && tool.getChildren().get(0).getType() == TSToolSetContents.ToolType.GALLERY) {
                hasGalleryGrandChild = true;
                boolean hasModelCreator = false;
                for(TSToolSet.ToolDecorator fDecorator: toolSet.getDecorators(toolName)) {
                  if(fDecorator instanceof TSToolSet.GalleryModelCreator) {
                    hasModelCreator = true;
                    break;
                  }
                }
                if(!hasModelCreator) {
                  TSToolSetContents.Tool galleryTool = tool.getChildren().get(0);
                  GalleryModel model =
                      createGalleryModel(galleryTool,
                                         path.appendTool(galleryTool.getName(), galleryTool.getToolSetName()),
                                         toolSetMap,
                                         registry,
                                         createPlaceHolders);
                  GalleryPopupListenerShower shower = new GalleryPopupListenerShower(model,
                                                                                     galleryTool.getGalleryOptions(),
                                                                                     new GalleryViewSetting(galleryTool));
                  fDropDown.setPopupListener(shower);
                  fDropDown.setPopupShower(shower);
                }
            }
            else {
              fDropDown.setPopupListener(new ListPopupListener(tool, path, toolSetMap, registry, targetingManager, createPlaceHolders));
            }
            component = fDropDown;
          }
          else {
            final TSDropDownButton fDropDown = (tool.getType() == TSToolSetContents.ToolType.DROP_DOWN) ?
                new TSDropDownButton(tool.getLabel(), tool.getIcon()) :
                new TSSplitButton(tool.getLabel(), tool.getIcon());
            Action defaultAction = getAction(tool, toolSetMap, createPlaceHolders);
            if(defaultAction != null) {
              fDropDown.setAction(defaultAction);
            }
            else {
              fDropDown.setToolTipText(tool.getDescription());
            }
            if (tool.hasChildren()) {
              fDropDown.setPopupListener(new MenuPopupListener(tool, path, registry, targetingManager, createPlaceHolders, fDropDown, location));
            }
            component = fDropDown;
          }
          break;
        }
        case SPINNER: {
          component = new TSSpinner();
          break;
        }
        case TEXT_FIELD: {
          component = new TSTextField();
          break;
        }
        case FORMATTED_TEXT: {
          component = new TSFormattedTextField();
         break;
        }
        case TEXT_AREA: {
          component = new TSTextArea();
          break;
        }
        case LABEL: {
          component = new TSLabel(tool.getLabel(), tool.getIcon(), SwingConstants.LEADING);
          break;
        }
        case GROUP: {
          if (location == TSToolSet.ToolLocation.QUICK_ACCESS_BAR) {
            final TSDropDownButton fDropDown = new TSDropDownButton(tool.getLabel(), tool.getIcon());
                    fDropDown.setToolTipText(tool.getDescription());
                    fDropDown.setPopupListener(new MenuPopupListener(tool, path, registry, targetingManager, createPlaceHolders, fDropDown, location));

            final TSToolSetContents.ToolPropertyListener propertyListener =
                    new TSToolSetContents.ToolPropertyListener() {
                        public void toolPropertyChanged(TSToolSetContents contents,
                                                        TSToolSetContents.Tool tool,
                                                        String propertyName) {
                            switch (propertyName) {
                                case "label":
                                    fDropDown.setText(tool.getLabel());
                                    break;
                                case "icon":
                                    fDropDown.setIcon(tool.getIcon());
                                    break;
                                case "description":
                                    fDropDown.setToolTipText(tool.getDescription());
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
            
            tool.addListener(propertyListener);
            fDropDown.putClientProperty("toolset-property-listener", propertyListener);
            

            component = fDropDown;
          }
          else {
            component = createGroup(tool,
                                    path,
                                    toolSetMap,
                                    registry,
                                    location,
                                    targetingManager,
                                    createPlaceHolders,
                                    warnMissing,
                                    disposable);
          }
          break;
        }
        case SEPARATOR: {
          break;
        }
        case GALLERY: {
          GalleryModel model = createGalleryModel(tool, path, toolSetMap, registry, createPlaceHolders);
          GalleryView gallery = new GalleryView(model,
                                               tool.getGalleryOptions(),
                                               new GalleryViewSetting(tool));
            char mnemonic = MJUtilities.findMnemonic (tool.getLabel());
            if(mnemonic != '\u0000')
            {
                gallery.setMoreButtonMnemonic(""+mnemonic);
            }
            addGalleryMenuContributor(gallery);
          component = gallery;
          component.putClientProperty("disposable", new GalleryDisposer((GalleryView)component));
          break;
        }
        case COMBO_BOX: {
          if(!tool.getChildren().isEmpty()) {
            ListItem[] listItems = createListItems(tool,
                                                       path,
                                                       toolSetMap,
                                                       createPlaceHolders,
                                                       targetingManager);
            component = new TSComboBox(listItems);
            final TSComboBox fCombo = (TSComboBox)component;
            ActionListener listener = new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent e) {
                ListItem item = (ListItem)fCombo.getSelectedItem();
                toolSet.getAction(item.getName()).actionPerformed(null);
              }
            };
            fCombo.addActionListener(listener);
            fCombo.setRenderer(new TSListCellRenderer());

            for(ListItem listItem: listItems) {
                Action bound = toolSet.getAction(listItem.getName());
                if( bound instanceof MJAbstractAction ) {
                    final MJAbstractAction action = (MJAbstractAction)bound;
                    action.addPropertyChangeListener(new PropertyChangeListener() {
                      @Override
                      public void propertyChange(PropertyChangeEvent evt) {
                        if ("checked".equals(evt.getPropertyName()) && ((Boolean)evt.getNewValue())) {
                          ActionListener[] listeners = fCombo.getActionListeners();
                          //temporarily remove the action listener
                          for (ActionListener al : listeners) {
                            fCombo.removeActionListener(al);
                          }
                          fCombo.setSelectedItem(listItem);
                          for (ActionListener al : listeners) {
                            fCombo.addActionListener(al);
                          }
                        }
                        if("enabled".equals(evt.getPropertyName())) {
                          listItem.getAttributes().setAttribute(ListItem.ENABLED_STATE,((Boolean)evt.getNewValue()));
                        }
                        if("AcceleratorKey".equals(evt.getPropertyName())) {
                            setListItemShortcutKeyAttribute(listItem.getAttributes(),action);
                        }
                      }
                    });
                }
            }

          }
          break;
        }
        default: {
          Log.log("Warning: Can't find ToolSupplier for " + tool.getName() + "\n");
          if(createPlaceHolders) {
            component = new TSLabel(tool.getLabel(), tool.getIcon(), SwingConstants.LEADING);
          }
          break;
        }
      }
      if (component instanceof AbstractButton) {
        ButtonDisposer buttonDisposer = new ButtonDisposer((AbstractButton)component);
        if (targetingManager != null  && tool.isCommon()) {
          // Register for (context menu) targeting support:
          targetingManager.register(toolName, (AbstractButton)component);
          buttonDisposer.saveTargetingData(toolName, targetingManager);
        }
        component.putClientProperty("disposable", buttonDisposer);
      }
    }
    if (component != null) {
      String compName = componentNameFor(tool);
      if(location == TSToolSet.ToolLocation.QUICK_ACCESS_BAR) {
        compName = "QuickAccess:"+compName;
      }
      component.setName(compName);
      component.putClientProperty(TOOL_COMPONENT_PROPERTY_KEY, true);
      if(tool.keepPopupsOpen()) {
        TSUtil.keyPopupsOpenFollowingAction(component);
      }

      if (tool.isQuickAccessEligible() ||
          tool.getType() == TSToolSetContents.ToolType.GALLERY || hasGalleryGrandChild )  {
          component.putClientProperty(TOOL_PATH_PROPERTY_KEY, path);
        if (!tool.isQuickAccessEligible()) {
          component.putClientProperty(NOT_QUICK_ACCESS_ELIGIBLE_PROPERTY_KEY, true);
        }
          
      }

      for(TSToolSet.ToolDecorator fDecorator: toolSet.getDecorators(toolName)) {
        fDecorator.decorateTool(component, location);
      }
      if(disposable != null) {
        Disposable tmpDisposable = getDisposable(component);
        if(tmpDisposable != null) {
          Disposer.register(tmpDisposable, disposable);
        }
      }
    }
    return component;
  }

  private static String componentNameFor(TSToolSetContents.Tool tool) {
    return tool.getToolSetName()+":"+tool.getName();
  }

  private static class MenuPopupListener implements PopupListener {

    private final TSToolSetContents.Tool iTool;
    private final TSToolPath iToolPath;
    private final TSRegistry iRegistry;
    private final boolean iCreatePlaceHolders;
    private final ContextTargetingManager iTargetingManager;
    private final JComponent iInvoker;
    private final TSToolSet.ToolLocation iLocation;

    private MenuPopupListener(TSToolSetContents.Tool tool,
                              TSToolPath path,
                              TSRegistry registry,
                              ContextTargetingManager targetingManager,
                              boolean createPlaceHolders,
                              JComponent invoker,
                              TSToolSet.ToolLocation location) {
      iTool = tool;
      iToolPath = path;
      iRegistry = registry;
      iTargetingManager = targetingManager;
      iCreatePlaceHolders = createPlaceHolders;
      iInvoker = invoker;
      iLocation = location;
    }

    @Override
    public void onPopupEvent(JComponent src, PopupCallback callback) {
      final MJMenu menu = createMenu(iTool,
                                     iToolPath,
                                     iRegistry.getToolSetMap(),
                                     iCreatePlaceHolders,
                                     iTargetingManager,
                                     iInvoker,
                                     iLocation);
      if (menu.getMenuComponentCount() > 0) {
        final JPopupMenu popupMenu = menu.getPopupMenu();
        popupMenu.addPopupMenuListener(new MenuDisposer(menu));
        callback.show(popupMenu);
      }
      else if(iTool.getType() == TSToolSetContents.ToolType.GROUP)     //empty group dropdown
      {
        MJLabel placeholder = new MJLabel("<html><i>" + Resources.getString("message.EmptyCategory") + "</i></html>")
        {
            @Override
            public Dimension getPreferredSize() {
                Dimension pref = super.getPreferredSize();
                pref.width += 10;
                return pref;
            }
        };
          placeholder.setBorder(BorderFactory.createEmptyBorder(6, 10, 6, 10));
        callback.show(placeholder);
      }
    }
  }

  public static class MenuDisposer implements PopupMenuListener {
    private MJMenu iMenu;

    public MenuDisposer(MJMenu menu) {
      iMenu = menu;
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      EventQueue.invokeLater(new Runnable() {
        @Override
        public void run() {
          iMenu.dispose();
        }
      });
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
    }
  }

  private static class ListPopupListener implements PopupListener {
    private final TSToolSetContents.Tool iTool;
    private final TSToolPath iToolPath;
    private final Map<String, TSToolSet> iToolSetMap;
    private final TSRegistry iRegistry;
    private final boolean iCreatePlaceHolders;
    private final ContextTargetingManager iTargetingManager;
    private final TSToolSet.ListDecorator iDecorator;

    private ListPopupListener(TSToolSetContents.Tool tool,
                              TSToolPath path,
                              Map<String, TSToolSet> toolSetMap,
                              TSRegistry registry,
                              ContextTargetingManager targetingManager,
                              boolean createPlaceHolders) {
      iTool = tool;
      iToolPath = path;
      iToolSetMap = toolSetMap;
      iRegistry = registry;
      iTargetingManager = targetingManager;
      iCreatePlaceHolders = createPlaceHolders;
      iDecorator =iToolSetMap.get(iTool.getToolSetName()).getListDecorator(iTool.getName());
    }

    @Override
    public void onPopupEvent(JComponent src, PopupCallback callback) {
      Map<String, TSToolSet> toolSetMap = iToolSetMap;
      if (iRegistry != null) {
          toolSetMap = new HashMap(iRegistry.getToolSetMap());
          toolSetMap.putAll(iToolSetMap);
      }

      final ListItem[] listItems = createListItems(iTool, iToolPath, toolSetMap, iCreatePlaceHolders, iTargetingManager);
      PopupList popUpList = null;
      if(iDecorator != null) {
        DefaultListModel model = new DefaultListModel();
        for(ListItem item: listItems ) {
          model.addElement(item);
        }
         popUpList = new PopupList(model);
        iDecorator.decorateList(popUpList);
      }
      else {
         popUpList = new PopupList(listItems);
      }
      popUpList.setName(componentNameFor(iTool)+"PopupList");
      popUpList.setListStyle(iTool.getStyle() != null ? iTool.getStyle() : ListStyle.TEXT_ONLY);
      popUpList.addListActionListener(new ListListenerBridge());
      popUpList.putClientProperty(INVOKER_PROPERTY_KEY, src);
      callback.show(popUpList);
    }
  }

 private static Disposable getDisposable(JComponent component) {
   Disposable retVal;
   if(component instanceof  Disposable) {
     retVal = (Disposable)component;
   }
   else {
     retVal = (Disposable)component.getClientProperty("disposable");
   }
   return retVal;
 }

  private static JComponent createPlaceHolder(String toolName,
                                              TSToolSetContents contents,
                                              TSToolPath path,
                                              TSToolSet.ToolLocation location,
                                              ContextTargetingManager targetingManager) {
    TSToolSetContents.Tool tool = contents.getTool(toolName);
    JComponent component = null;
    if(tool != null) {
      TSToolSetContents.ToolType type = tool.getType();
      if ((type == TSToolSetContents.ToolType.CHECK_BOX ||
           type == TSToolSetContents.ToolType.RADIO_BUTTON) &&
          location == TSToolSet.ToolLocation.QUICK_ACCESS_BAR) {
        type = TSToolSetContents.ToolType.TOGGLE_BUTTON;
      }
      if(type == TSToolSetContents.ToolType.BUTTON ||
          type == TSToolSetContents.ToolType.TOGGLE_BUTTON ||
          type == TSToolSetContents.ToolType.RADIO_BUTTON ||
          type == TSToolSetContents.ToolType.CHECK_BOX ||
          type == TSToolSetContents.ToolType.DROP_DOWN ||
          type == TSToolSetContents.ToolType.SPLIT_BUTTON) {
        Action placeHolderAction = createPlaceHolderAction(tool);
        if(type == TSToolSetContents.ToolType.BUTTON) {
          component = new TSButton(placeHolderAction);
        }
        else if(type == TSToolSetContents.ToolType.TOGGLE_BUTTON) {
          component = new TSToggleButton(placeHolderAction);
        }
        else if(type == TSToolSetContents.ToolType.RADIO_BUTTON) {
          component = new TSRadioButton(placeHolderAction);
        }
        else if(type == TSToolSetContents.ToolType.CHECK_BOX) {
          component = new TSCheckBox(placeHolderAction);
        }
        else if(type == TSToolSetContents.ToolType.DROP_DOWN) {
          component = new TSDropDownButton(placeHolderAction);
        }
        else {
          component = new TSSplitButton(placeHolderAction);
        }
      }
      else if(type == TSToolSetContents.ToolType.COMBO_BOX) {
        component = new TSComboBox(new String[]{tool.getLabel()});
      }
      else if(type == TSToolSetContents.ToolType.SPINNER) {
        component = new TSSpinner();
      }
      else if(type == TSToolSetContents.ToolType.TEXT_FIELD) {
        component = new TSTextField(tool.getLabel());
      }
      else if(type == TSToolSetContents.ToolType.FORMATTED_TEXT) {
        component = new TSFormattedTextField(tool.getLabel());
      }
      else if(type == TSToolSetContents.ToolType.TEXT_AREA) {
        component = new TSTextArea(tool.getLabel());
      }
      else if(type == TSToolSetContents.ToolType.LABEL || type == TSToolSetContents.ToolType.CUSTOM) {
        component = new TSLabel(tool.getLabel(), tool.getIcon(), SwingConstants.LEFT);
      }
    }
    if (component != null) {
      component.setEnabled(false);
      String compName = componentNameFor(tool);
      component.setName(compName);
      component.putClientProperty(TOOL_COMPONENT_PROPERTY_KEY, true);
      if(tool.isQuickAccessEligible() || location == TSToolSet.ToolLocation.QUICK_ACCESS_BAR) {
          component.putClientProperty(TOOL_PATH_PROPERTY_KEY, path);
      }
      if (component instanceof AbstractButton) {
        ButtonDisposer buttonDisposer = new ButtonDisposer((AbstractButton)component);
        if (targetingManager != null  && tool.isCommon()) {
          // Register for (context menu) targeting support:
          targetingManager.register(toolName, (AbstractButton)component);
          buttonDisposer.saveTargetingData(toolName, targetingManager);
        }
        component.putClientProperty("disposable", buttonDisposer);
      }
    }
    return component;
  }

  private static Action createPlaceHolderAction(TSToolSetContents.Tool tool) {
    Action placeHolderAction = new MJAbstractAction() {
        public void actionPerformed(ActionEvent evt) {} //Empty
    };
    tool.configure(placeHolderAction);
    placeHolderAction.setEnabled(false);
    return placeHolderAction;
  }

  private static Action getAction(TSToolSetContents.Tool tool,
                                  Map<String, TSToolSet> toolSetMap,
                                  boolean createPlaceHolders) {
    TSToolSet toolSet = toolSetMap.get(tool.getToolSetName());
    if (toolSet == null) {
      if (createPlaceHolders) {
        return createPlaceHolderAction(tool);
      } else {
        Log.log("Warning: Unable to find tool set " + tool.getToolSetName() + " for " + tool.getName() + "\n");
        return null;
      }
    }
    return getAction(tool, toolSet, createPlaceHolders);
  }

  private static Action getAction(TSToolSetContents.Tool tool,
                                  TSToolSet toolSet,
                                  boolean createPlaceHolders) {
    Action action = toolSet.getAction(tool.getName());

    if (action == null && tool.getType() != TSToolSetContents.ToolType.DROP_DOWN) {
      if (createPlaceHolders) {
        action = createPlaceHolderAction(tool);
      }
      else {
        Log.log("Warning: Unable to find action for "+tool.getName()+" in "+toolSet.getName()+"\n");
      }
    }
    return action;
  }

  private static List<TSToolSet.ToolDecorator> getDecorators(TSToolSetContents.Tool tool,
                                                             Map<String, TSToolSet> toolSetMap) {
    TSToolSet toolSet = toolSetMap.get(tool.getToolSetName());
    if (toolSet == null) {
      return Collections.emptyList();
    }
    return toolSet.getDecorators(tool.getName());
  }


  private static MJMenu createMenu(TSToolSetContents.Tool menuTool,
                                   TSToolPath path,
                                   Map<String, TSToolSet> toolSetMap,
                                   boolean createPlaceHolders,
                                   ContextTargetingManager targetingManager,
                                   JComponent invoker,
                                   TSToolSet.ToolLocation location) {
    MJMenu menu = new MJMenu(menuTool.getLabel());
    menu.setName(componentNameFor(menuTool));

    TSToolSetContents.Tool createFrom = menuTool;
    Map<String, TSToolSet> createWith = toolSetMap;
    if (targetingManager != null && menuTool.hasContextContributors()) {
        Pair contextTool = targetingManager.contributeTo(menuTool, toolSetMap);
        createFrom = (TSToolSetContents.Tool) contextTool.getFirst();
        createWith = (Map<String, TSToolSet>) contextTool.getSecond();
    }

    for (TSToolSetContents.Tool child : createFrom.getChildren()) {
      if (child.getType() == TSToolSetContents.ToolType.SEPARATOR) {
        menu.addSeparator();
      }
      else {
          TSToolPath newPath = new TSToolPath(path, child.getName(), child.getToolSetName(), child.isCommon());
          if (child.getType() == TSToolSetContents.ToolType.DROP_DOWN) {
          MJMenu newMenu = createMenu(child,
                                    newPath,
                                    createWith,
                                    createPlaceHolders,
                                    targetingManager,
                                    invoker,
                                    location);
          newMenu.putClientProperty(TOOL_PATH_PROPERTY_KEY, newPath);
          newMenu.putClientProperty(INVOKER_PROPERTY_KEY, invoker);

          menu.add(newMenu);
          for(TSToolSet.ToolDecorator decorator: getDecorators(child, createWith)) {
            decorator.decorateTool(newMenu, location);
          }

        }
        else if (child.getType() == TSToolSetContents.ToolType.BUTTON ||
                 child.getType() == TSToolSetContents.ToolType.RADIO_BUTTON ||
                 child.getType() == TSToolSetContents.ToolType.CHECK_BOX) {
          Action action = getAction(child, createWith, createPlaceHolders);

          if (action == null) {
              Log.log("Warning: No behavior found for " + componentNameFor(child) + " on " + menu.getName() + "\n");
          }
          else {
            if(targetingManager != null && child.isCommon()) {
              action = targetingManager.getContextualAction(child.getName(), action);
            }
            JMenuItem menuItem = null;
            if(child.getType() == TSToolSetContents.ToolType.BUTTON) {
              menuItem = menu.add(action);
            }
            else if (child.getType() == TSToolSetContents.ToolType.RADIO_BUTTON) {
              menuItem = menu.add(new MJRadioButtonMenuItem(action));
            }
            else if (child.getType() == TSToolSetContents.ToolType.CHECK_BOX) {
              menuItem = menu.add(new MJCheckBoxMenuItem(action));
            }
            if(menuItem != null) {
                menuItem.setName(componentNameFor(child));
                menuItem.putClientProperty(TOOL_PATH_PROPERTY_KEY, newPath);
              menuItem.putClientProperty(INVOKER_PROPERTY_KEY, invoker);
              for(TSToolSet.ToolDecorator decorator: getDecorators(child, createWith)) {
                decorator.decorateTool(menuItem, location);
              }
            }
        }

      }
        else {
            Log.log("Warning: Can't add "+child.getType()+" to menu\n");
        }
    }
    }
    return menu;
  }

  private static ListItem[] createListItems(TSToolSetContents.Tool listTool,
                                                 TSToolPath path,
                                                 Map<String, TSToolSet> toolSetMap,
                                                 boolean createPlaceHolders,
                                                 ContextTargetingManager targetingManager) {

    TSToolSetContents.Tool createFrom = listTool;
    Map<String, TSToolSet> createWith = toolSetMap;
    if (targetingManager != null && listTool.hasContextContributors()) {
        Pair contextTool = targetingManager.contributeTo(listTool, toolSetMap);
        createFrom = (TSToolSetContents.Tool) contextTool.getFirst();
        createWith = (Map<String, TSToolSet>) contextTool.getSecond();
    }

    final List<ListItem> listItemList = new ArrayList<ListItem>();
    ListItem last = null;
    ListStyle listStyle = createFrom.getStyle();
    for (TSToolSetContents.Tool child : createFrom.getChildren()) {
      if (child.getType() == TSToolSetContents.ToolType.SEPARATOR) {
        if(last != null) {
          last.getAttributes().setAttribute(ListItem.HAS_SEPARATOR, true);
        }
      } else {
          TSToolPath newPath = new TSToolPath(path, child.getName(), child.getToolSetName(), child.isCommon());
          if (child.getType() == TSToolSetContents.ToolType.DROP_DOWN) {

          ListItem listItem = ListItem.newSubList(componentNameFor(child),
                                                   child.getLabel(),
                                                   child.getDescription(),
                                                   child.getIcon(),
                                                   child.getStyle(),
                                                   new ListPopupListener(child,
                                                                         newPath,
                                                                         createWith,
                                                                         null,
                                                                         targetingManager,
                                                                         createPlaceHolders));

          listItemList.add(listItem);
          last = listItem;
        } else if (child.getType() == TSToolSetContents.ToolType.BUTTON ||
                 child.getType() == TSToolSetContents.ToolType.CHECK_BOX) {
        Action action = getAction(child, createWith, createPlaceHolders);

        if (action == null) {
          Log.log("Warning: No behavior found for " + componentNameFor(child) + " on " + createFrom.getName() + " list\n");
        } else {
          String label = MJUtilities.exciseMnemonic((String) action.getValue(Action.NAME));
          if(targetingManager != null && child.isCommon()) {
            action = targetingManager.getContextualAction(child.getName(), action);
          }
          String desc = (String) action.getValue("shortcut-free-description");
          if (desc == null) {
            desc = child.getDescription();
          }
          Icon icon = (Icon) action.getValue(Action.SMALL_ICON);
          if (icon == null) {
            icon = child.getIcon();
          }
          ListItem listItem = ListItem.newItem(child.getName(),
                                               label,
                                               desc,
                                               icon);
          if (child.getType() == TSToolSetContents.ToolType.CHECK_BOX) {
            listItem.getAttributes().setAttribute(ListItem.HAS_CHECKBOX, true);
          }

          ListStyle style= child.getStyle();
            if(style == null) {
                style = listStyle;
            }
            if( style!=null ) {
              listItem.getAttributes().setAttribute( ListItem.STYLE, style );
            }

            setItemAttributesFromAction(listItem, action);

            if (child.isQuickAccessEligible()) {
            listItem.getAttributes().setAttribute(TOOL_PATH_ATTRIBUTE, newPath);
          }

            listItemList.add(listItem);
            last = listItem;
        }

      } else if (child.getType() == TSToolSetContents.ToolType.GROUP) {
        ListItem[] listItems = createListItems(child, newPath, createWith, createPlaceHolders, targetingManager);
        if (listItems.length > 0) {
          if (child.getHeaderType() == TSToolSetContents.HeaderType.TITLE) {
            listItemList.add(ListItem.newHeader(child.getName(), child.getLabel(), child.getStyle()));
          }
          else if (child.getHeaderType() == TSToolSetContents.HeaderType.SEPARATOR) {
            if (last != null) {
              last.getAttributes().setAttribute(ListItem.HAS_SEPARATOR, Boolean.TRUE);
            }
          }           
          listItemList.addAll(Arrays.asList(listItems));
          last = listItems[listItems.length - 1];
            

        }
        else {
          last = null;
        }
      } else {
        Log.log("Warning: Can't add "+child.getType()+" to list\n");
      }
    }
    }
    return listItemList.toArray(new ListItem[listItemList.size()]);
  }

    private static void setItemAttributesFromAction(final ListItem listItem, final Action action)
    {
        Attributes itemAttributes = listItem.getAttributes();
        itemAttributes.setAttribute(ACTION_ATTRIBUTE, action);
        if (!action.isEnabled()) {
          itemAttributes.setAttribute(ListItem.ENABLED_STATE,false);
        }
        if (action instanceof MJAbstractAction) {
          final MJAbstractAction mjAction = (MJAbstractAction)action;
            setListItemShortcutKeyAttribute( itemAttributes, mjAction );

            if (itemAttributes.getAttribute(ListItem.HAS_CHECKBOX) ) {
            itemAttributes.setAttribute(ListItem.CHECKVALUE_STATE,mjAction.isSelected());
          }
        }
    }

    private static void setListItemShortcutKeyAttribute( Attributes itemAttributes, MJAbstractAction mjAction )
    {
        KeyStroke scKey = mjAction.getAccelerator();
        if( scKey != null )
        {
            itemAttributes.setAttribute(ListItem.SHORTCUT_KEY,KeyStrokeUtils.translateKeyStroke(scKey));
        } else
        {
            KeyStroke[] keySeq = mjAction.getAcceleratorSequence();
            if( keySeq != null ) {
                itemAttributes.setAttribute(ListItem.SHORTCUT_KEY,KeyStrokeUtils.translateKeyStrokes(new KeyStrokeList(keySeq)));        
            }
        }
    }

    private static JComponent createGroup(TSToolSetContents.Tool group,
                                          TSToolPath path,
                                          Map<String, TSToolSet> toolSetMap,
                                          TSRegistry registry,
                                          TSToolSet.ToolLocation location,
                                          ContextTargetingManager targetingManager,
                                          boolean createPlaceHolders,
                                          boolean warnMissing,
                                          Disposable disposable) {
    Box box = Box.createHorizontalBox();
    for(TSToolSetContents.Tool child: group.getChildren()) {
      JComponent childComp = createComponent(new TSToolPath(path, child.getName(), child.getToolSetName(), child.isCommon()),
                                             toolSetMap,
                                             registry,
                                             location,
                                             targetingManager,
                                             createPlaceHolders,
                                             warnMissing,
                                             disposable);

      if(childComp instanceof ExtendedButton) {
        ((ExtendedButton)childComp).hideText();
      }
      if(childComp != null) {
        box.add(childComp);
      }
    }
    return box;
  }

  /**
   * Generates a gallery item for the given model and action.
   *
   * @param model The gallery model that will contain this item.
   * @param path A path for the tool supplying this item.
   * @param action An action representing the item being created
   * @param toolName The tool name of the item
   * @param toolSetName The tool set name of the item
   * @param categoryName The tool name of the item's category
   * @param categoryToolSetName The tool set name of the item's category
   * @return returns the item
   */
  public static Item createGalleryItemFromAction(GalleryModel model, TSToolPath path, Action action,
                                                 String toolName, String toolSetName, String categoryName,
                                                 String categoryToolSetName) {

    TSToolPath newPath = null;

    if (path != null &&
        toolName != null &&
        toolSetName != null &&
        categoryName != null &&
        categoryToolSetName != null) {

      newPath =  path.appendTool(categoryName,categoryToolSetName).appendTool(toolName, toolSetName);
      action.putValue("tool path", newPath);
      toolName = toolSetName + ":" + toolName;
     }

    List<String> keywords = null;
    if (categoryName != null &&
        categoryToolSetName != null) {

      Category category = model.getCategory(categoryToolSetName + ":" + categoryName);
      if(category != null) {
        keywords = new ArrayList<String>();
          keywords.add(category.getLabel());
      }

    }

      Item item = new Item(toolName, action, keywords);
    item.setToolPath(newPath);

    return item;
  }

    /**
     * Creates a model based on the content of a toolstrip configuration and a set of Tool Sets. The content of model is
     * limited to the content of the specified tool and is kept in sync with any changes to the tool.
     * <p/>
     * When the gallery options ask for a shared model, the returned model wraps a model shared by all galleries
     * created from the same tool.
     *
     * @param tool The definition of the tool used in the model
     * @param path The path to the tool in the context of the associated toolstrip
     * @param toolSetMap A mapping between names of TSToolSets and the definitions
     * @param registry Additional tool sets, may be null
     * @param placeHolderFlag If true, missing tools from the toolSetCollection generate place holders
     * @return A gallery model specified by <code>tool</code>
     */
  public static GalleryModel createGalleryModel(TSToolSetContents.Tool tool, TSToolPath path,
                                                final Map<String, TSToolSet> toolSetMap,
                                                TSRegistry registry,
                                                boolean placeHolderFlag) {
    GalleryOptions options = tool.getGalleryOptions();
    boolean sharedModelFlag = options.shareModel();
    
    Map<String, TSToolSet> toolSetCollection = toolSetMap;
    if (registry != null) {
        toolSetCollection = new HashMap<String, TSToolSet>(registry.getToolSetMap());
        toolSetCollection.putAll(toolSetMap);
    }
        
    if(sharedModelFlag) {
      GalleryModel model = fSharedGalleryModelMap.get(componentNameFor(tool));

      if (model != null) {
         return new TargetedGalleryModel(model, toolSetMap);
      }
      else {
          //set place holder flag to true
          placeHolderFlag = true;
          //the shared model is populated without tool sets
          toolSetCollection = Collections.emptyMap();
      }
    }


    DefaultGalleryModel model = new DefaultGalleryModel();
    final String aovSetName = path.getToolSetName();
    final String aovName = path.getToolName();

    if(!options.supportFavorites()) {
      model.removeCategory(Category.FAVORITES);
    }
    TSToolSetContents fTS = TSToolSetContents.createTemplate(tool);
    model.setFactoryData(new GalleryRestoreData(tool, path, fTS, toolSetMap));

    boolean hasGroup = false;
    for(TSToolSetContents.Tool tool1 : tool.getChildren()) {
      if(tool1.hasChildren()) {
        hasGroup = true;
        break;
      }
    }
    if(hasGroup) {
      TSToolSetContents tsContents = recallGalleryContents(aovName, aovSetName);
      if(tsContents != null) {
        tool.matchTemplate(tsContents, createContentsMap(toolSetMap));
      }
    }

    populateGalleryModel(model, tool, path, toolSetCollection, placeHolderFlag);

    model.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        if (!"filtered-results".equals(evt.getPropertyName())) {
          TSToolSetContents contents = getGalleryContents(tool, model, aovName, aovSetName);
          saveGalleryContents(contents, aovName, aovSetName);
          if (GalleryModel.FAVORITES_PROPERTY.equals(evt.getPropertyName())) {
            Item item = (Item)evt.getNewValue();
            List<String> keywords;
            if (item != null) {
              keywords = item.getKeyWords();
              if (!keywords.contains(Category.FAVORITES.getLabel())) {
                keywords.add(Category.FAVORITES.getLabel());
              }
            }
            Item oldItem = (Item)evt.getOldValue();
            if (oldItem != null) {
                oldItem.getKeyWords().remove(Category.FAVORITES.getLabel());
            }
          }
          if(evt.getPropertyName().startsWith("items-") || evt.getPropertyName().equals("categories")) {
            tool.matchTemplate(contents, createContentsMap(toolSetMap));
          }
        }
      }
    });
    if(sharedModelFlag) {
      fSharedGalleryModelMap.put(componentNameFor(tool), model);
      return createGalleryModel(tool, path, toolSetMap, registry, placeHolderFlag);
    }


    return model;
  }

    private static Map<String, TSToolSetContents> createContentsMap( Map<String, TSToolSet> toolSetMap ) {
        Map<String, TSToolSetContents> contentsMap = new HashMap<>();
        for (TSToolSet toolSet : toolSetMap.values()) {
            contentsMap.put(toolSet.getName(), toolSet.getContents());
        }
        return contentsMap;
    }

    private static class GalleryRestoreData {
    final TSToolSetContents.Tool fGalleryTool;
    final TSToolPath fToolPath;
    final TSToolSetContents fTemplate;
    final Map<String, TSToolSet> fToolSetMap;

    private GalleryRestoreData(TSToolSetContents.Tool galleryTool,
                               TSToolPath toolPath,
                               TSToolSetContents template,
                               Map<String, TSToolSet> toolSetMap) {

      fGalleryTool = galleryTool;
      fToolPath = toolPath;
      fTemplate = template;
      fToolSetMap = toolSetMap;
    }
  }

  private static void populateGalleryModel(GalleryModel model, TSToolSetContents.Tool tool,
                                           TSToolPath galleryPath,
                                           Map<String, TSToolSet> toolSetCollection, boolean shouldAddPlaceHolders) {
    Category defaultCategory = null;

    for(TSToolSetContents.Tool child: tool.getChildren()) {
      if(child.getType() == TSToolSetContents.ToolType.GROUP) {
        // The favorites category keeps its own name
        String groupName = Category.FAVORITES.getName().equals(child.getName()) ?
            Category.FAVORITES.getName() :
            componentNameFor(child);
        Category category = new Category(groupName, child.getLabel(), child.getIcon());
        TSToolPath newPath = new TSToolPath(galleryPath, child.getName(), child.getToolSetName(), child.isCommon());
        category.setToolPath(newPath);
        model.addCategory(category);
        for(TSToolSetContents.Tool grandChild: child.getChildren()) {
          Item item = model.getItem(componentNameFor(grandChild));
          if(item == null) {
              item = createGalleryItem(grandChild, newPath, child.getLabel(), toolSetCollection, shouldAddPlaceHolders);
          }
          if(item != null) {
            model.addItem(category, item);
          }
        }
      }
      else if(child.getType() == TSToolSetContents.ToolType.BUTTON) {
        Item item = model.getItem(componentNameFor(child));
        if(item == null) {
            item = createGalleryItem(child, galleryPath, null, toolSetCollection, shouldAddPlaceHolders);
        }
        if(item!= null) {
          if(defaultCategory == null) {
            defaultCategory = new Category("default", "");
          }
          model.addItem(defaultCategory, item);
        }
      }
      else {
        Log.log("Warning: Can't include "+tool.getName()+", type =  "+child.getType()+"in gallery\n");
      }
    }
  }

  private static Item createGalleryItem(TSToolSetContents.Tool tool,
                                        TSToolPath galleryPath,
                                        String categoryOverride,
                                        Map<String, TSToolSet> toolSetCollection,
                                        boolean shouldAddPlaceHolders) {
      TSToolPath path = new TSToolPath(galleryPath, tool.getName(), tool.getToolSetName(), tool.isCommon());
    Action action = getAction(tool, toolSetCollection, shouldAddPlaceHolders);
    if (action == null) {
      Log.log("Warning: Unable to find action for " + tool.getName() + " in " + tool.getToolSetName() + "\n");

    }
    else {
      action.putValue(TOOL_PATH_PROPERTY_KEY, path);
      if(!tool.isQuickAccessEligible()) {
        action.putValue(NOT_QUICK_ACCESS_ELIGIBLE_PROPERTY_KEY, true);
      }

      List<String> categories = tool.getKeywords();

      if (categoryOverride != null) {
        categories = new ArrayList<String>(categories);
        categories.add(categoryOverride);
      }
          Item item = new Item(componentNameFor(tool), action, categories);
      item.setToolPath(path);
      return item;
    }
    return null;
  }

  private static void addGalleryMenuContributor(final GalleryView galleryView) {
    galleryView.addPopupListener(new GalleryPopup.Listener() {
      @Override
      public void galleryPopupShown(GalleryPopup popup) {
        final GalleryOptions options = galleryView.getOptions();
        popup.getComponent().putClientProperty("toolstrip-context-menu-contributor", new TSContextMenuContributor() {
          @Override
          public void contributeToToolstripContextMenu(JPopupMenu menu, MouseEvent e) {
            if(options.supportFavorites() || options.categoryMoveEnabled() ||
                                             options.getMoveOption() != GalleryOptions.MoveOption.NONE) {
              if(menu.getComponentCount() > 0) {
                menu.addSeparator();
              }
              menu.add(new RestoreGalleryLayoutAction(galleryView.getModel()));
            }
            menu.putClientProperty("retain-overlays", true);
          }
          
        });
      }

      @Override
      public void galleryPopupHidden(GalleryPopup popup) {
      }
    });
  }

  private static class RestoreGalleryLayoutAction extends MJAbstractAction {
    private GalleryModel fModel;

    private RestoreGalleryLayoutAction(GalleryModel model) {
      super(Resources.getString("menuitem.RestoreFactoryLayout"));
      fModel = model;
    }


    public void actionPerformed(ActionEvent evt) {
      DefaultGalleryModel model = (DefaultGalleryModel)((fModel instanceof WrappedGalleryModel) ?
                                             ((WrappedGalleryModel)fModel).getRootModel() :
                                             fModel);

      GalleryRestoreData data = (GalleryRestoreData)model.getFactoryData();
      if (data != null) {
        model.startUpdateSequence();
        model.clear();
        data.fGalleryTool.matchTemplate(data.fTemplate, createContentsMap(data.fToolSetMap));
        populateGalleryModel(model, data.fGalleryTool, data.fToolPath, data.fToolSetMap, false);
        model.endUpdateSequence();
      }
    }
  }

  public static class ListListenerBridge implements ListActionListener {
    public void listItemSelected(ListActionEvent lae) {
      ListItem listItem = lae.getListItem();
      Action action = listItem.getAttributes().getAttribute(ACTION_ATTRIBUTE);
      if(action != null) {
        if(listItem.getAttributes().getAttribute(ListItem.HAS_CHECKBOX)) {
          if(action instanceof MJAbstractAction) {
            ((MJAbstractAction)action).setSelected(! ((MJAbstractAction)action).isSelected());
          }
        }
        action.actionPerformed(lae);
      }
    }
  }

  private static abstract class TriggerDisposer implements Disposable {
    protected String iToolName;
    protected ContextTargetingManager iTargetingManager;

    protected void saveTargetingData(String toolName, ContextTargetingManager targetingManager) {
      iToolName = toolName;
      iTargetingManager = targetingManager;
    }
  }

  private static class ButtonDisposer extends TriggerDisposer {
    private final AbstractButton iButton;

    private ButtonDisposer(AbstractButton iButton) {
      this.iButton = iButton;
    }

    @Override
    public void dispose() {
      if(iTargetingManager != null) {
        iTargetingManager.unregister(iToolName, iButton);
      }
      iButton.setAction(null);
      iButton.setText("disposed");
    }

  }

  private static class GalleryDisposer implements Disposable {
    private GalleryView fGalleryView;

    private GalleryDisposer(GalleryView galleryView) {
      fGalleryView = galleryView;
    }

    @Override
    public void dispose() {
      fGalleryView.setBusy(false);
      GalleryModel model = fGalleryView.getModel();
      if(model instanceof WrappedGalleryModel) {
        ((WrappedGalleryModel)model).dispose();
      }
    }
  }

  private static TSToolSetContents getGalleryContents(TSToolSetContents.Tool tool,
                                                      GalleryModel model,
                                                      String aovName,
                                                      String aovSetName) {
    TSToolSetContents retVal = new TSToolSetContents(aovSetName, true);
    retVal.addDescendants(tool);
    retVal.addTool(new TSToolSetContents.ToolParameters(aovName).
        setToolSetName(aovSetName).
        setType(TSToolSetContents.ToolType.GALLERY).
        setLabel(tool.getLabel()));
    if(model instanceof WrappedGalleryModel) {
      model = ((WrappedGalleryModel)model).getRootModel();
    }
    for(Category category : model.getCategories()) {
      String toolName = category.getName();
      String categoryToolSetName = aovSetName; //default
      if(Category.FAVORITES.getName().equals(toolName)) {
        //favorites keep the default tool set name
      }
      else {
        int splitIndex = category.getName().indexOf(':');
        if(splitIndex > 0) {
          if (splitIndex < category.getName().length()) {
            categoryToolSetName = toolName.substring(0,splitIndex);
            toolName = toolName.substring(splitIndex + 1);
          }
        }
      }
      retVal.addTool(
          new TSToolSetContents.ToolParameters(toolName).
              setToolSetName(categoryToolSetName).
                 setType(TSToolSetContents.ToolType.GROUP).
                 setLabel(category.getLabel()),
              new TSToolSetContents.Dependency(aovName, aovSetName)
          );
      for(Item item: model.getItems(category)) {
        TSToolPath fullPath = (TSToolPath)item.getAction().getValue(TOOL_PATH_PROPERTY_KEY);
        retVal.addTool(
            new TSToolSetContents.ToolParameters(fullPath.getToolName()).
                setToolSetName(fullPath.getToolSetName()).
                setLabel(item.getLabel()).
                setIcon(item.getIcon()).
                setDescription(item.getDescription()),
            new TSToolSetContents.Dependency(toolName, categoryToolSetName)
        );
      }
    }
    return retVal;
  }


  private static void saveGalleryContents(TSToolSetContents contents, String aovName, String aovSetName) {
    File targetFile = getGalleryContentFile(aovName, aovSetName);
    FileOutputStream fileWriter = null;
    try {
      DocumentBuilder xmlBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      Document xml = xmlBuilder.newDocument();
      xml.appendChild(contents.toXML(xml));
      fileWriter=new FileOutputStream(targetFile);
      XMLUtils.serializeXML(xml, new OutputStreamWriter(fileWriter, "utf-8"), "utf-8");
    } catch (ParserConfigurationException e) {
      Log.logException(e);
    } catch (TransformerConfigurationException e) {
      Log.logException(e);
    } catch (Exception e) {
      Log.log("Error saving " + aovName + ":" + aovSetName + " to " + targetFile.getPath());
    } finally {
      if (fileWriter != null) {
        try {
          fileWriter.close();
        } catch (IOException e) {
          // ignored
        }
      }
    }
  }

  private static TSToolSetContents recallGalleryContents(String aovName, String aovSetName) {
    File targetFile = getGalleryContentFile(aovName, aovSetName);
    if (targetFile.exists()) {
      try (FileInputStream fileReader = new FileInputStream(targetFile)) {
        TSToolSetContents loadedContents = new TSToolSetContents(SimpleDOMUtils.read(fileReader));
        return loadedContents;
      } catch (FileNotFoundException e) {
        Log.logException(e);
      } catch (IOException e) {
        Log.logException(e);
      } catch (DataFormatException e) {
        Log.logException(e);
      }
    }
    return null;
  }

  private static File getGalleryContentFile(String aovName, String aovSetName) {
    return new File(FileUtils.getPreferencesDirectory(), aovSetName + "_" + aovName + ".xml");
  }
}
