/*
 * Starts the app the way a launcher would and prints the screen as text. It resolves the launch
 * intent and builds that activity, and it stops after printing any alert dialog. Otherwise it
 * clicks drawer row -Drow when that property is given, then prints the title, the drawer's rows
 * and a walk of the frame container's views.
 */
package com.taldador.lazycpulite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start on the Robolectric host, not a test: run it inside stubs/device with
 * `mvn -B test -Dtest=Start`, and -Drow=N to choose drawer row N first. It starts the launcher
 * activity as the launcher does and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.taldador.lazycpulite");
		// The activity class is looked up by name from the intent, so the run starts whichever
		// activity the manifest marks for launch.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog at start is printed in place of the screen behind it.
		if(dialog != null) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle());
			System.out.println(shadowOf(dialog).getMessage());
			return;
		}
		
		ListView drawer = (ListView)activity.findViewById(R.id.list_slidermenu);
		String row = System.getProperty("row");
		if(row != null) {
			// A row value that is not a number throws NumberFormatException and ends the run.
			int position = Integer.parseInt(row);
			drawer.performItemClick(null, position, position);
			shadowOf(activity.getMainLooper()).idle();
		}
		
		System.out.println("Title: " + activity.getActionBar().getTitle());
		System.out.print("Drawer:");
		for(int i = 0; i < drawer.getCount(); i++) {
			System.out.print(" [" + ((NavMenuItem)drawer.getItemAtPosition(i)).getTitle() + "]");
		}
		System.out.println();
		show(activity.findViewById(R.id.frame_container));
	}
	
	private static void show(View view) {
		// Order matters here: a Spinner is an AdapterView, a CompoundButton is a TextView, and an
		// AdapterView is a ViewGroup. Each narrower type is therefore tested before the wider one.
		if(view instanceof Spinner) {
			// A spinner prints only its selected item, in parentheses, not its whole list.
			System.out.println("(" + ((Spinner)view).getSelectedItem() + ")");
		} else if(view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>)view;
			for(int i = 0; i < list.getCount(); i++) {
				// The list's rows come from its adapter, one fresh view per item, and each is
				// walked in turn.
				show(list.getAdapter().getView(i, null, list));
			}
		} else if(view instanceof CompoundButton) {
			CompoundButton button = (CompoundButton)view;
			System.out.println(button.getText() + (button.isChecked() ? " [on]" : " [off]"));
		} else if(view instanceof TextView) {
			System.out.println(((TextView)view).getText());
		} else if(view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)view;
			for(int i = 0; i < group.getChildCount(); i++) {
				show(group.getChildAt(i));
			}
		}
	}
}
