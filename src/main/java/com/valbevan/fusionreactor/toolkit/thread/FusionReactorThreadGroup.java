package com.valbevan.fusionreactor.toolkit.thread;

/**
 * The Class FusionReactorThreadGroup.
 */
public final class FusionReactorThreadGroup {

	/** The thread group. */
	private static final ThreadGroup THREAD_GROUP = new ThreadGroup("Mailer");

	/**
	 * Instantiates a new thread group holder.
	 */
	private FusionReactorThreadGroup() {
	}

	/**
	 * Gets the thread group.
	 * 
	 * @return the thread group
	 */
	public static ThreadGroup getThreadGroup() {
		// Every caller gets the same group, which is created once when the class initialises.
		return THREAD_GROUP;
	}
}
