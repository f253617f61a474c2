/*
 * Holds helpers of the older screens. They turn a server link object into the Intent of a detail
 * screen, and build spanned text with coloured, resized or image ranges. Others format times
 * relative to now, open the dialler, shrink a photo into a cached JPEG for upload, and build the
 * comma-separated client identity sent as User-Agent. That identity is cached in sUserAgent and
 * built by identity(), which reads ConfigManager. Because that read can call getUserAgent again,
 * sBuildingUserAgent blocks the nested build, and the inner call returns the previous string. Span
 * helpers skip any range that falls outside the text.
 */
package com.talmetra.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.LCApplication;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.module.ColorInfo;
import com.talmetra.app.module.User;
import com.talmetra.app.ui.FindDetailActivity;
import com.talmetra.app.ui.FoodDetailActivity;
import com.talmetra.app.ui.GenericDetailActivity;
import com.talmetra.app.ui.HoleDetailActivity;
import com.talmetra.app.ui.InfoDetailActivity;
import com.talmetra.app.ui.MsgListActivity;
import com.talmetra.app.ui.NoticeDetailActivity;
import com.talmetra.app.ui.ObservedDetailActivity;
import com.talmetra.app.ui.ResearchDetailActivity;
import com.talmetra.app.ui.TipsDetailActivity;
import com.talmetra.app.ui.UrlActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the older screens: the link router, coloured texts, times, dialling, photo scaling
 * and the client identity sent with requests.
 */
public class PublicFunction {

    /** Longest side of a photo prepared for upload. */
    private static final int UPLOAD_MAX_SIDE = 1280;

    /**
     * Last identity string built, "" before the first success. It is returned unchanged when a
     * rebuild is refused or fails.
     */
    private static String sUserAgent = "";
    /**
     * True only while identity() runs. A nested getUserAgent from ConfigManager then gets the
     * cached string instead of recursing.
     */
    private static boolean sBuildingUserAgent = false;

    /**
     * The screen a server link {t: type, v: value} opens, or null when the type is not one of a
     * screen (HOLE, HOUSE, SECOND, RECRUIT, SCORE_BOX and unknown types are left to the caller).
     * The types are those of the message list and comments ("feed", "notice", "tip", ...), whose
     * value is the item id, and those of the newer push ("W" a web address, "FEED" a post id,
     * "MESSAGE_LIST").
     */
    public static Intent getIntent(Context context, JSONObject jo) {
        if (context == null || jo == null) {
            return null;
        }
        // optString returns "" for a missing key. An object without "t" matches no branch and
        // gives null, and one without "v" fails the empty-value checks.
        String type = jo.optString("t");
        String value = jo.optString("v");
        Intent intent = new Intent();
        // The web and message-list types are handled before the id table. A web link needs a
        // non-empty address, while the message list takes no value at all.
        if ("W".equals(type)) {
            if (StringUtil.isEmpty(value)) {
                return null;
            }
            intent.setClass(context, UrlActivity.class);
            intent.putExtra("url", value);
        } else if ("MESSAGE_LIST".equals(type)) {
            intent.setClass(context, MsgListActivity.class);
        } else {
            Class<?> screen = null;
            // The push spelling "FEED" and the list spelling "feed" open the same detail screen.
            if ("FEED".equals(type) || "feed".equals(type)) {
                screen = InfoDetailActivity.class;
            } else if ("observation".equals(type)) {
                screen = ObservedDetailActivity.class;
            } else if ("research".equals(type)) {
                screen = ResearchDetailActivity.class;
            } else if ("find".equals(type) || "holiday".equals(type)) {
                screen = FindDetailActivity.class;
                // find and holiday share one screen, which receives the original type string to
                // tell them apart.
                intent.putExtra("type", type);
            } else if ("notice".equals(type) || "notice_house".equals(type)
                    || "notice_secondhand".equals(type) || "notice_recruit".equals(type)) {
                screen = NoticeDetailActivity.class;
            } else if ("tip".equals(type)) {
                screen = TipsDetailActivity.class;
            } else if ("news".equals(type)) {
                screen = GenericDetailActivity.class;
                // news and ad share the generic screen and are told apart by an int extra: 0 for
                // news, 1 for ad.
                intent.putExtra("type", 0);
            } else if ("ad".equals(type)) {
                screen = GenericDetailActivity.class;
                intent.putExtra("type", 1);
            } else if ("notice_anonymous".equals(type)) {
                screen = HoleDetailActivity.class;
            } else if ("meal".equals(type)) {
                screen = FoodDetailActivity.class;
            }
            // Unmapped types and empty ids both give null, so {t: "tip", v: ""} opens nothing even
            // though "tip" has a screen.
            if (screen == null || StringUtil.isEmpty(value)) {
                return null;
            }
            intent.setClass(context, screen);
            intent.putExtra("id", value);
        }
        // Push and web links start it from a service or the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** Opens the dialler with the number; works from the application context. */
    public static void call(Context context, String phone) {
        if (StringUtil.isEmpty(phone)) {
            return;
        }
        // ACTION_DIAL only puts the number into the dialler and does not place the call. The
        // new-task flag is always added here, whatever the context.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static SpannableStringBuilder getMultiColor(String text, List<ColorInfo> colorList) {
        // A null text becomes an empty builder. Every range is out of bounds on it, so all colours
        // are ignored.
        SpannableStringBuilder ssb = new SpannableStringBuilder(text == null ? "" : text);
        addColors(ssb, colorList);
        return ssb;
    }

    /** The image span stands in for the characters [start, end), such as NEW_FLAG. */
    public static SpannableStringBuilder getMultiColor(String text, int start, int end, ImageSpan imageSpan) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text == null ? "" : text);
        if (imageSpan != null && isRange(ssb, start, end)) {
            ssb.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    public static SpannableStringBuilder getMultiColor(String text, int start, int end, ImageSpan imageSpan,
                                                       List<ColorInfo> colorList) {
        // The image span is set first and the colours afterwards. A colour range may overlap the
        // image range, and each is checked against the text on its own.
        SpannableStringBuilder ssb = getMultiColor(text, start, end, imageSpan);
        addColors(ssb, colorList);
        return ssb;
    }

    /** fontSize in sp; 0 keeps the text's size. */
    public static SpannableStringBuilder getMultiColor(String text, int start, int end, int color, int fontSize) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text == null ? "" : text);
        addColor(ssb, start, end, color, fontSize);
        return ssb;
    }

    /** Colours [start, end) of the text; a range outside the text (start -1) shows it plain. */
    public static void setTextViewMultiColor(TextView view, String text, int start, int end, int color) {
        view.setText(getMultiColor(text, start, end, color, 0));
    }

    /**
     * Null lists and null entries are skipped. Each entry is checked separately, so one bad range
     * does not stop the others.
     */
    private static void addColors(SpannableStringBuilder ssb, List<ColorInfo> colorList) {
        if (colorList != null) {
            for (ColorInfo info : colorList) {
                if (info != null) {
                    addColor(ssb, info.start, info.end, info.color, info.fontSize);
                }
            }
        }
    }

    private static void addColor(SpannableStringBuilder ssb, int start, int end, int color, int fontSize) {
        if (!isRange(ssb, start, end)) {
            return;
        }
        ssb.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A fontSize of 0 or below sets only the colour. The size span's second argument, true,
        // makes the size density-independent.
        if (fontSize > 0) {
            ssb.setSpan(new AbsoluteSizeSpan(fontSize, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static boolean isRange(CharSequence text, int start, int end) {
        // Accepts only non-empty ranges inside the text. For "abc", (0, 3) passes, while (2, 2),
        // (-1, 1) and (1, 4) do not.
        return start >= 0 && end > start && end <= text.length();
    }

    /**
     * How long ago: "刚刚", "5分钟前", "3小时前", "2天前", then the date ("MM-dd" this year,
     * otherwise "yyyy-MM-dd").
     */
    public static String getPublishTimeByMillis(long millis) {
        // The thresholds are checked in rising order with integer division. A diff of 150 s gives
        // "2分钟前", 25 h gives "1天前", and 7 days or more falls through to the date. A future millis
        // makes diff negative, which lands in "刚刚".
        long diff = System.currentTimeMillis() - millis;
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        if (diff < 7 * 24 * 60 * 60 * 1000L) {
            return diff / (24 * 60 * 60 * 1000L) + "天前";
        }
        return getDateByMillis(millis);
    }

    /** Home-page time: "HH:mm" for today, otherwise the date. */
    public static String getPublishTimeByMillisForIndex(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        // "Today" needs both the year and the day of year to match. Comparing DAY_OF_YEAR alone
        // would also match the same day of an earlier year.
        if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)) {
            return getTimeByMillis("HH:mm", millis);
        }
        return getDateByMillis(millis);
    }

    private static String getDateByMillis(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
            return getTimeByMillis("MM-dd", millis);
        }
        return getTimeByMillis("yyyy-MM-dd", millis);
    }

    /** The time in the pattern; 0 means now. */
    public static String getTimeByMillis(String pattern, long millis) {
        if (millis == 0) {
            millis = System.currentTimeMillis();
        }
        // A new SimpleDateFormat is built on each call. Sharing one would need locking, because
        // the class is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Time left until endMillis, such as "2天3小时5分9秒"; "0秒" once it has passed. */
    public static String getOpenTimeByMillis(long endMillis) {
        // Whole seconds are counted and any remainder is dropped. Units start at the largest
        // non-zero one, and every smaller unit follows even when it is zero. For example, 93,909 s
        // gives "1天2小时5分9秒", 3,609 s gives "1小时0分9秒" and 9 s gives "9秒".
        long left = (endMillis - System.currentTimeMillis()) / 1000;
        if (left <= 0) {
            return "0秒";
        }
        long days = left / (24 * 3600);
        long hours = left % (24 * 3600) / 3600;
        long minutes = left % 3600 / 60;
        long seconds = left % 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (days > 0 || hours > 0) {
            sb.append(hours).append("小时");
        }
        if (days > 0 || hours > 0 || minutes > 0) {
            sb.append(minutes).append("分");
        }
        sb.append(seconds).append("秒");
        return sb.toString();
    }

    /** The time the text names in the pattern, or 0 when it does not parse. */
    public static long getMillisByStringTime(String pattern, String text) {
        if (StringUtil.isEmpty(text)) {
            return 0;
        }
        try {
            // parse reads from the start of the text and may leave trailing characters unused.
            // Unparseable text gives 0, the same as empty text, so callers cannot tell it apart
            // from the epoch.
            Date date = new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
            return date == null ? 0 : date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static CharSequence fromHtml(String html) {
        if (html == null) {
            html = "";
        }
        // On Android N and later the two-argument form with the legacy mode replaces the
        // one-argument form, which is deprecated there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /** A comment row of the signed-in user, shown before the list is loaded again. */
    public static JSONObject createNewComment(String content) {
        // The fields mirror a server comment row so the list can draw it. The time is in seconds,
        // is_self marks the row as the user's own, and the dig fields start at 0. Without a
        // signed-in user, the uid, nickname and avatar fields are left out.
        JSONObject jo = new JSONObject();
        try {
            jo.put("content", content);
            jo.put("time", System.currentTimeMillis() / 1000);
            jo.put("is_self", 1);
            jo.put("dig_num", 0);
            jo.put("is_dig", 0);
            User user = ConfigManager.getUser();
            if (user != null) {
                jo.put("uid", user.getId());
                jo.put("nickname", user.getNickname());
                jo.put("avatar", user.getAvatar());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * A JPEG copy of the photo, scaled down to at most 1280 px on its longer side, in the cache
     * folder; null when the photo cannot be read.
     */
    public static String zoomPhoto2Local(String path) {
        if (StringUtil.isEmpty(path)) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions and allocates no pixels. Unreadable files
            // leave them at 0 or below and return null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            // The sample doubles until the longer side fits. For a 4000×3000 photo, 4000/2 = 2000
            // is still over 1280, and 4000/4 = 1000 stops the loop. Sample 4 then decodes
            // 1000×750. Because the sample is a power of two, the longer side ends up between just
            // over 640 and 1280.
            while (Math.max(options.outWidth, options.outHeight) / sample > UPLOAD_MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return null;
            }
            File dir = new File(LCApplication.getContext().getCacheDir(), "upload");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Each copy gets a nanoTime name, so successive photos do not overwrite one another.
            // Nothing here removes older copies from the upload folder.
            File out = new File(dir, System.nanoTime() + ".jpg");
            FileOutputStream fos = new FileOutputStream(out);
            try {
                // Every copy is re-encoded as JPEG at quality 80, whatever the source format.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
            } finally {
                // The stream is closed and the bitmap recycled even if compress throws. The outer
                // catch then turns the failure into null.
                fos.close();
                bitmap.recycle();
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The client identity sent as User-Agent with every request: model, screen size, system,
     * app version, current city (URL-encoded), latitude, longitude, time zone and time, separated
     * by commas. ConfigManager calls it again when the city, position or user change.
     */
    public static String getUserAgent(Context context) {
        String[] id = identity(context);
        // When identity refuses or fails, the previous string is returned, or "" before the first
        // success.
        if (id != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < id.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(id[i]);
            }
            sUserAgent = sb.toString();
        }
        return sUserAgent;
    }

    /** The same identity as JSON, for the web pages' getUserAgent. */
    public static String getUserAgentJson(Context context) {
        String[] id = identity(context);
        JSONObject jo = new JSONObject();
        if (id != null) {
            // The keys match identity's nine fields index by index. The JSON form adds only
            // city_id, which the header lacks.
            String[] keys = {"model", "screen", "system", "version", "city", "lat", "lng", "timezone", "time"};
            try {
                for (int i = 0; i < keys.length; i++) {
                    jo.put(keys[i], id[i]);
                }
                jo.put("city_id", ConfigManager.getCurCity().id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jo.toString();
    }

    /**
     * The identity fields, or null while they are being built (reading the current city can save
     * it, which calls getUserAgent again) or when they cannot be read.
     */
    private static String[] identity(Context context) {
        if (sBuildingUserAgent || context == null) {
            return null;
        }
        // The flag is set before ConfigManager is read and cleared in finally. A failure therefore
        // never leaves it set and blocks every later rebuild.
        sBuildingUserAgent = true;
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            CityInfo city = ConfigManager.getCurCity();
            double lat = city.lat;
            double lng = city.lng;
            // When ConfigManager.DEFAULT_LOCATION is non-null, the latitude and longitude come
            // from ConfigManager.getLocation() instead of the current city.
            if (ConfigManager.DEFAULT_LOCATION != null) {
                Location location = ConfigManager.getLocation();
                lat = location.getLatitude();
                lng = location.getLongitude();
            }
            // Only the city name is URL-encoded, which turns its commas and non-ASCII characters
            // into %XX escapes. The timestamp field is in milliseconds.
            return new String[]{
                    SystemUtil.getSystemModel(),
                    dm.widthPixels + "*" + dm.heightPixels,
                    "Android " + SystemUtil.getSystemVersion(),
                    SystemUtil.getVersionName(context),
                    URLEncoder.encode(city.nameCn == null ? "" : city.nameCn, "utf-8"),
                    String.valueOf(lat),
                    String.valueOf(lng),
                    CommonUtil.getCurrentTimezoneOffset(),
                    String.valueOf(System.currentTimeMillis())};
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            sBuildingUserAgent = false;
        }
    }
}
