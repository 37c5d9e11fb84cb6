/*
 * Checks Executable against the fake CPU tree. Plain commands return their output lines, root
 * commands run and return their Process even when they fail, and a null command yields nothing.
 */
package com.taldador.lazycpulite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExecutableTest {
	@Before
	public void reset() throws Exception {
		// Fails unless the tests run inside stubs/device, and sets every core's governor back to
		// ondemand.
		FakePhone.reset();
	}
	
	@Test
	public void plainCommandGivesOutputLines() {
		assertEquals(List.of("0-3"), new Executable("cat " + FakePhone.CPU + "present", false).verbose());
	}
	
	@Test
	public void rootCommandRunsThroughSuAndKeepsFailedProcess() throws Exception {
		String governor = FakePhone.CPU + "cpu1/cpufreq/scaling_governor";
		assertEquals(0, new Executable("echo userspace > " + governor, true).execute().exitValue());
		assertEquals("userspace", FakePhone.read(governor));
		
		// false exits with 1, and the Process is still returned so its exit value can be read.
		assertEquals(1, new Executable("false", true).execute().exitValue());
	}
	
	@Test
	public void plainRunWithoutCommandGivesNothing() {
		assertNull(new Executable(null, false).execute());
		assertTrue(new Executable(null, false).verbose().isEmpty());
	}
}
