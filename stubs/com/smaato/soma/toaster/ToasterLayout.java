// Stand-in for the Smaato ad SDK (outside SDK, not rebuilt): the toaster ad view.
package com.smaato.soma.toaster;

import android.content.Context;

import com.smaato.soma.BaseView;

public class ToasterLayout extends BaseView {
    public ToasterLayout(Context context) {
        super(context);
    }
}
