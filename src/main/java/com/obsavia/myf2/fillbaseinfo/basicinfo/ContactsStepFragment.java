/*
 * Collects the contacts part of the application form: one other contact, plus either a spouse with
 * a child count or one family contact, chosen from the host's marriage code. initData shows the
 * matching section and refills it from the objects the host already holds. Clicks are handled in
 * initView, which opens the phone-book picker, one of the option pickers, or validateAndSave.
 * validateAndSave builds both contacts from the views and stops at the first missing value;
 * otherwise saveContacts posts them as a two-item JSON list. Only a response with state "0" stores
 * them on the host and calls the step callback, and the next button stays disabled while the
 * request runs.
 */
package com.obsavia.myf2.fillbaseinfo.basicinfo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.fillbaseinfo.activity.FillBaseInfoActivity;
import com.obsavia.myf2.fillbaseinfo.bean.BaseResponse;
import com.obsavia.myf2.fillbaseinfo.bean.ContactInfo;
import com.obsavia.myf2.fillbaseinfo.bean.ContactsBean;
import com.obsavia.myf2.fillbaseinfo.bean.FamilyInfo;
import com.obsavia.myf2.fillbaseinfo.bean.SpouseInfo;
import com.obsavia.myf2.framework.base.BaseFragment;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.utils.ContactsLoader;
import com.obsavia.myf2.utils.GsonUtils;
import com.obsavia.myf2.utils.PickerUtils;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.widget.dialog.EmptyContactsDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

/**
 * 第2步 联系人信息：一位其他联系人；已婚（婚姻状态 C）时填写配偶及子女数，否则填写一位家庭联系人。
 * 姓名和号码可手填，也可从手机通讯录中选取。保存成功后写入宿主的 contactInfo 和 spouseInfo / familyInfo，
 * 再通知宿主进入第3步。
 */
public class ContactsStepFragment extends BaseFragment {

    @ViewInject(R.id.lv_step2)
    private LinearLayout stepContainer;
    @ViewInject(R.id.edit_ContactsName)
    private EditText contactsNameEdit;
    @ViewInject(R.id.edit_ContactsPhone)
    private EditText contactsPhoneEdit;
    @ViewInject(R.id.iv_ContactsBook)
    private ImageView contactsBookIcon;
    @ViewInject(R.id.layout_ContactsRelationShip)
    private RelativeLayout contactsRelationLayout;
    @ViewInject(R.id.tv_ContactsRelationShip)
    private TextView contactsRelationText;

    @ViewInject(R.id.layout_SpouseInfo)
    private LinearLayout spouseLayout;
    @ViewInject(R.id.edit_SpouseName)
    private EditText spouseNameEdit;
    @ViewInject(R.id.edit_SpousePhone)
    private EditText spousePhoneEdit;
    @ViewInject(R.id.iv_SpouseBook)
    private ImageView spouseBookIcon;
    @ViewInject(R.id.layout_ChildNum)
    private RelativeLayout childNumLayout;
    @ViewInject(R.id.tv_ChildNum)
    private TextView childNumText;

    @ViewInject(R.id.layout_FamilyInfo)
    private LinearLayout familyLayout;
    @ViewInject(R.id.edit_FamilyName)
    private EditText familyNameEdit;
    @ViewInject(R.id.edit_FamilyPhone)
    private EditText familyPhoneEdit;
    @ViewInject(R.id.iv_FamilyBook)
    private ImageView familyBookIcon;
    @ViewInject(R.id.layout_FamilyRelationShip)
    private RelativeLayout familyRelationLayout;
    @ViewInject(R.id.tv_RelatiionShip)
    private TextView familyRelationText;

    @ViewInject(R.id.next_StepBt2)
    private Button nextButton;

    /**
     * Set in onAttach. Every use casts it to FillBaseInfoActivity, so the fragment must be hosted
     * by that activity.
     */
    private Activity hostActivity;
    /**
     * Both are set in setCallback and are used only after a successful save, to hand this fragment
     * back to the host.
     */
    private FragmentCallback stepCallback;
    private ContactsStepFragment self;
    /**
     * 已婚时填写配偶，否则填写家庭联系人
     */
    private boolean married;
    /**
     * 通讯录只读一次；读不到（无权限或无联系人）时留空，下次点选时再读
     */
    private List<ContactsBean> phoneContacts;
    /**
     * Set when the view is created. It is the start point of the stay time reported on the first
     * next-button tap.
     */
    private long startTime;
    /**
     * Makes the stay report happen once per fragment instance, on the first tap, even if
     * validation then fails.
     */
    private boolean statsReported;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fill_base_information_step2, container, false);
        // Injection must come before initData, which reads every injected view.
        ViewUtils.inject(this, view);
        // Paired with onPageEnd in onPause.
        TCAgent.onPageStart(hostActivity, "联系人信息");
        startTime = System.currentTimeMillis();
        initData(savedInstanceState);
        return view;
    }

    @Override
    public View inflateView(LayoutInflater inflater) {
        // Inflates the same layout without a parent and rebinds the injected fields to it, but
        // fills no data and starts no statistics.
        View view = inflater.inflate(R.layout.fill_base_information_step2, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        FillBaseInfoActivity host = (FillBaseInfoActivity) hostActivity;
        stepContainer.setFocusable(false);

        // A null basicInfo counts as not married. For example, a code of "C" shows the spouse
        // block, while null or any other code shows the family block.
        married = host.basicInfo != null && "C".equals(host.basicInfo.getMarriageState());
        spouseLayout.setVisibility(married ? View.VISIBLE : View.GONE);
        familyLayout.setVisibility(married ? View.GONE : View.VISIBLE);

        // 从第3步返回时显示已填写的内容
        showContact(host.contactInfo, contactsNameEdit, contactsPhoneEdit, contactsRelationText);
        // The spouse relation is fixed rather than picked, so no relation text is passed.
        showContact(host.spouseInfo, spouseNameEdit, spousePhoneEdit, null);
        showContact(host.familyInfo, familyNameEdit, familyPhoneEdit, familyRelationText);
        if (host.spouseInfo != null && host.spouseInfo.childrenCount != null) {
            // The stored code "99" is shown as "2个以上"; validateAndSave maps it back, and any other
            // count is shown as stored.
            childNumText.setText("99".equals(host.spouseInfo.childrenCount) ? "2个以上" : host.spouseInfo.childrenCount);
        }

        contactsBookIcon.setOnClickListener(this);
        contactsRelationLayout.setOnClickListener(this);
        spouseBookIcon.setOnClickListener(this);
        childNumLayout.setOnClickListener(this);
        familyBookIcon.setOnClickListener(this);
        familyRelationLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * A null info leaves the views untouched. The stored relation code is turned back into picker
     * text through the host's relationMap.
     */
    private void showContact(ContactInfo info, EditText nameEdit, EditText phoneEdit, TextView relationText) {
        if (info != null) {
            nameEdit.setText(info.contactName);
            phoneEdit.setText(info.contactMobile);
            if (relationText != null) {
                relationText.setText(((FillBaseInfoActivity) hostActivity).getMapValue(
                        ((FillBaseInfoActivity) hostActivity).relationMap, info.relationship));
            }
        }
    }

    @Override
    public void setCallback(FragmentCallback callback, Fragment fragment) {
        super.setCallback(callback, fragment);
        stepCallback = callback;
        // The passed fragment must be this class, or the cast throws.
        self = (ContactsStepFragment) fragment;
    }

    @Override
    public void initView(View v) {
        // Dispatches on the clicked view's id; these are the views that initData gave this
        // fragment as their click listener.
        switch (v.getId()) {
            case R.id.iv_ContactsBook:
                pickFromContacts(contactsNameEdit, contactsPhoneEdit);
                break;
            case R.id.iv_SpouseBook:
                pickFromContacts(spouseNameEdit, spousePhoneEdit);
                break;
            case R.id.iv_FamilyBook:
                pickFromContacts(familyNameEdit, familyPhoneEdit);
                break;
            case R.id.layout_ContactsRelationShip:
                // 选中的文字经宿主的 relationMap 换回代码，数组项须与其中的文字一致
                PickerUtils.showPickerForView(hostActivity, contactsRelationText,
                        getResources().getStringArray(R.array.contact_relation));
                break;
            case R.id.layout_FamilyRelationShip:
                // Same rule as the contact relation, but with the family_relation array.
                PickerUtils.showPickerForView(hostActivity, familyRelationText,
                        getResources().getStringArray(R.array.family_relation));
                break;
            case R.id.layout_ChildNum:
                // The picked text is sent as it is, except "2个以上", which validateAndSave turns
                // into "99".
                PickerUtils.showPickerForView(hostActivity, childNumText,
                        getResources().getStringArray(R.array.children_count));
                break;
            case R.id.next_StepBt2:
                TCAgent.onEvent(hostActivity, "联系人信息", "点击下一步");
                if (!statsReported) {
                    reportPageStay(hostActivity, startTime, "联系人信息");
                    statsReported = true;
                }
                validateAndSave();
                break;
            default:
                break;
        }
    }

    /**
     * 读取手机通讯录（异步），选中的一条填入姓名和号码
     */
    private void pickFromContacts(final EditText nameEdit, final EditText phoneEdit) {
        // A non-null list is the copy loaded earlier and is reused without reading the phone book
        // again.
        if (phoneContacts != null) {
            showContactsPicker(nameEdit, phoneEdit);
            return;
        }
        // Loading is asynchronous, so the spinner stays up until the callback hides it.
        showLoading();
        ContactsLoader loader = new ContactsLoader();
        loader.setListener(new ContactsLoader.ContactsCallback() {
            @Override
            public void onContactsLoaded(List<ContactsBean> contactsBeanList) {
                hideLoading();
                // Cached even when empty. showContactsPicker then resets it to null, so the next
                // tap reads again.
                phoneContacts = contactsBeanList;
                showContactsPicker(nameEdit, phoneEdit);
            }
        });
        loader.loadContacts(hostActivity);
    }

    private void showContactsPicker(final EditText nameEdit, final EditText phoneEdit) {
        if (phoneContacts == null || phoneContacts.isEmpty()) {
            // 没有读到通讯录（未授权或通讯录为空）
            phoneContacts = null;
            new EmptyContactsDialog(hostActivity).show();
            return;
        }
        // Each row is the name, a space and the number; a row's index matches its position in
        // phoneContacts.
        final String[] items = new String[phoneContacts.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = phoneContacts.get(i).getName() + " " + phoneContacts.get(i).getMobile();
        }
        PickerUtils.showPickerWithCallback(hostActivity, items, new PickerUtils.PickedCallback() {
            @Override
            public void onPicked(String result) {
                // The picked text is mapped back to its row. Duplicate rows resolve to the first
                // one, which has the same text, and text that is not found changes nothing.
                int index = Arrays.asList(items).indexOf(result);
                if (index >= 0) {
                    ContactsBean bean = phoneContacts.get(index);
                    nameEdit.setText(bean.getName());
                    // 通讯录里的号码常带空格或横线
                    phoneEdit.setText(bean.getMobile() == null ? "" : bean.getMobile().replace(" ", "").replace("-", ""));
                }
            }
        });
    }

    /**
     * 依次检查，只提示第一个问题；全部填写后提交
     */
    private void validateAndSave() {
        FillBaseInfoActivity host = (FillBaseInfoActivity) hostActivity;

        // Both objects are built before any check, so each message refers to the trimmed text of
        // the views.
        ContactInfo contact = new ContactInfo();
        contact.contactName = contactsNameEdit.getText().toString().trim();
        contact.contactMobile = contactsPhoneEdit.getText().toString().trim();
        // The shown text is looked up in relationMap; an empty result stops the save with the
        // relation prompt.
        contact.relationship = host.getKeyByValue(host.relationMap, contactsRelationText.getText().toString().trim());

        ContactInfo second;
        if (married) {
            second = new SpouseInfo();
            second.contactName = spouseNameEdit.getText().toString().trim();
            second.contactMobile = spousePhoneEdit.getText().toString().trim();
            // The spouse's relation code always comes from looking up the fixed text "配偶".
            second.relationship = host.getKeyByValue(host.relationMap, "配偶");
            String children = childNumText.getText().toString().trim();
            // An untouched picker leaves the text empty, which triggers the child-count prompt.
            second.childrenCount = "2个以上".equals(children) ? "99" : children;
        } else {
            second = new FamilyInfo();
            second.contactName = familyNameEdit.getText().toString().trim();
            second.contactMobile = familyPhoneEdit.getText().toString().trim();
            second.relationship = host.getKeyByValue(host.relationMap, familyRelationText.getText().toString().trim());
        }

        // Checks follow the order of the fields on screen, and each branch shows one message and
        // returns without saving.
        if (TextUtils.isEmpty(contact.contactName)) {
            ToastUtils.showMessage("请填写联系人姓名");
        } else if (TextUtils.isEmpty(contact.contactMobile)) {
            ToastUtils.showMessage("请填写联系人电话");
        } else if (TextUtils.isEmpty(contact.relationship)) {
            ToastUtils.showMessage("请选择与联系人的关系");
        } else if (married && TextUtils.isEmpty(second.contactName)) {
            ToastUtils.showMessage("请填写配偶姓名");
        } else if (married && TextUtils.isEmpty(second.contactMobile)) {
            ToastUtils.showMessage("请填写配偶电话");
        } else if (married && TextUtils.isEmpty(second.childrenCount)) {
            ToastUtils.showMessage("请选择子女数量");
        } else if (!married && TextUtils.isEmpty(second.contactName)) {
            ToastUtils.showMessage("请填写家庭联系人姓名");
        } else if (!married && TextUtils.isEmpty(second.contactMobile)) {
            ToastUtils.showMessage("请填写家庭联系人电话");
        } else if (!married && TextUtils.isEmpty(second.relationship)) {
            ToastUtils.showMessage("请选择与家庭联系人的关系");
        } else {
            // Disabled so a second tap cannot post twice; both callbacks enable it again.
            nextButton.setEnabled(false);
            saveContacts(contact, second);
        }
    }

    /**
     * 与 /rest/apply/contacts 读回的形式相同：第一项为其他联系人，第二项为配偶或家庭联系人
     */
    private void saveContacts(final ContactInfo contact, final ContactInfo second) {
        List<ContactInfo> contacts = new ArrayList<>();
        contacts.add(contact);
        contacts.add(second);
        showLoading();
        OkHttpUtils.post().mediaType("application/json")
                .jsonStr(GsonUtils.toJson(contacts))
                .url("/rest/apply/save/contacts")
                .build()
                .execute(new JsonCallback<BaseResponse>(BaseResponse.class) {
                    @Override
                    public void onResponse(BaseResponse response, int id) {
                        hideLoading();
                        nextButton.setEnabled(true);
                        // A null response enables the button again but shows no message and stays
                        // on this step.
                        if (response != null) {
                            if ("0".equals(response.state)) {
                                FillBaseInfoActivity host = (FillBaseInfoActivity) hostActivity;
                                // The host keeps only the block for the current marriage state,
                                // and the other one is cleared to null. The casts hold because
                                // validateAndSave created second as the matching subtype.
                                host.contactInfo = contact;
                                host.spouseInfo = married ? (SpouseInfo) second : null;
                                host.familyInfo = married ? null : (FamilyInfo) second;
                                // Tells the host that this step is done, using the fragment passed
                                // to setCallback.
                                stepCallback.onVisibilityChanged(self);
                            } else {
                                ToastUtils.showMessage(response.showMessage);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showMessage("网络错误");
                        hideLoading();
                        // Failure keeps everything typed so the user can retry.
                        nextButton.setEnabled(true);
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(hostActivity, "联系人信息");
    }
}
