/*
 * Applies color and absolute size spans to parts of a TextView's text. Each method reads the
 * current text trimmed, wraps it in a SpannableString, sets one or two spans and writes it back.
 * As a result, leading and trailing whitespace is dropped and earlier spans are replaced. Span
 * ranges are found with indexOf or lastIndexOf on the trimmed text. Sizes are in dip because
 * AbsoluteSizeSpan gets true, and colors are resolved through SoftApplication.instance.
 */
package com.obsavia.myf2.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.obsavia.myf2.application.SoftApplication;

public class TextSpanUtils {

    //对整个TextView中某一段文字进行着色处理
    public static void setColorSpan(TextView tv, String firstString, int colorResId) {
        String oldString = tv.getText().toString().trim();//获取TextView的文字
        SpannableString spanText = new SpannableString(oldString);//将获取的文字设置给Spannable
        int colorValue = SoftApplication.instance.getResources().getColor(colorResId);//将获取的颜色resource ID转变成具体的颜色值
        // Colors from the first occurrence of firstString to the end. If firstString is absent,
        // indexOf gives -1 and setSpan throws.
        spanText.setSpan(new ForegroundColorSpan(colorValue), oldString.indexOf(firstString), oldString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spanText);
        tv.setMovementMethod(LinkMovementMethod.getInstance());//设置动作属性
    }

    //对整个TextView中某一段文字进行着色处理
    public static void setColorSpanBetween(TextView tv, String firstString, String secondString, int colorResId) {
        String oldString = tv.getText().toString().trim();//获取TextView的文字
        SpannableString spanText = new SpannableString(oldString);//将获取的文字设置给Spannable
        int colorValue = SoftApplication.instance.getResources().getColor(colorResId);//将获取的颜色resource ID转变成具体的颜色值
        // The end is exclusive. In "Total 100 yuan" with firstString "100" and secondString "
        // yuan", the range is 6 to 9, which colors "100".
        spanText.setSpan(new ForegroundColorSpan(colorValue), oldString.indexOf(firstString), oldString.indexOf(secondString), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spanText);
        tv.setMovementMethod(LinkMovementMethod.getInstance());//设置动作属性
    }

    //对整个TextView中某一段文字进行字号大小调整
    public static void setSizeSpan(TextView tv, String firstString, int rawSize) {
        String oldString = tv.getText().toString().trim();//获取TextView的文字
        SpannableString spanText = new SpannableString(oldString);//将获取的文字设置给Spannable
        // Resizes from the first occurrence of firstString through the end; a missing firstString
        // gives a start of -1.
        spanText.setSpan(new AbsoluteSizeSpan(rawSize, true), oldString.indexOf(firstString), oldString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spanText);
    }

    //获取TextView最后一个字符进行着色处理并给定大小
    public static void setLastCharSpan(TextView textView, int fontSize, int colorResId) {
        String currentText = textView.getText().toString().trim();
        int colorValue = SoftApplication.instance.getResources().getColor(colorResId);
        SpannableString lastCharSpan = new SpannableString(currentText);
        // The start is the length minus one, so the text must not be empty. For "12%", only "%" is
        // resized and colored.
        lastCharSpan.setSpan(new AbsoluteSizeSpan(fontSize, true), currentText.length() - 1, currentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lastCharSpan.setSpan(new ForegroundColorSpan(colorValue), currentText.length() - 1, currentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(lastCharSpan);
        textView.setMovementMethod(LinkMovementMethod.getInstance());//设置动作属性
    }

    //对整个TextView中某一段文字进行字号大小调整
    public static void setSizeSpanRange(TextView tv, int begin, int end, int rawSize) {
        String oldString = tv.getText().toString().trim();//获取TextView的文字
        SpannableString spanText = new SpannableString(oldString);//将获取的文字设置给Spannable
        // begin and end index into the trimmed text, not the original text.
        spanText.setSpan(new AbsoluteSizeSpan(rawSize, true), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spanText);
        tv.setMovementMethod(LinkMovementMethod.getInstance());//设置动作属性
    }

    /* 从firstString最后一次出现位置的下一个字符起,到末尾的文字进行字号大小调整
    * @param tv            调整的TextView
    * @param firstString   定位用的文字
    * @param rawSize       调整后的字号大小
    */
    public static void setSizeSpanAfter(TextView tv, String firstString, int rawSize) {
        String oldString = tv.getText().toString().trim();
        SpannableString spanText = new SpannableString(oldString);
        // For "12.50" with firstString ".", lastIndexOf gives 2, so "50" at 3 to 5 is resized. If
        // firstString is missing, the start is 0 and the whole text is resized.
        spanText.setSpan(new AbsoluteSizeSpan(rawSize, true), oldString.lastIndexOf(firstString) + 1, oldString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spanText);
    }

}
