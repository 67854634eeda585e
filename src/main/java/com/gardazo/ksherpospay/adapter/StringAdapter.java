/*
 * ListView adapter that shows one row per StringItem, displaying only its text; the tag stays on
 * the item for callers that read it back through getItem. setList does not notify the view, so
 * callers call notifyDataSetChanged afterwards.
 */
package com.gardazo.ksherpospay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ksher.ksherboss.pro.R;

import java.util.ArrayList;
import java.util.List;

public class StringAdapter extends BaseAdapter {

    private Context context;
    private List<StringItem> strings = new ArrayList<>();

    public StringAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list just leaves the adapter empty.
     */
    public void setList(List<StringItem> listString) {
        strings.clear();
        if (listString != null)
            strings.addAll(listString);
    }

    @Override
    public int getCount() {
        return strings.size();
    }

    @Override
    public Object getItem(int position) {
        return strings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when setList reorders the content.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated only when nothing is recycled; the holder kept in the tag spares
        // recycled rows the findViewById call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_common_string, null);
            viewHolder = new ViewHolder();
            viewHolder.text = convertView.findViewById(R.id.text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        StringItem item = (StringItem) getItem(position);
        viewHolder.text.setText(item.text);
        return convertView;
    }

    public class ViewHolder {
        TextView text;
    }

    public static class StringItem {
        public String text;
        public String tag;

        private StringItem(String text, String tag) {
            this.text = text;
            this.tag = tag;
        }

        /**
         * The only way to build an item, since the constructor is private.
         */
        public static StringItem newInstance(String text, String tag) {
            return new StringItem(text, tag);
        }
    }
}
