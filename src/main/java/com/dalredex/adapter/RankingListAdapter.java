/*
 * Renders one row per Ranking entry, showing avatar, nickname, a 1-based rank and a score whose
 * format depends on the type fixed at construction. getView reuses row views through a Holder kept
 * in the view tag and stripes rows by position. It builds an avatar URL carrying the logged-in
 * user's uid and session key and passes it to one ImageLoader shared by all rows. Rows are read
 * straight from the List the caller passed in.
 */
package com.dalredex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalredex.R;
import com.dalredex.bean.Ranking;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.imagecache.ImageLoader;
import com.dalredex.utils.LogUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RankingListAdapter extends GenericRefreshableListAdapter {
   private static final String TAG = RankingListAdapter.class.getSimpleName();
   private List<Ranking> list;
   private Context context;
   private ImageLoader imageLoader;
   /**
    * Picks the score format in getView: 1 and 3 show the value in whole kilometres, 2 shows the
    * raw value with a currency suffix, and any other value leaves the score text as it was.
    */
   private int type;

   public RankingListAdapter(Context context, List<Ranking> list, int type) {
      super(context, list);
      this.list = list;
      this.type = type;
      this.context = context;
      imageLoader = new ImageLoader(context);
   }

   public View getView(final int position, View view, ViewGroup viewGroup) {
      Ranking ranking = list.get(position);
      Holder holder;

      // A null view means no row is offered for reuse, so a fresh one is inflated and its child
      // lookups are cached in a Holder; recycled rows skip findViewById.
      if (view == null) {
         holder = new Holder();
         view = LayoutInflater.from(context).inflate(R.layout.ranking_item, null);

         holder.iv_ranking_head = (ImageView) view.findViewById(R.id.iv_ranking_head);
         holder.tvNickName = (TextView) view.findViewById(R.id.tvNickName);
         holder.tv_ranking = (TextView) view.findViewById(R.id.tv_ranking);
         holder.tvScore = (TextView) view.findViewById(R.id.tvScore);

         view.setTag(holder);
      } else {
         holder = (Holder) view.getTag();
      }

      // Both branches set a colour because a recycled row would otherwise keep the stripe of its
      // previous position.
      if (position % 2 == 1){
         view.setBackgroundColor(context.getResources().getColor(R.color.gray_light));
      }else{
         view.setBackgroundColor(context.getResources().getColor(R.color.white));
      }
      // getLoginUser must return a user whenever a row has a face path, since its uid and session
      // key are appended to the URL as query parameters.
      User loginUser = UserDao.getInstance().getLoginUser();
      String face = ranking.getFace();
      if (StringUtils.isNotBlank(face)) {
         String imgUrl = context.getString(R.string.host).concat(face).concat("?uid=").concat(loginUser.getUid() + "&sessionkey=").concat(loginUser.getSessionKey());
         imageLoader.DisplayImage(imgUrl, face, holder.iv_ranking_head,false,false);
      } else {
         // Replaces any avatar a recycled row still shows with the bundled placeholder.
         holder.iv_ranking_head.setImageResource(R.drawable.ept);
      }
      
      holder.tvNickName.setText(ranking.getNickname());
      // The rank is only the position plus one, so the order of the list decides it.
      holder.tv_ranking.setText((position + 1) + "");
      try {
         if (type == 1) {
            // The value is parsed as a double, divided by 1000 and truncated: "12345.6" gives
            // 12.3456, shown as 12.
            holder.tvScore.setText(String.format("%d公里", (int) (Double.parseDouble(ranking.getValue()) / 1000)));
         } else if (type == 2) {
            holder.tvScore.setText(String.format("%s元", ranking.getValue()));
         } else if (type == 3) {
            holder.tvScore.setText(String.format("%d公里", (int) (Double.parseDouble(ranking.getValue()) / 1000)));
         }
      } catch (NullPointerException e) {
         LogUtil.e(TAG, e.toString());
      }

      return view;
   }

   private class Holder {
      ImageView iv_ranking_head;
      TextView tvNickName;
      TextView tv_ranking;
      TextView tvScore;
   }

}
