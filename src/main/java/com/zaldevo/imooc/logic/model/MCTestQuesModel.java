/*
 * Parses one self-test question from JSON and passes it between components as a Parcelable.
 * fromJson, also reached through convert, fills this object and returns it, or returns null when
 * the input is null or cannot be parsed. A missing string becomes "" and a missing status becomes
 * 0. The options list is written as one Serializable ArrayList and cast back on read, so
 * writeToParcel and CREATOR must keep the same field order.
 */
package com.zaldevo.imooc.logic.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldevo.base.model.BaseModel;

/**
 * 自测试题：题型（danxuan、panduan、duoxuan）、题干、选项；查看答案时还有 status（1 为答对）、标准答案、解析和用户的答案
 */
public class MCTestQuesModel extends BaseModel implements Parcelable {

	public String id;
	public String questionNo;
	public String type;
	public String title;
	public int status;
	public String standardAnswer;
	public String analysis;
	/**
	 * The list starts empty and fromJson appends to it, so calling fromJson twice on one object
	 * duplicates the options.
	 */
	public ArrayList<AnsOption> options = new ArrayList<AnsOption>();
	/**
	 * Only fromJson sets this field and there is no setter, so a question built by hand has a null
	 * userAnswer.
	 */
	private String userAnswer;

	public MCTestQuesModel() {
	}

	public MCTestQuesModel fromJson(Object json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json.toString());
			id = obj.optString("id");
			questionNo = obj.optString("questionNo");
			type = obj.optString("type");
			title = obj.optString("title");
			status = obj.optInt("status");
			standardAnswer = obj.optString("standardAnswer");
			analysis = obj.optString("analysis");
			userAnswer = obj.optString("userAnswer");
			JSONArray array = obj.optJSONArray("options");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					// A non-object element makes getJSONObject throw, and the whole parse then
					// returns null.
					JSONObject item = array.getJSONObject(i);
					AnsOption option = new AnsOption();
					option.value = item.optString("value");
					option.text = item.optString("text");
					options.add(option);
				}
			}
			return this;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public BaseModel convert(Object value) {
		return fromJson(value);
	}

	@Override
	public String getId() {
		return id;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(questionNo);
		dest.writeString(type);
		dest.writeString(title);
		dest.writeInt(status);
		dest.writeString(standardAnswer);
		dest.writeString(analysis);
		dest.writeSerializable(options);
		dest.writeString(userAnswer);
	}

	public static final Parcelable.Creator<MCTestQuesModel> CREATOR = new Parcelable.Creator<MCTestQuesModel>() {

		@Override
		@SuppressWarnings("unchecked")
		public MCTestQuesModel createFromParcel(Parcel source) {
			MCTestQuesModel model = new MCTestQuesModel();
			model.id = source.readString();
			model.questionNo = source.readString();
			model.type = source.readString();
			model.title = source.readString();
			model.status = source.readInt();
			model.standardAnswer = source.readString();
			model.analysis = source.readString();
			// This unchecked cast is why the method suppresses warnings; it holds because
			// writeToParcel writes the options field, which is declared as ArrayList<AnsOption>.
			model.options = (ArrayList<AnsOption>) source.readSerializable();
			model.userAnswer = source.readString();
			return model;
		}

		@Override
		public MCTestQuesModel[] newArray(int size) {
			return new MCTestQuesModel[size];
		}
	};
}
