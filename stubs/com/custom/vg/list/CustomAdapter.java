// Stand-in for the custom-vg flow list widget: the adapter base that feeds a CustomListView.
package com.custom.vg.list;

import android.widget.BaseAdapter;

public abstract class CustomAdapter extends BaseAdapter {
}
