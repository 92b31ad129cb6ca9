/*
 * Interactive activation client: start runs it, and the inherited handler methods receive
 * exceptions.
 */
package com.mathworks.activationclient;

import com.mathworks.instutil.InstUtilExceptionHandler;

interface ActivationClient extends InstUtilExceptionHandler {
	void start();
}
