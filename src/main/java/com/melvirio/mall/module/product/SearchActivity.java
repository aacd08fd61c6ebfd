/*
 * Shows a search screen with a free-text box, a row of hot keywords fetched from the store
 * service, and a list of locally saved past searches. Every route that starts a search ends in
 * startSearchList, which records the keyword in history and opens SearchResultActivity with the
 * keyword and a keyword id. The clear icon's visibility doubles as the "box is not empty" flag:
 * the text watcher keeps it in step, and search() and onKey read it instead of the text. loadData
 * builds the history list and requests hot keywords, and onResume reloads history so keys added on
 * the way out show up on return.
 */
package com.melvirio.mall.module.product;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.SearchHistoryManager;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.SearchKey;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.DisplayUtil;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.view.FlowLayout;
import com.melvirio.xquick.XView;

import java.util.List;

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnKeyListener {
	@XView(R.id.search_back)
	private ImageView mImageBack;
	@XView(R.id.search_edit_right)
	private ImageView mImageClose;
	@XView(R.id.search_query)
	private TextView mTextQuery;
	@XView(R.id.search_edit_text)
	private EditText mEditSearch;
	@XView(R.id.search_hot_list)
	private FlowLayout mLayoutHot;
	@XView(R.id.search_history_list)
	private ListView mListSearchHistory;
	/**
	 * Created in loadData; until then it is null, which is why onResume checks it before
	 * refreshing.
	 */
	private SearchHistoryAdapter mHistoryAdapter;
	@Override
	protected int getContentViewID() {
		return R.layout.search;
	}

	@Override
	protected boolean isShowHead() {
		return false;
	}

	@Override
	protected void initView() {
		isDialogLoadView = true;
		// The box starts empty, so the clear icon starts disabled and hidden; search() depends on
		// this starting state to reject an empty query before anything is typed.
		mImageClose.setEnabled(false);
		mImageClose.setVisibility(View.INVISIBLE);
	}
	@Override
	protected void bindEvent() {
		mImageBack.setOnClickListener(this);
		mImageClose.setOnClickListener(this);
		mTextQuery.setOnClickListener(this);
		mListSearchHistory.setOnItemClickListener(this);
		
		mEditSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A visible icon means non-empty text: typing "a" shows it, and deleting back to
				// an empty box hides it again.
				if (s.length() == 0) {
					mImageClose.setEnabled(false);
					mImageClose.setVisibility(View.INVISIBLE);
				} else {
					mImageClose.setEnabled(true);
					mImageClose.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		mEditSearch.setOnKeyListener(this);
		super.bindEvent();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back:
			onClickLeft();
			break;
		case R.id.search_query:
			search();
			break;
		case R.id.search_edit_right:
			mEditSearch.setText("");
			break;
		default:
			// Hot-keyword chips built in showHotKey carry their SearchKey as tag and use this
			// activity as listener, so their clicks land here; the class-name comparison accepts
			// only exact SearchKey tags, not subclasses.
			Object obj = v.getTag();
			if (obj != null && obj.getClass().getName().equals(SearchKey.class.getName())) {
				SearchKey key = (SearchKey) obj;
				startSearchList(key.getKey(), key.getId());
			} else {
				super.onClick(v);
			}
			break;
		}
		
	}
	/**
	 * 搜索
	 */
	private void search() {
		// Emptiness is read from the clear icon rather than the text, relying on the text watcher
		// having run for the current contents.
		if (mImageClose.getVisibility() != View.VISIBLE){
			MyToast.show(this, R.string.search_edit_info);
		} else {
			// Typed queries always carry keyword id 0; only hot-keyword chips pass their own id.
			startSearchList(mEditSearch.getText().toString(), 0);
		}
	}
	@Override
	protected void loadData() {
		List<SearchKey> historyList = SearchHistoryManager.queryAll(this);
		mHistoryAdapter = new SearchHistoryAdapter(this, historyList);
		mListSearchHistory.setAdapter(mHistoryAdapter);
		
		// The reply is handled in httpCallBack, where case 0 reads it as a list of SearchKey for
		// the hot-keyword row.
		RemoteClient.getInstance().getStoreService().getKeyWord(httpCallback);
	}
	
	@Override
	protected void onResume() {
		// Skips the refresh while loadData has not yet built the adapter.
		if (mHistoryAdapter != null) {
			List<SearchKey> historyList = SearchHistoryManager.queryAll(this);
			mHistoryAdapter.setData(historyList);
		}
		super.onResume();
	}
	@Override
	protected void httpCallBack(int what, Object obj, Bundle data) {
		switch (what) {
		case 0:
			DataResult<List<SearchKey>> result = (DataResult<List<SearchKey>>) obj;
			showHotKey(result.getData());
			break;
		}
	}

	private void showHotKey(List<SearchKey> data) {
		// The reply can arrive after the screen is destroyed; in that case no views are touched.
		if (isDestroy){
			return;
		}
		// Old chips are removed before the null check, so a null list leaves the row empty rather
		// than stale.
		mLayoutHot.removeAllViews();
		if (data == null){
			return;
		}
		// Sizes are converted from dp to pixels for the screen density: chips are 30dp tall with
		// 10dp side margins and 15dp inner padding.
		int tagHeight = DisplayUtil.dip2px(this, 30);
		int margin = DisplayUtil.dip2px(this, 10);
		int padding = DisplayUtil.dip2px(this, 15);
		for (SearchKey item : data) {
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tagHeight);
			lp.setMargins(margin, 0, margin, 0);
			TextView tv = new TextView(this);
			tv.setPadding(padding, 0, padding, 0);
			tv.setTextColor(ContextCompat.getColor(this, R.color.content_sub));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			// Three spaces on each side widen the chip beyond its padding.
			tv.setText("   " + item.getKey() + "   ");
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setLines(1);
			// The tag is what onClick's default branch checks to recognise a chip and start its
			// search.
			tv.setTag(item);
			tv.setOnClickListener(this);
			tv.setBackgroundResource(R.drawable.corners_item_white);
			mLayoutHot.addView(tv, lp);
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getAdapter().getItem(position);
		if (obj != null) {
			SearchKey key = (SearchKey) obj;
			// History rows pass id 0, the same as a typed query, even though the SearchKey has its
			// own id.
			startSearchList(key.getKey(), 0);
		}
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// only react once per key press, not on both down and up
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Same visible-icon check as search(); the soft keyboard is hidden before the result
			// screen opens.
			if (mImageClose.getVisibility() == View.VISIBLE){
				InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				search();
			} else {
				MyToast.show(this, R.string.search_edit_info);
			}
		}
		// Returning false lets the EditText still process the key itself.
		return false;
	}
	private void startSearchList(String keyword, int keywordId){
		Bundle bundle = new Bundle();
		// These keys must match the ones SearchResultActivity reads from its extras in initView.
		bundle.putString("keyword", keyword);
		bundle.putInt("keywordId", keywordId);
		// Every search started from this screen is saved to history first, including re-chosen
		// history rows and hot keywords.
		SearchHistoryManager.addKey(this, keyword);
		ActivityUtil.startActivity(this, SearchResultActivity.class, bundle);
	}
}
