/*
 * RecyclerView adapter for a voucher list in which rows for usable vouchers toggle a checked state
 * when tapped. The adapter itself is the click listener: onBindViewHolder stores the row position
 * in the container's tag, and onClick reads it back, flips the item's flag, repaints the
 * background and reports the position and new state to the onCheckChanged listener. Rows that
 * cannot be used stay grey and get no listener. Check state lives on the VoucherItem objects,
 * which callers reach through getList.
 */
package com.gardazo.ksherpospay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gardazo.ksherpospay.network.resp.VoucherInfo;
import com.gardazo.ksherpospay.utils.GlideUtil;
import com.gardazo.ksherpospay.view.RoundImageView;
import com.ksher.ksherboss.pro.R;

import java.util.ArrayList;
import java.util.List;

public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.ViewHolder> implements View.OnClickListener {

    List<VoucherInfo.VoucherItem> mVoucherItems = new ArrayList<>();
    Context mContext;
    onCheckChanged onCheckChangedListener;

    public VoucherAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the content in place; a null argument throws on addAll, and the view is not
     * notified here.
     */
    public void setList(List<VoucherInfo.VoucherItem> voucherItems) {
        mVoucherItems.clear();
        mVoucherItems.addAll(voucherItems);
    }

    /**
     * Returns the live list, not a copy, so callers see the check flags changed by onClick.
     */
    public List<VoucherInfo.VoucherItem> getList() {
        return mVoucherItems;
    }

    public void setOnCheckChanged(onCheckChanged onCheckChangedListener) {
        this.onCheckChangedListener = onCheckChangedListener;
    }

    @Override
    public VoucherAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_voucher, viewGroup, false);
        return new VoucherAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VoucherAdapter.ViewHolder holder, int position) {
        VoucherInfo.VoucherItem voucherItem = mVoucherItems.get(position);
        holder.name.setText(voucherItem.coupon_title_en);
        holder.state.setText(voucherItem.state);
        holder.couponCode.setText(voucherItem.coupon_code);
        holder.booking_time.setText(voucherItem.appointment_time);
        // Each row shows a quantity of 1.
        holder.qty.setText("1");
        if (voucherItem.canUse()) {
            // Tag and listener are set on every bind because rows are recycled; onClick finds the
            // item by this tag.
            holder.container.setTag(position);
            holder.container.setOnClickListener(this);
            showCheckState(holder.container, voucherItem);
        } else {
            // Clearing the listener stops a recycled row from keeping the click handling of a
            // usable item it showed before.
            holder.container.setOnClickListener(null);
            holder.container.setBackgroundColor(0xffd8d8d8);
        }

        VoucherInfo.VoucherState voucherState = voucherItem.getVoucherState();
        // With no image URL, the default image replaces the one a recycled view had before.
        if (!TextUtils.isEmpty(voucherItem.coupon_image)) {
            String couponImage = voucherItem.coupon_image;
            // A used voucher shows its grey image when one is given; otherwise the normal image.
            if (voucherState == VoucherInfo.VoucherState.USED && !TextUtils.isEmpty(voucherItem.coupon_image_gray)) {
                couponImage = voucherItem.coupon_image_gray;
            }
            GlideUtil.getInstance().show(mContext, holder.image, couponImage, R.drawable.ic_coupon_default);
        } else {
            Glide.with(mContext).clear(holder.image);
            holder.image.setImageResource(R.drawable.ic_coupon_default);
        }
        // NORMAL clears the badge so a recycled row drops a badge from an earlier item; EXPIRED
        // and UNKNOWN share one icon.
        switch (voucherState) {
            case USED:
                holder.iv_state.setImageResource(R.drawable.ic_used);
                break;
            case EXPIRED:
            case UNKNOWN:
                holder.iv_state.setImageResource(R.drawable.ic_expirde);
                break;
            case NORMAL:
                holder.iv_state.setImageBitmap(null);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mVoucherItems.size();
    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag written in onBindViewHolder; only usable rows carry this
        // listener.
        int position = (int) v.getTag();
        mVoucherItems.get(position).setChecked(!mVoucherItems.get(position).isChecked());
        showCheckState(v, mVoucherItems.get(position));
        if (onCheckChangedListener != null) {
            onCheckChangedListener.onChange(position, mVoucherItems.get(position).isChecked());
        }
    }

    private void showCheckState(View v, VoucherInfo.VoucherItem item) {
        // Checked gives white 0xffffffff; unchecked gives 0xffd8d8d8, the same grey as rows that
        // cannot be used.
        v.setBackgroundColor(item.isChecked() ? 0xffffffff : 0xffd8d8d8);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public RoundImageView image;
        public LinearLayout container;
        public RoundImageView iv_state;
        public TextView couponCode, qty, booking_time, state;

        public ViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.container);
            image = v.findViewById(R.id.iv_image);
            couponCode = v.findViewById(R.id.tv_coupon_code);
            name = v.findViewById(R.id.tv_name);
            qty = v.findViewById(R.id.tv_qty);
            booking_time = v.findViewById(R.id.tv_booking_time);
            state = v.findViewById(R.id.tv_state);
            iv_state = v.findViewById(R.id.iv_state);
        }
    }

    /**
     * Called after the item's flag and background are updated, with the new checked state.
     */
    public interface onCheckChanged {
        void onChange(int position, boolean check);
    }
}
