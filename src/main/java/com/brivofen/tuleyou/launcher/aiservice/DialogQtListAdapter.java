/*
 * Backs a ListView of question entries with the same "question", "level" and "id" keys used by the
 * RecyclerView rows. Clicks go to AiUtils together with the outer DialogListAdapter and its
 * contents list, so results update the main dialog list, not this one. Focus turns the item gray
 * instead of animating it. update swaps the question list and redraws.
 */
package com.brivofen.tuleyou.launcher.aiservice;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivofen.tuleyou.launcher.R;

import java.util.List;
import java.util.Map;

public class DialogQtListAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> contents;
    private DialogListAdapter adapter;
    private ListView lv;
    private List<Map<String, String>> qt_list;

    public DialogQtListAdapter(Context context, DialogListAdapter adapter, List<Map<String, Object>> contents,
                               List<Map<String, String>> qt_list, ListView lv) {
        this.context = context;
        this.contents = contents;
        this.qt_list = qt_list;
        this.adapter = adapter;
        this.lv = lv;
    }

    public void update(List<Map<String, String>> qt_list) {
        this.qt_list = qt_list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return qt_list.size();
    }

    @Override
    public Object getItem(int position) {
        return qt_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids are not stable once the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as is, and both listeners are set again on every call
        // so the view always acts for its current position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_dia_list_item, parent, false);
        }
        final TextView tv = convertView.findViewById(R.id.content);
        String question = qt_list.get(position).get("question");
        String level = qt_list.get(position).get("level"); //0 问题组  1 答案
        String id = qt_list.get(position).get("id");
        tv.setText(question);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Level must be non-null. "0" loads the sub-group by id, and anything else
                // requests the answer for the question text.
                if (level.equals("0")) {//问题组
                    AiUtils.getQts(context, id, contents, adapter);
                } else {//答案
                    AiUtils.getAns(context, question, adapter, contents);
                }
            }
        });
        tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tv.setBackgroundColor(Color.GRAY);
                } else {
                    tv.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });
        return convertView;
    }
}
