/*
 * Integer status codes for user-side events, namely init, login, logout, account switching,
 * platform entry, music and game exit, plus an enum of six toolbar positions.
 */
package com.elberen.sdkPlugin;

/**
 * 用户状态码
 */
public class mmUserCode {
	public static final int UNDEFINE = -1;
	// 初始化
	public static final int InitSuccess = 0;
	public static final int InitFail = 1;
	// 登录
	public static final int LoginSuccess = 2;
	public static final int LoginCancal = 3;
	public static final int LoginFail = 4;
	// 注销
	public static final int LogoutSuccess = 5;
	public static final int LogoutFail = 6;
	// 切换用户
	public static final int UserSwitchSuccess = 7;
	public static final int UserSwitchFail = 8;
	// 打开平台
	public static final int EnterPlatform = 9;
	public static final int PlatformBack = 11;

	// 停音乐
	public static final int DisableMusic = 28;
	// 播放音乐
	public static final int EnableMusic = 27;

	// 游戏退出
	public static final int GameExit = 30;
	/**
	 * mmStoreInterface.exit sends GameExit when the player confirms and GameExitCancel when they
	 * cancel.
	 */
	public static final int GameExitCancel = 29;

	public enum ToolBarPlace {
		kToolBarTopLeft, kToolBarTopRight, kToolBarMidLeft, kToolBarMidRight, kToolBarBottomLeft, kToolBarBottomRight
	};
}
