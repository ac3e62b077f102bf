/*
 * Lets a task's owner stop its ticks.
 */
package com.tm.sdk.schedule;

import java.util.concurrent.Future;

public final class TaskHandle {

	private final ScheduledTask task;
	private final Future<?> future;

	TaskHandle(ScheduledTask task, Future<?> future) {
		this.task = task;
		this.future = future;
	}

	public ScheduledTask getTask() {
		return task;
	}

	public void cancel() {
		// Passing false lets a tick already running finish; only later ticks are dropped.
		future.cancel(false);
	}
}
