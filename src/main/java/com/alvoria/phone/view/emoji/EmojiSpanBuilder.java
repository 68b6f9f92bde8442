/*
 * Renders message as a SpannableString in which each bracketed key known to EmojiMap for the given
 * type is covered by an ImageSpan sized from textView's text size; unknown keys stay as plain
 * text.
 */
package com.alvoria.phone.view.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiSpanBuilder {
    public static SpannableString buildEmojiSpannable(int type,
                                                      Context context,
                                                      TextView textView,
                                                      String message) {
        SpannableString spannableString = new SpannableString(message);
        Resources res=context.getResources();
        // Matches a bracketed run of ideographs in U+4E00 to U+9FA5 or of word characters, which
        // covers hex keys like "[0x1f600]".
        Pattern pattern = Pattern.compile("\\[([\u4e00-\u9fa5\\w])+\\]");
        Matcher matcher = pattern.matcher(spannableString);
        String emojiKey;
        int emojiResId;
        int emojiStart;
        int emojiSize;
        Bitmap emojiBmp;
        ImageSpan imgSpan;
        while (matcher.find()) {
            emojiKey=matcher.group();
            emojiStart=matcher.start();
            emojiResId=EmojiMap.getEmojiResId(type,emojiKey);
            if(emojiResId!=-1){
                // The cast applies to getTextSize() before the arithmetic, so 20.5f becomes 20 and
                // then 20*13/10 = 26 pixels.
                emojiSize=(int)textView.getTextSize()*13/10;//表情尺寸为字号的1.3倍
                // A bitmap is decoded and scaled anew for every match, even when a key repeats.
                emojiBmp= Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res,emojiResId),emojiSize,emojiSize,true);
                imgSpan=new ImageSpan(context,emojiBmp);
                // The exclusive-exclusive span covers exactly the key's characters, so text typed
                // at either edge is not drawn under the image.
                spannableString.setSpan(imgSpan,emojiStart,emojiStart+emojiKey.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }
}
