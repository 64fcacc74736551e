/*
 * Builds the four tab fragments once, hands them to a ViewPager and keeps each tab view's selected
 * state in step with the page, whether the page changes by a swipe or by a tab click. The fragment
 * fields are the one handle the rest of the class uses: switchItem, updateCall, updateUser and the
 * EventBus handler reach the fragments through them, and each call is skipped until that fragment
 * is attached. onCreate registers with EventBus and a connectivity receiver, and onDestroy undoes
 * both. The last step of onCreate is the TencentIMUtils login call.
 */
package com.gartevik.sharecat.base;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.gartevik.sharecat.R;
import com.gartevik.sharecat.fragment.ChatRecordFragment;
import com.gartevik.sharecat.fragment.PersonalInformationFragment;
import com.gartevik.sharecat.fragment.SharedFragment;
import com.gartevik.sharecat.fragment.TwentyoneThingsFragment;
import com.gartevik.sharecat.http.HttpRequester;
import com.gartevik.sharecat.http.request.StopSharedRequest;
import com.gartevik.sharecat.http.response.SmsCodeResponse;
import com.gartevik.sharecat.share.utils.NetBroadcastReceiver;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.utils.EventMessage;
import com.gartevik.sharecat.utils.TencentIMUtils;
import com.gartevik.sharecat.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Main screen: four tabs in a ViewPager (home, records, 21 things, me). It also takes the events
 * that no screen of their own consumes: friend changes, the end of a session, the payment dialog,
 * IM toasts and logout.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ViewPager viewPager;
    /**
     * Created once per onCreate and never replaced, so these references stay the instances the
     * adapter shows.
     */
    private SharedFragment sharedFragment;
    private ChatRecordFragment chatRecordFragment;
    private TwentyoneThingsFragment twentyoneThingsFragment;
    private PersonalInformationFragment personalInformationFragment;
    /**
     * Index i of this array is page i of the pager; onClick and selectTab both rely on that match.
     */
    private View[] tabs;
    /**
     * Held so that onDestroy unregisters the same instance that onCreate registered.
     */
    private NetBroadcastReceiver netBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are made anew below, so the FragmentManager restores none of the old ones after
        // a recreate: the fields, events and refreshes reach the fragments on screen.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);

        sharedFragment = new SharedFragment(this);
        chatRecordFragment = new ChatRecordFragment();
        twentyoneThingsFragment = new TwentyoneThingsFragment();
        personalInformationFragment = new PersonalInformationFragment();
        // The array order is the page order, and it must match the order of the tab views built
        // below.
        final Fragment[] fragments = {sharedFragment, chatRecordFragment, twentyoneThingsFragment, personalInformationFragment};

        viewPager = findViewById(R.id.view_pager);
        // A limit of 4 with 4 pages keeps every page created and attached, so updates and events
        // reach tabs that are off screen as well as the visible one.
        viewPager.setOffscreenPageLimit(fragments.length);
        // With this behaviour every attached fragment stays resumed, and only the current page
        // gets setUserVisibleHint(true).
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                // The manager calls this only when it holds no fragment for the position, and with
                // no saved state it holds none, so the pager shows the instances above.
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        // Same order as fragments, so a tab view's index is the page it opens.
        tabs = new View[]{findViewById(R.id.tab_shared), findViewById(R.id.tab_record), findViewById(R.id.tab_things), findViewById(R.id.tab_me)};
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }
        // Swipes and programmatic page changes both pass through here, so the highlight follows
        // either one.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // ViewPager does not call onPageSelected for its first page, so the tab for page 0 is
        // marked here.
        selectTab(0);

        netBroadcastReceiver = new NetBroadcastReceiver();
        // Registered in code for this activity's lifetime; onDestroy must unregister it, or the
        // activity leaks the receiver.
        registerReceiver(netBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Repeat 0: a group left over from an earlier run is left and dismissed after login.
        TencentIMUtils.getInstance().IMLogin(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations from onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay paired.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(netBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        // Matches by identity. A click on the current tab changes no page and fires no
        // onPageSelected, but that tab is already selected.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                // The page change fires onPageSelected, which moves the highlight through
                // selectTab.
                viewPager.setCurrentItem(i);
            }
        }
    }

    private void selectTab(int position) {
        // Exactly one tab ends up selected; a position outside 0 to 3 clears them all.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }

    /**
     * Back to the home tab.
     */
    public void switchItem() {
        viewPager.setCurrentItem(0);
    }

    /**
     * Records again from the cached main data.
     */
    public void updateCall() {
        // Skipped, not queued, while the pager has not attached the fragment.
        if (chatRecordFragment.isAdded()) {
            chatRecordFragment.updateData();
        }
    }

    /**
     * Me and 21 things again from the cached main data.
     */
    public void updateUser() {
        if (personalInformationFragment.isAdded()) {
            personalInformationFragment.updateData();
        }
        if (twentyoneThingsFragment.isAdded()) {
            twentyoneThingsFragment.updateData();
        }
    }

    /**
     * MAIN delivers on the UI thread whatever thread posted the event, so the toast and the
     * fragment calls run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message) {
        // Any type other than these five is ignored.
        if (102 == message.getType()) {
            // A friend was renamed or deleted: /all_update again refreshes every tab.
            if (sharedFragment.isAdded()) {
                sharedFragment.getUpdate();
            }
        } else if (103 == message.getType()) {
            // For this type the message text carries the JSON body of the stop request.
            endConversation(message.getMessage());
        } else if (116 == message.getType()) {
            // Dropped, not deferred, when the home tab is not attached.
            if (sharedFragment.isAdded()) {
                sharedFragment.showDialog();
            }
        } else if (117 == message.getType()) {
            Toast.makeText(this, message.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (EventMessage.LOGOUT == message.getType()) {
            Utils.logout(this);
        }
    }

    /**
     * Reports the end of a session for the stored room, then reloads so the records show it.
     */
    private void endConversation(String requestJson) {
        // The message must hold a JSON object, because the parsed request is written to at once.
        StopSharedRequest request = new Gson().fromJson(requestJson, StopSharedRequest.class);
        // The stored room id overwrites any conversationId the JSON carried.
        request.conversationId = SharedPreferencesUtils.getRoomId();
        HttpRequester.getInstance().get().stopShared(request).enqueue(new Callback<SmsCodeResponse>() {
            @Override
            public void onResponse(Call<SmsCodeResponse> call, Response<SmsCodeResponse> response) {
                // Called for any HTTP answer, error codes included, so the home tab reloads
                // whatever the status; Retrofit runs this callback on the main thread.
                if (sharedFragment.isAdded()) {
                    sharedFragment.getUpdate();
                }
            }

            // A network failure reloads nothing and shows nothing.
            @Override
            public void onFailure(Call<SmsCodeResponse> call, Throwable t) {
            }
        });
    }
}
