/*
 * Instrumentation tests that write one sample row through each of two DAOs against the app's
 * database. Each test first calls DatabaseHelper.getDatabase so the schema exists, then builds a
 * model and inserts it. A test fails only if one of these calls throws.
 */
package com.jalnorio.taiji.ui.test;

import android.test.AndroidTestCase;

import com.jalnorio.taiji.db.DatabaseHelper;
import com.jalnorio.taiji.db.MusicDownloadDao;
import com.jalnorio.taiji.db.RecordDao;
import com.jalnorio.taiji.model.CourseInfo;
import com.jalnorio.taiji.model.ProgressRecord;

import java.util.Date;

public class UploadTest extends AndroidTestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
	public void testUploadRecord(){
		//先创建数据库
		DatabaseHelper.getDatabase(getContext());
		CourseInfo c = new CourseInfo();
		c.setCreateTime(new Date());
		c.setCoverUrl("sdfsf ");
		c.setCategory("20");
		c.setStatus(0);
		c.setDescription("taiji");
		c.setName("11111");
		c.setTeacher("2M");
		c.setCourseCode("232324");
		c.setTags(new String[]{"太极拳"});
		// RecordDao receives the whole CourseInfo, tags array included, through insert.
		RecordDao dao = new RecordDao(getContext());
		dao.insert(c);
	}
	public void testSendMessage(){
		//先创建数据库
		DatabaseHelper.getDatabase(getContext());
		// Only courseId is set; every other field of the record keeps its default before
		// insertMusic writes it.
		ProgressRecord record = new ProgressRecord();
		record.setCourseId("1");
		MusicDownloadDao dao = new MusicDownloadDao(getContext()); 
		dao.insertMusic(record);
	}
}
