/*
 * Mutable holder for one chat tool entry's title, icon and selection flag, defaulting to null,
 * null and false.
 */
package com.alvoria.phone.view.item;

import android.graphics.drawable.Drawable;

public class ChatToolItem
{
    /**
     * 标题
     */
    public String title=null;

    /**
     * 图标
     */
    public Drawable icon=null;

    /**
     * 是否已选择
     */
    public boolean selected=false;
}
