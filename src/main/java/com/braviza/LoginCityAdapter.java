/*
 * Shows Lists entries as login_city_row rows listing a city, its voivodeship text rendered as
 * HTML, and the hidden-in-data id and voivodeshipId values. The first row is highlighted green
 * with white text. On other rows the title is light grey when the city equals either of two string
 * resources and dark grey otherwise. Tapping a row calls setCity on the hosting Login activity
 * with the id, city title and voivodeshipId read back from that row's views.
 */
package com.braviza;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class LoginCityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private LayoutInflater inflater;
    /**
     * Replaced by the caller's list in the constructor and kept by reference.
     */
    List<Lists> data = java.util.Collections.emptyList();
    InfoListsAdapter current;
    int currentPos = 0;
    /**
     * Cast to Login in the click handler, so it must be a Login instance for taps to work.
     */
    private Context context;


    // create constructor to initialize context and data
    public LoginCityAdapter(Context context, List<Lists> data){
        this.context=context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    // Inflate the layout when viewholder created
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.login_city_row, parent,false);
        MyHolder holder=new MyHolder(view);
        return holder;
    }

    // Bind data

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        Log.e("Count", "" + getItemCount());
        // Get current position of item in recyclerview to bind data and assign values from list
        MyHolder myHolder= (MyHolder) holder;
        // position must lie in 0..size-1, or data.get throws.
        final Lists current=data.get(position);
        // id and voivodeshipId are stored in views only so the click handler can read them back.
        myHolder.id.setText(current.id);
        // Html.fromHtml parses the voivodeship string, so any markup in it is rendered as
        // formatting rather than shown literally.
        myHolder.content.setText(Html.fromHtml(current.voivodeship));
        myHolder.voiv.setText(current.voivodeshipId);

        // The first row gets a green background and white title and content. The else branch
        // resets all three, so a recycled holder that showed row 0 does not keep the highlight.
        if (position == 0){
            myHolder.title.setText(current.city);
            myHolder.one.setBackgroundColor(Color.parseColor("#b2c72b"));
            myHolder.content.setTextColor(Color.parseColor("#ffffff"));
            myHolder.title.setTextColor(Color.parseColor("#ffffff"));
        }else
        {
            // Compares the city to the two resource strings exactly. A match dims the title to
            // #999999; any other city gets #333333.
            if (context.getString(R.string.mixFamilyBuilding).equals(current.city) || context.getString(R.string.noLivingBuild).equals(current.city)) {
                myHolder.title.setText(current.city);
                myHolder.title.setTextColor(Color.parseColor("#999999"));
            }else {
                myHolder.title.setText(current.city);
                myHolder.title.setTextColor(Color.parseColor("#333333"));
            }
            myHolder.one.setBackgroundColor(Color.parseColor("#fafafa"));
            myHolder.content.setTextColor(Color.parseColor("#333333"));
        }
    }

    // return total item from List
    @Override
    public int getItemCount() {
        // An empty list yields no rows.
        return data.size();
    }




    /**
     * Looks up the widgets that binding and the click handler use, once per inflated row.
     */
    class MyHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView id;
        TextView voiv;

        TextView content;
        LinearLayout one;
        TextView open;
        ImageView img;
        RelativeLayout sep2;
        TextView data1;
        TextView data2;
        TextView container;

        // create constructor to get widget reference
        public MyHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.name);
            id=(TextView) itemView.findViewById(R.id.id);
            voiv=(TextView) itemView.findViewById(R.id.voiv);
            content = (TextView) itemView.findViewById(R.id.txtContent);
            one = (LinearLayout) itemView.findViewById(R.id.one);
            sep2 = (RelativeLayout) itemView.findViewById(R.id.bottomSep);

            // The fonts are loaded from assets for each new holder; only the medium weight is
            // applied, to the title.
            Typeface oswaldMedium = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Oswald-Medium.ttf");

            Typeface oswaldReg = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Oswald-Regular.ttf");

            Typeface oswaldRegItalic = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Oswald-RegularItalic.ttf");

            title.setTypeface(oswaldMedium);

            // The values are taken from the views at tap time, so they belong to whichever entry
            // the holder is bound to then; the title text passed is the city name.
            one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    ((Login) context).setCity(id.getText().toString(), title.getText().toString(), voiv.getText().toString());
                }
            });
        }
    }


}
