package com.zaldevo.imooc.logic.callback;

import android.os.AsyncTask;

/**
 * Loads a {@link String} from a {@link TextHolder} in the background and hands it back to the holder.
 */
public class TextLoadTask extends AsyncTask<Integer, Void, String> {

	private TextHolder source;

	public TextLoadTask(TextHolder source) {
		super();
		this.source = source;
	}

	/**
	 * Leaves source null, so loadText and deliverText throw unless a subclass overrides them.
	 */
	public TextLoadTask() {
		super();
	}

	@Override
	protected String doInBackground(Integer... params) {
		return loadText(params);
	}

	protected String loadText(Integer... params) {
		return source.getText();
	}

	@Override
	protected void onPostExecute(String result) {
		deliverText(result);
	};

	/**
	 * Runs on the UI thread with the value loadText returned.
	 */
	protected void deliverText(String value) {
		source.setText(value);
		super.onPostExecute(value);
	}
}
