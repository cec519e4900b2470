/*
 * Shows Lists entries as lists_row rows and colours each one from container settings stored in the
 * "com.braviza" shared preferences. Those settings are keyed by the entry's container number.
 * Containers 11 and 12 get a fixed colour, title, background drawable and an empty hint. Every
 * other container uses its stored name and colour, falling back to black or white depending on
 * blindMode. Binding position 0 also reports that entry to the hosting MainActivity through
 * setMain. Tapping a row sends its container number and day and month text to showInstruction,
 * except for containers 11 and 12.
 */
package com.braviza;

import android.content.Context;
import android.content.SharedPreferences;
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

public class ListsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private LayoutInflater inflater;
    /**
     * Replaced by the caller's list in the constructor and kept by reference, so the adapter shows
     * whatever that list holds.
     */
    List<Lists> data = java.util.Collections.emptyList();
    ListsAdapter current;
    int currentPos = 0;
    /**
     * Cast to MainActivity both when binding row 0 and in the click handler, so it must be a
     * MainActivity instance.
     */
    private Context context;


    // create constructor to initialize context and data
    public ListsAdapter(Context context, List<Lists> data){
        this.context=context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    // Inflate the layout when viewholder created
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.lists_row, parent,false);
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
        final Lists current = data.get(position);

        myHolder.title.setText(current.address);
        myHolder.data1.setText(current.data_day);
        myHolder.data2.setText(current.data_month);
        // The container number is written into a view as text, and the click handler later reads
        // it back from there to decide what a tap does.
        myHolder.container.setText(current.container + "");



        // Preferences are read on every bind, using keys made of a prefix plus the container
        // number; for container 3 the colour key is "ContainerColor_3", and a missing key yields
        // "".
        SharedPreferences prefs = context.getSharedPreferences("com.braviza", Context.MODE_PRIVATE);
        String containerName = prefs.getString("ContainerName_" + current.container, "");
        String containerColor = prefs.getString("ContainerColor_" + current.container, "");
        String containerColorName = prefs.getString("ContainerColorName_" + current.container, "");
        String containerInfoYes = prefs.getString("ContainerInfoYes_" + current.container, "");
        String containerInfoNo = prefs.getString("ContainerInfoNo_" + current.container, "");
        String containerInfoRemember = prefs.getString("ContainerInfoRemember_" + current.container, "");

        // Defaults to 0 when the key is absent; only the value 1 switches the fallbacks below to
        // dark colours.
        int blind = prefs.getInt("blindMode", 0); // 0 - no mode blind
        String color ="";

        // For container 11 the stored colour is ignored and a fixed one is used, and the title set
        // from the address above is replaced by the paymentDate string.
        if (current.container == 11){
            containerColor = "d93e22";
            myHolder.title.setText(context.getString(R.string.paymentDate));
            myHolder.color.setBackgroundColor(Color.parseColor("#"+ containerColor));

            myHolder.rel9.setBackgroundResource(R.drawable.back_harm_11);
            myHolder.txtClick.setText(context.getString(R.string.tapToCheck));


        }else if (current.container == 12){
            // Container 12 follows the same pattern as 11, with its own fixed colour, cleaning
            // title and background drawable.
            containerColor = "438fa5";
            myHolder.title.setText(context.getString(R.string.cleaning));
            myHolder.color.setBackgroundColor(Color.parseColor("#"+ containerColor));

            myHolder.rel9.setBackgroundResource(R.drawable.back_harm_12);

            myHolder.txtClick.setText(context.getString(R.string.tapToCheck));

        }else {



            // Fallback stripe colour, used only when the stored colour is not exactly 6 characters
            // long.
            if (blind == 1) {
                color = "000000";
            } else {
                color = "ffffff";
            }

            // A stored "1a2b3c" is used as given, while "" or "#1a2b3c" (7 characters) keeps the
            // fallback; a 6-character string that is not hex, such as "zzzzzz", makes
            // Color.parseColor throw IllegalArgumentException.
            if (containerColor.length() == 6) {
                color = containerColor;
            }

            // A missing name gives an empty title; the upper-casing uses the default locale.
            myHolder.title.setText(containerName.toUpperCase());

            myHolder.color.setBackgroundColor(Color.parseColor("#" + color));

            // setBackgroundColor replaces any background drawable, so a recycled holder that last
            // showed container 11 or 12 loses that drawable here.
            if (blind == 1) {
                myHolder.rel9.setBackgroundColor(Color.parseColor("#000000"));
            } else {
                myHolder.rel9.setBackgroundColor(Color.parseColor("#fafafa"));

            }

            myHolder.txtClick.setText(context.getString(R.string.tapToCheckDetails));


        }
        // Clears the hint text that the 11 and 12 branches set just above, so these rows always
        // end up with an empty hint.
        if (current.container == 11 || current.container == 12){
            myHolder.txtClick.setText("");
        }
        // Shows the time and its name together; data "10:00" with data_name "Mon" gives "10:00
        // (Mon)".
        myHolder.txtClock.setText(current.data + " (" + current.data_name + ")");
        myHolder.txtLocation.setText(current.address);

        // This runs on every bind of position 0, including rebinds after scrolling, so setMain can
        // be called more than once. containerName here is the stored name, even for containers 11
        // and 12.
        if (position == 0){
            ((MainActivity) context).setMain(null, current.data, containerName, current.container + "");
            myHolder.sep.setVisibility(View.VISIBLE);
        }
        else
        {
            myHolder.sep.setVisibility(View.GONE);
        }

        // The bottom separator is shown only on the last row; the else branch hides it on recycled
        // holders.
        if (getItemCount()-1 == position){
            myHolder.sep2.setVisibility(View.VISIBLE);
        }
        else
        {
            myHolder.sep2.setVisibility(View.GONE);
        }


    }

    // return total item from List
    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Looks up the row's widgets once per inflated view and applies the medium, regular and italic
     * fonts to the text fields.
     */
    class MyHolder extends RecyclerView.ViewHolder{

        TextView title;
        TextView data1;
        TextView data2;
        TextView txtClock;
        TextView txtLocation;
        TextView txtClick;
        TextView container;
        RelativeLayout sep;
        RelativeLayout sep2;
        RelativeLayout rel9;
        RelativeLayout color;


        // create constructor to get widget reference
        public MyHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.name);
            sep=(RelativeLayout)itemView.findViewById(R.id.sep);
            sep2=(RelativeLayout)itemView.findViewById(R.id.bottomSep);
            rel9=(RelativeLayout)itemView.findViewById(R.id.rel9);
            color=(RelativeLayout)itemView.findViewById(R.id.relativeColor);
            data1=(TextView)itemView.findViewById(R.id.data1);
            data2=(TextView)itemView.findViewById(R.id.data2);
            txtClock=(TextView) itemView.findViewById(R.id.txtContent);
            txtLocation = (TextView) itemView.findViewById(R.id.txtLocation);
            txtClick = (TextView) itemView.findViewById(R.id.txtClick);
            container=(TextView)itemView.findViewById(R.id.container);


            Typeface oswaldMedium = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Oswald-Medium.ttf");

            Typeface oswaldReg = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Oswald-Regular.ttf");

            Typeface oswaldRegItalic = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Oswald-RegularItalic.ttf");

            data1.setTypeface(oswaldMedium);
            data2.setTypeface(oswaldMedium);
            title.setTypeface(oswaldMedium);
            txtClock.setTypeface(oswaldReg);
            txtClick.setTypeface(oswaldRegItalic);
            txtLocation.setTypeface(oswaldReg);


            // Reads the container, day and month text from the views at tap time. Container 11 or
            // 12 returns without acting, and any other container is passed on to showInstruction.
            rel9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    Log.e("response", "1") ;
                    if ("11".equals(container.getText().toString())){
                        return;
                    }else if ("12".equals(container.getText().toString())){
                        return;
                    }else {
                        ((MainActivity) context).showInstruction(null, container.getText().toString(), data1.getText().toString(), data2.getText().toString());
                    }

                }
            });
        }

    }

}
