package com.tm.sdk.report;

import com.tm.sdk.config.ReportConfig;
import com.tm.sdk.job.BaseJob;
import com.tm.sdk.proxy.ProxyService;
import com.tm.sdk.schedule.ScheduledTask;
import com.tm.sdk.schedule.TaskHandle;
import com.tm.sdk.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Reports a log that the proxy engine writes (<tag>.log in the app's data folder): every two
 * seconds, once the config's num (each number) of new lines are there, sends them in one job, up to
 * totalNum lines in all. A batch whose report failed is sent again first, on the next tick.
 */
public abstract class BaseLogReport {

	private static final long PERIOD_MS = 2000;

	private final String tag;
	private TaskHandle handle;
	private long offset;
	private int sentLines;
	private byte[] failed;

	protected BaseLogReport(String tag) {
		this.tag = tag;
	}

	/** The job that reports these lines; isFront when they are sent again. */
	protected abstract BaseJob createJob(byte[] bytes, boolean isFront);

	public final synchronized void start() {
		handle = ProxyService.getLocationInfo().schedule(new ScheduledTask() {
			@Override
			protected long getDelayMs() {
				return PERIOD_MS;
			}

			@Override
			protected long getPeriodMs() {
				return PERIOD_MS;
			}

			@Override
			protected void onTick() {
				tick();
			}
		});
	}

	public final synchronized void stop() {
		if (handle != null) {
			handle.cancel();
			handle = null;
		}
	}

	public final synchronized boolean isStopped() {
		return handle == null;
	}

	/** Keeps the lines of a failed report for the next tick. */
	protected final synchronized void keep(byte[] bytes) {
		failed = bytes;
	}

	private synchronized void tick() {
		if (failed != null) {
			ProxyService.getReportListener().submit(createJob(failed, true));
			failed = null;
			return;
		}
		ReportConfig config = ProxyService.getConfigData().getReportPolicy();
		File file = new File(ProxyService.getAppInfo().getDataDir(), tag + ".log");
		int num = config.getNum();
		if (file.length() <= offset || sentLines + num > config.getTotalNum()) {
			return;
		}
		byte[] bytes = new byte[(int) (file.length() - offset)];
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(offset);
			in.readFully(bytes);
		} catch (IOException e) {
			LogUtil.e(tag, "read log error: " + e.getMessage());
			return;
		}
		int lines = 0;
		int end = 0;
		for (int i = 0; i < bytes.length && lines < num; i++) {
			if (bytes[i] == '\n') {
				lines++;
				end = i + 1;
			}
		}
		if (lines == num) {
			offset += end;
			sentLines += num;
			ProxyService.getReportListener().submit(createJob(Arrays.copyOf(bytes, end), false));
		}
	}
}
