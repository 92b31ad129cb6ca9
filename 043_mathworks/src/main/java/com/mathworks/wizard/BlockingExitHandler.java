/*
 * Lets one thread wait for the wizard's exit status, which another thread sets once while stopping
 * the shared executor.
 */
package com.mathworks.wizard;

import com.google.inject.Inject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

final class BlockingExitHandler implements ExitHandler {

  private final CountDownLatch exitLatch;
  private ExecutorService service;
  private ExitStatus exitStatus;

  @Inject
  BlockingExitHandler(ExecutorService service) {
    this.service = service;
    this.exitLatch = new CountDownLatch(1);
  }

  @Override
  public void exit(ExitStatus exitStatus) {
    if (exitLatch.getCount() == 0) {
      throw new IllegalStateException("exit() method must only be called once");
    }
    // The status is stored before countDown so a thread released from await reads it.
    this.exitStatus = exitStatus;
    service.shutdownNow();

    exitLatch.countDown();
  }

  @Override
  public ExitStatus getExitStatus() throws InterruptedException {
    // Blocks until exit has run.
    exitLatch.await();
    return exitStatus;
  }
}
