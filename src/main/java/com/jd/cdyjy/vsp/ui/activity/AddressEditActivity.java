/*
 * Lets the user create a new consignee address, or edit and delete an existing one, with the mode
 * chosen by the "type" intent extra (add when absent). onCreate reads the extras, then
 * initToolbar, initView and initData build the screen; in edit mode initData copies the serialized
 * address from the intent into the form and into the region id and name fields. Region picking
 * goes through AddressSelectPopupWindow, whose result replaces those fields and the area text.
 * Save and delete build a JSON body and execute a request. Its callbacks post to the default
 * EventBus either the response entity, tagged with a requestType string, or a Bundle holding the
 * IOException. Main-thread subscribers, registered from onStart to onStop, match the tag, dismiss
 * the progress dialog, and then either finish with a result or show a message.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.http.request.AddAddressRequest;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.UpdateAddressRequest;
import com.jd.cdyjy.vsp.http.request.delAddressRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityAddAddress;
import com.jd.cdyjy.vsp.json.entity.EntityAddressList;
import com.jd.cdyjy.vsp.json.entity.EntityBase;
import com.jd.cdyjy.vsp.utils.DialogFactory;

import java.io.IOException;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Title：新增，编辑收货地址
 * @Description：根据mCurrentType 区分新增和修改，保存时调用不同接口。编辑时显示删除按钮。
 */

public class AddressEditActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * 编辑收货地址
     */
    public static final int EDIT_TYPE_UPDATE = 1;
    /**
     * 新增收货地址
     */
    public static final int EDIT_TYPE_ADD = 2;
    /**
     * 编辑类型 1为编辑，2是新增
     */
    int mCurrentType;
    /**
     * 交易模式
     */
    int mTradeModel;
    /**
     * 当前编辑的收货地址
     */
    EntityAddressList.ConsigneeAddress mConsigneeAddress;
    /**
     * 收货人
     */
    EditText mNameEdt;
    /**
     * 联系电话
     */
    EditText mPhoneEdt;
    /**
     * 固定电话
     */
    EditText mNumEdt;
    /**
     * 邮箱
     */
    EditText mEmailEdt;
    /**
     * 地址选择区
     */
    View mAddressSelectView;
    /**
     * 省市区显示TextView
     */
    TextView mConsigneeArea;
    /**
     * 详细地址
     */
    EditText mDetailAddressEdt;
    /**
     * 是否默认收货地址
     */
    CheckBox mDefaultCb;
    /**
     * 保存按钮
     */
    View mSaveBtn;
    /**
     * 弹出对话框
     */
    Dialog mDelDialog;

    /**
     * 省的Id
     */
    String mProvinceId = "0";
    /**
     * 市的Id
     */
    String mCityId = "0";
    /**
     * 县区id
     */
    String mCountryId = "0";
    /**
     * 城镇id
     */
    String mTownId = "0";
    /**
     * 省
     */
    String mProvinceName;
    /**
     * 市
     */
    String mCityName;
    /**
     * 区县
     */
    String mCountryName;
    /**
     * 乡镇
     */
    String mTownName;

    /**
     * Mode and trade model must be read before initToolbar and initData, since both branch on
     * mCurrentType. A missing "tradeModel" extra leaves -1, which is later copied unchanged into
     * the add or update request body.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs before the three init methods, which all look up views of this layout by id.
        setContainer(R.layout.activity_address_edit);

        // When the intent has neither extra, getIntExtra returns the defaults, so the screen opens
        // in add mode with trade model -1.
        if (null != getIntent())
        {
            mCurrentType = getIntent().getIntExtra("type", EDIT_TYPE_ADD);
            mTradeModel = getIntent().getIntExtra("tradeModel", -1);
        }

        // Order matters: initView assigns the EditText and CheckBox fields that initData then
        // fills, so running initData first would dereference null fields.
        initToolbar();
        initView();
        initData();
    }

    /**
     * 头布局初始化
     */
    private void initToolbar()
    {
        // Sets up the back arrow, white background and the custom title layout; title text and the
        // delete button are configured later, once layout has run.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.selector_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        toolbar.setBackgroundResource(android.R.color.white);

        // The custom title layout is attached inside the toolbar itself, so title_layout, title
        // and action_delete are all found under it afterwards.
        LayoutInflater.from(this).inflate(R.layout.layout_address_edit_title, toolbar, true);

        //居中显示需要利用左侧的安全距离
        ViewTreeObserver vto = toolbar.getViewTreeObserver();
        // Title setup waits for a global layout pass because getLeft() of the custom view only
        // holds its real position after layout.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                View customView = toolbar.findViewById(R.id.title_layout);
                int x = customView.getLeft();
                TextView titleView = (TextView) findViewById(R.id.title);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleView
                        .getLayoutParams();
                // Copying the custom view's left offset into the title's right margin balances the
                // space used by the navigation icon, so the title sits at the toolbar's centre;
                // for example a left of 56 px gives a right margin of 56 px.
                layoutParams.rightMargin = x;

                if (EDIT_TYPE_ADD == mCurrentType)// 新增
                {
                    titleView.setText(R.string.title_activity_address_add);

                    // In add mode there is no stored address id to delete, so the delete action is
                    // hidden.
                    findViewById(R.id.action_delete).setVisibility(View.GONE);
                }
                else// 编辑
                {
                    titleView.setText(R.string.title_activity_address_edit);

                    findViewById(R.id.action_delete).setVisibility(View.VISIBLE);
                    findViewById(R.id.action_delete).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // 删除地址。
                            mDelDialog = DialogFactory.showNormalDialog(AddressEditActivity.this, null,
                                    "确认删除该地址", new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            // Confirm path: sends the delete for the address
                                            // loaded by initData, then closes the dialog; the
                                            // outcome arrives later through onDelAddressEvent or
                                            // onExceptionEvent.
                                            delAddress(mConsigneeAddress.consigneeAddressId);
                                            mDelDialog.dismiss();
                                        }
                                    }, null, new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            mDelDialog.dismiss();
                                        }
                                    }, null);
                        }
                    });
                }
                // Removing the listener makes this block run once; without it every later layout
                // pass would reset the title and attach another click listener to the delete
                // action.
                toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * 视图初始化
     */
    private void initView()
    {
        mNameEdt = (EditText) findViewById(R.id.consignee_name);
        mPhoneEdt = (EditText) findViewById(R.id.consignee_phone);
        // In add mode, focusing the phone, landline or email field wipes its text. In edit mode an
        // existing value is kept so it can be edited.
        mPhoneEdt.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // The mode is read when focus arrives, so in edit mode a prefilled phone number is
                // not wiped when the user taps into it.
                if (hasFocus && EDIT_TYPE_ADD == mCurrentType)
                {
                    mPhoneEdt.setText("");
                }
            }
        });
        mNumEdt = (EditText) findViewById(R.id.consignee_number);
        mNumEdt.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus && EDIT_TYPE_ADD == mCurrentType)
                {
                    mNumEdt.setText("");
                }
            }
        });
        mEmailEdt = (EditText) findViewById(R.id.consignee_email);
        mEmailEdt.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus && EDIT_TYPE_ADD == mCurrentType)
                {
                    mEmailEdt.setText("");
                }
            }
        });
        mAddressSelectView = findViewById(R.id.consignee_address_selsect);
        mConsigneeArea = (TextView) findViewById(R.id.consignee_area);
        mDetailAddressEdt = (EditText) findViewById(R.id.consignee_address);
        mDefaultCb = (CheckBox) findViewById(R.id.consignee_default);

        // Both the save button and the region row are handled by onClick below, which switches on
        // the clicked view's id.
        findViewById(R.id.address_save).setOnClickListener(this);
        mAddressSelectView.setOnClickListener(this);
    }

    /**
     * 数据初始化
     */
    private void initData()
    {
        // Add mode only defaults the checkbox to checked; the region ids stay at their initial "0"
        // and the names stay null until a region is picked.
        if (EDIT_TYPE_ADD == mCurrentType) // 新增
        {
            // 默认设置
            mDefaultCb.setChecked(true);
        }
        else// 编辑
        {
            // 获取地址Model
            EntityAddressList.ConsigneeAddress consigneeAddress = (EntityAddressList.ConsigneeAddress) getIntent()
                    .getSerializableExtra("address");
            // If the intent carries no address, the form stays blank, the ids keep "0" and
            // mConsigneeAddress is not assigned.
            if (null != consigneeAddress)
            {
                mConsigneeAddress = consigneeAddress;
                mNameEdt.setText(consigneeAddress.consigneeName);
                // Each setSelection call puts the cursor after the prefilled text instead of at
                // its start.
                mNameEdt.setSelection(mNameEdt.getText().length());
                mPhoneEdt.setText(consigneeAddress.consigneePhoneNo);
                mPhoneEdt.setSelection(mPhoneEdt.getText().length());
                mNumEdt.setText(consigneeAddress.consigneeTelNo);
                mNumEdt.setSelection(mNumEdt.getText().length());
                mEmailEdt.setText(consigneeAddress.consigneeEmail);
                mEmailEdt.setSelection(mEmailEdt.getText().length());
                mConsigneeArea.setText(addressFull(consigneeAddress));
                mDetailAddressEdt.setText(consigneeAddress.addressDetail);
                mDetailAddressEdt.setSelection(mDetailAddressEdt.getText().length());
                mDefaultCb.setChecked(consigneeAddress.isDefault);

                // Numeric ids are kept as strings because they travel to and from the picker as
                // string extras; addAddress and updateAddress parse them back to long.
                mProvinceId = String.valueOf(mConsigneeAddress.provinceId);
                mProvinceName = mConsigneeAddress.provinceName;
                mCityId = String.valueOf(mConsigneeAddress.cityId);
                mCityName = mConsigneeAddress.cityName;
                mCountryId = String.valueOf(mConsigneeAddress.countyId);
                mCountryName = mConsigneeAddress.countyName;
                mTownId = String.valueOf(mConsigneeAddress.townId);
                mTownName = mConsigneeAddress.townName;


            }
        }
    }

    /**
     * 获取地址的省市区乡镇
     *
     * @param consigneeAddress
     */
    private String addressFull(EntityAddressList.ConsigneeAddress consigneeAddress)
    {
        // Joins the non-empty province, city, county and town names in that order with a tab
        // between neighbours and no leading tab. For example, province P, empty city, county Q and
        // town R give P, tab, Q, tab, R. It returns null when all four are empty, which leaves the
        // area view showing nothing.
        String addressName = null;

        if (!TextUtils.isEmpty(consigneeAddress.provinceName)) {
            addressName = consigneeAddress.provinceName;
        }
        if (!TextUtils.isEmpty(consigneeAddress.cityName)) {
            if (TextUtils.isEmpty(addressName)) {
                addressName = consigneeAddress.cityName;
            } else {
                addressName += ("\t" + consigneeAddress.cityName);
            }
        }
        if (!TextUtils.isEmpty(consigneeAddress.countyName)) {
            if (TextUtils.isEmpty(addressName)) {
                addressName = consigneeAddress.countyName;
            } else {
                addressName += ("\t" + consigneeAddress.countyName);
            }
        }
        if (!TextUtils.isEmpty(consigneeAddress.townName)) {
            if (TextUtils.isEmpty(addressName)) {
                addressName = consigneeAddress.townName;
            } else {
                addressName += ("\t" + consigneeAddress.townName);
            }
        }
        return addressName;

    }

    @Override
    public void onClick(View v)
    {
        // Dispatches by view id: the region row opens the picker, and the save button runs add or
        // update depending on the mode.
        switch (v.getId())
        {
            case R.id.consignee_address_selsect: // 地址选择
                //  启动AddressSelectPopupWindow选择地址
                Intent intent = new Intent(this, AddressSelectPopupWindow.class);
                // The current ids and names go to the picker as string extras; before any pick in
                // add mode they are "0" ids and null names.
                intent.putExtra("provinceId", mProvinceId);
                intent.putExtra("provinceName", mProvinceName);
                intent.putExtra("cityId", mCityId);
                intent.putExtra("cityName", mCityName);
                intent.putExtra("countryId", mCountryId);
                intent.putExtra("countryName", mCountryName);
                intent.putExtra("townId", mTownId);
                intent.putExtra("townName", mTownName);
                // Request code 1000 is passed here, but onActivityResult checks only the result
                // code, 1002, and does not look at the request code.
                startActivityForResult(intent, 1000);
                overridePendingTransition(R.anim.slide_down_in, R.anim.stay);

                break;
            case R.id.address_save://保存
                // Only add mode runs checkAddAddress; in edit mode updateAddress sends the form
                // fields as they currently are.
                if (EDIT_TYPE_ADD == mCurrentType)// 新增
                {
                    if (checkAddAddress())// 参数有误时提示
                    {
                        addAddress();
                    }
                }
                else // 修改地址
                {
                    updateAddress();
                }

                break;
        }
    }

    /**
     * 判断是否可新增
     *
     * @return
     */
    private boolean checkAddAddress()
    {
        // Checks name, phone, area text and detail address in that order and shows the message for
        // only the first empty one; landline and email may be left empty. The area text is filled
        // only by initData or onActivityResult, so in add mode a region must have been picked
        // first.
        boolean result = false;
        if (TextUtils.isEmpty(mNameEdt.getText()))
        {
            mMessageProxy.showMessage(false, getString(R.string.name_null));
        }
        else if (TextUtils.isEmpty(mPhoneEdt.getText()))
        {
            mMessageProxy.showMessage(false, getString(R.string.phone_null));
        }
        else if (TextUtils.isEmpty(mConsigneeArea.getText()))
        {
            mMessageProxy.showMessage(false, getString(R.string.address_select_null));
        }
        else if (TextUtils.isEmpty(mDetailAddressEdt.getText()))
        {
            mMessageProxy.showMessage(false, getString(R.string.address_detail_null));
        }
        else
        {
            result = true;
        }
        return result;
    }

    /**
     * 添加地址
     */
    private void addAddress()
    {
        // The callbacks do no UI work themselves: they post to EventBus, and onAddAddressEvent or
        // onExceptionEvent handle the result on the main thread.
        AddAddressRequest request = new AddAddressRequest(new BaseRequest.Callback<EntityAddAddress>()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                Bundle data = new Bundle();
                // The Bundle key names the operation, which onExceptionEvent uses to find the
                // exception.
                data.putSerializable("addAddress", e);
                EventBus.getDefault().post(data);
            }

            @Override
            public void onResponse(Call call, EntityAddAddress entity)
            {
                // A null parsed entity is replaced by a failed one carrying the add-failure
                // message, so the subscriber still dismisses the progress dialog and shows a
                // message.
                if (entity == null)
                {
                    entity = new EntityAddAddress();
                    entity.success = false;
                    entity.message = getString(R.string.add_address_fail);
                }
                // onAddAddressEvent compares requestType against this exact string, so the two
                // must stay identical.
                entity.requestType = "https://gw-ka.example/client?functionId=addAddress";
                EventBus.getDefault().post(entity);
            }
        });
        // 创建body
        EntityAddressList.ConsigneeAddress address = new EntityAddressList.ConsigneeAddress();
        address.isDefault = mDefaultCb.isChecked();//是否默认
        address.consigneeName = mNameEdt.getText().toString();
        address.consigneePhoneNo = mPhoneEdt.getText().toString();
        address.consigneeTelNo = mNumEdt.getText().toString();
        address.consigneeEmail = mEmailEdt.getText().toString();
        address.addressDetail = mDetailAddressEdt.getText().toString();
        // Each id is parsed only when non-empty. An empty or null id, which happens after a picker
        // result that lacks that extra, leaves the new address's id and name at their defaults.
        // Long.parseLong throws on any non-numeric string.
        if (!TextUtils.isEmpty(mProvinceId))
        {
            address.provinceId = Long.parseLong(mProvinceId);
            address.provinceName = mProvinceName;
        }
        if (!TextUtils.isEmpty(mCityId))
        {
            address.cityId = Long.parseLong(mCityId);
            address.cityName = mCityName;
        }
        if (!TextUtils.isEmpty(mCountryId))
        {
            address.countyId = Long.parseLong(mCountryId);
            address.countyName = mCountryName;
        }
        if (!TextUtils.isEmpty(mTownId))
        {
            address.townId = Long.parseLong(mTownId);
            address.townName = mTownName;
        }
        address.tradeModel = mTradeModel;
        // Serializes the whole address with the shared Gson instance and sends it as the request
        // body.
        request.body = JGson.instance().gson().toJson(address).toString();
        request.cookie = UserInfo.getInstance().getUser().a2;
        // The progress dialog shown here is closed by whichever subscriber handles the response or
        // the exception.
        mProgressDialogProxy.showProgressDialog(true);
        request.execute();
    }

    /**
     * 修改地址信息
     */
    private void updateAddress()
    {
        // Edits mConsigneeAddress in place, so fields that are not on the form, such as
        // consigneeAddressId, are sent back as they came in the intent.
        UpdateAddressRequest request = new UpdateAddressRequest(new BaseRequest.Callback<EntityBase>()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                Bundle data = new Bundle();
                data.putSerializable("updateAddress", e);
                EventBus.getDefault().post(data);
            }

            @Override
            public void onResponse(Call call, EntityBase entity)
            {
                // As in addAddress, a null entity becomes a failure carrying the update-failure
                // message, so the user still gets feedback.
                if (entity == null)
                {
                    entity = new EntityBase();
                    entity.success = false;
                    entity.message = getString(R.string.update_address_fail);
                }
                // onUpdateAddressEvent matches on this tag; the delete flow posts the same
                // EntityBase type with a different tag.
                entity.requestType = "https://gw-ka.example/client?functionId=updateAddress";
                EventBus.getDefault().post(entity);
            }
        });

        mConsigneeAddress.isDefault = mDefaultCb.isChecked();//是否默认
        mConsigneeAddress.consigneeName = mNameEdt.getText().toString();
        mConsigneeAddress.consigneeTelNo = mNumEdt.getText().toString();
        mConsigneeAddress.consigneePhoneNo = mPhoneEdt.getText().toString();
        mConsigneeAddress.consigneeEmail = mEmailEdt.getText().toString();
        mConsigneeAddress.addressDetail = mDetailAddressEdt.getText().toString();
        if (!TextUtils.isEmpty(mProvinceId))
        {
            mConsigneeAddress.provinceId = Long.parseLong(mProvinceId);
            mConsigneeAddress.provinceName = mProvinceName;
        }
        if (!TextUtils.isEmpty(mCityId))
        {
            mConsigneeAddress.cityId = Long.parseLong(mCityId);
            mConsigneeAddress.cityName = mCityName;
        }
        // Unlike province and city, an empty county or town id is sent as 0 with an empty name,
        // which clears a level the new pick lacks. For example, picking a region with no town for
        // an address that had one gives townId 0 and an empty townName.
        if (!TextUtils.isEmpty(mCountryId))
        {
            mConsigneeAddress.countyId = Long.parseLong(mCountryId);
            mConsigneeAddress.countyName = mCountryName;
        }else{
            mConsigneeAddress.countyId = 0L;
            mConsigneeAddress.countyName = "";
        }
        if (!TextUtils.isEmpty(mTownId))
        {
            mConsigneeAddress.townId = Long.parseLong(mTownId);
            mConsigneeAddress.townName = mTownName;
        }else{
            mConsigneeAddress.townId = 0L;
            mConsigneeAddress.townName = "";
        }
        mConsigneeAddress.tradeModel = mTradeModel;
        // The edited object itself is serialized, so its in-memory copy already holds the new
        // values whatever the server replies.
        request.body = JGson.instance().gson().toJson(mConsigneeAddress).toString();
        request.cookie = UserInfo.getInstance().getUser().a2;
        mProgressDialogProxy.showProgressDialog(true);
        request.execute();
    }

    /**
     * 出现异常
     *
     * @param bundle
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionEvent(Bundle bundle)
    {
        // Every Bundle posted on the default bus reaches this subscriber, so the progress dialog
        // is closed first. The keys are then checked in update, delete, add order, and a found
        // exception shows the same generic error text.
        mProgressDialogProxy.dismissProgressDialog();
        // 请求异常
        Exception updateException = (Exception) bundle.get("updateAddress");
        if (updateException != null)
        {
            mMessageProxy.showMessage(false, R.string.tips_response_error);
        }
        else
        {
            updateException = (Exception) bundle.get("delAddress");
            if (updateException != null)
            {
                mMessageProxy.showMessage(false, R.string.tips_response_error);
            }
            else
            {
                updateException = (Exception) bundle.get("addAddress");
                if (updateException != null)
                {
                    mMessageProxy.showMessage(false, R.string.tips_response_error);
                }
            }
        }
    }

    /**
     * 修改收货地址后回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateAddressEvent(EntityBase update)
    {
        // While registered, both this subscriber and onDelAddressEvent receive every EntityBase
        // posted; the requestType check lets only the update response act here.
        if (null != update && !TextUtils.isEmpty(update.requestType))
        {
            if (update.requestType.equals("https://gw-ka.example/client?functionId=updateAddress"))
            {
                mProgressDialogProxy.dismissProgressDialog();
                if (update.success)
                {
                    Intent intent = new Intent();
                    intent.putExtra("update_result", true);
                    // Result code 2002 with update_result set to true reports a successful edit;
                    // add returns RESULT_OK with no data, and delete returns RESULT_OK with the
                    // same extra.
                    setResult(2002, intent);
                    finish();
                }
                else
                {
                    // A server message is preferred; the local update-failure string covers an
                    // empty message.
                    if (!TextUtils.isEmpty(update.message))
                    {
                        mMessageProxy.showMessage(false, update.message);
                    }
                    else
                    {
                        mMessageProxy.showMessage(false, getString(R.string.update_address_fail));
                    }

                }
            }
        }
    }

    /**
     * 保存收货地址后回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddAddressEvent(EntityAddAddress add)
    {
        // Filters on the addAddress tag. On success it shows a success message before finishing;
        // on failure it shows the server message or the local fallback.
        if (null != add && !TextUtils.isEmpty(add.requestType))
        {
            if (add.requestType.equals("https://gw-ka.example/client?functionId=addAddress"))
            {
                mProgressDialogProxy.dismissProgressDialog();
                if (add.success)
                {
                    mMessageProxy.showMessage(true, R.string.add_address_success);
                    setResult(RESULT_OK);
                    finish();
                }
                else
                {
                    if (!TextUtils.isEmpty(add.message))
                    {
                        mMessageProxy.showMessage(false, add.message);
                    }
                    else
                    {
                        mMessageProxy.showMessage(false, getString(R.string.add_address_fail));
                    }

                }
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The isRegistered guard prevents a second registration, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // After unregistering, responses posted while the screen is stopped are not delivered
        // here, because these events are posted without the sticky option.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 地址选择返回
        if (1002 == resultCode)
        {
            // A 1002 result with data replaces every region id and name, so any extra the picker
            // leaves out becomes null.
            if (null != data)
            {
                mProvinceId = data.getStringExtra("provinceId");
                mProvinceName = data.getStringExtra("provinceName");
                mCityId = data.getStringExtra("cityId");
                mCityName = data.getStringExtra("cityName");
                mCountryId = data.getStringExtra("countryId");
                mCountryName = data.getStringExtra("countryName");
                mTownId = data.getStringExtra("townId");
                mTownName = data.getStringExtra("townName");
                // Builds the area text the same way addressFull does, tab-joining the non-empty
                // names; for example province P, city C, county Q and no town show P, tab, C, tab,
                // Q.
                String name = null;
                if (!TextUtils.isEmpty(mProvinceName)) {

                    if (TextUtils.isEmpty(name)) {
                        name = mProvinceName;
                    } else {
                        name += (mProvinceName);
                    }
                }
                if (!TextUtils.isEmpty(mCityName)) {
                    if (TextUtils.isEmpty(name)) {
                        name = mCityName;
                    } else {
                        name += ("\t" + mCityName);
                    }
                }
                if (!TextUtils.isEmpty(mCountryName)) {
                    if (TextUtils.isEmpty(name)) {
                        name = mCountryName;
                    } else {
                        name += ("\t" + mCountryName);
                    }
                }
                if (!TextUtils.isEmpty(mTownName)) {
                    if (TextUtils.isEmpty(name)) {
                        name = mTownName;
                    } else {
                        name += ("\t" + mTownName);
                    }
                }
                // checkAddAddress tests this text to decide whether a region has been chosen.
                mConsigneeArea.setText(name);
            }
        }

    }

    /**
     * 请求删地址
     *
     * @param consigneeAddressId
     */
    public void delAddress(long consigneeAddressId)
    {
        // 请求参数
        delAddressRequest request = new delAddressRequest(new BaseRequest.Callback<EntityBase>()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                Bundle data = new Bundle();
                data.putSerializable("delAddress", e);
                EventBus.getDefault().post(data);
            }

            @Override
            public void onResponse(Call call, EntityBase entity)
            {
                // A null entity becomes a failure carrying the delete-failure message, so
                // onDelAddressEvent still reports to the user.
                if (entity == null)
                {
                    entity = new EntityBase();
                    entity.success = false;
                    entity.message = getString(R.string.del_address_fail);
                }
                entity.requestType = "https://gw-ka.example/client?functionId=delAddress";
                EventBus.getDefault().post(entity);
            }
        });

        // The body carries only the address id; the callbacks above tag the response with the
        // delete string that onDelAddressEvent checks.
        delAddressRequest.Body body = new delAddressRequest.Body();
        body.consigneeAddressId = consigneeAddressId;
        request.body = JGson.instance().gson().toJson(body).toString();
        request.cookie = UserInfo.getInstance().getUser().a2;
        mProgressDialogProxy.showProgressDialog(true);
        request.execute();
    }

    /**
     * 删除地址响应
     *
     * @param entityBase
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelAddressEvent(EntityBase entityBase)
    {
        // The progress dialog is closed before the tag check, so this subscriber also closes it
        // for update responses, which share the EntityBase type.
        mProgressDialogProxy.dismissProgressDialog();
        if (!TextUtils.isEmpty(entityBase.requestType))
        {
            if (entityBase.requestType.equals("https://gw-ka.example/client?functionId=delAddress"))
            {
                // On success the caller receives RESULT_OK with update_result set to true and the
                // screen closes; on failure the server message or the local fallback is shown and
                // the screen stays open.
                if (entityBase.success)
                {
                    Intent intent = new Intent();
                    intent.putExtra("update_result", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else
                {
                    if (!TextUtils.isEmpty(entityBase.message))
                    {
                        mMessageProxy.showMessage(false, entityBase.message);
                    }
                    else
                    {
                        mMessageProxy.showMessage(false, getString(R.string.del_address_fail));
                    }

                }
            }
        }
    }


}
