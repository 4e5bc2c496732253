/*
 * Adapter for the user's coupon list: each CouponItem row shows the amount, name, source, validity
 * and a state label. The status string picks the look: "VALID" shows the remaining days in black
 * on the unused background, "INVLID" shows 已过期 in grey, and any other status is shown as used.
 * addData, addLast, addBean and removeBean all change the backing list in place and leave
 * notifyDataSetChanged to the caller.
 */
package com.raltelin.park.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltelin.park.R;
import com.raltelin.park.entity.CouponItem;

import java.util.List;

/**
 * 优惠券列表
 *
 */
public class CouponListAdapter extends BaseAdapter {
    /** 上下文 */
    public Context context;
    /** List集合 */
    public List<CouponItem> coupons;
    /** 布局渲染 */
    public LayoutInflater inflater;


    public CouponListAdapter(Context context, List<CouponItem> coupons) {
        this.context = context;
        this.coupons = coupons;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    /**
     * 加载  重写方法
     *
     * @param couponItems
     */
    public void addData(List<CouponItem> couponItems) {

        coupons.clear();
        coupons.addAll(couponItems);
    }

    /**
     * 追加
     *
     * @param couponItems
     */
    public void addLast(List<CouponItem> couponItems) {

        coupons.addAll(couponItems);
    }

    /**
     * 添加优惠券项
     *
     * @param item
     */
    public void addBean(CouponItem item) {
        coupons.add(item);
    }
    /**
     * 移除项
     *
     * @param item
     */
    public void removeBean(CouponItem item) {
        // Removes the first element equal to item by equals; if none is found, the list is
        // unchanged.
        coupons.remove(item);
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponItem mCoupon = coupons.get(position);

        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.coupon_item, null);
            vh.ll_coupon_item = (LinearLayout) convertView.findViewById(R.id.ll_coupon_item);
            vh.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            vh.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
            vh.tv_source = (TextView) convertView.findViewById(R.id.tv_source);
            vh.tv_is_used = (TextView) convertView.findViewById(R.id.tv_is_used);
            vh.tv_deadline = (TextView) convertView.findViewById(R.id.tv_deadline);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // getStatus must be non-null, since equals is called on it. Each branch sets the label,
        // the background and both text colors, so a recycled row never keeps the colors of another
        // state.
        if (mCoupon.getStatus().equals("VALID")) {
            vh.tv_is_used.setText("剩余"+mCoupon.getReliefDay()+"天");
            vh.ll_coupon_item.setBackgroundResource(R.drawable.unused);
            vh.tv_description.setTextColor(Color.parseColor("#000000"));
            vh.tv_is_used.setTextColor(Color.parseColor("#000000"));
        } else if (mCoupon.getStatus().equals("INVLID")) {
            vh.tv_is_used.setText("已过期");
            vh.ll_coupon_item.setBackgroundResource(R.drawable.used);
            vh.tv_description.setTextColor(Color.parseColor("#cccccc"));
            vh.tv_is_used.setTextColor(Color.parseColor("#cccccc"));
        } else {
			vh.tv_is_used.setText("已使用");
			vh.ll_coupon_item.setBackgroundResource(R.drawable.used);
			vh.tv_description.setTextColor(Color.parseColor("#cccccc"));
			vh.tv_is_used.setTextColor(Color.parseColor("#cccccc"));
        }
        
        // 整数金额不显示小数部分
        if(mCoupon.getReliefValue()%1==0){
			// Concatenating with "" passes text to setText; passing the bare int would select the
			// overload that treats it as a resource id.
			vh.tv_money.setText(""+(int) mCoupon.getReliefValue());
        }else{
			vh.tv_money.setText(""+mCoupon.getReliefValue());
        }
       


		vh.tv_description.setText(mCoupon.getName());
		vh.tv_source.setText(mCoupon.getCouponSource());
		vh.tv_deadline.setText("有效期:" + mCoupon.getValidity());

        return convertView;
    }

    static class ViewHolder {
        LinearLayout ll_coupon_item;
        TextView tv_money;
        TextView tv_description;
        TextView tv_source;
        TextView tv_is_used;
        TextView tv_deadline;
    }
}
