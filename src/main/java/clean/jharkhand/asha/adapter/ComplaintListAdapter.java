/*
 * Binds a list of Complaint records to RecyclerView rows and opens ComplaintDetailActivity for a
 * tapped row. onCreateViewHolder inflates each row, and ComplaintViewHolder looks up its views
 * once. onBindViewHolder copies the item's fields into those views and loads its image through
 * ImageLoader. A tap reads the values back from the row's views rather than from the list, and
 * sends them as extras under the keys ComplaintDetailActivity reads.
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
import clean.jharkhand.asha.activity.ComplaintDetailActivity;
import clean.jharkhand.asha.model.Complaint;
import clean.jharkhand.asha.imageloader.ImageLoader;

import java.util.Collections;
import java.util.List;

public class ComplaintListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * The constructor replaces this default with the caller's list, so getItemCount and
     * onBindViewHolder follow that list; the argument must not be null, since size is called on
     * it.
     */
    private List<Complaint> complaints = Collections.emptyList();
    private Context context;
    private LayoutInflater inflater;

    int index =0;
    /**
     * Overwritten on every bind, so it holds only the URL of the most recently bound row, not that
     * of any particular visible one.
     */
    String lastImageUrl;
    public ComplaintListAdapter(Context context,List<Complaint> complaints) {
        this.context = context;
        inflater = LayoutInflater.from(context);


        this.complaints = complaints;
    }



    @Override
    public int getItemCount() {
        return complaints.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        ComplaintViewHolder complaintViewHolder = (ComplaintViewHolder)holder;
        Complaint currentItem = complaints.get(position);
        // The URL is also kept as row text so onClick can forward it as complaint_image without
        // reaching the list.
        complaintViewHolder.imageText.setText(currentItem.imageUrl);
        complaintViewHolder.complaintText.setText(currentItem.message);
        complaintViewHolder.status.setText(currentItem.status);
        complaintViewHolder.date.setText(currentItem.date);
        complaintViewHolder.address.setText(currentItem.address);
        complaintViewHolder.id.setText(currentItem.id);
        complaintViewHolder.imageText.setText(currentItem.imageUrl);


        lastImageUrl = currentItem.imageUrl;
        // A new ImageLoader is built on each bind and given the URL, the loading drawable and this
        // row's image view.
        new ImageLoader(context).displayImage(lastImageUrl, R.drawable.loading, complaintViewHolder.image);




    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View complaintView = inflater.inflate(R.layout.activity_complaint_list_items,parent,false);
        return new ComplaintViewHolder(complaintView);
    }

    public class ComplaintViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView complaintText;
        TextView address;
        TextView status;
        TextView date;
        TextView id;
        ImageView image;
        TextView imageText;

        public ComplaintViewHolder(View itemView) {
            super(itemView);

            complaintText = (TextView)itemView.findViewById(R.id.complaint_text);
            status = (TextView)itemView.findViewById(R.id.status);
            address = (TextView)itemView.findViewById(R.id.address);
            date = (TextView)itemView.findViewById(R.id.date);
            id = (TextView)itemView.findViewById(R.id.id);
            imageText = (TextView)itemView.findViewById(R.id.image_text);
            image = (ImageView)itemView.findViewById(R.id.image);
            // The holder is its own click listener, so a recycled row still works: onClick reads
            // whatever the latest bind wrote.
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {


            Context context  = view.getContext();
            Intent intent = new Intent(context,ComplaintDetailActivity.class);


            // Extras carry the CharSequence values from getText; the keys must match those
            // ComplaintDetailActivity looks up.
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
