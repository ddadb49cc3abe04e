/*
 * Full-screen viewer for a profile image whose path arrives in the "face" extra; any touch closes
 * it.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.imagecache.ImageLoader;

import org.apache.commons.lang.StringUtils;

public class ShowImageActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.imageshower);

    ImageView imgHeader = (ImageView) findViewById(R.id.imgHeader);

    String face = getIntent().getStringExtra("face");
    if (StringUtils.isNotBlank(face)) {
      User loginUser = UserDao.getInstance().getLoginUser();

      // The image URL is the host string resource, then the face path, then the login user's uid
      // and session key as query parameters. With a blank face nothing is loaded.
      String data = DalreDexApplication.getContext().getString(R.string.host)
          .concat(face).concat("?uid=")
          .concat(loginUser.getUid() + "&sessionkey=")
          .concat(loginUser.getSessionKey());

      ImageLoader loader = new ImageLoader(this);
      loader.DisplayImage(data, face, imgHeader, false, false);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Any touch event closes the viewer and is reported as handled.
    finish();
    return true;
  }
}
