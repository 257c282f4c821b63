/*
 * Serializable answer option with public fields and no behaviour.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

/**
 * 试题的选项：选项值（如 "A"）、文字和是否选中
 */
public class AnsOption implements Serializable {

	public String value;
	public String text;
	public boolean selected;
}
