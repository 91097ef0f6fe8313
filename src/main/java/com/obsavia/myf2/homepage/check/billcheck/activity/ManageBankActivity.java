/*
 * Manages the user's bank cards. Every onResume fetches /rest/user/bankcards, shows the card with
 * bankCardState "1" in the fixed default area, and lists the rest through a freshly built
 * HolderListAdapter. Tapping a listed card asks for confirmation and posts its id to
 * /rest/bankCard/default; on success the cards are fetched again, so the chosen card moves into
 * the default area. bankCards is shared by the load, the adapter and the click handler, which
 * indexes it by list position. The add row opens AddNewBankActivity, and the tip text opens a
 * dialog that splices the displayed card's last four characters into a configured message.
 */
package com.obsavia.myf2.homepage.check.billcheck.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.adapter.HolderListAdapter;
import com.obsavia.myf2.framework.adapter.ViewHolder;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.bean.MyBaseResponse;
import com.obsavia.myf2.framework.dialog.ConfirmDialog;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.homepage.check.billcheck.bean.BankCardInfo;
import com.obsavia.myf2.utils.CardUtils;
import com.obsavia.myf2.utils.MaskUtils;
import com.obsavia.myf2.utils.StringUtils;
import com.obsavia.myf2.utils.TextSpanUtils;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.widget.ListViewForScrollView;
import com.obsavia.myf2.widget.dialog.MessageDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tendcloud.tenddata.TCAgent;

import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

public class ManageBankActivity extends BaseActivity {

	@ViewInject(R.id.bank_list)
	private ListViewForScrollView bankList;
	@ViewInject(R.id.rl_add)
	private RelativeLayout addBankLayout;
	@ViewInject(R.id.bank_icon)
	private ImageView bankIcon;
	@ViewInject(R.id.bank_name)
	private TextView bankNameText;
	@ViewInject(R.id.bank_type)
	private TextView bankTypeText;
	@ViewInject(R.id.tv_bankid)
	private TextView bankIdText;
	@ViewInject(R.id.default_bank_item)
	private RelativeLayout defaultBankItem;
	/**
	 * Holds the cards from the last successful load, minus those with state "1". List positions
	 * index into it directly.
	 */
	private List<BankCardInfo.DataBean> bankCards;
	private HolderListAdapter<BankCardInfo.DataBean> bankAdapter;
	@ViewInject(R.id.default_showmessage)
	TextView defaultMessage;
	@ViewInject(R.id.tv_changeBank)
	TextView changeBankText;
	private long pageStartTime;
	/**
	 * Keeps the stay-duration report to the first tap on the add-bank row.
	 */
	private boolean hasTrackedAdd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void initData() {
		setContentView(R.layout.activity_selectbank);
		setupTitleBar("银行卡管理", false);
		ViewUtils.inject(this);
		TCAgent.onPageStart(this,"银行卡管理");
		pageStartTime = System.currentTimeMillis();
	}

	@Override
	public void initViews() {
		addBankLayout.setOnClickListener(this);
		defaultMessage.setOnClickListener(this);
	}

	@Override
	public void initListeners() {
		// Both texts are drawn at 40% opacity.
		changeBankText.setAlpha(0.4f);
		defaultMessage.setAlpha(0.4f);
	}

	@Override
	public void initEvents() {
		bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// bankCards already excludes the default card, so position matches the adapter
				// built on that same list.
				final BankCardInfo.DataBean bankCard = bankCards.get(position);
					//收集统计数据
					TCAgent.onEvent(ManageBankActivity.this,"银行卡管理","更换银行卡");
				// The last four characters of the card number go into the prompt; for example,
				// 6222000011112222 gives 2222. The number must therefore have at least four
				// characters.
				String prompt = String.format("确认将自动还款银行卡更换为尾号%s的%s(开户行)银行卡",
						bankCard.bankCardNo.substring(bankCard.bankCardNo.length()-4,bankCard.bankCardNo.length()),
						bankCard.bankName);
				showPromptDialogWithIconAndButton(prompt, "确认", "取消", 1, bankCard.bankCardNo, "manage", new ConfirmDialog.ConfirmListener() {

					@Override
					public void onConfirm(ConfirmDialog dialog) {
						// Only the confirm path changes anything; cancel just dismisses the
						// dialog.
						setDefaultBank(bankCard.bankCardId);
						//收集统计数据
						TCAgent.onEvent(ManageBankActivity.this, "银行卡管理", "确认更换银行卡");
					}

					@Override
					public void onCancel(ConfirmDialog dialog) {
						dialog.dismiss();

					}
				});

			}
		});
	}

	/**
	 * On state 0 this reloads the cards, so the default area and the list follow the server. Any
	 * other state toasts showMessage only when it is non-empty, and a network error shows nothing.
	 */
	protected void setDefaultBank(String bankCardId) {
        OkHttpUtils.post().url("/rest/bankCard/default")
                    .addParams("bankCardId", bankCardId)
                    .build().execute(new JsonCallback(MyBaseResponse.class) {
                @Override
                public void onResponse(Object response, int id) {
                    handleResponse((MyBaseResponse) response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {

                }

                public void handleResponse(MyBaseResponse response, int id) {
                    super.onResponse(response, id);
                    if (response != null) {
                        if (response.state == 0) {
                            ToastUtils.showMessage("修改默认扣款银行卡成功");
                            loadBankCards();
                        } else {
                            if (!TextUtils.isEmpty(response.showMessage)) {    // 自己处理错误
                                ToastUtils.showMessage(response.showMessage);
                            }
                        }

                    }
                }
            });

    }

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume also refreshes the page after returning from
		// AddNewBankActivity.
		loadBankCards();
	}

	/**
	 * 查询用户绑定的银行卡
	 */
	private void loadBankCards() {
		OkHttpUtils.get().url("/rest/user/bankcards").build().execute(new JsonCallback(BankCardInfo.class) {
			@Override
			public void onResponse(Object response, int id) {

				handleBankCards((BankCardInfo) response, id);
			}

			@Override
			public void onError(Call call, Exception e, int id) {}

			public void handleBankCards(BankCardInfo response, int id) {
				super.onResponse(response, id);
				if (response != null) {
					if (response.state == 0) {
						// Replaces bankCards with the server list. The loop below fills the
						// default area, and the iterator pass after it strips the default cards
						// from this same list.
						bankCards = response.data;
						for (BankCardInfo.DataBean bankCardInfo : bankCards) {
							// Every card with state "1" writes into the same views, so if there
							// are several, the last one is what stays shown. If none matches,
							// defaultBankItem's visibility is left as it was. bankCardState must
							// not be null for this check.
							if (bankCardInfo.bankCardState.equals("1")) {
								defaultBankItem.setVisibility(View.VISIBLE);
								bankNameText.setText(bankCardInfo.bankName);
								if (!TextUtils.isEmpty(bankCardInfo.bankCardType)) {
									// Type "1" shows as 储蓄卡 and any other non-empty type as 信用卡;
									// an empty type leaves the text unchanged.
									if (bankCardInfo.bankCardType.equals("1")) {
										bankTypeText.setText("储蓄卡");
									} else {
										bankTypeText.setText("信用卡");
									}
								}
								if (!TextUtils.isEmpty(bankCardInfo.bankCardNo)) {
									String cardEnd = MaskUtils.maskTail(bankCardInfo.bankCardNo);
									bankIdText.setText(cardEnd);
									CardUtils.formatCardNumber(bankIdText);
									TextSpanUtils.setSizeSpanAfter(bankIdText, "*", 28);
								}
								String bankCode = bankCardInfo.bankCode;
								if (!TextUtils.isEmpty(bankCardInfo.bankCode)) {
									// The first four characters of bankCode are the key into
									// application.bankIconMap, so the code must be at least four
									// characters long. An unknown key leaves the icon unchanged.
									bankCode = bankCode.substring(0, 4);
									Integer iconId = application.bankIconMap.get(bankCode);
									if (iconId != null) {
										bankIcon.setImageResource(iconId);
									}
								}

							}

						}
						// Removal goes through the iterator, because removing from the list inside
						// a for-each over it would raise ConcurrentModificationException.
						Iterator<BankCardInfo.DataBean> it = bankCards.iterator();
						while (it.hasNext()) {
							BankCardInfo.DataBean bankCard = it.next();
							if (bankCard.bankCardState.equals("1")) {
								it.remove();
							}
						}
						// A new adapter is built after every successful load, and only after the
						// filtering.
						initBankAdapter();
					} else {
						if (!TextUtils.isEmpty(response.showMessage)) {
							ToastUtils.showMessage(response.showMessage);
						}
					}
				}

			}
		});
	}

	protected void initBankAdapter() {
		// Each row repeats the default-area formatting for one card. It also picks a row
		// background from the card's four-character bank code.
		bankAdapter = new HolderListAdapter<BankCardInfo.DataBean>(this, R.layout.select_bank_item, bankCards) {

			@Override
			protected void bindViewHolder(ViewHolder holder, BankCardInfo.DataBean item) {
				ImageView bankIcon = (ImageView) holder.findView(R.id.bank_icon);
				TextView bankName = (TextView) holder.findView(R.id.bank_name);
				TextView bankType = (TextView) holder.findView(R.id.bank_type);
				TextView bankId = (TextView) holder.findView(R.id.tv_bankid);
				RelativeLayout rlItem = (RelativeLayout) holder.findView(R.id.rl_item);
				String bankCode = item.bankCode;

				if (!TextUtils.isEmpty(item.bankCode)) {
					bankCode = bankCode.substring(0, 4);
					Integer iconId = application.bankIconMap.get(bankCode);
					if (iconId != null) {
						bankIcon.setImageResource(iconId);
					}
				}
				// A missing code counts as "".
				if (bankCode == null) {
					bankCode = "";
				}
				// Codes are compared after the four-character cut. A code in none of these groups
				// sets no background.
				if(bankCode.equals("0102")||bankCode.equals("2647")){
					//中国工商银行
					rlItem.setBackgroundResource(R.drawable.gongshang_bank);
				}else if(bankCode.equals("0303")||bankCode.equals("6303")){
					//中国光大银行
					rlItem.setBackgroundResource(R.drawable.guangda_bank);
				}else if(bankCode.equals("0306")){
					//广发银行
					rlItem.setBackgroundResource(R.drawable.guangfa_bank);
				}else if (bankCode.equals("0105")||bankCode.equals("2507")||bankCode.equals("2527")||bankCode.equals("2533")){
					//中国建设银行
					rlItem.setBackgroundResource(R.drawable.jianshe_bank);
				}else if(bankCode.equals("0305")){
					//中国民生银行
					rlItem.setBackgroundResource(R.drawable.minsheng_bank);
				}else if(bankCode.equals("0103")){
					//中国农业银行
					rlItem.setBackgroundResource(R.drawable.nongye_bank);
				}else if(bankCode.equals("0309")){
					//兴业银行
					rlItem.setBackgroundResource(R.drawable.xingye_bank);
				}else if(bankCode.equals("0100")||bankCode.equals("6100")){
					//中国邮政储蓄银行
					rlItem.setBackgroundResource(R.drawable.youchu_bank);
				}else if(bankCode.equals("0308")){
					//招商银行
					rlItem.setBackgroundResource(R.drawable.zhaoshang_bank);
				}else if(bankCode.equals("0104")||bankCode.equals("2519")||bankCode.equals("4798")){
					//中国银行
					rlItem.setBackgroundResource(R.drawable.zhongguo_bank);
				}else if(bankCode.equals("0302")||bankCode.equals("6302")){
					//中国中信银行
					rlItem.setBackgroundResource(R.drawable.zhongxin_bank);
				}
				bankName.setText(item.bankName);
				if (!TextUtils.isEmpty(item.bankCardType)) {

					if (item.bankCardType.equals("1")) {
						bankType.setText("储蓄卡");
					} else {
						bankType.setText("信用卡");
					}
				}
				if (!TextUtils.isEmpty(item.bankCardNo)) {
					String cardEnd = MaskUtils.maskTail(item.bankCardNo);
					bankId.setText(cardEnd);
					CardUtils.formatCardNumber(bankId);
					TextSpanUtils.setSizeSpanAfter(bankId, "*", 28);
				}
			}

		};
		bankList.setAdapter(bankAdapter);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.rl_add:
			openAddBank();
			break;
		case R.id.default_showmessage:
			showAutoPayCardTip();
			break;
		default:
			break;
		}
	}

	private void showAutoPayCardTip() {
		// Nothing is shown unless the config, its tip and the displayed card text are all present.
		if (messageConfig != null) {
			MessageDialog messageDialog = new MessageDialog(ManageBankActivity.this);
			messageDialog.setTitle("自动还款银行卡说明");
			if (!StringUtils.isBlank(messageConfig.myf_bank_card_manage_tip)
					&& !StringUtils.isBlank(bankIdText.getText().toString())) {
				String spannable;
				// The tip is split after its 11th character. For example, with displayed card text
				// ending in 1234 and bank name X, the message is the tip's first 11 characters,
				// then 尾号1234的X银行卡, a newline, then the rest of the tip. The tip needs at least 11
				// characters and the displayed card text at least 4.
				spannable = messageConfig.myf_bank_card_manage_tip.substring(0, 11) + "尾号"
						+ bankIdText.getText().toString().substring(bankIdText.getText().toString().length() - 4)
						+ "的" + bankNameText.getText().toString() + "银行卡" + "\n"
						+ messageConfig.myf_bank_card_manage_tip.substring(11);
				messageDialog.setMessage(spannable);
				messageDialog.show();
			}
		}
	}

	private void openAddBank() {
		//统计数据收集
			TCAgent.onEvent(this,"银行卡管理","添加银行卡");
			if (!hasTrackedAdd) {
				reportPageStayDuration(this, pageStartTime, "银行卡管理");
				hasTrackedAdd = true;
			}
		Intent intent = new Intent(this, AddNewBankActivity.class);
		// Request code 2 and agreementnum "2" go to AddNewBankActivity; on return, onResume
		// reloads the cards.
		intent.putExtra("agreementnum", "2");
		startActivityForResult(intent, 2);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Closes the page timing started by onPageStart in initData.
		TCAgent.onPageEnd(this,"银行卡管理");
	}

}
