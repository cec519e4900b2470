/*
 * Shows a list of InfoLists entries as rows built from the info_row layout, each with a title and
 * a content text. onCreateViewHolder inflates a row and MyHolder looks up its widgets, sets the
 * title font and attaches the click listener. onBindViewHolder then fills that holder for a given
 * position and shows the top separator on the first row and the bottom separator on the last.
 * Tapping a row hands the title and content currently shown in it to the hosting Info activity
 * through showInfo.
 */
package com.braviza;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class InfoListsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private LayoutInflater inflater;
    /**
     * Starts as an empty list, but the constructor replaces it with the caller's list by
     * reference, so the row count and contents always follow that list.
     */
    List<InfoLists> data = java.util.Collections.emptyList();
    InfoListsAdapter current;
    int currentPos = 0;
    /**
     * Used to inflate rows and load font assets, and cast to Info in the click handler, so it must
     * be an Info instance or a tap throws ClassCastException.
     */
    private Context context;


    // create constructor to initialize context and data
    public InfoListsAdapter(Context context, List<InfoLists> data){
        this.context=context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    // Inflate the layout when viewholder created
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row's layout params resolve against the
        // RecyclerView while leaving RecyclerView to attach the view itself.
        View view = inflater.inflate(R.layout.info_row, parent,false);
        MyHolder holder=new MyHolder(view);
        return holder;
    }

    // Bind data

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        Log.e("Count", "" + getItemCount());
        // Get current position of item in recyclerview to bind data and assign values from list
        MyHolder myHolder= (MyHolder) holder;
        // position must lie in 0..size-1, or data.get throws IndexOutOfBoundsException.
        final InfoLists current=data.get(position);
        myHolder.title.setText(current.title);
        Log.e("InfoResp",current.content);
        myHolder.content.setText(current.content);

        // Holders are recycled, so the separator is hidden explicitly on every other row;
        // otherwise a holder that once showed row 0 would keep its top separator.
        if (position == 0){
            myHolder.sep.setVisibility(View.VISIBLE);
        }else
        {
            myHolder.sep.setVisibility(View.GONE);
        }

        // With 3 items only position 2 shows the bottom separator; with a single item that row
        // shows both separators.
        if (getItemCount()-1 == position){
            myHolder.sep2.setVisibility(View.VISIBLE);
        }else
        {
            myHolder.sep2.setVisibility(View.GONE);
        }
    }

    // return total item from List
    @Override
    public int getItemCount() {
        // An empty list yields no rows.
        return data.size();
    }




    /**
     * Looks up the row's widgets once per inflated view, and later binds reuse those references.
     */
    class MyHolder extends RecyclerView.ViewHolder{

        TextView title;
        TextView content;
        TextView open;
        ImageView img;
        RelativeLayout sep;
        RelativeLayout sep2;
        TextView data1;
        TextView data2;
        TextView container;
        RelativeLayout rel9;
        RelativeLayout color;
        // create constructor to get widget reference
        public MyHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.name);
            content = (TextView) itemView.findViewById(R.id.txtContent);
            open = (TextView) itemView.findViewById(R.id.txtOpen);
            img=(ImageView)itemView.findViewById(R.id.imageView7);
            sep=(RelativeLayout)itemView.findViewById(R.id.sep);
            sep2=(RelativeLayout)itemView.findViewById(R.id.bottomSep);
            rel9=(RelativeLayout) itemView.findViewById(R.id.rel9);
            color=(RelativeLayout)itemView.findViewById(R.id.relativeColor);

            // The fonts are loaded from the app's assets each time a holder is created; only the
            // medium weight is applied here, to the title.
            Typeface oswaldMedium = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Oswald-Medium.ttf");

            Typeface oswaldReg = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Oswald-Regular.ttf");

            Typeface oswaldRegItalic = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Oswald-RegularItalic.ttf");

            title.setTypeface(oswaldMedium);

            // The listener reads the title and content from the views at tap time, so it reports
            // the row the holder is bound to at that moment, not the row it was created for.
            rel9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    ((Info) context).showInfo(null, title.getText().toString(),content.getText().toString());

                }
            });
        }

    }

}
