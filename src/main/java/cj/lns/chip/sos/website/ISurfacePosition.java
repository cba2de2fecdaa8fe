/*
 * String constants naming the places where a component can be put on the desktop-like surface.
 * There are four window places prefixed "win." and a "desktop" place with four docked edges. There
 * is also a "toolbar" place with four window slots. Each child value repeats its parent's value as
 * a dotted prefix, so "toolbar.win.app" sits under "toolbar" and "desktop.left" under "desktop".
 * This lets a value be matched by prefix.
 */
package cj.lns.chip.sos.website;

/**
 * Fields of an interface are implicitly public static final, so each constant is a compile-time
 * string that every implementing class inherits, and code can compare it with plain string
 * equality.
 */
public interface ISurfacePosition {
	/**
	 * 服务工作台，如将芯片管理器放到此处则该组件位于开发者工作台上
	 */
	final static String POSITION_WIN_SERVICEWS = "win.servicews";
	/**
	 * 云港，用于放置应用商店组件
	 */
	final static String POSITION_WIN_CYBERPORT = "win.cyberport";
	/**
	 * 控制面板，用于放置个人操作类组件
	 */
	final static String POSITION_WIN_CONTROLPANEL = "win.controlpanel";
	/**
	 * 开始菜单，用于放置菜单组件
	 */
	final static String POSITION_WIN_MENU = "win.menu";
	/**
	 * 在桌面上
	 */
	final static String POSITION_DESKTOP="desktop";
	/**
	 * 桌面上左边停靠处
	 */
	final static String POSITION_DESKTOP_LEFT="desktop.left";
	/**
	 * 桌面右边停靠处
	 */
	final static String POSITION_DESKTOP_RIGHT="desktop.right";
	/**
	 * 桌面的顶端
	 */
	final static String POSITION_DESKTOP_TOP="desktop.top";
	/**
	 * 桌面下面的任务栏处
	 */
	final static String POSITION_DESKTOP_BOTTOM="desktop.bottom";
	//--------------------------------------以上为桌面的停靠区------------------------------------------------------
	/**
	 * 在每个Win上的工具条上
	 */
	final static String POSITION_TOOLBAR="toolbar";
	//--------------------------------------工具条上的以下四个停靠区------------------------------------------------------
	/**
	 * 工具条上指定为发布平台的win停靠位置
	 */
	final static String POSITION_TOOLBAR_WIN_PUBLISH="toolbar.win.publish";
	/**
	 * 工具条上指定为应用窗口的win停靠位置
	 */
	final static String POSITION_TOOLBAR_WIN_APP="toolbar.win.app";
	/**
	 * 工具条上指定为联系人的win停靠位置
	 */
	final static String POSITION_TOOLBAR_WIN_CONTACT="toolbar.win.contact";
	/**
	 * 工具条上指定为切换的win停靠位置
	 */
	final static String POSITION_TOOLBAR_WIN_SWITCH="toolbar.win.switch";
}
