// 替身：代替城市选择库 citypickerview（com.lljjcoder）的京东样式城市选择器，只含本应用调用的方法。
// 用系统列表对话框依次选择 省 → 市 → 区，地区数据取自同目录资源 com/lljjcoder/regions.json。
package com.lljjcoder.style.cityjd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JDCityPicker {

    private Context context;
    private JDCityConfig config;
    private OnCityItemClickListener listener;

    public void init(Context context) {
        this.context = context;
    }

    public void setConfig(JDCityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        final JSONArray provinces = loadRegions();
        choose("选择省份", provinces, new OnPick() {
            @Override
            public void onPick(final JSONObject province) {
                final JSONArray cities = province.optJSONArray("city");
                choose("选择城市", cities, new OnPick() {
                    @Override
                    public void onPick(final JSONObject city) {
                        final JSONArray districts = city.optJSONArray("area");
                        choose("选择区县", districts, new OnPick() {
                            @Override
                            public void onPick(JSONObject district) {
                                if (listener != null) {
                                    listener.onSelected(new ProvinceBean(province.optString("name")),
                                            new CityBean(city.optString("name")),
                                            new DistrictBean(district.optString("name")));
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private interface OnPick {
        void onPick(JSONObject item);
    }

    /** 弹出一级列表，选中后交给下一级，取消时回调 onCancel */
    private void choose(String title, final JSONArray items, final OnPick onPick) {
        String[] names = new String[items.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.optJSONObject(i).optString("name");
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPick.onPick(items.optJSONObject(which));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }

    private static JSONArray loadRegions() {
        InputStream in = JDCityPicker.class.getResourceAsStream("/com/lljjcoder/regions.json");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            return new JSONArray(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("地区数据读取失败", e);
        }
    }
}
