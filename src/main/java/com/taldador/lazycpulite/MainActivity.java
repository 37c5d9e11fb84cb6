/*
 * Hosts the app's screen. onCreate loads or builds the CPU settings, checks the Executable result
 * and halts with an exit dialog on failure, then shows ads, builds a three-entry navigation drawer
 * and swaps fragments into the content frame. Fragments read and change the static Settings object
 * directly, so onCreate sets it before its first displayView call. SettingsHolder keeps its values
 * as one colon-separated line in a private app file, and rebuilds them from sysfs CPU data when
 * that file cannot be read.
 */
package com.taldador.lazycpulite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
	// nav drawer title
	private CharSequence mDrawerTitle;

	// used to store app title
	private CharSequence mTitle;

	// slide menu items
	private String[] navMenuTitles;
	private TypedArray navMenuIcons;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Holds only the entries shown in the drawer, in list order; displayView reads the title from
	 * here by clicked position.
	 */
	private ArrayList<NavMenuItem> navMenuItems;
	
	// Settings
	public static SettingsHolder Settings = null;
	
	private AdView bannerAd;
	private InterstitialAd interstitial;
	
	private static final String AD_BANNER_ID = "ca-app-pub-0000000000000000/0000000000"; 
	private static final String AD_INTERSTITIAL_ID =  "ca-app-pub-0000000000000000/1111111111";  
	
	/**
	 * Returns the file's lines without terminators, or null when any exception occurs, such as a
	 * missing or unreadable path; callers treat null as not readable. An empty file gives an empty
	 * list.
	 */
	public static List<String> catFile(String filepath) {
		 List<String> lines = null;
		 
		 try {
			 String line;
			 FileReader fr = new FileReader(new File(filepath));		 
			 BufferedReader reader = new BufferedReader(fr);
			 
			 lines = new ArrayList<String>();
			 while((line = reader.readLine()) != null) {
				 lines.add(line);
			 }
			 
			 fr.close();
			 Log.d("MainActivity:catFile", String.format("%s file readed", filepath));
		 } catch(Exception e) {			
			 Log.d("MainActivity:catFile", e.getMessage());
		 }
		 
		 return lines;
	}
	
	/**
	 * Adds a banner to the ad_banner layout and requests an interstitial, which the listener shows
	 * as soon as it has loaded.
	 */
	private void loadAd() { 
		// Banner AD
		bannerAd = new AdView(this); 
		bannerAd.setAdSize(AdSize.BANNER);
		bannerAd.setAdUnitId(AD_BANNER_ID);
		// load source to adView.
		LinearLayout layoutBanner = (LinearLayout)findViewById(R.id.ad_banner);	 	 
		layoutBanner.addView(bannerAd);
		AdRequest adRequest = new AdRequest.Builder().build(); 
		bannerAd.loadAd(adRequest);
		
		// Interstitial AD
		interstitial = new InterstitialAd(this); 
		interstitial.setAdUnitId(AD_INTERSTITIAL_ID);
 
		// load adView
		adRequest = new AdRequest.Builder().build(); 
		interstitial.loadAd(adRequest);
		 
		// show adView 
		interstitial.setAdListener(new AdListener() { 
			public void onAdLoaded() { 
				if(interstitial.isLoaded()) {
					interstitial.show();
				} 
			} 
		});
	}
	
	/**
	 * The dialog cannot be cancelled and its only button ends the process, so callers return right
	 * after this call.
	 */
	private void alertExit(String title, String msg) {
		AlertDialog alert = new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton(getString(R.string.sutest_exit),  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		}).create();
		
		alert.show();		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Load settings for lazy-cpu
		try {
			// If neither the saved file nor sysfs gives settings, setup stops here and the drawer,
			// ads and toggle are never created.
			Settings = new SettingsHolder();
		} catch(Exception e) {
			alertExit(getString(R.string.kernel_vars_title), e.getMessage());
			return; 
		}
		
		// check sutest error code
		Executable su_test = new Executable(null, true);
		Process process = su_test.execute();
		// A null process counts as 127; codes 127 and 1 each end the app with their own message,
		// and any other code lets setup continue.
		int exitCode = (process == null) ? 127 : process.exitValue();
		
		Log.d("Main", String.format("exitCode:%d", exitCode));
		if(exitCode == 1 || exitCode == 127) {
			String message = null; 
			switch(exitCode) {
			case 127:
				message = getString(R.string.sutest_binary);
				break;
			
			case 1:
				message = getString(R.string.sutest_retried);
				break;
			}
			
			alertExit(getString(R.string.sutest_title), message);
			return;
		}
		
		// load advert
		loadAd();
		
		
		mTitle = mDrawerTitle = getTitle();

		// load slide menu items
		navMenuTitles = getResources().getStringArray(R.array.nav_menu_items);

		// nav drawer icons from resources
		navMenuIcons = getResources()
				.obtainTypedArray(R.array.nav_menu_icons);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

		// Only title and icon indexes 0, 1 and 3 are added, so the drawer has rows 0 to 2, and row
		// 2 is the one built from index 3.
		navMenuItems = new ArrayList<NavMenuItem>();

		// Status
		navMenuItems.add(new NavMenuItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1)));
		// Info
		navMenuItems.add(new NavMenuItem(navMenuTitles[1], navMenuIcons.getResourceId(1, -1)));
		// Settings
		navMenuItems.add(new NavMenuItem(navMenuTitles[3], navMenuIcons.getResourceId(3, -1)));

		// Recycle the typed array
		navMenuIcons.recycle();

		mDrawerList.setAdapter(new NavMenuListAdapter(getApplicationContext(),
				navMenuItems));

		// setting the nav drawer list item click listener
		class MenuItemOnClick implements ListView.OnItemClickListener {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				displayView(position);	
			}		
		};
		mDrawerList.setOnItemClickListener(new MenuItemOnClick());

		// enabling action bar app icon and behaving it as toggle button
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Opening shows mDrawerTitle and closing restores mTitle, which setTitle keeps current.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, // nav menu toggle icon
				R.string.app_name, // nav drawer open - description for accessibility
				R.string.app_name // nav drawer close - description for accessibility
		) {
			public void onDrawerClosed(View view) {
				getActionBar().setTitle(mTitle);
				// calling onPrepareOptionsMenu() to show action bar icons
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle(mDrawerTitle);
				// calling onPrepareOptionsMenu() to hide action bar icons
				invalidateOptionsMenu();
			}
		};
				
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Only a fresh start shows the first entry; with saved state the fragment manager restores
		// the earlier fragment.
		if (savedInstanceState == null) {
			// on first time display view for first nav item
			displayView(0);
		}
		
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerToggle != null) {
			// The null guard covers an onCreate that returned before creating the toggle, and
			// onConfigurationChanged uses the same guard.
			mDrawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Puts the fragment for a position into the content frame, then checks that row, sets the
	 * title from navMenuItems and closes the drawer. Positions 2 and 3 both give SettingsFragment;
	 * the title comes from navMenuItems, whose rows are 0 to 2.
	 */
	private void displayView(int position) {
		Fragment fr = null;

		switch (position) {
		case 0:
			fr = new StatusFragment();
			break;
		case 1:
			fr = new InfoFragment();
			break;
		case 2:
			fr = new SettingsFragment();
			break;
		case 3:
			fr = new SettingsFragment();
			break;
		case 4:
			fr = new SocialFragment();
			break;

		default:
			break;
		}

		if (fr != null) {
			FragmentManager frMng = getFragmentManager();
			frMng.beginTransaction()
					.replace(R.id.frame_container, fr).commit();


			// update selected item and title, then close the drawer
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
			setTitle(navMenuItems.get(position).getTitle());
			mDrawerLayout.closeDrawer(mDrawerList);
		}  
	}
	
	
	/**
	 * Non-static inner class, so it uses the enclosing activity's getString, openFileInput and
	 * openFileOutput. Frequencies are in MHz, managedCores has bit n set when core n is managed,
	 * and tMinFreq is a percentage of the frequency range.
	 */
	public class SettingsHolder {		
		public String targetGovernor;
		public int coresCount;
		public int managedCores;
		public int minFreq;
		public int maxFreq;
		public int tMinFreq= 0; 
		
		/**
		 * Holds one line 'governor:coresCount:managedCores:minFreq:maxFreq:tMinFreq', for example
		 * 'ondemand:4:5:300:1500:20'.
		 */
		private final String confFile = "lazycpu.conf";
		
		public SettingsHolder() throws Exception {
			loadSettings();
		}
		
		/**
		 * Reads cpu0's governor and frequency limits and the present cores from sysfs, resets
		 * managedCores to 0 and keeps tMinFreq; an unreadable node throws with the
		 * kernel_vars_error text.
		 */
		private void generateConf() throws Exception {
			ArrayList<String> content;
			String[] parts;
			
			content = (ArrayList<String>)MainActivity.catFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor");
			if(content == null) {
				Log.d("SettingsHolder:generateConf:notReaded", "/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor");
				throw new Exception(getString(R.string.kernel_vars_error));
			}			
			targetGovernor = content.get(0);
			Log.d("SettingsHolder", String.format("generateConf:defGovernor: %s", targetGovernor));
			
			content = (ArrayList<String>)MainActivity.catFile("/sys/devices/system/cpu/present");
			if(content == null) {
				Log.d("SettingsHolder:generateConf:notReaded", "/sys/devices/system/cpu/present");
				throw new Exception(getString(R.string.kernel_vars_error));
			}
			
			String coreStr =  content.get(0); 
			int coreN;
			// '0-3' gives last index 3 and coresCount 4; a lone '0' gives coresCount 1.
			if(coreStr.contains("-")) {
				// 0-3 scheme
				parts = coreStr.split("-");
				coreN = Integer.parseInt(parts[1]);
			} else {
				// 0 scheme
				coreN = Integer.parseInt(coreStr);
			}			
			coresCount = coreN + 1;
			managedCores = 0;
			
			// Frequencies
			
			content = (ArrayList<String>)MainActivity.catFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
			if(content == null) {
				Log.d("SettingsHolder:generateConf:notReaded", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
				throw new Exception(getString(R.string.kernel_vars_error));
			}
			// it gives as KHz, convert to Mhz
			minFreq = Integer.parseInt(content.get(0)) / 1000;
			
			// As for the minimum, 1512000 kHz becomes 1512 MHz, and the division drops any
			// remainder.
			content = (ArrayList<String>)MainActivity.catFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
			if(content == null) {
				Log.d("SettingsHolder:generateConf:notReaded", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
				throw new Exception(getString(R.string.kernel_vars_error));
			}
			// it gives as KHz, convert to Mhz
			maxFreq = Integer.parseInt(content.get(0)) / 1000;
		}
		
		/**
		 * A missing or empty file, a non-numeric field or fewer than six fields all end in the
		 * catch block, which rebuilds from sysfs and saves the result; an exception from
		 * generateConf leaves this method after the stream is closed.
		 */
		public void loadSettings() throws Exception  {			
			Log.d("SettingsHolder", "loadSettings");
			
			InputStream conf = null;
			try {
				conf = openFileInput(confFile);
				if(conf == null) { throw new Exception("non exists conf file");	}
				
				InputStreamReader confReader = new InputStreamReader(conf);
				BufferedReader confBuff = new BufferedReader(confReader);
				
				String[] parts = confBuff.readLine().split(":");
				if(parts.length < 3) { throw new Exception("malformed config file"); }
				 
				 targetGovernor = parts[0];
				 coresCount = Integer.parseInt(parts[1]);
				 managedCores =  Integer.parseInt(parts[2]);
				 minFreq = Integer.parseInt(parts[3]);
				 maxFreq = Integer.parseInt(parts[4]);
				 tMinFreq =Integer.parseInt(parts[5]);
				 
				 Log.d("SettingsHolder", "loadSettings:readed");
				
			} catch(Exception e) {
				generateConf();
				writeSettings();
				
				Log.d("SettingsHolder:loadSettings", e.getMessage());
			} finally {
				if(conf != null) { conf.close(); }
			}
		}
		
		/**
		 * Saves nothing while no governor or core count is known. The file's content is replaced
		 * by the formatted line; failures are only logged, so callers cannot tell whether the save
		 * worked.
		 */
		public void writeSettings() {
			 Log.d("SettingsHolder", "writeSettings");
			 
			 if(targetGovernor == null || coresCount == 0) { return; }
			 
			 String config = String.format("%s:%d:%d:%d:%d:%d", targetGovernor, coresCount, managedCores, 
					 minFreq, maxFreq, tMinFreq);
			 
			 Log.d("SettingsHolder:write", config);
			 
			 try {
				 FileOutputStream conf = openFileOutput(confFile, Context.MODE_PRIVATE);				 
				 conf.write(config.getBytes());
				 conf.close();
				 
				 Log.d("SettingsHolder:write", config);
			 } catch(Exception e) {
				 Log.d("SettingsHolder:writeSettings", e.getMessage());
			 }
		}
		
		public void setTargetGovernor(String defGovernor) {
			if(defGovernor == null) { return; }
			
			targetGovernor = defGovernor;
			writeSettings();
		}
		
		/**
		 * For coreId 2 the bit value is 4: enabling on mask 1 gives 5, and disabling then gives 1.
		 * Each change is saved at once.
		 */
		public void setCoreManagement(int coreId, boolean enabled) {
			if(enabled) {
				managedCores |= (int)Math.pow(2, coreId);
			} else {
				managedCores &= ~(int)Math.pow(2, coreId);
			}
			
			Log.d("SettingsHolder:setCoreManagement", Integer.toString(managedCores));
			writeSettings();
		}
		
		/**
		 * A negative argument uses the saved tMinFreq. With min 300 and max 1500 the range is
		 * 1200, so 25 gives 300 + 1200*25/100 = 600; the division truncates.
		 */
		public int getMinFreq(int tFreq) {
			int freqRange = maxFreq - minFreq;
			
			return (tFreq >= 0) ? (minFreq + ((freqRange * tFreq) / 100)) :	
									minFreq + ((freqRange * tMinFreq) / 100);
		}
	}
}
