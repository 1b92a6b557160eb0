package com.altania.utils;

import java.nio.charset.Charset;

/**
 * Turns Chinese text into pinyin initials for the index of the brand and city lists. A level-1
 * GB2312 character (the 3755 common ones, stored in pinyin order) gets the initial of its pinyin
 * from the section of the GB2312 table it falls in; other characters are kept as they are.
 */
public class Cn2Spell {
    private static final Charset GB2312 = Charset.forName("GB2312");

    /**
     * GB2312 codes where the characters of each initial start; the last entry ends the level-1 block.
     */
    private static final int[] SECTION_STARTS = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8,
            0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};

    /**
     * The initial of each section above (no pinyin starts with i, u or v).
     */
    private static final char[] SECTION_LETTERS = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm',
            'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};

    /**
     * 汉字转换为拼音首字母，其余字符保持不变
     *
     * @param chinese 要转换的文字
     * @return 每个汉字换成其拼音首字母（小写）后的文字
     */
    public static String toPinyin(String chinese) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chinese.length(); i++) {
            char c = chinese.charAt(i);
            sb.append(c < 0x80 ? c : firstLetter(c));
        }
        return sb.toString();
    }

    /**
     * 取单个汉字的拼音首字母
     */
    private static char firstLetter(char c) {
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        if (bytes.length < 2) {
            return c;
        }
        int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
        if (code < SECTION_STARTS[0] || code >= SECTION_STARTS[SECTION_STARTS.length - 1]) {
            return c;
        }
        for (int i = SECTION_LETTERS.length - 1; i >= 0; i--) {
            if (code >= SECTION_STARTS[i]) {
                return SECTION_LETTERS[i];
            }
        }
        return c;
    }
}
