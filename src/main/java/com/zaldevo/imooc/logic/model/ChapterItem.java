/*
 * Row model for a chapter list, holding the row kind, its chapter group and, for section rows, the
 * section item. getIndex/setIndex, getChapter/setChapter and setCourseItem are alternate names for
 * the same three fields.
 */
package com.zaldevo.imooc.logic.model;

/**
 * 章节列表中的一行：itemType（即 index）0 为小节，1 为一级章标题，2 为二级标题
 */
public class ChapterItem {

	private String id;
	private int itemType;
	private SectionGroup group;
	private CourseItem section;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public int getIndex() {
		return getItemType();
	}

	public void setIndex(int index) {
		setItemType(index);
	}

	/**
	 * 列表的视图类型：一级章标题为 1（固定在顶部），其他为 0
	 */
	public int getType() {
		// Values 0 and 2 both give 0, so a second-level heading is laid out like a section row.
		return itemType == 1 ? 1 : 0;
	}

	public SectionGroup getGroup() {
		return group;
	}

	public void setGroup(SectionGroup group) {
		this.group = group;
	}

	public SectionGroup getChapter() {
		return getGroup();
	}

	public void setChapter(SectionGroup chapter) {
		setGroup(chapter);
	}

	public CourseItem getSection() {
		return section;
	}

	public void setSection(CourseItem section) {
		this.section = section;
	}

	public void setCourseItem(CourseItem courseItem) {
		setSection(courseItem);
	}
}
