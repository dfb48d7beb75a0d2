/*
 * Builds styled text for TextViews in two ways. setKeywordText strips the server's matchedKeywords
 * tags and colours the text they enclosed. The mention and highlight methods find every plain
 * occurrence of a word and, through colorWords, colour either its foreground or its background.
 */
package com.cybezo.base.baseutils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Styled texts: search matches that the server wraps in <matchedKeywords>…</matchedKeywords>,
 * and highlighted or coloured words.
 */
public class SpannableHelper {
    private static final String MATCHED_KEYWORDS = "<matchedKeywords>";
    private static final String MATCHED_KEYWORDS_END = "</matchedKeywords>";
    private static final int KEYWORD_COLOR = Color.parseColor("#1E6FD9");
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#fff9b4");

    /**
     * Shows the text without its tags, the tagged parts in the keyword colour.
     */
    public static void setKeywordText(TextView view, String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int start;
        // Each pass copies the text before the tag, appends the tagged part with a colour span,
        // and then continues on the rest. For "a<matchedKeywords>b</matchedKeywords>c" the builder
        // gets "a", then a coloured "b", then "c".
        while (text != null && (start = text.indexOf(MATCHED_KEYWORDS)) >= 0) {
            int end = text.indexOf(MATCHED_KEYWORDS_END, start);
            // An opening tag with no closing tag stops the loop, and the rest, tag included, is
            // appended as plain text.
            if (end < 0)
                break;
            builder.append(text, 0, start);
            int keywordStart = builder.length();
            builder.append(text, start + MATCHED_KEYWORDS.length(), end);
            // The span uses positions in the builder, not in the source string, because the tags
            // were left out of the builder.
            builder.setSpan(new ForegroundColorSpan(KEYWORD_COLOR), keywordStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text = text.substring(end + MATCHED_KEYWORDS_END.length());
        }
        // A null text leaves the view showing an empty text.
        if (text != null)
            builder.append(text);
        view.setText(builder);
    }

    /**
     * Shows the text with each mention in the given colour.
     */
    public static void setMentionText(TextView view, String text, String mention, int color) {
        view.setText(colorWords(text, mention, color, false));
    }

    public static void setHighlightText(TextView view, String highlight, String text, int color) {
        view.setText(buildHighlightText(text, highlight, color));
    }

    /**
     * The text with each occurrence of highlight on a background of the colour (a default one when
     * null).
     */
    public static CharSequence buildHighlightText(CharSequence text, String highlight, Integer color) {
        return colorWords(text, highlight, color != null ? color : HIGHLIGHT_COLOR, true);
    }

    private static CharSequence colorWords(CharSequence text, String word, int color, boolean background) {
        // Copies the text together with any spans it already carries, so the new colours are laid
        // over the existing ones.
        SpannableString spannable = new SpannableString(text);
        String plain = text.toString();
        // The search resumes after each match, so matches never overlap: "aa" in "aaa" is marked
        // once, at index 0. The matching is case-sensitive.
        for (int start = plain.indexOf(word); start >= 0; start = plain.indexOf(word, start + word.length())) {
            Object span = background ? new BackgroundColorSpan(color) : new ForegroundColorSpan(color);
            spannable.setSpan(span, start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
