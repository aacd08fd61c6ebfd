/*
 * A menu row built from a title string resource id and two icon resource ids, one for the normal
 * state and one for the selected state.
 */
package com.melvirio.mall.entity;

/**
 * 我的页面菜单项, 标题和图标为资源id
 */
public class UserMenu extends BaseEntity {

	private int titleId;
	private int icon;
	private int iconSelected;
	/**
	 * rightText has no setter, and the constructor leaves it null.
	 */
	private String rightText;

	public UserMenu(int titleId, int icon, int iconSelected) {
		this.titleId = titleId;
		this.icon = icon;
		this.iconSelected = iconSelected;
	}

	public int getTitleId() {
		return titleId;
	}

	public int getIcon() {
		return icon;
	}

	public int getIconSelected() {
		return iconSelected;
	}

	public String getRightText() {
		return rightText;
	}

}
