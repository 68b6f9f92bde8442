/*
 * Turns taps in an emoji grid into edits of one EditText. The shared instance holds the field from
 * setEditText and the Context from the latest getInstance call. Each listener reads both only when
 * clicked, so setEditText must run before the first tap. The grid's last cell sends a delete key;
 * other cells insert their key and re-render the text through EmojiSpanBuilder.
 */
package com.alvoria.phone.view.emoji;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alvoria.phone.view.chat.adapter.EmojiAdapter;

public class EmojiInputHelper {
    private static EmojiInputHelper instance;
    private static Context context;
    private EditText editText;

    public static EmojiInputHelper getInstance(Context ctx){
        // Overwritten on every call, so all listeners render with the most recent caller's
        // Context.
        context=ctx;
        if(instance==null){
            synchronized (EmojiInputHelper.class){
                if(instance==null)instance=new EmojiInputHelper();
            }
        }
        return instance;
    }
    public void setEditText(EditText editText){
        this.editText=editText;
    }

    public AdapterView.OnItemClickListener createItemClickListener(final int type){
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter=parent.getAdapter();
                if(adapter instanceof EmojiAdapter){
                    EmojiAdapter emojiAdapter=(EmojiAdapter)adapter;
                    if(position ==emojiAdapter.getCount()-1){
                        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL));
                    }else{
                        String emojiKey=emojiAdapter.getItem(position);
                        int cursor=editText.getSelectionStart();
                        // Rebuilding from plain text drops the old spans, so the whole text is
                        // re-spanned on each tap; the insert needs a selection start between 0 and
                        // the text length.
                        StringBuilder newSb=new StringBuilder(editText.getText().toString());
                        newSb.insert(cursor,emojiKey);
                        editText.setText(EmojiSpanBuilder.buildEmojiSpannable(type,context,editText,newSb.toString()));
                        // E.g. "hi" with the cursor at 2 plus an 8-char key such as "[0x263a]"
                        // gives "hi[0x263a]" with the cursor at 10, just past the key.
                        editText.setSelection(cursor+emojiKey.length());
                    }

                }
            }
        };
    }
}
