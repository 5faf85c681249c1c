/*
 * Runs a quiz one question at a time from string resources, records the 1-based position of each
 * chosen option, and passes the joined answers on when the last question is answered. A click on
 * an option appends to scoreList, raises counter and posts tvAnimtion, which slides the question
 * out and only at the end rewrites the title, options and progress text from counter; the back
 * text reverses one step the same way. sliding() ignores clicks while a slide runs, so counter and
 * the screen stay in step. Each creation raises a stored count, and while it is at most 2 a worker
 * thread asks a remote handler for a count that can lift it to 3. Above 2, a connected device is
 * sent to advertise instead of step3.
 */
package com.talbevik.xiaochuankongzhi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class step2 extends Activity {
	// 问题内容
	private String[] questArr;
	// 选项内容
	private String[] optionArr;
	// 问题总数
	private int questTotalCount;
	// 问题标题
	private TextView questionTv;
	// 单选组
	private RadioGroup radioGr;
	// 每个选择多选项
	private List<RadioButton> rbList;
	// 下一个问题
	private String nextQuestion;
	// 上一个问题
	private TextView lastTv;
	// 当前问题
	private TextView currentTv;
	// 动画
	private Animation anim;
	// 选择的答案
	private List<Integer> scoreList = new ArrayList<Integer>();
	/**
	 * Index of the question on screen: a forward click adds one answer and raises it, and a back
	 * click lowers it and removes the answer at the new index, which is the last, so it tracks
	 * scoreList.size().
	 */
	private int counter = 0;
	/**
	 * Count read from the "click" preference and raised by one on each creation; above 2 it skips
	 * the remote query and picks advertise once the quiz ends.
	 */
	private int clickCount = 0;
	// 共享变量
	private SharedPreferences sharedPrefs;
	private String clickStr;
	private int cScore = 0;

	Handler handler = new Handler();

	/**
	 * Slides the question left over 300 ms; the content swap waits for onAnimationEnd so the old
	 * text is what moves out.
	 */
	Runnable tvAnimtion = new Runnable() {
		@Override
		public void run() {
			TranslateAnimation ta = new TranslateAnimation(0, -questionTv.getWidth(), 0, 0);
			ta.setDuration(300);
			ta.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation anim) {
				}

				@Override
				public void onAnimationRepeat(Animation anim) {
				}

				@Override
				public void onAnimationEnd(Animation anim) {
					// Back text is shown after any slide but hidden again on the first question,
					// so no back step is offered from there.
					if (lastTv.getVisibility() == View.INVISIBLE) {
						lastTv.setVisibility(View.VISIBLE);
					}
					if (counter == 0) {
						lastTv.setVisibility(View.INVISIBLE);
					}
					questionTv.setText(nextQuestion);
					// Button i takes the i-th comma piece of the current group, so each group
					// needs at least as many pieces as buttons built from group 0.
					for (int i = 0; i < rbList.size(); i++) {
						rbList.get(i).setChecked(false);
						rbList.get(i).setText(
								optionArr[counter].split(",")[i]);
					}
					currentTv.setText("当前第" + (counter + 1) + "题,共"
							+ questTotalCount + "题");
				}

			});
			questionTv.startAnimation(ta);
		}

	};

	// 获取数组
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sstep2);
		myActivityManager.getInstance().addActivity(this);

		// 加载资源，数组拆分
		questArr = getString(R.string.questArr).split(",");
		// One option group per question, groups split on WW and options on commas; questions are
		// split on commas, so a question text cannot hold one.
		optionArr = getString(R.string.optionArr).split("WW");

		// 加载内容
		questionTv = (TextView) findViewById(R.id.qtitle);
		questionTv.setText(questArr[0]);

		radioGr = (RadioGroup) findViewById(R.id.opradiogroup);
		rbList = new ArrayList<RadioButton>();
		// Buttons are built once from the first group's option count and relabelled for every
		// later question.
		for (int i = 0; i < optionArr[0].split(",").length; i++) {
			RadioButton radiobtn = new RadioButton(this);
			radiobtn.setText(optionArr[0].split(",")[i]);
			radiobtn.setTextColor(Color.parseColor("#333333"));
			this.cScore = i;
			// 添加单击事件
			radiobtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click during a slide is dropped; otherwise counter would run ahead of the
					// shown text and an answer could land on the wrong question.
					if (sliding()) {
						return;
					}
					if (counter < questArr.length) {
						counter += 1;
						// Stores the button's position in the group plus one, e.g. the third
						// option gives 3; step3 sums these and uses them to find the option text
						// again.
						scoreList.add(radioGr.indexOfChild(v) + 1);
						// After the last answer counter equals the question count, so the quiz
						// ends instead of sliding to a question that does not exist.
						if (counter == questArr.length) {
							intoNext();
						} else {
							nextQuestion = questArr[counter];
							handler.post(tvAnimtion);
						}

					}
				}
			});
			rbList.add(radiobtn);
			radioGr.addView(radiobtn);
		}
		// 动画定义
		anim = AnimationUtils.loadAnimation(this, R.anim.translate);
		// 上一题
		lastTv = (TextView) findViewById(R.id.lastquestion);
		currentTv = (TextView) findViewById(R.id.currentQ);
		questTotalCount = questArr.length;
		currentTv.setText("当前第1题,共" + questTotalCount + "题");

		// 广告点击次数
		getClickCountForAd();

		lastTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sliding()) {
					return;
				}
				// Lowers counter first so remove(counter) deletes the newest answer, e.g. answers
				// [2,4] take counter from 2 to 1 and drop the 4.
				counter -= 1;
				scoreList.remove(counter);
				nextQuestion = questArr[counter];
				handler.post(tvAnimtion);
			}
		});

		// The remote query runs only while the stored count is at most 2.
		if (clickCount <= 2) {
			new Thread(clickAddRun).start();
		}
	}

	/**
	 * Runs on a worker thread: a numeric reply above 15 sets clickCount to 3 and saves it, so
	 * later creations skip the query and finished quizzes can go to advertise.
	 */
	Runnable clickAddRun = new Runnable() {

		@Override
		public void run() {
			String market = getString(R.string.market);
			String uStr = "http://appstats.example/tuangou/handler.php?fnName=addcount&appname=xiaochuankongzhi&market="
					+ market;
			String uReturnStr = "";
			if (clickCount <= 2) {
				uReturnStr = getDataFromURL(uStr);
				if (uReturnStr != "") {
					try {
						// An empty or non-numeric reply changes nothing; the parse failure is
						// caught and ignored.
						int count = Integer.parseInt(uReturnStr);
						if (count > 15) {
							clickCount = 3;
							sharedPrefs = getSharedPreferences("config",
									Context.MODE_PRIVATE);
							sharedPrefs.edit()
									.putString("click",
											String.valueOf(clickCount))
									.commit();
						}
					} catch (Exception er) {

					}

				}

			}

		}

	};

	/** True while the question slide runs: the question shown is not yet the one at counter. */
	private boolean sliding() {
		Animation slide = questionTv.getAnimation();
		return slide != null && !slide.hasEnded();
	}

	// 跳转至下一页
	private void intoNext() {
		// 判断是否使用wifi
		Intent intent;
		ConnectivityManager cMgr = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = cMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Advertise is chosen only when wifi or mobile data is connected and clickCount is above
		// 2; with no connection step3 follows.
		if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
			if (clickCount > 2) {
				intent = new Intent(this, advertise.class);
			} else {
				intent = new Intent(this, step3.class);
			}
		} else {
			NetworkInfo mobileNetworkInfo = cMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) {
				if (clickCount > 2) {
					intent = new Intent(this, advertise.class);
				} else {
					intent = new Intent(this, step3.class);
				}
			} else {
				intent = new Intent(this, step3.class);
			}
		}

		Bundle bundle = new Bundle();
		// Answers go out as a comma string such as "2,4,1" under the key score, which step3 reads
		// back.
		bundle.putString("score", listToString(scoreList));
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);

	}

	/**
	 * 将数组转换成字符串
	 */
	private String listToString(List<Integer> objList) {
		String resultStr = "";
		for (int sl : objList) {
			resultStr += String.valueOf(sl) + ",";
		}
		// Cuts the trailing comma; an empty list leaves an empty string.
		if (resultStr.length() > 0) {
			resultStr = resultStr.substring(0, resultStr.length() - 1);
		}
		return resultStr;
	}

	/**
	 * 取得广告点击次数
	 */
	private void getClickCountForAd() {
		// A missing value counts as 0, then one is added and committed, so the first creation
		// stores 1 and the third reaches 3.
		sharedPrefs = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		clickStr = sharedPrefs.getString("click", "");
		if (clickStr == "" || clickStr == null) {
			clickStr = "0";
		}
		clickCount = Integer.valueOf(clickStr);
		clickCount += 1;
		clickStr = String.valueOf(clickCount);
		sharedPrefs.edit().putString("click", clickStr).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, Menu.FIRST, 1, "设置");
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, "退出");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids match those added in onCreateOptionsMenu: FIRST opens config, FIRST + 1 asks before
		// closing every activity via myActivityManager.
		if (item.getItemId() == Menu.FIRST) {
			Intent toConfig = new Intent(this, config.class);
			startActivity(toConfig);
		} else if (item.getItemId() == Menu.FIRST + 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您确定要退出程序吗?").setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									myActivityManager.getInstance().exit();
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		return true;
	}

	/**
	 * 取得URL内容
	 */
	public String getDataFromURL(String urlString) {
		// Lines are joined without separators; on a malformed URL or I/O failure the trace is
		// printed and whatever was read, possibly nothing, is returned.
		StringBuilder sb = new StringBuilder();
		try {
			URLConnection uc = new URL(urlString).openConnection();
			InputStreamReader isr = new InputStreamReader(uc.getInputStream(),
					"utf-8");
			try (BufferedReader br = new BufferedReader(isr)) {
				String curLine = br.readLine();
				while (curLine != null) {
					sb.append(curLine);
					curLine = br.readLine();
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

}
