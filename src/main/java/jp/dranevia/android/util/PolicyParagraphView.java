/*
 * A LinearLayout that inflates policy_paragraph_view into itself and fills its header and body
 * TextViews from XML attributes. Index 1 of the styled attributes supplies the heading and index 0
 * the body. The body is also given an auto-link mask and a link movement method.
 */
package jp.dranevia.android.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.dranevia.android.production.R;

import app.ui.AttrIds;

/**
 * 情報解説用の見出しと本文を表示するビュー
 */
public final class PolicyParagraphView extends LinearLayout {

    public PolicyParagraphView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LinearLayout.inflate(context, R.layout.policy_paragraph_view, this);
        View headerView = this.findViewById(R.id.policy_header);
        TextView title = (TextView) headerView;
        View bodyView = this.findViewById(R.id.policy_body);
        TextView body = (TextView) bodyView;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.attrIds);
        // The indexes follow the order of AttrIds.attrIds. An attribute that is not set gives
        // null, which shows as empty text.
        title.setText(typedArray.getString(1));
        body.setText(typedArray.getString(0));
        body.setAutoLinkMask(Linkify.ALL);
        // LinkMovementMethod makes link spans in the body respond to taps.
        body.setMovementMethod(LinkMovementMethod.getInstance());
        // The TypedArray is recycled only after both strings have been read.
        typedArray.recycle();
    }
}
