/*
 * Turns a name into pinyin for Chinese text. Everything but letters is stripped first. A result
 * with no Chinese characters is returned as is, an all-Chinese result becomes concatenated pinyin,
 * and mixed or unconvertible input falls back to the original string.
 */
package com.auth.app16.sdk.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinyinConverter {

    //去除非法字符
    private static String deleteIllegalChars(String chinese) {
        StringBuilder converter = new StringBuilder();
        char[] array = chinese.toCharArray();
        for (char c : array) {
            // Character.isLetter already accepts Han characters, so this keeps Latin and CJK
            // letters and drops digits, spaces and punctuation.
            if (Character.isLetter(c) || checkIfChineseOnly(String.valueOf(c))) {
                converter.append(c);
            }
        }
        return converter.toString();
    }

    private static String converterPinyin(String chinese) {
        StringBuilder converter = new StringBuilder();
        char[] charArray = chinese.toCharArray();
        for (char cc : charArray) {
            String[] strings= PinyinHelper.toHanyuPinyinStringArray(cc);
            if(null == strings){continue;}
            if (strings.length > 0) {

                // Takes only the first reading of characters with several readings; pinyin4j's
                // default output includes a tone number, e.g. '张' gives "zhang1".
                converter.append(strings[0]);
            }
        }
        return converter.toString();
    }


    public static String onConverter(String chinese) {

        if (chinese == null || chinese.isEmpty()) {
            return ("");
        }

        String realName = deleteIllegalChars(chinese);

        // Input with no letters, e.g. "123", is returned unchanged.
        if (realName.isEmpty()) {
            return chinese;
        }

        // Letters-only results return the stripped form, e.g. "Tom 3" becomes "Tom".
        if (checkIfEnglishOnly(realName)) return realName;

        // Mixed scripts, e.g. "张Tom", return the original input untouched.
        if (!checkIfChineseOnly(realName)) return chinese;

        try {
            return converterPinyin(realName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return chinese;
    }


    public static boolean checkIfEnglishOnly(String text) {
        // True when no character falls in the range U+4E00 to U+9FA5.
        return !text.matches(".*[\\u4e00-\\u9fa5]+.*"); //检测汉字
    }

    private static boolean checkIfChineseOnly(String text) {
        return text.matches("^[\u4e00-\u9fa5]+$");
    }
}
