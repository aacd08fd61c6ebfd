/*
 * Creates or edits a delivery address, and can also delete an existing one. An "addressId" extra
 * above zero puts the screen in edit mode. In that mode, loadData fetches the address, loadHandler
 * fills the form through showAddress, and a delete action appears in the header. Tapping the
 * address field starts SelectAddressActivity for a result, and the PoiItem it returns supplies the
 * coordinates and region codes; if nothing is picked, a loaded address keeps its own. saveAddress
 * validates the form, builds an AddressBase and sends it, and httpCallBack stores the saved
 * address locally as the default before either entering its store or closing the screen.
 */
package com.melvirio.mall.module.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.melvirio.mall.R;
import com.melvirio.mall.common.LocalStoreManager;
import com.melvirio.mall.common.MallApplication;
import com.melvirio.mall.entity.Address;
import com.melvirio.mall.entity.AddressBase;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.SaveResultAddress;
import com.melvirio.mall.entity.StoreInfo;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.MainAction;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.mall.view.MessageDialog;
import com.melvirio.xquick.XView;

@SuppressLint("HandlerLeak")
public class SaveAddressActivity extends BaseActivity{
	
	/**
	 * Request code for the location picker; onActivityResult accepts a PoiItem only when it comes
	 * back under this code.
	 */
	public final static int SELECT_ADDRESS = 1;


	@XView(R.id.save_address_consignee)
	private EditText mEditConsignee;

	@XView(R.id.save_address_cphone)
	private EditText mEditPhone;

	@XView(R.id.save_address_consignee_address)
	private TextView mTextAddress;
	
	@XView(R.id.save_address_doorplate_number)
	private EditText mEditDoorplate;
	
	@XView(R.id.save_address_is_default)
	private CheckBox mIsDefault;


	@XView(R.id.save_address_save)
	private TextView mTextSave;
	
	/**
	 * Location picked during this visit; when set, it overrides the loaded address's coordinates
	 * and region codes on save.
	 */
	private PoiItem currentPoiItem;
	
	/**
	 * Address loaded in edit mode; its coordinates and region codes are reused when no new
	 * location has been picked.
	 */
	private Address currentAddress;
	
	/**
	 * Zero, which is also the value when no extra is given, means a new address; a positive value
	 * is the id used to load, delete and save in edit mode.
	 */
	private int addressId;
	private AddressBase currentEditAddress;
	
	@Override
	protected int getContentViewID() {
		return R.layout.save_address;
	}
	@Override
	protected void initView() {
		getHeadTitle().setText(R.string.eidt_address);
		if(getIntent().getExtras()!=null){
			addressId = getIntent().getExtras().getInt("addressId",0);
		}
	}
	@Override
	protected void bindEvent() {
		mTextAddress.setOnClickListener(this);
		mTextSave.setOnClickListener(this);
	}
	
	@Override
	protected void loadData() {
		// For a new address nothing is fetched and the form starts empty.
		if(addressId>0) {
			super.loadData();
			RemoteClient.getInstance().getMemberService()
			.getAddressById(addressId, getToken(), getUniqueDeviceId(), loadHandler);
		} else {
			isDialogLoadView = true;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.save_address_consignee_address :
				showAddressSelect();
				break;
			case R.id.save_address_save :
				saveAddress();
				break;
			default :
				super.onClick(v);
				break;
		}
	}
	@Override
	protected void onClickRight() {
		// Delete is only offered for an existing address; for a new one this tap does nothing.
		if(addressId>0) {
			MessageDialog dialog = MessageDialog.from(this,"确认删除地址吗？",true);
			dialog.setOnMessageDialogListener(new MessageDialog.OnMessageDialogListener() {
				
				@Override
				public void onDialogResult(MessageDialog.MessageResult click) {
					// The RIGHT button of the dialog is taken as confirming the delete.
					if(click == MessageDialog.MessageResult.RIGHT) {
						// Calls super.loadData directly, because this class's own loadData
						// override would fetch the address again.
						SaveAddressActivity.super.loadData();
						RemoteClient.getInstance().getMemberService()
						.delAddress(addressId, getToken(), getUniqueDeviceId(), delHandler);
					}
				}
			});
			dialog.show();
		}
	}
	
	protected void showAddress(Address data) {
		mEditConsignee.setText(data.getName());
		mEditPhone.setText(data.getMobile());
		mTextAddress.setText(data.getAddress());
		mEditDoorplate.setText(data.getHouseNumber());
		// The default flag is an int where 1 means default; saveAddress writes it back as 1 or 0.
		mIsDefault.setChecked(data.isDefault()==1);
		currentAddress = data;
		// The delete action appears only after an address has loaded.
		getHeadRightText().setVisibility(View.VISIBLE);
		getHeadRightText().setText(R.string.delete);
		if(!isDialogLoadView) {
			isDialogLoadView = true;
		}
	}
	
	private void saveAddress() {
		
		// Checks run in form order and stop at the first failure, each with its own toast; only
		// the consignee is trimmed, so a name made only of spaces is rejected.
		String consignee = mEditConsignee.getText().toString().trim();
		
		if(StringUtil.isEmpty(consignee)) {
			MyToast.show(this,R.string.consignee_empty_msg);
			return;
		}
		
		String mobile = mEditPhone.getText().toString();
		
		if(StringUtil.isEmpty(mobile)) {
			MyToast.show(this,R.string.consignee_mobile_empty);
			return;
		}
		if(!StringUtil.isMobilePhone(mobile)) {
			MyToast.show(this,R.string.consignee_mobile_error);
			return;
		}
		
		// This text is set only from a picked location or a loaded address, so an empty value
		// means no location was chosen.
		if(StringUtil.isEmpty(mTextAddress.getText().toString())) {
			MyToast.show(this,R.string.consignee_address_empty_msg);
			return ;
		}
		
		
		String doorplate = mEditDoorplate.getText().toString();
		
		if(StringUtil.isEmpty(doorplate)) {
			MyToast.show(this,R.string.doorplate_empty_msg);
			return;
		}
		// Uses super.loadData rather than this class's override, which would start a fetch in edit
		// mode.
		super.loadData();
		currentEditAddress = new AddressBase();
		currentEditAddress.setName(consignee);
		currentEditAddress.setMobile(mobile);
		currentEditAddress.setHouseNumber(doorplate);
		// A fresh pick wins over loaded values: when editing, a newly picked PoiItem supplies
		// lat/lon and its province, city and ad codes. With no pick, the loaded address's values
		// are copied instead. If neither exists, these fields stay unset.
		if(currentPoiItem!=null){
			currentEditAddress.setLatitude(currentPoiItem.getLatLonPoint().getLatitude());
			currentEditAddress.setLongitude(currentPoiItem.getLatLonPoint().getLongitude());
			currentEditAddress.setProvince(currentPoiItem.getProvinceCode());
			currentEditAddress.setCity(currentPoiItem.getCityCode());
			currentEditAddress.setArea(currentPoiItem.getAdCode());
		} else if(currentAddress!=null){
			currentEditAddress.setLatitude(currentAddress.getLatitude());
			currentEditAddress.setLongitude(currentAddress.getLongitude());
			currentEditAddress.setProvince(currentAddress.getProvince());
			currentEditAddress.setCity(currentAddress.getCity());
			currentEditAddress.setArea(currentAddress.getArea());
		}
		currentEditAddress.setDefault(mIsDefault.isChecked()?1:0);
		currentEditAddress.setAddress(mTextAddress.getText().toString().trim());
		currentEditAddress.setToken(getToken());
		currentEditAddress.setImei(getUniqueDeviceId());
		// For a new address no id is set on the request.
		if(addressId>0){
			currentEditAddress.setId(addressId);
		}
		
		
		RemoteClient.getInstance().getMemberService()
		.saveAddress(currentEditAddress, httpCallback);
		
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void httpCallBack(int what, Object obj,Bundle data) {
		// Only code 0 is handled here, and it is treated as success with data of type
		// DataResult<SaveResultAddress>; other codes go straight to the base handler.
		switch (what) {
		case 0 :
			DataResult<SaveResultAddress> result = (DataResult<SaveResultAddress>) obj;
			MallApplication app = MallApplication.getApplication(this);
			// The saved address becomes the local default whether or not the default box was
			// ticked.
			LocalStoreManager.from(this).setDefaultAddress(result.getData().getAddress());
			// enterStore finishes the activity itself, so the break skips the finish below.
			if(app.isEnterStore()) {
				enterStore(result.getData().getShop());
				break;
			}
			finish();
			break;
		default :
			break;
		}
		// The base handler runs for every code, including success, after the local handling above.
		super.httpCallBack(what,obj,data);
	}
	
	// 以保存地址所属门店为当前门店，进入首页
	private void enterStore(StoreInfo store) {
		LocalStoreManager localStoreManager = LocalStoreManager.from(this);
		// Marks the current store as chosen through an address, then stores the saved address's
		// shop and opens the main screen with the STORE action.
		localStoreManager.setType(LocalStoreManager.ADDRESS);
		localStoreManager.setDefaultStore(store);
		enterMain(MainAction.STORE);
		finish();
	}
	
	private void showAddressSelect() {
		Intent intent = new Intent(this,SelectAddressActivity.class);
		startActivityForResult(intent,SELECT_ADDRESS);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SelectAddressActivity returns result code 100 with the chosen PoiItem
		if(requestCode==SELECT_ADDRESS && resultCode == 100 &&data!=null) {
			// Replaces any earlier pick; only the POI title is shown, and saveAddress later sends
			// that text as the address.
			currentPoiItem = data.getParcelableExtra("poi");
			mTextAddress.setText(currentPoiItem.getTitle());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Receives the fetch started in loadData; code 0 fills the form, and any other code goes to
	 * base handling without a bundle.
	 */
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0 :
				SaveAddressActivity.super.loadComplete();
				@SuppressWarnings("unchecked")
				DataResult<Address> result = (DataResult<Address>)msg.obj;
				showAddress(result.getData());
				break;
			default :
				SaveAddressActivity.super.httpCallBack(msg.what,msg.obj,null);
				break;
			}
		}
	};
	
	private Handler delHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0 :
				// If the deleted address is the one stored locally as default, that default is
				// cleared so it no longer points at a removed id.
				AddressBase address = LocalStoreManager.from(SaveAddressActivity.this).getDefaultAddress();
				if(address!=null && address.getId() == addressId){
					LocalStoreManager.from(SaveAddressActivity.this).setDefaultAddress(null);
				}
				SaveAddressActivity.this.finish();
				break;
			default :
				break;
			}
			// The base handler runs for every code, and receives the message's bundle.
			SaveAddressActivity.super.httpCallBack(msg.what,msg.obj,msg.getData());
		}
	};
	
}
