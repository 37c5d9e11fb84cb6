/*
 * Background service that applies saved CPU settings and switches the CPU governor with the screen
 * state. On start it copies the settings into static fields, taking them from
 * MainActivity.Settings or, when that is null, from a colon-separated line in the private file
 * lazycpu.conf. It then raises cpu0's minimum frequency once and registers a broadcast receiver
 * for screen on and off. The receiver dispatches each event to handlers in a static map keyed by
 * intent action: screen on writes the target governor to every core, and screen off writes
 * powersave. Shell commands run through Executable as root.
 */
package com.taldador.lazycpulite;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LazyCPUService extends Service {
    /**
     * Static so the screen handlers, which run long after onStartCommand returns, read the values
     * loaded by the most recent start.
     */
    public static String targetGovernor;
    public static int coresCount;
    public static int managedCores;
    public static int minFreq;
    public static int maxFreq;
    public static int percentage;
    private ScreenStateReceiver scrState;

    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}
    
    public static interface ScreenStateHandler {
        public void run();
    }

    public static class ScreenStateReceiver extends BroadcastReceiver{
        /**
         * Shared by every receiver instance, so the constructor must run before registerHandler,
         * which assumes both action lists already exist.
         */
        public static Map<String, List<ScreenStateHandler>> Handlers = new HashMap<String, List<ScreenStateHandler>>();

        public static boolean registerHandler(String state, ScreenStateHandler handler){
            Log.d("LazyCPUService:ScreenStateReceiver", "registerHandler");
            boolean status = false;
            // Any other action string is rejected with false and nothing is stored.
            if (state.equals(Intent.ACTION_SCREEN_ON) || state.equals(Intent.ACTION_SCREEN_OFF)){
                List<ScreenStateHandler> hlist = Handlers.get(state);
                hlist.add(handler);
                status = true;
                Log.d("LazyCPUService:ScreenStateReceiver", "registerHandler:True");
            }
            return status;
        }

        // Each new receiver starts with empty handler lists
        public ScreenStateReceiver(){
            super();
            Handlers.put(Intent.ACTION_SCREEN_ON, new ArrayList<ScreenStateHandler>());
            Handlers.put(Intent.ACTION_SCREEN_OFF, new ArrayList<ScreenStateHandler>());
        }
        @Override
        public void onReceive(Context ctx, Intent intent){
            // The filter admits only screen on and off, so the lookup finds one of the two lists
            // the constructor created.
            List<ScreenStateHandler> hlist = ScreenStateReceiver.Handlers.get(intent.getAction());
            Log.d("LazyCPUService:ScreenStateReceiver", String.format("onReceive:%s", intent.getAction()));
            for (ScreenStateHandler handler: hlist) {
                handler.run();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid){
        Log.d("LazyCPUService", "onStartCommand");
        // Without in-memory settings, the values come from the first line of lazycpu.conf, laid
        // out as governor:cores:managedCores:minFreq:maxFreq:percentage, and fields past the sixth
        // are ignored.
        if (MainActivity.Settings == null){
            Log.d("LazyCPUService", "null settings");
            InputStream conf = null;
            try {
                conf = this.getApplication().openFileInput("lazycpu.conf");
                if (conf == null){
                    throw new Exception("non exists conf file");
                }
                
                InputStreamReader confReader = new InputStreamReader(conf);
                BufferedReader confBuff = new BufferedReader(confReader);
                String configVals = confBuff.readLine();
                String[] parts = configVals.split(":");
                if (parts.length < 6){
                    throw new Exception("malformed config file");
                }
                LazyCPUService.targetGovernor = parts[0];
                LazyCPUService.coresCount = Integer.parseInt(parts[1]);
                LazyCPUService.managedCores = Integer.parseInt(parts[2]);
                LazyCPUService.minFreq = Integer.parseInt(parts[3]);
                LazyCPUService.maxFreq = Integer.parseInt(parts[4]);
                LazyCPUService.percentage = Integer.parseInt(parts[5]);
                Log.d("LazyCPUService", String.format("readed: %s", configVals));
            } 
            catch (Exception e){
                Log.d("LazyCPUService", e.getMessage());
            }
            finally {
                try { if (conf != null) conf.close(); } catch (Exception e) { }
            }
        }
        else {
            LazyCPUService.targetGovernor = MainActivity.Settings.targetGovernor;
            LazyCPUService.coresCount = MainActivity.Settings.coresCount;
            LazyCPUService.managedCores = MainActivity.Settings.managedCores;
            LazyCPUService.minFreq = MainActivity.Settings.minFreq;
            LazyCPUService.maxFreq = MainActivity.Settings.maxFreq;
            // The activity's tMinFreq field supplies the percentage used below.
            LazyCPUService.percentage = MainActivity.Settings.tMinFreq;
        }
        Toast.makeText(getApplicationContext(), this.getApplication().getString(R.string.lazycpuservice_started), Toast.LENGTH_SHORT).show();

        // Setting minimum frequency
        int targetMinFreq = (LazyCPUService.minFreq + ((LazyCPUService.maxFreq - LazyCPUService.minFreq) * LazyCPUService.percentage / 100)) * 1000;
        // The target lies percentage of the way from minFreq to maxFreq, times 1000. With minFreq
        // 300, maxFreq 1500 and percentage 25, 1200 * 25 / 100 = 300, plus 300 is 600, written as
        // 600000. Multiplying before dividing keeps integer division from dropping the fraction
        // early. Only cpu0's file is written.
        Executable exec = new Executable(String.format("echo %d > /sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq", targetMinFreq), true);
        exec.execute();
        Log.d("LazyCPUService", String.format("setMinFreq: %d", targetMinFreq));

        // So that Intents can be distributed that belong to events of screen on and off
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        // A later start replaces the receiver of an earlier one, so each screen event runs the
        // handlers once.
        if (scrState != null) {
            this.getApplication().unregisterReceiver(scrState);
        }
        scrState = new ScreenStateReceiver();
        // Registered on the application rather than on this service, and unregistered in onDestroy.
        this.getApplication().registerReceiver(scrState, filter);

        // Setting up screen on state triggers
        ScreenStateReceiver.registerHandler(Intent.ACTION_SCREEN_ON, new ScreenStateHandler() {
            @Override
            public void run() {
                Log.d("ScreenStateHandler", "SCR_ON");
                // One su session loops over every cpu* scaling_governor file, so all of them get
                // the governor stored at the latest start.
                String cmd = String.format("for cpugovfile in $(ls /sys/devices/system/cpu/cpu*/cpufreq/scaling_governor); do echo %s > $cpugovfile; done", LazyCPUService.targetGovernor);
                Log.d("ScreenStateHandler:ON", cmd);
                Executable exec = new Executable(cmd, true);
                Process proc = exec.execute();
                // A null process means the command never started, for example because su could not
                // be spawned, so there is no exit value to read.
                if (proc == null) {
                    return;
                }
                // execute returns the process even when it exits non-zero, so the exit code is
                // checked here to pick the log message.
                if (proc.exitValue() != 0) {
                    Log.d("ScreenStateHandler:ON", String.format("exitCode: %d", proc.exitValue()));
                }
                else {
                    Log.d("ScreenStateHandler:ON", LazyCPUService.targetGovernor);
                }
            }
        });

        // Setting up screen off state triggers
        ScreenStateReceiver.registerHandler(Intent.ACTION_SCREEN_OFF, new ScreenStateHandler() {
            @Override
            public void run() {
                Log.d("ScreenStateHandler", "SCR_OFF");
                String cmd = "for cpugovfile in $(ls /sys/devices/system/cpu/cpu*/cpufreq/scaling_governor); do echo powersave > $cpugovfile; done";
                Log.d("ScreenStateHandler:OFF", cmd);
                Executable exec = new Executable(cmd, true);
                Process proc = exec.execute();
                if (proc == null) {
                    return;
                }
                if (proc.exitValue() != 0) {
                    Log.d("ScreenStateHandler:OFF", String.format("exitCode: %d", proc.exitValue()));
                }
                else {
                    Log.d("ScreenStateHandler:OFF", "powersave");
                }
            }
        });
        // START_STICKY asks the system to recreate the service after it is killed, which runs this
        // method again; MainActivity.Settings may then be null, so the config file supplies the
        // values.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Null if onStartCommand never ran, and unregistering a receiver that was never registered
        // would throw.
        if (scrState != null) {
            this.getApplication().unregisterReceiver(scrState);
        }
        super.onDestroy();
    }
}
