/*
 * Binds a list of Plan objects to rows inflated from item_price, one holder per row. On each bind
 * the row shows a badge only for a most-popular plan, the title, a price block only when price
 * text exists, the summary, a price label passed through fromHtmlCompat, and an action caption
 * picked by the self-service flag. Taps on the whole row and on the button area are forwarded with
 * the plan and its position to the registered PriceClickListener. Taps are ignored while no
 * listener is set.
 */
package app.listing;

import app.model.Plan;
import com.dalrirex.login.LoginView;
import com.dalrirex.minecrafthouses.R;

import utils.AppUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class PriceListAdapter extends RecyclerView.Adapter {
    private final String tag = getClass().getSimpleName();
    
    /**
     * Held by reference. getItemCount reads its size live, and each element is cast to Plan on
     * bind, so any other element type throws ClassCastException there.
     */
    private List items;
    /**
     * Used only to resolve the action caption strings during bind.
     */
    private Context context;
    private LayoutInflater inflater;
    private PriceClickListener listener;

    private boolean highlighted = false;

    public PriceListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Taken from the parent's context, so rows inflate with the RecyclerView's theme.
        inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.item_price, parent, false);
        return new PriceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof PriceViewHolder) {
            PriceViewHolder cHolder = (PriceViewHolder) holder;
            
            final Plan plan = (Plan) items.get(position);

            // Reset to GONE before the check because holders are recycled, and a badge shown for a
            // popular plan would otherwise stay on a reused row.
            cHolder.badgeView.setVisibility(View.GONE);
            if(plan.isMostPopular())
                cHolder.badgeView.setVisibility(View.VISIBLE);
            
            cHolder.titleView.setText("");
            if(!AppUtils.isEmpty(plan.getTitle()))
                cHolder.titleView.setText(plan.getTitle());
            
            AppUtils.log(tag, "PRecio adapter: " + plan.getPriceText());
            // Same reset pattern: the price block is hidden unless the plan has non-empty price
            // text.
            cHolder.priceWrapper.setVisibility(View.GONE);
            if(!AppUtils.isEmpty(plan.getPriceText())) {
                cHolder.priceWrapper.setVisibility(View.VISIBLE);
                cHolder.priceView.setText("" + plan.getPriceText());
            }

            cHolder.descriptionView.setText(AppUtils.isEmpty(plan.getSummary()) ? "" : plan.getSummary());

            // A missing code is passed on as "" so that fromHtmlCompat always gets a non-null string.
            cHolder.codeView.setText(LoginView.fromHtmlCompat(AppUtils.isEmpty(plan.getPriceLabel()) ? "" : plan.getPriceLabel()));

            // Self-service plans get the R.string.go caption and all others R.string.call_us. The
            // button area itself is always visible.
            cHolder.actionView.setText(plan.isSelfService() ? context.getString(R.string.go) : context.getString(R.string.call_us));

            cHolder.buttonContainer.setVisibility(View.VISIBLE);

            // Rebound on every bind so the captured plan and position belong to the row currently
            // shown. A position captured here does not change if the list later shifts without a
            // rebind.
            bindClickListeners(cHolder, position, plan);
        }
    }

    private void bindClickListeners(PriceViewHolder holder, final int position, final Plan plan) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // taps.
                if(getListener() != null)
                    getListener().onItemClick(v, plan, position);
            }
        });

        holder.buttonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getListener() != null)
                    getListener().onActionClick(v, plan, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class PriceViewHolder extends RecyclerView.ViewHolder {
        public TextView badgeView;
        public TextView titleView;
        public ViewGroup priceWrapper;
        public TextView priceView;
        public TextView descriptionView;
        public TextView codeView;
        public ViewGroup buttonContainer;
        public TextView actionView;


        /**
         * Views are looked up once per holder, and bind reuses these references. Each id must
         * exist in item_price, or the field stays null and bind fails on it.
         */
        public PriceViewHolder(View itemView) {
            super(itemView);

            badgeView = (TextView) itemView.findViewById(R.id.tv_badge);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            priceWrapper = (ViewGroup) itemView.findViewById(R.id.cont_price);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            descriptionView = (TextView) itemView.findViewById(R.id.tv_detail);
            codeView = (TextView) itemView.findViewById(R.id.tv_subtitle);
            buttonContainer = (ViewGroup) itemView.findViewById(R.id.cont_button);
            actionView = (TextView) itemView.findViewById(R.id.tv_button_action);
        }
    }


    public PriceClickListener getListener() {
        return listener;
    }

    public void setListener(PriceClickListener l) {
        this.listener = l;
    }

    public void setHighlighted(boolean b) {
        this.highlighted = b;
    }

    /**
     * onItemClick fires for a tap anywhere on the row and onActionClick for a tap on the button
     * area. Both get the bound plan and its position.
     */
    public interface PriceClickListener {
        void onItemClick(View v, Plan plan, int pos);
        void onActionClick(View v, Plan plan, int pos);
    }
}
