package com.cyvirix.androidcpuwidget;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads CPU time counters from /proc. Every method logs its errors and reports failure through its
 * return value instead of throwing.
 */
public class SystemUtilService
{
	private static final String TAG = "SystemUtilService";

	private static SystemUtilService service = null;
	
	/** Private constructor. Use {@link SystemUtilService#getService getService()}
	 * to get instance.
	 */
	private SystemUtilService()
	{
		Log.d(TAG,"SystemUtilsService");
	}

	/**
	 * Gets the system utilities service object; maintains a singleton.
	 * @return The system utilities service object
	 */
	public static SystemUtilService getService()
	{
		if (service == null) {
			service = new SystemUtilService();
		}
		return service;
	}
	
	/**
	 * Gets the time spent per core on CPU work.
	 * @return The CPU info for each core keyed by core index, or null on error
	 */
	public Map<Integer,CPUInfo> getCPUTimeSpentPerCore()
	{
		// reads /proc/stat
		Map<Integer,CPUInfo> m = null;
		File stat = null;
		BufferedReader reader = null;
		int i = 0;
		int j = 0;
		try {
			m = new HashMap<Integer,CPUInfo>();
			stat = new File("/proc/stat");
			if (stat == null || !stat.exists() || !stat.canRead()) {
				Log.e(TAG,"error reading " + stat.getAbsolutePath());
				return null;
			}
			reader = new BufferedReader(new FileReader(stat));
			String line = null;
			// skip the first (aggregate) line, then one line per core
			while ((line = reader.readLine()) != null) {
				// i counts every line and j counts core lines only. The first, aggregate "cpu"
				// line is skipped. Keys follow the order the core lines appear, so "cpu0" and
				// "cpu1" give keys 0 and 1.
				if (line.startsWith("cpu") && i > 0) {
					m.put(j,CPUInfo.parse(j,line));
					j++;
				}
				i++;
			}
		} catch (Exception e) {
			Log.e(TAG,"error reading stat: " + e.getMessage());
			e.printStackTrace(System.err);
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					Log.w(TAG,"error closing buffered reader: " + e.getMessage());
				}
			}
		}
		// If no core lines are found, the result is an empty map rather than null.
		return m;
	}
	
	/**
	 * Gets the total time spent on CPU work for all CPUs combined.
	 * @return The total time, or -1 on error
	 */
	public int getTotalCPUTimeSpent()
	{
		// reads /proc/stat
		File stat = null;
		BufferedReader reader = null;
		try {
			stat = new File("/proc/stat");
			if (stat == null || !stat.exists() || !stat.canRead()) {
				Log.e(TAG,"error reading " + stat.getAbsolutePath());
				return -1;
			}
			reader = new BufferedReader(new FileReader(stat));
			String cpu = reader.readLine();
			// replace any double spaces with single spaces
			cpu = cpu.replace("  ", " ");
			// parse that
			String[] values = cpu.split(" ");
			int total = 0;
			// Starts at 1 to skip the "cpu" label.
			for (int i = 1 ; i < values.length ; i++) {
				total += Integer.valueOf(values[i]);
			}
			return total;
		} catch (Exception e) {
			Log.e(TAG,"error reading stat: " + e.getMessage());
			e.printStackTrace(System.err);
			return -1;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					Log.w(TAG,"error closing buffered reader: " + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Gets the CPU time spent for a process.
	 * @param pid The process id
	 * @return The parsed process info, or null on error
	 */
	public TopInfo getCPUTimeSpentForProcess(String pid)
	{
		TopInfo topInfo = null;
		// reads /proc/[pid]/stat
		File stat = null;
		BufferedReader reader = null;
		try {
			stat = new File("/proc/" + pid + "/stat");
			// A missing file, such as for a process that has ended, gives null, as does any read
			// or parse error.
			if (stat == null || !stat.exists() || !stat.canRead()) {
				Log.e(TAG,"error reading " + stat.getAbsolutePath());
				return topInfo;
			}
			reader = new BufferedReader(new FileReader(stat));
			String line = reader.readLine();
			topInfo = TopInfo.parse(pid,line);
		} catch (Exception e) {
			Log.e(TAG,"error reading stat (" + pid + "): " + e.getMessage());
			e.printStackTrace(System.err);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					Log.w(TAG,"error closing buffered reader: " + e.getMessage());
				}
			}
		}
		return topInfo;
	}
}
