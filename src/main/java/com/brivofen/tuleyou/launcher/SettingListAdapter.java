/*
 * Binds a list of ApplicationInfo entries to inflated rows and gives each of three recognised
 * package names a fixed icon and its own click action. getView reuses a recycled row when one is
 * passed in, looks up the entry for the position, and sets its icon. It then attaches a focus
 * listener that hands the zoom effect to Utils.animateView. It also attaches a click listener that
 * launches a package, opens system settings, or shows the service dialog through AiUtils.
 */
package com.brivofen.tuleyou.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivofen.tuleyou.launcher.aiservice.AiUtils;

import java.util.List;

public class SettingListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing list owned by the caller; getCount and getItem read it directly, so changes to it
     * show only after the adapter is told to refresh.
     */
    private List<ApplicationInfo> mApps;
    private PackageManager mPackageManager;

    public SettingListAdapter(Context context, List<ApplicationInfo> apps, PackageManager manager) {
        this.context = context;
        mApps = apps;
        this.mPackageManager = manager;
    }

    @Override
    public int getCount() {
        return mApps.size();
    }

    @Override
    public Object getItem(int position) {
        return mApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids move if entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate only when no recycled row is offered; passing parent with attach=false keeps its
        // layout params without adding the row twice.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_setting, parent, false);
        }
        ApplicationInfo appInfo = mApps.get(position);
        final ImageView im = convertView.findViewById(R.id.im);
        final LinearLayout ll = convertView.findViewById(R.id.ll);
        final String packageName = appInfo.packageName;
        // Only three names get an icon here; any other entry keeps whatever image the row's layout
        // or previous use left.
        if (packageName.equals("com.droidlogic.FileBrower")){
            im.setImageResource(R.drawable.im_wj);
        }
        if (packageName.equals("com.android.tv.settings")){
            im.setImageResource(R.drawable.im_st);
        }
        // The literal "service" is matched like a package name; on click it opens a dialog instead
        // of starting an app.
        if (packageName.equals("service")) {
            im.setImageResource(R.drawable.icon_service);
        }
        convertView.setFocusable(true);
        // Both listeners are replaced on every bind so a recycled row acts for the package it
        // shows now, not the one it was first built for.
        convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Utils.animateView(hasFocus,v);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (packageName.equals("com.droidlogic.FileBrower")) {
                    Intent intent = mPackageManager.getLaunchIntentForPackage("com.droidlogic.FileBrower");
                    // NEW_TASK lets the launch intent be started from a context that is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                if (packageName.equals("com.android.tv.settings")) {
                    Intent setIntent =new Intent("android.settings.SETTINGS");
                    context.startActivity(setIntent);
                }
                if (packageName.equals("service")) {
                    AiUtils.showSvDialog(context);
                }
            }

        });
        return convertView;
    }

}
