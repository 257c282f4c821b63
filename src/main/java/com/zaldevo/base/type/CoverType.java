package com.zaldevo.base.type;

/**
 * 封面类型
 */
public enum CoverType {
}
