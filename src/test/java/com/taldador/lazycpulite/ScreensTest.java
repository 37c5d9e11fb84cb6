/*
 * Drives the app's three screens through a fresh MainActivity over a reset tree. It covers drawer
 * navigation and closing, the status switch starting and stopping LazyCPUService, the info
 * screen's kernel values, and the settings controls that each rewrite the conf line.
 */
package com.taldador.lazycpulite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private Activity activity;
	
	@Before
	public void start() throws Exception {
		FakePhone.reset();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}
	
	private void choose(int row) {
		ListView drawer = (ListView)activity.findViewById(R.id.list_slidermenu);
		// A null view is enough here. Position and id are both the row number, which matches the
		// adapter's ids.
		drawer.performItemClick(null, row, row);
		// Whatever the click posts to the main looper runs before the screen is read.
		shadowOf(activity.getMainLooper()).idle();
	}
	
	private String text(int id) {
		return ((TextView)activity.findViewById(id)).getText().toString();
	}
	
	@Test
	public void drawerRowShowsItsScreenAndTitle() {
		DrawerLayout drawerLayout = (DrawerLayout)activity.findViewById(R.id.drawer_layout);
		View drawer = activity.findViewById(R.id.list_slidermenu);
		drawerLayout.openDrawer(drawer);
		settle(drawerLayout);
		assertTrue(drawerLayout.isDrawerOpen(drawer));
		
		choose(2);
		settle(drawerLayout);
		
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame_container) instanceof SettingsFragment);
		assertEquals("Settings", activity.getActionBar().getTitle());
		// Choosing a row also closes the drawer once its slide has settled.
		assertFalse(drawerLayout.isDrawerOpen(drawer));
	}
	
	/** The host draws no frames, so the drawer's slide is ended here by the two frames after it. */
	private void settle(DrawerLayout drawerLayout) {
		for(int frame = 0; frame < 2; frame++) {
			// Advancing the looper one second runs pending callbacks. computeScroll then moves the
			// drawer's slide on with the time that has passed.
			shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
			drawerLayout.computeScroll();
		}
		shadowOf(activity.getMainLooper()).idle();
	}
	
	@Test
	public void statusSwitchStartsAndStopsService() {
		Switch enable = (Switch)activity.findViewById(R.id.switch_enable);
		assertFalse(enable.isChecked());
		assertEquals("ondemand", text(R.id.status_summary_son_header_value));
		// Shows the default conf's governor and cpu0's reset minimum of 300000 kHz as 300 MHz.
		assertEquals("300 MHz", text(R.id.status_cpu_mc_value));
		
		enable.performClick();
		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(LazyCPUService.class.getName(), started.getComponent().getClassName());
		// A second click turns the switch off and stops the same service.
		enable.performClick();
		Intent stopped = shadowOf(activity.getApplication()).getNextStoppedService();
		assertEquals(LazyCPUService.class.getName(), stopped.getComponent().getClassName());
	}
	
	@Test
	public void infoShowsKernelValues() throws Exception {
		choose(1);
		
		assertEquals("ondemand", text(R.id.info_kernel_defgov_text));
		assertEquals("ondemand userspace powersave interactive performance", text(R.id.info_kernel_availgovs_text));
		assertEquals("4", text(R.id.info_cpu_core_text));
		assertEquals("300 MHz", text(R.id.info_cpu_minfreq_text));
		assertEquals("1512 MHz", text(R.id.info_cpu_maxfreq_text));
		assertEquals("ARMv7 Processor rev 0 (v7l)", text(R.id.info_cpu_model_text));
		Process uname = Runtime.getRuntime().exec("uname -r");
		// The kernel line is compared with uname -r run on the machine running the tests.
		assertEquals(new String(uname.getInputStream().readAllBytes()).trim(), text(R.id.info_kernel_info_text));
	}
	
	@Test
	public void settingsSaveGovernorFrequencyAndCores() throws Exception {
		choose(2);
		
		Spinner governors = (Spinner)activity.findViewById(R.id.governor_spinner);
		List<Object> items = new ArrayList<Object>();
		for(int i = 0; i < governors.getCount(); i++) {
			items.add(governors.getItemAtPosition(i));
		}
		// The spinner leaves out powersave, although the info screen lists it as available.
		assertEquals(List.of("ondemand", "userspace", "interactive", "performance"), items);
		governors.setSelection(3);
		// The selection listener runs through the looper; after it runs, the conf's first field is
		// performance.
		shadowOf(activity.getMainLooper()).idle();
		assertEquals("performance:4:0:300:1512:0", FakePhone.conf());
		
		SeekBar minFreq = (SeekBar)activity.findViewById(R.id.settings_minfreq_seekbar);
		minFreq.setProgress(50);
		// 50 percent of the 300 to 1512 MHz range gives 300 + 606 = 906 MHz, and the label follows
		// the bar at once.
		assertEquals("906 MHz", text(R.id.settings_minfreq_result_value));
		// The conf is rewritten only when the touch ends, so the stop callback is called by hand.
		shadowOf(minFreq).getOnSeekBarChangeListener().onStopTrackingTouch(minFreq);
		assertEquals("performance:4:0:300:1512:50", FakePhone.conf());
		
		ListView cores = (ListView)activity.findViewById(R.id.settings_core_list);
		assertEquals(4, cores.getCount());
		// The row view is taken straight from the adapter, and clicking its checkbox is what
		// writes the conf.
		View row = cores.getAdapter().getView(2, null, cores);
		assertEquals("cpu2", ((TextView)row.findViewById(R.id.coreTextView1)).getText().toString());
		CheckBox box = (CheckBox)row.findViewById(R.id.coreCheckBox1);
		box.performClick();
		// Checking cpu2 makes the managed-core field 4, and unchecking it puts the field back to
		// 0.
		assertEquals("performance:4:4:300:1512:50", FakePhone.conf());
		box.performClick();
		assertEquals("performance:4:0:300:1512:50", FakePhone.conf());
	}
}
