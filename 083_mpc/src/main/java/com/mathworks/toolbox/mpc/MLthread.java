package com.mathworks.toolbox.mpc;

import java.lang.reflect.Method;

/**
 * MLthread looks up a public method of a client object by name and invokes
 * it with the given arguments when run on a separate thread.
 */

public class MLthread implements Runnable {

	private Object client;
	private Method method;
	private Object[] args;

	public MLthread(Object client, String method, Object[] args)
			throws NoSuchMethodException {
		localMLthread(client, method, args, null);
	}

	public MLthread(Object client, String method, Object[] args, String inputs)
			throws NoSuchMethodException {
		// 'inputs' holds the parameter list the method signature must contain
		localMLthread(client, method, args, inputs);
	}

	/**
	 * Keeps the last public method, inherited ones included, whose toString() contains the built
	 * name; when several match, the one latest in getMethods() order wins. Throws
	 * NoSuchMethodException if nothing matches.
	 */
	public void localMLthread(Object client, String method, Object[] args,
			String inputs) throws NoSuchMethodException {

		client.getClass();
		Method[] methods = client.getClass().getMethods();
		String methodName = new String("");

		// construct method name with signature
		if ((args == null) || (args.length == 0)) {
			// use this string for no arguments
			methodName = "." + method + "()";
		} else {
			// match the whole method name; with inputs, parameters are checked below
			methodName = "." + method + "(";
		}

		for (int i = 0; i <= methods.length - 1; i++) {
			if ((inputs != null) && (args != null)) {
				// the method signature must contain both the method name
				// and the given parameter list, e.g. paint(java.awt.Graphics)

				String output = methods[i].toString();
				String argumentName = "(" + inputs + ")";

				if ((output.indexOf(methodName) >= 0)
						&& (output.indexOf(argumentName) >= 0)) {
					this.method = methods[i];
				}
			} else {
				// check to see if desired method is available
				if (methods[i].toString().indexOf(methodName) >= 0) {
					this.method = methods[i];
				}
			}
		}

		this.client = client;
		this.args = args;

		if (this.method == null) {
			throw new NoSuchMethodException();
		}
	}

	public void listMethods() {
		Method[] methods = client.getClass().getMethods();

		for (int i = 0; i <= methods.length - 1; i++) {
			System.out.println(methods[i].toString());
		}
	}

	public void run() {

		try {
			// A null args array invokes a no-argument method. Any failure is only printed, never
			// rethrown.
			method.invoke(client, args);
		} catch (Exception err) {
			System.err.println("Could not throw error > " + err);
		}
	}
}
