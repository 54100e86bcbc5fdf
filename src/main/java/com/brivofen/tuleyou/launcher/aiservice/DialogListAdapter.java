/*
 * Renders a RecyclerView of dialog rows, each a map with "content", "name" and "type" keys, as
 * either a text bubble or a question group. For a question-group row it builds one focusable
 * TextView per entry of the row's "qt_list". Each view's click goes to AiUtils, which gets the
 * shared contents list and this adapter so it can hand back a new list through update. Focus on a
 * question view runs animateView for a slight scale-up. The contents list is held by reference and
 * replaced whole by update.
 */
package com.brivofen.tuleyou.launcher.aiservice;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivofen.tuleyou.launcher.R;

import java.util.List;
import java.util.Map;

/**
 * 对话列表适配器
 */
public class DialogListAdapter extends RecyclerView.Adapter<DialogListAdapter.MyViewHolder> {
    List<Map<String, String>> qt_list;
    private Context context;
    private List<Map<String, Object>> contents;

    public DialogListAdapter(Context context, List<Map<String, Object>> contents) {
        this.context = context;
        this.contents = contents;
    }

    /**
     * Swaps the list reference and redraws every row with no diffing, so callers pass the complete
     * list, not just new entries.
     */
    public void update(List<Map<String, Object>> contents) {
        this.contents = contents;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root element's layout_ attributes from the XML are not
        // resolved against the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.service_list_item, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        setItemView(holder, position);
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    private void setItemView(MyViewHolder holder, int position) {
        // Each row map must hold non-null "content", "name" and "type" values, because calling
        // toString on a missing key throws NullPointerException.
        String ct = contents.get(position).get("content").toString();
        Log.d("ct==", ct);
        holder.content.setText(ct);
        holder.name.setText(contents.get(position).get("name").toString());
        // Only type "0" is a text message. Any other value is treated as a question group, and
        // that row must then carry a "qt_list".
        if (contents.get(position).get("type").toString().equals("0")) {//文字对话
            holder.name.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.VISIBLE);
            holder.layout1.setVisibility(View.GONE);
            holder.layout.setBackgroundResource(R.drawable.bg_an_rd8);
        } else {//问题组
            holder.name.setVisibility(View.GONE);
            holder.content.setVisibility(View.GONE);
            holder.layout1.setVisibility(View.VISIBLE);
            holder.layout.setBackgroundResource(R.drawable.bg_qt_rd8);
            //动态添加问题列表
            List qt_list = (List) contents.get(position).get("qt_list");
            Log.d("qt_list", qt_list.size() + "");
            // Holders are recycled, so question views from an earlier binding are cleared before
            // this row's are added. Without this the group would keep piling up old entries.
            holder.layout1.removeAllViews();
            for (int j = 0; j < qt_list.size(); j++) {
                String question = ((Map<String, String>) qt_list.get(j)).get("question");
                // Level must be non-null, because the click handler calls equals on it. Level "0"
                // opens the sub-group by id, and any other value asks for an answer to the
                // question text.
                String level = ((Map<String, String>) qt_list.get(j)).get("level"); //0 问题组  1 答案
                String id = ((Map<String, String>) qt_list.get(j)).get("id");
                TextView tv = new TextView(context);
                tv.setTextColor(context.getResources().getColor(R.color._xpopup_content_color));
                tv.setTextSize(14);
                tv.setFocusable(true);
                tv.setText(question);
                tv.setBackgroundResource(R.drawable.f_bg_pro_bt);
                tv.setPadding(3, 3, 3, 3);
                tv.setOnFocusChangeListener((v, hasFocus) -> {
                    animateView(hasFocus, tv);
                });
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (level.equals("0")) {//问题组
                            AiUtils.getQts(context, id, contents, DialogListAdapter.this);
                        } else {//答案
                            AiUtils.getAns(context, question, DialogListAdapter.this, contents);
                        }
                    }
                });
                holder.layout1.addView(tv);
            }

        }
    }

    /**
     * Scales to 1.01 on focus and back to 1.0 on blur over 200 ms. With a single target value,
     * ofFloat starts from the view's current scale, so a blur during the grow animates back from
     * wherever it reached.
     */
    public static void animateView(boolean hasFocus, View view) {
        float scale = 1.0f;
        if (hasFocus) {
            scale = 1.01f;
        }
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "scaleX", scale);
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, "scaleY", scale);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(xAnimator, yAnimator); // 同时执行
        animSet.setDuration(200L);
        animSet.start();
    }

    /**
     * Caches the views looked up once per inflated item: layout is the bubble whose background
     * switches per type, and layout1 is the container that receives the generated question views.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, content;
        LinearLayout layout, layout1;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            content = itemView.findViewById(R.id.content);
            layout = itemView.findViewById(R.id.lay_content);
            layout1 = itemView.findViewById(R.id.layout1);
        }

    }
}
