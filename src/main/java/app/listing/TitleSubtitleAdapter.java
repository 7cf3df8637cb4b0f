/*
 * Binds a list of Feature objects to rows inflated from item_title_subtitle_main, with a title and
 * a subtitle. The title is cleared and refilled on each bind. The subtitle is shown only when the
 * feature has a non-empty summary and hidden otherwise, so recycled rows never keep stale text.
 * Each row gets a click handler that calls getItemClickListener, which returns null, and does
 * nothing more.
 */
package app.listing;

import app.model.Feature;
import com.dalrirex.minecrafthouses.R;

import utils.AppUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class TitleSubtitleAdapter extends RecyclerView.Adapter {
    private final String tag = getClass().getSimpleName();
    
    /**
     * Each element is cast to Feature on bind, so the list must hold only Feature objects.
     */
    private List items;
    private Context context;
    private LayoutInflater inflater;

    public TitleSubtitleAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.item_title_subtitle_main, parent, false);
        return new TitleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof TitleViewHolder) {
            TitleViewHolder cHolder = (TitleViewHolder) holder;
            
            final Feature o = (Feature) items.get(position);
            
            cHolder.titleView.setText("");
            if(!AppUtils.isEmpty(o.getTitle()))
                cHolder.titleView.setText(o.getTitle());
            
            // Hidden first and shown only with a non-empty summary. Its old text is left in place
            // while hidden.
            cHolder.subtitleView.setVisibility(View.GONE);
            if(!AppUtils.isEmpty(o.getSummary())) {
                cHolder.subtitleView.setText(o.getSummary());
                cHolder.subtitleView.setVisibility(View.VISIBLE);
            }
            

            bindClickListener(cHolder, position, o);
        }
    }

    private void bindClickListener(TitleViewHolder holder, final int position, final Feature o) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned value is not used, so a tap has no further effect.
                getItemClickListener();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;


        public TitleViewHolder(View itemView) {
            super(itemView);

            subtitleView = (TextView) itemView.findViewById(R.id.tv_subtitle);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }


    // No listener can be registered on this adapter, so this is always null.
    public ItemClickListener getItemClickListener() {
        return null;
    }

    /**
     * Declares no methods.
     */
    public interface ItemClickListener  {
    }
}
