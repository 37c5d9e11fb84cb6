/*
 * Starts MainActivity over the fake CPU tree and checks what it shows, reads and writes: the
 * status screen, three drawer rows and the conf line built on first start. It also checks the
 * dialog shown when a kernel file cannot be read, and how a saved conf is taken or rebuilt.
 */
package com.taldador.lazycpulite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void reset() throws Exception {
		FakePhone.reset();
	}
	
	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}
	
	@Test
	public void firstStartShowsStatusAndWritesConf() throws Exception {
		MainActivity activity = start();
		
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame_container) instanceof StatusFragment);
		assertEquals("Status", activity.getActionBar().getTitle());
		ListView drawer = (ListView)activity.findViewById(R.id.list_slidermenu);
		assertEquals(3, drawer.getCount());
		assertEquals("Status", ((NavMenuItem)drawer.getItemAtPosition(0)).getTitle());
		assertEquals("Info", ((NavMenuItem)drawer.getItemAtPosition(1)).getTitle());
		assertEquals("Settings", ((NavMenuItem)drawer.getItemAtPosition(2)).getTitle());
		// With no saved conf, a default line is written. The next test's reads show that its
		// first, third and last fields are the governor, the managed cores and the percentage.
		assertEquals("ondemand:4:0:300:1512:0", FakePhone.conf());
		assertTrue(((LinearLayout)activity.findViewById(R.id.ad_banner)).getChildAt(0) instanceof AdView);
	}
	
	@Test
	public void unreadableKernelFilesEndInDialog() throws Exception {
		File maxFreq = new File(FakePhone.CPU + "cpu0/cpufreq/cpuinfo_max_freq");
		File aside = new File(maxFreq.getPath() + ".aside");
		// The file is moved rather than deleted so that finally can put it back for the other
		// tests.
		assertTrue(maxFreq.renameTo(aside));
		try {
			MainActivity activity = start();
			
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(R.string.kernel_vars_title), shadowOf(dialog).getTitle());
			assertEquals(activity.getString(R.string.kernel_vars_error), shadowOf(dialog).getMessage());
			// After the failed read, the drawer is left without an adapter.
			assertNull(((ListView)activity.findViewById(R.id.list_slidermenu)).getAdapter());
		} finally {
			aside.renameTo(maxFreq);
		}
	}
	
	@Test
	public void savedConfIsTakenAndMalformedOneRebuilt() throws Exception {
		FakePhone.saveConf("performance:4:5:300:1512:20");
		start();
		assertEquals("performance", MainActivity.Settings.targetGovernor);
		// A managed-core value of 5 is taken as saved, although the tree has four cores.
		assertEquals(5, MainActivity.Settings.managedCores);
		assertEquals(20, MainActivity.Settings.tMinFreq);
		assertEquals("performance:4:5:300:1512:20", FakePhone.conf());
		
		// A line with too few fields is dropped, and the defaults are both loaded and written
		// back.
		FakePhone.saveConf("performance:4");
		start();
		assertEquals("ondemand", MainActivity.Settings.targetGovernor);
		assertEquals("ondemand:4:0:300:1512:0", FakePhone.conf());
	}
}
