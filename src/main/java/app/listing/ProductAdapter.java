/*
 * Binds a list of ProductItem objects to rows inflated from item_product and forwards row taps to
 * a ProductClickListener. Because holders are recycled, each bind first clears visibility,
 * strike-through and text, then rebuilds them from the item. It sets the per-month discount line
 * and offer pricing first. If an offer exists, the regular price is struck through and the offer
 * price appears beside it. Colours and the background are then chosen by the item's selected flag,
 * with offer items getting a distinct price colour in both states.
 */
package app.listing;

import app.model.ProductItem;
import com.dalrirex.minecrafthouses.R;

import utils.AppUtils;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter {
    private final String tag = getClass().getSimpleName();
    
    /**
     * Held by reference and cast to ProductItem on bind, so every element must be a ProductItem.
     */
    private List items;
    private Context context;
    private LayoutInflater inflater;
    private ProductClickListener listener;

    public ProductAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.item_product, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ProductViewHolder) {
            ProductViewHolder cHolder = (ProductViewHolder) holder;
            
            final ProductItem item = (ProductItem) items.get(position);
            
            // Name and price are cleared first because holders are recycled and an empty value
            // would otherwise leave the previous text.
            cHolder.nameView.setText("");
            if(!AppUtils.isEmpty(item.getTitle()))
                cHolder.nameView.setText(item.getTitle());
            
            cHolder.priceView.setText("");
            if(!AppUtils.isEmpty(item.getFormattedPrice()))
                cHolder.priceView.setText("" + item.getFormattedPrice());

            cHolder.detailView.setText(AppUtils.isEmpty(item.getPeriodText()) ? "" : item.getPeriodText());

            // Hidden and unstruck defaults must come first, since the branches below only ever
            // turn these on.
            cHolder.discountView.setVisibility(View.GONE);
            cHolder.extraView.setVisibility(View.GONE);
            // Masks off only the strike-through bit and keeps the other paint flags already on the
            // view.
            cHolder.priceView.setPaintFlags(cHolder.priceView.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
            // Worked case: per-month "5", offer available, offer per-month "4". The discount line
            // first reads the format with "5", is overwritten with "4", the price is struck
            // through and the offer price shows in extraView. Without an offer it stays on "5".
            if(!AppUtils.isEmpty(item.getPricePerMonth())) {
                cHolder.discountView.setText(context.getString(R.string.discount_format, item.getPricePerMonth()));
                cHolder.discountView.setVisibility(View.VISIBLE);

                if(item.isOfferAvailable()) {
                    cHolder.discountView.setText(context.getString(R.string.discount_format, item.getOfferPricePerMonth()
                    ));
                    cHolder.discountView.setVisibility(View.VISIBLE);
                    cHolder.priceView.setPaintFlags(cHolder.priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    cHolder.extraView.setText(item.getOfferFormattedPrice());
                    cHolder.extraView.setVisibility(View.VISIBLE);
                }
            }
            else if(item.isOfferAvailable()) {
                cHolder.priceView.setPaintFlags(cHolder.priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                cHolder.extraView.setText(item.getOfferFormattedPrice());
                cHolder.extraView.setVisibility(View.VISIBLE);
            }


            // Selected items use priceActive for status, price and extra, and priceHighlighted for
            // name, discount and detail, plus the active background drawable.
            if(item.isSelected()) {
                cHolder.statusView.setText(context.getString(R.string.in_offer));
                cHolder.statusView.setTextColor(AppUtils.getThemeColor(context, R.attr.priceActive));
                cHolder.priceView.setTextColor(AppUtils.getThemeColor(context, R.attr.priceActive));
                cHolder.extraView.setTextColor(AppUtils.getThemeColor(context, R.attr.priceActive));
                
                cHolder.nameView.setTextColor(AppUtils.getThemeColor(context, R.attr.priceHighlighted));
                cHolder.discountView.setTextColor(AppUtils.getThemeColor(context, R.attr.priceHighlighted));
                cHolder.detailView.setTextColor(AppUtils.getThemeColor(context, R.attr.priceHighlighted));
                
                // Must come after the priceActive colour above, which it overrides for offer
                // items.
                if(item.isOfferAvailable())
                    cHolder.priceView.setTextColor(AppUtils.getThemeColor(context, R.attr.priceFuchsia));

                cHolder.container.setBackground(ContextCompat.getDrawable(context, R.drawable.drw_pic_price_active));
            }
            else {
                cHolder.statusView.setText(context.getString(R.string.existent));
                cHolder.statusView.setTextColor(AppUtils.getThemeColor(context, R.attr.priceGeneral));
                cHolder.nameView.setTextColor(AppUtils.getThemeColor(context, R.attr.priceGeneral));
                cHolder.extraView.setTextColor(AppUtils.getThemeColor(context, R.attr.priceGeneral));
                cHolder.discountView.setTextColor(AppUtils.getThemeColor(context, R.attr.priceGeneral));
                cHolder.priceView.setTextColor(AppUtils.getThemeColor(context, R.attr.priceGeneral));
                cHolder.detailView.setTextColor(AppUtils.getThemeColor(context, R.attr.priceGeneral));

                // Cleared explicitly so a recycled holder does not keep the active drawable from a
                // selected item.
                cHolder.container.setBackground(null);

                if(item.isOfferAvailable()) {
                    // Placed after the general colour so it overrides the price colour only for
                    // offer items.
                    cHolder.priceView.setTextColor(AppUtils.getThemeColor(context, R.attr.priceFuchsiaLight));
                }
            }


            bindClickListener(cHolder, position, item);
        }
    }

    /**
     * Only the whole row is clickable here. The position passed is the one at bind time.
     */
    private void bindClickListener(ProductViewHolder holder, final int position, final ProductItem item) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getListener() != null)
                    getListener().onItemClick(v, item, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class ProductViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup container;
        public TextView statusView;
        public TextView discountView;
        public TextView nameView;
        public TextView priceView;
        public TextView detailView;
        public TextView extraView;


        /**
         * discountView is bound to tv_subtitle and container to cont_pic. Bind sets the background
         * on container, not on the row root.
         */
        public ProductViewHolder(View itemView) {
            super(itemView);

            statusView = (TextView) itemView.findViewById(R.id.tv_status);
            discountView = (TextView) itemView.findViewById(R.id.tv_subtitle);
            nameView = (TextView) itemView.findViewById(R.id.tv_title);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            extraView = (TextView) itemView.findViewById(R.id.tv_price_extra);
            detailView = (TextView) itemView.findViewById(R.id.tv_detail);

            container = (ViewGroup) itemView.findViewById(R.id.cont_pic);
        }
    }


    public ProductClickListener getListener() {
        return listener;
    }

    public void setListener(ProductClickListener l) {
        this.listener = l;
    }

    public interface ProductClickListener {
        void onItemClick(View v, ProductItem item, int pos);
    }
}
