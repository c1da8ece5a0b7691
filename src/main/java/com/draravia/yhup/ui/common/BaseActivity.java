/*
 * Registers every subclassed screen in the AppManager stack for its lifetime, and gives subclasses
 * a protected activity field that points to the screen from onCreate until onDestroy.
 */
package com.draravia.yhup.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.draravia.yhup.utils.AppManager;

/**
 * 所有界面的基类：创建时加入AppManager的界面栈，销毁时移出
 */
public class BaseActivity extends FragmentActivity {

	/** 当前界面，销毁后置空 */
	protected Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
		activity = null;
	}
}
