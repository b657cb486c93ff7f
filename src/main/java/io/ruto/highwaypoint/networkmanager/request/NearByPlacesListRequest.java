/*
 * Turns a nearby-places JSON reply, an object with "status" and a "results" array, into one
 * NearByPlacesInfo made of parallel string lists: coordinates, name, coupon count, category label,
 * rating, photo or icon URL, opening status and address. Volley calls parseNetworkResponse on a
 * worker thread and passes its success value to deliverResponse, which forwards it to the listener
 * kept in listenerRef. Category labels and fallback icons come from two separate if/else chains
 * over the same "types" text, so they are chosen independently. A JSONException or an unknown
 * charset fails the whole reply rather than skipping one place.
 */
package io.ruto.highwaypoint.networkmanager.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import io.ruto.highwaypoint.networkmanager.response.NearByPlacesInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A GET request whose parsed result is a NearByPlacesInfo. The status field written while parsing
 * and the listenerRef read on delivery are not declared here and are inherited.
 */
public class NearByPlacesListRequest extends BaseRutoRequest<NearByPlacesInfo> {
    public static final String logTag = "NearByPlacesListRequest";

    /**
     * Always issues a GET to the given URL. The listener is passed to the superclass, and
     * deliverResponse later reads it back from listenerRef and casts it to this class's
     * OnSuccessListener.
     */
    public NearByPlacesListRequest(String url, OnSuccessListener listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    /**
     * Only an exact 200 status is parsed; any other code, including other 2xx codes, returns an
     * error wrapping the raw response. For 200 the body is decoded, each entry of "results" is
     * appended to the lists below, and the filled NearByPlacesInfo is returned with cache data
     * taken from the response headers. The "status" value is stored but not tested, so any status
     * string still yields a success when "results" is present.
     */
    @Override
    public Response<NearByPlacesInfo> parseNetworkResponse(NetworkResponse response) {

        Log.d(logTag, "Response " + response.statusCode);
        try {

            // Icon URLs for the fallback chain further down, which picks by variable. The icon a
            // type gets is the path assigned here, not what the variable name suggests: a cafe
            // gets busStop, which is bakery.png, and a bakery gets driving, which is drink.png.
            String defaultPhotoUrl="http://icons.example/icons/shop.png";
            String restaurant="http://icons.example/icons/restaurant.png";
            String fuel="http://icons.example/icons/fuel.png";
            String hospital="http://icons.example/icons/hospital.png";
            String busStop="http://icons.example/icons/bakery.png";
            String shopping="http://icons.example/icons/mall.png";
            String atm="http://icons.example/icons/atm.png";
            String driving="http://icons.example/icons/drink.png";
            String gym="http://icons.example/icons/gym.png";
            String  carwash="http://icons.example/icons/carwash.png";
            String bar="http://icons.example/icons/beer.png";
            String bathRoom="http://icons.example/icons/bathroom.png";
            String medical="http://icons.example/icons/medical.png";
            String airport="http://icons.example/icons/airport.png";
            String picnic="http://icons.example/icons/picnicarea.png";
            String landMark = "http://icons.example/icons/landmark.png";
            // Declared outside the loop, so it keeps the last photo reference read; photoUrl is
            // assigned in every branch just before it is added.
            String photoReference = "";
            String photoUrl;

            if (200 == response.statusCode) {

                // The charset comes from the Content-Type header, with UTF-8 when none is given.
                // An unknown charset name throws UnsupportedEncodingException, which the catch at
                // the end turns into an error.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));

                // Parallel lists: index i of each list is meant to describe the same place.
                // Category, rating, opening status, address and both coordinates get exactly one
                // entry per result or the parse fails; photo gets one unless "photos" is an empty
                // array; name and coupon get one only when the place has a "name" key. When those
                // counts differ, the same index no longer refers to the same place across lists.
                ArrayList<String> latitudeArrayList = new ArrayList<String>();
                ArrayList<String> longitudeArrayList = new ArrayList<String>();
                ArrayList<String> placeNameArrayList = new ArrayList<String>();
                ArrayList<String> ratingArrayList = new ArrayList<String>();
                ArrayList<String> addressArrayList = new ArrayList<String>();
                ArrayList<String> openingTimeArrayList = new ArrayList<String>();
                ArrayList<String> categoryArrayList = new ArrayList<String>();
                ArrayList<String> photoArrayList = new ArrayList<String>();
                ArrayList<String> mcouponArrayList = new ArrayList<String>();

                NearByPlacesInfo placesInfo = new NearByPlacesInfo();
                // Leading and trailing whitespace is trimmed before parsing. A body that is not a
                // JSON object, or one without "status" or "results", throws JSONException and the
                // whole reply becomes an error.
                JSONObject jObject = new JSONObject(json.trim());
                status = jObject.getString("status");

                JSONArray jsonArray = jObject.getJSONArray("results");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String keyValue = null;
                    JSONObject placesObject = jsonArray.getJSONObject(i);
                    // The key iterator is taken here but only consumed by the loop near the end of
                    // the iteration, after every other list has got its entry for this place.
                    Iterator iterator = placesObject.keys();
                    // The returned value is discarded; the call only makes a result without
                    // "geometry" throw JSONException, which fails the whole reply instead of
                    // skipping that place.
                    placesObject.getString("geometry");
                    String category="";
                    // A place with its own "types" key enters this branch, and exactly one
                    // category is added for this result.
                    if (placesObject.has("types")) {
                        // getString turns the "types" array into its JSON text, e.g.
                        // ["bar","restaurant","point_of_interest"], and each contains is a
                        // substring test on that text. The first matching branch wins, so that
                        // example becomes Bar, not Restaurant, and ["car_repair","plumber"]
                        // becomes Car Service because car_repair is tested before plumber.
                        if (placesObject.getString("types").contains("atm") || placesObject.getString("types").contains("bank")) {
                            category = "ATM";
                            categoryArrayList.add(category);
                        } else if (placesObject.getString("types").contains("bakery")) {
                            category = "Juice Stall";
                            categoryArrayList.add(category);
                        } else if (placesObject.getString("types").contains("bar")) {
                            category = "Bar";
                            categoryArrayList.add(category);
                        } else if (placesObject.getString("types").contains("car_repair")) {
                            category = "Car Service";
                            categoryArrayList.add(category);
                        } else if (placesObject.getString("types").contains("electrician")) {
                            category = "Electric";
                            categoryArrayList.add(category);
                        } else if (placesObject.getString("types").contains("restaurant") || placesObject.getString("types").contains("meal_takeaway")) {
                            category = "Restaurant";
                            categoryArrayList.add(category);
                        } else if (placesObject.getString("types").contains("gas_station")) {
                            category = "Fuel";
                            categoryArrayList.add(category);
                        } else if (placesObject.getString("types").contains("hospital")) {
                            category = "Hospital/Clinic";
                            categoryArrayList.add(category);
                        } else if (placesObject.getString("types").contains("car_wash")) {
                            category = "Mechanic";
                            categoryArrayList.add(category);
                        } else if (placesObject.getString("types").contains("car_dealer")) {
                            category = "Puncture";
                            categoryArrayList.add(category);
                        } else if (placesObject.getString("types").contains("pharmacy")) {
                            category = "Pharmacy";
                            categoryArrayList.add(category);
                        }else if(placesObject.getString("types").contains("cafe")){
                            category = "Snack Bar";
                            categoryArrayList.add(category);
                        }else if(placesObject.getString("types").contains("museum") || placesObject.getString("types").contains("zoo")||placesObject.getString("types").contains("hindu_temple")){
                            category = "Tourist Attractions";
                            categoryArrayList.add(category);
                        }
                        else if(placesObject.getString("types").contains("amusement_park")){
                            category = "Picnic Spot";
                            categoryArrayList.add(category);
                        }
                        else if(placesObject.getString("types").contains("plumber") || placesObject.getString("types").contains("car_repair")){
                            // Reached for text containing plumber but not car_repair, since
                            // car_repair already matched Car Service above; ["plumber"] becomes
                            // Tyres Rebutton.
                            category = "Tyres Rebutton";
                            categoryArrayList.add(category);
                        }else if(placesObject.getString("types").contains("accident")){
                            category = "Accident prone zones";
                            categoryArrayList.add(category);
                        }else if(placesObject.getString("types").contains("fire_station") || placesObject.getString("types").contains("police")){
                            category = "Helpline";
                            categoryArrayList.add(category);
                        }else if(placesObject.getString("types").contains("lodging")){
                            category = "Lodge";
                            categoryArrayList.add(category);
                        }else if(placesObject.getString("types").contains("park")){
                            // Substring test: a type such as "parking" also contains park and
                            // lands here, while "amusement_park" was already taken by the Picnic
                            // Spot branch.
                            category = "Resting Place";
                            categoryArrayList.add(category);
                        }else if(placesObject.getString("types").contains("toll")){
                            category = "Toll";
                            categoryArrayList.add(category);
                        }else if(placesObject.getString("types").contains("car_repair") || placesObject.getString("types").contains("plumber")){
                            category = "Tyres Rebutton";
                            categoryArrayList.add(category);
                        }else if(placesObject.getString("types").contains("subway_station")){
                            category = "State Permit";
                            categoryArrayList.add(category);
                        }else if(placesObject.getString("types").contains("school")){
                            category = "School";
                            categoryArrayList.add(category);
                        }else if(placesObject.getString("types").contains("movie_theater")){
                            category = "Theater";
                            categoryArrayList.add(category);
                        }
                         else {
                            // Label used when "types" matches none of the tests above; the same
                            // label is used below when the place has no "types" key at all.
                            category = "General Google";
                            categoryArrayList.add(category);
                        }
                    } else {
                        category = "General Google";
                        categoryArrayList.add(category);
                    }
                    // getString also accepts a numeric rating, so 4.5 is stored as "4.5"; a place
                    // with no "rating" gets "0", keeping one rating per result.
                    if (placesObject.has("rating")) {
                        String rating = placesObject.getString("rating");
                        ratingArrayList.add(rating);
                    } else if (!placesObject.has("rating")) {

                        String rating = "0";
                        ratingArrayList.add(rating);
                    }

                    // The photo branch adds the URL of the first element of "photos" only, so
                    // the photo list gets at most one entry for that place.
                    if(placesObject.has("photos")){
                        JSONArray photosArray = placesObject.getJSONArray("photos");
                        for (int photoIndex = 0; photoIndex < photosArray.length(); photoIndex++){
                            // Each element is cast to JSONObject; a non-object element raises
                            // ClassCastException, which is not one of the exception types caught
                            // at the end.
                            JSONObject photoObject = (JSONObject) photosArray.get(photoIndex);
                            // A photo entry without "photo_reference" throws JSONException and
                            // fails the whole reply.
                            photoReference = photoObject.getString("photo_reference");
                            photoUrl = (System.getProperty("highwaypoint.google.base", "https://maps.googleapis.com") + "/maps/api/place/photo?sensor=true&key=YOUR_API_KEY&maxwidth=200&maxheight=200&photo_reference=")+photoReference;
                            photoArrayList.add(photoUrl);
                            break;
                        }

                    }else if (placesObject.has("types")) {
                        // No photos: use an icon matching the place type
                        if (placesObject.getString("types").contains("atm") || placesObject.getString("types").contains("bank")) {
                            // This chain tests the same "types" text as the category chain but
                            // groups types differently, so label and icon can disagree: an
                            // electrician gets label Electric with gym.png, and a lodging gets
                            // label Lodge with the hospital icon. Here car_repair, car_wash and
                            // car_dealer share one branch and all get carwash.png.
                            photoUrl = atm;
                            photoArrayList.add(photoUrl);
                        } else if (placesObject.getString("types").contains("bakery")) {
                            photoUrl = driving;
                            photoArrayList.add(photoUrl);
                        } else if (placesObject.getString("types").contains("bar")) {
                            photoUrl = bar;
                            photoArrayList.add(photoUrl);
                        } else if (placesObject.getString("types").contains("car_repair") || placesObject.getString("types").contains("car_wash") || placesObject.getString("types").contains("car_dealer")) {
                            photoUrl = carwash;
                            photoArrayList.add(photoUrl);
                        } else if (placesObject.getString("types").contains("electrician")) {
                            photoUrl = gym;
                            photoArrayList.add(photoUrl);
                        } else if (placesObject.getString("types").contains("restaurant") || placesObject.getString("types").contains("meal_takeaway")) {
                            photoUrl = restaurant;
                            photoArrayList.add(photoUrl);
                        } else if (placesObject.getString("types").contains("gas_station")) {
                            photoUrl = fuel;
                            photoArrayList.add(photoUrl);
                        } else if (placesObject.getString("types").contains("hospital")) {
                            photoUrl = hospital;
                            photoArrayList.add(photoUrl);
                        } else if (placesObject.getString("types").contains("pharmacy")) {
                            photoUrl = medical;
                            photoArrayList.add(photoUrl);
                        }else if(placesObject.getString("types").contains("cafe")){
                            photoUrl = busStop;
                            photoArrayList.add(photoUrl);
                        }else if(placesObject.getString("types").contains("museum") || placesObject.getString("types").contains("zoo")||placesObject.getString("types").contains("hindu_temple")){
                            photoUrl = picnic;
                            photoArrayList.add(photoUrl);
                        }
                        else if(placesObject.getString("types").contains("amusement_park")){
                            photoUrl = picnic;
                            photoArrayList.add(photoUrl);
                        }
                        else if(placesObject.getString("types").contains("plumber") || placesObject.getString("types").contains("car_repair")){
                            photoUrl = carwash;
                            photoArrayList.add(photoUrl);
                        }else if(placesObject.getString("types").contains("accident")){
                            photoUrl = airport;
                            photoArrayList.add(photoUrl);
                        }else if(placesObject.getString("types").contains("fire_station") || placesObject.getString("types").contains("police")){
                            photoUrl = fuel;
                            photoArrayList.add(photoUrl);
                        }else if(placesObject.getString("types").contains("lodging")){
                            photoUrl = hospital;
                            photoArrayList.add(photoUrl);
                        }else if(placesObject.getString("types").contains("park")){
                            photoUrl = bathRoom;
                            photoArrayList.add(photoUrl);
                        }else if(placesObject.getString("types").contains("toll")){
                            photoUrl = shopping;
                            photoArrayList.add(photoUrl);
                        }else if(placesObject.getString("types").contains("car_repair") || placesObject.getString("types").contains("plumber")){
                            photoUrl = airport;
                            photoArrayList.add(photoUrl);
                        }else if(placesObject.getString("types").contains("subway_station")){
                            photoUrl = landMark;
                            photoArrayList.add(photoUrl);
                        }else if(placesObject.getString("types").contains("school")){
                            photoUrl = bathRoom;
                            photoArrayList.add(photoUrl);
                        }else if(placesObject.getString("types").contains("movie_theater")){
                            photoUrl = shopping;
                            photoArrayList.add(photoUrl);
                        }
                      else {
                            photoUrl = defaultPhotoUrl;
                            photoArrayList.add(photoUrl);
                        }
                    } else {
                        photoUrl = defaultPhotoUrl;
                        photoArrayList.add(photoUrl);
                    }



                    // A true or false inside "opening_hours" adds an open or closed entry. An
                    // object containing neither word adds a Nil entry for that place.
                    if (placesObject.toString().contains("opening_hours")) {

                        // getString returns the value's JSON text, e.g. {"open_now":true} gives
                        // "Opens Now: Opened". The test is a substring match on the whole object,
                        // so a true anywhere inside it counts, and true is checked before false.
                        String openingDetails = placesObject.getString("opening_hours");

                        if (openingDetails.contains("true")) {
                            String openingTime = "Opens Now: Opened";
                            openingTimeArrayList.add(openingTime);
                        } else if (openingDetails.contains("false")) {
                            String openingTime = "Opens Now: Closed";
                            openingTimeArrayList.add(openingTime);
                        } else {
                            String openingTime = "Opens Now: Nil";
                            openingTimeArrayList.add(openingTime);
                        }
                    } else if (!placesObject.toString().contains("opening_hours")) {

                        // Places with no opening data still get a Nil entry, so this list gets
                        // exactly one entry per result.
                        String openingTime = "Opens Now: Nil";
                        openingTimeArrayList.add(openingTime);
                    }


                    // The key loop runs after the category, rating, photo and timing steps. Name,
                    // vicinity and coordinates are added only when their keys exist. A place
                    // without "vicinity" gets an empty address entry.
                    if (!placesObject.has("vicinity")) {
                        // Added before the key loop; since a JSONObject holds each key once, a
                        // place gets exactly one address entry either way: this empty string or
                        // its vicinity.
                        addressArrayList.add("");
                    }
                    // Walks every key of the place; only geometry, name and vicinity are acted on,
                    // and each can match at most once per place.
                    while (iterator.hasNext()) {

                        keyValue = (String) iterator.next();

                        if (keyValue.equals("geometry")) {

                            JSONObject geometryObject = (JSONObject) placesObject.get(keyValue);
                            // Discarded result again: a geometry without "location" throws
                            // JSONException here, so each place that passes adds exactly one
                            // latitude and one longitude.
                            geometryObject.getString("location");
                            Iterator locationIterator = geometryObject.keys();
                            while (locationIterator.hasNext()) {

                                String locationKey = (String) locationIterator.next();
                                if (locationKey.equals("location")) {

                                    JSONObject latObject = (JSONObject) geometryObject.get(locationKey);
                                    // getString also returns numbers as text, so lat 12.97 is
                                    // stored as "12.97"; a missing lat or lng throws and fails the
                                    // whole reply.
                                    String latitude = latObject.getString("lat");
                                    String longitude = latObject.getString("lng");
                                    latitudeArrayList.add(latitude);
                                    longitudeArrayList.add(longitude);
                                }
                            }

                        }

                        if (keyValue.equals("name")) {

                            String placeName = placesObject.getString("name");
                            // The name and a coupon count are added together, keeping those two
                            // lists the same length; a place without "name" adds to neither.
                            placeNameArrayList.add(placeName);


                            // Every place gets the fixed count "0"; nothing in the reply is read
                            // for it.
                            String couponCount = "0";
                            mcouponArrayList.add(couponCount);
                        }
                        if (keyValue.equals("vicinity")) {

                            String address = placesObject.getString("vicinity");
                            addressArrayList.add(address);
                        }
                    }

                }
                // The lists are set after the loop, so an empty "results" array still yields a
                // success whose lists are all empty.
                placesInfo.setLatitudeList(latitudeArrayList);
                placesInfo.setLongitudeList(longitudeArrayList);
                placesInfo.setCategoryList(categoryArrayList);
                placesInfo.setPlaceNameList(placeNameArrayList);
                placesInfo.setmCouponList(mcouponArrayList);
                placesInfo.setPhotoList(photoArrayList);
                placesInfo.setAddressList(addressArrayList);
                placesInfo.setTimingList(openingTimeArrayList);
                placesInfo.setRatingList(ratingArrayList);


                return Response.success(placesInfo, HttpHeaderParser.parseCacheHeaders(response));
            } else {

                return Response.error(new VolleyError(response));
            }
        } catch (JSONException | UnsupportedEncodingException je) {
            // The error wraps the exception itself, so its message is carried over.
            return Response.error(new VolleyError(je));
        }

    }

    /**
     * Runs with parseNetworkResponse's success value. The listener is read from listenerRef each
     * time; when listenerRef is null or its get returns null, the result is dropped with no
     * callback and no error.
     */
    @Override
    public void deliverResponse(NearByPlacesInfo response) {

        if (listenerRef != null) {

            OnSuccessListener listener = (OnSuccessListener) listenerRef.get();
            if (listener != null) {
                listener.onSuccessNearbyPlacesInfo(response);
            }
        }
    }

    /**
     * Callback type this request's constructor takes; it extends the base listener type that the
     * superclass constructor receives, and deliverResponse calls onSuccessNearbyPlacesInfo on it.
     */
    public interface OnSuccessListener extends BaseRutoRequest.OnSuccessListener {

        void onSuccessNearbyPlacesInfo(NearByPlacesInfo response);
    }
}
