package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.LinkedList;

/**
 * A singleton gateway that forwards path notifications (addpath, rmpath, cd
 * and clear) to all registered listeners.
 */
public class PathNotificationGateway {

	/**
	 * Selects which listener method fireListeners calls.
	 */
	private enum Notification {ADDPATH, CD, RMPATH, CLEAR};
	
	/**
	 * A Listener is something that can pick up notifications for changes to path
	 */
	public interface Listener {
		
		/**
		 * Function for sending notification to this interface that an addpath
		 * type activity has occurred.  The location specifies where the path
		 * locations are going to be placed within the existing path structure.
		 * 
		 * @param paths The paths added
		 * @param location The location to add the paths to
		 */
		public void addpath(String[] paths, String location);
		
		/**
		 * This function handles notification that various paths have been
		 * removed from the path
		 * 
		 * @param paths The paths being removed
		 */
		public void rmpath(String[] paths);
		
		/**
		 * This function handles notification that the current directory has
		 * been changed to the given directory.
		 * 
		 * @param newPath The directory to change to
		 */
		public void cd(String newPath);
		
		/**
		 * This function handles notification that the path has been cleared of
		 * various paths
		 * 
		 * @param paths The paths being cleared
		 */
		public void clear(String[] paths);
	}
	
	/**
	 * Make sure the constructor is private and cannot be accessed publicly
	 */
	private PathNotificationGateway()
	{
	}
	
	/**
	 * This is the list of PathListeners that are waiting to be told about
	 * any notifications that are fired off.
	 */
	private LinkedList<Listener> fListenerList = new LinkedList<Listener>();
	
	/**
	 * Fires a notification whose path parameter is a single string.
	 * 
	 * @param notification The notification
	 * @param param1 Parameter being passed in (path)
	 * @param params The rest of the parameters
	 */
	private void fireListeners(Notification notification, String param1,
			                   String... params) {
		
		// Listener methods take arrays, so a single path is wrapped as a one-element array.
		String[] singleArrayFormOfParam1 = new String[]{param1}; 
		
		// Listeners are called in registration order, on the calling thread.
		for (Listener l : fListenerList) {
			// An error on one listener never stops the notification from
			// reaching the other listeners.
			try {
				switch (notification) {
				case ADDPATH:
					// Only params[0] is passed on; any further values are ignored.
					assert params.length > 0 : "No where provided for addpath";
					// In the mode we invoke, there will only be one where param
					l.addpath(singleArrayFormOfParam1, params[0]);
					break;
				case CD:
					l.cd(param1);
					break;
				case RMPATH:
					l.rmpath(singleArrayFormOfParam1);
					break;
				case CLEAR:
					l.clear(singleArrayFormOfParam1);
				}
			}
			catch (Throwable t)
			{
				// Only the message is logged, not the stack trace.
				PackageInfo.LOGGER.log(DistcompLevel.ONE,
						"Failed to send notification to a PathNotification " +
						"listener\nMessage was: " + t.getMessage());
			}
		}
	}
	
	/**
	 * This is alternative variant of the above where param1 is actually
	 * an array of strings and not an individual string
	 * 
	 * @param notification Notification being fired
	 * @param paramArray Parameter value
	 * @param whereArray If required, where to add the path to
	 */
	private void fireListeners(Notification notification,
			                   String[] paramArray,
			                   String... whereArray) {
		
		// Handles ADDPATH, RMPATH and CLEAR; cd() reaches listeners only through the single-string
		// form.
		for (Listener l : fListenerList) {
			// An error on one listener never stops the notification from
			// reaching the other listeners.
			try {
				switch (notification) {
				case ADDPATH:
					assert whereArray.length > 0 : "No where provided for addpath";
					// In the mode we invoke, there will only be one where param
					l.addpath(paramArray, whereArray[0]);
					break;
				case RMPATH:
					l.rmpath(paramArray);
					break;
				case CLEAR:
					l.clear(paramArray);
				}
			}
			catch (Throwable t)
			{
				PackageInfo.LOGGER.log(DistcompLevel.ONE,
						"Failed to send notification to a PathNotification " +
						"listener\nMessage was: " + t.getMessage());
			}
		}
	}
	
	/**
	 * This adds a listener to the list of listeners.
	 * 
	 * @param l Listener to be added
	 */
	private void iAddListener(Listener l) {
		// With assertions off, a repeated add registers the listener again, and it is then
		// notified once per registration.
		assert !fListenerList.contains(l) : "fListenerList on " +
				"PathNotificationGateway already contained the listener";
		fListenerList.add(l);
	}
	
	/**
	 * This removes a listener from the list of listeners.
	 * 
	 * @param l PathNotification.Listener to be removed
	 */
	private void iRemoveListener(Listener l) {
		assert fListenerList.contains(l) : "fListenerList on " +
				"PathNotificationGateway didn't contain the listener";
		// Removes only the first matching registration, using the listener's equals.
		fListenerList.remove(l);
	}
	
	/**
	 * This adds a listener to the list of listeners.
	 * 
	 * @param l Listener
	 */
	public static void addListener(Listener l) {
		PathNotificationGateway.getInstance().iAddListener(l);
	}
	
	/**
	 * This removes a listener from the list of listeners.
	 * 
	 * @param l Listener to be removed
	 */
	public static void removeListener(Listener l) {
		PathNotificationGateway.getInstance().iRemoveListener(l);
	}
	
	/**
	 * The singleton instance, created on first use.
	 */
	private static PathNotificationGateway sInstance = null;
	
	/**
	 * Returns the singleton instance of PathNotificationGateway
	 * 
	 * @return The singleton instance
	 */
	private static synchronized PathNotificationGateway getInstance() {
		// Created on the first call of any public static method.
		if (sInstance == null) {
			sInstance = new PathNotificationGateway();			
		}
		return sInstance;
	}
	
	/**
	 * This forwards on the addpath notification to all listeners.
	 * 
	 * @param path The path we're adding (in this case, it's just one path, not an array of them)
	 * @param where Where this is going to be added
	 */
	public static void addpath(String path, String where) {
		// path is a String, so overload resolution picks the single-string fireListeners and where
		// becomes params[0].
		PathNotificationGateway.getInstance().fireListeners(Notification.ADDPATH,
																   path, where);
	}
	
	/**
	 * This forwards on the chdir notification to all listeners.
	 * 
	 * @param newPath New path been changed or requested to be changed to.
	 */
	public static void cd(String newPath) {
		// No where value is passed, so params is empty; the CD case does not read it.
		PathNotificationGateway.getInstance().fireListeners(Notification.CD,
																   newPath);		
	}
	
	/**
	 * This forwards on the rmpath notification to all listeners.
	 * 
	 * @param path The path removed
	 */
	public static void rmpath(String path) {
		PathNotificationGateway.getInstance().fireListeners(Notification.RMPATH,
																path);		
	}
	
	/**
	 * This forwards on the clear notification to all listeners.
	 * 
	 * @param path Path cleared
	 */
	public static void clear(String path) {
		PathNotificationGateway.getInstance().fireListeners(Notification.CLEAR,
																path);		
	}
	
	/**
	 * Uses the array form of fireListeners; where becomes whereArray[0].
	 */
	public static void addpath(String[] paths, String where) {
		PathNotificationGateway.getInstance().fireListeners(Notification.ADDPATH,
				                                                   paths, where);		
	}
	
	public static void rmpath(String[] paths) {
		PathNotificationGateway.getInstance().fireListeners(Notification.RMPATH,
								                                    paths);		
	}
}
