/*
 * A LinearLayout that inflates the emotion panel layout into itself on construction and exposes
 * the page pager and the selector strip. EmotionKeyboard fills these with pages and tabs.
 */
package com.alvoria.phone.view.emotionkeyboard.emotionkeyboardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.mideto.ulink.poc.R;

public class EmotionLayout extends LinearLayout {

    private View emotionLayout;
    private ViewPager2 vpEmotionPager;
    private RecyclerView rvEmotionSelector;

    public EmotionLayout(Context context) {
        super(context);
        initView();
    }

    public EmotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EmotionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // With a root and no attach flag, inflate adds the views as children and returns this
        // layout, so the lookups below search those children.
        emotionLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_emotion, this);
        vpEmotionPager = emotionLayout.findViewById(R.id.vp_emotion_pager);
        rvEmotionSelector = emotionLayout.findViewById(R.id.rv_emotion_selector);
    }

    public ViewPager2 getEmotionPager() {
        return vpEmotionPager;
    }

    public RecyclerView getEmotionSelector() {
        return rvEmotionSelector;
    }
}
