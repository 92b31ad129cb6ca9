/*
 * Drives the HDL target-interface workflow step. It loads each port's interface options from a
 * MEX-style build call named "getHDLEmlPortInfo", shows them in a table tab of a code-info view,
 * and reports the step as complete or not. The flow runs from activate() to the build manager,
 * then to handleBuildOutput, which parses the port rows, fills the table, sets fLoaded and
 * recomputes the step state. After the first load, changes to the target-selection parameters
 * schedule a rebuild through a request filter. Table edits refresh the step state and show or
 * close an error popup, and dispose() detaches the listeners and views.
 */
package com.mathworks.toolbox.coder.plugin.workflow;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.WorkflowStepResult;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.toolbox.coder.app.AbstractMexBuildManager;
import com.mathworks.toolbox.coder.app.BuildManager;
import com.mathworks.toolbox.coder.app.OutputPane;
import com.mathworks.toolbox.coder.app.PopupBarContent;
import com.mathworks.toolbox.coder.app.TabbedPane;
import com.mathworks.toolbox.coder.fixedpoint.ConversionModel;
import com.mathworks.toolbox.coder.fixedpoint.HDLCoderDataAdapter;
import com.mathworks.toolbox.coder.fixedpoint.HDLFixedPointDataKeys;
import com.mathworks.toolbox.coder.mi.ConversionUtils;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.NumericType;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.proj.workflowui.WorkflowDataExchange;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.RequestFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.jetbrains.annotations.Nullable;

public class TargetInterfacePanel extends AbstractRequiredInputStep {
  /**
   * Tab key used twice: to add the table tab to the output pane and to bring that tab forward once
   * ports are loaded.
   */
  private static final String TABLE_TAB_KEY = "proj/table";

  private final MJFrame fParent;

  private final MJPanel fComponent;
  private final Configuration fConfiguration;
  private final WorkflowDataExchange fDataExchange;
  private final TargetInterfaceTable fTable;
  private final ParamWidgetBinder fBinder;
  private final PropertyChangeListener fConfigurationListener;
  private final RequestFilter fRebuildFilter;
  private final BuildManager fBuildManager;
  private final CodeInfoView fCodeInfoView;

  /**
   * Written by the build-output handler and read inside the rebuild filter's runnable, so it is
   * volatile. It also gates computeStepState, so the step cannot complete before the first
   * successful port load.
   */
  private volatile boolean fLoaded;


  public TargetInterfacePanel(final MJFrame parent, final Configuration configuration, final WorkflowDataExchange dataExchange) {
    super(configuration, "category.workflow.targetinterface");

    fParent = parent;
    fConfiguration = configuration;
    fDataExchange = dataExchange;
    fComponent = new MJPanel(new BorderLayout(0, 0));

    // Create pre-reqs
    fTable = new TargetInterfaceTable(fConfiguration);

    // Create output view
    fCodeInfoView = new CodeInfoView(fParent, fConfiguration, new ParameterRunnable<TabbedPane> () {
      public void run(TabbedPane tabbedPane) {
        // The view calls this callback with its tabbed pane, which is how the port table becomes
        // one of its output tabs.
        tabbedPane.addTab(TABLE_TAB_KEY, CoderResources.getString("hdl.targetInterface.table"), fTable.getComponent());
      }
    });
    fCodeInfoView.getOutputPane().setWorkflowHelpButtonVisible(true);
    // Created after the code-info view because the build manager writes into that view's output
    // pane.
    fBuildManager = new TargetInterfaceBuildManager(fCodeInfoView.getOutputPane());
    fComponent.add(fCodeInfoView.getComponent());

    // Bind the target interface parameter to the table.
    fBinder = new ParamWidgetBinder(fConfiguration.getProject(), false);
    // Keeps the "param.hdl.TargetInterface" project parameter and the table contents synchronised
    // in both directions through the binder.
    fBinder.register(fConfiguration.getTarget().getParam("param.hdl.TargetInterface"), fTable);

    // Rebuild after target selection changes, once the ports have been loaded.
    fRebuildFilter = new RequestFilter(new Runnable() {
      public void run() {
        // Requests that arrive before the first port load are dropped; the initial build comes
        // from activate() instead.
        if (fLoaded) {
          MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
              // Passes through the filter with a 250 argument, then hops to the event dispatch
              // thread because the build manager drives Swing output.
              fBuildManager.doInitialBuildIfNecessary();
            }
          });
        }
      }
    }, 250);

    fConfigurationListener = new PropertyChangeListener() {
      public void propertyChange(final PropertyChangeEvent evt) {
        // Only two kinds of property react: the target interface parameter and the
        // target-selection keys. Both refresh the step state, but only the target-selection keys
        // schedule a rebuild.
        if (evt.getPropertyName().equals("param.hdl.TargetInterface") || 
        		SelectTargetPanel.ALL_PARAM_KEYS.contains(evt.getPropertyName())) {
          updateStepState();
          if (SelectTargetPanel.ALL_PARAM_KEYS.contains(evt.getPropertyName()))
            fRebuildFilter.request();
        }
      }
    };
    fConfiguration.addPropertyChangeListener(fConfigurationListener);

    // Monitor fTable data
    fTable.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(final PropertyChangeEvent evt) {
        // Step state is refreshed on every table property change, whatever the property.
        updateStepState();
        // An invalid table shows its own error message in the popup bar; once the table becomes
        // valid, any open popup is closed.
        if (!fTable.isValid())
          fCodeInfoView.getPopupBarManager().show(new ErrorPopupBarContent(fTable.getErrorMessage()));
        else
          fCodeInfoView.getPopupBarManager().closePopup();
      }
    });

    // Sets the inference model before activating the view, so the view starts with the current
    // conversion model.
    monitorDataExchange();
    fCodeInfoView.activate();
    
  }

  private void monitorDataExchange() {
    // The callback ignores its argument and rereads the model from the exchange on the event
    // dispatch thread.
    fDataExchange.whenDataChanged(HDLFixedPointDataKeys.CONVERSION_MODEL, new ParameterRunnable<ConversionModel>() {
      public void run(ConversionModel model) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
          public void run() {
            fCodeInfoView.setInferenceModel(fDataExchange.getData(HDLFixedPointDataKeys.CONVERSION_MODEL));
          }
        });
      }
    });

    // Populate initial value
    fCodeInfoView.setInferenceModel(fDataExchange.getData(HDLFixedPointDataKeys.CONVERSION_MODEL));
  }

  public void activate() {
    fBuildManager.doInitialBuildIfNecessary();
  }

  public Component getComponent() {
    return fComponent;
  }

  public void dispose() {
    // Pending rebuild requests are cancelled first so that no queued build runs against the
    // disposed view.
    fRebuildFilter.cancelPendingRequests();
    fCodeInfoView.dispose();
    fConfiguration.removePropertyChangeListener(fConfigurationListener);
    fBinder.dispose();
  }

  public void reset() {
    // Clears the table and the view's activation state before the base class reset.
    fTable.reset();
    fCodeInfoView.resetActivation();
    super.reset();
  }

  
  /**
   * Build manager that only fetches port information. It passes no MEX file and returns null from
   * the checksum hooks, and its output handler fills the table without producing a build error
   * list.
   */
  private class TargetInterfaceBuildManager extends AbstractMexBuildManager {
    TargetInterfaceBuildManager(final OutputPane outputPane) {
      super(fConfiguration, outputPane, "getHDLEmlPortInfo", 4, 0, 2, CoderResources.getString("hdl.target.analyzing"), CoderResources.getString("hdl.target.analyzing"));
    }

    @Override
    protected Object[] getBuildArguments() {
      final HDLCoderDataAdapter hdlAdapter = new HDLCoderDataAdapter(fConfiguration);
      // Passes the adapter and the first entry point; iterator().next() throws
      // NoSuchElementException if the adapter has no entry points.
      return new Object[] {hdlAdapter, hdlAdapter.getEntryPoints().iterator().next()};
    }


    @Override
    public File getMexFile() {
      return null;
    }

    @Override
    protected String getLastMexInputChecksum() {
      return null;
    }

    @Override
    protected String generateMexInputChecksum() {
      return null;
    }

    @Override
    protected void updateMexInputChecksum() {}

    @Override
    @Nullable
    protected List<BuildError> handleBuildOutput(final Object[] outputs, final boolean success) {
      final List<TargetInterfacePort> ports = new ArrayList<TargetInterfacePort>();
      
      // The fourth output holds a header row at index 0 and the data rows at index 1.
      // processHeader maps each column name to its index, so columns are looked up by name, not by
      // position.
      final Object[] info_structure    = (Object[]) outputs[3];
      final Object[] info_header    = (Object[]) info_structure[0];
      final Map<String, Integer> colIndex = ConversionUtils.processHeader(info_header);
      final Object[] info_data = (Object[]) info_structure[1];
      for (int i = 0 ; i < info_data.length ; ++i) {
        final Object[] info_row = (Object[]) info_data[i];
        final String portName = (String) info_row[colIndex.get("PortName")];
        final String portType = (String) info_row[colIndex.get("PortType")];
        
        final List<String> ifChoices = Arrays.asList((String[])info_row[colIndex.get("InterfaceChoice")]);
        // InterfaceIdx arrives as a double array, and its first element, truncated to int, is a
        // zero-based index into the choices. For example, choices ["No Interface Specified", "X"]
        // with index 1.0 selects "X".
        final String ifChoice = ifChoices.get((int)((double[]) info_row[colIndex.get("InterfaceIdx")])[0]);
        final String bitRange = (String) info_row[colIndex.get("BitRange")];
        // DispDataType holds the display type string, which is parsed into a NumericType.
        final NumericType portType_fp  = new NumericType((String)info_row[colIndex.get("DispDataType")]);
        final TargetInterfacePort port = new TargetInterfacePort(portName, portType, portType_fp, ifChoices, ifChoice);
        port.setBitRange(bitRange);
        ports.add(port);
      }

      // Replaces the table's ports, then marks the panel loaded and shows the table tab. Only
      // after that does it recompute the step, so computeStepState sees the new ports.
      fTable.setPorts(ports);
      fLoaded = true;
      fCodeInfoView.getOutputPane().activateTab(TABLE_TAB_KEY);
      updateStepState();

      return null;
    }
  }

  /**
   * Returns COMPLETED only when ports are loaded, the table is valid and at least one port typed
   * "Outport" (case-insensitive) has a selected interface other than null or "No Interface
   * Specified". Otherwise it returns null. For example, an Inport with an interface plus an
   * Outport with "No Interface Specified" gives null. Each call also stores the result in
   * "param.TargetInterfaces.Validated".
   */
  protected WorkflowStepResult computeStepState() {
    WorkflowStepResult status = null;

    // Completed once the ports are loaded and valid and at least one outport has an interface.
    if (fLoaded && fTable.isValid()) {
      for ( final TargetInterfacePort port : fTable.getPorts()) {
        // we do not care for inport type.
        if (port.getPortType().equalsIgnoreCase("Outport")) {
          if (port.getSelectedInterface() != null && !port.getSelectedInterface().equals("No Interface Specified")) {
            status = WorkflowStepResult.COMPLETED;
            break;
          }
        }
      }
    }

    fConfiguration.setParamAsBoolean("param.TargetInterfaces.Validated", status == WorkflowStepResult.COMPLETED);
    return status;
  }


  /**
   * Popup content for table errors: a read-only text field holding the message, on a light red
   * panel, with the close button on its west side. Its activate and close hooks do nothing.
   */
  private static class ErrorPopupBarContent implements PopupBarContent {
    private final JComponent fContent;

    ErrorPopupBarContent(final String message) {
      final JTextField field = new MJTextField(message);
      field.setOpaque(false);
      // A fully transparent background with opaque off lets the panel's red color show through the
      // text field.
      field.setBackground(new Color(0, 0, 0, 0));
      field.setEditable(false);

      fContent = field;
      fContent.setBorder(GuiUtils.createEmptyScaledBorder(1, 4, 1, 1));
    }

    public JComponent createComponent(final MJButton button) {
      final MJPanel component = new MJPanel(new BorderLayout());
      component.setBackground(new Color(255, 165, 164));
      component.add(fContent);
      component.add(button, BorderLayout.WEST);
      return component;
    }

    public void activate() {
      // Empty.
    }

    public void close() {
      // Empty.
    }

    public String getCloseButtonText() {
      return BuiltInResources.getString("button.close");
    }
  }
}
