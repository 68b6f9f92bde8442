/*
 * An inflated overlay with a head text and a name text. setUserName fills both, and the head shows
 * a two-character tail of the trimmed name.
 */
package org.webrtc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mideto.ulink.poc.R;

public class UserMask extends FrameLayout {

    private final static String TAG = UserMask.class.getSimpleName();


    private final TextView tvUserHead;
    private final TextView tvUserName;

    public UserMask(Context context) {
        super(context);
        View v = LayoutInflater.from(context).inflate(R.layout.layout_user_mask, this);
        tvUserHead = v.findViewById(R.id.tv_user_head);
        tvUserName = v.findViewById(R.id.tv_user_name);
    }

    public TextView getTvUserHead() {
        return tvUserHead;
    }

    public TextView getTvUserName() {
        return tvUserName;
    }

    public void setUserName(String userName) {
        tvUserName.setText(userName);
        String userHead = userName;
        if (userHead != null) {
            userHead = userHead.trim();
            // the head shows the last two characters of the name
            if (userHead.length() > 0) {
                // For "Alexander" the index is 7, so the head shows "er". A one-character name
                // gives -1 and is shown whole. A null name leaves the head text unchanged.
                int index = userHead.length() - 2;
                if (index >= 0) {
                    userHead = userHead.substring(index);
                }
            } else {
                userHead = "";
            }
            tvUserHead.setText(userHead);
        }
    }
}
