/*
 * Lets a user join the V certification alliance by showing their drive and car review status,
 * uploading a photo for either one, and sending the join request once the protocol box is ticked.
 * createTask fetches an Auth into the auth field and initView paints both panels from it. A panel
 * tap stores a type code and opens chooseImage, whose result comes back in onActivityResult. That
 * decodes, scales, re-encodes and uploads the picture, then calls createTask again so the panels
 * show the new status. Camera output, the gallery copy and the re-encoded upload all share one
 * file path, which is deleted after an upload. If the server answers with status "error", the
 * stored username and password log in again and the upload is retried with the new session key.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.Auth;
import com.dalredex.bean.Auth.Status;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.task.GetAuthStatusTask;
import com.dalredex.task.LoginTask;
import com.dalredex.task.PostAuthTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.ConnectionUtils;
import com.dalredex.utils.ImageUtils;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.SDCardUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VCertificationJoinActivity extends BaseActivity implements
		OnClickListener {

	private static final String TAG = "VCertificationActivity";
	/**
	 * Assigned before super.onCreate, so it is already set for anything the superclass runs during
	 * creation. Listeners, tasks and dialogs all use it as their context.
	 */
	public static VCertificationJoinActivity activity;
	@ViewInject(id = R.id.lLDrive)
	LinearLayout mDriveLinearLayout;
	@ViewInject(id = R.id.lLCar)
	LinearLayout mCarAuthLinearLayout;

	@ViewInject(id = R.id.tvDriveStatus)
	private TextView mDriveStatusTextView;

	@ViewInject(id = R.id.tvCarStatus)
	private TextView mCarStatusTextView;
	/** 提交 */
	@ViewInject(id = R.id.btnSubmit)
	Button mSubmitButton;
	@ViewInject(id = R.id.cbProtocol)
	CheckBox mCbProtocolCheckBox;
	@ViewInject(id = R.id.tvProtocol)
	TextView mProtocolTextView;
	/** The Constant LOCAL_IMAGE. */
	public static final int LOCAL_IMAGE = 0;
	/** The Constant TAKE_PHOTO. */
	public static final int TAKE_PHOTO = 1;

	/** The header img name. */
	private static String headerImgName = Environment
			.getExternalStorageDirectory() + "/dalredex//header.jpg";
	/**
	 * Set to 6 by the car panel and 8 by the drive panel just before chooseImage, and sent as the
	 * type query parameter of the upload. It is read later, when the upload URL is built, so a
	 * second panel tap before the picker returns changes which code is sent.
	 */
	private int type;
	/**
	 * Written on a background thread by the first upload and by the retried upload, then parsed to
	 * read its "status" field.
	 */
	private String uploadResponse;
	/**
	 * Stays null until GetAuthStatusTask succeeds, so a submit tap before then does nothing.
	 */
	private Auth auth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
		createTask();
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		mDriveLinearLayout.setOnClickListener(this);
		mSubmitButton.setOnClickListener(this);
		findViewById(R.id.imgBtnHeaderLeft).setOnClickListener(
				VCertificationJoinActivity.this);
		// Car panel: code 6 is kept for the upload URL before the image source dialog opens.
		mCarAuthLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 6;
				chooseImage(activity);
			}
		});

		// Replaces the listener set on the drive panel above, so a tap on it goes here with code 8
		// and never reaches onClick.
		mDriveLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 8;
				chooseImage(activity);
			}
		});

		mProtocolTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, VProtocolActivity.class));
			}
		});

	}

	@Override
	protected int getTitleResourceId() {
		return R.string.v_title;
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.v_join;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBtnHeaderLeft:
			startActivity(new Intent(activity, VCertificationActivity.class));
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			finish();
			break;
		case R.id.btnSubmit:
			// The request is sent only when at least one of car or drive has a status other than
			// noAppeal. For example, car "noAppeal" and drive "waiting" gives driveStatus true, so
			// it is sent. With both noAppeal the tap does nothing and shows no message.
			if (auth != null) {
				boolean carStatus = !auth.getCar().equals(
						Auth.Status.noAppeal.getName()) ? true : false;
				boolean driveStatus = !auth.getDrive().equals(
						Auth.Status.noAppeal.getName()) ? true : false;
				if (carStatus || driveStatus) {
					if (mCbProtocolCheckBox.isChecked()) {
						// The join request carries an empty parameter map. On success the user
						// returns to VCertificationActivity and this screen finishes.
						HashMap<String, Object> map = new HashMap<String, Object>();
						new PostAuthTask(activity) {
							@Override
							protected void onSucceed(
									TaskResult<Void> result) {
								super.onSucceed(result);
								Toast.makeText(activity, "申请加入V认证联盟成功",
										Toast.LENGTH_SHORT).show();
								startActivity(new Intent(activity,
										VCertificationActivity.class));
								overridePendingTransition(R.anim.zoom_enter,
										R.anim.zoom_exit);
								finish();
							}
						}.execute(map);

					} else {
						Toast.makeText(activity, "请勾选注册协议",
								Toast.LENGTH_LONG).show();
					}
					
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(activity, VCertificationActivity.class));
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		super.onBackPressed();
	}

	/**
	 * Runs on create and again after every successful upload. Each run replaces auth and repaints
	 * the panels, so the screen follows the server's latest status.
	 */
	private void createTask() {
		final HashMap<String, Object> map = new HashMap<String, Object>();
		new GetAuthStatusTask(activity) {
			@Override
			protected void onSucceed(TaskResult<Auth> result) {
				super.onSucceed(result);
				auth = result.getResult();
				initView(auth);
			}
		}.execute(map);
	}

	/**
	 * Handles each status the same way for drive and car. "pass" disables the panel and gives it
	 * the white background. "waiting" disables it and colors the label green. "refused" leaves it
	 * tappable for a new photo and colors the label red. Any other value, noAppeal included, keeps
	 * the layout's defaults. A null drive or car value throws on equals.
	 */
	private void initView(Auth auth) {
		if (auth.getDrive().equals(Status.pass.getName())) {
			mDriveLinearLayout.setEnabled(false);
			mDriveStatusTextView.setText("驾驶认证 (已通过)");
			mDriveLinearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.white_button_bg));
		} else if (auth.getDrive().equals(Status.waiting.getName())) {
			mDriveStatusTextView.setText("驾驶认证 (审核中)");
			mDriveLinearLayout.setEnabled(false);
			mDriveStatusTextView.setTextColor(getResources().getColor(
					R.color.green));
		} else if (auth.getDrive().equals(Status.refused.getName())) {
			mDriveStatusTextView.setText("驾驶认证(审核未通过)");
			mDriveStatusTextView.setTextColor(getResources().getColor(
					R.color.red));
		}

		if (auth.getCar().equals(Status.pass.getName())) {
			mCarAuthLinearLayout.setEnabled(false);
			mCarStatusTextView.setText("车辆认证 (已通过)");
			mCarAuthLinearLayout.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.white_button_bg));
		} else if (auth.getCar().equals(Status.waiting.getName())) {
			mCarStatusTextView.setText("车辆认证 (审核中)");
			mCarAuthLinearLayout.setEnabled(false);
			mCarStatusTextView.setTextColor(getResources().getColor(
					R.color.green));
		} else if (auth.getCar().equals(Status.refused.getName())) {
			mCarStatusTextView.setText("车辆认证 (审核未通过)");
			mCarStatusTextView.setTextColor(getResources().getColor(R.color.red));
		}
	}

	/**
	 * Loads the chosen or captured image, scales it down and uploads it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;
		switch (requestCode) {
		case TAKE_PHOTO:
			// A cancelled camera wrote nothing, so a file left from an earlier pick is not read.
			if (resultCode != RESULT_OK) {
				return;
			}
			// The camera wrote its picture to the shared headerImgName path given as EXTRA_OUTPUT
			// in chooseImage, so it is read straight from there. A failed decode or an
			// OutOfMemoryError only logs and leaves bitmap null, which skips the upload below.
			File newFile = new File(headerImgName);
			try {
				bitmap = BitmapFactory.decodeStream(new FileInputStream(
						headerImgName));
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				LogUtil.e(TAG, e.toString());
			}
			break;
		case LOCAL_IMAGE:
			if (data == null) {
				return;
			}
			// The picked content is first copied into the shared file, and the parent folder is
			// created so the copy can be written. The file is then decoded from disk. A failed
			// copy sets success to false, so no decode is tried.
			Uri uri = data.getData();
			if (uri != null) {
				File file = new File(headerImgName);
				file.getParentFile().mkdirs();
				boolean success = true;
				try {
					IOUtils.copy(getContentResolver().openInputStream(uri),
							new FileOutputStream(file));
				} catch (FileNotFoundException e) {
					success = false;
					LogUtil.e(TAG, e.toString());
				} catch (Exception e) {
					success = false;
					LogUtil.e(TAG, e.toString());
				}
				if (success && file.exists()) {
					try {
						bitmap = BitmapFactory.decodeFile(headerImgName);
					} catch (OutOfMemoryError e) {
						LogUtil.e(TAG, e.toString());
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}

		// Only a decoded image goes on. The first task scales it off the UI thread, and its
		// onPostExecute starts the upload.
		final Bitmap bitmapToUpload = bitmap;
		if (bitmapToUpload != null) {
			new AsyncTask<Void, Void, Bitmap>() {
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

				// A null or recycled result returns early, leaving the saving dialog from
				// onPreExecute on screen.
				protected void onPostExecute(Bitmap result) {
					super.onPostExecute(result);
					if (result == null || result.isRecycled()) {
						return;
					}

					// With no connection only a toast is shown, and the dialog stays open.
					if (ConnectionUtils.isConnected()) {
						final Map<String, File> hashMap = new HashMap<String, File>();
						User loginUser = UserDao.getInstance().getLoginUser();
						File f = new File(headerImgName);
						FileOutputStream fOut = null;
						try {
							fOut = new FileOutputStream(f);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						// The scaled bitmap is re-encoded as JPEG at quality 100 over the shared
						// file. That file becomes the "src" part of the multipart upload. If the
						// stream cannot be opened, nothing is uploaded.
						if (fOut != null) {
							result.compress(Bitmap.CompressFormat.JPEG,
									100, fOut);
							hashMap.put("src", f);

							LogUtil.i(TAG, String.format(
									" upload bitmap hashMap is %s uploadResponse ",
									hashMap));

							// The upload URL carries uid, session key and the panel's type code.
							// The logged copy of the URL leaves out the session key. loginUser
							// must be non-null here.
							long uid = loginUser.getUid();
							String sessionKey = loginUser.getSessionKey();
							final String url = getString(R.string.host)
									+ "mod-api.php?api=2031&uid=" + uid
									+ "&sessionkey=" + sessionKey + "&type="
									+ type;

							LogUtil.i(TAG, "response  url is "
									+ getString(R.string.host)
									+ "mod-api.php?api=2031&uid=" + uid
									+ "&type=" + type);
							// doInBackground uploads and then settles the outcome three ways. It
							// returns Boolean.TRUE when there is no response, the JSON cannot be
							// parsed, or the status is "error" but the stored username or password
							// is blank; the failure then shows in onPostExecute. Any other status
							// cleans up and reloads the status. An "error" status with credentials
							// starts a re-login and returns null, so onPostExecute does nothing.
							new AsyncTask() {

								@Override
								protected Object doInBackground(Object... args) {
									uploadResponse = ImageUtils.uploadBitmap(
											url, hashMap);
									LogUtil.i(TAG, "response  string is "
											+ uploadResponse);
									if (uploadResponse != null) {
										JSONObject obj;
										try {
											obj = new JSONObject(uploadResponse);
											String status = obj
													.optString("status");
											if (status.equals("error")) {
												User user = UserDao
														.getInstance()
														.getLoginUser();

												final HashMap<String, Object> map = new HashMap<String, Object>();

												map.put("username",
														user.getUsername());
												map.put("password",
														user.getPassword());
												// LoginTask is built and started on the UI thread,
												// as the Chinese comment requires, because this code
												// runs on the upload's background thread.
												if (StringUtils
														.isNotBlank(user
																.getUsername())
														&& StringUtils
																.isNotBlank(user
																		.getPassword())) {
													// 任务须在主线程创建和启动
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
													new LoginTask(activity) {
														// The login reuses the saving dialog, so it stays
														// visible through the login and the retried upload.
														protected void onPreExecute() {
															super.onPreExecute();
															try {
																dialog.setCanceledOnTouchOutside(false);
																dialog.show();
															} catch (Exception e) {
																LogUtil.e(TAG, e
																		.toString());
															}
														}

														@Override
														protected void onSucceed(
																TaskResult<User> result) {
															super.onSucceed(result);

															// After login, the returned user is stored and
															// marked logged in. The retry URL is then built from
															// this new user's uid and session key, with the same
															// type code and the same "src" file.
															DalreDexApplication
																	.setLogin(true);
															User user = result
																	.getResult();
															// 保存到数据库
															UserDao.getInstance()
																	.insertUser(
																			user);

															String sessionKey = user
																	.getSessionKey();
															String host = getString(R.string.host);
															final String url = host
																	+ "mod-api.php?api=2031&uid="
																	+ user.getUid()
																	+ "&sessionkey="
																	+ sessionKey
																	+ "&type="
																	+ type;

															// The retried upload runs off the UI thread too; its reply is
															// handled back on the UI thread.
															new AsyncTask() {
																@Override
																protected Object doInBackground(Object... args) {
																	uploadResponse = ImageUtils
																			.uploadBitmap(url, hashMap);
																	return null;
																}

																@Override
																protected void onPostExecute(Object o) {
															// A null response or a missing status counts as
															// "error", so the retry fails with a toast rather
															// than a crash. Any other status reloads the auth
															// status. Either way the dialog is closed and the
															// shared file deleted afterwards.
															JSONObject obj;
															try {
																obj = uploadResponse == null ? null
																		: new JSONObject(uploadResponse);
																String status = obj == null ? "error"
																		: obj.optString("status");
																if (!status
																		.equals("error")) {
																	runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			createTask();
																		}
																	});
																} else {
																	Toast.makeText(
																			activity,
																			"照片上传失败，请重新上传",
																			Toast.LENGTH_SHORT)
																			.show();
																}
															} catch (JSONException e) {
																e.printStackTrace();
																Toast.makeText(activity, "照片上传失败，请重新上传",
																		Toast.LENGTH_SHORT).show();
															}
															try {
																if (dialog != null
																		&& dialog
																				.isShowing()) {
																	dialog.dismiss();
																}
																f.delete();
															} catch (Exception e) {
																LogUtil.e(TAG, e
																		.toString());
															}
																}
															}.execute();
														}
													}.execute(map);
														}
													});
													return null;
												}
											} else {
												// A first upload that succeeds closes the dialog and
												// deletes the temporary file, then createTask on the
												// UI thread refreshes the panels.
												try {
													if (dialog != null
															&& dialog
																	.isShowing()) {
														dialog.dismiss();
													}
													f.delete();
												} catch (Exception e) {
													LogUtil.e(TAG, e.toString());
												}
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														createTask();
													}
												});
												return null;
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									// Reached when the upload failed and no retry was started.
									return Boolean.TRUE;
								}

								// failed is non-null only for the Boolean.TRUE path. Both the
								// success and retry paths return null.
								@Override
								protected void onPostExecute(Object failed) {
									// A failed upload closes the dialog, removes the file and says so.
									if (failed != null) {
										dialog.dismiss();
										f.delete();
										Toast.makeText(activity, "照片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
									}
								}
							}.execute();
						}
					} else {
						Toast.makeText(activity, R.string.network_invalid,
								Toast.LENGTH_LONG).show();
					}
				}

				@Override
				protected Bitmap doInBackground(Void... params) {
					// Only images wider than 800 pixels are scaled, to 800 by 600. For example,
					// 1600 by 1200 becomes 800 by 600, while a 640-wide image is uploaded as
					// decoded.
					if (bitmapToUpload.getWidth() > 800) {
						return ImageUtils.zoomImage(bitmapToUpload,
								800, 600);
					} else {
						return bitmapToUpload;
					}
				}
			}.execute();
		}
	}

	/**
	 * Lets the user pick an image from the gallery or take a photo.
	 * 
	 * @param activity
	 */
	public void chooseImage(Activity activity) {
		// Both choices need external storage, because they go through the shared file path.
		// Without it only a toast is shown.
		if (SDCardUtils.isSDCardAvailable()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity)
					.setTitle(activity.getString(R.string.choose_pic_from))
					.setItems(R.array.choosePic,
							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialoginterface, int i) {
									switch (i) {
									// The gallery intent is started on the passed activity. Every
									// caller passes this screen, so the result comes back to its
									// onActivityResult with LOCAL_IMAGE.
									case 0:// 图库图片
										Intent pickPhoto = new Intent(
												Intent.ACTION_GET_CONTENT);
										pickPhoto
												.addCategory(Intent.CATEGORY_OPENABLE);
										pickPhoto.setType("image/*");
										activity.startActivityForResult(
												pickPhoto, LOCAL_IMAGE);
										break;
									case 1:// 拍照
										// The camera is told to write to the shared file, and the
										// TAKE_PHOTO branch reads that same file.
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(
														headerImgName)));
										startActivityForResult(intent,
												TAKE_PHOTO);
										break;
									}
								}
							});
			final AlertDialog alertDialog = builder.create();
			alertDialog.setButton(activity.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							alertDialog.dismiss();
						}
					});
			// Only the cancel button closes the dialog; touches outside it do not.
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		} else {
			Toast.makeText(activity, "您的设备无SD卡，无法进行该操作",
					Toast.LENGTH_LONG).show();
		}
	}
}
