/*
 * Shows a user's profile screen. onCreate has GetPersonalCenterTask load one user's information
 * and fills the text views, badge images, rating and account total from the result. Most rows open
 * another screen and finish this one; the gender row edits in place through a dialog and
 * ModifyInformationTask. Changing the header picture runs as a chain: chooseImage picks the
 * gallery or camera, onActivityResult sends the image to the crop screen, setPicToView takes the
 * cropped bitmap, and uploadPic scales, saves and uploads it, using the fixed file headerImgName
 * throughout.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.PersonalInformation;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.imagecache.ImageLoader;
import com.dalredex.task.GetPersonalCenterTask;
import com.dalredex.task.LoginTask;
import com.dalredex.task.ModifyInformationTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.ConnectionUtils;
import com.dalredex.utils.ImageUtils;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.SDCardUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class PersonalCenterActivity extends BaseActivity implements OnClickListener {
	/**
	 * Log tag for this class; the TAG fields of other activities serve as intent actions in
	 * onClick and onBackPressed.
	 */
	static final String TAG = "PersonalCenterActivity";
	/**
	 * Holds this activity so anonymous listeners and tasks can pass it as a Context, where a bare
	 * this would mean the inner object.
	 */
	private Activity activity;
	@ViewInject(id = R.id.tvNickName)
	TextView mNickNameTextView;
	@ViewInject(id = R.id.tvPhone)
	TextView mTvPhone;
	@ViewInject(id = R.id.imgV)
	ImageView mVImageView;
	@ViewInject(id = R.id.tvmileage)
	TextView mTvmileageTextView;
	@ViewInject(id = R.id.rbAssess)
	RatingBar mAssessRatingBar;
	@ViewInject(id = R.id.imgRz1)
	ImageView imgRz1ImageView;
	@ViewInject(id = R.id.imgRz2)
	ImageView imgRz2ImageView;
	@ViewInject(id = R.id.imgRz3)
	ImageView imgRz3ImageView;
	@ViewInject(id = R.id.imgRz4)
	ImageView imgRz4ImageView;
	@ViewInject(id = R.id.imgRz5)
	ImageView imgRz5ImageView;
	@ViewInject(id = R.id.imgRz8)
	ImageView imgRz8ImageView;
	@ViewInject(id = R.id.tvGender)
	TextView mTvGenderTextView;
	@ViewInject(id = R.id.imgHeader)
	ImageView mHeaderImageView;
	/**
	 * Read only when the my-car row is clicked; both onCreate and the badge loop set it to
	 * CarInfoActivity.
	 */
	private Class mCarJumpClass;
	private SharedPreferences sp;
	/**
	 * Raw reply of the latest header upload, written from background threads.
	 */
	private String uploadResponse;
	/**
	 * The camera writes its picture here, a gallery pick is copied here, and uploadPic overwrites
	 * it with the JPEG it sends, deleting it once a reply arrives.
	 */
	private static String headerImgName = Environment.getExternalStorageDirectory() + "/dalredex/header.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so any code reached from the base class during its
		// onCreate already sees it.
		activity = this;
		super.onCreate(savedInstanceState);
		// This is the target of the "my car" row.
		mCarJumpClass = CarInfoActivity.class;
		// These lookups need the content view to be set, so they come after super.onCreate; they
		// are final so the task below can read them.
		final TextView tvNickName = (TextView) findViewById(R.id.tvNickName);
		final TextView tvUserName = (TextView) findViewById(R.id.tvUserName);
		final TextView tvSignature = (TextView) findViewById(R.id.tvSignature);
		final TextView tvGender = (TextView) findViewById(R.id.tvGender);
		final TextView tvHome = (TextView) findViewById(R.id.tvHome);
		final TextView tvCompany = (TextView) findViewById(R.id.tvCompany);
		final TextView tvMyAccount = (TextView) findViewById(R.id.tvMyAccount);
		HashMap<String, Object> params = new HashMap<String, Object>();
		final User loginUser = UserDao.getInstance().getLoginUser();
		// With no uid2 extra, the screen shows the logged-in user, so getLoginUser must return a
		// user here.
		int uid2 = getIntent().getIntExtra("uid2", loginUser.getUid());
		params.put("uid2", uid2);
		// The task receives the params map; onSucceed fills the screen from the
		// PersonalInformation in the result.
		new GetPersonalCenterTask(this) {
			@Override
			protected String getProgressDialogMessage() {
				return getString(R.string.loading);
			}

			@Override
			protected void onSucceed(TaskResult<PersonalInformation> result) {
				super.onSucceed(result);
				PersonalInformation personalinformation = result.getResult();
				tvNickName.setText(personalinformation.getNickname());

				String mileage = personalinformation.getMileage();
				try {
					// The cast binds to temp before the division, so "12345.6" becomes 12345 /
					// 1000 = 12 by integer division and shows as "12公里"; a null or non-numeric
					// value is logged and the text stays as it was.
					double temp = Double.parseDouble(mileage);
					mTvmileageTextView.setText(String.format("%d公里", (int) temp / 1000));
				} catch (Exception e) {
					LogUtil.e("GenericTask", e.toString());
				}
				tvUserName.setText(personalinformation.getNickname());
				tvSignature.setText(personalinformation.getSignature());

				mTvPhone.setText(personalinformation.getPhone());
				ImageLoader imageLoader=new ImageLoader(activity);
				// A validate value of 1 shows the V mark; any other value hides it.
				if(personalinformation.getValidate()==1)
				{
					mVImageView.setVisibility(View.VISIBLE);
				}
				else
				{
					mVImageView.setVisibility(View.GONE);
				}
				String face =personalinformation.getFace();
				if (StringUtils.isNotBlank(face)) {
					// Builds host + face + "?uid=…&sessionkey=…" using the logged-in user's uid
					// and key, even when uid2 names someone else; the face path is also passed as
					// the loader's second argument.
					String url=DalreDexApplication.getContext().getString(R.string.host).concat( face);
					url=url.concat("?uid="+loginUser.getUid()+"&sessionkey=").concat(loginUser.getSessionKey());	
					imageLoader.DisplayImage(url, face, mHeaderImageView, false, false);
				}
				
				// The medal field is a comma-separated list; each recognised id makes one badge
				// visible, other ids are ignored, and no badge is hidden here. For "3,8", imgRz1
				// and imgRz8 become visible.
				String medalId = personalinformation.getMedal_id();
				if (StringUtils.isNotBlank(medalId)) {
					String medalIds[]=medalId.split(",");
					if(medalIds.length>0)
					{
						for(String id:medalIds)
						{
							if (id.equals("3")) {
								imgRz1ImageView.setVisibility(View.VISIBLE);
							} else if (id.equals("5")) {
								imgRz2ImageView.setVisibility(View.VISIBLE);
							} else if (id.equals("6")) {
								imgRz4ImageView.setVisibility(View.VISIBLE);
							} else if (id.equals("7")) {
								imgRz5ImageView.setVisibility(View.VISIBLE);
							} else if (id.equals("-2")) {
								imgRz3ImageView.setVisibility(View.VISIBLE);
							} else if (id.equals("8")) { // 车辆认证
								mCarJumpClass = CarInfoActivity.class;
								imgRz8ImageView.setVisibility(View.VISIBLE);
							} 
						}
					}
					else
					{
					if (medalId.equals("3")) {
						imgRz1ImageView.setVisibility(View.VISIBLE);
					} else if (medalId.equals("5")) {
						imgRz2ImageView.setVisibility(View.VISIBLE);
					} else if (medalId.equals("6")) {
						imgRz4ImageView.setVisibility(View.VISIBLE);
					} else if (medalId.equals("7")) {
						imgRz5ImageView.setVisibility(View.VISIBLE);
					} else if (medalId.equals("-2")) {
						imgRz3ImageView.setVisibility(View.VISIBLE);
					} else if (medalId.equals("8")) { // 车辆认证
						mCarJumpClass = CarInfoActivity.class;
						imgRz8ImageView.setVisibility(View.VISIBLE);
					} 
					}
				}

				// Gender codes are 1 and 2, and anything else shows 保密; the gender dialog sends
				// the same codes.
				if (personalinformation.getGender() == 1) {
					tvGender.setText("男");
				} else if (personalinformation.getGender() == 2) {
					tvGender.setText("女");
				} else {
					mTvGenderTextView.setText("保密");
				}

				mAssessRatingBar.setProgress(personalinformation.getScore());

				tvHome.setText(personalinformation.getProvince() + personalinformation.getCity() + personalinformation.getArea());
				tvCompany.setText(personalinformation.getCompany());
				// A blank cash or voucher counts as 0; cash "12.5" and voucher "3" give 15.5f,
				// shown as "15.5", and two blanks show "0.0".
				String cash = personalinformation.getCash();
				float cashFloat = 0.0f;
				if (StringUtils.isNotBlank(cash)) {
					cashFloat =Float.parseFloat(cash);
				}

				String voucher = personalinformation.getVoucher();
				float voucherFloat = 0.0f;
				if (StringUtils.isNotBlank(voucher)) {
					voucherFloat = Float.parseFloat(voucher);
				}

				tvMyAccount.setText((cashFloat + voucherFloat) + "");

			}

		}.execute(params);

	}

	@Override
	protected int getTitleResourceId() {
		return R.string.personal_center;
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		findViewById(R.id.imgBtnHeaderLeft).setOnClickListener(this);
		findViewById(R.id.llLayoutUserName).setOnClickListener(this);
		findViewById(R.id.rtLayoutSignature).setOnClickListener(this);
		findViewById(R.id.rtLayoutGender).setOnClickListener(this);
		findViewById(R.id.rtLayoutCertification).setOnClickListener(this);
		findViewById(R.id.rtLayoutHome).setOnClickListener(this);
		findViewById(R.id.rtLayoutCompany).setOnClickListener(this);
		findViewById(R.id.rtLayoutMyCar).setOnClickListener(this);
		findViewById(R.id.rtLayoutMyAccount).setOnClickListener(this);
		mHeaderImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseImage(activity);
			}
		});
		findViewById(R.id.trAssess).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the logged-in user's uid, not the uid2 this screen was loaded with.
				Intent intent = new Intent(activity, ImpressionActivity.class);
				intent.putExtra("uid2", UserDao.getInstance().getLoginUser().getUid());
				startActivity(intent);
			}
		});
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.personal_center;
	}

	@Override
	protected void setupView() {
		super.setupView();

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			// 返回
			case R.id.imgBtnHeaderLeft: {
				// The caller's intent action chooses which screen to start again; a blank or
				// unknown action only finishes this activity.
				String action = getIntent().getAction();
				if (StringUtils.isNotBlank(action)) {
					if (action.equals("ChooseUserTypeActivity")) {
						startActivity(new Intent(activity, ChooseUserTypeActivity.class));
					} else if (action.equals(DriverMainActivity.TAG)) {
						startActivity(new Intent(activity, DriverMainActivity.class));
					} else if (action.equals(PassengerMainActivity.TAG)) {
						startActivity(new Intent(activity, PassengerMainActivity.class));
					} else if (action.equals("SettingActivity")) {
						startActivity(new Intent(activity, SettingActivity.class));
					}
				}
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();
			}
				break;
			// 用户名
			case R.id.llLayoutUserName:
				// SignatureActivity serves nickname, signature and company editing, which are told
				// apart by the action set here.
				intent = new Intent();
				intent.setClass(activity, SignatureActivity.class);
				intent.setAction("nickname");
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();

				break;
			// 个人签名
			case R.id.rtLayoutSignature:
				intent = new Intent();
				intent.setClass(activity, SignatureActivity.class);
				intent.setAction("signature");
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();

				break;
			case R.id.rtLayoutGender: {
				// Edits gender in a dialog instead of opening another screen.
				final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
				View view = LayoutInflater.from(activity).inflate(R.layout.dialog_gender, null);
				RadioGroup rgGender = (RadioGroup) view.findViewById(R.id.rgGender);

				final RadioButton maleRadioButton = (RadioButton) view.findViewById(R.id.rbMale);
				final RadioButton femaleRadioButton = (RadioButton) view.findViewById(R.id.rbFemale);
				// The current gender is checked before the change listener is attached below, so
				// preselecting does not send a modify request.
				if (mTvGenderTextView.getText().toString().equals("男")) {
					((RadioButton) view.findViewById(R.id.rbMale)).setChecked(true);
				} else if (mTvGenderTextView.getText().toString().equals("女")) {
					((RadioButton) view.findViewById(R.id.rbFemale)).setChecked(true);
				}

				// Clicking the button that is already checked raises no checked-change event, so
				// this listener is what closes the dialog in that case.
				maleRadioButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (maleRadioButton.isChecked()) {
							alertDialog.dismiss();
						}
					}

				});
				femaleRadioButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (femaleRadioButton.isChecked()) {
							alertDialog.dismiss();
						}
					}
				});

				// Every change of selection sends the new code to the server; the label changes
				// only when the request succeeds, but the dialog closes at once either way.
				rgGender.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						HashMap<String, Object> params = new HashMap<String, Object>();
						final int gender;
						if (checkedId == R.id.rbFemale) {// 女
							gender = 2;
						} else if (checkedId == R.id.rbMale) {// 男
							gender = 1;
						} else {
							// This is reached only when checkedId is neither button, for example
							// -1 after the check is cleared. 1, 2 and 0 use the same codes as the
							// gender display of the loaded information.
							gender = 0;// 保密
						}
						params.put("gender", gender);

						new ModifyInformationTask(activity) {
							@Override
							protected void onSucceed(TaskResult<Void> result) {
								super.onSucceed(result);
								if (gender == 1) {
									mTvGenderTextView.setText("男");
								} else if (gender == 2) {
									mTvGenderTextView.setText("女");
								} else {
									mTvGenderTextView.setText("保密");
								}
							}
						}.execute(params);
						alertDialog.dismiss();

					}
				});
				// Touches outside the dialog do not close it.
				alertDialog.setView(view, 0, 0, 0, 0);
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
			}
				break;
			// 我要认证
			case R.id.rtLayoutCertification:
				intent = new Intent(activity, AuthActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();
				break;
			// 居住地
			case R.id.rtLayoutHome:
				intent = new Intent(activity, CityChooseActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();
				break;
			// 企业
			case R.id.rtLayoutCompany:
				intent = new Intent();
				intent.setClass(activity, SignatureActivity.class);
				intent.setAction("company");
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();
				break;
			// 我的爱车
			case R.id.rtLayoutMyCar:
				// The action "fromPersonal" tells the car screen where it was opened from.
				intent = new Intent(activity, mCarJumpClass);
				intent.setAction("fromPersonal");
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();
				break;
			// 我的账户
			case R.id.rtLayoutMyAccount:
				 intent = new Intent(activity, AccountManagerActivity.class);
				// The action is the same string as this class's TAG.
				intent.setAction("PersonalCenterActivity");
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * These request codes also match the item positions in the choosePic array: 0 opens the
	 * gallery and 1 the camera. The crop screen uses request code 3.
	 */
	public static final int TAKE_PHOTO = 1;
	public static final int LOCAL_IMAGE = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		File file = null;
		if (requestCode == TAKE_PHOTO) // 照相获取图片
		{
			// The camera was told to write to headerImgName, so the picture is read from that
			// path.
			file = new File(headerImgName);
			startPhotoZoom(Uri.fromFile(file));

		} else if (requestCode == LOCAL_IMAGE) {
			if (data != null) {
				Uri uri = data.getData();
				file = new File(headerImgName);
				if (uri != null) {
					try {
						// The picked content is copied into headerImgName; a copy failure is only
						// logged, and cropping still starts from the original uri.
						IOUtils.copy(getContentResolver().openInputStream(uri), new FileOutputStream(file));
					} catch (FileNotFoundException e) {
						LogUtil.e(TAG, e.toString());
					} catch (IOException e) {
						LogUtil.e(TAG, e.toString());
					}
				}
				startPhotoZoom(uri);
			}
			// Only the gallery branch calls the superclass method.
			super.onActivityResult(requestCode, resultCode, data);
		} else {

			setPicToView(data);
		}
	}

	/**
	 * 上传头像
	 * 
	 * @param photo
	 */
	private void uploadPic(final Bitmap photo) {
		// A null bitmap uploads nothing. The scaling step runs in doInBackground, and
		// onPostExecute saves and uploads the result.
		if (photo != null) {
			new AsyncTask<Void, Void, Bitmap>() {
				// This dialog is shared by the scaling task, the upload, the re-login and the
				// retry, and each of them may show or dismiss it.
				ProgressDialog dialog = new ProgressDialog(activity);

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog.setMessage(getString(R.string.is_saving));
					try {
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					} catch (Exception e) {
						LogUtil.e(TAG, e.toString());
					}
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					super.onPostExecute(bitmap);
					if (bitmap != null && !bitmap.isRecycled()) {
						if (ConnectionUtils.isConnected()) {
							// The preview is set before the upload, so it stays even if the upload
							// fails.
							mHeaderImageView.setImageBitmap(bitmap);
							Map<String, File> hashMap = new HashMap<String, File>();
							final User loginUser = UserDao.getInstance().getLoginUser();
							final File headerFile = new File(headerImgName);
							FileOutputStream fOut = null;
							try {
								fOut = new FileOutputStream(headerFile);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								// Nothing can be written, so nothing is uploaded.
								dialog.dismiss();
								return;
							}
							// Writes the bitmap as a JPEG at quality 100 over headerImgName; this
							// file is what the "faceFile" entry uploads.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
							hashMap.put("faceFile", headerFile);
							LogUtil.i(TAG, String.format(" upload file hashMap is %s uploadResponse ", hashMap));

							long uid = loginUser.getUid();
							String sessionkey = loginUser.getSessionKey();
							String host = getString(R.string.host);
							// The session key is appended to the request url.
							final String url = host + "mod-api.php?api=2003&uid=" + uid + "&sessionkey=".concat(sessionkey);
							// the session key is kept out of the log
							LogUtil.i(TAG, "response  url is " + host + "mod-api.php?api=2003&uid=" + uid);
							// The upload runs in doInBackground, off the UI thread. If the reply
							// has status "error", the stored username and password are used to log
							// in again and the upload is repeated once; any other status closes
							// the dialog and deletes the file.
							new AsyncTask() {
								@Override
								protected Object doInBackground(Object... params) {
									uploadResponse = ImageUtils.uploadBitmap(url, hashMap);
									LogUtil.i(TAG, "response  string is " + uploadResponse);
									try {
										if (uploadResponse != null) {
											JSONObject uploadJSONObject = new JSONObject(uploadResponse);
											String status = uploadJSONObject.optString("status");
											if (status.equals("error")) {
												User loginUser = UserDao.getInstance().getLoginUser();
												HashMap<String, Object> loginParams = new HashMap<String, Object>();
												loginParams.put("username", loginUser.getUsername());
												loginParams.put("password", loginUser.getPassword());
												// Without a stored username and password, no
												// re-login or retry is made.
												if (StringUtils.isNotBlank(loginUser.getUsername()) && StringUtils.isNotBlank(loginUser.getPassword())) {
													// 任务须在主线程创建和启动
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
													// The same progress dialog is shown again while the
													// login runs.
													new LoginTask(activity) {
														@Override
														protected void onPreExecute() {
															super.onPreExecute();
															LogUtil.i(TAG, "remote close 328");
															try {
																dialog.setCanceledOnTouchOutside(false);
																dialog.show();
															} catch (Exception e) {
																LogUtil.e(TAG, e.toString());
															}
														}

														@Override
														protected void onSucceed(TaskResult<User> result) {
															// The new user is stored first, so later calls to
															// getLoginUser return the fresh session key used in
															// the retry url.
															DalreDexApplication.setLogin(true);
															User user = result.getResult();
															UserDao.getInstance().insertUser(user);
															// 重新登录后再次上传
															long uid = user.getUid();
															String sessionkey = user.getSessionKey();
															String host = getString(R.string.host);
															final String url = host + "mod-api.php?api=2003&uid=" + uid + "&sessionkey=".concat(sessionkey);
															// The second upload runs off the UI thread too.
															new Thread() {
																@Override
																public void run() {
															// The reply to the retry is stored but not checked,
															// so an upload triggers at most one re-login; the
															// dialog is closed and the file deleted afterwards.
															uploadResponse = ImageUtils.uploadBitmap(url, hashMap);
															try {
																if (dialog.isShowing()) {
																	dialog.dismiss();
																}
																headerFile.delete();
															} catch (Exception e) {
																LogUtil.e(TAG, e.toString());
															}
																}
															}.start();
														}
													}.execute(loginParams);
														}
													});
												}
											} else {
												try {
													if (dialog.isShowing()) {
														dialog.dismiss();
													}
													// Deleting the file is done in a try block so an
													// error is only logged and does not end the
													// background task.
													headerFile.delete();
												} catch (Exception e) {
													LogUtil.e(TAG, e.toString());
												}

											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									return null;
								}
							}.execute();

						} else {
							Toast.makeText(activity, R.string.network_invalid, Toast.LENGTH_LONG).show();

						}

					}

				}

				@Override
				protected Bitmap doInBackground(Void... params) {
					Bitmap scaled = photo;
					if (photo.getWidth() > 800) {
						scaled = ImageUtils.zoomImage(photo, 800, 600);
					}
					return scaled;
				}
			}.execute();

		}
	}

	/**
	 * Needs an SD card because both choices write to headerImgName on external storage; without
	 * one, only a toast is shown.
	 */
	public void chooseImage(final Activity activity) {
		if (SDCardUtils.isSDCardAvailable()) {
			final AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.choose_pic_from)).setItems(R.array.choosePic, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					// 选择本地相册中的图片
					case LOCAL_IMAGE:
						// The gallery choice starts from the activity that was passed in, while
						// the camera choice starts from this one; with activity == this, both
						// results come back to onActivityResult here.
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						activity.startActivityForResult(intent, PersonalCenterActivity.LOCAL_IMAGE);
						break;
					// 获取照相中的图片并截图
					case TAKE_PHOTO:
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// EXTRA_OUTPUT tells the camera to write the full picture to headerImgName
						// instead of returning it in the result intent.
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(headerImgName)));
						startActivityForResult(cameraIntent, PersonalCenterActivity.TAKE_PHOTO);
						break;
					default:
						break;
					}
				}
			}).create();
			// The cancel button only closes the dialog.
			alertDialog.setButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
				}
			});
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();

		} else {
			Toast.makeText(activity, "您的设备无SD卡，无法进行该操作", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onBackPressed() {
		String action = getIntent().getAction();
		if (StringUtils.isNotBlank(action)) {
			if (action.equals("ChooseUserTypeActivity")) {
				startActivity(new Intent(activity, ChooseUserTypeActivity.class));
			} else if (action.equals(DriverMainActivity.TAG)) {
				startActivity(new Intent(activity, DriverMainActivity.class));
			} else if (action.equals(PassengerMainActivity.TAG)) {
				startActivity(new Intent(activity, PassengerMainActivity.class));
			} else if (action.equals("SettingActivity")) {
				startActivity(new Intent(activity, SettingActivity.class));
			}
		}
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		super.onBackPressed();
	}

	public void startPhotoZoom(Uri uri) {
		// Asks the system crop screen for a square 150×150 crop; with return-data set, the bitmap
		// comes back in the "data" extra, and request code 3 reaches the last branch of
		// onActivityResult.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * take the cropped picture data and upload it to the server
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// A result with no intent or no extras uploads nothing; the "data" extra holds the bitmap
		// that the crop returned.
		if (picdata != null) {
			Bundle extras = picdata.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				uploadPic(photo);
			}
		}
	}
}
