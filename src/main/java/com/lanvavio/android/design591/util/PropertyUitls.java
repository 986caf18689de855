/*
 * Builds parts of a detail screen from a JSON object. getAddress concatenates address fields, and
 * the two addPropertyView methods each append one horizontal row of label and value TextViews to a
 * caller's LinearLayout. Every JSON read goes through JsonUtil.getValueByKey, which returns null
 * when getString throws, and that null is what selects the default text. All methods are static
 * and the constructor is private.
 */
package com.lanvavio.android.design591.util;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.design591.view.SectionedLinearLayout;

import org.json.JSONObject;

/**
 * [设计公司详情的一些信息]
 * 
 * 
 */
public class PropertyUitls {

    /**
     * Private, so the class is used only through its static methods.
     */
    private PropertyUitls() {
    }

    /**
     * 
     * 合并地址
     * 
     * @param jsonObject
     * @return
     */
    public static String getAddress(JSONObject jsonObject) {
        StringBuilder stringBuilder = new StringBuilder();
        String result;

        // Fields are read in the order region, section, street, addr, and each is read only if the
        // one before was found. For example, with region and street present but section missing,
        // the result is just the region text.
        result = JsonUtil.getValueByKey(jsonObject, "region");
        if (result != null) {
            stringBuilder.append(result);
            result = JsonUtil.getValueByKey(jsonObject, "section");
            if (result != null) {
                stringBuilder.append(result);
                result = JsonUtil.getValueByKey(jsonObject, "street");
                if (result != null) {
                    stringBuilder.append(result);
                    result = JsonUtil.getValueByKey(jsonObject, "addr");
                    if (result != null) {
                        stringBuilder.append(result);
                    }
                }
            }
        }

        // Returns an empty string when region is missing. No separators are inserted, so parts run
        // together exactly as stored.
        return stringBuilder.toString();

    }

    public static TextView newTextView(Context context, String content) {
        TextView tv = new TextView(context);
        tv.setText(content);
        // Gives 10 units of vertical padding above and below each text; setPadding takes pixels,
        // not dp.
        tv.setPadding(0, 10, 0, 10);
        return tv;
    }

    /**
     * Adds one horizontal row with the title plus a full-width colon, then the value.
     * defaultValue is shown when the key is missing or its value is "".
     */
    public static void addPropertyView(Context context, LinearLayout layout, JSONObject jsonObject, String key, String tittle, String defaultValue) {
        String result = JsonUtil.getValueByKey(jsonObject, key);
        if (result != null) {
            // A present but empty value is treated like a missing key. This branch and the final
            // else build identical rows with defaultValue.
            if (result.equals("")) {
                SectionedLinearLayout sectionedLinearLayout = new SectionedLinearLayout(context);
                // The full-width colon is appended here, so titles passed in should not end with
                // one.
                TextView tv1 = newTextView(context, tittle + "：");
                TextView tv2 = newTextView(context, defaultValue);
                sectionedLinearLayout.addSections(tv1, tv2);
                layout.addView(sectionedLinearLayout);

            } else {
                SectionedLinearLayout sectionedLinearLayout = new SectionedLinearLayout(context);
                TextView tv1 = newTextView(context, tittle + "：");
                TextView tv2 = newTextView(context, result);
                sectionedLinearLayout.addSections(tv1, tv2);
                layout.addView(sectionedLinearLayout);

            }
        } else {
            SectionedLinearLayout sectionedLinearLayout = new SectionedLinearLayout(context);
            TextView tv1 = newTextView(context, tittle + "：");
            TextView tv2 = newTextView(context, defaultValue);
            sectionedLinearLayout.addSections(tv1, tv2);
            layout.addView(sectionedLinearLayout);
        }
    }

    /**
     * Same row building and fallback rules as addPropertyView, except that the title is shown
     * exactly as given, with no colon appended.
     */
    public static void addPropertyView2(Context context, LinearLayout layout, JSONObject jsonObject, String key, String tittle, String defaultValue) {
        String result = JsonUtil.getValueByKey(jsonObject, key);
        if (result != null) {
            if (result.equals("")) {
                SectionedLinearLayout sectionedLinearLayout = new SectionedLinearLayout(context);
                TextView tv1 = newTextView(context, tittle);
                TextView tv2 = newTextView(context, defaultValue);
                sectionedLinearLayout.addSections(tv1, tv2);
                layout.addView(sectionedLinearLayout);

            } else {
                SectionedLinearLayout sectionedLinearLayout = new SectionedLinearLayout(context);
                TextView tv1 = newTextView(context, tittle);
                TextView tv2 = newTextView(context, result);
                sectionedLinearLayout.addSections(tv1, tv2);
                layout.addView(sectionedLinearLayout);

            }
        } else {
            SectionedLinearLayout sectionedLinearLayout = new SectionedLinearLayout(context);
            TextView tv1 = newTextView(context, tittle);
            TextView tv2 = newTextView(context, defaultValue);
            sectionedLinearLayout.addSections(tv1, tv2);
            layout.addView(sectionedLinearLayout);
        }

    }
}
