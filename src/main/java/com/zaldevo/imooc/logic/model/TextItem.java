package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.BaseModel;

/**
 * 提供导读的文字内容
 */
public class TextItem extends BaseModel {

	private String text;

	public TextItem fromObject(Object obj) {
		TextItem result = null;
		return result;
	}

	@Override
	public String getId() {
		// The text itself serves as this item's id.
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public BaseModel convert(Object value) {

		return fromObject((Object) value);
	}

}
