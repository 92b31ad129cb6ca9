/*
 * Supplies banner hint text for the popup bar, based on the conversion model and the status
 * manager. The constructor registers two listeners. A change to the model closes the popup while
 * it shows the initial hint, once simulation or derived ranges exist. Any property change on the
 * status is forwarded as a ChangeEvent to listeners added through addChangeListener, so they can
 * query getCurrentHint again.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.toolbox.coder.app.PopupBarManager;
import com.mathworks.toolbox.coder.app.PopupHintProvider;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.PlatformInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <p> Computes and provides hints for use with the banner in the summary panel. </p>
 *
 */
public final class FixedPointHintProvider implements PopupHintProvider {

  private final PopupBarManager fManager;
  private final ConversionModel fModel;
  private final ConversionStatusManager fStatus;
  private final PropertyChangeListener fModelListener;
  private final PropertyChangeListener fStatusListener;
  private final MulticastChangeListener fChangeListeners;

  public FixedPointHintProvider( PopupBarManager popupMgr, ConversionModel model, ConversionStatusManager status ) {
    fManager = popupMgr;

    fModel = model;
    fStatus = status;
    fChangeListeners = new MulticastChangeListener();

    fModelListener = new PropertyChangeListener() {
      public void propertyChange( PropertyChangeEvent event ) {
        // Closes the popup only while the initial hint is showing and at least one kind of range
        // result exists; other popup states are left alone.
        if ( fManager.getState() == PopupBarManager.State.INITIAL_HINT &&
                ( fModel.hasSimulationRanges() || fModel.hasDerivedRanges() ) ) {
          fManager.closePopup();
        }
      }
    };
    fModel.addPropertyChangeListener( fModelListener );

    fStatusListener = new PropertyChangeListener() {
      public void propertyChange( PropertyChangeEvent event ) {
        // Forwards every status property change, whatever its name, with this provider as the
        // event source.
        fChangeListeners.stateChanged( new ChangeEvent( FixedPointHintProvider.this ) );
      }
    };
    fStatus.addPropertyChangeListener( fStatusListener );
  }

  /**
   * The outdated-code hint takes priority over the static-analysis rerun hint and is held back
   * while a check is pending; when neither applies the method returns null.
   */
  public String getCurrentHint() {
    if ( fStatus.isSourceCodeOutdated() &&
          !fStatus.hasPendingCheck() ) {
      return CoderResources.getString( "f2f.hint.outdatedCode" ); //$NON-NLS-1$
    }

    if ( fStatus.needsStaticAnalysisRerun() &&
          fModel.hasDerivedRanges() ) {
      return CoderResources.getString( "f2f.hint.needsStaticAnalysisRerun" ); //$NON-NLS-1$
    }

    return null;
  }

  public void dispose() {
    fModel.removeChangeListener( fModelListener );
    fStatus.removePropertyChangeListener( fStatusListener );
  }

  /**
   * Returns the range hint, using a separate resource key on Mac, until the model has all proposed
   * types, and null after that.
   */
  public String getInitialHint() {
    if ( !fModel.hasAllProposedTypes() ) {
      return CoderResources.getString( PlatformInfo.isMacintosh() ?
          "f2f.hint.ranges.mac" : "f2f.hint.ranges" ); //$NON-NLS-1$ //$NON-NLS-2$
    } else {
      return null;
    }
  }

  public void addChangeListener( ChangeListener aListener ) {
    fChangeListeners.addChangeListener( aListener );
  }

  public void removeChangeListener( ChangeListener aListener ) {
    fChangeListeners.removeChangeListener( aListener );
  }
}
