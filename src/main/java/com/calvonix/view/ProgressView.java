/*
 * Shows a four-step progress indicator that marks the current step by text colour. The constructor
 * inflates the step labels and reads the which_press XML attribute. It passes that value to
 * setWhich_one, which callers can also call later to move the highlight.
 */
package com.calvonix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvonix.utils.MResource;

/**
 * 进度VIEW
 *
 */
public class ProgressView extends LinearLayout {

    private TextView tv_progress_1;
    private TextView tv_progress_2;
    private TextView tv_progress_3;
    private TextView tv_progress_4;

    private ViewGroup group;
    private MResource mResource;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mResource = MResource.initMResource(context);
        group = (ViewGroup) LayoutInflater.from(context).inflate(
                mResource.getLayoutIdByName("zt_open_progress_view"), null);
        tv_progress_1 = (TextView) group.findViewById(mResource
                .getIdByName("tv_progress_1"));
        tv_progress_2 = (TextView) group.findViewById(mResource
                .getIdByName("tv_progress_2"));

        tv_progress_3 = (TextView) group.findViewById(mResource
                .getIdByName("tv_progress_3"));
        tv_progress_4 = (TextView) group.findViewById(mResource
                .getIdByName("tv_progress_4"));
        addView(group);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                MResource.getStyleableArray(context, "zt_open_progress_view_attrs"));

        // A missing attribute gives 1, so the first step is highlighted by default.
        int which_press = typedArray.getInteger(mResource.getStyleIdByName(
                "zt_open_progress_view_attrs_which_press"), 1);
        setWhich_one(which_press);
        typedArray.recycle();

    }

    /**
     * Only cases 1 and 2 also reset another label: 1 colours step 1 with
     * zt_open_red_headview_background and step 2 with zt_open_gray_progress, and 2 swaps them.
     * Cases 3 and 4 colour only their own label and keep earlier colours. For example, calling 2
     * then 3 leaves steps 2 and 3 both highlighted. Any other value changes nothing.
     */
    public void setWhich_one(int which_one) {
        switch (which_one) {
            case 1:
                // On every call, colour ids are looked up by name and turned into colour values
                // through the view's Resources.
                tv_progress_1.setTextColor(getResources().getColor(mResource.getColorIdByName("zt_open_red_headview_background")));
                tv_progress_2.setTextColor(getResources().getColor(mResource.getColorIdByName("zt_open_gray_progress")));
                break;
            case 2:
                tv_progress_1.setTextColor(getResources().getColor(mResource.getColorIdByName("zt_open_gray_progress")));
                tv_progress_2.setTextColor(getResources().getColor(mResource.getColorIdByName("zt_open_red_headview_background")));
                break;
            case 3:
                tv_progress_3.setTextColor(getResources().getColor(mResource.getColorIdByName("zt_open_red_headview_background")));
                break;
            case 4:
                tv_progress_4.setTextColor(getResources().getColor(mResource.getColorIdByName("zt_open_red_headview_background")));
                break;
        }
    }
}
