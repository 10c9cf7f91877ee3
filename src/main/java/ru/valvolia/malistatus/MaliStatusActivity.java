/*
 * Shows a system overlay that refreshes GPU clock, voltage and usage once a second from three text
 * files under a device directory. onCreate adds an inflated view to the window manager and posts
 * updateTask. Each run reads the files, formats them into the text view and queues itself again.
 * onDestroy cancels the task and detaches the view.
 */
package ru.valvolia.malistatus;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class MaliStatusActivity extends Activity {
	private TextView textView;
	/**
	 * The default sysfs path is used unless the malistatus.device system property is set; the
	 * three paths below are fixed from it once, at class load.
	 */
	private static final String DEVICE = System.getProperty("malistatus.device", "/sys/class/misc/mali0/device");
	private static final String VOLTAGE_FILE = DEVICE + "/vol";
	private static final String CLOCK_FILE = DEVICE + "/clock";
	private static final String USAGE_FILE = DEVICE + "/utilization";
	
	private final Handler handler = new Handler();
	private final Runnable updateTask = new Runnable() {
    public void run() {
    	try {
    		String voltage = readValue(VOLTAGE_FILE);
    		String gpuclock = readValue(CLOCK_FILE);
    		String gpuusage = readValue(USAGE_FILE);
    		
    		// Integer division drops the remainder, so a raw 1150999 shows as 1150 mV.
    		int millivolts = Integer.parseInt(voltage)/1000;
    		// utilization is reported on a 0..255 scale
    		double percent = Integer.parseInt(gpuusage)/255.0*100.0;
    		
    		// A raw usage of 128 gives 50.196..., printed as 50.2 by %.1f; the clock text is shown
    		// exactly as read.
    		String data = String.format("\n\nGPU Clock: %s MHz\nGPU Voltage: %s mV\nGPU Usage: %.1f%%", gpuclock, millivolts, percent);
    		
    		textView.setText(data);
    		
    		handler.removeCallbacks(updateTask);
    		// Removing any pending run first keeps only one update queued. An exception anywhere
    		// above skips this step; the catch below posts it again.
    		handler.postDelayed(updateTask, 1000);
    	} catch (Exception e) {
    		// A missing file or non-numeric text is only logged, and polling continues.
    		e.printStackTrace();
    		handler.postDelayed(updateTask, 1000);
    	}
    }
    // Returns just the first line of the file; finally closes the reader even when readLine
    // throws.
    private String readValue(String name) throws IOException {
    	BufferedReader reader = null;
    	try {
    		reader = new BufferedReader(new InputStreamReader(new FileInputStream(name)));
    		return reader.readLine();
    	} finally {
    		if (reader != null) reader.close();
            }
       }
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
			1024,
			1024,
			WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
			WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
			PixelFormat.TRANSLUCENT);

		getWindow().setAttributes(params);

		WindowManager wm = (WindowManager)getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater inflater = (LayoutInflater)getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.main, null);
		// The view belongs to the window manager, not the activity content, so onDestroy must
		// remove it explicitly.
		wm.addView(v, params);

		textView = v.findViewById(R.id.textView);
		
		// textView must already be assigned here, because run writes to it.
		handler.postDelayed(updateTask, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling before the removal stops a queued run from touching a detached view.
		handler.removeCallbacks(updateTask);
		((WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeView(textView.getRootView());
	}
}
