/*
 * Builds and submits the invoice settings form, either for a new invoice or for one named by an
 * "invoiceId" intent extra. Start-up inflates the layout, registers with EventBus and requests the
 * page data. Each network callback posts its result to EventBus, and subscriber methods handle it
 * on the main thread. The page-info response decides which type, method and content choices exist,
 * and these are added as views tagged with their type strings. Clicks then keep the mCheck* fields
 * in step with the selected tags, and save sends those fields in a create or update request.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.CreateInvoiceRequest;
import com.jd.cdyjy.vsp.http.request.GetInvoicePageInfoRequest;
import com.jd.cdyjy.vsp.http.request.UpdateInvoiceRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityBase;
import com.jd.cdyjy.vsp.json.entity.EntityGetInvoicePageInfo;
import com.jd.cdyjy.vsp.utils.DisplayUtils;
import com.jd.cdyjy.vsp.utils.PermissionUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the static title checkboxes and the save and clear buttons. It
 * also handles every type, method and content view added at runtime, and those share one id per
 * group, so the tag tells them apart.
 */
public class InvoiceActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mInvoiceLayout;
    private LinearLayout mInvoiceContainer;
    private LinearLayout mMethodContainer;
    private LinearLayout mMethodLayout;
    private LinearLayout mUnitLayout;
    private CheckBox     mPersonalUnit;
    private CheckBox     mCompanyUnit;
    private FrameLayout  mCompanyContainer;
    private AutoCompleteTextView mCompanyName;    //输入框
    private LinearLayout mInvoiceContentLayout;

    private LinearLayout mContentContainer;
    private LinearLayout mSignatureLayout;

    private LinearLayout mQualificationInformationLayout;
    private LinearLayout mQualificationContainer;

    private TextView mQualificationTips;
    private TextView mQualificationCompany;
    private TextView mQualificationTaxId;
    private TextView mQualificationAddress;
    private TextView mQualificationPhone;
    private TextView mQualificationBank;
    private TextView mQualificationBankAccount;

    private TextView mInvoiceSave;

    /**
     * Becomes true once any qualification field in the page response is non-empty. Together with
     * the chosen method, it decides whether the qualification details or the tips text is shown.
     */
    private boolean shouldVisible = false;

    /**
     * These hold the tag strings of the selected views, so each equals one of the type strings
     * from the page response, or null before anything is chosen.
     */
    private String  mCheckType;     //用户选择的发票类型
    private String  mCheckMethod;   //用户选择的发票领取方式
    private String  mCheckContent;  //用户选择的发票内容
    private String  mCheckTitle;    //用户选择的抬头类型 0个人 1单位
    private String  mTitle;         //用户输入的发票抬头
    /**
     * This same list backs the company name dropdown adapter, so titles added after the page loads
     * become suggestions without a new adapter.
     */
    private ArrayList<String>  mHisInvoiceList = new ArrayList<>();        //从接口拉取到的 所有历史发票抬头

    /**
     * Once set to true it is never reset. That happens on save when there is no "invoiceId" extra,
     * or when the page response carries no invoiceInfo, and from then on save creates instead of
     * updating.
     */
    private boolean mIsNew = false;

    /**
     * Registration must happen before initView, because initView may start the page request whose
     * result arrives as an EventBus event.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.activity_invoice);

        // Matched by the unregister call in onDestroy. Without that call the bus would keep
        // delivering events to a finished activity.
        EventBus.getDefault().register(this);

        initToolbar();
        initView();

    }

    /**
     * Sets up a white toolbar with a back arrow and an inflated custom title. The title text is
     * applied after the first layout pass.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.selector_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setBackgroundResource(android.R.color.white);
        LayoutInflater.from(this).inflate(R.layout.layout_normal_title, toolbar, true);
        // Runs after layout, when the title view's left offset is known. That offset is copied as
        // its right margin so equal space sits on both sides, for example a left of 120 px gives a
        // right margin of 120 px.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                // 标题居中处理方法
                Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
                View layoutTitle = tb.findViewById(R.id.title_layout);
                int offset = layoutTitle.getLeft();
                Toolbar.LayoutParams params = (Toolbar.LayoutParams) layoutTitle.getLayoutParams();
                params.rightMargin = offset;
                TextView title = (TextView) findViewById(R.id.title);
                title.setText(R.string.title_activity_invoice);
                // Removing the listener keeps this from running again on every later layout pass.
                tb.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Looks up every view, attaches listeners and wires the history titles into the company name
     * box. It ends by requesting the page data when the phone-state permission is held.
     */
    private void initView() {

        mInvoiceLayout = (LinearLayout) findViewById(R.id.layout_invoice);
        mInvoiceContainer = (LinearLayout) findViewById(R.id.invoice_container);

        mMethodLayout = (LinearLayout) findViewById(R.id.layout_method);
        mMethodContainer = (LinearLayout) findViewById(R.id.method_container);

        mSignatureLayout = (LinearLayout) findViewById(R.id.signature_layout);

        mUnitLayout = (LinearLayout) findViewById(R.id.unit_container);

        mPersonalUnit = (CheckBox) findViewById(R.id.invoice_personal);
        mPersonalUnit.setOnClickListener(this);

        mCompanyUnit = (CheckBox) findViewById(R.id.invoice_company);
        mCompanyUnit.setOnClickListener(this);

        mCompanyContainer = (FrameLayout) findViewById(R.id.company_name_container);

        mCompanyName = (AutoCompleteTextView) findViewById(R.id.company_name);
        mCompanyName.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Keeps mTitle equal to the box text, including text set by code such as a restored
            // company title or a clear.
            @Override public void afterTextChanged(Editable s) {
                mTitle = s.toString();
            }
        });

        // The adapter reads mHisInvoiceList, which is filled later in onGetUserInvoiceAuthEvent.
        ArrayAdapter<String> companyNameListAdapter = new ArrayAdapter<>(this, R.layout.item_simple_dropdown, mHisInvoiceList);
        mCompanyName.setAdapter(companyNameListAdapter);

        // A touch down opens the suggestion list, even when the box already has focus and a click
        // would not open it.
        mCompanyName.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)       //当设置了setOnTouchListener()方法后，要自己做事件处理
                {
                    companyNameList();
                }
                // Returning false lets the text box still take focus, move the cursor and show the
                // keyboard.
                return false;
            }
        });

        mInvoiceContentLayout = (LinearLayout) findViewById(R.id.layout_invoice_content);

        mContentContainer = (LinearLayout) findViewById(R.id.content_container);

        mQualificationInformationLayout = (LinearLayout) findViewById(R.id.layout_qualification_Information);
        mQualificationContainer = (LinearLayout) findViewById(R.id.qualification_container);
        // The qualification details stay hidden until a method other than "0" is chosen and the
        // response supplied at least one qualification field.
        mQualificationContainer.setVisibility(View.GONE);

        mQualificationTips = (TextView) findViewById(R.id.tips_no_qualification);

        mQualificationCompany = (TextView) findViewById(R.id.qualification_company);
        mQualificationTaxId = (TextView) findViewById(R.id.qualification_tax_id);
        mQualificationAddress = (TextView) findViewById(R.id.qualification_address);
        mQualificationPhone = (TextView) findViewById(R.id.qualification_phone);
        mQualificationBank = (TextView) findViewById(R.id.qualification_bank);
        mQualificationBankAccount = (TextView) findViewById(R.id.qualification_bank_account);

        mInvoiceSave = (TextView) findViewById(R.id.invoice_save);
        mInvoiceSave.setOnClickListener(this);

        findViewById(R.id.clear_company_name).setOnClickListener(this);

        // Without this permission the page request is not sent here, so the type, method and
        // content containers stay empty.
        if (PermissionUtils.instance().hasPermission(this, "android.permission.READ_PHONE_STATE")) {          //检查权限
            getInvoiceAuth();
        }
    }

    /**
     * Opens the suggestion list of the company name box. It is called from the touch listener and
     * from the company_name click case.
     */
    private void companyNameList() {
        mCompanyName.showDropDown();
    }

    @Override public void onClick(View v) {

        switch (v.getId()) {
            // CompoundButton toggles itself before this listener runs. The loop therefore sets
            // every box by tag, which makes the group single-choice and keeps a re-clicked box
            // checked.
            case R.id.invoiceContent:
                mCheckContent = (String) v.getTag();
                // Each child of the content container is expected to be a CheckBox added by
                // onGetUserInvoiceAuthEvent.
                for (int i = 0; i < mContentContainer.getChildCount(); i++) {
                    CheckBox checkBox = (CheckBox) mContentContainer.getChildAt(i);
                    String contentType = (String) checkBox.getTag();
                    if (!mCheckContent.equals(contentType)) {
                        checkBox.setChecked(false);
                    }
                    else {
                        checkBox.setChecked(true);
                    }
                }
                break;
            case R.id.invoiceMethod:
                // Method "0" can only be chosen while the type is "0". Under any other type the
                // click is dropped and the earlier selection is kept.
                if (((String) v.getTag()).equals("0") && !mCheckType.equals("0")) {
                    break;
                }
                mCheckMethod = (String) v.getTag();
                for (int i = 0; i < mMethodContainer.getChildCount(); i++) {
                    CheckBox checkBox = (CheckBox) mMethodContainer.getChildAt(i);
                    String methodType = (String) checkBox.getTag();
                    if (!mCheckMethod.equals(methodType)) {
                        checkBox.setChecked(false);
                    }
                    else {
                        checkBox.setChecked(true);
                    }

                        // This check sits inside the loop, so it runs once per child. It gives the
                        // same result each time because it depends only on mCheckMethod and
                        // shouldVisible.
                        if (mCheckMethod.equals("0")) {
                            mQualificationTips.setVisibility(View.VISIBLE);
                            mQualificationContainer.setVisibility(View.GONE);
                        }
                        else {
                            if (shouldVisible) {
                                mQualificationContainer.setVisibility(View.VISIBLE);
                                mQualificationTips.setVisibility(View.GONE);
                            }
                            else {
                                mQualificationContainer.setVisibility(View.GONE);
                                mQualificationTips.setVisibility(View.VISIBLE);
                            }
                        }
                }

                break;
            case R.id.invoiceType:
                // An empty mCheckType means the page data has not been applied yet, so type clicks
                // are ignored. Clicking the type already chosen is ignored too.
                if (TextUtils.isEmpty(mCheckType) || mCheckType.equals(v.getTag())) {
                    break;
                }
                mCheckType = (String) v.getTag();
                // Only the frame whose tag equals the new type gets the orange background and
                // text. Every other frame is reset to gray.
                for (int i = 0; i < mInvoiceContainer.getChildCount(); i++) {
                    FrameLayout invoiceType = (FrameLayout) mInvoiceContainer.getChildAt(i);
                    String type = (String) invoiceType.getTag();
                    if (!TextUtils.isEmpty(type) && type.equals(mCheckType)) {              //使文字和背景高亮
                        invoiceType.setBackgroundResource(R.drawable.background_invoice_btn_ora);
                        ((TextView) invoiceType.findViewById(R.id.type)).setTextColor(getResources().getColor(R.color.colorTextMediumOrange));
                    }
                    else {
                        invoiceType.setBackgroundResource(R.drawable.background_gray_out_transparent_in_with_corner);
                        ((TextView) invoiceType.findViewById(R.id.type)).setTextColor(getResources().getColor(R.color.colorTextLightBlack));
                    }
                }

                // Type "0" shows the signature and content sections, hides the qualification
                // section, and re-enables method "0" in case a previous type "1" disabled it.
                if (mCheckType.equals("0")) {               //普通发票
                    mQualificationInformationLayout.setVisibility(View.GONE);

                    mSignatureLayout.setVisibility(View.VISIBLE);
                    this.mInvoiceContentLayout.setVisibility(View.VISIBLE);
                    for (int j = 0; j < mMethodContainer.getChildCount(); j++) {
                        CheckBox method = (CheckBox) mMethodContainer.getChildAt(j);
                        if (((String)method.getTag()).equals("0")) {
                            method.setEnabled(true);
                            method.setTextColor(getResources().getColor(R.color.colorTextLightBlack));
                        }
                    }
                }
                else if (mCheckType.equals("1")) {       //增值票
                    // Type "1" hides the signature and content sections and shows the
                    // qualification section.
                    mSignatureLayout.setVisibility(View.GONE);

                    this.mInvoiceContentLayout.setVisibility(View.GONE);

                    mQualificationInformationLayout.setVisibility(View.VISIBLE);

                    for (int j = 0; j < mMethodContainer.getChildCount(); j++) {
                        CheckBox method = (CheckBox) mMethodContainer.getChildAt(j);
                        String methodType = (String) method.getTag();
                        if (methodType.equals("0")) {
                            method.setEnabled(false);
                            method.setTextColor(getResources().getColor(R.color.colorTextDarkGray));
                            // performClick goes through the invoiceMethod case above, so
                            // mCheckMethod and the qualification visibility update too. If "0" is
                            // the last method, no other box gets picked.
                            if (methodType.equals(mCheckMethod) && j + 1 < mMethodContainer.getChildCount()) {       //已选中的方式被禁用时 改选下一个
                                CheckBox next = (CheckBox) mMethodContainer.getChildAt(j + 1);
                                next.performClick();
                            }
                        }
                    }
                }
                break;
            case R.id.invoice_personal:
                //个人发票
                mCheckTitle = "0";
                // For a personal title, the title sent is the localized personal label, not the
                // text box contents.
                mTitle = getResources().getString(R.string.unit_personal);

                mPersonalUnit.setChecked(true);
                mCompanyUnit.setChecked(false);

                mCompanyContainer.setVisibility(View.GONE);
                mCompanyName.setVisibility(View.GONE);
                break;
            case R.id.invoice_company:
                //单位发票
                mCheckTitle = "1";
                // Company title starts from the input box. The text watcher keeps it in step as the user types.
                mTitle = mCompanyName.getText().toString();

                // Both boxes are set directly, which undoes the self-toggle when an already
                // checked box is clicked again.
                mCompanyUnit.setChecked(true);
                mPersonalUnit.setChecked(false);

                mCompanyContainer.setVisibility(View.VISIBLE);
                mCompanyName.setVisibility(View.VISIBLE);
                break;
            case R.id.company_name:
                //公司名称输入框
                if (mHisInvoiceList != null && mHisInvoiceList.size() > 0) {
                    // The list only opens when history titles exist, so an empty popup is never
                    // requested here.
                    companyNameList();
                }
                break;
            case R.id.clear_company_name:
                //清除公司名称输入框
                mCompanyName.setText("");
                break;
            case R.id.invoice_save:
                //保存
                if (TextUtils.isEmpty(getIntent().getStringExtra("invoiceId"))) {
                    // Because mIsNew is never reset, a request goes to createInvoice both when the
                    // extra is absent and when the page response had no invoiceInfo.
                    mIsNew = true;
                }
                if (mIsNew) {                     //新建
                    createInvoice();
                }
                else {                            //编辑
                    updateInvoice();
                }
                break;
        }
    }

    //获取发票授权
    public void getInvoiceAuth() {

        // Both callbacks only post to EventBus; the UI work happens in the subscriber methods. A
        // failure posts a Bundle keyed by this request's class name, and a response posts the
        // entity itself.
        GetInvoicePageInfoRequest getInvoicePageInfoRequest = new GetInvoicePageInfoRequest(new BaseRequest.Callback<EntityGetInvoicePageInfo>() {
            @Override public void onFailure(Call call, IOException e) {
                Bundle data = new Bundle();
                data.putSerializable(GetInvoicePageInfoRequest.class.getSimpleName(), e);
                EventBus.getDefault().post(data);
            }

            @Override public void onResponse(Call call, EntityGetInvoicePageInfo response) {
                // A null response is turned into a failed entity with the parse error message. The
                // subscriber then shows the reload view instead of never hearing back.
                if (response == null) {
                    response = new EntityGetInvoicePageInfo();
                    response.requestType = GetInvoicePageInfoRequest.class.getSimpleName();
                    response.code = "0xef";
                    response.message = getString(R.string.json_parse_error);
                    response.success = false;
                }
                else {
                    // The request type is stamped on the entity so the subscriber can check which
                    // request a delivered entity belongs to.
                    response.requestType = GetInvoicePageInfoRequest.class.getSimpleName();
                }
                EventBus.getDefault().post(response);
            }
        });

        // In edit mode the extra must parse as an integer, or Integer.valueOf throws. Without the
        // extra, -1 is sent as the invoice id.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("invoiceId"))) {
            GetInvoicePageInfoRequest.Body body = new GetInvoicePageInfoRequest.Body();
            body.invoiceId = Integer.valueOf(getIntent().getStringExtra("invoiceId"));
            getInvoicePageInfoRequest.body = JGson.instance().gson().toJson(body);
        }
        else {
            GetInvoicePageInfoRequest.Body body = new GetInvoicePageInfoRequest.Body();
            body.invoiceId = -1;
            getInvoicePageInfoRequest.body = JGson.instance().gson().toJson(body);
        }

        getInvoicePageInfoRequest.cookie = UserInfo.getInstance().getUser().a2;

        // The class name tag passed here is the same one that onDestroy uses to cancel this
        // request.
        getInvoicePageInfoRequest.execute(GetInvoicePageInfoRequest.class.getSimpleName());
        mProgressDialogProxy.showProgressDialog(true);
    }

    /**
     * Gets the page response on the main thread and builds the whole form from it. For a success
     * with usable data it adds the type, method and content views, fills the history titles and
     * qualification fields, then picks either the saved invoice's choices or the first of each.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetUserInvoiceAuthEvent(EntityGetInvoicePageInfo response) {

        // The no-data view is dismissed first, so a successful reload after an error replaces the
        // error view.
        mProgressDialogProxy.dismissProgressDialog();
        if (mNoDataViewProxy.isViewShow()) {
            mNoDataViewProxy.dismissNoDataView();
        }

        // A response with any other request type stamped on it is ignored.
        if (response.requestType.equals(GetInvoicePageInfoRequest.class.getSimpleName())) {
            if (response.success) {

                // Because && binds tighter than ||, missing content only fails the page when
                // invoiceInfo is also null or its invoiceType is 0. For example, editing a type 1
                // invoice with no content passes, while a new invoice with no content fails.
                if (response.userInvoiceInfo == null
                        || response.userInvoiceInfo.invoiceType == null
                        || response.userInvoiceInfo.invoiceType.size() == 0
                        || response.userInvoiceInfo.invoiceMethod == null
                        || response.userInvoiceInfo.invoiceMethod.size() == 0
                        || (response.userInvoiceInfo.invoiceContent == null || response.userInvoiceInfo.invoiceContent.size() == 0)
                        && ( response.invoiceInfo == null || response.invoiceInfo.invoiceType == 0)
                        ) {

                    mMessageProxy.showMessage(R.string.payment_get_info_failed);            //无法获取用户的发票授权信息
                    return;
                }

                // Only titles that are present and non-empty are kept, and duplicates are not
                // removed.
                if (response.hisInvoiceList != null) {

                    for (EntityGetInvoicePageInfo.Invoice invoice : response.hisInvoiceList) {
                        if (invoice.invoiceTitle != null && !TextUtils.isEmpty(invoice.invoiceTitle.title)) {            //拉取用户所有已保存的发票抬头名称 存到集合中 绑定到EditText上
                            mHisInvoiceList.add(invoice.invoiceTitle.title);
                        }
                    }
                }

                // The type views are added on every successful response, and the containers are
                // not cleared first.
                for (int i = 0; i < response.userInvoiceInfo.invoiceType.size(); i++) {

                    EntityGetInvoicePageInfo.UserInvoiceInfo.InvoiceType invoiceType = response.userInvoiceInfo.invoiceType.get(i);

                    // The layout is inflated without attaching it, then added explicitly. After
                    // addView, getLayoutParams returns LinearLayout params that the margin code
                    // below can cast.
                    FrameLayout typeLayout = (FrameLayout) LayoutInflater.from(InvoiceActivity.this).inflate(R.layout.item_invoice_type, mInvoiceContainer, false);
                    typeLayout.setTag(invoiceType.type);
                    // Every type view shares R.id.invoiceType, so onClick sends them all to one
                    // case and reads the tag to tell them apart.
                    typeLayout.setId(R.id.invoiceType);
                    typeLayout.setOnClickListener(InvoiceActivity.this);
                    mInvoiceContainer.addView(typeLayout);

                    ((TextView) typeLayout.findViewById(R.id.type)).setTextColor(getResources().getColor(R.color.colorTextLightBlack));
                    ((TextView) typeLayout.findViewById(R.id.type)).setText(invoiceType.desc);

                    // Every view except the first gets a left margin of dip2px(10), which spaces
                    // the row without a leading gap.
                    if (i != 0) {
                        LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) typeLayout.getLayoutParams();
                        textLayoutParams.leftMargin = DisplayUtils.dip2px(10);
                        typeLayout.setLayoutParams(textLayoutParams);
                    }

                }

                // Method choices become CheckBoxes using the definedOraCheckbox style attribute.
                // Each is tagged with its type and given the shared R.id.invoiceMethod id, and
                // every one after the first gets a top margin of dip2px(10).
                for (int i = 0; i < response.userInvoiceInfo.invoiceMethod.size(); i++) {

                    EntityGetInvoicePageInfo.UserInvoiceInfo.InvoiceMethod invoiceMethod = response.userInvoiceInfo.invoiceMethod.get(i);

                    CheckBox method = new CheckBox(InvoiceActivity.this, null, R.attr.definedOraCheckbox);
                    method.setTag(invoiceMethod.type);
                    method.setId(R.id.invoiceMethod);
                    method.setOnClickListener(InvoiceActivity.this);
                    mMethodContainer.addView(method);

                    method.setTextColor(getResources().getColor(R.color.colorTextLightBlack));
                    method.setText(invoiceMethod.desc);

                    if (i != 0) {
                        LinearLayout.LayoutParams checkBoxlayoutParams = (LinearLayout.LayoutParams) method.getLayoutParams();
                        checkBoxlayoutParams.topMargin = DisplayUtils.dip2px(10);
                        method.setLayoutParams(checkBoxlayoutParams);
                    }

                }


                // The content section is shown only when at least one content choice came back.
                // With none, it is hidden and no content is preselected.
                if (response.userInvoiceInfo.invoiceContent != null && response.userInvoiceInfo.invoiceContent.size() > 0) {
                    for (int i = 0; i < response.userInvoiceInfo.invoiceContent.size(); i++) {

                        EntityGetInvoicePageInfo.UserInvoiceInfo.InvoiceContent invoiceContent = response.userInvoiceInfo.invoiceContent.get(i);

                        CheckBox content = new CheckBox(InvoiceActivity.this, null, R.attr.definedOraCheckbox);
                        content.setTag(invoiceContent.type);
                        content.setId(R.id.invoiceContent);
                        content.setOnClickListener(InvoiceActivity.this);
                        mContentContainer.addView(content);

                        content.setTextColor(getResources().getColor(R.color.colorTextLightBlack));
                        content.setText(invoiceContent.desc);
                        content.setTag(invoiceContent.type);

                        if (i != 0) {
                            LinearLayout.LayoutParams checkBoxlayoutParams = (LinearLayout.LayoutParams) content.getLayoutParams();
                            checkBoxlayoutParams.topMargin = DisplayUtils.dip2px(10);
                            content.setLayoutParams(checkBoxlayoutParams);
                        }

                    }
                    // The edit branch below reads this visibility to decide whether to restore a
                    // saved content choice.
                    mInvoiceContentLayout.setVisibility(View.VISIBLE);
                }
                else {
                    this.mInvoiceContentLayout.setVisibility(View.GONE);
                }

                // Each non-empty field is written to its TextView and sets shouldVisible. A field
                // that is absent keeps whatever text the layout already had.
                if (response.vatInvoiceInfo != null) {

                    if (!TextUtils.isEmpty(response.vatInvoiceInfo.companyName)) {
                        shouldVisible = true;
                        mQualificationCompany.setText(response.vatInvoiceInfo.companyName);
                    }
                    if (!TextUtils.isEmpty(response.vatInvoiceInfo.taxId)) {
                        shouldVisible = true;
                        mQualificationTaxId.setText(response.vatInvoiceInfo.taxId);
                    }
                    if (!TextUtils.isEmpty(response.vatInvoiceInfo.registerAddr)) {
                        shouldVisible = true;
                        mQualificationAddress.setText(response.vatInvoiceInfo.registerAddr);
                    }
                    if (!TextUtils.isEmpty(response.vatInvoiceInfo.registerPhone)) {
                        shouldVisible = true;
                        mQualificationPhone.setText(response.vatInvoiceInfo.registerPhone);
                    }
                    if (!TextUtils.isEmpty(response.vatInvoiceInfo.registerBank)) {
                        shouldVisible = true;
                        mQualificationBank.setText(response.vatInvoiceInfo.registerBank);
                    }
                    if (!TextUtils.isEmpty(response.vatInvoiceInfo.registerAccount)) {
                        shouldVisible = true;
                        mQualificationBankAccount.setText(response.vatInvoiceInfo.registerAccount);
                    }
                }

                // With invoiceInfo present, the saved choices are restored. The saved numbers are
                // compared to view tags through String.valueOf, so saved type 1 matches the tag
                // "1".
                if (response.invoiceInfo != null) {                                              //编辑
                    for (int i = 0; i < mInvoiceContainer.getChildCount(); i++) {                //默认选中 已保存的发票类型
                        FrameLayout invoiceType = (FrameLayout) mInvoiceContainer.getChildAt(i);
                        String type = (String) invoiceType.getTag();

                        // If no tag matches the saved type, mCheckType stays null and later type
                        // clicks are ignored by the empty check in onClick.
                        if (type.equals(String.valueOf(response.invoiceInfo.invoiceType))) {
                            invoiceType.setBackgroundResource(R.drawable.background_invoice_btn_ora);
                            ((TextView) invoiceType.findViewById(R.id.type)).setTextColor(getResources().getColor(R.color.colorTextMediumOrange));
                            mCheckType = type;
                        }
                        else {
                            invoiceType.setBackgroundResource(R.drawable.background_gray_out_transparent_in_with_corner);
                            ((TextView) invoiceType.findViewById(R.id.type)).setTextColor(getResources().getColor(R.color.colorTextLightBlack));
                        }
                    }

                    for (int i = 0; i < mMethodContainer.getChildCount(); i++) {                //默认选中 已保存的领取方式
                        CheckBox checkBox = (CheckBox) mMethodContainer.getChildAt(i);
                        String type = (String) checkBox.getTag();
                        if (type.equals(String.valueOf(response.invoiceInfo.invoiceMethod))) {
                            checkBox.setChecked(true);
                            mCheckMethod = type;
                        }
                        else {
                            checkBox.setChecked(false);
                        }
                    }

                    // Content is restored only when content views exist. Otherwise mCheckContent
                    // stays null.
                    if (mInvoiceContentLayout.getVisibility() == View.VISIBLE) {                //返回的json中可能不包含content
                        for (int i = 0; i < mContentContainer.getChildCount(); i++) {
                            CheckBox content = (CheckBox) mContentContainer.getChildAt(i);
                            String type = (String) content.getTag();
                            if (type.equals(String.valueOf(response.invoiceInfo.invoiceContent))) {
                                content.setChecked(true);
                                mCheckContent = type;
                            }
                            else {
                                content.setChecked(false);
                            }
                        }
                    }

                    // A saved title type of 0 restores the personal choice, and 1 restores the
                    // company choice with its text. Any other value leaves both checkboxes and
                    // mCheckTitle untouched.
                    if (response.invoiceInfo.invoiceTitle != null) {

                        if (response.invoiceInfo.invoiceTitle.titleType == 0) {
                            mPersonalUnit.setChecked(true);
                            mCompanyUnit.setChecked(false);
                            mCompanyContainer.setVisibility(View.GONE);
                            mCompanyName.setVisibility(View.GONE);

                            mCheckTitle = String.valueOf(0);
                            mTitle = response.invoiceInfo.invoiceTitle.title;
                        }
                        else if (response.invoiceInfo.invoiceTitle.titleType == 1) {

                            mCompanyContainer.setVisibility(View.VISIBLE);
                            mCompanyName.setVisibility(View.VISIBLE);

                            mPersonalUnit.setChecked(false);
                            mCompanyUnit.setChecked(true);

                            // Setting the box text fires the TextWatcher, which writes the same
                            // text back to mTitle. An empty saved title leaves the box empty but
                            // still stores it in mTitle.
                            mTitle = response.invoiceInfo.invoiceTitle.title;
                            if (!TextUtils.isEmpty(response.invoiceInfo.invoiceTitle.title)) {
                                mCompanyName.setText(response.invoiceInfo.invoiceTitle.title);
                            }
                            mCheckTitle = String.valueOf(1);
                        }
                    }

                    // This mirrors the invoiceMethod click case: saved method 0 shows the tips,
                    // and any other method shows the details only when shouldVisible is true.
                    if (response.invoiceInfo.invoiceMethod == 0) {
                        mQualificationTips.setVisibility(View.VISIBLE);
                        mQualificationContainer.setVisibility(View.GONE);
                    }
                    else {
                        if (shouldVisible) {
                            mQualificationContainer.setVisibility(View.VISIBLE);
                            mQualificationTips.setVisibility(View.GONE);
                        }
                        else {
                            mQualificationContainer.setVisibility(View.GONE);
                            mQualificationTips.setVisibility(View.VISIBLE);
                        }
                    }

                    // Saved type 0 only hides the qualification section. The signature and content
                    // sections keep their current visibility.
                    if (response.invoiceInfo.invoiceType == 0) {              //普通发票
                        mQualificationInformationLayout.setVisibility(View.GONE);
                    }
                    else if (response.invoiceInfo.invoiceType == 1) {       //增值票
                        mSignatureLayout.setVisibility(View.GONE);

                        this.mInvoiceContentLayout.setVisibility(View.GONE);

                        mQualificationInformationLayout.setVisibility(View.VISIBLE);

                        for (int j = 0; j < mMethodContainer.getChildCount(); j++) {
                            CheckBox method = (CheckBox) mMethodContainer.getChildAt(j);
                            String methodType = (String) method.getTag();
                            if (methodType.equals("0")) {
                                method.setEnabled(false);
                                method.setTextColor(getResources().getColor(R.color.colorTextDarkGray));
                                // mCheckType is already "1" here, so the click on the next method
                                // passes the guard in onClick unless that method is also tagged
                                // "0".
                                if (methodType.equals(mCheckMethod) && j + 1 < mMethodContainer.getChildCount()) {       //已选中的方式被禁用时 改选下一个
                                    CheckBox next = (CheckBox) mMethodContainer.getChildAt(j + 1);
                                    next.performClick();
                                }
                            }
                        }
                    }

                }
                else {              //首次入口

                    // With no saved invoice, save will create a new one whatever the intent extras
                    // say.
                    mIsNew = true;

                    // The first child of each container is selected by default. getChildAt returns
                    // null for an empty container, which the checks below skip.
                    FrameLayout invoiceType = (FrameLayout) mInvoiceContainer.getChildAt(0);          //默认选中第一个类型
                    if (invoiceType != null) {
                        mCheckType = (String) invoiceType.getTag();
                        invoiceType.setBackgroundResource(R.drawable.background_invoice_btn_ora);
                        ((TextView) invoiceType.findViewById(R.id.type)).setTextColor(getResources().getColor(R.color.colorTextMediumOrange));
                    }

                    CheckBox checkBox = (CheckBox) mMethodContainer.getChildAt(0);                     //方法 默认选中第一个
                    if (checkBox != null) {
                        mCheckMethod = (String) checkBox.getTag();
                        checkBox.setChecked(true);
                    }

                    CheckBox content = (CheckBox) mContentContainer.getChildAt(0);                     //内容 默认选中第一个
                    if (content != null) {
                        mCheckContent = (String) content.getTag();
                        content.setChecked(true);
                    }

                    // New invoices start with a personal title, so the company box stays hidden
                    // until the company option is clicked.
                    mPersonalUnit.setChecked(true);
                    mCompanyUnit.setChecked(false);

                    mCompanyContainer.setVisibility(View.GONE);
                    mCompanyName.setVisibility(View.GONE);

                    mCheckTitle = String.valueOf(0);
                    mTitle = getResources().getString(R.string.unit_personal);

                }

            }
            else {
                // An unsuccessful response shows the no-data view with a reload action that
                // repeats the whole page request.
                mNoDataViewProxy.showNoDataView();
                mNoDataViewProxy.setText(R.string.get_invoice_information_failed);
                mNoDataViewProxy.setReloadVisibility(View.VISIBLE);
                mNoDataViewProxy.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        getInvoiceAuth();
                    }
                });
            }
        }
    }

    /**
     * Sends the current selections as a new invoice and shows a progress dialog. The outcome
     * arrives in onEntityBaseEvent, or in onExceptionEvent if the request fails.
     */
    private void createInvoice() {

        // Nothing is sent until the page data has been applied.
        if (TextUtils.isEmpty(mCheckType)) {
            // An empty mCheckType means no page data was applied, so no form values exist to send.
            return;
        }

        CreateInvoiceRequest createInvoiceRequest = new CreateInvoiceRequest(new BaseRequest.Callback<EntityBase>() {
            @Override public void onFailure(Call call, IOException e) {
                Bundle data = new Bundle();
                data.putSerializable(CreateInvoiceRequest.class.getSimpleName(), e);
                EventBus.getDefault().post(data);
            }

            @Override public void onResponse(Call call, EntityBase response) {
                if (response == null) {
                    response = new EntityBase();
                    response.success = false;
                    response.message = getString(R.string.json_parse_error);
                    response.requestType = CreateInvoiceRequest.class.getSimpleName();
                    response.code = "0xef";
                    EventBus.getDefault().post(response);
                }
                else {
                    response.requestType = CreateInvoiceRequest.class.getSimpleName();
                    EventBus.getDefault().post(response);
                }
            }
        });

        CreateInvoiceRequest.Body body = new CreateInvoiceRequest.Body();

        if (getIntent() != null) {
            body.tradeModel = getIntent().getStringExtra("tradeModel");
        }

        // Integer.valueOf throws on null or non-numeric text, so the method, content and title
        // type must all hold numeric tags at this point. A missing content choice fails here.
        body.invoiceInfo = new CreateInvoiceRequest.Body.InvoiceInfo();
        body.invoiceInfo.invoiceType = Integer.valueOf(mCheckType);
        body.invoiceInfo.invoiceMethod = Integer.valueOf(mCheckMethod);
        body.invoiceInfo.invoiceContent = Integer.valueOf(mCheckContent);

        body.invoiceInfo.invoiceTitle = new CreateInvoiceRequest.Body.InvoiceInfo.InvoiceTitle();
        body.invoiceInfo.invoiceTitle.titleType = Integer.valueOf(mCheckTitle);
        body.invoiceInfo.invoiceTitle.title = mTitle;

        // The body is serialized to JSON with the shared Gson instance before execute, which sends
        // it.
        createInvoiceRequest.body = JGson.instance().gson().toJson(body);

        createInvoiceRequest.cookie = UserInfo.getInstance().getUser().a2;

        // The tag is the request class name, which is not one of the tags onDestroy cancels.
        createInvoiceRequest.execute(CreateInvoiceRequest.class.getSimpleName());
        mProgressDialogProxy.showProgressDialog(true);
    }

    /**
     * Sends the current selections as an edit of the invoice named by the "invoiceId" extra.
     * Unlike createInvoice, it parses each value through change2Int, so a missing or bad value is
     * sent as -1 instead of throwing.
     */
    private void updateInvoice() {

        UpdateInvoiceRequest updateInvoiceRequest = new UpdateInvoiceRequest(new BaseRequest.Callback<EntityBase>() {
            @Override public void onFailure(Call call, IOException e) {
                Bundle data = new Bundle();
                data.putSerializable(UpdateInvoiceRequest.class.getSimpleName(), e);
                EventBus.getDefault().post(data);
            }

            @Override public void onResponse(Call call, EntityBase response) {
                if (response == null) {
                    response = new EntityBase();
                    response.success = false;
                    response.message = getString(R.string.json_parse_error);
                    response.requestType = UpdateInvoiceRequest.class.getSimpleName();
                    response.code = "0xef";
                    EventBus.getDefault().post(response);
                }
                else {
                    response.requestType = UpdateInvoiceRequest.class.getSimpleName();
                    EventBus.getDefault().post(response);
                }
            }
        });

        UpdateInvoiceRequest.Body body = new UpdateInvoiceRequest.Body();

        if (getIntent() != null) {
            body.tradeModel = getIntent().getStringExtra("tradeModel");
        }

        body.invoiceInfo = new UpdateInvoiceRequest.Body.InvoiceInfo();
        // With no "invoiceId" extra, change2Int sends -1 as the id.
        body.invoiceInfo.invoiceId = change2Int(getIntent().getStringExtra("invoiceId"));
        body.invoiceInfo.invoiceType = change2Int(mCheckType);
        body.invoiceInfo.invoiceMethod = change2Int(mCheckMethod);
        body.invoiceInfo.invoiceContent = change2Int(mCheckContent);

        body.invoiceInfo.invoiceTitle = new UpdateInvoiceRequest.Body.InvoiceInfo.InvoiceTitle();
        body.invoiceInfo.invoiceTitle.titleType = change2Int(mCheckTitle);
        body.invoiceInfo.invoiceTitle.title = mTitle;

        updateInvoiceRequest.body = JGson.instance().gson().toJson(body);

        updateInvoiceRequest.cookie = UserInfo.getInstance().getUser().a2;

        updateInvoiceRequest.execute(UpdateInvoiceRequest.class.getSimpleName());
        mProgressDialogProxy.showProgressDialog(true);
    }

    /**
     * Gets the Bundle posted by any of the three failure callbacks. The key present in it shows
     * which request failed, and the keys are checked in page, create, update order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionEvent(Bundle data) {
        mProgressDialogProxy.dismissProgressDialog();
        // A failed page request gets the same reload view as an unsuccessful page response.
        Exception getInvoiceInfoPageInfoException = (Exception) data.getSerializable(GetInvoicePageInfoRequest.class.getSimpleName());
        if (getInvoiceInfoPageInfoException != null) {
            mNoDataViewProxy.showNoDataView();
            mNoDataViewProxy.setText(R.string.get_invoice_information_failed);
            mNoDataViewProxy.setReloadVisibility(View.VISIBLE);
            mNoDataViewProxy.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    getInvoiceAuth();
                }
            });
        }
        else {
            // Failed create and update requests only show a message, so the form stays on screen
            // and can be saved again.
            Exception createInvoiceException = (Exception) data.getSerializable(CreateInvoiceRequest.class.getSimpleName());
            if (createInvoiceException != null) {
                mMessageProxy.showMessage(R.string.create_invoice_failed);
            }
            else {
                Exception updateException = (Exception) data.getSerializable(UpdateInvoiceRequest.class.getSimpleName());
                if (updateException != null) {
                    mMessageProxy.showMessage(R.string.update_invoice_failed);
                }
            }
        }
    }

    /**
     * Handles create and update results. A success returns RESULT_OK and closes the screen, and a
     * failure shows a message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEntityBaseEvent(EntityBase response) {

        // Any EntityBase whose request type is neither create nor update falls through both checks
        // and is ignored.
        if (response.requestType.equals(CreateInvoiceRequest.class.getSimpleName())) {
            mProgressDialogProxy.dismissProgressDialog();
            if (response.success) {
                // RESULT_OK is set before finish, so the caller can tell the save went through.
                setResult(RESULT_OK);

                finish();
            }
            else {
                // Only with code "9002" and a non-empty message is the server's message shown.
                // Every other failure shows the fixed create failure text.
                if ("9002".equals(response.code) && !TextUtils.isEmpty(response.message)) {
                    mMessageProxy.showMessage(response.message);
                }
                else {
                    mMessageProxy.showMessage(R.string.create_invoice_failed);
                }
            }
        }
        else if (response.requestType.equals(UpdateInvoiceRequest.class.getSimpleName())) {
            mProgressDialogProxy.dismissProgressDialog();

            if (response.success) {
                setResult(RESULT_OK);
                finish();
            }
            else {
                if ("9002".equals(response.code) && !TextUtils.isEmpty(response.message)) {
                    mMessageProxy.showMessage(response.message);
                }
                else {
                    mMessageProxy.showMessage(R.string.create_invoice_failed);
                }
            }
        }

    }

    /**
     * Cancels the pending page request by its tag and unregisters from EventBus before the base
     * class tears down.
     */
    @Override protected void onDestroy() {
        BaseRequest.cancel(GetInvoicePageInfoRequest.class.getSimpleName());
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Converts a tag string to an Integer. Null, empty or non-numeric input gives -1, for example
     * "12" gives 12 while "" and "abc" both give -1.
     */
    private Integer change2Int(String intStr) {
        Integer i = new Integer(-1);
        try {
            if (!TextUtils.isEmpty(intStr)) {
                i = Integer.parseInt(intStr);
            }
        }
        catch (Exception e) {
            //ignore
        }
        return i;
    }

}
