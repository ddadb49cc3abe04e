/*
 * Lets the user search for other users by the text in the name field and open a found user's
 * profile. The search button runs SearchFriendListTask with the name, page 1 and count 30. The
 * task's success callback replaces the adapter's contents and switches between the list and the
 * no-data text. Tapping a row starts UserInfoActivity with that user's uid. A text watcher keeps
 * the search button enabled only while the field holds non-blank text. setupView creates the
 * adapter that the search callback fills.
 */
package com.dalredex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalredex.R;
import com.dalredex.adapter.UserListAdapter;
import com.dalredex.bean.User;
import com.dalredex.task.SearchFriendListTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.DalreDexConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;

public class UserListActivity extends BaseActivity {
	private static final String TAG = "UserListActivity";

	/**
	 * Holds this activity so the anonymous listeners and the task subclass can pass it as a
	 * Context instead of their own inner-class this.
	 */
	public UserListActivity activity;
	@ViewInject(id = R.id.etPhone)
	EditText mNameEditText;
	@ViewInject(id = R.id.btnSearch)
	Button mSearchButton;
	@ViewInject(id = R.id.lvUser)
	ListView mFriendListView;
	@ViewInject(id = R.id.tvNoData)
	TextView mNoDataTextView;
	@ViewInject(id = R.id.imgBtnHeaderLeft)
	ImageButton mHeaderLeftImageButton;
	private UserListAdapter mUserListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the field is already set if the base class's onCreate
		// uses it.
		activity = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.title_search;
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.user_list;
	}

	@Override
	public void onBackPressed() {
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		super.onBackPressed();
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		mHeaderLeftImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();
			}
		});
		mSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// With InputMethodManager.HIDE_NOT_ALWAYS a keyboard the user opened
				// explicitly stays up.
				imm.hideSoftInputFromWindow(
						activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Input that is empty or only whitespace shows a toast instead of searching;
				// non-blank text is sent untrimmed, so " abc " is sent with its spaces.
				if (StringUtils.isNotBlank(mNameEditText.getText().toString())) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("name", mNameEditText.getText().toString());
					params.put(DalreDexConstants.PARAM_PAGE, 1);
					params.put(DalreDexConstants.PARAM_COUNT, 30);
					new SearchFriendListTask(activity) {
						@Override
						protected void onSucceed(
								TaskResult<ArrayList<User>> taskResult) {
							super.onSucceed(taskResult);
							// Clearing first makes each search replace the earlier results instead
							// of adding to them. With a null result the list stays empty and the
							// list and no-data visibility are left as they were.
							mUserListAdapter.clear();
							ArrayList<User> userList = taskResult.getResult();
							if (userList != null) {
								mUserListAdapter.append(userList);
								mUserListAdapter.notifyDataSetChanged();
								// An empty list shows the no-data text and hides the list; any
								// result shows the list and hides the text.
								if (userList.isEmpty()) {
									mNoDataTextView.setVisibility(View.VISIBLE);
									mFriendListView.setVisibility(View.GONE);
								} else {
									mNoDataTextView.setVisibility(View.GONE);
									mFriendListView
											.setVisibility(View.VISIBLE);
								}
							}
						}
					}.execute(params);
				} else {
					Toast.makeText(activity, "请填写需要查找的拼友的昵称或手机号",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		mFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the tapped User from the parent's adapter and passes its uid under the key
				// "uid2".
				Intent intent = new Intent(activity, UserInfoActivity.class);
				intent.putExtra("uid2",
						((User) parent.getAdapter().getItem(position))
								.getUid());
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});
		mNameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so clearing the field disables the search button and
				// typing one non-space character enables it.
				if (StringUtils.isNotBlank(mNameEditText.getText().toString())) {
					mSearchButton.setEnabled(true);
				} else {
					mSearchButton.setEnabled(false);
				}
			}
		});
	}

	@Override
	protected void setupView() {
		super.setupView();
		// Starts with an empty list; rows appear only after a search succeeds.
		mUserListAdapter = new UserListAdapter(activity, new ArrayList<User>());
		mFriendListView.setAdapter(mUserListAdapter);
	}
}
