package com.zaldevo.base.model;

import java.io.Serializable;

/**
 * 回复所带的附加数据，由各业务的子类承载具体内容
 */
public class ExtraInfo implements Serializable {
}
