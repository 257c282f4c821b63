package com.zaldevo.imooc.logic.callback;

import android.content.Context;

import com.zaldevo.imooc.logic.model.Course;

/**
 * 课程相关Service
 */
public interface CourseLogic {

	/**
	 * 课程列表
	 * @param page 页码
	 * @param userId 用户id，为null时取当前登录用户
	 */
	public void loadCourses(int page, String userId, ListLoadListener listener, Context context);

	/**
	 * 课程章节目录，结果为SectionGroup列表
	 * @param cachedJson 缓存的目录数据，不为空时先交给回调
	 */
	public void loadChapters(Course course, String cachedJson, ListLoadListener listener, Context context);

	/**
	 * 课程简介，结果为CourseInfo
	 */
	public void loadCourseInfo(String userId, String courseId, ListLoadListener listener, Context context);

	/**
	 * 课程详情，结果为CourseDetail
	 */
	public void loadCourseDetail(String userId, String courseId, ListLoadListener listener, Context context);

	/**
	 * 选课
	 */
	public void chooseCourse(String courseId, ListLoadListener listener, Context context);
}
