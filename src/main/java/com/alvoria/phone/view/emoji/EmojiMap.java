/*
 * Maps bracketed hex text keys such as "[0x1f600]" to drawable resource ids, and turns such keys
 * back into characters. getEmojiResId and getEmojiMap pick a map by a numeric type, and only type
 * 1 reaches the built-in emojiResMap, which the static initializer fills once. EmojiSpanBuilder
 * calls getEmojiResId for each bracketed run it finds, so a key shows as an image only when it is
 * spelled exactly as here. decodeHexEmojis works on plain strings instead, replacing each
 * bracketed number with the characters of that code point.
 */
package com.alvoria.phone.view.emoji;

import android.util.ArrayMap;

import com.alvoria.phone.utils.LogUtils;
import com.mideto.ulink.poc.R;
import com.yuyh.library.imgsel.utils.d_2;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情基础包信息
 */
public class EmojiMap
{
    /**
     * Log tag passed to LogUtils.logDebug in decodeHexEmojis.
     */
    private static final String TAG = "a";

    /**
     * Returned by getEmojiMap for any type other than 1; nothing in this class adds entries, and
     * getEmojiResId never reads it.
     */
    public static Map<String,Integer> defaultMap = new ArrayMap<>();

    /**
     * 对应的内置的表情列表
     */
    public static Map<String, Integer> emojiResMap = new LinkedHashMap<String, Integer>();

    //表情资源文件
    static {
        // A LinkedHashMap keeps insertion order, so iterating emojiResMap yields keys in the order
        // of these put calls. Lookups are plain string equality, so a key must match the text
        // exactly, brackets and lowercase hex included. Putting an existing key again would
        // replace its id but keep its first position.
        emojiResMap.put("[0x1f600]", R.drawable.e_1f600);
        emojiResMap.put("[0x1f601]", R.drawable.e_1f601);
        emojiResMap.put("[0x1f602]", R.drawable.e_1f602);
        emojiResMap.put("[0x1f603]", R.drawable.e_1f603);
        emojiResMap.put("[0x1f605]", R.drawable.e_1f605);
        emojiResMap.put("[0x1f606]", R.drawable.e_1f606);
        emojiResMap.put("[0x1f607]", R.drawable.e_1f607);
        emojiResMap.put("[0x1f608]", R.drawable.e_1f608);
        emojiResMap.put("[0x1f609]", R.drawable.e_1f609);
        emojiResMap.put("[0x1f610]", R.drawable.e_1f610);
        emojiResMap.put("[0x1f611]", R.drawable.e_1f611);
        emojiResMap.put("[0x1f612]", R.drawable.e_1f612);
        emojiResMap.put("[0x1f613]", R.drawable.e_1f613);
        emojiResMap.put("[0x1f614]", R.drawable.e_1f614);
        emojiResMap.put("[0x1f615]", R.drawable.e_1f615);
        emojiResMap.put("[0x1f616]", R.drawable.e_1f616);
        emojiResMap.put("[0x1f617]", R.drawable.e_1f617);
        emojiResMap.put("[0x1f618]", R.drawable.e_1f618);
        emojiResMap.put("[0x1f619]", R.drawable.e_1f619);
        emojiResMap.put("[0x1f620]", R.drawable.e_1f620);
        emojiResMap.put("[0x1f621]", R.drawable.e_1f621);
        emojiResMap.put("[0x1f622]", R.drawable.e_1f622);
        emojiResMap.put("[0x1f623]", R.drawable.e_1f623);
        emojiResMap.put("[0x1f624]", R.drawable.e_1f624);
        emojiResMap.put("[0x1f625]", R.drawable.e_1f625);
        emojiResMap.put("[0x1f626]", R.drawable.e_1f626);
        emojiResMap.put("[0x1f627]", R.drawable.e_1f627);
        emojiResMap.put("[0x1f628]", R.drawable.e_1f628);
        emojiResMap.put("[0x1f629]", R.drawable.e_1f629);
        emojiResMap.put("[0x1f630]", R.drawable.e_1f630);
        emojiResMap.put("[0x1f631]", R.drawable.e_1f631);
        emojiResMap.put("[0x1f632]", R.drawable.e_1f632);
        emojiResMap.put("[0x1f633]", R.drawable.e_1f633);
        emojiResMap.put("[0x1f634]", R.drawable.e_1f634);
        emojiResMap.put("[0x1f635]", R.drawable.e_1f635);
        emojiResMap.put("[0x1f636]", R.drawable.e_1f636);
        emojiResMap.put("[0x1f637]", R.drawable.e_1f637);
        emojiResMap.put("[0x1f60a]", R.drawable.e_1f60a);
        emojiResMap.put("[0x1f60b]", R.drawable.e_1f60b);
        emojiResMap.put("[0x1f60c]", R.drawable.e_1f60c);
        emojiResMap.put("[0x1f60d]", R.drawable.e_1f60d);
        emojiResMap.put("[0x1f60e]", R.drawable.e_1f60e);
        emojiResMap.put("[0x1f60f]", R.drawable.e_1f60f);
        emojiResMap.put("[0x1f61a]", R.drawable.e_1f61a);
        emojiResMap.put("[0x1f61c]", R.drawable.e_1f61c);
        emojiResMap.put("[0x1f61d]", R.drawable.e_1f61d);
        emojiResMap.put("[0x1f61e]", R.drawable.e_1f61e);
        emojiResMap.put("[0x1f61f]", R.drawable.e_1f61f);
        emojiResMap.put("[0x1f62a]", R.drawable.e_1f62a);
        emojiResMap.put("[0x1f62b]", R.drawable.e_1f62b);
        emojiResMap.put("[0x1f62c]", R.drawable.e_1f62c);
        emojiResMap.put("[0x1f62d]", R.drawable.e_1f62d);
        emojiResMap.put("[0x1f62f]", R.drawable.e_1f62f);
        emojiResMap.put("[0x263a]", R.drawable.e_263a);

        // Blank lines only group entries visually; the map stays one flat sequence ordered by
        // where each put call sits.
        emojiResMap.put("[0x1f3a4]", R.drawable.e_1f3a4);
        emojiResMap.put("[0x1f3b2]", R.drawable.e_1f3b2);
        emojiResMap.put("[0x1f3b5]", R.drawable.e_1f3b5);
        emojiResMap.put("[0x1f3c0]", R.drawable.e_1f3c0);
        emojiResMap.put("[0x1f3c2]", R.drawable.e_1f3c2);
        emojiResMap.put("[0x1f3e1]", R.drawable.e_1f3e1);
        emojiResMap.put("[0x1f004]", R.drawable.e_1f004);
        emojiResMap.put("[0x1f4a1]", R.drawable.e_1f4a1);
        emojiResMap.put("[0x1f4a2]", R.drawable.e_1f4a2);
        emojiResMap.put("[0x1f4a3]", R.drawable.e_1f4a3);
        emojiResMap.put("[0x1f4a4]", R.drawable.e_1f4a4);
        emojiResMap.put("[0x1f4a9]", R.drawable.e_1f4a9);
        emojiResMap.put("[0x1f4aa]", R.drawable.e_1f4aa);
        emojiResMap.put("[0x1f4b0]", R.drawable.e_1f4b0);
        emojiResMap.put("[0x1f4de]", R.drawable.e_1f4de);
        emojiResMap.put("[0x1f4e2]", R.drawable.e_1f4e2);
        emojiResMap.put("[0x1f6ab]", R.drawable.e_1f6ab);
        emojiResMap.put("[0x1f6bf]", R.drawable.e_1f6bf);
        emojiResMap.put("[0x1f30f]", R.drawable.e_1f30f);
        emojiResMap.put("[0x1f33b]", R.drawable.e_1f33b);
        emojiResMap.put("[0x1f35a]", R.drawable.e_1f35a);
        emojiResMap.put("[0x1f36b]", R.drawable.e_1f36b);
        emojiResMap.put("[0x1f37b]", R.drawable.e_1f37b);
        emojiResMap.put("[0x1f44a]", R.drawable.e_1f44a);
        emojiResMap.put("[0x1f46b]", R.drawable.e_1f46b);
        emojiResMap.put("[0x1f47b]", R.drawable.e_1f47b);
        emojiResMap.put("[0x1f47c]", R.drawable.e_1f47c);
        emojiResMap.put("[0x1f47d]", R.drawable.e_1f47d);
        emojiResMap.put("[0x1f47f]", R.drawable.e_1f47f);
        emojiResMap.put("[0x1f48a]", R.drawable.e_1f48a);
        emojiResMap.put("[0x1f48b]", R.drawable.e_1f48b);
        emojiResMap.put("[0x1f48d]", R.drawable.e_1f48d);
        emojiResMap.put("[0x1f52b]", R.drawable.e_1f52b);
        emojiResMap.put("[0x1f64a]", R.drawable.e_1f64a);
        emojiResMap.put("[0x1f64f]", R.drawable.e_1f64f);
        emojiResMap.put("[0x1f91d]", R.drawable.e_1f91d);

        emojiResMap.put("[0x1f319]", R.drawable.e_1f319);
        emojiResMap.put("[0x1f332]", R.drawable.e_1f332);
        emojiResMap.put("[0x1f339]", R.drawable.e_1f339);
        emojiResMap.put("[0x1f349]", R.drawable.e_1f349);
        emojiResMap.put("[0x1f356]", R.drawable.e_1f356);
        emojiResMap.put("[0x1f366]", R.drawable.e_1f366);
        emojiResMap.put("[0x1f377]", R.drawable.e_1f377);
        emojiResMap.put("[0x1f381]", R.drawable.e_1f381);
        emojiResMap.put("[0x1f382]", R.drawable.e_1f382);
        emojiResMap.put("[0x1f384]", R.drawable.e_1f384);
        emojiResMap.put("[0x1f389]", R.drawable.e_1f389);
        emojiResMap.put("[0x1f393]", R.drawable.e_1f393);
        emojiResMap.put("[0x1f434]", R.drawable.e_1f434);
        emojiResMap.put("[0x1f436]", R.drawable.e_1f436);
        emojiResMap.put("[0x1f437]", R.drawable.e_1f437);
        emojiResMap.put("[0x1f451]", R.drawable.e_1f451);
        emojiResMap.put("[0x1f484]", R.drawable.e_1f484);
        emojiResMap.put("[0x1f494]", R.drawable.e_1f494);
        emojiResMap.put("[0x1f525]", R.drawable.e_1f525);
        emojiResMap.put("[0x1f556]", R.drawable.e_1f556);
        emojiResMap.put("[0x1f648]", R.drawable.e_1f648);
        emojiResMap.put("[0x1f649]", R.drawable.e_1f649);
        emojiResMap.put("[0x1f680]", R.drawable.e_1f680);
        emojiResMap.put("[0x2b50]", R.drawable.e_2b50);
        emojiResMap.put("[0x23f0]", R.drawable.e_23f0);
        emojiResMap.put("[0x23f3]", R.drawable.e_23f3);
        emojiResMap.put("[0x26a1]", R.drawable.e_26a1);
        emojiResMap.put("[0x26bd]", R.drawable.e_26bd);
        emojiResMap.put("[0x26c4]", R.drawable.e_26c4);
        emojiResMap.put("[0x26c5]", R.drawable.e_26c5);
        emojiResMap.put("[0x261d]", R.drawable.e_261d);
        emojiResMap.put("[0x270a]", R.drawable.e_270a);
        emojiResMap.put("[0x270b]", R.drawable.e_270b);
        emojiResMap.put("[0x270c]", R.drawable.e_270c);
        emojiResMap.put("[0x270f]", R.drawable.e_270f);
        emojiResMap.put("[0x2600]", R.drawable.e_2600);
        emojiResMap.put("[0x2601]", R.drawable.e_2601);
        emojiResMap.put("[0x2614]", R.drawable.e_2614);
        emojiResMap.put("[0x2615]", R.drawable.e_2615);
        emojiResMap.put("[0x2744]", R.drawable.e_2744);
    }

    /**
     * Returns the static map object itself rather than a copy, so a caller that modifies it
     * changes what every later lookup sees.
     */
    public static Map<String, Integer> getEmojiMap(int type){
        if(type==1)return emojiResMap;
        return defaultMap;
    }

    /**
     * Looks up the drawable id for an exact key such as "[0x263a]". Returns -1 when the type is
     * not 1 or the key is absent, which is the value EmojiSpanBuilder checks before building an
     * image.
     */
    public static int getEmojiResId(int type, String emojiName){
        Integer resId=null;
        if(type==1){
            resId= emojiResMap.get(emojiName);
        }else{
            // No lookup happens on this path, so resId stays null and the method returns -1.
            d_2.d("the emojiMap is null!! Handle Yourself ");
        }
        if (resId==null)return -1;
        else return resId;
    }

    /**
     * Replaces each bracketed number in originStr with the characters of that code point and
     * returns the result. Bracketed text that is not a valid number or code point is left
     * unchanged.
     */
    public static String decodeHexEmojis(String originStr) {
        // Nested classes inside the outer character class form a union, so this accepts any run of
        // 0, x, X, hex digits, '+' and word characters between brackets. Words like "[abc]" also
        // match; the decode step below screens them out.
        String regex = "\\[([0[xX][[0-9a-fA-F]]+\\w])+\\]";
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(originStr);
        // The matcher keeps scanning the text it was created with, so replacing inside originStr
        // does not shift later match positions.
        while (m.find()) {
            String matchStr = m.group();
            try {
                // Strips the brackets, e.g. "[0x263a]" becomes "0x263a".
                String matchPart = matchStr.substring(1, matchStr.length() - 1);
                // Integer.decode reads a 0x or # prefix as hex, a leading 0 as octal and anything
                // else as decimal. So "0x263a" gives 9786, "12" gives 12, and text like "abc"
                // throws NumberFormatException.
                int codeInt = Integer.decode(matchPart);
                // A code point above 0xFFFF, such as 0x1f600 = 128512, yields two chars (a
                // surrogate pair); a value outside the valid range throws
                // IllegalArgumentException.
                char[] charAry= Character.toChars(codeInt);
                LogUtils.logDebug(TAG,"string2unicode ==> "+String.valueOf(charAry));
                // String.replace swaps every occurrence of this key at once, so when the same key
                // is matched again later, nothing is left to replace.
                originStr = originStr.replace(matchStr, String.valueOf(charAry));
            } catch (IllegalArgumentException e) {
                // NumberFormatException is a subclass of IllegalArgumentException, so both failed
                // decodes and invalid code points land here and leave that key as it was.
                continue;
            }
        }
        LogUtils.logDebug(TAG,"string2unicode ==> "+originStr);
        return originStr;
    }
}
