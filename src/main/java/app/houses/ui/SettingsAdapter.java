/*
 * Renders settings rows from MenuItem2 entries, with one of three layouts chosen by item type:
 * default rows with a value and count, switch rows, and a version row. With showVersion set, the
 * constructor appends a version item to the caller's own list, so that list must accept additions
 * and grows by one. bindItem fills the views for the row's type, then sets the row tap to
 * onActionClick for items with an action and to onItemClick otherwise. Switch rows with an action
 * flip their switch instead, and every switch change reaches onToggleChanged with the holder's
 * current adapter position.
 */
package app.houses.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrirex.minecrafthouses.R;

import java.util.List;

import enums.SettingType;
import utils.AppUtils;
import models.MenuItem2;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder>
{
	private Context context;
	private List items;

	private SettingsClickListener listener;
	private boolean showVersion;

	public SettingsAdapter(Context context, List items, final SettingsClickListener listener, boolean showVersion)
	{
		this.context = context;
		this.items = items;

		this.listener = listener;
		this.showVersion = showVersion;

		if (showVersion)
		{
			final MenuItem2 versionItem = new MenuItem2();
			versionItem.setHasAction(false);
			versionItem.setType(SettingType.VERSION_APP);

			// Changes the passed list, not a copy: two adapters built with showVersion on over one
			// list add two version rows to it.
			items.add(versionItem);
		}
	}

	public class SettingsViewHolder extends RecyclerView.ViewHolder
	{
		public ViewGroup container;
		public TextView titleText;
		public TextView subtitleText;
		public TextView versionText;
		public TextView valueText;
		public TextView countText;
		public RelativeLayout switchRow;
		public SwitchCompat toggle;

		public SettingsViewHolder(View view)
		{
			super(view);

			container = (ViewGroup) view.findViewById(R.id.layoutSettingsContainer);
			titleText = (TextView) view.findViewById(R.id.titleTextView);
			subtitleText = (TextView) view.findViewById(R.id.layoutSettingsSubtitleTextView);
			versionText = (TextView) view.findViewById(R.id.layoutSettingsVersionTextView);
			valueText = (TextView) view.findViewById(R.id.layoutSettingsValueTextView);
			countText = (TextView) view.findViewById(R.id.layoutSettingsCountTextView);
			switchRow = (RelativeLayout) view.findViewById(R.id.layoutSettingsSwitchRow);
			toggle = (SwitchCompat) view.findViewById(R.id.layoutSettingsSwitch);
		}
	}

	@Override public int getItemCount()
	{
		// A null list yields zero rows, so RecyclerView never asks the other methods for a
		// position.
		return (items == null) ? 0 : items.size();
	}

	/**
	 * These ids take effect only when stable ids are enabled on the adapter; nothing in this class
	 * enables them.
	 */
	@Override public long getItemId(int position)
	{
		final MenuItem2 menuItem = (MenuItem2) items.get(position);
		return menuItem.getId();
	}

	private final int TYPE_DEFAULT = 0;
	private final int TYPE_SWITCH = 1;
	private final int TYPE_VERSION = 2;

	/**
	 * Maps the item's SettingType to a view type. Every type other than SWITCH and VERSION_APP,
	 * DEFAULT included, gets the default layout.
	 */
	@Override public int getItemViewType(int position)
	{
		final MenuItem2 menuItem = (MenuItem2) items.get(position);

		if (menuItem.getType() == SettingType.SWITCH)
			return TYPE_SWITCH;
		else if (menuItem.getType() == SettingType.VERSION_APP)
			return TYPE_VERSION;

		return TYPE_DEFAULT;
	}

	/**
	 * The default layout is inflated first as a fallback, so an unmatched view type still yields a
	 * row. The holder then looks up every id in whichever layout was chosen, and any id that
	 * layout lacks comes back null.
	 */
	@Override public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_settings, parent, false);

		if (viewType == TYPE_VERSION)
			itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_settings_version, parent, false);
		else if (viewType == TYPE_SWITCH)
			itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_settings_switch, parent, false);
		else if (viewType == TYPE_DEFAULT)
			itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_settings, parent, false);

		return new SettingsViewHolder(itemView);
	}

	public void bindItem(final SettingsViewHolder holder, final int position)
	{
		final MenuItem2 menuItem = (MenuItem2) items.get(position);

		// A type other than the three cases binds no views here but still receives a row click
		// listener below.
		switch (menuItem.getType())
		{
			case DEFAULT:
				//Default item
				holder.titleText.setText(menuItem.getTitle());

				if (!AppUtils.isEmpty(menuItem.getSubtitle()))
				{
					//Item has subtitle
					holder.subtitleText.setText(menuItem.getSubtitle());
					holder.subtitleText.setVisibility(View.VISIBLE);
				}
				else
					holder.subtitleText.setVisibility(View.GONE);

				holder.valueText.setText(menuItem.getValue());
				// A value of -1 gives the layout's text color. Any other value is resolved as a
				// color resource id.
				if (menuItem.getValueColor() != -1)
					holder.valueText.setTextColor(ContextCompat.getColor(context, menuItem.getValueColor()));
				else
					holder.valueText.setTextColor(ContextCompat.getColor(context, R.color.default_title_color));

				// A count above zero shows the number, for example 3 shows "3". -1 shows the row
				// with empty text, and 0 or any other negative hides it.
				if (menuItem.getCount() > 0)
				{
					//Item has a count
					holder.countText.setText("" + menuItem.getCount());
					holder.switchRow.setVisibility(View.VISIBLE);
				}
				else if (menuItem.getCount() != -1)
					holder.switchRow.setVisibility(View.GONE);
				else
				{
					holder.countText.setText("");
					holder.switchRow.setVisibility(View.VISIBLE);
				}

				break;
			case SWITCH:
				holder.titleText.setText(menuItem.getTitle());

				if (!AppUtils.isEmpty(menuItem.getSubtitle()))
				{
					//Has subtitle
					holder.subtitleText.setText(menuItem.getSubtitle());
					holder.subtitleText.setVisibility(View.VISIBLE);
				}
				else
					holder.subtitleText.setVisibility(View.GONE);

				if (!AppUtils.isEmpty(menuItem.getValue()))
					holder.valueText.setText(menuItem.getValue());
				else
					holder.valueText.setText("");
				if (menuItem.getValueColor() != -1)
					holder.valueText.setTextColor(ContextCompat.getColor(context, menuItem.getValueColor()));
				else
					holder.valueText.setTextColor(ContextCompat.getColor(context, R.color.default_title_color));

				// The previous row's listener is dropped first, so binding does not report a toggle.
				holder.toggle.setOnCheckedChangeListener(null);
				holder.toggle.setChecked(menuItem.isChecked());
				holder.toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {    @Override public void onCheckedChanged(CompoundButton button, boolean isChecked)
					{
						// The position is read when the toggle changes, not captured at bind time,
						// so it reflects moves made after binding.
						if (listener != null)
							listener.onToggleChanged(holder.getAdapterPosition(), isChecked);
					}});

				// Returning skips the generic click handling below, which would otherwise replace
				// this listener with one calling onActionClick.
				if (menuItem.hasAction())
				{
					//Tapping the row flips the switch
					holder.itemView.setOnClickListener(new OnClickListener() {    @Override public void onClick(View v)
						{
							holder.toggle.setChecked(!holder.toggle.isChecked());
						}});
					return;
				}
				break;
			case VERSION_APP:
				// The version row binds only its text. The constructor creates it without an
				// action, so a tap on it reaches onItemClick.
				holder.versionText.setText("v.1.4.0");
				break;
		}

		// Each row that does not return early is wired again here on every bind, so a recycled row
		// never keeps the previous item's click handler.
		if (menuItem.hasAction())
		{
			//Item has action
			holder.itemView.setOnClickListener(new OnClickListener() {    @Override public void onClick(View v)
				{
					listener.onActionClick(holder.getAdapterPosition());
				}});
		}
		else
			holder.itemView.setOnClickListener(new OnClickListener() {    @Override public void onClick(View v)
				{
					listener.onItemClick(holder.getAdapterPosition());
				}});
	}

	public interface SettingsClickListener
	{
		public void onItemClick(int position);

		public void onActionClick(int position);

		public void onToggleChanged(final int position, final boolean isActive);
	}

	@Override public void onBindViewHolder(SettingsViewHolder holder, int position)
	{
		bindItem(holder, position);
	}
}
