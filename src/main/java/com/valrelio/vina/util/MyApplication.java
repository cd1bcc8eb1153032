/*
 * Creates the shared command player at process start and keeps screen measurements in statics that
 * every screen can read.
 */
package com.valrelio.vina.util;

import android.app.Application;
import android.widget.RelativeLayout;

import comair.ComAir5;

/**
 * Holds the screen size and icon size that VNStartActivity measures, and the player of the toy's
 * voice commands.
 */
public class MyApplication extends Application {
	/**
	 * These stay 0 and null until the measuring code sets them.
	 */
	public static int ScreenW, ScreenH;
	public static RelativeLayout.LayoutParams iconSizeParams;
	public static ComAir5 m_ComAir5;

	@Override
	public void onCreate() {
		super.onCreate();
		m_ComAir5 = new ComAir5();
	}
}
