/*
 * Shows a list of MapLists entries in a RecyclerView, one maplists_row per entry. The constructor
 * keeps the given Context and list. onCreateViewHolder inflates a row and wraps it in a MyHolder,
 * which finds the row's views, sets the Oswald fonts and attaches the click handler.
 * onBindViewHolder then fills those views from the entry at a position. Both the first-row bind
 * and the click cast the Context to Map, so the adapter only works inside that activity.
 */
package com.braviza;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class MapListsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;

    MapListsAdapter current;
    /**
     * Starts empty so getItemCount gives 0 until the constructor runs. The constructor stores the
     * caller's list itself rather than a copy, so changes to that list appear here once the
     * RecyclerView is told to rebind.
     */
    List<MapLists> data= Collections.emptyList();
    int currentPos=0;

    // create constructor to initialize context and data
    public MapListsAdapter(Context context, List<MapLists> data){
        this.context=context;
        inflater= LayoutInflater.from(context);
        this.data=data;
    }

    // Inflate the layout when ViewHolder created
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.maplists_row, parent,false);
        MyHolder holder=new MyHolder(view);
        return holder;
    }

    // Bind data
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The count is read once for the last-row check below. With three entries, only position 2
        // shows the bottom separator.
        final int itemCount = this.getItemCount();
        Log.e("Count", ""+getItemCount());


        // Get current position of item in recyclerview to bind data and assign values from list
        MapListsAdapter.MyHolder myHolder= (MapListsAdapter.MyHolder) holder;
        MapLists current=data.get(position);
        myHolder.txtLocation.setText(current.address);
        myHolder.txtInfo.setText(current.info);
        myHolder.title.setText(current.name);
        myHolder.txtLat.setText(current.lat);
        myHolder.txtLng.setText(current.lng);
        myHolder.txtClock.setText(current.data);

        // Codes 0 to 5 each pick a swatch color and put the same hex, without '#', into txtColor,
        // where the click handler reads it. Any other code sets neither, so a recycled row keeps
        // the swatch and text of the entry it showed before.
        if(current.color==0){
            myHolder.color.setBackgroundColor(Color.parseColor("#b90d0d"));
            myHolder.txtColor.setText("b90d0d");
        }
        else if(current.color==1){
            myHolder.color.setBackgroundColor(Color.parseColor("#333333"));
            myHolder.txtColor.setText("333333");
        }
        else if(current.color==2){
            myHolder.color.setBackgroundColor(Color.parseColor("#77c9e6"));
            myHolder.txtColor.setText("77c9e6");
        }
        else if(current.color==3){
            myHolder.color.setBackgroundColor(Color.parseColor("#999999"));
            myHolder.txtColor.setText("999999");
        }
        else if(current.color==4){
            myHolder.color.setBackgroundColor(Color.parseColor("#b3c62d"));
            myHolder.txtColor.setText("b3c62d");
        }
        else if(current.color==5){
            myHolder.color.setBackgroundColor(Color.parseColor("#fec72e"));
            myHolder.txtColor.setText("fec72e");
        }

        myHolder.txtClick.setText(context.getString(R.string.tapToCheck));

        Log.e("Lat", current.lat);

        // Binding position 0 passes the first entry's active value to the Map activity. This runs
        // again each time the first row is rebound, such as when it scrolls back into view, and
        // only that row shows sep.
        if (position==0){
            ((Map)context).setMain3(null,current.active);
            myHolder.sep.setVisibility(View.VISIBLE);
        }
        else{
            myHolder.sep.setVisibility(View.GONE);
        }

        // A list of one entry meets both checks, so its single row shows both separators.
        if(itemCount-1==position){
            myHolder.sep2.setVisibility(View.VISIBLE);
        }
        else{
            myHolder.sep2.setVisibility(View.GONE);
        }

    }

    // return total item from List
    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Non-static so it can use the adapter's context, both for the font assets and for the Map
     * cast in its click listener.
     */
    class MyHolder extends RecyclerView.ViewHolder{

        TextView title;
        TextView txtClock;
        TextView txtColor;
        TextView txtInfo;
        TextView txtLat;
        TextView txtLng;
        TextView txtLocation;
        TextView txtClick;

        RelativeLayout sep2;
        RelativeLayout rel9;
        RelativeLayout sep;
        RelativeLayout color;
        TextView data1;
        TextView container;
        TextView data2;


        // create constructor to get widget reference
        public MyHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.name);

            sep = itemView.findViewById(R.id.sep);
            sep2 = itemView.findViewById(R.id.bottomSep);
            rel9 = itemView.findViewById(R.id.rel9);

            color = itemView.findViewById(R.id.relativeColor);

            txtClock = itemView.findViewById(R.id.txtContent);
            txtColor = itemView.findViewById(R.id.txtColor);
            txtInfo = itemView.findViewById(R.id.txtInfo);
            txtLat = itemView.findViewById(R.id.txtLat);
            txtLng = itemView.findViewById(R.id.txtLng);
            txtLocation = itemView.findViewById(R.id.txtLocation);
            txtClick = itemView.findViewById(R.id.txtClick);
            container = itemView.findViewById(R.id.container);


            // set font
            Typeface oswaldMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Medium.ttf");
            Typeface oswaldRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf");
            Typeface oswaldItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-RegularItalic.ttf");

            title.setTypeface(oswaldMedium);

            txtClock.setTypeface(oswaldRegular);
            txtClick.setTypeface(oswaldItalic);
            txtLocation.setTypeface(oswaldRegular);

            rel9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.e("response", "1");

                    // click action
                    ((Map)context).showInstruction3(null, title.getText().toString(),txtColor.getText().toString(),txtInfo.getText().toString(),txtLat.getText().toString(),txtLng.getText().toString());

                }
            });

        }
    }
}
