/*
 * Lets the user edit a list of text messages and an optional day-month date that arrive as JSON,
 * then sends the edited result back to the Unity player. Call starts the screen with the JSON in
 * the "jsonData" extra. getData parses it through getFromJson, which fills messageList and sets
 * date, month and their Bac copies. The adapter is built on messageList, and sendToUnity
 * serialises that same list with parceTojson. Picking a date updates mCalender and then date and
 * month through setDate. Done sends the JSON to the "UserData" object and finishes, while back
 * sends "ResumeTheme" instead.
 */
package com.lorsanix.particlelyvideostatusmaker;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.lorsanix.particlelyvideostatusmaker.txtedit.MM_TextItemAdapter;
import com.lorsanix.particlelyvideostatusmaker.utils.DividerItemDecorator;
import com.lorsanix.particlelyvideostatusmaker.utils.MM_Constant;
import com.lorsanix.particlelyvideostatusmaker.utils.MM__UI;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MM_EditTextActivity extends AppCompatActivity {

    private RecyclerView grid_videos;

    private MM_TextItemAdapter editTextAdapter;
    private String jsonData;
    private View iv_cal, relativeTop, frameBack, frameDone, tvTitle;
    private EditText etDate;
    private Context mContext;
    private TextView txt_header;
    private ImageView iv_back, iv_done;
    private RelativeLayout relative_header;

    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout adView;

    private ArrayList<String> videos = new ArrayList<String>();
    /**
     * Holds the messages shown by the adapter and serialised on Done; getData fills it once,
     * before the adapter is created.
     */
    ArrayList<String> messageList=new ArrayList<>();
    /**
     * Separate ArrayList copy of the messages as received, taken in getData, so replacing items in
     * messageList does not change it.
     */
    ArrayList<String> bacmessageList=new ArrayList<>();

    private LinearLayout llDate;
    private Calendar mCalender;
    /**
     * "0" means no date. Bacdate and Bacmonth keep the values read from the incoming JSON so
     * parceTojson can fall back to them.
     */
    private String date = "0", Bacdate ="0";
    private String month ="0", Bacmonth = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mm_activity_changetext);
        mContext = this;
        if (MM_Constant.isFromPlayStore) {
            loadNativeBanner();
        }
        llDate = findViewById(R.id.ll_date);
        etDate = findViewById(R.id.et_date);


        Drawable divider = ContextCompat.getDrawable(this, R.drawable.mm_devider_recyclerview);
        RecyclerView.ItemDecoration decorator = new DividerItemDecorator(divider);

        grid_videos = findViewById(R.id.rv_edittext);

        mCalender = Calendar.getInstance();
        // xml must run before the MM__UI calls on iv_cal below, because it assigns iv_cal. getData
        // must run before the adapter is built and before the date check, because it fills
        // messageList and date.
        xml();
        getData();

        grid_videos.addItemDecoration(decorator);
        editTextAdapter = new MM_TextItemAdapter(MM_EditTextActivity.this, messageList);
        grid_videos.setLayoutManager(new LinearLayoutManager(this));
        grid_videos.setHasFixedSize(true);
        grid_videos.setAdapter(editTextAdapter);

        MM__UI.setHeightWidth(mContext, iv_cal, 121, 120);
        MM__UI.setMargins(mContext, iv_cal, 0, 30, 0, 0);

        MM__UI.setHeightWidth(mContext, findViewById(R.id.iv_txt), 852, 40);
        MM__UI.setMargins(mContext, grid_videos, 40, 0, 40, 0);

        // The date row appears only when the JSON supplied a date other than "0". For example,
        // date "12" and month "March" show "12-March".
        if (!date.equalsIgnoreCase("0")) {
            llDate.setVisibility(View.VISIBLE);
            etDate.setText(date + "-" + month);
        }

        etDate.setTypeface(Typeface.createFromAsset(getAssets(), "MontserratR.ttf"));
        etDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on mCalender's current value, which after a pick is the last
                // chosen date.
                new DatePickerDialog(MM_EditTextActivity.this,
                        new DatePicListener(MM_EditTextActivity.this),
                        mCalender.get(Calendar.YEAR),
                        mCalender.get(Calendar.MONTH),
                        mCalender.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        iv_cal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(MM_EditTextActivity.this, new
                        DatePicListener(MM_EditTextActivity.this),
                        mCalender.get(Calendar.YEAR), mCalender
                        .get(Calendar.MONTH), mCalender.get(Calendar.DAY_OF_MONTH)).show();

            }
        });
    }


    private void xml() {

        iv_done = findViewById(R.id.iv_done);
        iv_back = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        relativeTop = findViewById(R.id.relative_top);
        frameBack = findViewById(R.id.frame_back);
        frameDone = findViewById(R.id.frame_done);
        iv_cal = findViewById(R.id.iv_editcal);

        MM__UI.setHeight(mContext, relativeTop, 140);
        MM__UI.setHeightWidth(mContext, frameBack, 150, 140);
        MM__UI.setHeightWidth(mContext, frameDone, 150, 140);
        MM__UI.setHeightWidth(mContext, iv_back, 90, 90);
        MM__UI.setHeightWidth(mContext, iv_done, 90, 90);

        frameDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToUnity();
            }
        });

        frameBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Looks up the row one after the given position. findViewByPosition returns null for rows not
     * currently laid out, so in that case focus is left where it is.
     */
    public void requestFocus(int position) {
        View row = grid_videos.getLayoutManager().findViewByPosition(position + 1);

        if (row != null) {
            EditText et = row.findViewById(R.id.edittextRow);
            et.requestFocus();
        }
    }

    /**
     * Sends the edited messages and date as JSON, then closes the screen; unlike back, no
     * "ResumeTheme" message is sent.
     */
    public void sendToUnity() {
        UnityPlayer.UnitySendMessage("UserData", "FromEditeMessageResponce", parceTojson(messageList));
        finish();
    }

    /**
     * Formats the calendar as two-digit day and full English month: 5 March becomes "05-March". It
     * then splits at the first "-" into date "05" and month "March", replacing the values
     * parceTojson will send.
     */
    private void setDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMMM", Locale.US);
        etDate.setText(sdf.format(mCalender.getTime()));

        String selDate = etDate.getText().toString();
        date = selDate.substring(0, selDate.indexOf("-"));
        month = selDate.substring(selDate.indexOf("-") + 1, selDate.length());
    }

    /**
     * Builds {"date":…,"month":…,"messages":[…]}, keeping list order. A "0" date or month is
     * replaced by the Bac value read from the incoming JSON. Returns "" if a JSONException occurs.
     */
    public String parceTojson(ArrayList<String> mlist) {

        JSONObject json = new JSONObject();
        try {
            JSONArray jsonarray = new JSONArray();
            for (int i = 0; i < mlist.size(); i++) {
                jsonarray.put(mlist.get(i));
            }

            json.put("date", (date.equals("0") ? Bacdate : date));
            json.put("month", (month.equals("0") ? Bacmonth : month));
            json.put("messages", jsonarray);

            return json.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Both the system back key and the back frame end here. Unity is told to resume with an empty
     * payload.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        UnityPlayer.UnitySendMessage("UserData", "ResumeTheme", "");
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The constructor argument is not stored; as an inner class, the listener reaches mCalender
     * and setDate through the enclosing activity.
     */
    class DatePicListener implements DatePickerDialog.OnDateSetListener {
        DatePicListener(MM_EditTextActivity activity) {

        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            mCalender.set(Calendar.YEAR, year);
            mCalender.set(Calendar.MONTH, month);
            mCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            setDate();
        }
    }


    /**
     * Unregisters any earlier view first, then inflates a fresh banner layout into the container.
     * It fills the title, social context, sponsored label and call-to-action text, and registers
     * only the title and the button as clickable, with the icon view for the image.
     */
    private void inflateAd(NativeBannerAd nativeBannerAd) {

        nativeBannerAd.unregisterView();

        nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);

        adView = (LinearLayout) inflater.inflate(R.layout.mm_native_banner_type, nativeAdLayout, false);
        nativeAdLayout.addView(adView);

        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeBannerAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        nativeBannerAd.registerViewForInteraction(
                adView, nativeAdIconView, clickableViews);
    }

    /**
     * Only onAdLoaded acts. On an error nothing is inflated and the container stays empty.
     */
    private void loadNativeBanner() {
        nativeBannerAd = new NativeBannerAd(this, getString(R.string.fb_native_banner_edit_text));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Inflates only when the callback is for the ad instance this activity created.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                inflateAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeBannerAd.loadAd();
    }

    /**
     * Reads the JSON extra, fills messageList, and keeps a copy in bacmessageList; getFromJson
     * also sets the date fields as a side effect.
     */
    public void getData() {
        jsonData = getIntent().getStringExtra("jsonData");
        messageList.addAll(getFromJson(jsonData));
        bacmessageList.addAll(messageList);
    }

    /**
     * Static launcher. The JSON is expected to carry "date", "month" and "messages" keys.
     */
    public static void Call(Context mContext, String jsonData) {
        Intent intent = new Intent(mContext, MM_EditTextActivity.class);
        intent.putExtra("jsonData", jsonData);
        mContext.startActivity(intent);
    }

    /**
     * Parses input such as {"date":"12","month":"March","messages":["a","b"]} into ["a","b"],
     * setting date, month and both Bac copies. Because those fields are assigned before "messages"
     * is read, JSON without "messages" still updates them and then returns null. Null input also
     * returns null.
     */
    public ArrayList<String> getFromJson(String jsonObj) {
        ArrayList<String> messages = new ArrayList<>();
        try {
            if(jsonObj!=null) {
                JSONObject jObj = new JSONObject(jsonObj);
                date = jObj.getString("date");
                month = jObj.getString("month");
                Bacdate=date;
                Bacmonth=month;
                JSONArray jsonArray = jObj.getJSONArray("messages");
                for (int i = 0; i < jsonArray.length(); i++) {
                    messages.add(jsonArray.getString(i));
                }
                return messages;
            }else {
                return null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
