/*
 * Drives the quiz app's screens under Robolectric by tapping radio buttons and menu items, then
 * checks the question text, the counter, the back button and the intent that each answer starts.
 * Started intents are read one at a time from the activity's shadow, so a null means nothing new
 * was launched. The result and ad screens are built straight from intents carrying a
 * comma-separated score of one-based option numbers.
 */
package com.talbevik.xiaochuankongzhi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class quizTest {

	/** Starts the activity that the manifest names as launcher, as the host does. */
	static Activity start() throws Exception {
		// Resolving the launcher through the package manager makes the test follow whatever the
		// manifest declares; setup() then runs create, start and resume so the views exist.
		Context c = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(c.getPackageName());
		String name = c.getPackageManager().resolveActivity(main, 0).activityInfo.name;
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks and lets the main looper run what the click posted, the slide animation included. */
	static void tap(View v) {
		v.performClick();
		// The main looper is paused in Robolectric, so idling it one second of virtual time runs
		// delayed posts such as the animation before the caller reads the next question.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void answer(Activity a, int option) {
		// Options are one-based: answer(a, 3) taps child index 2 of the radio group.
		tap(((RadioGroup) a.findViewById(R.id.opradiogroup)).getChildAt(option - 1));
	}

	/** Answers every question with the first option and returns the screen that the last answer starts. */
	static Intent finishRun(Activity a) {
		for (int q = 0; q < 4; q++) {
			answer(a, 1);
		}
		return next(a);
	}

	static Intent next(Activity a) {
		// Each call removes the intent it returns from the shadow's queue, so a second call
		// returns null unless another screen was started in between.
		return shadowOf(a).getNextStartedActivity();
	}

	static Activity result(String score) {
		// The score extra lists each chosen option, in question order, separated by commas.
		return Robolectric.buildActivity(step3.class, new Intent().putExtra("score", score)).setup().get();
	}

	@Test
	public void startShowsFirstQuestion() throws Exception {
		Activity a = start();
		assertTrue(a instanceof step2);
		assertEquals("出门前你会做什么？", text(a, R.id.qtitle));
		RadioGroup g = a.findViewById(R.id.opradiogroup);
		assertEquals(3, g.getChildCount());
		assertEquals("列好清单", ((TextView) g.getChildAt(2)).getText());
		assertEquals("当前第1题,共4题", text(a, R.id.currentQ));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.lastquestion).getVisibility());
		// Prints the question and its options on one line for reading in the test output; it
		// asserts nothing.
		StringBuilder screen = new StringBuilder(text(a, R.id.qtitle));
		for (int i = 0; i < g.getChildCount(); i++) {
			screen.append(" ○").append(((TextView) g.getChildAt(i)).getText());
		}
		System.out.println(screen.append(" ").append(text(a, R.id.currentQ)));
	}

	@Test
	public void answerShowsNextQuestion() throws Exception {
		Activity a = start();
		answer(a, 2);
		assertEquals("朋友聚会由谁安排？", text(a, R.id.qtitle));
		assertEquals("我来安排", ((TextView) ((RadioGroup) a.findViewById(R.id.opradiogroup)).getChildAt(2)).getText());
		assertEquals("当前第2题,共4题", text(a, R.id.currentQ));
		// The back button appears from the second question on.
		assertEquals(View.VISIBLE, a.findViewById(R.id.lastquestion).getVisibility());
	}

	@Test
	public void backDropsAnswerAndFinishPassesScore() throws Exception {
		Activity a = start();
		answer(a, 1);
		// Back drops the answer of 1, so the later answers 3, 1, 2, 3 make up the whole score.
		tap(a.findViewById(R.id.lastquestion));
		assertEquals("出门前你会做什么？", text(a, R.id.qtitle));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.lastquestion).getVisibility());
		answer(a, 3);
		answer(a, 1);
		answer(a, 2);
		assertNull(next(a));
		answer(a, 3);
		Intent i = next(a);
		assertEquals(step3.class.getName(), i.getComponent().getClassName());
		assertEquals("3,1,2,3", i.getStringExtra("score"));
		answer(a, 1);
		assertNull(next(a));
	}

	@Test
	public void resultListsAnswersAndRange() {
		Activity r = result("3,1,2,3");
		LinearLayout list = r.findViewById(R.id.histroyList);
		// There is one row per entry of the four-entry score; row 1 shows the second question with
		// the text of option 1, its recorded answer.
		assertEquals(4, list.getChildCount());
		assertEquals("朋友聚会由谁安排？", ((TextView) list.getChildAt(1).findViewById(R.id.rqTitle)).getText());
		assertEquals("随便谁都行", ((TextView) list.getChildAt(1).findViewById(R.id.rqAnswer)).getText());
		assertEquals("平衡型", text(r, R.id.resultTv));
		assertEquals("你懂得掌控，也愿意放手。", text(r, R.id.describeTv));
		r.findViewById(R.id.restartBt).performClick();
		assertEquals(step2.class.getName(), next(r).getComponent().getClassName());
	}

	@Test
	public void thirdRunOnlineShowsAdThenResult() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the value is stored before the quiz screen starts;
		// with the default connected network the run ends on the ad screen, whose button forwards
		// the same extras.
		c.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("click", "2").commit();
		Intent i = finishRun(start());
		assertEquals(advertise.class.getName(), i.getComponent().getClassName());
		Activity ad = Robolectric.buildActivity(advertise.class, i).setup().get();
		ad.findViewById(R.id.resultBt).performClick();
		i = next(ad);
		assertEquals(step3.class.getName(), i.getComponent().getClassName());
		assertEquals("1,1,1,1", i.getStringExtra("score"));
	}

	@Test
	public void thirdRunOfflineShowsResult() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("click", "2").commit();
		// A disconnected mobile network sends the run straight to the result.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
		assertEquals(step3.class.getName(), finishRun(start()).getComponent().getClassName());
		// A device without a mobile radio has no mobile network info at all.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// A null mobile network info must also lead to the result rather than fail.
		assertEquals(step3.class.getName(), finishRun(start()).getComponent().getClassName());
	}

	@Test
	public void settingsOpensFromQuizAndResult() throws Exception {
		for (Activity a : new Activity[] { start(), result("1,1,1,1") }) {
			// The first menu item opens settings on both the quiz and the result screen.
			shadowOf(a).clickMenuItem(Menu.FIRST);
			Intent i = next(a);
			assertEquals(config.class.getName(), i.getComponent().getClassName());
			ViewGroup content = Robolectric.buildActivity(config.class, i).setup().get().findViewById(android.R.id.content);
			assertEquals("设置", ((TextView) content.getChildAt(0)).getText());
		}
	}

	@Test
	public void exitAsksAndFinishesEveryScreen() throws Exception {
		Activity a = start();
		Activity r = result("1,1,1,1");
		// The second menu item asks before exiting; declining leaves both screens running.
		shadowOf(r).clickMenuItem(Menu.FIRST + 1);
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(a.isFinishing() || r.isFinishing());
		shadowOf(a).clickMenuItem(Menu.FIRST + 1);
		// Confirming finishes both screens, each registered with myActivityManager, even though
		// the dialog came from only one of them.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(a.isFinishing() && r.isFinishing());
	}
}
