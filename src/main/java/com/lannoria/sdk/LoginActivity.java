/*
 * Runs the login dialog: a transparent, width-resized window that prefills the most recent account
 * and password from preferences and offers a dropdown of saved accounts. The login button calls
 * loginAccount, which posts to the mobile login server; on success it adds the account to the
 * list, records it as the recent login, notifies the listener taken from ZenUserInfo and finishes.
 * The accounts list is shared by initData, the popup adapter, its delete callback and
 * LoginHandler, and passwords are read and written in preferences under each account name as the
 * key. onCreate must call initViews before initData and initListeners, because both use the view
 * fields it sets. LoginHandler applies the results of account edit, password change, mobile
 * binding and password reset to the fields.
 */
package com.lannoria.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.common.RequestListener;
import com.lannoria.platform.common.dialog.DialogHelper;
import com.lannoria.platform.common.exception.ZenException;
import com.lannoria.platform.common.net.AsyncZenRunner;
import com.lannoria.platform.common.net.NetworkParameters;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.platform.config.NetworkConfig;
import com.lannoria.platform.data.ZenUserInfo;
import com.lannoria.util.LayoutUtils;
import com.lannoria.util.PreferencesUtils;
import com.lannoria.util.RequestUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class LoginActivity extends Activity {
	
	static final String TAG = "LoginActivity";
	
	protected EditText etAccount;
	protected EditText etPassword;
	
	protected ImageButton btnDropdown;
	protected ImageButton btnClear;
	protected ImageButton btnEditPassword;
	protected TextView tvEditAccount;
	protected TextView tvBindMobile;
	protected TextView tvResetPassword;

	/**
	 * Holds this activity; used for dialogs, toasts and starting other activities.
	 */
	private Context context;
	
	/**
	 * Built lazily on the first dropdown click by initPopupWindow and reused after that.
	 */
	private PopupWindow mPopup;
	private ListView lvAccount;
	private View mPopupView;

	/**
	 * Stays null until the popup is first built, which is why onActivityResult and the login
	 * success path check it before use.
	 */
	private AccountListAdapter adapter;
	/**
	 * Saved accounts, loaded by LoginHelper.loadAccounts; index 0 is the first entry in the
	 * dropdown and is where new or recent accounts are put.
	 */
	private List<String> accounts;
	/**
	 * The account prefilled at startup; checkList treats it as already listed.
	 */
	private String selectedAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 设置window背景为透明
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// 设置layout
		View view = getLayoutInflater().inflate(R.layout.activity_login, null);
		// The width comes from LayoutUtils and the height wraps the content.
		int width = LayoutUtils.getResizeWidth();
		setContentView(view, new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT));
		context = this;
		
		// Fetched before the views are set up; it receives login success and errors, plus the
		// cancel error sent on back.
		onLoginListener = ZenUserInfo.getInstance().getLoginListener();
		
		// 初始化View和数据以及添加Listener
		initViews();
		initData();
		initListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A registration that returns data logs straight in with the new credentials; without data
		// the list is reloaded, and the adapter is refreshed only if the popup has been built.
		if (requestCode == LoginHelper.REGISTER_REQUEST && resultCode == LoginHelper.REGISTER_RESULT) {
			if (data != null) {
				String account = data.getStringExtra("account");
				String password = data.getStringExtra("password");
				
				loginAccount(account, password);
			} else {
				initData();
				if (adapter != null) {
					adapter.setList(accounts);
				}
			}
		}
	}
	
	private void initViews() {
		if (AppConfig.international) {
			((ImageView) findViewById(R.id.iv_title)).setImageResource(R.drawable.logo_en);
		} else if (AppConfig.traditional) {
			((ImageView) findViewById(R.id.iv_title)).setImageResource(R.drawable.logo_tw);
		} else {
			((ImageView) findViewById(R.id.iv_title)).setImageResource(R.drawable.logo);
		}
		
		etAccount = (EditText) findViewById(R.id.et_login_account);
		etPassword = (EditText) findViewById(R.id.et_login_password);
		
		btnDropdown = (ImageButton) findViewById(R.id.btn_dropdown);
		btnClear = (ImageButton) findViewById(R.id.btn_clear);
		btnEditPassword = (ImageButton) findViewById(R.id.btn_edit_password);
		tvEditAccount = (TextView) findViewById(R.id.tv_edit_account);
		tvBindMobile = (TextView) findViewById(R.id.tv_bind_mobile);
		tvResetPassword = (TextView) findViewById(R.id.tv_forget_password);

		// Runs after layout, when btnClear has a real width. The isFirst flag limits the padding
		// change to the first pass, since the listener stays registered. Right padding is one
		// button width when the dropdown is hidden and two otherwise, so typed text does not run
		// under the buttons; for example, a 40px clear button gives 80px with the dropdown shown.
		btnClear.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			boolean isFirst = true;

			@Override
			public void onGlobalLayout() {
				if (isFirst) {
					isFirst = false;
					if (btnDropdown.getVisibility() == View.GONE)
						etAccount.setPadding(etAccount.getPaddingLeft(), 0, btnClear.getWidth(), 0);
					else
						etAccount.setPadding(etAccount.getPaddingLeft(), 0, btnClear.getWidth() * 2, 0);
				}
			}
		});
	}
	
	private void initData() {
		accounts = LoginHelper.loadAccounts();
		PreferencesUtils preferences = PreferencesUtils.getInstance();
		// An empty recent account leaves both fields blank and the buttons at their layout
		// defaults.
		String account = preferences.getString(AccountHelper.RECENT_ACCOUNT, "");
		
		if (!TextUtils.isEmpty(account)) {
			String password = preferences.getString(AccountHelper.RECENT_PASSWORD, "");
			ZenUserInfo userInfo = ZenUserInfo.getInstance();
			
			// For a mobile account whose number differs from the stored name, the old name is
			// dropped from the list, paired with the number through savePhoneNum, and the number
			// is shown instead.
			if (!account.equals(userInfo.mobile) && userInfo.isMobileAccount) {
				accounts.remove(account);
				AccountHelper.savePhoneNum(account, userInfo.mobile);
				account = userInfo.mobile;
			}
			etAccount.setText(account);
			etPassword.setText(password);
			selectedAccount = account;
			
			// Puts the prefilled account at the front of the list when it is missing, storing its
			// password under the account name.
			if (accounts.isEmpty() || accounts.indexOf(account) < 0) {
				preferences.saveString(account, password);
				accounts.add(0, account);
			}
			
			if (!accounts.isEmpty()) {
				btnDropdown.setVisibility(View.VISIBLE);
				btnClear.setVisibility(View.VISIBLE);
			} else {
				btnDropdown.setVisibility(View.GONE);
				btnClear.setVisibility(View.INVISIBLE);
			}
			
			// Account management controls are shown only when a user id is known. Binding is
			// offered to non-mobile accounts outside international builds, and renaming only to
			// accounts not yet modified and not mobile.
			if (!TextUtils.isEmpty(userInfo.userId)) {
				btnEditPassword.setVisibility(View.VISIBLE);
				
				if (!userInfo.isMobileAccount && !AppConfig.international) {
					tvBindMobile.setVisibility(View.VISIBLE);
				}
				
				if (!userInfo.isAccountModified && !userInfo.isMobileAccount) {
					tvEditAccount.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private void initListeners() {
		
		// 登陆按钮
		View.OnClickListener loginListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field text is read when the click happens, before the runnable is posted.
				final String account = etAccount.getText().toString();
				final String password = etPassword.getText().toString();
				
				// Shows the loading dialog first; loginAccount hides it on every path: invalid
				// input, error and completion.
				BaseHelper.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						DialogHelper.showLoading(context);
						loginAccount(account, password);
					}
				});
			}
		};
		
		findViewById(R.id.btn_login).setOnClickListener(loginListener);
		
		// 关闭按钮
		findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing works only once user info has been received; before that the dialog
				// shows a toast and stays open.
				if (ZenUserInfo.getInstance().getJsonUserInfo() != null) {
					finish();
				} else {
					BaseHelper.showToast(R.string.login_cancel);
				}
			}
		});
		
		// 注册按钮
		findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Registration is blocked once the saved list reaches AppConfig.accountLimit; with
				// a limit of 5 and 5 saved accounts, only the toast appears.
				if ((!accounts.isEmpty()) && accounts.size() >= AppConfig.accountLimit) {
				    BaseHelper.showToast(R.string.account_limit);
				} else {
				    startActivityForResult(new Intent(context, RegisterActivity.class), LoginHelper.REGISTER_REQUEST);
				}
			}
		});
		
		// 找回密码
		tvResetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountHelper.resetPassword(context);
			}
		});
		
		// The reset link is hidden in international and traditional builds, although its listener
		// is still attached.
		if (AppConfig.international || AppConfig.traditional) {
			tvResetPassword.setVisibility(View.GONE);
		}
		
		// 设置账号
		tvEditAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountHelper.updateUserInfo(context, AccountHelper.MODIFY_ACCOUNT);
			}
		});
		
		tvBindMobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountHelper.bindMobile(context);
			}
		});
		
		// 修改密码
		btnEditPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountHelper.updateUserInfo(context, AccountHelper.MODIFY_PASSWORD);
			}
		});
		
		// 弹出账号列表
		btnDropdown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no saved accounts there is nothing to show.
				if (accounts == null || accounts.isEmpty()) {
					return;
				}
				
				if (mPopup == null)
					initPopupWindow(v);
				
				// Drops below the account field with a 7px vertical offset.
				mPopup.showAsDropDown(etAccount, 0, 7);
			}
		});

		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empties both fields. The text watcher would also hide the button once the
				// account is empty; it is hidden here directly as well.
				etAccount.setText("");
				etPassword.setText("");

				btnClear.setVisibility(View.INVISIBLE);
			}
		});
		
		// 监听输入框输入状态
		etAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// The clear button is visible only while the account field has text.
				if (s.toString().length() == 0) {
					btnClear.setVisibility(View.INVISIBLE);
				} else {
					btnClear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	protected void loginAccount(final String account, final String password) {

		// Both the account and the password must pass checkAccount. On failure the loading dialog
		// is hidden and nothing is sent or reported to the listener.
		if (!LoginHelper.checkAccount(account) || !LoginHelper.checkAccount(password)) {
			DialogHelper.hideLoading();
			return;
		}

		NetworkParameters params = LoginHelper.getLoginParams(false, account, password);
		
		AsyncZenRunner.request(NetworkConfig.MOBILE_LOGIN_SERVER, params, "POST", new RequestListener() {
			
			@Override
			public void onError(ZenException e) {
				DialogHelper.hideLoading();
				
				if (onLoginListener != null) {
					onLoginListener.onError(e);
				}
			}
			
			@Override
			public void onComplete(final String response) {
				DialogHelper.hideLoading();

				// Success path: the account is added to storage and to the front of the list only
				// when checkList finds it unlisted. It is then saved as the recent login, the
				// listener gets the raw response, and the activity finishes.
				Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!checkList(account)) {
                            LoginHelper.saveAccounts(account, password);
                            accounts.add(0, account);
                            if (adapter != null) {
                                adapter.setList(accounts);
                            }
                        }

                        AccountHelper.saveRecentLogin(account, password, false);

                        if (onLoginListener != null) {
                            onLoginListener.onComplete(response);
                        }

                        finish();
                    }
                };

                // A non-null exception goes through onError, which hides loading and forwards it
                // to the listener.
                ZenException e = RequestUtils.handleResponse(response, runnable, 100);
                if (e != null) {
                    onError(e);
                }
			}
		});
	}
	
	/***
	 * 检查账户是否已在登陆界面的列表中
	 * @param account
	 * @return
	 */
	private boolean checkList(String account) {
		boolean ret;
		
		// The startup account counts as listed whatever the list now holds; other accounts are
		// found by indexOf.
		if (account.equals(selectedAccount)) {
			ret = true;
		} else if (accounts.isEmpty()) {
		    ret = false;
		} else {
			if (accounts.indexOf(account) < 0) {
			    ret = false;
			} else {
			    ret = true;
			}
		}
		
		return ret;
	}
	
	/***
	 * 初始化已经登陆账号列表
	 * @param v
	 */
	protected void initPopupWindow(View v) {
		mPopupView = getLayoutInflater().inflate(R.layout.popup_window, null);
		
		// The popup is as wide as the account field and half the screen height.
		mPopup = new PopupWindow(v, etAccount.getWidth(), getResources().getDisplayMetrics().heightPixels / 2);
		// PopupWindow needs a background set for outside touches to dismiss it.
		mPopup.setBackgroundDrawable(new BitmapDrawable());
		mPopup.setOutsideTouchable(true);
		mPopup.setFocusable(true);

		mPopup.setContentView(mPopupView);

		initPopupList();
	}
	
	private void initPopupList() {
		lvAccount = (ListView) mPopupView.findViewById(R.id.lv_popup);
		lvAccount.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		adapter = new AccountListAdapter(accounts);
		final PreferencesUtils preferences = PreferencesUtils.getInstance();
		String account = preferences.getString(AccountHelper.RECENT_ACCOUNT, "");
		
		if (!TextUtils.isEmpty(account)) {
			// Moves the recent account to index 0 when it is listed but not already first.
			if (accounts.contains(account) && accounts.indexOf(account) != 0) {
				accounts.remove(account);
				accounts.add(0, account);
			}
		}
		
		adapter.setListener(new AccountListAdapter.DeleteListener() {
			@Override
			public void onDelete(int position) {
				// Removes the row and saves the remaining list. If the deleted row was the
				// selected one, the fields show the entry that moved into its position, or clear
				// when it was last. For example, deleting the selected b from [a, b, c] shows c,
				// while deleting a selected c at index 2 clears them.
				String account = accounts.remove(position);
				LoginHelper.deleteAccounts(accounts);
				
				if (position == adapter.getSelected()) {
					if (position < accounts.size()) {
						etAccount.setText(accounts.get(position));
						etPassword.setText(preferences.getString(accounts.get(position), ""));
					} else {
						etAccount.setText("");
						etPassword.setText("");
					}
				}
				
				// Deletes the password stored under the removed account name.
				preferences.remove(account);
				adapter.setList(accounts);
				
				if (accounts.isEmpty()) {
					onPopupDismiss();
					// The dropdown's width is read before it is set to GONE, so the padding
					// shrinks by the space it took.
					etAccount.setPadding(etAccount.getPaddingLeft(), 0, btnDropdown.getWidth(), 0);
					btnDropdown.setVisibility(View.GONE);
				}
			}
		});
		
		lvAccount.setAdapter(adapter);
		lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The account is read from the row's ViewHolder, and its password is looked up in
				// preferences by that name.
				AccountListAdapter.ViewHolder holder = (AccountListAdapter.ViewHolder) view.getTag();
				String account = holder.tvAccount.getText().toString();
				etAccount.setText(account);
				etPassword.setText(preferences.getString(account, ""));
				adapter.setSelected(position);
				adapter.notifyDataSetChanged();
				onPopupDismiss();

				btnClear.setVisibility(View.VISIBLE);
				
				ZenUserInfo userInfo = ZenUserInfo.getInstance();
				// Management controls are shown only when the chosen account is the logged-in
				// ZenUserInfo account; binding here is also hidden in traditional builds.
				if (TextUtils.isEmpty(account) || !account.equals(userInfo.account)) {
				    btnEditPassword.setVisibility(View.GONE);
				    tvEditAccount.setVisibility(View.GONE);
				    tvBindMobile.setVisibility(View.GONE);
				} else {
                    btnEditPassword.setVisibility(View.VISIBLE);
                    
                    if (!userInfo.isAccountModified && !userInfo.isMobileAccount) {
                        tvEditAccount.setVisibility(View.VISIBLE);
                    }
                    
                    if (!userInfo.isMobileAccount && !AppConfig.international && !AppConfig.traditional) {
                        tvBindMobile.setVisibility(View.VISIBLE);
                    }
				}
			}
		});
	}
	
	/**
	 * Does nothing when the popup was never built or is not showing.
	 */
	protected void onPopupDismiss() {
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
	}
	
	/**
	 * Set in onCreate from ZenUserInfo; may be null, so every use is checked.
	 */
	private RequestListener onLoginListener;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first back press, with a repeat count of 0, reports cancel code 101 to the
		// listener; the event then falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
			if (onLoginListener != null) {
				ZenException e = new ZenException(101, getString(R.string.login_cancel));
				onLoginListener.onError(e);
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// A touch outside the window is consumed while no user info exists, so the default
		// outside-touch handling cannot close the dialog before login.
		if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
			
			if (ZenUserInfo.getInstance().getJsonUserInfo() == null) {
				return true;
			}
		}
		
		return super.onTouchEvent(event);
	}
	
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// Coordinates are relative to the window, with a slop margin on each side; with a slop of
		// 16 and a width of 600, x = 617 is outside but x = 616 is not.
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
	}
	
	/**
	 * Holds the activity weakly and applies the results of account flows, keyed by AccountHelper
	 * codes, to its fields and lists; any exception is caught and printed.
	 */
	static class LoginHandler extends Handler {
		
		WeakReference<LoginActivity> mActivity;
		
		LoginHandler(LoginActivity activity) {
			this.mActivity = new WeakReference<LoginActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoginActivity loginActivity = mActivity.get();
			ZenUserInfo userInfo = ZenUserInfo.getInstance();
			PreferencesUtils preferences = PreferencesUtils.getInstance();
			try {
				switch (msg.what) {
				case AccountHelper.MODIFY_ACCOUNT: {
					BaseHelper.showToast(R.string.account_edit_success);
					String newAccount = (String) msg.obj;
					// The current account's stored password is carried over to the new name.
					String password = preferences.getString(userInfo.account, "");
					
					// The old name is removed from the list, from saved accounts and from
					// preferences. The login that follows adds the new name back through the
					// success path when checkList finds it unlisted.
					loginActivity.accounts.remove(userInfo.account);
					LoginHelper.deleteAccounts(loginActivity.accounts);
					preferences.remove(userInfo.account);
					
					loginActivity.etAccount.setText(newAccount);
					loginActivity.loginAccount(newAccount, password);
				}
					break;
					
				case AccountHelper.MODIFY_PASSWORD: {
					
					DialogHelper.hideLoading();
					BaseHelper.showToast(R.string.password_edit_success);
					String newPassword = (String) msg.obj;
					loginActivity.etPassword.setText(newPassword);
					// Stores the new password under the current account name, so the dropdown
					// offers it next time.
					preferences.saveString(userInfo.account, newPassword);
				}
					break;
					
				case AccountHelper.BIND_MOBILE: {
					
					// The message object is [account, mobile]; the shown password is the one
					// stored under the mobile number.
					String[] bindInfo = (String[]) msg.obj;
					String account = bindInfo[0];
					String mobileNum = bindInfo[1];
					
					String bindPassword =preferences.getString(mobileNum, "");
					
					// The session switches to the mobile number only when the bound account is the
					// logged-in one.
					if (TextUtils.equals(userInfo.account, account)) {
						userInfo.isMobileAccount = true;
						userInfo.account = mobileNum;
					}
					
					loginActivity.etAccount.setText(mobileNum);
					loginActivity.etPassword.setText(bindPassword);
					
					loginActivity.tvEditAccount.setVisibility(View.GONE);
					loginActivity.tvBindMobile.setVisibility(View.GONE);
				}
					break;

                case AccountHelper.RESET_PASSWORD:
                    DialogHelper.hideLoading();
                    BaseHelper.showToast(R.string.password_reset_success);
                    // The message object is [mobile, password]; the fields are filled but no login
                    // is started.
                    String[] resetInfo = (String[]) msg.obj;
                    String resetMobile = resetInfo[0];
                    String resetPassword = resetInfo[1];
                    
                    loginActivity.etAccount.setText(resetMobile);
                    loginActivity.etPassword.setText(resetPassword);
                    break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
