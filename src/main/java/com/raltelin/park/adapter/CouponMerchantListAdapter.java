/*
 * Adapter for merchant coupons: each CouponItem row shows its value text, name, usage rule,
 * validity range, state and first park name, plus a "more" view that builds a ParklistPopWindow
 * from the row's full park list. The status code chooses the colors: "0" is active in green, "2"
 * is used, "3" is expired, and any other code is shown as locked, all three in grey. addData,
 * addLast, addBean and removeBean change the backing list in place and do not refresh the view.
 * context is an Activity because it is passed to ParklistPopWindow.
 */
package com.raltelin.park.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltelin.park.R;
import com.raltelin.park.entity.CouponItem;
import com.raltelin.park.widget.ParklistPopWindow;

import java.util.List;

/**
 * 商户优惠券列表
 */
public class CouponMerchantListAdapter extends BaseAdapter {
    /**
     * 上下文
     */
    public Activity context;
    /**
     * List集合
     */
    public List<CouponItem> couponmerchants;
    /**
     * 布局渲染
     */
    public LayoutInflater inflater;
    /**
     * Holds the window built by the latest click on any row's "more" view; each click replaces it.
     */
    private ParklistPopWindow parklistPopWindow;


    public CouponMerchantListAdapter(Activity context, List<CouponItem> couponmerchants) {
        this.context = context;
        this.couponmerchants = couponmerchants;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return couponmerchants.size();
    }

    /**
     * 加载  重写方法
     *
     * @param couponItems
     */
    public void addData(List<CouponItem> couponItems) {

        couponmerchants.clear();
        couponmerchants.addAll(couponItems);
    }

    /**
     * 追加
     *
     * @param couponItems
     */
    public void addLast(List<CouponItem> couponItems) {

        couponmerchants.addAll(couponItems);
    }

    /**
     * 添加优惠券项
     *
     * @param item
     */
    public void addBean(CouponItem item) {
        couponmerchants.add(item);
    }

    /**
     * 移除项
     *
     * @param item
     */
    public void removeBean(CouponItem item) {
        couponmerchants.remove(item);
    }

    @Override
    public Object getItem(int position) {
        return couponmerchants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponItem mCoupon = couponmerchants.get(position);

        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.couponmerchant_item, null);
            vh.ll_coupon_item = (LinearLayout) convertView.findViewById(R.id.ll_couponmerchant_item);
            vh.tv_valueshow = (TextView) convertView.findViewById(R.id.tv_valueshow);
            vh.tv_couponname = (TextView) convertView.findViewById(R.id.tv_couponname);
            vh.tv_userule = (TextView) convertView.findViewById(R.id.tv_userule);
            vh.tv_validto = (TextView) convertView.findViewById(R.id.tv_validto);
            vh.tv_validfrom = (TextView) convertView.findViewById(R.id.tv_validfrom);
            vh.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_park_name);
            vh.tv_merchantmore= (TextView) convertView.findViewById(R.id.tv_merchant_more);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // getStatus must be non-null. Every branch sets the status text color, the name color and
        // the row background, so a recycled row does not keep the previous row's look; only the
        // active branch uses black for the name.
        if (mCoupon.getStatus().equals("0")) {
            vh.tv_status.setText("生效中");
            vh.tv_status.setTextColor(Color.parseColor("#99cc99"));
            vh.tv_couponname.setTextColor(Color.parseColor("#000000"));
            vh.ll_coupon_item.setBackgroundColor(Color.parseColor("#99cc99"));
        } else if (mCoupon.getStatus().equals("2")) {
            vh.tv_status.setText("已使用");
            vh.ll_coupon_item.setBackgroundColor(Color.parseColor("#cccccc"));
            vh.tv_couponname.setTextColor(Color.parseColor("#cccccc"));
            vh.tv_status.setTextColor(Color.parseColor("#cccccc"));
        } else if (mCoupon.getStatus().equals("3")) {
            vh.tv_status.setText("已过期");
            vh.ll_coupon_item.setBackgroundColor(Color.parseColor("#cccccc"));
            vh.tv_couponname.setTextColor(Color.parseColor("#cccccc"));
            vh.tv_status.setTextColor(Color.parseColor("#cccccc"));
        } else {
            vh.tv_status.setText("锁定中");
            vh.tv_couponname.setTextColor(Color.parseColor("#cccccc"));
            vh.tv_status.setTextColor(Color.parseColor("#cccccc"));
            vh.ll_coupon_item.setBackgroundColor(Color.parseColor("#cccccc"));
        }

        vh.tv_valueshow.setText(mCoupon.getValueShow());
        vh.tv_couponname.setText(mCoupon.getCouponName());
        vh.tv_validto.setText("至 " + mCoupon.getValidTo());
        vh.tv_validfrom.setText(mCoupon.getValidFrom());
        vh.tv_userule.setText(mCoupon.getUserule());
        // getParkNameList must return at least one name. Only the first is shown, followed by
        // "...", so a list of three parks shows the first name and then "...".
        vh.tv_name.setText(couponmerchants.get(position).getParkNameList()[0]+"...");
        // A new listener is attached on every bind and replaces the one from the view's previous
        // row, so a recycled view opens the list for the position it now shows.
        vh.tv_merchantmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the park list from couponmerchants at click time rather than from mCoupon,
                // and hands it with the activity to ParklistPopWindow.
                parklistPopWindow = new ParklistPopWindow(context, couponmerchants.get(position).getParkNameList());
            }
        });
        return convertView;
    }

    static class ViewHolder {
        LinearLayout ll_coupon_item;
        TextView tv_valueshow;
        TextView tv_couponname;
        TextView tv_validto;
        TextView tv_validfrom;
        TextView tv_status;
        TextView tv_name;
        TextView tv_merchantmore;
        TextView tv_userule;
    }
}
