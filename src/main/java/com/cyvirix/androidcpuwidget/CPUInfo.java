/*
 * Holds one snapshot of CPU time counters read from a text line and turns the change between two
 * snapshots into a busy percentage. A caller parses one line into a CPUInfo and keeps it. Later it
 * parses the next line and calls getUsage on the newer sample, passing the older one.
 */
package com.cyvirix.androidcpuwidget;

public class CPUInfo {
    private int index;
    private int user;
    private int nice;
    private int system;
    private int idle;

    /**
     * Index -1 marks a sample with no index; the one-argument parse relies on this.
     */
    public CPUInfo() {
        index = -1;
    }


    public CPUInfo(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        String ret;
        ret = "index = " + index;
        ret += ", " + "user = " + user;
        ret += ", " + "nice = " + nice;
        ret += ", " + "system = " + system;
        ret += ", " + "idle = " + idle;
        return ret;
    }

    public int getIdleTime() {
        return idle;
    }

    public int getTotalTime() {
        return user + nice + system + idle;
    }

    /**
     * Returns 0 when there is no earlier sample, as getTotalDiff does.
     */
    public int getIdleDiff(CPUInfo info) {
        if (info == null) {
            return 0;
        } else {
            return getIdleTime() - info.getIdleTime();
        }
    }


    public int getTotalDiff(CPUInfo info) {
        if (info == null) {
            return 0;
        } else {
            return getTotalTime() - info.getTotalTime();
        }
    }

    /**
     * The result is the share of elapsed time not spent idle, clamped to 0..100. It is 0 with no
     * earlier sample or when no time passed, which also avoids dividing by zero. Example: a total
     * diff of 200 and an idle diff of 150 give (200 - 150) * 100 / 200 = 25.0.
     */
    public double getUsage(CPUInfo info) {
        double ret;
        if (info == null) {
            return 0f;
        } else if (getTotalDiff(info) == 0) {
            ret = 0f;
        } else {
            ret = (getTotalDiff(info) - getIdleDiff(info)) * 100.0 / getTotalDiff(info);
            if (ret > 100.0) {
                ret = 100.0;
            } else if (ret < 0.0) {
                ret = 0.0;
            }
        }

        return ret;
    }

    public static CPUInfo parse(String line) {
        CPUInfo ret = new CPUInfo();
        // Tokens must be separated by single spaces. Field 0 is skipped and fields 1 to 4 must be
        // integers, otherwise valueOf or the array access throws.
        String[] fields = line.split(" ");
        ret.user = Integer.valueOf(fields[1]);
        ret.nice = Integer.valueOf(fields[2]);
        ret.system = Integer.valueOf(fields[3]);
        ret.idle = Integer.valueOf(fields[4]);
        return ret;
    }

    public static CPUInfo parse(int index, String line) {
        CPUInfo ret = new CPUInfo(index);
        String[] fields = line.split(" ");
        ret.user = Integer.valueOf(fields[1]);
        ret.nice = Integer.valueOf(fields[2]);
        ret.system = Integer.valueOf(fields[3]);
        ret.idle = Integer.valueOf(fields[4]);
        return ret;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public int getNice() {
        return nice;
    }

    public void setNice(int nice) {
        this.nice = nice;
    }

    public int getSystem() {
        return system;
    }

    public void setSystem(int system) {
        this.system = system;
    }

    public int getIdle() {
        return idle;
    }

    public void setIdle(int idle) {
        this.idle = idle;
    }
}
