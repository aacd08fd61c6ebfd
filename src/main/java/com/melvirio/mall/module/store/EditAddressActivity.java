/*
 * Lets the user create or edit a delivery address and delete an existing one. An "addressId" extra
 * above zero switches to edit mode: loadData fetches that address, and loadHandler fills the form
 * through showAddress, which also shows a delete action in the header. Tapping the address label
 * opens SelectAddressActivity and a returned POI replaces the label; saveAddress validates the
 * fields in order, builds an AddressBase and sends it, and a what-0 reply closes the screen. A
 * reply with error code 1 shows a dialog leading to the store list instead of a plain message.
 */
package com.melvirio.mall.module.store;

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
import com.melvirio.mall.entity.Address;
import com.melvirio.mall.entity.AddressBase;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.mall.view.ConfrimDialog;
import com.melvirio.mall.view.MessageDialog;
import com.melvirio.xquick.XView;

/**
 * 类描述：新增/编辑收货地址
 *
 */

public class EditAddressActivity extends BaseActivity {
 
	@XView(R.id.edit_address_consignee)
	private EditText mEditConsignee;//收货人姓名
	
	@XView(R.id.edit_address_cphone)
	private EditText mEditPhone;//收货人手机号
	
	@XView(R.id.edit_address_consignee_address)
	private TextView mTextAddress;//收货地址
	
	@XView(R.id.edit_address_doorplate_number)
	private EditText mEditDoorplate;//门牌号
	
	@XView(R.id.edit_address_is_default)
	private CheckBox mIsDefault;
	
	@XView(R.id.edit_address_save)
	private TextView mTextSave;//保存地址
	
	/**
	 * Set only by onActivityResult; when present, its coordinates and region codes win over the
	 * loaded address's when saving.
	 */
	private PoiItem currentPoiItem;//当前选择的POI点
	
	
	private LocalStoreManager storeManager;
	
	/**
	 * Request code for SelectAddressActivity; its reply is accepted only with result code 100.
	 */
	public static final int SELECT_ADDRESS = 0x0001;
	private Address currentAddress;

	/**
	 * 0 when no extra was passed, meaning a new address; the edit and delete paths check for a
	 * value above 0.
	 */
	private int addressId;
	
	@Override
	protected int getContentViewID() {
		return R.layout.edit_address;
	}
	
	@Override
	protected void initView() {
		getHeadTitle().setText(R.string.eidt_address);
		if (getIntent().getExtras() != null)
			addressId = getIntent().getExtras().getInt("addressId", 0);
		storeManager = LocalStoreManager.from(this);
	}
	
	@Override
	protected void bindEvent() {
		mTextAddress.setOnClickListener(this);
		mTextSave.setOnClickListener(this);
	}
	
	@Override
	protected void loadData() {
		if(addressId > 0){
			super.loadData();
			RemoteClient.getInstance().getMemberService().getAddressById(addressId, getToken(), getUniqueDeviceId(), loadHandler);
		}else{
			// With nothing to fetch, the flag is set here, as showAddress does after a fetch.
			isDialogLoadView = true;
		}
	} 
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_address_consignee_address:
			showAddressSelect();
			break;
		case R.id.edit_address_save:
			saveAddress();
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	@Override
	protected void onClickRight() {
		// Delete works only in edit mode; the header action is made visible by showAddress.
		if(addressId > 0){
			if(storeManager != null){
				AddressBase address = storeManager.getDefaultAddress();
				// The address stored in LocalStoreManager cannot be deleted; the match is by id.
				if(address != null && address.getId() == addressId){
					MyToast.show(this, "不能删除当前选择的地址！");
				}else{
					MessageDialog dialog = MessageDialog.from(this, "确认删除地址吗？", true);
					dialog.setOnMessageDialogListener(new MessageDialog.OnMessageDialogListener() {
						
						@Override
						public void onDialogResult(MessageDialog.MessageResult click) {
							// Only the RIGHT button confirms; any other result does nothing.
							if(click == MessageDialog.MessageResult.RIGHT){
								EditAddressActivity.super.loadData();
								RemoteClient.getInstance().getMemberService().delAddress(addressId, getToken(), getUniqueDeviceId(), delHandler);
							}
						}
					});
					dialog.show();
				}
			}
		}
	}

	/**
	 * Keeps the loaded entity so a save without a new POI reuses its coordinates and region codes.
	 */
	protected void showAddress(Address data) {
		mEditConsignee.setText(data.getName());
		mEditPhone.setText(data.getMobile());
		// The saved address is the label as picked ("city title"), so it is shown as it is.
		mTextAddress.setText(data.getAddress());
		mEditDoorplate.setText(data.getHouseNumber());
		mIsDefault.setChecked(data.isDefault() == 1);
		currentAddress = data;
		getHeadRightText().setVisibility(View.VISIBLE);
		getHeadRightText().setText(R.string.delete);
		if(!isDialogLoadView)
			isDialogLoadView = true;
	}
	
	/**
     * 保存常用地址
     */
	private void saveAddress(){
		// Checks run in order and stop at the first failure: name, phone empty, phone format,
		// address label, then house number; only the name is trimmed.
		String consignee = mEditConsignee.getText().toString().trim();
		if(StringUtil.isEmpty(consignee)){
			MyToast.show(this, R.string.consignee_empty_msg);
		}else{
            String mobile = mEditPhone.getText().toString();
            if(StringUtil.isEmpty(mobile)){
            	MyToast.show(this, R.string.consignee_mobile_empty);
    		}else if(!StringUtil.isMobilePhone(mobile)){
    			MyToast.show(this, R.string.consignee_mobile_error);
    		}else if(StringUtil.isEmpty(mTextAddress.getText().toString())){
    			MyToast.show(this, R.string.consignee_address_empty_msg);
    		}else{
    			String doorplate = mEditDoorplate.getText().toString();
    			if(StringUtil.isEmpty(doorplate)){
    				MyToast.show(this, R.string.doorplate_empty_msg);
    			}else{
    				// Starts the base loading state before the save request.
    				super.loadData();
    				currentEditAddress = new AddressBase();
    				currentEditAddress.setName(consignee);
    				currentEditAddress.setMobile(mobile);
    				currentEditAddress.setHouseNumber(doorplate);
    				// With neither a POI nor a loaded address, coordinates and region fields stay
    				// unset.
    				if (currentPoiItem != null){
    					currentEditAddress.setLatitude(currentPoiItem.getLatLonPoint().getLatitude());
    					currentEditAddress.setLongitude(currentPoiItem.getLatLonPoint().getLongitude());
    					currentEditAddress.setProvince(currentPoiItem.getProvinceCode());
    					currentEditAddress.setCity(currentPoiItem.getCityCode());
    					currentEditAddress.setArea(currentPoiItem.getAdCode());
    				} else if (currentAddress != null){
    					currentEditAddress.setLatitude(currentAddress.getLatitude());
    					currentEditAddress.setLongitude(currentAddress.getLongitude());
    					currentEditAddress.setProvince(currentAddress.getProvince());
    					currentEditAddress.setCity(currentAddress.getCity());
    					currentEditAddress.setArea(currentAddress.getArea());
    				}
    				// Sent as 1 or 0, matching the isDefault() == 1 test in showAddress.
    				currentEditAddress.setDefault(mIsDefault.isChecked() ? 1 : 0);
    				// This is the label's text: "city title" after a pick, or the loaded address.
    				currentEditAddress.setAddress(mTextAddress.getText().toString().trim());
    				currentEditAddress.setToken(getToken());
    				currentEditAddress.setImei(getUniqueDeviceId());
    				// An id is set only in edit mode; in add mode the request carries none.
    				if (addressId > 0)
    					currentEditAddress.setId(addressId);
    				RemoteClient.getInstance().getMemberService().saveAddress(currentEditAddress, httpCallback);
    			}
    		}
		}
	}
	
	@Override
	protected void httpCallBack(int what, Object obj, Bundle data) {
		switch (what) {
		case 0:
			// Closes on success, then still passes the same reply to the base class.
			finish();
			break;
		default:
			break;
		}
		super.httpCallBack(what, obj, data);
	}
	
	
	private Handler loadHandler = new Handler(){
		// Handles the edit-mode fetch; success fills the form, other codes go to the base handler
		// with no data bundle.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				EditAddressActivity.super.loadComplete();
				@SuppressWarnings("unchecked")
				DataResult<Address> result = (DataResult<Address>) msg.obj;
				showAddress(result.getData());
				break;
			default:
				EditAddressActivity.super.httpCallBack(msg.what, msg.obj, null);
				break;
			}
		};
	};
	
	private AddressBase currentEditAddress;
	private Handler delHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// After deletion, a stored address with the deleted id is cleared so
				// LocalStoreManager no longer points at it.
				AddressBase address = storeManager.getDefaultAddress();
				if(address != null && address.getId() == addressId){
					storeManager.setDefaultAddress(null);
				}
				finish();
				break;
			}
			// Every reply code, success included, also goes to the base handler.
			EditAddressActivity.super.httpCallBack(msg.what, msg.obj, msg.getData());
		};
	};
	
	@Override
	protected void doMessage(DataResult<?> result) {
		// Error code 1 gets the store-selection dialog; other codes use the base message handling.
		if(result.getErrorCode() == 1){
			doDialogAction(result.getMessage());
		}else{
			super.doMessage(result);
		}
	}
	
	private void doDialogAction(String msg){
		ConfrimDialog dialog = ConfrimDialog.from(this, msg, true);
		dialog.setSingleButton(true);
		dialog.getRightButton().setText("选择自提门店");
		dialog.setOnConfrimDialogListener(new ConfrimDialog.OnConfrimDialogListener() {
			
			@Override
			public void onResult(ConfrimDialog.Result click) {
				if(click == ConfrimDialog.Result.OK){
					Bundle bundle = new Bundle();
					bundle.putBoolean("selectStore", true);
					// Opens the store list in selection mode with CLEAR_TOP, closing activities
					// above an existing instance, then closes this screen.
					ActivityUtil.startActivity(EditAddressActivity.this, StoreListTabActivity.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
					finish();
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * 显示地址选择
	 */
	private void showAddressSelect(){
		Intent intent = new Intent(this, SelectAddressActivity.class);
		startActivityForResult(intent, SELECT_ADDRESS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 100 is the only one accepted; the base class still sees every result.
		if(requestCode == SELECT_ADDRESS && resultCode == 100){
			if(data != null){
				currentPoiItem = data.getParcelableExtra("poi");
				// The label becomes city name, a space, then POI title, e.g. "Springfield" and
				// "Park Gate" give "Springfield Park Gate".
				mTextAddress.setText(currentPoiItem.getCityName() + " " + currentPoiItem.getTitle());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
