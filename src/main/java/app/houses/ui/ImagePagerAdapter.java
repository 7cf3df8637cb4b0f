/*
 * Supplies a ViewPager with one page per BuildingImage in the list. instantiateItem inflates a
 * page, starts a Glide load for its image name and adds the page to the pager, and destroyItem
 * removes it again. The inflated root view is itself the page key, which isViewFromObject compares
 * by identity.
 */
package app.houses.ui;

import utils.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalrirex.minecrafthouses.R;

import java.util.ArrayList;

import models.BuildingImage;

public class ImagePagerAdapter extends PagerAdapter
{
	private ArrayList images;
	private Activity activity;
	
	//Constructor
	public ImagePagerAdapter(final Activity activity, final ArrayList images)
	{
		this.activity = activity;
		this.images = images;
	}

	@Override public void destroyItem(ViewGroup container, int position, Object object)
	{
		((ViewPager) container).removeView((LinearLayout) object);
	}

	@Override public int getCount()
	{
		return images.size();
	}

	@Override public Object instantiateItem(ViewGroup container, int position)
	{
		// Each page is built fresh for its position, so an image with an empty name shows whatever
		// the layout's ImageView holds by default.
		final BuildingImage objectImage = (BuildingImage) images.get(position);

		final View layoutView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_image_pager, container, false);
		final ImageView imageView = (ImageView) layoutView.findViewById(R.id.imageView);

		final RequestOptions imageOptions = new RequestOptions();

		if (!AppUtils.isEmpty(objectImage.getImage()))
		{
			final String imageUrl = String.format("https://images.example/public/images/%s", objectImage.getImage());
			//Load the new image
			Glide.with(activity).load(imageUrl).apply(imageOptions).into(imageView);
		}

		((ViewPager) container).addView(layoutView);

		// Returning the view makes it the key object that destroyItem and isViewFromObject receive
		// later for this page.
		return layoutView;
	}

	@Override public boolean isViewFromObject(View view, Object object)
	{
		return view == (LinearLayout) object;
	}
}
