/*
 * Lets a caller pick files through one of three strategies chosen by a global mode: a Swing file
 * chooser, a simple input dialog, or a headless wait for files supplied by code.
 * selectMultipleFiles runs on the event dispatch thread and builds a strategy. It hands the client
 * either the Swing chooser or nothing, reads the outcome, and routes it to the client's callbacks.
 * In headless mode, sFilesToSelect and sHeadlessChooser are shared across threads under
 * HEADLESS_MUTEX. Files set before a selection are returned at once; otherwise the waiting
 * strategy registers itself so that setFilesToSelect can release it.
 */
package com.mathworks.toolbox.coder.widgets;

import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.DeployToolTestUtils;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.io.File;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CoderFileChooser {  
  /**
   * Each constant builds a fresh strategy for every selection call; only NORMAL uses the default
   * folder.
   */
  public enum Mode {
    NORMAL {
      @Override
      @NotNull
      FileChooserStrategy createFileChooserStrategy(@Nullable File defaultFolder) {
        return new DefaultFileChooserStrategy(defaultFolder);
      }
    },
    LIGHTWEIGHT {
      @Override
      @NotNull
      FileChooserStrategy createFileChooserStrategy(@Nullable File defaultFolder) {
        return new InputDialogFileChooserStrategy();
      }
    },
    HEADLESS {
      @Override
      @NotNull
      FileChooserStrategy createFileChooserStrategy(@Nullable File defaultFolder) {
        return new HeadlessFileChooserStrategy();
      }
    };

    @NotNull
    abstract FileChooserStrategy createFileChooserStrategy(@Nullable File defaultFolder);
  }

  private static final Object HEADLESS_MUTEX = new Object();

  /**
   * Volatile so that a mode set on another thread is seen by the event dispatch thread; passing
   * null to the setter resets it to NORMAL.
   */
  private static volatile Mode sMode = Mode.NORMAL;

  /**
   * The headless strategy currently blocked waiting for files, or null; read and written only
   * under HEADLESS_MUTEX together with sFilesToSelect.
   */
  private static HeadlessFileChooserStrategy sHeadlessChooser;
  private static File[] sFilesToSelect;

  // Cannot instantiate
  private CoderFileChooser() {
  }


  public static void setFileChooserMode(@Nullable Mode mode) {
    CoderFileChooser.sMode = (mode != null) ? mode : Mode.NORMAL;
  }


  @NotNull
  public static Mode getFileChooserMode() {
    return CoderFileChooser.sMode;
  }


  // NOTE: This is NOT thread-safe!
  @Nullable
  public static File selectSingleFile(@NotNull FileChooserClient client) {
    return selectSingleFile(null, client);
  }


  // NOTE: This is NOT thread-safe!
  @Nullable
  public static File selectSingleFile(@Nullable File defaultFolder,
                                      @NotNull FileChooserClient client) {
    final File[] files = selectMultipleFiles(defaultFolder, client);
    // Both a cancel (null) and an empty selection give null here, so callers of the single-file
    // form cannot tell them apart.
    return (files != null && files.length > 0) ? files[0] : null;
  }


  // NOTE: This is NOT thread-safe!
  @Nullable
  public static File[] selectMultipleFiles(@NotNull FileChooserClient client) {
    return selectMultipleFiles(null, client);
  }


  // NOTE: This is NOT thread-safe!
  @Nullable
  public static File[] selectMultipleFiles(@Nullable File defaultFolder,
                                           @NotNull FileChooserClient client) {
    // Must be invoked on the EDT.
    MJUtilities.assertEventDispatchThread();

    final FileChooserStrategy strategy = sMode.createFileChooserStrategy(defaultFolder);

    // Run with or without any instantiation of a file chooser.
    final MJFileChooserPerPlatform fileChooser = strategy.getSwingFileChooser();
    // With the Swing strategy the client must show the chooser inside runWithFileChooser, because
    // getFiles below reads the chooser's state afterwards.
    if (fileChooser != null) {
      client.runWithFileChooser(fileChooser);
    }
    else {
      client.runWithoutFileChooser();
    }

    // Check on status, invoking appropriate callback methods.
    final File[] files = strategy.getFiles();
    // Null means cancelled; an empty array triggers no callback at all. For example,
    // setFileToSelect(null) stores an empty array, and the call then returns it silently.
    if (files != null) {
      if (files.length > 0) {
        client.fileSelected(files[0]);
        client.filesSelected(files);
      }
    }
    else {
      client.cancelled();
    }

    return files;
  }


  // NOTE: This only applies to headless mode!
  public static void setFileToSelect(@Nullable File file) {
    // A null file becomes an empty selection, not a cancel.
    setFilesToSelect((file != null) ? new File[] { file } : new File[] {  });
  }


  // NOTE: This is thread-safe but only applies to headless mode!
  public static void setFilesToSelect(@NotNull File[] files) {
    // The mode is checked before taking the lock, so calling this in NORMAL or LIGHTWEIGHT mode
    // throws instead of storing files.
    if (getFileChooserMode() != Mode.HEADLESS) {
      throw new IllegalStateException("Headless file chooser required for using this API");
    }
    synchronized (CoderFileChooser.HEADLESS_MUTEX) {
      sFilesToSelect = Arrays.copyOf(files, files.length);
      if (sHeadlessChooser != null) {
        // The stored copy is used for later selections, while a strategy already waiting receives
        // the caller's array itself.
        sHeadlessChooser.satisfy(files);
      }
    }
  }


  // NOTE: This is thread-safe but only applies to headless mode!
  public static boolean hasPendingFileSelections() {
    synchronized (HEADLESS_MUTEX) {
      return (sFilesToSelect != null || sHeadlessChooser != null);
    }
  }


  public abstract static class FileChooserClient {
    protected abstract void runWithFileChooser(MJFileChooserPerPlatform fileChooser);

    protected void runWithoutFileChooser() {
    }


    protected void fileSelected(@NotNull File file) {
    }


    protected void filesSelected(@NotNull File[] files) {
    }


    protected void cancelled() {
    }
  }

  // Shows a regular Swing file chooser.
  private static class DefaultFileChooserStrategy implements FileChooserStrategy {
    private final File fStartingFolder;
    private MJFileChooserPerPlatform fFileChooser;

    DefaultFileChooserStrategy(@Nullable File startingFolder) {
      this.fStartingFolder = startingFolder;
    }


    @Override
    @Nullable
    public MJFileChooserPerPlatform getSwingFileChooser() {
      this.fFileChooser = (this.fStartingFolder != null) ? new MJFileChooserPerPlatform(this
        .fStartingFolder) : new MJFileChooserPerPlatform();
      return this.fFileChooser;
    }


    @Override
    @Nullable
    public File[] getFiles() {
      // A state of 0 is taken as approval; any other state returns null and so reaches the
      // cancelled callback. A single-selection chooser yields a one-element array.
      if (this.fFileChooser.getState() == 0) {
        return this.fFileChooser.isMultiSelectionEnabled() ? this.fFileChooser.getSelectedFiles()
          : new File[] { this.fFileChooser.getSelectedFile() };
      }
      return null;
    }
  }

  // Uses the simple file chooser of DeployToolTestUtils.
  private static class InputDialogFileChooserStrategy implements FileChooserStrategy {
    @Override
    @Nullable
    public MJFileChooserPerPlatform getSwingFileChooser() {
      return null;
    }


    @Override
    @Nullable
    public File[] getFiles() {
      return DeployToolTestUtils.showSimpleFileChooser(true);
    }
  }

  // No visual; waits in a secondary loop until files are supplied programmatically.
  private static class HeadlessFileChooserStrategy implements FileChooserStrategy {
    /**
     * All three fields are written by satisfy on the supplying thread and read on the event
     * dispatch thread, hence volatile.
     */
    private volatile SecondaryLoop fDispatcher;
    private volatile File[] fFiles;
    private volatile boolean fSatisfied;


    @Override
    @Nullable
    public MJFileChooserPerPlatform getSwingFileChooser() {
      return null;
    }


    @Override
    @Nullable
    public File[] getFiles() {
      assert !this.fSatisfied;

      // Pre-set files win without any waiting. Otherwise this instance registers as the pending
      // chooser inside the same lock, so setFilesToSelect either sees the stored files or this
      // chooser, never neither.
      synchronized (CoderFileChooser.HEADLESS_MUTEX) {
        this.fFiles = CoderFileChooser.sFilesToSelect;
        if (this.fFiles != null) {
          return this.fFiles;
        }

        CoderFileChooser.sHeadlessChooser = this;
      }

      // Locking on this pairs with satisfy: if files arrived after the mutex was released, the
      // loop is never created.
      synchronized (this) {
        if (this.fSatisfied) {
          return this.fFiles;
        }
        this.fDispatcher = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
      }
      try {
        // enter blocks this call while events keep being dispatched, until satisfy calls exit.
        this.fDispatcher.enter();
      } finally {
        this.fDispatcher.exit();
      }
      return this.fFiles;
    }


    void satisfy(@Nullable File[] files) {
      assert !this.fSatisfied;

      synchronized (this) {
        this.fFiles = files;
        this.fSatisfied = true;
      }

      // exit can fail when satisfy runs after the loop was created but before enter took effect.
      // The helper thread then retries every 20 ms, up to 100 times (about 2 seconds), and clears
      // the shared state once exit succeeds.
      if (this.fDispatcher != null && !this.fDispatcher.exit()) {
        new Thread(new Runnable() {
          public void run() {
            for (int i = 0; i < 100; i++) {
              if (fDispatcher == null || fDispatcher.exit()) {
                free();
                return;
              }

              try {
                Thread.sleep(20L);
              } catch (InterruptedException localInterruptedException) {
                return;
              }
            }
          }
        }).start();
      } else {
        // When no loop was created, or exit succeeded at once, the shared state is cleared right
        // away.
        free();
      }
    }


    /**
     * After this, hasPendingFileSelections reports false and a later selection waits again.
     */
    private void free() {
      synchronized (CoderFileChooser.HEADLESS_MUTEX) {
        CoderFileChooser.sFilesToSelect = null;
        CoderFileChooser.sHeadlessChooser = null;
      }
    }
  }

  private static abstract interface FileChooserStrategy {
    @Nullable
    public abstract MJFileChooserPerPlatform getSwingFileChooser();

    @Nullable
    public abstract File[] getFiles();
  }
}
