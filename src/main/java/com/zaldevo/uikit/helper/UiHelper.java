package com.zaldevo.uikit.helper;

/**
 * 界面辅助对象。调用方只把它用作字段类型，没有用到成员。
 */
public class UiHelper {
}
