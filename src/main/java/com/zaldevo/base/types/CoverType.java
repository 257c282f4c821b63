package com.zaldevo.base.types;

/**
 * 封面类型
 */
public enum CoverType {
}
