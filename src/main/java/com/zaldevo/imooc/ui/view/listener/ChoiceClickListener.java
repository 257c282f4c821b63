/*
 * Abstract click listener that carries a position fixed at construction, so one handler body can
 * serve several choices and tell them apart with getPosition.
 */
package com.zaldevo.imooc.ui.view.listener;

import android.view.View;

/**
 * 带选项序号的点击监听：每个选项一个实例，onClick 里用 getPosition() 知道点的是哪一项。
 */
public abstract class ChoiceClickListener implements View.OnClickListener {

    private final int position;

    public ChoiceClickListener(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public abstract void onClick(View v);
}
