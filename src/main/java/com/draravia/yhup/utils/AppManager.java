/*
 * Keeps one static stack of live activities, filled and emptied by BaseActivity's lifecycle, and
 * can finish them all before killing the process.
 */
package com.draravia.yhup.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 界面栈管理：记录所有打开的界面，用于按名称关闭界面和退出应用
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		// The stack is static, so this instance only gives access to it; every caller shares the
		// same stack.
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 当前打开的所有界面
	 */
	public static Stack<Activity> getActivityStack() {
		return activityStack;
	}

	/**
	 * 界面入栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 界面出栈（界面销毁时）
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 退出应用：关闭所有界面并结束进程
	 */
	public void AppExit(Context context) {
		// Iterating over a copy means removals from the stack cannot disturb the loop.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
		Process.killProcess(Process.myPid());
	}
}
