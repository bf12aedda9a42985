/*
 * Adds launch counting and the lookup of two action rows to AdActivity, so subclasses get both row
 * fields filled as soon as they set their layout.
 */
package com.jalralin.trimmer;

import android.os.Bundle;
import android.view.View;

import com.cddo.jalralin.trimmer.R;
import com.jalralin.trimmer.data.AppSettings;

/**
 * Counts launches, and binds the action rows: the normal one and the one shown while compressing.
 */
public class BaseActivity extends AdActivity {
	View normalActionView;
	View cancelActionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null bundle means a fresh start rather than a re-creation, so a rotation does not
		// count as another launch.
		if (savedInstanceState == null) {
			AppSettings.countLaunch(this);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// findViewById gives null when the layout lacks the id.
		normalActionView = findViewById(R.id.normal_action_layout);
		cancelActionView = findViewById(R.id.cancel_action_layout);
	}
}
