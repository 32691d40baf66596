package com.quanonor.bsuw.home.im.emoji;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 表情表：消息里以 "[名称]" 传递，显示为对应的表情字符
 */
public class EmojiManager {

    public static final String DELETE_KEY = "/DEL";

    private static final String[][] TABLE = {
            {"[微笑]", "\uD83D\uDE42"}, {"[大笑]", "\uD83D\uDE04"}, {"[可爱]", "\uD83D\uDE0A"},
            {"[色]", "\uD83D\uDE0D"}, {"[得意]", "\uD83D\uDE0E"}, {"[调皮]", "\uD83D\uDE1C"},
            {"[害羞]", "\uD83D\uDE33"}, {"[流泪]", "\uD83D\uDE22"}, {"[大哭]", "\uD83D\uDE2D"},
            {"[发怒]", "\uD83D\uDE21"}, {"[惊讶]", "\uD83D\uDE32"}, {"[睡]", "\uD83D\uDE34"},
            {"[亲亲]", "\uD83D\uDE18"}, {"[强]", "\uD83D\uDC4D"}, {"[握手]", "\uD83E\uDD1D"},
            {"[玫瑰]", "\uD83C\uDF39"}, {"[爱心]", "\u2764\uFE0F"}, {"[礼物]", "\uD83C\uDF81"},
            {"[红包]", "\uD83E\uDDE7"}, {"[OK]", "\uD83D\uDC4C"},
    };

    private static final Map<String, String> MAP = new LinkedHashMap<>();

    static {
        for (String[] row : TABLE) {
            MAP.put(row[0], row[1]);
        }
    }

    private static final Pattern PATTERN = Pattern.compile("\\[[^\\[\\]]{1,4}\\]");

    public static Pattern getPattern() {
        return PATTERN;
    }

    public static int getDisplayCount() {
        return TABLE.length;
    }

    public static String getDisplayText(int index) {
        return TABLE[index][0];
    }

    /** 表情文字对应的字符，不认识时返回 null */
    public static String getEmoji(String text) {
        return MAP.get(text);
    }
}
