/*
 * Binds ad rows the same way as the first cross-ad adapter, but uses the mm_icon_ads layout. It
 * reads its entries from the shared static MM_CrossGrid_Utils.packArr2 instead of a constructor
 * argument. The URL folder name comes from the app_icon_packagename_exitscreen string resource.
 * packArr2 must be set before the list queries this adapter, because getCount and getItem
 * dereference it directly.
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

import java.util.Random;

public class MM_Cross_AdsAdapter2 extends BaseAdapter
{
    Activity context;
	int width = 0;
	public MM_Cross_AdsAdapter2(Activity a)
	{
		context =a;
		width = context.getResources().getDisplayMetrics().widthPixels/3;
	}
	
	@Override
	public int getCount() {
		return MM_CrossGrid_Utils.packArr2.size();
	}

	@Override
	public Object getItem(int arg0) {
		return MM_CrossGrid_Utils.packArr2.get(arg0);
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
		int i_frm = r.nextInt(3);
		String pack = context.getPackageName();
		int imgResource = context.getResources().getIdentifier(
				pack + ":drawable/" + "frm" + i_frm, null, null);
		// Here the frame decoding and view setup sit outside any try, so a failure in them
		// propagates to the list.
		final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imgResource); 
		 inflater = (LayoutInflater) context .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	    if (view == null) 
		{
	    	view = inflater.inflate(R.layout.mm_icon_ads, null);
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
			// This value is read from resources on every bind and becomes the folder part of the
			// icon URL.
			String appPackage = context.getResources().getString(R.string.app_icon_packagename_exitscreen);
			
			 String url = "http://adsicon-host.example/AdsIcon/"+appPackage+"/"+ MM_CrossGrid_Utils.packArr2.get(position);
			myFadeInAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.mm_magicalads_anim);
			Glide.with(context).load(url).into(holder.imageView);
			 holder.imageView.startAnimation(myFadeInAnimation);

			 // Entry names look like "<package>_<title>.<ext>"
			 holder.tvTitle.setSelected(true);
			// Uses the same parsing as the first adapter, so "com.bar_Quiz.jpg" shows "Quiz". An
			// entry that cannot be parsed throws, and the row keeps its previous title.
			holder.tvTitle.setText(""+MM_CrossGrid_Utils.packArr2.get(position).split("_")[1].substring(0, MM_CrossGrid_Utils.packArr2.get(position).split("_")[1].lastIndexOf(".")));

	    }
	    catch (Exception e) 
	    {
			
		}
	    	    
	    holder.img.setImageBitmap(bitmap);
	    
	    	    
		// The handlers read packArr2 at click time. If the shared list changes after binding,
		// position may name another entry, or fall out of range and be absorbed by the catch.
		holder.btndownload.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View arg0) 
			{
				try 
				{
					Intent viewIntent = new Intent(Intent.ACTION_VIEW,
				    		Uri.parse("market://details?id="+MM_CrossGrid_Utils.packArr2.get(position).split("_")[0]));
					viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    
				 
				    context.startActivityForResult(viewIntent, 159);
				} 
				catch (Exception e) 
				{
				}

			}
		});
		// Tapping anywhere on the row opens the same store link as the install button.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				try 
				{
					Intent viewIntent = new Intent(Intent.ACTION_VIEW,
				    		Uri.parse("market://details?id="+MM_CrossGrid_Utils.packArr2.get(position).split("_")[0]));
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

	 
	private class ViewHolder
	{
		ImageView imageView;
		ImageView img;
		TextView tvTitle;
		LinearLayout ll_row;
		Button btndownload;

	}


}
