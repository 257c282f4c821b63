/*
 * Models one resource inside a course, such as a video or reading item, and builds it from server
 * JSON. fromJson, also reached through convert, reads id, title, type, link, note and status. The
 * type decides how the link becomes contentUrl and resourceUrl and whether playback progress is
 * filled. The package-private parsers map server strings and codes onto the enums and return
 * defaults for unknown input. fromJson creates a new instance instead of filling the receiver, so
 * callers must use its return value. Aliases such as getName, setUrl and getMediaType forward to
 * the title, URL and type fields.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.zaldevo.base.define.Constants.ContentType;
import com.zaldevo.base.model.BaseModel;
import com.zaldevo.base.time.TimeSpan;
import com.zaldevo.base.time.TimeStamp;
import com.zaldevo.imooc.logic.util.UrlRegistry;

/**
 * 课程中包含的资源或内容，包括视频或导读
 */
public class CourseItem extends BaseModel implements Serializable {

	private int index;
	private int count;
	/**
	 * fromJson sets this to 1 for videos; other items keep 0.
	 */
	private long duration;
	/**
	 * For videos, the server time in seconds converted to milliseconds; getMedia returns this same
	 * value.
	 */
	private TimeSpan progress;
	private String id;
	/**
	 * fromJson never sets this; focusFromCode maps an int onto it.
	 */
	private CourseFocus state;
	private TimeStamp accessTime;
	private long lastPosition;
	/**
	 * Set from dividedLink for every type; resourceUrl gets the same value only for non-video
	 * items.
	 */
	private String contentUrl;
	private String title;
	/**
	 * fromJson sets a zero span for videos and leaves it null for other types.
	 */
	private TimeSpan totalTime;
	private int position;
	private String resourceUrl;
	private SectionStatus status;
	/**
	 * Null when the server type is absent or not recognised.
	 */
	private ContentType itemType;
	private String description;
	/**
	 * fromJson gives this the same parsed value as status.
	 */
	private SectionStatus lastStatus;
	/**
	 * fromJson fills it with the same text as title.
	 */
	private String displayTitle;// 显示用标题
	private String note;
	private String courseId;
	private String chapterId;
	private int chapterIndex;
	private int sectionIndex;
	private int downloadState;
	private long fileSize;

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * 课程焦点状态
	 */
	public enum CourseFocus {
		MC_COURSE_FOCUSED, MC_COURSE_UNFOCUSED
	}

	/**
	 * 资源状态
	 */
	public enum SectionStatus {
		/**
		 * The code values run 0 to 3 in declaration order, so each matches the constant's
		 * ordinal().
		 */
		MC_SECTION_UNPLAY("MC_SECTION_UNPLAY", 0), // 未播放
		MC_SECTION_PLAYING("MC_SECTION_PLAYING", 1), // 正在播放
		MC_SECTION_PLAYED("MC_SECTION_PLAYED", 2), // 播放中断
		MC_SECTION_FINISH("MC_SECTION_FINISH", 3); // 播放完成

		SectionStatus(String name, int code) {
			this.label = name;
			this.code = code;
		}

		private String label;
		private int code;

		public int getCode() {
			return code;
		}

	}

	/**
	 * 根据数字获取对应的课程属性状态
	 * 
	 * @param code
	 *            参数为1或其他
	 * @return CourseFocus 对应状态，1为收藏
	 */
	CourseFocus focusFromCode(int code) {
		// Only 1 means focused; 0, negatives and any other number give unfocused.
		CourseFocus result = CourseFocus.MC_COURSE_UNFOCUSED;
		if (code == 1)
			result = CourseFocus.MC_COURSE_FOCUSED;
		return result;
	}

	/**
	 * 根据命名获取对应的资源状态
	 * 
	 * @param str
	 *            可选参数untouch，incomplete，completed，其他
	 * @return SectionStatus 返回对应的资源状态
	 */
	SectionStatus parseSectionStatus(String str) {
		// Unknown strings and null fall back to unplayed, and no server string maps to
		// MC_SECTION_PLAYING.
		SectionStatus result = SectionStatus.MC_SECTION_UNPLAY;
		if ("untouch".equals(str)) {
			result = SectionStatus.MC_SECTION_UNPLAY;
		} else if ("incomplete".equals(str)) {
			result = SectionStatus.MC_SECTION_PLAYED;
		} else if ("completed".equals(str)) {
			result = SectionStatus.MC_SECTION_FINISH;
		}
		return result;
	}

	/**
	 * 根据string获取对应的内容类型
	 * 
	 * @param str
	 *            如 video text doc resource courseware homework topic
	 *            test link
	 * @return ContentType 返回对应的内容类型
	 * @see ContentType
	 */
	ContentType parseItemType(String str) {
		// Returns null for null or unrecognised strings, so callers must allow a null type.
		ContentType result = null;
		if ("video".equals(str)) {
			result = ContentType.MC_VIDEO_TYPE;
		} else if ("text".equals(str)) {
			result = ContentType.MC_PROGRAMME_TYPE;
		} else if ("doc".equals(str)) {
			result = ContentType.MC_DOC_TYPE;
		} else if ("resource".equals(str)) {
			result = ContentType.MC_RESOURCE_TYPE;
		} else if ("courseware".equals(str)) {
			result = ContentType.MC_COURSEWARE_TYPE;
		} else if ("homework".equals(str)) {
			result = ContentType.MC_HOMEWORK_TYPE;
		} else if ("topic".equals(str)) {
			result = ContentType.MC_TOPIC_TYPE;
		} else if ("test".equals(str)) {
			result = ContentType.MC_EVALUATION_TYPE;
		} else if ("link".equals(str)) {
			result = ContentType.MC_LINK_TYPE;
		}
		return result;
	}

	public int getIndex() {
		return index;
	}

	public int getCount() {
		return count;
	}

	public long getDuration() {
		return duration;
	}

	public TimeSpan getProgress() {
		return progress;
	}

	public CourseFocus getState() {
		return state;
	}

	public TimeStamp getAccessTime() {
		return accessTime;
	}

	public long getLastPosition() {
		return lastPosition;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	/**
	 * 获取资源标题名称
	 * 
	 * @return String 返回资源名称
	 */
	public String getTitle() {
		return title;
	}

	public TimeSpan getTotalTime() {
		return totalTime;
	}

	public int getPosition() {
		return position;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public SectionStatus getStatus() {
		return status;
	}

	public ContentType getItemType() {
		return itemType;
	}

	/**
	 * 根据json生产  object
	 */
	public CourseItem fromJson(Object json) {
		// Returns null for null input or unparsable text. If a later step throws, the item comes
		// back partly filled, because it is created before the fields are read.
		CourseItem partItem = null;
		if (json != null) {
			try {
				// Accepts any object whose toString is JSON object text, such as a String or a
				// JSONObject.
				JSONObject obj = new JSONObject(json.toString());
				partItem = new CourseItem();
				if (obj.has("id")) {
					partItem.setId(obj.getString("id"));
				}
				if (obj.has("title")) {
					partItem.setTitle(obj.getString("title"));
						partItem.setDisplayTitle(obj.getString("title")
								);
				}

				if (obj.has("type")) {
					// The type must be parsed before dividedLink, because the link handling and
					// the later steps branch on it.
					partItem.setItemType(parseItemType(obj.getString("type")));
				}

				if (obj.has("dividedLink")) {
					String addr = obj.getString("dividedLink");
					if (partItem.getItemType() == ContentType.MC_VIDEO_TYPE) {
						// Videos lose one leading slash, and only .mp4 paths without "http:" or
						// "https:" get the host prefix: "/v/a.mp4" becomes hostUri + "v/a.mp4".
						// Videos never get a resourceUrl.
						if (addr.startsWith("/")) {
							addr = addr.substring(1, addr.length());
						}
						if (addr.endsWith(".mp4")
								&& !addr.startsWith("http:") && !addr.startsWith("https:")) {
							addr = UrlRegistry.getInstance().hostUri
									+ addr;
						}
						partItem.setContentUrl(addr);
					} else {
						// Non-video relative links get the host prefix without slash trimming, so
						// "doc/a.pdf" becomes hostUri + "doc/a.pdf".
						if (!addr.startsWith("http:") && !addr.startsWith("https:")) {
							addr = UrlRegistry.getInstance().hostUri + addr;
						} else {
							// Absolute links on one specific host get an extra path segment
							// inserted after the host.
							if (addr.contains("http://www.elearn.example")) {
								addr = addr.replace("http://www.elearn.example",
										"http://www.elearn.example/learning");
							}
						}
						partItem.setContentUrl(addr);
						partItem.setResourceUrl(addr);
					}
				}
				if (obj.has("note")&&!obj.isNull("note")) {
					partItem.setNote(obj.getString("note"));
				}
				// 课件类型的资源使用固定的地址
				if (partItem.getItemType() == ContentType.MC_COURSEWARE_TYPE) {
					// This runs after dividedLink, so the fixed addresses override any link for
					// courseware. A courseware item with no title throws here, and the catch
					// returns it without a status.
					if (partItem.getTitle().contains("FLASH")) {
						partItem.setContentUrl(
								"http://lms.elearn.example/demo/CourseWareNoThumb/");
					} else {
						partItem.setContentUrl(
								"http://lms.elearn.example/demo/CourseWare/");
					}

				}

				// optString gives empty text for a missing status, which parses as unplayed.
				partItem.setStatus(
						parseSectionStatus(obj.optString("status")));
				partItem.setLastStatus(partItem.getStatus());
				if (partItem.getItemType() == ContentType.MC_VIDEO_TYPE) {

					long progress = 0;
					if (obj.has("time")) {
						// Converts seconds to milliseconds, so a time of 90 gives 90000 ms.
						progress = obj.getInt("time") * 1000;
					}
					partItem.setProgress(TimeSpan.ofMillis(progress));
					partItem.setTotalTime(TimeSpan.ofMillis(0L));
					partItem.setDuration(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return partItem;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setProgress(TimeSpan progress) {
		this.progress = progress;
	}
	
	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setState(CourseFocus state) {
		this.state = state;
	}

	public void setAccessTime(TimeStamp accessTime) {
		this.accessTime = accessTime;
	}

	public void setLastPosition(long lastPosition) {
		this.lastPosition = lastPosition;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	/**
	 * 设置资源标题名称
	 * 
	 * @param title
	 *            设置的资源名称
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotalTime(TimeSpan totalTime) {
		this.totalTime = totalTime;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

	public void setStatus(SectionStatus status) {
		this.status = status;
	}

	public void setItemType(ContentType itemType) {
		this.itemType = itemType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public BaseModel convert(Object value) {

		// Bridges the base-class conversion to fromJson; the receiver's own fields are left
		// untouched.
		return fromJson(value);
	}

	public SectionStatus getLastStatus() {
		return lastStatus;
	}

	public void setLastStatus(SectionStatus lastStatus) {
		this.lastStatus = lastStatus;
	}

	public String getDisplayTitle() {
		return displayTitle;
	}

	public void setDisplayTitle(String displayTitle) {
		this.displayTitle = displayTitle;
	}

	/**
	 * name is an alias for title, and setName writes the same field.
	 */
	public String getName() {
		return getTitle();
	}

	public void setName(String name) {
		setTitle(name);
	}

	public void setUrl(String url) {
		setContentUrl(url);
	}

	public ContentType getMediaType() {
		return getItemType();
	}

	public void setType(ContentType type) {
		setItemType(type);
	}

	/**
	 * 视频时长，同 getProgress
	 */
	public TimeSpan getMedia() {
		return getProgress();
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public int getSectionIndex() {
		return sectionIndex;
	}

	public void setSectionIndex(int sectionIndex) {
		this.sectionIndex = sectionIndex;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
}
