/*
 * Reads Linux proc and sysfs files to report device figures: the CPU busy fraction, the first two
 * lines of the memory info file, one line of this process's status file, the current frequency of
 * one core, and the temperature of one thermal zone. Each public getter hands off to a private
 * reader that opens its own file, reads it, and closes it, so the calls don't depend on each
 * other. Only getUsage stores its result, in the usage field. That call blocks for about five
 * seconds.
 */
package com.fensania.kizi.plugins.util;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

public class CPULoad {
	private final String TAG = "CPULOAD";
	
	long total = 0 ;
	long idle = 0;
	float usage = 0;
	long memory = 0;
	
	public CPULoad() {	
	}
	
	/**
	 * Blocks the calling thread while readUsage waits between its two samples.
	 */
	public float getUsage() {		
			usage = readUsage();
		return usage;
	}

	public String getMemory() {
		return readMemory();
	}
	
	public String getProcessMemory() {
		int pID = android.os.Process.myPid();
		return readProcessMemory(pID);
	}

	public String getCurrentCpuFrequency(int nCPUNum) {
		return readCPUCurrentFrequency(nCPUNum);
	}
	public String getCurrentCpuTremal() {
		return readCPUCurrentTremal();
	}
	public void Stop() {

	}

	private float readUsage() {
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
			String load = reader.readLine();			
			
			// The first line of /proc/stat starts "cpu" plus two spaces, so toks[1] is empty and
			// toks[2] through toks[8] are user, nice, system, idle, iowait, irq and softirq.
			String[] toks = load.split(" ");
			
			long idle1 = Long.parseLong(toks[5]);
			long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

			// The delay between the two samples is needed, because the counters only grow, so the
			// two readings must be some time apart to give a change.
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set and goes straight to the second sample, so the
				// change covers a shorter interval.
				Thread.currentThread().interrupt();
			}

			reader.seek(0);
			load = reader.readLine();
			reader.close();

			toks = load.split(" ");

			long idle2 = Long.parseLong(toks[5]);
			long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

			Log.d(TAG, ((float)(cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1)))*100 + "");
			// Gives a fraction from 0 to 1, while the log line above shows it as a percentage:
			// busy up 300 ticks and idle up 700 gives 300/1000 = 0.3, logged as 30.0. A bad number
			// throws NumberFormatException, which is not caught.
			return (float)(cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));

		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return 0;
	}
	private String readMemory() {
		int nLineTotal = 0;
		StringBuffer sb = new StringBuffer();
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");

			while(nLineTotal < 2) { 
				String load = reader.readLine();	   
				nLineTotal++;		

				// Padding spaces leave empty tokens in the middle, so the value and unit are taken
				// from the end of the line.
				String[] toks = load.split(" ");
				// Line 1 is MemTotal, line 2 is MemFree: toks[0] name, toks[len-2] value, toks[len-1] unit
				if(nLineTotal == 1) {
					sb.append(toks[0] + " " + toks[toks.length-2] + " " + toks[toks.length-1] + "\n");				
				} else if(nLineTotal == 2) {
					sb.append(toks[0] + " " + toks[toks.length-2] + " " + toks[toks.length-1] + "\n");				
				} 
			}
			reader.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// If reading fails partway, whatever was built so far is returned, which may be empty.
		return sb.toString();
	}
	private String readProcessMemory(int pID) {
		int nLineTotal = 0;
		StringBuffer sb = new StringBuffer();
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/" + pID + "/status", "r");

			// Lines are counted but not matched by name, so the result is whichever field is the
			// fifteenth line.
			while(nLineTotal < 15) { 
				String load = reader.readLine();	   
				nLineTotal++;		

				String[] toks = load.split(" ");
				if(nLineTotal==15) {
					sb.append(toks[0] + " " + toks[toks.length-2] + " " + toks[toks.length-1] + "\n");
				}
			}
			reader.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return sb.toString();
	}
	private String readCPUCurrentFrequency(int nCPUNum) {
		StringBuffer sb = new StringBuffer();
		try {
			RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu" + nCPUNum + "/cpufreq/cpuinfo_cur_freq", "r");
			String load = reader.readLine();	   
			reader.close();
			float fLoad = Float.parseFloat(load);
			// Divides by 1000 and labels the result MHz, so a reading of 1800000 becomes "1800.0
			// MHz".
			fLoad = fLoad / 1000;
			sb.append(fLoad + " MHz");
		} catch (IOException ex) {
			Log.d(TAG, "CPU "+nCPUNum+" Not Infomation");
			sb.append("Not Infomation");			
		}
		return sb.toString();
	}
	private String readCPUCurrentTremal() {
		StringBuffer sb = new StringBuffer();
		try {
			// Always reads thermal_zone1, whatever the core.
			RandomAccessFile reader = new RandomAccessFile("/sys/class/thermal/thermal_zone1/temp", "r");
			String load = reader.readLine();	   
			reader.close();
			float fLoad = Float.parseFloat(load);
			// A reading of 45000 becomes "45.0 ℃".
			fLoad = fLoad / 1000;
			sb.append(fLoad + " " + "\u2103");
		} catch (IOException ex) {
			Log.d(TAG, "CPU Not Infomation");
			sb.append("Not Infomation");			
		}
		return sb.toString();
	}
}
