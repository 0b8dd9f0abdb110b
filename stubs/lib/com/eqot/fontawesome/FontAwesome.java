/*
 * Stand-in for com.eqot.fontawesome, which no registry here serves: replaces each "{fa-name}" in
 * the TextViews under a view with the icon's character, in the Font Awesome font that the app
 * ships in its assets (a copy of Debian's fonts-font-awesome). Only the icons that the app uses.
 */
package com.eqot.fontawesome;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FontAwesome {

    private static final Pattern ICON = Pattern.compile("\\{(fa-[a-z-]+)\\}");
    private static final Map<String, String> CODES = new HashMap<>();

    static {
        CODES.put("fa-arrow-left", "\uf060");
        CODES.put("fa-list", "\uf03a");
        CODES.put("fa-circle", "\uf111");
        CODES.put("fa-cog", "\uf013");
        CODES.put("fa-camera", "\uf030");
        CODES.put("fa-pencil", "\uf040");
    }

    private static Typeface typeface;

    public static void applyToAllViews(Context context, View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyToAllViews(context, group.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Matcher matcher = ICON.matcher(textView.getText());
            StringBuffer text = new StringBuffer();
            boolean found = false;
            while (matcher.find()) {
                String code = CODES.get(matcher.group(1));
                if (code != null) {
                    matcher.appendReplacement(text, code);
                    found = true;
                }
            }
            if (found) {
                matcher.appendTail(text);
                if (typeface == null) {
                    typeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
                }
                textView.setTypeface(typeface);
                textView.setText(text.toString());
            }
        }
    }
}
