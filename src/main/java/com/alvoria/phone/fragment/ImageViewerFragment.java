package com.alvoria.phone.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.alvoria.phone.view.photoview.PhotoView;
import com.bumptech.glide.Glide;
import com.mideto.ulink.poc.R;

/**
 * Full-screen, zoomable view of one image of a live description (argument "URL"). A tap closes it.
 */
public class ImageViewerFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Dialog_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PhotoView photoView = new PhotoView(inflater.getContext());
        photoView.setBackgroundColor(Color.BLACK);
        photoView.enable();
        photoView.setOnClickListener(v -> dismiss());
        Glide.with(this).load(getArguments() != null ? getArguments().getString("URL") : null).into(photoView);
        return photoView;
    }
}
