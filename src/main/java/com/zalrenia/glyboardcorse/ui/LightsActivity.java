/*
 * Hosts two tabs, LightsFragment and FloodlightFragment, in one container, switched by a
 * two-button RadioGroup. fragmentList and tabButtonList are parallel lists, so index i pairs a
 * fragment with its button. switchBarItem builds one transaction that adds the chosen fragment the
 * first time it is shown and shows it, while hiding every other added fragment. The starting tab
 * comes from the Constants.PREFENCES_PERSONAL_MODE intent extra and is 0 when the extra is absent;
 * after that, onCheckedChanged maps each button id to an index and calls switchBarItem.
 */
package com.zalrenia.glyboardcorse.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class LightsActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRadig_group;
    private RadioButton buttonLights;
    private RadioButton buttonFloodlight;
    /**
     * Same order as fragmentList: index 0 is the lights button and index 1 is the floodlight
     * button.
     */
    private List<RadioButton> tabButtonList;
    private List<Fragment> fragmentList;
    /**
     * Replaced by a fresh transaction on every switchBarItem call, since a committed transaction
     * cannot be reused.
     */
    private FragmentTransaction transaction;
    // 代表相应的权限
    private static int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 123;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Both fragments are made anew in initializeFragments, so the fragment manager restores
        // none after a recreation; restored ones would lie under the new ones.
        super.onCreate(null);
        setContentView(R.layout.fragment_lights);
        initView();
        initEvent();
    }

    private void initView() {
        mRadig_group = (RadioGroup) findViewById(R.id.lights_bottom_rg);
        buttonLights = (RadioButton) findViewById(R.id.lights_title01);
        buttonFloodlight = (RadioButton) findViewById(R.id.lights_title02);
    }

    /**
     * Applies the Orbitron asset font to both tab buttons and the title.
     */
    private void setTypeface() {
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf");
        buttonLights.setTypeface(typeFace);
        buttonFloodlight.setTypeface(typeFace);
        ((TextView) findViewById(R.id.text_title)).setTypeface(typeFace);
    }

    private void initEvent() {
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.lights_title));
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // initializeFragments must run before switchBarItem is called below, because switchBarItem
        // iterates over both lists.
        mRadig_group.setOnCheckedChangeListener(this);
        initializeFragments();
        Intent intent = getIntent();
        // If there is no intent, no tab is switched in, and the container stays empty until a
        // button is checked.
        if (intent != null) {
            int fragmentshowindex = intent.getIntExtra(Constants.PREFENCES_PERSONAL_MODE, -1);
            if (fragmentshowindex != -1) {
                // Only 0 and 1 update the selection state. Other values still reach switchBarItem;
                // for example, 2 matches no index, so no fragment is added or shown.
                switch (fragmentshowindex) {
                    case 0:
                        tabButtonList.get(0).setSelected(true);
                        tabButtonList.get(1).setSelected(false);
                        break;
                    case 1:
                        tabButtonList.get(0).setSelected(false);
                        tabButtonList.get(1).setSelected(true);
                        break;
                }
                switchBarItem(fragmentshowindex);
            } else {
                switchBarItem(0);
            }
        }
    }

    private void initializeFragments() {
        fragmentList = new ArrayList<>();
        fragmentList.add(new LightsFragment());
        fragmentList.add(new FloodlightFragment());

        // Sized from fragmentList so the two lists stay the same length; switchBarItem indexes
        // both with the same i.
        tabButtonList = new ArrayList<>(fragmentList.size());
        tabButtonList.add(buttonLights);
        tabButtonList.add(buttonFloodlight);
    }

    public void switchBarItem(int index) {
        transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment fragment = fragmentList.get(i);
            RadioButton btn = tabButtonList.get(i);
            if (index == i) {// 判断index和i是否相等,要显示的那个item
                // 判断这个fragment是否被添加过,如果被添加过,那么就显示出来,如果没添加,就先添加,在显示
                if (fragment.isAdded()) {
                    // The shown fragment gets onResume called directly, and hidden fragments get
                    // onPause, because show and hide alone do not run those lifecycle methods.
                    fragment.onResume();// 显示了
                    btn.setSelected(true);
                } else {
                    transaction.add(R.id.fragment_container_lights, fragment);
                    btn.setSelected(true);
                }
                transaction.show(fragment);
            } else {// 对不点击的item全部都隐藏
                if (fragment.isAdded()) { // 判断是否添加
                    // 由于都是fragment_container填充容器,不隐藏会出现覆盖情况
                    fragment.onPause();// 暂停
                    // Hiding is needed because all fragments share fragment_container_lights;
                    // without it, the views would be drawn on top of one another.
                    transaction.hide(fragment);
                    btn.setChecked(false);
                }
            }
        }
        // A single commit applies the add, show and hide steps together, so no frame shows both
        // fragments or neither.
        transaction.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Stays -1 for an unknown id, and the range check below then skips the switch.
        int index = -1;
        switch (checkedId) {
            case R.id.lights_title01:
                tabButtonList.get(0).setSelected(true);
                tabButtonList.get(1).setSelected(false);
                index = 0;
                break;
            case R.id.lights_title02:
                index = 1;
                tabButtonList.get(0).setSelected(false);
                tabButtonList.get(1).setSelected(true);
                break;
            default:
                break;
        }
        // Guards against -1 and against ids beyond the two tabs before indexing tabButtonList.
        if (index > -1 && index < tabButtonList.size()) {
            tabButtonList.get(index).setSelected(true);
            switchBarItem(index);
        }
    }

}
