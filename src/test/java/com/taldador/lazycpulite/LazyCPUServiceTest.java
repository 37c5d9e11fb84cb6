/*
 * Runs LazyCPUService the ways the app starts it: from the status switch, or from a bare intent.
 * It reads MainActivity.Settings or the saved conf, sets cpu0's minimum frequency, and swaps every
 * core's governor when screen broadcasts arrive.
 */
package com.taldador.lazycpulite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LazyCPUServiceTest {
	@Before
	public void reset() throws Exception {
		FakePhone.reset();
	}
	
	private static void startService(Intent intent) {
		// Creates the service, then delivers the intent through startCommand with flags 0 and
		// start id 1.
		Robolectric.buildService(LazyCPUService.class, intent).create().startCommand(0, 1);
	}
	
	private static void screen(String action) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
		// Broadcast receivers run on the main looper, so the looper is drained before the
		// governors are read.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	private static String governors() throws Exception {
		String all = "";
		for(int core = 0; core < 4; core++) {
			all += FakePhone.read(FakePhone.CPU + "cpu" + core + "/cpufreq/scaling_governor") + " ";
		}
		return all.trim();
	}
	
	@Test
	public void switchStartSetsMinFreqAndFollowsScreen() throws Exception {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.Settings.tMinFreq = 20;
		MainActivity.Settings.targetGovernor = "performance";
		((Switch)activity.findViewById(R.id.switch_enable)).performClick();
		startService(shadowOf(activity.getApplication()).getNextStartedService());
		
		// 20 percent of the 300 to 1512 MHz range is 242.4, so 300 + 242 gives 542 MHz, written in
		// kHz.
		assertEquals("542000", FakePhone.read(FakePhone.CPU + "cpu0/cpufreq/scaling_min_freq"));
		assertEquals(activity.getString(R.string.lazycpuservice_started), ShadowToast.getTextOfLatestToast());
		
		screen(Intent.ACTION_SCREEN_OFF);
		assertEquals("powersave powersave powersave powersave", governors());
		screen(Intent.ACTION_SCREEN_ON);
		assertEquals("performance performance performance performance", governors());
	}
	
	@Test
	public void startWithoutActivityTakesConfAndKeepsItOnShortFile() throws Exception {
		// No activity has run since the reset, so MainActivity.Settings is null and the saved conf
		// is where the values come from.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LazyCPUService.class);
		FakePhone.saveConf("interactive:4:0:300:1512:50");
		startService(intent);
		assertEquals("906000", FakePhone.read(FakePhone.CPU + "cpu0/cpufreq/scaling_min_freq"));
		
		FakePhone.saveConf("ondemand:4:0:300:1512");
		startService(intent);
		// The five-field conf is not taken. The values from the first start stay in the service's
		// static fields.
		assertEquals("interactive", LazyCPUService.targetGovernor);
		assertEquals(50, LazyCPUService.percentage);
		screen(Intent.ACTION_SCREEN_ON);
		assertEquals("interactive interactive interactive interactive", governors());
	}
}
