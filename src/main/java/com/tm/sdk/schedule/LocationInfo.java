/*
 * Runs each task at a fixed rate on one daemon thread named tm-schedule and returns a TaskHandle
 * to cancel it; shutdown stops every task at once.
 */
package com.tm.sdk.schedule;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The agent's scheduler: runs each ScheduledTask on one background thread.
 */
public final class LocationInfo {

	private final ScheduledExecutorService executor = Executors
			.newSingleThreadScheduledExecutor(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "tm-schedule");
					// A daemon thread doesn't keep the process alive.
					thread.setDaemon(true);
					return thread;
				}
			});

	public TaskHandle schedule(final ScheduledTask task) {
		// All tasks share the one thread, so a long tick delays the others rather than overlapping
		// them; if onTick throws, that task's later runs are suppressed.
		return new TaskHandle(task, executor.scheduleAtFixedRate(new Runnable() {
			public void run() {
				task.onTick();
			}
		}, task.getDelayMs(), task.getPeriodMs(), TimeUnit.MILLISECONDS));
	}

	public void shutdown() {
		executor.shutdownNow();
	}
}
