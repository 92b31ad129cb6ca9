package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.diagram.ListenerManager;
import com.mathworks.bde.graphLayout.FadeLayout;
import com.mathworks.mwswing.binding.KeyStrokeUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.ref.WeakReference;
import java.util.Iterator;

import javax.swing.KeyStroke;

/**
 * Layout selected blocks (uses graph lay model).
 */
public class LayoutAction extends BDEAbstractAction {
  /**
   * Listeners are held through WeakReference, so a listener nobody else references can be
   * collected and silently stop getting events. Transient keeps them out of serialization.
   */
  private final transient ListenerManager<LayoutListener> listeners = new ListenerManager<LayoutListener>();

  /**
   * Set on each run, but getDiagram() returns the current focus, not this saved value.
   */
  private Diagram diagram;

  /**
   * This constructor sets no accelerator, unlike the default one.
   */
  public LayoutAction(String name,BDEAppContext context) {
      super(name,context);

  }

    public LayoutAction(BDEAppContext context) {
      super("Layout All Elements or Only the Selected Elements",context);
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK, false));
  }

    /**
     * Layouts the specified elements of the activeDiagram
     *
     * @param e the event
     */
    public void actionPerformed(ActionEvent e) {
        this.diagram = this.context.getFocusDiagram(); // save for later
        if (diagram != null) {
            diagram.setStatus("Laying out diagram");
            // Returns at once; the layout runs on a background thread and ends with
            // postLayoutCompleted.
            new DiagramLayout().layoutDiagram(diagram, this.context.getFadeLayout(),this);
        }
    }

    /** @return the diagram that currently has the focus */
    public Diagram getDiagram() {
        return this.context.getFocusDiagram();
    }

    /** @return fade for setup config */
    public FadeLayout getFadeLayout() {
        return this.context.getFadeLayout();
    }

  //
  // fade parameters
  //

  /** Return the number of steps. */
  public int getNSteps() {
    // All fade parameters live in the context's shared FadeLayout, so these setters affect every
    // later layout that uses it.
    return this.context.getFadeLayout().getNSteps();
  }
  /** @param nsteps The number of steps to use for the fade layout. */
  public void setNSteps(int nsteps) {
    this.context.getFadeLayout().setNSteps(nsteps);
}

  /** @return spring constant. */
  public double getSpringConstant() {
    return this.context.getFadeLayout().getSpringConstant();
  }
  /** @param springConstant spring constant. */
  public void setSpringConstant(double springConstant) {
    this.context.getFadeLayout().setSpringConstant(springConstant);
  }

  /** @return maximum step size cap. */
  public double getMaximumStepSize() {
    return this.context.getFadeLayout().getMaximumStepSize();
  }
  /** @param stepSize Maximum step size cap. */
  public void setMaximumStepSize(double stepSize) {
    this.context.getFadeLayout().setMaximumStepSize(stepSize);
  }

  /** @return maximum distance over which nodes influence. */
  public double getMaximumDistance() {
    return this.context.getFadeLayout().getDMax();
  }
  /** @param dMax Maximum distance over which nodes influence. */
  public void setMaximumDistance(double dMax) {
    this.context.getFadeLayout().setDMax(dMax);
  }

  /** @return desired length of edges. */
  public double getEdgeLength() {
    return this.context.getFadeLayout().getEdgeLength();
  }
  /** @param edgeLength Desired length of edges. */
  public void setEdgeLength(double edgeLength) {
    this.context.getFadeLayout().setEdgeLength(edgeLength);
  }

  /** @return movement updating interval in milliseconds. */
  public int getMoveInterval() {
    // The Layouter reads this when it is created, so a change mid-run takes effect only on the
    // next layout.
    return this.context.getFadeLayout().getMoveInterval();
  }
  /** @param msec Milliseconds movement updating interval. */
  public void setMoveInterval(int msec) {
    this.context.getFadeLayout().setMoveInterval(msec);
  }

  /** @return status updating interval in milliseconds. */
  public int getStatusInterval() {
    return this.context.getFadeLayout().getStatusInterval();
  }
  /** @param msec Milliseconds status updating interval. */
  public void setStatusInterval(int msec) {
    this.context.getFadeLayout().setStatusInterval(msec);
  }

  /** @return timeout in milliseconds. */
  public double getTimeout() {
    return this.context.getFadeLayout().getTimeout();
  }
  /** @param msec Milliseconds timeout interval. */
  public void setTimeout(double msec) {
    this.context.getFadeLayout().setTimeout(msec);
  }

  /**
   * Register with the LayoutAction to listen to layout events
   *
   * @param listener the listener to register
   */
  public void addListener(LayoutListener listener) {
        listeners.addListener(listener);
  }

  /**
   * Unregister a LayoutListener
   *
   * @param listener the listener to remove
   */
  public void removeListener(LayoutListener listener) {
      listeners.removeListener(listener);
  }

  /**
   * Helper method - implements layoutComplete by informing listeners
   */
  public void postLayoutCompleted (){
      // Runs on the layout thread after a normal run, or on the caller's thread if setup failed.
      for (Iterator<?> it = listeners.iterator(); it.hasNext();) {
          WeakReference<?> reference = (WeakReference<?>) it.next();
          // Listeners whose referents have been collected are skipped.
          if (reference.get() != null) {
              ((LayoutListener) reference.get()).layoutComplete();
          }
      }
  }

  /**
   * Helper method - implements layoutPercentageEvent by informing listeners
   */
  public void postLayoutPercentageEvent (double p){
      // p is a fraction in [0,1), not a percentage. It is delivered on the layout thread, not the
      // AWT thread.
      for (Iterator<?> it = listeners.iterator(); it.hasNext();) {
          WeakReference<?> reference = (WeakReference<?>) it.next();
          if (reference.get() != null) {
              ((LayoutListener) reference.get()).layoutPerecentageEvent(p);
          }
      }
  }
}
