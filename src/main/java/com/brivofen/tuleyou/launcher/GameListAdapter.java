/*
 * Backs the launcher's grid of category cells. The list supplied by the activity only sets how
 * many cells appear; each cell's icon and label are chosen from its position. A cell swaps its
 * background while it has focus, and a click reports the position to LvItemClickListener, which
 * MainActivity implements and then uses to look up the package itself.
 */
package com.brivofen.tuleyou.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class GameListAdapter extends BaseAdapter{
    private Context context;

    private String  appName="";
    private String appType="";
    private String channel="";
    private String roomNum ="";
    private List<String> mApps;
    private PackageManager mPackageManager;
    private LvItemClickListener listener;

    public GameListAdapter(Context context, List<String> mApps, PackageManager mPackageManager, LvItemClickListener listener) {
        this.context = context;
        this.mApps = mApps;
        this.mPackageManager = mPackageManager;
        this.listener=listener;
    }

    /**
     * Swaps in the given list and redraws. MainActivity passes the same list object it mutates, so
     * in practice this call mainly forces a refresh.
     */
    public void update(List<String> mApps) {
        this.mApps = mApps;
        Log.d("mAppsInforGr1",mApps.toString());
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // The cell count follows the list size, which MainActivity keeps at four or five.
        return  mApps.size() ;
    }

    @Override
    public Object getItem(int i) {
        return mApps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(@SuppressLint("RecyclerView") int i, View view, ViewGroup viewGroup) {
        // Reuses a recycled cell when one is given and inflates item_game otherwise. The child
        // views are looked up again on every call.
        if (view==null)view= LayoutInflater.from(context).inflate(R.layout.item_game,viewGroup,false);
        ImageView iv_icon = view.findViewById(R.id.item_icon);
        TextView tv_label = view.findViewById(R.id.item_label);
        LinearLayout ll = view.findViewById(R.id.ll);

        // Positions 0 to 4 map to fixed icons and labels; the strings in the list are never
        // displayed.
        if(i == 0){
            iv_icon.setImageResource(R.drawable.im_3ayx);
            tv_label.setText("经典游戏");
        }

        if(i == 1){
            iv_icon.setImageResource(R.drawable.im_jdyx);
            tv_label.setText("3A游戏");
        }

        if(i == 2){
            iv_icon.setImageResource(R.drawable.im_ysh);
            tv_label.setText("娱乐影音");
        }
        if(i == 3){
            iv_icon.setImageResource(R.drawable.icon_zb);
            tv_label.setText("电视直播");
        }
        if(i == 4){
            iv_icon.setImageResource(R.drawable.icon_fw);
            tv_label.setText("服务");
        }

        view.setFocusable(true);

        // Listeners are reattached on every bind, so a recycled cell highlights itself and reports
        // its current position rather than the one it was first built for.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    ll.setBackgroundResource(R.drawable.gm_sl_bg);
                }else{
                    ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });




        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only the position is passed on; the listener resolves which package that cell
                // means.
                listener.onLvItemClick(i);

            }
        });
        return view;
    }

    //button的点击监听回调
    interface LvItemClickListener {
        //自定义的点击事件，参数是条目位置
        void onLvItemClick(int position);
    }
}
