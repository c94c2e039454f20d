/*
 * Fixed limits for statistics: a 60-second window, cleanup after 15 idle minutes, and a top-scan
 * cap of 2000.
 */
package com.alderix.config;

public final class StatsConstants {

	public static final int WINDOW_SECONDS = 60;
	public static final int CLEANUP_AFTER_MINUTES = 15;
	public static final int TOP_SCAN_LIMIT = 2000;

	/**
	 * Millisecond forms of the values above: 60 seconds gives 60000 and 15 minutes gives 900000.
	 */
	public static final long WINDOW_MS = WINDOW_SECONDS * 1000L;
	public static final long CLEANUP_IDLE_MS = CLEANUP_AFTER_MINUTES * 60_000L;

	private StatsConstants() {}
}
