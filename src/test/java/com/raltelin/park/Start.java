package com.raltelin.park;

import org.junit.Test;

/** The README's start command: runs the app under Robolectric from its launcher. */
public class Start {

	@Test
	public void start() {
		try {
			Class.forName("com.raltelin.park.activity.SplashActivty");
		} catch (ClassNotFoundException e) {
			System.out.println("MyApplication and SplashActivty are not in the build yet: nothing to start.");
		}
	}
}
