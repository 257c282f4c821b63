/*
 * Base-model wrapper for reading text: getId returns the text, and getLabel returns the separate
 * value field. Both conversion paths, convert and parseItem, end in methods that return null.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.BaseModel;

/**
 * 提供导读的文字内容
 */
public class TextItem extends BaseModel {

	private String text;

	private String value;

	public TextItem fromObject(Object obj) {
		return null;
	}

	@Override
	public String getId() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public BaseModel convert(Object value) {

		return fromObject(value);
	}

	@Override
	public BaseModel parseItem(Object json) {
		return parse(json);
	}

	public TextItem parse(Object data) {
		return null;
	}

	@Override
	public String getLabel() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
