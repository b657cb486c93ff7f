/*
 * Turns the JSON reply of a GET request into one NearByPlacesInfo built from parallel lists, with
 * one entry per place, and hands it to a success listener. Volley calls parseNetworkResponse with
 * the raw reply. It decodes the body, branches on the top-level "status" field, walks the nested
 * place array, and derives a category label and an icon URL from each place's category_id. Status
 * "1" gives a success result, "5" first notifies the ISessionExp callback passed to the
 * constructor, and any other status or malformed JSON becomes a VolleyError. deliverResponse then
 * hands a successful result to the OnSuccessListener if that listener can still be reached.
 */
package io.ruto.highwaypoint.networkmanager.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import io.ruto.highwaypoint.networkmanager.response.NearByPlacesInfo;
import io.ruto.highwaypoint.utils.ISessionExp;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A GET request whose parsed result is a NearByPlacesInfo. The status and message values it writes
 * are not declared here, so they are fields inherited from BaseRutoRequest. Listener lookup also
 * comes from the base class, through listenerRef.
 */
public class NearByCustomPlacesListRequest extends BaseRutoRequest<NearByPlacesInfo> {
    public static final String TAG = "NearByCustomPlacesListRequest";
    /**
     * Session-expiry callback. It is used only when the server answers with status "5", and it is
     * called without a null check in that case.
     */
    public ISessionExp mSessionExp;

    /**
     * Success callback for this request type. deliverResponse casts the stored listener to this
     * interface, so the listener given to the constructor must implement it, which the
     * constructor's parameter type enforces.
     */
    public interface OnSuccessListener extends BaseRutoRequest.OnSuccessListener {
        void onSuccessNearbyCustomPlacesInfo(NearByPlacesInfo response);
    }

    /**
     * The HTTP method is fixed to GET. Any query parameters must already be encoded in url. The
     * success and error listeners go to the base class, and only the session callback is kept
     * here.
     */
    public NearByCustomPlacesListRequest(String url, OnSuccessListener success,
                                    Response.ErrorListener error, ISessionExp pSessionExp) {
        super(Request.Method.GET, url, success, error);
        mSessionExp = pSessionExp;
    }

    /**
     * Runs on Volley's worker thread, not the UI thread, and returns either a success or an error
     * Response. No exception escapes for bad JSON or an unknown charset, because both are caught
     * below and wrapped as a VolleyError. A reply is accepted only with HTTP 200, a parseable
     * body, status "1", and every per-place key that is read with getString.
     */
    @Override
    public Response<NearByPlacesInfo> parseNetworkResponse(NetworkResponse response) {
        // Scratch variables that are reassigned for every array element. After the loop they hold
        // only the last place's values, so only fRating, promoTc and cashbackTc, which are read
        // once from the top level, are used directly in the result.
        String placeName="";
        String shopId="";
        String promo="";
        String rutoSuggest="";
        String categoryId="";
        String mCoupon="";
        String address="";
        String rutoOffer="";
        String latitude="";
        String longitude="";
        String category="";
        String timings="";
        String rating="";
        String photos="";
        String fRating="";
        String promoTc="";
        String cashbackTc="";

        // One list per place attribute. Every loop pass either adds exactly one entry to each list
        // or throws, so index i in every list describes the same place. For example,
        // shopIdList.get(2) and photoList.get(2) always refer to the third array element.
        ArrayList<String> shopIdList = new ArrayList<String>();
        ArrayList<String> latitudeList = new ArrayList<String>();
        ArrayList<String> longitudeList = new ArrayList<String>();
        ArrayList<String> placeNameList = new ArrayList<String>();
        ArrayList<String> ratingList = new ArrayList<String>();
        ArrayList<String> addressList = new ArrayList<String>();
        ArrayList<String> rutoOfferList = new ArrayList<String>();
        ArrayList<String> timingList = new ArrayList<String>();
        ArrayList<String> categoryList = new ArrayList<String>();
        ArrayList<String> categoryIdList = new ArrayList<String>();
        ArrayList<String> rutoSuggestList = new ArrayList<String>();
        ArrayList<String> photoList = new ArrayList<String>();
        ArrayList<String> mCouponList = new ArrayList<String>();
        // Holds each place's "promo" value and is handed to setPromo, despite the different naming
        // pattern from the other lists.
        ArrayList<String> promo1=new ArrayList<String>();

        // Logs the HTTP status code before any parsing, so failed replies still leave a trace.
        Log.d(TAG, "Response " + response.statusCode);
        // Created up front but filled only on the status "1" path. Every other path returns an
        // error and discards it.
        NearByPlacesInfo placesInfo = new NearByPlacesInfo();

        try {

            // Only exactly 200 counts as success. Any other code, for example 204 or 304, goes to
            // the error branch at the bottom without the body being read.
            if (200 == response.statusCode) {
                // The charset comes from the Content-Type header and falls back to UTF-8 when the
                // header names none. An unknown charset name throws UnsupportedEncodingException,
                // which is handled by the last catch.
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "UTF-8"));


                // Trimming drops leading and trailing whitespace so that it cannot break parsing.
                // A body that is not a JSON object throws JSONException and becomes an error
                // response.
                JSONObject reader = new JSONObject(jsonString.trim());
                // "status" must be present. getString throws when the key is missing, so a reply
                // without it ends as a JSONException error rather than reaching any branch.
                status = reader.getString("status");


                // Status is compared as a string, so "1" matches but "01" or " 1" does not.
                if (status.equals("1")) {
                    // All four top-level keys are required on the success path. If any one is
                    // missing, getString throws and the whole reply fails, even when the place
                    // array itself is valid.
                    message = reader.getString("msg");
                    fRating=reader.getString("fRating");
                    promoTc=reader.getString("promoTc");
                    cashbackTc=reader.getString("cashBackTc");

                    // getString either returns a value or throws, so execution only continues when
                    // "data" exists.
                    String dataObject = reader.getString("data");
                    if (dataObject != null) {
                        // The expected shape is an object under "data" that holds an array, also
                        // under "data". If the outer "data" is not an object or the inner one is
                        // not an array, the cast fails with a ClassCastException, which neither
                        // catch clause handles.
                        JSONObject jsonObject = (JSONObject) reader.get("data");

                        JSONArray jsonArray = (JSONArray) jsonObject.get("data");
                        // An empty array skips the loop and still leads to a success result whose
                        // lists are all empty.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each of these keys must be present on every element. A single
                                // missing key throws JSONException and fails the entire reply, not
                                // just that place.
                                JSONObject jResult = jsonArray.getJSONObject(i);
                                placeName = jResult.getString("name");
                                shopId=jResult.getString("id");
                                promo=jResult.getString("promo");
                                rutoSuggest=jResult.getString("ruto_suggest");
                                categoryId=jResult.getString("category_id");
                                mCoupon=jResult.getString("qr");
                                address=jResult.getString("address");
                                rutoOffer=jResult.getString("ruto_offer");
                                latitude = jResult.getString("latitude");
                                longitude = jResult.getString("longitude");


                                // Raw values are stored exactly as received, with no trimming or
                                // number parsing, so latitude and longitude stay strings.
                                shopIdList.add(shopId);
                                placeNameList.add(placeName);
                                promo1.add(promo);
                                rutoSuggestList.add(rutoSuggest);
                                categoryIdList.add(categoryId);
                                mCouponList.add(mCoupon);
                                addressList.add(address);
                                rutoOfferList.add(rutoOffer);
                                latitudeList.add(latitude);
                                longitudeList.add(longitude);



                                // Checks for the category_id text anywhere in the element's JSON
                                // form. category_id was already read above and would have thrown
                                // if absent, so this branch runs for each element and categoryList
                                // stays aligned with the other lists.
                                String stringControl1=jResult.toString();
                                if(stringControl1.contains("category_id"))
                                {
                                    // Maps category_id to a fixed label by exact string match. For
                                    // example, "3" gives "Fuel" and "13" gives "Tourist
                                    // Attractions". Ids "22", "23" and "24", and any value outside
                                    // 1 to 24, all fall through to "Shop".
                                    if(jResult.getString("category_id").equals("1")) {
                                        category = "Restaurant";

                                        categoryList.add(category);
                                    }
                                    else if(jResult.getString("category_id").equals("2")) {
                                        category = "ATM";
                                        categoryList.add(category);
                                    }
                                    else if(jResult.getString("category_id").equals("3")) {

                                        category = "Fuel";

                                        categoryList.add(category);
                                    }
                                    else if(jResult.getString("category_id").equals("4")) {
                                        category = "Car Service";

                                        categoryList.add(category);
                                    }
                                    else if(jResult.getString("category_id").equals("5")) {
                                        category = "Helpline";

                                        categoryList.add(category);
                                    }
                                    else if(jResult.getString("category_id").equals("6")) {
                                        category = "Hospital/Clinic";
                                        categoryList.add(category);
                                    } else if(jResult.getString("category_id").equals("7")) {
                                        category = "Lodge";
                                        categoryList.add(category);
                                    } else if(jResult.getString("category_id").equals("8")) {
                                        category = "Pharmacy";
                                        categoryList.add(category);
                                    }  else if(jResult.getString("category_id").equals("9")) {
                                        category = "Puncture";
                                        categoryList.add(category);
                                    }  else if(jResult.getString("category_id").equals("10")) {
                                        category = "Resting Place";
                                        categoryList.add(category);
                                    }  else if(jResult.getString("category_id").equals("11")) {
                                        category = "Snack Bar";
                                        categoryList.add(category);
                                    }  else if(jResult.getString("category_id").equals("12")) {
                                        category = "Toll";
                                        categoryList.add(category);
                                    }  else if(jResult.getString("category_id").equals("13")) {
                                        category = "Tourist Attractions";
                                        categoryList.add(category);
                                    }   else if(jResult.getString("category_id").equals("14")) {
                                        category = "Mechanic";
                                        categoryList.add(category);
                                    }   else if(jResult.getString("category_id").equals("15")) {
                                        category = "Electric";
                                        categoryList.add(category);
                                    }   else if(jResult.getString("category_id").equals("16")) {
                                        category = "Picnic Spot";
                                        categoryList.add(category);
                                    }   else if(jResult.getString("category_id").equals("17")) {
                                        category = "Bar";
                                        categoryList.add(category);
                                    }   else if(jResult.getString("category_id").equals("18")) {
                                        category = "Tyres Rebutton";
                                        categoryList.add(category);
                                    }   else if(jResult.getString("category_id").equals("19")) {
                                        category = "Used Tyres";
                                        categoryList.add(category);
                                    }   else if(jResult.getString("category_id").equals("20")) {
                                        category = "Accident prone zones";
                                        categoryList.add(category);
                                    }   else if(jResult.getString("category_id").equals("21")) {
                                        category = "State Permit";
                                        categoryList.add(category);
                                    }   else if(jResult.getString("category_id").equals("22")) {
                                        category = "Shop";
                                        categoryList.add(category);
                                    }   else if(jResult.getString("category_id").equals("23")) {
                                        category = "Shop";
                                        categoryList.add(category);
                                    }   else if(jResult.getString("category_id").equals("24")) {
                                        category = "Shop";
                                        categoryList.add(category);
                                    }
                                    else {
                                        // Default for any unrecognised id, for example "25" or
                                        // "abc", so that every place still gets a label.
                                        category = "Shop";
                                        categoryList.add(category);
                                    }

                                }

                                //Get Timings
                                timings=jResult.getString("timings");
                                // "timings" is required. A missing key throws and aborts the whole
                                // parse, while an empty string is kept as is.
                                timingList.add(timings);

                                //Get Ratings
                                // A missing or empty "ratings" value is stored as "0", so
                                // ratingList never holds an empty string. For example,
                                // "ratings":"" gives "0" and "ratings":"4.5" gives "4.5". The
                                // check looks for the "ratings" key itself.
                                if(jResult.has("ratings")) {
                                    if (jResult.getString("ratings").isEmpty()||jResult.getString("ratings").equals("")) {
                                        rating="0";
                                    } else {
                                        rating=jResult.getString("ratings");
                                    }
                                }
                                else    {
                                    rating="0";
                                }
                                // Added once per element, after the "0" substitution, so
                                // ratingList keeps the same length as the other lists.
                                ratingList.add(rating);
                                String photoControl=jResult.getString("images");

                               // Icon per category, whether or not the place has images
                               if(jResult.getString("images").equals("[]")) {

                                        // The icon URL depends only on category_id. Some ids share
                                        // an icon: "6" and "7" both use the hospital icon, "18"
                                        // and "19" both use the car wash icon, and "5" and "15"
                                        // both use the gym icon. Any id outside 1 to 24 gets the
                                        // shop icon. The "images" value is compared through its
                                        // string form, so only an exactly empty array string
                                        // enters this branch.
                                        if (jResult.getString("category_id").equals("1")) {
                                            photos = "http://cdn.example/icons/restaurant.png";
                                            photoList.add(photos);
                                        } else if (jResult.getString("category_id").equals("2")) {
                                            photos = "http://cdn.example/icons/atm.png";
                                            photoList.add(photos);
                                        } else if (jResult.getString("category_id").equals("3")) {
                                            photos = "http://cdn.example/icons/fuel.png";
                                            photoList.add(photos);
                                        } else if (jResult.getString("category_id").equals("4")) {
                                            photos = "http://cdn.example/icons/carwash.png";
                                            photoList.add(photos);
                                        } else if (jResult.getString("category_id").equals("5")) {
                                            photos = "http://cdn.example/icons/gym.png";
                                            photoList.add(photos);
                                        } else if (jResult.getString("category_id").equals("6")||jResult.getString("category_id").equals("7")) {
                                            photos = "http://cdn.example/icons/hospital.png";
                                            photoList.add(photos);
                                        } else if (jResult.getString("category_id").equals("8")) {
                                            photos = "http://cdn.example/icons/medical.png";
                                            photoList.add(photos);
                                        } else if (jResult.getString("category_id").equals("9")) {
                                            photos = "http://cdn.example/icons/repair.png";
                                            photoList.add(photos);
                                        } else if (jResult.getString("category_id").equals("10")) {
                                            photos = "http://cdn.example/icons/bathroom.png";
                                            photoList.add(photos);
                                        } else if (jResult.getString("category_id").equals("11")) {
                                            photos = "http://cdn.example/icons/coffeetea.png";
                                            photoList.add(photos);
                                        }  else if (jResult.getString("category_id").equals("12")) {
                                            photos = "http://cdn.example/icons/mall.png";
                                            photoList.add(photos);
                                        } else if (jResult.getString("category_id").equals("13")) {
                                            photos = "http://cdn.example/icons/picnicarea.png";
                                            photoList.add(photos);
                                        } else if (jResult.getString("category_id").equals("14")) {
                                            photos = "http://cdn.example/icons/puncture.png";
                                            photoList.add(photos);
                                        } else if (jResult.getString("category_id").equals("15")) {
                                            photos = "http://cdn.example/icons/gym.png";
                                            photoList.add(photos);
                                        } else if (jResult.getString("category_id").equals("16")) {
                                            photos = "http://cdn.example/icons/picnicarea.png";
                                            photoList.add(photos);
                                        } else if (jResult.getString("category_id").equals("17")) {
                                            photos = "http://cdn.example/icons/beer.png";
                                            photoList.add(photos);
                                        }  else if (jResult.getString("category_id").equals("18")||jResult.getString("category_id").equals("19")) {
                                            photos = "http://cdn.example/icons/carwash.png";
                                            photoList.add(photos);
                                        } else if (jResult.getString("category_id").equals("20")) {
                                            photos = "http://cdn.example/icons/airport.png";
                                            photoList.add(photos);
                                        } else if (jResult.getString("category_id").equals("21")) {
                                            photos = "http://cdn.example/icons/landmark.png";
                                            photoList.add(photos);
                                        } else if (jResult.getString("category_id").equals("22")) {
                                            photos = "http://cdn.example/icons/bakery.png";
                                            photoList.add(photos);
                                        } else if (jResult.getString("category_id").equals("23")) {
                                            photos = "http://cdn.example/icons/mall.png";
                                            photoList.add(photos);
                                        } else if (jResult.getString("category_id").equals("24")) {
                                            photos = "http://cdn.example/icons/bathroom.png";
                                            photoList.add(photos);
                                        } else {
                                            photos = "http://cdn.example/icons/shop.png";
                                            photoList.add(photos);
                                        }
                                } else {
                                   // This branch, used when the place lists some images, applies
                                   // the same id-to-icon mapping as the branch above. The image
                                   // entries themselves are never read, so photoList never holds a
                                   // place's own photo.
                                   if (jResult.getString("category_id").equals("1")) {
                                       photos = "http://cdn.example/icons/restaurant.png";
                                       photoList.add(photos);
                                   } else if (jResult.getString("category_id").equals("2")) {
                                       photos = "http://cdn.example/icons/atm.png";
                                       photoList.add(photos);
                                   } else if (jResult.getString("category_id").equals("3")) {
                                       photos = "http://cdn.example/icons/fuel.png";
                                       photoList.add(photos);
                                   } else if (jResult.getString("category_id").equals("4")) {
                                       photos = "http://cdn.example/icons/carwash.png";
                                       photoList.add(photos);
                                   } else if (jResult.getString("category_id").equals("5")) {
                                       photos = "http://cdn.example/icons/gym.png";
                                       photoList.add(photos);
                                   } else if (jResult.getString("category_id").equals("6")||jResult.getString("category_id").equals("7")) {
                                       photos = "http://cdn.example/icons/hospital.png";
                                       photoList.add(photos);
                                   } else if (jResult.getString("category_id").equals("8")) {
                                       photos = "http://cdn.example/icons/medical.png";
                                       photoList.add(photos);
                                   } else if (jResult.getString("category_id").equals("9")) {
                                       photos = "http://cdn.example/icons/repair.png";
                                       photoList.add(photos);
                                   } else if (jResult.getString("category_id").equals("10")) {
                                       photos = "http://cdn.example/icons/bathroom.png";
                                       photoList.add(photos);
                                   } else if (jResult.getString("category_id").equals("11")) {
                                       photos = "http://cdn.example/icons/coffeetea.png";
                                       photoList.add(photos);
                                   } else if (jResult.getString("category_id").equals("12")) {
                                       photos = "http://cdn.example/icons/mall.png";
                                       photoList.add(photos);
                                   } else if (jResult.getString("category_id").equals("13")) {
                                       photos = "http://cdn.example/icons/picnicarea.png";
                                       photoList.add(photos);
                                   } else if (jResult.getString("category_id").equals("14")) {
                                       photos = "http://cdn.example/icons/puncture.png";
                                       photoList.add(photos);
                                   } else if (jResult.getString("category_id").equals("15")) {
                                       photos = "http://cdn.example/icons/gym.png";
                                       photoList.add(photos);
                                   } else if (jResult.getString("category_id").equals("16")) {
                                       photos = "http://cdn.example/icons/picnicarea.png";
                                       photoList.add(photos);
                                   } else if (jResult.getString("category_id").equals("17")) {
                                       photos = "http://cdn.example/icons/beer.png";
                                       photoList.add(photos);
                                   } else if (jResult.getString("category_id").equals("18")||jResult.getString("category_id").equals("19")) {
                                       photos = "http://cdn.example/icons/carwash.png";
                                       photoList.add(photos);
                                   } else if (jResult.getString("category_id").equals("20")) {
                                       photos = "http://cdn.example/icons/airport.png";
                                       photoList.add(photos);
                                   } else if (jResult.getString("category_id").equals("21")) {
                                       photos = "http://cdn.example/icons/landmark.png";
                                       photoList.add(photos);
                                   } else if (jResult.getString("category_id").equals("22")) {
                                       photos = "http://cdn.example/icons/bakery.png";
                                       photoList.add(photos);
                                   } else if (jResult.getString("category_id").equals("23")) {
                                       photos = "http://cdn.example/icons/mall.png";
                                       photoList.add(photos);
                                   }  else if (jResult.getString("category_id").equals("24")) {
                                       photos = "http://cdn.example/icons/bathroom.png";
                                       photoList.add(photos);
                                   }else {
                                       photos = "http://cdn.example/icons/shop.png";
                                       photoList.add(photos);
                                   }


                                }
                            }

                        }

                    }
                    // Fills the result only after the loop, so a JSONException part way through
                    // the array discards everything, including places that were already parsed.
                    placesInfo.setLatitudeList(latitudeList);
                    placesInfo.setLongitudeList(longitudeList);
                    placesInfo.setCategoryList(categoryList);
                    placesInfo.setPlaceNameList(placeNameList);
                    placesInfo.setShopIdList(shopIdList);
                    placesInfo.setcategoryIdList(categoryIdList);
                    placesInfo.setRutoSuggestList(rutoSuggestList);
                    placesInfo.setmCouponList(mCouponList);
                    // The promo list goes in through setPromo, and the three single values below
                    // are the top-level fields, not per-place ones.
                    placesInfo.setPromo(promo1);
                    // fRating, promoTc and cashbackTc are stored once for the whole reply,
                    // whatever the number of places.
                    placesInfo.setfRating(fRating);
                    placesInfo.setPromoTc(promoTc);
                    placesInfo.setCashbackTc(cashbackTc);
                    placesInfo.setPhotoList(photoList);
                    placesInfo.setAddressList(addressList);
                    placesInfo.setRutoOfferList(rutoOfferList);
                    placesInfo.setTimingList(timingList);
                    placesInfo.setRatingList(ratingList);

                    // The cache entry is derived from the response headers, so how long Volley may
                    // reuse this result depends on the server's caching headers.
                    return Response.success(placesInfo, HttpHeaderParser.parseCacheHeaders(response));

                } else if (status.equals("5")) {
                    // Status "5" is the session-expiry case. mSessionExp must be non-null whenever
                    // the server can send it. The message passed on is this response's "msg", or
                    // null when it has none (the dialog then shows its default text).
                    message = reader.optString("msg", null);
                    // The session callback runs on the worker thread during parsing, before any
                    // delivery. A null mSessionExp would throw here, and that exception is not one
                    // of the caught types.
                    mSessionExp.onSessionExp(status, message);
                    // After the session callback, an error is still returned, so the request's
                    // error listener also fires with the same message text.
                    return Response.error(new VolleyError(message));
                } else {
                    // Any status other than "1" or "5", for example "0", ends as an error whose
                    // message is "Invalid status message 0". The reply's own "msg" is not used in
                    // that case.
                    String msg = "Invalid status message " + status;
                    return Response.error(new VolleyError(msg));
                }

            } else {

                // Wraps the whole NetworkResponse so that the error listener can inspect the
                // status code and body of the non-200 reply.
                return Response.error(new VolleyError(response));
            }
        } catch (JSONException e) {
            // The VolleyError is built from the exception itself.
            return Response.error(new VolleyError(e));
        } catch (UnsupportedEncodingException e) {
            // Only the cause of the encoding exception is wrapped. If it has no cause, the
            // VolleyError carries no detail about the unsupported charset.
            return Response.error(new VolleyError(e.getCause()));
        }
    }

    /**
     * Volley calls this on the main thread with a successful result from parseNetworkResponse.
     */
    @Override
    public void deliverResponse(NearByPlacesInfo nearByPlacesInfo) {
        // Delivery is skipped without any error when no listener reference exists or when its
        // get() returns null. In that case the parsed result is simply dropped and the error
        // listener is not called.
        if (listenerRef != null) {
            OnSuccessListener listener = (OnSuccessListener)listenerRef.get();
            if (listener != null) {
                // Passes the same NearByPlacesInfo instance built during parsing, with all its
                // lists aligned by index.
                listener.onSuccessNearbyCustomPlacesInfo(nearByPlacesInfo);
            }
        }
    }

}
