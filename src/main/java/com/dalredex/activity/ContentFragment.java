package com.dalredex.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalredex.R;

public final class ContentFragment extends Fragment {
    private static final String KEY_CONTENT = "TestFragment:Content";
    private Drawable drawable;
    private boolean isShow;

    public static ContentFragment newInstance(Drawable img,boolean isShow)
    {
      // The drawable and isShow live in fields set by this constructor. Only isShow is written to
      // the saved state, so a page the system rebuilds keeps its button but not its drawable.
      return new ContentFragment(img,isShow);
    }
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      if (savedInstanceState != null) {
          isShow = savedInstanceState.getBoolean(KEY_CONTENT);
      }
    }
    // The system rebuilds a restored fragment through this constructor.
    public ContentFragment() {
    }
    public ContentFragment(Drawable drw,boolean show){
        drawable = drw;
        isShow = show;
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
      View view = inflater.inflate(R.layout.guide_view, null);
      ImageView imageView = (ImageView)view.findViewById(R.id.img);
      View btnGo = view.findViewById(R.id.btnGo);
      imageView.setImageDrawable(drawable);
      // Only a page built with isShow true shows the button. It opens login and finishes the host
      // activity, so back does not return to the guide.
      if(isShow){
          btnGo.setVisibility(View.VISIBLE);
          btnGo.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  startActivity(new Intent(getActivity(), LoginActivity.class));
                  getActivity().finish();
              }
          });
      }else{
          btnGo.setVisibility(View.GONE);
      }
      return view;
    }
    public void onSaveInstanceState(Bundle outState)
    {
      super.onSaveInstanceState(outState);
      outState.putBoolean(KEY_CONTENT, isShow);
    }
  }
