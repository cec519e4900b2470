/*
 * Shows a list of news entries as rows and opens the chosen entry's details. onCreateViewHolder
 * inflates one news_row per holder. onBindViewHolder fills the visible title, city and price
 * label, plus a set of text views holding the entry's raw fields. When rel9 is tapped, the holder
 * reads those text views back and hands them to the adapter's context, which is cast to News. The
 * context therefore has to be a News activity for clicks to work. The first and last rows also
 * show separator layouts.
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

import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Starts as an empty list. The constructor replaces it with the caller's list, and
     * getItemCount and onBindViewHolder read that list directly.
     */
    List<Lists> data= Collections.emptyList();
    NewsAdapter current;
    int currentPos=0;
    private Context context;
    /**
     * The context serves string resources, Glide and font assets. It is also cast to News in the
     * row click handler, so it has to be a News instance.
     */
    public NewsAdapter(Context context, List<Lists> data) {
        this.context=context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout, initialize the View Holder
        View view = inflater.inflate(R.layout.news_row, parent, false);
        // MyHolder is an inner class, so each holder reads the adapter's context when loading
        // fonts and handling clicks.
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.e("Count", "" + getItemCount());
        MyHolder myHolder= (MyHolder) holder;
        // This local name hides the adapter's current field inside this method.
        final Lists current = data.get(position);
        myHolder.dateInfo.setText(current.city);
        myHolder.title.setText(current.title);
        String price="";
        // Type "2" shows the forFree string and type "3" shows the lookingFor string. Any other
        // type, including null, shows the price with " zł" appended, so price "50" becomes "50
        // zł".
        if("2".equals(current.type)){
            price=context.getString(R.string.forFree);
        }else if("3".equals(current.type)){
            price=context.getString(R.string.lookingFor);
        }else{
            price=current.price+" zł";
        }
        myHolder.price.setText(price);



        // These text views are written on every bind because the click handler reads its data back
        // from them. A recycled holder therefore always reports the entry it currently shows.
        myHolder.txtPrice.setText(price);
        myHolder.txtTitle.setText(current.title);
        myHolder.txtDesc.setText(current.desc);
        myHolder.txtType.setText(current.type);
        myHolder.txtCity.setText(current.city);
        myHolder.txtPhone.setText(current.phone);
        myHolder.txtPhoto1.setText(current.photo1);
        myHolder.txtPhoto2.setText(current.photo2);
        myHolder.txtPhoto3.setText(current.photo3);
        myHolder.txtDate.setText(current.date);

        // Both branches set visibility because holders are reused at other positions. In a
        // one-item list, position 0 is also the last position, so sep and sep2 both show.
        if(position==0){
            myHolder.sep.setVisibility(View.VISIBLE);
        }else{
            myHolder.sep.setVisibility(View.GONE);
        }

        if(getItemCount()-1==position){
            myHolder.sep2.setVisibility(View.VISIBLE);
        }else{
            myHolder.sep2.setVisibility(View.GONE);
        }

        // An entry with an empty photo1 gets the placeholder back, so a recycled row does not
        // keep the image bound for an earlier entry.
        if(!"".equals(current.photo1)) {
            // A null photo1 also reaches this branch, because "".equals(null) is false. Memory
            // caching is left enabled.
            Glide.with(context)
                    .load(current.photo1)
                    .centerCrop()
                    .skipMemoryCache(false)
                    .into(myHolder.img);
        }else{
            Glide.clear(myHolder.img);
            myHolder.img.setImageResource(R.drawable.no_picture_thumb);
        }
    }


    // return total item from List
    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Looks up every child view once per inflated row. The bound fields and the click listener
     * then work on these references.
     */
    class MyHolder extends RecyclerView.ViewHolder{

        TextView title,dateInfo,open,price,txtTitle,txtDesc,txtType,txtPrice,txtCity,txtPhone,txtPhoto1,txtPhoto2,txtPhoto3
        ,txtDate;
        ImageView img;
        RelativeLayout rel9;
        RelativeLayout sep,sep2;
        TextView data1,data2;
        TextView content;
        RelativeLayout color;

        // create constructor to get widget reference
        public MyHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.name);
            dateInfo = (TextView) itemView.findViewById(R.id.txtDateInfo);
            open = (TextView) itemView.findViewById(R.id.txtOpen);
            price = (TextView) itemView.findViewById(R.id.price);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtDesc = (TextView) itemView.findViewById(R.id.txtDesc);
            txtType = (TextView) itemView.findViewById(R.id.txtType);
            txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);

            txtCity = (TextView) itemView.findViewById(R.id.txtCity);
            txtPhone = (TextView) itemView.findViewById(R.id.txtPhone);
            txtPhoto1 = (TextView) itemView.findViewById(R.id.txtPhoto1);
            txtPhoto2 = (TextView) itemView.findViewById(R.id.txtPhoto2);
            txtPhoto3 = (TextView) itemView.findViewById(R.id.txtPhoto3);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            img=(ImageView)itemView.findViewById(R.id.img);
            sep=(RelativeLayout)itemView.findViewById(R.id.sep);
            sep2=(RelativeLayout)itemView.findViewById(R.id.bottomSep);
            rel9=(RelativeLayout)itemView.findViewById(R.id.rel9);

            // The fonts are decoded from assets each time a holder is built. Only the medium face
            // is applied, to the title.
            Typeface typeFace=Typeface.createFromAsset(context.getAssets(),"fonts/Oswald-Medium.ttf");
            Typeface typeFaceReg=Typeface.createFromAsset(context.getAssets(),"fonts/Oswald-Regular.ttf");
            Typeface typeFaceItalic=Typeface.createFromAsset(context.getAssets(),"fonts/Oswald-RegularItalic.ttf");
            title.setTypeface(typeFace);

            // The handler passes null as the first argument. The other ten values come from the
            // hidden text views, in the order showNews takes them.
            rel9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((News)context).showNews(null,txtTitle.getText().toString(),txtDesc.getText().toString()
                            ,txtType.getText().toString(),txtPrice.getText().toString(),txtCity.getText().toString()
                            ,txtPhone.getText().toString(),txtPhoto1.getText().toString()
                            ,txtPhoto2.getText().toString(),txtPhoto3.getText().toString()
                            ,txtDate.getText().toString()
                    );
                }
            });
        }

    }

}
