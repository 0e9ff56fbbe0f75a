/*
 * Checks CPULoad's readings from /proc and /sys on the host running the tests, accepting "Not
 * Infomation" where a file is missing.
 */
package com.fensania.kizi.plugins.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CPULoadTest {
	private final CPULoad cpu = new CPULoad();

	/** The figure when the file is there, else "Not Infomation". */
	private static void assertFigure(String file, String pattern, String figure) {
		// The pattern applies only when the file can be read on this host; otherwise the exact
		// fallback text is expected.
		assertTrue(figure, new File(file).canRead() ? figure.matches(pattern) : figure.equals("Not Infomation"));
	}

	@Test
	public void deviceFiguresComeFromProcAndSys() {
		float usage = cpu.getUsage();
		// Usage is a fraction from 0 to 1, not a percentage.
		assertTrue(usage >= 0 && usage <= 1);
		assertTrue(cpu.getMemory().matches("MemTotal: \\d+ kB\nMemFree: \\d+ kB\n"));
		// Robolectric's process id is 0, and /proc/0 does not exist.
		assertEquals("", cpu.getProcessMemory());
		assertFigure("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_cur_freq", "\\d+\\.\\d+ MHz", cpu.getCurrentCpuFrequency(0));
		assertFigure("/sys/class/thermal/thermal_zone1/temp", "-?\\d+\\.\\d+ \u2103", cpu.getCurrentCpuTremal());
	}

	@Test
	public void missingCpuHasNoFrequency() {
		// A CPU index with no such CPU gives the fallback text.
		assertEquals("Not Infomation", cpu.getCurrentCpuFrequency(4096));
	}
}
