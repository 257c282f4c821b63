/*
 * Inflates the latest-question layout as this fragment's view, and does nothing extra when the
 * fragment becomes visible.
 */
package com.jalnorio.taiji.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorio.taiji.R;

/**
 * 最新问期
 */

public class LatestQuestionFragment extends LazyFragment {

    private View contentView;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        contentView = inflater.inflate(R.layout.latest_question_layout, container, false);
        return contentView;
    }

    @Override
    public void loadData() {

    }
}
