/*
 * Batches value edits from a code popup's widgets and applies each one later through the callback
 * carried in its CommitContext. Subclasses build the widgets in doContentWidgetUpdate and call
 * pushCommitRequest when a value changes. Requests are kept in a synchronized set keyed by context
 * key, and the RequestFilter drains them through commitNow. dispose cancels the filter and commits
 * whatever is still pending. Commits are muted while content is rebuilt.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionScopedKey;
import com.mathworks.toolbox.coder.widgets.TransparencySafeComboBox;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.RequestFilter;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public abstract class AbstractEditableCodePopupContentView implements CodePopupFrame.CodePopupContentView {

  /**
   * Supplies the key that groups requests, the value to commit, and the callback that receives
   * that value as a string.
   */
  public static interface CommitContext {
    String getValue();
    Object getKey();
    ParameterRunnable<String> getParameterRunnable();
  }

  protected static class DefaultCommitContext implements CommitContext {
    private final Object fKey;
    private final Object fValueObject;
    private final ParameterRunnable<String> fRunnable;

    protected DefaultCommitContext(Object key, Object value, ParameterRunnable<String> runnable) {
      fKey = key;
      fValueObject = value;
      fRunnable = runnable;
    }

    /**
     * Leaves the callback null, so a request built from this context has no callback to run when
     * it is committed.
     */
    protected DefaultCommitContext(Object key, Object value) {
      this(key, value, null);
    }

    @Override
    public String getValue() {
      // This is called when the commit actually runs, not when it is queued, so the string
      // reflects the value object's state at that time.
      return fValueObject.toString();
    }

    @Override
    public Object getKey() {
      return fKey;
    }

    @Override
    public ParameterRunnable<String> getParameterRunnable() {
      return fRunnable;
    }
  }

  /**
   * Runnable that commits one context's value. Requests for the same key object are equal, so the
   * pending set holds at most one per key; while one is pending, a newer request for that key
   * replaces it.
   */
  private static class CommitRequest implements Runnable{

    private final CommitContext fContext;

    CommitRequest(CommitContext context) {
      fContext = context;
    }

    @Override
    public int hashCode() {
      return fContext.getKey().hashCode();
    }

    @Override
    public boolean equals(Object o) {
      // Keys are compared by identity: two distinct but equal key objects count as different
      // requests.
      return o instanceof CommitRequest && fContext.getKey() == ((CommitRequest)o).fContext.getKey();
    }

    @Override
    public void run() {

      // The callback and getValue both run on the Swing event thread, whichever thread drained the
      // queue.
      MJUtilities.runOnEventDispatchThread(new Runnable() {
        @Override
        public void run() {
          fContext.getParameterRunnable().run(fContext.getValue());
        }
      });

    }
  }

  /**
   * Guarded by this object's monitor; every access is in a synchronized method.
   */
  private final Set<Runnable> fPendingCommits = new HashSet<Runnable>();
  private final RequestFilter fCommit;
  private final boolean fSupportsVariablePopups;
  private final boolean fSupportsFunctionPopups;
  private TransparencySafeComboBox.PopupRectSetter fPopupRectSetter;
  private FunctionScopedKey<?> fKey;
  private boolean fSuppressCommit;

  protected AbstractEditableCodePopupContentView() {
    // By default, only variable popups produce content; function popups return null.
    this(true, false);
  }

  protected AbstractEditableCodePopupContentView(boolean supportsVariablePopups,
                                                 boolean supportsFunctionPopups) {
    fSupportsFunctionPopups = supportsFunctionPopups;
    fSupportsVariablePopups = supportsVariablePopups;
    // Calls to fCommit.request() lead to commitNow, which drains the queue.
    fCommit = new RequestFilter(new Runnable() {
                                  @Override
                                  public void run() {
                                    commitNow();
                                  }
                                }, 100);
  }

  private synchronized Set<Runnable> pullPendingCommits() {
    // Copies and clears the set, so any request pushed afterwards waits for the next drain.
    Set<Runnable> commits = new HashSet<Runnable>(fPendingCommits);
    fPendingCommits.clear();
    return commits;
  }

  protected synchronized void commitNow() {
    for (Runnable commit : pullPendingCommits()) {
      commit.run();
    }
  }

  protected synchronized void pushCommitRequest(final CommitContext context) {
    if (isSuppressCommit()) {
      return;
    }
    CommitRequest request = new CommitRequest(context);
    // HashSet.add keeps an existing equal element, so the old request is removed first. Without
    // this, the newer context for the same key would be dropped.
    fPendingCommits.remove(request);
    fPendingCommits.add(request);
    fCommit.request();
  }

  @Override
  public JComponent updateContentView(FunctionScopedKey<?> key) {
    if (!fSupportsVariablePopups) {
      return null;
    }
    fKey = key;
    // Widget listeners that fire while the content is being populated would otherwise queue
    // commits of values that were never edited.
    setSuppressCommit(true);
    JComponent content = doContentWidgetUpdate(key, null);
    setSuppressCommit(false);
    return content;
  }

  @Override
  public JComponent updateContentView(Function function) {
    if (!fSupportsFunctionPopups) {
      return null;
    }
    // Function popups have no function-scoped key, so getFunctionScopedKey returns null after
    // this.
    fKey = null;
    setSuppressCommit(true);
    JComponent content = doContentWidgetUpdate(null, function);
    setSuppressCommit(false);
    return content;
  }

  @Override
  public void setPopupRectSetter(TransparencySafeComboBox.PopupRectSetter setter) {
    fPopupRectSetter = setter;
  }

  @Override
  public void dispose() {
    // Cancelling first means the filter no longer triggers commitNow from these requests; the
    // queue is then drained directly so pending edits still apply.
    fCommit.cancelPendingRequests();
    commitNow();
  }

  protected abstract JComponent doContentWidgetUpdate(FunctionScopedKey key, Function function);

  protected JComboBox<?> createTransparencySafeComboBox() {
    // setPopupRectSetter must have been called before any combo box is created.
    if (fPopupRectSetter == null) {
      throw new IllegalStateException("No parent window available");
    }
    return new TransparencySafeComboBox(fPopupRectSetter);
  }

  protected FunctionScopedKey<?> getFunctionScopedKey() {
    return fKey;
  }
  
  public boolean isSuppressCommit() {
		return fSuppressCommit;
	}

	/**
	 * While true, pushCommitRequest discards requests outright; they are not saved for later.
	 */
	public void setSuppressCommit(boolean suppressCommit) {
		fSuppressCommit = suppressCommit;
	}
}
