/*
 * Shows a search field with a cancel button and, once the user types, a list of place names. Each
 * text change rebuilds the list through initSelectViews. A tap on a row toasts that row's place
 * name. The list, its adapter and the tap listener exist only after the first edit; the cancel
 * button closes the activity.
 */
package io.ruto.highwaypoint.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.adapters.AroundyouSelectLocationAdapter;

import java.util.ArrayList;

public class SelectLocation extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = "SelectLocation";
    public EditText Searchplace;
    public Button selectBack;
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public ArrayList<String> placeName;
    private RecyclerView.OnItemTouchListener itemTouchListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_location);
        this.Searchplace=findViewById(R.id.selectPlaces);
        this.selectBack=findViewById(R.id.selectCancel);
        this.selectBack.setOnClickListener(this);

        // The watcher is the only path to initSelectViews, so the list stays empty until the first
        // character is typed.
        Searchplace.addTextChangedListener(new MyTextWatcher(Searchplace));


    }

    /**
     * Each call rebinds the views and makes a new list holding just "Bangalore", so the list
     * always shows that one entry whatever was typed. It also replaces the item touch listener on
     * the same RecyclerView on every call.
     */
    private void initSelectViews(){
        selectBack=findViewById(R.id.selectCancel);
        Searchplace=findViewById(R.id.selectPlaces);
        recyclerView = findViewById(R.id.selectlocation_search_view);
        recyclerView.setHasFixedSize(true);
        layoutManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        placeName=new ArrayList<>();
        this.placeName.add("Bangalore");


        AroundyouSelectLocationAdapter aroundyouLocationAdapter = new AroundyouSelectLocationAdapter(placeName);
        recyclerView.setAdapter(aroundyouLocationAdapter);

        //Implonentation of Click Listener
        if (itemTouchListener != null) recyclerView.removeOnItemTouchListener(itemTouchListener);
        recyclerView.addOnItemTouchListener(itemTouchListener = new RecyclerView.OnItemTouchListener() {
            // Reports true only for a single tap-up, so drags and flings on the list do not count
            // as selections.
            public GestureDetector gestureDetector = new GestureDetector(SelectLocation.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });


            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                View child = rv.findChildViewUnder(e.getX(),e.getY());
                if(child!=null && gestureDetector.onTouchEvent(e)){
                    // The adapter position indexes placeName directly, because the adapter was
                    // built from that same list.
                    int postion = rv.getChildAdapterPosition(child);
                    Toast.makeText(getApplicationContext(), placeName.get(postion),Toast.LENGTH_SHORT).show();
                }
                // Returning false lets the RecyclerView keep handling scrolling and its own touch
                // events after a tap is reported.
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.selectCancel:
                this.finish();
                break;
        }
    }

    private class MyTextWatcher implements TextWatcher {
        public View view;

        public MyTextWatcher(View view){
            this.view = view;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
                // The check uses the view passed to the constructor, so only this watcher's
                // selectPlaces field triggers the rebuild; the case has no break, which has no
                // effect as it is the last label.
                switch (view.getId()) {
                    case R.id.selectPlaces:
                        SelectLocation.this.initSelectViews();
                }

        }
    }
}
