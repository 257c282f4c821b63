/*
 * Shows one page-by-page list of notes for a course, either everyone's notes or the user's own.
 * newInstance stores the type and course id as arguments, and onActivityCreated copies them into
 * fields before the base list setup runs. loadData then asks the NoteLoader for the current page,
 * with this fragment as the callback. Tapping a note opens the detail screen with request code 2,
 * and an OK result refreshes the list.
 */
package com.zaldevo.imooc.ui.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.mooc.plugin.res.R;

import com.zaldevo.imooc.logic.callback.NoteLoader;
import com.zaldevo.imooc.logic.callback.NoteLoaderImpl;
import com.zaldevo.imooc.logic.model.Note;
import com.zaldevo.imooc.ui.base.BaseListFragment;

import java.io.Serializable;

public class NoteListFragment extends BaseListFragment{


	/**
	 * Holds 0 or 2 as passed to newInstance; any other value leaves the adapter unassigned in
	 * initAdapter.
	 */
	private int noteType;
	private String courseId;
	private NoteLoader noteLoader;

	@Override
	public int getEmptyIcon() {
		return R.drawable.no_note_icon;
	}
	
	@Override
	public String getEmptyMessage() {
		return "笔记列表为空";
	}
	
	/**
	 * Type 0 lists everyone's notes and type 2 the user's own; only these two types get an adapter
	 * in initAdapter.
	 */
	public static NoteListFragment newInstance(int type,String courseId) {
		NoteListFragment fg = new NoteListFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("courseId", courseId);
		fg.setArguments(args);
		return fg;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// These fields are assigned before super.onActivityCreated runs.
		this.noteType = getArguments().getInt("type");
		this.courseId = getArguments().getString("courseId");
		this.noteLoader = new NoteLoaderImpl();
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 matches startActivityForResult in onItemSelected, so only an OK return
		// from the note detail triggers a reload.
		if(resultCode==Activity.RESULT_OK && requestCode==2){
			listView.refresh();
		}
	}
	
	@Override
	public void loadData() {
		// The page size is fixed at 10, and the type is sent as text, "0" or "2". The fragment
		// itself receives the loaded data.
		this.noteLoader.loadNotes(courseId, page, 10, String.valueOf(this.noteType), null, this, this.getActivity());
	}

	@Override
	public void onItemSelected(Object item) {
		Intent intent = new Intent(this.getActivity(), MCNoteDetailActivity.class);
		Bundle bundle = new Bundle();
		// The username travels as its own extra while the whole note goes in the bundle; the cast
		// needs Note to be Serializable.
		intent.putExtra("username", ((Note)item).getUserName());
		bundle.putSerializable("note", (Serializable)item);
		intent.putExtras(bundle);
		this.startActivityForResult(intent, 2);
	}
	
	@Override
	public void initAdapter() {
		// For any type other than 0 or 2, adapter keeps whatever value it already had.
		if(noteType==0){
			adapter = NoteAdapterFactory.createNoteAdapter(getActivity());
		}else if(noteType==2){
			adapter = NoteAdapterFactory.createMineNoteAdapter(getActivity());
		}
	}
}
