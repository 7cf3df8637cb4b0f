/*
 * Binds a list of NotificationItem to rows inflated from item_notification and sends taps to the
 * one listener set through setOnItemListener. The adapter shows the list it was handed and keeps
 * no copy, so a caller that changes that list must notify the adapter itself. Each bind sets every
 * view of the row, because a holder is reused for other items. Taps that come before a listener is
 * set are dropped.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrirex.minecrafthouses.R;

import java.util.List;

import items.NotificationItem;
import utils.AppUtils;

/**
 * Rows of the user's notifications: title (bold while unread), message, date and, when the
 * notification names an activity, a button labelled with its text. A row tap reports onItemClick
 * (the link), the button onActionClick (the activity).
 */
public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    public interface NotificationItemListener {
        void onItemClick(View view, NotificationItem item, int position);

        void onActionClick(View view, NotificationItem item, int position);
    }

    private final Context context;
    private final List<NotificationItem> items;
    /**
     * Null until setOnItemListener is called; it is read at tap time, not at bind time, so a
     * listener set later also serves rows already bound.
     */
    private NotificationItemListener listener;

    public NotificationsAdapter(Context context, List<NotificationItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemListener(NotificationItemListener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, message, date;
        final Button button;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.notification_title);
            message = view.findViewById(R.id.notification_message);
            date = view.findViewById(R.id.notification_date);
            button = view.findViewById(R.id.notification_button);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent still
        // supplies the layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final NotificationItem item = items.get(position);
        holder.title.setText(item.getTitle());
        // Both cases are set, since a reused holder may still carry the bold face of an earlier
        // unread item.
        holder.title.setTypeface(null, item.isUnread() ? Typeface.BOLD : Typeface.NORMAL);
        holder.message.setText(item.getMessage());
        holder.date.setText(item.getDatePublish());
        // GONE rather than INVISIBLE, so a row without an activity keeps no empty space for the
        // button; the text is still set either way.
        holder.button.setVisibility(AppUtils.isEmpty(item.getActivityAndroid()) ? View.GONE : View.VISIBLE);
        holder.button.setText(item.getTextButton());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when tapped, so it reflects moves since binding, while item
                // is the one captured at bind time.
                if (listener != null) listener.onItemClick(v, item, holder.getAdapterPosition());
            }
        });
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onActionClick(v, item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
