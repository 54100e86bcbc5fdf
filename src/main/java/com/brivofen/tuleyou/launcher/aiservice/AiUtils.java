/*
 * Runs the customer-service dialog. showSvDialog inflates the dialog, attaches a RecyclerView to a
 * contents list and loads the top-level questions into the ListView. getQts and getAns append rows
 * to that same list and call adapter.update, so the conversation grows in the order that replies
 * arrive. Each fetch goes through request, which shows a LoadingDialog, runs the call on OkHttp's
 * threads and hands the reply's data field to a callback on the main looper. A non-200 status,
 * malformed JSON or a data value of the wrong type ends in fail.
 */
package com.brivofen.tuleyou.launcher.aiservice;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivofen.tuleyou.launcher.Constant;
import com.brivofen.tuleyou.launcher.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 智能客服：问题列表与问答
 */
public class AiUtils {
    /**
     * OkHttp calls back on its own threads, so every dialog, adapter and toast change is posted to
     * this main-looper handler.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    //打开客服对话框，加载顶层问题（id 0）
    public static void showSvDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_service, null);
        ListView lv = view.findViewById(R.id.lv_question);
        RecyclerView rv = view.findViewById(R.id.rv_content);
        List<Map<String, Object>> contents = new ArrayList<>();
        DialogListAdapter adapter = new DialogListAdapter(context, contents);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setAdapter(adapter);
        new AlertDialog.Builder(context).setView(view).show();
        // Id 0 asks for the top-level questions. The list adapter also receives the contents list
        // and the conversation adapter that the other methods update.
        request(context, "/admin/question/getQuestions/0",
                data -> lv.setAdapter(new DialogQtListAdapter(context, adapter, contents, questions(data), lv)));
    }

    //问题组：子问题作为新的一组加入对话
    public static void getQts(Context context, String id, List<Map<String, Object>> contents, DialogListAdapter adapter) {
        request(context, "/admin/question/getQuestions/" + id, data -> {
            // A group row has type "1" with empty name and content, and its sub-questions are
            // stored under qt_list.
            Map<String, Object> group = message("1", "", "");
            group.put("qt_list", questions(data));
            contents.add(group);
            adapter.update(contents);
        });
    }

    //问题：加入问题与答案
    public static void getAns(Context context, String question, DialogListAdapter adapter, List<Map<String, Object>> contents) {
        // The question row is added and shown before the request, so it stays visible even if the
        // answer request fails.
        contents.add(message("0", "我", question));
        adapter.update(contents);
        request(context, "/admin/question/getAnswer?question=" + Uri.encode(question), data -> {
            contents.add(message("0", "客服", data.toString()));
            adapter.update(contents);
        });
    }

    private static Map<String, Object> message(String type, String name, String content) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("name", name);
        map.put("content", content);
        return map;
    }

    /**
     * Copies the id, question and level of each array element into string maps. A data value that
     * is not a JSONArray throws ClassCastException, and a missing key throws JSONException;
     * request catches both.
     */
    private static List<Map<String, String>> questions(Object data) throws JSONException {
        JSONArray array = (JSONArray) data;
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject qt = array.getJSONObject(i);
            Map<String, String> map = new HashMap<>();
            map.put("id", qt.getString("id"));
            map.put("question", qt.getString("question"));
            map.put("level", qt.getString("level"));
            list.add(map);
        }
        return list;
    }

    private interface OnData {
        void onData(Object data) throws JSONException;
    }

    //请求期间显示加载框，结果在主线程处理
    private static void request(Context context, String path, OnData onData) {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        Request request = new Request.Builder().url(Constant.base_url + path).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> fail(context, loadingDialog, e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread because that read blocks, and only the
                // parsing and UI work are posted. HTTP error statuses also arrive here and are
                // judged by the JSON status field.
                String body = response.body().string();
                handler.post(() -> {
                    try {
                        JSONObject json = new JSONObject(body);
                        // Any status other than 200 becomes a JSONException carrying the body, so
                        // it takes the same failure path as bad JSON.
                        if (json.getInt("status") != 200) throw new JSONException(body);
                        onData.onData(json.get("data"));
                        // The loader is dismissed here only after onData returns normally;
                        // otherwise fail dismisses it.
                        loadingDialog.dismiss();
                    } catch (JSONException | ClassCastException e) {
                        fail(context, loadingDialog, e.toString());
                    }
                });
            }
        });
    }

    private static void fail(Context context, LoadingDialog loadingDialog, String err) {
        Log.d("AiUtils err", err);
        loadingDialog.dismiss();
        Toast.makeText(context, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}
