/*
 * Collects static helpers for text cleanup and truncation, lenient number parsing, price
 * formatting, styled SpannableStrings, coordinate conversion, image compression, timezone
 * formatting and opening files in another app. Apart from isGifFile, the methods stand alone. The
 * only links are small delegations, such as getString(Object) to getString(String) and the euro
 * helpers to bigDecimal2fixed. getCurrentTimezoneOffset feeds the User-Agent built in
 * CommonHttpUtils.
 */
package com.talmetra.app.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.talmetra.app.R;
import com.talmetra.app.utils.uitools.ToastUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Extending commons-lang StringUtils makes isNotEmpty and the other inherited checks usable here
 * without a prefix.
 */
public class CommonUtil extends StringUtils {

    /**
     * Null gives "". Otherwise toString() returns a String, so this delegates to the cleaning
     * overload below.
     */
    public static String getString(Object obj) {
        if (obj == null) {
            return "";
        }
        return getString(obj.toString());
    }

    /**
     * 根据度分秒计算经纬度数值
     */
    public static Double coventLatLon(String str){
        // For example, 12°30'36" splits into 12, 30 and 36, giving 12 + 30/60 + 36/3600 = 12.51.
        // Input missing °, ' or " in that order makes an index lookup throw.
        String[] split = str.split("°");
        String d = split[0];
        String[] split1 = split[1].split("'");
        String m = split1[0];
        String[] split2 = split1[1].split("\"");
        String sec = split2[0];
        double degree=Double.parseDouble(d)+Double.parseDouble(m)/60+Double.parseDouble(sec)/3600;
        return degree;
    }

    public static String getString(String input) {
        // Trims the ends, then removes every tab, newline and carriage return, including inner
        // ones. For example, "  a\tb\n " becomes "ab".
        if (isNotEmpty(input)) {
            return input.trim().replaceAll("\t", "").replace("\n", "")
                    .replace("\r", "");
        } else {
            return "";
        }
    }

    /**
     * Caps length at number characters and adds "..." when cut. When a newline comes first, only
     * the first line is kept, with "...". For example, ("abcdefg", 5) gives "abcde...", and
     * ("line1\nline2", 20) gives "line1...". Short input without a newline is returned unchanged.
     */
    public static String getString(String input, int number) {
        if (isNotEmpty(input)) {
            if (input.length() > number) {
                return input.contains("\n") ? input.substring(0, number).contains("\n") ?
                        input.substring(0, number).split("\n")[0] + "..." : input.substring(0, number) + "..."
                        : input.substring(0, number) + "...";
            } else {
                return input.contains("\n") ? input.split("\n")[0] + "..." : input;
            }
        } else {
            return "";
        }
    }

    public static String getTrimString(Object obj) {
        if (obj == null) {
            return "";
        }
        return obj.toString().trim();
    }

    /**
     * Returns -9999 for null, blank or unparseable input, so a genuine -9999 cannot be told apart
     * from failure.
     */
    public static Long parseLong(Object obj) {
        try {
            if (obj != null && isNotEmpty(obj.toString().trim())) {
                return Long.parseLong(obj.toString().trim());
            }
        } catch (Exception e) {
        }
        return -9999l;
    }

    /**
     * Same sentinel rule as parseLong: -9999 for null, blank or unparseable input.
     */
    public static int parseInt(Object obj) {
        try {
            if (obj != null && isNotEmpty(obj.toString().trim())) {
                return Integer.parseInt(obj.toString().trim());
            }
        } catch (Exception e) {
        }
        return -9999;
    }

    /**
     * 随机字符串
     *
     * @param randomLength
     * @return
     */
    public static synchronized String getRandomString(int randomLength) {
        // Produces digits only; length 4 might give "0827". A new Random is created for each
        // digit, and the method locks on the class.
        if (randomLength <= 0) {
            return "";
        }

        StringBuffer strBuffer = new StringBuffer();
        for (int i = 0; i < randomLength; i++) {
            strBuffer.append(new Random().nextInt(10));
        }
        return strBuffer.toString();
    }

    /**
     * readLine strips line endings and lines are appended with no separator, so "a\nb" becomes
     * "ab". An IOException stops reading and returns what was read so far, and the stream is
     * always closed.
     */
    public static String inputStream2String(InputStream is) {
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        StringBuilder buffer = new StringBuilder();
        String line = "";
        try {
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        return buffer.toString();
    }

    /**
     * 为字符串前添加字符串
     *
     * @param orgStringObject
     * @param fillString
     * @param totalByte
     * @return
     */
    public static String fillStringWithQuote(Object orgStringObject,
                                             String fillString, int totalByte) {
        // Prepends fillString (totalByte minus current length) times, counting characters. For
        // example, ("7","0",3) gives "007". A longer fillString makes the result exceed totalByte,
        // and input already at or over totalByte is returned unchanged after cleaning.
        String orgString = CommonUtil.getString(orgStringObject);
        int orgLength = orgString.length();
        int fillLength = totalByte - orgLength;
        for (int i = fillLength; i > 0; i--) {
            orgString = fillString + orgString;
        }
        return orgString;
    }


    /**
     * 从短信内容中获取验证码
     *
     * @return
     */
    public static String getValidateCode(String content) {
        // Returns the first run of digits. For example, "code 482913, valid 5 min" gives "482913";
        // with no digits the result is "".
        Pattern pattern = Pattern.compile("\\d+");// 匹配的模式
        Matcher m = pattern.matcher(content);
        List<String> yanzhengmas = new ArrayList<>();
        while (m.find()) {
            yanzhengmas.add(m.group());
        }
        if (yanzhengmas.size() > 0) {
            return yanzhengmas.get(0);
        } else {
            return "";
        }
    }


    /**
     * 全角转半角
     *
     * @param input String.
     * @return 半角字符串
     */
    public static String ToDBC(String input) {
        // Maps the full-width space U+3000 to ' ' and shifts U+FF01–U+FF5E down by 65248 into
        // ASCII 0x21–0x7E. For example, U+FF21 becomes 'A'. All other characters pass through
        // unchanged.
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '　') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);

            }
        }
        String returnString = new String(c);

        return returnString;
    }

    // 将【】！：转换为英文标点输出
    public static String stringFilter(String str) {
        // The replacements happen before the 『』 removal and the trim, so the result holds only
        // ASCII versions of these four marks.
        str = str.replaceAll("【", "[").replaceAll("】", "]")
                .replaceAll("！", "!").replaceAll("：", ":");
        String regEx = "[『』]"; // 清除掉特殊字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }


    /**
     * @param price
     * @return
     */
    public static String bigDecimal2fixedEURO(Context context, BigDecimal price) {
        // The result is two decimals followed by the money_euro string resource.
        return bigDecimal2fixed(price) + context.getResources().getString(R.string.money_euro);
    }




    /**
     * 转换成欧元价格，不大于0时返回空串
     *
     * @return
     */
    public static String parseSourcePrice(Context context, BigDecimal currentPrice) {
        String pricestr = "";
        // Compares via doubleValue, so zero and negative prices both give "".
        if (currentPrice.doubleValue() > 0) {
            pricestr = bigDecimal2fixedEURO(context, currentPrice);
        }
        return pricestr;

    }

    /**
     * @param price
     * @return
     */
    public static String bigDecimal2fixed(BigDecimal price) {
        // Locale.ENGLISH forces '.' as the decimal separator on any device. The BigDecimal is
        // rounded half-up, so 2.345 becomes "2.35".
        return String.format(Locale.ENGLISH, "%.2f", price);

    }
    public static String bigString2fixed(String price) {
        // The text must parse as a BigDecimal, or NumberFormatException is thrown.
        return String.format(Locale.ENGLISH, "%.2f", new BigDecimal(price));
    }

    public static String formatByParams(String source,Object... params){
        // MessageFormat treats single quotes as escapes and formats numbers with locale grouping,
        // so an argument of 1234 appears as "1,234".
        return MessageFormat.format(source,params);
    }

    public static SpannableString formatBoldString(String sourcestr){
        // The span covers the whole string. EXCLUSIVE_EXCLUSIVE means text later inserted at
        // either end is not bolded.
        SpannableString ss = new SpannableString(sourcestr);
        int start = 0;
        int end = ss.length();
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        ss.setSpan(span,start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static SpannableString formatColorString(String sourcestr,int color){
        SpannableString ss = new SpannableString(sourcestr);
        int start = 0;
        int end = ss.length();
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        ss.setSpan(span,start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static SpannableString formatColorGrayString(Context context,String sourcestr){
        return formatColorString(sourcestr,context.getResources().getColor(R.color.color_comment_text));
    }

    /**
     * Two spans cover the same full range: the gray comment color and bold.
     */
    public static SpannableString formatColorGrayAndBoldString(Context context,String sourcestr){
        SpannableString ss = new SpannableString(sourcestr);
        int start = 0;
        int end = ss.length();
        ForegroundColorSpan span1 = new ForegroundColorSpan(context.getResources().getColor(R.color.color_comment_text));
        ss.setSpan(span1,start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan span2 = new StyleSpan(Typeface.BOLD);
        ss.setSpan(span2,start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 质量压缩方法
     *
     * @param image
     * @param targetfile
     */
    public static void qualityCompress(Bitmap image,File targetfile) {
        // 原图转换Stream对象
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Always encodes as JPEG at quality 20, whatever the target file's extension. The whole
        // image is buffered in memory before the file is written, and write failures are only
        // printed.
        image.compress(Bitmap.CompressFormat.JPEG, 20,   //第二个参数质量为0~100
                baos);

        //文件写入文件
        try {
            //创建一个输出流
            FileOutputStream fos = new FileOutputStream(targetfile);
            //将字节数组写入到刚创建的图片中
            fos.write(baos.toByteArray());
            fos.flush();
            //关闭输出流  释放资源
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 判断是否是浅色
     * @param color
     * @return
     */
    public static boolean isLightColor(int color) {
        // Uses the 0.299/0.587/0.114 weighted brightness, truncated to int, with 192 as the
        // threshold. White scores 255 and counts as light; pure red scores 76 and counts as dark.
        return (int) (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114) >= 192;
    }

    /**
     * This is an instance method, so it needs a CommonUtil object. Any exception yields false.
     */
    public boolean isGifFile(File file){
        FileInputStream fs;
        try {
            fs = new FileInputStream(file);
            int[] b = new int[5];
            b[0]=fs.read();
            b[1]=fs.read();
            b[2]=fs.read();
            b[3]=fs.read();
            // available() gives the bytes left after the first four, so skipping one less than
            // that positions the next read on the final byte.
            fs.skip(fs.available()-1);
            b[4]=fs.read();
            fs.close();
            // A file shorter than five bytes makes read return -1 and fails this test.
            if(b[0]==71&&b[1]==73&&b[2]==70&&b[3]==56&&b[4]==59){
                return true;
            }else{
                return false;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取当前时区对应的时区偏移量
     * @return
     */
    public static String getCurrentTimezoneOffset() {
        // Takes the default zone's offset at the current instant, so daylight saving is included.
        TimeZone tz = TimeZone.getDefault();
        int offsetInMills = tz.getOffset(GregorianCalendar.getInstance(tz).getTimeInMillis());
        // An offset of +5:30 is 19800000 ms, giving 5 and 330 % 60 = 30, formatted "+05:30". For
        // -3:30, abs() of -3 and of -30 gives "-03:30".
        String offset = String.format("%02d:%02d", Math.abs(offsetInMills / 3600000), Math.abs((offsetInMills / 60000) % 60));  //冒号
        offset = (offsetInMills >= 0 ? "+" : "-") + offset;

        return offset;
    }

    private static final String[][] MATCH_ARRAY = {
            {".doc", "application/msword"}, {".docx", "application/msword"},
            {".xls", "application/vnd.ms-excel"}, {".xlsx", "application/vnd.ms-excel"},
            {".pdf", "application/pdf"}, {".ppt", "application/vnd.ms-powerpoint"},
            {".pptx", "application/vnd.ms-powerpoint"}, {".rar", "application/x-rar-compressed"},
            {".zip", "application/zip"},{"", "*/*"}};

    /**
     * 根据文件路径打开文件
     * @param mContext
     * @param path
     */
    public static void openFileByPath(Context mContext,String path) {
        // A null context or path returns without feedback.
        if (mContext == null || path == null) {
            return;
        }

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        String type = "" ;

        for (int i = 0; i < MATCH_ARRAY.length; i++) {

            // contains checks anywhere in the path, not only its ending. A ".docx" path already
            // matches ".doc" first, and both map to the same type.
            if(path.toString().contains(MATCH_ARRAY[i][0].toString())) {
                type = MATCH_ARRAY[i][1];
                break;
            }
        }

        Uri uri;
        try {
            // Any exception here, such as no installed app able to handle the type, shows a toast
            // instead of propagating.
            uri = Uri.fromFile(new File(path));
            intent.setDataAndType(uri, type);
            mContext.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(mContext,"无法打开该格式文件!");
            e.printStackTrace();
        }
    }

}
