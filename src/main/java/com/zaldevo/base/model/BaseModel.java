/*
 * Base class for models built from json. convert delegates to parseItem and getId delegates to
 * getLabel, so a subclass that overrides those two gets both behaviors.
 */
package com.zaldevo.base.model;

/**
 * 数据模型的基类：由服务器返回的 json 生成对象。
 * 需要序列化的子类自己实现 Serializable 或 Parcelable（两者都实现时 putExtra 会有歧义）
 */
public class BaseModel {

	/**
	 * 根据 json 生成对象，默认同 parseItem
	 */
	public BaseModel convert(Object value) {
		return parseItem(value);
	}

	/**
	 * 根据 json 生成对象，子类重写
	 */
	public BaseModel parseItem(Object value) {
		// Returns null unless a subclass overrides it.
		return null;
	}

	/**
	 * 对象的标识，默认同 getLabel
	 */
	public String getId() {
		return getLabel();
	}

	public String getLabel() {
		return null;
	}
}
