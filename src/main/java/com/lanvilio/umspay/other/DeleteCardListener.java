package com.lanvilio.umspay.other;

import com.lanvilio.umspay.banklist.adpater.UmsBankListActivity;

// 绑卡已达上限时的"确定": 同样关闭对话框并显示刷新后的列表
public class DeleteCardListener extends BackToListListener {

	public DeleteCardListener(UmsBankListActivity activity) {
		super(activity);
	}
}
