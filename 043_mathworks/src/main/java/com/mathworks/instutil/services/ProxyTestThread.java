/*
 * Runs the view's ProxyTester directly on the current thread, maps its isSuccess answer to SUCCESS
 * or FAIL, and then always calls finish.
 */
package com.mathworks.instutil.services;

class ProxyTestThread extends AbstractServiceThread<Object> {
    private ProxyTester thread;

    ProxyTestThread(ServiceThreadView view) {
        super(view, "dialog.title", "dialog.proxy", false);
        thread = view.getProxyTester();
    }

    public void run() {
        thread.run();
        if (thread.isSuccess()) {
            setStatus(ServiceThreadState.SUCCESS);
        }
        else {
            setStatus(ServiceThreadState.FAIL);
        }
        finish();
    }
}
