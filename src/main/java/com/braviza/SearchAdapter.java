/*
 * Turns a list of SearchLists entries into RecyclerView rows built from the search_row layout.
 * Each row gets a title, plus a description string and a background colour chosen by the entry's
 * container number. onCreateViewHolder builds a MyHolder, which finds the row's views and applies
 * the Oswald fonts. onBindViewHolder then fills that holder for one position. The context given to
 * the constructor is shared: holders load fonts from its assets, and binding reads strings and the
 * Organisation preference through it.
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

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * The constructor replaces this with the caller's list as given, so a null list makes
     * getItemCount throw.
     */
    List<SearchLists> data = Collections.emptyList();
    SearchAdapter current;
    private Context context;
    int currentPos = 0;


    public SearchAdapter(Context context,List<SearchLists> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.search_row,parent,false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.e("Count",""+getItemCount());
        MyHolder myHolder = (MyHolder) holder;
        SearchLists lists = data.get(position);
        myHolder.title.setText(lists.title);

        // Each listed container value sets both text and colour. For any other value neither is
        // set, so the row keeps whatever its holder last showed.
        if(lists.container == 1){
            myHolder.txt.setText(context.getString(R.string.searchDescContainer1));
            myHolder.color.setBackgroundColor(Color.parseColor("#e9e730"));
        }
        if(lists.container == 2){
            myHolder.txt.setText(context.getString(R.string.searchDescContainer2));
            myHolder.color.setBackgroundColor(Color.parseColor("#b3c62d"));
        }
        if(lists.container == 3){
            myHolder.txt.setText(context.getString(R.string.searchDescContainer3));
            myHolder.color.setBackgroundColor(Color.parseColor("#77c9e6"));
        }
        if(lists.container == 4){
            myHolder.txt.setText(context.getString(R.string.searchDescContainer4));
            myHolder.color.setBackgroundColor(Color.parseColor("#6e440a"));
        }
        if(lists.container == 5) {
            // organisation 33 shows a different description and colour for this container
            int org = context.getSharedPreferences("com.braviza", Context.MODE_PRIVATE).getInt("Organisation", 0);
            // The preference is read again on every bind of a container-5 row and defaults to 0,
            // so only a stored 33 picks the alternative pair.
            if (org == 33) {
                myHolder.txt.setText(context.getString(R.string.searchDescContainer7));
                myHolder.color.setBackgroundColor(Color.parseColor("#888888"));
            } else {
                myHolder.txt.setText(context.getString(R.string.searchDescContainer5));
                myHolder.color.setBackgroundColor(Color.parseColor("#333333"));
            }
        }
        if(lists.container == 8){
            myHolder.txt.setText(context.getString(R.string.searchDescContainer8));
            myHolder.color.setBackgroundColor(Color.parseColor("#888888"));
        }
        if(lists.container == 10){
            myHolder.txt.setText(context.getString(R.string.searchDescContainer6));
            myHolder.color.setBackgroundColor(Color.parseColor("#b90d0d"));
        }
       // Only the first row shows sep and only the last shows sep2. With 3 items, row 0 gets sep,
       // row 2 gets sep2 and row 1 gets neither; with 1 item both show. Both branches set
       // visibility so a recycled holder never keeps its old state.
       if(position==0){
           myHolder.sep.setVisibility(View.VISIBLE);
       }else{
           myHolder.sep.setVisibility(View.GONE);
       }
        if((getItemCount()-1)==position){
            myHolder.sep2.setVisibility(View.VISIBLE);
        }else{
            myHolder.sep2.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
    /**
     * Declared as an inner class so the constructor can reach the adapter's context for asset
     * fonts.
     */
    class MyHolder extends RecyclerView.ViewHolder{
        TextView title,txt;
        RelativeLayout rel9,color,sep2,sep;
        public MyHolder(View view) {
            super(view);
            color = (RelativeLayout) view.findViewById(R.id.relativeColor);
            sep = (RelativeLayout) view.findViewById(R.id.sep);
            sep2 = (RelativeLayout) view.findViewById(R.id.bottomSep);
            title = (TextView) view.findViewById(R.id.name);
            txt = (TextView) view.findViewById(R.id.txtContent);
            // Both fonts are loaded from assets each time a holder is created.
            Typeface oswaldRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf");
            Typeface oswaldMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Medium.ttf");
            title.setTypeface(oswaldMedium);
            txt.setTypeface(oswaldRegular);
        }
    }
}
