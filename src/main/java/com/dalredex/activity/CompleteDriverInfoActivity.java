/*
 * Lets a driver enter or edit a car's type, color and seven-character plate, and send them to the
 * server. A single Car object, mCar, is the shared state. It arrives as an intent extra or starts
 * empty, and a server fetch may replace it. It is kept in step with the plate field as the user
 * types, and it is handed to the type and color picker screens, which replace this screen. The
 * intent action decides the title, where back navigation goes and where a successful save leads.
 * Submitting validates the three fields before a change task posts them.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalredex.R;
import com.dalredex.bean.Car;
import com.dalredex.task.ChangeCarInfoTask;
import com.dalredex.task.GetCarInfoTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.DalreDexConstants;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;

public class CompleteDriverInfoActivity extends BaseActivity {
    private final static String TAG = CompleteDriverInfoActivity.class.getSimpleName();
    /**
     * Holds this instance for the anonymous listeners and tasks, which need an Activity as their
     * context.
     */
    private Activity activity;
    /**
     * Intent action read in onCreate. Only the fetch decision uses this field; every other check
     * reads the intent's action again.
     */
    private String action;

    @ViewInject (id = R.id.lLayoutTaxiType)
    LinearLayout mTaxiTypeLayout;

    @ViewInject (id = R.id.tvTaxiType)
    TextView mTypeTextView;

    @ViewInject (id = R.id.lLayoutTaxiColor)
    LinearLayout mTaxiColorLayout;

    @ViewInject (id = R.id.tvTaxiColor)
    TextView mTaxiColorTextView;

    @ViewInject (id = R.id.etPlateNum)
    EditText mPlateNumEditText;

    @ViewInject (id = R.id.btnSubmit)
    Button mSubmitButton;


    /**
     * Car being edited. It is never null after onCreate, and it is put into the picker intents as
     * the "car" extra, so its plate must be current before a picker opens.
     */
    private Car mCar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity =  this;

        //get car extra
        mCar = (Car)getIntent().getSerializableExtra("car");
        // setupView and every listener dereference mCar without a null check, so an intent with no
        // car extra gets an empty Car rather than null. This runs before super.onCreate, so the
        // object exists for anything the base class runs there.
        if(mCar == null){
            mCar = new Car();
        }
        super.onCreate(savedInstanceState);

        action = getIntent().getAction();
        // The personal center's "fromPersonal" triggers the server fetch, as it does the title and
        // back navigation; a car handed back by a picker is kept instead.
        if(StringUtils.isNotBlank(action) && action.equals("fromPersonal") && !getIntent().hasExtra("car")) {//from personal
            //request car info
            Map<String, Object> paramsMap = new HashMap<String, Object>();
            // The request carries an empty parameter map. On success a non-null car replaces mCar,
            // and its plate, color and type are written into the views; a null result leaves the
            // current car and fields unchanged. Setting the plate text fires the plate watcher,
            // which writes the same number back into the new mCar.
            GetCarInfoTask task = new GetCarInfoTask(activity) {
                @Override
                protected void onSucceed(TaskResult<Car> result) {
                    super.onSucceed(result);
                    if(result.getResult() != null){
                        mCar = result.getResult();
                        //set car num
                        mPlateNumEditText.setText(mCar.getNum());
                        //set car color
                        mTaxiColorTextView.setText(mCar.getColor());
                        //set car type
                        mTypeTextView.setText(mCar.getClazz());
                    }
                }
            };
            task.execute(paramsMap);
        }
    }

    @Override
    protected int getTitleResourceId() {
        // The action 'fromPersonal' gives the car-info title; any other action, or a blank one,
        // gives the account-completion title.
        String action = getIntent().getAction();
        if(StringUtils.isNotBlank(action) && action.equals("fromPersonal")){
            return R.string.my_car_info;
        }
        return R.string.complete_account_info;
    }  

    @Override
    protected void setupView() {
        super.setupView();

        //hide right button
        findViewById(R.id.imgBtnHeaderRight).setVisibility(View.GONE);

        mPlateNumEditText = (EditText) findViewById(R.id.etPlateNum);

        // Only non-blank values overwrite the views, so an empty Car leaves whatever text the
        // layout defines.
        String clazz = mCar.getClazz();
        if(StringUtils.isNotBlank(clazz)){
            mTypeTextView.setText(clazz);
        }

        String num = mCar.getNum();
        if(StringUtils.isNotBlank(num)){
            mPlateNumEditText.setText(num);
        }

        String color = mCar.getColor();
        if(StringUtils.isNotBlank(color)){
            mTaxiColorTextView.setText(color);
        }
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();

        // Back routing by action: 'fromPersonal' goes to the personal center,
        // 'ChooseUserTypeActivity' to that screen, PassengerMainActivity.TAG to the passenger main
        // screen, and anything else, including no action, to JoinAllianceActivity. The same table
        // is repeated in onBackPressed.
        findViewById(R.id.imgBtnHeaderLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String action = getIntent().getAction();
                if(StringUtils.isNotBlank(action) && action.equals("fromPersonal")){
                    startActivity(new Intent(CompleteDriverInfoActivity.this, PersonalCenterActivity.class));
                }else if(StringUtils.isNotBlank(action) && action.equals("ChooseUserTypeActivity")){
                    startActivity(new Intent(CompleteDriverInfoActivity.this, ChooseUserTypeActivity.class));
                }else if(StringUtils.isNotBlank(action) && action.equals(PassengerMainActivity.TAG)){
                    startActivity(new Intent(CompleteDriverInfoActivity.this, PassengerMainActivity.class));
                }else{
                    startActivity(new Intent(CompleteDriverInfoActivity.this, JoinAllianceActivity.class));
                }
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                finish();
            }
        });
        //plate num edittext
        mPlateNumEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            // Copies the whole plate text into mCar after every edit. This way the car handed to a
            // picker carries what was typed, even though it was never submitted.
            @Override
            public void afterTextChanged(Editable editable) {
                mCar.setNum(mPlateNumEditText.getText().toString());
            }
        });

        //car type
        mTaxiTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current car travels as the extra, and the action is copied only when it is
                // non-blank. Finishing here closes this screen, so any return depends on the
                // picker starting it again with that car.
                Intent intent = new Intent(activity, CarBrandListActivity.class);
                intent.putExtra("car", mCar);
                String action = getIntent().getAction();
                if(StringUtils.isNotBlank(action)){
                    intent.setAction(action);
                }
                startActivity(intent);
                finish();
            }
        });

        mTaxiColorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same hand-off as the type picker, but to the color list.
                Intent intent = new Intent(activity, CarColorListActivity.class);
                intent.putExtra("car",mCar);
                String action = getIntent().getAction();
                if(StringUtils.isNotBlank(action)){
                    intent.setAction(action);
                }
                startActivity(intent);
                finish();
            }
        });

        //plate num and  submit button
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless check() passes. Type and color come from mCar, while the
                // plate comes straight from the field.
                if(check()){
                    Map<String,Object> paramsMap = new HashMap<String, Object>();
                    paramsMap.put(DalreDexConstants.PARAM_CLASS, mCar.getClazz());
                    paramsMap.put(DalreDexConstants.PARAM_COLOR, mCar.getColor());
                    paramsMap.put(DalreDexConstants.PARAM_NUM, mPlateNumEditText.getText().toString());

                    // After a successful save, 'fromPersonal' leads back to the personal center.
                    // Every other action, including none, leads to JoinAllianceActivity.
                    ChangeCarInfoTask task = new ChangeCarInfoTask(activity){
                        @Override
                        protected void onSucceed(TaskResult<Void> result) {
                            super.onSucceed(result);
                            String action = getIntent().getAction();
                            if(StringUtils.isNotBlank(action) && action.equals("fromPersonal")){
                                startActivity(new Intent(CompleteDriverInfoActivity.this, PersonalCenterActivity.class));
                            }else {
                                startActivity(new Intent(CompleteDriverInfoActivity.this, JoinAllianceActivity.class));
                            }
                            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                            finish();
                        }
                    };
                    task.execute(paramsMap);
                }
            }
        });
    }

    /**
     * Validates the plate, then the type, then the color, and stops at the first failure with its
     * own long toast. The plate must be exactly seven characters: a six-character entry fails, and
     * so does a blank one. Type and color are read from their text views, so each passes once any
     * non-blank text shows there.
     */
    private boolean check(){
        String num = mPlateNumEditText.getText().toString();
        if(StringUtils.isBlank(num) || num.length() != 7){
            Toast.makeText(activity, getString(R.string.plate_num_null), Toast.LENGTH_LONG).show();
            return false;
        }
        String type = mTypeTextView.getText().toString();
        if(StringUtils.isBlank(type)){
            Toast.makeText(activity, getString(R.string.car_type_null), Toast.LENGTH_LONG).show();
            return false;
        }
        String color = mTaxiColorTextView.getText().toString();
        if(StringUtils.isBlank(color)) {
            Toast.makeText(activity, getString(R.string.car_color_null), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Uses the same routing as the header back button. It then lets the default back handling
     * close this screen instead of calling finish() itself.
     */
    @Override
    public void onBackPressed() {
        String action = getIntent().getAction();
        if(StringUtils.isNotBlank(action) && action.equals("fromPersonal")){
            startActivity(new Intent(CompleteDriverInfoActivity.this, PersonalCenterActivity.class));
        }else if(StringUtils.isNotBlank(action) && action.equals("ChooseUserTypeActivity")){
            startActivity(new Intent(CompleteDriverInfoActivity.this, ChooseUserTypeActivity.class));
        }else if(StringUtils.isNotBlank(action) && action.equals(PassengerMainActivity.TAG)){
            startActivity(new Intent(CompleteDriverInfoActivity.this, PassengerMainActivity.class));
        }else{
            startActivity(new Intent(CompleteDriverInfoActivity.this, JoinAllianceActivity.class));
        }
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        super.onBackPressed();
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.complete_driver_info;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG,"onDestroy");
    }
}
