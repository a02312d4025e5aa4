package com.example.iland.common;

/**
 * 使用Fragment的界面的基类：与 BaseActivity 相同（加载中对话框）。
 */
public class BaseFragmentActivity extends BaseActivity {
}
