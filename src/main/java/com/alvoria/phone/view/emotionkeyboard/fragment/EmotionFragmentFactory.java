/*
 * Hands out page fragments from one shared instance, storing the emoji type in each fragment's
 * arguments.
 */
package com.alvoria.phone.view.emotionkeyboard.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** Builds the pages of the emotion panel. */
public class EmotionFragmentFactory {
    private static final EmotionFragmentFactory INSTANCE = new EmotionFragmentFactory();

    public static EmotionFragmentFactory getInstance() {
        return INSTANCE;
    }

    /** A grid page of the emoji set of the given type (see EmojiMap). */
    public Fragment createFragment(int type) {
        Fragment fragment = new EmotiomComplateFragment();
        Bundle args = new Bundle();
        // The fragment manager keeps arguments, so the type survives when the page fragment is
        // recreated.
        args.putInt(EmotiomComplateFragment.ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }
}
