package com.zaldevo.base.types;

/**
 * 进度状态
 */
public enum ProgressState {
}
