/*
 * Provides a header bar with a centre title and a back icon that closes the hosting Activity. The
 * title comes from the XML attribute or from setMidText. Layout and ids are looked up by name
 * through MResource.
 */
package com.calvonix.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvonix.utils.MResource;

/**
 * 頭部VIEW
 */
public class HeadView extends LinearLayout {

    private ViewGroup group;
    private ImageView iv_back;
    private TextView tv_headerView;
    private MResource mResource;


    public HeadView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        mResource = MResource.initMResource(context);

        // The layout is inflated without a parent and then attached with addView below.
        group = (ViewGroup) LayoutInflater.from(context).inflate(
                mResource.getLayoutIdByName("zt_open_headview"), null);
        iv_back = (ImageView) group
                .findViewById(mResource.getIdByName("iv_back"));
        tv_headerView = (TextView) group.findViewById(mResource
                .getIdByName("tv_headerView"));

        // The context is cast to Activity on each click, so an Activity context is required or the
        // click throws ClassCastException.
        iv_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });

        addView(group);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                MResource.getStyleableArray(context, "zt_open_headview_attrs"));

        if (typedArray.hasValue(mResource.getStyleIdByName(
                "styleable.zt_open_headview_attrs_midtext"))) {
            tv_headerView.setText(typedArray.getText(mResource.getStyleIdByName(
                    "styleable.zt_open_headview_attrs_midtext")));

            // When the XML title equals this fixed literal, the back icon is hidden; setMidText
            // never shows it again.
            if (tv_headerView.getText().toString().equals("认证完成")) {
                iv_back.setVisibility(GONE);
            }
        }

        // The TypedArray is recycled once the attribute has been read.
        typedArray.recycle();

    }

    /**
     * Null or empty strings are ignored and the current title is kept.
     */
    public void setMidText(String string) {
        if (!TextUtils.isEmpty(string))
            tv_headerView.setText(string);
    }


}
