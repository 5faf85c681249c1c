/*
 * Shows the quiz result from the comma list of 1-based option positions passed as score: each
 * answer becomes a row with its question and chosen option text, and their sum picks a result.
 * Answer entries are split on QQ, each into a range key and a value on WW; the key holds an
 * inclusive low and high score, the value a title and description split on #. Restart opens step2
 * again, and the menu works as in step2.
 */
package com.talbevik.xiaochuankongzhi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class step3 extends Activity {

	// 问题
	private String[] questArr;
	// 选项
	private String[] optionArr;
	// 答案
	private String[] answerArr;

	private Button reBtn;
	private TextView resTv;
	private TextView desTv;

	// 定义一个布局
	private LayoutInflater mInflater;

	private View viewTag;

	private TextView rqTitle;
	private TextView rqTxt;
	private TextView rqAnswer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sstep3);
		myActivityManager.getInstance().addActivity(this);
		// 加载资源，数组拆分
		questArr = getString(R.string.questArr).split(",");
		optionArr = getString(R.string.optionArr).split("WW");
		answerArr = getString(R.string.answerArr).split("QQ");

		reBtn = (Button) findViewById(R.id.restartBt);
		resTv = (TextView) findViewById(R.id.resultTv);
		desTv = (TextView) findViewById(R.id.describeTv);

		Bundle bundle = this.getIntent().getExtras();
		// score must be present; its number of entries sets how many rows are built.
		String score = bundle.getString("score");
		HashMap<String, String> resultHm = new HashMap<String, String>();
		// Keys are trimmed range strings such as "10,20"; a repeated key keeps only the last
		// entry's value.
		for (int i = 0; i < answerArr.length; i++) {
			resultHm.put(answerArr[i].split("WW")[0].trim(), answerArr[i]
					.split("WW")[1].trim());
		}

		Iterator<Map.Entry<String, String>> entries = resultHm.entrySet().iterator();
		int rScore = 0;
		String[] scoreArr = score.split(",");
		LinearLayout historyList = (LinearLayout)findViewById(R.id.histroyList);
		this.mInflater = LayoutInflater.from(this);
		for (int i = 0; i < scoreArr.length; i++) {
			// Running total, e.g. "2,4,1" gives 7.
			rScore += Integer.parseInt(scoreArr[i]);
			viewTag = this.mInflater.inflate(R.layout.listitem, null);
			rqTitle = (TextView) viewTag.findViewById(R.id.rqTitle);
			rqTxt = (TextView) viewTag.findViewById(R.id.rqTxt);
			rqAnswer = (TextView) viewTag.findViewById(R.id.rqAnswer);
			rqTitle.setText(questArr[i]);
			// The stored position minus one indexes that question's option group, e.g. 3 shows its
			// third option.
			rqAnswer.setText(optionArr[i].split(",")[Integer.parseInt(scoreArr[i])-1]);
			viewTag.setTag(rqTitle);
			historyList.addView(viewTag);
		}

		// If several ranges hold rScore, the last one visited in HashMap order sets the text; if
		// none do, the views keep their layout text.
		while (entries.hasNext()) {
			Map.Entry<String, String> entry = entries.next();
			int startScore = Integer.parseInt(entry.getKey().split(",")[0]);
			int endScore = Integer.parseInt(entry.getKey().split(",")[1]);
			if (startScore <= rScore && endScore >= rScore) {
				String resultStr = entry.getValue().split("#")[0];
				String describeStr = entry.getValue().split("#")[1];
				resTv.setText(resultStr);
				desTv.setText(describeStr);
			}
		}

		// 设置按钮
		reBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new step2 starts at question one and raises the stored count again in its
				// onCreate.
				Intent toStep2 = new Intent(step3.this,step2.class);
				startActivity(toStep2);
			}

		});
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
		if (item.getItemId() == Menu.FIRST) {
			Intent toConfig = new Intent(this, config.class);
			startActivity(toConfig);
		} else if (item.getItemId() == Menu.FIRST + 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您确定要退出程序吗?")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									myActivityManager.getInstance().exit();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
		return true;
	}

}
