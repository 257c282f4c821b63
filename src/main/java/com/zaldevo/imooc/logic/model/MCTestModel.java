/*
 * Builds a self-test from server JSON and passes it between Android components as a Parcelable.
 * fromJson, also reached through convert, fills the fields of this same object and returns it, or
 * returns null when the input is null or cannot be parsed. The answers field never comes from
 * JSON; setAnswers sets it, and it travels only through the Parcel. writeToParcel and CREATOR
 * write and read the same fields in the same order, so a new field must go into both at the same
 * position.
 */
package com.zaldevo.imooc.logic.model;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldevo.base.model.BaseModel;

/**
 * 自测：试卷、班级、标题、剩余时间（毫秒，0 为不限时）、题型统计和提交的答案
 */
public class MCTestModel extends BaseModel implements Parcelable {

	private String id;
	private String paperId;
	private String classId;
	private String title;
	private long remainingTime;
	private MCTestInfo testInfo;
	private String answers;

	public MCTestModel() {
	}

	/**
	 * 根据json填充本对象；statisticMap 形如 {"DANXUAN":{"count":2,"score":10}}
	 */
	public MCTestModel fromJson(Object json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json.toString());
			id = obj.optString("id");
			paperId = obj.optString("paperId");
			classId = obj.optString("classId");
			title = obj.optString("title");
			// optLong gives 0 when remainingTime is missing, which reads as no time limit.
			remainingTime = obj.optLong("remainingTime");
			JSONObject map = obj.optJSONObject("statisticMap");
			// Without statisticMap, testInfo is left as it was, so on a fresh object it stays
			// null.
			if (map != null) {
				testInfo = new MCTestInfo();
				testInfo.statisticMap = new HashMap<String, MCTestStatisticInfo>();
				Iterator<String> keys = map.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// getJSONObject throws if a key's value is not an object, and the catch then
					// returns null even though the fields above are already set on this object.
					JSONObject item = map.getJSONObject(key);
					MCTestStatisticInfo info = new MCTestStatisticInfo();
					info.count = item.optInt("count");
					info.score = item.optInt("score");
					testInfo.statisticMap.put(key, info);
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

	public String getPaperId() {
		return paperId;
	}

	public String getClassId() {
		return classId;
	}

	public String getTitle() {
		return title;
	}

	public long getRemainingTime() {
		return remainingTime;
	}

	public MCTestInfo getTestInfo() {
		return testInfo;
	}

	public String getAnswers() {
		return answers;
	}

	public void setAnswers(String answers) {
		this.answers = answers;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(paperId);
		dest.writeString(classId);
		dest.writeString(title);
		dest.writeLong(remainingTime);
		// testInfo may be null; writeSerializable and readSerializable carry a null through
		// unchanged.
		dest.writeSerializable(testInfo);
		dest.writeString(answers);
	}

	public static final Parcelable.Creator<MCTestModel> CREATOR = new Parcelable.Creator<MCTestModel>() {

		@Override
		public MCTestModel createFromParcel(Parcel source) {
			MCTestModel model = new MCTestModel();
			model.id = source.readString();
			model.paperId = source.readString();
			model.classId = source.readString();
			model.title = source.readString();
			model.remainingTime = source.readLong();
			model.testInfo = (MCTestInfo) source.readSerializable();
			model.answers = source.readString();
			return model;
		}

		@Override
		public MCTestModel[] newArray(int size) {
			return new MCTestModel[size];
		}
	};
}
