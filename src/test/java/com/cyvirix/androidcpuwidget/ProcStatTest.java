/*
 * Checks how /proc/stat and per-process stat lines are parsed and the usage arithmetic, reading
 * the real /proc of the machine that runs the tests for the per-core and total counts.
 */
package com.cyvirix.androidcpuwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProcStatTest {

    /**
     * Only user and idle are filled, so the sample's ticks sum to total and its busy ticks to
     * total - idle.
     */
    private static CPUInfo ticks(int total, int idle) {
        CPUInfo info = new CPUInfo();
        info.setUser(total - idle);
        info.setIdle(idle);
        return info;
    }

    @Test
    public void usageIsTheBusyShareOfElapsedTicks() {
        CPUInfo before = ticks(1000, 600);
        // From 1000/600 to 1200/750, 200 ticks passed and 150 of them were idle, so 50/200 = 25 %.
        // The cases below require 0 when no ticks passed or the earlier sample is null, and a
        // result clamped to 0..100: busy -50 of 100 gives 0, and busy -150 of -100 gives 100.
        assertEquals(25.0, ticks(1200, 750).getUsage(before), 1e-9);
        assertEquals(0.0, ticks(1000, 600).getUsage(before), 1e-9);
        assertEquals(0.0, ticks(1200, 750).getUsage(null), 1e-9);
        assertEquals(0.0, ticks(1100, 750).getUsage(before), 1e-9);
        assertEquals(100.0, ticks(900, 650).getUsage(before), 1e-9);
    }

    @Test
    public void coreLineIsParsedByPosition() {
        // The index comes from the argument, and the numbers after the name map in order to user,
        // nice, system and idle.
        CPUInfo info = CPUInfo.parse(3, "cpu3 10 20 30 40 50 60 70");
        assertEquals(3, info.getIndex());
        assertEquals(10, info.getUser());
        assertEquals(20, info.getNice());
        assertEquals(30, info.getSystem());
        assertEquals(40, info.getIdle());
    }

    @Test
    public void perCoreReadSkipsTheAggregateLine() throws Exception {
        // The pattern cpu\d+ skips the aggregate line, whose name has no digit.
        long cores = Files.readAllLines(Paths.get("/proc/stat")).stream()
                .filter(line -> line.matches("cpu\\d+ .*")).count();

        Map<Integer, CPUInfo> perCore = SystemUtilService.getService().getCPUTimeSpentPerCore();

        assertEquals(cores, perCore.size());
        for (int i = 0; i < cores; i++) {
            assertEquals(i, perCore.get(i).getIndex());
        }
    }

    @Test
    public void totalTimeSumsTheAggregateLine() throws Exception {
        long before = sumOfAggregateLine();
        int total = SystemUtilService.getService().getTotalCPUTimeSpent();
        long after = sumOfAggregateLine();
        // The counters only grow, so a total read between two direct reads must lie between their
        // sums.
        assertTrue(before <= total && total <= after);
    }

    private static long sumOfAggregateLine() throws Exception {
        String[] fields = Files.readAllLines(Paths.get("/proc/stat")).get(0).split(" +");
        long sum = 0;
        for (int i = 1; i < fields.length; i++) {
            sum += Long.parseLong(fields[i]);
        }
        return sum;
    }

    @Test
    public void processOfNoPidGivesNull() {
        assertNull(SystemUtilService.getService().getCPUTimeSpentForProcess("999999999"));
    }

    @Test
    public void processLineIsParsedAndBusiestSortsFirst() {
        // utime and stime are the 14th and 15th fields (25 and 7), and comm keeps its parentheses.
        TopInfo info = TopInfo.parse("42", "42 (bash) S 1 42 42 0 -1 4194560 900 0 0 0 25 7 0 0 20 0 1 0 100");
        assertEquals("(bash)", info.getComm());
        assertEquals(25, info.getUser());
        assertEquals(7, info.getKernel());

        TopInfo idle = new TopInfo("1");
        TopInfo busy = new TopInfo("2");
        busy.setKernel(50);
        List<TopInfo> list = new ArrayList<TopInfo>(Arrays.asList(idle, info, busy));
        Collections.sort(list);
        // The sort is by descending time: 50, then 25 + 7, then 0.
        assertEquals(Arrays.asList(busy, info, idle), list);
    }
}
