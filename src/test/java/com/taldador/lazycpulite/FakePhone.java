package com.taldador.lazycpulite;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the fake CPU tree that stubs/device mounts, the app's lazycpu.conf, and the reset of
 * the app's static state between tests.
 */
final class FakePhone {
	static final String CPU = "/sys/devices/system/cpu/";
	
	static String read(String path) {
		return MainActivity.catFile(path).get(0);
	}
	
	static void write(String path, String text) throws Exception {
		Files.write(new File(path).toPath(), (text + "\n").getBytes());
	}
	
	static String conf() throws Exception {
		return read(RuntimeEnvironment.getApplication().getFilesDir() + "/lazycpu.conf");
	}
	
	static void saveConf(String line) throws Exception {
		write(RuntimeEnvironment.getApplication().getFilesDir() + "/lazycpu.conf", line);
	}
	
	/** Fails outside stubs/device, so that no test touches the machine's own kernel files. */
	static void reset() throws Exception {
		assertEquals("run the tests inside stubs/device", "Processor\t: ARMv7 Processor rev 0 (v7l)",
				read("/proc/cpuinfo"));
		MainActivity.Settings = null;
		LazyCPUService.targetGovernor = null;
		LazyCPUService.coresCount = 0;
		LazyCPUService.managedCores = 0;
		LazyCPUService.minFreq = 0;
		LazyCPUService.maxFreq = 0;
		LazyCPUService.percentage = 0;
		for(int core = 0; core < 4; core++) {
			write(CPU + "cpu" + core + "/cpufreq/scaling_governor", "ondemand");
		}
		write(CPU + "cpu0/cpufreq/scaling_min_freq", "300000");
	}
}
