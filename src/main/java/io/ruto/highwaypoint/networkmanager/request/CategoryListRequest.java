/*
 * Fetches a category list over GET and flattens it into one ArrayList of CategoryModel, with each
 * main category followed by its subcategories. parseNetworkResponse runs on a Volley network
 * thread: it checks the HTTP code and the body's status string, then builds the models.
 * deliverResponse then hands the list to the weakly held listener. A status of "5" also triggers
 * the ISessionExp callback.
 */
package io.ruto.highwaypoint.networkmanager.request;

import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import io.ruto.highwaypoint.Model.CategoryModel;
import io.ruto.highwaypoint.utils.ISessionExp;
import io.ruto.highwaypoint.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListRequest extends BaseRutoRequest<ArrayList<CategoryModel>> {

    public static final String LOG_TAG2 = "CategoryListRequest";
    /**
     * Invoked only for status "5". The call happens inside parseNetworkResponse, so it runs on the
     * network thread, not the delivery thread.
     */
    public ISessionExp mSessionExp;

    public interface OnSuccessListener extends BaseRutoRequest.OnSuccessListener {
        void onSuccessCategoryList(ArrayList<CategoryModel> rutoCategoryList);
    }

    public CategoryListRequest(String url, OnSuccessListener successListener, Response.ErrorListener errorListener, ISessionExp sessionExp) {
        super(Method.GET, url, successListener, errorListener);
        mSessionExp = sessionExp;
    }

    @Override
    public void deliverResponse(ArrayList<CategoryModel> model) {
        if (listenerRef != null) {
            OnSuccessListener listener = (OnSuccessListener) listenerRef.get();
            if (listener != null) {
                listener.onSuccessCategoryList(model);
            }
        }
    }

    @Override
    public Response<ArrayList<CategoryModel>> parseNetworkResponse(NetworkResponse response) {

        Log.d(LOG_TAG2, "Response " + response.statusCode);

        final String responseStr;

        try {
            // The charset comes from the response Content-Type header, with UTF-8 as the fallback
            // when none is given.
            responseStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));

            // Any code other than 200 becomes an error that wraps the raw NetworkResponse, so
            // callers can inspect it through the VolleyError.
            if (HttpStatus.SC_OK != response.statusCode) {
                VolleyError volleyError = new VolleyError(response);
                return Response.error(volleyError);
            }
            Log.d(LOG_TAG2, "Response categorylist " + responseStr);

            ArrayList<CategoryModel> rutoCategoryModelList = new ArrayList<>();
            JSONObject jsonObj = new JSONObject(responseStr.trim());
            // only status "1" carries category data
            boolean isError = true;
            // The switch below matches exact strings. A missing "status" or "msg" key throws and
            // ends in the JSONException branch.
            status = jsonObj.getString("status");

            switch (status)
            {
                case "1":
                    message = jsonObj.getString("msg");
                    isError = false;
                    break;

                case "0":
                case "2":
                    message = jsonObj.getString("msg");
                    break;

                // The session callback fires before the error is returned, so onSessionExp runs
                // and the ErrorListener still receives the error. A status not listed here, such
                // as "3", matches no case and is reported as an error with whatever message
                // already holds.
                case "5":
                    message = jsonObj.getString("msg");
                    mSessionExp.onSessionExp(status, message);
                    break;
            }

            if (isError) {
                LogUtil.d(LOG_TAG2, "Server msg " + message);
                return Response.error(new VolleyError(message));
            }

            // Worked example: data [{"id":3,...,"categories":"[{\"id\":7,...},{\"id\":8,...}]"}]
            // yields the list 3, 7, 8, where 7 and 8 carry mainId 3. A single missing field
            // anywhere fails the whole list.
            JSONArray dataArray = jsonObj.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject dataObj = dataArray.getJSONObject(i);
                CategoryModel rutoCategoryModel = new CategoryModel();

                rutoCategoryModel.setIsMain(true);
                rutoCategoryModel.setId(dataObj.getInt("id"));
                rutoCategoryModel.setPosition(dataObj.getInt("position"));
                rutoCategoryModel.setName(dataObj.getString("name"));
                rutoCategoryModel.setCode(dataObj.getString("code"));
                rutoCategoryModel.setQuick(dataObj.getString("quick"));
                rutoCategoryModel.setCategories(dataObj.getString("categories"));
                rutoCategoryModel.setStatus(dataObj.getString("status"));
                rutoCategoryModel.setCreatedTime(dataObj.getString("created_at"));
                rutoCategoryModel.setUpdatedTime(dataObj.getString("updated_at"));
                rutoCategoryModelList.add(rutoCategoryModel);
                // "categories" holds a JSON array encoded as a string, so it is parsed a second
                // time. An empty string means the category has no subcategories.
                if (!dataObj.getString("categories").equals("")) {
                    int mainId = rutoCategoryModel.getId();

                    JSONArray subdataArray = new JSONArray((dataObj.getString("categories")));
                    for (int j = 0; j < subdataArray.length(); j++) {
                        JSONObject subdataObj = subdataArray.getJSONObject(j);
                        LogUtil.d(LOG_TAG2, "subdataObj: " + subdataObj);
                        // Subcategory entries get mainId, but setIsMain and setPosition are never
                        // called on them.
                        CategoryModel subdataRutoCategoryModel = new CategoryModel();
                        subdataRutoCategoryModel.setMainId(mainId);
                        subdataRutoCategoryModel.setId(subdataObj.getInt("id"));
                        subdataRutoCategoryModel.setName(subdataObj.getString("name"));
                        subdataRutoCategoryModel.setCode(subdataObj.getString("code"));
                        subdataRutoCategoryModel.setQuick(subdataObj.getString("quick"));
                        subdataRutoCategoryModel.setStatus(subdataObj.getString("status"));
                        subdataRutoCategoryModel.setCreatedTime(subdataObj.getString("created_at"));
                        subdataRutoCategoryModel.setUpdatedTime(subdataObj.getString("updated_at"));
                        rutoCategoryModelList.add(subdataRutoCategoryModel);
                    }
                }
            }

            // Cache metadata is taken from the response headers, so Volley caches the list
            // according to those headers.
            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            return Response.success(rutoCategoryModelList, cacheEntry);

        } catch (JSONException e) {
            VolleyError volleyError = new VolleyError(e.getMessage());
            return Response.error(volleyError);
        } catch (UnsupportedEncodingException e) {
            VolleyError volleyError = new VolleyError(e.getMessage());
            return Response.error(volleyError);
        }
    }
}
