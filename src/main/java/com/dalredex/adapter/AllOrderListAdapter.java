/*
 * Renders each RideInfo of a ride list as one row of all_order_list_item, showing start and end
 * place, departure date and time, passenger count, fare and payment method. Rows are recycled
 * through a Holder kept in the view's tag, so the views are looked up once per inflated row and
 * only their texts change on reuse. The same list reference goes to the base class and to the
 * local field, so both read the same entries.
 */
package com.dalredex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalredex.R;
import com.dalredex.bean.RideInfo;

import java.util.List;

public class AllOrderListAdapter extends GenericRefreshableListAdapter{
    private List<RideInfo>list;
    private Activity context;
    
    public AllOrderListAdapter(Activity context,List<RideInfo> list){
        super(context,list);
        this.list = list;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        RideInfo rideInfo = list.get(position);
        // A null convertView means no row can be reused, so one is inflated and its views are
        // cached in a Holder stored as the tag; the else branch reads that Holder back.
        if(convertView == null){
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.all_order_list_item, null);
            holder.start = (TextView)convertView.findViewById(R.id.tvStart);
            holder.end = (TextView)convertView.findViewById(R.id.tvEnd);
            holder.goDateTime = (TextView)convertView.findViewById(R.id.tvTime);
            holder.money = (TextView)convertView.findViewById(R.id.tvMoney);
            holder.person = (TextView)convertView.findViewById(R.id.tvPerson);
            holder.search = (TextView)convertView.findViewById(R.id.btnSearch);
            holder.payType = (TextView)convertView.findViewById(R.id.tvPayType);
            convertView.setTag(holder);
        }else{
            holder = (Holder)convertView.getTag();
        }
        
        holder.start.setText(rideInfo.getStartPlace());
        holder.end.setText(rideInfo.getEndPlace());
        // The departure date and time are joined with two spaces between them.
        holder.goDateTime.setText(String.format("%s  %s", rideInfo.getGodate(),rideInfo.getGotime()));
        holder.person.setText(String.valueOf(rideInfo.getPersons())+"人");
        // One of two fixed labels is chosen: offline payment gets the cash label, and anything
        // else gets the prepaid-online label.
        if(rideInfo.isOfflinepay()){
            holder.payType.setText("现金支付");
        }else{
            holder.payType.setText("已网上预付");
        }
        // The fare is concatenated with a currency unit, so a money value of 30 shows as "30元".
        holder.money.setText(rideInfo.getMoney() + "元");
        
        return convertView;
    }

    private class Holder{
        TextView start,end,goDateTime,money,payType,person,search;
    }
}
