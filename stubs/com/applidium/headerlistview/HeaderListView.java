/*
 * Stand-in for the HeaderListView library, which no registry serves: a list that shows the
 * sections of a SectionAdapter, each under its header, and hands a tapped row on to the adapter.
 */
package com.applidium.headerlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class HeaderListView extends ListView {

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(SectionAdapter adapter) {
        super.setAdapter(adapter);
        setOnItemClickListener(adapter);
    }
}
