/*
 * Shows a fixed list of twelve numbered form entries under a set title. loadData builds one
 * HashMap per entry with the keys "grade" and "name", and GradeListAdapter renders them in
 * listView. Tapping any row opens ContentResolveActivity, and the back image finishes the screen.
 * The activity itself is the click listener for both the list and the back image.
 */
package com.jalnorio.taiji.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.activity.TaijiBaseActivity;
import com.jalnorio.taiji.ui.adapter.GradeListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DetailedDraphicsAcitiviy extends TaijiBaseActivity implements OnClickListener, OnItemClickListener{
	private ImageView backView;
	private TextView titleView;
	private ListView listView;
	private GradeListAdapter adapter;
	/**
	 * This field is raw-typed and package-visible. loadData replaces it with a new list on each
	 * call and returns that same list to the adapter.
	 */
	List dataList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.detailed_draphics_layout);
		initViews();
	}

	private void initViews() {
		backView = (ImageView) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.title_label);
		titleView.setText("24式太极拳");
		listView = (ListView) findViewById(R.id.listView1);
		// The adapter gets the list that loadData returns, so rows appear in insertion order.
		adapter = new GradeListAdapter(this,loadData());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		backView.setOnClickListener(this);
	}
	
	/**
	 * The ArrayList keeps insertion order, so row position 0 is the first form and position 11 is
	 * the twelfth. The last four entries use asterisks as their name. Each map holds exactly the
	 * two keys the adapter reads.
	 */
	private List loadData(){
		dataList = new ArrayList();
		
		HashMap map = new HashMap();
		map.put("grade", "第一式");
		map.put("name", "起势");
		dataList.add(map);
		
		HashMap map1 = new HashMap();
		map1.put("grade", "第二式");
		map1.put("name", "左右野马分鬃");
		dataList.add(map1);
		
		HashMap map2 = new HashMap();
		map2.put("grade", "第三式");
		map2.put("name", "白鹤亮翅");
		dataList.add(map2);
		
		HashMap map3 = new HashMap();
		map3.put("grade", "第四式");
		map3.put("name", "左右楼膝拗步");
		dataList.add(map3);
		
		HashMap map4 = new HashMap();
		map4.put("grade", "第五式");
		map4.put("name", "手挥琵琶");
		dataList.add(map4);
		
		HashMap map5 = new HashMap();
		map5.put("grade", "第六式");
		map5.put("name", "左右倒卷肱");
		dataList.add(map5);
		
		HashMap map6 = new HashMap();
		map6.put("grade", "第七式");
		map6.put("name", "左揽雀尾");
		dataList.add(map6);
		
		HashMap map7 = new HashMap();
		map7.put("grade", "第八式");
		map7.put("name", "右揽雀尾");
		dataList.add(map7);
		
		HashMap map8 = new HashMap();
		map8.put("grade", "第九式");
		map8.put("name", "******");
		dataList.add(map8);
		
		HashMap map9 = new HashMap();
		map9.put("grade", "第十式");
		map9.put("name", "******");
		dataList.add(map9);
		
		HashMap map10 = new HashMap();
		map10.put("grade", "第十一式");
		map10.put("name", "******");
		dataList.add(map10);
		
		HashMap map11 = new HashMap();
		map11.put("grade", "第十二式");
		map11.put("name", "******");
		dataList.add(map11);

		return dataList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position and id are not used, so every row opens the same page.
		startActivity(new Intent(this, ContentResolveActivity.class));
	}

	@Override
	public void onClick(View v) {
		// Only the back view is handled here. Any other id falls through without effect.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
}
