package com.tm.sdk.schedule;

/**
 * A task that LocationInfo runs after getDelayMs(), then every getPeriodMs().
 */
public abstract class ScheduledTask {

	protected abstract long getDelayMs();

	protected abstract long getPeriodMs();

	protected abstract void onTick();
}
