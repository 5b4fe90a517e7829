/*
 * Lists a user's consignee addresses in a RecyclerView and turns taps into stage, set-default,
 * edit and delete actions. The adapter keeps its own item list. Each bind stores the item position
 * as a tag on the action views, and the single shared onClick reads it back by view id.
 * Set-default and delete send requests whose callbacks post on the default EventBus, either a
 * requestType-tagged EntityBase or a Bundle holding the IOException. The context is cast to
 * AddressManageActivity for its progress dialog, trade model and address staging. refreshDefault
 * applies the id remembered by changeDefaultAddress to the items' flags.
 */
package com.jd.cdyjy.vsp.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.DefaultAddressRequest;
import com.jd.cdyjy.vsp.http.request.delAddressRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityAddressList;
import com.jd.cdyjy.vsp.json.entity.EntityBase;
import com.jd.cdyjy.vsp.ui.activity.AddressEditActivity;
import com.jd.cdyjy.vsp.ui.activity.AddressManageActivity;
import com.jd.cdyjy.vsp.ui.activity.BaseActivity;
import com.jd.cdyjy.vsp.utils.DialogFactory;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressHolder> implements View.OnClickListener {

    private Context mContext;
    /**
     * The adapter's own list. The setters replace or extend it rather than keep the caller's list
     * object.
     */
    private ArrayList<EntityAddressList.ConsigneeAddress> mItems = new ArrayList<>();
    /**
     * Held in a field so the confirm dialog's own button listeners can dismiss it.
     */
    private Dialog mDialog;
    /**
     * Id chosen by the last changeDefaultAddress call; it is 0 until then.
     */
    private long mDefaultId;

    public AddressAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Copies the references from data into mItems; a null data makes addAll throw
     * NullPointerException.
     */
    public void setItems(ArrayList<EntityAddressList.ConsigneeAddress> data) {
        mItems.clear();
        mItems.addAll(data);
        this.notifyDataSetChanged();

    }

    public void addItem(EntityAddressList.ConsigneeAddress item) {
        mItems.add(item);
        this.notifyDataSetChanged();
    }

    /**
     * Unlike addItem, this sends no notify. The caller must notify before the next layout so the
     * RecyclerView matches the list; removeAllItemNoNotifyUI follows the same rule.
     */
    public void addItemNoNotifyUI(EntityAddressList.ConsigneeAddress item) {
        mItems.add(item);
    }

    public void removeAllItem() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public void removeAllItemNoNotifyUI() {
        mItems.clear();
    }

    @Override
    public AddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.item_address, parent, false);
        return new AddressHolder(mView);
    }

    @Override
    public void onBindViewHolder(final AddressHolder holder, final int position) {
        final EntityAddressList.ConsigneeAddress address = mItems.get(position);
        holder.mConsigneeName.setText(address.consigneeName);

        // Phone, email and full address are hidden when empty and made visible otherwise. A
        // recycled holder needs this because it may still carry the previous item's visibility.
        if (TextUtils.isEmpty(address.consigneePhoneNo)) {
            holder.mConsigneeNumber.setVisibility(View.GONE);
        } else {
            holder.mConsigneeNumber.setVisibility(View.VISIBLE);
            holder.mConsigneeNumber.setText(address.consigneePhoneNo);
        }

        if (TextUtils.isEmpty(address.consigneeEmail)) {
            holder.mConsigneeEmail.setVisibility(View.GONE);
        } else {
            holder.mConsigneeEmail.setVisibility(View.VISIBLE);
            holder.mConsigneeEmail.setText(address.consigneeEmail);
        }

        String addressFull = addressFull(address);
        if (TextUtils.isEmpty(addressFull)) {
            holder.mConsigneeAddress.setVisibility(View.GONE);
        } else {
            holder.mConsigneeAddress.setVisibility(View.VISIBLE);
            holder.mConsigneeAddress.setText(addressFull);
        }
        // The default marker's selected state follows isDefault. The position tags set next are
        // what onClick uses to find the item.
        holder.mSetDefault.setSelected(address.isDefault ? true : false);
        holder.mSetDefault.setTag(position);
        holder.mEdit.setTag(position);
        holder.mDelete.setTag(position);
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * One listener for the whole row and its three buttons, dispatched on the clicked view's id.
     */
    @Override
    public void onClick(View v) {
        int position;
        EntityAddressList.ConsigneeAddress address;
        switch (v.getId()) {
            case R.id.address_item:
                // The row itself carries no tag, so the position is read from its edit button's
                // tag.
                position = (int) v.findViewById(R.id.action_edit).getTag();
                address = mItems.get(position);
                ((AddressManageActivity) mContext).stageAddress((int) address.consigneeAddressId);
                break;
            case R.id.action_default://设置默认地址
                position = (int) v.getTag();
                address = mItems.get(position);
                changeDefaultAddress(address);
                break;
            case R.id.action_edit://编辑地址
                Intent intent = new Intent(mContext, AddressEditActivity.class);
                position = (int) v.getTag();
                address = mItems.get(position);
                intent.putExtra("type", AddressEditActivity.EDIT_TYPE_UPDATE);
                intent.putExtra("address", address);
                intent.putExtra("tradeModel", ((AddressManageActivity) mContext).getTradeModel());
                ((BaseActivity) mContext).startActivityForResult(intent, 1001);
                break;
            case R.id.action_delete://删除地址
                position = (int) v.getTag();
                // The entity is captured when the button is tapped, so confirming deletes the
                // address that was shown at that time.
                final EntityAddressList.ConsigneeAddress deleteAddress = mItems.get(position);
                mDialog = DialogFactory.showNormalDialog(mContext, null, "确认删除该地址", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        delAddress(deleteAddress.consigneeAddressId);
                    }
                }, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                }, null);
                break;
        }
    }

    /**
     * Finds the row's views once and wires the row and all three buttons to the adapter's onClick.
     */
    public class AddressHolder extends RecyclerView.ViewHolder {
        public TextView mConsigneeName;
        public TextView mConsigneeNumber;
        public TextView mConsigneeEmail;
        public TextView mConsigneeAddress;
        public TextView mSetDefault;
        public TextView mEdit;
        public TextView mDelete;

        public AddressHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(AddressAdapter.this);
            mConsigneeName = (TextView) itemView.findViewById(R.id.consignee_name);
            mConsigneeNumber = (TextView) itemView.findViewById(R.id.consignee_number);
            mConsigneeEmail = (TextView) itemView.findViewById(R.id.consignee_email);
            mConsigneeAddress = (TextView) itemView.findViewById(R.id.consignee_address);
            mSetDefault = (TextView) itemView.findViewById(R.id.action_default);
            mSetDefault.setOnClickListener(AddressAdapter.this);
            mEdit = (TextView) itemView.findViewById(R.id.action_edit);
            mEdit.setOnClickListener(AddressAdapter.this);
            mDelete = (TextView) itemView.findViewById(R.id.action_delete);
            mDelete.setOnClickListener(AddressAdapter.this);
        }
    }

    /**
     * Concatenates province, city, county, town and detail with no separator, skipping empty
     * parts. It returns null when all are empty, which bind treats as empty and hides. For
     * example, province "P", empty city, county "C" and detail "D" give "PCD". The empty check on
     * the running value avoids null + text, which in Java would put the word null in front.
     */
    private String addressFull(EntityAddressList.ConsigneeAddress address) {
        String addressFull = null;
        if (!TextUtils.isEmpty(address.provinceName)) {
            addressFull = address.provinceName;
        }
        if (!TextUtils.isEmpty(address.cityName)) {
            if (TextUtils.isEmpty(addressFull)) {
                addressFull = address.cityName;
            } else {
                addressFull = addressFull + address.cityName;
            }
        }
        if (!TextUtils.isEmpty(address.countyName)) {
            if (TextUtils.isEmpty(addressFull)) {
                addressFull = address.countyName;
            } else {
                addressFull = addressFull + address.countyName;
            }
        }
        if (!TextUtils.isEmpty(address.townName)) {
            if (TextUtils.isEmpty(addressFull)) {
                addressFull = address.townName;
            } else {
                addressFull = addressFull + address.townName;
            }
        }
        if (!TextUtils.isEmpty(address.addressDetail)) {
            if (TextUtils.isEmpty(addressFull)) {
                addressFull = address.addressDetail;
            } else {
                addressFull = addressFull + address.addressDetail;
            }
        }
        return addressFull;
    }

    /**
     * Sends the chosen address as the new default. If an item is currently flagged default, its id
     * is sent as the former default; otherwise that field is left unset. Local flags are not
     * changed here; mDefaultId is stored for refreshDefault.
     */
    private void changeDefaultAddress(EntityAddressList.ConsigneeAddress address) {
        DefaultAddressRequest request = new DefaultAddressRequest(new BaseRequest.Callback<EntityBase>() {
            @Override
            public void onFailure(Call call, IOException e) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("defaultAddress", e);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntityBase response) {
                // A null response is replaced with a failed EntityBase, so a tagged event is
                // posted for every response.
                if (response == null) {
                    response = new EntityBase();
                    response.success = false;
                }
                response.requestType = "https://gateway.example/client?functionId=defaultAddress";
                EventBus.getDefault().post(response);
            }
        });
        long oldDefaultId = -1L;
        DefaultAddressRequest.Body body = new DefaultAddressRequest.Body();
        // Only the first item flagged default is taken.
        for (EntityAddressList.ConsigneeAddress tempAdd : mItems) {
            if (tempAdd.isDefault) {
                oldDefaultId = tempAdd.consigneeAddressId;
                break;
            }
        }
        mDefaultId = address.consigneeAddressId;
        body.consigneeAddressId = address.consigneeAddressId;
        if (-1L != oldDefaultId) {
            body.formerDefaultAddressId = oldDefaultId;
        }
        request.body = JGson.instance().gson().toJson(body).toString();
        request.cookie = UserInfo.getInstance().getUser().a2;
        ((AddressManageActivity) mContext).mProgressDialogProxy.showProgressDialog(true);
        request.execute();
    }

    /**
     * Sends a delete request for one address id. A null response becomes a failure carrying a
     * message. mItems is not changed here.
     */
    public void delAddress(long addressId){
        delAddressRequest request = new delAddressRequest(new BaseRequest.Callback<EntityBase>() {
            @Override
            public void onFailure(Call call, IOException e) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("delAddress", e);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntityBase response) {
                if(response == null){
                    response = new EntityBase();
                    response.success = false;
                    response.message = "地址删除失败";
                }
                response.requestType = "https://gateway.example/client?functionId=delAddress";
                EventBus.getDefault().post(response);
            }
        });

        delAddressRequest.Body body = new delAddressRequest.Body();
        body.consigneeAddressId = addressId;
        request.body = JGson.instance().gson().toJson(body).toString();
        request.cookie = UserInfo.getInstance().getUser().a2;
        ((AddressManageActivity)mContext).mProgressDialogProxy.showProgressDialog(true);
        request.execute();
    }

    /**
     * Sets isDefault on each item whose id equals mDefaultId, clears it on all others, then
     * rebinds. With address ids 5, 7 and 9 and mDefaultId 7, only the second item ends up flagged.
     */
    public void refreshDefault() {
        for (EntityAddressList.ConsigneeAddress address : mItems) {
            if (mDefaultId == address.consigneeAddressId) {
                address.isDefault = true;
            } else {
                address.isDefault = false;
            }
        }
        notifyDataSetChanged();
    }

}
