/*
 * Shows one help entry, taken from the HelpInfo passed under "helpInfo": its title goes in the
 * header and its description is rendered as HTML in a web view.
 */
package com.melvirio.mall.module.user;

import android.webkit.WebView;

import com.melvirio.mall.R;
import com.melvirio.mall.entity.HelpInfo;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.util.MyToast;
import com.melvirio.xquick.XView;

public class HelpDetailActivity extends BaseActivity {

	@XView(R.id.help_detail_text)
	private WebView mText;
	
	private HelpInfo currentHelp = null;

	@Override
	protected int getContentViewID() {
		return R.layout.help_detail;
	}
	
	@Override
	protected void initView() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			currentHelp = (HelpInfo)getIntent().getExtras().getSerializable("helpInfo");
			// If the extras lack that entry, a failure toast shows and the screen closes. With no
			// extras at all, the screen stays open and loadData draws nothing.
			if (currentHelp == null) {
				MyToast.show(this, R.string.request_data_failure);
				finish();
			}
		}
	}
	
	@Override
	protected void loadData() {
		if (currentHelp == null) return;
		getHeadTitle().setText(currentHelp.getTitle());
		mText.loadDataWithBaseURL(null, currentHelp.getDesc(), "text/html", "utf-8", null);
	}
}
