/*
 * Shows buildings as cards in a RecyclerView, each with a Glide-loaded image, a marker shown only
 * for non-free items, a favorite add or remove label, a title, a summary and four tap targets.
 * Rows are inflated once in onCreateViewHolder and refilled in onBindViewHolder through
 * bindBuilding, which ends by wiring taps in bindListeners. Every tap goes to the one
 * BuildingClickListener given to the constructor, with the bound building and the position
 * captured at bind time. With a null listener, taps do nothing.
 */
package app.houses.ui;

import utils.AppUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalrirex.minecrafthouses.R;
import com.dalrirex.minecrafthouses.objects.ObjectBuilding;

import java.util.List;

public class BuildingAdapter extends RecyclerView.Adapter<BuildingAdapter.BuildingViewHolder>
{
	private Context context;
	/**
	 * Raw list read by position; bindBuilding casts each element to ObjectBuilding, so an element
	 * of any other type throws a ClassCastException there.
	 */
	private List buildings;

	private BuildingClickListener listener;

	/**
	 * Sets all four click listeners again on every bind, so a recycled holder reports the building
	 * bound last rather than one it showed earlier.
	 */
	private void bindListeners(final BuildingViewHolder holder, final int position, final ObjectBuilding building)
	{
		holder.itemView.setOnClickListener(new OnClickListener() {    @Override public void onClick(View v)
			{
				if (listener != null)
					listener.onItemClick(v, building, position);
			}});

		holder.favoriteText.setOnClickListener(new OnClickListener() {    @Override public void onClick(View v)
			{
				if (listener == null)
					return;

				listener.onFavoriteClick(v, building, position);
			}});

		holder.primaryButton.setOnClickListener(new OnClickListener() {    @Override public void onClick(View v)
			{
				if (listener == null)
					return;

				listener.onPrimaryClick(v, building, position);
			}});

		holder.secondaryButton.setOnClickListener(new OnClickListener() {    @Override public void onClick(View v)
			{
				if (listener == null)
					return;

				listener.onSecondaryClick(v, building, position);
			}});
	}

	/**
	 * Looks up the card's child views once per inflated row, so binding a recycled row does not
	 * search the view tree again.
	 */
	public class BuildingViewHolder extends RecyclerView.ViewHolder
	{
		public ImageView imageView;
		public ViewGroup paidLayout;
		public TextView favoriteText;
		public TextView titleText;
		public TextView summaryText;
		public Button primaryButton;
		public Button secondaryButton;

		public BuildingViewHolder(View view)
		{
			super(view);

			imageView = (ImageView) view.findViewById(R.id.imageView);
			paidLayout = (ViewGroup) view.findViewById(R.id.layoutBuildingCardViewCardView);
			favoriteText = (TextView) view.findViewById(R.id.layoutBuildingFavoriteTextView);
			titleText = (TextView) view.findViewById(R.id.titleTextView);
			summaryText = (TextView) view.findViewById(R.id.layoutBuildingSummaryTextView);

			primaryButton = (Button) view.findViewById(R.id.layoutBuildingCardViewButton1);
			secondaryButton = (Button) view.findViewById(R.id.layoutBuildingCardViewButton2);
		}
	}

	public interface BuildingClickListener
	{
		public void onItemClick(View view, ObjectBuilding objectBuilding, int position);

		public void onFavoriteClick(View view, ObjectBuilding objectBuilding, int position);

		public void onPrimaryClick(View view, ObjectBuilding buildingObject, int position);

		public void onSecondaryClick(View view, ObjectBuilding buildingObject, int position);
	}

	public BuildingAdapter(Context context, List buildings, BuildingClickListener listener)
	{
		this.context = context;
		this.buildings = buildings;

		this.listener = listener;
	}

	@Override public BuildingViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_building, parent, false);
		return new BuildingViewHolder(itemView);
	}

	public void bindBuilding(BuildingViewHolder holder, final int position)
	{
		ObjectBuilding building = (ObjectBuilding) buildings.get(position);

		// When the image name is empty, Glide clears the view instead, so a recycled row does not
		// keep the previous building's picture or a pending load into it.
		if (!AppUtils.isEmpty(building.getImage()))
		{
			//Building has image
			String imageUrl = String.format("https://images.example/public/images/%s", building.getImage());

			//Load the image
			Glide.with(context).load(imageUrl).into(holder.imageView);
		}
		else
			Glide.with(context).clear(holder.imageView);

		// VISIBLE is set explicitly for paid buildings because the holder may come from a free row
		// where the marker was GONE.
		holder.paidLayout.setVisibility(building.isFree() ? View.GONE : View.VISIBLE);

		//Bind the favorite button
		holder.favoriteText.setText(building.isFavorite() ? R.string.adapterbuilding_remove : R.string.adapterbuilding_add);

		// An empty title becomes an empty string, so the recycled TextView is overwritten rather
		// than keeping the previous row's text.
		final String title = (!AppUtils.isEmpty(building.getTitle())) ? building.getTitle() : "";
		holder.titleText.setText(title);

		final String summary = (!AppUtils.isEmpty(building.getSummary())) ? building.getSummary() : "";
		holder.summaryText.setText(summary);

		bindListeners(holder, position, building);
	}

	@Override public void onBindViewHolder(BuildingViewHolder holder, int position)
	{
		bindBuilding(holder, position);
	}

	@Override public int getItemCount()
	{
		// Reads the live list size, so the list must not be null, and changes to it only show
		// after a notify call on the adapter.
		return buildings.size();
	}
}
