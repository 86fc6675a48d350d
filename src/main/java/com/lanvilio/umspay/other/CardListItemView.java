/*
 * Builds one row of a bank-card list from a layout looked up by name through Utils.getResourceId.
 * The row holds two text fields, a bank logo and a button. bind fills the row with the masked card
 * number, a card-type label chosen from a type code, and a logo picked by searching the bank name
 * for known substrings. Clicking the button reports cardNo to the public callback. confirmUnbind
 * stores the card number and this row in SessionStore and raises the unbind confirmation that
 * ConfirmDialog acts on.
 */
package com.lanvilio.umspay.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.umspay.util.Utils;

public class CardListItemView extends RelativeLayout implements View.OnClickListener {

	/**
	 * tv_list_one shows the card number and tv_list_two shows the card-type label.
	 */
	private TextView tv_list_one,tv_list_two;
	private ImageButton jc_img_btn;
	private ImageView img_logo;
	/**
	 * Receives selectCard when the button is clicked; onClick calls it without a null check, so it
	 * must be assigned before the row can be clicked.
	 */
	public CardListCallback callback;
	/**
	 * Value handed to callback.selectCard; bind does not set it, so the owner of the row has to
	 * assign it separately.
	 */
	public String cardNo;

	public CardListItemView(Context context) {
		super(context);
		initView(context);
	}

	
	/**
	 * The layout and every view id are resolved by name at run time, so renaming a resource in the
	 * layout files is not caught by the compiler.
	 */
	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(Utils.getResourceId(Utils.rPackageName,"layout","umspay_food_dollar_list_view"),null);
		
        tv_list_one = (TextView)view.findViewById(Utils.getResourceId(Utils.rPackageName,"id","tv_list_one"));
		tv_list_two = (TextView)view.findViewById(Utils.getResourceId(Utils.rPackageName,"id","tv_list_two"));
		img_logo = (ImageView)view.findViewById(Utils.getResourceId(Utils.rPackageName,"id","image"));
		jc_img_btn = (ImageButton)view.findViewById(Utils.getResourceId(Utils.rPackageName,"id","jiechu"));
		// This button is the only view registered with the row as its listener, so onClick fires
		// for it alone.
		jc_img_btn.setOnClickListener(this);
        // The re_list layout becomes this row's child, sized to wrap its content.
        RelativeLayout lay = (RelativeLayout)view.findViewById(Utils.getResourceId(Utils.rPackageName,"id","re_list"));
        this.addView(lay,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));		
	}

	public void bind(String maskedCardNo, String card_type, String openBankName) {
        tv_list_one.setText(maskedCardNo);

        // A missing type code is treated as "01", so it shows the same label as an explicit 01.
        if(card_type == null ){
			card_type="01";
		}
        // The placeholder name contains none of the bank substrings tested below, so a null bank
        // name ends at the default logo.
        if(openBankName == null ){
			openBankName="我是其他";
		}
		
      // Only "01" and "02" have their own labels; any other code, such as "03" or an empty string,
      // gets the third label.
      if("01".equals(card_type)){
    	  tv_list_two.setText("借记卡");
      }else if("02".equals(card_type)){
    	  tv_list_two.setText("信用卡");
      }else{
    	  tv_list_two.setText("储值卡");;
      }
      
		// Tests run top to bottom and stop at the first substring found, so a name containing two
		// keys gets the earlier key's logo, and a name with none gets the default.
		if (openBankName.indexOf("东亚") != -1) {
			img_logo.setBackgroundResource(Utils.getResourceId (Utils.rPackageName,"drawable","umspay_bj_card_list_logo_dy"));
		
		}else if (openBankName.indexOf("光大") != -1){
			img_logo.setBackgroundResource(Utils.getResourceId (Utils.rPackageName,"drawable","umspay_bj_card_list_logo_gd"));
		
		}else if (openBankName.indexOf("工商") != -1){
			img_logo.setBackgroundResource(Utils.getResourceId (Utils.rPackageName,"drawable","umspay_bj_card_list_logo_gs"));
		
		}else if (openBankName.indexOf("恒丰") != -1){
			img_logo.setBackgroundResource(Utils.getResourceId (Utils.rPackageName,"drawable","umspay_bj_card_list_logo_hf"));
		
		}else if (openBankName.indexOf("花旗") != -1){
			img_logo.setBackgroundResource(Utils.getResourceId (Utils.rPackageName,"drawable","umspay_bj_card_list_logo_hq"));
		
		}else if (openBankName.indexOf("华夏") != -1){
			img_logo.setBackgroundResource(Utils.getResourceId (Utils.rPackageName,"drawable","umspay_bj_card_list_logo_hx"));
		
		}else if (openBankName.indexOf("建设") != -1){
			img_logo.setBackgroundResource(Utils.getResourceId (Utils.rPackageName,"drawable","umspay_bj_card_list_logo_js"));
		
		}else if (openBankName.indexOf("交通") != -1){
			img_logo.setBackgroundResource(Utils.getResourceId (Utils.rPackageName,"drawable","umspay_bj_card_list_logo_jt"));
		
		}else if (openBankName.indexOf("民生") != -1){
			img_logo.setBackgroundResource(Utils.getResourceId (Utils.rPackageName,"drawable","umspay_bj_card_list_logo_ms"));
		
		}else if (openBankName.indexOf("农业") != -1){
			img_logo.setBackgroundResource(Utils.getResourceId (Utils.rPackageName,"drawable","umspay_bj_card_list_logo_ny"));
		
		}else if (openBankName.indexOf("平安") != -1){
			img_logo.setBackgroundResource(Utils.getResourceId (Utils.rPackageName,"drawable","umspay_bj_card_list_logo_pa"));
		}else if (openBankName.indexOf("浦发") != -1 || openBankName.indexOf("浦东发展") != -1){
			img_logo.setBackgroundResource(Utils.getResourceId (Utils.rPackageName,"drawable","umspay_bj_card_list_logo_pf"));		
		}else if (openBankName.indexOf("深圳发展") != -1){
				img_logo.setBackgroundResource(Utils.getResourceId (Utils.rPackageName,"drawable","umspay_bj_card_list_logo_sf"));
		}else if (openBankName.indexOf("上海银行") != -1){
				img_logo.setBackgroundResource(Utils.getResourceId (Utils.rPackageName,"drawable","umspay_bj_card_list_logo_sh"));
		}else if (openBankName.indexOf("兴业") != -1){
				img_logo.setBackgroundResource(Utils.getResourceId (Utils.rPackageName,"drawable","umspay_bj_card_list_logo_xy"));
		}else if (openBankName.indexOf("邮政") != -1){
				img_logo.setBackgroundResource(Utils.getResourceId (Utils.rPackageName,"drawable","umspay_bj_card_list_logo_yz"));
		}else if (openBankName.indexOf("渣打") != -1){
				img_logo.setBackgroundResource(Utils.getResourceId (Utils.rPackageName,"drawable","umspay_bj_card_list_logo_zd"));
		}else if (openBankName.indexOf("中国银行") != -1){
				img_logo.setBackgroundResource(Utils.getResourceId (Utils.rPackageName,"drawable","umspay_bj_card_list_logo_zg"));
		}else if (openBankName.indexOf("招商") != -1){
				img_logo.setBackgroundResource(Utils.getResourceId (Utils.rPackageName,"drawable","umspay_bj_card_list_logo_zs"));
		}else if (openBankName.indexOf("中信") != -1){
				img_logo.setBackgroundResource(Utils.getResourceId (Utils.rPackageName,"drawable","umspay_bj_card_list_logo_zx"));
		}else if ((openBankName.indexOf("广东发展") != -1)||(openBankName.indexOf("广发") != -1)){
				img_logo.setBackgroundResource(Utils.getResourceId (Utils.rPackageName,"drawable","umspay_bj_card_list_logo_gf"));
		}else{
			img_logo.setBackgroundResource(Utils.getResourceId (Utils.rPackageName,"drawable","umspay_bj_card_list_logo_default"));
		}	
	}

	/**
	 * The card number and this row are stored in shared static fields because ConfirmDialog's yes
	 * handler reads them back, together with SessionStore.position, to start the unbind request. A
	 * second call before the dialog is answered overwrites them. ConfirmDialog matches the
	 * "CustomRelayout" action string to choose that path.
	 */
	public void confirmUnbind(String cardNumber) {
		SessionStore.cardNo = cardNumber;
		SessionStore.cardItem = this;
		AppState.showDialog(Utils.getResourceId (Utils.rPackageName,"layout","umspay_dialog"),"您确定解除绑定该银行卡吗？解绑后再次使用该卡支付时需重新绑定。",true,"CustomRelayout");
	}
	
	/**
	 * v is ignored because the button is the only view wired to this listener.
	 */
	public void onClick(View v){
		callback.selectCard(cardNo);

	}

}
