/*
 * Shows the user's bank cards as a list built from UmsResponseHandler.cardDetails, and switches
 * the same screen to an add-card form when the title-bar add button is pressed. The form checks
 * the card number and, when those rows are visible, the name and ID number. It then starts a
 * PanSubmitTask with this activity as payCallback, and onDone later shows a result dialog.
 * Pressing back from the form returns to the list, and each back press rebuilds the list from
 * cardDetails. A limit of 10 cards decides whether the add button is shown and which dialog
 * buttons appear.
 */
package com.lanvilio.umspay.banklist.adpater;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.other.BackToListListener;
import com.lanvilio.umspay.other.BankCardTextWatcher;
import com.lanvilio.umspay.other.BankListCallback;
import com.lanvilio.umspay.other.CardListCallback;
import com.lanvilio.umspay.other.CardListItemView;
import com.lanvilio.umspay.other.SessionStore;
import com.lanvilio.umspay.other.ClearButtonListener;
import com.lanvilio.umspay.other.DeleteCardListener;
import com.lanvilio.umspay.other.PanSubmitTask;
import com.lanvilio.umspay.other.SessionData;
import com.lanvilio.umspay.other.UmsResponseHandler;
import com.lanvilio.umspay.other.ViewClickListener;
import com.lanvilio.umspay.util.Utils;

/**
 * 银行卡管理
 */
public class UmsBankListActivity extends Activity implements OnClickListener,
		CardListCallback, ViewClickListener, BankListCallback {

	/**
	 * The list panel and the add-card panel share one screen; onClick, onBackPressed and
	 * populateCardList switch between them so that only one is visible at a time.
	 */
	private LinearLayout cardListLayout, addCardLayout;
	private ImageView logoImage;
	private Button backButton, addButton, submitButton;
	private TextView titleText;
	private EditText cardNumberEdit, idNumberEdit, nameEdit;
	/**
	 * Stays null until onDone first runs; each later onDone call replaces it with a new Dialog.
	 */
	public Dialog dialog = null;
	private RelativeLayout idNumberRow, nameRow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must be called before setContentView, otherwise Android throws when
		// the title feature is requested after the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Layouts, ids, drawables and styles are looked up by name through Utils.getResourceId
		// within Utils.rPackageName, not through generated R constants.
		setContentView(Utils.getResourceId(Utils.rPackageName, "layout","umspay_banklist"));

		// Publishes this activity in the shared static AppState fields so other classes can reach
		// the current screen and context.
		AppState.currentActivity = this;
		AppState.appContext = this;

		RelativeLayout titleBar = (RelativeLayout) this.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "re_main_log"));
		backButton = (Button) titleBar.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "btn_back"));
		titleText = (TextView) titleBar.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "top_title"));
		logoImage = (ImageView) titleBar.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "ig_main_log1"));
		addButton = (Button) titleBar.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "btn_home"));
		addButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		titleText.setVisibility(View.VISIBLE);
		titleText.setText("银行卡管理");
		logoImage.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		addButton.setBackgroundResource(Utils.getResourceId(Utils.rPackageName, "drawable",  "umspay_btn_add_card"));
		addButton.setText("添加");

		cardListLayout = (LinearLayout) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "list_Layout"));
		addCardLayout = (LinearLayout) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "re_addcardtwo"));
		submitButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "ig_btn_icon12"));
		submitButton.setOnClickListener(this);

		idNumberRow = (RelativeLayout) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "re_et_add_shenf"));
		nameRow = (RelativeLayout) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "re_et_add_xingm"));
		idNumberEdit = (EditText) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "et_add_shenf"));
		nameEdit = (EditText) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "et_add_xingm"));
		cardNumberEdit = (EditText) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "et_add_card"));
		cardNumberEdit.addTextChangedListener(new BankCardTextWatcher(this));

		// The add button is offered only while fewer than 10 cards are bound.
		int listSize = UmsResponseHandler.cardDetails.size();

		if (listSize < 10)
			addButton.setVisibility(View.VISIBLE);
		else {
			addButton.setVisibility(View.GONE);
		}
		// Each row gets a random key from Utils.randomDigits, and selectCard uses that key to find
		// the row. The row's index must match its position in cardDetails, which holds because
		// rows are added in list order.
		for (int i = 0; i < listSize; i++) {
			CardListItemView cardListItem = new CardListItemView(this);
			cardListItem.cardNo = Utils.randomDigits();
			cardListLayout.addView(cardListItem);
			cardListItem.callback = this;
			String accountNo = UmsResponseHandler.cardDetails.get(i)
					.getAccountNo();
			String cardType = UmsResponseHandler.cardDetails.get(i).getCardType();
			String bankName = UmsResponseHandler.cardDetails.get(i)
					.getBankName();
			// Masks the account as its first 6 characters, 8 asterisks and its last 2 characters,
			// so "6222021234567890123" becomes "622202********23". An account number shorter than
			// 6 characters makes substring throw.
			cardListItem.bind(accountNo.substring(0, 6) + "********"
					+ accountNo.substring(accountNo.length() - 2,
							accountNo.length()), cardType, bankName);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reassigns the shared AppState fields each time the activity returns to the foreground,
		// so they name this activity again.
		AppState.currentActivity = this;
		AppState.appContext = this;
	}

	@Override
	public void onClick(View v) {
		// Add button: clears the card field, retitles the screen and shows the form in place of
		// the list.
		if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "btn_home")) {//右上角直接编辑银行卡
			cardNumberEdit.setText("");
			titleText.setText("银行卡添加");

			// With no ID number in the login info, the name and ID fields start empty, editable
			// and visible. Otherwise they are filled from the login, locked and hidden, and that
			// hiding later turns off their validation.
			if (SessionData.loginInfo.getIdNo() == null
					|| SessionData.loginInfo.getIdNo().equals("")) {
				idNumberEdit.setText("");
				nameEdit.setText("");
				idNumberEdit.setEnabled(true);
				nameEdit.setEnabled(true);
				idNumberRow.setVisibility(View.VISIBLE);
				nameRow.setVisibility(View.VISIBLE);
			} else {
				idNumberEdit.setText(SessionData.loginInfo.getIdNo());
				nameEdit.setText(SessionData.loginInfo.getRealName());
				idNumberEdit.setEnabled(false);
				nameEdit.setEnabled(false);
				idNumberRow.setVisibility(View.GONE);
				nameRow.setVisibility(View.GONE);
			}

			addButton.setVisibility(View.GONE);
			cardListLayout.setVisibility(View.GONE);
			addCardLayout.setVisibility(View.VISIBLE);
		} else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "ig_btn_icon12")) {//确认绑定
			String idNumber = idNumberEdit.getText().toString();
			String name = nameEdit.getText().toString();
			// Spaces are stripped before the length check, so "6222 0212 3456 789" counts as 15
			// characters and passes.
			String cardNumber = cardNumberEdit.getText().toString()
					.replace(" ", "");

			// 如果输入内容为空
			if ("".equals(cardNumber)) {
				Toast.makeText(this, "请输入您的银行卡号", Toast.LENGTH_SHORT).show();
				return;
			} else if (cardNumber.length() < 15) {
				Toast.makeText(this, "银行卡号格式有误", Toast.LENGTH_SHORT).show();
				return;
			}

			// 如果姓名身份证号码存在，则验证这两项
			if (nameEdit.isShown()) {
				if ("".equals(name)) {
					Toast.makeText(this, "请输入您的真实姓名", Toast.LENGTH_SHORT)
							.show();
					return;
				} else {
					if (!MainActivity.isChineseName(name)) {
						Toast.makeText(this, "您输入的真实姓名格式有误",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}

				if ("".equals(idNumber)) {
					Toast.makeText(this, "请输入您的身份证号码", Toast.LENGTH_SHORT)
							.show();
					return;
				} else {
					if (!MainActivity.isValidIdCard(idNumber)) {
						Toast.makeText(this, "您所输入的身份证号码格式有误",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}

			// name and idNumber are sent in both cases, either as typed or as filled in from the
			// login info.
			PanSubmitTask panSubmit = new PanSubmitTask(cardNumber, "",
					true, name, idNumber);
			// Setting payCallback to this activity routes the task's result back here. execute is
			// given an empty Integer array, so the task starts with no parameters.
			panSubmit.payCallback = this;
			panSubmit.execute(new Integer[0]);
		} else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "btn_back")) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {

		// When the form is open, back returns to the list and hides the soft keyboard for each of
		// the three fields, and the activity stays open.
		if (addCardLayout.isShown()) {
			addButton.setVisibility(View.VISIBLE);
			cardListLayout.setVisibility(View.VISIBLE);
			addCardLayout.setVisibility(View.GONE);
			titleText.setText("银行卡管理");
			InputMethodManager imManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imManager.hideSoftInputFromWindow(cardNumberEdit.getWindowToken(),
					0);
			imManager.hideSoftInputFromWindow(idNumberEdit.getWindowToken(), 0);
			imManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);

		} else {
			// 进行堆栈弹出
			if (AppState.activityStack.size() > 0) {				
				super.onBackPressed();
			} else {// 如果堆栈中没有activity，则直接退出
				super.onBackPressed();
			}
		}
		// Runs after either branch, so the list is rebuilt even when the activity is finishing.
		populateCardList();
	}

	@Override
	public void selectCard(String cardNo) {
		// Finds the row whose random key matches, stores its index in SessionStore.position, and
		// asks that row to confirm unbinding the cardDetails entry at the same index.
		if (cardListLayout == null || cardListLayout.getChildCount() <= 0)
			return;
		int cardCount = cardListLayout.getChildCount();
		for (int i = 0; i < cardCount; i++) {
			CardListItemView cardView = (CardListItemView) cardListLayout
					.getChildAt(i);
			if (cardView.cardNo.equals(cardNo)) {
				SessionStore.position = i;
				String accountNo = UmsResponseHandler.cardDetails.get(i)
						.getAccountNo();
				cardView.confirmUnbind(accountNo);
				break;
			}

		}

	}
	@Override
	public void onDone() {
		// Builds the dialog shown after a successful bind. Under 10 cards it offers
		// continue-adding and back-to-list buttons; at 10 or more it offers one button handled by
		// DeleteCardListener.
		dialog = new Dialog(this, Utils.getResourceId(Utils.rPackageName, "style", "umspay_mydialog"));
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_yn"), null);
		dialog.setContentView(layout);

		Button continueButton = (Button) layout.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "bt_yes"));
		Button backToListButton = (Button) layout.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "bt_no1"));
		Button okButton = (Button) layout.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "bt_no2"));
		TextView tishi = (TextView) layout.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tv_tishi"));
		LinearLayout doubleButtonLayout = (LinearLayout) layout.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "shuang"));
		RelativeLayout singleButtonLayout = (RelativeLayout) layout.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "dan"));

		tishi.setText("银行卡绑定成功");
		if (UmsResponseHandler.cardDetails.size() < 10) {
			singleButtonLayout.setVisibility(View.GONE);
			doubleButtonLayout.setVisibility(View.VISIBLE);

			continueButton.setText("继续添加");
			backToListButton.setText("返回列表");
			continueButton.setOnClickListener(new ClearButtonListener(this));
			backToListButton.setOnClickListener(new BackToListListener(this));

		} else {
			doubleButtonLayout.setVisibility(View.GONE);
			singleButtonLayout.setVisibility(View.VISIBLE);
			okButton.setOnClickListener(new DeleteCardListener(this));
		}
		dialog.show();

	}

	@Override
	public void onCardRemoved(View v) {
		// Only the view is removed here; cardDetails is read, not changed, to decide whether the
		// add button is shown again.
		cardListLayout.removeView(v);
		if (UmsResponseHandler.cardDetails.size() < 10)
			addButton.setVisibility(View.VISIBLE);
		else {
			addButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears and rebuilds every row from cardDetails with fresh random keys, and always returns
	 * the screen to the list panel.
	 */
	private void populateCardList() {
		cardListLayout.setVisibility(View.VISIBLE);
		addCardLayout.setVisibility(View.GONE);
		cardListLayout.removeAllViews();
		int listSize = UmsResponseHandler.cardDetails.size();
		if (listSize < 10) {
			addButton.setVisibility(View.VISIBLE);
		} else {
			addButton.setVisibility(View.GONE);
		}

		for (int i = 0; i < listSize; i++) {
			CardListItemView cardListItem = new CardListItemView(this);
			cardListItem.cardNo = Utils.randomDigits();
			cardListLayout.addView(cardListItem);
			cardListItem.callback = this;
			String accountNo = UmsResponseHandler.cardDetails.get(i)
					.getAccountNo();
			String cardType = UmsResponseHandler.cardDetails.get(i).getCardType();
			String bankName = UmsResponseHandler.cardDetails.get(i)
					.getBankName();
			cardListItem.bind(accountNo.substring(0, 6) + "********"
					+ accountNo.substring(accountNo.length() - 2,
							accountNo.length()), cardType, bankName);
		}

	}

	/**
	 * These static accessors let other classes reach the form rows and the card field of a given
	 * instance.
	 */
	public static RelativeLayout getIdNumberRow(UmsBankListActivity payActivity) {
		return payActivity.idNumberRow;
	}

	public static RelativeLayout getNameRow(UmsBankListActivity payActivity) {
		return payActivity.nameRow;
	}

	public static EditText getCardNumberEdit(UmsBankListActivity payActivity) {
		return payActivity.cardNumberEdit;
	}

	/**
	 * Lets other classes rebuild the list of a given instance, which calls the private
	 * populateCardList.
	 */
	public static void refreshCardList(UmsBankListActivity payActivity) {
		payActivity.populateCardList();
	}

}
