/*
 * Drives the main screen after login. A bottom bar of up to four tabs switches the pages of a
 * ViewPager, and the tab icons, labels and colours are restyled whenever a page is selected. The
 * user type is read once from the shared DataHolder in onCreate, and every later step branches on
 * it: the labels, the number of pages (three for the service type, four otherwise) and how each
 * tab maps to a page index. Tab taps move the pager, and the page-change callback records the
 * position and repaints the bar, so taps and callback share mCurrentFragmentPosition. Owners and
 * tenants also trigger an order fetch, and doLogout ends the session and returns to the login
 * screen.
 */
package com.jalvavio.dera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.adapters.HomePagerAdapter;
import com.jalvavio.dera.interfaces.DialogClickListener;
import com.jalvavio.dera.interfaces.ResponseItemListener;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.server.BackendServer;
import com.jalvavio.dera.utils.Constants;
import com.jalvavio.dera.utils.PreferenceStorage;
import com.jalvavio.dera.utils.Utils;

/**
 * Implements DialogClickListener so dialogs can report button taps back to it, but both callbacks
 * are empty, so those taps have no effect.
 */
public class HomeActivity extends AppCompatActivity implements DialogClickListener {

    private static final String TAG = HomeActivity.class.getName();

    LinearLayout mLlShop, mLlService, mLlProfile, mLlMore;
    FrameLayout mFragmentContainer;
    /**
     * mCurrentFragmentPosition mirrors the pager's selected page and is written only in
     * onPageSelected. It starts at 0, matching the first page. mUsertype stays fixed for the life
     * of the activity once onCreate reads it.
     */
    int mCurrentFragmentPosition = 0, mUsertype;
    /**
     * Protected, unlike the other views, so subclasses can reach the pager.
     */
    protected ViewPager mViewPager;
    HomePagerAdapter homePagerAdapter;
    ImageView mIvOne, mIvTwo, mIvThree, mIvMore;
    TextView mTvOne, mTvTwo, mTvThree, mTvMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Must be read before the setup calls below, since each of them branches on the user type.
        // This line needs DataHolder to already hold account details, because a null result would
        // throw here.
        mUsertype = DataHolder.getInstance().getmAccountDetails().getUser_type();

        // Order matters here. The views must be looked up before the tab bar is relabelled, and
        // the pager must have its adapter and the shop tab its visibility before performAction
        // wires the taps to page indices.
        initializeViews();
        initializeNavDrawer();
        setUpBottomTabBar();
        setUpViewPager();
        performAction();

        // Only owners and tenants fetch orders; other types skip the network call.
        if (mUsertype == Constants.USERTYPE_OWNER || mUsertype == Constants.USERTYPE_TENANT) {
            fetchUserOrders();
        }
    }

    private void initializeViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mLlShop = (LinearLayout) findViewById(R.id.llNavShop);
        mLlService = (LinearLayout) findViewById(R.id.llNavService);
        mLlProfile = (LinearLayout) findViewById(R.id.llNavProfile);
        mLlMore = (LinearLayout) findViewById(R.id.llNavMore);
        mFragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mIvOne = (ImageView) findViewById(R.id.iv_shop);
        mIvTwo = (ImageView) findViewById(R.id.iv_service);
        mIvThree = (ImageView) findViewById(R.id.iv_profile);
        mIvMore = (ImageView) findViewById(R.id.iv_more);
        mTvOne = (TextView) findViewById(R.id.tv_shop);
        mTvTwo = (TextView) findViewById(R.id.tv_service);
        mTvThree = (TextView) findViewById(R.id.tv_profile);
        mTvMore = (TextView) findViewById(R.id.tv_more);

        // The owner-merchant type gets its labels and a highlighted first tab here rather than in
        // setUpBottomTabBar, so its bar starts with the first tab shown as selected.
        if (mUsertype == Constants.USERTYPE_OWNER_MERCHANT) {
            mIvOne.setImageResource(R.drawable.shop_sel);
            mIvTwo.setImageResource(R.drawable.shop_unsel);
            mIvThree.setImageResource(R.drawable.order_unsel);
            mTvOne.setText("All Shops");
            mTvTwo.setText("My Shop");
            mTvThree.setText("My Orders");
            mTvOne.setTextColor(getResources().getColor(R.color.selected_footer_color));
        }
    }

    private void initializeNavDrawer() {
    }

    private void fetchUserOrders() {
        // The id sent to the backend is derived from the account email through Utils.getKey rather
        // than taken from the email directly.
        String userid = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail());
        // Both callbacks are empty, so the fetched orders and any error message are discarded by
        // this screen.
        BackendServer.getInstance().fetchUserOrders(userid, new ResponseItemListener() {
            @Override
            public void onItemAdded(Object response) {

            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Public so other callers can end the session. It stops backend listeners, wipes the cached
     * account data and stores false under IS_LOGGED_IN before navigating away.
     */
    public void doLogout() {
        BackendServer.getInstance().unregisterListeners();
        DataHolder.getInstance().clearAll();
        PreferenceStorage.saveBooleanPref(this, Constants.IS_LOGGED_IN, false);
        Intent homeIntent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the existing task before the login screen
        // starts, so Back cannot return to this screen or anything beneath it.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
        // finish() also closes this instance directly, in addition to the task being cleared.
        finish();
    }

    @Override
    protected void onActivityResult(int reqcode, int resultcode, Intent data) {
        super.onActivityResult(reqcode, resultcode, data);
        // Only logs the callback; results from started activities are not handled here.
        Log.d(TAG, "onActivityResult");
    }

    private void setUpViewPager() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // The service type has no shop page, so its adapter is built for three pages; every other
        // type gets four.
        if (mUsertype == Constants.USERTYPE_SERVICE) {
            homePagerAdapter = new HomePagerAdapter(fragmentManager, 3);
        } else {
            homePagerAdapter = new HomePagerAdapter(fragmentManager, 4);
        }
        mViewPager.setAdapter(homePagerAdapter);

        // The shop tab is hidden for the service type so the remaining three tabs line up with
        // pages 0 to 2. An offscreen limit equal to the page count keeps every page alive while
        // swiping instead of recreating it.
        if (mUsertype == Constants.USERTYPE_SERVICE) {
            mLlShop.setVisibility(View.GONE);
            mViewPager.setOffscreenPageLimit(3);
        } else {
            mViewPager.setOffscreenPageLimit(4);
        }
    }

    private void performAction() {

        // Each tap handler maps its tab to a page index that depends on the user type, because the
        // service type lacks the shop tab and every later tab shifts down by one. For example, the
        // service tab opens page 0 for the service type but page 1 for others.
        mLlService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mUsertype == Constants.USERTYPE_SERVICE) {
                    // The guard skips setCurrentItem when the page is already shown. It relies on
                    // mCurrentFragmentPosition being kept current by onPageSelected.
                    if (mCurrentFragmentPosition != 0)
                        mViewPager.setCurrentItem(0);
                } else {
                    if (mCurrentFragmentPosition != 1)
                        mViewPager.setCurrentItem(1);
                }
            }
        });

        mLlShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reachable for non-service types, since the shop tab is hidden for the
                // service type.
                if (mCurrentFragmentPosition != 0)
                    mViewPager.setCurrentItem(0);
            }
        });

        // The profile tab opens page 1 for the service type and page 2 otherwise.
        mLlProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUsertype == Constants.USERTYPE_SERVICE) {
                    if (mCurrentFragmentPosition != 1)
                        mViewPager.setCurrentItem(1);
                } else {
                    if (mCurrentFragmentPosition != 2)
                        mViewPager.setCurrentItem(2);
                }
            }
        });

        // The More tab is the last page: index 2 of three for the service type, index 3 of four
        // otherwise.
        mLlMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUsertype == Constants.USERTYPE_SERVICE) {
                    if (mCurrentFragmentPosition != 2)
                        mViewPager.setCurrentItem(2);
                } else {
                    if (mCurrentFragmentPosition != 3)
                        mViewPager.setCurrentItem(3);
                }
            }
        });

        // Fires both for swipes and for the setCurrentItem calls above, so it is the one place
        // that updates the position and repaints the bar.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stored first so the tap guards compare against the page now on screen.
                mCurrentFragmentPosition = position;

                // The same position means a different tab depending on the type. Case 0 highlights
                // the service tab for the service type but the shop tab for owners and tenants, so
                // each case styles the first two tabs per type before resetting the rest.
                switch (position) {
                    case 0:
                        if (mUsertype == Constants.USERTYPE_OWNER || mUsertype == Constants.USERTYPE_TENANT) {
                            mIvOne.setImageResource(R.drawable.shop_sel);
                            mTvOne.setTextColor(getResources().getColor(R.color.selected_footer_color));
                            mIvTwo.setImageResource(R.drawable.service_unsel);
                            mTvTwo.setTextColor(getResources().getColor(R.color.deselect_footer_color));
                        } else if (mUsertype == Constants.USERTYPE_MERCHANT) {
                            mIvOne.setImageResource(R.drawable.shop_unsel);
                            mTvOne.setTextColor(getResources().getColor(R.color.deselect_footer_color));
                            mIvTwo.setImageResource(R.drawable.order_unsel);
                            mTvTwo.setTextColor(getResources().getColor(R.color.selected_footer_color));
                        } else if (mUsertype == Constants.USERTYPE_SERVICE) {
                            mIvTwo.setImageResource(R.drawable.service_sel);
                            mTvTwo.setTextColor(getResources().getColor(R.color.selected_footer_color));
                        } else if (mUsertype == Constants.USERTYPE_OWNER_MERCHANT) {
                            mIvOne.setImageResource(R.drawable.shop_sel);
                            mTvOne.setTextColor(getResources().getColor(R.color.selected_footer_color));
                            mIvTwo.setImageResource(R.drawable.shop_unsel);
                            mTvTwo.setTextColor(getResources().getColor(R.color.deselect_footer_color));
                        }

                        // Shared by all types on page 0: the third and More tabs get the
                        // deselected text colour whichever branch ran above.
                        mIvThree.setImageResource(R.drawable.user_sel);
                        mTvThree.setTextColor(getResources().getColor(R.color.deselect_footer_color));
                        mIvMore.setImageResource(R.drawable.more);
                        mTvMore.setTextColor(getResources().getColor(R.color.deselect_footer_color));
                        break;
                    // Page 1 is the profile page for the service type and the second tab for
                    // everyone else, so only the service branch moves the highlight to the third
                    // tab.
                    case 1:
                        if (mUsertype == Constants.USERTYPE_OWNER || mUsertype == Constants.USERTYPE_TENANT) {
                            mIvOne.setImageResource(R.drawable.shop_unsel);
                            mTvOne.setTextColor(getResources().getColor(R.color.deselect_footer_color));
                            mIvTwo.setImageResource(R.drawable.service_sel);
                            mTvTwo.setTextColor(getResources().getColor(R.color.selected_footer_color));
                            mIvThree.setImageResource(R.drawable.user_sel);
                            mTvThree.setTextColor(getResources().getColor(R.color.deselect_footer_color));
                        } else if (mUsertype == Constants.USERTYPE_MERCHANT) {
                            mIvOne.setImageResource(R.drawable.shop_unsel);
                            mTvOne.setTextColor(getResources().getColor(R.color.deselect_footer_color));
                            mIvTwo.setImageResource(R.drawable.order_sel);
                            mTvTwo.setTextColor(getResources().getColor(R.color.selected_footer_color));
                            mIvThree.setImageResource(R.drawable.user_sel);
                            mTvThree.setTextColor(getResources().getColor(R.color.deselect_footer_color));
                        } else if (mUsertype == Constants.USERTYPE_SERVICE) {
                            mIvTwo.setImageResource(R.drawable.service_unsel);
                            mTvTwo.setTextColor(getResources().getColor(R.color.deselect_footer_color));
                            mIvThree.setImageResource(R.drawable.profile_selected);
                            mTvThree.setTextColor(getResources().getColor(R.color.selected_footer_color));
                        } else if (mUsertype == Constants.USERTYPE_OWNER_MERCHANT) {
                            mIvOne.setImageResource(R.drawable.shop_unsel);
                            mTvOne.setTextColor(getResources().getColor(R.color.deselect_footer_color));
                            mIvTwo.setImageResource(R.drawable.shop_sel);
                            mTvTwo.setTextColor(getResources().getColor(R.color.selected_footer_color));
                            mIvThree.setImageResource(R.drawable.user_sel);
                            mTvThree.setTextColor(getResources().getColor(R.color.deselect_footer_color));
                        }


                        // The More tab is reset here for every type, since page 1 is never the
                        // More page.
                        mIvMore.setImageResource(R.drawable.more);
                        mTvMore.setTextColor(getResources().getColor(R.color.deselect_footer_color));
                        break;
                    // Page 2 first applies a default look with the third tab highlighted, then the
                    // branches below override it. For example, a service user tapping More moves
                    // from page 0 to page 2, and the service branch repaints the third tab as
                    // unselected and the More label as selected.
                    case 2:
                        mIvOne.setImageResource(R.drawable.shop_unsel);
                        mTvOne.setTextColor(getResources().getColor(R.color.deselect_footer_color));
                        mIvTwo.setImageResource(R.drawable.service_unsel);
                        mTvTwo.setTextColor(getResources().getColor(R.color.deselect_footer_color));
                        mIvThree.setImageResource(R.drawable.user_sel);
                        mTvThree.setTextColor(getResources().getColor(R.color.selected_footer_color));
                        mIvMore.setImageResource(R.drawable.more);
                        mTvMore.setTextColor(getResources().getColor(R.color.deselect_footer_color));

                        if (mUsertype == Constants.USERTYPE_SERVICE) {
                            mIvThree.setImageResource(R.drawable.user_black);
                            mTvThree.setTextColor(getResources().getColor(R.color.deselect_footer_color));
                            mIvMore.setImageResource(R.drawable.more);
                            mTvMore.setTextColor(getResources().getColor(R.color.selected_footer_color));
                        } else if (mUsertype == Constants.USERTYPE_OWNER_MERCHANT) {
                            mIvOne.setImageResource(R.drawable.shop_unsel);
                            mTvOne.setTextColor(getResources().getColor(R.color.deselect_footer_color));
                            mIvTwo.setImageResource(R.drawable.shop_unsel);
                            mTvTwo.setTextColor(getResources().getColor(R.color.deselect_footer_color));
                            mIvThree.setImageResource(R.drawable.order_sel);
                            mTvThree.setTextColor(getResources().getColor(R.color.selected_footer_color));
                        } else if (mUsertype == Constants.USERTYPE_MERCHANT) {
                            mIvTwo.setImageResource(R.drawable.order_unsel);
                        }
                        break;
                    // Only reached by types with four pages, that is every type but service, so
                    // the More tab is the one highlighted.
                    case 3:
                        mIvOne.setImageResource(R.drawable.shop_unsel);
                        mTvOne.setTextColor(getResources().getColor(R.color.deselect_footer_color));
                        // The second tab keeps its own icon: orders for type 2, the shop for type 4.
                        mIvTwo.setImageResource(mUsertype == Constants.USERTYPE_MERCHANT ? R.drawable.order_unsel : mUsertype == Constants.USERTYPE_OWNER_MERCHANT ? R.drawable.shop_unsel : R.drawable.service_unsel);
                        mTvTwo.setTextColor(getResources().getColor(R.color.deselect_footer_color));
                        mIvThree.setImageResource(R.drawable.user_black);
                        mTvThree.setTextColor(getResources().getColor(R.color.deselect_footer_color));
                        mIvMore.setImageResource(R.drawable.more);
                        mTvMore.setTextColor(getResources().getColor(R.color.selected_footer_color));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Runs after initializeViews because it relabels the views that method looks up. Merchant and
     * service types get their own wording, and other types keep the layout's labels unless
     * initializeViews changed them.
     */
    private void setUpBottomTabBar() {
        if (mUsertype == Constants.USERTYPE_MERCHANT) {
            mTvOne.setText("My Shop");
            mTvTwo.setText("Orders");
            mIvTwo.setImageResource(R.drawable.order_unsel);
        } else if (mUsertype == Constants.USERTYPE_SERVICE) {
            mTvTwo.setText("My Service");
        }
    }

    /**
     * Positive dialog taps are received but ignored, whatever tag is passed.
     */
    @Override
    public void onAlertPositiveClicked(int tag) {

    }

    @Override
    public void onAlertNegativeClicked(int tag) {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // getIntent returns the same launch intent on each resume, so while the extra is present
        // the pager jumps to page 1 every time the screen comes back, not just on first start.
        // Page 1 is the second tab for most types and the profile tab for the service type.
        if (getIntent().hasExtra("migratedFrom")) {
            mViewPager.setCurrentItem(1);
        }
    }
}
