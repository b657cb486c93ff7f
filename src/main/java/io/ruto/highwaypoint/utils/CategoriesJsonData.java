package io.ruto.highwaypoint.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import io.ruto.highwaypoint.Model.CategoryModel;
import io.ruto.highwaypoint.networkmanager.RutoManager;
import io.ruto.highwaypoint.networkmanager.request.CategoryListRequest;

import java.util.ArrayList;

/**
 * Fetches the category list once after a social login through RutoManager.requestCategoryList and
 * caches it in the "Roto" preferences the way FilterActivity does (isCategoriesDownloaded,
 * category_model, category_new_model), so the filter screen can start from the cache. On success
 * it stores key_filters_api = "filter_api_call", which later logins check to skip the fetch.
 * This task is also the request's error listener, so the request keeps it alive until it answers.
 */
public class CategoriesJsonData extends AsyncTask<Void, Void, Void>
        implements CategoryListRequest.OnSuccessListener, ISessionExp, Response.ErrorListener {

    public static final String TAG = "CategoriesJsonData";

    @Override
    public Void doInBackground(Void... voids) {
        RutoManager.requestCategoryList(this, this, this);
        return null;
    }

    @Override
    public void onSuccessCategoryList(ArrayList<CategoryModel> categoryModels) {
        if (categoryModels == null) {
            return;
        }
        ArrayList<CategoryModel> categoryList = new ArrayList<>();
        ArrayList<CategoryModel> mainCategoryList = new ArrayList<>();
        for (CategoryModel model : categoryModels) {
            //Filter active Categories
            if (!"1".equals(model.getStatus())) {
                continue;
            }
            if (model.getIsMain()) {
                mainCategoryList.add(model);
            }
            categoryList.add(model);
        }
        SharedPreferences.Editor editor = MyApplication.getInstance()
                .getSharedPreferences("Roto", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isCategoriesDownloaded", true);
        Gson gson = new Gson();
        editor.putString("category_model", gson.toJson(categoryList));
        editor.putString("category_new_model", gson.toJson(mainCategoryList));
        editor.commit();

        SettingsUtils.getInstance().putValue(SettingsUtils.key_filters_api, "filter_api_call");
        LogUtil.d(TAG, "onSuccessCategoryList stored " + categoryList.size() + " categories");
    }

    @Override
    public void onSessionExp(String tag, String msg) {
        LogUtil.d(TAG, "onSessionExp " + msg);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LogUtil.e(TAG, "onErrorResponse " + error.getMessage());
    }
}
