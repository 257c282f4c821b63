package com.zaldevo.uikit.helper;

/**
 * 界面辅助对象。只被 NewLoginActivity 声明为字段，树里没有对它的调用。
 */
public class UiHelper {
}
