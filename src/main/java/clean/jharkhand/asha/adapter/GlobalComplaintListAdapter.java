/*
 * Binds a list of Complaint2 records to RecyclerView rows built from the global list item layout,
 * and opens GlobalDetailActivity for a tapped row. GlobalViewHolder finds its views once per
 * inflated row. onBindViewHolder writes the item's message, status, date, address, id and image
 * URL into them and loads the image through ImageLoader. A tap reads those values back from the
 * row's views and passes them as extras prefixed with complaint_.
 */
package clean.jharkhand.asha.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import clean.jharkhand.asha.R;
import clean.jharkhand.asha.activity.GlobalDetailActivity;
import clean.jharkhand.asha.model.Complaint2;
import clean.jharkhand.asha.imageloader.ImageLoader;

import java.util.Collections;
import java.util.List;

public class GlobalComplaintListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * Replaced in the constructor by the caller's list, which must not be null because
     * getItemCount calls size on it.
     */
    private List<Complaint2> complaints = Collections.emptyList();
    private Context context;
    private LayoutInflater inflater;

    int index =0;

    public GlobalComplaintListAdapter(Context context, List<Complaint2> complaints) {
        this.context = context;
        inflater = LayoutInflater.from(context);


        this.complaints = complaints;
    }

    /**
     * Shared across binds: it refers to the item bound last, not to the row any given holder
     * shows.
     */
    Complaint2 currentItem;

    @Override
    public int getItemCount() {
        return complaints.size();
    }

    /**
     * Likewise overwritten on each bind with the most recently bound URL.
     */
    String lastImageUrl;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        GlobalViewHolder complaintViewHolder = (GlobalViewHolder)holder;

        currentItem = complaints.get(position);



        complaintViewHolder.complaintText.setText(currentItem.message);
        complaintViewHolder.status.setText(currentItem.status);
        complaintViewHolder.date.setText(currentItem.date);
        complaintViewHolder.address.setText(currentItem.address);
        complaintViewHolder.id.setText(currentItem.id);
        // Stored as row text so onClick can forward the URL as complaint_image without reaching
        // the list.
        complaintViewHolder.imageText.setText(currentItem.imageUrl);
        lastImageUrl = currentItem.imageUrl;
        // Each bind creates its own ImageLoader, given the loading drawable and this row's image
        // view.
        new ImageLoader(context).displayImage(lastImageUrl, R.drawable.loading, complaintViewHolder.image);




    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View complaintView = inflater.inflate(R.layout.activity_global_complaint_list_items,parent,false);
        return new GlobalViewHolder(complaintView);
    }

    public class GlobalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView complaintText;
        TextView address;
        TextView status;
        TextView date;
        TextView id;
        TextView imageText;
        ImageView image;


        public GlobalViewHolder(View itemView) {
            super(itemView);

            complaintText = (TextView)itemView.findViewById(R.id.complaint_text);
            status = (TextView)itemView.findViewById(R.id.status);
            address = (TextView)itemView.findViewById(R.id.address);
            date = (TextView)itemView.findViewById(R.id.date);
            id = (TextView)itemView.findViewById(R.id.id);
            imageText = (TextView)itemView.findViewById(R.id.image_text);
            image = (ImageView)itemView.findViewById(R.id.image);
            // Because onClick reads the views, a recycled holder sends the values of its latest
            // bind.
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {


            Context context  = view.getContext();
            Intent intent = new Intent(context,GlobalDetailActivity.class);
            // The values sent are the CharSequences currently shown in the row, not fields of a
            // Complaint2 object.
            intent.putExtra("complaint_message",complaintText.getText());
            intent.putExtra("complaint_status",status.getText());
            intent.putExtra("complaint_address",address.getText());
            intent.putExtra("complaint_date",date.getText());
            intent.putExtra("complaint_id",id.getText());
            intent.putExtra("complaint_image",imageText.getText());



            context.startActivity(intent);



        }
    }




}
