/*
 * Lists expandable info cards: each row shows a numbered title and embeds the layout resource
 * named by its InfoItem in a content area that is visible only while the item is checked. A tap on
 * a card only reports the item and its bound position to InfoClickListener. Nothing here flips the
 * checked state, so a card opens or closes only after the receiver changes the item and the row is
 * bound again.
 */
package app.houses.ui;

import utils.AppUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrirex.minecrafthouses.R;

import java.util.List;

import models.InfoItem;

public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.InfoViewHolder>
{
	private Context context;
	private List items;

	/**
	 * Obtained once from the constructor's context and used in bindInfo to inflate each item's own
	 * content layout.
	 */
	private LayoutInflater inflater;

	private InfoClickListener listener;

	public interface InfoClickListener
	{
		public void onItemClick(final View view, final InfoItem infoItem, final int position);
	}

	private void bindListeners(final InfoViewHolder holder, final int position, final InfoItem info)
	{
		holder.cardView.setOnClickListener(new OnClickListener() {    @Override public void onClick(View v)
			{
				if (listener != null)
					listener.onItemClick(v, info, position);
			}});
	}

	public class InfoViewHolder extends RecyclerView.ViewHolder
	{
		public CardView cardView;
		public TextView titleText;
		public TextView expandText;
		public ViewGroup contentLayout;

		public InfoViewHolder(View view)
		{
			super(view);

			cardView = (CardView) view.findViewById(R.id.layoutInfoCardView);
			titleText = (TextView) view.findViewById(R.id.layoutInfoTitleTextView);
			expandText = (TextView) view.findViewById(R.id.layoutInfoExpandTextView);
			contentLayout = (ViewGroup) view.findViewById(R.id.layoutInfoRelativeLayout);
		}
	}

	public InfoAdapter(Context context, List items, InfoClickListener listener)
	{
		this.context = context;
		this.items = items;

		this.listener = listener;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_info, parent, false);
		return new InfoViewHolder(itemView);
	}

	public void bindInfo(final InfoViewHolder holder, final int position)
	{
		final InfoItem info = (InfoItem) items.get(position);

		// Titles are numbered from one: position 0 with the title "Rules" shows "1. Rules". An
		// empty title shows nothing, not even the number.
		final String title = (!AppUtils.isEmpty(info.getTitle())) ? (position + 1) + ". " + info.getTitle() : "";
		holder.titleText.setText(title);

		// Content is inflated on every bind and old children are removed first, so a recycled card
		// never holds two content views. With a null parent, the root's layout params from XML are
		// not applied.
		final View layoutView = inflater.inflate(info.getLayout(), null, false);
		holder.contentLayout.removeAllViews();
		holder.contentLayout.addView(layoutView);
		holder.contentLayout.setVisibility(info.isChecked() ? View.VISIBLE : View.GONE);

		// The label follows the same checked flag as the content's visibility, so the two always
		// agree after a bind.
		holder.expandText.setText(info.isChecked() ? context.getString(R.string.adapterinfo_read_collapse) : context.getString(R.string.adapterinfo_read_expand));

		bindListeners(holder, position, info);
	}

	@Override public void onBindViewHolder(InfoViewHolder holder, int position)
	{
		bindInfo(holder, position);
	}

	@Override public int getItemCount()
	{
		return items.size();
	}
}
