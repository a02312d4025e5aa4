package com.example.iland.model;

import java.util.ArrayList;

/**
 * 侧边栏一级菜单：名称和它的二级菜单列表。
 */
public class FirstMenu {

	private String mName;
	private ArrayList<SecondMenu> mMenuList;

	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public ArrayList<SecondMenu> getMenuList() {
		return mMenuList;
	}
	public void setMenuList(ArrayList<SecondMenu> menuList) {
		this.mMenuList = menuList;
	}
}
