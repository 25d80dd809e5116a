package com.valnovia.scratch;

import android.app.Activity;
import android.content.Intent;

import com.valnovia.ValnoviaTest;
import com.zennolin.ecar.android.StartApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class ScratchTest extends ValnoviaTest {
	static String describe(Activity a) {
		return ReflectionHelpers.callStaticMethod(StartApp.class, "describe", ClassParameter.from(Activity.class, a));
	}

	@Test
	public void each() throws Exception {
		String[] cfg = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/tmp/g4screens.txt"))).trim().split(" ");
		if (cfg.length > 1) login("13800138000");
		for (String name : cfg[0].split(",")) {
			try {
				Intent intent = new Intent();
				String[] parts = name.split(":");
				for (int i = 1; i + 1 < parts.length; i += 2) intent.putExtra(parts[i], parts[i + 1]);
				intent.setClassName(RuntimeEnvironment.getApplication(), "com.valnovia.activity." + parts[0]);
				Activity a = start(Class.forName("com.valnovia.activity." + parts[0]).asSubclass(Activity.class), intent);
				System.out.println(describe(a));
			} catch (Throwable t) {
				System.out.println("!! " + name + ": " + t);
				t.printStackTrace(System.out);
			}
		}
	}
}
