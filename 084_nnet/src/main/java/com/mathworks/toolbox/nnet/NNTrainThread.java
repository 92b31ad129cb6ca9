/*
 * Runs the given network window's train method on its own thread.
 */
package com.mathworks.toolbox.nnet;

class NNTrainThread extends Thread {
  NNNetworkWindow window;

  NNTrainThread(NNNetworkWindow window) {
    this.window = window;
  }

  public void run() {
    window.train();
  }
}
