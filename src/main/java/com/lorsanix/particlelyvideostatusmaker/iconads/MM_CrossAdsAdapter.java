/*
 * Binds a list of ad entry names to rows of the mm_ads_home layout. Each row shows a remote icon
 * loaded with Glide, a title parsed from the entry name, and a randomly chosen local frame image.
 * The entry's part before the first underscore is used as a package id in a store details link,
 * which both the row and its install button open. The entry list and the URL folder name come in
 * through the constructor, and rows are recycled through the ViewHolder kept in each view's tag.
 */
package com.lorsanix.particlelyvideostatusmaker.iconads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsanix.particlelyvideostatusmaker.R;

import java.util.ArrayList;
import java.util.Random;

public class MM_CrossAdsAdapter extends BaseAdapter
{
    Activity context;
	int width = 0;
	public ArrayList<String> packArr = new ArrayList<String>();
	String appPackage;

	public MM_CrossAdsAdapter(Activity a, ArrayList<String> arr_offers, String Packagename)
	{
		appPackage = Packagename;
		packArr = arr_offers;
		context =a;
		width = context.getResources().getDisplayMetrics().widthPixels/3;
	}
	
	@Override
	public int getCount() {
		return packArr.size();
	}

	@Override
	public Object getItem(int arg0) {
		return packArr.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2)
	{
		ViewHolder holder = null;
		LayoutInflater inflater;
		Animation myFadeInAnimation;
		Random r = new Random();
		// nextInt(3) yields 0, 1 or 2, which picks the drawable frm0, frm1 or frm2 by name.
		int i_frm = r.nextInt(3);
		String pack = context.getPackageName();

		try
		{
			int imgResource = context.getResources().getIdentifier(
					pack + ":drawable/" + "frm" + i_frm, null, null);
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imgResource); 
			 inflater = (LayoutInflater) context .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		    // A recycled row already carries its ViewHolder in its tag, so child lookups happen
		    // only when a row is first inflated.
		    if (view == null) 
			{
		    	view = inflater.inflate(R.layout.mm_ads_home, null);
		    	holder = new ViewHolder();

		    	holder.imageView = view.findViewById(R.id.icon);
		    	holder.img = view.findViewById(R.id.img);
		    	holder.tvTitle = view.findViewById(R.id.title);
		    	holder.btndownload = view.findViewById(R.id.btn_install);
		    	holder.ll_row = view.findViewById(R.id.ll_row);
	    		view.setTag(holder);
	    	}
	    	else
	    	{
	    		holder = (ViewHolder) view.getTag();
	    	}
		    try
		    {


				// The icon path is the constructor's folder name followed by the full entry name,
				// extension included.
				String	 url = "http://adsicon-host.example/AdsIcon/"+appPackage+"/"+ packArr.get(position);
				myFadeInAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.mm_magicalads_anim);
				Glide.with(context).load(url).into(holder.imageView);
				holder.imageView.startAnimation(myFadeInAnimation);

		        // Entry names look like "<package>_<title>.<ext>"
		        holder.tvTitle.setSelected(true);
		        // For "com.foo_My App.png", the split gives "My App.png" and cutting at the last
		        // dot leaves "My App". An entry with no underscore, or with a second underscore so
		        // the middle part has no dot, throws here, and the row keeps its previous title.
		        holder.tvTitle.setText(""+ packArr.get(position).split("_")[1].substring(0, packArr.get(position).split("_")[1].lastIndexOf(".")));

		    }
		    catch (Exception e)
		    {
			}
		    holder.img.setImageBitmap(bitmap);
		    
		}
		catch (Exception e)
		{
		}
	
		// Request code 159 goes with the store link. A failure such as no app handling the link is
		// swallowed.
		holder.btndownload.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View arg0)
			{
				try
				{
					Intent viewIntent = new Intent(Intent.ACTION_VIEW,
				    		Uri.parse("market://details?id="+packArr.get(position).split("_")[0]));
					viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    
				 
				    context.startActivityForResult(viewIntent, 159);
				}
				catch (Exception e)
				{
				}
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
		
				try
				{
					Intent viewIntent = new Intent(Intent.ACTION_VIEW,
				    		Uri.parse("market://details?id="+packArr.get(position).split("_")[0]));
					viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    
			    
				    context.startActivityForResult(viewIntent, 159);
				}
				catch (Exception e) 
				{
				}
			}
		});
		return view;
	}

	 
	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	private class ViewHolder
	{
		ImageView imageView;
		ImageView img;
		TextView tvTitle;
		LinearLayout ll_row;
		Button btndownload;

	}


}
