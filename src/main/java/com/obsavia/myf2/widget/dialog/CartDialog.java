/*
 * Shows the goods in the hosting installment activity's selectedGoods list as a cart inside a
 * dialog. The cart has a running quantity total, an edit mode for changing quantities and deleting
 * checked rows, and a height capped to part of the screen. Every change is written straight onto
 * the shared DataBean objects and the activity's list, and the adapter is then told to redraw.
 * Only totalCount, the sum of all num values, is kept in step by hand. Each time the dialog
 * dismisses itself, from the close icon, leaving edit mode or removing the last goods, it first or
 * afterwards calls OnCartEmptyListener.onEmpty().
 */
package com.obsavia.myf2.widget.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.adapter.HolderListAdapter;
import com.obsavia.myf2.framework.adapter.ViewHolder;
import com.obsavia.myf2.framework.dialog.BaseDialog;
import com.obsavia.myf2.framework.dialog.ConfirmDialog;
import com.obsavia.myf2.installment.InstallForAppliancesActivity;
import com.obsavia.myf2.installment.bean.GoodInfo;
import com.obsavia.myf2.utils.DensityUtils;
import com.obsavia.myf2.utils.ToastUtils;

import java.util.Iterator;

public class CartDialog extends BaseDialog {
    private TextView deleteButton;
    private TextView editButton;
    private TextView totalText;
    private ImageView closeButton;
    private LinearLayout contentLayout;
    private RelativeLayout dialogLayout;
    private RelativeLayout checkAllLayout;
    private ListView listView;
    private CheckBox checkAllBox;
    private HolderListAdapter<GoodInfo.DataBean> adapter;
    /**
     * Sum of num over every row. It is built in initView, raised and lowered by the +/- buttons,
     * and recomputed after a delete.
     */
    private int totalCount = 0;
    private OnCartEmptyListener listener;
    /**
     * Read by refreshEditMode and by every bindViewHolder call, so rows and header always switch
     * together.
     */
    private boolean editMode;
    private InstallForAppliancesActivity installActivity;
    private final Context context;

    /**
     * The context must be an InstallForAppliancesActivity, because the cast here throws otherwise.
     * That activity owns the selectedGoods list that every method reads and changes.
     */
    public CartDialog(Context context, OnCartEmptyListener listener) {
        super(context);
        this.context = context;
        this.installActivity = (InstallForAppliancesActivity) context;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit:
                // Pressing the button while in edit mode (labelled as the finish button) reports
                // to the listener and closes the dialog. The toggle and redraw below still run on
                // the dismissed dialog.
                if (editMode) {
                    listener.onEmpty();
                    dismiss();
                }
                editMode = !editMode;
                refreshEditMode();
                break;
            case R.id.iv_close:
                listener.onEmpty();
                dismiss();
                break;
            // First pass only counts, so the confirmation can state the quantity. For example,
            // checked rows with num 2 and 3 give realCount 5. When nothing is checked, only a
            // toast is shown.
            case R.id.tv_delete:
                int realCount = 0;
                boolean hasChecked = false;
                for (GoodInfo.DataBean bean : installActivity.selectedGoods) {
                    if (bean.isChecked) {
                        realCount += bean.num;
                        hasChecked = true;
                    }
                }
                if (!hasChecked) {
                    ToastUtils.showMessage("请您勾选要删除的商品");
                } else {
                    installActivity.showConfirmDialog(String.format("是否删除%d件商品", realCount), "删除", "取消", new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(ConfirmDialog dialog) {
                            // Removal goes through the iterator because calling remove on the list
                            // inside a for-each loop would throw ConcurrentModificationException.
                            // Unchecked rows are summed in the same pass to give the new total.
                            Iterator<GoodInfo.DataBean> iterator = installActivity.selectedGoods.iterator();
                            int totalNum = 0;
                            while (iterator.hasNext()) {
                                GoodInfo.DataBean bean = iterator.next();
                                if (bean.isChecked) {
                                    iterator.remove();
                                } else {
                                    totalNum += bean.num;
                                }
                            }
                            totalCount = totalNum;
                            totalText.setText(String.format("合计：%d件商品", totalNum));
                            // The adapter keeps its own item list, so it is emptied and refilled
                            // from the trimmed selectedGoods before redrawing.
                            adapter.clearItems();
                            adapter.addItems(installActivity.selectedGoods);
                            adapter.notifyDataSetChanged();
                            // 42 dp more than the initial call is allowed for the header, since
                            // edit mode is still on and shows the check-all row and the delete
                            // button.
                            setDialogHeight(42);
                            // With every row deleted, the total is 0 and the cart closes itself.
                            if (totalNum == 0) {
                                dismiss();
                                listener.onEmpty();
                            }
                        }

                        @Override
                        public void onCancel(ConfirmDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }
        }
    }

    /**
     * Rows read editMode in bindViewHolder(), so the adapter must redraw to swap the count label for the
     * +/- controls and checkbox.
     */
    private void refreshEditMode() {
        if (editMode) {
            checkAllLayout.setVisibility(View.VISIBLE);
            editButton.setText("完成");
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            checkAllLayout.setVisibility(View.GONE);
            editButton.setText("编辑");
            deleteButton.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_cart;
    }

    @Override
    protected void initView(View view) {
        listView = (ListView) view.findViewById(R.id.lv);
        totalText = (TextView) view.findViewById(R.id.tv_productNum);
        checkAllBox = (CheckBox) view.findViewById(R.id.checkBox);
        editButton = (TextView) view.findViewById(R.id.tv_edit);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        checkAllLayout = (RelativeLayout) view.findViewById(R.id.rl_checkAll);
        dialogLayout = (RelativeLayout) view.findViewById(R.id.rl_dialog);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_dialog);
        deleteButton = (TextView) view.findViewById(R.id.tv_delete);

        editButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // Starts from the field's initial 0. initView is expected to run once per dialog, or the
        // total would double.
        for (GoodInfo.DataBean bean : installActivity.selectedGoods) {
            totalCount += bean.num;
        }
        totalText.setText(String.format("合计：%d件商品", totalCount));
        initAdapter();
        listView.setAdapter(adapter);
        // The check-all box overwrites isChecked on every bean. Rows pick the new state up on
        // redraw because bindViewHolder sets each checkbox from its bean.
        checkAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (GoodInfo.DataBean bean : installActivity.selectedGoods) {
                    bean.isChecked = isChecked;
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Deferred through the view's message queue so that the size is applied after initView has
        // returned and the layout is in place. No header allowance is added in normal mode.
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                setDialogHeight(0);
            }
        });
    }

    /**
     * Estimates the dialog height as 70 dp per row plus (85 + addition) dp of header, and caps it
     * at the screen height divided by 1.5. For example, if 70 dp is 210 px and 85 dp is 255 px,
     * five rows need 1305 px. On a 1920 px screen that exceeds 1280, so the height is fixed at
     * 1280 and the list scrolls. Below the cap, the layout wraps its content.
     */
    private void setDialogHeight(int addition) {
        int itemHeight = installActivity.selectedGoods.size() * DensityUtils.dp2px(context, 70.0F);
        int topHeight = 85 + addition;
        int measuredHeight = itemHeight + DensityUtils.dp2px(context, topHeight);
        int screenHeight = installActivity.getScreenHeight();
        Log.d("CartDialog", "screenHeight:" + screenHeight);
        Log.d("CartDialog", "measuredHeight:" + measuredHeight);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dialogLayout.getLayoutParams();
        if (measuredHeight > (screenHeight / 1.5)) {
            layoutParams.height = (int) (screenHeight / 1.5);
        } else {
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        dialogLayout.setLayoutParams(layoutParams);
    }

    private void initAdapter() {
        // Each bind also replaces the row's click and check listeners, so that they close over the
        // bean now shown rather than a recycled row's old one.
        adapter = new HolderListAdapter<GoodInfo.DataBean>(context, R.layout.item_lv_cart) {
            @Override
            protected void bindViewHolder(ViewHolder holder, final GoodInfo.DataBean bean) {
                final CheckBox checkBox = (CheckBox) holder.findView(R.id.checkBox);
                TextView goodName = (TextView) holder.findView(R.id.tv_goodname);
                TextView goodDes = (TextView) holder.findView(R.id.tv_gooddes);
                final TextView add = (TextView) holder.findView(R.id.tv_add);
                final TextView minus = (TextView) holder.findView(R.id.tv_minus);
                LinearLayout changeNumLayout = (LinearLayout) holder.findView(R.id.ll_changeNum);
                TextView num = (TextView) holder.findView(R.id.tv_num);
                final TextView numEdit = (TextView) holder.findView(R.id.tv_num_edit);
                // Edit mode swaps the read-only "x n" label for the +/- controls and shows the
                // checkbox.
                if (editMode) {
                    changeNumLayout.setVisibility(View.VISIBLE);
                    num.setVisibility(View.GONE);
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    changeNumLayout.setVisibility(View.GONE);
                    num.setVisibility(View.VISIBLE);
                    checkBox.setVisibility(View.GONE);
                }
                // A recycled row still carries the listener of the bean it showed before, which
                // setChecked would fire; it is dropped first.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(bean.isChecked);
                numEdit.setText(bean.num + "");
                goodName.setText(bean.goodName);
                goodDes.setText(bean.goodDescription);
                num.setText(String.format("x%d", bean.num));

                // Ticking one row changes only that bean. It does not update the check-all box.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        bean.isChecked = isChecked;
                    }
                });

                // A row holding a single item cannot be decreased, so minus is disabled at num 1.
                if (bean.num > 1) {
                    minus.setEnabled(true);
                } else {
                    minus.setEnabled(false);
                }

                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The limit applies to the cart total, not to one row. goodsNumberMax must
                        // parse as an int, or parseInt throws. With max 5 and a total of 5, the
                        // increment gives 6, which is set back to 5 and the toast is shown,
                        // leaving bean.num unchanged.
                        totalCount++;
                        int max = Integer.parseInt(installActivity.goodsNumberMax);
                        if (totalCount > max) {
                            totalCount = max;
                            ToastUtils.showMessage(String.format("商品数量不能超过%d件哦", max));
                        } else {
                            minus.setEnabled(true);
                            int number = ++bean.num;
                            numEdit.setText(number + "");
                            totalText.setText(String.format("合计：%d件商品", totalCount));
                        }
                    }
                });

                minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The total never drops below 1 here, and bean.num never drops below 1.
                        // The total only falls alongside a row that is above 1, because minus is
                        // disabled otherwise.
                        if (totalCount > 1) {
                            totalCount--;
                        }
                        if (bean.num > 1) {
                            int number = --bean.num;
                            numEdit.setText(number + "");
                        }
                        totalText.setText(String.format("合计：%d件商品", totalCount));

                        // Disables the button as soon as this row reaches one item, matching the
                        // rule applied on bind.
                        if (bean.num == 1) {
                            minus.setEnabled(false);
                        }

                        if (totalCount == 0) {
                            dismiss();
                            listener.onEmpty();
                        }
                    }
                });
            }
        };
        // Fills the adapter once from the activity's list. Later refreshes go through clearItems
        // and addItems.
        adapter.addItems(installActivity.selectedGoods);
    }

    /**
     * Implemented by the caller. It is invoked on each self-dismiss path listed above, not only
     * when the cart has no goods left.
     */
    public interface OnCartEmptyListener {
        void onEmpty();
    }
}
