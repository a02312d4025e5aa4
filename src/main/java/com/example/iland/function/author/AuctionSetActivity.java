/*
 * Lets an author set up an auction for one work. It loads the work and any existing auction from
 * the server, lets the user pick begin and end times, and posts the auction. onCreate binds the
 * views, wires the listeners, fills default times and the auction id, then requests the work
 * details. That reply fills the form and, for a work already in an auction, hides publishing and
 * locks the inputs. Each time is held twice, as shown "date time" text and as a digit string in
 * mBeginDate or mFinishDate, and the picker chain and toPublish compare those digits as numbers.
 */
package com.example.iland.function.author;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.iland.R;
import com.example.iland.adapter.GridImgNoAddAdapter;
import com.example.iland.adapter.ViewPagerImgAdapter;
import com.example.iland.common.BaseActivity;
import com.example.iland.common.ToolbarModule;
import com.example.iland.common.UserConfig;
import com.example.iland.data.ConnectHelper;
import com.example.iland.model.AuctionInfoModel;
import com.example.iland.model.DataBaseModel;
import com.example.iland.util.CommonUtil;
import com.example.iland.widget.GridViewNoScroll;
import com.google.gson.Gson;

import java.util.Calendar;

/**
 * Serves as its own click listener for the date fields, the description area and the publish
 * button, and as the page listener that moves the picture indicator.
 */
public class AuctionSetActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{
    private ToolbarModule mToolbarModule;
    private EditText mWorkName;                     //作品名
    private TextView mWorkWriter;                   //作者姓名
    private TextView mWorkCreateTime;               //作品创作时间
    private TextView mWorkInfo;                     //作品说明
    private TextView mWorkClass;                    //类型
    private EditText mAuctionName;                  //拍卖题目
    private EditText mAuctionInfo;                  //拍卖描述
    private EditText mPriceFrom;                    //拍卖起价
    private EditText mPriceSpacing;                 //加价幅度
    private TextView mDateBegain;                  //日期选择
    private TextView mDateFinish;
    private TextView mTimeBegain;
    private TextView mTimeFinish;
    private Button mPublish;                        //发布
    private LinearLayout mAuctionInfoLayout;
    private TextView mAuctionInfoTips;              //拍卖说明提示
    private GridViewNoScroll mWorkImg;              //作品图片
    private GridImgNoAddAdapter mGridImgNoAddAdapter;
    private ViewPager mViewPager;
    private ViewPagerImgAdapter mViewPagerImgAdapter;
    private LinearLayout mViewPagerTips;

    /**
     * Captured once in initView, so it holds the moment the screen was built; it supplies the
     * default begin time and every picker fallback.
     */
    private Calendar mCalendar;
    private CustomDataPicker mDatePickerDialog;
    private CustomTimePicker mTimePickerDialog;
    private String mAuctionId;                      //拍卖编号
    /**
     * Date digits chosen in the date dialog for the begin and the finish field, held until the
     * time dialog appends hour and minute to them.
     */
    private String mDateTimeStaToSub;
    private String mDataTimeEndToSub;
    /**
     * Digit forms of begin and finish (year, then month, day, hour and minute), built in initData
     * and rebuilt in onTimeSet; the picker chain and toPublish compare them as longs.
     */
    private String mBeginDate;
    private String mFinishDate;
    /**
     * The indicator currently shown as selected, kept so onPageSelected can clear it when another
     * page is chosen.
     */
    private ImageView mPreSelectedImg;              //上次选中的标签
    private AlertDialog mEditDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so the title bar is dropped
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_auction_set);

        // Views must be bound before initEvent attaches listeners to them, and initData must set
        // mAuctionId before getAuctionInfo sends it to the server.
        initView();
        initEvent();
        initData(savedInstanceState);
        getAuctionInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same key as the intent extra that initData reads.
        outState.putString("intent_auction_id",mAuctionId);
        super.onSaveInstanceState(outState);
    }

    private void initView(){
        mToolbarModule = new ToolbarModule(this);
        mWorkName = (EditText)findViewById(R.id.act_auction_set_works_name);
        mWorkWriter = (TextView)findViewById(R.id.act_auction_set_works_writer);
        mWorkCreateTime = (TextView)findViewById(R.id.act_auction_set_works_create_time);
        mWorkInfo = (TextView)findViewById(R.id.act_auction_set_works_info);
        mWorkClass = (TextView)findViewById(R.id.act_auction_set_works_class);
        mAuctionName = (EditText)findViewById(R.id.act_auction_set_auction_name);
        mAuctionInfo = (EditText)findViewById(R.id.act_auction_set_auction_descr);
        mPriceFrom = (EditText)findViewById(R.id.act_auction_set_price_from);
        mPriceSpacing = (EditText)findViewById(R.id.act_auction_set_price_spacing);
        mDateBegain = (TextView)findViewById(R.id.act_auction_set_date_begain);
        mDateFinish = (TextView)findViewById(R.id.act_auction_set_date_finish);
        mTimeBegain = (TextView)findViewById(R.id.act_auction_set_time_begain);
        mTimeFinish = (TextView)findViewById(R.id.act_auction_set_time_finish);
        mPublish = (Button)findViewById(R.id.act_auction_set_publish);
        mAuctionInfoLayout = (LinearLayout)findViewById(R.id.act_auction_set_descr_layout);
        mAuctionInfoTips = (TextView)findViewById(R.id.act_auction_set_info_tips);
        mWorkImg = (GridViewNoScroll)findViewById(R.id.act_auction_set_works_grid);
        mGridImgNoAddAdapter = new GridImgNoAddAdapter(this);
        mWorkImg.setAdapter(mGridImgNoAddAdapter);
        mViewPager = (ViewPager)findViewById(R.id.act_auction_set_viewpager);
        mViewPagerImgAdapter = new ViewPagerImgAdapter(this);
        // The pager starts with an empty adapter; getAuctionInfo gives it the picture list once
        // the reply arrives.
        mViewPager.setAdapter(mViewPagerImgAdapter);
        mViewPagerTips = (LinearLayout)findViewById(R.id.act_auction_set_viewpager_tips);

        mCalendar = Calendar.getInstance();
    }

    private void initEvent(){
        mToolbarModule.setTitle("竞品设置");
        mToolbarModule.hideOperation();
        mDateBegain.setOnClickListener(this);
        mDateFinish.setOnClickListener(this);
        mTimeBegain.setOnClickListener(this);
        mTimeFinish.setOnClickListener(this);
        mPublish.setOnClickListener(this);
        mAuctionInfoLayout.setOnClickListener(this);
        // Every text change in the description field is passed, together with its tip view, to
        // OnInfoInputListener.
        mAuctionInfo.addTextChangedListener(new OnInfoInputListener(mAuctionInfo,mAuctionInfoTips));
        mViewPager.setOnPageChangeListener(this);
    }

    private void initData(Bundle state){

        // The default begin is now, shown as year-month-day hour:minute. The next statement builds
        // the same parts with no separators, so the shown text and mBeginDate describe one moment.
        mDateBegain.setText(new StringBuilder().append(mCalendar.get(Calendar.YEAR)).append("-")
                .append(CommonUtil.formatTime(mCalendar.get(Calendar.MONTH) + 1)).append("-")
                .append(CommonUtil.formatTime(mCalendar.get(Calendar.DAY_OF_MONTH))).append(" ")
                .append(CommonUtil.formatTime(mCalendar.get(Calendar.HOUR_OF_DAY))).append(":")
                .append(CommonUtil.formatTime(mCalendar.get(Calendar.MINUTE))).toString());
        mBeginDate = mCalendar.get(Calendar.YEAR) + CommonUtil.formatTime(mCalendar.get(Calendar.MONTH) + 1) +
                CommonUtil.formatTime(mCalendar.get(Calendar.DAY_OF_MONTH)) + CommonUtil.formatTime(mCalendar.get(Calendar.HOUR_OF_DAY)) +
                CommonUtil.formatTime(mCalendar.get(Calendar.MINUTE));
        //默认结束时间为一周后
        Calendar finishCalendar = (Calendar) mCalendar.clone();
        // Adding 7 to DAY_OF_MONTH lets Calendar roll month and year over, so day 28 of a 30-day
        // month becomes day 5 of the next month.
        finishCalendar.add(Calendar.DAY_OF_MONTH, 7);
        mDateFinish.setText(new StringBuilder().append(finishCalendar.get(Calendar.YEAR)).append("-")
                .append(CommonUtil.formatTime(finishCalendar.get(Calendar.MONTH) + 1)).append("-")
                .append(CommonUtil.formatTime(finishCalendar.get(Calendar.DAY_OF_MONTH))).append(" ")
                .append(CommonUtil.formatTime(finishCalendar.get(Calendar.HOUR_OF_DAY))).append(":")
                .append(CommonUtil.formatTime(finishCalendar.get(Calendar.MINUTE))).toString());
        mFinishDate = finishCalendar.get(Calendar.YEAR) + CommonUtil.formatTime(finishCalendar.get(Calendar.MONTH) + 1) +
                CommonUtil.formatTime(finishCalendar.get(Calendar.DAY_OF_MONTH)) + CommonUtil.formatTime(finishCalendar.get(Calendar.HOUR_OF_DAY))
                + CommonUtil.formatTime(finishCalendar.get(Calendar.MINUTE));
        if(state != null){
            mAuctionId = state.getString("intent_auction_id");
        }
        mAuctionId = getIntent().getStringExtra("intent_auction_id");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.act_auction_set_date_begain:      //选择开始日期
                Log.e("选择开始日期","选择开始日期");
                selectDate(true);
                break;
            case R.id.act_auction_set_date_finish:      //选择结束日期
                Log.e("选择结束日期","选择结束日期");
                selectDate(false);
                break;
            // A tap anywhere in the description block focuses the description field and toggles
            // the soft keyboard, so the whole block acts as the input.
            case R.id.act_auction_set_descr_layout:
                mAuctionInfo.setFocusable(true);
                mAuctionInfo.setFocusableInTouchMode(true);
                mAuctionInfo.requestFocus();
                InputMethodManager imm = (InputMethodManager) mAuctionInfo.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.act_auction_set_publish:       //发布
                // With no network the toolbar shows its error state and toPublish is not called.
                if(!CommonUtil.isNetworkAvailable(this)){
                    mToolbarModule.setNetError(true);
                    return;
                }
                toPublish();
                break;
            case R.id.linear_action_back:            //返回
                finish();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Clears the previously lit indicator, lights the one at the new position and remembers it.
     * One indicator child per picture page is assumed.
     */
    @Override
    public void onPageSelected(int position) {
        if(mPreSelectedImg != null){
            mPreSelectedImg.setSelected(false);
        }
        // initViewPagerTips lights indicator 0 without storing it in mPreSelectedImg, so the first
        // move from page 0 to page 1 would leave it lit; clearing child 0 here covers that move.
        if(1 == position){                  //图片初始定位的bug
            mViewPagerTips.getChildAt(0).setSelected(false);
        }
        ImageView currentBt = (ImageView)mViewPagerTips.getChildAt(position);
        currentBt.setSelected(true);
        mPreSelectedImg = currentBt;
    }

    /**
     * isBegin picks the begin field (true) or the finish field (false). A chosen date leads straight
     * into selectTime for the same field.
     */
    private void selectDate(final boolean isBegin) {
        // The field text is expected as "year-month-day hour:minute". Splitting on the space and
        // then on "-" gives up to three date parts, and any missing part falls back to mCalendar.
        // An empty text splits into one empty string, which the length check turns into no parts.
        String[] dateArr = {};
        String[] allArr = null;
        if(isBegin){
            allArr = mDateBegain.getText().toString().split(" ");
        }else {
            allArr = mDateFinish.getText().toString().split(" ");
        }

        if(allArr.length > 0 && allArr[0].length() > 0){
             dateArr = allArr[0].split("-");
        }

        Log.e("显示日期选择","显示日期选择");
        int year;
        int monthOfYear;
        int dayOfMonth;
        if(dateArr.length > 0){
            year = Integer.valueOf(dateArr[0]);
        }else {
            year = mCalendar.get(Calendar.YEAR);
        }
        if(dateArr.length > 1){
            // The text counts months from 1 and the picker counts from 0, so "03" becomes 2.
            monthOfYear = Integer.valueOf(dateArr[1]) - 1;
        }else {
            monthOfYear = mCalendar.get(Calendar.MONTH);
        }
        if(dateArr.length > 2){
            dayOfMonth = Integer.valueOf(dateArr[2]);
        }else {
            dayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);
        }

        // The picker opens on the date parsed from the field. Its listener fills the pending date
        // digits and then opens the time dialog for the same field.
        mDatePickerDialog = new CustomDataPicker(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if(isBegin){
                    // Only the date digits are kept here. onTimeSet appends hour and minute and
                    // only then sets the begin or finish string, so a cancelled time picker leaves
                    // both as shown.
                    mDateTimeStaToSub = new StringBuilder().append(String.valueOf(year)).append(CommonUtil.formatTime(monthOfYear + 1))
                            .append(CommonUtil.formatTime(dayOfMonth)).toString();
                }else {
                    mDataTimeEndToSub = new StringBuilder().append(String.valueOf(year)).append(CommonUtil.formatTime(monthOfYear + 1))
                            .append(CommonUtil.formatTime(dayOfMonth)).toString();
                }
                selectTime(isBegin, new StringBuilder().append(year).append("-").append(CommonUtil.formatTime(monthOfYear + 1))
                        .append("-").append(CommonUtil.formatTime(dayOfMonth)).toString());
                // The reference is dropped once a date is chosen; a new dialog is built on every
                // tap.
                mDatePickerDialog = null;
            }
        },year,monthOfYear,dayOfMonth);

        mDatePickerDialog.show();
    }

    /**
     * Reads hour and minute from the same field's shown text so the dialog opens on its current
     * value, with mCalendar for missing parts. date is the chosen date text and goes in front of
     * the new time.
     */
    private void selectTime(final boolean isBegin,final String date) {
        String[] timeArr = {};
        String[] allArr = null;
        if(isBegin){
            allArr = mDateBegain.getText().toString().split(" ");
        }else {
            allArr = mDateFinish.getText().toString().split(" ");
        }
        if(allArr.length > 1){
            timeArr = allArr[1].split(":");
        }
        Log.e("显示时间选择",mTimeFinish.getText().toString());
        int hourOfDay;
        int minute;
        if(timeArr.length > 0){
            hourOfDay = Integer.valueOf(timeArr[0]);
        }else {
            hourOfDay = mCalendar.get(Calendar.HOUR_OF_DAY);
        }
        if(timeArr.length > 1){
            minute = Integer.valueOf(timeArr[1]);
        }else {
            minute = mCalendar.get(Calendar.MINUTE);
        }

        // The final true opens a 24-hour dialog, matching the hour:minute layout of the field
        // text.
        mTimePickerDialog = new CustomTimePicker(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Log.e("显示时间选择结果","显示时间选择结果");
                if(isBegin){
                    // Appends the time digits to the date digits kept in onDateSet, giving the
                    // same layout that initData builds.
                    mBeginDate = mDateTimeStaToSub + CommonUtil.formatTime(hourOfDay) + CommonUtil.formatTime(minute);
                    mDateBegain.setText(new StringBuilder().append(date).append(" ").append(CommonUtil.formatTime(hourOfDay))
                            .append(":").append(CommonUtil.formatTime(minute)).toString());
                }else {
                    String finish = mDataTimeEndToSub + CommonUtil.formatTime(hourOfDay) + CommonUtil.formatTime(minute);
                    // Only finish picks are checked here. A begin pick sets its time without
                    // comparing against the finish.
                    if(!(mBeginDate == null || finish == null)){
                        // Both strings are digit runs of year, month, day, hour and minute.
                        // Comparing them as longs orders them in time only while every part keeps
                        // a fixed width. An end equal to or before the start is refused, and the
                        // shown finish text and its digits stay unchanged.
                        if(Long.valueOf(mBeginDate) >= Long.valueOf(finish)){
                            Toast.makeText(AuctionSetActivity.this, "结束时间不得早于开始时间", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    mFinishDate = finish;
                    mDateFinish.setText(new StringBuilder().append(date).append(" ").append(CommonUtil.formatTime(hourOfDay))
                            .append(":").append(CommonUtil.formatTime(minute)).toString());
                }
                mTimePickerDialog = null;
                Log.e("开始时间",mBeginDate);
                Log.e("结束时间",mFinishDate);
            }
        },hourOfDay,minute,true);
        mTimePickerDialog.show();
    }
    /**
     * 发布
     */
    private void toPublish(){                       //需要判断是否为空

        // Description, start price, price step, begin text and finish text must all be non-empty.
        // The work name is not checked.
        if(TextUtils.isEmpty(mAuctionInfo.getText()) || TextUtils.isEmpty(mPriceFrom.getText()) ||
                TextUtils.isEmpty(mPriceSpacing.getText()) || TextUtils.isEmpty(mDateBegain.getText()) ||
                TextUtils.isEmpty(mDateFinish.getText())){
            Toast.makeText(this, "请完善信息 ",Toast.LENGTH_SHORT).show();
            return;
        }
        // A begin picked after the finish is refused here, so either may be picked first.
        if(Long.valueOf(mBeginDate) >= Long.valueOf(mFinishDate)){
            Toast.makeText(this, "结束时间不得早于开始时间", Toast.LENGTH_SHORT).show();
            return;
        }


        // The loading indicator is cancelled in both the success listener and the error listener.
        showLoading();

        UserConfig userConfig = UserConfig.getInstance();
        // A null WeChat id is sent as an empty string. ":00" is added to both shown texts to
        // supply seconds, so a field showing "… 10:30" is sent as "… 10:30:00".
        ConnectHelper.getInstance().addAuction(userConfig.getUserInfo().getWechaId()==null?"":userConfig.getUserInfo().getWechaId(),
                mAuctionId, mWorkName.getText().toString(), mAuctionInfo.getText().toString(),
                mDateBegain.getText().toString() + ":00", mDateFinish.getText().toString() + ":00",
                mPriceFrom.getText().toString(), mPriceSpacing.getText().toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        cancelLoading();
                        // The reply is parsed with Gson into DataBaseModel, and only its status is
                        // read.
                        DataBaseModel dataBaseModel = new Gson().fromJson(response,DataBaseModel.class);
                        // Only status "0" counts as success. It returns result code 5002 to the
                        // caller and closes. Any other status leaves the screen open and says the
                        // publish failed.
                        if("0".equals(dataBaseModel.status)){
                            Toast.makeText(AuctionSetActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                            AuctionSetActivity.this.setResult(5002);
                            finish();
                        } else {
                            Toast.makeText(AuctionSetActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelLoading();
                        Toast.makeText(AuctionSetActivity.this, "发布失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 得到竞品信息
     */
    private void getAuctionInfo(){
        UserConfig userConfig = UserConfig.getInstance();
        // Sends the id set in initData. The form is filled only in the success listener, and a
        // failure shows a toast and leaves the defaults.
        ConnectHelper.getInstance().getAuthorWorkInfo(userConfig.getUserInfo().getWechaId()==null?"":userConfig.getUserInfo().getWechaId(),
                mAuctionId, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("竞品详情",response);
                        AuctionInfoModel auctionInfoModel = new Gson().fromJson(response,AuctionInfoModel.class);
                        mWorkName.setText(auctionInfoModel.data.title);
                        mWorkWriter.setText(auctionInfoModel.data.writer);
                        mWorkCreateTime.setText(auctionInfoModel.data.create_prod_time);
                        mWorkInfo.setText(auctionInfoModel.data.info);
                        mAuctionInfo.setText(auctionInfoModel.data.info);
                        mWorkClass.setText(auctionInfoModel.data.classname);
                        // from and to replace the shown begin and finish texts. mBeginDate and
                        // mFinishDate keep the digits built in initData until a picker changes
                        // them.
                        mDateBegain.setText(auctionInfoModel.from);
                        mDateFinish.setText(auctionInfoModel.to);
                        mViewPagerImgAdapter.setData(auctionInfoModel.data.pic_arr);
                        // The adapter is set again after setData so the pager rebuilds its pages
                        // from the new picture list.
                        mViewPager.setAdapter(mViewPagerImgAdapter);
                        // Adds one indicator per picture and lights the first one.
                        initViewPagerTips(auctionInfoModel.data.pic_arr.size());
                        // Any status other than this string means the work already has an auction.
                        // Publishing is hidden, the form shows the stored auction values over the
                        // work values, and setEditText locks the inputs.
                        if(!"我要竞拍".equals(auctionInfoModel.data.auction_status)){
                            mPublish.setVisibility(View.GONE);
                            mPriceFrom.setText(auctionInfoModel.data.auction.startprice);
                            mPriceSpacing.setText(auctionInfoModel.data.auction.addprice);
                            mAuctionInfo.setText(auctionInfoModel.data.auction.wxinfo);
                            mWorkName.setText(auctionInfoModel.data.auction.wxtitle);
                            mDateBegain.setText(auctionInfoModel.data.auction.start);
                            mDateFinish.setText(auctionInfoModel.data.auction.end);
                            setEditText();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(AuctionSetActivity.this, "获取详情失败",Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Adds count indicators, each 30 by 30 pixels with a 16-pixel left margin. A selector drawable
     * lets setSelected switch its look. Children already present are kept, and a count of 0 adds
     * and lights nothing.
     */
    private void initViewPagerTips(int count){
        for(int i = 0 ; i < count ; i++){
            ImageView img = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 30);
            params.setMargins(16,0,0,0);
            img.setLayoutParams(params);
            img.setImageDrawable(getResources().getDrawable(R.drawable.selector_viewpager_tips));
            img.setSelected(false);
            mViewPagerTips.addView(img);
        }
        if(count > 0)
        mViewPagerTips.getChildAt(0).setSelected(true);
    }

    /**
     * Removing the key listeners stops typing into the fields. The two date views also become
     * non-clickable, so taps no longer reach onClick to open the pickers.
     */
    private void setEditText(){
        mWorkName.setKeyListener(null);
        mAuctionInfo.setKeyListener(null);
        mDateBegain.setKeyListener(null);
        mDateFinish.setKeyListener(null);
        mPriceFrom.setKeyListener(null);
        mPriceSpacing.setKeyListener(null);
        mDateBegain.setClickable(false);
        mDateFinish.setClickable(false);
    }

    /**
     * A DatePickerDialog whose onStop is replaced by an empty body without calling super, so the
     * base dialog's onStop steps do not run.
     */
    class CustomDataPicker extends DatePickerDialog{

        public CustomDataPicker(Context context, OnDateSetListener callBack, int year, int monthOfYear,
                                int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        protected void onStop() {

        }
    }

    /**
     * A TimePickerDialog whose onStop is replaced by an empty body without calling super, in the
     * same way as CustomDataPicker.
     */
    class CustomTimePicker extends TimePickerDialog{

        public CustomTimePicker(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
                                boolean is24HourView) {
            super(context, callBack, hourOfDay, minute, is24HourView);
        }

        @Override
        protected void onStop() {

        }
    }
}
