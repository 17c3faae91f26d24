/*
 * start must run first: it builds a set-up ActivityGroup whose content is an EBrowserView, and
 * creates the plug-in on both. call finds a public UexChat method by name that takes one String
 * array, invokes it and settles. main runs this class's test with JUnitCore and exits 0 only on
 * success.
 */
package com.cyvotec.qyxt.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zywx.wbpalmstar.engine.EBrowserView;

// The example host: does the engine's part under Robolectric. Each line read, uexChat.method('a','b',…),
// is called on the plug-in, and every callback it sends is printed.
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	public ActivityGroup window;
	public EBrowserView view;
	public UexChat uexChat;
	public Activity started;

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(ExampleHost.class).wasSuccessful() ? 0 : 1);
	}

	public void start() {
		window = Robolectric.buildActivity(ActivityGroup.class).setup().get();
		view = new EBrowserView(window);
		window.setContentView(view);
		uexChat = new UexChat(window, view);
	}

	public void call(String method, String... args) throws Exception {
		// The array is cast to Object so invoke passes it as the single String[] argument rather
		// than spreading it as varargs.
		UexChat.class.getMethod(method, String[].class).invoke(uexChat, (Object) args);
		settle();
	}

	// runs the main looper until the plug-in's threads end, and starts the activities it asked for
	public void settle() throws Exception {
		// Threads count as the plug-in's while they are named Thread-something, the default name
		// of an unnamed new Thread. The loop idles, checks them and sleeps 10 ms until none is
		// alive.
		boolean running = true;
		while (running) {
			shadowOf(Looper.getMainLooper()).idle();
			running = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				running |= thread.getName().startsWith("Thread-") && thread.isAlive();
			}
			Thread.sleep(running ? 10 : 0);
		}
		Intent next;
		// Each started intent is built and set up as an activity; started keeps only the last.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			started = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		// A final idle runs what those activities posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void run() throws Exception {
		start();
		// A trailing semicolon is optional and arguments are single-quoted without inner quotes,
		// so uexChat.login('a','b') calls login with [a, b]; other lines are skipped.
		Pattern line = Pattern.compile("uexChat\\.(\\w+)\\((.*)\\);?");
		Pattern arg = Pattern.compile("'([^']*)'");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		int printed = 0;
		for (String text; (text = in.readLine()) != null;) {
			Matcher m = line.matcher(text.trim());
			if (!m.matches()) {
				continue;
			}
			List<String> args = new ArrayList<String>();
			for (Matcher a = arg.matcher(m.group(2)); a.find();) {
				args.add(a.group(1));
			}
			System.out.println("> " + text.trim());
			call(m.group(1), args.toArray(new String[0]));
			// printed counts the scripts already output, so each line prints only the callbacks
			// its call added.
			while (printed < view.scripts.size()) {
				System.out.println(view.scripts.get(printed++));
			}
		}
	}
}
