/*
 * Shows the user's review status for each category and lets the user send a photo, or for one row
 * an e-mail address, for review. onCreate fetches the status with GetAuthStatusTask, and initView
 * styles each row from it. Tapping an enabled row stores a number in type and opens chooseImage.
 * onActivityResult puts the camera or gallery image into the single file at headerImgName, shrinks
 * wide images off the UI thread, rewrites the file as JPEG and uploads it with type in the URL. A
 * reply with status "error" leads to one login with the stored credentials and one retry, and each
 * successful submission reruns createTask to refresh the rows.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.Auth;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.task.GetAuthStatusTask;
import com.dalredex.task.LoginTask;
import com.dalredex.task.SubmitCompanyAuthTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.ConnectionUtils;
import com.dalredex.utils.ImageUtils;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.SDCardUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthActivity extends BaseActivity {

    private static final String TAG = "AuthActivity";

    @ViewInject(id = R.id.imgBtnHeaderLeft)
    ImageButton mHeaderLeftButton;

    @ViewInject(id = R.id.rlDrive)
    RelativeLayout mDriveRelativeLayout;

    @ViewInject(id = R.id.rlIC)
    RelativeLayout mICRelativeLayout;

    @ViewInject(id = R.id.rlPhone)
    RelativeLayout mPhoneRelativeLayout;

    @ViewInject(id = R.id.rlInstance)
    RelativeLayout mInstanceRelativeLayout;

    @ViewInject(id = R.id.rlCar)
    RelativeLayout mCarRelativeLayout;

    @ViewInject(id = R.id.rlCompany)
    RelativeLayout mCompanyRelativeLayout;

    @ViewInject(id = R.id.imgDriveStatus)
    ImageView mDriveStatusImageView;

    @ViewInject(id = R.id.imgICStatus)
    ImageView mICStatusImageView;

    @ViewInject(id = R.id.imgCarStatus)
    ImageView mCarStatusImageView;

    @ViewInject(id = R.id.imgPhoneStatus)
    ImageView mPhoneStatusImageView;

    @ViewInject(id = R.id.imgInstanceStatus)
    ImageView mInstanceStatusImageView;

    @ViewInject(id = R.id.imgCompanyStatus)
    ImageView mCompanyStatusImageView;

    @ViewInject(id = R.id.tvDriveStatus)
    TextView mDriveStatusTextView;

    @ViewInject(id = R.id.tvPhoneStatus)
    TextView mPhoneStatusTextView;

    @ViewInject(id = R.id.tvCompanyStatus)
    TextView mCompanyStatusTextView;

    @ViewInject(id = R.id.tvICStatus)
    TextView mICStatusTextView;

    @ViewInject(id = R.id.tvCarStatus)
    TextView mtvCarStatusTextView;

    @ViewInject(id = R.id.tvInstanceStatus)
    TextView mtvInstanceStatusTextView;

    /**
     * Request codes that chooseImage passes to startActivityForResult and that onActivityResult
     * matches; they must differ so a gallery result is never read as a camera result.
     */
    public final static int LOCAL_IMAGE = 0;
    public static final int TAKE_PHOTO = 1;
    /**
     * The same object as this, assigned first in onCreate; the anonymous listeners, dialogs and
     * tasks use it as their Context and as the screen to start other activities from.
     */
    private AuthActivity activity;

    /**
     * Working file shared by every image path: the camera writes to it through EXTRA_OUTPUT, a
     * gallery pick is copied into it, the scaled bitmap is re-encoded over it before upload, and
     * the upload paths delete it afterwards. The path is built once from external storage when the
     * class loads.
     */
    private static String headerImgName = Environment
            .getExternalStorageDirectory() + "/dalredex//header.jpg";

    // uploadfile
    private int type;
    /**
     * Raw reply of the latest upload, written in a background doInBackground and read there or in
     * the retry's onPostExecute; a null reply is treated as a failure. The type field above holds
     * the number of the row tapped last and goes into both upload URLs.
     */
    private String uploadResponse;

    /**
     * Only starts the status request here; the layout, view binding and listeners are set up
     * inside BaseActivity.onCreate, so the rows can already be tapped before initView has disabled
     * any of them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        createTask();
    }

    /**
     * Fetches the review status with an empty parameter map and passes the resulting Auth to
     * initView on success. It runs again after every successful submission, so initView can style
     * the same views several times.
     */
    private void createTask() {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        new GetAuthStatusTask(activity) {
            @Override
            protected void onSucceed(TaskResult<Auth> objectTaskResult) {
                super.onSucceed(objectTaskResult);
                initView(objectTaskResult.getResult());
            }
        }.execute(hashMap);
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.auth;
    }

    @Override
    protected void setupView() {
        super.setupView();
    }

    /**
     * Styles the six rows by comparing each status string in auth with the names of Auth.Status. A
     * passed category gets the rz_6 image and a disabled row, a waiting one gets green "(审核中)"
     * text and a disabled row, and a refused one gets red "(审核未通过)" text. Any other value leaves
     * the row as it was. Nothing here re-enables a row or clears its text, so a refresh only
     * changes rows that moved to a new state. Each getter must return non-null, because equals is
     * called on its result.
     */
    private void initView(final Auth auth) {

        // Identity Card认证
        if (auth.getIc().equals(Auth.Status.pass.getName())) {
            mICRelativeLayout.setEnabled(false);
            mICStatusImageView.setImageResource(R.drawable.rz_6);
        } else if (auth.getIc().equals(Auth.Status.waiting.getName())) {
            // Disabling a waiting row stops a second photo from being sent while a review is open;
            // setText also replaces any refused text left from an earlier refresh.
            mICStatusTextView.setText("(审核中)");
            mICRelativeLayout.setEnabled(false);
            mICStatusTextView.setTextColor(getResources().getColor(R.color.green));
        } else if (auth.getIc().equals(Auth.Status.refused.getName())) {
            // A refused row stays enabled, so the user can tap it to send a new photo.
            mICStatusTextView.setText("(审核未通过)");
            mICStatusTextView.setTextColor(getResources().getColor(R.color.red));
        }

        // The instance row follows the same three cases, using its own image, text and layout
        // fields.
        if (auth.getInstance().equals(Auth.Status.pass.getName())) {
            mInstanceStatusImageView.setImageResource(R.drawable.rz_6);
            mInstanceRelativeLayout.setEnabled(false);
        } else if (auth.getInstance().equals(Auth.Status.waiting.getName())) {
            mtvInstanceStatusTextView.setText("(审核中)");
            mInstanceRelativeLayout.setEnabled(false);
            mtvInstanceStatusTextView.setTextColor(getResources().getColor(R.color.green));
        } else if (auth.getInstance().equals(Auth.Status.refused.getName())) {
            mtvInstanceStatusTextView.setText("(审核未通过)");
            mtvInstanceStatusTextView.setTextColor(getResources().getColor(R.color.red));
        }

        // 汽车验证
        if (auth.getCar().equals(Auth.Status.pass.getName())) {
            mCarStatusImageView.setImageResource(R.drawable.rz_6);
            mCarRelativeLayout.setEnabled(false);
        } else if (auth.getCar().equals(Auth.Status.waiting.getName())) {
            mtvCarStatusTextView.setText("(审核中)");
            mCarRelativeLayout.setEnabled(false);
            mtvCarStatusTextView.setTextColor(getResources().getColor(R.color.green));
        } else if (auth.getCar().equals(Auth.Status.refused.getName())) {
            mtvCarStatusTextView.setText("(审核未通过)");
            mtvCarStatusTextView.setTextColor(getResources().getColor(R.color.red));
        }

        // 驾照验证
        if (auth.getDrive().equals(Auth.Status.pass.getName())) {
            mDriveStatusImageView.setImageResource(R.drawable.rz_6);
            mDriveRelativeLayout.setEnabled(false);
        } else if (auth.getDrive().equals(Auth.Status.waiting.getName())) {
            mDriveStatusTextView.setText("(审核中)");
            mDriveRelativeLayout.setEnabled(false);
            mDriveStatusTextView.setTextColor(getResources().getColor(R.color.green));
        } else if (auth.getDrive().equals(Auth.Status.refused.getName())) {
            mDriveStatusTextView.setText("(审核未通过)");
            mDriveStatusTextView.setTextColor(getResources().getColor(R.color.red));
        }

        // 公司验证
        if (auth.getCompany().equals(Auth.Status.pass.getName())) {
            mCompanyStatusImageView.setImageResource(R.drawable.rz_6);
            mCompanyRelativeLayout.setEnabled(false);
        } else if (auth.getCompany().equals(Auth.Status.waiting.getName())) {
            mCompanyStatusTextView.setText("(审核中)");
            mCompanyRelativeLayout.setEnabled(false);
            mCompanyStatusTextView.setTextColor(getResources().getColor(R.color.green));
        } else if (auth.getCompany().equals(Auth.Status.refused.getName())) {
            mCompanyStatusTextView.setText("(审核未通过)");
            mCompanyStatusTextView.setTextColor(getResources().getColor(R.color.red));
        }

        // 手机认证
        if (auth.getPhone().equals(Auth.Status.pass.getName())) {
            // Only a passed phone status is shown; a waiting or refused value leaves the phone row
            // enabled and its text unchanged.
            mPhoneRelativeLayout.setEnabled(false);
            mPhoneStatusImageView.setImageResource(R.drawable.rz_6);
        }

    }

    /**
     * Called by BaseActivity.onCreate after setContentView, so the injected views are already set.
     * Each photo row stores its number in type before opening chooseImage. The upload reads type
     * later, so the row tapped last before the picker returns decides the URL.
     */
    @Override
    protected void registerListeners() {
        super.registerListeners();
        mHeaderLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank intent action sends the user to PersonalCenterActivity before this
                // screen finishes; with an action set, the screen only finishes and returns to the
                // one below it.
                String action = getIntent().getAction();
                if (StringUtils.isBlank(action)) {
                    startActivity(new Intent(activity, PersonalCenterActivity.class));
                }
                finish();
            }
        });
        mCarRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The numbers given to type in these listeners are sent unchanged as the type
                // query parameter of the upload request.
                type = 6;
                chooseImage(activity);
            }
        });
        mICRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 3;
                chooseImage(activity);
            }
        });
        mCompanyRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 5;
                // This row sends text rather than a photo: a dialog collects the address, and
                // SubmitCompanyAuthTask sends it with type 5 in its own map.
                final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                final EditText editText = new EditText(activity);
                alertDialog.setTitle("请输入您的企业邮箱");
                alertDialog.setView(editText);
                alertDialog.setButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.setButton2("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        // The text is sent exactly as entered; an empty field is not checked here
                        // and goes out as an empty string.
                        hashMap.put("content", editText.getText().toString());
                        hashMap.put("type", 5);
                        new SubmitCompanyAuthTask(activity) {
                            @Override
                            protected void onSucceed(TaskResult<String> stringTaskResult) {
                                super.onSucceed(stringTaskResult);
                                // Reloads the status so initView can restyle the row from the
                                // server's new value.
                                createTask();
                            }
                        }.execute(hashMap);
                    }
                });
                // Touches outside do not close the dialog, so it closes only through its two
                // buttons or the back key.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });
        mInstanceRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 7;
                chooseImage(activity);
            }
        });
        mDriveRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 8;
                chooseImage(activity);
            }
        });
        mPhoneRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone row also goes through the photo path, with -2 in type.
                type = -2;
                chooseImage(activity);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Uses the same rule as the header's left button: with a blank action,
        // PersonalCenterActivity is started before the default back handling finishes this screen.
        String action = getIntent().getAction();
        if (StringUtils.isBlank(action)) {
            startActivity(new Intent(activity, PersonalCenterActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.auth;
    }

    /**
     * Turns the picker result into a bitmap b, and if one was decoded, scales and uploads it. A
     * camera result is read from headerImgName, where EXTRA_OUTPUT told the camera to write. A
     * gallery result is first copied from its content URI into that same file and decoded from
     * there. Any other request code, a null gallery intent, a decoding failure or an
     * OutOfMemoryError leaves b null, and then nothing further happens.
     */
    @SuppressWarnings("resource")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap b = null;

        if (requestCode == TAKE_PHOTO) {
            // A cancelled camera wrote nothing, so a file left from an earlier pick is not read.
            if (resultCode != RESULT_OK)
                return;
            try {
                // The camera app wrote the full image to this file; a decoding exception or
                // OutOfMemoryError is logged and leaves b null.
                FileInputStream in = new FileInputStream(headerImgName);
                b = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            } catch (OutOfMemoryError e) {
                LogUtil.e(TAG, e.toString());
            }

        } else if (requestCode == LOCAL_IMAGE) {
            // 图库选择的图片
            if (data == null)
                return;
            Uri originalUri = data.getData();
            if (originalUri != null) {
                String filename = headerImgName;
                File originalFile = new File(filename);
                // Creates the folder of headerImgName if it is missing, so the FileOutputStream
                // below can open the file.
                originalFile.getParentFile().mkdirs();

                FileOutputStream fileOutputStream = null;
                boolean success = true;
                try {
                    InputStream inputStream = AuthActivity.this.getContentResolver().openInputStream(
                            originalUri);
                    fileOutputStream = new FileOutputStream(originalFile);
                    // Copies the picked content into the working file, so the camera and gallery
                    // paths both continue from headerImgName. Only a FileNotFoundException, from
                    // the URI or from the file, clears success. Any other IOException is logged,
                    // and decoding still runs on whatever was written.
                    IOUtils.copy(inputStream, fileOutputStream);
                } catch (FileNotFoundException e) {
                    success = false;
                    LogUtil.e(TAG, e.toString());
                } catch (IOException e) {
                    LogUtil.e(TAG, e.toString());
                }
                if (success && originalFile.exists()) {
                    try {
                        b = BitmapFactory.decodeFile(filename);
                    } catch (OutOfMemoryError e) {
                        LogUtil.e(TAG, e.toString());
                    }
                }
            }
            // Only gallery results are passed on to the superclass; the camera branch does not
            // call it.
            super.onActivityResult(requestCode, resultCode, data);
        }

        final Bitmap finalBitmap = b;

        if (finalBitmap != null) {
            // Scales the image off the UI thread while a progress dialog shows; the upload is then
            // started from onPostExecute, back on the UI thread.
            new AsyncTask<Void, Void, Bitmap>() {
                ProgressDialog dialog = new ProgressDialog(activity);

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Showing the dialog is wrapped, so a failure to display it is logged and the
                    // upload still goes ahead.
                    dialog.setMessage(getString(R.string.is_saving));
                    try {
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } catch (Exception e) {
                        LogUtil.e(TAG, e.toString());
                    }
                }

                @Override
                protected Bitmap doInBackground(Void... params) {
                    // Images wider than 800 pixels go to ImageUtils.zoomImage with 800 and 600.
                    // For example, a 1600-pixel-wide photo is zoomed, while one exactly 800 wide
                    // is uploaded as decoded.
                    if (finalBitmap.getWidth() > 800) {
                        return ImageUtils.zoomImage(finalBitmap, 800d, 600d);
                    }
                    return finalBitmap;
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    // A null or recycled bitmap ends the flow here without any upload.
                    if (result == null || result.isRecycled()) {
                        return;
                    }
                    // Without a connection, only the network_invalid toast is shown, and no file
                    // is written or sent.
                    if (ConnectionUtils.isConnected()) {
                        final Map<String, File> hashMap = new HashMap<String, File>();
                        // The logged-in user supplies the uid and session key for the URL, so a
                        // login user must exist at this point.
                        User user = UserDao.getInstance().getLoginUser();
                        final File auditFile = new File(headerImgName);
                        FileOutputStream fOut = null;
                        try {
                            fOut = new FileOutputStream(auditFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The bitmap is re-encoded at JPEG quality 100 over headerImgName,
                        // replacing the source file; that file is what gets uploaded under the key
                        // src.
                        result.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                        hashMap.put("src", auditFile);
                        LogUtil.i(TAG, String.format(" upload file hashMap is %s uploadResponse ",
                                hashMap));
                        // The URL is built from the host resource plus uid, session key and type.
                        // type is read at this moment, so the row tapped last before now decides
                        // what is uploaded.
                        final String url = getString(R.string.host) + "mod-api.php?api=2031"
                                + "&uid=" + user.getUid() + "&sessionkey=".concat(user.getSessionKey())
                                + "&type=" + type;
                        // the session key is left out of the log
                        LogUtil.i(TAG, "response  url is " + getString(R.string.host) + "mod-api.php?api=2031"
                                + "&uid=" + user.getUid() + "&type=" + type);
                        // Sends the file off the UI thread. doInBackground returns null once it
                        // has handed on the rest of the work, either to a retry or to the success
                        // path that already cleaned up and queued createTask. In every other case
                        // it returns Boolean.TRUE, so onPostExecute only has to handle failures.
                        new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object[] params) {
                                // The reply goes into the shared field; a null reply skips parsing
                                // and ends in the failure result.
                                uploadResponse = ImageUtils.uploadBitmap(url, hashMap);
                                LogUtil.i(TAG, "response  string is " + uploadResponse);
                                if (uploadResponse != null) {
                                    try {
                                        JSONObject responseJson = new JSONObject(uploadResponse);
                                        // A reply with status "error" leads to a fresh login with
                                        // the stored username and password, followed by one more
                                        // upload of the same file; any other status counts as
                                        // success.
                                        if (responseJson.optString("status").equals("error")) {
                                            // 传入图片出错，返回登陆，继续上传图片
                                            final User user = UserDao.getInstance().getLoginUser();
                                            Map<String, Object> paramsMap = new HashMap<String, Object>();
                                            paramsMap.put("username", user.getUsername());
                                            paramsMap.put("password", user.getPassword());
                                            // Without both a username and a password, no login is
                                            // tried; control falls through to the Boolean.TRUE
                                            // return and the failure handling in onPostExecute.
                                            if (StringUtils.isNotBlank(user.getUsername())
                                                    && StringUtils.isNotBlank(user.getPassword())) {
                                                // 任务须在主线程创建和启动
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                new LoginTask(activity) {
                                                    @Override
                                                    protected void onPreExecute() {
                                                        super.onPreExecute();
                                                        try {
                                                            dialog.setCanceledOnTouchOutside(false);
                                                            dialog.show();
                                                        } catch (Exception e) {
                                                            LogUtil.e(TAG, e.toString());
                                                        }
                                                    }

                                                    @Override
                                                    protected void onSucceed(
                                                            TaskResult<User> userTaskResult) {
                                                        super.onSucceed(userTaskResult);
                                                        // After a successful login, the user is marked as
                                                        // logged in and re-read from UserDao, so the retry
                                                        // URL uses whatever uid and session key UserDao now
                                                        // returns; type is read again here.
                                                        DalreDexApplication.setLogin(true);
                                                        final User loginUser = UserDao.getInstance()
                                                                .getLoginUser();
                                                        final String url = getString(R.string.host)
                                                                + "mod-api.php?api=2031&uid="
                                                                + loginUser.getUid()
                                                                + "&sessionkey=".concat(loginUser.getSessionKey())
                                                                + "&type="
                                                                + type;
                                                        // The retried upload runs off the UI thread too; its
                                                        // reply is handled back on the UI thread.
                                                        new AsyncTask<Object, Object, Object>() {
                                                            @Override
                                                            protected Object doInBackground(Object[] params) {
                                                                uploadResponse = ImageUtils
                                                                        .uploadBitmap(url, hashMap);
                                                                // Returns null; onPostExecute reads the reply from
                                                                // uploadResponse.
                                                                return null;
                                                            }

                                                            @Override
                                                            protected void onPostExecute(Object o) {
                                                        try {
                                                            // A null reply, a reply with status "error" or
                                                            // unparsable JSON all end with the failure toast.
                                                            // This retry does not log in again, so each photo is
                                                            // uploaded at most twice.
                                                            JSONObject responseJson = uploadResponse == null ? null
                                                                    : new JSONObject(uploadResponse);
                                                            if (responseJson == null || responseJson.optString("status").equals(
                                                                    "error")) {
                                                                Toast.makeText(activity,
                                                                        "照片上传失败，请重新上传", Toast.LENGTH_SHORT)
                                                                        .show();
                                                            } else {
                                                                // Refreshes the statuses after a successful retry;
                                                                // since this code already runs on the UI thread,
                                                                // runOnUiThread runs createTask at once.
                                                                AuthActivity.this.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        createTask();
                                                                    }
                                                                });
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            Toast.makeText(activity, "照片上传失败，请重新上传",
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                        // Whatever the retry's outcome, the dialog is closed
                                                        // if it is still showing and the working file is
                                                        // removed.
                                                        try {
                                                            if (dialog.isShowing()) {
                                                                dialog.dismiss();
                                                            }
                                                            auditFile.delete();
                                                        } catch (Exception e) {
                                                            LogUtil.e(TAG, e.toString());
                                                        }
                                                            }
                                                        }.execute();
                                                    }
                                                }.execute(paramsMap);
                                                    }
                                                });
                                                return null;
                                            }
                                        } else {
                                            // Success path of the first upload: the dialog is
                                            // closed and the working file removed, createTask is
                                            // handed to the UI thread, and null is returned so
                                            // onPostExecute does nothing more.
                                            try {
                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                                auditFile.delete();
                                            } catch (Exception e) {
                                                LogUtil.e(TAG, e.toString());
                                            }
                                            AuthActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    createTask();
                                                }
                                            });
                                            return null;
                                        }
                                    } catch (JSONException e) {
                                        // An unparsable reply is only printed; execution reaches
                                        // the Boolean.TRUE return below and is reported as a
                                        // failure.
                                        e.printStackTrace();
                                    }

                                }
                                // Reached when the upload failed and no retry was started.
                                return Boolean.TRUE;
                            }

                            @Override
                            protected void onPostExecute(Object failed) {
                                // A failed upload closes the dialog, removes the file and says so.
                                if (failed != null) {
                                    dialog.dismiss();
                                    auditFile.delete();
                                    Toast.makeText(activity, "照片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }.execute();
                    } else {
                        Toast.makeText(activity, R.string.network_invalid, Toast.LENGTH_LONG)
                                .show();
                    }
                }

            }.execute();
        }
    }

    /**
     * Offers a gallery pick or the camera, in the order of R.array.choosePic (item 0 gallery, item
     * 1 camera), and only when SDCardUtils reports external storage, since both paths use
     * headerImgName on it. The gallery intent is started on the activity argument and the camera
     * intent on this AuthActivity. Every call in this class passes this as the argument, so both
     * results reach onActivityResult here.
     */
    public void chooseImage(final Activity activity) {
        if (SDCardUtils.isSDCardAvailable()) {
            final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.choose_pic_from))
                    .setItems(R.array.choosePic, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // 本地图片
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                    intent.setType("image/*");
                                    // Opens any app that can provide openable image content; the
                                    // chosen URI comes back in data.getData().
                                    activity.startActivityForResult(intent, LOCAL_IMAGE);
                                    break;
                                case 1:
                                    // 拍照
                                    Intent openCameraIntent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    // Asks the camera to write the full image to headerImgName,
                                    // which is why onActivityResult reads that file instead of the
                                    // returned intent.
                                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(headerImgName)));
                                    startActivityForResult(openCameraIntent, TAKE_PHOTO);

                                    break;
                            }
                        }
                    }).create();
            // The cancel button only dismisses the chooser; no activity is started, so
            // onActivityResult is not called.
            alertDialog.setButton(activity.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });

            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else {
            // Without external storage, the user sees only a toast and no picker opens.
            Toast.makeText(activity, "您的设备无SD卡，无法进行该操作", Toast.LENGTH_LONG).show();
        }
    }
}
