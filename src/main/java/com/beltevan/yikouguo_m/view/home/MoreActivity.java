/*
 * A More screen with one entry, which opens ModifyPwdActivity with a slide in from the right. The
 * title bar's left button closes the screen and the right button is hidden. Every finish call
 * plays the matching slide-out animation.
 */
package com.beltevan.yikouguo_m.view.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.tools.AnimationUtil;
import com.beltevan.yikouguo_m.view.BaseActivity;
import com.beltevan.yikouguo_m.view.ModifyPwdActivity;

/**
 * 更多：目前只有修改密码一项
 */
public class MoreActivity extends BaseActivity {

	@Override
	public void initHeaderBar() {
		((TextView) findViewById(R.id.bar_title)).setText(R.string.more_title);
		// The left bar button and the entry share this Activity's onClick, which tells them apart
		// by id.
		findViewById(R.id.bar_left_button).setOnClickListener(this);
		findViewById(R.id.bar_right_button).setVisibility(View.GONE);
	}

	@Override
	public void initWidget() {
		// The content layout is set before tv_modifypwd is looked up on the next line.
		setContentLayout(R.layout.activity_more);
		findViewById(R.id.tv_modifypwd).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_modifypwd:
			Intent intent = new Intent(MoreActivity.this, ModifyPwdActivity.class);
			AnimationUtil.startAnimation(MoreActivity.this, intent,
					R.anim.transalte_right_in, R.anim.keep);
			break;
		case R.id.bar_left_button:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the slide-out replaces the default close transition,
		// whichever path calls finish.
		AnimationUtil.finishAnimation(this, R.anim.transalte_left_in,
				R.anim.transalte_out_right);
	}
}
