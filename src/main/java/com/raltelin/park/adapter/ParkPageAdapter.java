/*
 * Serves pre-built views to a ViewPager. Each page is the view at its index and is also its own
 * key object.
 */
package com.raltelin.park.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ParkPageAdapter extends PagerAdapter {
	
	private List<View> adsItems;
	 
    public ParkPageAdapter(List<View> adsItems) {     
        this.adsItems = adsItems;
    }

    public int getCount() {
    	return adsItems.size();
    }
 
    /**
     * Removes the view that instantiateItem returned as the key.
     */
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView((View)object);
    }
 
    @Override
    public Object instantiateItem(View container, int position) {      
        ((ViewPager) container).addView(adsItems.get(position), 0);
        return adsItems.get(position);
    }
 
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the page view itself.
        return view == object;
    }
 
}
