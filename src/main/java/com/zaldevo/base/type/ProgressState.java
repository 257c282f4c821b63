package com.zaldevo.base.type;

/**
 * 进度状态
 */
public enum ProgressState {
}
