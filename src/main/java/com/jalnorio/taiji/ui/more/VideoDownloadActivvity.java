/*
 * Shows the download section layout, sets its title view to a fixed text, and creates a
 * DownloadSectionAdapter for this activity.
 */
package com.jalnorio.taiji.ui.more;

import android.os.Bundle;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.activity.TaijiBaseActivity;
import com.jalnorio.taiji.ui.adapter.DownloadSectionAdapter;
import com.zaldevo.imooc.ui.view.BaseTitleView;

public class VideoDownloadActivvity extends TaijiBaseActivity {
  
  private BaseTitleView titleView;
  private DownloadSectionAdapter sectionAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.download_section_layout);
    initDownloadViews();
    // setupTitle depends on initDownloadViews having bound titleView first; otherwise setTitle
    // would be called on null.
    setupTitle();
  }

  private void initDownloadViews() {
    titleView = (BaseTitleView)findViewById(R.id.rl_titile);
  } 

  private void setupTitle() {
    titleView.setTitle("上传视频的缓存");
    sectionAdapter = new DownloadSectionAdapter(this);
  }
 
}
