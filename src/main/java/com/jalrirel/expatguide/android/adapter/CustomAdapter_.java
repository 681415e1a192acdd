package com.jalrirel.expatguide.android.adapter;

import android.content.Context;

public final class CustomAdapter_
    extends CustomAdapter
{

    private Context context_;

    private CustomAdapter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call returns a new adapter bound to the given context.
     */
    public static CustomAdapter_ getInstance_(Context context) {
        return new CustomAdapter_(context);
    }

    private void init_() {
        _context = context_;
    }

    /**
     * Replaces the context used to resolve view class names and to build new rows.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
