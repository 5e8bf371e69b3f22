/*
 * Holds one process's id, name and user and kernel CPU times, parsed from a space-separated line.
 * It orders by their sum, largest first, so sorting puts the busiest process at the top.
 */
package com.cyvirix.androidcpuwidget;

public class TopInfo implements Comparable<TopInfo> {
	
	private String id;
	private String comm;
	private int user;
	private int kernel;
	
	/**
	 * Splits on single spaces and takes index 1 as the name and indexes 13 and 14 as user and
	 * kernel time.
	 */
	public static TopInfo parse(String id, String line) {
		TopInfo info = new TopInfo(id);
		String [] components = line.split(" ");
		info.comm = components [1];
		info.user = Integer.valueOf(components[13]);
		info.kernel = Integer.valueOf(components[14]);
		return info;
	}
	
	public TopInfo(String id) {
		this.id = id;
	}
	
	@Override
	public String toString() {
		return "id = " + id + ", comm = " + comm + ", user = " + user + ", kernel = " + kernel;
	}
	
	public int getTotalTime() {
		return user + kernel;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getComm() {
		return comm;
	}

	public void setComm(String comm) {
		this.comm = comm;
	}

	public int getUser() {
		return user;
	}

	public void setUser(int user) {
		this.user = user;
	}

	public int getKernel() {
		return kernel;
	}

	public void setKernel(int kernel) {
		this.kernel = kernel;
	}

	@Override
	public int compareTo(TopInfo another) {
		Integer totalTime = getTotalTime();
		Integer anotherTotalTime = another.getTotalTime();
		return (0 - totalTime.compareTo(anotherTotalTime));	// reverse sort
	}
	
}
