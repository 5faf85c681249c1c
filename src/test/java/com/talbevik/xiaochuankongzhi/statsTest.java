/*
 * Checks how the quiz reacts to the stats server's run count, read back from the click value in
 * the app's config preferences; the JDK proxy properties send the app's http calls to a local
 * port.
 */
package com.talbevik.xiaochuankongzhi;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class statsTest {

	static String click() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).getString("click", "");
	}

	/** Points the app's http calls at 127.0.0.1 on a free port, as the README does, and returns the port. */
	static int proxy() throws IOException {
		// Port 0 lets the system pick a free port; the socket closes on leaving the block so the
		// stats program can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
			return s.getLocalPort();
		}
	}

	@After
	public void noProxy() {
		// Clearing keeps the proxy away from later tests in the same JVM.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void runPastFifteenLeadsToAd() throws Exception {
		int port = proxy();
		Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/appstats.java", String.valueOf(port))
				.inheritIO().start();
		try {
			String url = "http://127.0.0.1:" + port + "/tuangou/handler.php?fnName=addcount&appname=xiaochuankongzhi&market="
					+ RuntimeEnvironment.getApplication().getString(R.string.market);
			// Each answered request raises the server's count by one, so polling until it reads 16
			// pushes it past fifteen; an IOException means nothing listens yet.
			for (int count = 0, tries = 0; count < 16; tries++) {
				assertTrue(tries < 300);
				try (Scanner in = new Scanner(new URL(url).openStream())) {
					count = in.nextInt();
				} catch (IOException notUpYet) {
					Thread.sleep(100);
				}
			}
			Activity a = quizTest.start();
			for (int tries = 0; !click().equals("3"); tries++) {
				assertTrue(tries < 100);
				Thread.sleep(100);
			}
			assertEquals(advertise.class.getName(), quizTest.finishRun(a).getComponent().getClassName());
		} finally {
			stub.destroy();
		}
	}

	@Test
	public void unreachableServerKeepsLocalCount() throws Exception {
		proxy();
		step2 a = (step2) quizTest.start();
		// With nothing listening the report fails, yet the local count still goes from empty to 1
		// and the run ends on the result.
		a.clickAddRun.run();
		assertEquals("1", click());
		assertEquals(step3.class.getName(), quizTest.finishRun(a).getComponent().getClassName());
	}
}
