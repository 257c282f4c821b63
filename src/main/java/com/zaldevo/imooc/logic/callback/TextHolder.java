package com.zaldevo.imooc.logic.callback;

/**
 * Holds a {@link String}
 */
public interface TextHolder {

	public String getText();

	/**
	 * TextLoadTask calls this on the UI thread with the text it loaded.
	 */
	public void setText(String value);

}
